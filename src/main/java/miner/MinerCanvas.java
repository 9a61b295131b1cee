/*
 * Full-screen canvas that acts as the central controller. It holds the menu, info and game screens
 * and routes paint and key events to whichever one is current, using identity comparison. It also
 * owns the persisted sound setting with the background music, and it provides the shared menu and
 * footer drawing used by the screens. The MIDlet calls onShow once, then onPause, onResume and
 * onHide as the application lifecycle changes. createScreens must run before any show or startGame
 * method.
 */
package miner;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MinerCanvas extends FullCanvas {

  private static final int HIGHLIGHT_COLOR = Resources.COLOR_ORANGE;

  private static final int BUTTON_COLOR = Resources.COLOR_ORANGE;

  protected int height;

  protected int width;

  /**
   * currentScreen is compared by identity against the three screen fields in paint and keyPressed.
   */
  private Object currentScreen;

  private Display display;

  private SplashCanvas menuScreen;

  private GameView gameScreen;

  private InfoScreen infoScreen;

  private DigGold midlet;

  private boolean paused = false;

  /**
   * previousScreen holds only one step of history, so going back twice switches between the same
   * two screens.
   */
  private Object previousScreen = null;

  private boolean ready = false;

  private Image cursorImage = null;

  private SaveData settings;

  private BackgroundMusic music;

  public static boolean soundEnabled = true;

  public MinerCanvas(DigGold midlet) {
    this.currentScreen = null;
    this.gameScreen = null;
    this.menuScreen = null;
    this.infoScreen = null;
    this.display = null;
    this.midlet = null;
    this.cursorImage = null;
    // The saved sound flag is read and applied before the display is looked up, so music can begin
    // while the constructor is still running.
    this.settings = new SaveData();
    soundEnabled = settings.isSoundEnabled();
    applySoundSetting();
    this.midlet = midlet;
    this.width = getWidth();
    this.height = getHeight();
    display = Display.getDisplay(this.midlet);
    // initResources makes the menu screen current, so paint and key events have a target from the
    // start.
    initResources();
  }

  public void restorePreviousScreen() {
    if (previousScreen != null) {
      setScreen(previousScreen);
    }
  }

  public void showMenu() {
    setScreen(menuScreen);
  }

  public void toggleSound() {
    soundEnabled = !soundEnabled;
    applySoundSetting();
    settings.setSoundEnabled(soundEnabled);
  }

  public void setScreen(Object screen) {
    // The old current screen becomes the back target for restorePreviousScreen.
    this.previousScreen = this.currentScreen;
    this.currentScreen = screen;
    this.repaint();
  }

  private void fillRect(Graphics g, int color, int x, int y, int width,
                        int height) {
    g.setColor(color);
    g.fillRect(x, y, width, height);
  }

  public void drawMenu(Graphics g, String[] menu, int selection) {
    if (menu == null) {
      return;
    }
    g.setFont(Resources.FONT_DEFAULT);
    int fontHeight = g.getFont().getHeight();
    int itemCount = menu.length;
    // Example with width 176, height 208, font height 14 and 4 items: menuWidth 122, lineHeight
    // 15, menuHeight 60, menuX (176-122-6)/2 = 24, menuY (208-60-14-6)/2 = 64.
    int menuWidth = 2 * width / 3 + 5;
    int lineHeight = fontHeight + 1;
    int menuHeight = itemCount * lineHeight;
    int menuX = (width - menuWidth - 6) / 2;
    int menuY = (height - menuHeight - fontHeight - 6) / 2;
    // Three nested rectangles are drawn: a 3-pixel orange border, a black edge, then the white
    // panel holding the items.
    fillRect(g, BUTTON_COLOR, menuX, menuY, menuWidth + 6, menuHeight + 6);
    fillRect(g, Resources.COLOR_BLACK, menuX + 2, menuY + 2, menuWidth + 2, menuHeight + 3);
    fillRect(g, Resources.COLOR_WHITE, menuX + 3, menuY + 3, menuWidth, menuHeight);
    int textX = menuX + 6;
    int textY = menuY + 5;
    for (int i = 0; i < itemCount; ++i) {
      // The selected row gets a highlight bar and a filled circle, with the cursor image drawn on
      // top; labels start 25 pixels in to leave room for it.
      if (i == selection) {
        fillRect(g, HIGHLIGHT_COLOR, textX - 3, textY - 2, menuWidth,
                    lineHeight);
        g.setColor(Resources.COLOR_DARK_ORANGE);
        g.fillArc(textX + 1, textY - 1, lineHeight - 2, lineHeight - 2,
                     0, 360);
        g.drawImage(this.cursorImage, textX + 1, textY - 1,
                       Graphics.LEFT | Graphics.TOP);
      }
      g.setColor(Resources.COLOR_BLACK);
      g.drawString(menu[i], textX + 25, textY, Graphics.LEFT | Graphics.TOP);
      textY += lineHeight;
    }
  }

  public void drawFooter(Graphics g, int color, String leftLabel,
                         String rightLabel) {
    g.setFont(Resources.FONT_DEFAULT);
    int fontHeight = g.getFont().getHeight();
    int rightLabelWidth = g.getFont().stringWidth(rightLabel);
    g.setColor(color);
    // The bar spans the full width and is fontHeight + 4 pixels tall at the bottom of the screen.
    g.fillRect(0, height - fontHeight - 4, width, fontHeight + 4);
    g.setColor(Resources.COLOR_BLACK);
    g.drawString(leftLabel, 1, height - fontHeight - 1, Graphics.LEFT
                                                                  |
                                                                  Graphics.TOP);
    // The right label is placed by its measured width, so it ends 4 pixels from the right edge.
    g.drawString(rightLabel, width - rightLabelWidth - 4,
                 height - fontHeight - 1, Graphics.LEFT | Graphics.TOP);
  }

  public void exitGame() {
    midlet.exitApp();
  }

  private void initResources() {
    this.menuScreen = new SplashCanvas(this);
    setScreen(menuScreen);

    try {
      // A failed load leaves cursorImage null and is only logged.
      cursorImage = Resources.loadImage("g1.png");
    } catch (Exception e) {
      System.out.println("error loading the select image");
    }

  }

  /**
   * The info and game screens exist only after this runs. showAbout, showRules, showProductInfo,
   * showSettings, startGame and setGameImage all depend on it.
   */
  protected void createScreens() {
    this.infoScreen = new InfoScreen(this);
    this.gameScreen = new GameView(this);
  }

  public void openWebsite() {
    try {
      // The game exits only if platformRequest returns normally; a ConnectionNotFoundException
      // leaves it running.
      midlet.platformRequest("http://wap.game.example");
      exitGame();
    } catch (ConnectionNotFoundException ex) {
    }
  }

  public void keyPressed(int keyCode) {
    if (currentScreen == gameScreen) {
      this.gameScreen.onKeyPressed(keyCode);
    } else if (currentScreen == menuScreen) {
      this.menuScreen.keyPressed(keyCode);
    } else if (currentScreen == infoScreen) {
      this.infoScreen.handleKey(keyCode);
    }
  }

  public void keyReleased(int keyCode) {
  }

  protected void onShow() {
    this.menuScreen.start();
    this.display.setCurrent(this);
  }

  public int mapKey(int keyCode) {
    // Both select codes map to left soft and all three back codes map to right soft; any other key
    // becomes its game action.
    if (keyCode == Resources.KEY_LEFT_SOFT || keyCode == Resources.KEY_SELECT
        || keyCode == Resources.KEY_SELECT_NEG) {
      return Resources.KEY_LEFT_SOFT;
    } else if (keyCode == Resources.KEY_BACK || keyCode == Resources.KEY_BACK_NEG
               || keyCode == Resources.KEY_RIGHT_SOFT) {
      return Resources.KEY_RIGHT_SOFT;
    } else {
      return getGameAction(keyCode);
    }
  }

  protected void paint(Graphics graphics) {
    if (currentScreen == gameScreen) {
      this.gameScreen.renderScene(graphics);
    } else if (currentScreen == menuScreen) {
      this.menuScreen.paint(graphics);
    } else if (currentScreen == infoScreen) {
      this.infoScreen.draw(graphics);
    }
  }

  /**
   * Called from pauseApp to stop the music and ask the game screen, once it exists, to show its
   * menu.
   */
  public void onPause() {
    // music exists at this point, because the constructor's applySoundSetting call creates it.
    music.stop();
    if (gameScreen != null) {
      gameScreen.requestMenu();
    }
  }

  public void applySoundSetting() {
    // The player is created on the first call and reused afterwards, so toggling sound never
    // builds a second player.
    if (music == null) {
      music = new BackgroundMusic();
    }
    if (soundEnabled) {
      music.play();
    } else {
      music.stop();
    }
  }

  protected void onHide() {
    // Called from destroyApp; stopping the game thread here ends game updates before the MIDlet is
    // destroyed.
    this.infoScreen = null;
    if (gameScreen != null) {
      this.gameScreen.stopThread();
    }
  }

  public void onResume() {
    applySoundSetting();
    if (gameScreen != null) {
      this.gameScreen.closeMenu();
    }
  }

  protected void setGameImage(Image image) {
    // Requires createScreens to have run, since gameScreen is null until then.
    gameScreen.setBackdrop(image);
  }

  public void showAbout() {
    infoScreen.setState(7);
    setScreen(infoScreen);
  }

  public void showRules() {
    infoScreen.setState(8);
    setScreen(infoScreen);
  }

  public void showProductInfo() {
    infoScreen.setState(6);
    setScreen(infoScreen);
  }

  public void showSettings() {
    infoScreen.setState(9);
    setScreen(infoScreen);
  }

  public void startGame() {
    // The game is started before it becomes current, so the first repaint shows a running game.
    gameScreen.startGame(1);
    setScreen(gameScreen);
  }
}
