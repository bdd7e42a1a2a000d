/*
 * Moves the ball during the simulation in ThrowSimulator and keeps its trail for replay. launch resets it.
 * Each tick, fly works out a horizontal step toward an aim that slides sideways along a curve, and
 * move is then called repeatedly, going one pixel up per call. Leaving the band around centerX
 * whose width bandWidthAt gives puts the ball in phase 1 or 2, where it follows that band's edge.
 * Rising to 100 pixels above the bottom ends the flight by clearing alive.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class DeckBall {
    private GameManager context = GameManager.getInstance();
    private GameAssets images;
    public Image image;
    public SpriteData frame;
    public int posX;
    public int posY;
    public int frameWidth;
    public int frameHeight;
    /**
     * Extra pixels added to posX, one per phase-0 move, until appliedDrift catches up with it;
     * pushAway adds to it.
     */
    public int drift;
    private int scale;
    private int aimX;
    private int aimY;
    public byte speed;
    public int curve;
    public int phase;
    private int arcHeight;
    private int arcOffset;
    private int arcSteps;
    private int arcT;
    private int appliedDrift;
    /**
     * Trail index of the first hit, or -1 before any hit since launch.
     */
    public int firstHitIndex;
    /**
     * Bit i is set when unit i has been hit this tick; ThrowSimulator clears it every tick.
     */
    public int hitMask;
    public int targetDistance;
    public int stepDelta;
    public int movedDistance;
    public boolean alive;
    private int trailCount;
    private int[] trailX;
    private int[] trailY;

    public DeckBall() {
        this.trailX = new int[50];
        this.trailY = new int[50];
        this.images = this.context.images;
    }

    public final void launch(int posX, int posY, int aimX, int aimY, int elapsed, int rampLength, byte speed, int curve, int phase) {
        this.posX = posX;
        this.posY = posY;
        this.aimX = aimX;
        this.aimY = aimY;
        this.speed = speed;
        this.curve = curve;
        this.phase = phase;
        this.image = this.images.ballsImage;
        this.frame = this.images.ballData[3];
        this.frameWidth = this.frame.width;
        this.frameHeight = this.frame.height;
        this.scale = 1;
        // arcHeight grows with curve, so curve 7 gives 75. arcSteps is 310 / 4 = 77 with scale
        // 1, and arcT starts at the fraction of the curve given by elapsed over rampLength.
        this.arcHeight = 75 * curve / 7;
        this.arcOffset = 0;
        this.arcSteps = 310 / (this.scale << 2);
        this.arcT = this.arcSteps * elapsed / rampLength;
        this.hitMask = 0;
        this.firstHitIndex = -1;
        this.drift = 0;
        this.appliedDrift = 0;
        this.trailCount = 0;
        this.alive = true;
    }

    /**
     * The aim shifts by 2·arcHeight·t²/arcSteps², so arcHeight 75 gives 36 at t 38 and 150 at t
     * 77. The target distance is refreshed only while the aim is more than one speed step above
     * the ball; otherwise the last one is reused. stepDelta adds one pixel away from zero: a
     * distance of 10 at speed 3 gives 4, and -10 gives -4.
     */
    public final void fly() {
        if (this.arcT < this.arcSteps) {
            ++this.arcT;
            this.arcOffset = 2 * this.arcHeight * (this.arcT * this.arcT) / (this.arcSteps * this.arcSteps);
        }

        if (this.aimY < this.posY - this.scale * this.speed) {
            this.targetDistance = GameUtil.interpolate(this.posX, this.posY, this.aimX + this.arcOffset, this.aimY, this.posY - this.scale * this.speed);
        }

        if (this.speed <= 0) {
            this.speed = 1;
        }

        if (this.targetDistance < 0) {
            this.targetDistance *= -1;
            this.stepDelta = this.targetDistance / this.speed * -1 - 1;
            this.targetDistance *= -1;
        } else if (this.targetDistance > 0) {
            this.stepDelta = this.targetDistance / this.speed + 1;
        } else if (this.targetDistance == 0) {
            this.stepDelta = 0;
        }

        this.movedDistance = 0;
    }

    public final void move() {
        if (this.phase == 0) {
            this.posX += this.stepDelta;
            this.posY -= this.scale;
            if (this.drift < 0) {
                if (this.appliedDrift > this.drift) {
                    --this.appliedDrift;
                    --this.posX;
                }
            } else if (this.drift > 0 && this.appliedDrift < this.drift) {
                ++this.appliedDrift;
                ++this.posX;
            }

            // The last step is cut short so that movedDistance lands on targetDistance instead of
            // passing it.
            this.movedDistance += this.stepDelta;
            if (this.targetDistance < 0) {
                if (this.movedDistance + this.stepDelta <= this.targetDistance) {
                    this.stepDelta = this.targetDistance - this.movedDistance;
                }
            } else if (this.targetDistance > 0 && this.movedDistance + this.stepDelta >= this.targetDistance) {
                this.stepDelta = this.targetDistance - this.movedDistance;
            }

            // The band is 75 wide at height-100 and widens by 24 per 100 pixels below that,
            // reaching 99 at the bottom edge.
            int half = this.bandWidthAt(this.posY) >> 1;
            if (this.posX + 1 < this.context.renderer.centerX - half) {
                this.posY += this.speed + 2;
                this.posX = this.context.renderer.centerX - half - this.frameWidth - 2;
                this.phase = 1;
            } else if (this.posX - 1 > this.context.renderer.centerX + half) {
                this.posY += this.speed + 2;
                this.posX = this.context.renderer.centerX + half + 2;
                this.phase = 2;
            }
        } else if (this.phase == 1) {
            this.posY -= this.scale;
            this.posX = this.context.renderer.centerX - (this.bandWidthAt(this.posY) >> 1) - 3 - (this.frameWidth >> 1);
        } else if (this.phase == 2) {
            this.posY -= this.scale;
            this.posX = this.context.renderer.centerX + (this.bandWidthAt(this.posY) >> 1) + 3 + (this.frameWidth >> 1);
        }

        this.clampY();
    }

    /**
     * Ends the flight once the ball's bottom edge rises past 100 pixels above the screen bottom,
     * leaving the ball resting on that line.
     */
    private void clampY() {
        if (this.posY + this.frameHeight < this.context.renderer.height - 100) {
            this.posY = this.context.renderer.height - 100 - this.frameHeight;
            this.alive = false;
        }
    }

    private int bandWidthAt(int y) {
        return 75 + (y - (this.context.renderer.height - 100)) * 24 / 100;
    }

    public final void markFirstHit() {
        if (this.firstHitIndex == -1) {
            this.firstHitIndex = this.trailCount;
        }

    }

    public final void recordTrail() {
        // Keeps at most 49 positions; later ones are dropped.
        if (this.trailCount + 1 >= 50) {
            return;
        }

        this.trailX[this.trailCount] = this.posX;
        this.trailY[this.trailCount] = this.posY;
        ++this.trailCount;
    }

    /**
     * Past the end of the trail it draws nothing but returns true for 15 more indexes, which keeps
     * animateFrame's replay running for that long.
     */
    public final boolean drawFrameAt(GfxContext g, int index) {
        if (index >= 0 && index < this.trailCount) {
            short srcX = this.frame.srcX;
            short srcY = this.frame.srcY;
            short width = this.frame.width;
            short height = this.frame.height;
            int x = this.trailX[index] - (width >> 1);
            int y = this.trailY[index] - (height >> 1);
            g.drawRegion(this.image, x, y, 20, srcX, srcY, width, height);
            return true;
        } else {
            return index < this.trailCount + 15;
        }
    }
}
