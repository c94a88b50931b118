/*
 * Holds the metadata of one track for other classes to read through its public fields. The
 * constructor stores only some of its arguments and turns the genre id into an int. Equality
 * compares album, artist and title. Rank changes take effect only on rateable tracks, and
 * getBaseUrl turns the stored endpoint into an absolute address without a query string.
 */
package unnamed;

/**
 * This class is just a container class. 
 */
public final class TrackInfo {

	/**
	 * Read only by getBaseUrl; may be relative or absolute.
	 */
	private String endpoint = null;
	public String title = null;
	public String artist = null;
	public String album = null;
	public int genreId = 0;
	public int rank = 0;
	public int duration = 0;
	public boolean rateable = true;
	public String trackId = null;
	public int skipThreshold = 0;

	// constructor

	/**
	 * TrackInfo
	 */
	public TrackInfo(int userRating, String trackId, String endpoint,
			String title, String artist, String album, String albumUrl,
			String genreId, int channels, int sampleRate, int fileSize, int rank,
			int duration, String lyrics, boolean rateable,
			int skipThreshold) {
		this.trackId = trackId;
		this.endpoint = endpoint;
		this.title = title;
		this.artist = artist;
		this.album = album;
		try {
			// A non-numeric or null genre id leaves genreId at 0.
			this.genreId = Integer.parseInt(genreId);
		} catch (Exception ex) {
		}

		this.rank = rank;
		this.duration = duration;
		this.rateable = rateable;
		this.skipThreshold = skipThreshold;
	}

	// methods

	public final boolean equals(Object obj) {
		// Only album, artist and title are compared, so two tracks that match on these but differ
		// in trackId or rank are equal.
		if (!(obj instanceof TrackInfo)) {
			return false;
		}
		TrackInfo track = (TrackInfo) obj;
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
		// When the track is not rateable, the call changes nothing and the rank set at
		// construction stays.
		if (rateable) {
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
		// Cuts everything from the first "?" onward, so "tracks/9?x=1" keeps only its path part
		// after the prefix is added.
		if ((index = url.indexOf("?")) >= 0) {
			url = url.substring(0, index);
		}
		return url;
	}
}
