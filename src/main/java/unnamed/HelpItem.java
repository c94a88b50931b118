package unnamed;

/**
 * Elemento de ayuda (titulo y cuerpo) del elemento helplist.
 */
public final class HelpItem
{
	public String title = null;
	public String body = null;

	/**
	 * The id is accepted but not stored.
	 */
	public HelpItem (String title, String body, int id)
	{
		this.title = title;
		this.body = body;
	}

}
