/*
 * Wraps one MMAPI Player for a single track. A background thread polls a small state machine every
 * 75 ms under a shared lock. play and preload store the URL, set state 1 and start the thread; in
 * state 1 the loop creates, realizes, prefetches and then starts the player one step per pass,
 * moving to state 2. Player events arrive in playerUpdate, which closes the player on close, end
 * of media or error. Failures tell the client the song finished. Once state 3 is set, setState
 * ignores later changes.
 */
package unnamed;

import com.garremex.client.MClient;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MediaPlayer implements PlayerListener, Runnable 
{
	private Player player = null;
	private MClient client = null;
	private String url = null;
	private TrackInfo track = null;
	/**
	 * Position saved by pause; while paused, the loop seeks the player back to it on every pass.
	 */
	private long mediaTime = 0;
	/**
	 * A paused instance is restarted by startUrl like an idle one: state goes back to 1, and the
	 * stopped player, now PREFETCHED, is started again by the loop.
	 */
	public boolean paused = false;
	private int savedVolume = 0;
	private Object lock = new Object();
	private int state = 0; //0 idle, 1 connecting, 2 playing, 3 closed, 4 paused
	/**
	 * Index 0 connecting, 1 buffering, 2 playing, 3 paused; the client's texts replace these
	 * defaults by index in loadStatusTexts.
	 */
	private String [] statusTexts = {"Connecting", "Buffering","Playing", "Paused"};
	private String statusText = null;
	/**
	 * Set by preload, so the thread ends after creating the player without starting it; startUrl
	 * clears it, and a play in state 1 restarts the thread to continue from there.
	 */
	private boolean stopRequested = false;
	/**
	 * Loop condition for the play thread; it is cleared by closePlayer and by steps that end
	 * early, and checked so a new thread starts only when the old one has stopped.
	 */
	private boolean running = false;
	private boolean debugMode = false;
	private StopWatch playTimer = new StopWatch();

	public MediaPlayer (TrackInfo track, MClient client)
	{
		this.track = track;
		this.statusText = "Connecting...";
		
		this.client = client;
		debugMode = client.IsDebugMode();
		loadStatusTexts();
	}
	
	private void loadStatusTexts()
	{
		String[] players = client.getPlayerStatusText();

		if (players != null)
		{
			// Copies at most four entries; a client array of two, for example, replaces only the
			// connecting and buffering texts.
			for (int i = 0; i < players.length && i<statusTexts.length; i++)
			{
				statusTexts[i] = players[i];
			}
		}
	}

	public final void run()
	{
		if (debugMode) client.debugPrint ("Play thread starting " + track.title);

		while (running)
		{
			try
			{
				synchronized (lock)
				{
					// States 0, 2 and 3 need no work here; the pass just falls through to the
					// wait.
					switch (state)
					{
						case 0:
						case 2:
						case 3:
							break;

						case 1:
							if (player == null)
							{
								try
								{
									if (client != null && ! stopRequested)
									{
										statusText = statusTexts[0];
									}

									if (debugMode)
										client.debugPrint ("Creating Player " + track.getBaseUrl());
									
									// Uses the url set by startUrl or preload, not the track's own
									// URL directly.
									player = Manager.createPlayer (url);
									player.addPlayerListener (this);

									if (stopRequested)
										running = false;
										
									if (debugMode)
										client.debugPrint ("Created Player " + track.title);								
								}
								catch (Exception ex)
								{
									if (debugMode)
										client.debugPrint ("**player error: " + ex + " " + track.title);
									// As for a failed start, the client is told and the player closed.
									client.notifySongFinished (this);
									closePlayer();
								}
							}
							else
							{
								// Each pass advances the player by one MMAPI state; the next step
								// runs after the 75 ms wait.
								switch (player.getState())
								{
									case Player.CLOSED:
										if (debugMode)
											client.debugPrint ("**Player closed while playing " + track.title);
										
										closePlayer();
										break;
											
									case Player.UNREALIZED:
									
										if (debugMode) client.debugPrint ("Player state: UNREALIZED");
										try
										{
											if (debugMode)
												client.debugPrint ("Realizing Player " + track.title);	
											
											player.realize();

											if (debugMode)
												client.debugPrint ("Realized Player " + track.title);
											
											// if stop was requested, don't do anything more
											if (stopRequested)
												running = false;
										}
										catch (Exception ex)
										{
											if (debugMode)
												client.debugPrint ("**Could not realize player: " + ex + " " + track.title);                            
											client.notifySongFinished (this);
											closePlayer();
										}
										break;
									
									case Player.REALIZED:
									
										if (debugMode) client.debugPrint ("Player state: REALIZED");
										
										// only prefetch on realized
										if (! stopRequested)
										{
											try
											{
												if (debugMode)
													client.debugPrint ("Prefetching Player " + track.title);
												
												// set volume now
												VolumeControl volume = (VolumeControl)
													player.getControl("VolumeControl");    
 
												// The client's stored volume is applied before
												// prefetch, so playback begins at that level.
												volume.setLevel (client.getVolume());

												player.prefetch();
												
												if (debugMode)
													client.debugPrint ("Prefetched Player " + track.title);
												
												if (stopRequested)
													running = false;
											}
											catch (Exception ex)
											{
												if (debugMode)
												{
													client.debugPrint ("**Error in prefetch: " + ex + " " + track.title);
													client.debugPrint ( url );
												}
												client.notifySongFinished (this);
												closePlayer();
											}
										}
										break;
									
									case Player.PREFETCHED:
										if (debugMode)
											client.debugPrint ("Player state: PREFETCHED");
										
										try
										{
											// don't start once the player was closed or a stop was requested
											if ( state != 3 && ! stopRequested)
											{
												if ( client!= null)
												{
													statusText = statusTexts[1];                                
												}

												if (debugMode)
													client.debugPrint ("Starting Player " + track.title);
												
												player.start();
												
												// Set directly rather than through setState; the
												// check above already excludes state 3.
												state = 2;
												
												if (debugMode)
													client.debugPrint ("Started Player " + track.title);
											
												if (client != null)
												{
													statusText = statusTexts[2];
												}
												client.notifyStreamDone();                                
											}
										}
										catch (Exception ex)
										{
											// remove player from queue in case of failure
											if (debugMode)
												client.debugPrint ("**Error starting player: " + ex + " " + track.title);
											client.notifySongFinished (this);
											closePlayer();
										}
										break;
									
									default:
										break;
								}
							}
							break;

						case 4: // PAUSED
							try
							{
								// If seeking is not supported, the play timer is reset instead of
								// keeping the position.
								player.setMediaTime (mediaTime);
							}
							catch (Exception e1)
							{
								client.debugPrint("ERROR at Pause: Pause not supported");
								playTimer.reset();
							}							
							
							statusText = statusTexts[3];
							break;
						
						default:
							running = false;
							break;
					}

					// sleep until interrupted or 75 MS
					try
					{
						// The wait releases the lock, so pause, closePlayer and playerUpdate can
						// take it between passes.
						lock.wait (75);
					}
					catch (InterruptedException ex)
					{

					}
				}
			}
			catch (Exception ex)
			{
				if (debugMode)
					client.debugPrint ("**MPlayer run(): " + ex + " " + track.title);
			}
		}
		running = false;

		if (debugMode) client.debugPrint ("Play thread ending " + track.title);
	}

	public final void playerUpdate (Player player, String event, Object data)
	{
		if (debugMode)
			client.debugPrint ("playerUpdate: " + event + " " + track.title);
		
		if (event == null)
			return;

		synchronized (lock)
		{
			// The event names compared here match PlayerListener's CLOSED, END_OF_MEDIA, STOPPED,
			// ERROR and STARTED constants.
			if (event.compareTo ("closed") == 0)
			{
				closePlayer();
			}
			else if (event.compareTo ("endOfMedia") == 0)
			{
				// The player is closed before the client is notified, so this instance already
				// reports state 3 when the client reacts.
				closePlayer();

				if (client != null)
					client.notifySongFinished (this);
			}
			else if (event.compareTo ("stopped") == 0)
			{
				playTimer.stop();
				// A stop that is not a pause runs a garbage collection and prints free memory
				// before and after it.
				if (!paused)
				{
					try
					{
						client.debugPrint ("Runtime.getRuntime()...");
						Runtime rt = Runtime.getRuntime();
						client.debugPrint ("rt.freeMemory()...");
						long mb = rt.freeMemory();
						client.debugPrint ("free memory: " + mb);
						client.debugPrint ("rt.gc()...");
						rt.gc();
						mb = rt.freeMemory();
						client.debugPrint ("free memory after garbage collect: " + mb);
					}
					catch (Exception ex)
					{
						client.debugPrint ("Exception while freeing memory: " + ex);
					}
				}
			}
			else if (event.compareTo ("error") == 0)
			{
				closePlayer();
			}
			else if (event.compareTo ("started") == 0)
			{
				playTimer.start();
				// A start event that arrives after the instance was closed is answered by stopping
				// the player again.
				if ( state == 3 )
				{
					try
					{
						player.stop();
					}
					catch (Exception e)
					{
					}
				}
			}
		}
	}

	public final boolean play()
	{
		if (track != null)
			return startUrl (track.getBaseUrl());
		else
			return false;
	}
	
	private boolean startUrl (String url)
	{
		stopRequested = false;

		try
		{
			if (debugMode)
				client.debugPrint ("MPlayer::play() State:" + state);
            
			// Starts only from idle or paused; a playing player is left as is. A closed player
			// cannot start again, so the client is told, as for a failed start.
			if (state == 3)
			{
				client.notifySongFinished (this);
			}
			else if (state == 0 || paused == true)
			{
				// start with the given url
				this.url = url;
				paused = false;
				setState(1);

				if (! running)
				{
					running = true;
					(new Thread(this)).start();
				}
			}
			else if ( state == 1 )
			{
				if (debugMode)
				{
					client.debugPrint ("MPlayer::to start playing song: " + track.title);
					client.debugPrint ("MPlayer::song url: " + this.url);
				}
				
				// restart the play thread if it is not running
				if (!running)
				{
					running = true;
					(new Thread(this)).start();
				}
			}
		}
		catch (Exception ex)
		{
			if (debugMode)
				client.debugPrint ("**MPlayer::play()-" + ex);
		}
		// Returns true even when the instance is closed or the start threw; outcomes reach the
		// client through notifySongFinished.
		return true;
	}

	public final boolean stop()
	{
		if (debugMode)
			client.debugPrint ("MrtspPlayer::stop()");
		
		closePlayer();
		return true;
	}

	public final boolean pause()
	{
		if (debugMode)
			client.debugPrint ("Pause Player " + track.getBaseUrl());
		
		if ( player != null )
			mediaTime = player.getMediaTime();
		paused = true;
		if ( player != null )
		{
			try
			{
				player.stop();
			}
			catch (Exception e)
			{
				if (debugMode)
					client.debugPrint ("EXCEPTION stopping player on Pause");
			}
		}
		
		// Locked so the state change cannot land in the middle of a loop pass.
		synchronized (lock)
		{
			setState( 4 ); // paused
		}
		return true;
	}

	public final boolean isPaused()
	{
		return paused;
	}

	public final int getState()
	{
		return state;
	}

	private void setState (int state)
	{
		// Example: after stop sets 3, a later pause cannot set 4, and play then only reports the
		// song finished.
		if (this.state != 3)
		{
			if (debugMode)
				client.debugPrint ("MPlayer setState: " + state + " " + track.title);
			this.state = state;
		}
	}

	public final void preload()
	{
		stopRequested = true;

		try
		{
			if (debugMode)
				client.debugPrint ("MPlayer::play() State:" + state);
            
			// Only an idle instance is preloaded; unlike startUrl, a paused one is left alone.
			if (state == 0)
			{
				// start with the track's url
				this.url = track.getBaseUrl();
				paused = false;
				setState(1);

				if (! running)
				{
					running = true;
					(new Thread(this)).start();
				}
			}
			else if ( state == 1 )
			{
				if (debugMode)
				{
					client.debugPrint ("MPlayer::prebuffering song: " + track.title);
					client.debugPrint ("MPlayer::song url: " + this.url);
				}
				
				// restart the play thread if it is not running
				if (!running)
				{
					running = true;
					(new Thread(this)).start();
				}
			}
		}
		catch (Exception ex)
		{
			if (debugMode)
				client.debugPrint ("**MPlayer::play()-" + ex);
		}
	}

	public final String getStatusText()
	{
		return statusText;
	}

	public final int getDuration()
	{
		return 0;
	}

	public final int getBufferedPercent()
	{
		return 0;
	}

	/**
	 * @return the seconds the track has played
	 */
	public final int getElapsedSeconds()
	{
		// The stop watch is started by started events and stopped by stopped events in
		// playerUpdate.
		int seconds = 0;
		if (playTimer != null)
			seconds += playTimer.getElapsedSeconds();
		return seconds;
	}

	public final int getQueueSize()
	{
		return 0;
	}

	private void closePlayer()
	{
		// Clearing running first lets the play thread leave its loop after the current pass.
		running = false;

		if (player != null)
		{
			if (debugMode)
				client.debugPrint ("**Player closing");
			
			player.close();
		}
		
		synchronized (lock)
		{
			setState (3);
		}
	}
	
	public final boolean volumeUp()
	{
		if (debugMode)
			client.debugPrint ("AudioPlayer:: volumeUp()");
		
		VolumeControl vc =
		(VolumeControl)
			player.getControl("VolumeControl");

		int v = vc.getLevel();
		// Steps of 16, capped at 96: from 90 the sum is 106, clamped to 96; the client keeps the
		// level for the next prefetch.
		v += 16;
		if (v > 96)
		{
			v = 96;
		}
		vc.setLevel(v);
		client.setVolume (v);
		return true;
	}

	public final boolean volumeDown()
	{
		if (debugMode)
			client.debugPrint ("AudioPlayer:: volumeDown()");
		
		VolumeControl vc =
		(VolumeControl)
			player.getControl("VolumeControl");

		int v = vc.getLevel();
		// Example: from 10 the step gives -6, which is clamped to 0.
		v -= 16;
		if (v < 0)
		{
				v = 0;
		}
		vc.setLevel(v);
		client.setVolume (v);
		return true;
	}

	public final boolean muteVolume()
	{
		if (debugMode)
			client.debugPrint ("AudioPlayer:: volume mute()");
		
		VolumeControl vc =
		(VolumeControl)
			player.getControl("VolumeControl");

		// The level before muting is saved so unmuteVolume can restore it.
		savedVolume = vc.getLevel();
		vc.setLevel (0);
		client.setVolume (0);
		return true;
	}

	public final boolean unmuteVolume()
	{
		if (debugMode)
			client.debugPrint ("AudioPlayer:: volume unmute()");
		
		VolumeControl vc =
		(VolumeControl)
			player.getControl("VolumeControl");

		// Restores the level saved by muteVolume, or 0 if mute was never called on this instance.
		int v = savedVolume;
		vc.setLevel(v);
		client.setVolume (v);
		return true;
	}
}
