/*
 * Runs a MIDlet's main loop: settings from application properties, screen setup, a tick thread, a
 * key event queue and painting. Paint callbacks and the tick thread share the phase field: the
 * first paint starts the thread, each tick updates the scene then sets phase 2 and forces a
 * repaint, and paint draws the scene and sets phase back to 1. Key callbacks map codes to action
 * flags and push them into a small ring buffer that the tick drains one event at a time. The sound
 * and vibration options form a slot list kept mutually exclusive by setSlot.
 */
import com.hellomoto.fullscreen.FullCn;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMain
{
  public static GameCanvas canvas;
  public static CursorListener scene;
  /**
   * Holds the last pressed action of 0x400 or more; releases, smaller actions and scene changes
   * reset it to 0.
   */
  public static int lastKey;
  public static int screenWidth;
  public static int screenHeight;
  public static int playHeight;

  private static Thread gameThread;
  public static boolean running = true;
  /**
   * When set, the next tick sends key 12 to the scene; it stays set while the scene's mode is 2.
   */
  public static boolean forceTick = false;

  private static final int TICK_MS = 20;
  public static long lastFrameTime;
  public static boolean ready;
  public static GameFont font;
  public static int barHeight;
  public static int bottomMargin;

  /**
   * Three-segment cursor advanced by elapsed time each tick; drawKeyLabel slides soft-key labels
   * during segment 1 and hides them in segment 2.
   */
  public static SegmentCursor timer;

  /**
   * Preloaded by initScreens, which walks exactly 13 entries and skips any -1.
   */
  public static int[] soundIds =
  {
      131074,
      131075,
      131076,
      131077,
      131078,
      131079,
      131080,
      131081,
      131082,
      131083,
      131084,
      131085,
      131073
  };

  public static boolean noVibration = false;
  public static boolean doubleBuffer = false;
  public static boolean mrcEnabled = true;
  public static String carrierDeviceId;
  public static String mrcServer;
  public static byte carrierId;

  public static String version = "1.0";

  public static boolean initialized = false;

  /**
   * Added to the canvas height in setupCanvas, so loadSettings must run first for it to apply.
   */
  public static int canvasHeightVariance = 0;

  /**
   * When positive, a tick whose gap exceeds this many milliseconds is treated as a resume and
   * sends key 12; when 0, ticks over 1300 ms are skipped.
   */
  public static int suspendDetect = 0;
  public static boolean showTickTime = false;
  public static int maxTickTime;

  public static Image backBuffer;
  public static Graphics backGraphics;
  /**
   * Key code mapped to action 512 by keyToAction; a property can override the default -16.
   */
  public static int clearKeycode = -16;

  public static boolean demo;
  public static int demoMaxPlays;
  public static int demoCount;
  public static String demoUrl;
  public static String demoDisabledMsg;
  public static String demoExpiredMsg;
  public static String demoRemainingMsg;
  public static String demoUpgradeMsg;

  /**
   * Application's exit method.<br>
   * Notify MIDlet that the current MIDlet is destroyed.
   */
  public static final void exitApp()
  {
     GameMidlet.instance.notifyDestroyed();
  }

  public static final String readAppProperty(String key)
  {
    // Returns null when the property is absent; otherwise the value without surrounding
    // whitespace.
    String value = GameMidlet.instance.getAppProperty(key);
    if (value != null)
    {
      value = value.trim();
    }
    return value;
  }

  /**
   * Numeric properties go through parseInt or parseByte, so a malformed value throws and stops the
   * method before later settings are read.
   */
  public static final void loadSettings()
  {
    String value;
    int i;

    if ((value = readAppProperty("Glu-Clear-Keycode")) != null) {
      clearKeycode = Integer.parseInt(value);
    }

    if ((value = readAppProperty("Glu-Detect-Suspend")) != null
      && (i = Integer.parseInt(value)) > 0) {
      suspendDetect = i;
    }

    // Vibrator.
    if ("true".equals(readAppProperty("DISABLE_VIBRATION"))) {
      noVibration = true;
    }

    // Show tick time.
    if ("true".equals(readAppProperty("Glu-Show-Max-Tick-Time"))) {
      showTickTime = true;
      // Showing tick time turns suspend detection off, so long gaps are skipped rather than sent
      // as key 12.
      suspendDetect = 0;
    }

    // MRC.
    mrcEnabled = !"true".equals(readAppProperty("DISABLE_MRC"));
    if (mrcEnabled) {
      carrierDeviceId = readAppProperty("CarrierDeviceId");
      mrcServer = readAppProperty("SWP-MRC-Server");
      if ((value = readAppProperty("SWP-Carrier-Id")) != null) {
        carrierId = Byte.parseByte(value);
      }
    }

    // Use double buffering.
    doubleBuffer = "true".equals(readAppProperty("DOUBLE_BUFFER"));

    if ("true".equals(readAppProperty("Glu-Demo")))
    {
      demo = true;
    }

    if (demo)
    {
      if ((value = readAppProperty("Glu-Demo-Max-Plays-Count")) != null) {
        demoMaxPlays = Integer.parseInt(value);
      }
      demoUrl = readAppProperty("Glu-Demo-URL");
      demoDisabledMsg = readAppProperty("Glu-Demo-Disabled-Msg");
      demoRemainingMsg = readAppProperty("Glu-Demo-Remaining-Msg");
      demoExpiredMsg = readAppProperty("Glu-Demo-Expired-Msg");
      demoUpgradeMsg = readAppProperty("Glu-Demo-Upgrade-Msg");
    }

    // Once true, pauseGame and resumeGame no longer forward show and hide notifications to the
    // MIDlet.
    initialized = true;

    if ((value = readAppProperty("CANVAS_HEIGHT_VARIANCE")) != null)
    {
      canvasHeightVariance = Integer.parseInt(value);
    }
  }

  /**
   * Called from the GameCanvas constructor; doubleBuffer and canvasHeightVariance must already be
   * loaded.
   */
  public static final void setupCanvas(GameCanvas gameCanvas)
  {
    canvas = gameCanvas;

    timer = new SegmentCursor(new int[]{1000, 1000, 1}, 1, false, null);

    gameCanvas.setFullScreenMode(true);
    screenWidth = gameCanvas.getWidth();
    screenHeight = gameCanvas.getHeight() + canvasHeightVariance;

    // Full height until updateLayout subtracts the bottom soft-key bar.
    playHeight = screenHeight;

    if (doubleBuffer)
    {
      backBuffer = Image.createImage(screenWidth, screenHeight);
      backGraphics = backBuffer.getGraphics();
    }
  }

  public static final void loadResources()
  {
    // The result of this check is not used.
    "1".equals(readAppProperty("JAD_SK_PLACEMENT"));

    // The string table comes from resource 1.dat, read with the canvas class's loader.
    InputStream stream = canvas.getClass().getResourceAsStream("/1.dat");
    StringTable.loadStrings(new DataInputStream(stream));
    ready = Alarm.isReady();

    if (demo)
    {
      GameMidlet.restartTimer(ready);
    }
  }

  /**
   * initSlots must run before setSlot, which reads activeSlots and slotIndexOf. Reads of stored
   * options sit between Alarm.begin(0) and Alarm.end(0).
   */
  public static final void initScreens()
  {
    initSlots();

    ResourceLoader.initialize(GameMidlet.instance);
    ResourceLoader.preloadAll();

    Alarm.begin(0);

    CursorListener.showMenu(
        StringTable.getString(3),
        13);

    for (int i = 0; i < 13; ++i) {
      if (soundIds[i] != -1) {
        SoundPlayer.preload(soundIds[i]);
      }

      // Runs once per sound, alongside each preload.
      CursorListener.update();
    }

    int value;
    boolean vibratorEnabled;

    // Sound.
    value = Alarm.getValue(0, 0, 0);
    // Slot 0 always sits at position 0 of activeSlots. stay=true applies the stored sound value
    // without writing it back or playing the confirm sound.
    setSlot(slotIndexOf[0], value, true);

    // Vibrator.
    vibratorEnabled = (1 == Alarm.getValue(0, 0, 1));
    // Vibration is applied directly rather than through setSlot, so its slotOn and slotOff keep
    // the values initSlots chose.
    SoundPlayer.setVibrationEnabled(vibratorEnabled);

    Alarm.end(0);
  }

  public static final void updateLayout()
  {
    font = CursorListener.defaultFont;
    // E.g. font height 12 gives a 14-pixel bar, a 16-pixel margin, and a play area 16 pixels
    // shorter than the screen.
    barHeight = font.height + 2;
    bottomMargin = barHeight + 2;

    playHeight = screenHeight - bottomMargin;
  }

  public static final void refresh(int type, int param)
  {
    // Update lists, they're possibly changed.
    CursorListener.update();
  }

  public static final void setScreenHeight(int w, int h)
  {
    screenHeight = h;
  }

  /**
   * activeSlots maps list position to slot id (0 sound, 1 vibration); slotIndexOf maps slot id
   * back to position, or -1 if absent; slotOn and slotOff hold the two display ids for each
   * position.
   */
  private static int[] activeSlots;
  private static int[] slotIndexOf;
  public static int[] slotOn;
  public static int[] slotOff;

  private static void initSlots()
  {
    // If Vibrator is disabled, don't include it in the slot list.
    if (noVibration)
    {
      activeSlots = new int[1];
    }
    else
    {
      activeSlots = new int[2];
      activeSlots[1] = 1;
    }

    slotOn = new int[activeSlots.length];
    slotOff = new int[activeSlots.length];

    for (int i = 0; i < activeSlots.length; ++i)
    {
      int slot = activeSlots[i];
      boolean active = Alarm.isEnabled(0, 0, slot);

      // Slot 0 enabled gives on 47 and off 48, disabled gives 48 and 47; slot 1 uses 49 and 50 the
      // same way.
      slotOn[i]  = active ? 47 + 2*slot : 47 + 2*slot + 1;
      slotOff[i] = active ? 47 + 2*slot + 1 : 47 + 2*slot;
    }

    // With vibration disabled this ends as {0, -1}; otherwise {0, 1}.
    slotIndexOf = new int[2];

    for (int i = 0; i < slotIndexOf.length; ++i)
    {
      slotIndexOf[i] = -1;
      for (int j = 0; j < activeSlots.length; ++j)
      {
        if (activeSlots[j] == i)
        {
          slotIndexOf[i] = j;
          break;
        }
      }
    }
  }

  /**
   * value -1 toggles the stored setting, 0 or 1 sets it; stay=true changes the state in use
   * without saving it. Turning one slot on turns the other off through a recursive call with 0,
   * which cannot recurse further.
   */
  public static final void setSlot(int index, int value, boolean stay)
  {
    int slot = activeSlots[index];

    Alarm.begin(0);

    int newValue;
    int oldValue = Alarm.getValue(0, 0, slot);

    // Change value to ON/OFF.
    if (value != -1)
    {
      newValue = value;
    }
    else
    {
      // E.g. oldValue 0 gives 1 and oldValue 1 gives 0.
      newValue = 1 - oldValue;
    }

    // Update segment code.
    if (newValue != oldValue)
    {
      // Swapping keeps slotOn naming the display id for the current state.
      int temp = slotOn[index];
      slotOn[index] = slotOff[index];
      slotOff[index] = temp;
    }

    // Save value.
    if (stay == false)
    {
      Alarm.setValue(0, 0, slot, newValue);
    }

    Alarm.end(0);

    switch (slot)
    {
      case 0: // Sound.
        SoundPlayer.setSoundEnabled(newValue == 1);

        if (newValue == 1)
        {
          if (stay == false)
          {
            // The confirm sound plays only for a change that is being saved.
            SoundPlayer.play(131081);
          }

          int vibrationIndex = slotIndexOf[1];
          if (vibrationIndex != -1)
          {
            // Disable vibrator.
            setSlot(vibrationIndex, 0, false);
          }
        }
        else
        {
          SoundPlayer.stopSound();
        }
        break;

      case 1: // Vibrator
        SoundPlayer.setVibrationEnabled(newValue == 1);

        if (newValue == 1)
        {
          int soundIndex = slotIndexOf[0];
          if (soundIndex != -1)
          {
            // Disable sound.
            setSlot(soundIndex, 0, false);
          }

          // Vibrates on every enable, including one made with stay=true.
          SoundPlayer.vibrate(1000);
        }
        break;
    }
  }

  public static final void startThread()
  {
    if (scene == null)
    {
      // A scene set before the thread starts is kept.
      scene = CursorListener.createDefault();
    }

    lastFrameTime = System.currentTimeMillis() - 1;

    // The thread runs canvas.run, which enters gameLoop.
    gameThread = new Thread(canvas);
    gameThread.start();
  }

  public static final void pauseGame()
  {
    // Only before loadSettings completes do hide notifications pause the MIDlet.
    if (!initialized)
    {
      GameMidlet.instance.pauseApp();
    }
  }

  public static final void resumeGame()
  {
    if (!initialized)
    {
      GameMidlet.instance.startApp();
    }
  }

  /**
   * Ring buffer of action events: head==tail means empty, and one slot stays unused, so it holds
   * at most 7. Positive entries are presses and negative ones releases.
   */
  private static int[] eventQueue = new int[8];
  private static int queueHead;
  private static int queueTail;

  public static int frameCounter;
  /**
   * 0 before the first paint, 1 while ticking, 2 when a frame is waiting to be drawn.
   */
  private static int phase;

  private static final int SLEEP_MS = 5; /* Intervals to check Event is ocured.*/

  public static final void gameLoop()
  {
    while (true)
    {
      try
      {
        switch (phase)
        {
          case 1: // PHASE_INITIALIZED
          {
            // Sleep until next tick
            long time;
            // Milliseconds since the last processed tick.
            int elapsed = (int)((time = System.currentTimeMillis()) - lastFrameTime);

            if (showTickTime)
            {
              maxTickTime = Math.max(maxTickTime, elapsed);
            }

            // Always sleeps at least once: the remaining time up to 20 ms, or 5 ms if the tick is
            // already late. E.g. elapsed 12 sleeps 8, then re-checks until 20 ms have passed.
            for (;;)
            {
              int timeout = SLEEP_MS;

              if (elapsed < TICK_MS) // 20ms
              {
                timeout = TICK_MS - elapsed;
              }

              if (timeout > 0)
              {
                try
                {
                  Thread.sleep(timeout);
                }
                catch (Exception ex)
                {
                }
              }

              if ((elapsed = (int)((time = System.currentTimeMillis()) - lastFrameTime)) >= TICK_MS) // 20ms
              {
                break;
              }
            }

            // Updated even for skipped ticks, so the next gap is measured from now.
            lastFrameTime = time;

            // Update game scene only when running
            int key = 0;
            // When not running, only scenes 30 and 32 keep being updated.
            boolean stopped = (!running && scene != CursorListener.scenes[30]
                && scene != CursorListener.scenes[32]);

            // Ticks are also skipped when the clock stood still or went back, or when a gap over
            // 1300 ms occurs without suspend detection.
            if (stopped || (elapsed <= 0) || ((suspendDetect <= 0) && (elapsed > 1300)) ) {
              stopped = true;
            }

            if (!stopped)
            {
              // Dequeue pending input events.
              synchronized (eventQueue)
              {
                // At most one event is taken per tick; the rest wait for later ticks.
                if (queueHead != queueTail)
                {
                  key = eventQueue[queueHead];
                  queueHead = (queueHead + 1) % eventQueue.length;
                }
              }

              if (key != 0)
              {
                if (key > 0) {
                  if (key >= 0x400) {
                    lastKey = key;
                  }
                  else {
                    lastKey = 0;
                  }
                }
                else {
                  key = 0;
                  lastKey = 0;
                }
              }

              boolean resume = false;

              if (forceTick ||
                  (suspendDetect > 0) && (elapsed > suspendDetect)) {
                // The forced key replaces whatever event was dequeued this tick.
                key = 12;
                lastKey = 0;
                resume = (scene.mode == 2);
              }

              if (!resume)
              {
                forceTick = false;
              }

              // The timer moves before the scene handles the tick, so the scene sees its updated
              // segment.
              timer.advance(elapsed);
              Pair result = scene.handle(elapsed, key);

              if (result != null) {
                if (result.first == CursorListener.SCENE_CHANGE) {
                  setScene((CursorListener)result.second);
                }
                else if (result.first == CursorListener.REQUEUE_KEY) {
                  // Requeue the event automatically.
                  synchronized (eventQueue)
                  {
                    // Steps head back one slot and puts the key in front, so the same key is
                    // handled next tick. If the queue was full, head meets tail, and moving tail
                    // back drops the newest event.
                    queueHead = (queueHead + eventQueue.length - 1) % eventQueue.length;
                    eventQueue[queueHead] = key;
                    if (queueHead == queueTail)
                    {
                      queueTail = (queueTail + eventQueue.length - 1) % eventQueue.length;
                    }
                  }
                }
                else if (result.first == CursorListener.EVENTS) {
                  final int[] eventList = (int[])result.second;

                  for (int i = 0; i < eventList.length; ++i) {
                    // Each event goes to the back of the queue; any that do not fit are dropped.
                    enqueueEvent(eventList[i]);
                  }
                }
              }
            } // if (!stopped) { ...

            break;
          }
        }

        // Refresh drawing state
        phase = 2; // PHASE_PAINTED
        canvas.repaint();
        canvas.serviceRepaints();
      }
      catch (Throwable ex)
      {
        // Any error during a tick, including from the scene, switches to scene 31 with the error
        // text, and the loop keeps running.
        GameMain.setScene(
            CursorListener.create(
                31, // Exception scene.
                -1, ex.toString(),
                null, -1, -1));
      }
    }
  }

  public static final void setScene(CursorListener newScene)
  {
    // Clear the event queue to avoid processing old events with the new scene.
    synchronized (eventQueue)
    {
      // Emptying the queue keeps keys meant for the old scene away from the new one.
      queueHead = queueTail = 0;
    }

    lastKey = 0;

    // Scenes with fastScroll get timer velocity 1, others 0.
    timer.setVelocity(newScene.fastScroll ? 1 : 0);

    // Save new scene in the variable
    scene = newScene;
  }

  public static final void pressKey(int keyCode)
  {
    int value;

    // Key codes that map to 0 are ignored.
    if ((value = keyToAction(keyCode)) != 0) {
      enqueueEvent(value);
    }
  }

  public static final void releaseKey(int keyCode)
  {
    int value;

    if ((value = keyToAction(keyCode)) != 0) {
      // Releases are queued as the negated action.
      enqueueEvent(-value);
    }
  }

  private static void enqueueEvent(int event)
  {
    synchronized (eventQueue)
    {
      // When full, the new event is dropped rather than overwriting queued ones.
      if ((queueTail + 1) % eventQueue.length == queueHead)
      {
        return;
      }

      eventQueue[queueTail] = event;
      queueTail = (queueTail + 1) % eventQueue.length;
    }
  }

  /**
   * Returns an action bit flag, or 0 when the key has no action. Soft keys -6 and -7 take the
   * current scene's soft-key ids, so their meaning changes per scene.
   */
  public static final int keyToAction(int keyCode)
  {
    int returnValue = 0;

      switch (keyCode)
      {
        case -6:
          if (scene.leftSoftKey != -1) {
            returnValue = scene.leftSoftKey;
          }
          break;

        case -7:
          if (scene.rightSoftKey != -1) {
            returnValue = scene.rightSoftKey;
          }
          break;

        default:
          // keypad.
          if (keyCode >= '0' && keyCode <= '9') {
            switch (keyCode) {
              // Keys 4, 6, 2, 8 and 5 give the same actions as left, right, up, down and fire
              // below.
              case '4': returnValue = 131072; break;
              case '6': returnValue = 262144; break;
              case '2': returnValue = 32768; break;
              case '8': returnValue = 65536; break;
              case '5': returnValue = 16384; break;
              default:
                // Otherwize map to 2097152 << n where n is the offset from '0'.
                returnValue = 0x200000 << keyCode - '0';
                break;
            }
          }
          else if (keyCode == '*') {
            returnValue = 524288;
          }
          else if (keyCode == '#') {
            returnValue = 1048576;
          }
          else if (keyCode == GameMain.clearKeycode) {
            returnValue = 512;
          }
          else {
            // getGameAction can throw IllegalArgumentException for an invalid code; the key then
            // maps to 0.
            try {
              switch (canvas.getGameAction(keyCode)) {
                case FullCn.UP:
                  returnValue = 32768;
                  break;
                case FullCn.LEFT:
                  returnValue = 131072;
                  break;
                case FullCn.DOWN:
                  returnValue = 65536;
                  break;
                case FullCn.RIGHT:
                  returnValue = 262144;
                  break;
                  // Select.
                case FullCn.FIRE:
                  returnValue = 16384;
                  break;

                default:
                  break;
              }
            }
            catch (IllegalArgumentException ex) {
            }
          }
      }

      return returnValue;
  }

  public static final void paintGame(Graphics graphics)
  {
    switch (phase)
    {
      case 0: // PHASE_UNINITIALIZED
      {
        phase = 1; // PHASE_INITIALIZED
        // The first paint starts the tick thread; the phase moves to 1 first, so the loop begins
        // ticking.
        startThread();
        break;
      }

      // Paints that arrive between ticks draw nothing.
      case 1: // PHASE_INITIALIZED
        break;

      case 2: // PHASE_PAINTED
      {
        try
        {
          Graphics baseG = null;

          // With double buffering, drawing goes to the back buffer with a full-screen clip and is
          // copied to the screen at the end.
          if (doubleBuffer)
          {
            baseG = graphics;
            graphics = backGraphics;
            graphics.setClip(0, 0, screenWidth, screenHeight);
          }

          scene.draw(graphics);

          // Soft-key labels are drawn over the scene.
          drawKeyLabel(graphics, true, scene.leftSoftKey);
          drawKeyLabel(graphics, false, scene.rightSoftKey);

          if (showTickTime)
          {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0x00FFFFFF);
            graphics.drawString("max tick [" + maxTickTime + "]", 0, 0,
                                Graphics.TOP | Graphics.LEFT);
          }

          if (doubleBuffer) {
            baseG.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
          }

          frameCounter++;
          // Every 20th frame the paint sleeps 10 ms and the counter restarts.
          if (frameCounter % 20 == 0)
          {
            frameCounter = 0;
            try
            {
              Thread.sleep(10);
            }
            catch (InterruptedException ex)
            {
            }
          }
        }
        catch (Throwable ex)
        {
        }

        phase = 1; // PHASE_INITIALIZED

        break;
      }
    }
  }

     /**
      * Skips label -1, labels 18 and 19, and all labels during timer segment 2. Left labels sit 2
      * pixels from the left edge and right labels 2 pixels from the right, with a box 2 pixels
      * wider than the text.
      */
     private static void drawKeyLabel(Graphics graphics, boolean leftKey, int labelId)
     {
        if ((labelId == -1) || (labelId == 18) || (labelId == 19)
            || (timer.segmentIndex == 2))
             return ;

        String label = StringTable.getString(labelId);

        int width = font.measure(label);

        int rectHeight = barHeight + 2;
        int y = screenHeight - rectHeight;
        int rectWidth = width + 2;
        int rectX = leftKey ? 2 : screenWidth - (2 + rectWidth);
        int labelX = rectX + 1;

        // Draw rectangle (at LSK or RSK position) with opening animation.
        if (timer.segmentIndex == 1)
        {
          // During segment 1 the label slides down; e.g. offset 500 of 1000 with rectHeight 16
          // moves it 8 pixels.
          y += timer.segmentOffset * rectHeight / timer.segmentLength;
        }

        // Draw opening rectangle.
        if (scene.showKeyLabels)
        {
          graphics.setColor(0x00000000);
          graphics.fillRect(rectX, y, rectWidth, barHeight);
          graphics.setColor(0x00391D0B);
          graphics.fillRect(rectX + 1, y + 1, rectWidth - 2, barHeight - 2);
        }

        font.draw(graphics, label, labelX, y + 1, Graphics.TOP | Graphics.LEFT);
     }
}
