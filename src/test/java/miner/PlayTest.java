/*
 * Plays single claw throws on stages whose game thread is stopped. Each test lays chosen items
 * with lay() and steps frames by hand, so the outcome depends on the frames alone. The tests cover
 * which item is hooked, the pull speed, the score each type adds, the mystery bag's single reward,
 * bombs and mole movement. Only the timer test leaves the thread running.
 */
package miner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest extends GameHarness {

  static int score() throws Exception {
    return get(game, "score");
  }

  static Widget sprite(int index) throws Exception {
    return ((Widget[]) get(game, "sprites"))[index];
  }

  @Test
  public void thrownClawCatchesTheNearestItemPullsAtStrengthLessWeightAndScoresIt() throws Exception {
    stoppedStage(1);
    // Both items lie straight below the claw at x 80. The one at y 110 is nearer, so it is hooked
    // first, at index 1.
    lay(new int[] {1, 80, 160, 2}, new int[] {4, 80, 110, 3});
    throwClaw();
    stepUntil(() -> (Integer) get(game, "hookedIndex") != -1);
    assertEquals(1, (int) (Integer) get(game, "hookedIndex"));
    // The pull speed is 6 less the hooked item's slowdown of 3.
    assertEquals(6 - 3, (int) (Integer) get(game, "hookSpeed"));
    throwDown();
    assertFalse(sprite(1).active);
    assertTrue(sprite(0).active);
    // Only the hooked type 4 item is taken, scoring 30. The lower item stays.
    assertEquals(30, score());
  }

  @Test
  public void doubleValueAddsFourHundredToTypesSixAndEightOnly() throws Exception {
    stoppedStage(1);
    set(game, "doubleScore", true);
    lay(new int[] {6, 80, 110, 1});
    throwDown();
    lay(new int[] {8, 80, 110, 1});
    throwDown();
    lay(new int[] {0, 80, 110, 1});
    throwDown();
    // With doubleScore set, types 6 and 8 score 1000 and 1005, while type 0 adds its plain 100.
    assertEquals(1000 + 1005 + 100, score());
  }

  @Test
  public void mysteryBagGivesOneOfItsThreeRewards() throws Exception {
    stoppedStage(1);
    lay(new int[] {5, 80, 110, 1});
    throwDown();
    int bombs = get(game, "bombCount");
    int strength = get(game, "strength");
    int money = score();
    // Counts which of the three rewards arrived: one bomb, strength 12, or money. Exactly one
    // must.
    int rewards = (bombs == 1 ? 1 : 0) + (strength == 12 ? 1 : 0) + (money > 0 ? 1 : 0);
    assertEquals(1, rewards);
    assertTrue(money == 0 || money >= 100 && money <= 1000);
  }

  @Test
  public void clawMissingEverythingComesBackEmpty() throws Exception {
    stoppedStage(1);
    // An item at x 0 is off the straight-down path, so nothing is hooked and it stays active.
    lay(new int[] {0, 0, 110, 1});
    throwDown();
    assertEquals(0, score());
    assertTrue(sprite(0).active);
  }

  @Test
  public void fireWhilePullingBlowsUpTheItemOnlyWithABombAndTheClawReturnsEmpty() throws Exception {
    stoppedStage(1);
    lay(new int[] {2, 80, 110, 4});
    throwClaw();
    stepUntil(() -> (Integer) get(game, "hookedIndex") != -1);
    // FIRE without a bomb leaves the item hooked at index 0. With one bomb, FIRE uses it up,
    // removes the item and puts the pull speed back to 6, so nothing is scored.
    action(Canvas.FIRE);
    assertEquals(0, (int) (Integer) get(game, "hookedIndex"));
    set(game, "bombCount", 1);
    action(Canvas.FIRE);
    assertFalse(sprite(0).active);
    assertEquals(0, (int) (Integer) get(game, "bombCount"));
    assertEquals(6, (int) (Integer) get(game, "hookSpeed"));
    stepUntil(() -> (Integer) get(game, "gameState") == 4);
    assertEquals(0, score());
  }

  @Test
  public void molesWalkBetweenTheirOriginAndEightyPixelsOnAndTurn() throws Exception {
    // The test relies on stage 6 laying a type 7 item. The last one found is followed.
    stoppedStage(6);
    Widget mole = null;
    for (Widget sprite : (Widget[]) get(game, "sprites")) {
      if (sprite.active && sprite.type == 7) {
        mole = sprite;
      }
    }
    int direction = mole.direction;
    boolean turned = false;
    // Over 45 frames each step moves the mole at most 4 pixels and keeps it between origin and
    // origin + 80. Its direction must flip at least once.
    for (int i = 0; i < 45; i++) {
      int x = mole.x;
      game.updateFrame();
      assertTrue(Math.abs(mole.x - x) <= 4);
      assertTrue(mole.x >= mole.origin && mole.x <= mole.origin + 80);
      turned |= mole.direction != direction;
    }
    assertTrue(turned);
  }

  @Test
  public void theTimerCountsDownEachSecondWhilePlaying() throws Exception {
    playing(1);
    assertEquals(60, (int) (Integer) get(game, "timeLeft"));
    // Going from 60 to 58 takes two one-second ticks. The 3.5 seconds allowed leave some slack.
    waitFor(() -> (Integer) get(game, "timeLeft") == 58, 3500);
    stop();
  }
}
