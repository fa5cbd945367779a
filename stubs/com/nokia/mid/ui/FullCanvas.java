/*
 * Stand-in for the vendor's full-screen canvas (com.nokia.mid.ui.FullCanvas), which no registry
 * serves: a MIDP Canvas that covers the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands still work, unlike Nokia's, whose addCommand throws.
 */
public abstract class FullCanvas extends Canvas
{
  protected FullCanvas()
  {
    setFullScreenMode(true);
  }
}
