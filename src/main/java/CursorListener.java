import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game, told apart by its id: 0 loads the game, 1 is the options menu and 31
 * shows an error. GameMain ticks the current screen with handle and paints it with draw.
 */
public class CursorListener
{
  /** Tags that handle puts in Pair.first. */
  public static final Object SCENE_CHANGE = new Object();
  public static final Object REQUEUE_KEY = new Object();
  public static final Object EVENTS = new Object();

  /** The screens by id. */
  public static CursorListener[] scenes = new CursorListener[33];

  public static GameFont defaultFont = new GameFont();

  /** The loading title and steps that showMenu and update set. */
  private static String loadingTitle;
  private static int loadingSteps;
  private static int loadedSteps;

  public int id;
  public int mode;
  /** String ids of the soft key labels, also the events the soft keys queue; -1 for none. */
  public int leftSoftKey;
  public int rightSoftKey;
  public boolean fastScroll;
  public boolean showKeyLabels = true;

  private int titleId;
  private String text;
  private int[] items;
  /** The chosen item; on the loading screen, the next part to run. */
  private int cursor;

  /**
   * This registers the screen under its id and replaces any screen created with that id before.
   */
  public static final CursorListener create(int id, int titleId, String text, int[] items,
      int leftSoftKey, int rightSoftKey)
  {
    CursorListener scene = new CursorListener();
    scene.id = id;
    scene.titleId = titleId;
    scene.text = text;
    scene.items = items;
    scene.leftSoftKey = leftSoftKey;
    scene.rightSoftKey = rightSoftKey;

    scenes[id] = scene;
    return scene;
  }

  public static final CursorListener createDefault()
  {
    // Screen 0 is the loading screen, with no title string, text, items or soft keys.
    return create(0, -1, null, null, -1, -1);
  }

  public static final void showMenu(String title, int count)
  {
    loadingTitle = title;
    loadingSteps = count;
    loadedSteps = 0;
  }

  public static final void update()
  {
    // Each call fills one more of the steps that showMenu set on the loading bar.
    loadedSteps++;
  }

  public Pair handle(int elapsed, int key)
  {
    switch (id)
    {
      case 0: // Loading: one part a tick, then the options menu.
        // cursor counts the ticks, so each tick runs the next part, and the third tick hands on to
        // the menu.
        switch (cursor++)
        {
          case 0:
            GameMain.loadResources();
            break;

          case 1:
            GameMain.initScreens();
            break;

          default:
            GameMain.updateLayout();
            // The options menu has title string 4, its items from GameMain.slotOn and soft keys
            // labelled by strings 20 and 21.
            return new Pair(SCENE_CHANGE, create(1, 4, null, GameMain.slotOn, 20, 21));
        }
        break;

      case 1: // Options menu.
        // 32768 is up and 65536 down. The cursor wraps at both ends: up from item 0 of 2 gives
        // item 1.
        if (key == 32768)
        {
          // Adding items.length keeps the left side non-negative, since Java's % keeps the sign.
          cursor = (cursor + items.length - 1) % items.length;
        }
        else if (key == 65536)
        {
          cursor = (cursor + 1) % items.length;
        }
        else if (key == 16384 || key == leftSoftKey)
        {
          // 16384 is fire, and the left soft key selects too.
          GameMain.setSlot(cursor, -1, false);
        }
        else if (key == rightSoftKey)
        {
          GameMain.exitApp();
        }
        break;
    }

    return null;
  }

  public void draw(Graphics graphics)
  {
    int width = GameMain.screenWidth;
    int lineHeight = defaultFont.height + 2;
    int y = 2;

    graphics.setColor(0x00000000);
    graphics.fillRect(0, 0, width, GameMain.screenHeight);

    // Screen 0 shows the title that showMenu set. The others show their title string, or nothing
    // when titleId is -1.
    String title = (id == 0) ? loadingTitle : (titleId != -1) ? StringTable.getString(titleId) : null;
    if (title != null)
    {
      defaultFont.draw(graphics, title, width / 2, y, Graphics.TOP | Graphics.HCENTER);
      y += 2 * lineHeight;
    }

    if (id == 0 && loadingSteps > 0)
    {
      graphics.setColor(0x00FFFFFF);
      // drawRect covers one pixel more than its size, so the outline and a full bar are both width
      // - 16 wide and 7 high, from x = 8.
      graphics.drawRect(8, y, width - 17, 6);
      // Multiplying before dividing keeps the steps exact: 3 of 4 steps on a 176-wide screen fills
      // 120.
      graphics.fillRect(8, y, (width - 16) * loadedSteps / loadingSteps, 7);
    }

    // The text, broken into lines that fit the screen.
    for (int start = 0, end; text != null && start < text.length(); start = end, y += lineHeight)
    {
      end = text.length();
      // The line is cut one char at a time until it fits width - 4. At least one char is kept, so
      // a char wider than that still moves on.
      while (end > start + 1 && defaultFont.measure(text.substring(start, end)) > width - 4)
      {
        --end;
      }
      defaultFont.draw(graphics, text.substring(start, end), 2, y, Graphics.TOP | Graphics.LEFT);
    }

    for (int i = 0; items != null && i < items.length; ++i, y += lineHeight)
    {
      if (i == cursor)
      {
        graphics.setColor(0x00391D0B);
        graphics.fillRect(0, y, width, lineHeight);
      }
      defaultFont.draw(graphics, StringTable.getString(items[i]), width / 2, y + 1,
          Graphics.TOP | Graphics.HCENTER);
    }
  }

  /**
   * Called by a SegmentCursor that has this screen as its listener: 1 on reaching a segment's end,
   * 0 on entering a segment. No screen here runs a cursor of its own.
   */
  public void onSegmentEvent(SegmentCursor cursor, int event)
  {
  }
}
