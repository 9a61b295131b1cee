/*
 * Drives startup through a logo screen, an animated loading bar and then a two-level main menu,
 * all drawn through paint on the shared GameCanvas. start loads images, then runs run on its own
 * thread and starts a second thread that calls canvas.loadGameResources and sets loaded. run steps
 * state from logo to loading to menu, while paint and keyPressed branch on state. Menu keys are
 * handled only in the menu state.
 */
package miner;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashScreen implements Runnable 
{
	private static final short STATE_LOGO = 1;
	private static final short STATE_LOADING = 0;
	private static final short STATE_MENU = 2;
	Image logoImage = null;
	private int selectedItem = 0;
	/**
	 * False shows only the soft-key prompt over the logo; true shows the scrollable list.
	 */
	private boolean inSubmenu = false;
	private int frame = 0;
	private Image frames[] = null;
	private int barProgress = 0;
	/**
	 * Bar width in pixels, and the value barProgress must reach before the loading loop can end.
	 */
	private final int barMax = 80;
	GameCanvas canvas = null;
	/**
	 * Set by the loader thread and polled by run; run's loop cannot end before it is true.
	 */
	boolean loaded = false;
	private short state = STATE_LOGO;
	private int pendingAction = 0;
	private int screenWidth;
	private int screenHeight;
	private String[] menuItems = {
			"新游戏", "游戏设置", "游戏帮助", "产品信息", "关于我们", "更多游戏", "退出游戏"
	};
	private final int maxVisible = 4;
	public SplashScreen(GameCanvas myGameMidlet)
	{
		this.canvas = myGameMidlet;
		screenWidth = this.canvas.width;
		screenHeight = this.canvas.height;
	}

	/**
	 * At the top level, select opens the list and back starts a new game directly through action
	 * 0.
	 */
	private void handleKey(int key) {
		if (inSubmenu) {
			handleSubmenuKey(key);
		} else {
			switch (key) {
				case Resources.KEY_SELECT:
				case Resources.KEY_SELECT_NEG:
					inSubmenu = true;
					canvas.repaint();
					break;

				case Resources.KEY_BACK:
				case Resources.KEY_BACK_NEG:
					runMenuAction(0);
					break;
			}
		}
	}
	/**
	 * Raw select and back codes are checked before game actions, so they take priority over
	 * whatever getGameAction maps them to. UP and DOWN wrap across the seven items; UP from 0
	 * gives (0 + 7 - 1) % 7 = 6.
	 */
	private void handleSubmenuKey(int key) {
		switch (key) {
			case Resources.KEY_SELECT:
			case Resources.KEY_SELECT_NEG:
				runMenuAction(selectedItem);
				return;

			case Resources.KEY_BACK:
			case Resources.KEY_BACK_NEG:
				inSubmenu = false;
				canvas.repaint();
				return;
		}

		switch (canvas.getGameAction(key)) {
			case Canvas.UP:
			{
				int count = menuItems.length;
				selectedItem = (selectedItem + count - 1) % count;
			}
			canvas.repaint();
			break;

			case Canvas.DOWN:
			{
				int count = menuItems.length;
				selectedItem = (selectedItem + 1) % count;
			}
			canvas.repaint();
			break;

			case Canvas.FIRE:
				runMenuAction(selectedItem);
				break;
		}
	}
	/**
	 * Reloads logo.png on every paint; if loading fails, the previous logoImage is drawn.
	 */
	private void drawMenu(Graphics g) 
	{
		try 
		{
			logoImage = Resources.loadImage("logo.png");
		} catch (IOException e) {}

		g.drawImage(logoImage, 0, 0, Graphics.TOP|Graphics.LEFT);
		if (inSubmenu) {
			canvas.drawSoftKeys(g, Resources.COLOR_ORANGE, "返回", "选择");
			canvas.drawMenuList(g, menuItems, selectedItem);
		} else {
			canvas.drawSoftKeys(g, Resources.COLOR_ORANGE, "开始", "选项");
		}
	}

	/**
	 * frame cycles 0..3, and frames 0 and 1 alternate as the main image. For frames 0 to 2, a
	 * third of the glow strip in frames[2] is drawn to the right of the image, 10 px higher for
	 * each frame.
	 */
	private void drawLoading(Graphics g) 
	{
		int frameWidth = 41;
		int frameHeight = 29;

		int frameIdx = frame % 2;
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);

		int imageX = (screenWidth - frameWidth) / 2;
		int imageY = (screenHeight - frameHeight) / 2;
		if (frame == 3) {
			g.drawImage(frames[frameIdx], imageX, imageY, Graphics.TOP|Graphics.LEFT);
		} else {
			g.drawImage(frames[frameIdx], imageX, imageY, Graphics.TOP|Graphics.LEFT);
			int offsetY = 10;
			int glowX = imageX + frameWidth;
			int glowY = imageY - 10 - (frame * offsetY);

			// the glow strip holds three frames side by side; clip to one of them
			int glowW = frames[2].getWidth() / 3;
			g.setClip(glowX, glowY, glowW, frames[2].getHeight());

			// Shifts the strip left so the chosen third lands inside the clip. For example, a 30
			// px strip gives glowW 10, and frame 2 draws at glowX - 20 so that columns 20..29
			// show.
			int glowX2 = glowX - frame * glowW;

			g.drawImage(frames[2], glowX2, glowY, Graphics.TOP|Graphics.LEFT);
		}

		// Resets the clip so the glow clip does not cut off the bar drawn next.
		g.setClip(0, 0, screenWidth, screenHeight);

		g.setColor(0xFFFFFF);
		int barX = (screenWidth - barMax) / 2;
		int barY = 150;
		g.fillRect(barX, barY, barMax, 10);
		g.setColor(Resources.COLOR_ORANGE);
		g.fillRect(barX, barY, barProgress, 10);
	}
	
	/**
	 * Index order matches menuItems.
	 */
	private void runMenuAction(int index) {
		switch (index) {
			case 0:
				canvas.startNewGame();
				break;
			case 1:
				canvas.showSettings();
				break;
			case 2:
				canvas.showHelp();
				break;
			case 3:
				canvas.showProductInfo();
				break;
			case 4:
				canvas.showAbout();
				break;
			case 5:
				canvas.showMoreGames();
				break;
			case 6:
				canvas.exitGame();
				break;
		}
	}

	/**
	 * In the logo state, a key press fills the bar once loading is done; during loading, keys are
	 * ignored.
	 */
	protected void keyPressed(int keyCode) 
	{
		if (state == STATE_LOGO) 
		{
			if (loaded) barProgress = barMax;
		}
		else if (state == STATE_MENU) 
		{
			handleKey(keyCode);
		}
	}
	
	private void loadLogoAsync()
	{
		new Thread() {
			public void run() {
				canvas.loadGameResources();
				try {
					logoImage = Resources.loadImage("logo.png");
				} catch (Exception e) {
					System.out.println("error loading the logo image");
				}
				loaded = true;
			}
		}.start();
	}

	public synchronized void paint(Graphics g)
	{
		if (state == STATE_LOGO)
		{
			Image splash = null;
			try 
			{
				splash = Resources.loadImage("mocoo.png");
			} catch (IOException e) {
			}

			g.drawImage(splash, 30, 50, Graphics.TOP|Graphics.LEFT);
		}
		else if (state == STATE_LOADING) 
		{
			drawLoading(g);
		}
		else if (state == STATE_MENU) 
		{
			drawMenu(g);
		}
	}

	public void run() 
	{
			try {
				if (state == STATE_LOGO) {
					canvas.repaint();
					// wait requires holding this object's monitor, which the synchronized block
					// provides.
					synchronized (this) {
						this.wait(1000);
					}
					state = STATE_LOADING;
				}

				int loadingDurationMs = 200;
				int loadingFrame = 8;
				frame = 0;
				// The bar grows 8 px per 200 ms tick but is held at 78 until loaded: 8, 16, ...,
				// 72, then 80 is clamped to 78. Once loaded it jumps to 80, and the loop ends only
				// when loaded and full.
				while (!loaded || barProgress < barMax) {
					frame = (frame + 1) % 4;
					barProgress += loadingFrame;
					if (barProgress >= barMax) barProgress = barMax - 2;
					if (loaded) 
					{
						barProgress = barMax;
					}
					canvas.repaint();
					Thread.sleep(loadingDurationMs);
					
				}
			} catch (Exception e) {
			}
			// This is also reached on an exception. The animation frames are dropped because the
			// menu never draws them, and never while paint runs.
			state = STATE_MENU;
			canvas.setLogoImage(logoImage);
			canvas.repaint();
			synchronized (this) {
				frames = null;
			}
			System.gc();
	}

	/**
	 * logoImage starts as the splash image. The loader thread replaces it with logo.png, which run
	 * later hands to the canvas.
	 */
	public void start() {
		try {
			logoImage = Resources.loadImage("mocoo.png");
			frames = Resources.loadImageSequence("load", 3);
		} catch (Exception e) {
			System.out.println("error loading the mobile logo");
		}
		state = STATE_LOGO;
		new Thread(this).start();
		loadLogoAsync();
	}

}
