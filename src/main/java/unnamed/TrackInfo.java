package unnamed;

/**
 * This class is just a container class. 
 */
public final class TrackInfo {

	private String endpoint = null;
	public String title = null;
	public String artist = null;
	public String album = null;
	public int count = 0;
	public int rank = 0;
	public int duration = 0;
	public boolean enabled = true;
	public String name = null;
	public int sortOrder = 0;

	// constructor

	/**
	 * TrackInfo
	 */
	public TrackInfo(int albumId, String albumName, String endpoint,
			String title, String artist, String genre, String sales,
			String rating, int artistId, int orderInAlbum, int stars, int votes,
			int tempo, String lyrics, boolean albumHasMultipleSongs,
			int positionInRanking) {
		name = albumName;
		this.endpoint = endpoint;
		this.title = title;
		this.artist = artist;
		// The album field receives the genre argument, not albumName, which goes into name.
		album = genre;
		try {
			// A non-numeric or null rating leaves count at 0.
			count = Integer.parseInt(rating);
		} catch (Exception ex) {
		}

		rank = votes;
		duration = tempo;
		// When false, setRank ignores later updates.
		enabled = albumHasMultipleSongs;
		sortOrder = positionInRanking;
	}

	// methods

	public final boolean equals(Object obj) {
		if (!(obj instanceof TrackInfo)) {
			return false;
		}
		TrackInfo track = (TrackInfo) obj;
		// Compares album, artist and title; a null field on the other track throws. hashCode is
		// not overridden to match.
		if (!track.album.equals(album)) {
			return false;
		}
		if (!track.artist.equals(artist)) {
			return false;
		}
		if (!track.title.equals(title)) {
			return false;
		}
		return true;
	}

	public final void setRank(int ranking) {
		if (enabled) {
			rank = ranking;
		}
	}

	public final String getBaseUrl() {
		String url = null;
		// relative endpoints are resolved against the default API host
		if (endpoint.indexOf("://") < 0) {
			url = "http://api.service.example/" + endpoint;
		} else {
			url = endpoint;
		}
		int index;
		// Drops the query string, so "a/b?x=1" gives ".../a/b".
		if ((index = url.indexOf("?")) >= 0) {
			url = url.substring(0, index);
		}
		return url;
	}
}
