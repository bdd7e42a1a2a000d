/*
 * Draws a vertical menu whose rows are text-bank word ids: render fills the background, draws the
 * title with a separator, lists the rows below it, and then draws the header. Keys are first
 * mapped to digit codes and then passed to onKey, which subclasses override; moveSelection wraps
 * the selection over the items. scrollOffset gives the highlight bar a short slide after each
 * move, easing back by one pixel each time the selected row is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class MenuScreen extends GameScreen
{
	/*
	 * GameScreen 에 추가된 메뉴관련 처리를 하는 클래스이다.
	 */
    public String title;
    /**
     * Word ids passed to TextBank.getWord; this must be set before render or moveSelection, which
     * read its length.
     */
    public int[] items;
    private int scrollOffset;
    /**
     * Index of the highlighted row, compared against each row index in drawItems.
     */
    public int selected;

    public MenuScreen()
    {
        title = "";
        scrollOffset = 0;
    }

    public final void prepare()
    {
        super.prepare();
    }

    public final boolean handleKey(int keyCode)
    {
        // Turns the MIDP game action into a digit key code first, so arrow keys and number keys
        // reach onKey the same way.
        return onKey(mapKey(MainCanvas.instance.getGameAction(keyCode), keyCode));
    }

    public boolean onKey(int key)
    {
        return true;
    }

    public final int moveSelection(int key)
    {
        // With an empty list max is -1: key 2 from 0 sets selected to -1, and key 8 from -1 sets
        // it back to 0.
        return navigate(key, 0, items.length - 1, true);
    }

    /**
     * Key 2 moves up and key 8 moves down, and both wrap at the ends. When bounded, scrollOffset
     * starts at +4 or -4, and drawItem eases it back to 0. Returns the key unchanged.
     */
    public final int navigate(int key, int min, int max, boolean isBounded)
    {
        switch(key)
        {
        case Canvas.KEY_NUM2:
            selected--;
            // Example with min 0 and max 3: selected 0 and key 2 give -1, which wraps to 3.
            if(selected < min)
                selected = max;
            if(isBounded)
                scrollOffset = 4;
            break;

        case Canvas.KEY_NUM8:
            selected++;
            if(selected > max)
                selected = min;
            if(isBounded)
                scrollOffset = -4;
            break;
        }
        return key;
    }

    public void render()
    {
        headerY =getHeaderY();
        renderer.fillScreen(921102);
        // drawTitle returns 20 and drawItems adds 10, so the first row sits at y 30 and each later
        // row 15 below.
        drawItems(0, drawTitle());
        drawDefaultHeader();
    }

    public final int drawTitle()
    {
    	int y = 14;
    	int bgColour = 9474192;//0x909090
    	int fgColour = 15198183;//0xE7E7E7
    	// Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so y 14 is the baseline edge of the title
    	// text.
    	renderer.drawTextLine(title, 4, y, (byte)1, 36);
        int titleSeparatorY = 18;
        renderer.drawTwoLines(0, titleSeparatorY, renderer.width, fgColour, bgColour);
        return y + 6;
    }

    public void drawItems(int index, int top)
    {
        top += 10;
        for(int k = 0; k < items.length; k++)
        {
            // Every row starts at a fixed x, 50 pixels left of the screen centre.
            drawItem(TextBank.getWord(items[k]), renderer.centerX - 50, top, k == selected, false);
            top += 15;
        }
    }

    public final void drawItem(String text, int x, int y, boolean isSelected, boolean isTitle)
    {
        if(isSelected)
        {
            // Each draw of the selected row moves the offset one step toward 0; from 4 the bar is
            // drawn at 3, 2, 1 and then 0.
            if(scrollOffset > 0 && --scrollOffset <= 0)
                scrollOffset = 0;
            if(scrollOffset < 0 && ++scrollOffset >= 0)
                scrollOffset = 0;
            y--;
            int selectedBg = 16775542;
            if(isTitle)
                selectedBg = 9474192;
            int selectedFg = 0xffffff;
            // The bar is 11 pixels tall and its top sits 5 above the adjusted y, so it moves with
            // the offset.
            renderer.fillBar(0, y + scrollOffset - 5, renderer.width, 11, selectedBg, selectedFg);
            // Selected text uses style 0 and unselected text style 1, each centred vertically by
            // its own half line height.
            int textTop = y - renderer.halfLineHeight((byte)0);
            int textLeft = x + 1;
            renderer.drawTextLine(text, textLeft, textTop + scrollOffset + 3, (byte)0, 20);
        } else{
            int unselectedTextTop = y - renderer.halfLineHeight((byte)1);
            renderer.drawTextLine(text, x, unselectedTextTop + 3, (byte)1, 20);
        }
    }
}
