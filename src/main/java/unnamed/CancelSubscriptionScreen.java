/*
 * Shows the cancel-subscription text in a scrolling canvas with accept and back commands. Accept
 * starts a background thread that sends one HTTP request to a URL built from the client's server
 * URL, the session id in parentheses and the configured cancel path. The reply status is only
 * logged. After a two-second pause the thread removes accept and replaces the body with a fixed
 * confirmation text. Back hands control to the parent screen through its onBack method.
 */
package unnamed;

import com.garremex.client.MClient;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Sends the subscription cancel request to the server and then shows
 * the confirmation message.
 */
public final class CancelSubscriptionScreen extends ScrollTextCanvas implements CommandListener, Runnable
{
	private MClient client = null;
	private BaseCanvas parentScreen = null;

	private HttpConnection m_HttpConn = null;
	/**
	 * Set after the first request attempt, whether or not it succeeded; later runs skip the
	 * network step and only show the message again.
	 */
	private boolean cancelSent = false;
	private Command acceptCommand = new Command ("Aceptar", Command.OK, 1);
	private Command backCommand = new Command ("Regresar", Command.BACK, 1);
	/**
	 * Taken from the client once in the constructor; its id is embedded in the request URL.
	 */
	private ApiClient session = null;
	
    public CancelSubscriptionScreen
	(
		BaseCanvas parentScreen, 
		String title, 
		String text
	)
	{
		super
		(
			parentScreen, 
			title, 
			text,
			null		
		);
		
		this.parentScreen = parentScreen;
		client =  MClient.getInstance();
		this.session = client.getSession();
		cancelSent = false;
		addCommand (acceptCommand);
		addCommand (backCommand);
	}
	
	public final void commandAction (Command c, Displayable d)
	{
		if (c == acceptCommand)
		{
			// Each press starts a new thread, so the HTTP work never blocks the UI thread that
			// delivers commands.
			startCancel();
		}
		else if (c == backCommand)
		{
			parentScreen.onBack();
		}
		// This repaint happens right away; the finished request repaints again through showMessage
		// from the worker thread.
		repaint();
	}

	private void startCancel()
	{
		new Thread(this).start();
	}
	
	public final void run()
	{	
		m_HttpConn = null;
		InputStream m_InputStream = null;
		if (!cancelSent)
		{
			String serverUrl = client.getServerURL();
			String cancelSubscriptionUrl = client.getPropertieValue("url.cancel");
			// Example: server URL "S", session id "42" and cancel path "P" give "S(42)P".
			String url = serverUrl + "(" + session.getSessionId() + ")" + cancelSubscriptionUrl; 
			// the session id is left out of the log
			System.out.println ("open HTTConnection with url: " + serverUrl + cancelSubscriptionUrl );
			
			try
			{
				m_HttpConn = (HttpConnection) Connector.open(url);
				m_InputStream = m_HttpConn.openInputStream();

				// The status is read only for logging; the reply body is never parsed.
				if (HttpConnection.HTTP_OK == m_HttpConn.getResponseCode()) 
				{
					System.out.println("Conexi\u00f3n exitosa");
				} 
				else 
				{
					System.out.println("Response de la conexi\u00f3n " + m_HttpConn.getResponseCode());
				}
			}
			catch (Exception ex)
			{
				EventLog.print (ex);
			}
			finally
			{
				try
				{
					// If opening failed the stream or connection is null; a null connection gives an
					// exception that is only logged.
					if (m_InputStream != null)
						m_InputStream.close();
					m_HttpConn.close();
					m_HttpConn = null;
               	}
				catch (Exception ex)
				{
				   EventLog.print (ex);
				}
			}
			
			try
			{
				// The pause runs on the worker thread, so the confirmation appears about two
				// seconds after the request ends without freezing the screen.
				Thread.sleep(2000);
			}
			catch (InterruptedException interruptedException)
			{
			}
			cancelSent = true;
		}
		// Leaving only back means the request cannot be started again from this screen.
		removeCommand (acceptCommand);
		showMessage ("La solicitud para cancelar tu suscripcion mensual al servicio de Sonora Plus ha sido enviado exitosamente.\n\nSi deseas renovar tu subscripci"+'\u00f3'+"n entra a la secci"+'\u00f3'+"n de Sonora Plus en el Sitio Sonora desde tu Celuvia.");
	}
	
	private void showMessage  (String message)
	{
		super.setBody (message);
		repaint();
	}
}
