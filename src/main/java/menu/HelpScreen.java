package menu;

import java.util.Enumeration;
import java.util.Vector;

import base.App;
import base.Screen;
import common.Localizer;
import common.ScreenPainter;
import javax.microedition.lcdui.Canvas;

/**
 * The help screen (scene 14): the help texts as one wrapped, scrolling block, opened at the topic
 * its caller leaves as the pending value (text 48 + topic). Opened over the match, it returns to
 * previousScreen.
 */
public final class HelpScreen extends BaseMenu {
    public Vector lines;
    public String topicLine = "";
    public int scrollOffset = 0;
    public int lineHeight;
    public int topY = 0;
    public final int listWidth;
    public Screen previousScreen;

    public HelpScreen() {
        this.listWidth = painter.getWidth() - painter.getWidth() / 8;
    }

    public final void init() {
        this.lineHeight = ScreenPainter.getLineHeight((byte)1);
        this.scrollOffset = 0;
        this.topY = 0;
        String text = "";
        setSoftKeyTexts("", "", Screen.rightKeyLabel);
        this.title = Localizer.lookupString(66);

        int index;
        // The ten help texts 48 to 57 are joined, each starting a line of its own, and the list
        // opens scrolled to the first line of the topic the caller left as the pending value.
        for(index = 0; index < 10; ++index) {
            text = text + Localizer.lookupString(48 + index) + "\n";
        }

        Runtime.getRuntime().gc();
        // Vectors of their own: the painter's wrap buffer is reused by the next wrap.
        this.lines = new Vector();
        fonts.getFont((byte)1).wrapText(this.lines, text, this.listWidth);
        Vector topic = new Vector();
        fonts.getFont((byte)1).wrapText(topic, Localizer.lookupString(48 + Game.takePendingValue()), this.listWidth);
        this.topicLine = (String)topic.elementAt(0);
        this.scrollToTopic();
        Runtime.getRuntime().gc();
    }

    private void scrollToTopic() {
        // An empty selection leaves the list at the top. topY has just been reset to 0, so a match
        // at line 5 with lineHeight 12 gives an offset of -60.
        if (!this.topicLine.equals("")) {
            int position = 0;

            for(Enumeration items = this.lines.elements(); items.hasMoreElements(); ++position) {
                String item;
                if ((item = (String)items.nextElement()).equals(this.topicLine)) {
                    this.scrollOffset = this.topY - this.lineHeight * position;
                    break;
                }
            }
        }

    }

    public final void drawMenu(int x, int y) {
        // topY is stored on every draw because key scrolling measures against it.
        this.topY = y + 10;
        // x is reused as the running baseline of each line.
        x = this.topY + this.scrollOffset;
        if (this.lines == null) {
            return;
        }

        Enumeration items = this.lines.elements();

        while(items.hasMoreElements()) {
            String item = (String)items.nextElement();
            // Only lines inside the content band are drawn, but every line still advances the
            // baseline.
            if (x >= y + 10 && x <= this.contentY - 10) {
                painter.drawTextLine(item, painter.getCenterX() - this.listWidth / 2, x, (byte)1);
            }

            x += this.lineHeight;
        }

        this.drawScrollBar(y + 10, y + (this.lines.size() - ((painter.getHeight() - 40) / this.lineHeight + 2)) / 2 + 10);
    }

    private void drawScrollBar(int top, int bottom) {
        int trackHeight = bottom - top;
        // scrollOffset is zero or negative. The thumb moves one pixel for every two lines
        // scrolled, so an offset of -48 with lineHeight 12 puts it 2 px below the top.
        bottom = top + (-(this.scrollOffset / this.lineHeight) >> 1);
        painter.fillRect(painter.getWidth() - 6, top - 1, 4, trackHeight + 6, 5592405);
        painter.fillRect(painter.getWidth() - 6 + 1, bottom, 2, 2, 13746066);
    }

    public final boolean handleKey(int key) {
        // Keys '2' and '8' scroll two lines at a time. Up stops at offset 0. Down stops once the
        // list end is inside the visible height.
        if (key == Canvas.KEY_NUM2) {
            if (this.scrollOffset < 0) {
                this.scrollOffset += this.lineHeight << 1;
            }
        } else if (key == Canvas.KEY_NUM8) {
            int listEnd = this.scrollOffset + this.lines.size() * this.lineHeight;
            int visibleHeight = painter.getHeight() - 28 - 12 - this.lineHeight * 3;
            if (listEnd > this.topY + visibleHeight) {
                this.scrollOffset -= this.lineHeight << 1;
            }
        }

        // Closing frees the wrapped lines, so init() must run before the list is shown again.
        // drawMenu returns early while lines is null.
        if (key == -8) {
            this.lines.removeAllElements();
            this.lines = null;

            if (this.previousScreen != null) {
                App.instance.screen = this.previousScreen;
                this.previousScreen = null;
            } else {
                Game.popScene();
            }
        }

        return true;
    }
}
