package base;

import common.Config;
import common.Locale;
import common.LanguageCodes;
import common.Strings;
import common.TextMetrics;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import menu.MenuBase;
import menu.MenuItem;

/**
 * Screen that picks a language, then runs splash, intro and sound prompt states before handing off
 * to the next screen.
 */
public final class LanguageScreen extends MenuBase {
	public static String langPath = "/lang";

	private byte state;

	private byte lastCtr;

	private byte selected;

	private String []langs;

	private boolean done = false;
	
	String []options;

	public LanguageScreen() {
		String []divisor = {"Select", "Sélect.", "Wählen", "Selez.", "Elegir"};
		options = divisor;
		
		String []exitLabels = {"Exit", "Quitter", "Beenden", "Esci", "Salir"};
	}

	/**
	 * Soft key codes come from the HO-LSK, HO-RSK and HO-CLR app properties; a missing or
	 * non-numeric value falls back to -6, -7 and -8.
	 */
	public final void initialize() {
		{
			// Soft key codes may be overridden by JAD properties
			String lsk = ((MIDlet) App.getMidlet()).getAppProperty("HO-LSK");

			if (lsk != null) {
				try {
					Config.leftSoftKey = Integer.parseInt(lsk);
				} catch (NumberFormatException e) {
					Config.leftSoftKey = -6;
				}
			} else {
				Config.leftSoftKey = -6;
			}

			String rsk = ((MIDlet) App.getMidlet()).getAppProperty("HO-RSK");

			if (rsk != null) {
				try {
					Config.rightSoftKey = Integer.parseInt(rsk);
				} catch (NumberFormatException e) {
					Config.rightSoftKey = -7;
				}
			} else {
				Config.rightSoftKey = -7;
			}

			String clr = ((MIDlet) App.getMidlet()).getAppProperty("HO-CLR");

			if (clr != null) {
				try {
					Config.clearKey = Integer.parseInt(clr);
				} catch (NumberFormatException e) {
					Config.clearKey = -8;
				}
			} else {
				Config.clearKey = -8;
			}
		}

		if (App.getPartnerCode() != null) {
			// Any partner code other than this exact string, or none at all, sets restricted mode,
			// which later changes which primary font gets loaded.
			Flags.restricted = !App.getPartnerCode().equals("BEJ8K52N7A");
		} else if (App.getPartnerCode() == null) {
			Flags.restricted = true;
		}

		lastCtr = 0;
		selected = 0;

		Strings strings = Strings.get();

		if (strings.isReady()) {
			// The done flag keeps a repeated initialize from reopening the strings and reloading
			// fonts.
			if(!done) {
			int h = strings.getHandle();

			strings.open(langPath, null, h);

			if (Strings.get().checkFlag(true))
				MenuBase.useFontLarge = true;

			if (Strings.get().checkFlag(false))
				MenuBase.useFontSmall = true;

			// Once set, multiLang and the font flags are never cleared here, so a later language
			// choice cannot turn them off.
			if (MenuBase.useFontLarge || MenuBase.useFontSmall)
				Flags.multiLang = true;

			if (Flags.multiLang) {
				MenuBase.fontPrimary = strings.loadFontOf(h,
						!Flags.restricted);
				MenuBase.fontSecondary = strings.loadSecondaryFontOf(h);
			}

			setState(SPLASH);

			Flags.labelYes = Strings.getString(153);
			Flags.labelNo = Strings.getString(152);
			done = true;
			}
		} else {
			// With no strings loaded yet, only the language names are read, so the splash later
			// leads to the language menu.
			langs = strings.getLangNames();
			setState(SPLASH);
		}
		// A saved state overrides the state just set above.
		if(Screens.hasSavedState()) {
			setState((byte) Screens.savedState());
		}
		if (strings.isReady()) {
			for (int i = 0; i < Screens.items.length; i++) {
				Screens.items[i] = new MenuItem(i);
			}
		}
	}

	/**
	 * Every state change resets the frame counter used by the splash timeout.
	 */
	private void setState(byte s) {
		switch (s) {
		case STATE_MENU:
			break;

		case INTRO:
			SoundPlayer.play(0);
			break;

		case LOAD_FAILED:
			Dialogs.show(this, Strings.getString(329), "",
					(byte) 1, (byte) 0);
			break;

		}
		lastCtr = 0;
		state = s;
	}
	
	public final void update() {
		super.update();

		switch (state) {
		case SPLASH:
			checkAutoAdvance();
			break;
		}

		// lastCtr is a byte, so it wraps past 127; the splash leaves after frame 21, well before
		// that.
		lastCtr++;
	}

	public final void paint() {
		switch (state) {
		case STATE_MENU:
			Graphics.setColor(0x000000);
			drawLanguageMenu();
			break;

		case SPLASH:
			Graphics.setColor(0xffffff);
			drawSplash();
			break;

		case INTRO:
			Graphics.setColor(0xffffff);
			drawIntro();
			break;

		case LOAD_FAILED:
			Graphics.setColor(0x000000);
			Dialogs.draw(Graphics);

			finishPaint();
			break;
		}
	}


	public final boolean handleKey(int key) {
		return onKey(resolveKey(((kr.co.dranevel.me.framework.b) App.canvas)
				.getGameAction(key), key));
	}

	public final boolean onKey(int key) {
		switch (state) {
		case STATE_MENU:
			handleMenuKey(key);
			break;

		case INTRO:
			startLoading();
			break;

		// This state shows the sound on/off dialog; key -8 is checked literally, not
		// Config.clearKey.
		case LOAD_FAILED:
			// Clear key turns sound off, key 5 turns it on
			if (key == -8) {
				Screens.setSoundOn(false);
				setState(INTRO);
			} else if (key == Canvas.KEY_NUM5) {
				Screens.setSoundOn(true);
				setState(INTRO);
			}
			break;
		}

		return true;
	}

	private void handleMenuKey(int key) {
		if (key == Canvas.KEY_NUM2) {
			// Adding count minus one before the modulo steps back without going negative, e.g.
			// with 5 languages, 0 becomes (0+4)%5 = 4.
			selected = (byte) ((selected + Strings.get().count() - 1) % Strings
					.get().count());
		} else if (key == Canvas.KEY_NUM8) {
			selected = (byte) ((selected + 1) % Strings.get().count());
		} else if (key == Canvas.KEY_NUM5) {
			Strings s = Strings.get();
			// The chosen language name is mapped to its index, which selects both the locale code
			// and the string table to open.
			Locale.languageCode = LanguageCodes.codes[Strings.getIndex(langs[selected])];
			s.open(langPath, null, Strings.getIndex(langs[selected]));
			int h = Strings.getIndex(langs[selected]);

			if (Strings.get().checkFlag(true))
				MenuBase.useFontLarge = true;

			if (Strings.get().checkFlag(false))
				MenuBase.useFontSmall = true;

			if (MenuBase.useFontLarge || MenuBase.useFontSmall)
				Flags.multiLang = true;

			if (Flags.multiLang) {
				MenuBase.fontPrimary = s.loadFontOf(h, !Flags.restricted);
				MenuBase.fontSecondary = s.loadSecondaryFontOf(h);
			}

			Flags.labelYes = Strings.getString(153);
			Flags.labelNo = Strings.getString(152);
			Screens.config = Config.loadConfig();

			for (int i = 0; i < Screens.items.length; i++) {
				Screens.items[i] = new MenuItem(i);
			}
			// After a language is chosen the flow goes straight to the sound prompt, as it does
			// when strings were already loaded.
			setState(LOAD_FAILED);
		}
	}

	private void startLoading() {
		Screens.show(3);
	}


	private void checkAutoAdvance() {
		// About 21 update frames of splash before moving on.
		if (lastCtr > 20) {
			if (Strings.get().isReady()) {
				setState(LOAD_FAILED);
			} else {
				setState(STATE_MENU);
			}
		}
	}

	private void drawLanguageMenu() {
		int y = 19;
		int h = TextMetrics.getHeight((byte) 1) + 2;

		// On screens at least 240 tall the five-row list is centred vertically; otherwise it
		// starts at a fixed y of 49.
		if (((kr.co.dranevel.me.framework.b) App.canvas).e >= 240) {
			y = ((Config.screenHeight - (h * 5)) - 2) >> 1;
		} else {
			y += 30;
		}

		for (int i = 0; i < langs.length; i++) {
			// Null names are skipped without taking a row, so row positions follow only the listed
			// languages.
			if (langs[i] != null) {
				if (selected == i) {
					Graphics.drawBox(0, y - 2, Graphics.getWidth(), h, 0xfff976,
							0xffffff);
					Graphics.drawText(">>  " + langs[i] + "  <<",
							Graphics.getCenterX(), y, (byte) 2,
							17);
				} else {
					Graphics.drawText(langs[i], Graphics.getCenterX(), y,
							(byte) 1, 17);
				}

				y += h;
			}
		}

		// The soft key label is shown in the highlighted language, mapped through langOrder.
		drawFooterBar(options[Strings.langOrder[selected]], "", "");
		drawMessageBar(false, (byte) 3);
	}
	private void drawSplash() {
		Graphics.drawImage(Images.splash, Graphics.getCenterX(),
				Graphics.getCenterY(), 3);

	}
	

	private void drawIntro() {
		Graphics.setColor(0x000000);

		// An intro image taller than the screen is drawn from the top-left instead of centred.
		if (Images.intro.getHeight() <= Graphics.getHeight()) {
			Graphics.drawImage(Images.intro, Graphics.getCenterX(),
					Graphics.getCenterY(), 3);
		} else {
			Graphics.drawImage(Images.intro, 0, 0, 20);
		}

		int h = TextMetrics.getHeight((byte) 7);

		Graphics.fillBox(0, Graphics.getHeight() - (Graphics.getHeight() / 3)
				- 3, Graphics.getWidth(), h + 3, 0x000000);

		Graphics.drawText(Strings.getString(337),
				Graphics.getCenterX(), Graphics.getHeight()
						- (Graphics.getHeight() / 3), (byte) 7,
				17);
	}

	private static final byte SPLASH = 2;

	private static final byte STATE_MENU = 1;

	private static final byte LOAD_FAILED = 5;

	private static final byte INTRO = 4;
}
