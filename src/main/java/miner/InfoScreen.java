/*
 * Draws four text screens and handles their keys: rules, about, product info and sound settings.
 * The canvas picks one with setState before it shows this screen. setState loads that screen's
 * body text into the shared TextPager and fixes its page total. draw clears the screen and draws a
 * title bar, and the pager paints the visible lines. A soft-key footer and an optional
 * "current/total" counter follow. Keys page through the text with wrap-around, toggle sound on the
 * settings screen, or return to the previous screen.
 */
package miner;

import javax.microedition.lcdui.Graphics;

public class InfoScreen {
    /**
     * In each text array, index 0 is the title drawn in the title bar and index 1 is the body
     * given to the pager, in which '&' forces a line break.
     */
    private static final String[] aboutTexts = new String[] { "\u5173\u4e8e\u6211\u4eec",
            "\u5f00\u53d1\u5546\uff1a&  " + "\u793a\u4f8b\u6e38\u620f&  " +
            "\u5de5\u4f5c\u5ba4\u3002&\u66f4\u591a\u7cbe\u5f69\u8bf7\u8bbf\u95ee&   wap.game.example\u3002"
    };

    private static final String[] rulesTexts = new String[] {
            "\u6e38\u620f\u89c4\u5219",
            "\u4e00\u6b3e\u767e\u73a9\u4e0d\u538c\u7684\u638f\u91d1\u6e38\u620f\uff0c\u53ea\u987b\u4e00\u952e\u5f0f\u7684\u63a7\u5236\u65b9\u6cd5\uff0c\u5728\u9650\u5b9a\u65f6\u95f4\u5185\u5c3d\u60c5\u628a\u91d1\u5757\u6316\u6398\u51fa\u6765\u5427\uff01&[\u64cd\u4f5c\u8bf4\u660e] "
                    + "&\u6e38\u620f\u4e2d\uff1a"
                    + "&\u5de6\u53f3\u529f\u80fd\u952e---\u83dc\u5355&5\u952e/\u63a7\u5236\u6746\u6309\u94ae---\u786e\u5b9a\u89d2\u5ea6/\u5f00\u59cb/\u4f7f\u7528\u624b\u69b4\u5f39&"
                    + "\u5546\u5e97\u4e2d\uff1a&4\u952e/6\u952e\u5de6\u53f3\u9009\u62e9\u8981\u8d2d\u4e70\u7684\u5546\u54c1&\u5de6\u529f\u80fd\u952e---\u8d2d\u4e70" +
                    "&\u53f3\u529f\u80fd\u952e---\u9000\u51fa&"
    };

    private static final String[] productTexts = new String[] {
            "\u4ea7\u54c1\u4fe1\u606f",
            "\u6e38\u620f\u540d\u79f0\uff1a" + "\u6211\u7231\u9ec4\u91d1\u77ff\u5de5&\u7248\u672c\u53f7\uff1a1.0.0" +
                    "&\u7a0b\u5e8f\u5927\u5c0f\uff1a48K&\u5360\u7528\u5185\u5b58\uff1a100K"
    };

    private TextPager textPager;

    private int totalPages = 0;

    private MinerCanvas canvas = null;

    /**
     * State codes used here: 6 product info, 7 about, 8 rules, 9 settings; draw paints nothing for
     * any other value.
     */
    private int state;

    private boolean showPageCount = false;

    protected int height;

    protected int width;

    public InfoScreen(MinerCanvas canvas) {
        this.textPager = new TextPager();
        this.canvas = canvas;
        width = canvas.width;
        height = canvas.height;
    }

    private void handleBackKey(int keyCode) {
        if (keyCode == Resources.KEY_RIGHT_SOFT) {
            this.canvas.restorePreviousScreen();
        }
    }

    /**
     * Left soft and DOWN go forward a page, UP goes back, and right soft returns; on a one-page
     * text both directions wrap back to that same page.
     */
    private void handlePageKey(int keyCode) {
        if (keyCode == Resources.KEY_LEFT_SOFT) {
            nextPage();
            return;
        }
        if (keyCode == Resources.KEY_RIGHT_SOFT) {
            this.canvas.restorePreviousScreen();
            return;
        }
        int action = this.canvas.getGameAction(keyCode);
        switch (action) {
            case MinerCanvas.UP:
                previousPage();
                break;
            case MinerCanvas.DOWN:
                nextPage();
                break;
        }
    }

    private void handleSettingsKey(int keyCode) {
        // The left soft key or FIRE flips the sound setting, which also persists it, and the
        // repaint shows the new on/off label.
        if (keyCode == Resources.KEY_LEFT_SOFT || canvas.getGameAction(keyCode) == MinerCanvas.FIRE) {
            canvas.toggleSound();
            canvas.repaint();
            return;
        }
        if (keyCode == Resources.KEY_RIGHT_SOFT) {
            canvas.restorePreviousScreen();
        }
    }

    private void drawAbout(Graphics g) {
        g.setColor(Resources.COLOR_WHITE);
        g.fillRect(0, 0, width, height);
        g.setFont(Resources.FONT_DEFAULT);
        drawPage(g, aboutTexts[0], Resources.COLOR_BLACK, Graphics.LEFT | Graphics.TOP,
                    g.getFont().getHeight() + 2);
        String keyLeft = "\u7ffb\u9875";
        // Checked after drawPage, so hasMore reflects the page just painted; on the last page the
        // left label changes because the next press wraps to the first page.
        if (!textPager.hasMore()) {
            keyLeft = "\u9996\u9875";
        }
        drawFooter(g, Resources.COLOR_ORANGE, keyLeft, "\u8fd4\u56de");
    }

    private void drawTitleBar(Graphics g, String text) {
        int lineHeight = Resources.FONT_LARGE.getHeight();
        g.setColor(Resources.COLOR_ORANGE);
        // An 8-pixel stripe sits directly under the large-font title line, starting at y equal to
        // that font's height.
        g.fillRect(0, lineHeight, width, 8);
        g.setColor(Resources.COLOR_RED);
        g.setFont(Resources.FONT_LARGE);
        g.drawString(text, width / 2, 0, Graphics.TOP | Graphics.HCENTER);
    }

    private void drawRules(Graphics g) {
        g.setColor(Resources.COLOR_WHITE);
        g.fillRect(0, 0, width, height);
        g.setFont(Resources.FONT_DEFAULT);
        drawPage(g, rulesTexts[0], Resources.COLOR_BLACK, Graphics.LEFT | Graphics.TOP,
                    g.getFont().getHeight() + 2);
        String keyLeft = "\u7ffb\u9875";
        if (!textPager.hasMore()) {
            keyLeft = "\u9996\u9875";
        }
        drawFooter(g, Resources.COLOR_ORANGE, keyLeft, "\u8fd4\u56de");
    }

    private void drawPage(Graphics g, String title, int rgbColor, int anchor,
                          int lineHeight) {
        if (title != null) {
            drawTitleBar(g, title);
        }
        int yOffset = 2;
        g.setColor(rgbColor);
        g.setFont(Resources.FONT_DEFAULT);
        int xOffset = 4;
        // text starts below the title bar and its 8 pixel stripe
        int textTop = yOffset + (Resources.FONT_LARGE.getHeight() + 6);
        // The text height leaves one line height free for the footer; with height 208 and
        // lineHeight 16 the pager gets 208 - 28 - 16 = 164 pixels.
        textPager.setBounds(xOffset, textTop, width - 2 * xOffset,
                               this.height - textTop - lineHeight);
        // setBounds must come first, because setLineHeight divides the new view height to get
        // lines per page.
        textPager.setLineHeight(lineHeight);
        textPager.paintText(g, anchor);
    }

    private void drawProductInfo(Graphics g) {
        g.setColor(Resources.COLOR_WHITE);
        g.fillRect(0, 0, width, height);
        g.setFont(Resources.FONT_DEFAULT);
        drawPage(g, productTexts[0], Resources.COLOR_BLACK, Graphics.LEFT | Graphics.TOP,
                    g.getFont().getHeight() + 2);
        // Product info has a single page, so the left soft label is left blank.
        drawFooter(g, Resources.COLOR_ORANGE, "", "\u8fd4\u56de");
    }

    private void drawSettings(Graphics g) {
        g.setColor(Resources.COLOR_WHITE);
        g.fillRect(0, 0, width, height);
        g.setFont(Resources.FONT_DEFAULT);
        drawTitleBar(g, "\u6e38\u620f\u8bbe\u7f6e");
        String keyRight = "\u9009\u62e9";
        g.setColor(Resources.COLOR_BLACK);
        // The label reflects the static sound flag on MinerCanvas, not a copy held by this screen.
        if (MinerCanvas.soundEnabled) {
            g.drawString("\u97f3\u4e50\uff1a\u5f00", 60, 30,
                            Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawString("\u97f3\u4e50\uff1a\u5173", 60, 30,
                            Graphics.LEFT | Graphics.TOP);
        }
        drawFooter(g, Resources.COLOR_ORANGE, keyRight, "\u8fd4\u56de");
    }

    private void drawFooter(Graphics g, int color, String leftLabel,
                            String rightLabel) {
        this.canvas.drawFooter(g, color, leftLabel, rightLabel);
        // totalPages is the fixed count set in setState, not one measured from the wrapped text,
        // so it can differ from the pages the pager actually produces.
        if (showPageCount) {
            // The counter is placed in the footer band, centred between the two soft-key labels.
            int currentPage = textPager.getCurrentPage();
            int fontHeight = g.getFont().getHeight();
            int x = width / 2;
            int y = this.height - fontHeight - 1;
            g.drawString(currentPage + "/" + totalPages, x, y,
                            Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void handleKey(int keyCode) {
        // Settings uses its own key handling; every other state uses the paging keys.
        if (this.state == 9) {
            handleSettingsKey(keyCode);
        } else {
            handlePageKey(keyCode);
        }
    }

    private void nextPage() {
        // The pager refuses to advance once the last paint left no text over, so this wraps to the
        // first page.
        if (!textPager.nextPage()) {
            this.textPager.goToFirstPage();
        }
        this.canvas.repaint();
    }

    private void previousPage() {
        // Stepping back from the first page jumps to the pager's estimated last page.
        if (!textPager.previousPage()) {
            this.textPager.goToLastPage();
        }
        this.canvas.repaint();
    }

    protected void draw(Graphics g) {
        if (this.state == 8) {
            drawRules(g);
        } else if (this.state == 7) {
            drawAbout(g);
        } else if (this.state == 6) {
            drawProductInfo(g);
        } else if (this.state == 9) {
            drawSettings(g);
        }
    }

    /**
     * Must be called before draw or handleKey, since it chooses both the screen drawn and the text
     * loaded.
     */
    public void setState(int state) {
        this.state = state;
        switch (this.state) {
            case 6:
                totalPages = 1;
                this.showPageCount = false;
                // setText also resets the pager to its first line.
                textPager.setText(productTexts[1]);
                break;
            case 7:
                totalPages = 2;
                this.showPageCount = true;
                textPager.setText(aboutTexts[1]);
                break;
            case 8:
                totalPages = 2;
                this.showPageCount = true;
                textPager.setText(rulesTexts[1]);
                break;
            case 9:
                // The pager's text and position stay as they were, because the settings screen
                // does not draw paged text.
                this.showPageCount = false;
                break;
        }
    }
}
