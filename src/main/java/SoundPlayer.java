import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener
{
	/** Table of loaded sounds. */
	private static Hashtable players;

	/** Sound player instance. */
	private static SoundPlayer instance = new SoundPlayer();

	/** Sounds enabled flag. */
	private static boolean soundEnabled = true;

	private static boolean vibrationEnabled = true;

	/** Currently playing player. */
	private static Player currentPlayer;

	private static Display display;

	public static final void setSoundEnabled( boolean enabled )
	{
		soundEnabled = enabled;
	}

	public static final void setVibrationEnabled( boolean enabled )
	{
		vibrationEnabled = enabled;
	}

	public static final void setDisplay( Display display )
	{
		SoundPlayer.display = display;
	}

	private SoundPlayer()
	{
		instance = this;
	}

	/**
	 * Returns the low 16 bits of an integer value.
	 */
	private static final int lowBits(int v)
	{
		return v & 65535;
	}

	/**
	 * Returns the high 16 bits of an integer value, shifted right.
	 */
	private static final int highBits(int v)
	{
		// Arithmetic shift: a resourceId with bit 31 set yields a negative type.
		return v >> 16;
	}

	/**
	 * Preloads a sound.
	 */
	public static final void preload(int resourceId)
	{
		// -1 means no sound; every public entry point returns early on it.
		if (resourceId == -1)
		{
                        // Do nothing
                        return;
		}

		// Get the resource id.
		int id = lowBits(resourceId);
		// Get the resource type of the sound.
		int type = highBits(resourceId);

		// Load preloaded players table
		Integer resourceKey = new Integer(resourceId);
		Player player;

		// Check if the table is empty
		if (players == null)
		{
			players = new Hashtable();
		}

		// Check if the sound is already loaded
		if (players.get(resourceKey) == null)
		{
			// Get the sound player
			player = createPlayer(type,id);

			// Enqueue the player
			if(player != null)
			{
				// Once the player holds the stream, the loader's copy is released while the player
				// stays cached under the full resourceId.
				ResourceLoader.releaseResource(type, id);

				players.put(resourceKey, player);
			}
		}
	}

	/**
	 * Gets the MIME type of a sound resource.
	 * @param idx Sound type
	 * @return String with the MIME type for the player.
	 */
	private static final String mimeTypeOf(int idx)
	{
		String str = "";
		switch (idx)
		{
			// mid
			case 2:
				str = "audio/midi";
				break;
			// mp3
			case 9:
				str = "audio/mpeg";
				break;
			// wav
			case 10:
				str = "audio/x-wav";
				break;
			// Wrong file
			default:
				break;
		}

		return str;

	}

	/**
	 * Returns the player of a resource.
	 * @param type Type of the resource.
	 * @param id Index of the resource.
	 * @return a new Player instance for the sound specified, or null on failure
	 */
	private static final Player createPlayer(int type, int id)
	{
		// Open the InputStream of the resource
		Player player;
		try
		{
			InputStream is = ResourceLoader.getStream(type, id);
			// Create the new Player
			player = Manager.createPlayer(is, mimeTypeOf(type));
			// Set a listener to know when the sound ends
			player.addPlayerListener(instance);
		}
		catch (Exception ex)
		{
			player = null;
		}

		return player;
	}

	/**
	 * Plays an audio resource, encoded as its table absolute integer id.
	 */
	public static final void play(int resourceId)
	{
		playLooped(resourceId, 0);
	}

	/**
	 * Loops an audio resource, encoded as its table absolute integer id.
	 * @param resourceId Resource identifier
	 * @param numLoops Number of loops, 0 to keep the player's default
	 */
	public static final void playLooped(int resourceId, int numLoops)
	{
		if(!soundEnabled)
		{
                        return;
		}

		if (resourceId == -1)
		{
                        // Do nothing
                        return;
		}

		// Only play one sound at a time
		if(currentPlayer != null)
		{
			// Only one sound plays at a time: a request made while another plays is dropped rather
			// than queued.
			return;
		}

		Player player = null;

		// Get the resource id
		int id = lowBits(resourceId);
		// Get the resource type of the sound.
		int type = highBits(resourceId);

		Integer resourceKey = new Integer(resourceId);

		if(players != null)
		{
			player = (Player)players.get(resourceKey);
		}

		// Is the sound loaded?
		if (player == null)
		{
			// Unpreloaded sounds get a fresh player, which is not stored in the table.
			player = createPlayer(type,id);
		}

		try
		{
			if(player != null)
			{
				// Zero keeps the player's default loop count; -1 loops indefinitely, as in the
				// media API.
				if (numLoops != 0) player.setLoopCount(numLoops);

				player.prefetch();
				// currentPlayer is set before start() so that a STOPPED or END_OF_MEDIA event
				// arriving during start clears it again.
				currentPlayer = player;
				player.start();
			}
		}
		catch (Exception ex)
		{
			// A failed prefetch or start leaves no current player, so the next play call is not
			// blocked.
			currentPlayer = null;
		}
	}

	// Implementation of PlayerListener
	public final void playerUpdate(Player player, String event, Object eventData)
	{
		// Events are compared by reference, which works for the PlayerListener constants passed
		// back unchanged.
		if(event == PlayerListener.STOPPED || event == PlayerListener.STOPPED_AT_TIME ||
		   event == PlayerListener.END_OF_MEDIA || event == PlayerListener.ERROR)
		{
			// Clears currentPlayer whenever any player stops or fails, even a player other than
			// the current one.
			if(currentPlayer != null)
			{
				currentPlayer = null;
			}

			try
			{
				// Deallocate last rendered player resources; close a fresh one, which is not reused.
				if(players != null && players.contains(player)) player.deallocate();
				else player.close();
			}
			catch(Exception ex)
			{
			}
		}
	}

	/**
	 * Releases a sound resource.
	 */
	public static final void release(int resourceId)
	{
		if (resourceId == -1)
		{
                        // Do nothing
                        return;
		}

		int id = lowBits(resourceId);
		int type = highBits(resourceId);
		// Unload the sound from the resource manager
		ResourceLoader.releaseResource(type, id);

		if(players != null)
		{
			// Unload the sound from the hashtable and close its player; a closed player sends no
			// STOPPED event, so one that is playing no longer blocks the next sound.
			Player player = (Player)players.remove(new Integer(resourceId));
			if(player != null)
			{
				if(player == currentPlayer) currentPlayer = null;
				player.close();
			}
		}
	}

	public static final void vibrate( int millis )
	{
		// Vibration is skipped while a sound is playing.
		if ( vibrationEnabled && currentPlayer == null )
		{
			try { display.vibrate( millis ); }
			catch ( Exception ex ) {}
		}
	}

	public static final void stopSound()
	{
		if ( currentPlayer != null )
		{
			try
			{
				currentPlayer.stop();
			}
			catch ( Exception ex )
			{
			}
			// Cleared even when stop() throws, so play is never blocked afterwards.
			currentPlayer = null;
		}
	}
}
