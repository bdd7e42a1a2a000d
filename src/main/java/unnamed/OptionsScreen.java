/*
 * Shows a single line with the sound setting, and keys 4, 5 and 6 flip it through
 * GameManager.toggleSound while the screen stays open.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class OptionsScreen extends MenuScreen {
   public OptionsScreen() {
      this.items = new int[]{36};
   }

   public final void init() {
      this.title = TextBank.getWord(3);
      this.setHeadings(defaultLeft, "", defaultRight);
   }

   public final void drawItems(int index, int top) {
      // soundMode 0 shows word 41, and any other value shows word 42.
      String line = new StringBuffer().append(TextBank.getWord(36)).append(" : ").append(super.gameManager.soundMode == 0?TextBank.getWord(41):TextBank.getWord(42)).toString();
      top += 10;
      super.drawItem(line, super.renderer.centerX - 50, top, true, false);
   }

   public final boolean onKey(int key) {
      switch(key) {
         // Key code -1000 calls ensureState instead of toggling the sound.
         case -1000:
            super.gameManager.ensureState();
            return true;
         // Keys 4 to 6 toggle the sound and then fall through, so every key returns true.
         case Canvas.KEY_NUM4:
         case Canvas.KEY_NUM5:
         case Canvas.KEY_NUM6:
            super.gameManager.toggleSound();
         default:
            return true;
      }
   }
}
