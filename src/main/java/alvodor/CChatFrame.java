/*
 * Builds a chat window for a remote session, with a read-only message area, an input box, a list
 * of users and a toolbar. The message area shows the Document passed in, so text other code puts
 * into that Document appears here. Sending checks the input's length, turns the selected users
 * into a byte array of ids, indents the text and passes it to the client with code 0. The toolbar
 * buttons pass a one-byte buffer to the same client call with other codes. updateUserList rebuilds
 * the list only when the client's counter changes, and setButtonStyle sets the buttons' enabled
 * state and icons from the client's state.
 */
package alvodor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.text.Document;

/**
 * 消息窗口界面类
 */
public class CChatFrame extends JFrame
{
	//分割面板
	private JSplitPane splitPane = new JSplitPane();
	//用户列表面板
	private JScrollPane userListScroll = new JScrollPane();
	//消息面板
	private JPanel messagePanel = new JPanel();
	//消息列表滚动面
	private JScrollPane messageScroll = new JScrollPane();
	//消息输入面板
	private JPanel inputPanel = new JPanel();
	//输入滚动面板
	private JScrollPane inputScroll = new JScrollPane();
	private JTextArea messageArea = new JTextArea();
	private JTextArea inputArea = new JTextArea();
	//在线用户列表
	private JList userList = new JList();
	//发送按钮
	private JButton sendButton = new JButton();
	//工具条
	private JToolBar toolBar = new JToolBar();
	public JButton m_btnEnable = new JButton();
	public JButton m_btnKVMLock = new JButton();
	public JButton m_btnKMLock = new JButton();
	/**
	 * This frame's own list, filled with new CUserInfo objects, so renaming entries here leaves
	 * the caller's list unchanged.
	 */
	private DefaultListModel userListModel;
	/**
	 * Starts at -1 so that the first updateUserList call rebuilds the list, unless the client's
	 * counter is also -1.
	 */
	private int userListVersion = -1;
	CRfbClient rfbClient;
	
    //创建窗口
	public CChatFrame(DefaultListModel list, Document doc, CRfbClient frm)
	{
		//初始化窗口信息
		this.getContentPane().setLayout(new BorderLayout(2, 2));
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setTitle("Message board");
		this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		// With DISPOSE_ON_CLOSE this runs after the window is disposed, and it clears the main
		// frame's reference to it. rfbClient is only assigned further down, but the listener reads
		// the field when the event fires.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				rfbClient.m_frm.m_chat = null;
			}
		});
		// 300 of the 488-pixel width goes to the message side; the rest goes to the user list.
		splitPane.setDividerLocation(300);
		splitPane.setForeground(Color.white);
		splitPane.setOneTouchExpandable(true);

		userListScroll.setViewportView(userList);
		splitPane.setRightComponent(userListScroll);

		messagePanel.setLayout(new BorderLayout(2, 2));

		messageArea.setColumns(20);
		messageArea.setEditable(false);
		messageArea.setRows(5);
		messageScroll.setViewportView(messageArea);
		messagePanel.add(messageScroll, BorderLayout.CENTER);

		inputPanel.setLayout(new BorderLayout(2, 2));

		inputArea.setColumns(10);
		inputArea.setRows(3);
		inputArea.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
			}
		});
		inputScroll.setViewportView(inputArea);
		inputPanel.add(inputScroll, BorderLayout.CENTER);

		sendButton.setText("Send");
		sendButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendMessage();
			}
		});
		inputPanel.add(sendButton, BorderLayout.EAST);

		messagePanel.add(inputPanel, BorderLayout.SOUTH);

		splitPane.setLeftComponent(messagePanel);

		this.getContentPane().add(splitPane, BorderLayout.CENTER);
		toolBar.setFloatable(false);
		toolBar.setBorderPainted(false);

		m_btnEnable.setIcon(new ImageIcon(this.getClass().getResource("/res/chaten.gif")));
		m_btnEnable.setToolTipText("Enable/Disable Chat");
		m_btnEnable.setDisabledIcon(new ImageIcon(this.getClass().getResource("/res/nochaten.gif")));
		m_btnEnable.setDisabledSelectedIcon(new ImageIcon(this.getClass().getResource("/res/nochaten.gif")));

		m_btnEnable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Every toolbar request sends this same single 0xFF byte with a count of 1.
					byte[] tmp = new byte[1];
					tmp[0] = (byte)0xFF;
					if (rfbClient.isChatEnable()) {
						rfbClient.a(2, tmp, 1, "");
					} else {
						rfbClient.a(1, tmp, 1, "");
					}	
					rfbClient.j = !rfbClient.j;
				} catch (Exception exp) {
					showError(exp.toString());
				}
			}
		});
		toolBar.add(m_btnEnable);

		m_btnKVMLock.setIcon(new ImageIcon(this.getClass().getResource("/res/kvmlock.gif")));
		m_btnKVMLock.setToolTipText("Occupy Keyboard/Mouse/Video");

		//占据键盘鼠标视频
		m_btnKVMLock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					byte[] tmp = new byte[1];
					tmp[0] = (byte)0xFF;
					// Uses code 3 or 4, depending on h.
					if (!rfbClient.h)
						rfbClient.a(3, tmp, 1, "");
					else
						rfbClient.a(4, tmp, 1, "");
				} catch (Exception exp) {
					showError(exp.toString());
				}
			}
		});
		toolBar.add(m_btnKVMLock);

		m_btnKMLock.setIcon(new ImageIcon(this.getClass().getResource("/res/kmlock.gif")));
		m_btnKMLock.setToolTipText("Occupy Keyboard/Mouse");

		//占据键盘鼠标
		m_btnKMLock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					byte[] tmp = new byte[1];
					tmp[0] = (byte)0xFF;
					// Uses code 5 or 6, depending on i.
					if (!rfbClient.i)
						rfbClient.a(5, tmp, 1, "");
						
					else
						rfbClient.a(6, tmp, 1, "");
				} catch (Exception exp) {
					showError(exp.toString());
				}
			}
		});
		toolBar.add(m_btnKMLock);

		this.getContentPane().add(toolBar, BorderLayout.NORTH);

		//居中显示
        Toolkit kit = Toolkit.getDefaultToolkit();
        Dimension screenSize = kit.getScreenSize();
        int screenWidth = screenSize.width;
        int screenHeight = screenSize.height;
        
        // Centres a 488x411 window: on a 1920x1080 screen, x = (1920-488)/2 = 716 and y =
        // (1080-411)/2 = 334.
        this.setBounds((screenWidth - 488) / 2 , (screenHeight - 411) / 2, 488, 411);
		rfbClient = frm;
		
		this.userListModel = new DefaultListModel();
		for (int i = 0; i < list.getSize(); i++) {
			CUserInfo tmp = (CUserInfo)list.getElementAt(i);
			// Entries whose name is exactly this string, with its trailing CR LF, are left out of
			// the shown list.
			if (!tmp.m_sName.equals("cc2000user\r\n"))
				userListModel.addElement(new CUserInfo(tmp.m_nId, tmp.m_sName, tmp.m_nLevel));
		}
		
		userList.setModel(userListModel);
		userList.setCellRenderer(new CUserListRenderer(rfbClient.e));
		
		//消息数据
		messageArea.setDocument(doc);
	
		// updateLanguage removes element 0, so the list must have at least one entry here;
		// DefaultListModel.removeElementAt(0) throws on an empty model.
		this.updateLanguage();
		
        // Ctrl+Enter 插入换行，Enter 发送消息
        KeyStroke enterKS = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        KeyStroke ctrlEnterKS = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK);

        // Reads Enter's default action before Enter is rebound, so that Ctrl+Enter keeps inserting
        // a newline. Reversing these steps would give Ctrl+Enter the send action.
        Object key = inputArea.getInputMap().get(enterKS);

        inputArea.getInputMap().put(ctrlEnterKS, key);

        AbstractAction newActn = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                sendMessage();
            }
        };
        inputArea.getInputMap().put(enterKS, newActn);
	}

	/**
	 * Shows a one-button dialog titled with the client's device message, and always returns false.
	 */
	final boolean showError(String error)
	{
		final String close = "OK";

		String[] buttons;
	    buttons = new String[1];
	    buttons[0] = close;

	    MyJOptionPane.showOptionDialog(this,
	    		error,
	    		rfbClient.getDeviceMsg(),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.INFORMATION_MESSAGE,
				null, buttons, close);

		return false;
	}

	final void sendMessage()
	{
		// Each id is cast to a byte, keeping its low 8 bits: the "All Users" entry's id 255 is
		// sent as 0xFF.
		byte[] targets = new byte[256];
		int    targetcount=0;
		
		String msg = inputArea.getText();
		
		// Length is counted in UTF-16 chars, so an empty box or a text of 513 chars is rejected
		// before anything is sent.
		if (msg.length() == 0 || msg.length() > 512) {
			showError("Please input message with length from 1 to 512 characters.");
			return;
		}
		
		//目标用户列表
		Object[] values = userList.getSelectedValues();
		for (int i = 0; i < values.length; i++) {
			CUserInfo info = (CUserInfo)values[i];
			targets[targetcount++] = (byte)info.m_nId;
		}
		
		if (targetcount == 0) {
			showError("Please select user");
			return;
		}
		
		// Indents every line and ends the text with CR LF: "hi\nyo" becomes "  hi\r\n  yo\r\n".
		msg = "  " + msg;
		msg = msg.replaceAll("\n", "\r\n  ");
		msg = msg + "\r\n";
		
		//向指定目标发送消息
		try {
			rfbClient.a(0, targets, targetcount, msg);
		} catch (Exception e) {
			showError(e.toString());
		}
		
		//清除发送框
		inputArea.setText("");
		inputArea.requestFocusInWindow();
	}

	//滚动消息框到最后面
	public void scrollToEnd() {
		Document doc = messageArea.getDocument();
		// Putting the caret at the document's end makes the text area scroll to the last line.
		messageArea.setCaretPosition(doc.getLength());
	}
	
	public void updateUserList()
	{
		// Saved before the model is rebuilt so that the selection can be restored afterwards.
		int     selectIndex = userList.getSelectedIndex();
		
		// Rebuilds only when l differs from the last value seen. It refills c with copies of every
		// entry in k, filtered names included, while the shown list gets only the unfiltered ones.
		if (userListVersion != ClientFrame.m_rfb.l) {
			userListModel.removeAllElements();
			ClientFrame.m_rfb.c.removeAllElements();
			int count = ClientFrame.m_rfb.k.size();
			for (int i = 0; i < count; i++) {
				CUserInfo tmp = (CUserInfo) ClientFrame.m_rfb.k.get(i);
				ClientFrame.m_rfb.c.addElement(new CUserInfo(tmp.m_nId, tmp.m_sName, tmp.m_nLevel));
				if (!tmp.m_sName.equals("cc2000user\r\n"))
					userListModel.addElement(new CUserInfo(tmp.m_nId, tmp.m_sName, tmp.m_nLevel));
			}
			userListVersion = ClientFrame.m_rfb.l;
		}
		
		userList.setModel(userListModel);
        
        int count = userList.getModel().getSize();
        // Falls back to the first entry when the old index no longer fits, for example index 5
        // after the list shrinks to 3 entries.
        if (selectIndex < 0 || selectIndex >= count) selectIndex = 0;
        userList.setSelectedIndex(selectIndex);
		
        // Renames element 0 of the model in place; its id and level are not changed.
        updateUI();
	}
	
	/* 根据视频状态，设置监视按钮的状态 */
	public void setButtonStyle() {
		// Does nothing until the client has left its null state and is in its normal protocol.
		if (rfbClient.isNull())
			return;
		
		if ( !rfbClient.inNormalProtocol)
			return;
		
		//聊天
		if ( rfbClient.isChatEnable() )
			rfbClient.m_frm.m_chat.m_btnEnable.setIcon( new ImageIcon(this.getClass().getResource("/res/chaten.gif")) );
		else
			rfbClient.m_frm.m_chat.m_btnEnable.setIcon( new ImageIcon(this.getClass().getResource("/res/nochaten.gif")) );
		
		//监视
		int nOccupied = rfbClient.isKVMOccupied();
		// With flag bit 2 set: 0 enables all three buttons with lock icons; 3 gives the
		// keyboard/mouse button its unlock icon and disables the KVM button; 2 does the reverse. A
		// value of 1, or a clear bit, disables both lock buttons and leaves the video button as it
		// was. Any other value with the bit set changes nothing.
		if ( (rfbClient.m_dwFlag & 2) == 2 && nOccupied == 0 )
		{
			//视频按钮
			rfbClient.m_frm.m_btnVideo.setEnabled(true);
			
			//键盘鼠标
			rfbClient.m_frm.m_chat.m_btnKMLock.setEnabled(true);
			
			//键盘鼠标视频
			rfbClient.m_frm.m_chat.m_btnKVMLock.setEnabled(true);
			rfbClient.m_frm.m_chat.m_btnKVMLock.setIcon( new ImageIcon(this.getClass().getResource("/res/kvmlock.gif")) );
			rfbClient.m_frm.m_chat.m_btnKMLock.setIcon( new ImageIcon(this.getClass().getResource("/res/kmlock.gif")) );
		}
		else if (nOccupied != 1 && (rfbClient.m_dwFlag & 2) == 2)
		{
			if (nOccupied == 3)
			{
				rfbClient.m_frm.m_chat.m_btnKMLock.setEnabled(true);
				rfbClient.m_frm.m_chat.m_btnKMLock.setIcon( new ImageIcon(this.getClass().getResource("/res/kmunlock.gif")) );				
				
				rfbClient.m_frm.m_chat.m_btnKVMLock.setEnabled(false);
				rfbClient.m_frm.m_btnVideo.setEnabled(true);
			}
				
			if (nOccupied == 2)
			{
				rfbClient.m_frm.m_btnVideo.setEnabled(true);
				
				rfbClient.m_frm.m_chat.m_btnKMLock.setEnabled(false);
				rfbClient.m_frm.m_chat.m_btnKVMLock.setEnabled(true);
				rfbClient.m_frm.m_chat.m_btnKVMLock.setIcon( new ImageIcon(this.getClass().getResource("/res/kvmunlock.gif")) );
			}
		}
		else
		{
			rfbClient.m_frm.m_chat.m_btnKMLock.setEnabled(false);
			rfbClient.m_frm.m_chat.m_btnKVMLock.setEnabled(false);
		}		
	}

	public void updateUI()
	{
		CUserInfo info = (CUserInfo)userList.getModel().getElementAt(0);
		info.m_sName = ClientFrame.m_map.getString("All Users");
	}
	
	public void updateLanguage()
	{
		this.setTitle(ClientFrame.m_map.getString("Message Board"));
		m_btnKMLock.setToolTipText(ClientFrame.m_map.getString("Occupy Keyboard/Mouse"));
		m_btnKVMLock.setToolTipText(ClientFrame.m_map.getString("Occupy Keyboard/Mouse/Video"));
		m_btnEnable.setToolTipText(ClientFrame.m_map.getString("Enable/Disable Chat"));
		sendButton.setText(ClientFrame.m_map.getString("Send"));
		
		DefaultListModel model;
		if( ( model = (DefaultListModel)(userList.getModel())) != null)
        {
            //用当前语言重建首项“所有用户”
            int index = userList.getSelectedIndex();
            // An entry with id 255 and level 8 stands for every user; it always replaces whatever
            // element 0 held before.
            CUserInfo fakeInfo = new CUserInfo(255, ClientFrame.m_map.getString("All Users"), 8);
            model.removeElementAt(0);
            model.add(0, fakeInfo);

            // The selection is read before element 0 is swapped, and a stale index falls back to
            // 0.
            if(index < 0 || index >= userList.getModel().getSize())
            {
                index = 0;
            }

            userList.setSelectedIndex(index);
		}
	}
}
