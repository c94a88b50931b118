package unnamed;

import java.util.Vector;

/**
 * Writes log messages to System.out and keeps the recent ones in memory until they are drained.
 */
public final class EventLog {
	/**
	 * Only logRecent adds here, so plain log and print output is never kept. It grows until
	 * drainRecent or clear.
	 */
	private static Vector recent = new Vector();

	public static void print(Object obj) {
		log(String.valueOf(obj));
	}

	public static void log(String message) {
		System.out.println(message);
	}

	public static void logError(String message) {
		logRecent("ERROR " + message);
	}

	public static void addError(String message) {
		logError(message);
	}

	public static synchronized void logRecent(String message) {
		log(message);
		recent.addElement(message);
	}

	public static synchronized void clear() {
		recent.removeAllElements();
	}

	/**
	 * Hands over the recent messages and starts a new empty list.
	 */
	public static synchronized Vector drainRecent() {
		// A new Vector is swapped in rather than copied, so later adds never reach the list handed
		// out.
		Vector drained = recent;
		recent = new Vector();
		return drained;
	}
}
