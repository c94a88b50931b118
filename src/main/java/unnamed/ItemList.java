package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Flat, drawable list of root items and their children. A child sits in the vector after its
 * parent, so all children of one parent form one block right after it.
 */
public final class ItemList
{
	// Public members
	
	/**
	* Keeps the color for the highlighted item's background.
	*/
	public int backColor = 9868950;
	
	// Private members

	private int x = 0;
	private int y = 0;
	/**
	 * These defaults are replaced by the constructor arguments.
	 */
	private int width = CanvasManager.screenWidth;
	private int height = CanvasManager.screenHeight;
	
	private int selected = 0; // Index of selected item
	
	private int firstVisible = 0; // Index of first visible item
	private int lastVisible = 0; // Index of last visible item
	
	/**
	 * Only one item is marked at a time in radio mode. Its id is kept instead of its index, so
	 * inserts do not move the mark.
	 */
	private int focusedId = -1; // Id of focused item (used with radio button behaviour)
	
	private boolean showIcons = true; // Toggles icon display
	private boolean radioMode = false; // Toggles radio button behaviour
	
	private Image onIcon = null; // 'On button' icon
	private Image offIcon = null; // 'Off button' icon
	private Image partialIcon = null; // 'Partial on button' icon
	
	private Vector items = null; // Stores the items
	private Hashtable itemsById = null; // Used to quick access to the items by id
	
	private static class Item
	{
		/**
		 * Also the key in itemsById, so a repeated id replaces the earlier map entry but both stay
		 * in the vector.
		 */
		public int id; // Unique id for the item
		
		public String text; // Text for the item
		public Item parent; // Parent Item (null for root items, or direct reference to the parent item)
		public Object data; // Any extra data
		
		public boolean toggleable = false; // Indicates if the item can be expanded to show its children
		/**
		 * Used on root items: their children are drawn and counted only while it is true.
		 */
		public boolean expanded = true; // Indicates if the Item shows its children
		
		public int state = 0; // Current state for the item: 0=off, 1=on, 2=partial on
	}

	/**
	 * Flag 0x01 shows icons. Flag 0x02 turns on radio mode and always shows icons, even without
	 * 0x01.
	 */
	public ItemList(int _x, int _y, int _width, int _height, int flags)
	{
		x = _x;
		y = _y;
		width = _width;
		height = _height;
		
		items = new Vector(15);
		itemsById = new Hashtable(15);

		showIcons = false;
		
		if ((flags & 0x01)==0x01)
		{
			showIcons = true;
		}
		
		if ((flags & 0x02)==0x02)
		{
			radioMode = true;
			showIcons = true;
		}
		else
		{
			radioMode = false;
		}
		// Icons may be null. drawIcon then falls back to a drawn square.
		try
		{
			onIcon = CanvasManager.checkedImage;
			offIcon = CanvasManager.uncheckedImage;
			partialIcon = CanvasManager.partialImage;
		}
		catch (Exception e)
		{
			EventLog.log("class 2::1 " + e);
		}
	}
	
	// Public methods
	
	public final boolean isCurrentToggleable()
	{
		// elementAt throws on an empty list or an out-of-range index rather than returning null.
		Item t;
		
		if ((t = (Item) items.elementAt(selected))!=null)
		{
			return t.toggleable;
		}
		
		return false;
	}
	
	public final void setCurrent(int current) 
	{
		// Out-of-range values are ignored, leaving the selection unchanged.
		if (current>=0 && current<items.size()) selected = current;
	}
	
	public final boolean isCurrentExpanded()
	{
		Item t;
		
		if ((t = (Item) items.elementAt(selected))!=null)
		{
			return t.expanded;
		}
		
		return false;
	}
	
	/**
	 * A negative parent id adds a root item. Otherwise the child goes directly after its parent,
	 * so later children appear above earlier ones. The parent's state is then recomputed from its
	 * children. Always returns true. A root item is on or off as checked says until its children
	 * set its state.
	 */
	public final boolean addItem(String _text, boolean _checked, boolean _toggleable, int _id, int _parentId, Object _data)
	{
		if (_parentId<0)
		{
			// Add to root
			
			Item t = new Item(){{id = _id; text = _text; parent = null; toggleable = _toggleable; data = _data; state = _checked ? 1 : 0;}};
			
			items.addElement(t);
			itemsById.put(new Integer(_id), t);
		}
		else
		{
			Item parentItem = (Item) itemsById.get(new Integer(_parentId)); // Get parent
			
			// Find the position of the parent and add after the content of that item
			
			int position = items.indexOf(parentItem);
			
			// Add the item to the position after the parent
			
			Item t = new Item(){{id = _id; text = _text; parent = parentItem; toggleable = false; data = _data;}};
			
			if (_checked)
			{
				t.state = 1;
			}
			else
			{
				t.state = 0;
			}
			
			if (position==items.capacity())
			{
				items.addElement(t);
			}
			else
			{
				items.insertElementAt(t, position+1);
			}
			
			updateParentState(parentItem);
		}
		
		// In radio mode a checked item takes the mark, so the last checked item added wins.
		if (radioMode && _checked)
		{
			focusedId = _id;
		}

		return true;
	}
	
	public final void drawBody(Graphics g)
	{
		try
		{
			if (g==null)
			{
				return;
			}
			
			Font font = null;
			int height = 0;
			
			// Set Y position
			
			int position = y;
			
			font = g.getFont();
			
			height = font.getHeight();
		
			int heightSpace = this.height; // 'Free' space for display
			// Example: a 100 px area with 14 px lines gives 7 whole lines.
			int visible_lines = heightSpace/height; // Available lines for display
		
			// Determine which items will be showed
			
			if (selected<firstVisible)
			{
				firstVisible = selected;
			}
			else if (selected>lastVisible)
			{
				// Scrolling down makes the selected item the bottom line. The loop walks back,
				// counting visible items, until the window is full or index 0 is reached.
				lastVisible = selected;
				
				// Compute first visible item
				
				int k = lastVisible;
				int used = 1;
				
				while (used<visible_lines && k>0)
				{
					k--;
					
					Item t = (Item) items.elementAt(k);
					
					if (isItemVisible(t))
					{
						used++;
					}
				}
				
				firstVisible = k;
			}
			
			for (int idx = firstVisible; position-y<heightSpace && idx<items.size(); idx++)
			{
				Item content = (Item) items.elementAt(idx);
	
				// indexOf compares with equals; Item does not override it, so this matches by
				// identity.
				if (items.indexOf(content)==selected)
				{
					// Draw the item
					
					position += drawItem(g, x, position, content, true);
				}
				else
				{
					// Draw the item
					
					position += drawItem(g, x, position, content, false);
				}
				
				// Only items that fit fully count as visible. This is the value drawScrollBar uses
				// for the slider position.
				if (position-y<=heightSpace)
				{
					lastVisible = idx;
				}
			}
			
			// Draw the scroll bar (if necessary)
			
			int totalVisible = countVisibleFrom(0);
			
			// The scroll bar is drawn only when there are more visible items than whole lines.
			if (visible_lines<totalVisible)
			{
				drawScrollBar(g);
			}
		}
		catch (Exception e)
		{
			EventLog.log("class 2::2 " + e);
		}
	}
	
	/**
	 * Draws the scroll bar in a 5 px strip on the right edge. The slider height is proportional to
	 * the visible share of the list.
	 */
	private void drawScrollBar(Graphics g)
	{
		try
		{
			// Clean the area
			g.setColor(0xff, 0xff, 0xff);
			g.fillRect(x + width - 3 - 2, y, 5, height - 1);
	
			// Draw the slider area
			g.setColor(0x00, 0x00, 0x00);
			g.drawRect(x + width - 3 - 1, y, 3, height - 1); // A container rectangle
	
			Font font = g.getFont();
			int line_height = font.getHeight();
			int visible_lines = height/line_height;
	
			int total = countVisibleFrom(0);
			// Example: height 101, 7 lines, 14 items gives (100 * 7) / 14 = 50 px.
			int slider_height = ((height - 1) * visible_lines) / total;
			int beyond = countVisibleFrom(lastVisible + 1);
	
			// Offset grows with the number of items scrolled past, out of total - visible_lines.
			// This is only reached when total > visible_lines, so the divisor is positive.
			int slider_y = 1 + y + (((height - slider_height - 1) * (total - beyond - visible_lines)) / (total - visible_lines));
	
			g.fillRect(x + width - 3 - 1, slider_y, 3, slider_height); // The slider
		}
		catch (Exception e)
		{
			EventLog.log("class 2::3 " + e);
		}
	}
	
	/**
	 * Returns the vertical space the item used: 0 for a hidden child, the line height otherwise.
	 * An item that does not fit still reports its full height so the caller's loop stops.
	 */
	private int drawItem(Graphics graph, int x, int y, Item item, boolean selected)
	{	
		if (graph==null || item==null) return 0;

		int height = 0;
		int position = y;
		
		Font font = graph.getFont();
		height = font.getHeight();
	
		if (position + height > this.height + this.y)
		{
			// Can't display the item, no enough space
			return position + height;
		}

		if (selected)
		{
			graph.setColor(backColor);
			graph.fillRect(this.x, position, this.width, height);
			graph.setColor(0x00, 0x00, 0x00);
		}

		// The expander is drawn only for toggleable root items. Child items are indented 20 px and
		// are drawn only while their parent is expanded.
		if (item.parent==null) // Root item?
		{
			if (item.toggleable==true) // Toggleable?
			{
				x += drawExpander(graph, x, position, height, item.expanded);
			}
			
			if (showIcons)
			{
				if (radioMode)
				{
					// In radio mode the icon reflects the focused id, not the item's own state.
					x += drawIcon(graph, x, position, height , item.id==focusedId ? 1 : 0) + 2;
				}
				else
				{
					x += drawIcon(graph, x, position, height , item.state) + 2;
				}
			}

			graph.drawString(item.text, x, position, Graphics.TOP | Graphics.LEFT);
		
			position = position + height;
		}
		else if (item.parent!=null && item.parent.expanded==true) // Is parent showing childs?
		{
			// Indent child items
			
			x += 20;
			
			// Show icon
			
			if (showIcons)
			{
				x += drawIcon(graph, x, position, height , item.state) + 2;
			}
			
			graph.drawString(item.text, x, position, Graphics.TOP | Graphics.LEFT);
		
			position = position + height;
		}
		
		return position - y;
	}
	
	/**
	 * Returns the icon width so the caller can shift the text. Without images, a square inset 3 px
	 * from the top is drawn, crossed when state > 0.
	 */
	private int drawIcon(Graphics graph, int left, int top, int height, int state)
	{
		int icon_height = 0, icon_width = 0;
		
		if (onIcon==null || offIcon==null)
		{
			icon_width = height-6;
			graph.drawRect(left, top+3, icon_width, icon_width);
			
			if (state>0)
			{
				graph.drawLine(left, top+3, left+icon_width, top+3+icon_width);
				graph.drawLine(left, top+3+icon_width, left+icon_width, top+3);
			}
		}
		else
		{
			// All three images are assumed to share onIcon's size.
			icon_height = onIcon.getHeight();
			icon_width = onIcon.getWidth();
			
			if (state==0) // Off?
			{
				graph.drawImage(offIcon, left, top+(height-icon_height)/2, Graphics.TOP | Graphics.LEFT);
			}
			else if (state==1) // On?
			{
				graph.drawImage(onIcon, left, top+(height-icon_height)/2, Graphics.TOP | Graphics.LEFT);
			}
			else // Partial?
			{
				graph.drawImage(partialIcon, left, top+(height-icon_height)/2, Graphics.TOP | Graphics.LEFT);
			}
		}
		
		return icon_width;
	}
	
	private static int drawExpander(Graphics graph, int left, int top, int height, boolean expanded)
	{
		int unit_width = 0;		

		if (expanded==true) // current?
		{
			// Draw an 'open' icon
			unit_width = CanvasManager.treeOpenImage.getWidth() + 1;
			graph.drawImage(CanvasManager.treeOpenImage,  left, top+(height/2), Graphics.VCENTER | Graphics.LEFT);
		}
		else
		{
			unit_width = CanvasManager.treeClosedImage.getWidth() + 1;
			graph.drawImage(CanvasManager.treeClosedImage, left, top+(height/2), Graphics.VCENTER | Graphics.LEFT);
		}
		
		return unit_width;
	}

	/**
	 * Counts items from fromItem on that are roots or children of expanded parents. This matches
	 * what drawItem draws for a two-level list.
	 */
	private int countVisibleFrom(int fromItem)
	{
		int visibleItems = 0;

		try
		{
			if (items!=null)
			{
				for (int k = fromItem;k<items.size();k++)
				{
					Item t = (Item) items.elementAt(k);
	
					if (t.parent==null)
					{
						visibleItems++;
					}
					else
					{
						if (t.parent.expanded==true)
						{
							visibleItems++;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			EventLog.log("class 2::4 " + e);
		}
		
		return visibleItems;

	}
	
	private boolean isItemVisible(Item item)
	{
		// Only visible if parent is expanded
		
		if (item==null) return false;
		
		if (item.parent==null)
		{
			return true;
		}
		else if (isItemVisible(item.parent) && item.parent.expanded)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Skips hidden items. Running past the end wraps to the first item and resets the scroll
	 * window.
	 */
	public final void selectNext()
	{
		// Move to next visible item
		
		do
		{
			selected++;
			
			if (selected<items.size())
			{
				Item t = (Item) items.elementAt(selected);
				
				if (isItemVisible(t))
				{
					break;		
				}
			}
			else
			{
				break;
			}
		}
		while (true);
		
		if (selected>=items.size())
		{
			selected = 0;
			firstVisible = 0;
		}		
	}
	
	/**
	 * Skips hidden items and wraps from the first to the last. An empty list throws and is logged.
	 */
	public final void selectPrevious()
	{
		try
		{
			// Move to the previous visible item
			
			do
			{
				selected--;
				
				if (selected<0)
				{
					selected = items.size()-1;
				}
				
				Item t = (Item) items.elementAt(selected);
				
				if (isItemVisible(t))
				{
					break;		
				}
			}
			while (true);
		}
		catch (Exception e)
		{
			EventLog.log("class 2::5 " + e);
		}
	}
	
	/**
	 * Flips expansion only. The checked state in 'state' is unchanged.
	 */
	public final void toggleCurrent()
	{
		try
		{
			Item t = (Item) items.elementAt(selected);
			
			if (t.expanded)
			{
				t.expanded = false;
			}
			else
			{
				t.expanded = true;
			}
		}
		catch (Exception e)
		{
			EventLog.log("class 2::6 " + e);
		}
	}
	
	public final void activateCurrent()
	{
		try
		{
			Item t = (Item) items.elementAt(selected);
			
			if (radioMode)
			{
					// Only set focused
					
					focusedId = t.id;
			}
			else
			{
				// Partial (2) goes to off, so activating a mixed parent clears it and all its
				// children.
				switch (t.state)
				{
					case 0:
						t.state = 1;
					break;
					case 1:
						t.state = 0;
					break;
					case 2:
						t.state = 0; // Change to 0
					break;
				}
			
				// Get children (if any)
				
				if (t.toggleable==true)
				{
					Item child = null;
					
					// Children are the contiguous block after the parent, so the scan stops at the
					// first item that is not a child.
					for (int k = selected+1;k<items.size();k++)
					{
						child = (Item) items.elementAt(k);
						
						if (child.parent==t)
						{
							child.state = t.state;
						}
						else break;
					}
				}
			}

			// Runs in radio mode too, so a parent's state stays derived from its children.
			if (t.parent!=null)
			{
				// Propagate the state change to the parent
	
				updateParentState(t.parent);
			}	
		}
		catch (Exception e)
		{
			EventLog.log("class 2::7 " + e);
		}
	}	

	/**
	 * Linear scan by id; returns the first match, or null for negative or unknown ids.
	 */
	private Item findItem(int id)
	{
		Item item = null;
		
		if (items!=null && id>=0)
		{
			Enumeration enum_ = items.elements();
			
			while (item==null && enum_.hasMoreElements())
			{
				item = (Item) enum_.nextElement();
				
				if (item.id!=id)
				{
					item = null;
				}
			}
		}
		
		return item;
	}
	
	public final int getCurrentId()
	{
		Item t = null;
		
		if ((t = (Item) items.elementAt(selected))!=null)
		{
			return t.id;
		}
		
		return -1; // No item found
	}
	
	public final String getItemText(int itemId)
	{
		String text = null;
		
		Item t = null;
		
		if ((t = findItem(itemId))!=null)
		{
			text = t.text;
		}
		
		return text;
	}
	
	public final Object getItemData(int itemId)
	{
		Object data = null;
		
		Item t = null;
		
		if ((t = findItem(itemId))!=null)
		{
			data = t.data;
		}
		
		return data;
	}
	
	/**
	 * Only fully checked items (state 1) are returned, as decimal strings. Partial parents are
	 * left out.
	 */
	public final Vector getCheckedIds()
	{
		Vector ids = new Vector();
		
		for (int k = 0;k<items.size();k++)
		{
			Item item = (Item) items.elementAt(k);
			
			if (item.state == 1) // Checked?
			{
				ids.addElement(Integer.toString(item.id));
			}
		}
		
		return ids;
	}
	
	/**
	 * No children leaves both flags true, so the parent becomes on. A partial child (2) only
	 * counts as on-or-off if every other child is on, otherwise the result is mixed.
	 */
	private void updateParentState(Item parent)
	{
		boolean allOff = true;
		boolean allOn = true;
		
		for (int k = items.indexOf(parent)+1; k<items.size();k++)
		{
			Item child = (Item) items.elementAt(k);
			
			if (child.parent==parent)
			{
				if (child.state==0) allOn = false;
				else if (child.state==1) allOff = false;
			}
			else break;
		}
		
		if (allOn) // All children are on, force parent 'on'
		{
			parent.state = 1;
		}
		else if (allOff) // All children are off, force parent off
		{
			parent.state = 0;
		}
		else // Mixed state, send parent to partial
		{
			parent.state = 2;
		}
	}
}
