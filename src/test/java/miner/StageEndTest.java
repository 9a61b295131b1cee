/*
 * Ends stages by setting score and timeLeft directly and waiting for the game thread to leave
 * screen 1, then checks which screen follows. The cases are the clear screen, the fail screen,
 * screen 888 while no paid stage is saved, the shop on screen 2, and the last stage's end. Each
 * test deletes the PayRecord store first, so whatever SaveData saved comes only from that test.
 * The test sms Connection refuses until its accept flag is set, which lets one test show a sent
 * payment.
 */
package miner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class StageEndTest extends GameHarness {

  @Before
  public void nothingSaved() throws Exception {
    // Deleting fails when no store exists yet, and that case is ignored.
    try {
      RecordStore.deleteRecordStore("PayRecord");
    } catch (Exception e) {
      // nothing was saved yet
    }
  }

  static int gameScreen() throws Exception {
    return get(game, "screen");
  }

  /** Plays the stage up to the given score and lets the timer run out. */
  static void endStage(int level, int score) throws Exception {
    playing(level);
    set(game, "score", score);
    set(game, "timeLeft", 0);
    waitFor(() -> gameScreen() != 1, 3000);
  }

  @Test
  public void targetMetShowsTheClearScreenThenThePayScreenWhenNothingIsSaved() throws Exception {
    endStage(1, 600);
    // A score of 600 meets stage 1's target and 599 misses it (see the fail test), so this ends on
    // screen 4. With nothing saved, FIRE then leads to 888.
    assertEquals(4, gameScreen());
    assertEquals(0x20a020, pixel(88, 110));
    action(Canvas.FIRE);
    assertEquals(888, gameScreen());
  }

  @Test
  public void clearScreenGoesOnByItselfToTheShopOnceStageTwoIsPaid() throws Exception {
    // With 2 saved, the clear screen moves on to the shop by itself after a while, and the stage
    // becomes 2.
    new SaveData().saveScore(2);
    endStage(1, 600);
    waitFor(() -> gameScreen() == 2, 9000);
    assertEquals(2, (int) (Integer) get(game, "stage"));
  }

  @Test
  public void purchaseCheckAsksAgainAfterStageThreeOnlyWhenTwoIsSaved() throws Exception {
    // With 2 saved, clearing stage 3 still leads to 888. With 4 saved, it goes on to the shop.
    // Stage 2 goes to the shop once 2 is saved.
    new SaveData().saveScore(2);
    endStage(3, 1800);
    action(Canvas.FIRE);
    assertEquals(888, gameScreen());
    new SaveData().saveScore(4);
    endStage(3, 1800);
    action(Canvas.FIRE);
    assertEquals(2, gameScreen());
    endStage(2, 1200);
    action(Canvas.FIRE);
    assertEquals(2, gameScreen());
  }

  @Test
  public void targetMissedShowsTheFailScreenAndFireGoesToTheMainMenu() throws Exception {
    endStage(1, 599);
    assertEquals(5, gameScreen());
    assertEquals(0xa02020, pixel(88, 110));
    action(Canvas.FIRE);
    assertSame(menu, screen());
  }

  @Test
  public void clearingStageTwelveShowsTheCelebrationAndFireGoesToTheMainMenu() throws Exception {
    endStage(12, 10000);
    // Clearing stage 12 also ends on screen 5. The colour at 1,1 tells it apart from the fail
    // screen.
    assertEquals(5, gameScreen());
    assertEquals(0x305080, pixel(1, 1));
    action(Canvas.FIRE);
    assertSame(menu, screen());
  }

  @Test
  public void stageEndsWhenNoItemIsLeft() throws Exception {
    playing(1);
    set(game, "score", 600);
    // lay() with no items deactivates every sprite, so the stage ends on screen 4 while time is
    // still left.
    lay();
    waitFor(() -> gameScreen() == 4, 3000);
    assertTrue((Integer) get(game, "timeLeft") > 0);
  }

  @Test
  public void shopSellsEachPropOnceWhenTheScoreCoversItsPrice() throws Exception {
    new SaveData().saveScore(2);
    endStage(1, 600);
    action(Canvas.FIRE);
    assertEquals(2, gameScreen());
    int[] cost = get(game, "propCost");
    boolean[] used = get(game, "propUsed");
    action(Canvas.LEFT);
    assertEquals(2, (int) (Integer) get(game, "propSelect"));
    set(game, "score", cost[2] - 1);
    press(LEFT_SOFT);
    assertFalse(used[2]);
    assertFalse((Boolean) get(game, "doubleScore"));
    set(game, "score", 2000);
    press(LEFT_SOFT);
    // Two presses at 2000 charge the price only once, because each prop is sold once.
    press(LEFT_SOFT);
    assertTrue((Boolean) get(game, "doubleScore"));
    assertEquals(2000 - cost[2], (int) (Integer) get(game, "score"));
    // RIGHT twice moves to the other props, which give one bomb and strength 12.
    action(Canvas.RIGHT);
    press(LEFT_SOFT);
    action(Canvas.RIGHT);
    press(LEFT_SOFT);
    assertEquals(1, (int) (Integer) get(game, "bombCount"));
    assertEquals(12, (int) (Integer) get(game, "strength"));
    press(RIGHT_SOFT);
    assertEquals(1, gameScreen());
    stop();
  }

  @Test
  public void payScreenStaysUnpaidOnThisHostAndRightSoftGoesToTheMainMenu() throws Exception {
    endStage(1, 600);
    action(Canvas.FIRE);
    // The left soft key on this screen tries to pay. The sms Connection refuses while accept is
    // false, so the screen stays at 888 and loadScore reads -1.
    press(LEFT_SOFT);
    assertEquals(888, gameScreen());
    assertEquals(-1, new SaveData().loadScore());
    press(RIGHT_SOFT);
    assertSame(menu, screen());
    assertNull(get(game, "gameThread"));
  }

  @Test
  public void aSentPaymentSavesTheStageAndOpensIt() throws Exception {
    endStage(1, 600);
    action(Canvas.FIRE);
    Connection.accept = true;
    try {
      press(LEFT_SOFT);
    } finally {
      Connection.accept = false;
    }
    // Connection records the address and the payload joined by a space. After the send, stage 2 is
    // saved and play moves to the shop for stage 2.
    assertEquals("sms://916066 SUYOUR_APP_ID", Connection.sent);
    assertEquals(2, new SaveData().loadScore());
    assertEquals(2, gameScreen());
    assertEquals(2, (int) (Integer) get(game, "stage"));
    stop();
  }
}
