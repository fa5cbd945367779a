/*
 * Checks that loading hands on to the options menu with its labels, and that menu keys move the
 * cursor and toggle the slots. A Probe screen then checks the game loop's rules for the key queue,
 * screen answers, pause and errors.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

@RunWith(InGame.class)
public class ScreenTest
{
  @Test
  public void loadingReachesTheOptionsMenu() throws Exception
  {
    CursorListener menu = Phone.menu();
    assertEquals("Loading", StringTable.getString(3));
    assertSame(CursorListener.defaultFont, GameMain.font);
    assertEquals(GameMain.screenHeight - GameMain.font.height - 4, GameMain.playHeight);
    assertEquals("Select", StringTable.getString(menu.leftSoftKey));
    assertEquals("Exit", StringTable.getString(menu.rightSoftKey));
    menu.draw(Image.createImage(GameMain.screenWidth, GameMain.screenHeight).getGraphics());
  }

  @Test
  public void menuKeysMoveTheCursorAndSelectToggles() throws Exception
  {
    Phone.menu();
    // The cursor starts on item 0, and '5' (action 16384) selects it. '8' moves down to item 1,
    // and the left soft key, which also selects, turns that item on and item 0 back off. '2' moves
    // up again before '5' selects item 0 once more.
    assertArrayEquals(new int[] {48, 50}, GameMain.slotOn);
    Phone.key('5');
    assertArrayEquals(new int[] {47, 50}, GameMain.slotOn);
    Phone.key('8');
    Phone.key(-6);
    assertEquals(49, GameMain.slotOn[1]);
    assertEquals(48, GameMain.slotOn[0]);
    Phone.key('2');
    Phone.key('5');
    assertArrayEquals(new int[] {47, 50}, GameMain.slotOn);
  }

  @Test
  public void gameLoopRules() throws Exception
  {
    CursorListener menu = Phone.menu();
    Probe probe = new Probe();
    GameMain.setScene(probe);

    // One event a tick; the queue holds 7 and drops the rest; a release reaches the screen as 0.
    GameMain.running = false;
    Thread.sleep(100);
    for (char key = '0'; key <= '9'; ++key)
    {
      GameMain.pressKey(key);
    }
    GameMain.running = true;
    probe.await(9);
    assertEquals("2097152 4194304 32768 16777216 131072 16384 262144", probe.pressed());
    GameMain.releaseKey('0');
    probe.await(3);
    assertEquals(-1, probe.keys.indexOf(new Integer(-2097152)));

    // REQUEUE_KEY hands the same key again; EVENTS queues its list.
    probe.keys.removeAllElements();
    // Probe answers only the next key that is not 0. So '#' is expected to come back once more
    // through REQUEUE_KEY, and 7 and 8 are expected to follow '*'.
    probe.next = new Pair(CursorListener.REQUEUE_KEY, null);
    GameMain.pressKey('#');
    probe.await(4);
    probe.next = new Pair(CursorListener.EVENTS, new int[] {7, 8});
    GameMain.pressKey('*');
    probe.await(5);
    assertEquals("1048576 1048576 524288 7 8", probe.pressed());

    // While paused no tick reaches the screen; the first tick after resume carries key 12.
    GameMidlet.instance.pauseApp();
    Thread.sleep(100);
    probe.keys.removeAllElements();
    Thread.sleep(200);
    assertEquals(0, probe.keys.size());
    GameMidlet.instance.startApp();
    while (probe.keys.isEmpty())
    {
      Thread.sleep(20);
    }
    assertEquals(new Integer(12), probe.keys.elementAt(0));

    // A throw shows screen 31 with its text.
    probe.error = new IllegalStateException("probe");
    while (GameMain.scene == probe)
    {
      Thread.sleep(5);
    }
    assertSame(CursorListener.scenes[31], GameMain.scene);
    assertEquals("java.lang.IllegalStateException: probe",
        Phone.field(CursorListener.class, GameMain.scene, "text"));
    // The menu is put back so the game goes on from a normal screen.
    GameMain.setScene(menu);
  }
}
