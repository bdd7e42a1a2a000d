/*
 * Runs one bowling match screen as a state machine driven by update, render and the key callbacks.
 * Each update advances a tick, applies any state queued in nextState, then steps the current
 * state: set up a throw (0), run the swing meter (1), roll the ball through PinSet (2), play a
 * result effect (3), show the scoreboard (5), pass the turn and score (6), offer the end-of-match
 * choices (8) or show a tutorial card (9). The state field changes only inside
 * processPendingState, so key handlers and render queue a state and it takes effect on the next
 * update. Overlays (the confirm dialog, the debug cheat menu, the pause menu and a timed banner)
 * are checked before the state and take over input and drawing. Every method except the
 * constructor first compares one guardCode field with the IntegrityTable entry of the same index
 * and returns its default result at once on a mismatch.
 */
package base;

import common.Dialog;
import common.EventDoiFile;
import common.GameManager;
import common.GameUtil;
import common.PlayerProfile;
import common.Localizer;
import common.ScreenPainter;

import game.PinSet;
import game.Player;
import game.SwingMeter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import menu.ChallengeMenu;
import menu.HelpScreen;

import unnamed.IntegrityTable;

/**
 * One screen object drives the whole match; state, overlays and the two shared Player slots all
 * live here, and the Screen base class supplies painter, images, sound, fonts and Game.
 */
public final class BowlingGame extends Screen {

	/**
	 * Points at the most recently constructed screen, since the constructor overwrites it.
	 */
	public static BowlingGame instance = null;

	/**
	 * Groups 1, 2, 3, 5 and 7 are picked from the throw event in update, group 6 after an open
	 * frame and group 0 once from init.
	 */
	private byte[][] hintRanges = {
		{1, 4}, {5, 3}, {8, 3}, {11, 3}, {14, 3}, {17, 4}, {21, 5}, {26, 3}
	};

	/**
	 * One row per hint group with five flags each. A true flag marks that variant as already seen,
	 * so chooseHint sends it straight to its pending state instead of the tutorial card. Only the
	 * copy made by resetHintsSeen is ever written.
	 */
	private boolean[][] defaultHintsSeen = {
		{false, false, false, false, true}, {false, false, false, true, true}, {false, false, false, true, true}, {false, false, false, true, true},  {false, false, false, true, true},  {false, false, false, false, true},  {false, false, false, false, false},  {false, false, false, true, true}
	};

	private SwingMeter swingMeter;
	private PinSet pinSet;
	/**
	 * Static, so both slots are shared by every instance and the constructor replaces them.
	 * playerCount indexes this array and must stay at 2 or below.
	 */
	public static Player[] players = new Player[2];
	/**
	 * Taken from images.eventData when a throw produces an event; state 3 waits until it stops
	 * playing, and render draws it in that state.
	 */
	public EventDoiFile effects;

	/**
	 * Match mode from Game.getMatchMode. Modes 4, 5 and 6 score each throw by the pins left
	 * standing, 7 zeroes the rolls of a frame that is not cleared, 8 ends a player after nine
	 * throws, and only 2 and 3 allow tutorial cards.
	 */
	private int mode;
	private byte state;
	/**
	 * -1 means nothing is queued; any other value is applied by processPendingState at the start
	 * of the next update.
	 */
	private byte nextState;
	/**
	 * Counts update passes since the last setState. Because advanceTick runs before
	 * processPendingState, the first pass in a new state sees 0, so a check such as tick > 5 first
	 * holds on the seventh update in that state.
	 */
	private int tick;
	/**
	 * Set by markDrawn once a static screen is painted; clearDrawn resets it together with the
	 * swing meter and pin set flags so the next render repaints everything.
	 */
	private boolean sceneDrawn;
	private int playerCount;
	private int currentPlayer;
	/**
	 * Throws per player, used only in mode 8, where a player's ninth throw ends that player's
	 * game.
	 */
	private int[] rollCounts = new int[2];
	/**
	 * Right edges and tops of the ten score boxes filled by drawFrames: slots 0 to 4 are the upper
	 * row and 5 to 9 the lower row.
	 */
	private int[] cellX = new int[10];
	private int[] cellY = new int[10];
	/**
	 * Height of the scoreboard body in the sprite layout, recomputed on every drawScoreboard call.
	 */
	private int lineHeight;
	/**
	 * Working copy of defaultHintsSeen; chooseHint marks variants here so each tutorial line shows
	 * at most once until resetHintsSeen runs again.
	 */
	private boolean[][] hintsSeen;
	private byte hintGroup;
	/**
	 * Localizer string index of the chosen hint line, shown by drawHintCard.
	 */
	private byte hintId;
	/**
	 * State entered after the tutorial card, either by a key in state 9 or by the timed advance in
	 * render.
	 */
	private byte pendingState;
	/**
	 * True while the arrow animation runs; stepAim moves the anchor by the velocity on each update
	 * of states 1 and 2, and drawAim clears this flag once the arrow passes the target.
	 */
	private boolean aiming;
	private int targetX;
	private int targetY;
	private int anchorX;
	private int anchorY;
	private int velX;
	private int velY;
	/**
	 * Ten-bit mask drawn by drawAimFlags while not aiming; setAiming always passes 1023, which
	 * sets all ten bits.
	 */
	private short shotFlags;
	/**
	 * Public flag for the pause menu; while it is set, update stops stepping the state and render
	 * draws only the menu.
	 */
	public boolean inMenu;
	/**
	 * 0 shows the pause list and 2 shows the scoreboard page.
	 */
	private byte menuPage;
	private byte menuSelection;
	/**
	 * Highlighted choice in the end-of-match menu of state 8; setState resets it to 0.
	 */
	private byte subSelection;
	/**
	 * When set in mode 4 or 5, drawMenu uses title string 178 instead of 179. It is filled from
	 * player 0's won flag at the end of the match and is kept across an auto replay.
	 */
	private boolean retry;
	/**
	 * Read from Game.isMatchFlag; it adds a sixth pause entry, enables the timed advances, the
	 * aiming arrow and the return to a new rack instead of leaving.
	 */
	private boolean looping;
	/**
	 * Set by the auto replay choice in state 8; it skips the turn checks in state 6 and applies
	 * shot presets in state 0.
	 */
	private boolean autoPlay;
	private boolean messageShown;
	/**
	 * The banner hides on the pass when messageTimer, counted up in tickMessage, first exceeds
	 * this value.
	 */
	private int messageDuration;
	private int messageTimer;
	private String messageText;
	/**
	 * Debug only; lets KEY_NUM9 open the cheat menu during states 1 and 2.
	 */
	private boolean cheatOn;
	/**
	 * Debug only; while set, racks come from SPARE_<n> properties, all keys are ignored after the
	 * dialog check and each throw is scored as a standalone rack.
	 */
	private boolean spareMode;
	private boolean cheatMenuOpen;
	/**
	 * Number of the next SPARE_<n> property to read; it starts at SPARE_START_NUM.
	 */
	private int spareNum;
	/**
	 * Debug AI level from PLAY_AS_AI_LEV, capped at 16; nonzero makes every player's throw
	 * computed by the swing meter.
	 */
	private int aiLevel;
	/**
	 * Vertical offset and step of the scoreboard slide worked out in render state 5; setState
	 * resets both to 0 so the slide restarts in the next visit.
	 */
	private int slideY;
	private int slideSpeed;
	/**
	 * The shared confirm dialog taken from Game.dialog in init; dialogOpen routes all keys and
	 * drawing to it.
	 */
	private Dialog dialog;
	private boolean dialogOpen;
    /**
     * Each method compares one of these eight values with IntegrityTable.entries at the same index
     * and returns without effect when they differ.
     */
    public static int guardCode0 = 64866;
	public static int guardCode1 = 39628;
	public static int guardCode2 = 41584;
	public static int guardCode3 = 9275;
	public static int guardCode4 = 56417;
	public static int guardCode5 = 63386;
	public static int guardCode6 = 49594;
    public static int guardCode7 = 45658;

	/**
	 * The compact lane sizes are written into GameUtil's shared static fields before the swing
	 * meter and pin set are created, so they apply to every reader of those fields from then on.
	 */
	public BowlingGame() {
		instance = this;
		
		if(GameUtil.smallScreen) 
		{
			GameUtil.maxSpin = 7;
			GameUtil.laneBottomWidth = 130;
			GameUtil.laneTopWidth = 27;
			GameUtil.laneHeight = 87;
			GameUtil.trackTopWidth = 33;
			GameUtil.trackHeight = 78;
			GameUtil.deckBottomWidth = 101;
			GameUtil.deckTopWidth = 72;
			GameUtil.deckHeight = 100;
			GameUtil.fallHeight = 120;
		}
		this.swingMeter = new SwingMeter();
		this.pinSet = new PinSet();
		// Both static player slots are replaced, so any Player held from an earlier screen is no
		// longer in the array.
		players[0] = new Player();
		players[1] = new Player();
		// These calls leave the banner off, tick at 0 and the scene marked for repaint, but each
		// only acts when its guard matches.
		this.hideMessage();
		this.resetTick();
		this.clearDrawn();
	}

	/**
	 * Prepares a fresh match each time the screen is entered: overlays are closed, debug settings
	 * are reread, players are restarted and the first state is queued.
	 */
	public final void init() {
        if (guardCode0 != IntegrityTable.entries[0]) return;
		this.dialogOpen = false;
		this.inMenu = false;
		this.cheatOn = false;
		this.spareMode = false;
		this.aiLevel = 0;

		// Debug builds read hidden application properties.
		if (GameManager.isDebugBuild()) {
			String cheatProp = App.getMidlet().getAppProperty("CHEAT_ON");
			if (cheatProp != null) {
				this.cheatOn = cheatProp.equals("on");
			}

			String aiLevelProp = App.getMidlet().getAppProperty("PLAY_AS_AI_LEV");
			if (aiLevelProp != null) {
				// parseInt throws on a value that is not an integer; only the upper bound of 16 is
				// enforced.
				this.aiLevel = Integer.parseInt(aiLevelProp);
				if (this.aiLevel > 16) {
					this.aiLevel = 16;
				}
			}

			String spareProp = App.getMidlet().getAppProperty("SPARE_ON");
			if (spareProp != null) {
				this.spareMode = spareProp.equals("on");
				// SPARE_START_NUM must be present and numeric whenever SPARE_ON is set, since
				// Integer.parseInt throws NumberFormatException on null or non-numeric text.
				this.spareNum = Integer.parseInt(App.getMidlet().getAppProperty("SPARE_START_NUM"));
			}
		}

		this.cheatMenuOpen = false;
		GameManager.cheatMode = false;
		this.dialog = Game.dialog;
		// Restarts the players for the current match mode with auto-play off; the state itself is
		// queued by the chooseHint call below.
		this.setupMode(Game.getMatchMode(), false);
		this.resetHintsSeen();
		// Group 0 with pending state 0 queues either the opening tutorial card (state 9) or state
		// 0 directly, depending on the hint setting, the mode and the drawn variant.
		this.chooseHint((byte) 0, (byte) 0);
		sound.playSound(4);
	}

    /**
     * Restarts player bookkeeping for a mode without touching state; callers queue state 0
     * afterwards. With auto true the previous retry value is kept.
     */
    private void setupMode(int newMode, boolean auto) {
        if (guardCode4 != IntegrityTable.entries[4]) return;
        this.mode = newMode;
        this.looping = Game.isMatchFlag();
        this.autoPlay = auto;
		// Randomness is switched on for every restart; the auto replay choice in state 8 then
		// turns it off again on large screens.
		GameManager.setRandomEnabled(true);
        if (!this.autoPlay) {
            this.retry = false;
        }
		this.currentPlayer = 0;
		Game.setWon((byte) 0, false);
		Game.setWon((byte) 1, false);
		this.playerCount = Game.countSlots();
		for (int i = 0; i < this.playerCount; i++) {
			// Each active slot starts with the game's slot data, frame count and pin mask.
			players[i].start(Game.getSlot((byte) i), Game.getFrameCount(), Game.getPinMask());
			this.rollCounts[0] = 0;
			this.rollCounts[1] = 0;
		}
        this.resetTick();
        this.clearDrawn();
    }

	private void resetTick() {
        if (guardCode7 != IntegrityTable.entries[7]) return;
		this.tick = 0;
	}

	private void advanceTick() {
        if (guardCode7 != IntegrityTable.entries[7]) return;
		this.tick++;
	}

	/**
	 * Runs at the top of each update, after advanceTick, so a queued state starts that update with
	 * tick 0.
	 */
	private void processPendingState() {
        if (guardCode1 != IntegrityTable.entries[1]) return;
		if (this.nextState != -1) {
			this.setState(this.nextState);
		}
	}

	/**
	 * Entering a state resets the queue, the menu choice, the tick, the redraw flags and the
	 * scoreboard slide. Entering state 8 also clears both won flags, after update has already
	 * copied player 0's flag into retry.
	 */
	private void setState(byte newState) {
        if (guardCode5 != IntegrityTable.entries[5]) return;
		this.state = newState;
		this.nextState = -1;
		this.subSelection = 0;
		if (newState == 8) {
			Game.setWon((byte) 0, false);
			Game.setWon((byte) 1, false);
		}
		this.resetTick();
		this.clearDrawn();
		this.slideY = 0;
		this.slideSpeed = 0;
	}

    private boolean needsRedraw() {
        if (guardCode2 != IntegrityTable.entries[2]) return false;
        return !this.sceneDrawn;
    }

    private void markDrawn() {
        if (guardCode0 != IntegrityTable.entries[0]) return;
        this.sceneDrawn = true;
    }

    /**
     * Clears all three redraw flags so the next render repaints the lane, meter and pins in full.
     */
    private void clearDrawn() {
        if (guardCode5 != IntegrityTable.entries[5]) return;
        this.sceneDrawn = false;
        this.swingMeter.clearDrawn();
        this.pinSet.resetDrawn();
    }

	/**
	 * This makes a deep copy, so marking variants as used never changes defaultHintsSeen. Calling it
	 * again restores the initial marks, which happens when a match restarts.
	 */
	private void resetHintsSeen() {
        if (guardCode6 != IntegrityTable.entries[6]) return;
		this.hintsSeen = null;
		this.hintsSeen = new boolean[this.defaultHintsSeen.length][];

		for (int i = 0; i < this.defaultHintsSeen.length; ++i) {
			this.hintsSeen[i] = new boolean[this.defaultHintsSeen[i].length];

			for (int j = 0; j < this.defaultHintsSeen[i].length; ++j) {
				this.hintsSeen[i][j] = this.defaultHintsSeen[i][j];
			}
		}
	}

    /**
     * Starts or stops the aiming arrow with all ten flag bits set.
     */
    private void setAiming(boolean aim) {
        if (guardCode7 != IntegrityTable.entries[7]) return;
        this.aimAt(aim, (short) 1023);
    }

    /**
     * Places the arrow 95 px right of center and 93 px above the bottom, and picks a target 42, 50
     * or 60 px right of center and 125 px above the bottom. The vertical gap is always 32 px, so
     * velX keeps the arrow on a straight line to the target.
     */
    private void aimAt(boolean aim, short flags) {
        if (guardCode0 != IntegrityTable.entries[0]) return;
        this.aiming = aim;
        this.shotFlags = flags;
        if (aim) {
            this.anchorX = painter.getCenterX() + 95;
            this.anchorY = painter.getHeight() - 93;
            // nextRandom % 2 can be -1, 0 or 1 in Java, and each case has its own target.
            switch (GameManager.nextRandom() % 2) {
                case -1:
                    this.targetX = painter.getCenterX() + 42;
                    this.targetY = painter.getHeight() - 125;
                    break;
                case 0:
                    this.targetX = painter.getCenterX() + 50;
                    this.targetY = painter.getHeight() - 125;
                    break;
                case 1:
                    this.targetX = painter.getCenterX() + 60;
                    this.targetY = painter.getHeight() - 125;
            }
            // Moves 3 or 4 px up per update when nextPositiveRandom is not negative.
            this.velY = -(3 + GameManager.nextPositiveRandom() % 2);
            // Example: target 50 gives a horizontal gap of 45, and with velY -3 velX is 45 * -3 /
            // 32 = -4 after Java truncation toward zero, so the arrow moves 4 px left for every 3
            // px up.
            this.velX = (this.anchorX - this.targetX) * this.velY / (this.anchorY - this.targetY);
        }
    }

	private void chooseHint(byte group, byte pendingState) {
        if (guardCode2 != IntegrityTable.entries[2]) return;
		// Each hintRanges row holds {first string index, variant count}. For group 1 ({5, 3}) the
		// variant is 0 to 2 and hintId is 5 to 7. The variant also indexes hintsSeen[group], so
		// the count must not exceed the length of that row.
		int variant = GameManager.nextPositiveRandom() % this.hintRanges[group][1];
		this.hintGroup = group;
		this.pendingState = pendingState;
		this.hintId = (byte) (this.hintRanges[group][0] + variant);
		// A card is shown only when hints are on, the mode is 2 or 3 and the variant is unseen;
		// marking it here keeps it from showing again until resetHintsSeen.
		if (Game.isHintOn() && !this.hintsSeen[group][variant] && (this.mode == 2 || this.mode == 3)) {
			this.hintsSeen[group][variant] = true;
			this.nextState = 9;
		} else {
			this.nextState = pendingState;
		}

		// Forces a repaint so the card, or the next state's screen, is drawn in full.
		this.clearDrawn();
	}

    /**
     * Both opening and closing return the menu to its first page and entry.
     */
    private void setMenuOpen(boolean open) {
        if (guardCode3 != IntegrityTable.entries[3]) return;
        this.inMenu = open;
        this.menuPage = 0;
        this.menuSelection = 0;
        this.clearDrawn();
    }

    /**
     * The mapped key is passed twice: handleInput uses the first for decisions and the second only
     * when the dialog remaps it.
     */
    public final boolean onKeyPressed(int keyCode) {
        if (guardCode3 != IntegrityTable.entries[3]) return false;
        int key = mapKeyCode(App.instance.getGameAction(keyCode), keyCode);
        return this.handleInput(key, key);
    }

    /**
     * Releasing a key ends the swing hold in state 1; in every other state the release is ignored.
     */
    public final boolean onKeyReleased(int key) {
        if (guardCode7 != IntegrityTable.entries[7]) return false;
        return this.canAct(mapKeyCode(App.instance.getGameAction(key), key));
    }

    /**
     * Maps a meter power to a ball speed index by the player's power skill. Example: power 8 with
     * skill 10 gives 8, then 7 after the decrement; any result is clamped to 0 to 9.
     */
    public static int scalePower(int value, Player player) {
        if (guardCode0 != IntegrityTable.entries[0]) return 0;
        int index = value * player.stats.power / 10;
        if (--index < 0) {
            index = 0;
        } else if (index >= 10) {
            index = 9;
        }
        return index;
    }

    /**
     * Applied to human throws only, in update state 1, together with scalePower.
     */
    public static int scaleSpin(int raw, Player player) {
        if (guardCode5 != IntegrityTable.entries[5]) return 0;
        int scaled;
        // The spin is scaled by spinSkill / 10, and any nonzero result is pushed one step further
        // from zero. It is then clamped to ±(maxSpin - 1). For example, raw 3 with skill 10
        // gives 4. With the compact maxSpin of 7 the limit is ±6.
        if ((scaled = raw * player.stats.spin / 10) < 0) {
            --scaled;
        } else if (scaled > 0) {
            ++scaled;
        }
        if (scaled >= GameUtil.maxSpin) {
            scaled = GameUtil.maxSpin - 1;
        } else if (scaled <= -GameUtil.maxSpin) {
            scaled = -(GameUtil.maxSpin - 1);
        }
        return scaled;
    }

    /**
     * Keys are offered to the overlays in a fixed order: dialog, spare mode, cheat menu, pause
     * menu and banner, then key -8 and finally the current state. Each stage that claims the key
     * returns, so only one of them acts per press.
     */
    private boolean handleInput(int key, int keyCode) {
        if (guardCode1 != IntegrityTable.entries[1]) return false;
        if (this.dialogOpen) {
            byte result;
            // Result 1 leaves the match, with mode 3 returning to scene 105 and other modes
            // popping past the results; result 0 just closes the dialog, and any other result
            // keeps it open.
            if ((result = this.dialog.handleKey(mapKeyCode(key, keyCode))) == 1) {
                if (this.mode == 3) {
                    Game.popToScene(105);
                    GameManager.cheatMode = true;
                    this.dialogOpen = false;
                } else {
                    Game.popPastResults();
                    GameManager.cheatMode = true;
                    this.dialogOpen = false;
                }
            } else if (result == 0) {
                this.dialogOpen = false;
            }
            return true;
        }
        // In spare mode every key is consumed without effect.
        if (this.spareMode) {
            return true;
        }
        // Any key while the cheat menu is open starts the ball from the raw meter values, unscaled
        // by skills; the number keys below then pick what the throw produces.
        if (this.cheatMenuOpen) {
            if (key == -8) {
                this.cheatMenuOpen = false;
            }
            String score;
            Player player = players[this.currentPlayer];
            int position = this.swingMeter.getOffsetX();
            int spin = this.swingMeter.getSpin();
            int speed = this.swingMeter.getPower();
            int tilt = this.swingMeter.getDirection();
            int startX = this.swingMeter.getAnchorX(position);
            int startY = this.swingMeter.getAnchorY(position);
            int direction = this.swingMeter.computeIntercept(position, tilt);
            int curve = this.swingMeter.getGroundY();
            this.pinSet.start(startX, startY, direction, curve, (byte)(speed), spin);
            switch (key) {
                case Canvas.KEY_NUM1: {
                    this.cheatMenuOpen = false;
                    // KEY_NUM1 leaves no pin standing and KEY_NUM2 leaves the whole rack standing,
                    // and both go to state 2 to finish the roll.
                    this.pinSet.setStanding((short) 0);
                    this.nextState = 2;
                    break;
                }
                case Canvas.KEY_NUM2: {
                    this.cheatMenuOpen = false;
                    this.pinSet.setStanding(this.pinSet.getPattern());
                    this.nextState = 2;
                    break;
                }
                case Canvas.KEY_NUM3: {
                    this.cheatMenuOpen = false;
                    // KEY_NUM3 to KEY_NUM8 set the current player's score from CHEAT_SCORE_0 to
                    // CHEAT_SCORE_5 and jump to the scoreboard; each of those properties must hold
                    // an integer.
                    score = App.getMidlet().getAppProperty("CHEAT_SCORE_0");
                    player.setScore(Integer.parseInt(score));
                    this.nextState = 5;
                    break;
                }
                case Canvas.KEY_NUM4: {
                    this.cheatMenuOpen = false;
                    score = App.getMidlet().getAppProperty("CHEAT_SCORE_1");
                    player.setScore(Integer.parseInt(score));
                    this.nextState = 5;
                    break;
                }
                case Canvas.KEY_NUM5: {
                    this.cheatMenuOpen = false;
                    score = App.getMidlet().getAppProperty("CHEAT_SCORE_2");
                    player.setScore(Integer.parseInt(score));
                    this.nextState = 5;
                    break;
                }
                case Canvas.KEY_NUM6: {
                    this.cheatMenuOpen = false;
                    score = App.getMidlet().getAppProperty("CHEAT_SCORE_3");
                    player.setScore(Integer.parseInt(score));
                    this.nextState = 5;
                    break;
                }
                case Canvas.KEY_NUM7: {
                    this.cheatMenuOpen = false;
                    score = App.getMidlet().getAppProperty("CHEAT_SCORE_4");
                    player.setScore(Integer.parseInt(score));
                    this.nextState = 5;
                    break;
                }
                case Canvas.KEY_NUM8: {
                    int other = 0;
                    this.cheatMenuOpen = false;
                    score = App.getMidlet().getAppProperty("CHEAT_SCORE_5");
                    player.setScore(Integer.parseInt(score));
                    if (this.currentPlayer == 0) {
                        other = 1;
                    }
                    // KEY_NUM8 also zeroes the other player's score.
                    players[other].setScore(0);
                    this.nextState = 5;
                }
            }
            return true;
        }
        if (this.inMenu) {
            int count;
            if (this.menuPage == 0) {
                count = 5;
                // The pause menu has 6 entries in a looping match and 5 otherwise. The same count
                // is used when drawing it.
                ++count;
                if (!this.looping) {
                    --count;
                }
                if (key == Canvas.KEY_NUM2) {
                    this.menuSelection = (byte)((this.menuSelection + count - 1) % count);
                    // Entry 1 (the scoreboard) is hidden in match modes 4, 5 and 6, so moving onto
                    // it skips one more step in the same direction. Example with 5 entries: moving
                    // up from 2 gives (2 + 4) % 5 = 1, which becomes 0.
                    if (this.menuSelection == 1) {
                        count = Game.getMatchMode();
                        if (count == 4 || count == 5 || count == 6) {
                            this.menuSelection = (byte)(--this.menuSelection);
                        }
                    }
                } else if (key == Canvas.KEY_NUM8) {
                    this.menuSelection = (byte)((this.menuSelection + 1) % count);
                    if (this.menuSelection == 1) {
                        count = Game.getMatchMode();
                        if (count == 4 || count == 5 || count == 6) {
                            this.menuSelection = (byte)(this.menuSelection + 1);
                        }
                    }
                } else if (key == -8) {
                    this.setMenuOpen(false);
                } else if (key == Canvas.KEY_NUM5) {
                    // Entry 0 resumes, 1 shows the scoreboard page, 2 toggles and saves sound, 3
                    // opens help, and 4 asks for confirmation before leaving.
                    if (this.menuSelection == 0) {
                        this.setMenuOpen(false);
                    } else if (this.menuSelection == 1) {
                        this.menuPage = 2;
                        this.clearDrawn();
                    } else if (this.menuSelection == 2) {
                        Game.toggleSound();
                        Game.saveOptions();
                    } else if (this.menuSelection == 3) {
                        // The help screen keeps this screen as its previous screen so it can come
                        // back here.
                        HelpScreen itemListMenu = (HelpScreen) Game.getScreen(14);
                        itemListMenu.previousScreen = this;
                        Game.setPendingValue(0);
                        App.instance.setScreen(itemListMenu);
                    } else if (this.menuSelection == 4) {
                        this.dialog.show(this, Localizer.lookupString(334), Localizer.lookupString(333), (byte) 1, (byte) 0);
                        this.dialogOpen = true;
                    }
                }
            } else if (this.menuPage == 2 && key == -8) {
                this.menuPage = 0;
            }
            return true;
        }
        // Any key while the banner shows only hides it.
        if (this.messageShown) {
            this.hideMessage();
            return true;
        }
        // Key -8 opens the pause menu in every state except the end-of-match menu, where it leaves
        // instead.
        if (key == -8) {
            if (this.state != 8) {
                this.setMenuOpen(true);
            }
            return true;
        }
        switch (this.state) {
            case 1: {
                if (key == Canvas.KEY_NUM9 && this.cheatOn) {
                    this.cheatMenuOpen = true;
                }
                this.swingMeter.startHold(key);
                break;
            }
            case 2: {
                if (key == Canvas.KEY_NUM9 && this.cheatOn) {
                    this.cheatMenuOpen = true;
                }
                this.pinSet.onKeyPressed(key);
                break;
            }
            case 3: {
                // The result effect can be skipped with KEY_NUM5 once more than five ticks have
                // passed.
                if (this.tick <= 5 || key != Canvas.KEY_NUM5) break;
                this.nextState = 5;
                break;
            }
            case 5: {
                // Scene 113 is pushed when events are enabled and the current player is on frame
                // index 3.
                if (Screen.eventsEnabled && players[this.currentPlayer].frameIndex == 3 && players[this.currentPlayer] != null) {
                    Game.pushScene(113);
                }
                if (this.tick <= 1 || key != Canvas.KEY_NUM5) break;
                this.nextState = 6;
                break;
            }
            case 8: {
                // The first six updates in the menu ignore keys so a held key does not pick a
                // choice at once.
                if (this.tick <= 5) break;
                // Mode 5 offers two choices, replay and leave; other modes offer three: replay,
                // auto replay and leave.
                if (this.mode == 5) {
                    if (key == Canvas.KEY_NUM5) {
                        if (this.subSelection == 0) {
                            this.setupMode(this.mode, false);
                            this.resetHintsSeen();
                        } else {
                            Game.popScene();
                        }
                        this.nextState = 0;
                    } else if (key == -8) {
                        Game.popScene();
                    } else if (key == Canvas.KEY_NUM2) {
                        this.subSelection = (byte)((this.subSelection + 2 - 1) % 2);
                    } else if (key == Canvas.KEY_NUM8) {
                        this.subSelection = (byte)((this.subSelection + 1) % 2);
                    }
                    break;
                }
                // Replay restarts the players and hint marks and queues state 0; leave pops the
                // scene and still queues state 0.
                if (key == Canvas.KEY_NUM5) {
                    if (this.subSelection == 0) {
                        this.setupMode(this.mode, false);
                        this.resetHintsSeen();
                    } else if (this.subSelection == 1) {
                        // Auto replay restarts with autoPlay on, shows string 181 for 15 ticks and
                        // keeps randomness only on small screens.
                        this.setupMode(this.mode, true);
                        this.resetHintsSeen();
                        this.showMessage(Localizer.lookupString(181), 15);
                        GameManager.setRandomEnabled(GameUtil.smallScreen);
                    } else {
                        Game.popScene();
                    }
                    this.nextState = 0;
                    break;
                }
                if (key == -8) {
                    Game.popScene();
                    break;
                }
                if (key == Canvas.KEY_NUM2) {
                    this.subSelection = (byte)((this.subSelection + 3 - 1) % 3);
                    break;
                }
                if (key != Canvas.KEY_NUM8) break;
                this.subSelection = (byte)((this.subSelection + 1) % 3);
                break;
            }
            case 9: {
                if (this.tick <= 5) break;
                // The tutorial screen returns to the state that was pending when chooseHint was
                // called.
                this.nextState = this.pendingState;
            }
        }
        return true;
    }

    /**
     * Returns the swing meter's answer on release in state 1 and false in every other state.
     */
    private boolean canAct(int key) {
        if (guardCode1 != IntegrityTable.entries[1]) return false;
        if (this.state == 1) {
            return this.swingMeter.release();
        }
        return false;
    }

	/**
	 * Order matters: tick first, then the queued state, then the current state's step and finally
	 * the banner timer.
	 */
	public final void update() {
        if (guardCode2 != IntegrityTable.entries[2]) return;
		super.update();
		// The pause and cheat menus freeze the match; only the painter size is refreshed on
		// screens 240 px wide or more.
		if (this.inMenu || this.cheatMenuOpen) {
			if (App.instance.screenWidth >= 240) {
				painter.setSize(App.instance.screenWidth, GameUtil.screenHeight);
			}
			return;
		}

		this.advanceTick();
		this.processPendingState();
		Player player = players[this.currentPlayer];
		switch (this.state) {
			case 0: {
				// The aiming arrow is stopped at the start of each throw.
				this.setAiming(false);

				// A finished player goes straight to turn handling in state 6.
				if (player.gameOver) {
					this.nextState = 6;
					break;
				}

				boolean reset = false;
				// Only the first throw while Game.turnCount is below 1 counts a turn and asks the
				// swing meter for a reset round; that throw also skips the player banner.
				if (Game.turnCount < 1) {
					Game.incrementTurn();
					reset = true;
				}

				this.swingMeter.startRound(reset);

				// Spare racks are read from SPARE_<n> properties in order. Example: with spareNum
				// 3 the rack comes from SPARE_3 and the banner reads "SPARE : 3". The first
				// missing property ends spare mode and falls back to the player's rack.
				if (this.spareMode) {
					String spare = "SPARE_" + (this.spareNum++);
					spare = App.getMidlet().getAppProperty(spare);

					if (spare == null) {
						this.spareMode = false;
						this.pinSet.setPattern(player.rack);
					} else {
						this.pinSet.setPattern(BowlingGame.parseSpareMask(spare));
						this.showMessage("SPARE : " + (this.spareNum - 1), 20);
					}
				} else {
					this.pinSet.setPattern(player.rack);
				}

				if(!reset)
					this.showPlayerHint();
			    
				// The debug AI level overrides everything, then a computer player uses its own
				// level; otherwise auto-play and spare mode apply a preset shot.
				if (this.aiLevel != 0) {
					this.swingMeter.computeShot(player, this.pinSet.getPattern(), this.aiLevel, this.autoPlay);
				} else if (player.isComputer()) {
					this.swingMeter.computeShot(player, this.pinSet.getPattern(), player.getAiLevel(), false);
				} else if (this.autoPlay || this.spareMode) {
					// Presets exist only for match mode 6, which uses the selected challenge, and
					// mode 4, which uses preset 5.
					player.rollIndex = 1;
					switch (Game.getMatchMode()) {
						case 6:
							this.swingMeter.applyShotPreset(player, ChallengeMenu.selectedChallenge); break;
						case 4:
							this.swingMeter.applyShotPreset(player, 5); break;
					}
				}
				this.nextState = 1;
				break;
			}
			case 1: {
				this.stepAim();
				// The swing meter returns false once the throw is complete; its offset, spin,
				// power and direction then become the ball's start point, line, curve, speed and
				// spin.
				if (!this.swingMeter.update()) {
					int position = this.swingMeter.getOffsetX();
					int spin = this.swingMeter.getSpin();
					int speed = this.swingMeter.getPower();
					int tilt = this.swingMeter.getDirection();
					int startX = this.swingMeter.getAnchorX(position);
					int startY = this.swingMeter.getAnchorY(position);
					int direction = this.swingMeter.computeIntercept(position, tilt);
					int curve = this.swingMeter.getGroundY();
					// Human throws are scaled by the player's skills
					if (!this.spareMode && this.aiLevel == 0 && !player.isComputer()) {
						spin = BowlingGame.scaleSpin(this.swingMeter.getSpin(), player);
						speed = BowlingGame.scalePower(this.swingMeter.getPower(), player);
					}
					this.pinSet.start(startX, startY, direction, curve, (byte)(speed), spin);
					this.nextState = 2;
					if (player.isComputer()) {
						// A computer player's meter is put back after its throw so the next
						// computed shot starts from it.
						this.swingMeter.restoreState();
					}
				}

				break;
			}
			case 2: {
				this.stepAim();
				// PinSet.update returns false when the roll has finished; scoring then depends on
				// the mode.
				if (!this.pinSet.update()) {
					int scoringMode = this.mode;
					if (this.spareMode) {
						// Spare mode always uses the standalone-rack scoring of mode 4.
						scoringMode = 4;
					}

					switch (scoringMode) {
						case 4:
						case 5:
						case 6: {
							// Modes 4 to 6 only record the standing pins and move on a frame,
							// except in spare mode, before turn handling.
							player.setStandingPins(this.pinSet.getStanding());
							if (!this.spareMode) {
								player.nextFrame();
							}

							this.nextState = 6;
							break;
						}
						default: {
							// Normal scoring records pins knocked, gutter and standing pins for
							// the current roll.
							player.recordRoll(this.pinSet.getKnocked());
							player.setGutter(this.pinSet.getGutter());
							player.setStandingPins(this.pinSet.getStanding());
							// In mode 7 a frame that is not cleared has every roll that was not a
							// 10 set to 0 with its gutter flag cleared; the tenth frame, index 9,
							// has three rolls.
							if (this.mode == 7 && !player.isFrameCleared()) {
								int rollCount = 2;
								if (player.frameIndex == 9) {
									rollCount = 3;
								}

								for (int roll = 0; roll < rollCount; ++roll) {
									if (player.getScore(player.frameIndex, roll) != 10) {
										player.rollIndex = roll;
										player.recordScore(player.frameIndex, roll, 0);
										player.setGutterFlag(player.frameIndex, roll, 0);
									}
								}
							}

							if (player.getLastEvent() != -1) {
								this.effects = images.eventData;
								if (this.effects != null) {
									byte eventType = (byte)player.getLastEvent();
									this.effects.setType(eventType);
									// Each event type gets its own effect range before the effect
									// starts; types outside 0 to 4 keep the range already set.
									switch (eventType) {
										case 0: {
											this.effects.setRange(9, 11);
											break;
										}
										case 1: {
											this.effects.setRange(0, 12);
											break;
										}
										case 2: {
											this.effects.setRange(0, 13);
											break;
										}
										case 3: {
											this.effects.setRange(8, 14);
											break;
										}
										case 4: {
											this.effects.setRange(4, 15);
										}
									}

									this.effects.start();
								}

								// Event types 2, 3 and 4 add to the player's strikeCount.
								if (player.getLastEvent() == 2 || player.getLastEvent() == 3 || player.getLastEvent() == 4) {
									player.stats.strikeCount++;
								}

								// When the random value modulo 10 is 6 to 9, a tutorial card for
								// the event is offered before the effect state 3; otherwise state
								// 3 follows directly.
								if (GameManager.nextPositiveRandom() % 10 > 5) {
									int group = 0;
									switch (player.getLastEvent()) {
										case 0: {
											group = 7;
											break;
										}
										case 1: {
											group = 5;
											break;
										}
										case 2: {
											group = 1;
											break;
										}
										case 3: {
											group = 2;
											break;
										}
										case 4: {
											group = 3; 
										}
									}

									this.chooseHint((byte) group, (byte) 3);
								} else {
									this.nextState = 3;
								}
							} else if (GameManager.nextPositiveRandom() % 10 > 5 && player.isOpenFrame() && player.frameIndex != 9) {
								this.chooseHint((byte) 6, (byte) 5);
							} else {
								this.nextState = 5;
							}

							if (this.mode == 8) {
								this.rollCounts[this.currentPlayer]++;
								// On the ninth throw the player's game ends and the frames are
								// reinitialized with the same frame count.
								if (this.rollCounts[this.currentPlayer] >= 9) {
									player.gameOver = true;
									player.initFrames(player.frameCount, 0);
								}
							}
							break;
						}
					}
				}
				break;
			}
			case 3: {
				if (this.effects != null) {
					// The effect state ends as soon as the effect stops playing, or at once when
					// there is none.
					if (!this.effects.isPlaying()) {
						this.nextState = 5;
						break;
					}

					// The effect's sound flag is cleared after playing, so each cue plays once.
					if (this.effects.hasSound()) {
						sound.playSound(this.effects.getSoundId());
						this.effects.setSoundReady(false);
					}
				} else {
					this.nextState = 5;
				}

				break;
			}
			case 6: {
				// The turn passes in round robin only when the current player's advance returns
				// false and the mode scores frames normally.
				if (!this.spareMode && this.mode != 4 && this.mode != 5 && this.mode != 6 && !player.advance()) {
					this.currentPlayer = (this.currentPlayer + 1) % this.playerCount;
				}
				// Without auto-play, play continues at state 0 until every player is done. In
				// auto-play this check is skipped, so each pass through state 6 scores the match.
				if (!this.autoPlay && !this.allPlayersDone()) {
					boolean proceed = true;
					// In mode 6 with win rule 3, any earlier frame of player 0 whose standing pins
					// differ from toMaskBit(false) ends the match with the state 8 menu.
					if (this.mode == 6 && Game.getWinRule() == 3) {
						for (int i = 0; i < players[0].frameIndex; i++) {
							if (GameManager.toMaskBit(false) != players[0].standingPinsAt(i, 0)) {
								this.nextState = 8;
								proceed = false;
							}
						}
					}
					if (proceed) {
						this.nextState = 0;
					}
					break;
				}
				this.updateScores();
				boolean finished = true;
				// Modes 4 and 5 always end in the state 8 menu, remembering whether player 0 won;
				// mode 6 leaves only when player 0 won without auto-play.
				if (this.mode == 4 || this.mode == 5) {
					finished = false;
					if (!this.autoPlay) {
						this.retry = Game.hasWon((byte) 0);
					}
				} else if (this.mode == 6) {
					if (this.autoPlay) {
						finished = false;
					} else {
						finished = true & Game.hasWon((byte) 0);
					}
				}
				if (finished) {
					// A looping match goes back to a new rack instead of leaving.
					if (this.looping) {
						this.nextState = 0;
					} else if (this.mode == 3) {
						// Mode 3 pops one scene after a win and pops past the results after a
						// loss.
						if (Game.hasWon((byte) 0)) {
							Game.popScene();
						} else {
							Game.popPastResults();
						}
					} else {
						Game.popScene();
					}
				} else {
					this.nextState = 8;
				}
				break;
			}
			case 7: {
				// Once every player is done, state 7 scores the match and queues state 10.
				if (!this.allPlayersDone()) break;
				this.nextState = 10;
				this.updateScores();
			}
		}
		// The banner counts down only while the match itself is running, since the menu branch
		// returns earlier.
		if (this.messageShown) {
			this.tickMessage();
		}
	}

	/**
	 * Ands every active player's gameOver flag; with no players it returns true.
	 */
	private boolean allPlayersDone() {
        if (guardCode6 != IntegrityTable.entries[6]) return false;
		boolean done = true;
		for (int i = 0; i < this.playerCount; ++i) {
			done &= players[i].gameOver;
		}
		return done;
	}

	/**
	 * Copies each player's roll table into Game and records each current score in the player's
	 * profile, then decides wins by Game.getWinRule.
	 */
	private void updateScores() {
        if (guardCode2 != IntegrityTable.entries[2]) return;
		for (int i = 0; i < this.playerCount; ++i) {
			Game.setRollTable(i, players[i].rolls);
			players[i].stats.recordScore(players[i].getCurrentFrameScore());
		}

		switch (Game.getWinRule()) {
			// Rule 1 compares two players: result 2 for a tie, otherwise 1 for the higher score
			// and 0 for the lower; with one player nothing is decided.
			case 1: {
				if (this.playerCount <= 1) return;
				int score0 = players[0].getCurrentFrameScore();
				int score1 = players[1].getCurrentFrameScore();
				if (score0 == score1) {
					Game.setWon((byte) 0, false);
					Game.setWon((byte) 1, false);
					Game.setResult((byte) 0, 2);
					Game.setResult((byte) 1, 2);
				} else if (score0 > score1) {
					Game.setWon((byte) 0, true);
					Game.setWon((byte) 1, false);
					Game.setResult((byte) 0, 1);
					Game.setResult((byte) 1, 0);
				} else {
					Game.setWon((byte) 0, false);
					Game.setWon((byte) 1, true);
					Game.setResult((byte) 0, 0);
					Game.setResult((byte) 1, 1);
				}
				break;
			}
			case 2: {
				// Rule 2 wins at or above the target score, stores the score as the result, and
				// keeps a personal best for match mode 7 or 8.
				for (int i = 0; i < this.playerCount; ++i) {
					if (players[i].getCurrentFrameScore() >= Game.getTargetScore()) {
						Game.setWon((byte) i, true);
					} else {
						Game.setWon((byte) i, false);
					}
					Game.setResult((byte) i, players[i].getCurrentFrameScore());
					int score = players[i].getCurrentFrameScore();
					int gameMode = Game.getMatchMode();
					PlayerProfile profile = players[i].stats;
					if (gameMode == 7) {
						if (score > profile.score200Best) {
							profile.score200Best = score;
						}
						continue;
					}
					if (gameMode != 8 || score <= profile.nineBallsBest) continue;
					profile.nineBallsBest = score;
				}
				break;
			}
			case 3: {
				// Rule 3 wins when the first roll of every frame left standing pins equal to
				// toMaskBit(false); the result is the standing pins of the last frame.
				for (int i = 0; i < this.playerCount; ++i) {
					boolean allMatch = true;
					for (int frame = 0; frame < players[i].frameCount; ++frame) {
						allMatch &= GameManager.toMaskBit(false) == players[i].standingPinsAt(frame, 0);
					}

					if (allMatch) {
						Game.setWon((byte) i, true);
					} else {
						Game.setWon((byte) i, false);
					}

					Game.setResult((byte) i, players[i].standingPinsAt(players[i].frameCount - 1, 0));
				}
			}
		}
	}

	/**
	 * Moves the arrow by one velocity step per update while aiming.
	 */
	private void stepAim() {
        if (guardCode1 != IntegrityTable.entries[1]) return;
		if (this.aiming) {
			this.anchorX += this.velX;
			this.anchorY += this.velY;
		}
	}

	/**
	 * Overlays draw instead of the state, in the same order that handleInput checks them; the
	 * banner is drawn last over any state.
	 */
	public final void render() {
        if (guardCode6 != IntegrityTable.entries[6]) return;

		// On screens 240 px wide or more, the menus and the effect state use the full screen
		// height.
		if (App.instance.screenWidth >= 240 && (this.inMenu || this.state == 8 || this.state == 3)) {
			painter.setSize(App.instance.screenWidth, GameUtil.screenHeight);
		}
		painter.setClip(0, 0, painter.getWidth(), painter.getHeight());
		if (this.dialogOpen) {
			this.dialog.draw(painter);
			drawDefaultSoftKeyBar();
			return;
		}
		if (this.cheatMenuOpen) {
			this.drawCheatMenu();
			return;
		}
		if (this.inMenu) {
			this.drawPauseMenu();
			return;
		}

		switch (this.state) {
			case 0: 
				this.swingMeter.drawFrame();
				if (this.mode != 1) {
					this.drawPlayerBadge(players[currentPlayer]);
				}
				break;

			case 1:
				// A computer player's throw hides the meter and lane marks; only the badge is
				// drawn.
				if (!players[currentPlayer].isComputer()) {
					this.swingMeter.drawFrame();
					this.drawAim();
					this.drawBallsThrown();
					this.drawPins();
					this.drawPinsBottom();
					this.swingMeter.draw();
				}

				if (this.mode != 1) {
					this.drawPlayerBadge(players[currentPlayer]);
				}
				break;

			case 2:
				this.pinSet.draw();
				// Lane marks are hidden in pin set phase 3, and the meter's swing is shown only in
				// phase 0 of a human throw.
				if (this.pinSet.getPhase() != 3) {
					this.drawAim();
					this.drawBallsThrown();
					this.drawPins();
					this.drawPinsBottom();
				}
				if (!players[currentPlayer].isComputer() && this.pinSet.getPhase() == 0) {
					this.swingMeter.drawSwing();
				}
				// The pin set steps its animation after drawing, once per render.
				this.pinSet.advance();
				break;

			case 3:
				this.pinSet.drawBackdrop();
				this.markDrawn();
				if (this.effects != null) {
					this.effects.draw(painter, 2, 1);
				}
				break;

			case 5:
				// The slide starts at -100 and moves by 20, 18, 16 and so on. It reaches 0 after 8
				// frames (20, 38, 54, 68, 80, 90, 98, 104, clamped). The step then stays at 1, so
				// the slide never restarts until setState clears it.
				if (this.slideSpeed == 0) {
					this.slideY = -100;
					this.slideSpeed = 20;
				} else if (this.slideSpeed > 0) {
					this.slideY += this.slideSpeed;
					this.slideSpeed -= 2;
					if (this.slideSpeed <= 0) {
						this.slideSpeed = 1;
					}
					if (this.slideY > 0) {
						this.slideY = 0;
					}
				}
				this.pinSet.drawIdle();
				this.drawScoreboard(painter.getCenterX(), 0);
				// In a looping match the scoreboard moves to turn handling on its own after 120
				// ticks.
				this.checkTimedState(120, (byte) 6);
				break;

			case 8:
				this.drawMenu();
				break;

			case 9:
				this.drawHintCard();
				// In a looping match the card moves on to its pending state after 50 ticks.
				this.checkTimedState(50, this.pendingState);
				break;

			default:
				break;
		}

		if (this.messageShown) {
			this.drawMessage();
		}
	}

    /**
     * Queues next once tick exceeds frames. Example: with frames 120 the change is queued on the
     * first render after the 121st update in that state.
     */
    private void checkTimedState(int frames, byte next) {
        if (guardCode6 != IntegrityTable.entries[6]) return;
        // Timed advances happen only in a looping match. Otherwise a key must be pressed.
        if (this.looping && this.tick > frames) {
            this.nextState = next;
        }
    }

	/**
	 * Draws one lane mark per roll already taken in the current frame, side by side. Small screens
	 * use a fixed 4 x 3 source region and a lower position.
	 */
	private void drawBallsThrown() {
        if (guardCode7 != IntegrityTable.entries[7]) return;
		short srcX = images.laneMarkSegments[2].x;
		short srcY = images.laneMarkSegments[2].y;
		short srcW = images.laneMarkSegments[2].width;
		short srcH = images.laneMarkSegments[2].height;
		int x = painter.getCenterX() + 6;
		int y = painter.getHeight() - 149;
		if(GameUtil.smallScreen)
		{			
			x -= 1;
			y += 35 + 3;

			srcX = 0;
			srcY = 17;
			srcW = 4;
			srcH = 3;	
		}
		int drawX = x;
		int drawY = y;
		for(int i = 0; i < players[currentPlayer].rollIndex; ++i) {
			painter.drawImageClipped(images.laneMarkImage, drawX, drawY, 20, srcX, srcY, srcW, srcH);
			drawX += srcW;
		}
	}

	/**
	 * Draws a mark for each set bit of the pin pattern in a triangle.
	 */
	private void drawPins() {
        if (guardCode5 != IntegrityTable.entries[5]) return;
		short srcX = images.laneMarkSegments[1].x;
		short srcY = images.laneMarkSegments[1].y;
		short srcW = images.laneMarkSegments[1].width;
		short srcH = images.laneMarkSegments[1].height;
		int baseX = painter.getCenterX() - 2;
		int baseY = painter.getHeight() - 155;
		int rowStep = 4;
		if(GameUtil.smallScreen)
		{
			baseX = painter.getCenterX() - 1;
			baseY = painter.getHeight() - 117;
			rowStep = 3;
		}
		int drawX = baseX;
		int drawY = baseY;
		short pins = this.pinSet.getPattern();
		// Rows of 1, 2, 3 and 4 pins, front row first
		for (int i = 0; i < 10; ++i) {
			if ((pins >> i & 1) == 1) {
				painter.drawImageClipped(images.laneMarkImage, drawX, drawY, 20, srcX, srcY, srcW, srcH);
			}

			// Positions for bits: 0 at baseX; 1 and 2 at -2 and +2; 3 to 5 at -4, 0 and +4; 6 to 9
			// at -6, -2, +2 and +6, each row rowStep pixels higher.
			drawX += 4;
			if (i == 0) {
				drawX = baseX - 2;
				drawY -= rowStep;
			} else if (i == 2) {
				drawX = baseX - 4;
				drawY -= rowStep;
			} else if (i == 5) {
				drawX = baseX - 6;
				drawY -= rowStep;
			}
		}
	}

	/**
	 * Draws the same pattern as a flatter triangle, back row first.
	 */
	private void drawPinsBottom() {
        if (guardCode1 != IntegrityTable.entries[1]) return;
		short srcX = images.laneMarkSegments[0].x;
		short srcY = images.laneMarkSegments[0].y;
		short srcW = images.laneMarkSegments[0].width;
		short srcH = images.laneMarkSegments[0].height;
		int baseX = painter.getCenterX() + 9;
		int baseY = painter.getHeight() - 134;
		if(GameUtil.smallScreen)
		{
			baseX = painter.getCenterX() + 9;
			baseY = painter.getHeight() - 102;
		}
		int drawX = baseX;
		int drawY = baseY;
		short pins = this.pinSet.getPattern();
		// Bits 9 to 6 sit at 0, -7, -14 and -21 from baseX; bits 5 to 3 at -3, -10 and -17; bits 2
		// and 1 at -7 and -14; bit 0 at -11. Each new row moves 1 px down.
		for (int i = 9; i >= 0; --i) {
			if ((pins >> i & 1) == 1) {
				painter.drawImageClipped(images.laneMarkImage, drawX, drawY, 20, srcX, srcY, srcW, srcH);
			}

			drawX -= 7;
			if (i == 6) {
				drawX = baseX - 3;
				++drawY;
			} else if (i == 3) {
				drawX = baseX - 7;
				++drawY;
			} else if (i == 1) {
				drawX = baseX - 11;
				++drawY;
			}
		}
	}

	/**
	 * Draws both players' names and frames, either as plain lines when the board sprites are not
	 * loaded or inside the header, tiled body and footer sprites.
	 */
	private void drawScoreboard(int centerX, int offsetY) {
        if (guardCode6 != IntegrityTable.entries[6]) return;
		int maxY = 0;
		if (this.playerCount > 1) maxY = -15; // y limit when 2 players
		if (offsetY > maxY) offsetY = maxY;

		// Without the board sprites the score lines use the full screen
		if (!GameUtil.scoreLoaded) {
			// Centers a 105 px wide row of frames inside the width of the header segment.
			int posX = centerX - (images.scoreLayoutSegments[0].width >> 1) + (images.scoreLayoutSegments[0].width - 105 >> 1);
			int posY = GameUtil.screenHeight / 10;
			painter.fillRect(0, 0, App.instance.screenWidth, GameUtil.screenHeight, 0);
			for (int i = 0; i < this.playerCount; i++) {
				int font = 4;
				if (i == this.currentPlayer)
					font = 3;
				int h = ScreenPainter.getFontHeight((byte)font);
				if (this.mode != 1) {
					// Truncate player name to fit available width
					String playerName = GameUtil.truncateText(painter, (byte)5, players[i].stats.name, painter.getWidth() - 70);

					painter.drawTextAligned("" + (i + 1) + " " + Localizer.lookupString(340) + " : " + playerName, posX + 2, posY - h, (byte)font, 20);
				}
				this.drawFrames(players[i], posX, posY);
				// Each player row is two box heights plus 16 px tall.
				posY += (images.scoreBoxSegments[0].height << 1) + 16;
			}

			if (!this.inMenu) {
				posY -= 11;
				painter.drawTextAligned(Localizer.lookupString(324), painter.getCenterX(), posY, (byte)7, 3);
			}
			return;
		}
		// Sprite layout: header, body tiles and footer
		int posX = centerX - 2 - (images.score1Image.getWidth() >> 1);
		int posY = offsetY;
		
		painter.drawImage(images.score1Image, posX, posY, 20);
		
		posX = centerX - (images.scoreLayoutSegments[0].width >> 1);
		posY += images.score1Image.getHeight();
		painter.drawImageClipped(images.score2Image, posX, posY, 20, images.scoreLayoutSegments[0].x, images.scoreLayoutSegments[0].y, images.scoreLayoutSegments[0].width, images.scoreLayoutSegments[0].height);
		posY += images.scoreLayoutSegments[0].height;
		
		short tileX = images.scoreLayoutSegments[1].x;
		short tileY = images.scoreLayoutSegments[1].y;
		short tileW = images.scoreLayoutSegments[1].width;
		short tileH = images.scoreLayoutSegments[1].height;
		// Body height is two score boxes for one player. Example: a 20 px score image gives 40,
		// and for two players 40 * 2 + 16 = 96.
		this.lineHeight = images.scoreImage.getHeight() << 1;
		this.lineHeight = this.playerCount == 2 ? (this.lineHeight << 1) + 16 : this.lineHeight;
		// Three tile heights are left for the footer and overlap; with an 8 px tile and a 96 px
		// body that is 12 - 3 = 9 tiles.
		int tiles = this.lineHeight / tileH - 3;
		int drawY = 0;
		
		for (int i = 0; i < tiles; i++) {
			painter.drawImageClipped(images.score2Image, posX, posY + drawY, 20, tileX, tileY, tileW, tileH);
			drawY += tileH;
		}
		
		posY += this.lineHeight - 8;
		painter.drawImageClipped(images.score2Image, posX, posY, 20, images.scoreLayoutSegments[2].x, images.scoreLayoutSegments[2].y, images.scoreLayoutSegments[2].width, images.scoreLayoutSegments[2].height);

		posX = centerX - (images.scoreLayoutSegments[0].width >> 1);
		posX += (images.scoreLayoutSegments[0].width - 105) >> 1; // Center the content within sprite width

		posY = offsetY + images.score1Image.getHeight() + images.scoreLayoutSegments[0].height;

		for (int i = 0; i < this.playerCount; i++) {
			// Each player row gets a 76 px black band starting 15 px above it, behind the name and
			// frames.
			painter.fillRect(0, posY - 15, App.instance.screenWidth, 76, 0);

			int font = 4;
			if(i == this.currentPlayer) {
				font = 3;
			}
			int h = ScreenPainter.getFontHeight((byte)font);

			if (this.mode != 1) {
				// Truncate player name to fit available width (sprite-based)
				String playerName = GameUtil.truncateText(painter, (byte)5, players[i].stats.name, images.score2Image.getWidth() - 70);
				painter.drawTextAligned( "" + (i + 1) + " " + Localizer.lookupString(340) + " : " + playerName, posX + 2, posY - h, (byte)font, 20);
			}
			this.drawFrames(players[i], posX, posY);
			posY += (images.scoreBoxSegments[0].height << 1) + 16;
		}

		if (!this.inMenu) {
			posY -= 11;
			painter.drawTextAligned( Localizer.lookupString(324), painter.getCenterX(), posY, (byte)7,3);
		}
	}

	/**
	 * Lays out ten score boxes in two rows of five and writes each frame's rolls and running score
	 * into them. The box positions are recomputed on each call, so the shifts below never
	 * accumulate.
	 */
	private void drawFrames(Player player, int x, int y) {
        if (guardCode2 != IntegrityTable.entries[2]) return;
		int drawX = x;
		int drawY = y;

		// Frames 0 to 3 go in the upper row and 5 to 8 in the lower row, each box overlapping the
		// last by 1 px.
		for (int i = 0; i < 4; i++) {
			painter.drawImageClipped(images.scoreImage, drawX, drawY, 20, images.scoreBoxSegments[0].x, images.scoreBoxSegments[0].y, images.scoreBoxSegments[0].width, images.scoreBoxSegments[0].height);
			painter.drawImageClipped(images.scoreImage, drawX, drawY + images.scoreBoxSegments[0].height - 1, 20, images.scoreBoxSegments[0].x, images.scoreBoxSegments[0].y, images.scoreBoxSegments[0].width, images.scoreBoxSegments[0].height);
			this.cellX[i] = drawX + images.scoreBoxSegments[0].width;
			this.cellY[i] = drawY;
			this.cellX[i + 5] = drawX + images.scoreBoxSegments[0].width;
			this.cellY[i + 5] = drawY + images.scoreBoxSegments[0].height - 1;

			drawX += images.scoreBoxSegments[0].width - 1;
		}

		// The fifth column uses different segments for frame 4 (upper) and frame 9 (lower).
		painter.drawImageClipped(images.scoreImage, drawX, drawY, 20, images.scoreBoxSegments[1].x, images.scoreBoxSegments[1].y, images.scoreBoxSegments[1].width, images.scoreBoxSegments[1].height);
		painter.drawImageClipped(images.scoreImage, drawX, drawY + images.scoreBoxSegments[1].height - 1, 20, images.scoreBoxSegments[2].x, images.scoreBoxSegments[2].y, images.scoreBoxSegments[2].width, images.scoreBoxSegments[2].height);
		this.cellX[4] = drawX + images.scoreBoxSegments[1].width;
		this.cellY[4] = drawY;
		this.cellX[9] = drawX + images.scoreBoxSegments[2].width;
		this.cellY[9] = drawY + images.scoreBoxSegments[1].height - 1;

		// This draws every frame up to the current one. getFrame must stay within 0 to 9 because
		// cellX has 10 slots.
		for (int i = 0; i <= player.frameIndex; i++) {
			// Text is placed 2 px left of and 3 px below each box's right top corner.
			this.cellX[i] -= 2;
			this.cellY[i] += 3;

			if (i != 9) {
				if(player.getScore(i, 0) == 10) { // #0 : strike
					// Frame 4's strike uses a separate image, shifted 4 px further left.
					if(i == 4) {
						painter.drawImage(images.scoreMark2Image, this.cellX[i] - 18 - 4, this.cellY[i] - 2, 20);
					} else {
						this.drawMark(this.cellX[i] - 18, this.cellY[i] - 2, 0);
					}

				} else if(player.getScore(i, 0) != -1) {
					if(player.isGutter(i, 0)) {
						this.drawMark(this.cellX[i] - 18, this.cellY[i] - 2, 3);
					} 
					else {
						this.drawNumber(this.cellX[i] - 10, this.cellY[i], player.getScore(i, 0));
					}

					// The second roll shows once it has been taken: in an earlier frame, or in the
					// current frame after its first roll.
					if(i != player.frameIndex || player.rollIndex != 0) {
						// Two rolls totalling 10 show a spare mark; a second roll of 0 shows mark
						// 2.
						if(player.getScore(i, 0) + player.getScore(i, 1) == 10) {
							this.drawMark(this.cellX[i] - 8, this.cellY[i] - 2, 1);  
						} else if(player.getScore(i, 1) != -1) {
							if (player.isGutter(i, 1)) {
								this.drawMark(this.cellX[i] - 8, this.cellY[i] - 2, 3);
							} else if(player.getScore(i, 1) == 0) { 
								this.drawMark(this.cellX[i] - 8, this.cellY[i] - 2, 2);
							} else { 
								this.drawNumber(this.cellX[i], this.cellY[i], player.getScore(i, 1));
							}
						}
					}
				}
			} else {
				// The tenth frame has three roll slots, using marks 4 to 7 and its own offsets.
				if (player.isGutter(i, 0)) {
					this.drawMark(this.cellX[i] - 22, this.cellY[i] - 2, 7);
				} else if (player.getScore(i, 0) == 10) {
					this.drawMark(this.cellX[i] - 22, this.cellY[i] - 2, 4);
				} else if (player.getScore(i, 0) != -1) {
					this.drawNumber(this.cellX[i] - 15, this.cellY[i], player.getScore(i, 0));
				}

				if (player.isGutter(i, 1)) {
					this.drawMark(this.cellX[i] - 14, this.cellY[i] - 2, 7);
				} else if (player.getScore(i, 1) == 10) {
					if (player.getScore(i, 0) == 0) {
						this.drawMark(this.cellX[i] - 14, this.cellY[i] - 2, 5);
					} else {
						this.drawMark(this.cellX[i] - 14, this.cellY[i] - 2, 4);
					}
				} else if (player.getScore(i, 1) != -1) {
					if (player.getScore(i, 0) != 10) {
						if (player.getScore(i, 0) + player.getScore(i, 1) == 10) {
							this.drawMark(this.cellX[i] - 14, this.cellY[i] - 2, 5);
						} else if (player.getScore(i, 1) == 0) {
							this.drawMark(this.cellX[i] - 14, this.cellY[i] - 2, 6);
						} else {
							this.drawNumber(this.cellX[i] - 7, this.cellY[i], player.getScore(i, 1));
						}
					} else {
						this.drawNumber(this.cellX[i] - 7, this.cellY[i], player.getScore(i, 1));
					}
				}

				if (player.isGutter(i, 2)) {
					this.drawMark(this.cellX[i] - 6, this.cellY[i] - 2, 7);
				} else if (player.getScore(i, 2) != -1) {					
					if (player.getScore(i, 2) == 10) {
						if (player.getScore(i, 1) == 0) {
							this.drawMark(this.cellX[i] - 6, this.cellY[i] - 2, 5);
						} else {
							this.drawMark(this.cellX[i] - 6, this.cellY[i] - 2, 4);
						}
					} else if (player.getScore(i, 0) != 10 && player.getScore(i, 0) + player.getScore(i, 1) == 10) {
						this.drawNumber(this.cellX[i] + 1, this.cellY[i], player.getScore(i, 2));
					} else if (player.getScore(i, 1) != 10 && player.getScore(i, 1) + player.getScore(i, 2) == 10) {
						this.drawMark(this.cellX[i] - 6, this.cellY[i] - 2, 5);
					} else if (player.getScore(i, 2) == 0) {
						this.drawMark(this.cellX[i] - 7, this.cellY[i] - 2, 6);
					} else {
						this.drawNumber(this.cellX[i] + 1, this.cellY[i], player.getScore(i, 2));
					}
				}
			}

			// A frame score of -1 means not yet known, and no total is drawn.
			if(player.getFrameScore(i) != -1) { 
				this.drawNumber(this.cellX[i] + 1, this.cellY[i] + 10, player.getFrameScore(i));
			}
		}
	}

	private void drawNumber(int x, int y, int value) {
        if (guardCode7 != IntegrityTable.entries[7]) return;
		painter.drawTextAligned(String.valueOf(value), x, y, (byte)7, 24);
	}

	/**
	 * Types 3 and 7 draw localized text 338 instead of a sprite; every other type draws its
	 * segment of scoreMarkImage.
	 */
	private void drawMark(int x, int y, int type) {
        if (guardCode2 != IntegrityTable.entries[2]) return;
		if(type != 3 && type != 7) // 0 : strike	, 1 : spare 
			painter.drawImageClipped(images.scoreMarkImage, x, y, 20, images.scoreMarkSegments[type].x, images.scoreMarkSegments[type].y, images.scoreMarkSegments[type].width, images.scoreMarkSegments[type].height);
		else {
			painter.drawTextAligned(Localizer.lookupString(338), x + 1, y + 1, (byte)7, 20);
		}
	}

	private void drawHintCard() {
        if (guardCode6 != IntegrityTable.entries[6]) return;
		// The card is drawn once and then marked drawn. clearDrawn clears the mark so the card is
		// drawn again.
		if (this.needsRedraw()) {
			// Group 0 is the opening card and shows the idle lane; other groups keep stepping the
			// pin set behind the card.
			if (this.hintGroup == 0) {
				this.pinSet.drawIdle();
			} else {
				if (!this.pinSet.update()) {
					this.pinSet.drawBackdrop();
				}
				this.pinSet.advance();
			}
			// Draw player avatar and name above the ball label
			Image avatarImg = images.faceImages[players[currentPlayer].stats.character];
			int avatarY = painter.getHeight() - 12 - avatarImg.getHeight() - 2;
			// outer frame
			painter.drawBorderedRect(8, avatarY - 2, avatarImg.getWidth() + 3, avatarImg.getHeight() + 3, 0xFFFFFF, 0);
			// inner border
			painter.drawBorderedRect(9, avatarY - 1, avatarImg.getWidth() + 1, avatarImg.getHeight() + 1, 0xFFFFFF, 0xFFFFFF);
			painter.drawImage(avatarImg, 10, avatarY, 20);
			// Player name just below avatar
			int nameY = avatarY + (avatarImg.getHeight() + 3);
			String name = players[currentPlayer].stats.name;
			painter.drawTextAligned(name, 10, nameY, (byte)1, 20);

			int textFontIdx = 2;
			int textFontHeight = ScreenPainter.getFontHeight((byte) textFontIdx);
			int textLineGap = ScreenPainter.getLineSpacing((byte) textFontIdx);
			int prevSpacing = ScreenPainter.getLineSpacing((byte) textFontIdx);
			// The hint font's line spacing is set to 3 only for this card and restored below.
			ScreenPainter.setLineSpacing((byte) textFontIdx, 3);

			int bubbleW = painter.getWidth() - 20;
			int bubbleH;
			// A single line of text gets a bubble just wide enough for it
			if ((bubbleH = painter.getTextOverflow(Localizer.lookupString(this.hintId), bubbleW - 16, (byte) textFontIdx)) <= textFontHeight + textLineGap) {
				bubbleW = 24 + ScreenPainter.getTextWidth((byte) textFontIdx, Localizer.lookupString(this.hintId));
			}
			bubbleH += 10;
			int bubbleX = 10;
			// bubbleY works out to avatarY - 9 - bubbleH, so the bubble ends 9 px above the avatar
			// and the talk mark hangs from its bottom edge.
			int bubbleY = nameY - (avatarImg.getHeight() + 3 + 9 + bubbleH);
			
			painter.drawBorderedRect(bubbleX, bubbleY, bubbleW, bubbleH, 0xFFFFFF, 0);
			painter.drawImage(images.talkMarkImage, bubbleX + (avatarImg.getWidth() >> 1), bubbleY + bubbleH, 20);
			painter.drawWrappedText(Localizer.lookupString(this.hintId), bubbleX + 8, bubbleY + 5, bubbleW - 16, (byte) textFontIdx, 20);

			ScreenPainter.setLineSpacing((byte) textFontIdx, prevSpacing); // restore
			this.markDrawn();
		}
	}

	/**
	 * Draws the given player's face at the top right, framed in white, with a name right-aligned
	 * below it; a looping match moves it 5 px lower.
	 */
	private void drawPlayerBadge(Player player) {
        if (guardCode1 != IntegrityTable.entries[1]) return;
		Image avatar = images.faceImages[player.stats.character];
		int x = painter.getWidth() - avatar.getWidth() - 10;
		int y = this.looping ? 15 : 10;
		// outer frame
		painter.drawBorderedRect(x - 2, y - 2, avatar.getWidth() + 3, avatar.getHeight() + 3, 0xFFFFFF, 0);
		// inner border
		painter.drawBorderedRect(x - 1, y - 1, avatar.getWidth() + 1, avatar.getHeight() + 1, 0xFFFFFF, 0xFFFFFF);
		painter.drawImage(avatar, x, y, 20);
		int nameX = painter.getWidth() - 10;
		int nameY = y + (avatar.getHeight() + 3);
		String name = players[currentPlayer].stats.name;
		painter.drawTextAligned(name, nameX, nameY, (byte) 1, 24);
	}

    /**
     * Example: with duration 15 the banner stays for 16 passes and hides on the 17th, when the
     * post-increment sees 16 > 15.
     */
    private void tickMessage() {
        if (guardCode6 != IntegrityTable.entries[6]) return;
        if (this.messageTimer++ > this.messageDuration) {
            this.hideMessage();
        }
    }

    /**
     * Hiding also forces a repaint so the banner area is redrawn.
     */
    private void hideMessage() {
        if (guardCode1 != IntegrityTable.entries[1]) return;
        this.messageShown = false;
        this.messageText = null;
        this.clearDrawn();
    }

    private void showMessage(String text, int duration) {
        if (guardCode6 != IntegrityTable.entries[6]) return;
        this.messageShown = true;
        this.messageDuration = duration;
        this.messageTimer = 0;
        this.messageText = text;
    }

	/**
	 * Draws a black band 16 px tall across the screen center, framed by grey and white lines, with
	 * the text centered in it.
	 */
	private void drawMessage() {
        if (guardCode3 != IntegrityTable.entries[3]) return;
		int cx = painter.getCenterX();
		int top = painter.getCenterY() - 8;
		int boxH = 16;
		// highlight
		painter.fillRect(0, top - 2, painter.getWidth(), 1, 0xFFFFFF);
		// border
		painter.fillRect(0, top - 1, painter.getWidth(), 1, 0x969696);
		painter.fillRect(0, top, painter.getWidth(), boxH, 0);
		// bottom border
		painter.fillRect(0, top + boxH - 1, painter.getWidth(), 1, 0x969696);
		// bottom highlight
		painter.fillRect(0, top + boxH, painter.getWidth(), 1, 0xFFFFFF);
		
		// vertical center based on font height
		int font = 3;
		int fh = fonts.getFont((byte)font).getHeight();
		// Centers the font vertically; a 12 px font gives an offset of 2.
		int ty = top + ((boxH - fh) >> 1);
		painter.drawTextAligned(this.messageText, cx, ty, (byte)font, 17);
	}

	/**
	 * Draws the end-of-match choices of state 8 over the idle lane.
	 */
	private void drawMenu() {
        if (guardCode4 != IntegrityTable.entries[4]) return;
		int n = 3;
		// Mode 5 shows strings 180 and 182; other modes show 180, 181 and 182, matching the
		// choices in handleInput.
		int[] lines = {180, 182};
		if (this.mode == 5) {
			n = lines.length;
		}
		int lineH = 12;
		// Example: three lines give 24 + 36 + 12 = 72 px, so on a 208 px screen the box starts at
		// 68.
		int totalH = 24 + lineH * n + 12;
		int top = painter.getHeight() - totalH >> 1;

		// The lane and box edges are drawn once; the box body and text are redrawn every frame so
		// the highlight follows subSelection.
		if (this.needsRedraw()) {
			this.pinSet.drawIdle();
			painter.fillRect(0, top - 2, painter.getWidth(), 1, 0);
			painter.fillRect(0, top - 1, painter.getWidth(), 1, 0xFFFFFF);
			painter.fillRect(0, top + totalH, painter.getWidth(), 1, 0xFFFFFF);
			painter.fillRect(0, top + totalH + 1, painter.getWidth(), 1, 0);
			this.markDrawn();
		}

		painter.fillRect(0, top, painter.getWidth(), totalH, 0);
		int y = top + 12;
		// Title 178 shows after a match where player 0 won in mode 4 or 5.
		if (this.retry && (this.mode == 4 || this.mode == 5)) {
			painter.drawTextAligned(Localizer.lookupString(178), 5, y, (byte)1, 20);
		} else {
			painter.drawTextAligned(Localizer.lookupString(179), 5, y, (byte)1, 20);
		}
		y += 18;
		if (this.mode == 5) {
			for (int i = 0; i < lines.length; i++) {
				if (this.subSelection == i) {
					painter.fillRect(0, y - 2, painter.getWidth(), 9, 0xFFFFFF);
				}
				painter.drawTextChoice(Localizer.lookupString(lines[i]), (byte)5, (byte)7, painter.getWidth() >> 1, y, 17, i == this.subSelection);
				y += lineH;
			}
		} else {
			for (int i = 0; i < n; i++) {
				if (this.subSelection == i) {
					painter.fillRect(0, y - 2, painter.getWidth(), 9, 0xFFFFFF);
				}
				painter.drawTextChoice(Localizer.lookupString(180 + i), (byte)5, (byte)7, painter.getWidth() >> 1, y, 17, i == this.subSelection);
				y += lineH;
			}
		}

		this.drawTextBar("* " + Localizer.lookupString(153), "");
	}

	private void drawPauseMenuKeys() {
        if (guardCode7 != IntegrityTable.entries[7]) return;
		this.drawTextBar("* " + Localizer.lookupString(153), Localizer.lookupString(152) + " #");
	}

    /**
     * Draws a 10 px black bar at the bottom with a white top line, left text at the left edge and
     * right text right-aligned.
     */
    private void drawTextBar(String left, String right) {
        if (guardCode6 != IntegrityTable.entries[6]) return;
        int h = 10;
        int barY = painter.getHeight() - h;
        // top border line (1px)
        painter.fillRect(0, barY - 1, painter.getWidth(), 1, 0xFFFFFF);
        // background
        painter.fillRect(0, barY, painter.getWidth(), h, 0);
        painter.drawTextLine(left, 3, barY + 3, (byte)7);
        painter.drawTextAligned(right, painter.getWidth() - 3, barY + 3, (byte)7, 24);
    }

	/**
	 * Repaints the idle lane each frame and draws either the pause list or the scoreboard page.
	 */
	private void drawPauseMenu() {
        if (guardCode5 != IntegrityTable.entries[5]) return;
		this.pinSet.drawIdle();
		this.markDrawn();
       if (this.menuPage == 0) {
           // Uses the same entry count as handleInput: 6 in a looping match, 5 otherwise.
           int n = 5;
           ++n;
           if (!this.looping) {
               --n;
           }
           int lineH = 12;
           int totalH = 24 + lineH * n + 12;
           int top = painter.getHeight() - totalH >> 1;
           painter.fillRect(0, top - 2, painter.getWidth(), 1, 0);
           painter.fillRect(0, top - 1, painter.getWidth(), 1, 0xFFFFFF);
           painter.fillRect(0, top, painter.getWidth(), totalH, 0);
           painter.fillRect(0, top + totalH, painter.getWidth(), 1, 0xFFFFFF);
           painter.fillRect(0, top + totalH + 1, painter.getWidth(), 1, 0);
           int y = top + 12;
           painter.drawTextAligned(Localizer.lookupString(183), 5, y, (byte)1, 20);
           y += 18;
           for (int i = 0; i < n; i++) {
               if (this.menuSelection == i) painter.fillRect(0, y - 2, painter.getWidth(), 9, 0xFFFFFF);
               String text = Localizer.lookupString(184 + i);
               if (i == 2) {
                   // The sound entry shows string 87 or 88 depending on the current sound setting.
                   text += " " + (Game.isSoundOn() ? Localizer.lookupString(87) : Localizer.lookupString(88));
               }
               if (i == 1) {
                   int lvl = Game.getMatchMode();
                   // Entry 1 is left out in match modes 4 to 6 without moving the next line,
                   // matching the skip in handleInput.
                   if (!(lvl == 4 || lvl == 5 || lvl == 6)) {
                        painter.drawTextChoice(text, (byte)5, (byte)7, painter.getWidth() >> 1, y, 17, i == this.menuSelection);
                       y += lineH;
                   }
               } else {
                   painter.drawTextChoice(text, (byte)5, (byte)7, painter.getWidth() >> 1, y, 17, i == this.menuSelection);
                   y += lineH;
               }
           }
       } else if (this.menuPage == 2) {
           this.drawScoreboard(painter.getCenterX(), 0);
           this.drawTextBar("", Localizer.lookupString(152) + " #");
           return;
       }
		this.drawPauseMenuKeys();
	}

	/**
	 * Only a looping match draws the arrow or aim flags; each branch first repaints the lane
	 * region it covers.
	 */
	private void drawAim() {
        if (guardCode5 != IntegrityTable.entries[5]) return;
		if (!this.looping) return;
		if (!this.aiming) {
			this.pinSet.redrawLane(painter.getCenterX() + 25, this.targetY - 15, 73, 20);
			this.drawAimFlags(this.shotFlags);
		} else {
			short arrowX = images.arrowSegments[0].x;
			short arrowY = images.arrowSegments[0].y;
			short arrowW = images.arrowSegments[0].width;
			short arrowH = images.arrowSegments[0].height;
			int drawX = this.anchorX - (arrowW >> 1);
			int drawY = this.anchorY - (arrowH >> 1);
			this.pinSet.redrawLane(painter.getCenterX() + 25, this.targetY - 15, 73, 80);
			// The animation ends once the arrow is left of and above the target; otherwise the
			// full flag set and the arrow are drawn.
			if (this.anchorX < this.targetX && this.anchorY < this.targetY) {
				this.aiming = false;
			} else {
				this.drawAimFlags((short) 1023);
				painter.drawImageClipped(images.arrowsImage, drawX, drawY, 20, arrowX, arrowY, arrowW, arrowH);
			}
		}
	}

	/**
	 * Draws a 3 x 15 mark for each set bit, with the same back-to-front row layout as
	 * drawPinsBottom but row starts at -3, -6 and -10.
	 */
	private void drawAimFlags(short flags) {
        if (guardCode1 != IntegrityTable.entries[1]) return;
		int centerX = painter.getCenterX() + 57;
		int baseY = painter.getHeight() - 137;
    	int x = centerX;
    	int y = baseY;
    	for(int i = 9; i >= 0; i--) {
    		if((flags >> i & 1) == 1) {
    			painter.drawImageClipped(images.laneMarkImage, x, y, 20, 0, 0, 3, 15); 
    		}
    		x -= 7;
    		if (i == 6) {
    			x = centerX - 3;
    			++y;
    		} else if (i == 3) {
    			x = centerX - 6;
    			++y;
    		} else if (i == 1) {
    			x = centerX - 10;
    			++y;
    		}
    	}  
	}

	/**
	 * Lists the debug cheat choices on a blue panel 110 px tall; keys 3 onwards map to
	 * CHEAT_SCORE_0 onwards, as in handleInput.
	 */
	private void drawCheatMenu() {
        if (guardCode1 != IntegrityTable.entries[1]) return;
		int w = 118;
		int lineH = 13;
		int x = painter.getWidth() - w >> 1;
		int y = painter.getHeight() - 110 >> 1;
		painter.fillRect(0, y - 2, painter.getWidth(), 1, 0);
		painter.fillRect(0, y - 1, painter.getWidth(), 1, 0xFFFFFF);
		painter.fillRect(0, y + 110, painter.getWidth(), 1, 0xFFFFFF);
		painter.fillRect(0, y + 110 + 1, painter.getWidth(), 1, 0);
		painter.fillRect(0, y, painter.getWidth(), 110, 0x2D6596);
		y += 6;
		painter.drawTextAligned("1. ALL PINS DIE.", x, y, (byte)7, 20);
		y += lineH;
		painter.drawTextAligned("2. ALL PINS ALIVE.", x, y, (byte)7, 20);
		// CHEAT_SCORE_CNT must hold an integer whenever the cheat menu can open.
		String maxStr = App.getMidlet().getAppProperty("CHEAT_SCORE_CNT");
		int max = Integer.parseInt(maxStr);
		y += lineH;
		for (int i = 0; i < max; i++) {
			String key = "CHEAT_SCORE_" + i;
			String value = App.getMidlet().getAppProperty(key);
			painter.drawTextAligned("" + (i + 3) + ". SET SCORE TO : [ " + value + " ]", x, y, (byte)7, 20);
			y += lineH;
		}
	}

	/**
	 * Turns a list of pin numbers into a pin bitmask. Example: "1,2,5" sets bits 1, 2 and 5,
	 * giving 2 + 4 + 32 = 38. Each part must be an integer, and null gives 0.
	 */
	private static short parseSpareMask(final String spareString) {
        if (guardCode4 != IntegrityTable.entries[4]) return 0;
		if (spareString == null) {
			return 0;
		}

        short mask = 0;
		int comma;
		String remaining = spareString;
		// Comma-separated pin numbers become bits of the mask
		while ((comma = remaining.indexOf(44)) != -1) {
			final String substring = remaining.substring(0, comma);
			remaining = remaining.substring(comma + 1);
			mask |= 1 << Integer.parseInt(substring);
		}

		// The text after the last comma, or the whole string when there is none, adds the final
		// bit.
		mask |= 1 << Integer.parseInt(remaining);
		return mask;
	}

	/**
	 * Hiding the screen opens the pause menu, so the match stays paused when it is shown again.
	 */
	public final void hide() {
        if (guardCode4 != IntegrityTable.entries[4]) return;
		this.setMenuOpen(true);
	}

	/**
	 * Announces whose turn it is with string 205 for 30 ticks, only in a multiplayer match at the
	 * first roll of a frame.
	 */
	public final void showPlayerHint() {
        if (guardCode4 != IntegrityTable.entries[4]) return;
		Player player = players[this.currentPlayer];

		// show hint only at the start of a frame
		if (this.playerCount > 1 && player.rollIndex == 0) {
			String msg = Localizer.lookupString(205);
			String digit = "" + (this.currentPlayer + 1);
			// Every '1' in the text becomes the player's number, so the second player gets '2' in
			// place of each '1'.
			msg = msg.replace('1', digit.charAt(0));
			this.showMessage(msg, 30);
		}
	}
}
