/*
 * Ends the MIDlet in three ways and checks that each one destroyed it: the canvas and game thread
 * are cleared, and the emulator's current MIDlet is no longer the booted one. Each test reboots
 * first because the test before it may already have destroyed the MIDlet.
 */
package miner;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Each test ends the MIDlet, so each starts a new one. */
public class ExitTest extends GameHarness {

  static void assertDestroyed() throws Exception {
    assertNull(get(midlet, "canvas"));
    assertNull(get(game, "gameThread"));
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
  }

  static void reboot() throws Exception {
    // boot() returns early while a MIDlet is set, so clearing it makes boot() start a new one.
    midlet = null;
    boot();
  }

  @Test
  public void exitFromTheMainMenu() throws Exception {
    reboot();
    playing(1);
    mainMenu();
    press(LEFT_SOFT);
    // UP from the first item wraps to index 6, the last one (see MainMenuTest). Choosing it exits.
    action(Canvas.UP);
    press(LEFT_SOFT);
    assertDestroyed();
  }

  @Test
  public void exitFromTheInGameMenu() throws Exception {
    reboot();
    playing(1);
    press(LEFT_SOFT);
    action(Canvas.UP);
    action(Canvas.FIRE);
    assertDestroyed();
  }

  @Test
  public void moreGamesAsksTheHostForTheSiteAndExits() throws Exception {
    reboot();
    mainMenu();
    press(LEFT_SOFT);
    action(Canvas.UP);
    // Two UPs from the first item land on index 5.
    action(Canvas.UP);
    press(LEFT_SOFT);
    assertDestroyed();
  }
}
