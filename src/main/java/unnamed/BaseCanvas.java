package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** <I>BaseCanvas</I> is a canvas that is notified when a screen opened
 * from it goes back.
 */
public abstract class BaseCanvas extends Canvas
{
	/**
	 * Subclasses must supply painting and their reaction when a child screen goes back.
	 */
	public abstract void paint(Graphics g);
	public abstract void onBack();
}
