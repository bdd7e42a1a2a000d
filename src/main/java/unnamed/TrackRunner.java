/*
 * Moves a sprite from the balls image up the lane one step per advance call, easing x toward a
 * target that drifts further sideways each step. The image segment and lane width both follow from
 * y. Crossing a lane edge switches to a gutter mode that follows that edge. Each position is
 * stored for drawHistory, and start must run first.
 */
package unnamed;

public final class TrackRunner {
   private GameManager game = GameManager.getInstance();
   private GameAssets images;
   private int segment;
   public int x;
   private int y;
   private int frameWidth;
   private int segHeight;
   private int baseX;
   private int targetY;
   private int offset;
   private int step;
   public byte speed;
   public int curve;
   private int maxDrift;
   private int drift;
   public int rampLength;
   public int elapsed;
   public byte mode;
   private int historyCount;
   private int[] segHist = new int[50];
   private int[] xHist = new int[50];
   private int[] yHist = new int[50];

   public TrackRunner() {
      this.images = this.game.images;
   }

   public final void start(int x, int y, int baseX, int targetY, byte speed, int curve) {
      this.x = x;
      this.y = y;
      this.baseX = baseX;
      this.targetY = targetY;
      this.speed = speed;
      this.curve = curve;
      // Speed 5 gives a step of 2 + 20 / 10 = 4 px per advance.
      this.step = 2 + speed * 4 / 10;
      // For example, curve 7 gives a maximum drift of 21.
      this.maxDrift = 21 * curve / 7;
      this.drift = 0;
      this.rampLength = 43;
      this.elapsed = 0;
      this.mode = 0;
      this.historyCount = 0;
      this.setSegment(this.y);
   }

   public final int currentX() {
      return this.baseX + this.drift;
   }

   public final boolean advance() {
      // Advancing stops, returning false, once y less a quarter of the segment height is no longer
      // greater than renderer height - 78 - step.
      if(this.y - (this.segHeight >> 2) > this.game.renderer.height - 78 - this.step) {
         if(this.mode == 0) {
            ++this.elapsed;
            // The drift grows with elapsed squared: with maxDrift 21 and rampLength 43, elapsed 10
            // gives 4200 / 1849 = 2 and elapsed 43 gives 42.
            this.drift = 2 * this.maxDrift * (this.elapsed * this.elapsed) / (this.rampLength * this.rampLength);
            if(this.targetY < this.y - this.step) {
               // Recomputed only while the target row is more than one step above; after that the
               // last offset is reused.
               this.offset = GameUtil.interpolate(this.x, this.y, this.baseX + this.drift, this.targetY, this.y - this.step);
            }

            this.x += this.offset;
            this.y -= this.step;
            this.setSegment(this.y);
            int halfLane = depthScale(this.y) >> 1;
            // leaving the lane sends the runner into the left or right gutter
            if(this.x + 1 < this.game.renderer.centerX - halfLane) {
               this.x = this.game.renderer.centerX - halfLane - this.frameWidth - 2;
               this.mode = 1;
            } else if(this.x - 1 > this.game.renderer.centerX + halfLane) {
               this.x = this.game.renderer.centerX + halfLane + 2;
               this.mode = 2;
            }
         } else if(this.mode == 1) {
            this.y -= this.step;
            this.setSegment(this.y);
            // In a gutter the sprite's center sits half a frame width outside the lane edge at the
            // new row.
            this.x = this.game.renderer.centerX - (depthScale(this.y) >> 1) - (this.frameWidth >> 1);
         } else if(this.mode == 2) {
            this.y -= this.step;
            this.setSegment(this.y);
            this.x = this.game.renderer.centerX + (depthScale(this.y) >> 1) + (this.frameWidth >> 1);
         }

         this.recordHistory();
         return true;
      } else {
         return false;
      }
   }

   private void setSegment(int y) {
      int index = this.segmentAt(y);
      if(this.segment != index) {
         this.segment = index;
         this.frameWidth = this.images.ballData[this.segment].width;
         this.segHeight = this.images.ballData[this.segment].height;
      }
   }

   private int segmentAt(int y) {
      int length = this.images.ballData.length;
      int index;
      // Rows from renderer height - 78 to the height map linearly onto segments 0 to length - 1,
      // clamped; with 8 segments and height 208, y 169 gives 7 * 39 / 78 = 3.
      if((index = (length - 1) * (y - (this.game.renderer.height - 78)) / 78) < 0) {
         index = 0;
      } else if(index >= length) {
         index = length - 1;
      }

      return index;
   }

   private int depthScale(int y) {
      // Lane width at row y: 21 px at renderer height - 87, growing to 128 px at the bottom.
      return 21 + (y - (this.game.renderer.height - 87)) * 107 / 87;
   }

   private void recordHistory() {
      // At most 49 positions are kept; later steps are not recorded.
      if(this.historyCount + 1 >= 50) {
         return;
      }

      this.segHist[this.historyCount] = this.segment;
      this.xHist[this.historyCount] = this.x;
      this.yHist[this.historyCount] = this.y;
      ++this.historyCount;
   }

   public final boolean drawHistory(GfxContext target, int index) {
      if(index >= 0 && index < this.historyCount) {
         short srcX = this.images.ballData[this.segHist[index]].srcX;
         short srcY = this.images.ballData[this.segHist[index]].srcY;
         short width = this.images.ballData[this.segHist[index]].width;
         short height = this.images.ballData[this.segHist[index]].height;
         // Stored x is the horizontal center, and stored y sits a quarter of the height below the
         // top.
         int drawX = this.xHist[index] - (width >> 1);
         int drawY = this.yHist[index] - (height >> 2);
         target.drawRegion(this.images.ballsImage, drawX, drawY, 20, srcX, srcY, width, height);
         return true;
      } else {
         return false;
      }
   }
}
