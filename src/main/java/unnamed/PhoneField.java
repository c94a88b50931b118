/*
 * Holds a digit string edited by key codes and paints it as a bordered box on its owner canvas.
 * handleKey changes the number and asks the owner to repaint, and draw shows the current text with
 * a darker border while focused.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Numeric entry field drawn on a canvas: digit keys add digits up to maxLength, the clear key
 * removes the last one.
 */
public final class PhoneField {
	/**
	 * setText turns null into the empty string, so the length checks in handleKey never meet null
	 * through that path.
	 */
	public String number = "";
	public int maxLength = 10;
	public Font font = TextUtil.smallFont;
	public boolean focused = false;

	private int x;
	private int y;
	private int width;
	private int height;
	private Canvas owner;

	public PhoneField(int x, int y, int width, int height, Canvas owner, int constraints) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.owner = owner;
	}

	public final void setText(String text) {
		number = (text == null) ? "" : text;
	}

	public final void handleKey(int keyCode) {
		// Digit key codes are their character codes, so '7' (55) appends the character 7. Once the
		// length reaches maxLength (10 by default), further digits are dropped.
		if (keyCode >= '0' && keyCode <= '9') {
			if (number.length() < maxLength) {
				number = number + (char) keyCode;
			}
		} else if (keyCode == -8 && number.length() > 0) {
			number = number.substring(0, number.length() - 1);
		}
		owner.repaint();
	}

	public final void draw(Graphics g) {
		g.setColor(255, 255, 255);
		// The box is height + 2 tall. When focused, a second rectangle one pixel further out makes
		// a two-pixel border.
		g.fillRect(x, y, width, height + 2);
		g.setColor(focused ? CanvasManager.darkColor : 0x808080);
		g.drawRect(x, y, width, height + 2);
		if (focused) {
			g.drawRect(x - 1, y - 1, width + 2, height + 4);
		}
		g.setColor(0, 0, 0);
		g.setFont(font);
		g.drawString(number, x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
	}
}
