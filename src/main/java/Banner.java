/*
 * Animates a banner image through stages selected by a progress counter. load fetches the image
 * and derives the bounce height and slide distance from the screen size, and it must run before
 * draw because draw reads the image size. advance moves progress forward by each tick and clamps
 * it to maxProgress, unless pause ticks remain. draw picks a stage from progress: a bouncing
 * 62-pixel slice sliding in, then a wider clipped reveal, then the full image, with alternate-row
 * lines after 3250.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Banner
{
  public static Image image = null;
  public static int amplitude;
  public static int offsetX;

  public static int progress;
  public static int maxProgress;

  /**
   * While positive, each advance call uses up one pause tick instead of moving progress, whatever
   * the tick size.
   */
  public static int pauseTicks = 0;

  public final static void load()
  {
    image = ResourceLoader.getImage(3);
    progress = 0;
    maxProgress = 0;
    pauseTicks = 0;
    // Half the vertical free space, used as bounce height; e.g. screen 320 and image 120 give 100.
    amplitude = (GameMain.screenHeight - image.getHeight()) >> 1;
    // Distance from the centred x to the right screen edge; e.g. width 240 and image 100 give 170,
    // so the centred x is 240 - 170 = 70.
    offsetX = (GameMain.screenWidth + image.getWidth()) >> 1;
  }

  public final static void unload()
  {
    image = null;
  }

  public final static void setMaxProgress(int maxProgress)
  {
    Banner.maxProgress = maxProgress;
  }

  public final static void advance(int tick)
  {
    if (pauseTicks > 0)
    {
      --pauseTicks;
      return;
    }

    progress += tick;

    // After load maxProgress is 0, so progress stays 0 until setMaxProgress raises the cap.
    if (progress > maxProgress)
    {
      progress = maxProgress;
    }
  }

  public final static void draw(Graphics g)
  {
    int imageWidth = image.getWidth();
    int imageHeight = image.getHeight();

    // Equals the centred left edge, since offsetX is half of screen width plus image width.
    int x = GameMain.screenWidth - offsetX;
    int y = (GameMain.screenHeight - imageHeight) >> 1;

    int prevClipX = 0;
    int prevClipY = 0;
    int prevClipWidth = 0;
    int prevClipHeight = 0;

    boolean modified = false;

    if (progress > 2250)
    {
      g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);

      // Scanline mesh.
      if (progress > 3250)
      {
        // Lines use whatever color the Graphics already holds; this method never sets one.
        for (int i = 0; i < imageHeight; i += 2)
        {
          g.drawLine(x, y + i, x + imageWidth, y + i);
        }
      }
    }
    else if (progress > 1500)
    {
      // The caller's clip is saved here and restored at the end, because setClip below narrows it.
      prevClipX = g.getClipX();
      prevClipY = g.getClipY();
      prevClipWidth = g.getClipWidth();
      prevClipHeight = g.getClipHeight();

      // Banner revelation.
      int revealWidth = progress > 2000 ? 133 : progress > 1750 ? 79 : 62;

      g.setClip(x, y, revealWidth, imageHeight);
      modified = true;
      g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
    else
    {
      prevClipX = g.getClipX();
      prevClipY = g.getClipY();
      prevClipWidth = g.getClipWidth();
      prevClipHeight = g.getClipHeight();

      // Forward Wave.
      int phase = progress % 500 - 250;
      // phase runs from -250 to 249, so each 500 units is one hop: at progress 0 the lift is 0, at
      // 250 it is the full amplitude, at 500 it is back to 0.
      y = y - (amplitude - amplitude * (phase * phase) / (250 * 250));
      // At progress 0 this adds offsetX, putting x at the screen's right edge; by 1500 the slice
      // reaches the centred position.
      x += (offsetX * (1500 - progress)) / 1500;

      modified = true;
      g.setClip(x, y, 62, imageHeight);
      g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // The full-image stage never changes the clip, so only the two clipped stages restore it.
    if (modified)
    {
      g.setClip(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
    }
  }
}
