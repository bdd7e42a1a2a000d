/*
 * Wraps an MIDP Graphics and its Nokia DirectGraphics view to draw fills, frames, clipped image
 * regions and text in FontManager fonts. setGraphics must come before any drawing call, and
 * setSize sets the width, height and center the fills and panels use. Text is wrapped into one
 * shared Vector: setText fills it and records its height, then drawPanel and drawFooter size a box
 * to that height and draw the stored lines inside it, so setText has to run first.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GfxContext {
   public Graphics graphics;
   public DirectGraphics directGraphics;
   public int width;
   public int height;
   public int centerX;
   public int centerY;
   /**
    * Reused by every wrap, so each call to wrapChars or setText replaces the previous lines.
    */
   private Vector lines = new Vector();
   private int textHeight = 0;
   /**
    * Each word is gathered here before it is measured, so a single word can hold at most 50
    * characters.
    */
   public char[] charBuf = new char[50];

   public final void translate(int dx, int dy) {
      this.graphics.translate(dx, dy);
   }

   public final void setGraphics(Graphics graphics) {
      this.graphics = graphics;
      this.directGraphics = DirectUtils.getDirectGraphics(graphics);
   }

   public final void setSize(int width, int height) {
      this.width = width;
      this.height = height;
      this.centerX = width >> 1;
      this.centerY = height >> 1;
   }

   public final void setClip(int x, int y, int w, int h) {
      this.graphics.setClip(x, y, w, h);
   }

   /**
    * The clip is reset to the whole screen first so an earlier setClip cannot limit the fill.
    */
   public final void fillScreen(int color) {
      this.setClip(0, 0, this.width, this.height);
      this.graphics.setColor(color);
      this.graphics.fillRect(0, 0, this.width, this.height);
   }

   public final void drawText(String text, int x, int y, byte font) {
      this.drawTextLine(text, x, y, font, 20);
   }

   public final int drawTextLine(String text, int x, int y, byte font, int anchor) {
      return FontManager.getInstance().getFont(font).drawString(this.graphics, text, x, y, anchor);
   }

   public static int measureText(byte font, String text) {
      return FontManager.getInstance().getFont(font).stringWidth(text);
   }

   public static int lineHeight(byte font) {
      return FontManager.getInstance().getFont(font).height + 2;
   }

   public final int halfLineHeight(byte font) {
      return lineHeight(font) / 2;
   }

   private int drawLines(Vector text, int x, int y, byte font, int anchor) {
      return FontManager.getInstance().getFont(font).drawLines(this.graphics, text, x, y, this.height, anchor);
   }

   public final int drawLinesAt(int x, int y, byte font, int anchor) {
      if(this.lines == null) {
         return 0;
      } else {
         return this.drawLines(this.lines, x, y, font, anchor);
      }
   }

   private Vector wrapText(String text, int maxWidth, byte font) {
      return this.wrapChars(text.toCharArray(), maxWidth, font);
   }

   /**
    * Each pass of the outer loop builds one line, adding space-separated words while it stays
    * narrower than maxWidth; '|', newline, NUL or the end of the text closes it. With enough
    * width, "ab cd|ef" gives "ab cd" and "ef", since the outer ++pos skips the '|'.
    */
   public final Vector wrapChars(char[] chars, int maxWidth, byte font) {
      this.lines.removeAllElements();
      int length = chars.length;

      for(int pos = 0; pos < length; ++pos) {
         boolean lineEnd = false;
         String prefix = "";
         String line;
         while(true) {
            int wordLength = 0;
            while(true) {
               if(pos >= length) {
                  lineEnd = true;
                  break;
               }

               if(chars[pos] == '|') {
                  lineEnd = true;
                  break;
               }

               if(chars[pos] == ' ') {
                  break;
               }

               if(chars[pos] == '\n' || chars[pos] == '\0') {
                  lineEnd = true;
                  break;
               }

               this.charBuf[wordLength] = chars[pos];
               ++wordLength;
               ++pos;
            }

            String previous = prefix;
            line = new StringBuffer().append(prefix).append(String.valueOf(this.charBuf, 0, wordLength)).toString();
            int lineWidth;
            // A line that measures 0 px wide never triggers the break, and a word alone on its
            // line stays there even when it is too wide.
            if((lineWidth = measureText(font, line)) > 0 && lineWidth >= maxWidth && previous.length() > 0) {
               // the word does not fit: drop it and read it again for the next line
               line = previous;
               // pos is on the delimiter after the word, so this steps back to just before the
               // word and the outer ++pos lands on its first letter. The kept line still ends with
               // the space added after the previous word.
               pos -= wordLength + 1;
               break;
            }

            if(lineEnd) {
               break;
            }

            prefix = new StringBuffer().append(line).append(" ").toString();
            ++pos;
         }

         this.lines.addElement(line);
      }

      Runtime.getRuntime().gc();
      return this.lines;
   }

   public final void drawImage(Image image, int x, int y, int anchor) {
      this.graphics.drawImage(image, x, y, anchor);
   }

   public final void drawImageManipulated(Image image, int x, int y, int anchor, int manipulation) {
      this.directGraphics.drawImage(image, x, y, anchor, manipulation);
   }

   /**
    * Clips to the destination rectangle and draws the whole image shifted left by srcX and up by
    * srcY, so with anchor 20 (top left) only the w by h source region shows at x, y. The caller's
    * clip is restored afterwards.
    */
   public final void drawRegion(Image image, int x, int y, int anchor, int srcX, int srcY, int w, int h) {
      int clipX = this.graphics.getClipX();
      int clipY = this.graphics.getClipY();
      int clipWidth = this.graphics.getClipWidth();
      int clipHeight = this.graphics.getClipHeight();
      this.graphics.setClip(x, y, w, h);
      this.graphics.drawImage(image, x - srcX, y - srcY, anchor);
      this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   public final void fillRect(int x, int y, int w, int h, int color) {
      this.graphics.setColor(color);
      this.graphics.fillRect(x, y, w, h);
   }

   /**
    * One rectangle is inset a pixel at each side, the other at top and bottom, so the area is
    * filled except its four corner pixels; for w 10 and h 6 they cover 8 by 6 and 10 by 4.
    */
   public final void fillFrame(int x, int y, int w, int h, int color) {
      this.graphics.setColor(color);
      this.graphics.fillRect(x + 1, y, w - 2, h);
      this.graphics.fillRect(x, y + 1, w, h - 2);
   }

   public final void drawFrame(int x, int y, int w, int h, int color) {
      this.graphics.setColor(color);
      this.graphics.drawRect(x, y, w, h);
   }

   /**
    * The inner color covers every row except the first and last, leaving a one-pixel edge above
    * and below.
    */
   public final void fillBar(int x, int y, int w, int h, int innerColor, int edgeColor) {
      this.fillRect(x, y, w, h, edgeColor);
      this.fillRect(x, y + 1, w, h - 2, innerColor);
   }

   public final void drawTwoLines(int x, int y, int w, int topColor, int bottomColor) {
      this.fillRect(x, y, w, 1, topColor);
      this.fillRect(x, y + 1, w, 1, bottomColor);
   }

   /**
    * Wraps to 10 px less than the screen width and stores lines times lineHeight for the box
    * height.
    */
   public final void setText(String text, byte font) {
      this.wrapText(text, this.width - 10, font);
      this.textHeight = this.lines.size() * lineHeight(font);
   }

   /**
    * Draws a full-width box innerHeight + 9 px tall: a one-pixel line at top and bottom, a 2 px
    * band inside each, and between them a fill that starts at y + 3 and is innerHeight + 3 px
    * tall.
    */
   private void drawBox(int y, int innerHeight) {
      this.fillRect(0, y, this.width, 1, 0);
      this.fillRect(0, y + innerHeight + 8, this.width, 1, 0);
      this.fillRect(0, y + 1, this.width, 2, 16777215);
      this.fillRect(0, y + innerHeight + 6, this.width, 2, 16777215);
      this.fillRect(0, y + 3, this.width, y + innerHeight + 4 - (y + 1), 13746066);
   }

   /**
    * The box holds one caption row plus the wrapped lines. The caption starts from x, but the
    * lines start at centerX minus half of width - 20, so a 176 px screen puts them at x 10.
    */
   public final int drawPanel(String caption, int x, int y) {
      int textWidth = this.width - 20;
      int rowHeight = lineHeight((byte)0);
      this.drawBox(y, rowHeight + 10 + this.textHeight);
      if(caption != null) {
         this.drawTextLine(caption, x + 5, y + 5 + 1, (byte)0, 20);
      }

      return this.drawLinesAt(this.centerX - textWidth / 2, y + rowHeight + 5 + 4, (byte)0, 20);
   }

   /**
    * The same box as drawPanel with no caption; the lines are centered on centerX with anchor 17
    * from y + rowHeight + 7.
    */
   public final int drawFooter(int y) {
      int rowHeight = lineHeight((byte)0);
      this.drawBox(y, rowHeight + 10 + this.textHeight);
      return this.drawLinesAt(this.centerX, y + rowHeight + 5 + 2, (byte)0, 17);
   }
}
