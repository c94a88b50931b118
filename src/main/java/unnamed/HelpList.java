/*
 * Parses a help-list XML string into HelpItem objects kept in a Vector, which HelpScreen later
 * walks through getItemEnumeration to fill its list.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class HelpList
{
	public Vector items = null;

	public HelpList(String xml)
	{
		// A null input or a missing helplist element leaves items null, so getItemEnumeration then
		// returns null.
		if (xml == null)
			return;

		//Parsear el Elemento helplist para recuperar todos los elementos help.
		String helpListData = TextUtil.findElement("helplist", xml);
		if (helpListData == null)
			return;
		
		int count = 0;
		// A missing or non-numeric count falls back to 0; it only sets the Vector's starting
		// capacity, which still grows as items are added.
		try{ count = Integer.parseInt (TextUtil.getAttribute (helpListData, "count"));}catch (Exception ex){}

		items = new Vector (count);

		Enumeration helpEnum = TextUtil.findElements("help", xml);
		String buf = null;
		String title = null;
		String body = null;
		int id = 0;

		while (helpEnum != null && helpEnum.hasMoreElements())
		{
			buf = (String)helpEnum.nextElement();

			title = TextUtil.substringBetween (buf, "title=\"", "\"");
			// Only the body is entity-decoded; the title is used as it appears in the attribute.
			body = TextUtil.decodeEntities (TextUtil.substringBetween(buf, "body=\"", "\""));
			
			id = 0;
			try{id = Integer.parseInt (TextUtil.substringBetween(buf, "id=\"", "\""));}catch (Exception ex){}
			
			items.addElement (new HelpItem (title, body, id));
		}
	}

	public final Enumeration getItemEnumeration()
	{
		Enumeration n = null;

		if (items != null)
			n = items.elements();

		return n;
	}
}
