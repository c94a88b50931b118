/*
 * Shows a notice asking whether the user is still there, with two commands: Continue calls the
 * client's acceptConnection and Quit calls the client's quit. Any other command is ignored.
 */
package unnamed;

import com.garremex.client.MClient;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class MenuCanvas extends ScrollTextCanvas implements
		CommandListener {
	private Command quitCommand = new Command("Salir", Command.EXIT, 1);

	private Command continueCommand = new Command("Continuar", Command.ITEM,
			1);

	private MClient client;

	public MenuCanvas() {
		super(null, "Aviso",
				"¿Sigues ahí?, para confirmar oprime continuar, de lo " +
        "contrario el servicio se cerrará en 5 minutos", null);
		addCommand(continueCommand);
		addCommand(quitCommand);
		client = MClient.getInstance();
		repaint();
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == quitCommand) {
			client.quit();
		} else if (command == continueCommand){
			client.acceptConnection();
		}
	}
}
