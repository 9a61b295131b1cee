/*
 * Lays out and pages plain text inside a rectangle, with no precomputed line index. paintText
 * re-wraps the whole text on every call, estimating widths from four sample glyph widths. It draws
 * only the lines from currentLine onward that fit and records whether text remains. The page
 * methods move currentLine by linesPerPage, which setLineHeight derives from the bounds. So the
 * order is setBounds, then setLineHeight, then paintText, as InfoScreen.drawPage does.
 */
package miner;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextPager {
   private String text = "";

   private int linesPerPage;

   private int lineHeight;

   protected int currentLine;

   private boolean hasMore;

   private int viewWidth;

   private int viewHeight;

   private int originX;

   private int originY;

   private int[] charWidths;

   private Font font;

   public TextPager() {
      currentLine = 0;
      hasMore = false;
      viewWidth = 0;
      viewHeight = 0;
      originX = 0;
      originY = 0;
      // Sample widths for four character classes: digits and punctuation, lowercase, uppercase,
      // and everything else measured as one wide glyph.
      charWidths = new int[4];
      linesPerPage = 0;
      lineHeight = 0;
      font = Resources.FONT_DEFAULT;
      charWidths[0] = font.stringWidth("2");
      charWidths[1] = font.stringWidth("e");
      charWidths[2] = font.stringWidth("M");
      charWidths[3] = font.stringWidth("\u4eba");
   }

   public boolean hasMore() {
      return hasMore;
   }

   /**
    * Splits text into lines by estimated width. Only lines from currentLine onward that fit the
    * view are drawn. hasMore is set when text remains after the view fills. '&' forces a line
    * break and is never drawn.
    */
   protected void paintText(Graphics g, int anchor) {
      String data = text;
      if (text == null || text.length() == 0) {
         return;
      }
      int x = originX;
      int y = originY;
      // With HCENTER the x coordinate moves to the view's centre, so each line is centred rather
      // than left-aligned.
      if ((anchor & Graphics.HCENTER) != 0) {
         x = originX + viewWidth / 2;
      }
      int length = data.length();
      int start = 0;
      int end = 0;
      int lineCount = 0;
      int line = 0;
      int minY = originY - 1;
      // Lines are drawn only when y lies strictly between minY and maxY, which keeps a whole line
      // inside the view.
      int maxY = viewHeight + originY - lineHeight;

      char c = 0;
      do {
         boolean lineBreak = false;
         int width = 0;
         do {
            c = data.charAt(end);
            if (c == '&') {
               lineBreak = true;
               break;
            }
            // Codes 32 to 63 (space, digits, punctuation) use the digit width, a to z the 'e'
            // width, A to Z the 'M' width, and any other character the wide-glyph width.
            if (c >= 32 && c <= 63) {
               width += charWidths[0];
            } else if (c <= 122 && c >= 97) {
               width += charWidths[1];
            } else if (c <= 90 && c >= 65) {
               width += charWidths[2];
            } else {
               width += charWidths[3];
            }
         } while (width <= viewWidth - charWidths[0] && ++end < length);
         ++lineCount;
         // Lines before currentLine are still measured, so wrapping stays consistent, but they are
         // skipped for drawing.
         if (lineCount > currentLine) {
            if (y > minY && y < maxY) {
               g.drawSubstring(data, start, end - start, x, y, anchor);
            }
            // Stopping once y passes the bottom leaves start short of the text length, which sets
            // hasMore below.
            if ((y += lineHeight) > viewHeight + originY) {
               break;
            }
         }
         // The '&' itself is skipped by advancing past it, so it is never drawn.
         if (lineBreak) {
            start = ++end;
            continue;
         }
         start = end;
      } while (start < length);

      if (start < length) {
         hasMore = true;
      } else {
         hasMore = false;
      }
   }

   public int getCurrentPage() {
      if (linesPerPage > 0) {
         // Example: currentLine 12 with 6 lines per page gives page 12/6 + 1 = 3.
         return currentLine / linesPerPage + 1;
      }
      return 0;
   }

   public void goToLastPage() {
      if (text != null) {
         int length = text.length();
         int oneWordWidth = font.stringWidth("\u4eba");
         if (oneWordWidth == 0) {
            oneWordWidth = font.stringWidth("M");
         }
         // The estimate assumes every character is a full wide glyph and each '&' is ignored.
         // Example: length 100, viewWidth 168 and a 12-pixel glyph give 14 per line; with 10 lines
         // per page that is 140 per page, so one page and currentLine 0. linesPerPage must be
         // positive, or the division throws an ArithmeticException.
         int charsPerLine = viewWidth / oneWordWidth;
         int pageCount = length / (charsPerLine * linesPerPage);
         if (length % (charsPerLine * linesPerPage) != 0) {
            pageCount++;
         }
         currentLine = linesPerPage * (pageCount - 1);
      }
   }

   public void goToFirstPage() {
      currentLine = 0;
   }

   public boolean nextPage() {
      // Advancing depends on hasMore from the latest paintText, so a page must be painted before
      // nextPage can move past it.
      if (linesPerPage > 0 && hasMore) {
         currentLine += linesPerPage;
         return true;
      }
      return false;
   }

   public boolean previousPage() {
      if (linesPerPage > 0) {
         if (currentLine == 0) {
            return false;
         }

         currentLine -= linesPerPage;
         // A partial step is clamped so currentLine never goes below the first line.
         if (currentLine < 0) {
            currentLine = 0;
         }
         return true;
      }
      return false;
   }

   public void scrollDown() {
      if (hasMore) {
         currentLine++;
      }
   }

   public void scrollUp() {
      if (currentLine > 0) {
         currentLine--;
      }
   }

   public void setBounds(int x, int y, int width, int height) {
      viewWidth = width;
      viewHeight = height;
      originX = x;
      originY = y;
   }

   public void setLineHeight(int height) {
      // Non-positive heights are ignored and keep the previous values; linesPerPage uses the
      // viewHeight set by the most recent setBounds.
      if (height > 0) {
         lineHeight = height;
         linesPerPage = viewHeight / lineHeight;
      }
   }

   public void setText(String str) {
      text = str;
      // New text always starts at the first line with hasMore cleared until the next paint.
      currentLine = 0;
      hasMore = false;
   }
}
