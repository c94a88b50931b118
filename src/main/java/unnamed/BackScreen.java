/*
 * A scrolling text screen, optionally with an image, that carries one back command. When that
 * command arrives, it tells the owning canvas through onBack and then repaints. The three-argument
 * constructor does the same setup with no image.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class BackScreen extends ScrollTextCanvas implements CommandListener
{
	private BaseCanvas owner = null;
	
	private Command backCommand = new Command("Regresar", Command.BACK, 2);
	
	public BackScreen(BaseCanvas _owner, String title, String body, Image bodyImage)
	{
		super(_owner, title, body, bodyImage);
		owner = _owner;

		addCommand(backCommand);
	}
	
	public BackScreen(BaseCanvas _owner, String title, String body)
	{
		super(_owner, title, body, null);
		owner = _owner;

		addCommand(backCommand);
	}

	// CommandListener
	
	public final void commandAction(Command cmd, Displayable disp)
	{
		if (cmd==backCommand)
		{
			owner.onBack();
		}
		
		repaint();
	}
}
