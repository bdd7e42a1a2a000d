/*
 * Asks whether to quit and handles both ways out. Choice 1 ends the MIDlet at once. Choice 0
 * switches to a notice screen with a logo and lets update count frames until checkExitTimeout ends
 * the app. The dialog text depends on whether Localizer reports a buy option for either argument.
 */
package menu;

import base.App;
import common.Localizer;
import common.ScreenPainter;

public final class QuitMenu extends BaseMenu {

	public boolean exitRequested;
	private byte exitTimer;

	public final void init() {
		title = Localizer.lookupString(61);

		if (!Localizer.getInstance().hasBuyOption(true) && !Localizer.getInstance().hasBuyOption(false)) {
			dialog.show(this, "", Localizer.lookupString(315), (byte) 6, (byte) 0);
		} else {
			dialog.show(this, "", Localizer.lookupString(313), (byte) 4, (byte) 0);
		}
	}

	public final boolean onKeyPressed(int keycode) {
    return  handleKey(mapKeyCode(App.instance.getGameAction(keycode), keycode));
	}

	public final void update() {
		super.update();
		// exitTimer is reset to 0 when exit is requested, and the check runs before the increment.
		// So destroyApp(true) comes on the 22nd update after the request, and earlier increments,
		// including byte wraparound, do not matter.
		if (exitRequested) {
			checkExitTimeout();
		}
		 exitTimer++;
	}

	public final void drawMenu(int x, int y) {
		if (exitRequested) {
			painter.clearScreen(0xFFFFFF);
			paintCopyright();
		} else {
			dialog.draw(painter);
		}
	}

	public final void drawDefaultSoftKeyBar() {
		if (exitRequested) {
			drawSoftKeyBarWithVersion(false);
		} else {
			drawSoftKeyBarWithVersion(true);
		}
	}

	private void paintCopyright() {
		// The logo images are loaded on first paint, and any exception from loading is ignored.
		if (images.handsOnLogo == null) {
			try {
				images.loadLogoImages();
			} catch (Exception e) {
			}
		}
		// The notice sits one line above the bottom area, and the logo is centered between the
		// title line and the notice. Screens 132 pixels wide or less split the notice into two
		// lines and move the logo up one line to match.
		int noticeY = getBottomY((byte) 3) - ScreenPainter.getLineHeight((byte) 2);
		int top = ScreenPainter.getLineHeight((byte) 2);
		int logoY = (noticeY - top) / 2 + top;
		painter.drawTextAligned(Localizer.lookupString(311), painter.getCenterX(), top, (byte) 2, 33);
		if (painter.getWidth() > 132) {
			painter.drawTextAligned((new StringBuffer()).append("(C)2007 ").append(Localizer.lookupString(310)).toString(), painter.getCenterX(), noticeY, (byte) 2, 17);
		} else {
			painter.drawTextAligned("(C)2007 ", painter.getCenterX(), noticeY - ScreenPainter.getLineHeight((byte) 2), (byte) 2, 17);
			painter.drawTextAligned(Localizer.lookupString(310), painter.getCenterX(), noticeY, (byte) 2, 17);
			logoY -= ScreenPainter.getLineHeight((byte) 2);
		}
		painter.drawImage(images.handsOnLogo, painter.getCenterX(), logoY, 3);
	}

	private void checkExitTimeout() {
		if (exitTimer > 20) {
			App.getMidlet().destroyApp(true);
		}
	}

	public final boolean handleKey(int key) {
		// Once exit is requested, every key is ignored until the timer ends the app.
		if (exitRequested) {
			return true;
		}

		byte choice;
		if ((choice = dialog.handleKey(key)) == 0) {
			exitTimer = 0;
			exitRequested = true;
		} else if (choice == 1) {
			App.getMidlet().destroyApp(false);
			App.getMidlet().notifyDestroyed();
		}
		return true;
	}
}
