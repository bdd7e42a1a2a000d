/*
 * Runs one roll of the ball from lane to pins. start places the pins from the mask and resets the
 * ball. update then moves through states 0 to 3, each change queued in pending: state 1 runs the
 * simulation through LayerStack and counts standing pins, state 2 replays the ball's lane path
 * frame by frame through step, and state 3 replays pins and shot until none has anything left to
 * show. update changes states and plays sounds, step does the per-frame drawing, and draw repaints
 * the backdrop for the current state.
 */
package game;

import base.Display2;
import common.GameCore;
import common.ImageBank;
import common.Layout;
import common.ScreenPainter;
import kr.co.dranevel.me.framework.GameCanvas;

import javax.microedition.lcdui.Canvas;

public final class GameScene {
    private GameCore engine;
    private ImageBank images;
    private ScreenPainter painter;
    private LayerStack layers;
    private Track track;
    private Shot shot;
    private Actor[] actors;
    private byte state;
    private byte pending;
    private boolean active;
    private int tick;
    private int frame;
    private byte placedCount;
    private byte standingCount;
    private short mask;
    private short liveMask;

    public GameScene() {
        this.engine = GameCore.getInstance();
        this.images = this.engine.getStage();
        this.painter = this.engine.getWorldMap();
        this.layers = new LayerStack();
        this.track = new Track();
        this.shot = new Shot();
        this.actors = new Actor[10];
        for (int i = 0; i < 10; i++) {
            this.actors[i] = new Actor();
        }
        this.layers.setTrack(this.track);
        this.layers.setShot(this.shot);
        this.layers.setActors(this.actors);
    }

    /**
     * Sets which pins are placed on the next start and clears the counts from the last roll.
     */
    public final void setMask(short bits) {
        this.mask = bits;
        this.liveMask = 0;
        this.placedCount = 0;
        this.standingCount = 0;
    }

    public final void start(int x, int y, int angle, int distance, byte power, int seed) {
        this.active = true;
        this.tick = 0;
        this.frame = 0;
        this.track.reset(x, y, angle, distance, power, seed);
        this.applyMask(this.mask);
        this.setState((byte) 0);
    }

    public final short getMask() {
        return this.mask;
    }

    public final short getLiveMask() {
        return this.liveMask;
    }

    public final byte getTrackState() {
        return (byte) this.track.getState();
    }

    /**
     * Pins placed minus pins still standing, that is, the pins knocked down.
     */
    public final byte getKnockedCount() {
        return (byte) (this.placedCount - this.standingCount);
    }

    public final int getState() {
        return this.state;
    }

    public final boolean onKey(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM5:
                // Only during the lane replay does this key skip ahead to the pin replay; every
                // key is reported as handled.
                switch (this.state) {
                    case 2:
                        this.pending = 3;
                        break;
                    default:
                        break;
                }
                return true;
        }
        return true;
    }

    public final boolean update() {
        if (!this.active) {
            return this.active;
        }
        if (this.tick < 0) {
            this.tick = 0;
        } else {
            this.tick++;
        }

        // A change queued on one update is applied at the top of the next, and the switch below
        // then acts on the new state in that same call, with tick and frame restarted at 0.
        if (this.pending != -1) {
            this.setState(this.pending);
        }
        switch (this.state) {
            case 0:
                this.pending = 1;
                break;
            case 1:
                this.layers.simulate();
                // countLive must follow simulate so the standing count reflects its outcome.
                this.countLive();
                this.pending = 2;
                break;
            case 3:
                // The sound plays on the replay frame equal to the shot's recorded hit index. The
                // id steps up with pins knocked down: 0 to 2 give 8, 3 to 6 give 9, 7 or more give
                // 10.
                if (this.shot.isHit(this.frame)) {
                    int soundId;
                    if (this.getKnockedCount() < 3) {
                        soundId = 8;
                    } else if (this.getKnockedCount() < 7) {
                        soundId = 9;
                    } else {
                        soundId = 10;
                    }
                    this.engine.soundManager.playSound(soundId);
                    break;
                }
                break;
        }
        return this.active;
    }

    public final void step() {
        if (this.state == 2) {
            this.advanceTrack();
        } else if (this.state == 3) {
            this.advanceFall();
        }
    }

    private void setState(byte nextState) {
        switch (nextState) {
            case 2:
                this.engine.soundManager.playSound(7);
                break;
            default:
                break;
        }
        this.state = nextState;
        this.pending = -1;
        this.tick = 0;
        this.frame = 0;
    }

    public final void draw() {
        if (this.state == 3) {
            this.drawScene();
        } else {
            this.drawWithOverlay();
        }
    }

    private void drawFull() {
        int topY = ((GameCanvas) Display2.canvas).screenHeight - this.images.laneImage.getHeight() - this.images.laneBackImage.getHeight();
        int bottomY = ((GameCanvas) Display2.canvas).screenHeight;
        int leftX = ((GameCanvas) Display2.canvas).halfWidth - (this.images.laneImage.getWidth() >> 1);
        int rightX = ((GameCanvas) Display2.canvas).halfWidth + (this.images.laneImage.getWidth() >> 1);
        // Side and top frame images are drawn only inside the top band of height Layout.topHeight,
        // and the clip is then restored to the full canvas so later drawing is not cut off.
        this.painter.setClip(0, 0, ((GameCanvas) Display2.canvas).screenWidth, Layout.topHeight);
        this.painter.drawImage(this.images.leftSideImage, leftX, bottomY, 40);
        this.painter.drawImage(this.images.rightSideImage, rightX, bottomY, 36);
        this.painter.drawImage(this.images.topImage, ((GameCanvas) Display2.canvas).halfWidth, topY, 33);
        this.painter.drawImage(this.images.topCenterImage, ((GameCanvas) Display2.canvas).halfWidth, bottomY, 17);
        this.painter.setClip(0, 0, this.painter.getWidth(), this.painter.getHeight());
    }

    /**
     * Draws the same side frames as drawFull, placed at the top band's height instead of the
     * screen bottom, and without the top images.
     */
    private void drawCompact() {
        int leftX = ((GameCanvas) Display2.canvas).halfWidth - (this.images.laneImage.getWidth() >> 1);
        int rightX = ((GameCanvas) Display2.canvas).halfWidth + (this.images.laneImage.getWidth() >> 1);
        this.painter.setClip(0, 0, ((GameCanvas) Display2.canvas).screenWidth, Layout.topHeight);
        this.painter.drawImage(this.images.leftSideImage, leftX, Layout.topHeight, 40);
        this.painter.drawImage(this.images.rightSideImage, rightX, Layout.topHeight, 36);
        this.painter.setClip(0, 0, this.painter.getWidth(), this.painter.getHeight());
    }

    public final void drawWithOverlay() {
        this.painter.clearScreen(0);
        this.painter.drawImage(this.images.laneBackImage, ((GameCanvas) Display2.canvas).halfWidth, ((GameCanvas) Display2.canvas).screenHeight - this.images.laneImage.getHeight(), 33);
        this.painter.drawImage(this.images.laneImage, ((GameCanvas) Display2.canvas).halfWidth, ((GameCanvas) Display2.canvas).screenHeight, 33);
        // showTopFrame wins when both flags are set; with neither, only the lane is drawn.
        if (Layout.showSideFrame && !Layout.showTopFrame) {
            this.drawCompact();
        } else if (Layout.showTopFrame) {
            this.drawFull();
        }
    }

    public final void drawShifted(int clipX, int clipY, int clipW, int clipH) {
        // Repaints just the given rectangle of both lane images, which erases the previous ball
        // without redrawing the whole lane; the frame images are then drawn again.
        this.painter.drawImageClippedAt(this.images.laneBackImage, ((GameCanvas) Display2.canvas).halfWidth, ((GameCanvas) Display2.canvas).screenHeight - this.images.laneImage.getHeight(), 33, clipX, clipY, clipW, clipH);
        this.painter.drawImageClippedAt(this.images.laneImage, ((GameCanvas) Display2.canvas).halfWidth, ((GameCanvas) Display2.canvas).screenHeight, 33, clipX, clipY, clipW, clipH);
        if (Layout.showSideFrame && !Layout.showTopFrame) {
            this.drawCompact();
        } else if (Layout.showTopFrame) {
            this.drawFull();
        }
    }

    public final void drawScene() {
        // Screens at least 240 wide clear and redraw only the top band, with the deck image fitted
        // to its bottom edge; narrower screens clear the whole map and put the deck at its bottom.
        if (((GameCanvas) Display2.canvas).screenWidth >= 240) {
            this.painter.setClip(0, 0, ((GameCanvas) Display2.canvas).screenWidth, Layout.topHeight);
            this.painter.fillRect(0, 0, ((GameCanvas) Display2.canvas).screenWidth, Layout.topHeight, 0);
            this.painter.drawImage(this.images.deckImage, this.engine.getWorldMap().getCenterX(), Layout.topHeight - this.images.deckImage.getHeight(), 17);
            this.painter.setClip(0, 0, this.engine.getWorldMap().getWidth(), this.engine.getWorldMap().getHeight());
        } else {
            this.painter.fillRect(0, 0, this.engine.getWorldMap().getWidth(), this.engine.getWorldMap().getHeight(), 0);
            this.painter.drawImage(this.images.deckImage, this.engine.getWorldMap().getCenterX(), this.engine.getWorldMap().getHeight() - this.images.deckImage.getHeight(), 17);
        }
    }

    private void advanceTrack() {
        // Repaint the lane under the previous ball position before drawing the next one.
        if (this.frame > 0) {
            // The size tier of the previous entry is used, so the repainted rectangle matches what
            // Track.draw covered: centred on x, starting a quarter height above y.
            short w = this.images.ballFrames[this.track.getHistoryTier(this.frame - 1)].width;
            short h = this.images.ballFrames[this.track.getHistoryTier(this.frame - 1)].height;
            this.drawShifted(this.track.getHistoryX(this.frame - 1) - (w >> 1), this.track.getHistoryY(this.frame - 1) - (h >> 2), w, h);
        }
        // Draws history entry frame and then advances; once it runs past the recorded path, the
        // pin replay is queued.
        if (!this.track.draw(this.painter, this.frame++)) {
            this.pending = 3;
        }
    }

    // Orders the actors by age, highest first.
    private static void sortActors(Actor[] actors) {
        // Each pass swaps any later actor with a higher age into slot i, so after nine passes ages
        // never increase along the array.
        for (int i = 0; i < 9; i++) {
            Actor first = actors[i];
            for (int j = i + 1; j < 10; j++) {
                Actor other;
                if ((other = actors[j]).age > first.age) {
                    actors[i] = other;
                    actors[j] = first;
                    first = other;
                }
            }
        }
    }

    private void advanceFall() {
        this.drawScene();
        boolean anyVisible = false;
        // Sorting reorders this.actors in place every frame, so higher-age actors are drawn first
        // and lower ones on top of them.
        sortActors(this.actors);
        for (int i = 0; i < 10; i++) {
            anyVisible |= this.actors[i].draw(this.painter, this.frame);
        }
        anyVisible |= this.shot.draw(this.painter, this.frame);
        // The scene ends once no pin and not the shot reports anything to draw; the shot keeps
        // reporting for 15 frames past its path.
        if (!anyVisible) {
            this.active = false;
        }
        this.frame++;
    }

    // Lays the actors out in rows of 1, 2, 3 and 4, each row further back; bit i of the mask places actor i.
    private void applyMask(short bits) {
        this.placedCount = 0;
        int centerX = this.engine.getWorldMap().getCenterX();
        int startY = this.engine.getWorldMap().getHeight() - 100;
        int colGap = 14;
        int colStride = 28;
        int rowStep = 21;
        if (Layout.smallScreen) {
            startY = this.engine.getWorldMap().getHeight() - 65;
            colGap = 10;
            colStride = 20;
            rowStep = 11;
        }
        int col = centerX;
        int row = startY;
        // Rows break after actors 0, 2 and 5. Each new row starts colGap further left and rowStep
        // higher: on a large screen with centre c, the second row sits at c-14 and c+14, 121
        // pixels above the bottom. Hidden actors still take up their slot.
        for (int i = 0; i < 10; i++) {
            if ((bits >> i & 0x1) == 1) {
                this.placedCount++;
                this.actors[i].setVisible(true);
                this.actors[i].spawn(col, row);
            } else {
                this.actors[i].setVisible(false);
            }
            col += colStride;
            if (i == 0 || i == 2 || i == 5) {
                centerX -= colGap;
                col = centerX;
                row -= rowStep;
            }
        }
    }

    private void countLive() {
        this.standingCount = 0;
        this.liveMask = 0;
        for (int i = 0; i < 10; i++) {
            // A pin counts as standing when it is visible and still idle (kind 0); it sets bit i
            // of liveMask and is counted in standingCount.
            if (this.actors[i].isVisible() && this.actors[i].isIdle()) {
                this.liveMask |= 1 << i;
                this.standingCount++;
            }
        }
    }

    /**
     * Restores the standing pins from a saved mask without running or replaying a roll, and leaves
     * the scene inactive so update does nothing.
     */
    public final void loadMask(short mask) {
        this.standingCount = 0;
        this.liveMask = 0;
        for (int i = 0; i < 10; i++) {
            if ((mask >> i & 0x1) == 1) {
                this.liveMask |= 1 << i;
                this.standingCount++;
            }
        }
        this.active = false;
    }
}
