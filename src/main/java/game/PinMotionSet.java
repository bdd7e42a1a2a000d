package game;

import common.GameUtil;

/**
 * The resource holds a group count byte, then for each group a size byte and its records.
 */
public final class PinMotionSet {
   private Sequence[] groups;
   private byte groupCount;

   public PinMotionSet(String name) {
      this.load(name);
   }

   public final Sequence getSequence(int index) {
      return this.groups[index];
   }

   private void load(String name) {
      byte[] data = GameUtil.readResource(name);
      int pos = 0;
      this.groupCount = data[pos++];
      this.groups = new Sequence[this.groupCount];

      for(int groupIndex = 0; groupIndex < this.groupCount; ++groupIndex) {
         byte size = data[pos++];
         this.groups[groupIndex] = new Sequence(size);

         // Relies on Sequence(size) creating count records to fill.
         for(int item = 0; item < this.getSequence(groupIndex).count; ++item) {
            Frame record = this.getSequence(groupIndex).getFrame(item);
            // Each record has six signed bytes: flags, offsetX, offsetY, frameIndex, anchorX and
            // anchorY. Each box then adds four little-endian shorts read by readShort.
            byte flags = data[pos++];
            record.offsetX = data[pos++];
            record.offsetY = data[pos++];
            record.imageIndex = data[pos++];
            record.anchorX = data[pos++];
            record.anchorY = data[pos++];
            // bit 3 marks a record followed by box data
            record.hasBoxes = (flags & 8) == 8;
            if(record.hasBoxes) {
               record.boxCount = data[pos++];
               record.boxX = new short[record.boxCount];
               record.boxY = new short[record.boxCount];
               record.boxWidth = new short[record.boxCount];
               record.boxHeight = new short[record.boxCount];

               for(int box = 0; box < record.boxCount; ++box) {
                  record.boxX[box] = GameUtil.readShort(data, pos);
                  pos += 2;
                  record.boxY[box] = GameUtil.readShort(data, pos);
                  pos += 2;
                  record.boxWidth[box] = GameUtil.readShort(data, pos);
                  pos += 2;
                  record.boxHeight[box] = GameUtil.readShort(data, pos);
                  pos += 2;
                  // stored as corners, kept as width and height
                  record.boxWidth[box] -= record.boxX[box];
                  record.boxHeight[box] -= record.boxY[box];
               }
            } else {
               record.boxCount = 0;
            }
         }
      }
   }
}
