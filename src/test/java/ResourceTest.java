/*
 * Checks the string table, the loading of loose files and packed resources, and the Banner's
 * progress and drawing. The pack check swaps ResourceTables for tables of its own and
 * reinitializes ResourceLoader. The finally block restores both, so later tests see the game's own
 * tables.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

@RunWith(InGame.class)
public class ResourceTest
{
  @Test
  public void stringTableCarriesTheVersion() throws Exception
  {
    Phone.menu();
    assertTrue(StringTable.getString(34).indexOf("1.0.0") != -1);
    // %U placeholders are filled in order, and one with no argument left stays as it is.
    assertEquals("a-b-%U", StringTable.substitutePlaceholders("%U-%U-%U", new String[] {"a", "b"}));
  }

  @Test
  public void looseAndPackedResourcesLoad() throws Exception
  {
    Phone.menu();
    // Image 3 and sound 9 are both entries that resourceFlags marks 6.
    assertNotNull(ResourceLoader.getImage(3));
    assertTrue(ResourceLoader.getStream(2, 9).read() != -1);

    // The tests' own pack 2.rpk, listed in 1.rpk: image 1 kept as raw bytes, palette 1.
    int[] counts = ResourceTables.resourceCounts;
    byte[] flags = ResourceTables.resourceFlags;
    // Flags go in type order, so 64|32 belongs to image 1 and 64 belongs to entry 1 of type 6.
    ResourceTables.resourceCounts = new int[] {0, 2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0};
    ResourceTables.resourceFlags = new byte[] {0, 64 | 32, 0, 64};
    try
    {
      ResourceLoader.initialize(GameMidlet.instance);
      // Pack 2 is already open, on a stream that returns at most 7 bytes a read, as a phone's may.
      final InputStream pack = GameMidlet.class.getResourceAsStream("/2.rpk");
      // Reads of at most 7 bytes check that the loader still decodes whole images when one read
      // returns less than asked.
      InputStream shortReads = new InputStream()
      {
        public int read() throws IOException
        {
          return pack.read();
        }

        public int read(byte[] b, int off, int len) throws IOException
        {
          return pack.read(b, off, Math.min(len, 7));
        }
      };
      Phone.set(ResourceLoader.class, "packStream", shortReads);
      Phone.set(ResourceLoader.class, "packData", new DataInputStream(shortReads));
      assertEquals(0xFFFF0000, Phone.pixel(ResourceLoader.getImageFromPack(1, 0), 0, 0));
      byte[] cached = ResourceLoader.getBytes(1, 1);
      // A copy is kept to show that building the second image leaves the cached raw bytes
      // unchanged.
      byte[] copy = (byte[]) cached.clone();
      assertEquals(0xFF0000FF, Phone.pixel(ResourceLoader.getImageFromPack(1, 1), 0, 0));
      assertArrayEquals(copy, ResourceLoader.getBytes(1, 1));

      assertTrue(ResourceLoader.releaseResource(1, 1));
      // After the release the bytes are expected to come back as a new array with the same
      // content.
      assertNotSame(cached, ResourceLoader.getBytes(1, 1));
      assertArrayEquals(copy, ResourceLoader.getBytes(1, 1));
    }
    finally
    {
      ResourceTables.resourceCounts = counts;
      ResourceTables.resourceFlags = flags;
      ResourceLoader.initialize(GameMidlet.instance);
    }
  }

  @Test
  public void bannerAdvancesAndDrawsEachStage() throws Exception
  {
    Phone.menu();
    Banner.load();
    // With a maximum of 3400 and pauseTicks 2, the first two advances are expected to leave
    // progress at 0. The third adds its 100, and an advance of 5000 stops at 3400.
    Banner.setMaxProgress(3400);
    Banner.pauseTicks = 2;
    Banner.advance(100);
    Banner.advance(100);
    assertEquals(0, Banner.progress);
    Banner.advance(100);
    assertEquals(100, Banner.progress);
    Banner.advance(5000);
    assertEquals(3400, Banner.progress);

    Image screen = Image.createImage(GameMain.screenWidth, GameMain.screenHeight);
    Graphics g = screen.getGraphics();
    int x = GameMain.screenWidth - Banner.offsetX;
    int y = (GameMain.screenHeight - Banner.image.getHeight()) / 2;
    int[] stages = {0, 1600, 1800, 2100, 3300};
    // Each width pairs a progress stage with the column where white ends and black begins. The
    // banner sits offsetX from the right edge and is centred vertically.
    int[] widths = {62, 62, 79, 133, 133};
    for (int i = 0; i < stages.length; ++i)
    {
      g.setColor(0);
      g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
      Banner.progress = stages[i];
      Banner.draw(g);
      assertEquals(GameMain.screenWidth, g.getClipWidth());
      if (stages[i] > 0)
      {
        assertEquals(0xFFFFFFFF, Phone.pixel(screen, x + widths[i] - 1, y + 1));
        assertEquals(0xFF000000, Phone.pixel(screen, x + widths[i], y + 1));
      }
    }
    assertEquals(0xFF000000, Phone.pixel(screen, x + 1, y));
  }
}
