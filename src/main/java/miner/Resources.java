/*
 * Central constants for colours, cell values, fonts and key codes, plus helpers that load PNG
 * images from the /res/ folder on the classpath. The image helpers throw IOException on a missing
 * file, so callers must catch it.
 */
package miner;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class Resources {
	public static final int COLOR_BLACK = 0;
	public static final int COLOR_WHITE = 0xFFFFFF;
	public static final int COLOR_RED = 0xFF0000;
	public static final int COLOR_ORANGE = 0xFFB000;
	public static final int COLOR_YELLOW = 0xFFFF00;
	public static final int COLOR_GREEN = 0x00FF00;
	public static final int COLOR_BLUE = 0x0000FF;
	public static final int COLOR_LIME = 0x80FF80;
	public static final int COLOR_DARK_ORANGE = 0xFFA000;
	public static final int COLOR_AMBER = 0xFFB000;
	public static final int COLOR_TANGERINE = 0xFFB000;
	public static final short CELL_EIGHT = 8;
	public static final short CELL_FIVE = 5;
	public static final short CELL_FOUR = 4;
	public static final short CELL_SIX = 6;
	public static final short CELL_SEVEN = 7;
	public static final short CELL_TWO = 2;
	public static final short CELL_ONE = 1;
	public static final short CELL_ZERO = 0;
	public static final short CELL_NINE = 9;
	public static final Font FONT_SMALL_BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static final Font FONT_DEFAULT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font FONT_LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	public static final int KEY_SELECT = 22;
	public static final int KEY_SELECT_NEG = -22;
	public static final int KEY_BACK = 21;
	public static final int KEY_BACK_NEG = -21;
	public static final int KEY_LEFT_SOFT = -6;
	public static final int KEY_RIGHT_SOFT = -7;
	public static final short CELL_888 = 888;
	private static final String RES_PATH = "/res/";

	/**
	 * Resolves name under /res/. A missing or unreadable image throws IOException from
	 * createImage.
	 */
	public static Image loadImage(String name) throws IOException {
		return Image.createImage(RES_PATH + name);
	}

	/**
	 * Loads numbered frames named prefix1.png through prefixN.png into slots 0..count-1. For
	 * example, prefix "load" with count 3 reads /res/load1.png, /res/load2.png and /res/load3.png.
	 * The first file that fails throws out of the method, so no partly filled array is ever
	 * returned.
	 */
	public static Image[] loadImages(String prefix, int count) throws IOException {
		Image[] frames = new Image[count];
		int i = 0;
		while(i < count) {
			frames[i] = Image.createImage(RES_PATH + prefix + (i + 1) + ".png");
			i++;
		}
		return frames;
	}
}
