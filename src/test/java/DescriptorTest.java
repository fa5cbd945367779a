/*
 * Checks that the descriptor's settings reach GameMain, and that keys map to the actions the
 * screens use. InGame runs the game with src/test/resources/DescriptorTest.jad when that file
 * exists, and with GameMidlet.jad otherwise.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

@RunWith(InGame.class)
public class DescriptorTest
{
  @Test
  public void settingsComeFromTheDescriptor() throws Exception
  {
    Phone.menu();
    assertEquals(-8, GameMain.clearKeycode);
    assertTrue(GameMain.showTickTime);
    assertEquals(0, GameMain.suspendDetect);
    assertEquals(1, GameMain.slotOn.length);
    assertFalse(GameMain.mrcEnabled);
    assertEquals(GameMain.canvas.getHeight() - 20, GameMain.screenHeight);
    assertEquals(GameMain.screenHeight, GameMain.backBuffer.getHeight());
  }

  @Test
  public void keysMapToActions() throws Exception
  {
    CursorListener menu = Phone.menu();
    assertEquals(menu.leftSoftKey, GameMain.keyToAction(-6));
    assertEquals(menu.rightSoftKey, GameMain.keyToAction(-7));
    // On screen 31 the left soft key is expected to give 0, not the menu's soft key event. The
    // menu is put back so the checks below use its keys.
    GameMain.scene = CursorListener.create(31, -1, "", null, -1, -1);
    assertEquals(0, GameMain.keyToAction(-6));
    GameMain.scene = menu;

    int[] keys = {'0', '1', '9', '2', '4', '5', '6', '8', '*', '#', -8};
    // Keys with no direction, such as '0', '1' and '9', are expected to give 0x200000 shifted left
    // by their digit. '2', '4', '5', '6' and '8' give the same actions as up, left, fire, right
    // and down in gameValues below.
    int[] actions = {0x200000, 0x400000, 0x200000 << 9, 32768, 131072, 16384, 262144, 65536,
        524288, 1048576, 512};
    for (int i = 0; i < keys.length; ++i)
    {
      assertEquals(actions[i], GameMain.keyToAction(keys[i]));
    }

    int[] gameActions = {Canvas.UP, Canvas.LEFT, Canvas.DOWN, Canvas.RIGHT, Canvas.FIRE};
    int[] gameValues = {32768, 131072, 65536, 262144, 16384};
    for (int i = 0; i < gameActions.length; ++i)
    {
      assertEquals(gameValues[i], GameMain.keyToAction(GameMain.canvas.getKeyCode(gameActions[i])));
    }
    // 12345 is no key the map knows, so it is expected to give 0.
    assertEquals(0, GameMain.keyToAction(12345));
  }
}
