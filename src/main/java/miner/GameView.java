/*
 * Runs a stage-based hook game on a canvas host, with a thread in run that ticks the timer,
 * advances the game and repaints about every 150 ms during play. The screen field picks what the
 * thread updates, what renderScene draws and which handler onKeyPressed uses: 1 is play, 2 the
 * shop, 4 a cleared stage, 5 the end bubbles or failure, and 888 a notice. During play, gameState
 * cycles the claw through swinging (4), extending (1) and retracting (0). collectItem adds item
 * values to score, which carries over between stages and must reach a cumulative target per stage.
 * startGame must come first, since it resets, sets up a stage and starts the thread; stopThread
 * ends the thread by clearing running and joining it.
 */
package miner;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameView implements Runnable {
   /**
    * One tip per shop prop, indexed by propSelect; drawShop splits each at its single '&' into two
    * lines.
    */
   private static final String[] tips = new String[]{"按5键/控制杆键，可以炸毁&拉起的物品。", "提升角色的力量，减少拉起&物品所需的时间。", "提高下一关拉起的宝石的价&值，每个分数增加400。"};
   public static final int TICKS_PER_SCORE = 10;
   /**
    * Text-box state shared by layoutText, drawTextBox and the scroll methods; lines stays null
    * until layoutText first runs.
    */
   int lineCount;
   boolean needsLayout;
   int firstLine;
   String[] lines;
   String lastText;
   int linesPerPage;
   int boxWidth;
   int boxHeight;
   private static final int LEVEL_MIN = 1;
   public static final int STAGE_ZERO = 0;
   public static final int STATE_NONE = 5;
   public static final int PHASE_RUN = 3;
   public static final int PHASE_COUNT = 2;
   private final String[] menuItems;
   private int screen;
   private int[][] diamondPos;
   private static final int TOP_PAD = 4;
   private static final int FRAME_TOTAL = 5;
   private Image backdrop;
   /**
    * Per swing step (0 to 16), the offset from the claw image to the point where the rope is tied;
    * updateHook subtracts it from the pivot, and drawHookLine adds it back as the rope's end.
    */
   private static final int[][] anchorOffsets = new int[][]{{3, 7}, {3, 7}, {3, 7}, {3, 7}, {4, 7}, {4, 7}, {6, 7}, {6, 7}, {8, 7}, {12, 7}, {12, 7}, {13, 7}, {13, 7}, {13, 7}, {13, 7}, {13, 7}, {13, 7}};
   /**
    * Per swing step, the point on the claw where a hooked item is held; updateHook centres the
    * item horizontally on it.
    */
   private static final int[][] handOffsets = new int[][]{{10, 9}, {10, 9}, {9, 11}, {9, 11}, {8, 12}, {8, 12}, {8, 14}, {8, 14}, {8, 14}, {8, 13}, {8, 13}, {8, 12}, {8, 12}, {7, 11}, {7, 11}, {6, 9}, {6, 9}};
   /**
    * Per swing step, {x offset, y offset, width} of the claw's catch box; its height is 18 minus
    * the y offset.
    */
   private static final int[][] hookOffsets = new int[][]{{2, 2, 12}, {2, 2, 12}, {2, 0, 13}, {2, 0, 13}, {2, 6, 13}, {2, 6, 13}, {0, 7, 17}, {0, 7, 17}, {0, 8, 18}, {0, 8, 18}, {0, 6, 18}, {0, 6, 18}, {2, 5, 12}, {2, 5, 12}, {1, 3, 13}, {1, 3, 13}, {2, 0, 12}, {2, 0, 12}};
   private static final int MARGIN = 20;
   private static final int HOOK_LIMIT = 12;
   private static final int TOP_LIMIT = 14;
   public static final int ITEM_COUNT = 6;
   /**
    * Sine and cosine scaled by 10000 in 10-degree steps from 10 to 170 degrees, so index 8 points
    * straight down (cos 0, sin 10000).
    */
   private static final int[] sinTable = new int[]{1736, 3420, 5000, 6427, 7660, 8660, 9396, 9848, 10000, 9848, 9396, 8660, 7660, 6427, 5000, 3420, 1736};
   private static final int[] cosTable = new int[]{9848, 9396, 8660, 7660, 6427, 5000, 3420, 1736, 0, -1736, -3420, -5000, -6427, -7660, -8660, -9396, -9848};
   private static final int ANGLE_STEPS = 17;
   /**
    * Maps a swing step to one of the nine frames in the claw image strip, from frame 8 at step 0
    * down to frame 0 at step 16.
    */
   private static final int[] clipFrames = new int[]{8, 8, 7, 7, 6, 6, 5, 5, 4, 3, 3, 2, 2, 1, 1, 0, 0};
   /**
    * Index 0 is the base throw and pull speed; index 2 is the strength a mystery-bag reward
    * grants.
    */
   private static final int[] hookSpeeds = new int[]{6, 9, 12};
   public static final int ITEM_SMALL = 1;
   public static final int ITEM_ROCK = 4;
   public static final int ITEM_MOLE = 7;
   public static final int ITEM_SUPER = 8;
   public static final int ITEM_BAG = 9;
   private static final int SPRITE_SLOTS = 25;
   public static final int STAGE_WIN = 13;
   public static final int STAGE_CLEAR = 11;
   public static final int LEVEL_COUNT = 12;
   private static final int MOVE_RANGE = 80;
   private static final int MOVE_LEFT = 2;
   private static final int PROP_COUNT = 3;
   /**
    * One layout per level, each row {type, x, y}; setupStage adds 10 to y and uses the rows in
    * order to fill the first sprite slots. The largest level has 16 rows, within the 25 slots.
    */
   private static final int[][][] levelLayouts = new int[][][]{{{3, 28, 66}, {3, 28, 134}, {4, 91, 122}, {2, 4, 92}, {2, 126, 135}, {1, 39, 169}, {0, 132, 72}, {0, 61, 111}, {5, 145, 94}}, {{3, 31, 74}, {3, 113, 116}, {4, 70, 135}, {2, 26, 158}, {2, 134, 107}, {1, 13, 110}, {0, 101, 78}, {0, 61, 111}, {5, 107, 166}}, {{3, 105, 106}, {3, 80, 141}, {4, 40, 94}, {2, 122, 114}, {2, 16, 159}, {1, 9, 67}, {1, 125, 168}, {0, 101, 78}, {0, 63, 130}, {5, 8, 104}, {5, 141, 79}, {6, 99, 163}}, {{3, 111, 82}, {3, 54, 110}, {3, 93, 155}, {4, 24, 73}, {4, 138, 127}, {2, 10, 155}, {1, 138, 88}, {1, 129, 170}, {0, 94, 109}, {0, 64, 135}, {5, 15, 109}, {6, 105, 132}, {6, 79, 184}}, {{3, 130, 71}, {3, 15, 83}, {3, 96, 134}, {4, 60, 126}, {4, 142, 123}, {2, 66, 160}, {1, 19, 112}, {1, 18, 158}, {0, 38, 73}, {0, 52, 97}, {0, 100, 92}, {0, 114, 120}, {5, 141, 166}, {6, 135, 99}, {6, 122, 156}}, {{3, 102, 121}, {3, 64, 136}, {4, 61, 88}, {4, 143, 95}, {2, 134, 148}, {1, 137, 57}, {1, 30, 172}, {0, 16, 64}, {0, 22, 83}, {0, 106, 80}, {5, 86, 175}, {6, 22, 153}, {6, 124, 140}, {7, 9, 120}}, {{3, 32, 79}, {3, 89, 146}, {4, 59, 111}, {2, 24, 169}, {2, 111, 160}, {1, 147, 121}, {0, 17, 66}, {0, 130, 67}, {0, 101, 118}, {5, 0, 95}, {6, 27, 128}, {6, 124, 140}, {7, 99, 93}, {7, 10, 149}}, {{3, 78, 89}, {3, 149, 83}, {3, 61, 146}, {4, 24, 69}, {4, 107, 145}, {2, 0, 121}, {2, 30, 161}, {2, 130, 158}, {1, 88, 115}, {1, 137, 109}, {0, 114, 79}, {0, 57, 87}, {0, 54, 115}, {0, 81, 160}, {5, 3, 91}, {5, 95, 177}}, {{3, 39, 111}, {3, 127, 119}, {4, 51, 157}, {4, 110, 156}, {2, 134, 169}, {1, 32, 133}, {0, 130, 67}, {0, 43, 96}, {0, 92, 122}, {5, 18, 177}, {6, 9, 140}, {6, 102, 141}, {6, 74, 185}, {6, 154, 128}, {7, 0, 74}, {7, 102, 100}}, {{3, 65, 100}, {3, 143, 125}, {4, 107, 145}, {2, 131, 151}, {2, 34, 169}, {1, 0, 149}, {0, 56, 72}, {0, 85, 172}, {5, 140, 93}, {5, 14, 120}, {6, 114, 95}, {6, 88, 147}, {7, 94, 71}, {7, 0, 88}, {7, 56, 123}}, {{3, 24, 72}, {3, 81, 114}, {4, 123, 69}, {4, 34, 143}, {2, 132, 94}, {2, 45, 168}, {1, 0, 149}, {0, 36, 89}, {0, 124, 144}, {5, 75, 139}, {8, 2, 112}, {8, 103, 163}}, {{3, 89, 78}, {3, 138, 119}, {4, 21, 93}, {4, 109, 150}, {2, 133, 154}, {1, 13, 174}, {0, 25, 73}, {0, 137, 73}, {0, 73, 106}, {5, 50, 147}, {8, 93, 96}, {8, 3, 124}, {8, 58, 184}}};
   private static final int[] levelTimes = new int[]{60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60};
   private MinerCanvas host;
   private int score;
   private int timeLeft;
   private int stage = 0;
   private int gameScore;
   private Random random;
   private boolean running;
   private boolean showMenu;
   private static final int LOOP_DELAY = 150;
   private Thread gameThread;
   private int reward;
   private Image[] itemImages;
   private Image[] propImages;
   private Image shopImage;
   private int propSelect;
   private int[] propCost;
   private Image[] btnImages;
   private Image[] icons;
   private boolean[] propUsed;
   private int hookedIndex;
   private int hookLength;
   private int strength;
   private int bombCount;
   private int rewardType;
   private int hookSpeed;
   private Widget[] sprites;
   private Widget minerSprite;
   private Widget clawSprite;
   private Image clipImage;
   private Image effectImage;
   private boolean effectActive;
   private boolean hookHit;
   private Widget hookFx;
   private int swingIndex;
   private int swingDir;
   private Image background;
   private Image playerImage;
   private int gameState;
   private Image[] endImages;
   private int autoDelay;
   private int menuIndex;
   /**
    * Per item type, the amount subtracted from strength to give the pull speed; the 0 for type 5
    * makes setupStage pick a random 1 to 3.
    */
   private static final int[] itemSlowdowns = new int[]{1, 2, 4, 2, 3, 0, 1, 1, 1};
   private int animFrame;
   /**
    * Cumulative score target for each stage, indexed by stage - 1; since score is never reset
    * between stages, stage 2 needs 1200 in total, not 1200 more.
    */
   private static final int[] scoreToNext = new int[]{600, 1200, 1800, 2400, 3200, 4000, 4800, 5600, 6600, 7600, 8800, 10000};
   private int[] anchorPos;
   private int bubbles[][][];
   /**
    * Position where loadImages places the miner sprite.
    */
   private static final int[] anchorStart = new int[]{66, 43};
   private final int screenWidth;
   private final int screenHeight;
   private boolean doubleScore;
   private Image[] numImages;
   private SaveData saveStore;

   /**
    * Score per item type, indexed by Widget.type; type 5 is worth 0 here because collectItem gives
    * it a random reward instead.
    */
   private static final int[] itemValues = new int[]{100, 250, 500, 10, 30, 0, 600, 5, 605};
   /**
    * Width and height per item type, used for hook collision and for centring a held item on the
    * claw.
    */
   private static final int[][] itemSizes = new int[][]{{15, 13}, {29, 27}, {42, 39}, {18, 16}, {22, 22}, {21, 23}, {12, 12}, {21, 22}, {21, 22}};

   public GameView(MinerCanvas host) {
      this.animFrame = 0;
      this.menuIndex = 0;
      this.gameScore = 0;
      this.score = 0;
      this.timeLeft = 0;
      // Seeded from the clock, so item walks, swing starts, shop prices and bag rewards differ
      // between runs.
      this.random = new Random(System.currentTimeMillis());
      this.running = false;
      this.showMenu = false;
      this.screen = 0;
      this.gameThread = null;
      this.itemImages = null;
      this.propImages = null;
      this.shopImage = null;
      this.btnImages = null;
      this.icons = null;
      this.numImages = null;
      this.endImages = null;
      this.clipImage = null;
      this.effectImage = null;
      this.background = null;
      this.playerImage = null;
      this.backdrop = null;
      this.propSelect = 0;
      this.propCost = new int[PROP_COUNT];
      this.propUsed = new boolean[PROP_COUNT];
      this.hookedIndex = -1;
      this.hookLength = 0;
      this.bombCount = 0;
      this.strength = 10;
      this.doubleScore = false;
      this.sprites = new Widget[SPRITE_SLOTS];
      this.minerSprite = null;
      this.clawSprite = null;
      this.hookFx = null;
      this.effectActive = false;
      this.hookHit = false;
      this.rewardType = 13;
      this.reward = 0;
      this.hookSpeed = 6;
      this.autoDelay = 0;
      this.swingIndex = 0;
      this.swingDir = 0;
      this.gameState = 4;
      // Fixed pivot of the rope; every claw position in updateHook is measured from this point.
      this.anchorPos = new int[]{88, 49};
      // Five rows of eight end-screen images, each {x, y, image index}, filled by generateBubbles.
      this.bubbles = new int[5][8][3];
      this.diamondPos = new int[5][2];
      this.menuItems = new String[]{"主菜单", "游戏设置", "游戏帮助", "产品信息", "关于我们", "退出游戏"};
      this.lastText = "";
      this.saveStore = new SaveData();
      this.host = host;
      // The screen size is copied from the host before loadImages, and it is used later to reset
      // clips and to lay out the shop and end screens.
      this.screenWidth = host.width;
      this.screenHeight = host.height;

      this.loadImages();
   }

   public boolean hasMoreLines() {
      // Requires lines to be non-null, so layoutText must have run at least once.
      return this.firstLine + this.linesPerPage < this.lines.length;
   }

   public boolean hasPrevLines() {
      return this.firstLine > 0;
   }

   public void scrollDown() {
      if (this.firstLine + this.linesPerPage < this.lines.length) {
         ++this.firstLine;
      }

   }

   public void drawTextBox(Graphics g, String text, int x, int y, int width, int height) {
      this.layoutText(g, text, x, y, width, height);
      g.setClip(x, y, width, height);

      // Draws from firstLine for up to linesPerPage + 1 lines; each line advances y by the font
      // height plus 2, the same step layoutText uses to compute linesPerPage.
      for(int line = this.firstLine; line < this.lines.length && line < this.firstLine + this.linesPerPage + 1; ++line) {
         g.drawString(this.lines[line], x, y, Graphics.TOP | Graphics.LEFT);
         y += g.getFont().getHeight() + 2;
      }

      g.setClip(0, 0, 520, 520);
   }

   public void resetScroll() {
      // Forces the next layout and scrolls back to the top; layoutText calls this only when the
      // text changes.
      this.needsLayout = true;
      this.firstLine = 0;
      this.lineCount = 0;
   }

   // Splits the text into lines at '^' and wherever a line would reach the box width.
   public void layoutText(Graphics g, String text, int x, int y, int width, int height) {
      String padded;
      // A trailing space is added so the loop always reaches a final character, and the real last
      // character is never dropped by the substring ending at pos.
      if (text == null) {
         padded = " ";
      } else {
         padded = text + " ";
      }

      // Layout is redone only when the text differs from last time, so repainting the same text
      // every frame keeps the scroll position.
      if (this.lastText.compareTo(padded) != 0) {
         this.lastText = padded;
         this.resetScroll();
         this.boxWidth = width;
         this.boxHeight = height;
         String[] parts = new String[100];
         int start = 0;
         int count = 0;
         // For example, a 16-pixel font and a 200-pixel box give 200 / 18 = 11 full lines per
         // page.
         this.linesPerPage = height / (g.getFont().getHeight() + 2);

         // The loop stops at 99 lines, which keeps count + 1 within the 100-slot parts array.
         for(int pos = 0; pos < padded.length() && count <= 98; ++pos) {
            String part;
            if (padded.charAt(pos) == '^') {
               part = padded.substring(start, pos);
               start = pos + 1;
               parts[count++] = part;
            } else if (pos == padded.length() - 1) {
               part = padded.substring(start, pos);
               // If the final piece is too wide, its last character is moved onto a line of its
               // own.
               if (g.getFont().stringWidth(part) >= width) {
                  parts[count++] = padded.substring(start, pos - 1);
                  parts[count++] = padded.substring(pos - 1, pos);
                  break;
               }

               parts[count++] = part;
               break;
            } else {
               part = padded.substring(start, pos);
               // When the text up to pos reaches the width, the line ends one character earlier,
               // and that character starts the next line; with width 150 and "abcdef" hitting 150
               // at pos 5, the line is "abcd" and the next one starts at 'e'.
               if (g.getFont().stringWidth(part) >= width) {
                  part = padded.substring(start, pos - 1);
                  start = pos - 1;
                  parts[count++] = part;
               }
            }
         }

         // The old array is emptied and dropped before the new one is built, and the collector is
         // asked to run, which keeps the peak memory low.
         if (this.lines != null) {
            for(int index = 0; index < this.lines.length; ++index) {
               this.lines[index] = null;
            }

            this.lines = null;
            System.gc();
         }

         if (this.lines == null) {
            this.lines = new String[count];

            for(int index = 0; index < this.lines.length; ++index) {
               this.lines[index] = parts[index];
            }
         }

         this.lineCount = count;
         if (parts != null) {
            for(int index = 0; index < parts.length; ++index) {
               parts[index] = null;
            }

            parts = null;
            System.gc();
         }

      }
   }

   public void scrollUp() {
      if (this.firstLine > 0) {
         --this.firstLine;
      }

   }

   private void handleEndKey(int keyCode) {
      // Only FIRE is handled on the end screen; it stops the game thread and returns to the host
      // menu.
      int action = this.host.getGameAction(keyCode);
      if (action == Canvas.FIRE) {
         this.stopThread();
         this.host.showMenu();
      }

   }

   private void handleMenuKey(int keyCode) {
      if (keyCode == Resources.KEY_RIGHT_SOFT) {
         this.closeMenu();
      } else {
         int action = this.host.getGameAction(keyCode);
         // The left soft key selects the item, just as FIRE does.
         if (keyCode == Resources.KEY_LEFT_SOFT) {
            action = Canvas.FIRE;
         }

         int itemCount = this.menuItems.length;
         switch (action) {
            case Canvas.UP:
               // Adding itemCount - 1 instead of subtracting 1 keeps the index non-negative, so UP
               // from item 0 wraps to item 5.
               this.menuIndex = (this.menuIndex + itemCount - 1) % itemCount;
               this.host.repaint();
               break;
            case Canvas.DOWN:
               this.menuIndex = (this.menuIndex + 1) % itemCount;
               this.host.repaint();
               break;
            case Canvas.FIRE:
               this.handleMenuSelect(this.menuIndex);
         }

      }
   }

   private void handleResultKey(int keyCode) {
      int action = this.host.mapKey(keyCode);
      // The host's mapKey result scrolls the notice text: 1 moves up one line and 6 moves down one
      // line.
      if (action == 1) {
         if (this.hasPrevLines()) {
            this.scrollUp();
         }
      } else if (action == 6 && this.hasMoreLines()) {
         this.scrollDown();
      }

      // The raw soft-key codes are handled here. -6 calls SmsSender.sendDefault, and a 0 result
      // saves stage + 1 so that later checks in onKeyPressed and updateFrame let the player pass.
      // It then sets up the next stage and opens the shop. -7 returns to the host menu.
      if (keyCode == -6) {
         SmsSender sender = new SmsSender();
         if (sender.sendDefault() == 0) {
            this.saveStore.saveScore(this.stage + 1);
            this.startStage(this.stage + 1);
            this.randomizeProps();
            this.setScreen(2);
         }
      } else if (keyCode == -7) {
         this.stopThread();
         this.host.showMenu();
         this.showMenu = false;
      }

   }

   private void handleGameKey(int keyCode) {
      // Either soft key opens the in-game menu overlay instead of acting on the hook.
      if (keyCode == Resources.KEY_RIGHT_SOFT || keyCode == Resources.KEY_LEFT_SOFT) {
         this.requestMenu();
         return;
      }

      int action = this.host.getGameAction(keyCode);
      if (action == Canvas.FIRE) {
         // FIRE launches the claw while it swings, or uses a bomb while it pulls an item back; it
         // has no effect while the claw is extending.
         if (this.gameState == 4) {
            this.gameState = 1;
            // Every throw goes out at base speed 6. strength only governs the pull back.
            this.hookSpeed = hookSpeeds[0];
         } else if (this.gameState == 0 && this.bombCount > 0 && this.hookedIndex != -1) {
            // blow up the item on the hook
            --this.bombCount;
            // The item is deactivated in place, and the blast effect is drawn at the claw's
            // current position.
            this.sprites[this.hookedIndex].deactivate();
            this.effectActive = true;
            this.hookFx.frame = 0;
            this.hookFx.frameTicks = 0;
            this.hookFx.x = this.clawSprite.x;
            this.hookFx.y = this.clawSprite.y;
            // The emptied hook returns at full strength. gameState stays 0, so it keeps
            // retracting.
            this.hookSpeed = this.strength;
            this.hookedIndex = -1;
         }
      }

   }

   private void handleShopKey(int keyCode) {
      // The left soft key buys the selected prop, and the right soft key starts the stage that was
      // already set up when the shop opened.
      if (keyCode == Resources.KEY_LEFT_SOFT) {
         this.buyProp();
      } else if (keyCode == Resources.KEY_RIGHT_SOFT) {
         this.setScreen(1);
      } else {
         int action = this.host.getGameAction(keyCode);
         switch (action) {
            case Canvas.LEFT:
               // Same wrap as the menu: LEFT from slot 0 goes to slot 2.
               this.propSelect = (this.propSelect + PROP_COUNT - 1) % PROP_COUNT;
               this.host.repaint();
               break;
            case Canvas.RIGHT:
               this.propSelect = (this.propSelect + 1) % PROP_COUNT;
               this.host.repaint();
         }
      }

   }

   // Called when the hook is back at the top: collects what it carries.
   private void collectItem() {
      if (this.hookedIndex != -1) {
         // The hookFx widget is reused for the collect effect at a fixed spot near the top of the
         // screen; drawGame shows the reward icon on its last frame.
         this.hookHit = true;
         this.hookFx.frame = 0;
         this.hookFx.frameTicks = 0;
         this.hookFx.x = 38;
         this.hookFx.y = 10;
         Widget caught = this.sprites[this.hookedIndex];
         // The item is deactivated before scoring, so isStageOver sees it as gone on the next
         // frame.
         caught.deactivate();
         this.hookedIndex = -1;
         int value = 0;
         if (caught.type == 5) {
            // mystery bag: random reward
            this.rewardType = 11 + Math.abs(this.random.nextInt()) % 3;
            // 11 adds a bomb, 12 raises strength to 12 until setupStage resets it, and 13 gives
            // money. The first two return without touching reward, which drawGame shows only for
            // 13.
            switch (this.rewardType) {
               case 11:
                  ++this.bombCount;
                  return;
               case 12:
                  this.setStrength(hookSpeeds[2]);
                  return;
               case 13:
                  // The money reward is 100 plus a random amount below 301, 601 or 901, with the
                  // limit picked at random, giving 100 to 400, 100 to 700 or 100 to 1000.
                  int[] limits = new int[]{301, 601, 901};
                  int pick = Math.abs(this.random.nextInt()) % 3;
                  value = 100 + Math.abs(this.random.nextInt()) % limits[pick];
                  this.reward = value;
                  this.score += value;
               default:
            }
         } else {
            this.rewardType = 13;
            value = itemValues[caught.type];
            // The shop's third prop adds 400 only to types 6 and 8, so a type 6 item is worth 1000
            // instead of 600.
            if (this.doubleScore && (caught.type == 6 || caught.type == 8)) {
               value += 400;
            }

            this.reward = value;
            this.score += value;
         }
      }

   }

   private void checkHookCollision() {
      if (this.gameState == 1) {
         // The catch box is checked only while the claw extends, so a retracting or swinging claw
         // never picks up a second item. For example, at swing step 8 the box is 18 by 10, placed
         // 8 pixels below the claw's corner.
         int[] offset = hookOffsets[this.swingIndex];
         int hookX = this.clawSprite.x + offset[0];
         int hookY = this.clawSprite.y + offset[1];
         int hookWidth = offset[2];
         int hookHeight = 18 - offset[1];

         // The first active sprite whose box overlaps wins, so when items overlap, the lower slot
         // index is hooked.
         for(int index = 0; index < SPRITE_SLOTS; ++index) {
            Widget sprite = this.sprites[index];
            if (sprite.active) {
               int itemWidth = itemSizes[sprite.type][0];
               int itemHeight = itemSizes[sprite.type][1];
               if (this.overlaps(hookX, hookY, hookWidth, hookHeight, sprite.x, sprite.y, itemWidth, itemHeight)) {
                  this.hookedIndex = index;
                  this.gameState = 0;
                  // Pull speed is strength minus the item's slowdown. strength is at least 6
                  // and slowdowns are at most 4, so the hook always comes back. For example, 6 - 4
                  // = 2 pixels per frame for type 2.
                  this.hookSpeed = this.strength - sprite.slowdown;
                  return;
               }
            }
         }

      }
   }

   private boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      // The comparisons are strict, so boxes that only share an edge do not overlap: for a box at
      // x 0, width 10, and another at x 10, 10 - 0 < 10 fails.
      return x1 - x2 < w2 && x2 - x1 < w1 && y1 - y2 < h2 && y2 - y1 < h1;
   }

   public boolean isStageOver() {
      // At 0 seconds left the stage is over whatever items remain.
      if (this.timeLeft == 0) {
         return true;
      } else {
         for(int index = 0; index < SPRITE_SLOTS; ++index) {
            if (this.sprites[index].active) {
               return false;
            }
         }

         return true;
      }
   }

   public boolean canAdvanceStage() {
      // Requires stage to be at least 1; for example, stage 1 needs a score of 600 or more.
      return this.score >= scoreToNext[this.stage - 1];
   }

   private void buyProp() {
      // Each prop can be bought once per shop visit, and only when the score covers its price; the
      // price is taken from score, so buying lowers the total counted toward the stage target.
      if (!this.propUsed[this.propSelect] && this.score >= this.propCost[this.propSelect]) {
         this.score -= this.propCost[this.propSelect];
         this.propUsed[this.propSelect] = true;
         switch (this.propSelect) {
            case 0:
               ++this.bombCount;
               break;
            case 1:
               // Raises both pull speed and the speed of an empty claw's return, for example from
               // 6 to 12, until the next setupStage resets it.
               this.strength += 6;
               break;
            case 2:
               // Only the type 6 and type 8 bonus in collectItem reads this.
               this.doubleScore = true;
               break;
            default:
               break;
         }

         this.host.repaint();
      }

   }

   private void drawHookLine(Graphics g, int fromX, int fromY) {
      Image clip = this.clipImage;
      // The claw image is a strip of nine equal frames; the clip window shows the one for the
      // current swing step.
      int frame = clipFrames[this.swingIndex];
      int frameWidth = clip.getWidth() / 9;
      int frameHeight = clip.getHeight();
      int[] anchor = anchorOffsets[this.swingIndex];
      int clawX = this.clawSprite.x;
      int clawY = this.clawSprite.y;
      // The claw is skipped while its x is past the right edge, but the rope line is still drawn.
      if (clawX < this.screenWidth) {
         g.setClip(clawX, clawY, frameWidth, frameHeight);
         g.drawImage(clip, clawX - frame * frameWidth, clawY, Graphics.TOP | Graphics.LEFT);
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
      }

      g.setColor(Resources.COLOR_BLACK);
      // The rope runs from the pivot to the tie point given by anchorOffsets for the current swing
      // step.
      g.drawLine(fromX, fromY, this.clawSprite.x + anchor[0], this.clawSprite.y + anchor[1]);
   }

   private void drawFail(Graphics g) {
      this.drawGame(g);
      Image end = this.endImages[1];
      g.drawImage(end, (this.screenWidth - end.getWidth()) / 2, (this.screenHeight - end.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
   }

   private void drawGame(Graphics g) {
      g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
      // With an item on the hook, the claw and rope are drawn before the sprites so the item
      // covers the claw; with an empty hook they are drawn after the miner.
      if (this.hookedIndex != -1) {
         this.drawHookLine(g, this.anchorPos[0], this.anchorPos[1]);
      }

      for(int index = 0; index < SPRITE_SLOTS; ++index) {
         Widget sprite = this.sprites[index];
         if (sprite.active) {
            this.drawSprite(g, sprite);
         }
      }

      int playerFrame = this.minerSprite.frame;
      Image player = this.playerImage;
      int playerX = this.minerSprite.x;
      int playerY = this.minerSprite.y;
      int frameWidth = player.getWidth() / 2;
      int frameHeight = player.getHeight();
      // The player image holds two frames side by side and is anchored at its bottom edge, so the
      // clip starts frameHeight above minerSprite.y.
      g.setClip(playerX, playerY - frameHeight, frameWidth, frameHeight);
      g.drawImage(player, playerX - playerFrame * frameWidth, playerY, Graphics.BOTTOM | Graphics.LEFT);
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      // Bomb icon and count are drawn at a fixed x, two pixels below the miner's baseline.
      int bombX = 106;
      int bombY = this.minerSprite.y + 2;
      g.drawImage(icons[3], bombX, bombY, Graphics.BOTTOM | Graphics.LEFT);
      String bombText = "×" + this.bombCount;
      g.setColor(Resources.COLOR_YELLOW);
      g.setFont(Resources.FONT_SMALL_BOLD);
      g.drawString(bombText, bombX + 15, bombY, Graphics.BOTTOM | Graphics.LEFT);
      g.setFont(Resources.FONT_DEFAULT);
      if (this.hookedIndex == -1) {
         this.drawHookLine(g, this.anchorPos[0], this.anchorPos[1]);
      }

      if (this.effectActive || this.hookHit) {
         Image effect = this.effectImage;
         int effectWidth = effect.getWidth() / 3;
         int effectHeight = effect.getHeight();
         int effectFrame = this.hookFx.frame;
         int effectX = this.hookFx.x;
         int effectY = this.hookFx.y;
         g.setClip(effectX, effectY, effectWidth, effectHeight);
         g.drawImage(effect, effectX - effectFrame * effectWidth, effectY, Graphics.TOP | Graphics.LEFT);
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         // The reward icon appears only on the last of the three effect frames, and only for a
         // collect; a bomb blast shows no icon.
         if (this.hookHit && effectFrame == 2) {
            switch (this.rewardType) {
               case 11:
                  g.drawImage(icons[3], effectX + 9, effectY + 7, Graphics.TOP | Graphics.LEFT);
                  break;
               case 12:
                  g.drawImage(icons[0], effectX + 3, effectY + 9, Graphics.TOP | Graphics.LEFT);
                  break;
               case 13:
                  g.drawImage(icons[2], effectX + 0, effectY + 9, Graphics.TOP | Graphics.LEFT);
                  this.drawNumber(g, this.numImages[1], this.reward, effectX + 9, effectY + 10, 0);
            }
         }
      }

      this.drawStats(g);
      if (this.showMenu) {
         this.drawMenuOverlay(g);
      }

   }

   private void drawStats(Graphics g) {
      int left = 21;
      int top = 11;
      Image digits = this.numImages[0];
      this.drawNumber(g, digits, this.score, left, top, 1);
      // The second line shows the score needed to clear the current stage.
      this.drawNumber(g, digits, scoreToNext[this.stage - LEVEL_MIN], left, 35, 1);
      this.drawNumber(g, digits, this.timeLeft, 156, 11, 1);
      this.drawNumber(g, digits, this.stage, 156, 35, 1);
   }

   private void drawMenuOverlay(Graphics g) {
      this.host.drawMenu(g, this.menuItems, this.menuIndex);
      this.host.drawFooter(g, Resources.COLOR_ORANGE, "选择", "返回");
   }

   // Draws a number from a strip of ten digit images; align 0 starts at x, otherwise centred on x.
   private void drawNumber(Graphics g, Image digits, int value, int x, int y, int align) {
      // The do-while counts at least one digit, so 0 draws as a single "0".
      int digitCount = 0;
      int rest = value;

      do {
         ++digitCount;
         rest /= 10;
      } while(rest > 0);

      // The digit image is a strip of ten equal cells, 0 to 9; each digit is drawn through a clip
      // window one cell wide.
      int digitWidth = digits.getWidth() / 10;
      int digitHeight = digits.getHeight();
      int remaining = value;
      int right;
      if (align == 0) {
         right = x + digitWidth * digitCount;
      } else {
         // Centred example: value 305 with 8-pixel digits at x 50 gives right = 50 + 12 = 62, and
         // the digits land at 54, 46 and 38. With align 0 they would start at x.
         right = x + digitWidth * digitCount / 2;
      }

      // Digits are drawn from the least significant one, moving right to left.
      do {
         int digit = remaining % 10;
         right -= digitWidth;
         g.setClip(right, y, digitWidth, digitHeight);
         g.drawImage(digits, right - digit * digitWidth, y, Graphics.TOP | Graphics.LEFT);
         remaining /= 10;
      } while(remaining > 0);

      g.setClip(0, 0, this.screenWidth, this.screenHeight);
   }

   private void drawHelp(Graphics g) {
      g.setColor(Resources.COLOR_WHITE);
      // The notice screen fills a fixed 176 by 208 area, whatever the screen size.
      g.fillRect(0, 0, 176, 208);
      g.setColor(Resources.COLOR_BLACK);
      g.drawString("系统提示", 80, 5, Graphics.TOP | Graphics.LEFT);
      // The '^' marks are forced line breaks for layoutText, so the trailing run of them adds
      // blank lines after the text.
      this.drawTextBox(g, "        您可以按 \"发送\" 软键发送短信(收费一元)后，进入下一关,也可以按右软键回到主菜单，从头开始游戏.^欢迎加入示例玩家群：12345678。^^^^^^", 10, 25, 150, 200);
      this.host.drawFooter(g, Resources.COLOR_GREEN, "发送", "返回");
   }

   private void drawShop(Graphics g) {
      g.drawImage(this.shopImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      // The screen is split into three prop slots; on a 176-pixel screen each is 59 wide, and the
      // prop images centre on x 29, 88 and 147.
      int slotWidth = this.screenWidth / 3 + 1;
      int centerX = this.screenWidth / 6;
      int propY = 114;

      for(int slot = 0; slot < PROP_COUNT; ++slot) {
         if (!this.propUsed[slot]) {
            Image prop = this.propImages[slot];
            // Props are bottom-aligned at y 114 so images of different heights share a baseline;
            // bought props are hidden.
            g.drawImage(prop, centerX - prop.getWidth() / 2, propY, Graphics.BOTTOM | Graphics.LEFT);
         }

         centerX += slotWidth;
      }

      int priceY = 122;
      Image digits = this.numImages[1];

      for(int slot = 0; slot < PROP_COUNT; ++slot) {
         if (!this.propUsed[slot]) {
            int priceX = 12 + slot * slotWidth;
            int price = this.propCost[slot];
            g.drawImage(this.icons[2], priceX, priceY - 1, Graphics.TOP | Graphics.LEFT);
            priceX += 10;
            this.drawNumber(g, digits, price, priceX, priceY, 0);
         }
      }

      int selWidth = 58;
      int selHeight = 14;
      // Highlight bar under the selected slot; on a 176-pixel screen it starts at x 0, 59 or 118.
      int selX = this.propSelect * this.screenWidth / 3;
      int selY = 135;
      if (this.propSelect != 0) {
         ++selX;
      }

      g.setColor(Resources.COLOR_DARK_ORANGE);
      g.fillRect(selX, selY, selWidth, selHeight);
      int buttonX = 4;
      int buttonY = 190;
      // The buy button and tip appear only while the selected prop is still for sale.
      if (!this.propUsed[this.propSelect]) {
         g.drawImage(this.btnImages[0], buttonX, buttonY, Graphics.TOP | Graphics.LEFT);
         g.setColor(Resources.COLOR_RED);
         String tip = tips[this.propSelect];
         int tipX = 4;
         int tipY = 153;
         // the tip is shown on two lines, split at '&'
         int split = tip.indexOf("&");
         g.drawSubstring(tip, 0, split, tipX, tipY, Graphics.TOP | Graphics.LEFT);
         g.drawSubstring(tip, split + 1, tip.length() - split - 1, 4, tipY + 14, Graphics.TOP | Graphics.LEFT);
      }

      g.drawImage(this.btnImages[1], 141, 190, Graphics.TOP | Graphics.LEFT);
      int coinX = 66;
      int coinY = 190;
      g.drawImage(this.icons[2], coinX, coinY, Graphics.TOP | Graphics.LEFT);
      // The player's current money, i.e. the score, is drawn after the coin icon at the bottom of
      // the shop.
      this.drawNumber(g, this.numImages[1], this.score, coinX + 9, coinY + 2, 0);
   }

   private void drawSprite(Graphics g, Widget sprite) {
      int type = sprite.type;
      int spriteX = sprite.x;
      int spriteY = sprite.y;
      // Types 0 to 6 each have a still image. Types 7 and 8 share the two-frame strip at index 7,
      // and type 8 also draws the type 6 image on top.
      if (type < 7) {
         g.drawImage(this.itemImages[type], spriteX, spriteY, Graphics.TOP | Graphics.LEFT);
      } else {
         int frame = sprite.frame;
         Image strip = this.itemImages[7];
         int frameWidth = strip.getWidth() / 2;
         g.setClip(spriteX, spriteY, frameWidth, strip.getHeight());
         g.drawImage(strip, spriteX - frame * frameWidth, spriteY, Graphics.TOP | Graphics.LEFT);
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         if (sprite.type == 8) {
            g.drawImage(this.itemImages[6], spriteX + 4, spriteY + 6, Graphics.BOTTOM | Graphics.LEFT);
         }
      }

   }

   private void drawBubbles(Graphics g) {
      int backdropHeight = this.backdrop.getHeight();
      // The backdrop is drawn twice, once at the bottom under a clip and once at the top, which
      // covers a screen taller than the image.
      g.setClip(0, backdropHeight, this.screenWidth, this.screenHeight - backdropHeight);
      g.drawImage(this.backdrop, 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.drawImage(this.backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);

      // Only the first animFrame rows are drawn, so the rows appear one by one as updateBubbles
      // counts animFrame up.
      for(int row = 0; row < this.animFrame; ++row) {
         for(int column = 0; column < 8; ++column) {
            int bubbleX = this.bubbles[row][column][0];
            int bubbleY = this.bubbles[row][column][1];
            int image = this.bubbles[row][column][2];
            g.drawImage(this.itemImages[image], bubbleX, bubbleY, Graphics.BOTTOM | Graphics.LEFT);
         }
      }

      Image diamond = this.itemImages[6];

      for(int row = 0; row < this.animFrame; ++row) {
         g.drawImage(diamond, this.diamondPos[row][0], this.diamondPos[row][1], Graphics.BOTTOM | Graphics.LEFT);
      }

   }

   private void generateBubbles() {
      // The first row starts 0 to 4 pixels above the bottom edge.
      int rowY = this.screenHeight - Math.abs(this.random.nextInt()) % 5;

      for(int row = 0; row < 5; ++row) {
         // This uses nextInt() % 10 without abs, so a row can start anywhere from -9 to 9.
         int itemX = this.random.nextInt() % 10;

         for(int column = 0; column < 8; ++column) {
            this.bubbles[row][column][0] = itemX;
            this.bubbles[row][column][1] = rowY;
            this.bubbles[row][column][2] = Math.abs(this.random.nextInt()) % 3;
            // Images in a row are spaced 20 to 24 pixels apart; each later row is 15 to 24 pixels
            // higher.
            itemX += 20 + Math.abs(this.random.nextInt()) % 5;
         }

         // Each row's extra image lands within 69 pixels of the screen's centre.
         this.diamondPos[row][0] = this.screenWidth / 2 + this.random.nextInt() % 70;
         this.diamondPos[row][1] = rowY - Math.abs(this.random.nextInt()) % 10;
         rowY = rowY - 15 - Math.abs(this.random.nextInt()) % 10;
      }

   }

   private void randomizeProps() {
      // Called before each shop visit, so every prop is for sale again at a new price: 20 to 120,
      // 100 to 399 and 300 to 799.
      this.propUsed[0] = false;
      this.propUsed[1] = false;
      this.propUsed[2] = false;
      this.propCost[0] = 20 + Math.abs(this.random.nextInt()) % 101;
      this.propCost[1] = 100 + Math.abs(this.random.nextInt()) % 300;
      this.propCost[2] = 300 + Math.abs(this.random.nextInt()) % 500;
   }

   public void renderScene(Graphics g) {
      // Other screen values draw nothing here apart from the menu overlay.
      if (this.screen == 1) {
         this.drawGame(g);
      } else if (this.screen == 888) {
         this.drawHelp(g);
      } else if (this.screen == 2) {
         this.drawShop(g);
      } else if (this.screen == 5) {
         this.drawEnd(g);
      } else if (this.screen == 4) {
         this.drawGame(g);
         Image end = this.endImages[0];
         g.drawImage(end, (this.screenWidth - end.getWidth()) / 2, (this.screenHeight - end.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
      }

      if (this.showMenu) {
         this.drawMenuOverlay(g);
      }

   }

   public void requestMenu() {
      this.showMenu = true;
      this.host.repaint();
   }

   protected void onKeyPressed(int keyCode) {
      // While the menu overlay is open it takes every key, so the game below gets no input.
      if (this.showMenu) {
         this.handleMenuKey(keyCode);
      } else {
         if (this.screen == 1) {
            this.handleGameKey(keyCode);
         } else if (this.screen == 888) {
            this.handleResultKey(keyCode);
         } else if (this.screen == 2) {
            this.handleShopKey(keyCode);
         } else if (this.screen == 5) {
            this.handleEndKey(keyCode);
         } else if (this.screen == 4) {
            int action = this.host.getGameAction(keyCode);
            // Action 8 is Canvas.FIRE, which lets the player skip the wait on the stage-clear
            // screen.
            if (action == 8) {
               int saved = this.saveStore.loadScore();
               // Same gate as in updateFrame. Before stage 2 a saved value of 0 or less shows the
               // notice, and before stage 4 a saved value of exactly 2 shows it again. One unlock
               // at stage 1 saves 2, which passes stage 2 and stops at stage 4 until an unlock
               // there saves 4.
               switch (this.stage + 1) {
                  case 2:
                     if (saved <= 0) {
                        this.setScreen(888);
                        return;
                     }
                     break;
                  case 4:
                     if (saved > 0 && saved == 2) {
                        this.setScreen(888);
                        return;
                     }
               }

               this.startStage(this.stage + 1);
               this.randomizeProps();
               this.setScreen(2);
            }
         }

      }
   }

   private void drawEnd(Graphics g) {
      if (this.canAdvanceStage()) {
         this.drawBubbles(g);
      } else {
         this.drawFail(g);
      }

   }

   protected void startStage(int level) {
      try {
         // stage is assigned before setupStage runs, so it stays at level even if setupStage
         // throws, for example on a level outside 1 to 12.
         this.stage = level;
         this.setupStage(this.stage);
      } catch (Exception e) {
      }

   }

   private void loadShopImages() {
      // Shop images load only once; later calls do nothing once shopImage is set.
      if (this.shopImage == null) {
         try {
            this.shopImage = Resources.loadImage("shop.png");
            this.propImages = Resources.loadImages("prop", 3);
            this.btnImages = Resources.loadImages("btn", 2);
         } catch (Exception e) {
            System.out.println("error loading shop images");
         }
      }

   }

   private void loadImages() {
      try {
         this.itemImages = Resources.loadImages("g", 8);
         this.numImages = Resources.loadImages("num", 2);
         this.icons = Resources.loadImages("dec", 4);
         this.playerImage = Resources.loadImage("player.png");
         this.clipImage = Resources.loadImage("clip.png");
         this.effectImage = Resources.loadImage("effect.png");
         this.background = Resources.loadImage("back.png");
         this.endImages = Resources.loadImages("end", 2);
         this.loadShopImages();

         // Every sprite slot gets its Widget here, and setupStage, the update loop and the draw
         // loop all rely on that.
         for(int index = 0; index < SPRITE_SLOTS; ++index) {
            this.sprites[index] = new Widget();
         }

         this.minerSprite = new Widget();
         this.minerSprite.place(anchorStart[0], anchorStart[1], ITEM_COUNT + 3, 0);
         this.clawSprite = new Widget();
         this.hookFx = new Widget();
         this.clawSprite.x = 64;
         this.clawSprite.y = 48;

      } catch (Exception e) {
         System.out.println("error loading the model scene images");
      }
   }

   protected void updateFrame() {
      if (this.screen == 1) {
         this.updatePlay();
      } else if (this.screen == 5) {
         this.updateBubbles();
      } else if (this.screen == 4) {
         // Counts down the 20 frames set in run; at the 300 ms idle-screen delay that is about six
         // seconds before the next stage begins on its own.
         --this.autoDelay;
         if (this.autoDelay <= 0) {
            int saved = this.saveStore.loadScore();
            switch (this.stage + 1) {
               case 2:
                  if (saved <= 0) {
                     this.setScreen(888);
                     return;
                  }
                  break;
               case 4:
                  if (saved > 0 && saved == 2) {
                     this.setScreen(888);
                     return;
                  }
            }

            this.startStage(this.stage + 1);
            this.randomizeProps();
            this.setScreen(2);
         }
      }

   }

   private void updateBubbles() {
      // A new set of rows is built each time the counter wraps back to 0.
      if (this.animFrame == 0) {
         this.generateBubbles();
      }

      // The counter runs 0 to 5, so drawBubbles shows up to five rows before it restarts with a
      // new set.
      this.animFrame = (this.animFrame + 1) % 6;
   }

   private void updatePlay() {
      if (this.gameState == 0) {
         // The miner animates only while the claw retracts, switching frame once more than 3 ticks
         // have built up.
         this.minerSprite.frameTicks += 1;
         if (this.minerSprite.frameTicks > 3) {
            this.minerSprite.frame = (this.minerSprite.frame + 1) % 2;
            this.minerSprite.frameTicks = 0;
         }
      }

      // The collision check runs before the claw moves, so a catch uses the claw position from the
      // previous update.
      this.checkHookCollision();
      if (this.gameState == 1) {
         this.hookLength += this.hookSpeed;
         // An extending claw that leaves the screen on the right, more than 10 pixels past the
         // left, or below the bottom turns back empty, still at the throw speed.
         if (this.clawSprite.x > this.screenWidth || this.clawSprite.x < -10 || this.clawSprite.y > this.screenHeight) {
            this.gameState = 0;
         }
      } else if (this.gameState == 0) {
         this.hookLength -= this.hookSpeed;
         // Reaching length 14 ends the pull: the claw swings again, the speed returns to strength,
         // and any carried item is scored.
         if (this.hookLength <= TOP_LIMIT) {
            this.hookLength = TOP_LIMIT;
            this.gameState = 4;
            this.hookSpeed = this.strength;
            this.collectItem();
         }
      } else if (this.gameState == 4) {
         // Swing steps bounce between 0 and 16. With direction -1, step 0 becomes -1, is clamped
         // to 0 and reverses; with +1, step 16 becomes 17, is clamped to 16 and reverses.
         this.swingIndex = (this.swingIndex + this.swingDir) % 18;
         if (this.swingIndex < 0) {
            this.swingDir = -this.swingDir;
            this.swingIndex = 0;
         } else if (this.swingIndex >= ANGLE_STEPS) {
            this.swingIndex = 16;
            this.swingDir = -this.swingDir;
         }
      }

      // The claw and any held item move after the state changes, so the drawing matches this
      // frame's length and angle.
      this.updateHook();
      // Both effects share hookFx and advance one of its three frames every two updates, ending
      // once the frame passes 2.
      if (this.effectActive) {
         this.hookFx.frameTicks += 1;
         if (this.hookFx.frameTicks >= 2) {
            this.hookFx.frameTicks = 0;
            this.hookFx.frame += 1;
            if (this.hookFx.frame > 3 - 1) {
               this.effectActive = false;
            }
         }
      }

      if (this.hookHit) {
         this.hookFx.frameTicks += 1;
         if (this.hookFx.frameTicks >= 2) {
            this.hookFx.frameTicks = 0;
            this.hookFx.frame += 1;
            if (this.hookFx.frame > 3 - 1) {
               this.hookHit = false;
            }
         }
      }

      int step = 4;

      // moving items walk back and forth within 80 pixels of their origin
      for(int index = 0; index < SPRITE_SLOTS; ++index) {
         Widget sprite = this.sprites[index];
         if (sprite.active && (sprite.type == 7 || sprite.type == 8)) {
            sprite.frameTicks += 1;
            if (sprite.frameTicks >= 2) {
               sprite.frameTicks = 0;
               sprite.frame = (sprite.frame + 1) % 2;
            }

            // A hooked walker is not moved here, so updateHook alone sets its position.
            if (this.hookedIndex != index) {
               if (sprite.direction == MOVE_LEFT) {
                  sprite.x -= step;
                  if (sprite.x < sprite.origin) {
                     sprite.x = sprite.origin;
                     sprite.direction = 3;
                  }
               } else if (sprite.direction == 3) {
                  sprite.x += step;
                  if (sprite.x > sprite.origin + MOVE_RANGE) {
                     sprite.x = sprite.origin + MOVE_RANGE;
                     sprite.direction = MOVE_LEFT;
                  }
               }
            }
         }
      }

   }

   private void setStrength(int speed) {
      this.strength = speed;
   }

   public void resetGame() {
      // Score and bombs reset only here, at the start of a whole game; stage setup keeps them.
      this.menuIndex = 0;
      this.score  = 0;
      this.bombCount = 0;
      this.minerSprite.deactivate();
      this.clawSprite.deactivate();
   }

   private void setupStage(int level) {
      this.showMenu = false;
      this.propSelect = 0;
      this.doubleScore = false;
      this.effectActive = false;
      this.hookHit = false;
      this.hookedIndex = -1;
      // Each stage starts with the claw retracted and swinging from a random step toward step 0.
      this.hookLength = TOP_LIMIT;
      this.swingIndex = Math.abs(this.random.nextInt()) % ANGLE_STEPS;
      this.swingDir = -1;
      this.gameState = 4;
      // Strength, speed, the score bonus and effects are reset each stage, so bought props and bag
      // rewards last for one stage only.
      this.setStrength(hookSpeeds[0]);
      this.hookSpeed = this.strength;
      // timeLeft is in seconds. level must be 1 to 12, since tables are
      // indexed by level - 1.
      this.timeLeft = levelTimes[level - LEVEL_MIN];

      for(int index = 0; index < SPRITE_SLOTS; ++index) {
         this.sprites[index].deactivate();
      }

      int[][] layout = levelLayouts[level - LEVEL_MIN];
      int itemCount = layout.length;

      // Only the first layout.length slots are used; the rest stay inactive from the loop above.
      for(int index = 0; index < itemCount; ++index) {
         int type = layout[index][0];
         int itemX = layout[index][1];
         int itemY = layout[index][2] + 10;
         // Type 5 has a slowdown of 0 and gets a random 1 to 3 instead.
         int slowdown = itemSlowdowns[type];
         if (slowdown == 0) {
            slowdown = 1 + Math.abs(this.random.nextInt()) % 3;
         }

         this.sprites[index].place(itemX, itemY, type, slowdown);
         if (type == 7 || type == 8) {
            // direction 2 walks left and 3 walks right; see updatePlay.
            this.sprites[index].direction = MOVE_LEFT + Math.abs(this.random.nextInt()) % 2;
            // A walker starts from its layout x plus a random 0 to 80, inside the range it walks.
            int offset = Math.abs(this.random.nextInt()) % (MOVE_RANGE + 1);
            this.sprites[index].x += offset;
         }
      }

   }

   public void closeMenu() {
      this.showMenu = false;
      this.host.repaint();
   }

   public void run() {
      boolean firstIdle = true;
      long lastTick = System.currentTimeMillis();
      // pausedFor keeps the part of a second already counted when play first stops, so the timer
      // does not tick for time spent on other screens.
      long pausedFor = 0L;
      this.running = true;

      try {
         while(this.running) {
            long frameStart = System.currentTimeMillis();
            // The timer runs and the stage can end only on the play screen with no menu open; an
            // open menu falls through to the idle branch.
            if (this.screen == 1 && !this.showMenu) {
               // Takes about one second off each time, checked once per loop, so the timer can run
               // late when frames take long.
               if (System.currentTimeMillis() - lastTick >= 999L) {
                  lastTick = System.currentTimeMillis();
                  this.tickTimer();
               }

               this.updateFrame();
               if (this.isStageOver()) {
                  if (this.canAdvanceStage()) {
                     // Stages 1 to 11 go to the clear screen and then the shop. Clearing stage 12
                     // goes to screen 5, which draws bubbles. Missing the target also goes to
                     // screen 5, but drawEnd then shows endImages[1] instead.
                     if (this.stage < LEVEL_COUNT) {
                        this.setScreen(4);
                        // The clear screen waits 20 updates before moving on by itself.
                        this.autoDelay = 20;
                     } else {
                        this.generateBubbles();
                        this.setScreen(5);
                     }
                  } else {
                     this.setScreen(5);
                  }
               }
            } else if (this.screen == 5) {
               this.updateFrame();
            } else if (this.screen == 4) {
               this.updateFrame();
            } else {
               if (firstIdle) {
                  pausedFor = System.currentTimeMillis() - lastTick;
                  firstIdle = false;
               }

               // While idle, lastTick trails the clock by pausedFor, so when play resumes the
               // timer carries on from where it stopped.
               lastTick = System.currentTimeMillis() - pausedFor;
               synchronized(this) {
                  this.wait(50L);
               }
            }

            // The loop does not repaint while the menu is open; the menu handlers repaint when
            // needed.
            if (!this.showMenu) {
               this.host.repaint();
               this.host.serviceRepaints();
            }

            long elapsed = System.currentTimeMillis() - frameStart;
            int delay = LOOP_DELAY;
            // Non-play screens update every 300 ms instead of 150 ms.
            if (this.screen != 1) {
               delay = 300;
            }

            // The loop waits only for what is left of the frame delay; a frame that overruns just
            // yields and starts the next one at once.
            if (elapsed < delay) {
               synchronized(this) {
                  this.wait(delay - elapsed);
               }
            } else {
               Thread.yield();
            }
         }
      } catch (InterruptedException e) {
      }

      System.out.println("game thread exit");
   }

   public void setScreen(int screen) {
      this.screen = screen;
      // Each screen change restarts animFrame, so the end screen always begins with a new set of
      // rows.
      this.animFrame = 0;
   }

   protected void setBackdrop(Image backdrop) {
      this.backdrop = backdrop;
   }

   public void startGame(int level) {
      // The score is reset and the stage set up first; the old thread is then stopped and joined
      // before a new one starts on the play screen.
      this.resetGame();
      this.startStage(level);
      this.stopThread();
      this.setScreen(1);
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   public void stopThread() {
      // The loop checks running once per pass, so the join can wait up to one frame delay.
      this.running = false;
      if (this.gameThread != null) {
         try {
            // join blocks the caller until the thread exits.
            this.gameThread.join();
         } catch (Exception e) {
         }
      }

      this.gameThread = null;
   }

   private void tickTimer() {
      // Takes one second off the stage timer; addTime keeps it from going below 0.
      this.addTime(-1);
   }

   // Places the claw on the rope end and drags the hooked item along with it.
   private void updateHook() {
      int[] anchor = this.anchorPos;
      int[] offset = anchorOffsets[this.swingIndex];
      // For example, at step 8 with length 14, cos is 0 and sin is 10000, so the claw sits at (88
      // - 8, 49 - 7 + 14) = (80, 56), straight below the pivot.
      this.clawSprite.x = anchor[0] - offset[0] + this.hookLength * cosTable[this.swingIndex] / 10000;
      this.clawSprite.y = anchor[1] - offset[1] + this.hookLength * sinTable[this.swingIndex] / 10000;
      if (this.hookedIndex != -1) {
         int index = this.hookedIndex;
         int type = this.sprites[index].type;
         int itemWidth = itemSizes[type][0];
         int[] hand = handOffsets[this.swingIndex];
         // The held item moves with the claw: at step 8, a type 0 item (width 15) goes to x 80 + 8
         // - 7 = 81 and y 56 + 14 - 2 = 68.
         this.sprites[index].x = this.clawSprite.x + hand[0] - itemWidth / 2;
         this.sprites[index].y = this.clawSprite.y + hand[1] - 2;
      }

   }

   private void addTime(int delta) {
      this.timeLeft += delta;
      // Clamping at 0 lets isStageOver compare with 0 exactly.
      if (this.timeLeft < 0) {
         this.timeLeft = 0;
      }

   }

   private void handleMenuSelect(int item) {
      // Cases follow the order of menuItems; only item 0 stops the game thread, and the others
      // hand off to host screens with the thread still running.
      switch (item) {
         case 0:
            this.stopThread();
            this.host.showMenu();
            this.showMenu = false;
            break;
         case 1:
            this.host.showSettings();
            break;
         case 2:
            this.host.showRules();
            break;
         case 3:
            this.host.showProductInfo();
            break;
         case 4:
            this.host.showAbout();
            break;
         case 5:
            this.host.exitGame();
      }

   }
}
