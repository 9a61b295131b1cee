/*
 * Checks the main menu that boot leaves on screen: its first paint, how the item list opens, wraps
 * and closes, and that each of the first five items leads to the game or to an info screen in a
 * given state. Tests run in name order, so the boot test sees the menu before any other test
 * changes the screen.
 */
package miner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest extends GameHarness {

  @Test
  public void bootEndsInTheMainMenuWithTheScreensBuilt() throws Exception {
    assertSame(menu, screen());
    assertTrue(MinerCanvas.soundEnabled);
    assertTrue((Boolean) get(menu, "loaded"));
    // run() drops the frames just after it sets the menu state.
    waitFor(() -> get(menu, "frames") == null, 1000);
    // Checks the background colour near the top left and the dark orange near the bottom row.
    assertEquals(0x305080, pixel(10, 10));
    assertEquals(Resources.COLOR_DARK_ORANGE, pixel(88, canvas.height - 2));
  }

  @Test
  public void listOpensWrapsClosesAndRightSoftStartsAGame() throws Exception {
    mainMenu();
    press(LEFT_SOFT);
    assertTrue((Boolean) get(menu, "inSubMenu"));
    // UP from 0 wraps to 6, and DOWN from 6 wraps back to 0, so the list has seven items.
    action(Canvas.UP);
    assertEquals(6, (int) (Integer) get(menu, "menuIndex"));
    action(Canvas.DOWN);
    assertEquals(0, (int) (Integer) get(menu, "menuIndex"));
    press(RIGHT_SOFT);
    assertFalse((Boolean) get(menu, "inSubMenu"));
    // With the list closed, the right soft key starts a game. stop() ends its thread so the next
    // test does not share a running game.
    press(RIGHT_SOFT);
    assertSame(game, screen());
    stop();
  }

  @Test
  public void eachItemRunsItsOwnAction() throws Exception {
    // infoStates[i] is the info screen state expected after choosing item i. Index 0 is unused
    // because item 0 starts a game.
    int[] infoStates = {0, 9, 8, 6, 7};
    for (int item = 0; item < infoStates.length; item++) {
      mainMenu();
      press(LEFT_SOFT);
      for (int i = 0; i < item; i++) {
        action(Canvas.DOWN);
      }
      // Even items are chosen with FIRE and odd ones with the left soft key, so both ways of
      // choosing are covered.
      if (item % 2 == 0) {
        action(Canvas.FIRE);
      } else {
        press(LEFT_SOFT);
      }
      if (item == 0) {
        assertSame(game, screen());
        assertEquals(1, (int) (Integer) get(game, "stage"));
        stop();
      } else {
        assertSame(info, screen());
        assertEquals(infoStates[item], (int) (Integer) get(info, "state"));
      }
    }
  }
}
