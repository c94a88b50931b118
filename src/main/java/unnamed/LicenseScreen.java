/*
 * Shows the license text in a scrolling canvas with no parent screen and offers accept and cancel;
 * cancel asks the client to quit, and accept hands over to the client's acceptEULA.
 */
package unnamed;

import com.garremex.client.MClient;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * This class implements the license screen.
 */
public final class LicenseScreen extends ScrollTextCanvas implements CommandListener
{
	private Command cancelCommand = new Command ("Cancelar", Command.EXIT, 1);
	private Command acceptCommand = new Command ("Aceptar", Command.ITEM, 1);
	private MClient client;

	public LicenseScreen (String msg)
	{
		// No parent is passed, so there is no back target; both ways out go through the client.
		super (null, "Licencia de Uso", msg, null);
		addCommand (acceptCommand);
		addCommand (cancelCommand);
		client = MClient.getInstance();
		repaint();
	}
	
	public final void commandAction (Command c, Displayable d)
	{
		if (c == cancelCommand)
		{
			client.quit();
		}
		else if (c == acceptCommand)
		{
			client.acceptEULA();
		}
	}
}
