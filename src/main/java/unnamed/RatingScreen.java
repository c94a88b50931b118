/*
 * Shows an overlay for picking a one-to-five rating for a TrackInfo, painted as a box over its
 * parent canvas. Its list holds rows for 5 down to 1 whose ids equal the rating, so a row index is
 * 5 minus the rating and getCurrentId returns the rating itself. setEntry and selectRating run
 * before the screen is shown, to pick the entry and the preselected row. Every confirm, cancel or
 * digit key ends in parent.onBack; only confirms and digits write the rank through setRank.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class RatingScreen extends Canvas implements CommandListener {
	private int rating = 0;
	private int x = 0;
	private int y = 0;
	/**
	 * Defaults only; the constructor replaces the whole geometry.
	 */
	private int width = CanvasManager.screenWidth;
	private int height = CanvasManager.screenHeight;
	/**
	 * Bold font height plus 6 pixels of padding for the title bar.
	 */
	private int headerHeight = TextUtil.boldFont.getHeight() + 6;
	private BaseCanvas parent = null;
	private ItemList ratingList;
	private TrackInfo entry;
	private Command selectCommand = new Command("Seleccionar", Command.ITEM,
			2);
	private Command backCommand = new Command("Regresar", Command.BACK, 2);

	public RatingScreen(BaseCanvas parent, int x, int y, int width, int height) {
		this.parent = parent;
		this.entry = null;
		this.rating = 0;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		// The list sits 2 pixels inside the border and below the header.
		ratingList = new ItemList(this.x + 2, this.y + headerHeight + 2,
				this.width - 4, this.height - headerHeight - 4, 0);
		ratingList.addItem(" 5 - Fantástica", false, false, 5, -1, null);
		ratingList.addItem(" 4 - Muy buena", false, false, 4, -1, null);
		ratingList.addItem(" 3 - Buena", false, false, 3, -1, null);
		ratingList.addItem(" 2 - Mala", false, false, 2, -1, null);
		ratingList.addItem(" 1 - Horrible", false, false, 1, -1, null);
		addCommand(backCommand);
		addCommand(selectCommand);
	}

	public final void selectRating(int i) {
		if (ratingList != null && i >= 1 && i <= 5) {
			// Converts a rating to a row index, e.g. 4 selects row 1, " 4 - Muy buena"; values
			// outside 1 to 5 change nothing.
			ratingList.setCurrent(5 - i);
		}
	}

	public final void setEntry(TrackInfo entry) {
		this.entry = entry;
		if (entry != null) {
			rating = entry.rank;
			if (ratingList != null) {
				// A rank outside 1 to 5, such as 0 for an unrated track, selects the top row,
				// rating 5.
				if (rating >= 1 && rating <= 5) {
					ratingList.setCurrent(5 - rating);
				} else {
					ratingList.setCurrent(0);
				}
			}
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		try {
			if (command == backCommand) {
				parent.onBack();
			} else if (command == selectCommand) {
				// Without an entry the screen still returns to the parent, and nothing is rated.
				if (ratingList != null && entry != null) {
					rating = ratingList.getCurrentId();
					entry.setRank(rating);
				}
				parent.onBack();
			}
			repaint();
		} catch (Exception e) {
			EventLog.logRecent("class 9::1 " + e);
		}
	}

	public final void keyPressed(int keyCode) {
		try {
			int action = KeyMapper.mapKey(keyCode);
			// 1-5 rate directly, 15 and 16 move the selection, 17 confirms, 18 cancels
			switch (action) {
			case 16:
				if (ratingList != null) {
					ratingList.selectNext();
				}
				break;
			case 15:
				if (ratingList != null) {
					ratingList.selectPrevious();
				}
				break;
			case 17:
				if (ratingList != null && entry != null) {
					rating = ratingList.getCurrentId();
					entry.setRank(rating);
				}
				parent.onBack();
				break;
			case 18:
				parent.onBack();
				break;
			// Digit keys bypass the list and store that rating at once.
			case 1:
				if (entry != null) {
					entry.setRank(1);
				}
				parent.onBack();
				break;
			case 2:
				if (entry != null) {
					entry.setRank(2);
				}
				parent.onBack();
				break;
			case 3:
				if (entry != null) {
					entry.setRank(3);
				}
				parent.onBack();
				break;
			case 4:
				if (entry != null) {
					entry.setRank(4);
				}
				parent.onBack();
				break;
			case 5:
				if (entry != null) {
					entry.setRank(5);
				}
				parent.onBack();
				break;
			}
			repaint();
		} catch (Exception e) {
			EventLog.logRecent("class 9::2 " + e);
		}
	}

	public final void paint(Graphics g) {
		try {
			if (parent != null) {
				// Painting the parent first makes the rating box appear on top of the parent's
				// screen.
				parent.paint(g);
			}
			g.setColor(255, 255, 255);
			g.fillRect(x, y, width, height);
			drawHeader(g);
			drawBorder(g);
			g.setFont(TextUtil.smallFont);
			if (ratingList != null) {
				ratingList.drawBody(g);
			}
		} catch (Exception e) {
			EventLog.logRecent("class 9::3 " + e);
		}
	}

	private void drawHeader(Graphics g) {
		TextUtil.drawGradientBar(g, CanvasManager.darkColor, x, y, width,
				headerHeight);
		g.setColor(0, 0, 0);
		g.setFont(TextUtil.boldFont);
		g.drawString("Calificar canción", x + 3, y + 2, Graphics.TOP | Graphics.LEFT);
	}

	private void drawBorder(Graphics g) {
		g.setColor(CanvasManager.darkColor);
		g.drawRect(x, y, width, height);
		g.drawRect(x, y + headerHeight, width, height - headerHeight);
		g.drawRect(x + 1, y + headerHeight + 1, width - 2, height
				- headerHeight - 2);
		g.setColor(0, 0, 0);
	}
}
