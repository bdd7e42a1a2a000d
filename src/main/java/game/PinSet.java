/*
 * Runs one throw against a rack of ten pieces as a small phase machine. start lays the pieces out
 * from a 10-bit pattern and enters phase 0. Each update applies any queued phase: 0 moves straight
 * to 1, phase 1 runs the Collisions simulation once, records which placed pieces report idle,
 * and moves to 2. During phase 2, advance replays the vehicle's path one step per call until the
 * path ends or key 53 cuts it short. Phase 3 then animates the sorted pieces and the trail until
 * none of them reports anything left to draw, which clears active.
 */
package game;

import base.App;
import common.GameImages;
import common.GameManager;
import common.GameUtil;
import common.ScreenPainter;
import kr.co.dranevel.me.framework.GameCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PinSet
{
	private GameManager     engine;
	private GameImages       images;
	private ScreenPainter graphics;
	private Collisions collisions;
	private Vehicle            path;
	private Trail             tail;
	private Piece[] pieces;
	/**
	 * Phase codes: 0 layout, 1 simulation, 2 path replay, 3 piece animation; nextPhase holds a
	 * queued change, with -1 meaning none.
	 */
	private byte         phase;
	private byte       nextPhase;
	private boolean        active;
	private boolean         drawn;
	/**
	 * phaseTicks counts update calls within the current phase; step counts advance calls and
	 * indexes the path or trail frame being drawn.
	 */
	private int        phaseTicks;
	private int              step;
	/**
	 * placedCount is the number of pieces placed from the pattern and standingCount the number of bits in
	 * standing; getKnocked is their difference.
	 */
	private byte          placedCount;
	private byte         standingCount;
	/**
	 * Bit i of pattern places piece i, and bit i of standing marks piece i as standing; only the low
	 * 10 bits are ever read or set.
	 */
	private short         pattern;
	private short        standing;

	public PinSet()
	{
		this.engine      = GameManager.getInstance();
		this.images     = this.engine.getStage();
		this.graphics    = this.engine.getViewport();
		this.collisions  = new Collisions();
		this.path        = new Vehicle();
		this.tail        = new Trail();
		// Exactly ten pieces; layoutPieces, sortPieces, computeStanding and setStanding all assume
		// the length 10.
		this.pieces      = new Piece[10];

		for (int i = 0; i < 10; i++)
			this.pieces[i] = new Piece();

		// Collisions is given the same vehicle, trail and piece objects, so what its
		// simulation leaves in them is exactly what this class later draws.
		this.collisions.setVehicle(this.path);
		this.collisions.setTrail(this.tail);
		this.collisions.setPieces(this.pieces);
	}

	/**
	 * Clears the previous result; start must follow, because only start lays the pieces out from
	 * the stored pattern.
	 */
	public final void setPattern(short pattern)
	{
		this.pattern  = pattern;
		this.standing = 0;
		this.placedCount   = 0;
		this.standingCount  = 0;
	}

	public final void start(int x, int y, int targetX, int targetY, byte power, int spin)
	{
		this.active     = true;
		this.phaseTicks = 0;
		this.step       = 0;
		this.path.setup(x, y, targetX, targetY, power, spin);
		this.layoutPieces(this.pattern);
		// setPhase also clears nextPhase, so a phase left queued from an earlier throw cannot
		// carry over.
		this.setPhase((byte) 0);
	}

	public final void resetDrawn()
	{
		this.drawn = false;
	}

	public final short getPattern()
	{
		return this.pattern;
	}

	public final short getStanding()
	{
		return this.standing;
	}

	public final byte getGutter()
	{
		return (byte) this.path.getMode();
	}

	/**
	 * Example: a full rack gives placedCount 10, and with 3 pieces standing the result is 7.
	 */
	public final byte getKnocked()
	{
		return (byte) (this.placedCount - this.standingCount);
	}

	public final int getPhase()
	{
		return this.phase;
	}

	public final boolean onKeyPressed(int keyCode)
	{
		// KEY_NUM5 only takes effect during path replay, where it queues phase 3
		// and skips the rest of the path. Every key is reported as handled.
		switch (keyCode)
		{
			case Canvas.KEY_NUM5:
				if (this.phase == 2)
					this.nextPhase = 3;
				break;
		
		}
		return true;
	}

	public final boolean update()
	{
		if (!this.active)
			return this.active;

		// A count that has wrapped to a negative value restarts at zero instead of staying
		// negative.
		if (this.phaseTicks < 0)
			this.phaseTicks = 0;
		else
			this.phaseTicks++;

		// A change queued during the previous tick, by update, stepPath or a key, is applied here
		// before this tick's phase work runs.
		if (this.nextPhase != -1)
			this.setPhase(this.nextPhase);

		if (this.phase == 0)
		{
			this.nextPhase = 1;
		}
		else
		{
			if (this.phase == 1)
			{
				this.collisions.update();
				this.computeStanding();
				this.nextPhase = 2;
			}
			else
			{
				// Plays a sound once, on the animation step equal to the trail's locked target
				// index. The sound depends on the knocked count: under 3 gives 8, 3 to 6 gives
				// 9, and 7 or more gives 10. For example, 5 knocked plays 9.
				if (this.phase == 3 && this.tail.isTarget(this.step))
				{
					int sound;
					if (this.getKnocked() < 3)
						sound = 8;
					else
					{
						if (this.getKnocked() < 7)
							sound = 9;
						else
							sound = 10;
					}
					this.engine.soundPlayer.playSound(sound);
				}
			}
		}
		return this.active;
	}

	/**
	 * Does the drawing work for the current phase; phases 0 and 1 draw nothing here.
	 */
	public final void advance()
	{
		if (this.phase == 2)
			this.stepPath();
		else
		{
			if (this.phase == 3)
				this.updatePieces();
		}
	}

	/**
	 * Every phase change restarts ticks and step and clears drawn, so draw repaints the background
	 * once for the new phase. Only entering phase 2 plays a sound (7).
	 */
	private void setPhase(byte phase)
	{
		switch (phase)
		{
			case 2:
				this.engine.soundPlayer.playSound(7);
				break;
			default:
				break;			
		}
		this.phase     = phase;
		this.nextPhase = -1;
		this.phaseTicks  = 0;
		this.step  = 0;
		this.drawn = false;
	}

	public final void draw()
	{
		// Draws the background only once per phase, until setPhase or resetDrawn clears the flag.
		if (this.drawn)
			return;
		if (this.phase == 3)
			drawBackdrop();
		else
			drawIdle();
		
		this.drawn = true;
	}
	
	private void drawHud()
	{
		// bottomY lies above the lane image by the height of laneAdsImage; leftX and rightX are
		// the lane's outer edges, centred on centerX.
		int bottomY = ((GameCanvas) App.instance).screenHeight - this.images.laneImage.getHeight() - this.images.laneAdsImage.getHeight();
		int y = ((GameCanvas) App.instance).screenHeight;
		int leftX = ((GameCanvas) App.instance).halfWidth - (this.images.laneImage.getWidth() >> 1);
		int rightX = ((GameCanvas) App.instance).halfWidth + (this.images.laneImage.getWidth() >> 1);
		
		this.graphics.setClip(0, 0, ((GameCanvas) App.instance).screenWidth, GameUtil.screenHeight);
		this.graphics.drawImage(this.images.leftImage, leftX, y, Graphics.BOTTOM | Graphics.RIGHT);
		this.graphics.drawImage(this.images.rightImage, rightX, y, Graphics.BOTTOM | Graphics.LEFT);
		this.graphics.drawImage(this.images.topImage, ((GameCanvas) App.instance).halfWidth, bottomY, Graphics.BOTTOM | Graphics.HCENTER);
		this.graphics.drawImage(this.images.bottomImage, ((GameCanvas) App.instance).halfWidth, y, Graphics.TOP | Graphics.HCENTER);
		// Restores a clip covering the whole graphics surface, so later drawing is not limited to
		// the band set above.
		this.graphics.setClip(0, 0, this.graphics.getWidth(), this.graphics.getHeight());
	}

	public final void drawIdle()
	{
		this.graphics.clearScreen(0);
		// The lane image is drawn with its left edge on centerX, then drawMirrored is called at
		// the same anchor to cover the other side.
		this.graphics.drawImage(this.images.laneImage, ((GameCanvas) App.instance).halfWidth,
			((GameCanvas) App.instance).screenHeight - this.images.laneImage.getHeight(),
			Graphics.LEFT | Graphics.TOP);
		this.graphics.drawMirrored(this.images.laneImage, ((GameCanvas) App.instance).halfWidth,
			((GameCanvas) App.instance).screenHeight - this.images.laneImage.getHeight());
		if (GameUtil.fieldsLoaded)
			drawHud();
	}

	/**
	 * Redraws only the w-by-h rectangle at (x, y) from the lane image. stepPath uses it to erase
	 * the ball drawn on the previous step. The source offset is y measured from the lane image's
	 * top edge.
	 */
	public final void redrawLane(int x, int y, int w, int h)
	{
		this.graphics.drawMirroredPart(this.images.laneImage, x + w, y,
		           ((GameCanvas) App.instance).halfWidth - x - w,
		           y - (((GameCanvas) App.instance).screenHeight - this.images.laneImage.getHeight()), w, h);
		this.graphics.drawImageClippedAt(this.images.laneImage, ((GameCanvas) App.instance).halfWidth,
			    ((GameCanvas) App.instance).screenHeight - this.images.laneImage.getHeight(),
			    Graphics.LEFT | Graphics.TOP, x, y, w, h);
		if (GameUtil.fieldsLoaded)
			drawHud();
	}

	public final void drawBackdrop()
	{
		// On screens at least 240 wide the backdrop is bounded by GameUtil.screenHeight, which can
		// differ from the viewport height because GameCanvas shrinks the height in scene mode 4.
		// The clip is then set back to the viewport size.
		if (((GameCanvas) App.instance).screenWidth >= 240)
		{
			this.graphics.setClip(0, 0, ((GameCanvas) App.instance).screenWidth, GameUtil.screenHeight);
			this.graphics.fillRect(0, 0, ((GameCanvas) App.instance).screenWidth, GameUtil.screenHeight, 0);

			this.graphics.drawImage(this.images.lane2Image,
				this.engine.getViewport().getCenterX(),
				GameUtil.screenHeight - this.images.lane2Image.getHeight(),
				Graphics.TOP | Graphics.HCENTER);
			this.graphics.setClip(0, 0, this.engine.getViewport().getWidth(),
			                    this.engine.getViewport().getHeight());
		}
		else
		{
			this.graphics.fillRect(0, 0, this.engine.getViewport().getWidth(),
			                    this.engine.getViewport().getHeight(), 0);
			this.graphics.drawImage(this.images.lane2Image,
				this.engine.getViewport().getCenterX(),
				this.engine.getViewport().getHeight()
				- this.images.lane2Image.getHeight(),
				Graphics.LEFT | Graphics.TOP);
			this.graphics.drawMirrored(this.images.lane2Image,
				this.engine.getViewport().getCenterX(),
				this.engine.getViewport().getHeight()
				- this.images.lane2Image.getHeight());
		}
	}

	private void stepPath()
	{
		// Erases the previous step before drawing the next one. The box is centred on the saved x
		// and starts a quarter of the segment height above the saved y. For example, with w = h =
		// 16 at (100, 50) it erases (92, 46, 16, 16).
		if (this.step > 0)
		{
			short w = this.images.ballSegments[
				this.path.getSavedIndex(this.step - 1)].width;
			short h = this.images.ballSegments[
				this.path.getSavedIndex(this.step - 1)].height;
			int x = this.path.getSavedX(this.step - 1) - (w >> 1);

			this.redrawLane(x, this.path.getSavedY(this.step - 1)
			                                  - (h >> 2), w, h);
		}
		// step is post-incremented; when the vehicle reports there is nothing left to draw, phase
		// 3 is queued for the next update.
		if (!this.path.draw(this.graphics, this.step++))
			this.nextPhase = 3;
	}

	/**
	 * In-place selection sort that puts the largest depth first, so pieces with smaller depth are
	 * drawn later and end up on top. Elements are swapped during the scan, not once per pass.
	 */
	private static void sortPieces(Piece[] array)
	{
		for (int i = 0; i < 9; i++)
		{
			Piece max = array[i];
			for (int j = i + 1; j < 10; j++)
			{
				Piece v;
				if ((v = array[j]).depth > max.depth)
				{
					array[i] = v;
					array[j] = max;
					max = v;
				}
			}
		}
	}

	private void updatePieces()
	{
		// Phase 3 repaints the whole backdrop every frame, not only the changed areas.
		this.drawBackdrop();

		boolean alive = false;
		sortPieces(this.pieces);
		for (int i = 0; i < 10; i++)
			alive |= this.pieces[i].draw(this.graphics, this.step);

		// The trail keeps reporting true for 15 steps past its last recorded point, so the
		// animation always runs at least that long after the trail ends.
		alive |= this.tail.drawTrailPoint(this.graphics, this.step);
		if (!alive)
			this.active = false;
		this.step++;
	}

	/**
	 * Builds a triangle of rows holding 1, 2, 3 and 4 pieces, going up the screen. Each new row
	 * starts rowShift further left and rowHeight higher. On normal screens piece 0 sits at (cx,
	 * h-100), pieces 1-2 at cx-14 and cx+14 on h-121, pieces 3-5 at cx-28, cx and cx+28 on h-142,
	 * and pieces 6-9 at cx-42 up to cx+42 on h-163.
	 */
	private void layoutPieces(short pattern)
	{
		this.placedCount = 0;
		int startX = this.engine.getViewport().getCenterX();
		int startY = this.engine.getViewport().getHeight() - 100;
		int rowShift = 14;
		int spacing = 28;
		int rowHeight = 21;

		if (GameUtil.smallScreen)
		{
			startY = this.engine.getViewport().getHeight() - 65;
			rowShift = 10;
			spacing = 20;
			rowHeight = 11;
		}
		int x = startX;
		int y = startY;
		for (int i = 0; i < 10; i++)
		{
			if ((pattern >> i & 1) == 1)
			{
				this.placedCount++;
				this.pieces[i].setActive(true);
				this.pieces[i].place(x, y);
			}
			else
			{
				this.pieces[i].setActive(false);
			}
			// x advances even for pieces that are not placed, so each index always keeps the same
			// slot in the rack.
			x += spacing;

			// rows of 1, 2, 3 and 4 pins
			if (i == 0 || i == 2 || i == 5)
			{
				x = (startX -= rowShift);
				y -= rowHeight;
			}
		}
	}

	/**
	 * After the simulation, marks each piece that was placed and whose isIdle returns true;
	 * standingCount ends up as the number of bits set.
	 */
	private void computeStanding()
	{
		this.standingCount = 0;
		this.standing      = 0;
		for (int i = 0; i < 10; i++)
		{
			if (this.pieces[i].isActive() && this.pieces[i].isIdle())
			{
				this.standing |= 1 << i;
				this.standingCount++;
			}
		}
	}

	/**
	 * Takes the result from an outside mask instead of from the simulation and ends the throw at
	 * once by clearing active. placedCount is left unchanged, so getKnocked is measured against the
	 * laid-out rack.
	 */
	public final void setStanding(short mask)
	{
		this.standingCount = 0;
		this.standing      = 0;
		for (int i = 0; i < 10; i++)
		{
			if ((mask >> i & 1) == 1)
			{
				this.standing |= 1 << i;
				this.standingCount++;
			}
		}
		this.active = false;
	}
}
