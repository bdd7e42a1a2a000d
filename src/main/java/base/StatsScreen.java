package base;

import common.PlayerProfile;
import common.Localizer;

import javax.microedition.lcdui.Canvas;
import menu.BaseMenu;

/**
 * Scene 5, the results after a match: the strikes, pins missed and score of one or two players.
 * Phases 11, 12 and 14 draw full stat blocks and 13 draws a single unlabelled block. Phase 10,
 * set for two players, is turned into one of these on the next frame.
 */
public final class StatsScreen extends BaseMenu {
   private PlayerProfile firstPlayer;
   public byte phase;

   public final void init() {
      this.setSoftKeyTexts(leftKeyLabel, "", "");
      this.setPhase((byte)(Game.countSlots() > 1 ? 10 : 13));
      // A passed grade test (mode 3 to a target score) raises the player's grade, and clearing the
      // newest pin challenge (mode 6) opens the next one.
      if (Game.hasWon((byte)0)) {
         if (Game.getMatchMode() == 3 && Game.getWinRule() == 2 && Game.primarySlot.grade < 3) {
            Game.primarySlot.grade++;
            Game.saveCurrentPanel();
         } else if (Game.getMatchMode() == 6 && Game.selectedChallenge == Game.highestChallenge && Game.highestChallenge < Game.challengeOpen.length - 1) {
            Game.challengeOpen[++Game.highestChallenge] = 1;
            Game.saveMission();
         }
      }
   }

   private void setPhase(byte phase) {
      this.firstPlayer = Game.primarySlot;
      this.phase = phase;
   }

   /**
    * Phase 10 is resolved before the base update runs, so the next drawMenu already sees the final
    * phase.
    */
   public final void update() {
      switch(this.phase) {
         case 10:
            this.phase = this.nextPhase((byte)10);
            break;
         default:
            break;
      }

      super.update();
   }

   /**
    * With base 10: outcome 0 or 10 gives 12, and outcome 1 or 11 gives 11. Outcome 2 compares the
    * strikes of players 0 and 1: higher gives 11, lower gives 12, and a tie gives 14. Any other
    * outcome returns 10 unchanged.
    */
   private byte nextPhase(byte base) {
      int result = base;
      int outcome;
      if((outcome = Game.getResult((byte)0)) != 0 && outcome != 10) {
         if(outcome != 1 && outcome != 11) {
            if(outcome == 2) {
               if(Game.getSlot((byte)0).strikeCount > Game.getSlot((byte)1).strikeCount) {
                  result = base + 1;
               } else if(Game.getSlot((byte)0).strikeCount < Game.getSlot((byte)1).strikeCount) {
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

   /**
    * Any phase other than 11 to 14 leaves only the cleared screen and the rule line.
    */
   public final void drawMenu(int index, int top) {
      painter.clearScreen(0);
      int titleY = top;
      int rowY = top + 10;
      painter.fillRect(0, titleY - 2, painter.getWidth(), 1, 13684944);
      switch(this.phase) {
         case 11:
         case 12:
         case 14: {
            this.drawRow(titleY, rowY, false, false, Localizer.lookupString(179));
            // Both totals are computed up front so each labelled block shows its own player's
            // total.
            int firstTotal = this.countPinsMissed(0);
            int secondTotal = this.countPinsMissed(1);
            if(this.phase == 11) {
               this.drawStats(this.firstPlayer, rowY, 1, firstTotal, secondTotal);
               return;
            }

            if(this.phase == 12) {
               this.drawStats(this.firstPlayer, rowY, 2, firstTotal, secondTotal);
               return;
            }

            this.drawStats(this.firstPlayer, rowY, 3, firstTotal, secondTotal);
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
      painter.drawTextAligned(caption, painter.getCenterX(), titleY - 10, (byte)1, 17);
      if(withStats) {
         int total = this.countPinsMissed(0);
         y = this.drawUnlabelledStats(this.firstPlayer, y + 46, total);
      }

      if(drawLines) {
         y += 17;
         painter.drawItems(painter.getCenterX(), y, (byte)1, 17);
      }
   }

   /**
    * Each row adds 10 minus its first two entries, and -1 marks an empty entry. For example,
    * entries 3 and 4 add 3, and an all-empty row adds 10. The table needs at least that many rows,
    * and row 9 needs a third entry.
    */
   private int countPinsMissed(int player) {
      int[][] table = Game.getRollTable(player);
      int total = 0;
      // Mode 8 (Nine Balls) counts 9 rows, matching the maximum of 9 shown in drawStatBlock. The row-9
      // bonus below is then never reached.
      int rows = Game.getMatchMode() == 8?9:10;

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
    * Always returns true. Key 53 in phases 11 to 14 calls popScene first, and any other phase
    * falls through to the default.
    */
   public final boolean handleKey(int key) {
      switch(key) {
         case Canvas.KEY_NUM5:
            switch(this.phase) {
               case 11:
               case 12:
               case 14:
                  Game.popScene();
                  return true;
               case 13:
                  Game.popScene();
                  return true;
            }
         default:
            return true;
      }
   }

   private int drawUnlabelledStats(PlayerProfile stat, int y, int total) {
      int left;
      // Gives a 110 px column starting 53 px left of centre. For example, with centerX 88 the
      // column runs from 35 to 145.
      int right = (left = painter.getCenterX() - 55 + 2) + 110;
      if(stat != null) {
         y = this.drawStatBlock(stat, left, right, y, total, null);
      }

      return y;
   }

   private void drawStats(PlayerProfile stat, int y, int mode, int firstTotal, int secondTotal) {
      int left;
      int right = (left = painter.getCenterX() - 55 + 2) + 110;
      // Moves up 10 px, then the heading moves down again by 3 in mode 1 and by 1 otherwise.
      y -= 10;
      if(stat != null) {
         if(mode == 1) {
            painter.drawTextLine(new StringBuffer().append("1 ").append(Localizer.lookupString(339)).append(" - ").append(Localizer.lookupString(170)).toString(), left, y += 3, (byte)0);
         } else if(mode == 2) {
            painter.drawTextLine(new StringBuffer().append("2 ").append(Localizer.lookupString(339)).append(" - ").append(Localizer.lookupString(170)).toString(), left, ++y, (byte)0);
         } else {
            painter.drawTextLine(Localizer.lookupString(171), left, ++y, (byte)0);
         }

         y = this.drawStatBlock(stat, left, right, y, firstTotal, "1");
         painter.fillRect(0, y + 10, painter.getWidth(), 1, 0);
      }

      // The second block starts below the first block's last row. If the first player is null, it
      // starts at the heading position instead.
      if(Game.secondarySlot != null) {
         this.drawStatBlock(Game.secondarySlot, left, right, y, secondTotal, "2");
      }
   }

   /**
    * Returns the y of the last row drawn. A labelled block moves down 13 px before its header. The
    * rows then step 10 px, then one font height twice.
    */
   private int drawStatBlock(PlayerProfile stat, int left, int right, int y, int total, String label) {
      if(label != null) {
         y += 13;
         painter.drawTextLine(Localizer.lookupString(339), left, y, (byte)1);
         painter.drawTextAligned(label, right, y, (byte)1, 24);
      } else {
         painter.drawTextLine(Localizer.lookupString(179), left - 5, y, (byte)0);
      }

      int maxStrikes;
      if(Game.getMatchMode() == 8) {
         maxStrikes = 9;
      } else {
         maxStrikes = 12;
      }

      y += 10;
      painter.drawTextLine(Localizer.lookupString(172), left, y, (byte)1);
      painter.drawTextAligned(new StringBuffer().append(stat.strikeCount).append("/").append(maxStrikes).toString(), right, y, (byte)1, 24);
      y += fonts.getFont((byte)1).getHeight();
      painter.drawTextLine(Localizer.lookupString(173), left, y, (byte)1);
      painter.drawTextAligned(new StringBuffer().append(total).append("").toString(), right, y, (byte)1, 24);
      y += fonts.getFont((byte)1).getHeight();
      painter.drawTextLine(Localizer.lookupString(174), left, y, (byte)1);
      // Negative values are shown as 0.
      painter.drawTextAligned(new StringBuffer().append(stat.score < 0?0:stat.score).append("").toString(), right, y, (byte)1, 24);
      return y;
   }
}
