package unnamed;

/**
 * Shows end-of-level stats for one or two trackers. Phases 11, 12 and 14 draw full stat blocks and
 * 13 draws a single unlabelled block. Phase 10 is turned into one of these when the screen hides.
 */
public final class StatsScreen extends MenuScreen {
   private SampleTracker tracker;
   public byte phase;

   public final void update() {
      this.setHeadings(defaultLeft, "", "");
      this.setPhase(this.gameManager.levelIndex);
   }

   private void setPhase(byte phase) {
      this.tracker = this.gameManager.primaryStat;
      this.phase = phase;
   }

   /**
    * Phase 10 is resolved before the base hide runs, so the next drawItems already sees the final
    * phase.
    */
   public final void onHide() {
      switch(this.phase) {
         case 10:
            this.phase = this.nextPhase((byte)10);
            break;
         default:
            break;
      }

      super.onHide();
   }

   /**
    * With base 10: counter 0 or 10 gives 12, and counter 1 or 11 gives 11. Counter 2 compares the
    * levels of stats 0 and 1: higher gives 11, lower gives 12, and a tie gives 14. Any other
    * counter returns 10 unchanged.
    */
   private byte nextPhase(byte base) {
      int result = base;
      int counter;
      if((counter = this.gameManager.getCounter((byte)0)) != 0 && counter != 10) {
         if(counter != 1 && counter != 11) {
            if(counter == 2) {
               if(super.gameManager.getStat((byte)0).level > super.gameManager.getStat((byte)1).level) {
                  result = base + 1;
               } else if(super.gameManager.getStat((byte)0).level < super.gameManager.getStat((byte)1).level) {
                  result = base + 2;
               } else {
                  result = base + 4;
               }
            }
         } else {
            result = base + 1;
         }
      } else {
         result = base + 2;
      }

      return (byte)result;
   }

   public final void onShow() {
      this.drawItems(0, this.drawTitle());
      this.clearHeader();
   }

   /**
    * Any phase other than 11 to 14 leaves only the cleared screen and the rule line.
    */
   public final void drawItems(int index, int top) {
      super.renderer.fillScreen(0);
      int titleY = top;
      int rowY = top + 10;
      super.renderer.fillRect(0, titleY - 2, super.renderer.width, 1, 13684944);
      switch(this.phase) {
         case 11:
         case 12:
         case 14: {
            this.drawRow(titleY, rowY, false, false, TextBank.getWord(33));
            // Both totals are computed up front so each labelled block shows its own player's
            // total.
            int firstTotal = this.sumRowHeights(0);
            int secondTotal = this.sumRowHeights(1);
            if(this.phase == 11) {
               this.drawStats(this.tracker, rowY, 1, firstTotal, secondTotal);
               return;
            }

            if(this.phase == 12) {
               this.drawStats(this.tracker, rowY, 2, firstTotal, secondTotal);
               return;
            }

            this.drawStats(this.tracker, rowY, 3, firstTotal, secondTotal);
            break;
         }
         case 13:
            if(this.phase == 13) {
               this.drawRow(titleY, rowY, false, true, "");
               return;
            }
            break;
         default:
            break;
      }
   }

   private void drawRow(int titleY, int y, boolean drawLines, boolean withStats, String caption) {
      super.renderer.drawTextLine(caption, super.renderer.centerX, titleY - 10, (byte)1, 17);
      if(withStats) {
         int total = this.sumRowHeights(0);
         y = this.measureStats(this.tracker, y + 46, total);
      }

      if(drawLines) {
         y += 17;
         super.renderer.drawLinesAt(super.renderer.centerX, y, (byte)1, 17);
      }
   }

   /**
    * Each row adds 10 minus its first two entries, and -1 marks an empty entry. For example,
    * entries 3 and 4 add 3, and an all-empty row adds 10. The table needs at least that many rows,
    * and row 9 needs a third entry.
    */
   private int sumRowHeights(int player) {
      int[][] table = this.gameManager.getTable(player);
      int total = 0;
      // Stage 4 counts 9 rows, matching the maximum level of 9 shown in drawStatBlock. The row-9
      // bonus below is then never reached.
      int rows = this.gameManager.stageIndex == 4?9:10;

      for(int row = 0; row < rows; ++row) {
         total += 10;
         if(table[row][0] != -1) {
            total -= table[row][0];
         }

         if(table[row][1] != -1) {
            total -= table[row][1];
         }

         // the last row may hold a third entry
         if(row == 9 && table[9][2] != -1) {
            total += 10;
         }
      }

      return total;
   }

   /**
    * Always returns true. Key 53 in phases 11 to 14 calls ensureState first, and any other phase
    * falls through to the default.
    */
   public final boolean isSelectable(int key) {
      switch(key) {
         case 53:
            switch(this.phase) {
               case 11:
               case 12:
               case 14:
                  super.gameManager.ensureState();
                  return true;
               case 13:
                  super.gameManager.ensureState();
                  return true;
            }
         default:
            return true;
      }
   }

   private int measureStats(SampleTracker stat, int y, int total) {
      int left;
      // Gives a 110 px column starting 53 px left of centre. For example, with centerX 88 the
      // column runs from 35 to 145.
      int right = (left = super.renderer.centerX - 55 + 2) + 110;
      if(stat != null) {
         y = this.drawStatBlock(stat, left, right, y, total, (String)null);
      }

      return y;
   }

   private void drawStats(SampleTracker stat, int y, int mode, int firstTotal, int secondTotal) {
      int left;
      int right = (left = super.renderer.centerX - 55 + 2) + 110;
      // Moves up 10 px, then the heading moves down again by 3 in mode 1 and by 1 otherwise.
      y -= 10;
      if(stat != null) {
         if(mode == 1) {
            super.renderer.drawText(new StringBuffer().append("1 ").append(TextBank.getWord(50)).append(" - ").append(TextBank.getWord(16)).toString(), left, y += 3, (byte)0);
         } else if(mode == 2) {
            super.renderer.drawText(new StringBuffer().append("2 ").append(TextBank.getWord(50)).append(" - ").append(TextBank.getWord(16)).toString(), left, ++y, (byte)0);
         } else {
            super.renderer.drawText(TextBank.getWord(17), left, ++y, (byte)0);
         }

         y = this.drawStatBlock(stat, left, right, y, firstTotal, "1");
         super.renderer.fillRect(0, y + 10, super.renderer.width, 1, 0);
      }

      // The second block starts below the first block's last row. If the first tracker is null, it
      // starts at the heading position instead.
      if(GameManager.getInstance().secondaryStat != null) {
         this.drawStatBlock(GameManager.getInstance().secondaryStat, left, right, y, secondTotal, "2");
      }
   }

   /**
    * Returns the y of the last row drawn. A labelled block moves down 13 px before its header. The
    * rows then step 10, 7 and 7 px, so a labelled block spans 37 px.
    */
   private int drawStatBlock(SampleTracker stat, int left, int right, int y, int total, String label) {
      if(label != null) {
         y += 13;
         super.renderer.drawText(TextBank.getWord(50), left, y, (byte)1);
         super.renderer.drawTextLine(label, right, y, (byte)1, 24);
      } else {
         super.renderer.drawText(TextBank.getWord(43), left - 5, y, (byte)0);
      }

      int maxLevel;
      if(this.gameManager.stageIndex == 4) {
         maxLevel = 9;
      } else {
         maxLevel = 12;
      }

      y += 10;
      super.renderer.drawText(TextBank.getWord(56), left, y, (byte)1);
      super.renderer.drawTextLine(new StringBuffer().append(stat.level).append(TextBank.getWord(22)).append(maxLevel).toString(), right, y, (byte)1, 24);
      y += 7;
      super.renderer.drawText(TextBank.getWord(44), left, y, (byte)1);
      super.renderer.drawTextLine(new StringBuffer().append(total).append("").toString(), right, y, (byte)1, 24);
      y += 7;
      super.renderer.drawText(TextBank.getWord(13), left, y, (byte)1);
      // Negative values are shown as 0.
      super.renderer.drawTextLine(new StringBuffer().append(stat.lastValue < 0?0:stat.lastValue).append("").toString(), right, y, (byte)1, 24);
      return y;
   }
}
