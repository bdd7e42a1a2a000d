/*
 * Animates and replays one pin. spawn centres it on a given point with the idle animation. setPose
 * only queues a direction, phase, kind and start frame, which the next tick applies through
 * setState before stepping frames; tick also counts phase down and clears wasVisible once the pin
 * rises past a height limit. recordPosition, driven from outside, fills 50-slot arrays that draw
 * replays by index, and draw keeps the last pose once the records run out.
 */
package game;

import common.GameCore;
import common.Layout;
import common.ScreenPainter;

import javax.microedition.lcdui.Image;

final class Actor {
    private GameCore engine;
    private Image[] frames;
    private FrameTable table;
    private FrameSet frameSet;
    private Frame current;
    private int frameIndex;
    private int pendingKind;
    public int kind;
    private boolean visible;
    private boolean wasVisible;
    public byte phase;
    public byte facing;
    public byte pendingPhase;
    public byte pendingFacing;
    public byte pendingFrame;
    public int x;
    public int y;
    public int width;
    public int height;
    public int halfWidth;
    public int age;
    public int timer;
    private int recordCount;
    private int[] historyFrames = new int[50];
    private int[] historyX = new int[50];
    private int[] historyY = new int[50];
    /**
     * Per-direction displacement table, indexed by facing or by a direction byte; on small
     * screens initOffsets swaps in a table with shorter moves.
     */
    int[][] offsets = new int[][]{{0, -2}, {2, -2}, {3, -2}, {3, -1}, {4, 0}, {4, 3}, {4, 4}, {3, 4}, {0, 5}, {-3, 4}, {-4, 4}, {-4, 3}, {-4, 0}, {-3, -2}, {-3, -3}, {-2, -3}};

    public Actor() {
        this.engine = GameCore.getInstance();
        if (Layout.smallScreen) {
            this.initOffsets();
        }

    }

    final void spawn(int centerX, int centerY) {
        this.frames = this.engine.getStage().pinImages;
        this.table = this.engine.getStage().pinAnimations;
        this.phase = 0;
        this.timer = 0;
        this.kind = 0;
        this.pendingKind = -1;
        this.setState((byte) 0, this.phase, this.kind, (byte) 0);
        // setState has already run, so any anchor shift it made is overwritten here when the first
        // frame is centred on the given point.
        this.width = this.frames[this.current.imageIndex].getWidth();
        this.height = this.frames[this.current.imageIndex].getHeight();
        this.halfWidth = this.width >> 1;
        this.x = centerX - (this.width >> 1);
        this.y = centerY - (this.height >> 1);
        this.resetRecords();
    }

    private void initOffsets() {
        this.offsets = null;
        this.offsets = new int[][]{{0, -1}, {2, -1}, {3, -1}, {3, -1}, {3, 0}, {3, 1}, {3, 2}, {2, 2}, {0, 2}, {-2, 2}, {-3, 2}, {-3, 1}, {-3, 0}, {-3, -1}, {-3, -1}, {-2, -1}};
    }

    public final Frame getCurrent() {
        return this.current;
    }

    public final int getBottom() {
        return this.y + this.height;
    }

    public final int getCenterX() {
        return this.x + this.halfWidth;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        this.wasVisible = this.visible;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final boolean wasVisible() {
        return this.wasVisible;
    }

    public final boolean isIdle() {
        return this.kind == 0 ? true : false;
    }

    public final boolean isAirborne() {
        // A pin counts as airborne only while it is not idle and phase is still 2 or more; phase
        // drops by one every tick.
        return !this.isIdle() && this.phase >= 2 ? true : false;
    }

    final void nudge() {
        // Only kinds 2, 5, 6 and 7 drift; kinds 0, 3 and 4 stay put.
        if (this.kind == 2 || this.kind == 7 || this.kind == 5 || this.kind == 6) {
            this.x += this.offsets[this.facing][0];
            this.y += this.offsets[this.facing][1];
        }

    }

    final void move(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    final void nudgeBy(byte direction) {
        this.x += this.offsets[direction][0];
        this.y += this.offsets[direction][1];
    }

    public final void tick() {
        if (this.phase > 0) {
            --this.phase;
        }

        this.updateState();
        this.checkLanding();
    }

    private void updateState() {
        // A pose queued by setPose takes effect here, one tick after it was requested.
        if (this.pendingKind != -1) {
            this.setState(this.pendingFacing, this.pendingPhase, this.pendingKind, this.pendingFrame);
        }

        switch (this.kind) {
            case 0:
            case 2:
            case 5:
            case 6:
            case 7:
                // Frame-sequence kinds step one frame per tick, and at the end of their set reset
                // leaves them on the last frame.
                if (!this.advance()) {
                    this.reset();
                }
                break;
            case 3:
                // Spin kinds jump ahead by half the remaining phase each tick, and the jumps build
                // on frameIndex, so the spin slows as phase counts down: phase 6 moves three
                // frames and phase 1 none.
                if (this.phase > 0) {
                    this.setFrame(Layout.wrapIndex(this.frameIndex + (this.phase >> 1)));
                }

                return;
            case 4:
                if (this.phase > 0) {
                    this.setFrame(Layout.wrapIndex(this.frameIndex + (this.phase >> 1)));
                }
        }

    }

    private boolean advance() {
        if (this.frameSet.isPastEnd(this.frameIndex + 1)) {
            return false;
        } else {
            this.setFrame(this.frameIndex + 1);
            return true;
        }
    }

    private void setFrame(int index) {
        this.frameIndex = index;
        this.current = this.frameSet.getFrame(index);
        this.x += this.current.dx;
        this.y += this.current.dy;
        this.width = this.frames[this.current.imageIndex].getWidth();
        this.height = this.frames[this.current.imageIndex].getHeight();
        this.halfWidth = this.width >> 1;
    }

    public final void setPose(int direction, int nextPhase, int nextKind) {
        this.setPose(direction, nextPhase, nextKind, 0);
    }

    public final void setPose(int direction, int nextPhase, int nextKind, int frame) {
        this.pendingFacing = (byte) Layout.wrapIndex(direction);
        this.pendingPhase = (byte) nextPhase;
        this.pendingKind = nextKind;
        this.pendingFrame = (byte) frame;
    }

    private void setState(byte direction, byte nextPhase, int nextKind, byte frame) {
        // 127 means the kind has no animation set of its own.
        byte setId = 127;
        byte frameId = frame;
        switch (nextKind) {
            case 0:
                setId = 0;
                frameId = 0;
                break;
            case 2:
                // Kind 2 takes one set per direction, starting at set 1, so direction 3 gives set
                // 4; it starts at the given frame.
                setId = (byte) (1 + direction);
                break;
            case 3:
                setId = 17;
                // Spin kinds share one set each (17 or 18) and start at the frame that matches the
                // direction.
                frameId = direction;
                break;
            case 4:
                setId = 18;
                frameId = direction;
        }

        this.kind = nextKind;
        this.pendingKind = -1;
        this.facing = direction;
        this.phase = nextPhase;
        // Kinds without a set of their own keep the current frame set and frame and change only
        // kind and phase.
        if (setId != 127) {
            // alignAnchor has to run before loadState, while current still holds the outgoing
            // frame.
            this.alignAnchor(setId, frameId);
            this.loadState(setId, frameId);
        }

    }

    private void reset() {
        switch (this.kind) {
            case 0:
                return;
            case 3:
            case 4:
                this.loadFrame(0);
            default:
        }
    }

    private void loadState(byte setId, int frame) {
        this.frameSet = this.table.getSet(setId);
        this.loadFrame(frame);
    }

    private void loadFrame(int frame) {
        this.current = this.frameSet.getFrame(frame);
        // frameIndex is left one short, so the next advance lands on the requested frame through
        // setFrame, which applies its dx/dy and refreshes the size.
        this.frameIndex = frame - 1;
    }

    // Shifts the position so the anchor of the new frame lands where the current one was.
    private void alignAnchor(int setId, int frame) {
        if (this.current == null) {
            return;
        }

        Frame next = this.table.getSet(setId).getFrame(frame);
        this.x += this.current.anchorX - next.anchorX;
        this.y += this.current.anchorY - next.anchorY;
    }

    private void checkLanding() {
        if (this.phase < 4) {
            // Before phase 4 the limit is the deck height, and from phase 4 on it is fallHeight.
            // Crossing it only clears wasVisible, so draw stops showing the last pose once the
            // records run out.
            if (this.y + (this.height >> 1) < this.engine.getWorldMap().getHeight() - Layout.deckHeight) {
                this.wasVisible = false;
            }
        } else if (this.y + (this.height >> 1) < this.engine.getWorldMap().getHeight() - Layout.fallHeight) {
            this.wasVisible = false;
        }

    }

    private void resetRecords() {
        this.recordCount = 0;
    }

    public final void recordPosition() {
        if (this.current == null) {
            return;
        }

        // At most 49 positions are kept.
        if (this.recordCount + 1 >= 50) {
            return;
        }

        this.historyFrames[this.recordCount] = this.current.imageIndex;
        this.historyX[this.recordCount] = this.x;
        this.historyY[this.recordCount] = this.y;
        this.recordCount++;
    }

    final boolean draw(ScreenPainter g, int index) {
        if (!this.isVisible()) {
            return false;
        } else {
            boolean recorded = true;
            // Past the recorded range, a pin still flagged wasVisible is drawn in its last
            // recorded pose but reports false, so on its own it does not keep the replay going.
            if (index < 0 || index >= this.recordCount) {
                recorded = false;
                if (!this.wasVisible() || this.recordCount == 0) {
                    return false;
                }
                index = this.recordCount - 1;
            }

            g.drawImage(this.frames[this.historyFrames[index]], this.historyX[index], this.historyY[index], 20);
            return recorded;
        }
    }
}
