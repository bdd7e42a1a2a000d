/*
 * Simulates a ball sprite rising from the viewport bottom. Each step moves it up by speed while x
 * bends toward a target whose drift grows with the square of the step count. Its size frame is
 * picked from ballSegments by height. Once it leaves a centre band whose width computeWidth
 * derives from y, it locks just outside that band's left edge (mode 1) or right edge (mode 2).
 * setup must precede advance, and every step records a position so draw can replay the path by
 * index.
 */
package game;

import common.GameImages;
import common.GameManager;
import common.GameUtil;
import common.ScreenPainter;

import javax.microedition.lcdui.Graphics;

final class Vehicle {

    private GameManager engine;

    private GameImages images;

    private int tableIndex, x, y, width, height;
    private int baseX, startY, stepX;

    private int speed;
    private byte power;
    private int spin, driftRange, drift, driftSteps, count;
    private byte mode;

    private int pointCount;
    private int[] savedIndices = new int[50];
    private int[] savedX = new int[50];
    private int[] savedY = new int[50];

    public Vehicle() {

        engine = GameManager.getInstance();
        images = engine.getStage();

    }

    // configuration
    public final void setup(int x, int y, int baseX, int startY, byte power, int spin) {

        this.x = x;
        this.y = y;

        this.baseX = baseX;
        this.startY = startY;

        this.power = power;
        this.spin = spin;

        // Speed grows with power in integer steps: power 0 gives 4, and power 5 gives 4 + 30/10 =
        // 7.
        speed = 4 + ((power * 6) / 10);

        driftRange = (GameUtil.laneTopWidth * spin) / GameUtil.maxSpin;
        drift = 0;

        // driftSteps is the divisor in the drift formula, so laneHeight must be at least 4 to keep it
        // nonzero.
        driftSteps = GameUtil.laneHeight / 4;

        count = 0;

        mode = 0;

        // Picks the size frame for the starting y before any step.
        updateTable(y);

        resetPoints();

    }

    // accessors
    public final int getMode() {
        return (mode);
    }

    public final int getX() {
        return (x);
    }

    public final int getDrawX() {
        return (baseX + drift);
    }

    public final int getDriftSteps() {
        return (driftSteps);
    }

    public final int getCount() {
        return (count);
    }

    public final byte getPower() {
        return (power);
    }

    public final int getSpin() {
        return (spin);
    }

    // simulation entry
    public final boolean advance() {

        // Steps continue only while the ball's upper quarter is still below the line trackHeight +
        // speed above the bottom. Returning false ends the loop in Collisions.update.
        if ((y - (height >> 2)) > (engine.getViewport().getHeight() - GameUtil.trackHeight - speed)) {

            if (mode == 0) {

                count++;

                // Example: driftRange 10, count 3 and driftSteps 2 give drift = 2*10*9/4 = 45.
                drift = (2 * driftRange * (count * count)) / (driftSteps * driftSteps);

                // stepX is recomputed only while startY is still above the next y. After that, the
                // last stepX keeps being applied.
                if (startY < (y - speed)) {
                    stepX = GameUtil.traceLine(x, y, baseX + drift, startY,
                            y - speed);
                }

                x += stepX;
                y -= speed;

                updateTable(y);

                int half = computeWidth(y) >> 1;

                if ((x + 1) < (engine.getViewport().getCenterX() - half)) {

                    // Leaving the band on the left parks the ball just outside its left edge and
                    // switches to mode 1. The right side mirrors this with mode 2.
                    x = (engine.getViewport().getCenterX() - half) - width - 2;
                    mode = 1;

                } else if ((x - 1) > (engine.getViewport().getCenterX() + half)) {

                    x = (engine.getViewport().getCenterX() + half) + 2;
                    mode = 2;

                }

            } else if (mode == 1) {

                y -= speed;

                updateTable(y);

                // In the edge modes x only follows the band edge as its width changes with y.
                x = (engine.getViewport().getCenterX() - (computeWidth(y) >> 1)) - (width
                        >> 1);

            } else if (mode == 2) {

                y -= speed;


                updateTable(y);

                x = (engine.getViewport().getCenterX() + (computeWidth(y) >> 1)) + (width
                        >> 1);

            }

            recordPoint();

            return (true);

        }

        return (false);

    }

    private void updateTable(int y) {

        int index = computeIndex(y);

        if (tableIndex != index) {

            tableIndex = index;
            width = images.ballSegments[tableIndex].width;
            height = images.ballSegments[tableIndex].height;

        }

    }

    private int computeIndex(int y) {

        int count = images.ballSegments.length;

        // Maps y linearly onto segment indices across the last trackHeight pixels above the bottom,
        // then clamps. Example: 5 segments, trackHeight 40 and y 20 above the bottom give 4*20/40 =
        // 2.
        int index = ((count - 1) * (y - (engine.getViewport().getHeight() - GameUtil.trackHeight)))
                / GameUtil.trackHeight;

        if (index < 0) {
            index = 0;
        } else if (index >= count) {
            index = count - 1;
        }

        return (index);

    }

    private int computeWidth(int y) {

        int range = GameUtil.laneBottomWidth - GameUtil.laneTopWidth;
        // norm is y measured from laneHeight above the bottom. At that line the result is
        // laneTopWidth, and it changes by range for each laneHeight of y.
        int norm = y - (engine.getViewport().getHeight() - GameUtil.laneHeight);

        return (GameUtil.laneTopWidth + ((norm * range) / GameUtil.laneHeight));

    }

    // record
    private void resetPoints() {
        pointCount = 0;
    }

    private void recordPoint() {

        // At most 49 points are stored; later steps are dropped.
        if ((pointCount + 1) >= 50) {
            return;
        }

        savedIndices[pointCount] = tableIndex;
        savedX[pointCount] = x;
        savedY[pointCount] = y;
        pointCount++;

    }

    public final int getSavedX(int index) {
        // Out-of-range indices read as 0 rather than throwing.
        return ((index < 0 || index >= pointCount) ? 0 : savedX[index]);
    }

    public final int getSavedY(int index) {
        return ((index < 0 || index >= pointCount) ? 0 : savedY[index]);
    }

    public final int getSavedIndex(int index) {
        return ((index < 0 || index >= pointCount) ? 0 : savedIndices[index]);
    }

    // visual
    public final boolean draw(ScreenPainter painter, int index) {

        if (index < 0 || index >= pointCount) {
            return (false);
        }

        short sx = images.ballSegments[savedIndices[index]].x;
        short sy = images.ballSegments[savedIndices[index]].y;
        short seg_w = images.ballSegments[savedIndices[index]].width;
        short seg_h = images.ballSegments[savedIndices[index]].height;

        // Centres the segment on the saved x, with its top a quarter of its height above saved y,
        // matching the height >> 2 test in advance.
        int dx = savedX[index] - (seg_w >> 1);
        int dy = savedY[index] - (seg_h >> 2);

        painter.drawImageClipped(images.ballsImage, dx, dy, Graphics.TOP | Graphics.LEFT, sx, sy, seg_w, seg_h);

        return (true);

    }

}
