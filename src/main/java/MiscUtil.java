/*
 * Provides a lazily seeded random integer helper and a gradient painter that draws one-pixel
 * stripes whose color moves linearly from one RGB value to another, each stripe optionally shifted
 * and shortened.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class MiscUtil
{
  /**
   * Created on the first randomInt call, seeded with the current time.
   */
  private static Random random = null;

  public static final int randomInt(int range)
  {
    if (random == null)
    {
      random = new Random(System.currentTimeMillis());
    }

    // For a positive range the result lies in 0 to range-1; a range of 0 throws
    // ArithmeticException.
    return Math.abs(random.nextInt()) % range;
  }

  public static final void drawGradient(
      Graphics graphics, boolean horizontal, int x, int y, int width, int height,
      int color1, int color2, int widthChange, int heightChange, int center)
  {
    // Each shift pair isolates one byte; e.g. 0x00FF8040 gives r 0xFF, g 0x80, b 0x40.
    int r1 = (color1 << 8) >>> 24;
    int g1 = (color1 << 16) >>> 24;
    int b1 = (color1 << 24) >>> 24;

    int r2 = (color2 << 8) >>> 24;
    int g2 = (color2 << 16) >>> 24;
    int b2 = (color2 << 24) >>> 24;

    // Horizontal gradients stack height rows of width pixels; vertical ones stack width columns.
    int count = horizontal ? height : width;
    int distance = horizontal ? width : height;

    if (count <= 0) return;

    for (int i = 0; i < count; ++i)
    {
      int r = r1, g = g1, b = b1;

      if (count != 1)
      {
        // Stripe 0 gets color1 and stripe count-1 gets color2.
        r += (i * (r2 - r1) / (count - 1));
        g += (i * (g2 - g1) / (count - 1));
        b += (i * (b2 - b1) / (count - 1));
      }

      int color = (r << 16) | (g << 8) | b;

      graphics.setColor(color);
      // With center 0 each stripe shifts by widthChange and loses 2*widthChange, giving a centred
      // taper; e.g. width 100 and widthChange 2 give stripe 3 a length of 88 starting 6 pixels in.
      int length = distance - 2 * (1 - center) * widthChange * i;

      if (horizontal)
      {
        graphics.fillRect(x + widthChange * i, y + heightChange * i, length, 1);
      }
      else
      {
        graphics.fillRect(x + heightChange * i, y + widthChange * i, 1, length);
      }
    }
  }
}
