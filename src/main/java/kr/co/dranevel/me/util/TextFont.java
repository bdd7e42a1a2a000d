package kr.co.dranevel.me.util;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One registered text style: a system font, its colour, an optional shadow colour (-1 for none) and
 * the extra spacing between wrapped lines.
 */
public final class TextFont {
    private final Font font;
    private final int color;
    private final int shadowColor;
    private int spacing = 0;

    TextFont(Font font, int color, int shadowColor) {
        this.font = font;
        this.color = color;
        this.shadowColor = shadowColor;
    }

    public final int getHeight() {
        return font.getHeight();
    }

    public final int getAscent() {
        return font.getBaselinePosition();
    }

    public final int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public final void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public final int getSpacing() {
        return spacing;
    }

    public final int getTextHeight(Vector lines) {
        return lines.size() * (getHeight() + spacing);
    }

    /**
     * MIDP text takes no VCENTER anchor, so a vertically centred text is drawn from its top, half
     * its height higher. Returns the text's width.
     */
    public final int drawString(Graphics g, String text, int x, int y, int anchor) {
        if (text == null)
            return 0;
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
            y -= getHeight() / 2;
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0)
            anchor |= Graphics.TOP;
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0)
            anchor |= Graphics.LEFT;
        g.setFont(font);
        if (shadowColor >= 0) {
            g.setColor(shadowColor);
            g.drawString(text, x + 1, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
        return font.stringWidth(text);
    }

    /**
     * Draws the lines one under another while they start above maxY, and returns the y below the
     * last line drawn.
     */
    public final int drawLines(Graphics g, Vector lines, int x, int y, int maxY, int anchor) {
        for (int i = 0; i < lines.size() && y < maxY; i++) {
            drawString(g, (String) lines.elementAt(i), x, y, anchor);
            y += getHeight() + spacing;
        }
        return y;
    }

    /**
     * Breaks text into lines no wider than maxWidth, at spaces where it can; '\n' and '|' also end
     * a line.
     */
    public final void wrapText(Vector out, String text, int maxWidth) {
        out.removeAllElements();
        if (text == null)
            return;
        StringBuffer line = new StringBuffer();
        int i = 0;
        while (i <= text.length()) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            if (c == '\n' || c == '|') {
                out.addElement(line.toString());
                line.setLength(0);
                i++;
                continue;
            }
            int end = text.indexOf(' ', i);
            int stop = nextBreak(text, i);
            if (end < 0 || end > stop)
                end = stop;
            String word = text.substring(i, end);
            String joined = line.length() == 0 ? word : line.toString() + " " + word;
            if (font.stringWidth(joined) <= maxWidth || line.length() == 0) {
                line.setLength(0);
                line.append(joined);
            } else {
                out.addElement(line.toString());
                line.setLength(0);
                line.append(word);
            }
            i = end < text.length() && text.charAt(end) == ' ' ? end + 1 : end;
        }
    }

    private static int nextBreak(String text, int from) {
        int stop = text.length();
        int n = text.indexOf('\n', from);
        if (n >= 0 && n < stop)
            stop = n;
        n = text.indexOf('|', from);
        if (n >= 0 && n < stop)
            stop = n;
        return stop;
    }
}
