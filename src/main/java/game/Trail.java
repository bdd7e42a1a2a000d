/*
 * Moves a single marker up the screen and keeps a list of its positions so they can be replayed
 * later. reset sets the start position, aim and mode; each update then moves it up by speed. In
 * mode 0 it steers toward offset plus swing, and once it leaves the lane width at its current y it
 * switches to mode 1 or 2 and follows the left or right edge. It is no longer alive once it rises
 * past a fixed line. recordTrail stores positions and lockTarget remembers one index.
 * drawTrailPoint draws stored point i, and PinSet calls it with its animation step.
 */
package game;

import common.GameImages;
import common.GameManager;
import common.GameUtil;
import common.ScreenPainter;
import common.LaneSegment;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Trail
{
	private GameManager    engine;
	private GameImages      images;
	public  Image         sprite;
	public  LaneSegment  frame;
	public  int       frameIndex;
	public  int                x,      y;
	public  int            width,      height;
	public  int            drawX,  drawY, drawW, drawH;
	/**
	 * speed is pixels moved up per update; offset and top are the x and y the marker steers toward
	 * in mode 0.
	 */
	private int           speed,    offset,    top;
	public  byte             power;
	public  int            spin,      mode;
	private int      swingRange;
	private int           swing,  swingTime;
	private int    swingElapsed;
	public  int          target,      hits;
	private boolean       alive;
	private int      trailCount;
	/**
	 * There are 50 slots, but recordTrail stops at 49 stored points.
	 */
	private int[]    trailX = new int[50], trailY = new int[50];

	public Trail()
	{
		this.engine  = GameManager.getInstance();
		this.images = this.engine.getStage();
	}

	public final void reset(int x, int y, int offset, int top, int swingNum, int swingDen,
		byte power, int spin, int mode)
	{
		this.x       = x;
		this.y       = y;
		this.offset  = offset;
		this.top     = top;
		// power is clamped to at least 4; it is the distance pushed back down when the marker jumps
		// to a lane edge.
		if (power < 4)
			power = 4;
		this.power   = power;
		this.spin = spin;
		this.mode     = mode;

		this.frameIndex = 3;
		this.sprite     = this.images.ballsImage;
		this.frame      = this.images.ballSegments[this.frameIndex];
		this.width      = this.frame.width;
		this.height     = this.frame.height;

		this.speed      = 2;
		// Integer arithmetic throughout. Because speed is fixed at 2, swingTime divides by 8.
		// swingElapsed starts at the fraction swingNum/swingDen of swingTime, so swingDen must not
		// be zero.
		this.swingRange   = GameUtil.deckTopWidth * spin / GameUtil.maxSpin;
		this.swing        = 0;
		this.swingTime    = GameUtil.laneHeight * GameUtil.deckTopWidth / GameUtil.laneTopWidth / (this.speed * 4);
		this.swingElapsed = this.swingTime * swingNum / swingDen;
		this.hits        = 0;

		this.target          = -1;
		this.alive        = true;
		this.resetTrail();
		this.syncDrawn();
	}

	public final boolean isAlive()
	{
		return this.alive;
	}

	/**
	 * Quadratic ease: swing grows from 0 to 2*swingRange as swingElapsed reaches swingTime, then
	 * stays fixed. For example, with range 10, time 4 and elapsed 2 it is 2*10*4/16 = 5. swing
	 * stays 0 until the first call, whatever swingElapsed starts at.
	 */
	public final void swing()
	{
		if (this.swingElapsed < this.swingTime) {
			this.swingElapsed++;
			this.swing = 2 * this.swingRange * (this.swingElapsed * this.swingElapsed) / (this.swingTime * this.swingTime);
		}
	}

	public final void move(int dx)
	{
		this.offset = this.offset + dx;
	}

	public final void update()
	{
		if (this.mode == 0)
		{
			// Steers only while the next step would still be below top. The x change comes from
			// GameUtil.traceLine for the line toward (offset + swing, top).
			if (this.top < this.y - this.speed)
			{
				this.x = this.x + GameUtil.traceLine(this.x,
				                                     this.y,
				                                     this.offset + this.swing,
				                                     this.top,
				                                     this.y
				                                             - this.speed);
			}
			this.y -= this.speed;
			// half is half the lane width at this y, taken from widthAt. Once x falls outside it
			// by more than 1 pixel, the marker is pushed back down by power + 2 and snapped just
			// outside that edge.
			int half = this.widthAt(this.y) >> 1;
			if (this.x + 1 < this.engine.getViewport().getCenterX() - half)
			{
				this.y += this.power + 2;
				this.x = this.engine.getViewport().getCenterX() - half - this.width - 2;
				this.mode   = 1;
			}
			else if (this.x - 1 > this.engine.getViewport().getCenterX() + half)
			{
				this.y += this.power + 2;
				this.x = this.engine.getViewport().getCenterX() + half + 2;
				this.mode   = 2;
			}
		}
		else if (this.mode == 1)
		{
			// Modes 1 and 2 keep the marker 3 pixels plus half its width outside the lane edge at
			// each new y.
			this.y -= this.speed;
			this.x = this.engine.getViewport().getCenterX()
			                  - (this.widthAt(this.y) >> 1)
			                  - 3 - (this.width >> 1);
		}
		else if (this.mode == 2)
		{
			this.y -= this.speed;
			this.x = this.engine.getViewport().getCenterX() + (this.widthAt(this.y) >> 1)
			                  + 3 + (this.width >> 1);
		}
		this.clampBottom();
		this.syncDrawn();
	}

	private void clampBottom()
	{
		// Once the marker's bottom rises above viewport height minus deckHeight, it is pinned to
		// that line and marked not alive. The pin applies on every later update as well.
		if (this.y + this.height < this.engine.getViewport().getHeight()
		          - GameUtil.deckHeight)
		{
			this.y = this.engine.getViewport().getHeight() - GameUtil.deckHeight
			          - this.height;
			this.alive = false;
		}
	}

	private void syncDrawn()
	{
		this.drawX = this.x;
		this.drawY = this.y;
		this.drawW = this.width;
		this.drawH = this.height;
	}

	/**
	 * Linear in y: at viewport height minus deckHeight it returns deckTopWidth, and at the viewport
	 * height it returns deckBottomWidth. For example, dy = deckHeight gives deckTopWidth + (deckBottomWidth -
	 * deckTopWidth).
	 */
	private int widthAt(int y)
	{
		int numerator = GameUtil.deckBottomWidth
		            - GameUtil.deckTopWidth;
		int dy = y - (this.engine.getViewport().getHeight() - GameUtil.deckHeight);
		return GameUtil.deckTopWidth + dy * numerator / GameUtil.deckHeight;
	}

	private void resetTrail()
	{
		this.trailCount = 0;
	}

	public final boolean isTarget(int i)
	{
		if (this.target == i)
			return true;
		else
			return false;
	}

	/**
	 * Only the first call counts. It stores the index the next recordTrail would write to, which
	 * PinSet compares against its animation step.
	 */
	public final void lockTarget()
	{
		if (this.target == -1)
			this.target = this.trailCount;
	}

	public final void recordTrail()
	{
		if (this.trailCount + 1 >= 50)
			return;
		this.trailX[this.trailCount] = this.x;
		this.trailY[this.trailCount] = this.y;
		this.trailCount++;
	}

	public final boolean drawTrailPoint(ScreenPainter painter, int i)
	{
		// Outside the recorded range nothing is drawn, but it keeps returning true until i reaches
		// trailCount + 15. Negative i always returns true.
		if (i < 0 || i >= this.trailCount)
		{
			if (i >= this.trailCount + 15)
				return false;
			return true;
		}
		short srcX = this.frame.x;
		short srcY = this.frame.y;
		short w    = this.frame.width;
		short h    = this.frame.height;
		// The sprite frame is centred on the recorded point.
		int x = this.trailX[i] - (w >> 1);
		int y = this.trailY[i] - (h >> 1);

		painter.drawImageClipped(this.sprite, x, y, Graphics.LEFT | Graphics.TOP, srcX, srcY, w, h);
		return true;
	}
}
