/*
 * Drives the running game through the Phone helper and checks LevelState, Player and Camera fields
 * between frames. Because the frame loop runs every 70 ms, the tests sleep or poll in wall-clock
 * milliseconds, not frames. Helpers shortcut play by moving the player or the boss directly, then
 * wait for the state changes that LevelState triggers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Play from the main menu by keys, the frame loop running.
 */
public class GameTest {
   LevelState level;
   Player player;

   @Before
   public void menu() {
      Phone.start();
      this.level = Phone.game.gameState;
      this.player = this.level.player;
   }

   void waitUntilX(int x) {
      // Polls every 10 ms for at most 300 tries, about 3 s, and fails with the current x if the
      // player never reaches the target.
      for(int i = 0; this.player.x != x; ++i) {
         assertTrue("x is " + this.player.x, i < 300);
         Phone.sleep(10);
      }
   }

   /**
    * Puts the player on the level's exit and waits for the next level's dialog.
    */
   void clearLevel() {
      // A level's chapter equals its number, because the pending story opens the chapter of the
      // level, so both asserts check next.
      int next = this.level.level + 1;
      for(int row = 0; row < this.level.rows.length; ++row) {
         int column = this.level.rows[row].indexOf('X');
         if (column >= 0) {
            // Places his top-left corner on the first 'X' found, scanning rows from the top, so
            // Player.touches('X') is true on the next frame.
            this.player.x = column * LevelState.TILE;
            this.player.y = row * LevelState.TILE;
            break;
         }
      }

      Phone.waitFor(GameCanvas.STATE_LEVEL_CLEAR);
      Phone.waitFor(GameCanvas.STATE_LEVEL_TEXT);
      assertEquals(next, this.level.level);
      assertEquals(next, GameCanvas.chapterIndex);
   }

   void fall() {
      // One pixel below the map meets LevelState's p.y > mapHeight loss check.
      this.player.y = this.level.mapHeight + 1;
   }

   @Test
   public void newGameOpensChapterZeroAndPlayFollows() {
      Phone.choose(0);
      Phone.waitFor(GameCanvas.STATE_PROLOGUE);
      Phone.press(GameCanvas.KEY_NUM5);
      Phone.waitFor(GameCanvas.STATE_LEVEL_TEXT);
      assertEquals(0, GameCanvas.chapterIndex);
      assertEquals(0, this.level.level);
      Phone.closeDialog();
      Phone.waitFor(GameCanvas.STATE_GAME);
      // These lives are the ones loadStep step 1 copies from GameCanvas.lifeCount.
      assertEquals(3, this.player.lives);
   }

   @Test
   public void walkingStopsAtAWallAndAJumpGoesOverIt() {
      Phone.newGame();
      int ground = this.player.y;
      Phone.press(GameCanvas.KEY_NUM6);
      // the block in column 6
      this.waitUntilX(96 - Player.WIDTH);
      Phone.sleep(300);
      // Column 6 starts at 6 * 16 = 96 px, so the 12 px player stops at 84. Player.update's clamp
      // turns, for example, x 86 into (86 + 11) / 16 * 16 - 12 = 84.
      assertEquals(96 - Player.WIDTH, this.player.x);
      Phone.game.keyReleased(GameCanvas.KEY_NUM6);
      Phone.press(GameCanvas.KEY_NUM3);
      // With JUMP_SPEED -20 and gravity 3 he rises for six frames, by 17, 14, 11, 8, 5 and 2 px,
      // 57 px in all, so 200 ms in he is still above the ground.
      Phone.sleep(200);
      assertTrue(this.player.y < ground);
      Phone.sleep(1500);
      assertEquals(ground, this.player.y);
      // Beyond 112 px, the left edge of column 7, so he landed past the column 6 block.
      assertTrue(this.player.x > 112);
   }

   @Test
   public void attackDefeatsTheEnemyInFront() {
      Phone.newGame();
      int[] enemy = (int[])this.level.enemies.elementAt(0);
      // He faces right after loading, so the 20 px reach starts at x + WIDTH and covers an enemy
      // placed 6 px ahead.
      enemy[0] = this.player.x + Player.WIDTH + 6;
      Phone.press(GameCanvas.KEY_NUM5);
      Phone.sleep(300);
      assertEquals(0, this.level.enemies.size());
      // Attacked enemies are removed before touchesEnemy runs in the same update, so no life is
      // lost.
      assertEquals(GameCanvas.STATE_GAME, GameCanvas.state);
   }

   @Test
   public void crouchingLowersTheCamera() {
      Phone.newGame();
      this.clearLevel();
      Phone.closeDialog();
      int y = Camera.offsetY;
      Phone.press(GameCanvas.KEY_NUM8);
      Phone.sleep(300);
      // follow adds LOOK_DOWN only while he crouches; the equality holds only if neither camera
      // position is clamped by the map's bottom.
      assertEquals(y + LevelState.LOOK_DOWN, Camera.offsetY);
   }

   @Test
   public void aJumpInTheAirAgainstAWallJumpsOffIt() {
      Phone.newGame();
      Phone.press(GameCanvas.KEY_NUM4);
      // the map's left side
      this.waitUntilX(0);
      Phone.game.keyReleased(GameCanvas.KEY_NUM4);
      Phone.press(GameCanvas.KEY_NUM2);
      while(this.player.onGround) {
         Phone.sleep(5);
      }

      Phone.press(GameCanvas.KEY_NUM2);
      // At x 0, tileAt(-1, ...) returns a wall because the map's sides are walls, so the airborne
      // jump is turned rightward with speedY -20.
      assertTrue(this.player.speedY < 0);
      assertTrue(this.player.speedX > 0);
      Phone.sleep(300);
      assertTrue(this.player.x > 0);
   }

   @Test
   public void aLostLifeRestartsTheLevelWithOneLifeLess() {
      Phone.newGame();
      // walking for more than the walk-in's 25 frames, against the block
      Phone.press(GameCanvas.KEY_NUM6);
      Phone.sleep(2500);
      this.fall();
      Phone.waitFor(GameCanvas.STATE_FAIL);
      long walkIn = System.currentTimeMillis();
      Phone.waitFor(GameCanvas.STATE_GAME);
      // The walk-in from the left edge keeps STATE_FAIL for more than a second before the level
      // restarts.
      assertTrue(System.currentTimeMillis() - walkIn > 1000);
      assertEquals(2, this.player.lives);
      assertEquals(this.level.startX, this.player.x);
      assertEquals(Player.ACTION_RESPAWN, this.player.action);
   }

   @Test
   public void theLastLifeLeadsToTheContinueDialogWhoseYesRestoresLives() {
      Phone.newGame();
      // With one life, --lives reaches 0, so the fall goes to STATE_WIPE instead of STATE_FAIL.
      this.player.lives = 1;
      this.fall();
      Phone.waitFor(GameCanvas.STATE_WIPE);
      Phone.waitFor(GameCanvas.STATE_CONTINUE);
      Phone.press(GameCanvas.KEY_FIRE);
      Phone.waitFor(GameCanvas.STATE_LEVEL_TEXT);
      // Continuing gives back full lives through loadStep step 1, and the level stays 0.
      assertEquals(3, this.player.lives);
      assertEquals(0, this.level.level);
   }

   @Test
   public void aClearedLevelLoadsTheNextAndContinueResumesThere() {
      Phone.newGame();
      this.clearLevel();
      Phone.closeDialog();
      // 返回菜单 in the game menu
      Phone.press(GameCanvas.KEY_SOFT_LEFT);
      Phone.waitFor(GameCanvas.STATE_GAME_MENU);
      Phone.select(2);
      Phone.choose(1);
      Phone.waitFor(GameCanvas.STATE_LOADING);
      Phone.waitFor(GameCanvas.STATE_LEVEL_TEXT);
      // Level 1 comes back from the progress record that loadStep saved when the level loaded.
      assertEquals(1, this.level.level);
   }

   void hitBoss() {
      int strength = this.level.bossStrength;
      this.player.flipped = false;
      // Facing right with the boss 8 px ahead puts it inside the attack reach.
      this.level.bossX = this.player.x + Player.WIDTH + 8;
      Phone.press(GameCanvas.KEY_NUM5);
      for(int i = 0; this.level.bossStrength == strength; ++i) {
         assertTrue(i < 100);
         Phone.sleep(10);
      }

      // 400 ms is more than five 70 ms frames, enough for the attack to end after 4 ticks, so the
      // next press starts a new attack.
      Phone.sleep(400);
   }

   @Test
   public void theBossShowsItsTrueFormAndItsDefeatEndsOnTheWinMessage() {
      Phone.newGame();
      // Four clears take the game from level 0 to level 4.
      for(int i = 0; i < 4; ++i) {
         this.clearLevel();
         Phone.closeDialog();
      }

      for(int i = 0; i < 3; ++i) {
         this.hitBoss();
      }

      // Three hits take BOSS_STRENGTH 6 down to 3, half of it, which opens chapter 5.
      Phone.waitFor(GameCanvas.STATE_LEVEL_TEXT);
      assertEquals(5, GameCanvas.chapterIndex);
      Phone.closeDialog();
      for(int i = 0; i < 3; ++i) {
         this.hitBoss();
      }

      // The sixth hit brings the strength to 0, which sets gameFinished and moves the game to
      // STATE_LEVEL_CLEAR.
      assertTrue(this.level.gameFinished);
      Phone.waitFor(GameCanvas.STATE_LEVEL_CLEAR);
      Phone.waitFor(GameCanvas.STATE_WIN);
      Phone.waitFor(GameCanvas.STATE_MAIN_MENU);
   }
}
