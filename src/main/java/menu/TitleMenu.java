package menu;

import base.App;
import common.Fonts;
import common.Localizer;
import javax.microedition.midlet.MIDlet;
import kr.co.dranevel.me.framework.b;

public final class TitleMenu extends BaseMenu {

	public boolean exitRequested;
	private byte exitTimer;

	public final void enter() {
		title = Localizer.lookupString(61);

		// The prompt shows a different message when neither buy option is offered.
		if (!Localizer.config.hasBuyOption(true) && !Localizer.config.hasBuyOption(false)) {
			Prompt.show(this, "", Localizer.lookupString(315), (byte) 6, (byte) 0);
		} else {
			Prompt.show(this, "", Localizer.lookupString(313), (byte) 4, (byte) 0);
		}
	}

	public final boolean onKey(int keycode) {
    return  handleKey(translateKey(((b) App.gameCanvas).getGameAction(keycode), keycode));
	}

	public final void update() {
		super.update();
		if (exitRequested) {
			checkExitTimeout();
		}
		 // Byte counter that runs even when idle. It is reset when exit is chosen, so the delay
		 // starts from that moment.
		 exitTimer++;
	}

	public final void drawMenu(int j, int i) {
		if (exitRequested) {
			drawBackground();
			paintCopyright();
		} else {
			Prompt.draw(fonts);
		}
	}

	public final void moveSelection() {
		if (exitRequested) {
			enableSelection(false);
		} else {
			enableSelection(true);
		}
	}

	private void paintCopyright() {
		if (images.logo == null) {
			try {
				images.loadLogo();
			} catch (Exception e) {
			}
		}
		fonts.setColor(0xFFFFFF);
		int i = getLineY((byte) 3) - Fonts.getHeight((byte) 2);
		int top = Fonts.getHeight((byte) 2);
		int j = (i - top) / 2 + top;
		fonts.drawText(Localizer.lookupString(311), fonts.getCenterX(), top, (byte) 2, 33);
		// On screens 132 pixels wide or less, the notice splits over two lines and the logo moves
		// up one line.
		if (fonts.getWidth() > 132) {
			fonts.drawText((new StringBuffer()).append("(C)2007 ").append(Localizer.lookupString(310)).toString(), fonts.getCenterX(), i, (byte) 2, 17);
		} else {
			fonts.drawText("(C)2007 ", fonts.getCenterX(), i - Fonts.getHeight((byte) 2), (byte) 2, 17);
			fonts.drawText(Localizer.lookupString(310), fonts.getCenterX(), i, (byte) 2, 17);
			j -= Fonts.getHeight((byte) 2);
		}
		fonts.drawImage(images.logo, fonts.getCenterX(), j, 3);
	}

	private void checkExitTimeout() {
		if (exitTimer > 20) {
			App.getMidlet().destroyApp(true);
		}
	}

	public final boolean handleKey(int j) {
		// Keys are ignored while the exit screen is counting down.
		if (exitRequested) {
			return true;
		}

		byte idx;
		if ((idx = Prompt.getChoice(j)) == 0) {
			exitTimer = 0;
			exitRequested = true;
		} else if (idx == 1) {
			App.getMidlet().destroyApp(false);
			((MIDlet) App.getMidlet()).notifyDestroyed();
		}
		return true;
	}
}
