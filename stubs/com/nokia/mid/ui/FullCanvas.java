package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for Nokia's UI API, which the phone brings and MicroEmulator does not. A FullCanvas
 * takes the whole screen and passes the soft keys to keyPressed (-6 left, -7 right): here a
 * Canvas in full-screen mode.
 */
public abstract class FullCanvas extends Canvas {

  protected FullCanvas() {
    setFullScreenMode(true);
  }
}
