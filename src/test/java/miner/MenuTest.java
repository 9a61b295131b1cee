/*
 * Checks the menu inside a running stage 1. The right soft key opens it and the timer stands still
 * while it is open. Its items open info screens that return to the game, and one item goes to the
 * main menu and clears the game thread. Pausing the MIDlet opens the menu and resuming closes it
 * on the same canvas.
 */
package miner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest extends GameHarness {

  static boolean menuOpen() throws Exception {
    return get(game, "showMenu");
  }

  static int timer() throws Exception {
    return get(game, "timeLeft");
  }

  @Test
  public void softKeyDuringPlayOpensTheMenuAndTheTimerStandsStill() throws Exception {
    playing(1);
    press(RIGHT_SOFT);
    assertTrue(menuOpen());
    int timer = timer();
    // 2.2 seconds covers at least two one-second timer ticks, so an unchanged timeLeft shows the
    // open menu holds the timer.
    Thread.sleep(2200);
    assertEquals(timer, timer());
    action(Canvas.UP);
    // UP from 0 wraps to 5, so this menu has six items.
    assertEquals(5, (int) (Integer) get(game, "menuIndex"));
    action(Canvas.DOWN);
    assertEquals(0, (int) (Integer) get(game, "menuIndex"));
    press(RIGHT_SOFT);
    assertFalse(menuOpen());
    // Once the menu closes, the timer must fall again within 2.5 seconds.
    waitFor(() -> timer() < timer, 2500);
    stop();
  }

  @Test
  public void menuItemsOpenTheirScreensAndBackReturnsToTheGame() throws Exception {
    playing(1);
    press(LEFT_SOFT);
    action(Canvas.DOWN);
    action(Canvas.FIRE);
    assertSame(info, screen());
    assertEquals(9, (int) (Integer) get(info, "state"));
    press(RIGHT_SOFT);
    assertSame(game, screen());
    action(Canvas.DOWN);
    press(LEFT_SOFT);
    assertEquals(8, (int) (Integer) get(info, "state"));
    press(RIGHT_SOFT);
    action(Canvas.UP);
    action(Canvas.UP);
    press(LEFT_SOFT);
    assertSame(menu, screen());
    // Leaving for the main menu also ends the game thread, so no stop() is needed here.
    assertNull(get(game, "gameThread"));
  }

  @Test
  public void pauseRequestsTheMenuAndResumeClosesItOnTheSameCanvas() throws Exception {
    playing(1);
    midlet.pauseApp();
    assertTrue(menuOpen());
    midlet.startApp();
    assertFalse(menuOpen());
    assertSame(canvas, get(midlet, "canvas"));
    assertSame(game, screen());
    stop();
  }
}
