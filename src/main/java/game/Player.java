package game;

import common.PlayerProfile;

/**
 * The score sheet of one player in a match. rolls holds the pins knocked down per ball, with -1
 * meaning not yet rolled. frameScores holds running totals, with -1 until a frame's bonus balls
 * are known. The third slot is used only in frame 9, the tenth frame.
 */
public final class Player {
    public PlayerProfile stats;
    public boolean gameOver;
    public int rollIndex;
    public int frameIndex;
    public int frameCount;
    private short fullRack;
    public short rack;
    private int[][] gutterFlags = new int[10][3];
    public int[][] rolls = new int[10][3];
    private short[][] standingPins = new short[10][3];
    private int[] frameScores = new int[10];

    public final void start(PlayerProfile tracker, int frames, short rack) {
        this.stats = tracker;
        // Clamped to 10. A smaller frameCount ends the game early through nextFrame.
        this.frameCount = frames < 10 ? frames : 10;
        this.fullRack = rack;
        this.rack = rack;
        this.gameOver = false;
        this.rollIndex = 0;
        this.frameIndex = 0;

        // frames is reused as the loop counter after it has been clamped and stored.
        for(frames = 0; frames < 10; ++frames) {
            this.standingPins[frames][0] = 0;
            this.standingPins[frames][1] = 0;
            this.standingPins[frames][2] = 0;
            this.gutterFlags[frames][0] = 0;
            this.gutterFlags[frames][1] = 0;
            this.gutterFlags[frames][2] = 0;
            this.rolls[frames][0] = -1;
            this.rolls[frames][1] = -1;
            this.rolls[frames][2] = -1;
            this.frameScores[frames] = -1;
        }

        tracker.recordScore(0);
        tracker.strikeCount = 0;
    }

    /**
     * Returns true when another ball follows in the same frame and false when the frame or game
     * has ended. rack falls back to fullRack whenever a fresh rack follows a strike or
     * spare.
     */
    public final boolean advance() {
        if (this.gameOver) {
            return false;
        } else {
            if (this.frameIndex == 9) {
                if (this.rollIndex == 0) {
                    if (this.getScore(9, 0) == 10) {
                        this.rack = this.fullRack;
                    } else {
                        this.rack = this.getStandingPins();
                    }

                    ++this.rollIndex;
                } else if (this.rollIndex == 1) {
                    if (this.getScore(9, 0) == 10) {
                        if (this.getScore(9, 1) == 10) {
                            this.rack = this.fullRack;
                        } else {
                            this.rack = this.getStandingPins();
                        }

                        ++this.rollIndex;
                    } else if (this.getScore(9, 0) + this.getScore(9, 1) == 10) {
                        this.rack = this.fullRack;
                        ++this.rollIndex;
                    } else {
                        this.nextFrame();
                        return false;
                    }
                } else {
                    this.nextFrame();
                    return false;
                }
            } else if (this.getScore(this.frameIndex, this.rollIndex) == 10 || this.rollIndex >= 1) {
                this.rack = this.fullRack;
                this.nextFrame();
                return false;
            } else {
                this.rack = this.getStandingPins();
                ++this.rollIndex;
            }

            return true;
        }
    }

    /**
     * The last allowed frame sets gameOver instead of advancing. rollIndex resets in both cases.
     */
    public final void nextFrame() {
        if (this.frameIndex < this.frameCount - 1) {
            ++this.frameIndex;
        } else {
            this.gameOver = true;
        }

        this.rollIndex = 0;
    }

    public final void setStandingPins(short pins) {
        this.standingPins[this.frameIndex][this.rollIndex] = pins;
    }

    private short getStandingPins() {
        return this.standingPinsAt(this.frameIndex, this.rollIndex);
    }

    public final short standingPinsAt(int frame, int roll) {
        return this.standingPins[frame][roll];
    }

    public final void setGutter(byte gutter) {
        this.setGutterFlag(this.frameIndex, this.rollIndex, gutter);
    }

    public final void setGutterFlag(int frame, int roll, int gutter) {
        this.gutterFlags[frame][roll] = gutter;
    }

    public final boolean isGutter(int frame, int roll) {
        // Only flags 1 and 2, a left or right gutter, count as a gutter.
        return this.gutterFlags[frame][roll] == 1 || this.gutterFlags[frame][roll] == 2;
    }

    public final void recordRoll(int pins) {
        this.recordScore(this.frameIndex, this.rollIndex, pins);
    }

    public final void recordScore(int frame, int roll, int pins) {
        this.rolls[frame][roll] = pins;
        this.computeScores();
    }

    private void setScore(int frame, int roll, int pins) {
        this.rolls[frame][roll] = pins;
    }

    public final boolean isStrike() {
        return this.getScore(this.frameIndex, this.rollIndex) == 10;
    }

    public final int getScore(int frame, int roll) {
        // A frame outside 0–9 or a negative roll reads as -1, the same as an unrolled ball.
        return frame >= 0 && roll >= 0 && frame <= 9 && roll <= 3 ? this.rolls[frame][roll] : -1;
    }

    public final int getCurrentFrameScore() {
        return this.getFrameScore(this.frameIndex);
    }

    public final int getFrameScore(int frame) {
        return frame >= 0 && frame <= 9 ? this.frameScores[frame] : -1;
    }

    /**
     * Call after a ball is recorded at the current indices. Counts a strike per frame, and in the
     * tenth frame also counts strikes on bonus balls.
     */
    public final void addBonusCount() {
        if (this.frameIndex == 9) {
            if (this.rollIndex == 0) {
                if (this.rolls[this.frameIndex][0] == 10) {
                    ++this.stats.strikeCount;
                }
            } else if (this.rollIndex == 1) {
                if (this.rolls[this.frameIndex][0] == 10 && this.rolls[this.frameIndex][1] == 10) {
                    ++this.stats.strikeCount;
                }
            } else if (this.rollIndex == 2) {
                if (this.rolls[this.frameIndex][0] == 10 && this.rolls[this.frameIndex][1] == 10) {
                    if (this.rolls[this.frameIndex][2] == 10) {
                        ++this.stats.strikeCount;
                    }
                } else if (this.rolls[this.frameIndex][0] + this.rolls[this.frameIndex][1] == 10 && this.rolls[this.frameIndex][2] == 10) {
                    ++this.stats.strikeCount;
                }
            }
        } else if (this.rolls[this.frameIndex][0] == 10) {
            ++this.stats.strikeCount;
        }

    }

    /**
     * Fills every still-unrolled slot up to the given frame with pins, using the third slot only
     * for frame 9, and then rescores. frame is reused as the loop counter.
     */
    public final void initFrames(int frame, int pins) {
        this.frameIndex = frame;

        for(frame = 0; frame <= this.frameIndex; ++frame) {
            if (this.getScore(frame, 0) == -1) {
                this.setScore(frame, 0, pins);
            }

            if (this.getScore(frame, 1) == -1) {
                this.setScore(frame, 1, pins);
            }

            if (frame == 9 && this.getScore(frame, 2) == -1) {
                this.setScore(frame, 2, pins);
            }
        }

        this.computeScores();
    }

    /**
     * Each pass rebuilds a finished frame from the raw rolls before adding the previous total, so
     * repeated calls never double-count. Example: a strike, then 3 and 4, gives 17 and then 24.
     */
    private void computeScores() {
        for(int frame = 0; frame <= this.frameIndex; ++frame) {
            if (frame == 9) {
                if (this.getScore(frame, 0) == 10) {
                    if (this.getScore(frame, 2) != -1) {
                        this.frameScores[frame] = this.getScore(frame, 0) + this.getScore(frame, 1) + this.getScore(frame, 2);
                    }
                } else if (this.getScore(frame, 0) + this.getScore(frame, 1) == 10) {
                    if (this.getScore(frame, 2) != -1) {
                        this.frameScores[frame] = this.getScore(frame, 0) + this.getScore(frame, 1) + this.getScore(frame, 2);
                    }
                } else if (this.getScore(frame, 1) != -1) {
                    this.frameScores[frame] = this.getScore(frame, 0) + this.getScore(frame, 1);
                }
            } else if (this.getScore(frame, 0) == 10) {
                // A strike in frame 8 takes its bonus from frame 9's first two balls, which may
                // both be strikes.
                if (frame == 8) {
                    if (this.getScore(frame + 1, 1) != -1) {
                        this.frameScores[frame] = 10 + this.getScore(frame + 1, 0) + this.getScore(frame + 1, 1);
                    }
                } else if (this.getScore(frame + 1, 0) == 10) {
                    // A double strike needs the first ball two frames ahead, and a third strike
                    // gives 30.
                    if (this.getScore(frame + 2, 0) == 10) {
                        this.frameScores[frame] = 30;
                    } else if (this.getScore(frame + 2, 0) != -1) {
                        this.frameScores[frame] = 20 + this.getScore(frame + 2, 0);
                    }
                } else if (this.getScore(frame + 1, 0) != -1 && this.getScore(frame + 1, 1) != -1) {
                    this.frameScores[frame] = 10 + this.getScore(frame + 1, 0) + this.getScore(frame + 1, 1);
                }
            } else if (this.getScore(frame, 0) + this.getScore(frame, 1) == 10) {
                if (this.getScore(frame + 1, 0) != -1) {
                    this.frameScores[frame] = 10 + this.getScore(frame + 1, 0);
                }
            } else if (this.getScore(frame, 1) != -1) {
                this.frameScores[frame] = this.getScore(frame, 0) + this.getScore(frame, 1);
            }

            // Turns the frame value into a running total by adding the previous frame's total.
            if (frame != 0 && this.frameScores[frame] != -1) {
                this.frameScores[frame] = this.frameScores[frame - 1] + this.frameScores[frame];
            }
        }

    }

    /**
     * Debug only: sets the running total of the current frame, so the score reads as total.
     */
    public final void setScore(int total) {
        this.frameScores[this.frameIndex] = total;
    }

    /**
     * A profile put in its match slot with a level (GameManager.setSlotWithState) bowls as the
     * computer at that level; 0 is a person.
     */
    public final boolean isComputer() {
        return this.stats.state != 0;
    }

    public final int getAiLevel() {
        return this.stats.state;
    }

    /**
     * The event of the ball at the current indices: -1 none, 0 gutter, 1 spare, 2 strike, 3 the
     * second strike in a row (double) and 4 the third or later (turkey).
     */
    public final int getLastEvent() {
        int frame = this.frameIndex;
        int roll = this.rollIndex;
        if (this.isGutter(frame, roll)) {
            return 0;
        }
        if (this.isStrikeAt(frame, roll)) {
            int run = 0;
            // Walks back over the strikes rolled in a row, up to three.
            while (run < 3 && this.isStrikeAt(frame, roll)) {
                ++run;
                if (roll > 0) {
                    --roll;
                } else {
                    --frame;
                }
            }
            return run + 1;
        }
        // A spare clears the rack the ball before it left, which was a first ball or, in the
        // tenth frame, the ball after a strike.
        if (roll > 0 && !this.isStrikeAt(frame, roll - 1) && (roll == 1 || this.isStrikeAt(9, 0))
                && this.getScore(frame, roll - 1) + this.getScore(frame, roll) == 10) {
            return 1;
        }
        return -1;
    }

    /**
     * Ten pins on a full rack: the first ball of a frame, or in the tenth frame a ball after a
     * strike or after a spare.
     */
    private boolean isStrikeAt(int frame, int roll) {
        if (this.getScore(frame, roll) != 10) {
            return false;
        }
        if (roll == 0) {
            return true;
        }
        return frame == 9 && (this.isStrikeAt(9, roll - 1)
                || roll == 2 && this.getScore(9, 0) != 10 && this.getScore(9, 0) + this.getScore(9, 1) == 10);
    }

    /**
     * True when the ball at the current indices left pins standing.
     */
    public final boolean isOpenFrame() {
        return this.getStandingPins() != 0;
    }

    /**
     * False once the frame at the current indices has ended with pins standing; true while a
     * ball of it is still to come and after a strike or spare.
     */
    public final boolean isFrameCleared() {
        return this.rollIndex == 0 || this.getScore(this.frameIndex, 0) == 10
                || this.getScore(this.frameIndex, 0) + this.getScore(this.frameIndex, 1) == 10;
    }
}
