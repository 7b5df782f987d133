/*
 * Runs the game's screens as a state machine keyed on the static byte state. paint switches on it
 * to draw one frame of the current screen and advance that screen's stateCounter, and keyPressed
 * switches on the same value to react to input. changeState is the usual way to switch screens: it
 * zeroes stateCounter and records previousState, which help, about and the exit prompt use to go
 * back. Most drawing is queued into SpriteRenderer with a depth, and every paint ends with
 * flushDrawQueue, which sorts that queue by depth, draws it and empties it. Levels, the player and
 * the camera live in LevelState, Player and Camera, and this class runs menus, loading, wipes,
 * story dialogs and pausing around them.
 */
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that both draws and takes key input. The constructor stores the last one
 * built in instance. Screen geometry is fixed at 240 x 320, and every layout number below assumes
 * that size.
 */
public final class GameCanvas extends Canvas {
   public static byte status;
   public static final int SCREEN_WIDTH = 240;
   public static final int SCREEN_HEIGHT = 320;
   protected static final Font fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   protected static final Font fontPlain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   protected static final Font fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
   /**
    * Negative values are the device key codes that keyPressed compares for the arrows, the soft
    * keys and fire. The KEY_NUM, KEY_STAR and KEY_POUND constants are the character codes of '0'
    * to '9', '*' and '#'.
    */
   public static final int KEY_UP = -1;
   public static final int KEY_DOWN = -2;
   public static final int KEY_LEFT = -3;
   public static final int KEY_RIGHT = -4;
   public static final int KEY_SOFT_LEFT = -6;
   public static final int KEY_SOFT_RIGHT = -7;
   public static final int KEY_FIRE = -5;
   public static final byte KEY_NUM0 = 48;
   public static final byte KEY_NUM1 = 49;
   public static final byte KEY_NUM2 = 50;
   public static final byte KEY_NUM3 = 51;
   public static final byte KEY_NUM4 = 52;
   public static final byte KEY_NUM5 = 53;
   public static final byte KEY_NUM6 = 54;
   public static final byte KEY_NUM7 = 55;
   public static final byte KEY_NUM8 = 56;
   public static final byte KEY_NUM9 = 57;
   public static final byte KEY_STAR = 42;
   public static final byte KEY_POUND = 35;
   /**
    * paint and keyPressed switch on the raw numbers (-3, 2, 7, 70 and so on), not on these names.
    * Changing a constant's value therefore also means changing those case labels.
    */
   protected static final byte STATE_INTRO = -3;
   protected static final byte STATE_LOGO = -2;
   protected static final byte STATE_OPENING = -1;
   protected static final byte STATE_LOADING = 1;
   protected static final byte STATE_MAIN_MENU = 2;
   protected static final byte STATE_GAME_MENU = 3;
   protected static final byte STATE_SETTINGS = 4;
   protected static final byte STATE_HELP = 5;
   protected static final byte STATE_ABOUT = 6;
   protected static final byte STATE_GAME = 7;
   protected static final byte STATE_PAUSE = 8;
   protected static final byte STATE_PAUSED = 9;
   protected static final byte STATE_LEVEL_TEXT = 10;
   protected static final byte STATE_PROLOGUE = 11;
   protected static final byte STATE_TITLE = 12;
   protected static final byte STATE_QUIT_PROMPT = 13;
   protected static final byte STATE_LEVEL_START = 14;
   protected static final byte STATE_WIPE = 15;
   protected static final byte STATE_FAIL = 16;
   protected static final byte STATE_RESET = 17;
   protected static final byte STATE_WIN = 18;
   protected static final byte STATE_LEVEL_CLEAR = 19;
   protected static final byte STATE_CONTINUE = 20;
   protected static final byte STATE_THANKS = 21;
   protected static final byte STATE_EXIT_CONFIRM = 70;
   protected static final byte STATE_EXIT_MORE_GAMES = 71;
   protected static final byte STATE_MORE_GAMES = 72;
   /**
    * Screen being shown. paint keeps overwriting previousState with STATE_MAIN_MENU or
    * STATE_GAME_MENU while either menu is up, so screens opened from a menu return to that menu.
    */
   static byte state;
   static byte previousState;
   /**
    * Frame counter of the current screen, zeroed by changeState. Several screens also use it as a
    * cursor: the help page, the pause menu item, the continue choice and the settings arrow.
    */
   static int stateCounter;
   /**
    * Selected entry of the main menu (0 to 6) and of the in-game menu (0 to 3). Both menus share
    * it, and changeState does not reset it.
    */
   static int menuIndex;
   static boolean firstLoad;
   public static int tickCount;
   LevelState gameState;
   static SoundManager soundManager;
   static GameCanvas instance;
   /**
    * Set by keyPressed when a menu item is chosen. The menu's next draw consumes it, acts on
    * menuIndex and clears it.
    */
   boolean selectPressed = false;
   String[] mainMenuItems = new String[] { "开始游戏", "继续游戏", "帮    助", "关        于", "音乐", "退出游戏" };
   /**
    * Rectangles within image 9 that the menus draw with queueImageRegion. Row 1 is drawn next to
    * the music entry while sound is on and row 9 while it is muted.
    */
   byte[][] iconRegions = new byte[][] {
      { 0, 0, 39, 13 },
      { 39, 0, 13, 13 },
      { 0, 13, 52, 13 },
      { 0, 26, 26, 13 },
      { 26, 26, 26, 13 },
      { 0, 39, 25, 13 },
      { 25, 39, 26, 13 },
      { 0, 52, 52, 13 },
      { 0, 65, 52, 13 },
      { 26, 26, 13, 13 },
      { 0, 78, 52, 13 }
   };
   // true while sound is muted
   static boolean soundMuted;
   String[] settingsItems = new String[]{ "继  续  游  戏", "帮            助", "返  回  菜  单", "设            置", "退  出  游  戏" };
   /**
    * State of updateTransition: transition[2] is the phase from 0 to 4, and transition[0] counts
    * down from 169 by 20 during phase 0.
    */
   short[] transition = new short[]{ 169, 0, 0 };
   byte lastKey;
   byte gridColumns = 8;
   byte threshold = 1;
   byte lifeCount = 3;
   int tileSize = SCREEN_WIDTH / gridColumns;
   int tileRows = SCREEN_HEIGHT / tileSize + 1;
   int[] tileCounters = new int[tileRows];
   /**
    * tileSize is 240 / 8 = 30, tileRows is 320 / 30 + 1 = 11, and loadTarget is 11 * 1 + 15 + 2 =
    * 28 frames for drawTileTransition. As traced there, the last row reaches a full tile at frame
    * 25, so the wipe holds full cover for a few frames before it ends.
    */
   int loadTarget = this.tileRows * this.threshold + this.tileSize / 2 + 2;
   private static final String[] aboutLines = new String[] { "晨光互娱荣誉出品", "客服电话及Email：", "010-12345678", "help@studio.example", "开发:蓝海工作室", "wap.portal.example" };
   final int defaultSpeed;
   static final String[] helpItems = new String[] { "数字键4,6:移动", "数字键1,3:前跳", "数字键2:原地跳", "数字键5:攻击", "数字键8：下蹲", "右软件：暂停", "左软件：菜单" };
   /**
    * Number of help pages, recomputed by drawHelpMenu and read by keyPressed to stop paging past
    * the end.
    */
   private int pageCount;
   boolean keyHeld;
   /**
    * Set by showNotify. The next game frame switches straight to STATE_PAUSED, and the paused
    * frame clears the flag again.
    */
   boolean pendingResume;
   String[][] dialogLines;
   /**
    * Characters shown per dialog page. It is also the unit drawStoryDialog uses to split a line
    * into pages.
    */
   static int charsPerPage;
   static byte chapterIndex;
   static byte lineIndex;
   static byte charStep;
   static boolean lineDone;
   static boolean pageDone;
   static int visibleChars;
   static byte typingTicks;
   /**
    * Set by fire or 5 during the story dialog and consumed on the next drawStoryDialog frame.
    */
   boolean advanceRequested;
   static boolean storyFinished;
   LocalDevice localDevice;
   DiscoveryAgent discoveryAgent;

   /**
    * Makes the local Bluetooth device discoverable in general-inquiry mode and keeps its discovery
    * agent. Both fields are cleared first. If getLocalDevice throws, both stay null. If
    * setDiscoverable throws, localDevice is set and discoveryAgent stays null.
    */
   public void startDiscoverable() throws BluetoothStateException {
      this.localDevice = null;
      this.discoveryAgent = null;
      this.localDevice = LocalDevice.getLocalDevice();
      this.localDevice.setDiscoverable(DiscoveryAgent.GIAC);
      this.discoveryAgent = this.localDevice.getDiscoveryAgent();
   }

   public GameCanvas() {
      this.defaultSpeed = 8;
      this.pageCount = 2;
      this.pendingResume = false;
      this.dialogLines = new String[][]{new String[]{"我怎么会在这里啊？", "你好，地球人，你就是我们在一直寻找的救世主，希望你能帮助我们消灭恐惧魔王查拉", "救世主？听起来还蛮有趣的，那好吧，我答应你们"}, new String[]{"查拉到底在哪里啊？", "他的巢穴入口就在前面，我的勇士，赶快过去吧,蹲下时可以看到下方的地图"}, new String[]{"这是就是查拉的巢穴？这么容易就让我进来啦，我果然不愧为救世主！", "这就是查拉的巢穴，这里的陷阱比较多，要注意观察，不然很容易就会掉下去的"}, new String[]{"查拉，你个胆小鬼，有本事你出来和我决一死战", "地球人，我在地下皇宫等着你", "合理利用蹬墙跳是找到地下皇宫的关键!"}, new String[]{"查拉，我到了，你出来吧", "你这么快就想死，我就满足你吧"}, new String[]{"查拉你已经无路可逃了，投降吧", "做梦，你是一千年以来第一个逼我现出真身的，你等死吧"}};
      this.setFullScreenMode(true);
      instance = this;
      this.gameState = new LevelState();
      IntroScreens.init();
   }

   /**
    * Because paint calls this in the middle of a frame, the new screen is first drawn on the
    * following paint. Calling it with the current state makes previousState equal to state.
    */
   public static void changeState(byte newState) {
      stateCounter = 0;
      previousState = state;
      state = newState;
   }

   /**
    * Queues eight copies of the text, each offset by one pixel in a different direction in the
    * outline colour, and then the text itself in the main colour, all at the same depth. The
    * outline only stays underneath because sortDrawQueue keeps equal-depth commands in the order
    * they were queued.
    */
   public void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int color, int anchor, int layer) {
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      g.setColor(outlineColor);
      SpriteRenderer.queueText((byte)4, text, x + 1, y, anchor, outlineColor, layer);
      SpriteRenderer.queueText((byte)4, text, x - 1, y, anchor, outlineColor, layer);
      SpriteRenderer.queueText((byte)4, text, x, y + 1, anchor, outlineColor, layer);
      SpriteRenderer.queueText((byte)4, text, x, y - 1, anchor, outlineColor, layer);
      SpriteRenderer.queueText((byte)4, text, x + 1, y + 1, anchor, outlineColor, layer);
      SpriteRenderer.queueText((byte)4, text, x - 1, y - 1, anchor, outlineColor, layer);
      SpriteRenderer.queueText((byte)4, text, x + 1, y - 1, anchor, outlineColor, layer);
      SpriteRenderer.queueText((byte)4, text, x - 1, y + 1, anchor, outlineColor, layer);
      g.setColor(color);
      SpriteRenderer.queueText((byte)4, text, x, y, anchor, color, layer);
   }

   /**
    * Draws the main menu one entry at a time: the selected entry's icon sits above the bottom bar,
    * and the music entry (5) adds the on or off icon beside it. regionIndices maps menuIndex 0 to
    * 6 to rows of iconRegions.
    */
   public void drawMainMenu(Graphics g) {
      gameState.timer = 0;
      Camera.setPosition(0, 0);
      this.fillBackground(g, 0);
      g.setFont(fontPlain);
      SpriteRenderer.queueImage(35, 120, 160, Graphics.HCENTER | Graphics.VCENTER, (byte)0, 0);
      byte[] regionIndices = new byte[]{0, 2, 3, 4, 10, 5, 6};
      SpriteRenderer.queueImage(36, 120, 310, 33, (byte)0, 17);
      if (menuIndex == 5) {
         SpriteRenderer.queueImageRegion(9, 108, 292, this.iconRegions[regionIndices[menuIndex]], 17, (byte)0, 20);
         SpriteRenderer.queueImageRegion(9, 130, 292, this.iconRegions[soundMuted ? 9 : 1], 20, (byte)0, 20);
      } else {
         SpriteRenderer.queueImageRegion(9, 120, 292, this.iconRegions[regionIndices[menuIndex]], 17, (byte)0, 20);
      }

      if (this.selectPressed) {
         switch(menuIndex) {
         case 0:
            changeState(STATE_PROLOGUE);
            break;
         case 1:
            // A loaded level of 0 starts the prologue, as a new game does. Any other level goes
            // straight to loading.
            this.gameState.loadProgress();
            if (this.gameState.level == 0) {
               changeState(STATE_PROLOGUE);
            } else {
               changeState(STATE_LOADING);
            }
            break;
         case 2:
            changeState(STATE_HELP);
            break;
         case 3:
            changeState(STATE_ABOUT);
            break;
         case 4:
            changeState(STATE_MORE_GAMES);
            break;
         case 5:
            // Switching soundMuted on stops playback and switching it off
            // starts track 0.
            soundMuted = !soundMuted;
            if (soundMuted) {
               SoundManager.stop();
            } else {
               this.playSound(0);
            }
            break;
         case 6:
            changeState(STATE_EXIT_CONFIRM);
            SoundManager.stop();
         }
      }

      // selectPressed resets the counter, and keyPressed only accepts a select when the counter
      // exceeds 7. A chosen item therefore blocks the next select for 8 frames.
      ++stateCounter;
      if (this.selectPressed) {
         this.selectPressed = false;
         stateCounter = 0;
      }

   }

   private void drawMenuBackground() {
      SpriteRenderer.queueImage(35, Camera.offsetX, Camera.offsetY, 20, (byte)0, 0);
   }

   /**
    * Sound settings screen. The arrow's y is 20 * stateCounter + 83, which lines up with the two
    * option rows 20 px apart (80 and 100) for counters 0 and 1.
    */
   public void drawSettingsMenu(int x, int y, Graphics g) {
      this.fillBackground(g, 0);
      SpriteRenderer.queueText((byte)4, "声音设置", 121 + x, 30 + y, 17, 15790335, 1);
      SpriteRenderer.drawText(g, "声音开", 120 + x, 80 + y, 17, 15790335);
      SpriteRenderer.drawText(g, "声音关", 120 + x, 100 + y, 17, 15790335);
      SpriteRenderer.queueImageClip(28, 30 + x, 20 * stateCounter + 83 + y, 103, 30, 10, 10, 20, (byte)1, 10);
   }

   /**
    * In-game menu drawn over the menu background. keyPressed cycles menuIndex through 0 to 3 here:
    * resume, help, main menu and music. Entry 3 draws the sound icon 22 px to the right of its
    * label.
    */
   private void drawSubMenu(Graphics g, int x, int y) {
      this.fillBackground(g, 0);
      this.drawMenuBackground();
      g.setFont(fontLarge);
      SpriteRenderer.queueImage(36, 120 + x, 320 + y - 10, 33, (byte)0, 17);
      byte[] regionIndices = new byte[]{2, 3, 8, 5, 6};
      if (menuIndex == 3) {
         SpriteRenderer.queueImageRegion(9, 120 + x - 12, 320 + y - 10 - 18, this.iconRegions[regionIndices[menuIndex]], 17, (byte)0, 20);
         SpriteRenderer.queueImageRegion(9, 120 + x + 10, 320 + y - 10 - 18, this.iconRegions[soundMuted ? 9 : 1], 20, (byte)0, 20);
      } else {
         SpriteRenderer.queueImageRegion(9, 120 + x, 320 + y - 10 - 18, this.iconRegions[regionIndices[menuIndex]], 17, (byte)0, 20);
      }

      // Unlike the main menu, the counter only advances on frames where nothing was chosen. A
      // choice resets it to 0, so the next select waits 8 frames.
      if (this.selectPressed) {
         switch(menuIndex) {
         case 0:
            changeState(STATE_GAME);
            break;
         case 1:
            changeState(STATE_HELP);
            break;
         case 2:
            changeState(STATE_MAIN_MENU);
            break;
         case 3:
            soundMuted = !soundMuted;
            if (soundMuted) {
               SoundManager.stop();
            } else {
               // Not muted any more, so restartMusic plays track 0 again.
               this.restartMusic();
            }
         }

         this.selectPressed = false;
         stateCounter = 0;
      } else {
         ++stateCounter;
      }

   }

   /**
    * Fills a screen-sized rectangle at the camera offset, so it covers the visible screen whether
    * or not g has been translated by the negative offset.
    */
   public void fillBackground(Graphics g, int color) {
      g.setColor(color);
      g.fillRect(Camera.offsetX, Camera.offsetY, 240, 320);
   }

   /**
    * Text drops 5 px per frame. The counter is raised before the test, so the last frame drawn is
    * 25 at y = min(125, 160) = 125, and frame 26 returns to the main menu.
    */
   private void drawWinMessage() {
      if (++stateCounter > 25) {
         changeState(STATE_MAIN_MENU);
      } else {
         SpriteRenderer.queueText((byte)4, "恭喜通关", 120, Math.min(stateCounter * 5, 160), 17, 16777215, 0);
      }

   }

   /**
    * Shows the splash image for the given screen code, centred on white. From the 15th frame it
    * feeds KEY_NUM0 to keyPressed, so the screen moves on by itself through that state's key
    * handler.
    */
   private void drawImageScreen(Graphics g, int screen) {
      Image image = null;
      switch(screen) {
      case -3:
         image = SpriteRenderer.getImage(45);
         break;
      case -2:
         image = SpriteRenderer.getImage(45);
         break;
      case -1:
         image = SpriteRenderer.getImage(11);
         break;
      case 12:
         image = SpriteRenderer.getImage(35);
      }

      if (++stateCounter >= 15) {
         this.keyPressed(KEY_NUM0);
      }

      this.fillBackground(g, 16777215);
      g.drawImage(image, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
   }

   /**
    * Multi-phase black-screen effect used by STATE_RESET. Phase 0 draws nothing for 20 frames,
    * phase 1 closes shutters, phase 2 opens a curtain, phase 3 shrinks a brick grid, and phase 4
    * waits before the main menu.
    */
   public void updateTransition(int x, int y) {
      switch(this.transition[2]) {
      case 0:
         // Both paths raise stateCounter by one per frame, so phase 0 lasts 20 frames.
         // transition[0] falls 169, 149, and so on until it reaches 9 on the eighth frame.
         if (this.transition[0] > 9) {
            this.transition[0] -= 20;
         } else if (stateCounter % 2 == 0 && stateCounter < 15) {
            ++stateCounter;
            return;
         }

         if (++stateCounter == 20) {
            this.transition[2] = 1;
            stateCounter = 0;
         }
         break;
      case 1:
         if (stateCounter < 20) {
            // Two shutters 16 px per step (320 / 20): one grows down from the top and one rises
            // from the bottom. They meet around step 10, and phase 2 starts after step 19.
            SpriteRenderer.queueRect((byte)1, 0, 0, 240, stateCounter * 320 / 20, true, 20, 0, 200);
            SpriteRenderer.queueRect((byte)1, Camera.offsetX, Camera.offsetY + 320 - 16 * stateCounter, 240, 220, true, 20, 0, 201);
            if (stateCounter == 19) {
               this.transition[2] = 2;
               stateCounter = 0;
               return;
            }
         }
         ++stateCounter;
         break;
      case 2:
         if (stateCounter < 15) {
            // Two halves 120 - (stateCounter - 1) * 6 wide slide apart from the centre. They are
            // 126 px wide at step 0 and 42 px at step 14. Nothing is drawn for steps 15 to 29.
            SpriteRenderer.queueRect((byte)1, Camera.offsetX, Camera.offsetY, 120 - (stateCounter - 1) * 6, 220, true, 20, 0, 200);
            SpriteRenderer.queueRect((byte)1, Camera.offsetX + 120 + (stateCounter - 1) * 6, Camera.offsetY, 120 - (stateCounter - 1) * 6, 220, true, 20, 0, 201);
         }

         if (++stateCounter == 30) {
            this.transition[2] = 3;
            stateCounter = 0;
         }
         break;
      case 3:
         int cell = 24;
         int row;
         int column;
         // Cells 24 px wide shrink by 2 px per step from both sides: 24 px at step 0, 0 px at step
         // 12. Odd rows are shifted half a cell, and 14 rows by 12 columns cover the screen with a
         // spare column for the shift.
         if (stateCounter <= cell / 2) {
            for(row = 0; row < 320 / cell + 1; ++row) {
               for(column = 0; column < 240 / cell + 2; ++column) {
                  SpriteRenderer.queueRect((byte)1, x + column * cell - row % 2 * cell / 2 + stateCounter, y + row * cell, cell - stateCounter * 2, cell, true, 20, 0, 200);
               }
            }
         }

         if (++stateCounter == 30) {
            this.transition[2] = 4;
            stateCounter = 0;
         }
         break;
      case 4:
         // Counts up one per frame and switches to the main menu only on the frame the counter
         // equals 20.
         if (stateCounter < 10 || stateCounter != 20) {
            ++stateCounter;
            break;
         }

         changeState(STATE_MAIN_MENU);
      }

   }

   /**
    * Always restarts track 0. It does nothing while muted.
    */
   public void restartMusic() {
      if (!soundMuted) {
         SoundManager.stop();
         SoundManager.play(0);
      }

   }

   /**
    * Stops whatever is playing before starting the track. It does nothing while muted.
    */
   public void playSound(int track) {
      if (!soundMuted) {
         SoundManager.stop();
         SoundManager.play(track);
      }

   }

   /**
    * Every branch either draws directly or queues commands, and flushDrawQueue draws the queue
    * once per frame. Branches that translate g by the negative camera offset draw in world
    * coordinates at the camera position.
    */
   protected void paint(Graphics g) {
      g.setFont(fontPlain);
      switch(state) {
      case -3:
         IntroScreens.paint(g);
         break;
      case -2:
         this.drawImageScreen(g, -2);
         break;
      case -1:
         this.drawImageScreen(g, -1);
         break;
      case 1:
         g.translate(-Camera.offsetX, -Camera.offsetY);
         this.drawLoadingScreen(Camera.offsetX, Camera.offsetY, g);
         break;
      case 2:
         // The level is forced to 0 on every main-menu frame.
         this.gameState.level = 0;
         this.fillBackground(g, 0);
         this.drawMainMenu(g);
         previousState = STATE_MAIN_MENU;
         break;
      case 3:
         g.translate(-Camera.offsetX, -Camera.offsetY);
         this.drawSubMenu(g, Camera.offsetX, Camera.offsetY);
         previousState = STATE_GAME_MENU;
         break;
      case 4:
         this.fillBackground(g, 0);
         g.translate(-Camera.offsetX, -Camera.offsetY);
         this.drawSettingsMenu(Camera.offsetX, Camera.offsetY, g);
         break;
      case 5:
         g.translate(-Camera.offsetX, -Camera.offsetY);
         this.fillBackground(g, 0);
         this.drawHelpMenu(g);
         break;
      case 6:
         this.fillBackground(g, 0);
         this.drawAboutScreen(g);
         break;
      case 7:
         // One game tick per repaint: update, then draw. If the canvas just came back from being
         // hidden, pendingResume sends it straight back to the paused screen after this frame.
         this.gameState.update();
         this.gameState.draw(g, true);
         ++tickCount;
         if (this.pendingResume) {
            state = STATE_PAUSED;
         }
         break;
      case 8:
         this.fillBackground(g, 0);
         this.drawPauseMenu();
         break;
      case 9:
         // Does not clear the screen, so the pause text lands over the last game frame drawn.
         g.setColor(16777215);
         g.drawString("暂     停", 120, 160, Graphics.TOP | Graphics.HCENTER);
         this.pendingResume = false;
         break;
      case 10:
         // During dialog, only the player moves, not the rest of the level.
         gameState.player.update();
         gameState.draw(g, true);
         this.drawStoryDialog(g, Camera.offsetX, Camera.offsetY);
         ++tickCount;
         break;
      case 11:
         this.fillBackground(g, 0);
         this.drawPrologue(g);
         break;
      case 12:
         this.fillBackground(g, 0);
         this.drawImageScreen(g, 12);
         break;
      case 14:
         // On level 3 the level is only drawn, not updated, while the opening circle plays.
         if (gameState.level != 3) {
            gameState.update();
         }

         this.gameState.draw(g, false);
         this.drawIntroSpin(g);
         break;
      case 15:
         this.drawTileTransition(g);
         break;
      case 16:
         this.drawLifeLost(g);
         break;
      case 17:
         this.fillBackground(g, 0);
         this.updateTransition(0, 0);
         break;
      case 18:
         this.fillBackground(g, 0);
         this.drawWinMessage();
         break;
      case 19:
         this.gameState.update();
         this.gameState.draw(g, true);
         this.updateLevelClear();
         break;
      case 20:
         this.fillBackground(g, 0);
         this.drawContinueDialog(g);
         break;
      case 21:
         this.fillBackground(g, 0);
         this.drawThanksScreen(g);
         break;
      case 70:
         IntroScreens.drawExitConfirm(g);
         break;
      case 71:
         IntroScreens.drawExitMenu(g);
         break;
      case 72:
         IntroScreens.drawExtraMenu(g);
      }

      this.flushDrawQueue(g);
   }

   /**
    * Yes or no prompt after all lives are lost. stateCounter (0 or 1, cycled by keyPressed) moves
    * the cursor 30 px, matching the two rows at 80 and 110.
    */
   public void drawContinueDialog(Graphics g) {
      g.translate(-Camera.offsetX, -Camera.offsetY);
      SpriteRenderer.drawText(g, "是否继续游戏", 120 + Camera.offsetX, 50 + Camera.offsetY, 17, 16777215);
      SpriteRenderer.drawText(g, "是", 120 + Camera.offsetX, 80 + Camera.offsetY, 17, 16777215);
      SpriteRenderer.drawText(g, "否", 120 + Camera.offsetX, 110 + Camera.offsetY, 17, 16777215);
      SpriteRenderer.queueImageClip(28, 120 + Camera.offsetX - 30, 81 + stateCounter * 30, 0, 73, 19, 18, 20, (byte)0, 100);
   }

   /**
    * Runs each frame of STATE_LEVEL_CLEAR, after the level has been updated and drawn.
    */
   public void updateLevelClear() {
      if (this.gameState.level != 4) {
         // For 20 frames a standing or respawning player walks right, or on level 4 a walking or
         // respawning one stands facing left. After that comes the tile wipe.
         if (this.gameState.player.action == Player.ACTION_STAND || this.gameState.player.action == Player.ACTION_RESPAWN) {
            this.gameState.player.flipped = false;
            this.gameState.player.setAction(Player.ACTION_WALK);
         }
      } else if (this.gameState.player.action == Player.ACTION_WALK || this.gameState.player.action == Player.ACTION_RESPAWN) {
         this.gameState.player.flipped = true;
         this.gameState.player.setAction(Player.ACTION_STAND);
      }

      if (++stateCounter == 20) {
         changeState(STATE_WIPE);
      }

   }

   /**
    * Walks the player right for just over 25 action ticks, then restarts the current level and
    * resumes play.
    */
   private void drawLifeLost(Graphics g) {
      this.gameState.player.flipped = false;
      if (this.gameState.player.action != Player.ACTION_WALK) {
         this.gameState.player.setAction(Player.ACTION_WALK);
      }

      if (this.gameState.player.actionTicks > 25) {
         this.gameState.player.setAction(Player.ACTION_RESPAWN);
         // startLevel runs only if setAction actually switched to respawning. Either way play
         // resumes.
         if (this.gameState.player.action == Player.ACTION_RESPAWN) {
            this.gameState.startLevel(this.gameState.level);
         }

         changeState(STATE_GAME);
      }

      this.gameState.player.update();
      // Keeps the camera at the left edge but leaves its vertical position.
      Camera.setPosition(0, Camera.offsetY);
      this.gameState.draw(g, true);
   }

   /**
    * Three pause items at y 70, 90 and 110, matching stateCounter 0 to 2 in keyPressed. No cursor
    * is queued here.
    */
   private void drawPauseMenu() {
      Camera.setPosition(0, 0);
      SpriteRenderer.queueText((byte)4, "继续游戏", 120, 70, 17, 1193046, 1);
      SpriteRenderer.queueText((byte)4, "回主菜单", 120, 90, 17, 1193046, 1);
      SpriteRenderer.queueText((byte)4, "退出游戏", 120, 110, 17, 1193046, 1);
   }

   /**
    * The progress bar is 240 * stateCounter / 16 px wide and centred. At step 8 it is 120 px
    * starting at x + 60. loadStep receives steps 1 to 16. If it never returns true by step 16, the
    * counter stops there and the screen stays on loading.
    */
   private void drawLoadingScreen(int x, int y, Graphics g) {
      this.fillBackground(g, 0);
      SpriteRenderer.queueText((byte)4, "加载中", x + 120, y + 160 - 5, 33, 16777215, 50);
      SpriteRenderer.queueRect((byte)1, x + 120 - 240 * stateCounter / 16 / 2, y + 160 + 5, 240 * stateCounter / 16, 2, true, 20, 16711680, 50);
      if (stateCounter < 16 && gameState.loadStep(++stateCounter)) {
         changeState(STATE_LEVEL_START);
         firstLoad = false;
      }

   }

   /**
    * Row r of black squares grows one frame after row r - 1. Each square is min(2 * counter, 30)
    * px, centred in its 30 px cell. Once row 0 reaches loadTarget, the counters are reset and the
    * next screen is chosen from lives, level, levelCleared and gameFinished.
    */
   private void drawTileTransition(Graphics g) {
      Camera.setPosition(0, 0);
      int row;
      int column;
      if (this.tileCounters[0] < this.loadTarget) {
         for(row = 0; row < this.tileRows; ++row) {
            for(column = 0; column < this.gridColumns; ++column) {
               SpriteRenderer.queueRect((byte)1, Camera.offsetX + this.tileSize / 2 + column * this.tileSize - (this.tileCounters[row] > this.tileSize / 2 ? this.tileSize / 2 : this.tileCounters[row]), Camera.offsetY + this.tileSize / 2 + row * this.tileSize - (this.tileCounters[row] > this.tileSize / 2 ? this.tileSize / 2 : this.tileCounters[row]), this.tileCounters[row] * 2 > this.tileSize ? this.tileSize : this.tileCounters[row] * 2, this.tileCounters[row] * 2 > this.tileSize ? this.tileSize : this.tileCounters[row] * 2, true, 20, 0, 500);
            }
         }
      } else {
         for(row = 0; row < this.tileRows; ++row) {
            this.tileCounters[row] = 0;
         }

         if (!this.gameState.gameFinished) {
            if (this.gameState.player.lives <= 0) {
               changeState(STATE_CONTINUE);
               return;
            }

            // A level number above 4 means the last level is behind the player, so the win message
            // shows instead of loading.
            if (this.gameState.level > 4) {
               changeState(STATE_WIN);
               return;
            }

            if (this.gameState.levelCleared) {
               this.gameState.level++;
            }

            changeState(STATE_LOADING);
            return;
         } else {
            changeState(STATE_WIN);
         }
      }

      ++stateCounter;
      // Row 0 grows every frame, and a row past threshold 1 feeds the next row in the same pass,
      // giving row r the value frame - r. At frame 3 the rows are 3, 2, 1. Row 10 therefore
      // reaches 15 (a full 30 px tile) at frame 25.
      ++this.tileCounters[0];

      for(row = 0; row < this.tileCounters.length - 1; ++row) {
         if (this.tileCounters[row] > this.threshold) {
            ++this.tileCounters[row + 1];
         }
      }

   }

   /**
    * Four black arcs of (10 - stateCounter) * 9 degrees, one starting at each quarter. Together
    * they cover 360 degrees at step 0 and shrink by 36 degrees a frame. The disc is 400 px across
    * and centred on (120, 160), exactly the screen diagonal, so it reaches the corners. At step 10
    * play starts.
    */
   private void drawIntroSpin(Graphics g) {
      int quarter;
      if (stateCounter < 10) {
         for(quarter = 0; quarter < 4; ++quarter) {
            SpriteRenderer.queueArc((byte)2, Camera.offsetX - 200 + 120, Camera.offsetY - 200 + 160, 400, 400, quarter * 90, (10 - stateCounter) * 9, true, 20, 0, 3000);
         }
      } else {
         changeState(STATE_GAME);
      }

      ++stateCounter;
   }

   private void drawAboutScreen(Graphics g) {
      this.fillBackground(g, 0);
      g.setFont(fontPlain);
      SpriteRenderer.queueText((byte)4, "关      于", 120, 10, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
      g.setFont(fontSmall);

      for(int i = 0; i < aboutLines.length; ++i) {
         SpriteRenderer.queueText((byte)4, aboutLines[i], 120, 50 + i * 30, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
      }

   }

   /**
    * Cuts text into chunks of 8 characters, with the remainder last. A 20-character string gives
    * 8, 8 and 4. An empty string gives an empty vector.
    */
   public Vector splitText(String text) {
      Vector lines = new Vector();

      while(!text.equals("")) {
         if (text.length() > 8) {
            lines.addElement(text.substring(0, 8));
            text = text.substring(8);
         } else {
            lines.addElement(text);
            text = "";
         }
      }

      return lines;
   }

   public void drawPrologue(Graphics g) {
      this.fillBackground(g, 0);
      g.setColor(16777215);
      g.setFont(fontSmall);
      Vector lines = this.splitText("袋鼠也能成为森林之王，你相信吗？为拯救整个丛林，获取真爱袋鼠踏上了闯关的征途，一路机关重重，暗藏玄机，闯到关底才能成为真正的情圣之王。…………");
      // The block starts at y 310 and rises 2 px per frame until its last line has left the top.
      // With 10 lines that takes until the counter exceeds 500, about 250 frames. Then a soft-left
      // press is simulated, which moves on to loading in this state.
      if (300 - stateCounter + lines.size() * 20 > 0) {
         for(int i = 0; i < lines.size(); ++i) {
            g.drawString((String)lines.elementAt(i), 120, 310 - stateCounter + i * 20, 17 | Graphics.HCENTER);
         }

         stateCounter += 2;
      } else {
         keyPressed(KEY_SOFT_LEFT);
      }

      // Black bands 30 px high at the top and bottom hide the text as it enters and leaves.
      g.setColor(0);
      g.fillRect(0, 0, 240, 30);
      g.fillRect(0, 290, 240, 30);
   }

   private void drawHelpMenu(Graphics g) {
      this.fillBackground(g, 0);
      byte perPage = 6;
      // 7 help items at 6 per page give (7 - 1) / 6 + 1 = 2 pages. An out-of-range page wraps: -1
      // becomes (-1 + 2) % 2 = 1.
      this.pageCount = (helpItems.length - 1) / perPage + 1;
      if (stateCounter >= this.pageCount || stateCounter < 0) {
         stateCounter = (stateCounter + this.pageCount) % this.pageCount;
      }

      int first = stateCounter * perPage;
      SpriteRenderer.queueText((byte)4, "游戏帮助", 121 + Camera.offsetX, 30 + Camera.offsetY, 17, 15790335, 111);

      for(int i = 0; i < perPage && first + i < helpItems.length; ++i) {
         SpriteRenderer.queueText((byte)4, helpItems[first + i], Camera.offsetX + 120, 60 + i * 30 + Camera.offsetY, 17, 15790335, 111);
      }

      // Anchor 24 (TOP | RIGHT) puts "<<" just left of centre, and anchor 20 puts ">>" just right
      // of it. Each appears only if there is a page in that direction.
      if (stateCounter != 0) {
         SpriteRenderer.queueText((byte)4, "<<", 119 + Camera.offsetX, 234 + Camera.offsetY, 24, 15790335, 111);
      }

      if (stateCounter != this.pageCount - 1) {
         SpriteRenderer.queueText((byte)4, ">>", 121 + Camera.offsetX, 234 + Camera.offsetY, 20, 15790335, 111);
      }

   }

   private void drawThanksScreen(Graphics g) {
      Camera.setPosition(0, 0);
      String[] lines = new String[]{"感谢使用晨光互娱产品", "开发：蓝海工作室"};
      g.setFont(fontSmall);

      for(int i = 0; i < lines.length; ++i) {
         SpriteRenderer.queueText((byte)4, lines[i], 120, 40 + i * 20, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
      }

      // Shows the closing lines for 30 frames, then quits the MIDlet.
      if (++stateCounter > 30) {
         GameMIDlet.quit();
      }

   }

   /**
    * Handles keys according to the same state codes as paint. keyHeld tracks whether any key is
    * down, and keyReleased clears it.
    */
   protected void keyPressed(int keyCode) {
      this.keyHeld = true;
      switch(state) {
      case -3:
         IntroScreens.keyPressed(keyCode);
         break;
      case -2:
         SpriteRenderer.releaseImage(45);
         changeState(STATE_OPENING);
         break;
      case -1:
         changeState(STATE_TITLE);
         break;
      case 2:
         switch(keyCode) {
         case KEY_SOFT_LEFT:
         case KEY_FIRE:
         case KEY_NUM5:
            // Only takes a select after 8 frames in the menu and while no earlier select is
            // waiting for the draw to handle it.
            if (stateCounter > 7 && !this.selectPressed) {
               stateCounter = 0;
               this.selectPressed = true;
            }
            break;
         case KEY_RIGHT:
         case KEY_NUM6:
            // Left and right wrap around the seven entries, 0 to 6.
            if (menuIndex < 6) {
               ++menuIndex;
            } else {
               menuIndex = 0;
            }
            break;
         case KEY_LEFT:
         case KEY_NUM4:
            if (menuIndex > 0) {
               --menuIndex;
            } else {
               menuIndex = 6;
            }
         }
         break;
      case 3:
         switch(keyCode) {
         case KEY_SOFT_LEFT:
         case KEY_FIRE:
         case KEY_NUM5:
            if (stateCounter > 7 && !this.selectPressed) {
               stateCounter = 0;
               this.selectPressed = true;
            }
            break;
         case KEY_RIGHT:
         case KEY_NUM6:
            if (menuIndex < 3) {
               ++menuIndex;
            } else {
               menuIndex = 0;
            }
            break;
         case KEY_LEFT:
         case KEY_NUM4:
            if (menuIndex > 0) {
               --menuIndex;
            } else {
               menuIndex = 3;
            }
         }
         break;
      case 4:
         switch(keyCode) {
         case KEY_SOFT_LEFT:
         case KEY_FIRE:
         case KEY_NUM5:
            soundMuted = !soundMuted;
            if (soundMuted) {
               SoundManager.stop();
            } else {
               this.restartMusic();
            }
         }
         break;
      case 5:
         switch(keyCode) {
         case KEY_LEFT:
         case KEY_NUM4:
            // Paging is clamped here, but drawHelpMenu wraps it. Both soft keys go back to the
            // screen the help was opened from.
            if (stateCounter > 0) {
               --stateCounter;
            }
            break;
         case KEY_RIGHT:
         case KEY_NUM6:
            if (stateCounter < this.pageCount - 1) {
               ++stateCounter;
            }
            break;
         case KEY_SOFT_LEFT:
            stateCounter = 0;
            changeState(previousState);
            break;
         case KEY_SOFT_RIGHT:
            stateCounter = 0;
            changeState(previousState);
         }
         break;
      case 6:
         switch(keyCode) {
         case KEY_SOFT_LEFT:
         case KEY_SOFT_RIGHT:
            changeState(previousState);
            return;
         default:
            return;
         }
      case 7:
         // Every key first goes to the level. The soft keys then also open the in-game menu or
         // pause, and pausing stops the music.
         this.gameState.handleKeyPress(keyCode);
         switch(keyCode) {
         case KEY_SOFT_LEFT:
            changeState(STATE_GAME_MENU);
            break;
         case KEY_SOFT_RIGHT:
            changeState(STATE_PAUSED);
            SoundManager.stop();
         }
         break;
      case 8:
         switch(keyCode) {
         case KEY_SOFT_LEFT:
         case KEY_FIRE:
         case KEY_NUM5:
            switch(stateCounter) {
            case 0:
               changeState(STATE_LOADING);
               break;
            case 1:
               changeState(STATE_MAIN_MENU);
               break;
            case 2:
               SoundManager.stop();
               changeState(STATE_THANKS);
            }
            break;
         case KEY_UP:
         case KEY_NUM2:
            // Up and down wrap the pause cursor through 0, 1 and 2.
            stateCounter = stateCounter - 1 <= -1 ? 2 : stateCounter - 1;
            break;
         case KEY_DOWN:
         case KEY_NUM8:
            stateCounter = stateCounter + 1 >= 3 ? 0 : stateCounter + 1;
         }
         break;
      case 9:
         switch(keyCode) {
         case KEY_SOFT_RIGHT:
            changeState(STATE_GAME);
            // Resuming restarts track 0, because hideNotify and the pause key stopped the music.
            playSound(0);
         }
         break;
      case 10:
         if (keyCode == KEY_FIRE || keyCode == KEY_NUM5) {
            this.advanceRequested = true;
         }
         break;
      case 11:
         changeState(STATE_LOADING);
         break;
      case 12:
         SpriteRenderer.releaseImage(35);
         changeState(STATE_MAIN_MENU);
         break;
      case 20:
         switch(keyCode) {
         case KEY_SOFT_LEFT:
         case KEY_FIRE:
         case KEY_NUM5:
            switch(stateCounter) {
            case 0:
               changeState(STATE_LOADING);
               break;
            case 1:
               changeState(STATE_MAIN_MENU);
            }

            stateCounter = 0;
            break;
         case KEY_UP:
         case KEY_NUM2:
            // Up and down toggle the cursor between 0 and 1. After a choice it is reset to 0 for
            // the next time.
            if (stateCounter > 0) {
               --stateCounter;
            } else {
               stateCounter = 1;
            }
            break;
         case KEY_DOWN:
         case KEY_NUM8:
            if (stateCounter < 1) {
               ++stateCounter;
            } else {
               stateCounter = 0;
            }
         }
         break;
      case 70:
         switch(keyCode) {
         case KEY_SOFT_RIGHT:
            changeState(STATE_EXIT_MORE_GAMES);
            break;
         case KEY_FIRE:
         case KEY_NUM5:
         case KEY_SOFT_LEFT:
            // Fire, 5 and the left soft key cancel the exit prompt and return to the screen it
            // came from.
            changeState(previousState);
         }
         break;
      case 71:
         switch(keyCode) {
         case KEY_SOFT_RIGHT:
            GameMIDlet.quit();
            break;
         case KEY_FIRE:
         case KEY_NUM5:
         case KEY_SOFT_LEFT:
            GameMIDlet.instance.onConfirm();
         }
         break;
      case 72:
         switch(keyCode) {
         case KEY_SOFT_RIGHT:
            changeState(STATE_MAIN_MENU);
            break;
         case KEY_FIRE:
         case KEY_NUM5:
         case KEY_SOFT_LEFT:
            GameMIDlet.instance.onConfirm();
            break;
         default:
            break;
         }
      }

   }

   public void keyReleased(int keyCode) {
      this.keyHeld = false;
      // Only gameplay receives key releases.
      if (state == STATE_GAME) {
         this.gameState.handleKeyRelease();
      }

   }

   /**
    * Draws in the order sortDrawQueue leaves in commandOrder, then empties the queue so each frame
    * starts fresh.
    */
   private void flushDrawQueue(Graphics g) {
      this.sortDrawQueue();

      for(int i = 0; i < SpriteRenderer.commandCount; ++i) {
         SpriteRenderer.drawCommand(g, SpriteRenderer.commandOrder[i]);
      }

      SpriteRenderer.commandCount = 0;
   }

   // insertion sort of the queued draw commands by depth
   private void sortDrawQueue() {
      for(int i = 1; i < SpriteRenderer.commandCount; ++i) {
         // Only commandOrder is permuted, and depths stay in place. The strict < comparisons leave
         // equal-depth commands in the order they were queued.
         if (SpriteRenderer.commandDepth[SpriteRenderer.commandOrder[i]] < SpriteRenderer.commandDepth[SpriteRenderer.commandOrder[i - 1]]) {
            int command = SpriteRenderer.commandOrder[i];
            int j = i - 1;

            do {
               SpriteRenderer.commandOrder[j + 1] = SpriteRenderer.commandOrder[j];
            } while (--j >= 0 && SpriteRenderer.commandDepth[command] < SpriteRenderer.commandDepth[SpriteRenderer.commandOrder[j]]);

            SpriteRenderer.commandOrder[j + 1] = command;
         }
      }

   }

   public void showNotify() {
      // Returning to view while paused switches to the game with pendingResume set. paint then
      // draws one fresh game frame and falls back to the paused screen, which writes its text over
      // that frame.
      if (state == STATE_PAUSED) {
         changeState(STATE_GAME);
         this.pendingResume = true;
         this.repaint();
      }

   }

   public void hideNotify() {
      // Only gameplay is paused when the canvas is hidden. Other screens continue where they were.
      if (state == STATE_GAME) {
         SoundManager.stop();
         changeState(STATE_PAUSED);
      }

   }

   /**
    * The dialog box, 240 x 25 with its bottom edge at y, just under the text.
    */
   public void drawBackdrop(Graphics g, int x, int y) {
      SpriteRenderer.queueRect((byte)1, x, y, 240, 25, true, 36, 128, 1002);
   }

   /**
    * The speaker's portrait frame, standing on (x, y): the hero's on a chapter's first line, the
    * other speaker's on later lines.
    */
   public void drawPortrait(int x, int y, int chapter, int line) {
      SpriteRenderer.queueRect((byte)1, x, y, 40, 40, true, 36, line == 0 ? 3195952 : 16766720, 1002);
   }

   /**
    * For the first five frames the backdrop slides up 5 px per frame, from offset 25 to 0. After
    * that the current line is typed page by page, one page being charsPerPage characters.
    */
   public void drawStoryDialog(Graphics g, int x, int y) {
      if (stateCounter >= 5) {
         // A press on the final page of the last line ends the chapter. A press on the final page
         // of an earlier line starts the next line from its first character. Otherwise it jumps to
         // the start of the next page: from page 0, charStep becomes 1 and visibleChars becomes 9.
         if (this.advanceRequested) {
            if (lineDone) {
               this.advanceChapter();
               lineDone = false;
               this.advanceRequested = false;
               return;
            }

            if (pageDone) {
               ++lineIndex;
               charStep = 0;
               typingTicks = 0;
               visibleChars = 0;
               pageDone = false;
            } else {
               ++charStep;
               visibleChars = charStep * charsPerPage;
            }

            this.advanceRequested = false;
         }

         this.drawBackdrop(g, x, 320 + Camera.offsetY);
         this.drawPortrait(x + stateCounter * 5 - 25, y + 320 - 25, chapterIndex, lineIndex);
         Font font = fontLarge;
         int length = this.dialogLines[chapterIndex][lineIndex].length();
         // The page width is the width of one wide character times charsPerPage. It is used to
         // centre the text horizontally in the 240 px box.
         int lineWidth = font.charWidth('字') * charsPerPage;
         g.setFont(font);
         byte step = charStep;
         // One more character every other frame until the page or the line ends. A full
         // 9-character page takes 18 frames to type.
         if (visibleChars < Math.min((charStep + 1) * charsPerPage, length) && ++typingTicks % 2 == 1) {
            ++visibleChars;
         }

         for(int i = 0; i < 1; ++i) {
            // The last page index is ceil(length / charsPerPage) - 1. With 9 per page, a
            // 38-character line has pages 0 to 4, and the last holds 2 characters. pageDone marks
            // the last page of a line that has more lines after it; lineDone marks the last page
            // of the chapter's final line.
            if (step >= (length + charsPerPage - 1) / charsPerPage - 1) {
               if (lineIndex < this.dialogLines[chapterIndex].length - 1) {
                  pageDone = true;
               } else {
                  lineDone = true;
               }
            }

            if (visibleChars < step * charsPerPage) {
               break;
            }

            // Draws from the page start up to whatever has been typed so far on this page.
            String text = this.dialogLines[chapterIndex][lineIndex].substring(step * charsPerPage, Math.min((step + 1) * charsPerPage, visibleChars));
            SpriteRenderer.queueText((byte)4, text, x + (240 - lineWidth >>> 1), y + 320 - 3, 36, 16777215, 1003);
            ++step;
         }
      } else {
         ++stateCounter;
         this.drawBackdrop(g, x, 320 + Camera.offsetY - 5 * stateCounter + 25);
         this.drawPortrait(x + stateCounter * 5 - 25, y + 320 - 25, chapterIndex, lineIndex);
      }

   }

   /**
    * Chapters 0 to 14 end the dialog: the story flag is cleared and play resumes. Any other
    * chapter index leaves the dialog on screen.
    */
   public void advanceChapter() {
      switch(chapterIndex) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
         storyFinished = false;
         changeState(STATE_GAME);
         break;
      default:
         break;
      }
   }

   static {
      status = 0;
      state = STATE_INTRO;
      previousState = STATE_INTRO;
      stateCounter = 0;
      menuIndex = 0;
      firstLoad = true;
      tickCount = 0;
      soundManager = new SoundManager();
      charsPerPage = 9;
      chapterIndex = 0;
      lineIndex = 0;
      charStep = 0;
      lineDone = false;
      pageDone = false;
      visibleChars = 0;
      typingTicks = 0;
      soundMuted = false;
   }
}
