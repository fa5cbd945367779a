/*
 * Checks that the demo counter stays off when no maximum is set, and that each way out ends the
 * MIDlet: the Exit soft key, exitApp, a command and openUrl. Phone.restore makes the game current
 * again before each one, so that each end can be seen.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

@RunWith(InGame.class)
public class ExitTest
{
  @Test
  public void demoCounterIsOffWithoutAMaximum() throws Exception
  {
    Phone.menu();
    GameMain.demoCount = 5;
    GameMidlet.tickTimer();
    assertEquals(5, GameMain.demoCount);
    assertEquals(0, Alarm.readValue(7, 0, 0));
  }

  @Test
  public void eachWayOutEndsTheMidlet() throws Exception
  {
    Phone.menu();
    GameMain.canvas.keyPressed(-7);
    // The key goes through the game loop on its own thread, so the test polls until the game is no
    // longer current.
    while (Phone.current() == GameMidlet.instance)
    {
      Thread.sleep(20);
    }

    Phone.restore();
    GameMain.exitApp();
    assertNotSame(GameMidlet.instance, Phone.current());

    Phone.restore();
    GameMidlet.instance.commandAction(null, GameMain.canvas);
    assertNotSame(GameMidlet.instance, Phone.current());

    Phone.restore();
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The output is caught so the test can see that the URL was printed; the half-second sleep
    // gives openUrl time to print it.
    System.setOut(new PrintStream(printed, true));
    try
    {
      GameMidlet.openUrl("http://localhost/upgrade");
      Thread.sleep(500);
    }
    finally
    {
      System.setOut(out);
    }
    assertTrue(printed.toString().indexOf("http://localhost/upgrade") != -1);
    assertNotSame(GameMidlet.instance, Phone.current());
  }
}
