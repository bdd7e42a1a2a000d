/*
 * Animates one piece through numbered states, each tied to a sequence from the stage's pinMotions
 * bank. It tracks the piece's screen box, a facing among 16 directions and a countdown timer.
 * Collision code calls queueMove, which only stores the request; the next update applies it
 * through setState, steps the frame and clears ready once the piece's middle rises past a line
 * near the viewport bottom. place must run before anything else because it loads the images and
 * the first frame. recordPoint stores image, x and y so draw can replay the path by index.
 */
package game;

import common.GameManager;
import common.GameUtil;
import common.ScreenPainter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Piece {

    private GameManager engine;

    public Piece() {

        engine = GameManager.getInstance();

        // The small-screen layout swaps in a table with smaller steps.
        if (GameUtil.smallScreen) {
            initOffsets();
        }

    }

    // view
    private Image[] images;
    private PinMotionSet sequenceBank;

    // state
    private Sequence sequence;
    private Frame frame;

    private int frameIndex, pendingState;
    /**
     * Values handled: 0 idle, 2 directional run, and 3 and 4 spins with their own sequences. 5, 6
     * and 7 keep whatever sequence was loaded, and Collisions also tests -1 and 1.
     */
    public int state;
    private boolean active, ready;

    // update 
    public byte timer, facing, pendingTimer, pendingFacing, pendingFrame;

    // collision
    public int x, y, width, height, halfWidth, depth, touched;

    // record
    private int pointCount;
    private int[] savedFrames = new int[50];
    private int[] savedX = new int[50];
    private int[] savedY = new int[50];

    // per-direction movement offsets
    int[][] offsets = {
        {0, -2},
        {2, -2},
        {3, -2},
        {3, -1},
        {4, 0},
        {4, 3},
        {4, 4},
        {3, 4},
        {0, 5},
        {-3, 4},
        {-4, 4},
        {-4, 3},
        {-4, 0},
        {-3, -2},
        {-3, -3},
        {-2, -3}
    };

    // initialization
    final void place(int x, int y) {

        images = engine.getStage().pinImages;
        sequenceBank = engine.getStage().pinMotions;

        timer = 0;
        touched = 0;
        state = 0;

        pendingState = -1;

        // On a fresh piece frame is still null, so adjustForFrame leaves x and y alone.
        setState((byte) 0, timer, state, (byte) 0);

        width = images[frame.imageIndex].getWidth();
        height = images[frame.imageIndex].getHeight();
        halfWidth = width >> 1;

        // x and y are the top-left corner, so the given point becomes the image centre.
        this.x = x - (width >> 1);
        this.y = y - (height >> 1);

        resetPoints();

    }

    private void initOffsets() {

        offsets = null;

        // Each row is the x,y step for one of the 16 facings. Row 0 points up, row 4 right, row 8
        // down and row 12 left, so the index turns clockwise on screen.
        offsets = new int[][]{
            {0, -1},
            {2, -1},
            {3, -1},
            {3, -1},
            {3, 0},
            {3, 1},
            {3, 2},
            {2, 2},
            {0, 2},
            {-2, 2},
            {-3, 2},
            {-3, 1},
            {-3, 0},
            {-3, -1},
            {-3, -1},
            {-2, -1}
        };

    }

    // accessors
    public final Frame getFrame() {
        return (frame);
    }

    public final int getBottom() {
        return (y + height);
    }

    public final int getCenterX() {
        return (x + halfWidth);
    }

    public final void setActive(boolean value) {
        active = ready = value;
    }

    public final boolean isActive() {
        return (active);
    }

    public final boolean isReady() {
        return (ready);
    }

    public final boolean isIdle() {

        if (state == 0) {
            return (true);
        }

        return (false);

    }

    public final boolean isBusy() {

        // Busy means out of state 0 with at least 2 timer ticks left, and simulate keeps looping
        // while any ready piece is busy.
        if (!isIdle() && timer >= 2) {
            return (true);
        }

        return (false);

    }

    final void applyOffset() {

        // Only the running states 2, 5, 6 and 7 drift by the facing offset; idle and spinning
        // pieces stay in place.
        if (state == 2 || state == 7 || state == 5 || state == 6) {
            x += offsets[facing][0];
            y += offsets[facing][1];
        }

    }

    final void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    /**
     * Nudges one step along the given direction without changing the stored facing.
     */
    final void shift(byte facing) {

        x += offsets[facing][0];
        y += offsets[facing][1];

    }

    // per frame simulation
    public final void update() {

        // timer stops at 0 and never goes negative.
        if (timer > 0) {
            timer--;
        }

        updateState();
        updateReady();

    }

    private void updateState() {

        // A queued move replaces the current state before any frame is stepped. The queued pendingFacing
        // becomes facing and pendingTimer becomes the new timer.
        if (pendingState != -1) {
            setState(pendingFacing, pendingTimer, pendingState, pendingFrame);
        }

        switch (state) {

            case 0:
            case 2:
            case 5:
            case 6:
            case 7:

                // At the sequence end the frame is not advanced, so the last frame stays shown.
                if (!advanceFrame()) {
                    endAnimation();
                }

                break;

            case 3:

                // Spins advance by half the remaining timer, passed through GameUtil.wrapIndex, so
                // they slow as the timer runs out. For example, timer 6 at frame 3 goes to frame
                // 6.
                if (timer > 0) {
                    setFrame(GameUtil.wrapIndex(frameIndex + (timer >> 1)));
                } else {
                    break;
                }

                break;

            case 4:

                // Same as state 3; falling through into default adds nothing.
                if (timer > 0) {
                    setFrame(GameUtil.wrapIndex(frameIndex + (timer >> 1)));
                } else {
                    break;
                }

            default:
                break;

        }

    }

    private boolean advanceFrame() {

        if (sequence.isPastEnd(frameIndex + 1)) {
            return (false);
        }

        setFrame(frameIndex + 1);

        return (true);

    }

    private void setFrame(int index) {

        frameIndex = index;

        frame = sequence.getFrame(frameIndex);

        // Each frame carries a relative offset, so stepping frames also moves the piece, and the
        // box size follows the new image.
        x += frame.offsetX;
        y += frame.offsetY;

        width = images[frame.imageIndex].getWidth();
        height = images[frame.imageIndex].getHeight();

        halfWidth = width >> 1;

    }

    // state transitions
    public final void queueMove(int facing, int timer, int state) {
        queueMove(facing, timer, state, 0);
    }

    public final void queueMove(int facing, int timer, int state, int startFrame) {

        // facing goes through GameUtil.wrapIndex because callers hand in sums such as facing + 1 or
        // facing - 2.
        this.pendingFacing = (byte) GameUtil.wrapIndex(facing);

        this.pendingTimer = (byte) timer;

        // Nothing changes until the next update, so a later queueMove in the same pass overwrites
        // an earlier one.
        pendingState = state;

        this.pendingFrame = (byte) startFrame;

    }

    // internal
    private void setState(byte facing, byte timer, int state, byte step) {

        // 127 means the state has no sequence of its own
        byte sequenceId = 127;
        // step is the start frame only for states without their own rule; state 2, for example,
        // starts its directional sequence at frame step.
        byte startFrame = step;

        switch (state) {

            case 0:
                sequenceId = 0;
                startFrame = 0;
                break;

            case 2:
                // Directional runs use sequence 1 + facing, one per direction.
                sequenceId = (byte) (1 + facing);
                break;

            case 3:
                sequenceId = 17;
                // Spins start at the frame numbered by facing.
                startFrame = facing;
                break;

            case 4:
                sequenceId = 18;
                startFrame = facing;
                break;

            default:
                break;

        }

        this.state = state;

        // Clearing pendingState makes a queued move apply only once.
        pendingState = -1;

        this.facing = facing;
        this.timer = timer;

        if (sequenceId != 127) {
            // The anchor adjust must run before loadSequence replaces frame. It compares the old
            // frame's anchor with the new one so the piece does not jump.
            adjustForFrame(sequenceId, startFrame);
            loadSequence(sequenceId, startFrame);
        }

    }

    private void endAnimation() {

        switch (state) {

            case 0:
                return;

            case 3:
            case 4:
                loadFrame(0);
                break;

            default:
                break;

        }

    }

    private void loadSequence(byte sequenceId, int frameIndex) {

        sequence = sequenceBank.getSequence(sequenceId);
        loadFrame(frameIndex);

    }

    private void loadFrame(int index) {

        frame = sequence.getFrame(index);
        // frameIndex is set one behind, so the next advanceFrame lands on index and applies that
        // frame's offset and size.
        frameIndex = index - 1;

    }

    private void adjustForFrame(int sequenceId, int frameIndex) {

        if (frame == null) {
            return;
        }

        Frame frame2 = sequenceBank.getSequence(sequenceId).getFrame(frameIndex);

        // Example: old anchor 10 and new anchor 6 move x by +4, so the anchor points line up on
        // screen.
        x += frame.anchorX - frame2.anchorX;
        y += frame.anchorY - frame2.anchorY;

    }

    private void updateReady() {

        // While timer is under 4 the cut-off line is deckHeight above the bottom, otherwise
        // fallHeight. Once cleared, ready is set again only through setActive.
        if (timer < 4) {

            if ((y + (height >> 1)) < (engine.getViewport().getHeight() - GameUtil.deckHeight)) {
                ready = false;
            }

        } else if ((y + (height >> 1)) < (engine.getViewport().getHeight() - GameUtil.fallHeight)) {
            ready = false;
        }

    }

    // record
    private void resetPoints() {
        pointCount = 0;
    }

    public final void recordPoint() {

        // Nothing is recorded before the first frame loads, and at most 49 points are kept.
        if (frame == null || (pointCount + 1) >= 50) {
            return;
        }

        savedFrames[pointCount] = frame.imageIndex;
        savedX[pointCount] = x;
        savedY[pointCount] = y;

        pointCount++;

    }

    // visual
    final boolean draw(ScreenPainter painter, int index) {

        if (!isActive()) {
            return (false);
        }

        boolean success = true;

        // While the piece is still ready, an out-of-range index falls back to the last stored
        // point, which is drawn, but the call returns false; with no point stored nothing is drawn.
        if (index < 0 || index >= pointCount) {

            success = false;

            if (!isReady() || pointCount == 0) {
                return (false);
            } else {
                index = pointCount - 1;
            }

        }

        painter.drawImage(images[savedFrames[index]], savedX[index], savedY[index], Graphics.TOP | Graphics.LEFT);

        return (success);

    }

}
