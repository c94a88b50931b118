/*
 * Offers string helpers for line-based parsing: splitting on one character with an optional cap on
 * the number of parts, and stripping one trailing line ending.
 */
package unnamed;

import java.util.Vector;

public final class StringUtils {
	/**
	 * A maxParts of 0 means no cap; null or empty input gives an empty array; empty fields between
	 * separators are kept but a trailing empty field is dropped, e.g. "a,,b," gives "a", "", "b".
	 */
	public static String[] split(String s, char separator, int maxParts) {
		String result[];
		if (s == null || s.length() == 0) {
			result = new String[0];
		} else {
			Vector v = (maxParts == 0) ? new Vector() : new Vector(maxParts);
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == separator) {
					// Once the cap is reached, the rest of the string, starting with this
					// separator, goes into the last part, e.g. "k=v=w" with a cap of 2 gives "k"
					// and "v=w".
					if (maxParts != 0 && (v.size() + 1) == maxParts) {
						for (; i < s.length(); i++) {
							buffer.append(s.charAt(i));
						}
						break;
					} else {
						v.addElement(buffer.toString());
						buffer.setLength(0);
					}
				} else {
					buffer.append(c);
				}
			}
			if (buffer.length() > 0) {
				v.addElement(buffer.toString());
			}
			result = toArray(v);
		}
		return result;
	}

	private static String[] toArray(Vector v) {
		String result[] = new String[v.size()];
		for (int i = 0; i < v.size(); i++) {
			result[i] = v.elementAt(i).toString();
		}
		return result;
	}

	/**
	 * Removes one trailing "\r", "\n" or "\r\n"; a lone "\n" becomes "".
	 */
	public static String stripLineEnding(String s) {
		char c;
		String result;
		if (s == null || "".equals(s)) {
			result = s;
		} else {
			if ((c = s.charAt(s.length() - 1)) == '\r') {
				result = s.substring(0, s.length() - 1);
			} else if (c == '\n') {
				result = s.substring(0, s.length() - 1);
				if ("".equals(result)) {
					return result;
				}
				if ((c = result.charAt(result.length() - 1)) == '\r') {
					result = result.substring(0, result.length() - 1);
				}
			} else {
				result = s;
			}
		}
		return result;
	}
}
