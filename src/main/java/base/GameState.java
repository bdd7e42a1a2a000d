/*
 * Runs a bowling match as a tick-driven state machine. updateGame advances the current state once
 * per tick, handleInput reacts to keys, and renderGame draws whatever the current state shows. A
 * state change is requested by writing nextState, and it takes effect at the start of the next
 * unpaused updateGame tick. That change resets the tick counter, the drawn flag and the scoreboard
 * slide. Shot settings flow from ShotControl into BallControl.launch, and the pins that fall are
 * written into the static players array. When a match ends, the scores go to Screens, which
 * records winners and results. The confirmation dialog, debug cheat menu, pause menu and message
 * bar all take priority over the state machine, for input and for drawing.
 */
package base;

import common.Config;
import common.Prompt;
import common.Strings;
import common.TextMetrics;
import common.Util;

import game.BallControl;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import kr.co.dranevel.me.framework.GameCanvas;

import menu.OptionsMenu;
import menu.Settings;

/**
 * One instance drives the whole match. Other code reaches it through the static instance field,
 * and the game logic reaches player data through the static players array, so both are shared
 * across the program.
 */
public final class GameState extends Flags {
   /**
    * Set by the constructor, so it always refers to the most recently constructed GameState.
    */
   public static GameState instance;
   // per hint group: first hint string id and number of hints in the group
   private byte[][] hintRanges = new byte[][]{{1, 4}, {5, 3}, {8, 3}, {11, 3}, {14, 3}, {17, 4}, {21, 5}, {26, 3}};
   /**
    * Template that resetHintsSeen copies. A true entry counts as already seen. Every true entry
    * sits at an index equal to or beyond its group's hint count in hintRanges, so chooseHint never
    * reads them. For example, group 1 has count 3, so only indexes 0..2 are drawn.
    */
   private boolean[][] defaultHintsSeen = new boolean[][]{{false, false, false, false, true}, {false, false, false, true, true}, {false, false, false, true, true}, {false, false, false, true, true}, {false, false, false, true, true}, {false, false, false, false, true}, {false, false, false, false, false}, {false, false, false, true, true}};
   private game.ShotControl shotControl;
   private BallControl ballControl;
   /**
    * Both slots are filled in the constructor. setupMode initializes only the first playerCount
    * entries for a match, yet the second Player object always exists.
    */
   public static game.Player[] players = new game.Player[2];
   public common.Sprites gameSprites;
   /**
    * Copied from Screens.getMode() when a match is set up. Some branches read Screens.getMode()
    * directly instead of this copy.
    */
   private int mode;
   private byte currentState;
   /**
    * Pending state. The value -1 means nothing is pending, and changeState writes it back after
    * applying a change.
    */
   private byte nextState;
   /**
    * Counts ticks since the last state change. Input handlers wait until it passes 5, and
    * countDownState compares it against its limit.
    */
   private int frameCount;
   /**
    * Lets scenes that call needsRedraw paint their static parts once per state. changeState and
    * clearMessage clear it.
    */
   private boolean sceneDrawn;
   private int playerCount;
   private int currentPlayer;
   /**
    * Per-player ball counter, used only in mode 8, where a player's game ends at the ninth ball.
    */
   private int[] rollCounts = new int[2];
   /**
    * Scratch positions that drawPlayerFrames fills for each frame box and then moves to anchor the
    * score marks. Indexes 0..4 hold the top row and 5..9 the bottom row.
    */
   private int[] cellX = new int[10];
   private int[] cellY = new int[10];
   /**
    * Height of the players' block on the framed scoreboard. drawScoreboard recomputes it on every
    * call.
    */
   private int rowHeight;
   private boolean[][] hintsSeen;
   private byte hintGroup;
   private byte hintId;
   /**
    * State that the hint card moves to when it is dismissed or times out.
    */
   private byte pendingState;
   private boolean aiming;
   /**
    * Aim guide: the guide ball starts at (launchX, launchY) and moves by (stepX, stepY) on every
    * tick of states 1 and 2, heading toward (targetX, targetY).
    */
   private int targetX;
   private int targetY;
   private int launchX;
   private int launchY;
   private int stepX;
   private int stepY;
   /**
    * Pin mask that drawAimGuide shows while the guide ball is not moving.
    */
   private short aimBits;
   public boolean paused;
   /**
    * 0 is the pause menu list and 2 is the scoreboard view. The cursor fields keep their position
    * only until setMenuPaused or changeState resets them.
    */
   private byte menuPage;
   private byte menuCursor;
   private byte subCursor;
   /**
    * Decides which title the end menu shows in modes 4 and 5. It is left unchanged when a match
    * restarts from a saved state.
    */
   private boolean hasContinue;
   /**
    * Taken from Screens.isFirstLaunch(). When true, the scoreboard and hint card advance on their
    * own, the aim guide is drawn, the pause menu gains a sixth item and a finished match starts
    * over.
    */
   private boolean looping;
   private boolean startFromSaved;
   private boolean messageShown;
   /**
    * messageDuration and messageElapsed are counted in unpaused update ticks, not render calls.
    */
   private int messageDuration;
   private int messageElapsed;
   private String messageText;
   /**
    * cheatOn, spareOn, spareStartNum and aiLevel are read from application properties, and only in
    * debug builds. Otherwise startGame leaves them off or at zero.
    */
   private boolean cheatOn;
   private boolean spareOn;
   private boolean cheatMenuOpen;
   private int spareStartNum;
   private int aiLevel;
   /**
    * Vertical offset and speed of the scoreboard slide-in. A speed of 0 means the slide has not
    * started yet.
    */
   private int slideY;
   private int slideSpeed;
   private Prompt dialog;
   /**
    * While true, every key goes to the shared dialog and only the dialog is drawn.
    */
   private boolean confirmPending;

   public GameState() {
      instance = this;
      // Config holds static fields, so on small screens these layout overrides stay in effect for
      // the whole program once any GameState has been built.
      if (Config.smallScreen) {
         Config.maxSpin = 7;
         Config.gaugeX = 130;
         Config.gaugeY = 27;
         Config.aimX = 87;
         Config.aimY = 33;
         Config.laneX = 78;
         Config.laneY = 101;
         Config.ballX = 72;
         Config.ballY = 100;
         Config.pinsY = 120;
      }

      this.shotControl = new game.ShotControl();
      this.ballControl = new BallControl();
      players[0] = new game.Player();
      players[1] = new game.Player();
      // Fields not set here keep their Java defaults, so currentState and nextState both start at
      // 0.
      this.clearMessage();
      this.resetFrame();
      this.clearDrawn();
   }

   /**
    * Resets the session flags, reads any debug properties, sets up the current mode with fresh
    * hint flags, and then queues the first throw. If a hint from group 0 qualifies, it is shown
    * first.
    */
   public final void startGame() {
      this.confirmPending = false;
      this.paused = false;
      this.cheatOn = false;
      this.spareOn = false;
      this.aiLevel = 0;
      // The debug properties are read only when Util.isDebug() is true, so release play never
      // enters the cheat menu or spare mode.
      if (Util.isDebug()) {
         String cheatProperty;
         if ((cheatProperty = App.getMidlet().getAppProperty("CHEAT_ON")) != null) {
            this.cheatOn = cheatProperty.equals("on");
         }

         String aiProperty;
         if ((aiProperty = App.getMidlet().getAppProperty("PLAY_AS_AI_LEV")) != null) {
            // Only the upper bound is clamped, so a value above 16 becomes 16. A non-numeric value
            // makes parseInt throw.
            this.aiLevel = Integer.parseInt(aiProperty);
            if (this.aiLevel > 16) {
               this.aiLevel = 16;
            }
         }

         String spareProperty;
         if ((spareProperty = App.getMidlet().getAppProperty("SPARE_ON")) != null) {
            this.spareOn = spareProperty.equals("on");
            // Whenever SPARE_ON is present, SPARE_START_NUM is parsed, even if SPARE_ON is not
            // "on". So it has to be present and numeric.
            this.spareStartNum = Integer.parseInt(App.getMidlet().getAppProperty("SPARE_START_NUM"));
         }
      }

      this.cheatMenuOpen = false;
      Util.exiting = false;
      // The dialog object is shared through Screens, not owned by this class.
      this.dialog = Screens.prompt;
      this.setupMode(Screens.getMode(), false);
      this.resetHintsSeen();
      // Group 0 with a follow state of 0 means that the first throw comes after the hint card, or
      // right away if no hint is shown.
      this.chooseHint((byte)0, (byte)0);
      Navigator.playSound(4);
   }

   /**
    * Prepares a match in newMode. When fromSaved is true, hasContinue is kept and the players are
    * re-initialized from the current Screens profile, difficulty and handicap.
    */
   private void setupMode(int newMode, boolean fromSaved) {
      this.mode = newMode;
      this.looping = Screens.isFirstLaunch();
      this.startFromSaved = fromSaved;
      // Resets the shared random sequence. handleInput may reset it again right after this call
      // when a match is resumed.
      Util.resetRandom(true);
      if (!this.startFromSaved) {
         this.hasContinue = false;
      }

      this.currentPlayer = 0;
      // Both winner flags are cleared before play, so a result from the previous match cannot leak
      // into this one.
      Screens.setWinner((byte)0, false);
      Screens.setWinner((byte)1, false);
      this.playerCount = Screens.getPlayerCount();

      for(int index = 0; index < this.playerCount; ++index) {
         players[index].init(Screens.getProfile((byte)index), Screens.getDifficulty(), Screens.getHandicap());
         this.rollCounts[0] = 0;
         this.rollCounts[1] = 0;
      }

      // currentState is left as it was. Callers queue the next state themselves.
      this.resetFrame();
      this.clearDrawn();
   }

   private void resetFrame() {
      this.frameCount = 0;
   }

   private void advanceFrame() {
      ++this.frameCount;
   }

   private void applyPendingState() {
      // Runs at the start of each unpaused tick, so a state written during input or an earlier
      // tick becomes current before that tick's switch.
      if (this.nextState != -1) {
         this.changeState(this.nextState);
      }

   }

   /**
    * Applies a state at once and clears everything that is per-state: the pending value, the
    * end-menu cursor, the tick counter, the drawn flag and the scoreboard slide. The slide
    * resetting is why the slide-in replays each time the scoreboard state is entered.
    */
   private void changeState(byte state) {
      this.currentState = state;
      this.nextState = -1;
      this.subCursor = 0;
      // Entering state 8 clears the winner flags that updateScores set on the previous tick, so
      // from then on Screens reports no winner.
      if (state == 8) {
         Screens.setWinner((byte)0, false);
         Screens.setWinner((byte)1, false);
      }

      this.resetFrame();
      this.clearDrawn();
      this.slideY = 0;
      this.slideSpeed = 0;
   }

   private boolean needsRedraw() {
      if (!this.sceneDrawn) {
         return true;
      }
      else {
         return false;
      }
   }

   private void markDrawn() {
      this.sceneDrawn = true;
   }

   private void clearDrawn() {
      this.sceneDrawn = false;
   }

   private void resetHintsSeen() {
      // Makes a fresh deep copy of defaultHintsSeen, so marking hints as seen never changes the
      // template. Restarting a game with this call brings back every unseen hint.
      this.hintsSeen = null;
      this.hintsSeen = new boolean[this.defaultHintsSeen.length][];

      // Each row is sized from the template, so groups with different lengths copy correctly.
      for(int group = 0; group < this.defaultHintsSeen.length; ++group) {
         this.hintsSeen[group] = new boolean[this.defaultHintsSeen[group].length];

         for(int hint = 0; hint < this.defaultHintsSeen[group].length; ++hint) {
            this.hintsSeen[group][hint] = this.defaultHintsSeen[group][hint];
         }
      }

   }

   private void setAiming(boolean enabled) {
      // setAiming(false) turns off the guide ball; 1023 is the mask with all ten pin bits set.
      this.setAimState(enabled, (short)1023);
   }

   /**
    * When enabled, places the guide ball at a fixed offset from the screen's center and bottom,
    * and then picks one of three targets. In Java the sign of % follows the dividend, so nextInt()
    * % 2 can be -1, 0 or 1, and each case gives a different target x. The default branch cannot be
    * reached.
    */
   private void setAimState(boolean enabled, short bits) {
      this.aiming = enabled;
      this.aimBits = bits;
      if (enabled) {
         this.launchX = Graphics.getCenterX() + 95;
         this.launchY = Graphics.getHeight() - 93;
         switch(Util.nextInt() % 2) {
         case -1:
            this.targetX = Graphics.getCenterX() + 42;
            this.targetY = Graphics.getHeight() - 125;
            break;
         case 0:
            this.targetX = Graphics.getCenterX() + 50;
            this.targetY = Graphics.getHeight() - 125;
            break;
         case 1:
            this.targetX = Graphics.getCenterX() + 60;
            this.targetY = Graphics.getHeight() - 125;
            break;
         default:
            break;
         }

         // stepY is -3 or -4, so the guide always moves upward. stepX scales the horizontal gap by
         // the same ratio. Take launchX = cx+95, targetX = cx+50 and a vertical gap of 32 with
         // stepY -3: stepX = 45 * -3 / 32 = -4, with integer division truncating toward zero.
         this.stepY = -(3 + Util.nextRandom() % 2);
         this.stepX = (this.launchX - this.targetX) * this.stepY / (this.launchY - this.targetY);
      }

   }

   private void chooseHint(byte group, byte followState) {
      // Picks a hint within the group: with hintRanges row {5, 3}, hint is 0..2 and hintId
      // becomes 5, 6 or 7. This assumes nextRandom is never negative, since a negative remainder
      // would index hintsSeen out of range.
      int hint = Util.nextRandom() % this.hintRanges[group][1];
      this.hintGroup = group;
      this.pendingState = followState;
      this.hintId = (byte)(this.hintRanges[group][0] + hint);
      // A hint card is queued only when hints are enabled, the picked hint is unseen and the mode
      // is 2 or 3. It is marked as seen at once, so it shows at most once until resetHintsSeen
      // runs again. In every other case, play goes straight to followState.
      if (Screens.hintsEnabled() && !this.hintsSeen[group][hint] && (this.mode == 2 || this.mode == 3)) {
         this.hintsSeen[group][hint] = true;
         this.nextState = 9;
      } else {
         this.nextState = followState;
      }

      // Also queues a repaint, because the next scene may be the hint card, which draws only once.
      this.clearDrawn();
   }

   /**
    * Opening or closing the pause menu always starts on page 0 with the cursor on the first item.
    */
   private void setMenuPaused(boolean enabled) {
      this.paused = enabled;
      this.menuPage = 0;
      this.menuCursor = 0;
      this.clearDrawn();
   }

   public final boolean onKeyPressed(int keyCode) {
      // mapKey is inherited and merges the game action with the raw key code into one value.
      // handleInput receives that value as both arguments.
      int key = this.mapKey(((GameCanvas)App.canvas).getGameAction(keyCode), keyCode);
      return this.handleInput(key, key);
   }

   /**
    * Reports whether a held key should keep acting. Only shot setup in state 1 supports holding.
    */
   public final boolean isKeyHeld(int keyCode) {
      int key = this.mapKey(((GameCanvas)App.canvas).getGameAction(keyCode), keyCode);
      return this.canHoldKey(key);
   }

   /**
    * Scales a raw power by the player's power stat, lowers it by one and clamps it to 0..9. For
    * example, value 8 with stat 10 gives 8 - 1 = 7, value 0 gives 0, and value 12 with stat 10
    * gives 11, which clamps to 9.
    */
   public static int scalePower(int value, game.Player player) {
      int result = value * player.getStats().powerStat / 10;
      if (--result < 0) {
         result = 0;
      } else if (result >= 10) {
         result = 9;
      }

      return result;
   }

   /**
    * Scales a raw spin by the player's spin stat, pushes any nonzero result one step away from
    * zero and clamps it inside ±(maxSpin - 1). With stat 7, value 3 gives 21/10 = 2, then 3, while
    * value -3 gives -2, then -3. A zero spin stays zero. With the small-screen maxSpin of 7, any
    * result of 7 or more becomes 6.
    */
   public static int scaleSpin(int value, game.Player player) {
      int result;
      if ((result = value * player.getStats().spinStat / 10) < 0) {
         --result;
      } else if (result > 0) {
         ++result;
      }

      if (result >= Config.maxSpin) {
         result = Config.maxSpin - 1;
      } else if (result <= -Config.maxSpin) {
         result = -(Config.maxSpin - 1);
      }

      return result;
   }

   /**
    * Keys go to the first active layer in this order: the confirmation dialog, spare mode, the
    * cheat menu, the pause menu, a shown message, key -8 to open pause, and then the current
    * state. Every branch returns true, so each key is consumed.
    */
   private boolean handleInput(int key, int keyCode) {
      if (this.confirmPending) {
         byte answer;
         // An answer of 1 leaves the match and 0 closes the dialog. Any other answer keeps the
         // dialog open. Setting Util.exiting stops renderGame from drawing after leaving.
         if ((answer = this.dialog.handleKey(this.mapKey(key, keyCode))) == 1) {
            // Mode 3 opens screen 105 instead of calling quitGame.
            if (this.mode == 3) {
               Screens.openScreen(105);
               Util.exiting = true;
               this.confirmPending = false;
            } else {
               Screens.quitGame();
               Util.exiting = true;
               this.confirmPending = false;
            }
         } else if (answer == 0) {
            this.confirmPending = false;
         }

         return true;
      } else if (this.spareOn) {
         return true;
      } else if (this.cheatMenuOpen) {
         // Key -8 closes the menu, but execution still falls through to the launch below.
         if (key == -8) {
            this.cheatMenuOpen = false;
         }

         // Every key pressed in the cheat menu first launches the ball with the current shot
         // settings, unscaled. Only after that does the key pick an outcome.
         game.Player player = players[this.currentPlayer];
         int position = this.shotControl.getPosition();
         int spin = this.shotControl.getSpin();
         int power = this.shotControl.getPower();
         int angle = this.shotControl.getAngle();
         int ballX = this.shotControl.getBallX(position);
         int ballY = this.shotControl.getBallY(position);
         int direction = this.shotControl.getDirection(position, angle);
         int speed = this.shotControl.getSpeed();
         this.ballControl.launch(ballX, ballY, direction, speed, (byte)power, spin);
         String score;
         switch(key) {
         case Canvas.KEY_NUM1:
            this.cheatMenuOpen = false;
            // Keys 1 and 2 set the result to an empty mask or to the current standing mask, and
            // then hand over to state 2. There, the roll is scored once BallControl reports that
            // it stopped.
            this.ballControl.setResult((short)0);
            this.nextState = 2;
            break;
         case Canvas.KEY_NUM2:
            this.cheatMenuOpen = false;
            this.ballControl.setResult(this.ballControl.getPins());
            this.nextState = 2;
            break;
         case Canvas.KEY_NUM3:
            this.cheatMenuOpen = false;
            // Keys 3 through 8 load CHEAT_SCORE_0 through CHEAT_SCORE_5 into the current player
            // and jump to the scoreboard. This numbering matches the list that drawCheatMenu
            // shows.
            score = App.getMidlet().getAppProperty("CHEAT_SCORE_0");
            player.setScore(Integer.parseInt(score));
            this.nextState = 5;
            break;
         case Canvas.KEY_NUM4:
            this.cheatMenuOpen = false;
            score = App.getMidlet().getAppProperty("CHEAT_SCORE_1");
            player.setScore(Integer.parseInt(score));
            this.nextState = 5;
            break;
         case Canvas.KEY_NUM5:
            this.cheatMenuOpen = false;
            score = App.getMidlet().getAppProperty("CHEAT_SCORE_2");
            player.setScore(Integer.parseInt(score));
            this.nextState = 5;
            break;
         case Canvas.KEY_NUM6:
            this.cheatMenuOpen = false;
            score = App.getMidlet().getAppProperty("CHEAT_SCORE_3");
            player.setScore(Integer.parseInt(score));
            this.nextState = 5;
            break;
         case Canvas.KEY_NUM7:
            this.cheatMenuOpen = false;
            score = App.getMidlet().getAppProperty("CHEAT_SCORE_4");
            player.setScore(Integer.parseInt(score));
            this.nextState = 5;
            break;
         case Canvas.KEY_NUM8:
            this.cheatMenuOpen = false;
            score = App.getMidlet().getAppProperty("CHEAT_SCORE_5");
            player.setScore(Integer.parseInt(score));
            // Key 8 also zeroes the other player's score. players[1] exists even in a one-player
            // match, so this index is valid.
            int other = 0;
            if (this.currentPlayer == 0) {
               other = 1;
            }

            players[other].setScore(0);
            this.nextState = 5;
            break;
         default:
            break;
         }

         return true;
      } else if (this.paused) {
         if (this.menuPage == 0) {
            // The pause menu has six items in a looping match and five otherwise. drawPauseMenu must
            // use the same count so the cursor matches what is drawn.
            int itemCount = 5;
            ++itemCount;
            if (!this.looping) {
               --itemCount;
            }

            if (key == Canvas.KEY_NUM2) {
               // Adding itemCount - 1 before the modulo wraps upward moves without a negative
               // remainder. For example, with 5 items, cursor 0 moves to 4.
               this.menuCursor = (byte)((this.menuCursor + itemCount - 1) % itemCount);
               int gameMode;
               // Item 1 is skipped in modes 4, 5 and 6, to match drawPauseMenu, which does not
               // draw it there. Moving up past it lands on item 0.
               if (this.menuCursor == 1 && ((gameMode = Screens.getMode()) == 4 || gameMode == 5 || gameMode == 6)) {
                  --this.menuCursor;
               }
            } else if (key == Canvas.KEY_NUM8) {
               // Moving down wraps from the last item back to 0.
               this.menuCursor = (byte)((this.menuCursor + 1) % itemCount);
               int gameMode;
               if (this.menuCursor == 1 && ((gameMode = Screens.getMode()) == 4 || gameMode == 5 || gameMode == 6)) {
                  ++this.menuCursor;
               }
            } else if (key == -8) {
               this.setMenuPaused(false);
            } else if (key == Canvas.KEY_NUM5) {
               if (this.menuCursor == 0) {
                  this.setMenuPaused(false);
               } else if (this.menuCursor == 1) {
                  this.menuPage = 2;
                  this.clearDrawn();
               } else if (this.menuCursor == 2) {
                  // The sound setting changes and is saved at once. drawPauseMenu shows the new
                  // state on its next call.
                  Screens.toggleSound();
                  Screens.saveSettings();
               } else if (this.menuCursor == 3) {
                  // The options menu becomes the canvas's current screen, with this object as its
                  // parent so it can return here.
                  OptionsMenu options;
                  (options = new OptionsMenu()).parent = this;
                  options.init();
                  ((GameCanvas)App.canvas).currentScreen = options;
               } else if (this.menuCursor == 4) {
                  // Quitting asks for confirmation first. The next keys go to the dialog branch at
                  // the top of this method.
                  this.dialog.show(this, Strings.get(334), Strings.get(333), (byte)1, (byte)0);
                  this.confirmPending = true;
               }
            }
         } else if (this.menuPage == 2 && key == -8) {
            this.menuPage = 0;
         }

         return true;
      } else if (this.messageShown) {
         this.clearMessage();
         return true;
      } else if (key == -8) {
         // Pause cannot be opened from the end menu, where key -8 has its own meaning.
         if (this.currentState != 8) {
            this.setMenuPaused(true);
         }

         return true;
      } else {
         switch(this.currentState) {
         case 1:
            // During shot setup and the roll, key 9 opens the cheat menu only when cheatOn is set.
            // The key is still forwarded to the active controller.
            if (key == Canvas.KEY_NUM9 && this.cheatOn) {
               this.cheatMenuOpen = true;
            }

            this.shotControl.handleKey(key);
            break;
         case 2:
            if (key == Canvas.KEY_NUM9 && this.cheatOn) {
               this.cheatMenuOpen = true;
            }

            this.ballControl.handleKey(key);
            break;
         case 3:
            // In the first five ticks of a state, keys are ignored, so the screen is not skipped
            // the moment it appears.
            if (this.frameCount > 5 && key == Canvas.KEY_NUM5) {
               this.nextState = 5;
            }
            break;
         case 5:
            // The event fires on every key press in this state while the current player is on
            // frame 3, ahead of the tick guard.
            if (Flags.eventsEnabled && players[this.currentPlayer].getFrame() == 3 && players[this.currentPlayer] != null) {
               Screens.triggerEvent(113);
            }

            if (this.frameCount > 5 && key == Canvas.KEY_NUM5) {
               this.nextState = 6;
            }
            break;
         // End menu. Item 0 restarts the mode fresh, item 1 resumes from the saved state with a
         // message and its own random reset, and item 2 finishes. Mode 5 offers two items, where
         // the second one finishes.
         case 8:
            if (this.frameCount > 5) {
               if (this.mode != 5) {
                  if (key == Canvas.KEY_NUM5) {
                     if (this.subCursor == 0) {
                        this.setupMode(this.mode, false);
                        this.resetHintsSeen();
                     } else if (this.subCursor == 1) {
                        this.setupMode(this.mode, true);
                        this.resetHintsSeen();
                        this.showMessage(Strings.get(181), 15);
                        Util.resetRandom(Config.smallScreen);
                     } else {
                        Screens.finishGame();
                     }

                     // State 0 is queued after every choice, including finish, so the next
                     // unpaused tick sets up a throw.
                     this.nextState = 0;
                  } else if (key == -8) {
                     Screens.finishGame();
                  } else if (key == Canvas.KEY_NUM2) {
                     // The three-item cursor wraps: moving up from 0 goes to 2.
                     this.subCursor = (byte)((this.subCursor + 3 - 1) % 3);
                  } else if (key == Canvas.KEY_NUM8) {
                     this.subCursor = (byte)((this.subCursor + 1) % 3);
                  }
               } else if (key == Canvas.KEY_NUM5) {
                  if (this.subCursor == 0) {
                     this.setupMode(this.mode, false);
                     this.resetHintsSeen();
                  } else {
                     Screens.finishGame();
                  }

                  this.nextState = 0;
               } else if (key == -8) {
                  Screens.finishGame();
               } else if (key == Canvas.KEY_NUM2) {
                  // The two-item cursor in mode 5 toggles between 0 and 1.
                  this.subCursor = (byte)((this.subCursor + 2 - 1) % 2);
               } else if (key == Canvas.KEY_NUM8) {
                  this.subCursor = (byte)((this.subCursor + 1) % 2);
               }
            }
            break;
         case 9:
            // Any key after the first five ticks dismisses the hint card and continues to the
            // state chosen when it was queued.
            if (this.frameCount > 5) {
               this.nextState = this.pendingState;
            }
            break;
         default:
            break;
         }

         return true;
      }
   }

   private boolean canHoldKey(int key) {
      if (this.currentState == 1) {
         return this.shotControl.isHolding();
      } else {
         return false;
      }
   }

   /**
    * While paused or in the cheat menu, the tick does nothing: no frame count, no state change and
    * no message timer. On wide screens it only resets the viewport.
    */
   public final void updateGame() {
      super.updateGame();
      if (this.paused || this.cheatMenuOpen) {
         if (((GameCanvas)App.canvas).screenWidth >= 240) {
            Graphics.setViewport(((GameCanvas)App.canvas).screenWidth, Config.screenHeight);
         }

      } else {
         // The counter advances before the pending state is applied, so on a tick that changes
         // state the switch below already sees frameCount 0.
         this.advanceFrame();
         this.applyPendingState();
         // The player is captured once per tick. A turn change in state 6 therefore takes effect
         // from the next tick.
         game.Player player = players[this.currentPlayer];
         switch(this.currentState) {
         case 0:
            this.setAiming(false);
            // A finished player skips straight to turn handling in state 6.
            if (player.isFinished()) {
               this.nextState = 6;
               break;
            }

            boolean introPlayed = false;
            // The intro plays only while Screens.introCount is below 1, and the shot controller is
            // told whether it played.
            if (Screens.introCount < 1) {
               Screens.playIntro();
               introPlayed = true;
            }

            this.shotControl.reset(introPlayed);
            // Spare mode reads SPARE_<n> properties one after another. With spareStartNum 3, it
            // reads SPARE_3, shows "SPARE : 3" and moves on to 4. When a property is missing,
            // spare mode ends and the player's real pin mask is used.
            if (this.spareOn) {
               String propertyName = "SPARE_" + this.spareStartNum++;
               String spareSpec;
               if ((spareSpec = App.getMidlet().getAppProperty(propertyName)) == null) {
                  this.spareOn = false;
                  this.ballControl.setStanding(player.getPinMask());
               } else {
                  this.ballControl.setStanding(parseSpareMask(spareSpec));
                  this.showMessage("SPARE : " + (this.spareStartNum - 1), 20);
               }
            } else {
               this.ballControl.setStanding(player.getPinMask());
            }

            // The turn message is not shown over the intro.
            if (!introPlayed) {
               this.showPlayerHint();
            }

            // AI setup order: a debug aiLevel applies to every player, then a player marked as AI
            // uses its own level. Otherwise, a resumed or spare run calls apply(1), and modes 6
            // and 4 give the shot controller a fixed AI level.
            if (this.aiLevel != 0) {
               this.shotControl.setupAi(player, this.ballControl.getPins(), this.aiLevel, this.startFromSaved);
            } else if (player.isAi()) {
               this.shotControl.setupAi(player, this.ballControl.getPins(), player.getAiLevel(), false);
            } else if (this.startFromSaved || this.spareOn) {
               player.apply(1);
               int gameMode;
               if ((gameMode = Screens.getMode()) == 6) {
                  this.shotControl.setAiLevel(player, Settings.DEFAULT_LEVEL);
               } else if (gameMode == 4) {
                  this.shotControl.setAiLevel(player, 5);
               }
            }

            // Every throw setup hands over to shot input, except for a finished player.
            this.nextState = 1;
            break;
         case 1:
            // The guide ball moves on every tick of shot input and the roll, for as long as aiming
            // is on.
            this.advanceAim();
            // The ball is launched on the first tick on which ShotControl is no longer aiming.
            if (!this.shotControl.isAiming()) {
               int position = this.shotControl.getPosition();
               int spin = this.shotControl.getSpin();
               int power = this.shotControl.getPower();
               int angle = this.shotControl.getAngle();
               int ballX = this.shotControl.getBallX(position);
               int ballY = this.shotControl.getBallY(position);
               int direction = this.shotControl.getDirection(position, angle);
               int speed = this.shotControl.getSpeed();
               // Only human shots without debug overrides have their spin and power scaled by the
               // player's stats. AI and debug shots use the raw controller values.
               if (!this.spareOn && this.aiLevel == 0 && !player.isAi()) {
                  spin = scaleSpin(this.shotControl.getSpin(), player);
                  power = scalePower(this.shotControl.getPower(), player);
               }

               this.ballControl.launch(ballX, ballY, direction, speed, (byte)power, spin);
               this.nextState = 2;
               if (player.isAi()) {
                  this.shotControl.finishAi();
               }
            }
            break;
         case 2:
            this.advanceAim();
            // Scoring waits until BallControl reports that the ball stopped rolling.
            if (!this.ballControl.isRolling()) {
               int scoringMode = this.mode;
               // Spare runs are scored like mode 4, with no player advance, so each run stays on
               // the same player.
               if (this.spareOn) {
                  scoringMode = 4;
               }

               switch(scoringMode) {
               // Modes 4 to 6 apply the knocked pins and go straight to turn handling, skipping
               // the bonus animation, the hint and the scoreboard.
               case 4:
               case 5:
               case 6:
                  player.apply(this.ballControl.getKnocked());
                  if (!this.spareOn) {
                     player.advance();
                  }

                  this.nextState = 6;
                  break;
               default:
                  // The remaining pins and the foul flag are recorded before apply, which also
                  // receives the knocked-pin result.
                  player.setPins(this.ballControl.getRemaining());
                  player.setFoul(this.ballControl.getFoul());
                  player.apply(this.ballControl.getKnocked());
                  // In mode 7, when isCleared is false, every roll of the current frame other than
                  // a 10 has its ball index passed to apply, and is then reset to 0 with its foul
                  // flag cleared. The frame at index 9 has three balls and all others have two.
                  if (this.mode == 7 && !player.isCleared()) {
                     int balls = player.getFrame() == 9 ? 3 : 2;

                     for(int ball = 0; ball < balls; ++ball) {
                        if (player.getRoll(player.getFrame(), ball) != 10) {
                           player.apply(ball);
                           player.setRoll(player.getFrame(), ball, 0);
                           player.setFoulAt(player.getFrame(), ball, 0);
                        }
                     }
                  }

                  // A special shot picks a frame pair for the shared bonus animation by shot type
                  // and starts it. Shot types 2 to 4 also add to the player's special count.
                  if (player.getSpecialShot() != -1) {
                     this.gameSprites = Images.bonusAnim;
                     if (this.gameSprites != null) {
                        byte shot = (byte)player.getSpecialShot();
                        this.gameSprites.setType(shot);
                        switch(shot) {
                        case 0:
                           this.gameSprites.setFrames(9, 11);
                           break;
                        case 1:
                           this.gameSprites.setFrames(0, 12);
                           break;
                        case 2:
                           this.gameSprites.setFrames(0, 13);
                           break;
                        case 3:
                           this.gameSprites.setFrames(8, 14);
                           break;
                        case 4:
                           this.gameSprites.setFrames(4, 15);
                           break;
                        default:
                           break;
                        }

                        this.gameSprites.start();
                     }

                     if (player.getSpecialShot() == 2 || player.getSpecialShot() == 3 || player.getSpecialShot() == 4) {
                        ++player.getStats().specialCount;
                     }

                     // When nextRandom is non-negative, the remainder is above 5 for 4 of its 10
                     // values. In those cases, a hint group matching the shot is queued, with the
                     // animation state 3 to follow. An unlisted shot type falls back to group 0.
                     if (Util.nextRandom() % 10 > 5) {
                        int group = 0;
                        switch(player.getSpecialShot()) {
                        case 0:
                           group = 7;
                           break;
                        case 1:
                           group = 5;
                           break;
                        case 2:
                           group = 1;
                           break;
                        case 3:
                           group = 2;
                           break;
                        case 4:
                           group = 3;
                           break;
                        default:
                           break;
                        }

                        this.chooseHint((byte)group, (byte)3);
                     } else {
                        this.nextState = 3;
                     }
                  } else if (Util.nextRandom() % 10 > 5 && player.hasOpenPins() && player.getFrame() != 9) {
                     this.chooseHint((byte)6, (byte)5);
                  } else {
                     this.nextState = 5;
                  }

                  // Mode 8 counts every scored ball per player. The ninth ball ends that player's
                  // game and closes its current frame.
                  if (this.mode == 8) {
                     ++this.rollCounts[this.currentPlayer];
                     if (this.rollCounts[this.currentPlayer] >= 9) {
                        player.setGameOver(true);
                        player.closeFrame(player.getFrameCount(), 0);
                     }
                  }
                  break;
               }
            }
            break;
         case 3:
            // Waits for the animation to finish. A pending sound is played once, and the pending
            // flag is then cleared so it does not repeat on the next tick.
            if (this.gameSprites != null) {
               if (!this.gameSprites.isPlaying()) {
                  this.nextState = 5;
               } else if (this.gameSprites.hasSound()) {
                  Navigator.playSound(this.gameSprites.getSound());
                  this.gameSprites.setSoundPending(false);
               }
            } else {
               this.nextState = 5;
            }
            break;
         case 6:
            // The turn passes to the next player only outside modes 4 to 6 and spare mode, and
            // only when there is no extra ball. With two players, player 1 wraps back to 0.
            if (!this.spareOn && this.mode != 4 && this.mode != 5 && this.mode != 6 && !player.hasExtraBall()) {
               this.currentPlayer = (this.currentPlayer + 1) % this.playerCount;
            }

            // A resumed match ends its run on each pass through here. Otherwise, the match ends
            // once every player is finished.
            if (this.startFromSaved || this.allPlayersDone()) {
               this.updateScores();
               boolean finished = true;
               // Modes 4 and 5 always go to the end menu, and hasContinue follows player 0's win
               // unless the match was resumed. Mode 6 ends for good only when player 0 won a match
               // that was not resumed. All other modes end.
               if (this.mode != 4 && this.mode != 5) {
                  if (this.mode == 6) {
                     if (this.startFromSaved) {
                        finished = false;
                     } else {
                        finished &= Screens.isWinner((byte)0);
                     }
                  }
               } else {
                  finished = false;
                  if (!this.startFromSaved) {
                     this.hasContinue = Screens.isWinner((byte)0);
                  }
               }

               // A finished match starts over when looping. Otherwise mode 3 calls finishGame only
               // when player 0 won, and quitGame in the other case.
               if (finished) {
                  if (this.looping) {
                     this.nextState = 0;
                  } else if (this.mode == 3) {
                     if (Screens.isWinner((byte)0)) {
                        Screens.finishGame();
                     } else {
                        Screens.quitGame();
                     }
                  } else {
                     Screens.finishGame();
                  }
               } else {
                  this.nextState = 8;
               }
            } else {
               boolean nextRound = true;
               // With mode 6 and rule type 3, the end menu opens early as soon as any of player
               // 0's completed frames differs from the target score.
               if (this.mode == 6 && Screens.getRuleType() == 3) {
                  for(int frame = 0; frame < players[0].getFrame(); ++frame) {
                     if (Util.targetScore(false) != players[0].getFrameValue(frame, 0)) {
                        this.nextState = 8;
                        nextRound = false;
                     }
                  }
               }

               if (nextRound) {
                  this.nextState = 0;
               }
            }
            break;
         case 7:
            // Once all players are finished, the scores are recorded and the state moves to 10.
            if (this.allPlayersDone()) {
               this.nextState = 10;
               this.updateScores();
            }
            break;
         default:
            break;
         }

         // The message timer runs only on unpaused ticks, after the state logic.
         if (this.messageShown) {
            this.tickMessage();
         }

      }
   }

   /**
    * ANDs isFinished over the active players, so a match with zero players counts as done.
    */
   private boolean allPlayersDone() {
      boolean done = true;

      for(int index = 0; index < this.playerCount; ++index) {
         done &= players[index].isFinished();
      }

      return done;
   }

   /**
    * Saves each player's total to Screens and records the final score in its stats. Winners and
    * results are then set according to the current rule type.
    */
   private void updateScores() {
      for(int index = 0; index < this.playerCount; ++index) {
         Screens.setFinalScore(index, players[index].getTotal());
         players[index].getStats().recordScore(players[index].getFinalScore());
      }

      switch(Screens.getRuleType()) {
      case 1:
         // Rule 1 compares two players: a tie gives result 2 to both and no winner. Otherwise the
         // higher score gets 1 and the winner flag, and the lower gets 0. With one player, this
         // rule sets nothing.
         if (this.playerCount > 1) {
            int firstScore = players[0].getFinalScore();
            int secondScore = players[1].getFinalScore();
            if (firstScore == secondScore) {
               Screens.setWinner((byte)0, false);
               Screens.setWinner((byte)1, false);
               Screens.setResult((byte)0, 2);
               Screens.setResult((byte)1, 2);
            } else if (firstScore > secondScore) {
               Screens.setWinner((byte)0, true);
               Screens.setWinner((byte)1, false);
               Screens.setResult((byte)0, 1);
               Screens.setResult((byte)1, 0);
            } else {
               Screens.setWinner((byte)0, false);
               Screens.setWinner((byte)1, true);
               Screens.setResult((byte)0, 0);
               Screens.setResult((byte)1, 1);
            }

            return;
         }
         break;
      case 2:
         for(int index = 0; index < this.playerCount; ++index) {
            // Rule 2 declares each player a winner at or above the target score and stores the
            // score itself as the result. Mode 7 and mode 8 each keep their own best score, and
            // the mode is read from Screens.
            if (players[index].getFinalScore() >= Screens.getTargetScore()) {
               Screens.setWinner((byte)index, true);
            } else {
               Screens.setWinner((byte)index, false);
            }

            Screens.setResult((byte)index, players[index].getFinalScore());
            int score = players[index].getFinalScore();
            int gameMode = Screens.getMode();
            common.PlayerStats stats = players[index].getStats();
            if (gameMode == 7) {
               if (score > stats.bestScoreMode7) {
                  stats.bestScoreMode7 = score;
               }
            } else if (gameMode == 8 && score > stats.bestScoreMode8) {
               stats.bestScoreMode8 = score;
            }
         }
         break;
      case 3:
         for(int index = 0; index < this.playerCount; ++index) {
            // Rule 3 requires every frame's first-ball value to equal Util.targetScore(false). The
            // result stored is the last frame's first-ball value.
            int allMatch = 1;

            for(int frame = 0; frame < players[index].getFrameCount(); ++frame) {
               allMatch &= Util.targetScore(false) == players[index].getFrameValue(frame, 0) ? 1 : 0;
            }

            if (allMatch != 0) {
               Screens.setWinner((byte)index, true);
            } else {
               Screens.setWinner((byte)index, false);
            }

            Screens.setResult((byte)index, players[index].getFrameValue(players[index].getFrameCount() - 1, 0));
         }
         break;
      default:
         break;
      }

   }

   private void advanceAim() {
      // Moves the guide ball by one step only while aiming.
      if (this.aiming) {
         this.launchX += this.stepX;
         this.launchY += this.stepY;
      }

   }

   /**
    * Nothing is drawn once the game is exiting. Wide screens reset the viewport for pause, the end
    * menu and the bonus animation. Drawing follows the same priority order as input, and a message
    * bar is overlaid last on normal states.
    */
   public final void renderGame() {
      if (Util.exiting) {
         return;
      }

      if (((GameCanvas)App.canvas).screenWidth >= 240 && (this.paused || this.currentState == 8 || this.currentState == 3)) {
         Graphics.setViewport(((GameCanvas)App.canvas).screenWidth, Config.screenHeight);
      }

      Graphics.setClip(0, 0, Graphics.getWidth(), Graphics.getHeight());
      if (this.confirmPending) {
         this.dialog.draw(Graphics);
         // presentFrame is inherited and is called only on this dialog path.
         this.presentFrame();
      } else if (this.cheatMenuOpen) {
         this.drawCheatMenu();
      } else if (this.paused) {
         this.drawPauseMenu();
      } else {
         switch(this.currentState) {
         case 0:
            this.shotControl.drawLane();
            if (this.mode != 1 && this.shotControl.ready && !this.shotControl.hidden) {
               this.drawCurrentPlayerBadge(players[this.currentPlayer]);
            }
            break;
         case 1:
            // AI throws draw only the player badge during shot setup, with no lane or controls.
            if (!players[this.currentPlayer].isAi()) {
               this.shotControl.drawLane();
               this.drawAimGuide();
               this.drawBallsThrown();
               this.drawPins();
               this.drawPinsBottom();
               this.shotControl.drawControls();
            }

            if (this.mode != 1 && this.shotControl.ready && !this.shotControl.hidden) {
               this.drawCurrentPlayerBadge(players[this.currentPlayer]);
            }
            break;
         case 2:
            this.ballControl.drawLane();
            // The lane overlays are skipped when BallControl is in phase 3. The shot trail is
            // shown only for humans in phase 0.
            if (this.ballControl.getPhase() != 3) {
               this.drawAimGuide();
               this.drawBallsThrown();
               this.drawPins();
               this.drawPinsBottom();
            }

            if (!players[this.currentPlayer].isAi() && this.ballControl.getPhase() == 0) {
               this.shotControl.drawTrail();
            }

            this.ballControl.drawBall();
            break;
         case 3:
            this.ballControl.drawResult();
            this.markDrawn();
            if (this.gameSprites != null) {
               this.gameSprites.draw(Graphics, 2, 1);
            }
            break;
         case 5:
            // The slide steps once per render call. It starts at -100 with speed 20, and each call
            // adds the speed and then lowers it by 2, with a floor of 1. The offset runs -80, -62,
            // -46, -32, -20, -10, -2, and the next step of +4 is clamped to 0.
            if (this.slideSpeed == 0) {
               this.slideY = -100;
               this.slideSpeed = 20;
            } else if (this.slideSpeed > 0) {
               this.slideY += this.slideSpeed;
               this.slideSpeed -= 2;
               if (this.slideSpeed <= 0) {
                  this.slideSpeed = 1;
               }

               if (this.slideY > 0) {
                  this.slideY = 0;
               }
            }

            this.ballControl.drawBackground();
            this.drawScoreboard(Graphics.getCenterX(), this.slideY);
            // Automatic advance from the scoreboard and the hint card happens only in a looping
            // match. Otherwise the player has to press a key.
            this.countDownState(120, (byte)6);
            break;
         case 8:
            this.drawMenu();
            break;
         case 9:
            this.drawHintCard();
            // The hint card times out after 50 ticks, but only when looping.
            this.countDownState(50, this.pendingState);
            break;
         default:
            break;
         }

         if (this.messageShown) {
            this.drawMessageBar();
         }

      }
   }

   private void countDownState(int frames, byte state) {
      // The comparison is strict, so with frames 120 the state moves on once frameCount reaches
      // 121.
      if (this.looping && this.frameCount > frames) {
         this.nextState = state;
      }

   }

   /**
    * Draws one ball icon per ball already thrown in the current frame, placed left to right at
    * steps of the icon width. Small screens use a fixed clip rectangle and a shifted origin.
    */
   private void drawBallsThrown() {
      short clipX = Images.pinIconRects[2].x;
      short clipY = Images.pinIconRects[2].y;
      short clipW = Images.pinIconRects[2].width;
      short clipH = Images.pinIconRects[2].height;
      int startX = Graphics.getCenterX() + 6;
      int startY = Graphics.getHeight() - 149;
      if (Config.smallScreen) {
         --startX;
         startY += 38;
         clipX = 0;
         clipY = 17;
         clipW = 4;
         clipH = 3;
      }

      int x = startX;
      int y = startY;

      for(int ball = 0; ball < players[this.currentPlayer].getBall(); ++ball) {
         Graphics.drawRegion(Images.pinSheet, x, y, 20, clipX, clipY, clipW, clipH);
         x += clipW;
      }

   }

   /**
    * Draws the standing pins from the mask as a triangle in bit order, with rows of 1, 2, 3 and 4
    * pins. Row breaks come after pins 0, 2 and 5, and each row starts 2 pixels further left and
    * rowStep higher. So pin 0 is at startX, pins 1 and 2 at startX-2 and startX+2, and pins 6 to 9
    * run from startX-6 to startX+6.
    */
   private void drawPins() {
      short clipX = Images.pinIconRects[1].x;
      short clipY = Images.pinIconRects[1].y;
      short clipW = Images.pinIconRects[1].width;
      short clipH = Images.pinIconRects[1].height;
      int startX = Graphics.getCenterX() - 2;
      int startY = Graphics.getHeight() - 155;
      int rowStep = 4;
      if (Config.smallScreen) {
         startX = Graphics.getCenterX() - 1;
         startY = Graphics.getHeight() - 117;
         rowStep = 3;
      }

      int x = startX;
      int y = startY;
      short pins = this.ballControl.getPins();

      for(int pin = 0; pin < 10; ++pin) {
         if ((pins >> pin & 1) == 1) {
            Graphics.drawRegion(Images.pinSheet, x, y, 20, clipX, clipY, clipW, clipH);
         }

         x += 4;
         if (pin == 0) {
            x = startX - 2;
            y -= rowStep;
         } else if (pin == 2) {
            x = startX - 4;
            y -= rowStep;
         } else if (pin == 5) {
            x = startX - 6;
            y -= rowStep;
         }
      }

   }

   /**
    * Draws the same mask from pin 9 down to 0, in rows of 4, 3, 2 and 1, 7 pixels apart, with each
    * new row 1 pixel lower. Pins 9 to 6 sit at startX down to startX-21, pins 5 to 3 from
    * startX-3, pins 2 and 1 from startX-7, and pin 0 at startX-11.
    */
   private void drawPinsBottom() {
      short clipX = Images.pinIconRects[0].x;
      short clipY = Images.pinIconRects[0].y;
      short clipW = Images.pinIconRects[0].width;
      short clipH = Images.pinIconRects[0].height;
      int startX = Graphics.getCenterX() + 9;
      int startY = Graphics.getHeight() - 134;
      if (Config.smallScreen) {
         startX = Graphics.getCenterX() + 9;
         startY = Graphics.getHeight() - 102;
      }

      int x = startX;
      int y = startY;
      short pins = this.ballControl.getPins();

      for(int pin = 9; pin >= 0; --pin) {
         if ((pins >> pin & 1) == 1) {
            Graphics.drawRegion(Images.pinSheet, x, y, 20, clipX, clipY, clipW, clipH);
         }

         x -= 7;
         if (pin == 6) {
            x = startX - 3;
            ++y;
         } else if (pin == 3) {
            x = startX - 7;
            ++y;
         } else if (pin == 1) {
            x = startX - 11;
            ++y;
         }
      }

   }

   /**
    * The top is capped at 0 for one player and at -15 for two, so the slide-in that ends at 0
    * settles higher when two rows must fit. Both layouts center a 105-pixel row inside the board
    * width. With a board 120 pixels wide, left = centerX - 60 + 7.
    */
   private void drawScoreboard(int centerX, int top) {
      if (Config.shiftBoard) {
         top -= 40;
      }

      int maxTop = 0;
      if (this.playerCount > 1) {
         maxTop = -15;
      }

      if (top > maxTop) {
         top = maxTop;
      }

      // Without a board frame, the screen is cleared and rows start at a tenth of the screen
      // height. The slide offset is not used in this layout.
      if (!Config.boardFrame) {
         int left = centerX - (Images.boardRects[0].width >> 1) + (Images.boardRects[0].width - 105 >> 1);
         int rowY = Config.screenHeight / 10;
         Graphics.fillRect(0, 0, ((GameCanvas)App.canvas).screenWidth, Config.screenHeight, 0);

         for(int index = 0; index < this.playerCount; ++index) {
            int font = 4;
            // The current player's row uses font 3 and the others use font 4.
            if (index == this.currentPlayer) {
               font = 3;
            }

            int fontHeight = TextMetrics.getHeight((byte)font);
            if (this.mode != 1) {
               String name = Config.fitText(Graphics, (byte)5, players[index].getStats().name, Graphics.getWidth() - 70);
               Graphics.drawText((new StringBuffer()).append("").append(index + 1).append(" ").append(Strings.get(340)).append(" : ").append(name).toString(), left + 2, rowY - fontHeight, (byte)font, 20);
            }

            this.drawPlayerFrames(players[index], left, rowY);
            rowY += (Images.frameRects[0].height << 1) + 16;
         }

         // The prompt line is drawn only outside pause, because the pause scoreboard page draws
         // its own footer.
         if (!this.paused) {
            rowY -= 11;
            Graphics.drawText(Strings.get(324), Graphics.getCenterX(), rowY, (byte)7, 3);
         }
      } else {
         int headerX = centerX - 2 - (Images.boardHeader.getWidth() >> 1);
         int headerY = top;
         Graphics.drawImage(Images.boardHeader, headerX, headerY, 20);
         int boardX = centerX - (Images.boardRects[0].width >> 1);
         int boardY = headerY + Images.boardHeader.getHeight();
         short topX = Images.boardRects[0].x;
         short topY = Images.boardRects[0].y;
         short topW = Images.boardRects[0].width;
         short topH = Images.boardRects[0].height;
         Graphics.drawRegion(Images.boardSheet, boardX, boardY, 20, topX, topY, topW, topH);
         int middleY = boardY + topH;
         short middleX = Images.boardRects[1].x;
         short middleClipY = Images.boardRects[1].y;
         short middleW = Images.boardRects[1].width;
         short middleH = Images.boardRects[1].height;
         // Each player needs two frame rows, and two players add 16 pixels between them. For
         // example, a 20-pixel frame sheet gives 40, or 96 for two players. With 8-pixel middle
         // pieces, that makes 96/8 - 3 = 9 middle pieces.
         this.rowHeight = Images.frameSheet.getHeight() << 1;
         this.rowHeight = this.playerCount == 2 ? (this.rowHeight << 1) + 16 : this.rowHeight;
         int middleCount = this.rowHeight / middleH - 3;
         int offset = 0;

         for(int part = 0; part < middleCount; ++part) {
            Graphics.drawRegion(Images.boardSheet, boardX, middleY + offset, 20, middleX, middleClipY, middleW, middleH);
            offset += middleH;
         }

         int bottomY = middleY + this.rowHeight - 8;
         short bottomX = Images.boardRects[2].x;
         short bottomClipY = Images.boardRects[2].y;
         short bottomW = Images.boardRects[2].width;
         short bottomH = Images.boardRects[2].height;
         Graphics.drawRegion(Images.boardSheet, boardX, bottomY, 20, bottomX, bottomClipY, bottomW, bottomH);
         int left = centerX - (Images.boardRects[0].width >> 1) + (Images.boardRects[0].width - 105 >> 1);
         int rowY = top + Images.boardHeader.getHeight() + Images.boardRects[0].height;

         for(int index = 0; index < this.playerCount; ++index) {
            int font = 4;
            if (index == this.currentPlayer) {
               font = 3;
            }

            int fontHeight = TextMetrics.getHeight((byte)font);
            if (this.mode != 1) {
               String name = Config.fitText(Graphics, (byte)5, players[index].getStats().name, Images.boardSheet.getWidth() - 70);
               Graphics.drawText((new StringBuffer()).append("").append(index + 1).append(" ").append(Strings.get(340)).append(" : ").append(name).toString(), left + 2, rowY - fontHeight, (byte)font, 20);
            }

            this.drawPlayerFrames(players[index], left, rowY);
            rowY += (Images.frameRects[0].height << 1) + 16;
         }

         if (!this.paused) {
            rowY -= 11;
            Graphics.drawText(Strings.get(324), Graphics.getCenterX(), rowY, (byte)7, 3);
         }
      }

   }

   /**
    * Lays out two rows of four boxes plus a wider last box, ten positions in all. Neighbouring
    * boxes overlap by one pixel. Marks are then drawn for every frame up to the current one, each
    * anchored 2 pixels left and 3 pixels below its box's right edge.
    */
   private void drawPlayerFrames(game.Player player, int left, int top) {
      int x = left;
      int y = top;

      for(int cell = 0; cell < 4; ++cell) {
         Graphics.drawRegion(Images.frameSheet, x, y, 20, Images.frameRects[0].x, Images.frameRects[0].y, Images.frameRects[0].width, Images.frameRects[0].height);
         Graphics.drawRegion(Images.frameSheet, x, y + Images.frameRects[0].height - 1, 20, Images.frameRects[0].x, Images.frameRects[0].y, Images.frameRects[0].width, Images.frameRects[0].height);
         // Cells 0 to 3 fill cellX and cellY 0..3 for the top row and 5..8 for the bottom row.
         // The wider last cell sets indexes 4 and 9. Each entry is the right edge of its box, and
         // marks are placed leftward from it.
         this.cellX[cell] = x + Images.frameRects[0].width;
         this.cellY[cell] = y;
         this.cellX[cell + 5] = x + Images.frameRects[0].width;
         this.cellY[cell + 5] = y + Images.frameRects[0].height - 1;
         x += Images.frameRects[0].width - 1;
      }

      Graphics.drawRegion(Images.frameSheet, x, y, 20, Images.frameRects[1].x, Images.frameRects[1].y, Images.frameRects[1].width, Images.frameRects[1].height);
      Graphics.drawRegion(Images.frameSheet, x, y + Images.frameRects[1].height - 1, 20, Images.frameRects[2].x, Images.frameRects[2].y, Images.frameRects[2].width, Images.frameRects[2].height);
      this.cellX[4] = x + Images.frameRects[1].width;
      this.cellY[4] = y;
      this.cellX[9] = x + Images.frameRects[2].width;
      this.cellY[9] = y + Images.frameRects[1].height - 1;

      for(int frame = 0; frame <= player.getFrame(); ++frame) {
         this.cellX[frame] -= 2;
         this.cellY[frame] += 3;
         // The frame at index 9 shows up to three balls at offsets -22, -14 and -6. Each shows a
         // foul mark, a sprite for a 10 or a completed pair, a zero mark, or the number.
         if (frame == 9) {
            if (player.isFoul(frame, 0)) {
               this.drawMarkSprite(this.cellX[frame] - 22, this.cellY[frame] - 2, 7);
            } else if (player.getRoll(frame, 0) == 10) {
               this.drawMarkSprite(this.cellX[frame] - 22, this.cellY[frame] - 2, 4);
            } else if (player.getRoll(frame, 0) != -1) {
               this.drawScoreText(this.cellX[frame] - 15, this.cellY[frame], player.getRoll(frame, 0));
            }

            if (player.isFoul(frame, 1)) {
               this.drawMarkSprite(this.cellX[frame] - 14, this.cellY[frame] - 2, 7);
            } else if (player.getRoll(frame, 1) == 10) {
               if (player.getRoll(frame, 0) == 0) {
                  this.drawMarkSprite(this.cellX[frame] - 14, this.cellY[frame] - 2, 5);
               } else {
                  this.drawMarkSprite(this.cellX[frame] - 14, this.cellY[frame] - 2, 4);
               }
            } else if (player.getRoll(frame, 1) != -1) {
               if (player.getRoll(frame, 0) != 10) {
                  if (player.getRoll(frame, 0) + player.getRoll(frame, 1) == 10) {
                     this.drawMarkSprite(this.cellX[frame] - 14, this.cellY[frame] - 2, 5);
                  } else if (player.getRoll(frame, 1) == 0) {
                     this.drawMarkSprite(this.cellX[frame] - 14, this.cellY[frame] - 2, 6);
                  } else {
                     this.drawScoreText(this.cellX[frame] - 7, this.cellY[frame], player.getRoll(frame, 1));
                  }
               } else {
                  this.drawScoreText(this.cellX[frame] - 7, this.cellY[frame], player.getRoll(frame, 1));
               }
            }

            if (player.isFoul(frame, 2)) {
               this.drawMarkSprite(this.cellX[frame] - 6, this.cellY[frame] - 2, 7);
            } else if (player.getRoll(frame, 2) != -1) {
               if (player.getRoll(frame, 2) == 10) {
                  if (player.getRoll(frame, 1) == 0) {
                     this.drawMarkSprite(this.cellX[frame] - 6, this.cellY[frame] - 2, 5);
                  } else {
                     this.drawMarkSprite(this.cellX[frame] - 6, this.cellY[frame] - 2, 4);
                  }
               } else if (player.getRoll(frame, 0) != 10 && player.getRoll(frame, 0) + player.getRoll(frame, 1) == 10) {
                  this.drawScoreText(this.cellX[frame] + 1, this.cellY[frame], player.getRoll(frame, 2));
               } else if (player.getRoll(frame, 1) != 10 && player.getRoll(frame, 1) + player.getRoll(frame, 2) == 10) {
                  this.drawMarkSprite(this.cellX[frame] - 6, this.cellY[frame] - 2, 5);
               } else if (player.getRoll(frame, 2) == 0) {
                  this.drawMarkSprite(this.cellX[frame] - 7, this.cellY[frame] - 2, 6);
               } else {
                  this.drawScoreText(this.cellX[frame] + 1, this.cellY[frame], player.getRoll(frame, 2));
               }
            }
         } else if (player.getRoll(frame, 0) == 10) {
            // A 10 on the first ball of any other frame is shown with sprite 0. The frame at index
            // 4 is the wider box and uses its own image instead.
            if (frame == 4) {
               Graphics.drawImage(Images.wideStrike, this.cellX[frame] - 18 - 4, this.cellY[frame] - 2, 20);
            } else {
               this.drawMarkSprite(this.cellX[frame] - 18, this.cellY[frame] - 2, 0);
            }
         } else if (player.getRoll(frame, 0) != -1) {
            if (player.isFoul(frame, 0)) {
               this.drawMarkSprite(this.cellX[frame] - 18, this.cellY[frame] - 2, 3);
            } else {
               this.drawScoreText(this.cellX[frame] - 10, this.cellY[frame], player.getRoll(frame, 0));
            }

            // The second ball is shown once the frame is behind the player or its first ball is
            // done. A pair summing to 10 takes sprite 1 before any foul or zero check.
            if (frame != player.getFrame() || player.getBall() != 0) {
               if (player.getRoll(frame, 0) + player.getRoll(frame, 1) == 10) {
                  this.drawMarkSprite(this.cellX[frame] - 8, this.cellY[frame] - 2, 1);
               } else if (player.getRoll(frame, 1) != -1) {
                  if (player.isFoul(frame, 1)) {
                     this.drawMarkSprite(this.cellX[frame] - 8, this.cellY[frame] - 2, 3);
                  } else if (player.getRoll(frame, 1) == 0) {
                     this.drawMarkSprite(this.cellX[frame] - 8, this.cellY[frame] - 2, 2);
                  } else {
                     this.drawScoreText(this.cellX[frame], this.cellY[frame], player.getRoll(frame, 1));
                  }
               }
            }
         }

         // A frame score of -1 is not drawn.
         if (player.getFrameScore(frame) != -1) {
            this.drawScoreText(this.cellX[frame] + 1, this.cellY[frame] + 10, player.getFrameScore(frame));
         }
      }

   }

   private void drawScoreText(int x, int y, int value) {
      Graphics.drawText((new StringBuffer()).append(value).toString(), x, y, (byte)7, 24);
   }

   /**
    * Marks 3 and 7 are drawn as text string 338 instead of a sprite, so markRects has to cover
    * only the other indexes.
    */
   private void drawMarkSprite(int x, int y, int mark) {
      if (mark != 3 && mark != 7) {
         Graphics.drawRegion(Images.markSheet, x, y, 20, Images.markRects[mark].x, Images.markRects[mark].y, Images.markRects[mark].width, Images.markRects[mark].height);
      } else {
         Graphics.drawText(Strings.get(338), x + 1, y + 1, (byte)7, 20);
      }
   }

   private void drawHintCard() {
      // The card is drawn once and then marked drawn. Later frames skip the drawing until a
      // state change clears the mark.
      if (this.needsRedraw()) {
         // Group 0 hints draw over the lane background. Other groups draw over the current ball
         // and, once it stops, the result.
         if (this.hintGroup == 0) {
            this.ballControl.drawBackground();
         } else {
            if (!this.ballControl.isRolling()) {
               this.ballControl.drawResult();
            }

            this.ballControl.drawBall();
         }

         Image portrait = Images.portraits[players[this.currentPlayer].getStats().portrait];
         int portraitY = Graphics.getHeight() - 12 - portrait.getHeight() - 2;
         Graphics.drawBox(8, portraitY - 2, portrait.getWidth() + 3, portrait.getHeight() + 3, 16777215, 0);
         Graphics.drawBox(9, portraitY - 1, portrait.getWidth() + 1, portrait.getHeight() + 1, 16777215, 16777215);
         Graphics.drawImage(portrait, 10, portraitY, 20);
         int nameY = portraitY + (portrait.getHeight() + 3);
         String name = players[this.currentPlayer].getStats().name;
         Graphics.drawText(name, 10, nameY, (byte)1, 20);
         // The bubble's line spacing is set to 3 while measuring and drawing, and restored
         // afterwards. The one-line test uses the spacing read before that change.
         int fontHeight = TextMetrics.getHeight((byte)2);
         int lineSpacing = TextMetrics.getLineSpacing((byte)2);
         int savedSpacing = TextMetrics.getLineSpacing((byte)2);
         TextMetrics.setLineSpacing((byte)2, 3);
         int bubbleWidth = Graphics.getWidth() - 20;
         String hint = Strings.get(this.hintId);
         int bubbleHeight = Graphics.measureWrapped(hint, bubbleWidth - 16, (byte)2);
         // Text that fits on one line shrinks the bubble to the text width plus 24.
         if (bubbleHeight <= fontHeight + lineSpacing) {
            bubbleWidth = 24 + TextMetrics.stringWidth((byte)2, hint);
         }

         bubbleHeight += 10;
         // This equals portraitY - 9 - bubbleHeight, so the bubble ends 9 pixels above the
         // portrait frame and the tail fills the gap. With portraitY 100 and bubbleHeight 30, the
         // bubble spans 61 to 91.
         int bubbleY = nameY - (portrait.getHeight() + 3 + 9 + bubbleHeight);
         Graphics.drawBox(10, bubbleY, bubbleWidth, bubbleHeight, 16777215, 0);
         Graphics.drawImage(Images.bubbleTail, 10 + (portrait.getWidth() >> 1), bubbleY + bubbleHeight, 20);
         Graphics.drawWrapped(hint, 18, bubbleY + 5, bubbleWidth - 16, (byte)2, 20);
         TextMetrics.setLineSpacing((byte)2, savedSpacing);
         this.markDrawn();
      }
   }

   /**
    * Draws the portrait in the top-right corner with the name right-aligned under it, 5 pixels
    * lower when looping. The name comes from players[currentPlayer]; both callers pass that same
    * player.
    */
   private void drawCurrentPlayerBadge(game.Player player) {
      Image portrait = Images.portraits[player.getStats().portrait];
      int x = Graphics.getWidth() - portrait.getWidth() - 10;
      int y = 10;
      if (this.looping) {
         y = 15;
      }

      Graphics.drawBox(x - 2, y - 2, portrait.getWidth() + 3, portrait.getHeight() + 3, 16777215, 0);
      Graphics.drawBox(x - 1, y - 1, portrait.getWidth() + 1, portrait.getHeight() + 1, 16777215, 16777215);
      Graphics.drawImage(portrait, x, y, 20);
      int nameX = Graphics.getWidth() - 10;
      int nameY = y + (portrait.getHeight() + 3);
      Graphics.drawText(players[this.currentPlayer].getStats().name, nameX, nameY, (byte)1, 24);
   }

   private void tickMessage() {
      // The comparison uses the value before the increment, so a duration of 15 clears on the 17th
      // tick.
      if (this.messageElapsed++ > this.messageDuration) {
         this.clearMessage();
      }

   }

   private void clearMessage() {
      this.messageShown = false;
      this.messageText = null;
      // clearDrawn makes once-drawn scenes paint again, without the bar.
      this.clearDrawn();
   }

   private void showMessage(String text, int duration) {
      this.messageShown = true;
      this.messageDuration = duration;
      this.messageElapsed = 0;
      this.messageText = text;
   }

   /**
    * A 16-pixel bar centered just above mid-screen, with two border lines on each side. The text
    * is centered vertically, so a font 10 pixels high starts at barY + 3.
    */
   private void drawMessageBar() {
      int centerX = Graphics.getCenterX();
      int barY = Graphics.getCenterY() - 8;
      Graphics.fillRect(0, barY - 2, Graphics.getWidth(), 1, 16777215);
      Graphics.fillRect(0, barY - 1, Graphics.getWidth(), 1, 9868950);
      Graphics.fillRect(0, barY, Graphics.getWidth(), 16, 0);
      Graphics.fillRect(0, barY + 16 - 1, Graphics.getWidth(), 1, 9868950);
      Graphics.fillRect(0, barY + 16, Graphics.getWidth(), 1, 16777215);
      int fontHeight = Fonts.getFont(3).getHeight();
      Graphics.drawText(this.messageText, centerX, barY + (16 - fontHeight >> 1), (byte)3, 17);
   }

   /**
    * The end menu has three items, or two in mode 5, where strings 180 and 182 match the two
    * choices in handleInput. The box is 24 + 12 × items + 12 pixels high, so three items give 72.
    * The border lines are drawn once per state, while the box interior is refilled on every call
    * so the highlight can move.
    */
   private void drawMenu() {
      int itemCount = 3;
      int[] retryItems = new int[]{180, 182};
      if (this.mode == 5) {
         itemCount = retryItems.length;
      }

      int boxHeight = 24 + 12 * itemCount + 12;
      int y = Graphics.getHeight() - boxHeight >> 1;
      if (this.needsRedraw()) {
         this.ballControl.drawBackground();
         Graphics.fillRect(0, y - 2, Graphics.getWidth(), 1, 0);
         Graphics.fillRect(0, y - 1, Graphics.getWidth(), 1, 16777215);
         Graphics.fillRect(0, y + boxHeight, Graphics.getWidth(), 1, 16777215);
         Graphics.fillRect(0, y + boxHeight + 1, Graphics.getWidth(), 1, 0);
         this.markDrawn();
      }

      Graphics.fillRect(0, y, Graphics.getWidth(), boxHeight, 0);
      y += 12;
      // The title offers a continue only in modes 4 and 5 when hasContinue is set.
      if (this.hasContinue && (this.mode == 4 || this.mode == 5)) {
         Graphics.drawText(Strings.get(178), 5, y, (byte)1, 20);
      } else {
         Graphics.drawText(Strings.get(179), 5, y, (byte)1, 20);
      }

      y += 18;
      if (this.mode == 5) {
         for(int item = 0; item < retryItems.length; ++item) {
            if (this.subCursor == item) {
               Graphics.fillRect(0, y - 2, Graphics.getWidth(), 9, 16777215);
            }

            Graphics.drawMenuItem(Strings.get(retryItems[item]), (byte)5, (byte)7, Graphics.getWidth() >> 1, y, 17, item == this.subCursor);
            y += 12;
         }
      } else {
         for(int item = 0; item < itemCount; ++item) {
            if (this.subCursor == item) {
               Graphics.fillRect(0, y - 2, Graphics.getWidth(), 9, 16777215);
            }

            Graphics.drawMenuItem(Strings.get(180 + item), (byte)5, (byte)7, Graphics.getWidth() >> 1, y, 17, item == this.subCursor);
            y += 12;
         }
      }

      this.drawFooterBar((new StringBuffer()).append("* ").append(Strings.get(153)).toString(), "");
   }

   private void drawPauseMenuKeys() {
      String left = (new StringBuffer()).append("* ").append(Strings.get(153)).toString();
      String right = (new StringBuffer()).append(Strings.get(152)).append(" #").toString();
      this.drawFooterBar(left, right);
   }

   /**
    * Draws a 10-pixel bar along the bottom edge, with the left label at x 3 and the right label
    * ending 3 pixels from the right edge.
    */
   private void drawFooterBar(String left, String right) {
      int barY = Graphics.getHeight() - 10;
      Graphics.fillRect(0, barY - 1, Graphics.getWidth(), 1, 16777215);
      Graphics.fillRect(0, barY, Graphics.getWidth(), 10, 0);
      Graphics.drawPlainText(left, 3, barY + 3, (byte)7);
      Graphics.drawText(right, Graphics.getWidth() - 3, barY + 3, (byte)7, 24);
   }

   /**
    * The background is repainted on every call, so the highlight and the sound label stay current.
    */
   private void drawPauseMenu() {
      this.ballControl.drawBackground();
      this.markDrawn();
      if (this.menuPage == 0) {
         // The item count here has to match the count handleInput uses for the pause cursor.
         int itemCount = 5;
         ++itemCount;
         if (!this.looping) {
            --itemCount;
         }

         int boxHeight = 24 + 12 * itemCount + 12;
         int y = Graphics.getHeight() - boxHeight >> 1;
         Graphics.fillRect(0, y - 2, Graphics.getWidth(), 1, 0);
         Graphics.fillRect(0, y - 1, Graphics.getWidth(), 1, 16777215);
         Graphics.fillRect(0, y, Graphics.getWidth(), boxHeight, 0);
         Graphics.fillRect(0, y + boxHeight, Graphics.getWidth(), 1, 16777215);
         Graphics.fillRect(0, y + boxHeight + 1, Graphics.getWidth(), 1, 0);
         y += 12;
         Graphics.drawText(Strings.get(183), 5, y, (byte)1, 20);
         y += 18;

         for(int item = 0; item < itemCount; ++item) {
            if (this.menuCursor == item) {
               Graphics.fillRect(0, y - 2, Graphics.getWidth(), 9, 16777215);
            }

            String label = Strings.get(184 + item);
            if (item == 2) {
               label = (new StringBuffer()).append(label).append(" ").append(Screens.isSoundOn() ? Strings.get(87) : Strings.get(88)).toString();
            }

            int gameMode;
            // In modes 4 to 6, item 1 is skipped without advancing y. The box height still counts
            // it, so the last row stays empty.
            if (item != 1 || (gameMode = Screens.getMode()) != 4 && gameMode != 5 && gameMode != 6) {
               Graphics.drawMenuItem(label, (byte)5, (byte)7, Graphics.getWidth() >> 1, y, 17, item == this.menuCursor);
               y += 12;
            }
         }
      } else if (this.menuPage == 2) {
         // The scoreboard page returns early, so it draws only its own return footer and not the
         // pause key bar.
         this.drawScoreboard(Graphics.getCenterX(), 0);
         this.drawFooterBar("", (new StringBuffer()).append(Strings.get(152)).append(" #").toString());
         return;
      }

      this.drawPauseMenuKeys();
   }

   private void drawAimGuide() {
      // The guide is drawn only when looping. Once it stops, the pin area shows aimBits.
      if (!this.looping) {
         return;
      }

      if (!this.aiming) {
         this.ballControl.drawPinArea(Graphics.getCenterX() + 25, this.targetY - 15, 73, 20);
         this.drawPinMask(this.aimBits);
         return;
      }

      short clipX = Images.ballRects[0].x;
      short clipY = Images.ballRects[0].y;
      short clipW = Images.ballRects[0].width;
      short clipH = Images.ballRects[0].height;
      int ballX = this.launchX - (clipW >> 1);
      int ballY = this.launchY - (clipH >> 1);
      this.ballControl.drawPinArea(Graphics.getCenterX() + 25, this.targetY - 15, 73, 80);
      // The guide stops once it is both left of and above the target. The pin area for that call
      // has already been drawn, but the ball has not.
      if (this.launchX < this.targetX && this.launchY < this.targetY) {
         this.aiming = false;
         return;
      }

      this.drawPinMask((short)1023);
      Graphics.drawRegion(Images.ballSheet, ballX, ballY, 20, clipX, clipY, clipW, clipH);
   }

   /**
    * Uses the same row pattern as drawPinsBottom, with its own origin, a 3×15 clip from the sheet
    * origin and row starts 3, 6 and 10 pixels in.
    */
   private void drawPinMask(short mask) {
      int startX = Graphics.getCenterX() + 57;
      int startY = Graphics.getHeight() - 137;
      int x = startX;
      int y = startY;

      for(int pin = 9; pin >= 0; --pin) {
         if ((mask >> pin & 1) == 1) {
            Graphics.drawRegion(Images.pinSheet, x, y, 20, 0, 0, 3, 15);
         }

         x -= 7;
         if (pin == 6) {
            x = startX - 3;
            ++y;
         } else if (pin == 3) {
            x = startX - 6;
            ++y;
         } else if (pin == 1) {
            x = startX - 10;
            ++y;
         }
      }

   }

   /**
    * CHEAT_SCORE_CNT is parsed on every draw and has to be numeric. Entries are numbered from 3 to
    * match the keys, and handleInput acts only on keys up to 8, which covers the first six
    * entries.
    */
   private void drawCheatMenu() {
      int x = Graphics.getWidth() - 118 >> 1;
      int y = Graphics.getHeight() - 110 >> 1;
      Graphics.fillRect(0, y - 2, Graphics.getWidth(), 1, 0);
      Graphics.fillRect(0, y - 1, Graphics.getWidth(), 1, 16777215);
      Graphics.fillRect(0, y + 110, Graphics.getWidth(), 1, 16777215);
      Graphics.fillRect(0, y + 110 + 1, Graphics.getWidth(), 1, 0);
      Graphics.fillRect(0, y, Graphics.getWidth(), 110, 2975126);
      y += 6;
      Graphics.drawText("1. ALL PINS DIE.", x, y, (byte)7, 20);
      y += 13;
      Graphics.drawText("2. ALL PINS ALIVE.", x, y, (byte)7, 20);
      String countProperty = App.getMidlet().getAppProperty("CHEAT_SCORE_CNT");
      int scoreCount = Integer.parseInt(countProperty);
      y += 13;

      for(int index = 0; index < scoreCount; ++index) {
         String propertyName = (new StringBuffer()).append("CHEAT_SCORE_").append(index).toString();
         String score = App.getMidlet().getAppProperty(propertyName);
         Graphics.drawText((new StringBuffer()).append("").append(index + 3).append(". SET SCORE TO : [ ").append(score).append(" ]").toString(), x, y, (byte)7, 20);
         y += 13;
      }

   }

   // comma-separated pin indices to a pin bit mask
   private static short parseSpareMask(String spec) {
      // A null spec gives an empty mask. Otherwise each comma-separated piece must be an integer,
      // and duplicates are harmless because the bits are ORed. For example, "0,4,7" sets bits 0, 4
      // and 7, giving 145.
      if (spec == null) {
         return 0;
      } else {
         short mask = 0;
         int comma;
         while ((comma = spec.indexOf(44)) != -1) {
            String pin = spec.substring(0, comma);
            spec = spec.substring(comma + 1);
            mask |= 1 << Integer.parseInt(pin);
         }

         return (short)(mask | 1 << Integer.parseInt(spec));
      }
   }

   public final void onPause() {
      // Pausing from outside goes through the same path as the pause key, resetting the page and
      // the cursor.
      this.setMenuPaused(true);
   }

   public final void showPlayerHint() {
      game.Player player = players[this.currentPlayer];
      // The message appears only in multi-player matches at the start of a frame. Every '1' in
      // string 205 is replaced by the player's number, so player index 1 shows '2'.
      if (this.playerCount > 1 && player.getBall() == 0) {
         String hint = Strings.get(205);
         this.showMessage(hint.replace('1', (new StringBuffer()).append("").append(this.currentPlayer + 1).toString().charAt(0)), 30);
      }

   }
}
