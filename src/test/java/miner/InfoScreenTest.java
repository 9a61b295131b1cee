/*
 * Checks the screens reached from the main menu. The music switch is written to the record store
 * and read back by a new MinerCanvas. Items 2 to 4 paint a title bar and go back with the right
 * soft key. The text pager wraps its pages both ways. Each test starts from mainMenu() because all
 * tests share one booted MIDlet.
 */
package miner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class InfoScreenTest extends GameHarness {

  static TextPager pager() throws Exception {
    return get(info, "textPager");
  }

  @Test
  public void musicSwitchIsSavedAndAppliedAtTheNextStart() throws Exception {
    mainMenu();
    canvas.showSettings();
    press(LEFT_SOFT);
    assertFalse(MinerCanvas.soundEnabled);
    int[] values = new int[2];
    SaveData.loadRecords(1, values, new String[2]);
    // After the left soft key switches music off, both loaded values read 11.
    assertEquals(11, values[0]);
    assertEquals(11, values[1]);
    MinerCanvas.soundEnabled = true;
    // A new canvas reads the saved setting, so soundEnabled goes back to false even though it was
    // set true just above.
    new MinerCanvas(midlet);
    assertFalse(MinerCanvas.soundEnabled);
    press(LEFT_SOFT);
    assertTrue(MinerCanvas.soundEnabled);
    assertTrue(new SaveData().isSoundEnabled());
    press(RIGHT_SOFT);
    assertSame(menu, screen());
  }

  @Test
  public void helpAboutAndProductInfoShowATitleBarAndGoBack() throws Exception {
    // The title bar colour is sampled on the row at the large font's height plus 2.
    int stripe = Resources.FONT_LARGE.getHeight() + 2;
    for (int item = 2; item <= 4; item++) {
      mainMenu();
      press(LEFT_SOFT);
      for (int i = 0; i < item; i++) {
        action(Canvas.DOWN);
      }
      press(LEFT_SOFT);
      assertSame(info, screen());
      assertEquals(0xffb000, pixel(88, stripe));
      press(RIGHT_SOFT);
      assertSame(menu, screen());
    }
  }

  @Test
  public void pagesWrapBothWaysAndTheCounterFollows() throws Exception {
    mainMenu();
    canvas.showRules();
    canvas.serviceRepaints();
    // Six hundred copies of one character give text that needs more than two pages. pixel() paints
    // the canvas after each change, so the pager has been drawn before its page is read.
    pager().setText(new String(new char[600]).replace('\0', '\u4eba'));
    pixel(0, 0);
    int pages = 0;
    // The left soft key pages forward. Counting presses until the page wraps back to 1 gives the
    // page count.
    do {
      pages++;
      assertEquals(pages, pager().getCurrentPage());
      press(LEFT_SOFT);
      pixel(0, 0);
    } while (pager().getCurrentPage() != 1);
    assertTrue(pages > 2);
    // UP from page 1 wraps to the last page, and a second UP goes one page back.
    action(Canvas.UP);
    pixel(0, 0);
    assertEquals(pages, pager().getCurrentPage());
    action(Canvas.UP);
    assertEquals(pages - 1, pager().getCurrentPage());
    pixel(0, 0);
    action(Canvas.DOWN);
    assertEquals(pages, pager().getCurrentPage());
    pager().setText("");
    pixel(0, 0);
    press(RIGHT_SOFT);
    assertSame(menu, screen());
  }
}
