/*
 * Simulates the ball's roll down the lane, then replays it. reset sets the start point, aim and
 * curve. Each update call moves the ball one step up the screen, detects a drop into either gutter
 * and appends the position and size tier to fixed 50-slot history arrays; the caller repeats
 * update until it returns false. draw and the getHistory accessors then replay those records by
 * index, so the whole path exists before any of it is shown.
 */
package game;

import common.GameCore;
import common.ImageBank;
import common.Layout;
import common.ScreenPainter;

final class Track {
    private GameCore engine;
    private ImageBank images;
    private int tier;
    private int x;
    private int y;
    private int width;
    private int height;
    private int baseX;
    private int targetY;
    private int stepX;
    private int stepY;
    private byte speed;
    private int range;
    private int rangeStep;
    private int offset;
    private int span;
    private int steps;
    private byte state;
    private int count;
    private int[] tierHistory = new int[50];
    private int[] xHistory = new int[50];
    private int[] yHistory = new int[50];

    public Track() {
        this.engine = GameCore.getInstance();
        this.images = this.engine.getStage();
    }

    public final void reset(int x, int y, int baseX, int targetY, byte speed, int range) {
        this.x = x;
        this.y = y;
        this.baseX = baseX;
        this.targetY = targetY;
        this.speed = speed;
        this.range = range;
        // The vertical step per update grows with speed: speed 5 gives 4 + 30/10 = 7 pixels, and
        // speed 10 gives 10.
        this.stepY = 4 + (speed * 6) / 10;
        this.rangeStep = (Layout.laneTopWidth * range) / Layout.maxSpin;
        this.offset = 0;
        this.span = Layout.laneHeight / 4;
        this.steps = 0;
        this.state = 0;
        updateTier(this.y);
        clearHistory();
    }

    public final int getState() {
        return state;
    }

    public final int getX() {
        return x;
    }

    public final int getEndX() {
        return baseX + offset;
    }

    public final int getSpan() {
        return span;
    }

    public final int getSteps() {
        return steps;
    }

    public final byte getSpeed() {
        return speed;
    }

    public final int getRange() {
        return range;
    }

    public final boolean update() {
        int half;
        // Rolling continues while the point a quarter of the ball's height above y stays below the
        // top of the track band plus one step; once that fails, nothing moves or is recorded.
        if (this.y - (this.height >> 2) > engine.getWorldMap().getHeight() - Layout.trackHeight - this.stepY) {
            if (this.state == 0) {
                this.steps++;
                // The sideways aim offset grows with the square of the step count and reaches 2 *
                // rangeStep when steps equals span; with rangeStep 10 and span 20, step 10 gives
                // 2*10*100/400 = 5.
                this.offset = (((2 * this.rangeStep) * (this.steps * this.steps)) / (this.span * this.span));
                // When the target line is no longer above the next position, the previous stepX is
                // kept, so the ball keeps its last slope.
                if (this.targetY < this.y - this.stepY) {
                    this.stepX = Layout.stepToward(this.x, this.y, this.baseX + this.offset, this.targetY, this.y - this.stepY);
                }
                this.x += this.stepX;
                this.y -= this.stepY;
                updateTier(this.y);
                half = computeWidth(this.y) >> 1;
                // Leaving the lane on either side drops the ball into a gutter.
                if (this.x + 1 < engine.getWorldMap().getCenterX() - half) {
                    this.x = (engine.getWorldMap().getCenterX() - half) - this.width - 2;
                    this.state = 1;
                } else if (this.x - 1 > engine.getWorldMap().getCenterX() + half) {
                    this.x = (engine.getWorldMap().getCenterX() + half) + 2;
                    this.state = 2;
                }
            } else if (this.state == 1) {
                // In a gutter the ball climbs at the same rate, but its x is pinned just outside
                // the lane edge at the current height.
                this.y -= this.stepY;
                updateTier(this.y);
                this.x = (engine.getWorldMap().getCenterX() - (computeWidth(this.y) >> 1)) - (this.width >> 1);
            } else if (this.state == 2) {
                this.y -= this.stepY;
                updateTier(this.y);
                this.x = (engine.getWorldMap().getCenterX() + (computeWidth(this.y) >> 1)) + (this.width >> 1);
            }
            recordPosition();
            return true;
        }
        return false;
    }

    private void updateTier(int y) {
        int tier = tierIndexFor(y);
        if (this.tier != tier) {
            this.tier = tier;
            this.width = this.images.ballFrames[this.tier].width;
            this.height = this.images.ballFrames[this.tier].height;
        }
    }

    private int tierIndexFor(int y) {
        int n = this.images.ballFrames.length;
        // Maps y linearly onto ball frame sizes: the top of the track band gives frame 0 and the
        // bottom of the map gives the last frame. With 5 frames and a 100-pixel band, y 50 pixels
        // above the bottom gives 4*50/100 = 2; values outside the band are clamped.
        int tier = ((n - 1) * (y - (engine.getWorldMap().getHeight() - Layout.trackHeight))) / Layout.trackHeight;
        if (tier < 0) {
            tier = 0;
        } else if (tier >= n) {
            tier = n - 1;
        }
        return tier;
    }

    private int computeWidth(int y) {
        int span = Layout.laneBottomWidth - Layout.laneTopWidth;
        int offset = y - (engine.getWorldMap().getHeight() - Layout.laneHeight);
        // Lane width runs from laneTopWidth at the lane's top edge to laneBottomWidth at the map's
        // bottom; with widths 40 and 120 over 160 pixels, 80 pixels above the bottom gives 40 +
        // 80*80/160 = 80.
        return Layout.laneTopWidth + (offset * span) / Layout.laneHeight;
    }

    private void clearHistory() {
        this.count = 0;
    }

    private void recordPosition() {
        // At most 49 entries are kept; later steps still move the ball but are not recorded.
        if (this.count + 1 >= 50) {
            return;
        }
        this.tierHistory[this.count] = this.tier;
        this.xHistory[this.count] = this.x;
        this.yHistory[this.count] = this.y;
        this.count++;
    }

    public final int getHistoryX(int index) {
        return (index >= 0 && index < this.count) ? this.xHistory[index] : 0;
    }

    public final int getHistoryY(int index) {
        return (index >= 0 && index < this.count) ? this.yHistory[index] : 0;
    }

    public final int getHistoryTier(int index) {
        return (index >= 0 && index < this.count) ? this.tierHistory[index] : 0;
    }

    public final boolean draw(ScreenPainter painter, int index) {
        if (index >= 0 && index < this.count) {
            short srcX = this.images.ballFrames[this.tierHistory[index]].x;
            short srcY = this.images.ballFrames[this.tierHistory[index]].y;
            short srcW = this.images.ballFrames[this.tierHistory[index]].width;
            short srcH = this.images.ballFrames[this.tierHistory[index]].height;
            // The frame is centred on the recorded x with its top a quarter of its height above
            // the recorded y, the same rectangle GameScene repaints before the next frame.
            int left = this.xHistory[index] - (srcW >> 1);
            int top = this.yHistory[index] - (srcH >> 2);
            painter.drawImageClipped(this.images.ballSheet, left, top, 20, srcX, srcY, srcW, srcH);

            return true;
        } else {
            return false;
        }
    }
}
