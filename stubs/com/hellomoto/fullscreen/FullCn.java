/*
 * Stand-in for the vendor's full-screen canvas (com.hellomoto.fullscreen.FullCn), which no
 * registry serves: a plain MIDP Canvas, so the game's canvas runs in MicroEmulator.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas
{
}
