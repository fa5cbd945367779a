/*
 * Checks a ValueChain that spreads a value over linked nodes, MathUtil's distances and angles on a
 * circle of 4096 units, and MiscUtil's random numbers and gradients.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

@RunWith(InGame.class)
public class UtilTest
{
  @Test
  public void valueChainFillsFromTheHeadAndAbsorbsAtTheDeepestNode()
  {
    ValueChain chain = ValueChain.create(10, 4, 0);
    chain.assign(8);
    assertEquals(6, chain.value);
    assertEquals(2, chain.next.value);
    assertTrue(chain.atMax);
    chain.assign(3);
    assertEquals(3, chain.value);
    assertEquals(0, chain.next.value);
    assertTrue(chain.next.atMin);

    // absorb is expected to return what the chain could not take: steps of 1 and -1 return 0, but
    // 5 comes back whole.
    assertEquals(0, chain.absorb(1));
    assertEquals(1, chain.next.value);
    assertEquals(0, chain.absorb(-1));
    assertEquals(0, chain.absorb(-1));
    assertEquals(2, chain.value);
    assertEquals(5, chain.absorb(5));
    assertEquals(2, chain.total);
  }

  @Test
  public void anglesAndDistances()
  {
    assertEquals(7, MathUtil.manhattanDistance(1, 2, 4, -2));
    assertEquals(7, MathUtil.manhattanDistanceTo(-3, 4));

    int[][] vectors = {{0, 0}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
    // A full turn is 4096, so each 45 degrees is 512, counted from the positive x axis towards
    // positive y; the zero vector gives 0.
    int[] angles = {0, 0, 512, 1024, 1536, 2048, 2560, 3072, 3584};
    for (int i = 0; i < vectors.length; ++i)
    {
      assertEquals(angles[i], MathUtil.angleOf(vectors[i][0], vectors[i][1]));
    }

    // -100 + 4096 = 3996 and 5000 - 4096 = 904. signedAngle moves 2048 and above down by 4096.
    // angleDiff takes the short way round, 100 + 4096 - 4000 = 196, in either order.
    assertEquals(3996, MathUtil.normalizeAngle(-100));
    assertEquals(904, MathUtil.normalizeAngle(5000));
    assertEquals(2047, MathUtil.signedAngle(2047));
    assertEquals(-2048, MathUtil.signedAngle(2048));
    assertEquals(196, MathUtil.angleDiff(100, 4000));
    assertEquals(196, MathUtil.angleDiff(4000, 100));

    int[] corners = {0, 1024, 2048, 3072};
    // Cosine and sine are scaled so that 1 is 512.
    int[] cosines = {512, 0, -512, 0};
    int[] sines = {0, 512, 0, -512};
    for (int i = 0; i < corners.length; ++i)
    {
      assertEquals(cosines[i], MathUtil.cosTable(corners[i]));
      assertEquals(sines[i], MathUtil.sinTable(corners[i]));
    }
  }

  @Test
  public void randomStaysInRangeAndGradientsBlend()
  {
    for (int i = 0; i < 1000; ++i)
    {
      int value = MiscUtil.randomInt(7);
      assertTrue(value >= 0 && value < 7);
    }

    Image image = Image.createImage(10, 10);
    Graphics g = image.getGraphics();
    // Black to blue over 5 rows is expected to be half blue, 0x7F, on the middle row. The second
    // call blends red to green across 5 columns and must leave pixel (9, 4) of the first block
    // blue.
    MiscUtil.drawGradient(g, true, 0, 0, 10, 5, 0x000000, 0x0000FF, 0, 1, 0);
    assertEquals(0xFF000000, Phone.pixel(image, 9, 0));
    assertEquals(0xFF00007F, Phone.pixel(image, 9, 2));
    assertEquals(0xFF0000FF, Phone.pixel(image, 9, 4));

    MiscUtil.drawGradient(g, false, 0, 5, 5, 5, 0xFF0000, 0x00FF00, 0, 1, 0);
    assertEquals(0xFFFF0000, Phone.pixel(image, 0, 9));
    assertEquals(0xFF00FF00, Phone.pixel(image, 4, 9));
    assertEquals(0xFF0000FF, Phone.pixel(image, 9, 4));
  }
}
