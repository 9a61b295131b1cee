package miner;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts miner.DigGold in MicroEmulator, headless, as the host does, and drives it by keys. Each
 * test class runs in its own JVM (see pom.xml), so each gets a freshly started MIDlet.
 */
public abstract class GameHarness {
  static DigGold midlet;
  static MinerCanvas canvas;
  static SplashCanvas menu;
  static GameView game;
  static InfoScreen info;

  @BeforeClass
  public static void boot() throws Exception {
    if (midlet != null) {
      return;
    }
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "miner.DigGold"});
    midlet = (DigGold) MIDletBridge.getCurrentMIDlet();
    canvas = get(midlet, "canvas");
    menu = get(canvas, "menuScreen");
    waitFor(() -> ((Short) get(menu, "state")) == 2, 10000);
    game = get(canvas, "gameScreen");
    info = get(canvas, "infoScreen");
  }

  static final int LEFT_SOFT = -6;
  static final int RIGHT_SOFT = -7;

  /** Presses a key and waits for the host to paint what it asked, so no late paint runs beside the test's. */
  static void press(int keyCode) {
    canvas.keyPressed(keyCode);
    canvas.serviceRepaints();
  }

  static void action(int gameAction) {
    press(canvas.getKeyCode(gameAction));
  }

  static int fire() {
    return canvas.getKeyCode(Canvas.FIRE);
  }

  /** The main menu with its list closed on the first item. */
  static void mainMenu() throws Exception {
    canvas.showMenu();
    set(menu, "inSubMenu", false);
    set(menu, "menuIndex", 0);
  }

  static Object screen() throws Exception {
    return get(canvas, "currentScreen");
  }

  /** What the canvas paints now, as pixels of the host's screen size. */
  static int pixel(int x, int y) {
    Image image = Image.createImage(canvas.width, canvas.height);
    canvas.paint(image.getGraphics());
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xffffff;
  }

  /** A new game on the given stage, its thread stopped so frames can be stepped one by one. */
  static void stoppedStage(int level) throws Exception {
    playing(level);
    stop();
  }

  static void stop() throws Exception {
    waitFor(() -> (Boolean) get(game, "running"), 5000);
    game.stopThread();
  }

  /**
   * A new game on the given stage, on screen, as MinerCanvas.startGame does for stage 1. Waits for
   * its thread to run, since run() itself sets running and a stop before that would be lost.
   */
  static void playing(int level) throws Exception {
    game.startGame(level);
    canvas.setScreen(game);
    waitFor(() -> (Boolean) get(game, "running"), 5000);
  }

  /** Leaves only the given items on the ground: {type, x, y, slowdown} each. */
  static void lay(int[]... items) throws Exception {
    Widget[] sprites = get(game, "sprites");
    for (Widget sprite : sprites) {
      sprite.deactivate();
    }
    for (int i = 0; i < items.length; i++) {
      sprites[i].place(items[i][1], items[i][2], items[i][0], items[i][3]);
    }
  }

  /** Throws the claw straight down (swing position 8). */
  static void throwClaw() throws Exception {
    set(game, "swingIndex", 8);
    action(Canvas.FIRE);
  }

  static void stepUntil(Check check) throws Exception {
    for (int i = 0; i < 200 && !check.ok(); i++) {
      game.updateFrame();
    }
  }

  /** Throws the claw straight down and steps until it is back on top. */
  static void throwDown() throws Exception {
    throwClaw();
    stepUntil(() -> (Integer) get(game, "gameState") == 4);
  }

  interface Check {
    boolean ok() throws Exception;
  }

  static void waitFor(Check check, long millis) throws Exception {
    long end = System.currentTimeMillis() + millis;
    while (!check.ok()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      Thread.sleep(20);
    }
  }

  @SuppressWarnings("unchecked")
  static <T> T get(Object target, String name) throws Exception {
    return (T) field(target, name).get(target);
  }

  static void set(Object target, String name, Object value) throws Exception {
    field(target, name).set(target, value);
  }

  private static Field field(Object target, String name) throws Exception {
    for (Class<?> type = target.getClass(); ; type = type.getSuperclass()) {
      try {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
      } catch (NoSuchFieldException e) {
        if (type.getSuperclass() == null) {
          throw e;
        }
      }
    }
  }
}
