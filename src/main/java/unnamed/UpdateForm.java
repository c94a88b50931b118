/*
 * Offers the app update that the client's getUpdateItem reports, with Yes and No commands. Yes
 * calls the client's updateApp; every declining command quits when the update is mandatory and
 * otherwise continues the login without updating. showConnectionError replaces Yes and No with an
 * Exit command and a connection-help message, and Exit then takes the same declining path. With no
 * update item the body stays empty and declining continues the login.
 */
package unnamed;

import com.garremex.client.MClient;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class UpdateForm extends ScrollTextCanvas implements
		CommandListener {
	private MClient client = null;

	/**
	 * Set only from a mandatory update item; it turns every decline into a quit.
	 */
	private boolean mustUpdate = false;

	private UpdateItem updateItem = null;

	private Command yesCommand = new Command("Sí", Command.ITEM, 1);

	private Command noCommand = new Command("No", Command.ITEM, 1);

	private Command exitCommand = new Command("Salir", Command.ITEM, 1);

	private Command acceptCommand = new Command("Aceptar", Command.ITEM, 1);

	public UpdateForm(MClient c) {
		// The body is filled in below once the update item is known.
		super(null, "Actualización disponible", "", null);
		addCommand(yesCommand);
		addCommand(noCommand);
		this.client = c;
		this.updateItem = client.getUpdateItem();
		if (updateItem != null) {
			if (updateItem.mandatory) {
				setBody("Hay una nueva versión de Melodia Movil disponible. "
						+ "Debes instalar esta versión para poder seguir "
						+ "utilizando Melodia Movil en tu celular. "
						+ "¿Deseas hacerlo ahora?");
				mustUpdate = true;
			} else {
				setBody("Hay una nueva versión de Melodia Movil disponible para "
						+ "tu celular. ¿Quieres instalarla ahora?");
			}
		}
		repaint();
	}

	public final void showConnectionError() {
		// Yes and No are removed so that only Exit remains after a connection failure.
		removeCommand(yesCommand);
		removeCommand(noCommand);
		setBody("No se pudo conectar con el servidor de música, por favor "
				+ "revisa que el punto de acceso llamado 'Internet' o "
				+ "'Streaming' este configurado para esta aplicación e "
				+ "intenta ingresar de nuevo.\n\nPara verificar esto por "
				+ "favor consulta el manual de tu teléfono.");
		addCommand(exitCommand);
		repaint();
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == yesCommand) {
			client.updateApp();
		} else if (command == noCommand || command == acceptCommand
				|| command == exitCommand) {
			// Declining a mandatory update ends the app instead of continuing the login.
			if (mustUpdate) {
				client.quit();
			} else {
				client.continueLoginWithoutUpdate();
			}
		}
		
	}
}
