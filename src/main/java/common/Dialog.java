package common;

import javax.microedition.lcdui.Canvas;

import base.Screen;

/**
 * The modal prompt: a title, a wrapped message and the soft-key labels of its choices. A question
 * (either kind 1) answers 1 to select and 0 to back; any other prompt answers 0 to select and 1
 * to back, so a notice is dismissed with select.
 */
public final class Dialog {
    private String title;
    private String message;
    private boolean question;

    public final void show(Screen owner, String title, String message, byte kind, byte choices) {
        this.title = title;
        this.message = message;
        question = kind == 1 || choices == 1;
        owner.setSoftKeyTexts(Localizer.lookupString(153), "", question || kind != 0 ? Localizer.lookupString(152) : "");
    }

    /**
     * The choice a key makes, or -1 for a key that makes none.
     */
    public final byte handleKey(int key) {
        if (key == Canvas.KEY_NUM5)
            return (byte) (question ? 1 : 0);
        if (key == -8)
            return (byte) (question ? 0 : 1);
        return -1;
    }

    public final void draw(ScreenPainter painter) {
        painter.measureTextBox(message, (byte) 5);
        int height = painter.getContentHeight();
        painter.drawDialog(title, 0, (painter.getHeight() - height) / 2);
    }
}
