/*
 * Loads the classpath resource /parameters.properties into a table of string keys and values, one
 * entry per line. load never throws for read errors: an IOException is printed to standard error
 * and an empty instance is returned. loadFrom reads the whole stream into a buffer, splits it into
 * lines, drops each line ending and splits each line at its first '='. get returns null for a key
 * that was never loaded.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class AppProperties {
	private Hashtable values = new Hashtable();

	/**
	 * The leading slash makes getResourceAsStream resolve the name from the classpath root rather
	 * than from this class's package.
	 */
	private static String configPath = "/"
			+ "parameters.properties";

	public static AppProperties load() {
		AppProperties item = new AppProperties();
		try {
			// If reading fails, item stays the empty instance created above, so callers get null
			// from every get.
			item = loadFrom(configPath);
		} catch (IOException e) {
			System.err
					.println("ERROR: AL INTENTAR ABRIR EL ARCHIVO DE CONFIGURACION");
			System.err.println(e.getMessage());
		}
		return item;
	}

	private static AppProperties loadFrom(String path) throws IOException {
		AppProperties result = new AppProperties();
		InputStream stream = result.getClass().getResourceAsStream(path);
		InputStreamReader isr = new InputStreamReader(stream);
		StringBuffer sb = new StringBuffer();
		int bufferSize = 1024;
		char[] buffer = new char[bufferSize];
		// The reader, and with it the stream, is closed whether the reading ends or fails.
		try {
			int charsRead = isr.read(buffer, 0, bufferSize);
			while (charsRead != -1) {
				sb.append(buffer, 0, charsRead);
				charsRead = isr.read(buffer, 0, bufferSize);
			}
		} finally {
			isr.close();
		}
		String propertiesString = sb.toString();
		// A limit of 0 keeps every line; blank lines produce no parts and are skipped by both
		// checks below.
		String lines[] = StringUtils.split(propertiesString, '\n', 0);
		for (int i = 0; i < lines.length; i++) {
			String property = StringUtils.stripLineEnding(lines[i]);
			// The limit of 2 keeps later '=' signs in the value, e.g. "a=b=c" gives key "a" and
			// value "b=c"; "a" or "a=" both give key "a" with value "".
			String parts[] = StringUtils.split(property, '=', 2);
			if (parts.length == 1) {
				result.put(parts[0], "");
			}
			if (parts.length == 2) {
				result.put(parts[0], parts[1]);
			}
		}
		return result;
	}

	public final void put(String key, String value) {
		values.put(key, value);
	}

	public final String get(String key) {
		return (String)values.get(key);
	}
}
