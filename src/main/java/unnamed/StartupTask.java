package unnamed;

import com.garremex.client.MClient;

/**
 * Records the finished start on its own thread.
 */
public final class StartupTask implements Runnable {
	/**
	 * Constructing the object starts the thread; no separate start call is needed.
	 */
	public StartupTask() {
		new Thread(this).start();
	}

	public final void run() {
		MClient.getInstance().splashFileSave();
	}
}
