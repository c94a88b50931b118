package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class Channel
{
	public Vector channels;
	public String name;
	public int id;
	
	//Se parsear la info de un canal
	public Channel(String xml)
	{
		try
		{
			// A null xml leaves channels null, and getChannelEnumeration then returns null.
			if (xml != null)
			{
				name = TextUtil.getAttribute("name",xml);
				// A missing or non-numeric id throws; the empty catch leaves channels null in that
				// case.
				id = Integer.parseInt (TextUtil.getAttribute("id",xml));

				//Parsear el Elemento channel para poder tener los datos de canal.
				Enumeration channelEnum = TextUtil.findElements("channel",xml);

				channels = new Vector(5);

				while (channelEnum != null && channelEnum.hasMoreElements())
				{
					channels.addElement (new ChannelItem ((String)channelEnum.nextElement()));
				}
			}
		}
		catch (Exception e)
		{
		}
	}
	
	//recuperar la lista de estaciones de canal.
	public final Enumeration getChannelEnumeration()
	{
		if (channels != null)
		{
			return channels.elements();
		}
		else
			return null;
	}
}
