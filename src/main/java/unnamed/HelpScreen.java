/*
 * Canvas that lists help topics from a HelpList. The list widget is built on the first paint,
 * sized from the clip area, and each topic's body is stored as the item's data. Up and down keys
 * move the selection. The open key or the view command builds a BackScreen for the selected topic
 * and makes it current. onBack restores this canvas; the back command returns to the parent only
 * when no detail screen is open.
 */
package unnamed;

import com.garremex.client.MClient;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// displays the application help menu
public final class HelpScreen extends BaseCanvas implements CommandListener
{
	/**
	 * Built in paint rather than the constructor because its size comes from the Graphics clip;
	 * set back to null on leaving so the next paint rebuilds it.
	 */
	private ItemList helpList = null;
	private HelpList helpData = null;
	/**
	 * Non-null while a topic's detail screen is shown; it disables the back command here and is
	 * what onBack checks before restoring this canvas.
	 */
	private BackScreen detailScreen = null;
    private MClient client = null;
	private BaseCanvas parentScreen = null;
	
	private Command backCommand = new Command ("Regresar", Command.ITEM, 1);
	private Command viewCommand = new Command ("Ver", Command.ITEM, 1);
	
	public HelpScreen (HelpList helpData, BaseCanvas parentScreen)
	{
		this.client = MClient.getInstance(); 
		this.parentScreen = parentScreen;
		this.helpData = helpData;
		
		addCommand(backCommand);
		// Without help data there is nothing to open, so only back is offered.
		if (helpData != null)
			addCommand(viewCommand);
		
	}
	
	// back from the help detail screen
	public final void onBack()
	{
		// Only acts while a detail screen is open; otherwise the call does nothing.
		if (detailScreen != null)
		{
			Display.getDisplay(client).setCurrent(this);
			setCommandListener(this);
			detailScreen = null;
			repaint();
		}
	}
	
	public final void commandAction (Command c, Displayable d)
	{
		if (c == backCommand)
		{
			if (detailScreen == null)
			{
				parentScreen.onBack();
				// Dropping the list makes the next paint rebuild it from helpData, which resets
				// the selection.
				helpList = null;
				
			}	
		}
		else
		if (c == viewCommand)
		{
			openSelected();
		}	
	}
	
	public final void paint (Graphics g)
	{
		try
		{
			g.setColor (0xffffff);
			g.fillRect (0,0,g.getClipWidth(), g.getClipHeight());
			g.setColor (0x0);
			
			if (helpList == null)
			{
				// Example: a 176x208 clip with a 14-pixel bold font places the list at (3, 20),
				// 170 wide and 188 high, just under the title bar.
				helpList = new ItemList
				(
					3, 
					TextUtil.boldFont.getHeight() + 6,
					g.getClipWidth() - 6, 
					g.getClipHeight() - TextUtil.boldFont.getHeight() - 6,
					0
				);
				
				int count = 0;
				// Null help data leaves the list empty.
				Enumeration itemEnum = helpData != null ? helpData.getItemEnumeration() : null;
				String itemText = null;
				HelpItem helpItem = null;
				while (itemEnum != null && itemEnum.hasMoreElements())
				{
					helpItem = (HelpItem)itemEnum.nextElement();
					if (helpItem != null)
					{
						// An '@' in a help body stands for a line break in the text shown on the
						// detail screen.
						itemText = helpItem.body.replace ('@','\n');
						// The pre-increment gives ids 1, 2, 3… in list order; openSelected looks
						// up text and data by the current id.
						helpList.addItem (helpItem.title,false,false, ++count,-1,itemText);
					}
				}
			}

			g.setFont (TextUtil.boldFont);
			TextUtil.drawGradientBar
			(
				g, 
				CanvasManager.darkColor, 
				0, 0, 
				g.getClipWidth(), 
				TextUtil.boldFont.getHeight()+4
			);
			g.setColor (0x0);

			int w = TextUtil.boldFont.stringWidth ("Ayuda");
			g.drawString ("Ayuda", (g.getClipWidth() -w)/2, 2, Graphics.LEFT | Graphics.TOP);

			if (CanvasManager.backgroundImage != null)
			{
				// Centres the background image vertically in the area below the title bar.
				int y = TextUtil.boldFont.getHeight() + 
						((g.getClipHeight() - TextUtil.boldFont.getHeight() - 4) / 2);
				g.drawImage (CanvasManager.backgroundImage, g.getClipWidth() / 2, y, Graphics.HCENTER|Graphics.VCENTER);	
			}
			g.setFont (TextUtil.smallFont);
			helpList.drawBody (g);

			g.setColor (CanvasManager.darkColor);
			g.drawRect (0,0,g.getClipWidth()-1, g.getClipHeight()-1);
			// Two nested outlines, one pixel apart, frame the list area below the title bar.
			g.drawRect (0,TextUtil.boldFont.getHeight() + 4,g.getClipWidth()-1, g.getClipHeight() - TextUtil.boldFont.getHeight() - 5);
			g.drawRect (1,TextUtil.boldFont.getHeight()+5,g.getClipWidth()-3, g.getClipHeight() - TextUtil.boldFont.getHeight() - 7);
		}
		catch (Exception ex)
		{
			EventLog.log ("class 4::1 " + ex);
		}
	}
	
	public final void keyPressed (int keyCode)
	{
		try
		{
			// Codes 15, 16 and 17 are the KeyMapper results for up (previous), down (next) and open.
			switch (KeyMapper.mapKey (keyCode))
			{
				case 15: // previous item
					if (helpList != null)
						helpList.selectPrevious();
					break;

				case 16: // next item
					if (helpList != null)
						helpList.selectNext();
					break;

				case 17: // open the selected item
					if (helpList != null)
						openSelected();
					break;
			}
			repaint();			
		}
		catch (Exception ex)
		{
			EventLog.log ("class 4::2 " + ex);
		}
	}

	private void openSelected()
	{
		try
		{
			int id = helpList.getCurrentId();
			// The item text becomes the detail screen's title and the stored body becomes its
			// text.
			String itemName =  helpList.getItemText (id);
			String itemValue =  (String)helpList.getItemData (helpList.getCurrentId());

			detailScreen = new BackScreen (this, itemName, itemValue);
			detailScreen.setBounds(0,0,CanvasManager.screenWidth, CanvasManager.screenHeight);
			Display.getDisplay (client).setCurrent (detailScreen);
			detailScreen.setCommandListener (detailScreen);
		}
		catch (Exception ex)
		{
			EventLog.log ("class 4::3 " + ex);
		}
	}
}
