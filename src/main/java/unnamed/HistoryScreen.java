/*
 * Shows the client's history playlist as a scrolling list of four-line boxes, newest track first,
 * and lets the user rate the selected one. The history is fetched from the client on the first
 * paint; selectedIndex and scrollOffset count positions from the newest track and are mapped back
 * to stored order by size - 1 - index. Rating goes through one lazily built RatingScreen that
 * receives this canvas as its parent and calls onBack to make it current again. The back command
 * hands control to this screen's own parent through its onBack.
 */
package unnamed;

import com.garremex.client.MClient;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HistoryScreen extends BaseCanvas implements CommandListener {
	private MClient client;
	private Playlist history;
	private BaseCanvas parent;
	/**
	 * Built on the first rating request and reused afterwards, so every later rating uses the same
	 * overlay.
	 */
	private RatingScreen ratingScreen = null;
	/**
	 * Position counted from the newest track: 0 is the last element of the playlist's tracks.
	 */
	private int selectedIndex = 0;
	/**
	 * Display position of the topmost visible box; paint moves it so that selectedIndex stays in
	 * view.
	 */
	private int scrollOffset = 0;
	private Font font = TextUtil.smallFont;
	private Command rateCommand = new Command("Calificar", Command.ITEM, 1);
	private Command backCommand;

	public HistoryScreen(BaseCanvas parent) {
		backCommand = new Command("Regresar", Command.BACK, 1);
		client = MClient.getInstance();
		this.parent = parent;
		addCommands();
	}

	private void openRating(int star) {
		TrackInfo entry = getSelectedEntry();
		if (ratingScreen == null) {
			ratingScreen = new RatingScreen(this, CanvasManager.padding,
					CanvasManager.footerHeight, CanvasManager.contentWidth,
					CanvasManager.contentHeight);
		}
		if (entry != null) {
			ratingScreen.setEntry(entry);
			// A star value outside 1 to 5, such as the 0 sent by the rate command, leaves the row
			// that setEntry chose from the entry's current rank.
			ratingScreen.selectRating(star);
			Display.getDisplay(client).setCurrent(ratingScreen);
			ratingScreen.setCommandListener(ratingScreen);
			ratingScreen.repaint();
		}
	}

	private TrackInfo getSelectedEntry() {
		TrackInfo result = null;
		try {
			Vector entries = null;
			if (history != null) {
				entries = history.tracks;
			}
			if (entries != null) {
				// Reverses the display order, e.g. with 10 tracks selectedIndex 0 reads element 9
				// and selectedIndex 9 reads element 0; an out-of-range index throws, is logged,
				// and yields null.
				int index = (entries.size() - 1) - selectedIndex;
				result = (TrackInfo) entries.elementAt(index);
			}
		} catch (Exception e) {
			EventLog.logRecent("class 5::1 " + e);
		}
		return result;
	}

	/**
	 * Called by RatingScreen after a rating or a cancel; making this canvas current and its own
	 * listener routes the rate and back commands to commandAction again.
	 */
	public final void onBack() {
		Display.getDisplay(client).setCurrent(this);
		this.setCommandListener(this);
		repaint();
	}

	private static int drawEntry(TrackInfo entry, Graphics g, int ypos,
			boolean selected) {
		try {
			int lineHeight = g.getFont().getHeight();
			// Four text lines plus one pixel for the separator, e.g. a 12-pixel font gives 49;
			// paint adds the returned height to its y position.
			int height = (lineHeight * 4) + 1;
			int rank = entry.rank;
			// Starts the box one pixel below the previous box's separator line.
			ypos++;
			if (selected) {
				g.setColor(150, 150, 150);
				g.fillRect(0, ypos, g.getClipWidth(), height);
			}
			g.setColor(0, 0, 0);
			String title = entry.title;
			g.drawString("'" + title + "'", 2, ypos, Graphics.TOP
					| Graphics.LEFT);
			g.drawString(entry.artist, 2, ypos + lineHeight, Graphics.TOP
					| Graphics.LEFT);
			g.drawString(entry.album, 2, ypos + (lineHeight * 2), Graphics.TOP
					| Graphics.LEFT);
			// Draws rank star images side by side from x 2, advancing by the image width; a rank
			// of 0 or less shows the hint to press 1-5 instead.
			if (rank > 0) {
				int xpos = 2;
				for (int i = 0; i < rank; i++) {
					g.drawImage(CanvasManager.starImage, xpos, ypos
							+ (lineHeight * 3), Graphics.TOP
							| Graphics.LEFT);
					xpos += CanvasManager.starImage.getWidth();
				}
			} else {
				g.drawString("Presiona 1-5", 2, ypos + (lineHeight * 3),
						Graphics.TOP | Graphics.LEFT);
			}
			g.drawLine(g.getClipX(), ypos + height - 1, g.getClipX()
					+ g.getClipWidth(), ypos + height - 1);
			return height;
		} catch (Exception e) {
			EventLog.logRecent("class 5::2 " + e);
			// Returning 0 leaves the caller's y position unchanged when drawing an entry fails.
			return 0;
		}
	}

	private static int drawHeader(Graphics g) {
		int headerHeight = TextUtil.boldFont.getHeight();
		TextUtil.drawGradientBar(g, CanvasManager.darkColor, 0, 0, g
				.getClipWidth(), headerHeight);
		g.setColor(0, 0, 0);
		g.setFont(TextUtil.boldFont);
		g.drawString("Historial", (g.getClipWidth() / 2), 0, Graphics.HCENTER
				| Graphics.TOP);
		return headerHeight;
	}

	public final void paint(Graphics g) {
		try {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
			g.setColor(0, 0, 0);
			g.setFont(TextUtil.smallFont);
			int yposition = drawHeader(g);
			int headerHeight = yposition;
			if (client == null) {
				client = MClient.getInstance();
			}
			if (history == null) {
				history = client.getHistory();
			}
			if (history != null) {
				g.setFont(font);
				// Must equal the height drawEntry returns for the same font, or the visible count
				// below would be wrong.
				int boxHeight = (g.getFont().getHeight() * 4) + 1;
				int maxHeight = g.getClipHeight() - headerHeight - 4;
				// Number of whole boxes that fit, e.g. a 200-pixel clip with a 14-pixel header
				// leaves 182, and 182 / 49 gives 3.
				int vlength = maxHeight / boxHeight;
				Vector entries = null;
				entries = history.tracks;
				int size = entries.size();
				if (entries != null) {
					// Keeps the selection in the window: with vlength 3 and offset 0, selecting
					// position 5 sets the offset to 3 so positions 3 to 5 show; selecting above
					// the offset scrolls up to it.
					if (selectedIndex < scrollOffset) {
						scrollOffset = selectedIndex;
					} else if (selectedIndex > (scrollOffset + vlength) - 1) {
						scrollOffset = (selectedIndex - vlength) + 1;
					}
					boolean flag = false;
					for (int i = scrollOffset; i < size; i++) {
						// Drawing ends at the last track or once y reaches maxHeight, whichever
						// comes first.
						if (yposition >= maxHeight) {
							break;
						}
						flag = false;
						if (i == selectedIndex) {
							flag = true;
						}
						int index = (entries.size() - i) - 1;
						TrackInfo currentEntry = (TrackInfo) entries
								.elementAt(index);
						yposition += drawEntry(currentEntry, g, yposition, flag);
					}
				}
				g.setColor(CanvasManager.darkColor);
				g.drawRect(0, 0, g.getClipWidth() - 1, g.getClipHeight() - 1);
				g.drawRect(0, headerHeight, g.getClipWidth() - 1, g
						.getClipHeight()
						- headerHeight - 1);
				g.drawRect(1, headerHeight + 1, g.getClipWidth() - 3, g
						.getClipHeight()
						- headerHeight - 3);
				g.setColor(0, 0, 0);
				// The scrollbar appears only when some tracks are hidden, which also keeps the
				// divisor size - vlength in drawScrollbar above zero.
				if (size > vlength) {
					drawScrollbar(g, headerHeight + 2, vlength, size);
				}
			}
		} catch (Exception e) {
			EventLog.logRecent("class 5::3 " + e);
		}
	}

	private void drawScrollbar(Graphics g, int ypos, int vlength, int hlength) {
		int width = g.getClipWidth();
		int height = g.getClipHeight() - ypos - 3;
		int boxwidth = 3;
		g.setColor(255, 255, 255);
		g.fillRect(width - 3 - boxwidth, ypos, boxwidth, height);
		g.setColor(0, 0, 0);
		g.drawRect(width - 3 - boxwidth, ypos, boxwidth, height);
		// Thumb size and position are proportional: a 180-pixel track with 3 of 9 tracks visible
		// gives a 60-pixel thumb, and scrollOffset 3 puts its top at (120 * 3) / 6 = 60.
		int boxheight = (height * vlength) / hlength;
		int ytop = ((height - boxheight) * scrollOffset)
				/ (hlength - vlength);
		g.fillRect(width - 3 - boxwidth, ypos + ytop, boxwidth, boxheight);
	}

	/**
	 * Rating opens only for a rateable entry.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == rateCommand) {
			TrackInfo entry = getSelectedEntry();
			if (entry != null && entry.rateable) {
				openRating(0);
			}
		} else if (command == backCommand) {
			parent.onBack();
		}
		// Commands are added again and the canvas repainted after every command, back included.
		addCommands();
		repaint();
	}

	public final void keyPressed(int keyCode) {
		int action = KeyMapper.mapKey(keyCode);
		TrackInfo entry = null;
		// 1-5 open the rating screen, 15 and 16 move the selection
		switch (action) {
		case 16:
			selectNext();
			break;
		case 15:
			selectPrevious();
			break;
		// Each digit opens the rating screen with that row preselected, but only for a selected
		// entry marked rateable; any other action just repaints.
		case 5:
			entry = getSelectedEntry();
			if (entry != null) {
				if (entry.rateable) {
					openRating(5);
				}
			}
			break;
		case 4:
			entry = getSelectedEntry();
			if (entry != null) {
				if (entry.rateable) {
					openRating(4);
				}
			}
			break;
		case 3:
			entry = getSelectedEntry();
			if (entry != null) {
				if (entry.rateable) {
					openRating(3);
				}
			}
			break;
		case 2:
			entry = getSelectedEntry();
			if (entry != null) {
				if (entry.rateable) {
					openRating(2);
				}
			}
			break;
		case 1:
			entry = getSelectedEntry();
			if (entry != null) {
				if (entry.rateable) {
					openRating(1);
				}
			}
			break;
		}
		repaint();
	}

	private void addCommands() {
		addCommand(rateCommand);
		addCommand(backCommand);
		repaint();
	}

	private void selectNext() {
		try {
			selectedIndex++;
			// Going past the last position wraps back to the newest track at position 0.
			if (selectedIndex >= history.size()) {
				selectedIndex = 0;
			}
		} catch (Exception e) {
			EventLog.logRecent("class 5::4 " + e);
		}
	}

	private void selectPrevious() {
		try {
			selectedIndex--;
			if (selectedIndex < 0) {
				// Going above the newest track wraps to the oldest one.
				selectedIndex = history.size() - 1;
			}
		} catch (Exception e) {
			EventLog.logRecent("class 5::5 " + e);
		}
	}
}
