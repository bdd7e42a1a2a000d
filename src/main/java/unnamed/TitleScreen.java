package unnamed;

/**
 * State 0 is the splash on white and advances by itself. State 1 is a prompt with two softkeys.
 * State 2 is the menu, where any key starts game state 3.
 */
public final class TitleScreen extends MenuScreen {
    private byte state = 0;
    private byte timer;

    public final void init() {
        this.timer = 0;
    }

    private void setState(byte newState) {
        switch(newState) {
            case 0:
                this.clearSoftkeys();
                break;
            case 1:
                this.setSoftkeys(GameScreen.labelOne, "", GameScreen.labelTwo);
                break;
            case 2:
                this.clearSoftkeys();
        }

        this.timer = 0;
        this.state = newState;
    }

    /**
     * State 0 falls through deliberately, so the timer counts in every state. The splash advances
     * on the 22nd call, once the timer exceeds 20. The byte can wrap in later states, but only
     * state 0 reads it.
     */
    public final void update() {
        super.update();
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
                Graphics2.fillScreen(16777215);
                this.drawStartButton();
                break;
            case 1:
                Graphics2.fillScreen(0);
                this.drawPrompt();
                break;
            case 2:
                Graphics2.fillScreen(0);
                this.drawMenu();
        }

    }

    /**
     * Keys are ignored during the splash. The method always reports the key as handled.
     */
    public final boolean isSelectable(int key) {
        switch(this.state) {
            case 1:
                this.handleMenuKey(key);
                break;
            case 2:
                this.startGame();
        }

        return true;
    }

    /**
     * '5' enables the controller and -1000 disables it. Both lead to the menu, and any other key
     * is ignored.
     */
    private void handleMenuKey(int key) {
        if (key == 53) {
            Controller.setEnabled(true);
            this.setState((byte)2);
        } else if (key == -1000) {
            Controller.setEnabled(false);
            this.setState((byte)2);
        }

    }

    private void startGame() {
        Controller.switchState(3);
    }

    private void autoAdvance() {
        if (this.timer > 20) {
            this.setState((byte)1);
        }

    }

    private void drawPrompt() {
        Graphics2.drawWrappedText(TextBank.getWord(40), 0, Graphics2.centerY - 20);
        this.drawSoftkeys(true);
    }

    private void drawStartButton() {
        Graphics2.drawRegion(ShotMeter.aimOffset, Graphics2.centerX - 20, Graphics2.centerY - 27, 20, 0, 0, 40, 39);
        Graphics2.drawAnchoredString(TextBank.getWord(54), Graphics2.centerX, Graphics2.screenHeight - 30, (byte)0, 35);
    }

    private void drawMenu() {
        Graphics2.drawRegion(ShotMeter.aimOffset, Graphics2.centerX - 46, Graphics2.centerY - 33, 20, 40, 0, 100, 35);
        Graphics2.drawAnchoredString(TextBank.getWord(51), Graphics2.centerX, Graphics2.screenHeight - 30, (byte)1, 35);
        Graphics2.drawAnchoredString(TextBank.getWord(54), Graphics2.centerX, Graphics2.screenHeight - 9, (byte)1, 35);
    }
}
