import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 *  Main application class.
 */
public class GameMidlet extends MIDlet implements Runnable, CommandListener
{
	/** Current Display instance for this app */
	public static Display display;

	/** Canvas instance used by the game. */
	private static GameCanvas canvas;

	/** Current MIDlet instance. */
	public static GameMidlet instance;

	/** Current displayable screen for the app */
	private static Displayable currentScreen;

	/** Startup finished flag. */
	private static boolean started = false;

	/** Startup in progress flag. */
	private static boolean starting = false;

	/**
	 * Forwards an event to the game.
	 * @param type the event type
	 * @param param Event parameter
	 */
	public static final void dispatchEvent(int type, int param)
	{
		GameMain.refresh(type, param);
	}

	/**
	 * Finishes the startup on a separate thread.
	 * @see java.lang.Runnable#run()
	 */
	public final void run()
	{
		if ( !started && GameMain.mrcEnabled )
		{
			finishStart();
		}
	}

	private void finishStart()
	{
		// Clears starting before resume() so that resume is allowed to create the canvas.
		starting = false;
		started = true;

		resume();
	}

	/**
	 *  Any command closes the application.
	 */
	public final void commandAction(Command c, Displayable d)
	{
		// Any command, whatever it is, ends the application.
		notifyDestroyed();
	}

	/**
	 *  Tells the game to start by showing the splash screen.
	 */
	public final void startApp()
	{
		SplashCanvas s = new SplashCanvas( this );
		s.setFrameDelay( 50 );
		s.setDurationMillis( 3000L );
		s.startAnimation();
	}

	/**
	 *  Tells the game to continue after pause().
	 */
	public final void resume()
	{
		// The canvas is built once, on the first resume that is not inside a threaded startup;
		// later resumes only reshow the remembered screen.
		// Create the canvas on first start
		if ( canvas == null && !starting )
		{
			System.out.println( "11111" );
			canvas= new GameCanvas();
			setScreen( canvas );
		}
		System.out.println ( SplashCanvas.getCurrentOtherDisplayable() );
		System.out.println ( currentScreen );
		// Skips setCurrent when the splash already shows this screen, so resuming during the
		// splash does not pull it off early.
		if ( currentScreen != null && SplashCanvas.getCurrentOtherDisplayable() != currentScreen )
		{
			display.setCurrent( currentScreen );
		}

		// Reset frame timing
		GameMain.lastFrameTime = System.currentTimeMillis();

		// Resume game thread
		GameMain.running = true;
	}

	public final void destroyApp(boolean unconditional)
	{
	}

	/**
	 *  Tells the game to pause.
	 */
	public final void pauseApp()
	{
		// Stop game thread
		GameMain.running = false; 
		// Sets forceTick alongside stopping the loop so a tick still runs after the pause.
		GameMain.forceTick = true;
	}

	/**
	 * Sets the screen into the Midlet. Null screens are ignored.
	 * @param s Next screen's instance
	 */
	public final void setScreen(Displayable s)
	{
		if ( s != null )
		{
			currentScreen = s;
			display.setCurrent( s );
		}
	}

	public static final void openUrl(String url)
	{
		try
		{
			instance.platformRequest( url );
		}
		catch ( Exception ex )
		{
		}

		instance.notifyDestroyed();
	}

	public static final void restartTimer( boolean reset )
	{
		// A demoMaxPlays of zero or less turns the play counter off entirely.
		if ( GameMain.demoMaxPlays <= 0 ) return;

		if ( reset )
		{
			GameMain.demoCount = GameMain.demoMaxPlays;
			updateTimer();
		}
		else
		{
			// Without reset, the count is read back from what updateTimer stored, so it persists
			// across runs.
			GameMain.demoCount = Alarm.readValue( 7, 0, 0 );
		}
	}

	public static final void tickTimer()
	{
		if ( GameMain.demoMaxPlays <= 0 ) return;

		// The count is not clamped and can go below zero.
		GameMain.demoCount--;
		updateTimer();
	}

	public static final void updateTimer()
	{
		Alarm.writeValue( 7, 0, 0, GameMain.demoCount );
	}

	/**
	 * Initializes the MIDlet, loads initial settings and sets up sound.
	 */
	public void initialize()
	{
		// Must run before any display use, since display and instance are static and read by
		// setScreen and openUrl.
		instance = this;

		// Set current display, to get other constructors to work
		display = Display.getDisplay( instance );

		// Load preferences
		GameMain.loadSettings();

		SoundPlayer.setDisplay ( display );
	}

	public void startGame()
	{
		// With mrcEnabled, the first call hands startup to a new thread and flags it as starting,
		// so a second call cannot spawn another; otherwise it resumes directly.
		if ( GameMain.mrcEnabled && !started && !starting)
		{
			starting = true;
			// Finish the start on a separate thread
			new Thread( this ).start();
		}
		else
		{
			// Finish the start
			resume();
		}
	}
}
