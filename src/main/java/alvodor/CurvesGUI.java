/*
 * Swing panel that draws a tone-curve editor into an offscreen image and copies that image to the
 * screen in paint. init must run before any drawing, since it creates the image and its graphics
 * and registers the mouse listeners. Mouse presses, drags and releases are shifted by the left
 * margin and passed to a CurvesTool for channel 0, and the whole view is then redrawn. After a
 * release, a reset or a new point table, the observer, if set, receives the full 256-entry table
 * when colorMode is NORMAL_COLOR and the reduced table for any other value.
 */
package alvodor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

//图像操作工具栏下曲线效果工具栏的实现
//实现鼠标点击事件，点下时曲线布局实现
public class CurvesGUI extends JPanel implements MouseListener,
		MouseMotionListener {

	private BufferedImage image;
	private Graphics graphics;
	private Graphics2D g2;
	private int curveWidth;
	private int curveHeight;
	private int totalWidth;
	private int totalHeight;
	private CurvesTool tool;
	private CurvesObserver observer;
	private int colorMode;
	private int marginLeft;
	private int marginTop;
	private int marginBottom;

	// 工具栏下方曲线效果的编辑区
	public CurvesGUI() {
		// The tool owns its own Curves instance; every edit and every table read in this panel
		// goes through it, on channel 0.
		this.tool = new CurvesTool();
		this.observer = null;
		this.image = null;
		this.graphics = null;
		this.curveWidth = 255;
		this.curveHeight = 255;
	}

	public CurvesObserver getObserver() {
		return this.observer;
	}

	public void setObserver(CurvesObserver observer) {
		this.observer = observer;
	}

	public void setColorMode(int flag) {
		this.colorMode = flag;
		if (this.observer != null)
			if (this.colorMode == CurvesTool.NORMAL_COLOR) {
				this.observer.curvesChanged(this.tool.getCurvesTable(0));
			} else {
				this.observer.reducedCurvesChanged(tool
						.getReducedCurvesTable(0));
			}
	}

	public void init(int width, int height) {
		this.curveWidth = width;
		this.curveHeight = height;

		this.marginLeft = 10;
		this.marginTop = 0;
		this.marginBottom = 10;
		// A 255x255 plot gives a 266x266 image: a 10-pixel strip on the left and another below,
		// plus one pixel for the border line.
		this.totalWidth = (this.curveWidth + this.marginLeft + 1);
		this.totalHeight = (this.curveHeight + 1 + this.marginBottom);

		this.image = new BufferedImage(this.totalWidth, this.totalHeight, BufferedImage.TYPE_INT_RGB);
		if (this.image == null)
			return;
		this.graphics = this.image.getGraphics();
		this.g2 = ((Graphics2D) this.graphics);
		// Each call adds the listeners again, so calling init twice delivers every mouse event
		// twice.
		addMouseListener(this);
		addMouseMotionListener(this);
		setSize(this.totalWidth, this.totalHeight);
	}

	public void drawInterface() {
		// 绘制外围边框
		this.g2.setColor(Color.gray);
		this.g2.drawRect(this.marginLeft, 0, this.curveWidth, this.curveHeight);

		// 绘制4x4方格
		for (int i = 1; i < 4; i++) {
			this.g2.drawLine(this.marginLeft, 0 + this.curveHeight / 4 * i,
					this.marginLeft + this.curveWidth, 0 + this.curveHeight / 4
							* i);
		}
		for (int i = 1; i < 4; i++) {
			this.g2.drawLine(this.marginLeft + this.curveWidth / 4 * i, 0,
					this.marginLeft + this.curveWidth / 4 * i, 0
							+ this.curveHeight);
		}

		// 绘制黑白条
		for (int i = 0; i < 256; i++) {
			this.g2.setColor(new Color(i, i, i));
			this.g2.drawLine(0, this.curveHeight - i, this.marginLeft - 1,
					this.curveHeight - i);

			this.g2.setColor(new Color(i, i, i));
			this.g2.drawLine(this.marginLeft + i, 0 + this.curveHeight + 1,
					this.marginLeft + i, 0 + this.curveHeight
							+ this.marginBottom);
		}
	}

	public void setCurvesPointTable(int channel, int[][] pointTable) {
		this.tool.setCurvesPointTable(channel, pointTable);
		drawCurves();
		if (this.observer != null) {
			if (this.colorMode == CurvesTool.NORMAL_COLOR)
				this.observer.curvesChanged(this.tool.getCurvesTable(0));
			else
				this.observer.reducedCurvesChanged(this.tool
						.getReducedCurvesTable(0));
		}
	}

	private void showCoordinates(MouseEvent e) {
		int xc = e.getX() - this.marginLeft;
		// The vertical value is 255 minus the pixel row, independent of curveHeight; a negative
		// result on either axis is shown as 0.
		int yc = 255 - e.getY();

		if (xc < 0)
			xc = 0;
		if (yc < 0)
			yc = 0;
		drawXY("x: " + xc + " y: " + yc);
	}

	public void drawXY(String text) {
		// The label box is redrawn over the plot's top-left corner on every call and covers
		// whatever was drawn there.
		Rectangle rect = new Rectangle(3 + this.marginLeft, 3, 70, 17);

		this.g2.setColor(Color.black);
		this.g2.drawRect((int) rect.getX(), (int) rect.getY(),
				(int) rect.getWidth(), (int) rect.getHeight());

		this.g2.setColor(Color.lightGray);
		this.g2.fillRect((int) rect.getX(), (int) rect.getY(),
				(int) rect.getWidth(), (int) rect.getHeight());

		if (text != null) {
			this.g2.setColor(Color.black);
			this.g2.drawString(text, 6 + this.marginLeft, 15);
		}
		repaint();
	}

	// 绘制曲线图
	public void drawCurves() {
		// Returns early until init has created the graphics.
		if (this.g2 == null)
			return;
		if (this.g2 != null) {
			this.g2.setColor(Color.black);
			this.g2.fillRect(this.marginLeft, 0, this.totalWidth,
					this.totalHeight);
			this.g2.setColor(Color.white);
			this.g2.fillRect(this.marginLeft, 0, this.totalWidth,
					this.totalHeight);
		}

		drawInterface();
		this.g2.setColor(Color.black);
		char[] curve = this.tool.getCurvesTable(0);
		char[] points = new char[curve.length];
		System.arraycopy(curve, 0, points, 0, curve.length); //复制曲线表，换算为绘图坐标
		for (int i = 0; i < points.length; i++) {
			// Turns curve values into pixel rows, so with a plot height of 255 the value 255 lands
			// on row 0, the top.
			points[i] = (char) (this.curveHeight - points[i]);
		}

		for (int i = 0; i < points.length; i++) {
			// The first segment starts at the plot's bottom-left corner, so the drawn line always
			// begins at (0, 0) in curve terms.
			if (i == 0)
				this.g2.drawLine(this.marginLeft, 0 + this.curveHeight,
						this.marginLeft + i, 0 + points[i]);
			else
				this.g2.drawLine(this.marginLeft + i - 1, 0 + points[i - 1],
						this.marginLeft + i, 0 + points[i]);
		}

		drawKeyPoints(points); //绘制控制点

		repaint();
	}

	//绘制控制点
	public void drawKeyPoints(char[] curve) {
		this.g2.setColor(Color.black);
		int[][] pointsTable = this.tool.getPointsTable(0);

		// Slots 0 and 16, the fixed end anchors, get no marker; each active middle point is drawn
		// as a 4x4 square shifted up and left by one pixel.
		for (int i = 1; i < 16; i++)
			if (pointsTable[i][0] != -1)
				this.g2.fillRect(this.marginLeft + pointsTable[i][0] - 1, 0
						+ this.curveHeight - pointsTable[i][1] - 1, 4, 4);
	}

	public void resetCurves() {
		this.tool.resetCurves(0);
		drawCurves();

		if (this.observer != null)
			if (this.colorMode == CurvesTool.NORMAL_COLOR)
				this.observer.curvesChanged(this.tool.getCurvesTable(0));
			else
				this.observer.reducedCurvesChanged(this.tool
						.getReducedCurvesTable(0));
	}

	@Override
	public void paint(Graphics g) {
		// Before init there is no image, so nothing is painted.
		if (this.image != null)
			synchronized (this.image) {
				g.drawImage(this.image, 0, 0, null);
			}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		// M_LEAVE matches no branch in processMouseEvent, so this only redraws.
		this.tool.processMouseEvent(0, CurvesTool.M_LEAVE, e.getX(), e.getY());
		drawCurves();
	}

	public void mousePressed(MouseEvent e) {
		// Only the left button starts or ends a drag.
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		this.tool.processMouseEvent(0, CurvesTool.M_LPRESSED, e.getX() - this.marginLeft, e.getY());
		drawCurves();
	}

	public CurvesTool getCurvesObject() {
		return tool;
	}

	public void mouseReleased(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		// The pointer y is passed unchanged; CurvesTool converts it with 255 - y.
		this.tool.processMouseEvent(0, CurvesTool.M_LRELEASED, e.getX() - this.marginLeft, e.getY());

		drawCurves();
		showCoordinates(e);

		if (this.observer != null) {
			if (this.colorMode == CurvesTool.NORMAL_COLOR){
				this.observer.curvesChanged(this.tool.getCurvesTable(0));
			}
			else
				this.observer.reducedCurvesChanged(this.tool
						.getReducedCurvesTable(0));
		}
	}

	public void mouseDragged(MouseEvent e) {
		// Drags are forwarded without a button check, and CurvesTool ignores them unless a press
		// started a drag. Observers are not notified until the release.
		this.tool.processMouseEvent(0, CurvesTool.M_MOVE, e.getX() - this.marginLeft, e.getY());

		drawCurves();

		showCoordinates(e);
	}

	public void mouseMoved(MouseEvent e) {
		showCoordinates(e);
	}
}
