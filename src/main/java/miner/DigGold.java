/*
 * MIDlet entry point that builds the single MinerCanvas on the first startApp, then forwards later
 * resumes, pauses and destruction to it.
 */
package miner;

import javax.microedition.midlet.MIDlet;

public class DigGold extends MIDlet {
  private MinerCanvas canvas = null;
  private boolean firstStart = true;

  public void destroyApp(boolean unconditional) {
    if (this.canvas != null) {
      this.canvas.onHide();
      this.canvas = null;
    }
  }

  public void pauseApp() {
    this.canvas.onPause();
  }

  public void exitApp() {
    destroyApp(true);
    notifyDestroyed();
  }

  public void startApp() {
    // firstStart stops a startApp that follows pauseApp from building a second canvas.
    if (firstStart) {
      this.canvas = new MinerCanvas(this);
      this.canvas.onShow();
      firstStart = false;
    } else {
      this.canvas.onResume();
    }
  }
}
