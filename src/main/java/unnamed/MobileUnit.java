/*
 * Animates one sprite from the pin images: its state picks an animation group in pinMotions, each
 * tick steps to the next record, and each record's offsets move the top-left x and y. State
 * changes are queued and applied on the next tick, shifting the sprite so its anchor point stays
 * in place across groups. recordTrail and drawTrail store and replay up to 49 past frames and
 * positions. start must run before tick, since it loads the images and the first group.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MobileUnit {
   private GameManager game = GameManager.getInstance();
   private Image[] frames;
   private AnimationSet anim;
   private RecordList group;
   public Record part;
   private int frameIdx;
   private int queuedState;
   public int state;
   public boolean visible;
   public boolean onScreen;
   public byte stateTime;
   public byte facing;
   public byte queuedTime;
   public byte queuedDirection;
   public byte queuedFrame;
   public int x;
   public int y;
   public int frameW;
   public int frameH;
   public int halfW;
   public int contactMask;
   private int trailCount;
   private int[] trailFrame = new int[50];
   private int[] trailX = new int[50];
   private int[] trailY = new int[50];
   /**
    * One x, y step for each of 16 directions; direction 4 moves 3 px right and 0 down.
    */
   public final int[][] moveOffsets = new int[][]{{0, -1}, {2, -1}, {3, -1}, {3, -1}, {3, 0}, {3, 1}, {3, 2}, {2, 2}, {0, 2}, {-2, 2}, {-3, 2}, {-3, 1}, {-3, 0}, {-3, -1}, {-3, -1}, {-2, -1}};

   /**
    * The top-left is set so the first frame is centered on the given point; while part is still
    * null, applyOffset skips the anchor shift.
    */
   public final void start(int centerX, int centerY) {
      this.frames = this.game.images.pinImages;
      this.anim = this.game.images.pinMotions;
      this.stateTime = 0;
      this.contactMask = 0;
      this.state = 0;
      this.queuedState = -1;
      this.setState((byte)0, this.stateTime, this.state, (byte)0);
      this.frameW = this.game.images.pinData[this.part.frameIndex].width;
      this.frameH = this.game.images.pinData[this.part.frameIndex].height;
      this.halfW = this.frameW >> 1;
      this.x = centerX - (this.frameW >> 1);
      this.y = centerY - (this.frameH >> 1);
      this.trailCount = 0;
   }

   public final int bottom() {
      return this.y + this.frameH;
   }

   public final int centerX() {
      return this.x + this.halfW;
   }

   public final void setVisible(boolean visible) {
      this.visible = visible;
      this.onScreen = visible;
   }

   public final boolean isIdle() {
      if(this.state == 0) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean isMoving() {
      if(!this.isIdle() && this.stateTime >= 2) {
         return true;
      } else {
         return false;
      }
   }

   public final void stepDir() {
      if(this.state == 2 || this.state == 7 || this.state == 5 || this.state == 6) {
         this.x += this.moveOffsets[this.facing][0];
         this.y += this.moveOffsets[this.facing][1];
      }
   }

   public final void shift(int dx, int dy) {
      this.x += dx;
      this.y += dy;
   }

   public final void moveByDir(byte direction) {
      this.x += this.moveOffsets[direction][0];
      this.y += this.moveOffsets[direction][1];
   }

   /**
    * The timer drops before the queued state is applied, so a newly queued time starts counting
    * down on the following tick.
    */
   public final void tick() {
      if(this.stateTime > 0) {
         --this.stateTime;
      }

      this.updateAnim();
      this.clampToView();
   }

   private void updateAnim() {
      if(this.queuedState != -1) {
         // apply the queued state change
         this.setState(this.queuedDirection, this.queuedTime, this.queuedState, this.queuedFrame);
      }

      switch(this.state) {
         case 0:
         case 2:
         case 5:
         case 6:
         case 7:
            // With no next record in the group, the current record stays shown; resetAnim changes
            // only states 3 and 4.
            if(!this.tryAdvance()) {
               this.resetAnim();
               return;
            }
            break;
         case 3:
         case 4:
            if(this.stateTime > 0) {
               // The index jumps ahead by half the remaining time, passed through
               // GameUtil.wrapIndex, so the steps shrink as the timer runs down; with 7 ticks left
               // it moves by 3.
               this.enterFrame(GameUtil.wrapIndex(this.frameIdx + (this.stateTime >> 1)));
            }
            break;
         default:
            break;
      }
   }

   private boolean tryAdvance() {
      if(this.group.isBeyond(this.frameIdx + 1)) {
         return false;
      } else {
         this.enterFrame(this.frameIdx + 1);
         return true;
      }
   }

   private void enterFrame(int index) {
      this.frameIdx = index;
      this.part = this.group.getItem(index);
      this.x += this.part.offsetX;
      this.y += this.part.offsetY;
      this.frameW = this.game.images.pinData[this.part.frameIndex].width;
      this.frameH = this.game.images.pinData[this.part.frameIndex].height;
      this.halfW = this.frameW >> 1;
   }

   public final void setAction(int direction, int time, int newState) {
      this.setActionEx(direction, time, newState, 0);
   }

   /**
    * Only stores the change; tick applies it through setState.
    */
   public final void setActionEx(int direction, int time, int newState, int startFrame) {
      this.queuedDirection = (byte)GameUtil.wrapIndex(direction);
      this.queuedTime = (byte)time;
      this.queuedState = newState;
      this.queuedFrame = (byte)startFrame;
   }

   /**
    * State 0 restarts group 0 at frame 0, state 2 uses group 1 plus the direction, and states 3
    * and 4 use groups 17 and 18 starting at the frame equal to the direction. Other states keep
    * the current group.
    */
   private void setState(byte direction, byte time, int newState, byte startFrame) {
      // 127 marks a state without its own animation group
      byte groupIndex = 127;
      byte frame = startFrame;
      switch(newState) {
         case 0:
            groupIndex = 0;
            frame = 0;
            break;
         case 2:
            groupIndex = (byte)(1 + direction);
            break;
         case 3:
            groupIndex = 17;
            frame = direction;
            break;
         case 4:
            groupIndex = 18;
            frame = direction;
            break;
         default:
            break;
      }

      this.state = newState;
      this.queuedState = -1;
      this.facing = direction;
      this.stateTime = time;
      if(groupIndex != 127) {
         // The anchor shift must read the old part before loadPart replaces it.
         this.applyOffset(groupIndex, frame);
         this.loadPart(groupIndex, frame);
      }
   }

   private void resetAnim() {
      switch(this.state) {
         case 3:
         case 4:
            this.setFrame(0);
            break;
         default:
            break;
      }
   }

   private void loadPart(byte groupIndex, int frame) {
      this.group = this.anim.group(groupIndex);
      this.setFrame(frame);
   }

   private void setFrame(int frame) {
      this.part = this.group.getItem(frame);
      // One before the frame, so the next tryAdvance enters this frame and applies its offsets.
      this.frameIdx = frame - 1;
   }

   /**
    * An old anchorX of 5 and a new one of 3 add 2 to x, keeping the anchor on the same screen
    * point.
    */
   private void applyOffset(int groupIndex, int frame) {
      if(this.part != null) {
         Record next = this.anim.group(groupIndex).getItem(frame);
         this.x += this.part.anchorX - next.anchorX;
         this.y += this.part.anchorY - next.anchorY;
      }
   }

   /**
    * Only clears onScreen, when the vertical center rises above renderer height minus 100 with
    * fewer than 4 ticks left, or minus 120 otherwise; a height of 208 gives 108 and 88.
    */
   private void clampToView() {
      if(this.stateTime < 4) {
         if(this.y + (this.frameH >> 1) < this.game.renderer.height - 100) {
            this.onScreen = false;
            return;
         }
      } else if(this.y + (this.frameH >> 1) < this.game.renderer.height - 120) {
         this.onScreen = false;
      }
   }

   public final void recordTrail() {
      if(this.part != null && this.trailCount + 1 < 50) {
         this.trailFrame[this.trailCount] = this.part.frameIndex;
         this.trailX[this.trailCount] = this.x;
         this.trailY[this.trailCount] = this.y;
         ++this.trailCount;
      }
   }

   /**
    * An index out of range draws the latest entry instead, if one exists and the sprite is on
    * screen, and returns false; true means the entry at index was drawn.
    */
   public final boolean drawTrail(GfxContext target, int index) {
      if(!this.visible) {
         return false;
      }

      boolean recorded = true;
      if(index < 0 || index >= this.trailCount) {
         recorded = false;
         if(!this.onScreen || this.trailCount == 0) {
            return false;
         }

         index = this.trailCount - 1;
      }

      short srcX = this.game.images.pinData[this.trailFrame[index]].srcX;
      short srcY = this.game.images.pinData[this.trailFrame[index]].srcY;
      short width = this.game.images.pinData[this.trailFrame[index]].width;
      short height = this.game.images.pinData[this.trailFrame[index]].height;
      target.drawRegion(this.frames[0], this.trailX[index], this.trailY[index], 20, srcX, srcY, width, height);
      return recorded;
   }
}
