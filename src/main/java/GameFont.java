import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's font: a MIDP system font that draws in a colour of its own.
 */
public final class GameFont
{
  /**
   * measure and draw use this one face, so line breaks match what is drawn.
   */
  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  /** Height of a line. */
  public int height = font.getHeight();

  public final int measure(String text)
  {
    return font.stringWidth(text);
  }

  public final void draw(Graphics graphics, String text, int x, int y, int anchor)
  {
    graphics.setFont(font);
    // The caller's colour is always overridden with white and left set.
    graphics.setColor(0x00FFFFFF);
    graphics.drawString(text, x, y, anchor);
  }
}
