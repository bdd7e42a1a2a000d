package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Lists words 23–32 of the text bank as one wrapped, scrolling block. Even-numbered words are
 * treated as category headings and drawn at the left edge.
 */
public final class ListScreen extends MenuScreen {
    public Vector items2;
    public String selectedItem = "";
    public String[] categories = new String[5];
    public int scrollOffset2 = 0;
    public int itemHeight;
    public int topY = 0;
    public final int listWidth;
    public Controller previousScreen;

    public ListScreen() {
        this.listWidth = Graphics2.screenWidth - Graphics2.screenWidth / 8;
    }

    public final void update() {
        this.itemHeight = GfxContext.lineHeight((byte)1);
        this.scrollOffset2 = 0;
        this.topY = 0;
        String text = "";
        setSoftkeys("", "", GameScreen.defaultRight);
        this.title = TextBank.getWord(4);

        int index;
        // Words are joined with no separator before wrapping. Words 23, 25, 27, 29 and 31 fill the
        // five category slots through index / 2.
        for(index = 0; index < 10; ++index) {
            text = text + TextBank.getWord(23 + index);
            if (index % 2 == 0) {
                this.categories[index / 2] = TextBank.getWord(23 + index);
            }
        }

        char[] chars = text.toCharArray();
        Runtime.getRuntime().gc();
        this.items2 = Graphics2.wrapText(chars, this.listWidth, (byte)1);
        this.scrollToSelected();
        Runtime.getRuntime().gc();
    }

    private void scrollToSelected() {
        // An empty selection leaves the list at the top. topY has just been reset to 0, so a match
        // at line 5 with itemHeight 12 gives an offset of -60.
        if (!this.selectedItem.equals("")) {
            int position = 0;

            for(Enumeration items = this.items2.elements(); items.hasMoreElements(); ++position) {
                String item;
                if ((item = (String)items.nextElement()).equals(this.selectedItem)) {
                    this.scrollOffset2 = this.topY - this.itemHeight * position;
                    break;
                }
            }
        }

    }

    public final void drawItems(int x, int y) {
        // topY is stored on every draw because key scrolling measures against it.
        this.topY = y + 10;
        // x is reused as the running baseline of each line.
        x = this.topY + this.scrollOffset2;
        if (this.items2 == null) {
            return;
        }

        Enumeration items = this.items2.elements();

        while(items.hasMoreElements()) {
            String item = (String)items.nextElement();
            // Only lines inside the content band are drawn, but every line still advances the
            // baseline.
            if (x >= y + 10 && x <= this.contentBottom - 10) {
                if (isCategory(item)) {
                    Graphics2.drawString(item, 5, x, (byte)1);
                } else {
                    Graphics2.drawString(item, Graphics2.centerX - this.listWidth / 2, x, (byte)1);
                }
            }

            x += this.itemHeight;
        }

        this.drawScrollBar(y + 10, y + (this.items2.size() - ((Graphics2.screenHeight - 40) / this.itemHeight + 2)) / 2 + 10);
    }

    private void drawScrollBar(int top, int bottom) {
        int trackHeight = bottom - top;
        // scrollOffset2 is zero or negative. The thumb moves one pixel for every two lines
        // scrolled, so an offset of -48 with itemHeight 12 puts it 2 px below the top.
        bottom = top + (-(this.scrollOffset2 / this.itemHeight) >> 1);
        Graphics2.fillRect(Graphics2.screenWidth - 6, top - 1, 4, trackHeight + 6, 5592405);
        Graphics2.fillRect(Graphics2.screenWidth - 6 + 1, bottom, 2, 2, 13746066);
    }

    private boolean isCategory(String item) {
        for(int index = 0; index < this.categories.length; ++index) {
            String category = this.categories[index];
            if (category.equals(item)) {
                return true;
            }
        }

        return false;
    }

    public final boolean isSelectable(int key) {
        // Keys '2' and '8' scroll two lines at a time. Up stops at offset 0. Down stops once the
        // list end is inside the visible height.
        if (key == 50) {
            if (this.scrollOffset2 < 0) {
                this.scrollOffset2 += this.itemHeight << 1;
            }
        } else if (key == 56) {
            int listEnd = this.scrollOffset2 + this.items2.size() * this.itemHeight;
            int visibleHeight = Graphics2.screenHeight - 28 - 12 - this.itemHeight * 3;
            if (listEnd > this.topY + visibleHeight) {
                this.scrollOffset2 -= this.itemHeight << 1;
            }
        }

        // Closing frees the wrapped lines and categories, so update() must run before the list is
        // shown again. drawItems returns early while items2 is null.
        if (key == -1000) {
            this.items2.removeAllElements();
            this.items2 = null;

            for(int index = 0; index < this.categories.length; ++index) {
                this.categories[index] = null;
            }

            if (this.previousScreen != null) {
                ((GameCanvas)GameMidlet.instance).currentScreen = this.previousScreen;
                this.previousScreen = null;
            } else {
                Controller.closeScreen();
            }
        }

        return true;
    }
}
