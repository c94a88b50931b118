/*
 * Parses one text line into id, name and info through TextUtil.getAttribute, trimming only id, and
 * sets isChannel from the ach attribute; a null line or any exception leaves the remaining fields
 * null and isChannel false.
 */
package unnamed;

public final class ChannelItem {
	public String id;

	public String name;

	public String info;

	public boolean isChannel = false;

	public ChannelItem(String line) {
		try {
			if (line != null) {
				id = TextUtil.getAttribute("id", line);
				if (id != null) {
					id = id.trim();
				}
				name = TextUtil.getAttribute("name", line);
				info = TextUtil.getAttribute("info", line);
				String ach = TextUtil.getAttribute("ach", line);
				// isChannel is set only when the trimmed ach attribute is exactly "1".
				if (ach != null && ach.trim().equals("1")) {
					isChannel = true;
				} else {
					isChannel = false;
				}
			}
		} catch (Exception e) {
		}
	}
}
