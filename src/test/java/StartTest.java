/*
 * Checks that a splash canvas with a 100 by 51 logo shows first, then the GameCanvas, which is
 * expected to be in full screen and to keep updating the frame time.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

@RunWith(InGame.class)
public class StartTest
{
  @Test
  public void splashThenGameCanvasInFullScreen() throws Exception
  {
    Display display = Display.getDisplay(SplashCanvas.midlet);
    while (display.getCurrent() == null)
    {
      Thread.sleep(10);
    }
    Image logo = (Image) Phone.field(SplashCanvas.class, display.getCurrent(), "logo");
    assertEquals(100, logo.getWidth());
    assertEquals(51, logo.getHeight());

    while (!(display.getCurrent() instanceof GameCanvas))
    {
      Thread.sleep(50);
    }
    Canvas plain = new Canvas()
    {
      protected void paint(Graphics g)
      {
      }
    };
    // Being taller than a plain Canvas is how full screen mode shows.
    assertTrue(GameMain.canvas.getHeight() > plain.getHeight());
    long tick = GameMain.lastFrameTime;
    Thread.sleep(200);
    assertTrue(GameMain.lastFrameTime > tick);
  }
}
