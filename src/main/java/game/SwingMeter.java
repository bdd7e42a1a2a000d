/*
 * Runs the throw setup as a small state machine: state 0 moves the bowler sideways, state 1 swings
 * a spin marker, state 2 sweeps a power level, state 3 sweeps the aim direction and state 4 ends
 * the round. Key presses go through handleKey, which only queues the next state in pendingState;
 * update applies that queue, repeats held keys and animates the meter of the current state on each
 * tick, and draw paints the view that belongs to that state. startRound must run first, because
 * update does nothing while active is false. computeShot and applyShotPreset save the current
 * offset, spin, power and direction before overwriting them, and restoreState copies the saved
 * values back. Each method first compares a static token with IntegrityTable and, when they
 * differ, returns at once with 0, false or nothing.
 */
package game;

import common.GameImages;
import common.GameUtil;
import common.GameManager;
import common.ScreenPainter;
import common.Localizer;
import base.App;
import base.BowlingGame;
import kr.co.dranevel.me.framework.GameCanvas;
import unnamed.IntegrityTable;

import javax.microedition.lcdui.Canvas;

/*
 * Throw controls: the bowler is moved sideways, then the spin, the power and the
 * aim direction are picked in turn. Also computes the throws of the computer.
 * Each method does nothing unless its token matches the integrity table.
 */
public final class SwingMeter {
    private GameManager engine;
    private GameImages resources;
    private ScreenPainter graphics;
    /**
     * Tick counter that update raises and wraps from 121 to 0, and that setState and handleKey
     * reset. It sets how long shot mode waits, which arrow frame is shown and when the side arrows
     * blink.
     */
    private byte frameCounter;
    /**
     * Number of ticks that stepDelay skips before each tick that runs. setState sets it for each
     * state, and shot mode always sets it to 0.
     */
    private int delayFrames;
    private int delayCounter;
    /**
     * Current step, 0 to 4. update moves the meter for 1 to 3, draw picks a view from it, and
     * handleKey reads it to decide which keys count.
     */
    private byte state;
    /**
     * The state that the next update will enter. -1 means nothing is queued.
     */
    private byte pendingState;
    /**
     * update runs only while this is true. startRound sets it; state 4 and stopRound clear it.
     */
    private boolean active;
    /**
     * Set by applyShotPreset and by computeShot. While it is true the meters stand still and
     * update presses 5 by itself, so the preset values go through every state unchanged.
     */
    private boolean shot;
    private boolean drawn;
    /**
     * A held key is stored in keyCode. holdCounter is -1 while no key is held and counts ticks
     * from 0 while one is held. releaseRequested ends the hold after the current tick.
     */
    private int keyCode;
    private int holdCounter;
    private boolean releaseRequested;
    private int offsetX;
    private int power;
    private int direction;
    private int spin;
    /**
     * Copies made by applyShotPreset and computeShot, which restoreState writes back.
     */
    private int savedOffsetX;
    private int savedPower;
    private int savedDirection;
    private int savedSpin;
    /**
     * Amount added to or taken from powerLevel on each tick in state 2. startRound sets it to 15,
     * so a sweep from 0 goes 15, 30 … 90 and then stops at 100 on the seventh tick.
     */
    private int speed;
    /**
     * The power meter as a percentage from 0 to 100. updatePowerLevel sets it from power, and
     * computePower turns it back into power.
     */
    private int powerLevel;
    /**
     * When set, entering state 0 marks the round as finished. The bowler then waits with blinking
     * arrows and a message until a key is pressed.
     */
    private boolean replay;
    public boolean finished;
    /**
     * Pixel offsets of the top spin dot, with one row for each spin step, read at row
     * GameUtil.maxSpin + spin. The middle row, 8, is {0, 0} here and in both side tables.
     */
    private int[][] arcTop = new int[][]{
        {-10, 7}, {-9, 6}, {-8, 5}, {-7, 4}, {-6, 3}, {-4, 2}, {-2, 1}, {-1, 0},
        {0, 0}, {1, 0}, {2, 1}, {4, 2}, {6, 3}, {7, 4}, {8, 5}, {9, 6},
        {10, 7}
    };
    private int[][] arcLeft = new int[][]{
        {15, -5}, {13, -5}, {11, -4}, {9, -4}, {7, -3}, {5, -2}, {3, -1}, {2, -1},
        {0, 0}, {0, -1}, {-1, -2}, {-2, -5}, {-3, -7}, {-4, -9}, {-4, -11}, {-5, -13},
        {-5, -15}
    };
    private int[][] arcRight = new int[][]{
        {5, -15}, {5, -13}, {4, -11}, {4, -9}, {3, -7}, {2, -5}, {1, -2}, {0, -1},
        {0, 0}, {-2, -1}, {-3, -1}, {-5, -2}, {-7, -3}, {-9, -4}, {-11, -4}, {-13, -5},
        {-15, -5}
    };
    /**
     * Centre of the direction indicator arc, 86 pixels above the bottom of the viewport.
     * directionOffsets are added to it.
     */
    private int originX;
    private int originY;
    /**
     * Offsets of the direction indicator for direction -6 to 6, read at row direction + 6. Its
     * last x, 34, also sets the width of the strip that drawSwing repaints.
     */
    private int[][] directionOffsets = new int[][]{
        {-34, 8}, {-28, 7}, {-22, 5}, {-16, 3}, {-11, 2}, {-5, 1}, {0, 0},
        {5, 1}, {11, 2}, {16, 3}, {22, 5}, {28, 7}, {34, 8}
    };
    /**
     * The bowler stands at the bottom centre of the viewport. positionOffsets move this point.
     */
    private int anchorX;
    private int anchorY;
    /**
     * Sideways stand positions for offset -6 to 6. Each y is 0, so getAnchorY always gives
     * anchorY. The steps are 12 pixels apart, except the outer pair, which is 13 apart.
     */
    private int[][] positionOffsets = new int[][]{
        {-73, 0}, {-60, 0}, {-48, 0}, {-36, 0}, {-24, 0}, {-12, 0}, {0, 0}, {12, 0},
        {24, 0}, {36, 0}, {48, 0}, {60, 0}, {73, 0}
    };
    /**
     * Which way the current meter moves. In state 1 and state 3, true means the value rises. In
     * state 2, true means powerLevel rises.
     */
    private boolean reversing;
    /**
     * Each method compares one of these values with the entry of the same number in
     * IntegrityTable.tokens, from 8 to 13, before it does anything.
     */
    public static int integrityToken8 = 22113;
    public static int integrityToken9 = 51025;
    public static int integrityToken10 = 39002;
    public static int integrityToken11 = 12257;
    public static int integrityToken12 = 29377;
    public static int integrityToken13 = 15598;

    public SwingMeter() {
        this.engine = GameManager.getInstance();
        this.resources = this.engine.getStage();
        this.graphics = this.engine.getViewport();
        // The arc origin sits 86 pixels above the bottom of the viewport, and the bowler anchor
        // sits at the bottom edge. Both are horizontally centred.
        this.originX = this.engine.getViewport().getCenterX();
        this.originY = this.engine.getViewport().getHeight() - 86;
        this.anchorX = this.engine.getViewport().getCenterX();
        this.anchorY = this.engine.getViewport().getHeight();
        this.offsetX = 0;
        this.direction = 0;
        this.spin = 0;
        this.power = 0;
        this.replay = false;
        this.finished = false;
        this.frameCounter = 0;
        // The tables must be adjusted before any drawing, because drawAimDots reads the rows that
        // this call replaces.
        if (GameUtil.smallScreen) {
            this.adjustTables();
        }

        // power is 0 at this point, so powerLevel starts at 0.
        this.updatePowerLevel();
    }

    /**
     * Makes the next drawFrame call paint the whole background again.
     */
    public final void clearDrawn() {
        if (integrityToken10 != IntegrityTable.tokens[10]) return;
        this.drawn = false;
    }

    private void updatePowerLevel() {
        if (integrityToken12 != IntegrityTable.tokens[12]) return;
        // Multiplies by 100 and divides by 10, which gives power times 10. For example, power 7
        // gives powerLevel 70, and computePower turns 70 back into 7.
        this.powerLevel = this.power * 100 / 10;
    }

    /**
     * Only used when GameUtil.smallScreen is set: swaps in a 15-row arcTop and changes the outer rows of
     * the side arcs. Indexing arcTop with speed + spin then needs a smaller GameUtil.maxSpin.
     */
    private void adjustTables() {
        if (integrityToken9 != IntegrityTable.tokens[9]) return;
        this.arcTop = null;
        this.arcTop = new int[][]{
            {-8, 6}, {-8, 5}, {-7, 4}, {-6, 3}, {-4, 2}, {-2, 1}, {-1, 0}, {0, 0},
            {1, 0}, {2, 1}, {4, 2}, {6, 3}, {7, 4}, {8, 5}, {8, 6}
        };
        // Only rows 0, 1, 15 and 16 of each side table change. The middle rows stay as declared,
        // so the dots near spin 0 are the same on every screen size.
        this.arcLeft[0][0] = 10;
        this.arcLeft[0][1] = -5;
        this.arcLeft[1][0] = 10;
        this.arcLeft[1][1] = -4;
        this.arcLeft[15][0] = -4;
        this.arcLeft[15][1] = -10;
        this.arcLeft[16][0] = -5;
        this.arcLeft[16][1] = -10;
        this.arcRight[0][0] = 5;
        this.arcRight[0][1] = -10;
        this.arcRight[1][0] = 4;
        this.arcRight[1][1] = -10;
        this.arcRight[15][0] = -10;
        this.arcRight[15][1] = -4;
        this.arcRight[16][0] = -10;
        this.arcRight[16][1] = -5;
    }

    public final void startRound(boolean replayMode) {
        if (integrityToken11 != IntegrityTable.tokens[11]) return;
        // Starts a new setup with every value centred and power at zero.
        this.offsetX = 0;
        this.direction = 0;
        this.power = 0;
        this.spin = 0;
        this.speed = 15;
        // In a debug build, the POWER_MOV_SPEED app property sets speed as a percentage of 15. For
        // example, 50 gives 15 * 50 / 100 = 7. A missing property keeps 15, and text that is not a
        // number makes Integer.parseInt throw NumberFormatException.
        if (GameManager.isDebugBuild()) {
            String appProperty = App.getMidlet().getAppProperty("POWER_MOV_SPEED");
            int percent;
            if (appProperty == null) {
                percent = 100;
            } else {
                percent = Integer.parseInt(appProperty);
            }

            this.speed = this.speed * percent / 100;
        }

        this.updatePowerLevel();
        this.replay = replayMode;
        this.finished = false;
        this.shot = false;
        this.active = true;
        // Queues state 0 so that the next update enters it through setState. That call also clears
        // the held key and the drawn flag.
        this.pendingState = 0;
    }

    private void stopRound() {
        if (integrityToken13 != IntegrityTable.tokens[13]) return;
        this.active = false;
    }

    public final void applyShotPreset(Player player, int preset) {
        if (integrityToken12 != IntegrityTable.tokens[12]) return;
        // The player's own setup is saved here so that restoreState can bring it back after the
        // preset throw.
        this.savedOffsetX = this.offsetX;
        this.savedPower = this.power;
        this.savedDirection = this.direction;
        this.savedSpin = this.spin;
        // Cases run on preset + 1, so presets 0 to 11 pick cases 1 to 12. Any other preset leaves
        // the four values as they were. The spin and power set here are scaled values, which the
        // loops below turn back into meter steps. Cases 5, 6 and 9 set the same values.
        switch (preset + 1) {
            case 9:
                this.offsetX = 0;
                this.spin = -5;
                this.power = 6;
                this.direction = 3;
                if (GameUtil.smallScreen) {
                    this.power = 8;
                }
                break;
            case 10:
                this.offsetX = -5;
                this.spin = -4;
                this.power = 2;
                this.direction = 1;
                if (GameUtil.smallScreen) {
                    this.offsetX = -3;
                    this.power = 5;
                    this.direction = 4;
                }
                break;
            case 11:
                this.offsetX = 5;
                this.spin = -2;
                this.power = 5;
                this.direction = 6;
                if (GameUtil.smallScreen) {
                    this.offsetX = 4;
                    this.spin = 5;
                    this.power = 7;
                    this.direction = -2;
                }
                break;
            case 12:
                this.offsetX = -6;
                this.spin = -3;
                this.power = 5;
                this.direction = -2;
                if (GameUtil.smallScreen) {
                    this.offsetX = -1;
                    this.spin = 2;
                    this.power = 8;
                    this.direction = 0;
                }
                break;
            case 1:
                this.offsetX = 0;
                this.spin = 2;
                this.power = 5;
                this.direction = 0;
                if (GameUtil.smallScreen) {
                    this.power = 7;
                }
                break;
            case 2:
                this.offsetX = 0;
                this.spin = 0;
                this.power = 6;
                this.direction = -1;
                break;
            case 3:
                this.offsetX = 0;
                this.spin = 0;
                this.power = 3;
                this.direction = -1;
                break;
            case 4:
                this.offsetX = 0;
                this.spin = 4;
                this.power = 6;
                this.direction = -3;
                if (GameUtil.smallScreen) {
                    this.spin = 3;
                    this.power = 7;
                }
                break;
            case 5:
                this.offsetX = 0;
                this.spin = -5;
                this.power = 6;
                this.direction = 3;
                if (GameUtil.smallScreen) {
                    this.power = 8;
                }
                break;
            case 6:
                this.offsetX = 0;
                this.spin = -5;
                this.power = 6;
                this.direction = 3;
                if (GameUtil.smallScreen) {
                    this.power = 8;
                }
                break;
            case 7:
                this.offsetX = 0;
                this.spin = -5;
                this.power = 5;
                this.direction = 3;
                if (GameUtil.smallScreen) {
                    this.power = 7;
                }
                break;
            case 8:
                this.offsetX = 2;
                this.spin = -3;
                this.power = 6;
                this.direction = 3;
                if (GameUtil.smallScreen) {
                    this.offsetX = -3;
                    this.spin = 3;
                    this.power = 7;
                    this.direction = -3;
                }
        }

        int raw;
        // Searches -speed..speed for the step whose scaled angle equals the preset. If none
        // matches, the loop ends at speed + 1, which is outside the range the spin tables are
        // indexed by.
        for (raw = -GameUtil.maxSpin; raw <= GameUtil.maxSpin && BowlingGame.scaleSpin(raw, player) != this.spin; ++raw) {
            ;
        }

        this.spin = raw;

        // Finds the first step from 0 to 9 whose scaled power matches. If no step matches, power
        // ends at 10.
        for (raw = 0; raw < 10 && BowlingGame.scalePower(raw, player) != this.power; ++raw) {
            ;
        }

        this.power = raw;
        // shot makes update advance through the states by itself, keeping these values.
        this.shot = true;
        // powerLevel must follow power, because getPower and setState(3) rebuild power from
        // powerLevel through computePower.
        this.updatePowerLevel();
    }

    /**
     * Picks the computer's offset, spin, power and direction. The current values are saved first so
     * that restoreState can bring the player's settings back afterwards.
     */
    public final void computeShot(Player player, short mask, int level, boolean shotFlag) {
        if (integrityToken10 != IntegrityTable.tokens[10]) return;
        this.savedOffsetX = this.offsetX;
        this.savedPower = this.power;
        this.savedDirection = this.direction;
        this.savedSpin = this.spin;
        // With shotFlag set, the computer's values go through the states as a preset. Without it,
        // the round stops at once and update only returns false.
        if (shotFlag) {
            this.shot = shotFlag;
        } else {
            this.stopRound();
        }

        int spareBall = 0;
        // spareBall is 1 when this roll throws at what is left of a rack: the second roll of a
        // frame, or in the tenth frame the second roll after a non-strike or the third roll after
        // a first-roll strike. A full-rack mask forces a first-ball shot.
        if (mask == GameManager.toMaskBit(true)) {
            spareBall = 0;
        } else if (player.frameIndex == 9) {
            if (player.rollIndex == 1) {
                if (player.getScore(9, 0) != 10) {
                    spareBall = 1;
                }
            } else if (player.rollIndex == 2 && player.getScore(9, 0) == 10) {
                spareBall = 1;
            }
        } else if (player.rollIndex == 1) {
            spareBall = 1;
        }

        // First ball: levels below 5 throw straight from the centre. Levels 5 to 8 stand 3 steps
        // over, aim 4 and use spin -4. Higher levels use spin -6 from the centre. Small screens
        // change the power, direction and spin.
        if (spareBall == 0) {

            if (level < 5) {
                this.power = 7;
                this.offsetX = 0;
                this.direction = 0;
                this.spin = 0;
            } else if (level < 9) {
                this.power = 7;
                this.offsetX = 3;
                this.direction = 4;
                this.spin = -4;
                if (GameUtil.smallScreen) {
                    this.power = 6;
                    this.direction = 3;
                }
            } else {
                this.power = 7;
                this.offsetX = 0;
                this.direction = 3;
                this.spin = -6;
                if (GameUtil.smallScreen) {
                    this.power = 8;
                    this.offsetX = 0;
                    this.direction = 3;
                    this.spin = -5;
                }
            }
        } else {
            // Second roll: aim by which pins are still standing
            this.power = 7;
            this.spin = 0;
            // Counts the standing pins among bits 1, 3, 6 and 7 (group 0) and among bits 2, 5, 8
            // and 9 (group 1). Bits 0 and 4 are tested on their own below, and the larger group
            // picks the side to aim at.
            int[][] pinGroups = new int[][]{{1, 3, 6, 7}, {2, 5, 8, 9}};
            int[] sideCounts = new int[]{0, 0};

            for (int group = 0; group < 2; ++group) {
                for (int pin = 0; pin < 4; ++pin) {
                    if (GameUtil.isBitSet(mask, pinGroups[group][pin])) {
                        ++sideCounts[group];
                    }
                }
            }

            // When bit 0 is set and both groups hold the same count, power becomes 14. The clamp
            // further down always cuts that to 9, whatever the jitter adds.
            if (GameUtil.isBitSet(mask, 0)) {
                if (sideCounts[0] > sideCounts[1]) {
                    if (GameUtil.isBitSet(mask, 6) || GameUtil.isBitSet(mask, 3)) {
                        if (GameUtil.isBitSet(mask, 6)) {
                            this.power = 9;
                            this.offsetX = 0;
                            this.direction = -1;
                            this.spin = 3;
                        } else {
                            this.offsetX = 3;
                            this.direction = 3;
                            this.spin = -2;
                        }
                    } else {
                        this.offsetX = 0;
                        this.direction = 0;
                        this.spin = -1;
                    }
                } else if (sideCounts[0] < sideCounts[1]) {
                    if (GameUtil.isBitSet(mask, 9) || GameUtil.isBitSet(mask, 5)) {
                        if (GameUtil.isBitSet(mask, 9)) {
                            this.offsetX = -3;
                            this.direction = -4;
                            this.spin = -4;
                        } else {
                            this.offsetX = -3;
                            this.direction = -3;
                            this.spin = 2;
                        }
                    } else {
                        this.offsetX = 0;
                        this.direction = 0;
                        this.spin = 1;
                    }
                } else {
                    this.power = 14;
                    this.offsetX = 0;
                    this.direction = 1;
                    this.spin = -4;
                }
            } else if (GameUtil.isBitSet(mask, 4)) {
                if (GameUtil.isBitSet(mask, 9)) {
                    this.power = 8;
                    this.offsetX = 1;
                    this.direction = -1;
                    this.spin = 3;
                } else if (GameUtil.isBitSet(mask, 6)) {
                    this.power = 8;
                    this.offsetX = -1;
                    this.direction = 2;
                    this.spin = -6;
                } else if (sideCounts[0] > sideCounts[1]) {
                    this.offsetX = 2;
                    this.direction = 1;
                    this.spin = 0;
                } else if (sideCounts[0] < sideCounts[1]) {
                    this.offsetX = -2;
                    this.direction = -1;
                    this.spin = 0;
                } else {
                    this.offsetX = 0;
                    this.direction = 0;
                    this.spin = 0;
                }
            } else if (sideCounts[0] > sideCounts[1]) {
                if (GameUtil.isBitSet(mask, 6)) {
                    if (GameUtil.isBitSet(mask, 3)) {
                        if (GameUtil.isBitSet(mask, 1) || GameUtil.isBitSet(mask, 7)) {
                            this.offsetX = 1;
                            this.direction = 0;
                            this.spin = -1;
                        } else {
                            this.offsetX = 0;
                            this.direction = 1;
                            this.spin = -3;
                        }
                    } else if (GameUtil.isBitSet(mask, 1) || GameUtil.isBitSet(mask, 7)) {
                        this.offsetX = 0;
                        this.direction = 1;
                        this.spin = -3;
                    } else {
                        this.offsetX = 0;
                        this.direction = 1;
                        this.spin = -4;
                    }
                } else if (GameUtil.isBitSet(mask, 3)) {
                    if (GameUtil.isBitSet(mask, 1) || GameUtil.isBitSet(mask, 7)) {
                        this.offsetX = 1;
                        this.direction = 2;
                        this.spin = -4;
                    } else {
                        this.offsetX = 0;
                        this.direction = 1;
                        this.spin = -4;
                    }
                } else {
                    this.offsetX = 1;
                    this.direction = 2;
                    this.spin = -4;
                }
            } else if (GameUtil.isBitSet(mask, 9)) {
                if (GameUtil.isBitSet(mask, 5)) {
                    if (!GameUtil.isBitSet(mask, 2) && !GameUtil.isBitSet(mask, 8)) {
                        this.offsetX = 0;
                        this.direction = -1;
                        this.spin = 3;
                    } else if (!GameUtil.isBitSet(mask, 8)) {
                        this.offsetX = 1;
                        this.direction = 0;
                        this.spin = 3;
                    } else {
                        this.offsetX = 0;
                        this.direction = -1;
                        this.spin = 2;
                    }
                } else if (!GameUtil.isBitSet(mask, 2) && !GameUtil.isBitSet(mask, 8)) {
                    this.offsetX = 0;
                    this.direction = -1;
                    this.spin = 5;
                } else if (!GameUtil.isBitSet(mask, 8)) {
                    this.offsetX = -2;
                    this.direction = -2;
                    this.spin = 3;
                } else {
                    this.offsetX = 1;
                    this.direction = 1;
                    this.spin = 2;
                }
            } else if (GameUtil.isBitSet(mask, 5)) {
                if (GameUtil.isBitSet(mask, 2) || GameUtil.isBitSet(mask, 8)) {
                    this.offsetX = -1;
                    this.direction = -2;
                    this.spin = 3;
                } else {
                    this.offsetX = 0;
                    this.direction = -1;
                    this.spin = 4;
                }
            } else {
                this.offsetX = -1;
                this.direction = -1;
                this.spin = 2;
            }
        }

        // Compare the score so far with per-level targets to tune the difficulty
        int frameCount = player.frameIndex;
        int total = 0;
        int min;
        int max;
        if (level <= 4) {
            // The targets are points per frame. For example, level 6 gives min 11 and max 17, so
            // after 4 frames the totals being tested are 44 and 68.
            min = 6;
            max = 11;
        } else if (level <= 8) {
            min = 11;
            max = 17;
        } else if (level <= 12) {
            min = 18;
            max = 21;
        } else if (level <= 16) {
            min = 19;
            max = 27;
        } else {
            min = 19;
            max = 30;
        }

        int scored;
        // Walks the frames before the current one until getFrameScore returns -1. total keeps the
        // last value it read, and scored ends as the number of frames that have a value. For
        // example, with frameCount 4 and frame 2 still at -1, scored is 2 and total is the value
        // of frame 1.
        for (scored = 0; scored < frameCount && player.getFrameScore(scored) != -1; ++scored) {
            total = player.getFrameScore(scored);
        }

        // Frames still pending score are credited 30 each (up to two) so that open bonuses do not
        // count against the computer. The total is then compared against level targets per frame:
        // falling behind min raises level by 4, which gives less jitter; reaching max lowers it,
        // or above level 8 on a first ball nudges the spin and sets level 100.
        if (frameCount > 1) {
            // Continuing that example, 4 >= 2 + 2, so 60 is added.
            if (frameCount >= scored + 2) {
                total += 60;
            } else if (frameCount >= scored + 1) {
                total += 30;
            }

            // The level change only affects the jitter below. Level 100, like any level of 19 or
            // more, removes both kinds of jitter.
            if (total < min * frameCount) {
                level += 4;
            } else if (total >= max * frameCount) {
                if (spareBall == 0 && level > 8) {
                    ++this.spin;
                    level = 100;
                } else {
                    level -= 4;
                }
            }
        }

        int powerJitter = 0;
        if (level <= 4) {
            // For a non-negative random value, the ranges are: level ≤ 4 gives -2 to 2, level ≤ 8
            // gives -1 to 2, and level ≤ 12 gives 0 or 1. Higher levels add 0 or 1 only when a
            // value from 0 to 18 is at least the level.
            powerJitter = 2 - GameManager.nextPositiveRandom() % 5;
        } else if (level <= 8) {
            powerJitter = 2 - GameManager.nextPositiveRandom() % 4;
        } else if (level <= 12) {
            powerJitter = 1 - GameManager.nextPositiveRandom() % 2;
        } else if (GameManager.nextPositiveRandom() % 19 >= level) {
            powerJitter = 1 - GameManager.nextPositiveRandom() % 2;
        }

        this.power += powerJitter;
        int directionJitter = 0;
        if (level <= 4) {
            // Direction jitter is -2 to 2 at level ≤ 4 and -1 to 1 at level ≤ 8. Higher levels add
            // -1 or 0 only when a value from 0 to 15 is at least the level, so from level 16 on
            // the direction stays exact.
            directionJitter = 2 - GameManager.nextPositiveRandom() % 5;
        } else if (level <= 8) {
            directionJitter = 1 - GameManager.nextPositiveRandom() % 3;
        } else if (GameManager.nextPositiveRandom() % 16 >= level) {
            directionJitter = 0 - GameManager.nextPositiveRandom() % 2;
        }

        this.direction += directionJitter;
        // Keeps the spin inside the range that update and the arc tables use.
        if (this.spin >= GameUtil.maxSpin) {
            this.spin = GameUtil.maxSpin - 1;
        } else if (this.spin <= -GameUtil.maxSpin) {
            this.spin = -(GameUtil.maxSpin - 1);
        }

        // Power is kept between 4 and 9, inside the range that computePower gives back when
        // setState(3) rebuilds power from powerLevel.
        if (this.power >= 10) {
            this.power = 9;
        } else if (this.power < 4) {
            this.power = 4;
        }

        // Clamps the aim direction to at most 6. The second branch tests offsetX but sets
        // direction, so the lower bound of direction is not enforced here.
        if (this.direction >= 7) {
            this.direction = 6;
        } else if (this.offsetX <= -7) {
            this.direction = -6;
        }

        // State 3 rebuilds power from this powerLevel, so the two must agree before the round
        // runs.
        this.updatePowerLevel();
    }

    public final void restoreState() {
        if (integrityToken12 != IntegrityTable.tokens[12]) return;
        // Brings back the values saved by applyShotPreset or computeShot, and keeps powerLevel in
        // step with power.
        this.offsetX = this.savedOffsetX;
        this.power = this.savedPower;
        this.direction = this.savedDirection;
        this.spin = this.savedSpin;
        this.updatePowerLevel();
    }

    public final int getOffsetX() {
        if (integrityToken12 != IntegrityTable.tokens[12]) return 0;
        return this.offsetX;
    }

    public final int getPower() {
        if (integrityToken9 != IntegrityTable.tokens[9]) return 0;
        // Reading the power also rewrites the field from powerLevel. The value returned is
        // therefore what the meter shows, and a power set directly and not yet passed through
        // updatePowerLevel would be lost.
        this.computePower();
        return this.power;
    }

    private void computePower() {
        if (integrityToken12 != IntegrityTable.tokens[12]) return;
        // Integer division by 10. For example, powerLevel 73 gives 7, 100 gives 10, and 35 gives
        // 3, which is raised to 4. The result is always between 4 and 10.
        this.power = (byte) (this.powerLevel * 10 / 100);
        if (this.power < 4) {
            this.power = 4;
        }

    }

    public final int getDirection() {
        if (integrityToken8 != IntegrityTable.tokens[8]) return 0;
        return this.direction;
    }

    public final int getSpin() {
        if (integrityToken8 != IntegrityTable.tokens[8]) return 0;
        return this.spin;
    }

    public final int getAnchorX(int position) {
        if (integrityToken9 != IntegrityTable.tokens[9]) return 0;
        // position + 6 maps a step of -6..6 onto positionOffsets' 13 rows; position -1 gives row 5 and
        // position 0 gives row 6, the centre entry {0, 0}. Values outside -6..6 throw
        // ArrayIndexOutOfBoundsException.
        return this.anchorX + this.positionOffsets[7 + position - 1][0];
    }

    public final int getAnchorY(int position) {
        if (integrityToken12 != IntegrityTable.tokens[12]) return 0;
        // Every row of positionOffsets has y 0, so this returns anchorY for any valid position.
        return this.anchorY + this.positionOffsets[7 + position - 1][1];
    }

    public final int computeIntercept(int position, int direction) {
        if (integrityToken11 != IntegrityTable.tokens[11]) return 0;
        // direction is an arc step in -6..6; direction + 6 picks one of directionOffsets' 13 rows, e.g.
        // direction 0 selects {0, 0}, so the start point is the origin itself.
        int startX = this.originX + this.directionOffsets[7 + direction - 1][0];
        // With direction 0 and position 0, the start point is (centreX, height - 86) and the
        // anchor is (centreX, height). The x difference is 0, so the result is centreX. With
        // position 1 the anchor moves 12 pixels, and the result becomes centreX + (86 -
        // laneHeight) * 12 / 86.
        int startY = this.originY + this.directionOffsets[7 + direction - 1][1];
        int anchorXValue = this.getAnchorX(position);
        int anchorYValue = this.getAnchorY(position);
        // Extends the line from the release point through the anchor until it reaches y = height -
        // laneHeight and returns that x. The divisor anchorYValue - startY must not be zero, or
        // integer division throws ArithmeticException.
        return startX - (startY - (this.engine.getViewport().getHeight() - GameUtil.laneHeight)) * (anchorXValue - startX) / (anchorYValue - startY);
    }

    public final int getGroundY() {
        if (integrityToken11 != IntegrityTable.tokens[11]) return 0;
        // The same y that computeIntercept projects to.
        return this.engine.getViewport().getHeight() - GameUtil.laneHeight;
    }

    public final boolean startHold(int keyValue) {
        if (integrityToken11 != IntegrityTable.tokens[11]) return false;
        // A counter of 0 makes the next update handle the key at once. After that, the key repeats
        // only once the counter passes 5.
        this.holdCounter = 0;
        this.keyCode = keyValue;
        return true;
    }

    public final boolean release() {
        if (integrityToken11 != IntegrityTable.tokens[11]) return false;
        // Only a hold in progress is ended. update applies the flag after handling the current
        // tick, so a key pressed and released between two updates still fires once. The method
        // always returns false.
        if (this.holdCounter != -1) {
            this.releaseRequested = true;
        }

        return false;
    }

    public final boolean update() {
        if (integrityToken13 != IntegrityTable.tokens[13]) return false;
        // advanceDelay returns true on ticks to skip. When it does, nothing here runs, including
        // the key repeat and the frame counter.
        if (this.active && !this.advanceDelay()) {
            // -1 means nothing is queued. startRound sets pendingState to 0, so the first update
            // after it enters state 0.
            if (this.pendingState != -1) {
                this.setState(this.pendingState);
            }

            if (this.holdCounter != -1) {
                // A held key fires on tick 0, waits through ticks 1 to 5, and then fires on every
                // tick from 6 on.
                if (this.holdCounter == 0 || this.holdCounter > 5) {
                    this.handleKey(this.keyCode);
                }

                ++this.holdCounter;
                if (this.releaseRequested) {
                    this.holdCounter = -1;
                    this.releaseRequested = false;
                }
            }

            ++this.frameCounter;
            if (this.frameCounter > 120) {
                this.frameCounter = 0;
            }

            // While finished is set, the meters stay still and only the counter runs, which keeps
            // the arrows in drawPlayer blinking.
            if (this.finished) {
                return this.active;
            }

            if (this.shot) {
                // setState clears the counter, and this tick has already raised it to 1, so the
                // automatic press comes on the eleventh tick of each state. The state it queues is
                // entered on the tick after that.
                if (this.frameCounter > 10) {
                    this.handleKey(Canvas.KEY_NUM5);
                }
            } else {
                switch (this.state) {
                    case 1:
                        if (this.reversing) {
                            ++this.spin;
                            // The spin oscillates between -(speed - 1) and speed - 1. Hitting a
                            // bound steps back by two, so the endpoint is shown for only one frame
                            // and the index never reaches ±speed.
                            if (this.spin >= GameUtil.maxSpin) {
                                this.spin -= 2;
                                this.reversing = false;
                            }
                        } else {
                            --this.spin;
                            if (this.spin <= -GameUtil.maxSpin) {
                                this.spin += 2;
                                this.reversing = true;
                            }
                        }
                        break;
                    case 2:
                        if (this.reversing) {
                            // setState(2) starts this sweep rising from 0. With speed 15, the
                            // level goes 15, 30 … 90, is capped at 100, and then falls by 15 each
                            // tick to 0, where it turns again.
                            if (this.powerLevel < 100) {
                                this.powerLevel += this.speed;
                            }

                            if (this.powerLevel >= 100) {
                                this.powerLevel = 100;
                                this.reversing = false;
                            }
                        } else {
                            if (this.powerLevel > 0) {
                                this.powerLevel -= this.speed;
                            }

                            if (this.powerLevel <= 0) {
                                this.powerLevel = 0;
                                this.reversing = true;
                            }
                        }
                        break;
                    case 3:
                        if (this.reversing) {
                            ++this.direction;
                            // The direction bounces within -6..6 in the same way as the spin, matching
                            // the 13 rows of directionOffsets.
                            if (this.direction >= 7) {
                                this.direction -= 2;
                                this.reversing = false;
                            }
                        } else {
                            --this.direction;
                            if (this.direction <= -7) {
                                this.direction += 2;
                                this.reversing = true;
                            }
                        }
                }
            }

            return this.active;
        } else {
            return this.active;
        }
    }

    public final void draw() {
        if (integrityToken13 != IntegrityTable.tokens[13]) return;
        // State 4 reuses the swing view. drawSwing animates the indicator only in state 3, so the
        // chosen direction stays still there.
        switch (this.state) {
            case 0:
                this.drawPlayer(true);
                break;
            case 1:
                this.drawAimDots();
                break;
            case 2:
                this.drawPowerBar();
                break;
            case 3:
            case 4:
                this.drawSwing();
        }

    }

    private boolean advanceDelay() {
        if (integrityToken8 != IntegrityTable.tokens[8]) return false;
        return this.stepDelay(this.delayFrames);
    }

    private boolean stepDelay(int limit) {
        if (integrityToken8 != IntegrityTable.tokens[8]) return false;
        // The delay repeats and does not happen just once. With limit 0 every tick runs. With
        // limit 1, calls alternate between skip and run, so the meter moves at half speed.
        if (this.delayCounter < limit) {
            ++this.delayCounter;
            return true;
        } else {
            this.delayCounter = 0;
            return false;
        }
    }

    private void setState(byte newState) {
        if (integrityToken10 != IntegrityTable.tokens[10]) return;
        int frames = 0;
        switch (newState) {
            case 0:
                // In replay, the round shows as finished on entry to state 0 and waits for a key.
                // handleKey then clears the flag and shows the hint.
                if (this.replay) {
                    this.finished = true;
                }
                frames = 0;
                break;
            case 1:
                // Preset values survive. Otherwise, spin starts from 0 and first moves down,
                // because reversing is false.
                if (!this.shot) {
                    this.spin = 0;
                }
                frames = 0;
                this.reversing = false;
                break;
            case 2:
                // Unless a preset is running, power restarts at 0. updatePowerLevel then sets
                // powerLevel to 0 and the sweep starts rising.
                if (!this.shot) {
                    this.power = 0;
                }
                this.updatePowerLevel();
                frames = 0;
                this.reversing = true;
                break;
            case 3:
                // Fixes power from the level the meter stopped at before the delay is derived from
                // it.
                this.computePower();
                // Delay before the direction meter starts moving. With power 4..10 the result is (10
                // - power) / 6, which is 1 only for power 4 and 0 otherwise.
                frames = (10 - this.power) / 6;
                this.reversing = false;
                break;
            case 4:
                // update returns false from the next tick on, which ends the setup.
                this.active = false;
        }

        // Preset throws never wait, so their eleven-tick steps stay the same length in every
        // state.
        if (this.shot) {
            this.delayFrames = 0;
        } else {
            this.delayFrames = frames;
        }

        // Switching state clears the queued key and any held key. A state change is only ever
        // queued through pendingState, so it is applied at the start of the next update and never in
        // the middle of a key handler.
        this.state = newState;
        this.pendingState = -1;
        this.frameCounter = 0;
        this.holdCounter = -1;
        this.releaseRequested = false;
        this.drawn = false;
    }

    private boolean handleKey(int key) {
        if (integrityToken10 != IntegrityTable.tokens[10]) return false;
        // While finished is set, any key only clears it, shows the player hint and repaints. The
        // key is used up and does not move the bowler.
        if (this.finished) {
            this.finished = false;
            BowlingGame.instance.showPlayerHint();
            this.frameCounter = 0;
            this.clearDrawn();
            return true;
        } else {
            switch (this.state) {
                case 0:
                    switch (key) {
                        case Canvas.KEY_NUM4:
                            // The sideways offset is limited to ±5 steps, or ±4 when
                            // GameUtil.smallScreen is set.
                            if (this.offsetX > -6) {
                                if (GameUtil.smallScreen) {
                                    if (this.offsetX > -4) {
                                        --this.offsetX;
                                    }
                                } else {
                                    --this.offsetX;
                                }
                            }
                            break;
                        case Canvas.KEY_NUM5:
                            this.pendingState = 1;
                            break;
                        case Canvas.KEY_NUM6:
                            // Starting from 5, the test passes and the offset reaches 6. The
                            // normal range is therefore -6 to 6, the full row range of
                            // positionOffsets. With GameUtil.smallScreen set, the range is -4 to
                            // 4.
                            if (this.offsetX < 6) {
                                if (GameUtil.smallScreen) {
                                    if (this.offsetX < 4) {
                                        ++this.offsetX;
                                    }
                                } else {
                                    ++this.offsetX;
                                }
                            }
                    }
                    break;
                case 1:
                    switch (key) {
                        // A 5 press queues the next state. Other keys are ignored in the meter
                        // states.
                        case Canvas.KEY_NUM5:
                            this.pendingState = 2;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (key) {
                        case Canvas.KEY_NUM5:
                            this.pendingState = 3;
                        default:
                            break;
                    }
                    break;
                case 3:
                    switch (key) {
                        case Canvas.KEY_NUM5:
                            this.pendingState = 4;
                    }
            }

            return true;
        }
    }

    private void drawHud() {
        if (integrityToken9 != IntegrityTable.tokens[9]) return;
        // top is the upper edge of the lane and the image stacked above it. The side images are
        // placed at the two edges of the lane image, which is centred on halfWidth.
        int top = ((GameCanvas) App.instance).screenHeight - this.resources.laneImage.getHeight() - this.resources.laneAdsImage.getHeight();
        int bottomY = ((GameCanvas) App.instance).screenHeight;
        int leftX = ((GameCanvas) App.instance).halfWidth - (this.resources.laneImage.getWidth() >> 1);
        int rightX = ((GameCanvas) App.instance).halfWidth + (this.resources.laneImage.getWidth() >> 1);
        // Drawing is limited to GameUtil.screenHeight, and the clip is then reset to the full
        // viewport so that later drawing is not cut off.
        this.graphics.setClip(0, 0, ((GameCanvas) App.instance).screenWidth, GameUtil.screenHeight);
        this.graphics.drawImage(this.resources.leftImage, leftX, bottomY, 40);
        this.graphics.drawImage(this.resources.rightImage, rightX, bottomY, 36);
        this.graphics.drawImage(this.resources.topImage, ((GameCanvas) App.instance).halfWidth, top, 33);
        this.graphics.drawImage(this.resources.bottomImage, ((GameCanvas) App.instance).halfWidth, bottomY, 17);
        this.graphics.setClip(0, 0, this.graphics.getWidth(), this.graphics.getHeight());
    }

    public final void drawFrame() {
        if (integrityToken13 != IntegrityTable.tokens[13]) return;
        // The full background is drawn only once per state change; drawn is cleared by setState
        // and clearDrawn. Each later frame only repaints the strips it changes, using redrawLane.
        if (this.drawn) {
            return;
        }

        this.graphics.clearScreen(0);
        // The lane image is drawn once as it is and once mirrored at the same point. The
        // background is built from two halves that meet at halfWidth.
        this.graphics.drawImage(this.resources.laneImage, ((GameCanvas) App.instance).halfWidth,
            ((GameCanvas) App.instance).screenHeight - this.resources.laneImage.getHeight(), 20);
        this.graphics.drawMirrored(this.resources.laneImage, ((GameCanvas) App.instance).halfWidth,
            ((GameCanvas) App.instance).screenHeight - this.resources.laneImage.getHeight());
        this.drawn = true;
        if (GameUtil.fieldsLoaded) {
            this.drawHud();
        }

    }

    // Redraws the background over the given rectangle
    private void redrawLane(int startX, int y, int sliceWidth, int sliceHeight) {
        if (integrityToken10 != IntegrityTable.tokens[10]) return;
        // Repaints both halves of the lane over the given strip. The y passed for the source is
        // measured from the top of the lane image, which is why the lane's screen top is
        // subtracted.
        this.graphics.drawMirroredPart(this.resources.laneImage, startX + sliceWidth, y, ((GameCanvas) App.instance).halfWidth - startX - sliceWidth, y - (((GameCanvas) App.instance).screenHeight - this.resources.laneImage.getHeight()),
            sliceWidth, sliceHeight);
        this.graphics.drawImageClippedAt(this.resources.laneImage, ((GameCanvas) App.instance).halfWidth,
            ((GameCanvas) App.instance).screenHeight - this.resources.laneImage.getHeight(), 20, startX, y, sliceWidth, sliceHeight);
        if (GameUtil.fieldsLoaded) {
            this.drawHud();
        }

    }

    private void drawIndicator(int x, int y, boolean animate) {
        if (integrityToken8 != IntegrityTable.tokens[8]) return;
        byte frame = 0;
        if (animate) {
            // When animated, the frame steps through every arrow segment, one per tick. When
            // still, segment 1 is used.
            frame = (byte) (frame + this.frameCounter % this.resources.arrowSegments.length);
        } else {
            frame = 1;
        }

        // Small screens draw the whole arrow image, moved 5 left and 10 down. Otherwise one
        // segment is drawn, centred on x with its bottom edge at y.
        if (GameUtil.smallScreen) {
            x += -5;
            y += 10;
            this.graphics.drawImage(this.resources.arrowsImage, x, y, 20);
        } else {
            int leftX = x - (this.resources.arrowSegments[frame].width >> 1);
            int topY = y - this.resources.arrowSegments[frame].height;
            this.graphics.drawImageClipped(this.resources.arrowsImage, leftX, topY, 20, this.resources.arrowSegments[frame].x, this.resources.arrowSegments[frame].y,
                this.resources.arrowSegments[frame].width, this.resources.arrowSegments[frame].height);
        }

    }

    private void drawPlayer(boolean showBody) {
        if (integrityToken8 != IntegrityTable.tokens[8]) return;
        // offsetX is kept in -6..6 by handleKey, so offsetX + 6 stays inside positionOffsets' 13
        // rows; offsetX 0 picks {0, 0} and the player stands at anchorX.
        int baseX = this.anchorX + this.positionOffsets[7 + this.offsetX - 1][0];
        int baseY;
        // Screens 240 or more wide measure the stand line from GameUtil.screenHeight and the
        // others from the viewport bottom. Both use the same sideways offset.
        if (((GameCanvas) App.instance).screenWidth >= 240) {
            baseY = GameUtil.screenHeight + this.positionOffsets[7 + this.offsetX - 1][1];
        } else {
            baseY = this.anchorY + this.positionOffsets[7 + this.offsetX - 1][1];
        }

        // Only state 0 moves the bowler, so only then is the full-width strip behind the sprite
        // repainted.
        if (this.state == 0) {
            this.redrawLane(0, baseY - (this.resources.spinSegments[1].height + 9), this.engine.getViewport().getWidth(),
                this.resources.spinSegments[1].height);
        }

        if (showBody) {
            if (((GameCanvas) App.instance).screenWidth >= 240) {
                this.graphics.setClip(0, 0, ((GameCanvas) App.instance).screenWidth, GameUtil.screenHeight);
            }

            int bodyX = baseX - (this.resources.spinSegments[1].width >> 1);
            int bodyY = baseY - (this.resources.spinSegments[1].height + 9);
            short srcX = this.resources.spinSegments[1].x;
            short srcY = this.resources.spinSegments[1].y;
            short srcW = this.resources.spinSegments[1].width;
            short srcH = this.resources.spinSegments[1].height;
            this.graphics.drawImageClipped(this.resources.spinImage, bodyX, bodyY, 20, srcX, srcY, srcW, srcH);
        }

        if (this.finished) {
            // Blinking arrows on alternating sides of the player
            int halfWidth = this.resources.arrows2Image.getWidth() >> 1;
            int height = this.resources.arrows2Image.getHeight();
            int leftX = baseX - (this.resources.spinSegments[1].width >> 1) - halfWidth - 5;
            // The + is applied before >>, so this is half of the sprite height plus 9, which
            // places the arrows at mid-body height.
            int topY = baseY - (this.resources.spinSegments[1].height + 9 >> 1) - height;
            // Each half of the arrow image shows for 12 ticks: the left half to the left of the
            // bowler, then the right half to the right of the bowler.
            if (this.frameCounter % 24 < 12) {
                this.graphics.drawImageClipped(this.resources.arrows2Image, leftX, topY, 20, 0, 0, halfWidth, height);
            } else {
                int sourceX = halfWidth;
                halfWidth = this.resources.arrows2Image.getWidth() >> 1;
                height = this.resources.arrows2Image.getHeight();
                int rightX = baseX + (this.resources.spinSegments[1].width >> 1) + 5;
                int rightTopY = baseY - (this.resources.spinSegments[1].height + 9 >> 1) - height;
                this.graphics.drawImageClipped(this.resources.arrows2Image, rightX, rightTopY, 20, sourceX, 0, halfWidth, height);
            }

            this.drawMessage(Localizer.lookupString(210));
        }

    }

    private void drawAimDots() {
        if (integrityToken9 != IntegrityTable.tokens[9]) return;
        int ballX = this.anchorX + this.positionOffsets[7 + this.offsetX - 1][0];
        int baseY = this.engine.getViewport().getHeight() - 43;
        if (GameUtil.smallScreen) {
            baseY = this.engine.getViewport().getHeight() - 27;
        }

        if (this.state == 1) {
            // In state 1 only the 34-pixel square around the ball is repainted before the dots
            // move. Later states draw the dots still, on top.
            this.redrawLane(ballX - 17, baseY, 34, 34);
        }

        this.drawPlayer(false);
        short originWidth = this.resources.spinSegments[0].width;
        short height = this.resources.spinSegments[0].height;
        this.graphics.drawTextAligned(Localizer.lookupString(108), ballX - (originWidth >> 1), baseY - height - 1, (byte) 1, 20);
        short srcX = this.resources.spinSegments[1].x;
        short srcY = this.resources.spinSegments[1].y;
        short srcW = this.resources.spinSegments[1].width;
        short srcH = this.resources.spinSegments[1].height;
        this.graphics.drawImageClipped(this.resources.spinImage, ballX - (srcW >> 1), baseY, 20, srcX, srcY,
            srcW, srcH);
        int topDotDy = 8;
        int sideDotDy = 25;
        int sideDotDx = 5;
        // Small screens move the ball 3 pixels left and 1 down and pull the dots closer to it.
        if (GameUtil.smallScreen) {
            ballX -= 3;
            ++baseY;
            topDotDy = 5;
            sideDotDx = 4;
            sideDotDy = 18;
        }

        // spin runs from -(speed - 1) to speed - 1, so speed + spin is an index into the
        // arc tables. With 17 rows in the default tables and 15 in the adjusted arcTop, the range
        // of GameUtil.maxSpin has to fit those lengths.
        int topX = ballX + this.arcTop[GameUtil.maxSpin + this.spin][0];
        int topY = baseY + topDotDy + this.arcTop[GameUtil.maxSpin + this.spin][1];
        this.graphics.fillRect(topX - 2, topY - 2, 4, 4, 0);
        int leftX = ballX - sideDotDx + this.arcLeft[GameUtil.maxSpin + this.spin][0];
        int leftY = baseY + sideDotDy + this.arcLeft[GameUtil.maxSpin + this.spin][1];
        this.graphics.fillRect(leftX - 1, leftY - 1, 2, 2, 0);
        int rightX = ballX + sideDotDx + this.arcRight[GameUtil.maxSpin + this.spin][0];
        int rightY = baseY + sideDotDy + this.arcRight[GameUtil.maxSpin + this.spin][1];
        this.graphics.fillRect(rightX - 1, rightY - 1, 2, 2, 0);
    }

    private void drawPowerBar() {
        if (integrityToken12 != IntegrityTable.tokens[12]) return;
        // (w1 - w2) >> 1 and (h1 - h2) >> 1, because subtraction comes before the shift. They
        // centre the fill inside the bar.
        int dx = this.resources.powerSegments[1].width - this.resources.powerSegments[2].width >> 1;
        int dy = this.resources.powerSegments[1].height - this.resources.powerSegments[2].height >> 1;
        if (this.state == 2) {
            // The bar area is fixed at x 2, y 20, 8 wide and 99 high, and is repainted only while
            // state 2 animates it.
            this.redrawLane(2, 20, 8, 99);
        }

        this.drawPlayer(false);
        this.drawAimDots();
        this.graphics.fillRect(2, 20, 8, 99, 0);
        this.graphics.drawRectBorder(2, 20, 8, 99, 16777215);
        int barX = 2 + dx;
        int barY = 20 + (99 - dy + 2);
        // The fill grows upward from barY. For example, powerLevel 50 fills 98 * 50 / 100 = 49
        // pixels.
        this.graphics.fillRect(barX, barY - 98 * this.powerLevel / 100, 7, 98 * this.powerLevel / 100, 16734528);
        String text = Localizer.lookupString(107);
        int charHeight = ScreenPainter.getFontHeight((byte) 7);

        // Label written vertically, one character per line
        for (int charIndex = 0; charIndex < text.length(); ++charIndex) {
            // The label goes down the bar, one character per font line, starting 90 pixels above
            // barY.
            this.graphics.drawTextAligned(text.substring(charIndex, charIndex + 1), barX + 1, barY - 90 + charIndex * charHeight, (byte) 7, 20);
        }

    }

    public final void drawSwing() {
        if (integrityToken10 != IntegrityTable.tokens[10]) return;
        // directionOffsets[12][0] is 34, so the repainted strip is 68 pixels plus two arrow widths
        // wide, starting left of the leftmost indicator position.
        int doubleSpan = this.directionOffsets[12][0] << 1;
        int firstDy = this.directionOffsets[0][1];
        int extraY = 0;
        if (GameUtil.smallScreen) {
            extraY = 32;
        }

        if (this.state == 3) {
            this.redrawLane(this.originX + this.directionOffsets[0][0] - this.resources.arrowSegments[0].width,
                this.originY - this.resources.arrowSegments[0].height - 10 + extraY, doubleSpan + this.resources.arrowSegments[0].width * 2,
                firstDy + this.resources.arrowSegments[0].height + 10);
        }

        // The earlier layers are drawn again so that the bowler, the spin dots and the power bar
        // stay visible under the moving indicator.
        this.drawPlayer(false);
        this.drawAimDots();
        this.drawPowerBar();
        // direction + 6 picks the indicator position, which moves only in state 3.
        this.drawIndicator(this.originX + this.directionOffsets[7 + this.direction - 1][0],
            this.originY + this.directionOffsets[7 + this.direction - 1][1], this.state == 3);
    }

    private void drawMessage(String text) {
        if (integrityToken13 != IntegrityTable.tokens[13]) return;
        if (((GameCanvas) App.instance).screenWidth >= 240) {
            this.graphics.setSize(((GameCanvas) App.instance).screenWidth, GameUtil.screenHeight);
        }

        // The line spacing of font 3 is set to 4 while the message is measured and drawn, and the
        // previous value is put back at the end.
        int savedFont = ScreenPainter.getLineSpacing((byte) 3);
        ScreenPainter.setLineSpacing((byte) 3, 4);
        int fontHeight;
        // The box is two font heights plus the extra height reported for wrapping the text 30
        // pixels narrower than the viewport. It is centred vertically, with two one-pixel lines
        // above and below it.
        int boxHeight = ((fontHeight = ScreenPainter.getFontHeight((byte) 3)) << 1) + this.graphics.getTextOverflow(text, this.graphics.getWidth() - 30, (byte) 3);
        int top = this.graphics.getCenterY() - (boxHeight >> 1);
        this.graphics.fillRect(0, top - 2, this.graphics.getWidth(), 1, 16777215);
        this.graphics.fillRect(0, top - 1, this.graphics.getWidth(), 1, 9868950);
        this.graphics.fillRect(0, top, this.graphics.getWidth(), boxHeight, 0);
        this.graphics.fillRect(0, top + boxHeight - 1, this.graphics.getWidth(), 1, 9868950);
        this.graphics.fillRect(0, top + boxHeight, this.graphics.getWidth(), 1, 16777215);
        this.graphics.drawWrappedText(text, 15, top + fontHeight, this.graphics.getWidth() - 30, (byte) 3, 20);
        ScreenPainter.setLineSpacing((byte) 3, savedFont);
    }
}
