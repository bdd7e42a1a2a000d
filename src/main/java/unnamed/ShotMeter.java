/*
 * Runs a four-step shot input. In step 0, keys 4 and 6 move the ball across 13 aim positions. Key
 * 5 then moves on through a wobble step (1), a power step (2) and a swing step (3), and step 4
 * ends the meter. onKey only records pendingAction; update applies it on the next frame once any
 * delay has passed, then runs the held-key repeat and advances the oscillator for the current
 * step. draw picks which layers to paint by step. reset must be called before update does
 * anything, because active starts false and step starts at 0.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class ShotMeter
{/*
 * 조준 위치, 흔들림, 파워 게이지를 입력에 따라 갱신하고 그리는 클래스
 */
    public ShotMeter()
    {
       // Offsets from (originX, originY), read at row 6 + swingOffset for swing values from -6 to
       // 6.
       origin = new int[][] {
            {
                -24, 7
            }, {
                -21, 7
            }, {
                -17, 4
            }, {
                -13, 3
            }, {
                -9, 2
            }, {
                -5, 1
            }, {
                0, 0
            }, {
                5, 1
            }, {
                9, 2
            }, {
                13, 3
            }, {
                17, 4
            }, {
                21, 7
            }, {
                24, 7
            }
        };
       // Offsets from (centerX, centerY), read at row 6 + aim; x steps by 9 from -54 to 54 and y
       // is always 0.
       target = new int[][] {
            {
                -54, 0
            }, {
                -45, 0
            }, {
                -36, 0
            }, {
                -27, 0
            }, {
                -18, 0
            }, {
                -9, 0
            }, {
                0, 0
            }, {
                9, 0
            }, {
                18, 0
            }, {
                27, 0
            }, {
                36, 0
            }, {
                45, 0
            }, {
                54, 0
            }
        };
        game = GameManager.getInstance();
        images = game.images;
        renderer = game.renderer;
        originX = renderer.centerX;
        originY = renderer.height - 61;
        centerX = renderer.centerX;
        centerY = renderer.height;
        aimOffset = 0;
        powerLevel = 0;
        swingOffset = 0;
        wobble = 0;
        frame = 0;
        updatePower();
    }
    private void updatePower()
    {
        // Turns a level from 0 to 10 into a percentage; for example, level 0 gives power 0.
        power = (powerLevel * 100) / 10;
    }
    public final void reset()
    {
        // power moves 15 per update in step 2, so a run from 0 reaches the 100 clamp after 7
        // updates (105 clamped).
        step = 15;
        updatePower();
        aimOffset = 0;
        active = true;
        // pendingAction 0 makes the next update call setState(0), which resets the hold and delay
        // fields.
        pendingAction = 0;
    }
    public final byte getPower()
    {
        computePower();
        return powerLevel;
    }
    private void computePower()
    {
        // Converts power back to a level from 0 to 10, with a floor of 4. Examples: 100 gives 10,
        // 45 gives 4, and 30 gives 3, raised to 4.
        powerLevel = (byte)(power * 10 / 100);
        if(powerLevel < 4)
            powerLevel = 4;
    }
    public final int getTargetX(int aim)
    {
        return centerX + target[6 + aim][0];
    }
    public final int getTargetY(int aim)
    {
        return centerY + target[6 + aim][1];
    }
    /**
     * Extends the line from the swing point (swing) through the target (aim) to y = getGroundY()
     * and returns its x. dy lies between 54 and 61, so it is never 0. For example aim=6, swing=0:
     * swingX=cx, dx=54, dy=61, rise=26, giving cx - 1404/61 = cx - 23.
     */
    public final int computeTrajectoryX(int aim, int swing)
    {
        int swingX = originX + origin[6 + swing][0];
        int swingY = originY + origin[6 + swing][1];
        int dx = getTargetX(aim) - swingX;
        int dy = getTargetY(aim) - swingY;
        int groundY = renderer.height - 87;
        int rise = swingY - groundY;
        return swingX - (dx * rise) / dy;
    }
    public final int getGroundY()
    {
        return renderer.height - 87;
    }
    public final boolean startHold(int key)
    {
        // holdCount 0 makes the key fire on the next update; it repeats once holdCount passes 5.
        holdCount = 0;
        actionKey = key;
        return true;
    }
    public final boolean markReleased()
    {
        // holdCount -1 means no hold is in progress. Otherwise held tells update to end the repeat
        // after its current step.
        if(holdCount == -1)
            return false;
        held = true;
        return false;
    }
    /**
     * Returns true for frames calls, then false once and resets. With frames=0 it never waits.
     */
    private boolean waitFrames(int frames)
    {
        // Example with frames 1: the first call returns true, the second returns false and resets
        // the counter.
        if(counter < frames)
        {
            counter++;
            return true;
        } else
        {
            counter = 0;
            return false;
        }
    }
    public final boolean update()
    {
        if(!active)
            return active;
        // While delay frames remain, nothing else runs, not even a pending step change.
        if(advanceDelay())
            return active;
        // The pending step is applied before the key repeat, so a repeated key in this same update
        // already sees the new step.
        if(pendingAction != -1)
            setState(pendingAction);
        if(holdCount != -1)
        {
            // Fires on the first update of a hold, skips while holdCount is 1 to 5, then fires
            // every update from holdCount 6 on.
            if(holdCount == 0 || holdCount > 5)
                onKey(actionKey);
            holdCount++;
            if(held)
            {
                holdCount = -1;
                held = false;
            }
        }
        // frame wraps back to 0 after 120, so it stays within byte range.
        frame++;
        if(frame > 120)
            frame = 0;
        switch(state)
        {
        case 1:
            // wobble counts to plus or minus 7 and is stepped back by 2 at once, so after each
            // update it lies between -6 and 6, keeping index 7 + wobble inside the 15-row marker
            // tables.
            if(reversing)
            {
                if(++wobble >= 7)
                {
                    wobble -= 2;
                    reversing = false;
                }
            } else
            if(--wobble <= -7)
            {
                wobble += 2;
                reversing = true;
            }
            break;

        case 2:
            if(reversing)
            {
                // power climbs by step to 100 and falls back to 0, clamped at both ends, and keeps
                // bouncing until key 5 is pressed.
                if(power < 100)
                    power += step;
                if(power >= 100)
                {
                    power = 100;
                    reversing = false;
                }
            } else
            {
                if(power > 0)
                    power -= step;
                if(power <= 0)
                {
                    power = 0;
                    reversing = true;
                }
            }
            break;

        case 3:
            if(reversing)
            {
                if(++swingOffset >= 7)
                {
                    swingOffset -= 2;
                    reversing = false;
                }
            } else
            if(--swingOffset <= -7)
            {
                swingOffset += 2;
                reversing = true;
            }
            break;
        }
        return active;
    }

    public final void draw()
    {
        switch(state)
        {
        // Only step 0 passes true; in every other step drawBall draws nothing.
        case 0:
            drawBall(true);
            break;

        case 1:
            drawAimUI();
            break;

        case 2:
            drawPowerBar();
            break;

        case 3:
        case 4:
            drawAll();
            break;
        }
    }

    public final void drawBackground()
    {
        images.loadImagesForPhase(1);
        renderer.fillScreen(0);
        // Three copies of lane1Image are centred horizontally and placed with their bottom edge at
        // the top of laneImage.
        int laneX = (MainCanvas.instance.width - images.lane1Image.getWidth() * 3) / 2;
        int edgeX = (MainCanvas.instance.width - images.laneImage.getWidth() * 2) / 2;
        for(int k = 0; k < 3; k++)
            renderer.drawImage(images.lane1Image, laneX + k * images.lane1Image.getWidth(), MainCanvas.instance.height - images.laneImage.getHeight(), 36);

        renderer.drawImage(images.laneImage, edgeX, MainCanvas.instance.height, 36);
        // The second laneImage copy is placed directly to the right of the first.
        renderer.drawImageManipulated(images.laneImage, edgeX + images.laneImage.getWidth(), MainCanvas.instance.height, 36, 8192);
    }

    public final void drawAll()
    {
        drawBall(false);
        drawAimUI();
        drawPowerBar();
        // The cursor marks the current swing point from the origin table.
        drawCursor(originX + origin[6 + swingOffset][0], originY + origin[6 + swingOffset][1]);
    }
    private boolean advanceDelay()
    {
        // delay is set by setState; it is 0 in every step except step 3.
        return waitFrames(delay);
    }
    
    //조준 문구, 공, 흔들림 표시 점들을 그린다.
    private void drawAimUI()
    {
        int ballX = centerX + target[6 + aimOffset][0];
        int ballY = renderer.height - 27;
        drawBall(false);
        String label = TextBank.getWord(53).toUpperCase();
        int labelWidth = GfxContext.measureText((byte)0, label);
        byte margin = 5;
        // Centres the label over the ball and then keeps it at least 5 pixels from either screen
        // edge.
        int labelX = ballX - (labelWidth >> 1);
        if(labelX < margin)
            labelX = margin;
        else
        if(labelX + labelWidth + margin > MainCanvas.instance.width)
            labelX = (MainCanvas.instance.width - labelWidth) - margin;
        renderer.fillFrame(labelX - 2, (ballY - GfxContext.lineHeight((byte)0)) - 5, labelWidth + 4, GfxContext.lineHeight((byte)0), 15790320);
        renderer.drawTextLine(label, labelX, (ballY - GfxContext.lineHeight((byte)0)) - 3, (byte)0, 20);
        renderer.drawRegion(images.ballsImage, ballX - (images.ballData[9].width >> 1), ballY, 20, 91, 0, images.ballData[9].width, images.ballData[9].height);
        // Each marker is read at row 7 + wobble of its own table, so the three dots move together
        // as wobble changes.
        int ax = ballX + markerOffsetsA[7 + wobble][0];
        int ay = ballY + 5 + markerOffsetsA[7 + wobble][1];
        renderer.fillRect(ax - 2, ay - 2, 4, 4, 0);
        int bx = (ballX - 4) + markerOffsetsB[7 + wobble][0];
        int by = (ballY + 18) + markerOffsetsB[7 + wobble][1];
        renderer.fillRect(bx - 1, by - 1, 2, 2, 0);
        int cx = (ballX + 4) + markerOffsetsC[7 + wobble][0];
        int cy = (ballY + 18) + markerOffsetsC[7 + wobble][1];
        renderer.fillRect(cx - 1, cy - 1, 2, 2, 0);
    }
    private void drawPowerBar()
    {
        drawBall(false);
        drawAimUI();
        // On screens taller than 128 the bar shifts down by half the extra height; for example, a
        // height of 208 shifts it by 40. The translate at the end undoes this so later drawing is
        // not offset.
        if(renderer.height - 128 > 0)
            renderer.translate(0, renderer.height - 128 >> 1);
        byte barWidth = 9;
        int barHeight = 97;
        byte barX = 2;
        byte labelX = 13;
        // fillHeight runs from 0 to 95. For example, power 60 gives 57, drawn from y 52 down to
        // the bottom of the outline.
        int fillHeight = (95 * power) / 100;
        renderer.fillRect(barX + 9, 13, barWidth, barHeight, 0);
        renderer.fillRect(barX + 10, (110 - fillHeight) - 1, barWidth - 2, fillHeight, 16736768);
        String label = TextBank.getWord(52).toUpperCase();
        int rowHeight = GfxContext.lineHeight((byte)1);
        for(int l = 0; l < label.length(); l++)
        {
            // Draws the label vertically, one character per text row.
            renderer.drawTextLine(label.substring(l, l + 1), labelX, 25 + l * rowHeight, (byte)1, 20);
        }

        if(renderer.height - 128 > 0)
            renderer.translate(0, -(renderer.height - 128 >> 1));
    }
    private void setState(byte newState)
    {
        int newDelay = 0;
        switch(newState)
        {
        case 0:
            newDelay = 0;
            break;

        case 1:
            wobble = 0;
            newDelay = 0;
            reversing = false;
            break;

        case 2:
            powerLevel = 0;
            updatePower();
            newDelay = 0;
            reversing = true;
            break;

        case 3:
            swingOffset = 0;
            computePower();
            // Levels 5 to 10 give a delay of 0; only level 4 gives (10 - 4) / 6 = 1 frame.
            newDelay = (10 - powerLevel) / 6;
            reversing = false;
            break;

        case 4:
            // Step 4 leaves delay at 0 and clears active, so update returns false from then on.
            active = false;
            break;
        }
        delay = newDelay;
        state = newState;
        pendingAction = -1;
        frame = 0;
        // Ending any hold here keeps a key held from the previous step from firing again in the
        // new one.
        holdCount = -1;
        held = false;
    }
    private boolean onKey(int key)
    {
        // Key 5 plays the sound in every step, including those where it changes nothing.
        if(key == Canvas.KEY_NUM5)
            game.sound.playSound();
        switch(state)
        {
        case 0:
            switch(key)
            {
            case Canvas.KEY_NUM4:
                // Aim is clamped to -6 through 6, matching the 13 rows of the target table.
                if(aimOffset > -6)
                    aimOffset--;
                break;

            case Canvas.KEY_NUM6:
                if(aimOffset < 6)
                    aimOffset++;
                break;

            case Canvas.KEY_NUM5:
                pendingAction = 1;
                break;
            }
            break;

        case 1:
            switch(key)
            {
            case Canvas.KEY_NUM5:
                pendingAction = 2;
                break;
            }
            break;

        case 2:
            switch(key)
            {
            case Canvas.KEY_NUM5:
                pendingAction = 3;
                break;
            }
            break;

        case 3:
            switch(key)
            {
            case Canvas.KEY_NUM5:
                pendingAction = 4;
                break;
            }
            break;
        }
        return true;
    }
    private void drawCursor(int x, int y)
    {
        renderer.drawImage(images.arrowsImage, x - 5, y - 12, 20);
    }
    private void drawBall(boolean visible)
    {
        int x = centerX + target[6 + aimOffset][0];
        int y = centerY + target[6 + aimOffset][1];
        if(visible)
        {
            int left = x - (images.ballData[9].width >> 1);
            int top = y - (images.ballData[9].height + 4);
            renderer.drawRegion(images.ballsImage, left, top, 20, 91, 0, images.ballData[9].width, images.ballData[9].height);
        }
    }
    private int origin[][];
    private int target[][];
    private int originX;
    private int originY;
    private int centerX;
    private int centerY;
    public int aimOffset;
    private byte powerLevel;
    public int swingOffset;
    public int wobble;
    private boolean reversing;
    private int step;
    private byte frame;
    private int power;
    private int delay;
    private int counter;
    private int actionKey;
    private boolean active;
    private byte pendingAction;
    private byte state;
    private int holdCount;
    private boolean held;
    private GameManager game;
    private GameAssets images;
    private GfxContext renderer;
    private int markerOffsetsA[][] = {
        {
            -8, 6
        }, {
            -8, 5
        }, {
            -7, 4
        }, {
            -6, 3
        }, {
            -4, 2
        }, {
            -2, 1
        }, {
            -1, 0
        }, {
            0, 0
        }, {
            1, 0
        }, {
            2, 1
        }, {
            4, 2
        }, {
            6, 3
        }, {
            7, 4
        }, {
            8, 5
        }, {
            8, 6
        }
    };
    private int markerOffsetsB[][] = {
        {
            10, -5
        }, {
            10, -4
        }, {
            9, -4
        }, {
            7, -3
        }, {
            5, -2
        }, {
            3, -1
        }, {
            2, -1
        }, {
            0, 0
        }, {
            0, -1
        }, {
            -1, -2
        }, {
            -2, -5
        }, {
            -3, -7
        }, {
            -4, -9
        }, {
            -4, -10
        }, {
            -5, -10
        }
    };
    private int markerOffsetsC[][] = {
        {
            5, -10
        }, {
            4, -10
        }, {
            4, -9
        }, {
            3, -7
        }, {
            2, -5
        }, {
            1, -2
        }, {
            0, -1
        }, {
            0, 0
        }, {
            -2, -1
        }, {
            -3, -1
        }, {
            -5, -2
        }, {
            -7, -3
        }, {
            -9, -4
        }, {
            -10, -4
        }, {
            -10, -5
        }
    };
}
