/*
 * Shows a titled message with a back command, and a renew command only when renew is true.
 * commandAction sends back to the owner's onBack and renew to the client's renewal page.
 */
package unnamed;

import com.garremex.client.MClient;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Login notice with a back command; when renewal is offered it also opens the renewal page.
 */
public final class RenewalScreen extends ScrollTextCanvas implements CommandListener
{
	private BaseCanvas owner = null;

	private Command backCommand = new Command("Regresar", Command.BACK, 2);

	private Command renewCommand = new Command("Renovar", Command.ITEM, 1);

	public RenewalScreen(BaseCanvas _owner, String title, String message, Image icon, boolean renew, boolean noSession)
	{
		super(_owner, title, message, icon);
		owner = _owner;

		addCommand(backCommand);
		// LoginTest relies on this flag: the notice for a refused number lacks Renovar, while the
		// one for an unpaid line has it.
		if (renew)
		{
			addCommand(renewCommand);
		}
	}

	public final void commandAction(Command cmd, Displayable disp)
	{
		if (cmd == backCommand)
		{
			owner.onBack();
		}
		else if (cmd == renewCommand)
		{
			MClient.getInstance().openRenewalURL();
		}

		// Repaint follows either command and any other command passed in.
		repaint();
	}
}
