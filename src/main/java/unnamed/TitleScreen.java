/*
 * Runs the title sequence on a three-value state byte: 0 shows the logo splash on white, 1 asks
 * about sound, and 2 shows the menu. update counts a timer that moves the splash on to the prompt
 * by itself. render and onKey dispatch on the same state, and setState swaps the headings and
 * restarts the timer. A prompt key leads to the menu, and any key there asks gameManager for state
 * 3.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class TitleScreen extends MenuScreen {
    private byte state = 0;
    private byte timer;

    public final void init() {
        // Resets only the timer; state keeps its current value.
        this.timer = 0;
    }

    private void setState(byte newState) {
        switch(newState) {
            case 0:
                this.clearHeadings();
                break;
            case 1:
                this.setHeadings(GameScreen.labelOne, "", GameScreen.labelTwo);
                break;
            case 2:
                this.clearHeadings();
        }

        this.timer = 0;
        this.state = newState;
    }

    public final void update() {
        super.update();
        // Case 0 falls through to default, so the timer counts up in every state. From a timer of
        // 0, the 22nd update sees 21 > 20 and moves to the prompt; setState zeroes the timer and
        // the fall-through then makes it 1.
        switch(this.state) {
            case 0:
                this.autoAdvance();
            default:
                ++this.timer;
        }
    }

    public final void render() {
        switch(this.state) {
            case 0:
                renderer.fillScreen(16777215);
                this.drawSplash();
                break;
            case 1:
                renderer.fillScreen(0);
                this.drawPrompt();
                break;
            case 2:
                renderer.fillScreen(0);
                this.drawMenu();
        }

    }

    public final boolean onKey(int key) {
        // Keys on the splash are ignored, and every key is reported as handled.
        switch(this.state) {
            case 1:
                this.handlePromptKey(key);
                break;
            case 2:
                this.startGame();
        }

        return true;
    }

    /**
     * '5' turns the sound on and -1000 turns it off. Both lead to the menu, and any other key
     * is ignored.
     */
    private void handlePromptKey(int key) {
        if (key == Canvas.KEY_NUM5) {
            gameManager.setSound(true);
            this.setState((byte)2);
        } else if (key == -1000) {
            gameManager.setSound(false);
            this.setState((byte)2);
        }

    }

    private void startGame() {
        gameManager.setState(3);
    }

    private void autoAdvance() {
        if (this.timer > 20) {
            this.setState((byte)1);
        }

    }

    private void drawPrompt() {
        renderer.drawWrappedText(TextBank.getWord(40), 0, renderer.centerY - 20);
        this.showHeader(true);
    }

    private void drawSplash() {
        renderer.drawRegion(imageBank.logoImage, renderer.centerX - 20, renderer.centerY - 27, 20, 0, 0, 40, 39);
        renderer.drawTextLine(TextBank.getWord(54), renderer.centerX, renderer.height - 30, (byte)0, 35);
    }

    private void drawMenu() {
        renderer.drawRegion(imageBank.logoImage, renderer.centerX - 46, renderer.centerY - 33, 20, 40, 0, 100, 35);
        renderer.drawTextLine(TextBank.getWord(51), renderer.centerX, renderer.height - 30, (byte)1, 35);
        renderer.drawTextLine(TextBank.getWord(54), renderer.centerX, renderer.height - 9, (byte)1, 35);
    }
}
