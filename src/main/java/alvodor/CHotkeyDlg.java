/*
 * Modal dialog that lists hotkey actions from the shared CHotkey.g_hotkey store in a two-column
 * table and lets the user record a new key combination for the selected row. Selecting a row
 * stores its index in m_nCurIndex and shows its current text in keyField. Start turns on capturing
 * and moves focus to a narrow captureField, whose key listener encodes the key and its
 * Ctrl/Alt/Shift flags into m_nKey and swaps keyField back in. Set compares m_nKey with every
 * other row's code, restarts capture on a duplicate, and otherwise writes it through the table
 * model into the store.
 */
package alvodor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

// CHotkeyDlg dialog

public class CHotkeyDlg extends JDialog
{

	private JButton     	closeButton;
    private JButton    	setButton;
    private JButton    	startButton;
    private JButton     	stopButton;
    private JLabel        keysLabel;
    /**
     * Shown only while a capture is pending, so the first key pressed after Start lands here
     * instead of on the non-editable keyField.
     */
    public JTextField       captureField;
    JTextField  keyField;
    JTable	table;        
    private JScrollPane pane;
    
public CHotkeyDlg (Frame owner) {
	super( owner,"Hotkey Setup",true );
	// The owner must be a ClientFrame, or this cast throws ClassCastException.
	clientFrame = (ClientFrame)owner;
		startButton = new JButton();
		stopButton = new JButton();
		setButton = new JButton();
		closeButton = new JButton();
		keysLabel = new JLabel();
		keyField = new JTextField();

        captureField = new JTextField();

		// The keyPressed body of SymKey is empty, so key presses delivered to the dialog itself do
		// nothing; capture happens in the two field listeners.
		SymKey aSymKey = new SymKey();
		addKeyListener(aSymKey);

        // With a null layout, every component is placed by an explicit setBounds after it is
        // added.
        getContentPane().setLayout(null);
        setLocationByPlatform(true);
        setResizable(false);
        // A value of -1 means no row is selected, and Set ignores clicks until the selection
        // listener sets an index.
        m_nCurIndex=-1; 
        // Start button
        startButton.setLabel("Start");
        startButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
                capturing=true;
                keyField.setText("");
                keyField.setVisible(false);
                // captureField takes over keyField's exact bounds so the capture appears in the
                // same spot, and focus moves there for the next key press.
                captureField.setBounds(keyField.getBounds());
                captureField.setVisible(true);
                captureField.requestFocus();
	        }
        });
        getContentPane().add(startButton);
        startButton.setBounds(10,200,90,23);
        
        // Stop button
        stopButton.setLabel("Stop"); 
        stopButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
                capturing=false;
                // Clearing m_nKey makes a following Set click a no-op, because Set requires a
                // non-zero key.
                m_nKey=0;
	        }
        });

		getContentPane().add(stopButton);
		stopButton.setBounds(180,200,60,23);
		
        // Set button
        setButton.setLabel("Set");
        setButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
                int key,i;
                TableModel tm = table.getModel();                   // Get table model
                if(m_nCurIndex!=-1 && m_nKey!=0)                    // Row selected and Key entered
                {
                    // The row count comes from GetKeyCount, while codes are read straight from
                    // m_hotkeycode, so that array must have at least that many entries.
                    for(i=0;i<tm.getRowCount();i++)                 // search for duplicate hotkeys
                    {
                        key=CHotkey.g_hotkey.m_hotkeycode[i];
                        // For example, if row 2 is selected and m_nKey equals row 0's code, a
                        // message is shown and capture restarts. The return skips both the write
                        // and the reset, so m_nKey stays set until the next key press.
                        if(m_nCurIndex!=i && m_nKey==key)           // duplicate hotkey
                        {
                           ClientFrame.m_rfb.MyMessageBox(
                               "Duplicate Hotkey, Please try again");
                            capturing=true;
                            keyField.setText("");
                            keyField.setVisible(false);
                            captureField.setBounds(keyField.getBounds());
                            captureField.setVisible(true);
                            captureField.requestFocus(); 
                            return;
                        }
                    }
                    // Going through the model calls SetHotkey and fires a cell update, which
                    // redraws the Hotkey column.
                    tm.setValueAt(Integer.valueOf(m_nKey),m_nCurIndex,1);
                }
                // This reset runs after every Set click except the duplicate path, which has
                // already returned.
                m_nKey=0;
                keyField.setBackground(getContentPane().getBackground());
	        }
        });
        getContentPane().add(setButton);
        setButton.setBounds(100,200,80,23);
        
        // Close Button
        closeButton.setLabel("Close");
        closeButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
		        setVisible(false);
			}
		});
        getContentPane().add(closeButton);
        closeButton.setBounds(240,200,90,23);
        keysLabel.setText("Keys:");
        getContentPane().add(keysLabel);
        keysLabel.setBounds(10,170,50,14);
        keyField.setEditable(false);
        keyField.setDisabledTextColor(new Color(255, 255, 255));
        
        keyField.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        }
        });
        // After a capture, focus moves to keyField while capturing is still true, so further
        // presses there re-record the key with the same encoding.
        keyField.addKeyListener(new KeyAdapter()
        {
        	public void  keyPressed(KeyEvent e) 
        	{
				int kc;   			
		        if(capturing)
		        {	kc=e.getKeyCode();
			        // Bare modifier presses are ignored, so the capture waits for the main key and
			        // reads the held modifiers from that press.
			        if(kc!=KeyEvent.VK_SHIFT && kc!=KeyEvent.VK_ALT && kc!=KeyEvent.VK_CONTROL)
			        {
				        int modifiers=e.getModifiersEx();
				        String temp="";
					    // Worked example: for Ctrl+Shift+F5, VK_F5 is 0x74, so m_nKey = 0x74 |
					    // 0x2000000 | 0x8000000 = 0xA000074. The displayed text is "Ctrl+Shift+"
					    // followed by getKeyText of the key.
					    m_nKey=e.getKeyCode();
					    if((modifiers & KeyEvent.CTRL_DOWN_MASK) ==KeyEvent.CTRL_DOWN_MASK)
					    {
						     	temp+="Ctrl+";
						     	m_nKey|= 0x2000000;     // Ctrl flag
						}
				    	if((modifiers & KeyEvent.ALT_DOWN_MASK) ==KeyEvent.ALT_DOWN_MASK)
				    	{
	   				    	temp+="Alt+";
	   				    	m_nKey|= 0x4000000;     // Alt flag
	   				    }
	   				    if((modifiers & KeyEvent.SHIFT_DOWN_MASK) ==KeyEvent.SHIFT_DOWN_MASK)
	   				    {
						   	temp+="Shift+";
						    m_nKey|= 0x8000000;     // Shift flag
						}
					    // Masking to the low 16 bits removes the flag bits, so getKeyText receives
					    // the plain key code.
					    temp+=KeyEvent.getKeyText(m_nKey&0xffff);
					    keyField.setText(temp);
				    	keyField.setVisible(true);
				    	keyField.requestFocus();
                        captureField.setVisible(false);
					}
				}
	    	}
			// Pulls focus back after each release, so focus stays on keyField.
			public void keyReleased(KeyEvent e)
			{	keyField.requestFocus();
			}
		});       
        
        getContentPane().add(keyField);
        keyField.setBounds(70,170,120,20);
        
        // Hidden field that takes the key input while capturing
        captureField.addKeyListener(new KeyAdapter()         
        {
        	// Identical encoding to keyField's listener; this one handles the first key after
        	// Start, when focus is on captureField.
        	public void  keyPressed(KeyEvent e) 
        	{
				int kc;   			
		        if(capturing)
		        {	kc=e.getKeyCode();
			        if(kc!=KeyEvent.VK_SHIFT && kc!=KeyEvent.VK_ALT && kc!=KeyEvent.VK_CONTROL)
			        {
				        int modifiers=e.getModifiersEx();
				        String temp="";
					    m_nKey=e.getKeyCode();
					    if((modifiers & KeyEvent.CTRL_DOWN_MASK) ==KeyEvent.CTRL_DOWN_MASK)
					    {
						     	temp+="Ctrl+";
						     	m_nKey|= 0x2000000;     // Ctrl flag
						}
				    	if((modifiers & KeyEvent.ALT_DOWN_MASK) ==KeyEvent.ALT_DOWN_MASK)
				    	{
	   				    	temp+="Alt+";
	   				    	m_nKey|= 0x4000000;     // Alt flag
	   				    }
	   				    if((modifiers & KeyEvent.SHIFT_DOWN_MASK) ==KeyEvent.SHIFT_DOWN_MASK)
	   				    {
						   	temp+="Shift+";
						    m_nKey|= 0x8000000;     // Shift flag
						}
					    temp+=KeyEvent.getKeyText(m_nKey&0xffff);
					    keyField.setText(temp);
				    	keyField.setVisible(true);
				    	keyField.requestFocus();
                        captureField.setVisible(false);
					}
				}
	    	}
			
		});      
		
        getContentPane().add(captureField);
        // Only 6 pixels wide beside keyField while idle; Start moves it onto keyField's bounds.
        captureField.setBounds(200,170,6,20);

		Dimension screenSize = 
   			Toolkit.getDefaultToolkit().getScreenSize();
        // Fixed 346 by 269 size, which matches the absolute child positions since resizing is off.
        setBounds((screenSize.width-346)/2, (screenSize.height-269)/2,346,269);

        // Every visible label is passed as a key to ClientFrame.m_map.getString, and the result
        // replaces the text set earlier.
        setTitle(ClientFrame.m_map.getString("Hotkey Setup"));
        
        stopButton.setVisible(false);
        captureField.setVisible(false);
        
        keysLabel.setText(ClientFrame.m_map.getString("Keys:"));
        
        startButton.setText(ClientFrame.m_map.getString("Start"));
        
        setButton.setText(ClientFrame.m_map.getString("Set"));
        
        closeButton.setText(ClientFrame.m_map.getString("Close"));
        
        setLocationRelativeTo(null);

        // The title-bar close disposes the dialog, whereas the Close button only hides it.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

//Table stuff

        pane = new JScrollPane();
        table = new JTable(); 
        table.setModel( new AbstractTableModel()
        {                                                       // From here...
        	public String getColumnName( int i ) {
                    if( i == 0 )
                        return ClientFrame.m_map.getString("Action");
                    else
                        return ClientFrame.m_map.getString("Hotkey");
                }
                public int getRowCount() {
                    // Read live on every call, so the table follows the store without a separate
                    // row cache.
                    return CHotkey.g_hotkey.GetKeyCount();
                }
                public int getColumnCount()  {
                    return 2;
                }

                // Column 0 shows the action name looked up through m_map; column 1 shows
                // GetHotkeyText for the row.
                public Object getValueAt( int row,int col ) {
                    if( col == 0 )
                        return ClientFrame.m_map.getString(CHotkey.g_hotkey.GetActionName(row));
                    else
                        return CHotkey.g_hotkey.GetHotkeyText(row);
                }

                public boolean isCellEditable( int x,int y )  {
                    return false;
                }

                // The value must be an Integer, or the cast throws; col is used only for the
                // update event, since the store is keyed by row alone.
                public void setValueAt( Object aval,int row,int col )
                {
                    CHotkey.g_hotkey.SetHotkey(row,((Integer)aval).intValue());
                	fireTableCellUpdated( row,col );
                }
            }
        ); // to here... , all together creates a new TableModel for the table

        pane.setViewportView(table);
        getContentPane().add(pane);
        pane.setBounds( 10,10,320,150 );

        // Get the table's selection model and
		// listen for row selection changes
        ListSelectionModel rowSM = table.getSelectionModel();
        rowSM.addListSelectionListener( 
        	new ListSelectionListener() 
            {
            	public void valueChanged(ListSelectionEvent e) 
            	{
	            	// Skipping adjusting events gives one update per finished selection gesture
	            	// instead of one per intermediate drag step.
	            	if (e.getValueIsAdjusting())
						return;
					
					ListSelectionModel lsm = 
						(ListSelectionModel)e.getSource();
					if (!lsm.isSelectionEmpty()) 
					{
				        // The lowest selected index is used, so with several rows selected the
				        // topmost row is the one edited.
				        int minIndex = lsm.getMinSelectionIndex();
				        m_nCurIndex=minIndex;
						TableModel tm = table.getModel();
						// Column 1 values are cast to String, so GetHotkeyText(row) must return a
						// String or this throws.
						String val=(String)tm.getValueAt(minIndex,1);
						captureField.setVisible(false);
				        keyField.setVisible(true);
						keyField.setText(val);
					}
                }
            }
        );
        
	}


    /**
     * m_nKey holds the key code in its low 16 bits, plus the flags 0x2000000 (Ctrl), 0x4000000
     * (Alt) and 0x8000000 (Shift); 0 means nothing has been captured.
     */
    public int m_nCurIndex,m_nKey;        // Cur row and Hotkey value
    /**
     * Both field key listeners act only while this is true; Start sets it and Stop clears it.
     */
    boolean capturing;
    private ClientFrame clientFrame;
/**
 * A key adapter whose keyPressed body is empty, registered on the dialog in the constructor.
 */
class SymKey extends KeyAdapter
{
	public void  keyPressed(KeyEvent e)
	{
	}
}
}
