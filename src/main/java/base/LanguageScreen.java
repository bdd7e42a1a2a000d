package base;

import common.GameUtil;
import common.Languages;
import common.Localizer;
import common.ScreenPainter;

import javax.microedition.lcdui.Canvas;

import menu.PlayerSlot;

/**
 * Startup screen run as a state machine: SPLASH for about 21 update ticks, then the language menu
 * if no language is stored yet, otherwise straight to the sound prompt; the prompt leads to INTRO,
 * and any key there pushes scene 3.
 */
public final class LanguageScreen extends Screen {
	public static String langPath = "/lang";

	/**
	 * Holds SPLASH, STATE_MENU, INTRO or SOUND_PROMPT; update, render and onKey switch on it, and
	 * only init and setState write it.
	 */
	private byte state;

	private byte stateTicks;

	private byte selected;

	private String []langs;

	/**
	 * Set once the stored language's strings and fonts are loaded, so a repeated init call does
	 * not load them again.
	 */
	private boolean done = false;
	
	String []selectLabels;

	public LanguageScreen() {
		// Indexed through Localizer.availableLanguages[selected] in drawLanguageMenu, so each
		// entry is the select label in one language.
		selectLabels = new String[] {"Select", "Sélect.", "Wählen", "Selez.", "Elegir"};
		
		String []exitLabels = {"Exit", "Quitter", "Beenden", "Esci", "Salir"};
	}

	/**
	 * Soft key codes come from app properties and fall back to -6, -7 and -8 when a property is
	 * missing or not an integer. A pending Game value, checked after the language work, can
	 * replace the state chosen here.
	 */
	public final void init() {
		{
			// Soft key codes may be overridden by JAD properties
			String lsk = App.getMidlet().getAppProperty("HO-LSK");

			if (lsk != null) {
				try {
					GameUtil.leftSoftKey = Integer.parseInt(lsk);
				} catch (NumberFormatException e) {
					GameUtil.leftSoftKey = -6;
				}
			} else {
				GameUtil.leftSoftKey = -6;
			}

			String rsk = App.getMidlet().getAppProperty("HO-RSK");

			if (rsk != null) {
				try {
					GameUtil.rightSoftKey = Integer.parseInt(rsk);
				} catch (NumberFormatException e) {
					GameUtil.rightSoftKey = -7;
				}
			} else {
				GameUtil.rightSoftKey = -7;
			}

			String clr = App.getMidlet().getAppProperty("HO-CLR");

			if (clr != null) {
				try {
					GameUtil.clearKey = Integer.parseInt(clr);
				} catch (NumberFormatException e) {
					GameUtil.clearKey = -8;
				}
			} else {
				GameUtil.clearKey = -8;
			}
		}

		if (App.getPartnerCode() != null) {
			// Only that exact partner code clears the restriction; any other code or none sets it,
			// and restricted later becomes the negated second argument to loadFontOf.
			Screen.restricted = !App.getPartnerCode().equals("BEJ8K52N7A");
		} else if (App.getPartnerCode() == null) {
			Screen.restricted = true;
		}

		stateTicks = 0;
		selected = 0;

		Localizer strings = Localizer.getInstance();

		if (strings.hasLanguage()) {
			if(!done) {
			int language = strings.getLanguageIndex();

			strings.loadBabble(langPath, null, language);

			if (Localizer.getInstance().checkFlag(true))
				Screen.useFontLarge = true;

			if (Localizer.getInstance().checkFlag(false))
				Screen.useFontSmall = true;

			// These font flags are only ever raised, here and in handleMenuKey, and never cleared.
			if (Screen.useFontLarge || Screen.useFontSmall)
				Screen.multiLang = true;

			if (Screen.multiLang) {
				Screen.fontPrimary = strings.loadFontOf(language,
						!Screen.restricted);
				Screen.fontSecondary = strings.loadSecondaryFontOf(language);
			}

			// The splash still shows first; checkAutoAdvance sees the stored language and moves to
			// SOUND_PROMPT instead of the menu.
			setState(SPLASH);

			Screen.leftKeyLabel = Localizer.lookupString(153);
			Screen.rightKeyLabel = Localizer.lookupString(152);
			done = true;
			}
		} else {
			// langs is filled only in this branch, and only the menu indexes it.
			langs = strings.getLanguageNames();
			setState(SPLASH);
		}
		if(Game.hasPending()) {
			// The pending value is cast to byte and used directly as the state, replacing SPLASH;
			// a value matching none of the state constants makes render draw nothing.
			setState((byte) Game.takePendingValue());
		}
		if (strings.hasLanguage()) {
			for (int i = 0; i < Game.menuPanels.length; i++) {
				Game.menuPanels[i] = new PlayerSlot(i);
			}
		}
	}

	/**
	 * Entering INTRO plays sound 0 and entering SOUND_PROMPT opens the dialog with string 329;
	 * every change resets stateTicks so timing restarts.
	 */
	private void setState(byte s) {
		switch (s) {
		case STATE_MENU:
			break;

		case INTRO:
			sound.playSound(0);
			break;

		case SOUND_PROMPT:
			Game.dialog.show(this, Localizer.lookupString(329), "",
					(byte) 1, (byte) 0);
			break;

		}
		stateTicks = 0;
		state = s;
	}
	
	public final void update() {
		super.update();

		switch (state) {
		case SPLASH:
			checkAutoAdvance();
			break;
		}

		// stateTicks is a byte, so it wraps past 127; the splash leaves after frame 21, well before
		// that.
		stateTicks++;
	}

	public final void render() {
		switch (state) {
		case STATE_MENU:
			painter.clearScreen(0x000000);
			drawLanguageMenu();
			break;

		case SPLASH:
			painter.clearScreen(0xffffff);
			drawSplash();
			break;

		case INTRO:
			painter.clearScreen(0xffffff);
			drawIntro();
			break;

		case SOUND_PROMPT:
			painter.clearScreen(0x000000);
			Game.dialog.draw(painter);

			drawDefaultSoftKeyBar();
			break;
		}
	}


	public final boolean onKeyPressed(int key) {
		// The raw key goes through the canvas game action so onKey receives the mapped code it
		// compares against.
		return onKey(mapKeyCode(App.instance
				.getGameAction(key), key));
	}

	public final boolean onKey(int key) {
		switch (state) {
		case STATE_MENU:
			handleMenuKey(key);
			break;

		case INTRO:
			// Any key while in INTRO leaves this screen.
			startLoading();
			break;

		// This state shows the sound on/off dialog; key -8 is checked literally, not
		// GameUtil.clearKey.
		case SOUND_PROMPT:
			// Clear key turns sound off, key 5 turns it on
			if (key == -8) {
				Game.setSoundOn(false);
				setState(INTRO);
			} else if (key == Canvas.KEY_NUM5) {
				Game.setSoundOn(true);
				setState(INTRO);
			}
			break;
		}

		// The key is reported as consumed in every state.
		return true;
	}

	private void handleMenuKey(int key) {
		if (key == Canvas.KEY_NUM2) {
			// Adding count minus one before the modulo avoids a negative remainder: with 5
			// languages and selected 0, (0 + 4) % 5 = 4, the last entry.
			selected = (byte) ((selected + Localizer.getInstance().countLanguages() - 1) % Localizer
					.getInstance().countLanguages());
		} else if (key == Canvas.KEY_NUM8) {
			selected = (byte) ((selected + 1) % Localizer.getInstance().countLanguages());
		} else if (key == Canvas.KEY_NUM5) {
			Localizer s = Localizer.getInstance();
			// langs holds display names, so indexOfLanguage maps the highlighted name back to the
			// index used for the code, strings and fonts.
			Languages.languageCode = Languages.codes[Localizer.indexOfLanguage(langs[selected])];
			s.loadBabble(langPath, null, Localizer.indexOfLanguage(langs[selected]));
			int language = Localizer.indexOfLanguage(langs[selected]);

			if (Localizer.getInstance().checkFlag(true))
				Screen.useFontLarge = true;

			if (Localizer.getInstance().checkFlag(false))
				Screen.useFontSmall = true;

			if (Screen.useFontLarge || Screen.useFontSmall)
				Screen.multiLang = true;

			if (Screen.multiLang) {
				Screen.fontPrimary = s.loadFontOf(language, !Screen.restricted);
				Screen.fontSecondary = s.loadSecondaryFontOf(language);
			}

			Screen.leftKeyLabel = Localizer.lookupString(153);
			Screen.rightKeyLabel = Localizer.lookupString(152);
			// Options load only after the new strings exist, and the player slots are rebuilt
			// afterwards so they use the chosen language.
			Game.loadOptions();

			for (int i = 0; i < Game.menuPanels.length; i++) {
				Game.menuPanels[i] = new PlayerSlot(i);
			}
			setState(SOUND_PROMPT);
		}
	}

	private void startLoading() {
		Game.pushScene(3);
	}


	private void checkAutoAdvance() {
		// stateTicks starts at 0 on entering SPLASH and grows after this check, so the change
		// happens on the 22nd update.
		if (stateTicks > 20) {
			if (Localizer.getInstance().hasLanguage()) {
				setState(SOUND_PROMPT);
			} else {
				setState(STATE_MENU);
			}
		}
	}

	private void drawLanguageMenu() {
		int y = 19;
		int h = ScreenPainter.getLineHeight((byte) 1);

		if (App.instance.screenHeight >= 240) {
			// Tall screens center five rows: with height 320 and h 20, y = (320 - 100 - 2) >> 1 =
			// 109; shorter screens start at 49.
			y = ((GameUtil.screenHeight - (h * 5)) - 2) >> 1;
		} else {
			y += 30;
		}

		for (int i = 0; i < langs.length; i++) {
			if (langs[i] != null) {
				if (selected == i) {
					// The box starts 2 px above the row because anchor 17 (top, horizontal center)
					// places the text's top at y.
					painter.drawBorderedRect(0, y - 2, painter.getWidth(), h, 0xfff976,
							0xffffff);
					painter.drawTextAligned(">>  " + langs[i] + "  <<",
							painter.getCenterX(), y, (byte) 2,
							17);
				} else {
					painter.drawTextAligned(langs[i], painter.getCenterX(), y,
							(byte) 1, 17);
				}

				// Null names take no row, so the visible rows stay contiguous.
				y += h;
			}
		}

		// The soft key label is shown in the highlighted language, mapped through availableLanguages.
		setSoftKeyTexts(selectLabels[Localizer.availableLanguages[selected]], "", "");
		drawSoftKeyBar(false, (byte) 3);
	}
	private void drawSplash() {
		painter.drawImage(images.handsOnLogo, painter.getCenterX(),
				painter.getCenterY(), 3);

	}
	

	private void drawIntro() {
		painter.clearScreen(0x000000);

		// A title taller than the screen is drawn from the top-left (anchor 20) so its top stays
		// visible; otherwise it is centered (anchor 3).
		if (images.titleImage.getHeight() <= painter.getHeight()) {
			painter.drawImage(images.titleImage, painter.getCenterX(),
					painter.getCenterY(), 3);
		} else {
			painter.drawImage(images.titleImage, 0, 0, 20);
		}

		int h = ScreenPainter.getLineHeight((byte) 7) - 2;

		// A black band at two thirds of the height, 3 px above the text, keeps string 337 readable
		// over the image.
		painter.fillRect(0, painter.getHeight() - (painter.getHeight() / 3)
				- 3, painter.getWidth(), h + 3, 0x000000);

		painter.drawTextAligned(Localizer.lookupString(337),
				painter.getCenterX(), painter.getHeight()
						- (painter.getHeight() / 3), (byte) 7,
				17);
	}

	/**
	 * Game.takePendingValue is cast straight to one of these values, so renumbering them changes
	 * which state a pending value selects.
	 */
	private static final byte SPLASH = 2;

	private static final byte STATE_MENU = 1;

	private static final byte SOUND_PROMPT = 5;

	private static final byte INTRO = 4;
}
