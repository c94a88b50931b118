/*
 * One genre record with public fields. It is created only through a static registry keyed by id,
 * so each id yields at most one instance.
 */
package unnamed;

import java.util.Hashtable;

/**
 * <I>GenreItem</I> represents a single genre.
 */
public final class GenreItem
{
	public String name = null;
	public String id = null;
	public String parentId = null;
	public boolean selected = false;
	
	private static Hashtable instances = new Hashtable(); 
	
	public static GenreItem create(String name, String id, String parentId, boolean selected)
	{
		GenreItem instance = null;
		
		// A repeated id returns null rather than the existing item, and callers treat null as a
		// skip.
		if (instances.get(id)==null)
		{
			instance = new GenreItem(name, id, parentId, selected);
			instances.put(id, instance);
		}
		
		return instance;
	}
	
	private GenreItem(String name, String id, String parentId, boolean selected)
	{
		this.name = name;
		this.id = id;
		this.parentId = parentId;
		this.selected = selected;
	}
}
