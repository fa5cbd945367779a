/*
 * Full-screen canvas that passes each lifecycle, paint, resize and key callback straight to
 * GameMain's static methods. run is the body of the game thread that GameMain.startThread creates
 * around this canvas.
 */
import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCn implements Runnable
{
  public GameCanvas()
  {
    GameMain.setupCanvas(this);
  }

  public final void sizeChanged(int w, int h)
  {
    GameMain.setScreenHeight(w, h);
  }

    public final void run()
    {
        GameMain.gameLoop();
    }

    public final void showNotify()
    {
        GameMain.resumeGame();
    }

    public final void hideNotify()
    {
        GameMain.pauseGame();
    }

    public final void paint(Graphics gx)
    {
        GameMain.paintGame(gx);
    }

  public final void keyPressed(int keyCode)
  {
    GameMain.pressKey(keyCode);
  }

  public final void keyReleased(int keyCode)
  {
    GameMain.releaseKey(keyCode);
  }
}
