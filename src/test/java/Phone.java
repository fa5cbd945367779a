import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Helpers for the tests that run inside the game (see InGame).
 */
public final class Phone
{
  /** Waits until the loading has handed on to the options menu, and returns it. */
  public static CursorListener menu() throws Exception
  {
    // scenes[1] is null until loading creates the menu. The check stops a still-null scene from
    // matching it.
    while (CursorListener.scenes[1] == null || GameMain.scene != CursorListener.scenes[1])
    {
      // Screen 31 is the error screen, so the test fails at once with its text instead of waiting
      // for the timeout.
      if (GameMain.scene != null && GameMain.scene == CursorListener.scenes[31])
      {
        throw new AssertionError(field(CursorListener.class, GameMain.scene, "text"));
      }
      Thread.sleep(20);
    }
    return GameMain.scene;
  }

  /** Presses and releases a key on the game canvas, and waits until the loop has taken both. */
  public static void key(int code) throws Exception
  {
    GameMain.canvas.keyPressed(code);
    GameMain.canvas.keyReleased(code);
    // Both events are taken when the queue's head meets its tail. The fields come back boxed,
    // hence equals.
    while (!field(GameMain.class, null, "queueHead").equals(field(GameMain.class, null, "queueTail")))
    {
      Thread.sleep(5);
    }
  }

  /** A field that type declares, private ones too, of owner (null for a static one). */
  public static Object field(Class type, Object owner, String name) throws Exception
  {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  /** Sets a static field that type declares, private ones too. */
  public static void set(Class type, String name, Object value) throws Exception
  {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }

  /** The MIDlet that MicroEmulator runs now, through the emulator's own MIDletBridge. */
  public static Object current() throws Exception
  {
    return bridge().getMethod("getCurrentMIDlet").invoke(null);
  }

  /** Makes the game the current MIDlet again after it ended, to see it end once more. */
  public static void restore() throws Exception
  {
    bridge().getMethod("setCurrentMIDlet", MIDlet.class).invoke(null, GameMidlet.instance);
  }

  private static Class bridge() throws Exception
  {
    // Going through the system class loader reaches the emulator's own MIDletBridge, which holds
    // the current MIDlet, rather than a copy seen from the MIDlet's loader.
    return ClassLoader.getSystemClassLoader().loadClass("org.microemu.MIDletBridge");
  }

  /** The colour of one pixel of an image. */
  public static int pixel(Image image, int x, int y)
  {
    int[] rgb = new int[1];
    // getRGB gives ARGB, so an opaque pixel has 0xFF in its top byte.
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0];
  }
}
