/*
 * Drives the start-up screens of a MinerCanvas, drawing on it and calling back into it: a
 * one-second splash image, then an animated loading indicator with a progress bar, then a start
 * menu. start loads the first images and starts two threads: run steps through the screens on a
 * timer, while a loader calls canvas.createScreens and loads the menu image before setting loaded.
 * run leaves the progress screen once loaded is true and progress reaches maxProgress, then hands
 * the menu image to the canvas. paint and keyPressed dispatch on state.
 */
package miner;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashCanvas implements Runnable{
    private static final short STATE_PROGRESS = 0;
    private static final short STATE_LOGO = 1;
    private static final short STATE_MENU = 2;

    private Image[] frames = null;
    Image logo = null;

    private int screenWidth;
    private int screenHeight;

    private String[] menuItems = { "新游戏", "游戏设置", "游戏帮助", "产品信息", "关于我们", "更多游戏", "退出游戏" };
    private int menuIndex = 0;
    private boolean inSubMenu = false;

    private int frame = 0;   // 当前动画帧
    /**
     * frame cycles 0 to 3; paintProgress draws a different overlay for each value.
     */
    private final int frameCount = 4;
    private int progress = 0;
    /**
     * Also the bar width in pixels, because paintProgress uses progress directly as the orange
     * fill width.
     */
    private final int maxProgress = 80;

    MinerCanvas canvas = null;
    boolean loaded = false;
    private int tickCount = 0;

    private short state = STATE_LOGO;

    public SplashCanvas(MinerCanvas canvas) {
        this.canvas = canvas;
        screenWidth = canvas.width;
        screenHeight = canvas.height;
    }

    private void handleMenuKey(int keyCode) {
        if (inSubMenu) handleSubMenuKey(keyCode);
        else {
            if (keyCode == Resources.KEY_LEFT_SOFT) { // 左软键 选择菜单
                inSubMenu = true;
                canvas.repaint();
            } else if (keyCode == Resources.KEY_RIGHT_SOFT) { // 右软键 进入游戏
                runMenuItem(0);
            }
        }
    }

    private void handleSubMenuKey(int keyCode) {
        if (keyCode == Resources.KEY_LEFT_SOFT) { // 左软键 选择
            runMenuItem(menuIndex);
            return;
        }
        if (keyCode == Resources.KEY_RIGHT_SOFT) { // 右软键 返回菜单
            inSubMenu = false; // 重置子菜单标记
            canvas.repaint();
            return;
        }
        // 方向键导航（使用 canvas.getGameAction）
        int action = canvas.getGameAction(keyCode);
        int n = menuItems.length;
        switch (action) {
            case Canvas.UP:
                // Adding n - 1 instead of subtracting 1 keeps the index non-negative, so UP from
                // item 0 wraps to item 6 with seven items.
                menuIndex = (menuIndex + n - 1) % n;
                canvas.repaint();
                break;
            case Canvas.DOWN:
                menuIndex = (menuIndex + 1) % n;
                canvas.repaint();
                break;
            case Canvas.FIRE:
                runMenuItem(menuIndex);

                break;
        }
    }

    private void paintMenu(Graphics g) {
        // Reloaded on every paint; if loading fails the field keeps the image it already held.
        try { logo = Resources.loadImage("logo.png"); }catch (IOException e){}
        g.drawImage(logo, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (inSubMenu) {
            canvas.drawFooter(g, Resources.COLOR_DARK_ORANGE, "选择", "返回");
            canvas.drawMenu(g, menuItems, menuIndex);
        }else  canvas.drawFooter(g, Resources.COLOR_DARK_ORANGE, "选项", "开始");

    }

    private void paintProgress(Graphics g) {
        int fw = 41, fh = 29;
        g.setColor(Resources.COLOR_BLACK);
        g.fillRect(0, 0, screenWidth, screenHeight);

        int x = (screenWidth - fw) / 2;
        int y = (screenHeight - fh) / 2;
        // The base image alternates between frames[0] and frames[1]; frames[2] is used as a strip
        // of three equal cells.
        int idx = frame %2;
        if (frame == 3) {
            g.drawImage(frames[idx], x, y, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(frames[idx], x, y, Graphics.LEFT | Graphics.TOP);
            int offsetY = 10 * frame;
            // For frames 0 to 2, cell number frame is drawn right of the base image, 10 pixels
            // higher per frame; the clip is one cell wide and the strip is shifted left by frame
            // cells, so with frame 2 the cell sits 30 pixels above y.
            int clipX = x + fw, clipY = y - 10 - offsetY;
            int clipW = frames[2].getWidth() / 3, clipH = frames[2].getHeight();
            g.setClip(clipX, clipY, clipW, clipH);
            int cellOffset = frame * clipW;
            g.drawImage(frames[2], clipX - cellOffset, clipY, Graphics.LEFT| Graphics.TOP);
        }

        // Resets the clip so the bar is not cut to the last cell's rectangle.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(Resources.COLOR_WHITE);
        int barWidth = 80;
        int barHeight = 10;
        int barX = (screenWidth - barWidth) / 2;
        int barY = 150;
        g.fillRect(barX, barY, barWidth, barHeight);                   // 整个进度条
        g.setColor(Resources.COLOR_ORANGE);
        g.fillRect(barX, barY, progress, barHeight);                   // 当前进度
    }

    private void runMenuItem(int index) {
        // Cases follow the positions in menuItems; any other index does nothing.
        switch (index) {
            case 0 -> canvas.startGame();
            case 1 -> canvas.showSettings();
            case 2 -> canvas.showRules();
            case 3 -> canvas.showProductInfo();
            case 4 -> canvas.showAbout();
            case 5 -> canvas.openWebsite();
            case 6 -> canvas.exitGame(); // 退出游戏
        }
    }

    protected void keyPressed(int keyCode) {
        if (state == STATE_LOGO){
            // A key during the splash only marks the bar full once loading has finished.
            if (loaded) progress = maxProgress ;
        }else if (state == STATE_MENU) handleMenuKey(keyCode);

    }

    private void startLoading() {
        new Thread (){
            public void run(){
                canvas.createScreens();
                try {
                    logo = Resources.loadImage("logo.png");
                } catch (Exception e) {
                    System.out.println("error loading the logo image");
                }
                // Set after the logo attempt, so when run sees it true, logo already holds
                // logo.png if that loaded.
                loaded = true;
            }
        }.start();
    }

     public synchronized void paint(Graphics g) {
        if (state == STATE_LOGO) {
            Image splash = null;
            try {splash = Resources.loadImage("mocoo.png");} catch (IOException e){}
            g.drawImage(splash, 30, 50, Graphics.LEFT | Graphics.TOP);
        } else if (state == STATE_PROGRESS) {
            paintProgress(g);
        }else if (state == STATE_MENU) {
            paintMenu(g);
        }
    }

    public void run() {
        int step=8;
        try {
            if (state == STATE_LOGO) {
                canvas.repaint();
                synchronized(this) {
                    // wait releases this object's monitor, so the synchronized paint can run
                    // during the splash.
                    wait(1000);
                }
                state = STATE_PROGRESS;
            }
            frame = 0;
            // Each 200 ms tick adds 8, and until loading ends progress is held at 78, short of the
            // 80 that ends the loop: 8, 16 … 72, then 80 becomes 78. Once loaded, progress is set
            // to 80 and the loop ends after that tick.
            while (!this.loaded || this.progress < this.maxProgress) {
                frame = (frame + 1) % this.frameCount;
                this.progress += step;
                if (this.progress >= this.maxProgress) {
                    this.progress = this.maxProgress - 2;
                }
                if (this.loaded) progress=this.maxProgress;
                this.canvas.repaint();
                Thread.sleep(200);
            }
        } catch (Exception e){
        }
        // An exception also falls through to the menu; after a normal exit logo is logo.png if it
        // loaded, otherwise the image start set.
        state = STATE_MENU;
        this.canvas.setGameImage(this.logo);
        this.canvas.repaint();
        // frames is dropped only after state is STATE_MENU, because paintProgress dereferences it,
        // and never while paint runs.
        synchronized (this) {
            this.frames = null;
        }
        System.gc();
     }

    public void start() {
            try {
                // Loaded before either thread starts so the progress screen finds frames set.
                logo = Resources.loadImage("mocoo.png");
                frames = Resources.loadImages("load",3);
            } catch (Exception e){
                System.out.println("error loading the mobile logo");
            }
            state = STATE_LOGO;
            new Thread(this).start();
            startLoading();
        }
}
