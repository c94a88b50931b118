package com.garremex.client;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.ApiClient;
import unnamed.AppProperties;
import unnamed.ChannelException;
import unnamed.ChannelList;
import unnamed.CanvasManager;
import unnamed.ClientException;
import unnamed.DebugModeChecker;
import unnamed.EventLog;
import unnamed.GenreList;
import unnamed.HelpList;
import unnamed.LicenseScreen;
import unnamed.LoginStore;
import unnamed.MediaPlayer;
import unnamed.PlaybackException;
import unnamed.Playlist;
import unnamed.SplashCanvas;
import unnamed.StatusText;
import unnamed.SubscriptionScreen;
import unnamed.TrackInfo;
import unnamed.UpdateForm;
import unnamed.UpdateItem;

/**
 * This class keeps the state of the client, controls flow and handles events.
 */
public class MClient extends MIDlet implements Runnable
{

	/**
	 * Set by the constructor, so static helpers reach the latest MIDlet. It stays null until the
	 * MIDlet is built.
	 */
	private static MClient instance = null;

	/////////////////////////////////////////////////////////////////////////////
	// LIFECYCLE STATE
	/////////////////////////////////////////////////////////////////////////////

	// higher-level state
	private int     state = STATUS_UNKNOWN;

	// debug flag
	private boolean debugMode = false;

	/////////////////////////////////////////////////////////////////////////////
	// SHARED STATE
	/////////////////////////////////////////////////////////////////////////////

	// other state
	private boolean running = false;
	private boolean splashShown = false;
	private boolean loggedIn = false;
	private boolean playing = false;
	private boolean transitioning = false;
	private boolean preparingNext = false;
	private boolean genresChanged = false;
	private boolean skipRequested = false;

	// state variables for event queuing
	private int     pendingFlags = 0;
	// note: this field is used as a lock object
	private Object lock = new Object();

	// last message to the user
	private String status = "";

	// last error and/or status message
	private String loginMessage = null;

	/////////////////////////////////////////////////////////////////////////////
	// UI OBJECTS
	/////////////////////////////////////////////////////////////////////////////

	// canvases
	private CanvasManager mainScreen = null;

	/////////////////////////////////////////////////////////////////////////////
	// API OBJECTS
	/////////////////////////////////////////////////////////////////////////////

	// server session
	private ApiClient session = null;

	// history of songs played
	private Playlist history = null;

	// genre list (if loaded)
	private GenreList genreList = null;

	// update item (if loaded)
	private UpdateItem updateItem = null;

	// current playlist for UI use
	private Playlist playlist = null;

	// channel list (if loaded)
	private ChannelList channelList = null;
	/**
	 * Holds the requested channel until tick handles PENDING_CHANGE_CHANNEL, then it is reset to
	 * null.
	 */
	private String pendingChannelId = null;

	// help list (if loaded)
	private HelpList help = null;

	// media players
	private MediaPlayer currentPlayer = null;   // currently playing player
	private MediaPlayer nextPlayer = null;      // next player

	// media state
	private TrackInfo currentSong = null;   // currently playing song
	private TrackInfo nextSong = null;      // next song

	// genre filter to apply next
	private Vector genreFilter = null;

	// thread variables
	private Thread thread = null;
	private DebugModeChecker albumArt = null;

	private boolean rtspSupported = false;
	private boolean aacSupported = false;
	private boolean mpegSupported = false;

	/////////////////////////////////////////////////////////////////////////////
	// PREFERENCES CONTROLS
	/////////////////////////////////////////////////////////////////////////////

	// splash canvas (if loaded )
	private SplashCanvas splashScreen = null;

	// eula form (if loaded)
	private LicenseScreen eulaForm = null;

	// update form (if loaded)
	private UpdateForm updateForm = null;

	// login form (if loaded)
	private SubscriptionScreen loginForm = null;

	/////////////////////////////////////////////////////////////////////////////
	// OTHER STATE
	/////////////////////////////////////////////////////////////////////////////

	// mute (if active)
	private boolean muted = false;
	/**
	 * auxVolume takes the starting volume of 48 and is not changed by setVolume.
	 */
	private int volume = 48;
	private int auxVolume = volume;

	// properties
	private static AppProperties properties = AppProperties.load();
	/**
	 * Static fields initialize in text order, so properties must be declared above this line. If
	 * it were moved below, loadLicence would run against a properties field that is still null.
	 */
	public static final String licence = MClient.loadLicence();

	// current session timing limits if initialized
	private long sessionStart = 0l;
	private boolean timeoutWarned = false;

	/////////////////////////////////////////////////////////////////////////////
	// METHODS for middle man to Media
	/////////////////////////////////////////////////////////////////////////////

	public String getPropertieValue( String key )
	{
		return properties.get( key );
	}

	public void setPropertieValue( String key, String value )
	{
		properties.put( key, value );
	}

	private final static String loadLicence()
	{
		String xtmp = new String();
		String xkey;
		Integer numero;
		// Reads keys use.licence_1 through use.licence_17 and joins them, each followed by a
		// newline.
		for( int i = 1; i < 18; i++ )
		{
			numero = new Integer( i );
			xkey = "use.licence_" + numero.toString();
			xtmp = xtmp + properties.get( xkey ) + "\n";
		}
		return xtmp;
	}

	/////////////////////////////////////////////////////////////////////////////
	// THREAD ENTRY
	/////////////////////////////////////////////////////////////////////////////

	public void run()
	{
		// main loop
		while ( running )
		{

			// check for the various key events (that don't interfere with playback)
			if ( hasFlag( PENDING_VOLUME_UP ) )
			{
				// Clearing before acting means a failing player call drops the request instead of
				// retrying it on every loop.
				this.clearFlag( PENDING_VOLUME_UP );
				try
				{
					if ( currentPlayer != null )
					{
						currentPlayer.volumeUp();
					}
				}
				catch ( Exception e ){}

			}
			if ( hasFlag( PENDING_VOLUME_DOWN ) )
			{
				this.clearFlag( PENDING_VOLUME_DOWN );
				try
				{
					if ( currentPlayer != null )
					{
						currentPlayer.volumeDown();
					}
				}
				catch ( Exception e ){}

			}
			if ( hasFlag( PENDING_MUTE_VOLUME ) )
			{
				this.clearFlag( PENDING_MUTE_VOLUME );
				try
				{
					if ( currentPlayer != null )
					{
						currentPlayer.muteVolume();
					}
				}
				catch ( Exception e ){}

			}
			if ( hasFlag( PENDING_UNMUTE_VOLUME ) )
			{
				this.clearFlag( PENDING_UNMUTE_VOLUME );
				try
				{
					if ( currentPlayer != null )
					{
						currentPlayer.unmuteVolume();
					}
				}
				catch ( Exception e ){}

			}
			if ( hasFlag( PENDING_PAUSE ) )
			{
				this.clearFlag( PENDING_PAUSE );
				try
				{
					if ( currentPlayer != null )
					{
						currentPlayer.pause();
					}
				}
				catch ( Exception e ){}
			}

			// Quit stops both players first, then destroys the MIDlet and ends the loop by
			// clearing running.
			if ( hasFlag( PENDING_QUIT ) )
			{
				this.clearFlag( PENDING_QUIT );
				try
				{
					if ( currentPlayer != null )
					{
						currentPlayer.stop();
						currentPlayer = null;
					}
					if ( nextPlayer != null )
					{
						nextPlayer.stop();
						nextPlayer = null;
					}
					setStatus( "Saliendo..." );
					destroyApp( true );
					notifyDestroyed();
					running = false;

					this.state = STATE_DESTROYED;
				}
				catch ( Exception e ){}
			}
			// take action based on current state
			switch ( state )
			{
				case STATUS_UNKNOWN:
					try
					{
						Thread.sleep( 100 );
					}
					catch ( java.lang.InterruptedException e ){}
					break;
				case STATUS_EULA_NOT_SHOWN:
					// Show EULA screen if not shown before.
					//
					System.out.println( "to show eulaForm..." );
					if ( eulaForm == null )
					{
						System.out.println( "eulaForm = new EULA()..." );
						eulaForm = new LicenseScreen( licence );
						System.out.println( "Display.getDisplay(this).setCurrent(eulaForm)..." );
						Display.getDisplay( this ).setCurrent( eulaForm );
						eulaForm.setCommandListener( eulaForm );

						try
						{
							Thread.sleep( 250 );
						}
						catch ( java.lang.InterruptedException e ){}

						eulaForm.repaint();
					}
					else
					{
						try
						{
							Thread.sleep( 100 );
						}
						catch ( java.lang.InterruptedException e ){}
					}

					break;
				case STATUS_SPLASH_SCREEN_SHOWN:
					// show splash screen
					//
					if ( splashShown == false )
					{
						splashScreen = new SplashCanvas(
								"/splash.png",
								4 );

						Display.getDisplay( this ).setCurrent( splashScreen );

						splashScreen.repaint();
						splashShown = true;
					}
					try
					{
						Thread.sleep( 100 );
					}
					catch ( java.lang.InterruptedException e ){}
					break;

				case STATUS_SPLASH_SCREEN_DONE:
					if ( loggedIn != true && loginForm == null )
					{
						// bring up the login screen
						try
						{
							loginForm = new SubscriptionScreen();
						}
						catch ( Exception e )
						{
						}

						// showing the login screen
						// does in fact need a reference
						// to the display, so use the method...
						loginForm.showScreen(
								Display.getDisplay( this ),
								loginMessage );
						loginMessage = null;
					}

					try
					{
						Thread.sleep( 100 );
					}
					catch ( java.lang.InterruptedException e ){}
					break;

				case STATUS_RUNNING:
					// tick runs holding lock, so notifyStreamDone and notifySongFinished wait
					// until a tick finishes. wait(500) releases the lock and either times out or
					// is woken early.
					synchronized ( lock )
					{
						// when we gain control, complete all pending tasks (sequential)
						tick();

						// done for now, sleep for 500ms and then we'll check again
						// note: probably will be notified to wake up before this is up
						try
						{
							lock.wait( 500 );
						}
						catch ( InterruptedException e ){}
					}
					break;
				case STATES_LOGGED_UPDATE_SHOW:
					// Show Update Info form.
					//
					if ( updateForm == null )
					{
						updateForm = new UpdateForm( this );
						Display.getDisplay( this ).setCurrent( updateForm );
						updateForm.setCommandListener( updateForm );
						// No may finish the login during the sleep, and initMainScreen then clears
						// updateForm, so the repaint goes through this reference.
						UpdateForm shown = updateForm;

						try
						{
							Thread.sleep( 250 );
						}
						catch ( java.lang.InterruptedException e ){}

						shown.repaint();
					}
					else
					{
						try
						{
							Thread.sleep( 100 );
						}
						catch ( java.lang.InterruptedException e ){}
					}
					break;
				default:
					try
					{
						Thread.sleep( 500 );
					}
					catch ( java.lang.InterruptedException e ){}
					break;
			}
		}
	}

	private void tick()
	{
		try
		{
			// When idle, only play and channel-change requests are served. Pending genre changes
			// are pushed first, so the next song honours them.
			if ( !playing )
			{
				refreshGenres();
				if ( hasFlag( PENDING_PLAY ) )
				{
					clearFlag( PENDING_PLAY );
					setStatus( "Conectando" );
					startSong();
					genresChanged = true;
				}
				if ( hasFlag( PENDING_CHANGE_CHANNEL ) )
				{
					clearFlag( PENDING_CHANGE_CHANNEL );
					try
					{
						// A false result leaves the current playlist in place. On success the
						// playlist is dropped so that startSong fetches one for the new channel.
						if ( session.setActiveChannel( pendingChannelId ) == false )
						{
							setStatus( "Error de estación" );
						}
						else
						{
							setStatus( "Cambiando de estación" );
							playlist = null;
							startSong();
						}
					}
					catch ( ChannelException ce )
					{
						setStatus( "Listo" );
						mainScreen.showDetails( "Estación no disponible", "La estación que has elegido no está disponible en este momento." );
					}
					// The channel id is consumed whichever way the change ended.
					pendingChannelId = null;
				}
			}
			else
			{
				//ahora veo si timeout
				long ltime = System.currentTimeMillis() - sessionStart;
				// Server idle and off times are in minutes and are turned into milliseconds. For
				// example, an idle time of "5" gives 300000 ms, and an off time of "2" on top of
				// that gives a timeout of 420000 ms. A non-numeric value throws
				// NumberFormatException, which lands in the generic recovery branch below.
				long ld_idle = Long.parseLong( session.getIdleTime() ) * 60 * 1000;
				long ld_timeout = Long.parseLong( session.getOffTime() ) * 60 * 1000 + ld_idle;
				// Past the idle limit the overlay is shown and playback paused only once per
				// session, because timeoutWarned gates it. acceptConnection clears the flag and
				// restarts the timer.
				if ( ltime > ld_idle )
				{
					if ( timeoutWarned == false )
					{
						timeoutWarned = true;
						mainScreen.showOverlay();
						if ( currentPlayer != null )
						{
							currentPlayer.pause();
						}
					}
				}
				// Quitting needs both the full timeout and an earlier warning, so the user always
				// sees the overlay before the app exits.
				if ( ltime > ld_timeout )
				{
					if ( timeoutWarned == true )
					{
						this.quit();
					}
				}
				if ( hasFlag( PENDING_PREPARE_NEXT ) )
				{
					clearFlag( PENDING_PREPARE_NEXT );
					if ( playlist != null && playlist.isChannel == false )
					{
						refreshGenres();
						genresChanged = true;
					}
					prepareNextSong();
				}
				if ( hasFlag( PENDING_STOP ) )
				{
					clearFlag( PENDING_STOP );
					stopPlayback();
					setStatus( "Listo" );
				}
				if ( hasFlag( PENDING_RESET ) )
				{
					clearFlag( PENDING_RESET );
					transitioning = true;
					stopCurrentSong();
					startSong();
					genresChanged = true;
					transitioning = false;
				}
				if ( hasFlag( PENDING_SKIP ) )
				{
					clearFlag( PENDING_SKIP );
					transitioning = true;

					// only skip once the current song has played past its skip threshold
					if ( currentSong.skipThreshold >= 0
							&& currentPlayer != null
							&& currentPlayer.getElapsedSeconds() > currentSong.skipThreshold
							&& preparingNext == false
					)
					{
						stopCurrentSong();
						if ( playlist != null && playlist.isChannel == false )
						{
							refreshGenres();
							genresChanged = true;
						}
						startSong();
					}

					transitioning = false;

				}

				// Pause and play share flag bits with the idle branch. Here play only resumes a
				// paused player instead of starting a new song.
				if ( hasFlag( PENDING_PAUSE ) )
				{
					clearFlag( PENDING_PAUSE );
					if ( currentPlayer != null )
					{
						currentPlayer.pause();
					}
				}
				if ( hasFlag( PENDING_PLAY ) )
				{
					clearFlag( PENDING_PLAY );
					if ( currentPlayer != null && currentPlayer.isPaused() )
					{
						currentPlayer.play();
					}
				}
				if ( hasFlag( PENDING_CHANGE_CHANNEL ) )
				{
					clearFlag( PENDING_CHANGE_CHANNEL );
					stopPlayback();
					refreshGenres();
					genresChanged = true;
					try
					{
						if ( session.setActiveChannel( pendingChannelId ) == false )
						{
							setStatus( "Error de estación" );
						}
						else
						{
							setStatus( "Cambiando de estación" );
							playlist = null;
							startSong();
						}
					}
					catch ( ChannelException ce )
					{
						setStatus( "Listo" );
						mainScreen.showDetails( "Estación no disponible", "La estación que has elegido no está disponible en este momento." );
						// After a failed channel change while playing, the playback already
						// stopped is restarted on the old playlist.
						setFlag( PENDING_PLAY );
					}
					pendingChannelId = null;
				}
			}   // end if(!playing)
		}
		catch ( ClientException ce )
		{
			// An invalid server session sends the flow back to the login screen with an expiry
			// message. loginForm is cleared so that a fresh form is built.
			loggedIn = false;
			loginForm = null;
			loginMessage = "Tu sesión ha caducado. Por favor, vuelve a iniciar una sesión.";
			state = STATUS_SPLASH_SCREEN_DONE;
			// A song that could not be fetched leaves no player: the play request after the next
			// login then starts one.
			if ( currentPlayer == null )
			{
				playing = false;
			}
			return;
		}
		catch ( PlaybackException pe )
		{

			// Marking not-playing first makes the next tick take the idle branch even if stopping
			// fails.
			playing = false;

			try
			{
				stopPlayback();
			}
			catch ( ClientException ce )
			{
				// nothing
			}

			setStatus( "Aviso" );
			mainScreen.showDetails( "Error al reproducir melodía", "Ocurrió un error al intentar descargar la información " + "de esta melodía. Por favor selecciona una nueva estación." );
			return;
		}
		catch ( Exception e )
		{
			// unexpected, attempt to recover
			EventLog.logError( "class 11::1 "  + e );
			// Unknown errors drop all playback state and request a fresh start. This may loop if
			// the error repeats.
			this.playlist = null;
			this.currentSong = null;
			this.nextSong = null;
			this.nextPlayer = null;
			this.playing = false;
			this.currentPlayer = null;
			this.genreFilter = null;

			// start from scratch
			setFlag( PENDING_PLAY );
			return;
		}
		finally
		{
			// Runs on every exit path, so an exception thrown in the middle of a reset or skip
			// cannot leave transitioning set.
			transitioning = false;
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	/////////////////////////////////////////////////////////////////////////////

	public MClient()
	{
		instance = this;
		detectSupport();
	}

	/////////////////////////////////////////////////////////////////////////////
	// STATIC METHODS
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the last created MClient instance.
	 *
	 *  @return a reference to the last MClient created
	 */
	public static MClient getInstance()
	{
		return instance;
	}

	/**
	 * Gets the list of songs played.
	 *
	 *  @return the playlist of songs that have been played
	 */
	public Playlist getHistory()
	{
		return history;
	}

	/**
	 * Gets the current playlist for the UI.
	 *
	 *  @return a playlist object representing the playlist as displayed in the UI
	 */
	public Playlist getPlaylist()
	{
		return playlist;
	}

	/**
	 * Gets the currently playing channel's key
	 *
	 *  @return playlist channel key
	 */
	public String getCurrentChannelID()
	{
		String ret = null;
		if ( playlist != null )
		{
			ret = playlist.playId;
		}
		return ret;
	}

	public boolean isChannel()
	{
		boolean ret = false;
		if ( playlist != null )
		{
			ret = playlist.isChannel;
		}
		return ret;
	}

	/**
	 * Gets the currently playing channel's name
	 *
	 *  @return playlist channel name
	 */
	public String getCurrentChannelName()
	{
		String ret = null;
		if ( playlist != null )
		{
			ret = playlist.playName;
		}
		return ret;
	}

	/**
	 * Logs a message and refreshes the main screen.
	 *
	 * @param obj  the object to print
	 */
	public static void dbgPrint( Object obj )
	{
		EventLog.print( obj );
		if ( instance != null )
		{
			if ( instance.mainScreen != null )
			{
				instance.mainScreen.refreshCanvas();
			}
		}
	}

	/**
	 * Logs a message and refreshes the main screen.
	 *
	 * @param obj  the object to print
	 */
	public void debugPrint( Object obj )
	{
		dbgPrint( obj );
	}

	/**
	 * Returns how long the currently playing song is supposed to play.
	 *
	 *  @return the total length of the current song
	 */
	public int currentLength()
	{
		int len = 0;
		if ( currentSong != null )
		{
			len = currentSong.duration;
		}
		return len;
	}

	/**
	 * Genre entries are strings holding integers. Entries that fail to parse are logged and
	 * skipped, and the search stops at the first match.
	 */
	private static boolean hasGenre( Vector genres, TrackInfo song )
	{
		boolean contains = false;
		try
		{
			if ( genres != null && song != null )
			{
				Enumeration e = genres.elements();
				while ( e != null && e.hasMoreElements() && contains == false )
				{
					try
					{
						int myGenre = Integer.parseInt( ( (String) e.nextElement() ).trim() );
						if ( myGenre == song.genreId )
						{
							contains = true;
						}
					}
					catch ( Exception ex )
					{
						EventLog.logError( "class 11::2 " + ex);
					}
				}
			}
		}
		catch ( Exception ex )
		{
			EventLog.logError( "class 11::3 "  + ex);
		}
		return contains;
	}

	private void clearPlaylist()
	{
		try
		{
			playlist = null;
		}
		catch ( Exception ex )
		{
			EventLog.logError( "class 11::4 " + ex);
		}
	}

	/**
	 * Updates the user's music filter with the new genres.
	 *
	 * @param newGenres  a list of genres to restrict songs to
	 */
	public void updateGenres( Vector newGenres )
	{
		genreFilter = newGenres;
		genresChanged = true;
	}

	private boolean refreshGenres() throws ClientException, PlaybackException
	{
		boolean ok = true;
		try
		{
			// genresChanged is cleared before the server call. A failed update is therefore not
			// retried until updateGenres is called again, although genreFilter is kept.
			if ( this.genresChanged == true && genreFilter != null )
			{
				setStatus( "Actualizando géneros" );
				genresChanged = false;
				if ( session.setGenres( genreFilter ) == true )
				{
					// NOTE: changing the genres invalidates the current playlist
					this.clearPlaylist();

					// keep the current song only if it matches the new filter
					if ( currentSong == null || hasGenre( genreFilter, currentSong ) == false )
					{
						// fetchSong sees a null playlist here and loads a new one from the server.
						currentSong = fetchSong();
						if ( currentSong != null && playing != true )
						{
							setFlag( PENDING_PLAY );
						}
					}
					// The filter is discarded only once the server has accepted it.
					genreFilter = null;
					setStatus( "Listo" );
				}
				else
				{
					ok = false;
					setStatus( "Error durante la actualización de géneros" );
				}
			}
		}
		catch ( NullPointerException e )
		{
			EventLog.logError( "class 11::5 " + e);
		}
		return ok;
	}

	private synchronized void setFlag( int flag )
	{
		this.pendingFlags |= flag;
	}

	private synchronized void clearFlag( int flag )
	{
		this.pendingFlags &= ~flag;
	}

	private boolean hasFlag( int flag )
	{
		// True only when every bit of flag is set. With the single-bit constants below, this means
		// that one event is pending.
		if ( ( this.pendingFlags & flag ) == flag )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns how much of the current song has elapsed.
	 *
	 *  @return the time elapsed in the current song
	 */
	public int currentElapsed()
	{
		int ret = 0;
		if ( currentPlayer != null )
		{
			ret = currentPlayer.getElapsedSeconds();
		}
		return ret;
	}

	//###########################################################################
	//::::::::::::::::::::::::: APPLICATION LIFECYCLE METHODS ::::::::::::::::::::
	//###########################################################################

	public void startApp() throws MIDletStateChangeException
	{
		// clear login message
		loginMessage = null;

		running = true;

		// allocate a single http session.
		// NOTE: anything that needs to store session state should only make one (ex: main client)
		dbgPrint( "creating session object..." );
		if ( this.session == null )
		{
			dbgPrint( "before session = new MHttpSession(this)" );
			this.session = new ApiClient( this );
			dbgPrint( "after session = new MHttpSession(this)" );
		}

		// create the album art object
		dbgPrint( "creating album art object..." );
		if ( albumArt == null )
		{
			dbgPrint( "before albumArt = new MAlbumArtImp(this)" );
			albumArt = new DebugModeChecker( this );
			dbgPrint( "after albumArt = new MAlbumArtImp(this)" );
		}

		// The state is chosen only on first start. A resume after pauseApp keeps the state the app
		// already had.
		if ( state == STATUS_UNKNOWN )
		{
			if ( isEulaAccepted() )
			{
				state = STATUS_SPLASH_SCREEN_SHOWN;
			}
			else
			{
				state = STATUS_EULA_NOT_SHOWN;
			}
		}

		// if we have not yet created the main loop, do so
		if ( thread == null )
		{
			thread = new Thread( this );
			thread.start();
		}
	}

	private static boolean isEulaAccepted()
	{
		final String recordId = "GARREMEX_EULA";

		boolean eulaAccepted = false;
		RecordStore file = null;

		try
		{
			if ( ( file = LoginStore.openStore( recordId ) ) != null )
			{
				byte[] data = null;
				if ( ( data = LoginStore.readRecord( file, 1 ) ) != null )
				{
					// The EULA counts as accepted only when record 1 exists and its first byte is
					// 1, the value acceptEULA writes.
					if ( data[0] == 1 )
					{
						eulaAccepted = true;
					}
				}

				LoginStore.closeStore( file );
				file = null;

			}
		}
		catch ( Exception e )
		{
			EventLog.logError( "class 11::6 " + e);
		}
		finally
		{
			// make a last swipe
			if ( file != null )
			{
				LoginStore.closeStore( file );
			}

		}

		return eulaAccepted;
	}

	public void acceptEULA()
	{
		System.out.println( "acceptEULA()" );
		// Acceptance is stored only from the EULA state, then the flow moves on to the splash
		// screen.
		if ( state == STATUS_EULA_NOT_SHOWN )
		{

			RecordStore file = null;

			try
			{
				System.out.println( "acceptEULA File.openRS" );
				if ( ( file = LoginStore.openStore( "GARREMEX_EULA" ) ) != null )
				{
					// mark as successful
					byte[] data = new byte[1];
					data[0] = 1;

					System.out.println( "acceptEULA File.saveRecord" );
					LoginStore.writeRecord( file, data, 1 );
					System.out.println( "acceptEULA File.closeRS" );

					LoginStore.closeStore( file );
					file = null;
				}
			}
			catch ( Exception e )
			{
				EventLog.logError( "class 11::7 " + e);
			}
			finally
			{
				// make a last swipe
				if ( file != null )
				{
					LoginStore.closeStore( file );
				}
			}
			state = STATUS_SPLASH_SCREEN_SHOWN;
		}
	}

	public void splashFileSave()
	{
		System.out.println( "splashFileSave()" );
		RecordStore file = null;
		// mark as successful
		byte[] data = null;
		try
		{
			System.out.println( "splashFileSave File.openRS" );
			if ( ( file = LoginStore.openStore( "GARREMEX_SPLASH" ) ) != null )
			{
				// mark as successful
				data = new byte[1];
				data[0] = 1;

				System.out.println( "splashFileSave File.saveRecord" );
				LoginStore.writeRecord( file, data, 1 );
				System.out.println( "splashFileSave File.closeRS" );

				LoginStore.closeStore( file );
				file = null;
			}
		}
		catch ( Exception e )
		{
			EventLog.logError( "method save splash file error " + e);
		}
		finally
		{
			// make a last swipe

			if ( file != null )
			{
				LoginStore.closeStore( file );
			}
		}
	}

	public void acceptConnection()
	{
		// Accepting after the idle overlay restarts the idle timer, clears the warning and resumes
		// play.
		sessionStart = System.currentTimeMillis();
		timeoutWarned = false;
		mainScreen.hideOverlay();
		this.play();
	}

	public void repaint()
	{
		if ( splashScreen != null )
		{
			splashScreen.repaint();
		}
		else if ( mainScreen != null )
		{
			mainScreen.refreshCanvas();
		}
	}

	public void splashDone()
	{
		// Ignored unless the splash screen is the current state, so a late call cannot push the
		// flow backwards.
		if ( state == STATUS_SPLASH_SCREEN_SHOWN )
		{
			splashScreen = null;
			splashShown = true;
			state = STATUS_SPLASH_SCREEN_DONE;
		}
	}

	public void loginSuccessful( String loginMessage )
	{
		// Login results count only while the login screen state is active. The lists are copied
		// before loginForm is released.
		if ( state == STATUS_SPLASH_SCREEN_DONE )
		{
			loggedIn = true;
			splashShown = true;

			// copy login settings...
			genreList = loginForm.getGenreList();
			channelList = loginForm.getChannelList();
			help = loginForm.getHelpList();

			loginForm = null;

			// The flow runs on only when the session holds; an expired one goes back to the login.
			try
			{
				initSession();
				state = STATUS_RUNNING;
			}
			catch ( ClientException ce )
			{
				this.loginMessage = "Tu sesión ha caducado. Por favor, vuelve a iniciar una sesión.";
				state = STATUS_SPLASH_SCREEN_DONE;
				loggedIn = false;
			}
		}
	}

	public String getEncodingId()
	{
		dbgPrint( "Encoding used: " + properties.get( "encoding.id" ) );
		return properties.get( "encoding.id" );
	}

	/**
	 * Initializes the session to the server if not already initialized.
	 *
	 * @throws ClientException if the server session is no longer valid
	 */
	private boolean initSession() throws ClientException
	{
		boolean success = false;

		dbgPrint( "MClient.init() --> creating session" );

		// allocate a single http session.
		// NOTE: anything that needs to store session state should only make one (ex: main client)
		if ( this.session == null )
		{
			dbgPrint( "MClient.init() --> before session = new MHttpSession(this)" );
			this.session = new ApiClient( this );
			dbgPrint( "MClient.init() --> after session = new MHttpSession(this)" );
		}

		// create and show the main screen
		this.initMainScreen();

		if ( this.mainScreen != null )
		{
			try
			{
				// An existing playlist is reused across logins. A new one is fetched only when
				// none is held.
				if ( this.playlist == null )
				{
					setStatus( "Obteniendo nueva lista" );
					this.mainScreen.refreshCanvas();
					this.playlist = this.session.getPlaylist();
				}

				if ( this.playlist != null )
				{
					setFlag( PENDING_PLAY );
				}
				else
				{
					setStatus( "No hay lista de reproducción" );
				}
			}
			catch ( PlaybackException pe )
			{
				setStatus( "No hay lista de reproducción" );

				// couldn't get the first song
				mainScreen.showDetails( "Error al reproducir melodía", "Ocurrió un error al intentar descargar la información " + "de esta melodía. Por favor selecciona una nueva estación." );
			}

			// initialize the song played history if necessary
			if ( this.history == null )
			{
				this.history = new Playlist();
			}
			this.mainScreen.refreshCanvas();
			success = true;
		}
		return success;
	}

	private void initMainScreen()
	{
		try
		{
			if ( mainScreen == null )
			{
				mainScreen = new CanvasManager();
			}
			mainScreen.setActive( true );
			mainScreen.refreshCanvas();

			splashScreen = null;
			updateForm = null;
		}
		catch ( Exception e )
		{
			EventLog.logError( "class 11::8 " + e);
		}
	}

	/**
	 * Switches to the channel list's default channel, unless a non-channel
	 * playlist is currently playing.
	 */
	public void setMyMixChannel()
	{
		if ( channelList != null )
		{
			// The default channel is only applied when nothing is loaded or the playlist is a
			// channel.
			if ( playlist == null || playlist.isChannel )
			{
				setChannel( channelList.defaultChannel );
			}
		}
	}

	/**
	 * Switches the current channel to the specified channel.
	 *
	 * @param nextChannel  the new channel ID to switch to
	 */
	public void setChannel( String nextChannel )
	{
		// change the channel if it's not already the current one
		if ( nextChannel != null )
		{
			// Choosing the channel that is already playing does nothing. A null playlist always
			// allows the change.
			if ( playlist == null || playlist.playId.equals( nextChannel ) == false )
			{
				setStatus( "Cambiando de estación" );
				pendingChannelId = nextChannel;
				channelList.addToMix( pendingChannelId );
				setFlag( PENDING_CHANGE_CHANNEL );
			}
		}
	}

	public void notifyStreamDone()
	{
		// the stream is completely downloaded, prepare the next song
		synchronized ( lock )
		{
			// Preparing the next song is only requested while a song plays. After a stop, the
			// notice is dropped.
			if ( playing == true )
			{
				setFlag( PENDING_PREPARE_NEXT );
			}
		}
	}

	public void mute()
	{
		// Each call toggles the state. The flag queued matches the new state, and the run loop
		// applies it to the current player.
		muted = !muted;
		if ( muted )
		{
			setFlag( PENDING_MUTE_VOLUME );
		}
		else
		{
			setFlag( PENDING_UNMUTE_VOLUME );
		}
	}

	public int getAuxVolume()
	{
		return auxVolume;
	}

	public boolean isMuted()
	{
		return muted;
	}

	public void skip()
	{
		skipRequested = true;
		setFlag( PENDING_SKIP );
	}

	public void stop()
	{
		setFlag( PENDING_STOP );
	}

	public void notifySongFinished( MediaPlayer player )
	{
		// only the current player finishing matters; the next player is ignored
		if ( player == currentPlayer )
		{
			synchronized ( lock )
			{
				if ( playing == true )
				{
					setFlag( PENDING_RESET );
				}
			}
		}
	}

	public void play()
	{
		setFlag( PENDING_PLAY );
	}

	public void pause()
	{
		setFlag( PENDING_PAUSE );
	}

	public void volumeUp()
	{
		setFlag( PENDING_VOLUME_UP );
	}

	public void volumeDown()
	{
		setFlag( PENDING_VOLUME_DOWN );
	}

	private void stopCurrentSong() throws ClientException
	{
		try
		{
			// The playing flag is cleared before the player stops, so callbacks fired by the stop
			// do not queue a reset or a prepare-next.
			playing = false;
			if ( currentPlayer != null )
			{
				currentPlayer.stop();
				// now that the song is stopped, let's notify the server how it played
				if ( this.session != null && this.currentSong != null )
				{
					setStatus( "Conectando" );
					// Play statistics are reported to the server from the stopped player before
					// the reference is dropped. skipRequested tells the server whether the user
					// ended the song.
					this.session.setTrackInfo(
							this.currentSong,
							this.currentPlayer.getElapsedSeconds(),
							this.currentPlayer.getBufferedPercent(),
							this.currentPlayer.getDuration(),
							skipRequested );

					if ( currentPlayer.getElapsedSeconds() <= 0 )
					{
						System.out.println( "timempo de la CANCION &&&&&&&&&&&&&&&& c######################## " + currentPlayer.getElapsedSeconds() );
					}
					else
					{
						System.out.println( "timempo de la CANCION %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% //////// " + currentPlayer.getElapsedSeconds() );
					}

					EventLog.drainRecent();
				}

				currentPlayer = null;

			}
		}
		catch ( NullPointerException ex )
		{
			EventLog.logError( "class 11::10 " + ex);
		}
		catch ( ArrayIndexOutOfBoundsException ex )
		{
			EventLog.logError( "class 11::10 " + ex);
		}
		catch ( ClassCastException ex )
		{
			EventLog.logError( "class 11::10 " + ex);
		}
	}

	private void stopPlayback() throws ClientException
	{
		stopCurrentSong();
		if ( nextPlayer != null )
		{
			nextPlayer.stop();
			nextPlayer = null;
		}
	}

	private TrackInfo fetchSong() throws ClientException, PlaybackException
	{
		TrackInfo retval = null;
		try
		{
			if ( playlist != null )
			{
				if ( !playing && !transitioning )
				{
					retval = playlist.peekFirst();
				}
				else
				{
					retval = playlist.nextTrack();
				}
			}

			// An exhausted or missing playlist triggers a fetch of a new one from the server. If
			// that fails, null is returned and the user is told.
			if ( retval == null )
			{
				setStatus( "Obteniendo nueva estación" );
				playlist = session.getPlaylist();
				if ( playlist != null )
				{
					if ( !playing && !transitioning )
					{
						retval = playlist.peekFirst();
					}
					else
					{
						retval = playlist.nextTrack();
					}
				}
				else
				{
					mainScreen.showDetails( "Error al reproducir melodía", "Imposible obtener estación" );
				}
			}
		}
		catch ( NullPointerException ex )
		{
			EventLog.logError( "class 11::9 " + ex);
		}
		return retval;
	}

	private void prepareNextSong() throws ClientException, PlaybackException
	{
		// The preparingNext flag blocks skips while the next player is being built and preloaded.
		preparingNext = true;
		// Only one song is ever preloaded. A second stream-done notice is ignored while nextPlayer
		// exists.
		if ( nextPlayer == null )
		{
			nextSong = fetchSong();
			if ( nextSong != null )
			{
				nextPlayer = createPlayer( nextSong );
				nextPlayer.preload();
			}
		}
		preparingNext = false;
	}

	private void startSong() throws ClientException, PlaybackException
	{
		// playing is set first, so fetchSong advances the playlist instead of peeking.
		playing = true;

		skipRequested = false;

		// The old player is stopped before the preloaded one is promoted, so two players never
		// play at once.
		if ( currentPlayer != null )
		{
			currentPlayer.stop();
			currentPlayer = null;
		}

		// use the next available player (if there is one)
		if ( nextPlayer != null )
		{
			currentPlayer = nextPlayer;
			currentSong = nextSong;
			nextPlayer = null;
			nextSong = null;
		}
		else
		{
			currentSong = fetchSong();
		}

		// now actually start the song
		if ( currentSong != null )
		{
			if ( currentPlayer == null )
			{
				currentPlayer = createPlayer( currentSong );
			}

			playSong( currentSong );
		}
		else
		{
			// Nothing plays, so a later play request starts a song again.
			playing = false;
			setStatus( "No se pudo obtener una nueva estación" );
		}

		mainScreen.refreshCanvas();

		// Only the first song starts the idle timer. Later songs leave it running, so the timeout
		// counts from the session start, not per song.
		if ( this.sessionStart == 0 )
		{
			sessionStart = System.currentTimeMillis();
		}
	}

	/**
	 * Always returns true. Nothing plays unless both a player and a song exist.
	 */
	private boolean playSong( TrackInfo song )
	{
		if ( currentPlayer != null && song != null )
		{
			if ( this.history != null )
			{
				if ( song != null )
				{
					history.addTrack( song );
				}
			}
			setStatus( "Conectando" );
			currentPlayer.play();
		}

		return true;
	}

	private MediaPlayer createPlayer( TrackInfo currentSong )
	{
		return new MediaPlayer( currentSong, this );
	}

	/**
	 * Requests the main loop to quit, then destroys the application if it is still running.
	 */
	public void quit()
	{
		setStatus( "Saliendo..." );
		setFlag( PENDING_QUIT );
		repaint();
		try
		{
			//stop the player, destroy the app
			Thread.sleep( 1500 );
			// If the main loop has already handled PENDING_QUIT during the 1.5 s sleep, running is
			// false and destroyApp is not called a second time.
			if ( running )
			{
				destroyApp( true );
				notifyDestroyed();
				running = false;

				this.state = STATE_DESTROYED;
			}
		}
		catch ( java.lang.InterruptedException e ){}
		catch ( MIDletStateChangeException e ){}
	}

	public int getPlayerId()
	{
		return 1;
	}

	public ApiClient getSession()
	{
		return session;
	}

	public int getPlayerInitSize()
	{
		return 0;
	}

	public int getPlayerMaxFrameSize()
	{
		return 0;
	}

	public int getPlayerBufferSize()
	{
		return 0;
	}

	public int getPlayerBuffer2Size()
	{
		return 0;
	}

	public String getPlayerFormat()
	{
		return "RTSP";
	}

	public boolean getPlaying()
	{
		return playing;
	}

	public boolean getPaused()
	{
		boolean retval = false;
		if ( currentPlayer != null )
		{
			if ( currentPlayer.isPaused() == true )
			{
				retval = true;
			}
		}
		return retval;
	}

	public TrackInfo getCurrentSong()
	{
		return currentSong;
	}

	public ChannelList getChannelList()
	{
		return channelList;
	}

	public GenreList getGenreList()
	{
		return genreList;
	}

	public HelpList getHelp()
	{
		return help;
	}

	public String getStatus()
	{
		String playerStatus = null;
		// The player's own status text takes priority over the last message set, and it replaces
		// the stored status.
		if ( playing && currentPlayer != null )
		{
			playerStatus = currentPlayer.getStatusText();
		}

		if ( playerStatus != null )
		{
			status = playerStatus;
		}

		if ( status == null )
		{
			status = "";
		}

		return status;
	}

	public boolean isConnectingOrBuffering()
	{
		// currentPlayer must be non-null here. Only player state 1 counts as connecting or
		// buffering.
		int playerStatus = currentPlayer.getState();

		if ( playerStatus == 1 )
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	public void setStatus( String message )
	{
		status = message;
		if ( mainScreen != null )
		{
			mainScreen.refreshCanvas();
		}
	}

	public void pauseApp()
	{
		pause();
	}

	/**
	 * Returns the current download progress for the currently buffering song.
	 *
	 * @return  percent completed of the current song
	 */
	public int downloadPct()
	{
		if ( currentPlayer == null )
		{
			return 0;
		}
		else
		{
			// Progress is whatever the player reports as its queue size.
			return currentPlayer.getQueueSize();
		}
	}

	//-----------------------------
	// Whether the client runs in debug mode
	public boolean IsDebugMode()
	{
		return debugMode;
	}

	public String getVersion()
	{
		StringBuffer vs = new StringBuffer();
		vs.append( "v" );
		// For example, version 1.0 with language property "es" gives "v1.0.es".
		vs.append( instance.getAppProperty( "MIDlet-Version" ) );
		vs.append( "." );
		vs.append( instance.getAppProperty( "Garremex-Language" ) );
		return vs.toString();
	}

	/**
	 * Retrieves the configurable application property to determine
	 * the app server URL.  If the property cannot be found,
	 * the "api.home" property is used instead.
	 */
	public String getServerURL()
	{
		String url = instance.getAppProperty( "Garremex-API" );
		// An empty or missing application property falls back to api.home.
		if ( url == null || url.length() < 1 )
		{
			url = properties.get( "api.home" );
		}
		return url;
	}

	/**
	 * The device's human-readable name.
	 *
	 * @return  name of the device
	 */
	public String getDeviceName()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( getDeviceMake() );
		sb.append( " " );
		sb.append( getDeviceModel() );
		return sb.toString();
	}

	/**
	 * Manufacturer's name for the device.
	 *
	 * @return the platform name reported by the device
	 */
	public String getDeviceMake()
	{
		return System.getProperty( "microedition.platform" );
	}

	/**
	 * Device's model name for the device.
	 *
	 * @return the configuration and profiles reported by the device
	 */
	public String getDeviceModel()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( System.getProperty( "microedition.configuration" ) );
		sb.append( "/" );
		sb.append( System.getProperty( "microedition.profiles" ) );
		return sb.toString();
	}

	public void destroyApp( boolean unconditional ) throws MIDletStateChangeException
	{
		// clear the entire log
		EventLog.clear();

		try
		{
			if ( currentPlayer != null )
			{
				currentPlayer.stop();
			}
			if ( nextPlayer != null )
			{
				nextPlayer.stop();
			}

			// end the server session if possible
			if ( this.session != null )
			{
				this.session.logout();
			}
		}
		catch ( Exception ex )
		{
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// Update methods
	//////////////////////////////////////////////////////////////////////////////

	public void continueLoginWithoutUpdate()
	{
		loginForm.showScreen( Display.getDisplay( this ), loginMessage );
		state = STATUS_SPLASH_SCREEN_DONE;
	}

	public void updateApp()
	{
		// If the platform request succeeds the app quits. If the update URL cannot be handled, the
		// update form shows an error instead.
		try
		{
			platformRequest( this.updateItem.url );
			quit();
		}
		catch ( ConnectionNotFoundException e )
		{
			updateForm.showConnectionError();
		}
	}

	public UpdateItem getUpdateItem()
	{
		return updateItem;
	}

	public void setUpdateItem( String url, boolean required )
	{
		updateItem = new UpdateItem( url, required );
	}

	public void notifyUpdateAvailable()
	{
		state = STATES_LOGGED_UPDATE_SHOW;
	}

	public void openRenewalURL()
	{
		try
		{
			String url = getPropertieValue( "url.renewal" );
			if ( url == null )
			{
				url = "http://subscriptions.example/radio/welcome.jsp";
			}
			platformRequest( url );
		}
		catch ( ConnectionNotFoundException e )
		{
			return;
		}
	}

	private void detectSupport()
	{
		this.rtspSupported = supportsProtocol( "audio/3gpp", "rtsp" );
		this.aacSupported = supportsProtocol( "audio/aac", "http" );
		this.mpegSupported = supportsProtocol( "audio/mpeg", "http" );
	}

	private static boolean supportsProtocol( String fmt, String protocol )
	{
		boolean ret = false;
		String[] sp;

		// A protocol counts as supported only if it is listed for that content type. A null list
		// means none are supported.
		if ( ( sp = Manager.getSupportedProtocols( fmt ) ) != null )
		{
			for ( int s = 0; s < sp.length; s++ )
			{
				if ( sp[s].equals( protocol ) )
				{
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	public boolean supportsRTSP()
	{
		return this.rtspSupported;
	}

	public boolean supportsAAC()
	{
		return this.aacSupported;
	}

	public boolean supportsMPEG()
	{
		return this.mpegSupported;
	}

	public String[] getPlayerStatusText()
	{
		return StatusText.statusNames;
	}

	public void clearTimer()
	{
		sessionStart = System.currentTimeMillis();
	}

	public void setVolume( int aux )
	{
		volume = aux;
	}

	public int getVolume()
	{
		return volume;
	}

	public DebugModeChecker getAlbumArt()
	{
		return albumArt;
	}

	/////////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	/////////////////////////////////////////////////////////////////////////////

	private static final int STATUS_UNKNOWN = 1;
	private static final int STATUS_EULA_NOT_SHOWN = 2;
	private static final int STATUS_SPLASH_SCREEN_SHOWN = 3;
	private static final int STATUS_SPLASH_SCREEN_DONE = 4;
	private static final int STATUS_RUNNING = 5;
	private static final int STATES_LOGGED_UPDATE_SHOW = 6;
	private static final int STATE_DESTROYED = 7;

	/**
	 * Each pending event uses its own bit (bits 0 to 11), so several events can queue at once.
	 * Each one fires once, when its bit is next checked and cleared.
	 */
	private static final int PENDING_VOLUME_UP = ( 1 << 8 );
	private static final int PENDING_VOLUME_DOWN = ( 1 << 9 );
	private static final int PENDING_QUIT = ( 1 << 3 );
	private static final int PENDING_CHANGE_CHANNEL = ( 1 << 6 );
	private static final int PENDING_PAUSE = ( 1 << 5 );
	private static final int PENDING_STOP = ( 1 << 0 );
	private static final int PENDING_PREPARE_NEXT = ( 1 << 4 );
	private static final int PENDING_MUTE_VOLUME = ( 1 << 10 );
	private static final int PENDING_UNMUTE_VOLUME = ( 1 << 11 );
	private static final int PENDING_PLAY = ( 1 << 1 );
	private static final int PENDING_RESET = ( 1 << 7 );
	private static final int PENDING_SKIP = ( 1 << 2 );

}
