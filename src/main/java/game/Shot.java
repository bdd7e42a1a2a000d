/*
 * Simulates the ball's path across the pin deck, then replays it. launch sets position, aim and
 * curve state and continues the curve from where the lane roll left it. advance moves the ball one
 * step, accelerate bends the curve, recordPosition appends to a 50-slot history and claimHit marks
 * the first strike, all driven from outside. active turns false once the ball passes the deck's
 * far edge, and draw replays the history by index for GameScene's pin replay.
 */
package game;

import common.FrameRect;
import common.GameCore;
import common.ImageBank;
import common.Layout;
import common.ScreenPainter;

import javax.microedition.lcdui.Image;

final class Shot {
    private GameCore engine;
    private ImageBank images;
    public Image image;
    public FrameRect frame;
    public int frameIndex;
    public int x;
    public int y;
    public int width;
    public int height;
    public int drawX;
    public int drawY;
    public int drawW;
    public int drawH;
    public int minHeight;
    public int speed;
    public int phase;
    public int hitId;
    public int hitMask;
    private int step;
    private int offsetX;
    private int targetY;
    private int gravity;
    private int drift;
    private int stepCount;
    private int tick;
    private boolean active;
    private int recordCount;
    private int[] historyX = new int[50];
    private int[] historyY = new int[50];

    public Shot() {
        this.engine = GameCore.getInstance();
        this.images = this.engine.getStage();
    }

    public final void launch(int x, int y, int offsetX, int targetY, int elapsed, int total, byte minHeight, int speed, int phase) {
        this.x = x;
        this.y = y;
        this.offsetX = offsetX;
        this.targetY = targetY;
        // A gutter drop pushes the ball back by minHeight + 2, so by at least 6 pixels.
        if (minHeight < 4) {
            minHeight = 4;
        }

        this.minHeight = minHeight;
        this.speed = speed;
        this.phase = phase;
        this.frameIndex = 3;
        this.image = this.images.ballSheet;
        this.frame = this.images.ballFrames[this.frameIndex];
        this.width = this.frame.width;
        this.height = this.frame.height;
        this.step = 2;
        // gravity scales the deck width by speed against Layout.maxSpin; drift reaches 2 * gravity
        // at the last curve step.
        this.gravity = Layout.deckTopWidth * speed / Layout.maxSpin;
        this.drift = 0;
        // The number of curve steps across the deck is the lane height scaled by the deck-to-lane
        // width ratio, divided by 8 (step 2 times 4).
        this.stepCount = Layout.laneHeight * Layout.deckTopWidth / Layout.laneTopWidth / (this.step * 4);
        // The curve starts partway in, in proportion to how far the lane roll got: stepCount 20
        // with elapsed 5 of total 10 starts at tick 10.
        this.tick = this.stepCount * elapsed / total;
        this.hitMask = 0;
        this.hitId = -1;
        this.active = true;
        this.reset();
        this.syncDraw();
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void accelerate() {
        if (this.tick < this.stepCount) {
            ++this.tick;
            // Drift grows with the square of tick: gravity 6, stepCount 20 and tick 10 give
            // 2*6*100/400 = 3.
            this.drift = 2 * this.gravity * (this.tick * this.tick) / (this.stepCount * this.stepCount);
        }

    }

    public final void shift(int dx) {
        this.offsetX += dx;
    }

    public final void advance() {
        if (this.phase == 0) {
            // The sideways step is recomputed only while the target line lies above the next
            // position; otherwise x stays as it is.
            if (this.targetY < this.y - this.step) {
                this.x += Layout.stepToward(this.x, this.y, this.offsetX + this.drift, this.targetY, this.y - this.step);
            }

            this.y -= this.step;
            int half = this.computeWidth(this.y) >> 1;
            if (this.x + 1 < this.engine.getWorldMap().getCenterX() - half) {
                // Leaving the deck on either side drops the ball back by minHeight + 2 and pins it
                // just outside that edge for the rest of its travel.
                this.y += this.minHeight + 2;
                this.x = this.engine.getWorldMap().getCenterX() - half - this.width - 2;
                this.phase = 1;
            } else if (this.x - 1 > this.engine.getWorldMap().getCenterX() + half) {
                this.y += this.minHeight + 2;
                this.x = this.engine.getWorldMap().getCenterX() + half + 2;
                this.phase = 2;
            }
        } else if (this.phase == 1) {
            this.y -= this.step;
            this.x = this.engine.getWorldMap().getCenterX() - (this.computeWidth(this.y) >> 1) - 3 - (this.width >> 1);
        } else if (this.phase == 2) {
            this.y -= this.step;
            this.x = this.engine.getWorldMap().getCenterX() + (this.computeWidth(this.y) >> 1) + 3 + (this.width >> 1);
        }

        this.clampBottom();
        this.syncDraw();
    }

    private void clampBottom() {
        // Once the ball's bottom edge rises above the top of the deck band, the ball is held there
        // and deactivated.
        if (this.y + this.height < this.engine.getWorldMap().getHeight() - Layout.deckHeight) {
            this.y = this.engine.getWorldMap().getHeight() - Layout.deckHeight - this.height;
            this.active = false;
        }

    }

    private void syncDraw() {
        this.drawX = this.x;
        this.drawY = this.y;
        this.drawW = this.width;
        this.drawH = this.height;
    }

    private int computeWidth(int y) {
        // Deck width runs from deckTopWidth at the band's top to deckBottomWidth at the map's
        // bottom; callers halve it to get the distance from centre to edge.
        int span = Layout.deckBottomWidth - Layout.deckTopWidth;
        int offset = y - (this.engine.getWorldMap().getHeight() - Layout.deckHeight);
        return Layout.deckTopWidth + offset * span / Layout.deckHeight;
    }

    private void reset() {
        this.recordCount = 0;
    }

    public final boolean isHit(int index) {
        return this.hitId == index ? true : false;
    }

    public final void claimHit() {
        // Only the first hit is kept: hitId becomes the index that the next recordPosition will
        // fill, and GameScene plays the crash sound on that replay frame.
        if (this.hitId == -1) {
            this.hitId = this.recordCount;
        }

    }

    public final void recordPosition() {
        if (this.recordCount + 1 >= 50) {
            return;
        }

        this.historyX[this.recordCount] = this.x;
        this.historyY[this.recordCount] = this.y;
        this.recordCount++;
    }

    // Keeps reporting true for 15 frames after the last recorded position.
    public final boolean draw(ScreenPainter g, int index) {
        if (index >= 0 && index < this.recordCount) {
            short srcX = this.frame.x;
            short srcY = this.frame.y;
            short srcW = this.frame.width;
            short srcH = this.frame.height;
            int left = this.historyX[index] - (srcW >> 1);
            // The ball is centred on the recorded point, unlike Track, which draws it a quarter of
            // its height above.
            int top = this.historyY[index] - (srcH >> 1);
            g.drawImageClipped(this.image, left, top, 20, srcX, srcY, srcW, srcH);

            return true;
        } else {
            return index < this.recordCount + 15;
        }
    }
}
