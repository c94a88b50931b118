/*
 * Parses playlist XML into a queue of TrackInfo objects that nextTrack consumes from the front.
 * The constructor reads the playlist element's count, ach, playname and playid attributes, then
 * each track element. Track elements are searched in the whole input rather than only inside the
 * playlist element. Unparsable numbers fall back to defaults, but an exception from the XML
 * helpers ends the parse and keeps the tracks added so far.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <I>Playlist</I> represents a list of track to play.
 */
public final class Playlist
{
	/**
	 * Starts at -1 so the first nextTrack call brings it to 0.
	 */
	private int index = -1;
	
	public boolean isChannel = false;
	
	public String playId = null;
	public String playName = null;
	
	// Tags
	
	private static String playlistTag = "playlist";
	
	private static String trackTag = "track";
	private static String trackIdTag = "trackid";
	private static String countTag = "count";
	
	private static String albumTag = "album";
	private static String albumUrlTag = "album_url";
	private static String titleTag = "title";
	private static String artistTag = "artist";
	private static String fileUrlTag = "fileurl";
	private static String genreIdTag = "genreid";
	private static String sampleRateTag = "samplerate";
	private static String fileSizeTag = "filesize";
	private static String userRatingTag = "userrating";
	private static String durationTag = "duration";
	
	private static String achTag = "ach";
	
	private static String playNameTag = "playname"; 
	private static String rateableTag = "rateable";
	private static String skipDelayTag = "skipdelay";
	private static String playIdTag = "playid";
	
	// All the tracks inside this playlist
	
	public Vector tracks = new Vector();

	// Constructors
	
	public Playlist()
	{
		// Create an empty playlist
	}
	
	public Playlist(String playlistXml)
	{
		super();
	
		try
		{
			// The whole-surrounding of the playlist, <playlist>
			
			String playlistText = getString(playlistTag, playlistXml);
			
			String countStr = getValue(countTag, playlistText);
			
			try
			{
				String ach = getValue(achTag, playlistText);
			
				// Only a trimmed "1" marks a channel; a missing attribute or any other value
				// leaves it false.
				if (ach.trim().equals("1"))
				{
					isChannel = true;
				}
				else
				{
					isChannel = false;
				}
			}
			catch (Exception e)
			{
			}
			
			playName = getValue(playNameTag, playlistText);
			playId = getValue(playIdTag, playlistText);
			
			try
			{
				// The count is only validated: a non-numeric value returns before any track is
				// read, though playName and playId are already set.
				Integer.parseInt(countStr.trim());
			}
			catch (NumberFormatException e)
			{
				return;
			}
			
			// Get the list of <track> elements
			Enumeration tracks = listElements(trackTag, playlistXml);
			
			/* Pick some info, and build a TrackInfo object
			 * containing it
			 */
	
			String current;
			
			while (tracks.hasMoreElements())
			{
				current = (String) tracks.nextElement();
				
				// Track info (Extract from the `current` of <track>)
				
				String trackId = getValue(trackIdTag, current);
				
				// Album info
				
				String album = getValue(albumTag, current); // Album name
				String albumUrl = getValue(albumUrlTag, current); // Album URL
				 
				// Track info
				
				String title = getValue(titleTag, current);
				String artist = getValue(artistTag, current);
				String fileUrl = getValue(fileUrlTag, current);
				String fileSizeStr = getValue(fileSizeTag, current);
				String userRatingStr = getValue(userRatingTag, current);
				String durationStr = getValue(durationTag, current);
				String genreId = getValue(genreIdTag, current);
				
				String rateableStr = getValue(rateableTag, current);
				String skipDelayStr = getValue(skipDelayTag, current);
				
				int rating = 0;
				
				try
				{
					// Rating, file size and duration each default to 0 when their text is not a
					// number.
					rating = Integer.parseInt(userRatingStr);
				}
				catch (NumberFormatException e)
				{
					// Do nothing
				}
				
				int length = 0;
				
				try
				{
					length = Integer.parseInt(fileSizeStr);
				}
				catch (NumberFormatException e)
				{
				}
				
				int duration = 0;
				
				try
				{
					duration = Integer.parseInt(durationStr);
					// Integer division drops the remainder, so 215500 becomes 215.
					duration = duration/1000; // Convert to seconds
				}
				catch (NumberFormatException e)
				{
				}
				
				boolean rateable = true;
				
				try
				{
					// Any non-zero integer means rateable, and a missing or non-numeric value also
					// leaves it rateable.
					rateable = (Integer.parseInt(rateableStr.trim())==0 ? false : true);
				}
				catch (Exception e)
				{
					rateable = true;
				}
				
				int skipDelay = 0;
				
				try
				{
					// A missing or non-numeric skip delay becomes 0.
					skipDelay = Integer.parseInt(skipDelayStr.trim());
				}
				catch (Exception e)
				{
					skipDelay = 0;
				}
				
				// Add the TrackInfo parsed
				
				addTrack(new TrackInfo(rating, trackId, fileUrl, title, artist, album, albumUrl, genreId, 2, 44100, length, rating, duration, "", rateable, skipDelay));
			}
		}
		catch (Exception e)
		{
			// Discard
		}
	}
	
	/**
	 * Drops a track only when it equals the current last one by TrackInfo.equals. So A, A, B keeps
	 * A, B, while A, B, A keeps all three.
	 */
	public final void addTrack(TrackInfo track)
	{
		if (tracks.size()>0)
		{
			if (((TrackInfo) tracks.lastElement()).equals(track)==false)
			{
				tracks.addElement(track);
			}
		}
		else
		{
			tracks.addElement(track);
		}
	}
	
	public final int size()
	{
		return tracks.size();
	}
	
	/**
	 * Returns null on an empty list, since the exception from firstElement is caught, and leaves
	 * the queue unchanged.
	 */
	public final TrackInfo peekFirst()
	{
		TrackInfo info = null;
		
		if (tracks!=null)
		{
			try
			{
				info = (TrackInfo) tracks.firstElement();
			}
			catch (Exception e)
			{
			}
		}
		
		return info;
	}
	
	public final TrackInfo nextTrack() throws ClientException, PlaybackException
	{
		TrackInfo info = null;
		
		// Incremented on every call, even when no track is left.
		index++;
		
		// Take the first track, if any
		
		try
		{
		
			if (tracks!=null)
			{
				if (tracks.size()>0)
				{
					info = (TrackInfo) tracks.elementAt(0);
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			info = null;
		}
		
		if (info!=null)
		{	
			if (tracks!=null)
			{
				// Removing the head makes the next call return the following track.
				tracks.removeElementAt(0);
			}
		}
		
		return info;		
	}
	
	// Static methods
	
	private static Enumeration listElements(String name, String source)
	{
		return TextUtil.findElements(name, source);
	}
	
	private static String getString(String name, String source)
	{
		return TextUtil.findElement(name, source);
	}
	
	private static String getValue(String name, String source)
	{
		return TextUtil.getAttribute(name, source);
	}
}
