/*
 * Base class for game screens: the constructor caches shared services from the GameManager
 * singleton, and subclasses override the empty init, update, render, onKeyPressed and hide hooks.
 * Drawing helpers go through the cached ScreenPainter: a soft-key bar along the bottom showing the
 * three texts stored by setSoftKeyTexts, framed face images, info rows and item cards laid out
 * from PlayerProfile fields. Key helpers fold game actions and several raw key codes into a small
 * set, KEY_NUM5 for select and -8 for navigation. Static flags and fonts hold settings shared by
 * every screen.
 */
package base;

import common.GameManager;
import common.GameImages;
import common.GameUtil;
import common.PlayerProfile;
import common.Localizer;
import common.ScreenPainter;
import external.sound.SoundEffects;
import javax.microedition.lcdui.Canvas;
import kr.co.dranevel.me.util.FontManager;
import kr.co.dranevel.me.util.TextFont;

public class Screen extends kr.co.dranevel.me.framework.Screen {
    protected GameManager Game;
    protected GameImages images;
    protected ScreenPainter painter;
    protected FontManager fonts;
    protected SoundEffects sound;
    public String leftKeyText = null;
    public String centreText = null;
    public String rightKeyText = null;
    /**
     * Set by drawSoftKeyBar to two pixels below the top of the bar's double rule; the key texts
     * are drawn 3 px below this value.
     */
    public int contentY;
    public static boolean showBuildInfo;
    public static boolean paused = false;
    public static String leftKeyLabel;
    public static String rightKeyLabel;
    // Set by the partner check: career, challenges and practice are locked.
    public static boolean restricted = false;
    // When set, a key on the match's scoreboard in the fourth frame opens the in-game event (113).
    public static boolean eventsEnabled = false;
    // Set when the chosen language asks for fonts of its own, loaded into fontPrimary and
    // fontSecondary.
    public static boolean multiLang = false;
    public static boolean useFontLarge = false;
    public static boolean useFontSmall = false;
    public static TextFont fontPrimary;
    public static TextFont fontSecondary;

    /**
     * Caches services from the GameManager singleton, which must exist before any screen is built.
     */
    public Screen() {
        Game = GameManager.getInstance();
        images = Game.getStage();
        painter = Game.getViewport();
        fonts = Game.getFontManager();
        sound = Game.soundPlayer;
    }

    public void init() {
    }

    public void update() {
    }

    public void render() {
    }

    /**
     * The base returns true for every key code unless a subclass overrides it.
     */
    public boolean onKeyPressed(int keyCode) {
        return true;
    }

    public void hide() {
    }

    /**
     * Top of one line of fontId placed 2 px above the screen bottom: screenHeight minus line
     * height (font height + 2) minus 2. For example, a 320 px screen and a 12 px font give 320 -
     * 14 - 2 = 304.
     */
    public final int getBottomY(byte fontId) {
        return GameUtil.screenHeight - ScreenPainter.getLineHeight(fontId) - 2;
    }

    /**
     * Uses font 3 and leaves the version text out.
     */
    public void drawDefaultSoftKeyBar() {
        drawSoftKeyBar(false, (byte) 3);
    }

    public final void drawSoftKeyBarWithVersion(boolean showVersion) {
        drawSoftKeyBar(showVersion, (byte) 3);
    }

    public final void drawSoftKeyBar(boolean showVersion, byte fontId) {
        // Font 3 pairs with font 7 and any other font with font 5; the pair is used for the
        // version and centre texts.
        int altFont = (fontId == 3) ? 7 : 5;
        // contentY must be set before the rule is drawn at it, then moved 2 px down so the texts
        // sit below the two rule rows.
        contentY = getBottomY(fontId);
        drawDoubleLine(0, contentY, painter.getWidth(), 0x909090, 0xe7e7e7);
        contentY += 2;
        if (showVersion) {
            // Read from the MIDlet's application properties; with showBuildInfo set, string 320 is
            // appended after a space.
            String version = App.getMidlet().getAppProperty("MIDlet-Version");
            if (showBuildInfo) {
                version = version + " " + Localizer.lookupString(320);
            }
            // Anchor 40 is Graphics BOTTOM|RIGHT, so the version ends 1 px from the right edge
            // with its bottom on contentY.
            painter.drawTextAligned(Localizer.lookupString(198) + " " + version, painter.getWidth() - 1, contentY, (byte) altFont, 40);
        }
        // Null texts are skipped. The left text is drawn at x 3, the centre one centred with
        // anchor 17 (TOP|HCENTER), the right one ending at width - 3 with anchor 24 (TOP|RIGHT).
        if (leftKeyText != null) {
            painter.drawTextLine(leftKeyText, 3, contentY + 3, fontId);
        }
        if (centreText != null) {
            painter.drawTextAligned(centreText, painter.getCenterX(), contentY + 3, (byte) altFont, 17);
        }
        if (rightKeyText != null) {
            painter.drawTextAligned(rightKeyText, painter.getWidth() - 3, contentY + 3, fontId, 24);
        }
    }

    /**
     * Two one-pixel rows, color1 at y and color2 at y + 1, form a 2 px rule.
     */
    public final void drawDoubleLine(int x, int y, int w, int color1, int color2) {
        painter.fillRect(x, y, w, 1, color1);
        painter.fillRect(x, y + 1, w, 1, color2);
    }

    /**
     * A black band 17 px tall starting 8 px above the centre, with white lines on its second row
     * and its second-to-last row (y + 1 and y + 15).
     */
    public final void drawMessageBand() {
        int y = painter.getCenterY() - 8;
        painter.fillRect(0, y, painter.getWidth(), 17, 0);
        painter.fillRect(0, y + 1, painter.getWidth(), 1, 16777215);
        painter.fillRect(0, (y + 17) - 2, painter.getWidth(), 1, 16777215);
    }

    /**
     * Select keys are KEY_NUM5, the left soft key, the star key and key code 8.
     */
    public static boolean isSelectKey(int keyCode) {
        if (keyCode == Canvas.KEY_NUM5 ||
                keyCode == GameUtil.leftSoftKey ||
                keyCode == GameUtil.starKey ||
                keyCode == 8) {
            return true;
        }
        return false;
    }

    /**
     * Navigation keys are the clear key, the right soft key and the pound key.
     */
    public static boolean isNavKey(int keyCode) {
        if (keyCode == GameUtil.clearKey ||
                keyCode == GameUtil.rightSoftKey ||
                keyCode == GameUtil.poundKey) {
            return true;
        }
        return false;
    }

    // Maps game actions to keypad digit codes; select keys become '5', navigation keys become -8.
    public final int mapKeyCode(int gameAction, int fallback) {
        // A direction or FIRE action replaces the fallback with its keypad digit; otherwise the
        // raw fallback is kept and then folded. For example, no game action with fallback
        // GameUtil.poundKey gives -8, and fallback GameUtil.starKey gives KEY_NUM5. The select
        // check runs before the navigation check.
        int mapped = fallback;
        if (gameAction == Canvas.FIRE) {
            mapped = Canvas.KEY_NUM5;
        } else if (gameAction == Canvas.RIGHT) {
            mapped = Canvas.KEY_NUM6;
        } else if (gameAction == Canvas.LEFT) {
            mapped = Canvas.KEY_NUM4;
        } else if (gameAction == Canvas.UP) {
            mapped = Canvas.KEY_NUM2;
        } else if (gameAction == Canvas.DOWN) {
            mapped = Canvas.KEY_NUM8;
        }
        if (isSelectKey(mapped)) {
            mapped = Canvas.KEY_NUM5;
        }
        if (isNavKey(mapped)) {
            mapped = -8;
        }
        return mapped;
    }

    /**
     * leftKeyLabel and rightKeyLabel must be set first. setSoftKeyTexts calls equals on each argument,
     * so a null throws NullPointerException.
     */
    public final void setDefaultSoftKeys(String centre) {
        setSoftKeyTexts(leftKeyLabel, centre, rightKeyLabel);
    }

    public final void clearSoftKeyTexts() {
        setSoftKeyTexts("", "", "");
    }

    /**
     * The "* " prefix and " #" suffix are added only to non-empty texts, so clearing leaves no
     * stray markers. Empty strings are still non-null, so drawSoftKeyBar draws them.
     */
    public final void setSoftKeyTexts(String left, String centre, String right) {
        // Example: ("Menu", "", "Back") stores "* Menu", "" and "Back #".
        if (left.equals("")) {
            leftKeyText = "";
        } else {
            leftKeyText = "* " + left;
        }
        if (centre.equals("")) {
            centreText = "";
        } else {
            centreText = centre;
        }
        if (right.equals("")) {
            rightKeyText = "";
        } else {
            rightKeyText = right + " #";
        }
    }

    /**
     * The border spans x-2 to x+width+1, leaving one fill pixel around the image. For example, a
     * 32 px icon at x 10 has edges at 8 and 43. Anchor 20 is TOP|LEFT, and imageIndex must be
     * valid for images.faceImages.
     */
    public final void drawImageFrame(int x, int y, int imageIndex) {
        int width = images.faceImages[imageIndex].getWidth();
        int height = images.faceImages[imageIndex].getHeight();
        painter.drawBorderedRect(x - 2, y - 2, width + 3, height + 3, 16777215, 4403494);
        painter.drawImage(images.faceImages[imageIndex], x, y, 20);
    }

    /**
     * Returns the y for the next row, always 11 px below the given y, because both branches add 9.
     * The frame sits at the original x and y - 2, and the label column at the original x + 34.
     * Example: x 10, y 20 gives labelX 44, the frame at (10, 18) and a result of 31.
     */
    public final int drawInfoRow(int x, int y, short imageIndex, String label, long value, boolean showValue) {
        x -= 3;
        int labelX = x + 37;
        int rightX = painter.getWidth() - 2;
        drawImageFrame(x + 3, y - 2, imageIndex);
        painter.drawTextLine(Localizer.lookupString(116), labelX, y, (byte) 3);
        // The label gets the space between string 116 and the right edge: rightX - (labelX + 5 +
        // width of string 116). On a 176 px screen, with labelX 44 and a 30 px string 116, that is
        // 174 - 79 = 95 px; the label is then drawn right-aligned at rightX.
        String valueText = GameUtil.truncateText(painter, (byte) 3, label, rightX - ((labelX + 5) + ScreenPainter.getTextWidth((byte) 3, Localizer.lookupString(116))));
        painter.drawTextAligned(valueText, rightX, y, (byte) 3, 24);
        if (showValue) {
            y += 9;
            painter.drawTextLine(Localizer.lookupString(127), labelX, y, (byte) 3);
            // The value is printed in decimal, right-aligned under the label.
            painter.drawTextAligned(new StringBuffer().append("").append(value).toString(), rightX, y, (byte) 3, 24);
        } else {
            y += 9;
        }
        return y + 2;
    }

    /**
     * Returns 0 and draws nothing for a null item, otherwise the card height (51 px on small
     * screens, 58 elsewhere), which a caller can add to y to place the next card. The card is the
     * screen width minus 4, centred.
     */
    public final int drawItemCard(int y, PlayerProfile item, boolean showDetails, int count, boolean showBadge) {
        if (item == null) {
            return 0;
        }
        int cardHeight = 51;
        if (!GameUtil.smallScreen) {
            cardHeight = 51 + 7;
        }
        int cardWidth = painter.getWidth() - 4;
        int cardX = painter.getCenterX() - (cardWidth / 2);
        String detail = "";
        painter.drawRectBorder(cardX, y, cardWidth, cardHeight, 16777215);
        y += 6;
        // item.character is used as the index into images.faceImages.
        drawImageFrame(cardX + 6, y, item.character);
        // The count followed by string 340, centred under the face 36 px below the image top.
        painter.drawTextAligned(count + Localizer.lookupString(340), cardX + 20, y + 36, (byte) 3, 17);
        if (showBadge) {
            // An 8 by 8 box with a one-pixel outline centred on (cardX + 31, y), holding string
            // 340 centred in font 5.
            painter.drawFramedBox(cardX + 31 - 4, y - 4, 8, 8, 16775798, 2397371, true);
            painter.drawTextAligned(Localizer.lookupString(340), cardX + 32, y - 2, (byte) 5, 3);
        }
        // From here cardX is the text column, 36 px right of the card's left edge.
        cardX += 6 + 30;
        // The name is cut to fit 64 px.
        String name = GameUtil.truncateText(painter, (byte) 3, item.name, 64);
        painter.drawTextAligned(name, cardX, y, (byte) 3, 20);
        int rightX = painter.getWidth() - 3;
        // With showDetails false, detail stays empty, so the grade and overall texts are blank and
        // the later rows are skipped, but the card keeps its full height.
        if (showDetails) {
            detail = Localizer.lookupString(130 + item.grade);
        }
        // Small screens put the grade on its own row under the name; larger screens right-align it
        // on the name row.
        if (GameUtil.smallScreen) {
            y += 9 + 1;
            painter.drawTextAligned(detail, cardX, y, (byte) 3, 20);
        } else {
            painter.drawTextAligned(detail, rightX, y, (byte) 3, 24);
        }
        // Each text row advances 10 px (9 + 1).
        y += 9 + 1;
        if (showDetails) {
            detail = new StringBuffer().append("").append(item.getOverall()).toString();
        }
        drawTwoColumn(Localizer.lookupString(127), detail, cardX, y, rightX);
        if (showDetails) {
            // The power, spin and control rows appear only on larger screens, whose card is 7 px
            // taller.
            if (!GameUtil.smallScreen) {
                y += 9 + 1;
                drawTwoColumn(new StringBuffer().append(Localizer.lookupString(107)).append(". ").append(item.power).toString(), new StringBuffer().append(Localizer.lookupString(108)).append(". ").append(item.spin).toString(), cardX, y, rightX);
                y += 9 + 1;
                String s = new StringBuffer().append(Localizer.lookupString(109)).append(". ").append(item.control).toString();
                painter.drawTextAligned(s, cardX, y, (byte) 3, 20);
            }
            y += 9 + 1;
            // Takes the first letter of the rank text, so that string must be non-empty.
            // item.height must be within levelCodes.
            String s2 = new StringBuffer().append(Localizer.lookupString(134 + item.sex).substring(0, 1)).append("/").append(Game.levelCodes[item.ballWeight]).toString();
            drawTwoColumn(Localizer.lookupString(151), s2, cardX, y, rightX);
        }
        return cardHeight;
    }

    public final void drawTwoColumn(String left, String right, int leftX, int y, int rightX) {
        drawTwoColumnAligned(left, right, leftX, y, rightX, (byte) 3);
    }

    /**
     * Left text is left-aligned at x and right text ends at rightX (anchor 24), both on row y.
     */
    public final void drawTwoColumnAligned(String left, String right, int x, int y, int rightX, byte fontId) {
        painter.drawTextLine(left, x, y, fontId);
        painter.drawTextAligned(right, rightX, y, fontId, 24);
    }

    // Replaces every occurrence of target with replacement.
    public static String replaceAll(String text, String target, String replacement) {
        // Each pass searches from the start of the rebuilt text, so target must be non-empty and
        // replacement must not contain target. Example: ("a-b-c", "-", "+") becomes "a+b+c" after
        // two passes and returns on the third.
        while (true) {
            int index = text.indexOf(target);
            if (index < 0) {
                return text;
            }
            String before = text.substring(0, index);
            String after = text.substring(index + target.length());
            text = new StringBuffer().append(before).append(replacement).append(after).toString();
        }
    }
}
