/*
 * Runs one throw of a ball at ten units laid out in a triangle. The whole outcome is simulated in
 * a single step call and then replayed frame by frame from recorded trails. start places the units
 * chosen by rackMask, which setRack sets beforehand, and enters mode 0. step then moves to mode 1,
 * where advance runs the runner until it settles, launches the DeckBall from the runner's result and
 * resolves contacts until nothing moves, then counts idle units and moves to mode 2. In mode 2
 * animate replays the runner history, and key 53 or the end of that history leads to mode 3, which
 * replays the trails and clears running when they all end.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

public final class ThrowSimulator {
    private GameManager context = GameManager.getInstance();
    private Random random;
    private GameAssets images;
    /**
     * 0 sets up, 1 simulates, 2 replays the runner and 3 replays the trails; step moves through 0
     * and 1, and animate handles 2 and 3.
     */
    public byte mode;
    private GfxContext painter = context.renderer;
    private TrackRunner runner;
    private DeckBall ball;
    private MobileUnit[] pins;
    /**
     * Mode requested for the next step call; -1 means none, and setMode puts it back to -1 after
     * applying it.
     */
    private byte nextState;
    private boolean running;
    /**
     * frames counts step calls since the last mode change; steps is the replay frame index passed
     * to drawHistory and the trail drawers.
     */
    private int frames;
    private int steps;
    /**
     * placedCount is the number of units loadRows placed; standingCount is the number markStanding
     * found idle after the simulation.
     */
    private byte placedCount;
    private byte standingCount;
    /**
     * Bit i decides whether unit i is placed by the next start; only the low ten bits are read.
     */
    public short rackMask;
    /**
     * Bit i is set by markStanding when unit i is visible and idle once the simulation ends.
     */
    public short standingMask;
    private int tick;
    /**
     * Scratch shared by pushAway and collidePins: firstX, firstY, firstW and firstH hold the
     * first box's x, y, width and height, and otherX, otherY, otherW and otherH hold the second
     * box's. Every call overwrites them, so they carry nothing from one call to the next.
     */
    private boolean hit;
    private int firstX;
    private int firstY;
    private int firstW;
    private int firstH;
    private int otherX;
    private int otherY;
    private int otherW;
    private int otherH;
    /**
     * Set only by pushAway: the ball's centre x, the hit rectangle's centre x, and the half and
     * quarter widths of the ball (halfW, quarterW) and of the hit rectangle (otherHalfW, otherQuarterW).
     */
    private int selfCenter;
    private int otherCenter;
    private int halfW;
    private int otherHalfW;
    private int quarterW;
    private int otherQuarterW;

    public ThrowSimulator() {
        this.images = this.context.images;
        this.random = this.context.random;
        this.runner = new TrackRunner();
        this.ball = new DeckBall();
        // One unit per bit of rackMask; index i is also the bit used in the per-tick contact masks.
        this.pins = new MobileUnit[10];
        int i = 0;

        while(i < 10) {
            this.pins[i] = new MobileUnit();
            ++i;
        }

    }

    /**
     * Lets the runner advance until its advance returns false, then launches the ball from where
     * the runner ended and runs the contact simulation to rest, all within one call.
     */
    private void advance() {
        while(true) {
            if (this.runner.advance()) {
                continue;
            }

            this.computeDrop();
            this.resolveCollisions();
            return;
        }
    }

    /**
     * The ball always starts on the bottom edge and aims 100 pixels above it. In runner mode 0 the
     * distances from centerX to runner.x and to runner.currentX are scaled by 49/16 and 37/10. For
     * example, runner.x 16 left of centre gives a launch 49 left of centre, and currentX 10 right
     * of centre gives an aim 37 right of it. Modes 1 and 2 start at the left or right screen edge
     * with aimX left at 0.
     */
    private void computeDrop() {
        int launchX = 0;
        int launchY = this.context.renderer.height;
        int aimX = 0;
        int aimY = this.context.renderer.height - 100;
        int elapsed = this.runner.elapsed;
        int rampLength = this.runner.rampLength;
        byte speed = this.runner.speed;
        int curve = this.runner.curve;
        byte runnerMode;
        if ((runnerMode = this.runner.mode) == 0) {
            // scale the runner's offsets from the centre up to screen offsets
            int offset = this.context.renderer.centerX - this.runner.x;
            int scaled;
            if (offset < 0) {
                scaled = offset * -1 * 49 / 16 * -1;
            } else {
                scaled = offset * 49 / 16;
            }

            launchX = this.context.renderer.centerX - scaled;
            if ((offset = this.context.renderer.centerX - this.runner.currentX()) < 0) {
                scaled = offset * -1 * 37 / 10 * -1;
            } else {
                scaled = offset * 37 / 10;
            }

            aimX = this.context.renderer.centerX - scaled;
        } else if (runnerMode == 1) {
            launchX = 0;
        } else if (runnerMode == 2) {
            launchX = this.context.renderer.width;
        }

        this.ball.launch(launchX, launchY, aimX, aimY, elapsed, rampLength, speed, curve, runnerMode);
    }

    /**
     * Each outer pass is one tick. fly first recomputes the ball's step toward its aim, then five
     * sub-steps run. After them the per-tick contact masks are cleared and every body records its
     * position, and animateFrame later replays those trails. The loop ends on the first tick in
     * which the ball is not alive and no visible unit reports moving.
     */
    private void resolveCollisions() {
        int done = 0;
        this.tick = -1;

        while(done == 0) {
            ++this.tick;
            if (this.ball.alive) {
                this.ball.fly();
            }

            // each pass moves everything in sub-steps and checks for contacts after each one
            for(int step = 0; step < 10; step += 2) {
                // step takes the values 0, 2, 4, 6 and 8, and each active sub-step moves a body
                // twice. Speed 5 passes at 0, 2 and 4, for example, giving six ball moves in that
                // tick; a unit's stateTime gates it the same way.
                if (this.ball.alive && this.ball.speed >= step) {
                    this.ball.move();
                    this.ball.move();
                }

                for(int i = 0; i < 10; ++i) {
                    if (this.pins[i].onScreen && this.pins[i].stateTime >= step) {
                        this.pins[i].stepDir();
                        this.pins[i].stepDir();
                    }
                }

                for(int i = 0; i < 10; ++i) {
                    if (this.ball.alive && this.pins[i].onScreen) {
                        this.pushAway(this.pins[i], i);
                    }
                }

                // Each unordered pair is tested once, with i below j, and collidePins records
                // the contact in pins[i].contactMask under bit j.
                for(int i = 0; i < 10; ++i) {
                    if (this.pins[i].onScreen) {
                        for(int j = i + 1; j < 10; ++j) {
                            if (this.pins[j].onScreen) {
                                this.collidePins(this.pins[i], this.pins[j], j);
                            }
                        }
                    }
                }
            }

            int moving = 0;
            if (this.ball.alive) {
                ++moving;
                // Clearing the hit mask lets the ball strike the same unit again on a later tick,
                // but only once within a tick.
                this.ball.hitMask = 0;
                this.ball.recordTrail();
            }

            for(int i = 0; i < 10; ++i) {
                if (this.pins[i].onScreen) {
                    this.pins[i].tick();
                    if (this.pins[i].isMoving()) {
                        ++moving;
                    }

                    // Clears the pair mask so the same pairs can collide again next tick.
                    this.pins[i].contactMask = 0;
                    this.pins[i].recordTrail();
                }
            }

            if (moving == 0) {
                done = 1;
            }
        }

    }

    /**
     * Axis-aligned box test with strict comparisons, so boxes that only touch do not overlap. For
     * example, x1 0 with w1 10 against x2 10 fails, because 0 + 10 > 10 is false.
     */
    private static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return y1 < y2 + h2 && y1 + h1 > y2 && x1 < x2 + w2 && x1 + w1 > x2;
    }

    /**
     * Tests the ball against each rectangle of the unit's part. On the first hit it sets the unit
     * moving in a direction from 0 to 15, the steps that wrap and opposite work in, at half the
     * ball's speed, and adds a push to the ball's drift. Bit index of ball.hitMask stops the
     * same unit being handled twice in one tick.
     */
    private void pushAway(MobileUnit unit, int index) {
        if ((this.ball.hitMask >> index & 1) == 1) {
            return;
        }

        Record part = unit.part;
        byte count = part.boxCount;
        this.hit = false;
        // The ball's box is its frame centred on posX and posY with the top 4 pixels cut off.
        this.firstW = this.ball.frameWidth;
        this.firstH = this.ball.frameHeight - 4;
        this.firstX = this.ball.posX - (this.ball.frameWidth >> 1);
        this.firstY = this.ball.posY - (this.ball.frameHeight >> 1) + 4;

        for(int r = 0; r < count; ++r) {
            this.otherX = unit.x + part.boxX[r];
            this.otherY = unit.y + part.boxY[r];
            this.otherW = part.boxWidth[r];
            this.otherH = part.boxHeight[r];
            if (overlaps(this.firstX, this.firstY, this.firstW, this.firstH, this.otherX, this.otherY, this.otherW, this.otherH)) {
                this.hit = true;
                break;
            }
        }

        if (!this.hit) {
            return;
        }

        // markFirstHit keeps only the trail index of the ball's first contact in this launch.
        this.ball.markFirstHit();
        this.ball.hitMask |= 1 << index;
        this.halfW = this.firstW >> 1;
        this.otherHalfW = this.otherW >> 1;
        this.quarterW = this.halfW >> 1;
        this.otherQuarterW = this.otherHalfW >> 1;
        this.selfCenter = this.firstX + this.halfW;
        this.otherCenter = this.otherX + this.otherHalfW;
        byte direction;
        int push = 0;
        // When the ball's centre lies left of the rectangle, it picks 3 if the centre is more than
        // half a ball width clear, 2 if more than a quarter, and otherwise 1. With ball width 10
        // (halfW 5, quarterW 2) and otherX 20, a centre of 14 gives 3, 17 gives 2 and 19 gives 1.
        // A centre right of the rectangle mirrors this with 13, 14 and 15.
        if (this.selfCenter < this.otherX) {
            if (this.selfCenter + this.halfW < this.otherX) {
                direction = 3;
            } else if (this.selfCenter + this.quarterW < this.otherX) {
                direction = 2;
            } else {
                direction = 1;
            }

            // A curve below -3 turns the unit one step further; wrap keeps the value within 0 to
            // 15.
            if (this.ball.curve < -3) {
                direction = wrap(direction + 1);
            }

            push = -2;
        } else if (this.selfCenter > this.otherX + this.otherW - 1) {
            if (this.selfCenter - this.halfW > this.otherX + this.otherW - 1) {
                direction = 13;
            } else if (this.selfCenter - this.quarterW > this.otherX + this.otherW - 1) {
                direction = 14;
            } else {
                direction = 15;
            }

            // A curve above 3 turns it one step back the other way.
            if (this.ball.curve > 3) {
                direction = wrap(direction - 1);
            }

            push = 2;
        } else if (this.selfCenter < this.otherCenter - this.otherQuarterW) {
            direction = 1;
            push = -3;
        } else if (this.selfCenter > this.otherCenter + this.otherQuarterW - 1) {
            direction = 15;
            push = 3;
        } else {
            direction = 0;
            if (this.ball.drift == 0) {
                if (abs(this.random.nextInt() % 2) == 1) {
                    push = 3;
                } else {
                    push = -3;
                }
            }
        }

        if (direction != 125) {
            // The unit's speed is half the ball's, so speed 7 gives 3.
            unit.setAction(direction, this.ball.speed >> 1, 2);
            this.ball.drift += push;
        }

    }

    /**
     * Resolves a contact between two units, each made of the rectangles in its part. Bit index of
     * first.contactMask stops the pair being handled twice in a tick, and a unit in state 7 takes part
     * in no contact. The unit with the greater stateTime becomes longer, and a tie makes second
     * the longer one. The outcome then depends on shorter's state and often on longer's.
     */
    private void collidePins(MobileUnit first, MobileUnit second, int index) {
        if ((first.contactMask >> index & 1) == 1 || first.state == 7 || second.state == 7) {
            return;
        }

        Record firstPart = first.part;
        Record secondPart = second.part;
        byte firstCount = firstPart.boxCount;
        byte secondCount = secondPart.boxCount;
        this.hit = false;

        for(int r = 0; r < firstCount; ++r) {
            this.firstX = first.x + firstPart.boxX[r];
            this.firstY = first.y + firstPart.boxY[r];
            this.firstW = firstPart.boxWidth[r];
            this.firstH = firstPart.boxHeight[r];
            // the contact box shrinks or grows with the ball's curve value
            if (this.ball.curve >= -3 && this.ball.curve <= 3) {
                // Radius -1, 0 or 1 shrinks the box by a pixel on every side, while 2, 3, -2 and
                // -3 leave it as is. Beyond 3 either way it grows by a pixel on every side. Only
                // first's rectangles are adjusted.
                if (this.ball.curve == 0 || this.ball.curve == 1 || this.ball.curve == -1) {
                    this.firstW -= 2;
                    this.firstH -= 2;
                    ++this.firstX;
                    ++this.firstY;
                }
            } else {
                this.firstW += 2;
                this.firstH += 2;
                --this.firstX;
                --this.firstY;
            }

            for(int s = 0; s < secondCount; ++s) {
                this.otherX = second.x + secondPart.boxX[s];
                this.otherY = second.y + secondPart.boxY[s];
                this.otherW = secondPart.boxWidth[s];
                this.otherH = secondPart.boxHeight[s];
                if (overlaps(this.firstX, this.firstY, this.firstW, this.firstH, this.otherX, this.otherY, this.otherW, this.otherH)) {
                    this.hit = true;
                    break;
                }
            }

            if (this.hit) {
                break;
            }
        }

        if (!this.hit) {
            return;
        }

        first.contactMask |= 1 << index;
        MobileUnit longer;
        MobileUnit shorter;
        if (first.stateTime > second.stateTime) {
            longer = first;
            shorter = second;
        } else {
            shorter = first;
            longer = second;
        }

        switch(shorter.state) {
            // Shorter is moved 2 pixels on each axis away from longer. An equal x or y counts as
            // not less, so it moves in the positive direction.
            case -1:
                if (shorter.x < longer.x) {
                    if (shorter.y < longer.y) {
                        shorter.shift(-2, -2);
                        return;
                    }

                    shorter.shift(-2, 2);
                    return;
                }

                if (shorter.y < longer.y) {
                    shorter.shift(2, -2);
                    return;
                }

                shorter.shift(2, 2);
                return;
            // Shorter takes longer's facing give or take 2. If longer's stateTime is above 5,
            // longer is scattered the same way. Otherwise longer turns two steps and is moved
            // along 2, 6, 10 or 14, depending on whether shorter's centre and bottom edge fall
            // short of longer's.
            case 0:
                if (longer.stateTime > 5) {
                    shorter.setAction(jitter(longer.facing, 2), longer.stateTime, 2);
                    longer.setAction(jitter(longer.facing, 2), longer.stateTime, 2);
                    return;
                }

                shorter.setAction(jitter(longer.facing, 2), longer.stateTime, 2);
                if (shorter.centerX() < longer.centerX()) {
                    longer.setAction(longer.facing + 2, longer.stateTime, 3);
                    if (shorter.bottom() < longer.bottom()) {
                        longer.moveByDir((byte)6);
                        return;
                    }

                    longer.moveByDir((byte)2);
                    return;
                }

                longer.setAction(longer.facing - 2, longer.stateTime, 4);
                if (shorter.bottom() < longer.bottom()) {
                    longer.moveByDir((byte)10);
                    return;
                }

                longer.moveByDir((byte)14);
                return;
            // With longer's stateTime above 2, shorter is scattered as in case 0 and longer is
            // re-aimed according to its own state. Otherwise only longer is moved, along the same
            // four directions as in case 0.
            case 1:
                if (longer.stateTime > 2) {
                    shorter.setAction(jitter(longer.facing, 2), longer.stateTime, 2);
                    switch(longer.state) {
                        case 2:
                            longer.setAction(jitter(longer.facing, 1), longer.stateTime, 2);
                            return;
                        case 3:
                            longer.setAction(longer.facing, longer.stateTime, 4);
                            return;
                        case 4:
                            longer.setAction(longer.facing, longer.stateTime, 3);
                            return;
                        default:
                            return;
                    }
                }

                if (shorter.centerX() < longer.centerX()) {
                    if (shorter.bottom() < longer.bottom()) {
                        longer.moveByDir((byte)6);
                        return;
                    }

                    longer.moveByDir((byte)2);
                    return;
                }

                if (shorter.bottom() < longer.bottom()) {
                    longer.moveByDir((byte)10);
                    return;
                }

                longer.moveByDir((byte)14);
                return;
            // The two units turn one step apart; when both are in state 2, a random bit picks
            // which way each one turns.
            case 2:
                switch(longer.state) {
                    case 2:
                        if (abs(this.random.nextInt() % 2) == 1) {
                            shorter.setAction(shorter.facing + 1, shorter.stateTime, 2);
                            longer.setAction(longer.facing - 1, longer.stateTime, 4);
                            return;
                        }

                        shorter.setAction(shorter.facing - 1, shorter.stateTime, 2);
                        longer.setAction(longer.facing + 1, longer.stateTime, 3);
                        return;
                    case 3:
                        shorter.setAction(jitter(shorter.facing, 2), shorter.stateTime, 2);
                        longer.setAction(longer.facing - 1, longer.stateTime, 4);
                        return;
                    case 4:
                        shorter.setAction(jitter(shorter.facing, 2), shorter.stateTime, 2);
                        longer.setAction(longer.facing + 1, longer.stateTime, 3);
                        return;
                    default:
                        return;
                }
            // Against a state-2 unit the pair turns apart at random. Against state 3 or 4, shorter
            // moves along its facing and longer moves the opposite way. Case 4 below follows the
            // same rules.
            case 3:
                switch(longer.state) {
                    case 2:
                        if (abs(this.random.nextInt() % 2) == 1) {
                            shorter.setAction(shorter.facing + 1, shorter.stateTime, 3);
                            longer.setActionEx(longer.facing - 1, longer.stateTime, 2, 2);
                            return;
                        }

                        shorter.setAction(shorter.facing - 1, shorter.stateTime, 4);
                        longer.setActionEx(longer.facing + 1, longer.stateTime, 2, 2);
                        return;
                    case 3:
                    case 4:
                        shorter.moveByDir(shorter.facing);
                        longer.moveByDir(opposite(shorter.facing));
                        return;
                    default:
                        return;
                }
            case 4:
                switch(longer.state) {
                    case 2:
                        if (abs(this.random.nextInt() % 2) == 1) {
                            shorter.setAction(shorter.facing + 1, shorter.stateTime, 3);
                            longer.setActionEx(longer.facing - 1, longer.stateTime, 2, 2);
                            return;
                        }

                        shorter.setAction(shorter.facing - 1, shorter.stateTime, 4);
                        longer.setActionEx(longer.facing + 1, longer.stateTime, 2, 2);
                        return;
                    case 3:
                    case 4:
                        shorter.moveByDir(shorter.facing);
                        longer.moveByDir(opposite(shorter.facing));
                        return;
                    default:
                        return;
                }
            // Any other state of shorter leaves both units as they are, though the pair bit is
            // already set.
            default:
                return;
        }
    }

    /**
     * Reverses a direction: 3 becomes 11 and 12 becomes 4.
     */
    private static byte opposite(byte direction) {
        return (byte)((direction + 8) % 16);
    }

    /**
     * Corrects by one full turn at most, so inputs from -16 to 31 land in 0 to 15.
     */
    private static byte wrap(int direction) {
        if (direction < 0) {
            direction += 16;
        } else if (direction > 15) {
            direction -= 16;
        }

        return (byte)direction;
    }

    private static int abs(int value) {
        if (value < 0) {
            value = -value;
        }

        return value;
    }

    /**
     * Takes the remainder of a random int: for range 2 it lies between -4 and 4 and its absolute
     * value between 0 and 4, so value 6 gives a result from 4 to 8.
     */
    private int jitter(int value, int range) {
        return value + range - abs(this.random.nextInt() % ((range << 1) + 1));
    }

    /**
     * Takes effect at the next start, which reads rackMask through loadRows; it also clears the
     * results of the previous throw.
     */
    public final void setRack(short rack) {
        this.rackMask = rack;
        this.standingMask = 0;
        this.placedCount = 0;
        this.standingCount = 0;
    }

    /**
     * Call after setRack. Resets the counters, starts the runner with the given arguments, places
     * the units and enters mode 0, so the next step begins the sequence.
     */
    public final void start(int x1, int y1, int x2, int y2, byte speed, int curve) {
        this.running = true;
        this.frames = 0;
        this.steps = 0;
        this.runner.start(x1, y1, x2, y2, speed, curve);
        this.loadRows(this.rackMask);
        this.setMode((byte)0);
    }

    /**
     * Reports the runner's mode, not this class's mode field.
     */
    public final byte getState() {
        return this.runner.mode;
    }

    /**
     * Before the simulation this equals the number of placed units, since standingCount stays 0 until
     * markStanding runs.
     */
    public final byte getKnockedDown() {
        return (byte)(this.placedCount - this.standingCount);
    }

    /**
     * Key code 53 in mode 2 cuts the runner replay short by requesting mode 3 on the next step;
     * every key is reported as handled.
     */
    public final boolean onKey(int keyCode) {
        if (keyCode == Canvas.KEY_NUM5 && this.mode == 2) {
            this.nextState = 3;
        }

        return true;
    }

    /**
     * Returns false once animateFrame has cleared running, and does nothing from then on. A
     * requested mode is applied first, which also resets frames and steps. Mode 0 only schedules
     * mode 1, and mode 1 runs the whole simulation and schedules mode 2.
     */
    public final boolean step() {
        if (!this.running) {
            return this.running;
        }

        if (this.frames < 0) {
            this.frames = 0;
        } else {
            ++this.frames;
        }

        if (this.nextState != -1) {
            this.setMode(this.nextState);
        }

        switch(this.mode) {
            case 0:
                this.nextState = 1;
                break;
            case 1:
                this.advance();
                this.markStanding();
                this.nextState = 2;
        }

        return this.running;
    }

    /**
     * Draws one replay frame in mode 2 or 3; in other modes nothing is drawn here.
     */
    public final void animate() {
        switch(this.mode) {
            case 2:
                this.drawLaneReplay();
                return;
            case 3:
                this.animateFrame();
            default:
        }
    }

    /**
     * Setting nextState to -1 stops step from applying the same mode again, and zeroing steps
     * restarts the replay index for the new mode.
     */
    private void setMode(byte newMode) {
        this.mode = newMode;
        this.nextState = -1;
        this.frames = 0;
        this.steps = 0;
    }

    /**
     * In mode 3 this draws the backdrop that animateFrame also redraws each frame; in every other
     * mode it draws the lane backdrop.
     */
    public final void render() {
        if (this.mode == 3) {
            this.drawDeckBackdrop();
        } else {
            this.drawLaneBackdrop();
        }

    }

    /**
     * Tiles lane1Image three times, centred across the screen and resting on top of laneImage.
     * laneImage is drawn twice side by side at the bottom, the second copy through
     * drawImageManipulated.
     */
    public final void drawLaneBackdrop() {
        this.images.loadImagesForPhase(1);
        this.painter.fillScreen(0);
        int laneX = (MainCanvas.instance.screenWidth - this.images.lane1Image.getWidth() * 3) / 2;
        int edgeX = (MainCanvas.instance.screenWidth - this.images.laneImage.getWidth() * 2) / 2;

        for(int i = 0; i < 3; ++i) {
            this.painter.drawImage(this.images.lane1Image, laneX + i * this.images.lane1Image.getWidth(), MainCanvas.instance.screenHeight - this.images.laneImage.getHeight(), 36);
        }

        this.painter.drawImage(this.images.laneImage, edgeX, MainCanvas.instance.screenHeight, 36);
        this.painter.drawImageManipulated(this.images.laneImage, edgeX + this.images.laneImage.getWidth(), MainCanvas.instance.screenHeight, 36, 8192);
    }

    /**
     * Fills a 76-by-100 rectangle centred at the bottom of the screen and places lane2Image on
     * each side of it, each 38 pixels further out than a centred pair would sit.
     */
    private void drawDeckBackdrop() {
        this.images.loadImagesForPhase(0);
        this.painter.fillScreen(0);
        int edgeX = (MainCanvas.instance.screenWidth - this.images.lane2Image.getWidth() * 2) / 2;
        this.painter.fillRect(MainCanvas.instance.centerX - 38, MainCanvas.instance.screenHeight - 100, 76, 100, 16764790);
        this.painter.drawImage(this.images.lane2Image, edgeX - 38, MainCanvas.instance.screenHeight, 36);
        this.painter.drawImageManipulated(this.images.lane2Image, edgeX + 38 + this.images.lane2Image.getWidth(), MainCanvas.instance.screenHeight, 36, 8192);
    }

    /**
     * Replays one recorded runner frame per call, then moves the index on; when drawHistory reports
     * no frame left, mode 3 is requested.
     */
    private void drawLaneReplay() {
        if (!this.runner.drawHistory(this.painter, this.steps++)) {
            this.nextState = 3;
        }

    }

    /**
     * Redraws the backdrop, then each unit's and the ball's trail entry for the current step.
     * running is cleared only when none of them drew anything, and the ball keeps reporting true
     * for 15 steps past its trail, so the last picture is held for that long.
     */
    private void animateFrame() {
        this.drawDeckBackdrop();
        boolean drawn = false;
        int i = 0;

        while(i < 10) {
            drawn |= this.pins[i].drawTrail(this.painter, this.steps);
            ++i;
        }

        if (!(drawn | this.ball.drawFrameAt(this.painter, this.steps))) {
            this.running = false;
        }

        ++this.steps;
    }

    /**
     * Units are laid out in rows of 1, 2, 3 and 4, spaced 20 apart, each row 11 pixels higher.
     * With centre c and height h, unit 0 sits at (c, h-65) and units 1 and 2 at c-10 and c+10 on
     * h-76. Units 3 to 5 sit at c-20, c and c+20 on h-87, and units 6 to 9 at c-30 to c+30 on
     * h-98. A unit with a clear bit is hidden but keeps its slot.
     */
    private void loadRows(short mask) {
        this.placedCount = 0;
        int rowX = this.context.renderer.centerX;
        int y = this.context.renderer.height - 65;
        int x = rowX;

        for(int i = 0; i < 10; ++i) {
            if ((mask >> i & 1) == 1) {
                ++this.placedCount;
                this.pins[i].setVisible(true);
                this.pins[i].start(x, y);
            } else {
                this.pins[i].setVisible(false);
            }

            x += 20;
            // rows of 1, 2, 3 and 4 units, each row starting half a unit further left
            if (i == 0 || i == 2 || i == 5) {
                x = rowX -= 10;
                y -= 11;
            }
        }

    }

    /**
     * Rebuilds the mask and count from scratch, counting only visible units that isIdle reports
     * true for.
     */
    private void markStanding() {
        this.standingCount = 0;
        this.standingMask = 0;
        int i = 0;

        while(i < 10) {
            if (this.pins[i].visible && this.pins[i].isIdle()) {
                this.standingMask |= 1 << i;
                ++this.standingCount;
            }

            ++i;
        }

    }
}
