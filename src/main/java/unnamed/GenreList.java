/*
 * Parses genre-list XML through TextUtil into GenreItem objects. It keeps them in arrival order,
 * groups them under their parent id and indexes them by numeric id for name lookup. The
 * constructor leaves the list empty if the list element, its count attribute or a numeric count is
 * missing; the count is only checked, not used. Genre elements are read from the whole input, and
 * one that fails to parse is skipped.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class GenreList
{
	// Tags
	
	public static String listTag = "genrelist";
	public static String countTag = "count";
	public static String genreTag = "genre";
	
	// genre
	
	public static String nameTag = "name";
	public static String idTag = "id";
	public static String selectedTag = "selected";
	public static String parentIdTag = "parentid";
	
	private Hashtable genresByParent = new Hashtable();
	
	// Genre repository

	private Vector genres = new Vector();
	
	// Genre id to name translation

	private Hashtable namesById = new Hashtable();
	
	public GenreList(String xml)
	{
		String element = null;
		
		try
		{
			element = TextUtil.findElement(listTag, xml);
		}
		catch (Exception e)
		{
			return;
		}
		
		String countStr = null;
		
		try
		{
			countStr = TextUtil.getAttribute(countTag, element);
		}
		catch (Exception e)
		{
			return;
		}
		
		try
		{
			Integer.parseInt(countStr);
		}
		catch (Exception e)
		{
			return;
		}
		
		Enumeration children = null;
		
		try
		{
			children = TextUtil.findElements(genreTag, xml);
		}
		catch (Exception e)
		{
			return;
		}
		
		while (children.hasMoreElements()==true)
		{
			try
			{
				String current = (String) children.nextElement();
				
				String name = TextUtil.decodeEntities(TextUtil.getAttribute(nameTag, current));
				String id = TextUtil.getAttribute(idTag, current);
				String selectedStr = TextUtil.getAttribute(selectedTag, current);
				String parentId = TextUtil.getAttribute(parentIdTag, current);
				
				// Only a trimmed value of "1" selects, so " 1 " is selected but "true" is not.
				boolean selected = selectedStr.toLowerCase().trim().equals("1") ? true : false;
				
				GenreItem g = null;
				
				// A null result means the id was already registered, so the duplicate is dropped.
				if ((g=GenreItem.create(name, id, parentId, selected))!=null)
				{
					addGenre(g); // Add genre
				}
			}
			catch (Exception e) {}
		}
	}
	
	public final int size()
	{
		return genres.size();
	}
	
	private void addGenre(GenreItem genre)
	{
		// Add the Genre
		
		String parentId = genre.parentId;
		
		// A null or empty parent id marks a top-level genre, which is kept only in the flat list.
		if (parentId!=null && !parentId.equals("")) // Has parent id?
		{
			addToParent(genre, parentId);
		}
		
		genres.addElement(genre);
		
		// Add the name to the names repository
		
		try
		{
			// Only ids that parse as integers after trimming get a name entry, so " 12" maps 12.
			// Other ids stay in the list without a name entry.
			namesById.put(new Integer(Integer.parseInt(genre.id.trim())), genre.name);
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Returns "" for negative ids but null for unknown non-negative ids.
	 */
	public final String getNameById(int id)
	{
		String str = "";
		
		try
		{
			if (namesById!=null && id>=0)
			{
				str = (String) namesById.get(new Integer(id));
			}
		}
		catch (Exception e)
		{
		}
		
		return str;
	}
	
	private void addToParent(GenreItem genre, String parentId)
	{
		// Get the Vector, if any
		
		Object v = genresByParent.get(parentId);
		
		Vector vector = null;
		
		if (v==null) // No Vector exists for this parent id?
		{
			vector = new Vector();
		}
		else
		{
			vector = (Vector) v;
		}
		
		vector.addElement(genre);
		genresByParent.put(parentId, vector); // Send again the vector
	}
	
	public final Enumeration elements()
	{
		Enumeration enum_ = null;
		
		enum_ = genres.elements();
		
		return enum_;
	}
	
	/**
	 * Returns null, not an empty enumeration, when the id has no children.
	 */
	public final Enumeration childrenOf(String id)
	{
		Enumeration enum_ = null;
		
		Vector v = null;
		
		if ((v=(Vector) genresByParent.get(id))!=null)
		{
			enum_ = v.elements();
		}
		
		return enum_;
	}
}
