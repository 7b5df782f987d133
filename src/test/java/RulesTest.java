import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, with the frame loop stopped so that nothing else paints or plays.
 */
public class RulesTest {
   static final int RED = 16711680;
   static final int GREEN = 65280;
   static final int BLUE = 255;

   @BeforeClass
   public static void stopFrameLoop() {
      Phone.start();
      GameMIDlet.running = false;
      Phone.sleep(300);
      // a state that paints nothing but the queue
      GameCanvas.changeState((byte)0);
   }

   static int[] paint() {
      Image image = Image.createImage(240, 320);
      Phone.game.paint(image.getGraphics());
      int[] rgb = new int[240 * 320];
      image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
      for(int i = 0; i < rgb.length; ++i) {
         rgb[i] &= 16777215;
      }

      return rgb;
   }

   @Test
   public void queueDrawsByDepthAndEqualDepthsInQueueOrder() {
      SpriteRenderer.queueRect(SpriteRenderer.TYPE_RECT, 0, 0, 10, 10, true, 20, RED, 5);
      SpriteRenderer.queueRect(SpriteRenderer.TYPE_RECT, 0, 0, 10, 10, true, 20, BLUE, 1);
      SpriteRenderer.queueRect(SpriteRenderer.TYPE_RECT, 0, 0, 10, 10, true, 20, GREEN, 0);
      SpriteRenderer.queueRect(SpriteRenderer.TYPE_RECT, 20, 0, 10, 10, true, 20, RED, 3);
      SpriteRenderer.queueRect(SpriteRenderer.TYPE_RECT, 20, 0, 10, 10, true, 20, GREEN, 3);
      int[] rgb = paint();
      assertEquals(RED, rgb[5 * 240 + 5]);
      assertEquals(GREEN, rgb[5 * 240 + 25]);
   }

   @Test
   public void anchoredRectIsShiftedByItsSize() {
      SpriteRenderer.queueRect(SpriteRenderer.TYPE_RECT, 120, 160, 20, 10, true, Graphics.HCENTER | Graphics.VCENTER, RED, 0);
      SpriteRenderer.queueRect(SpriteRenderer.TYPE_RECT, 240, 320, 10, 10, true, Graphics.BOTTOM | Graphics.RIGHT, GREEN, 0);
      int[] rgb = paint();
      assertEquals(RED, rgb[155 * 240 + 110]);
      assertEquals(RED, rgb[164 * 240 + 129]);
      assertTrue(rgb[155 * 240 + 109] != RED && rgb[154 * 240 + 110] != RED && rgb[165 * 240 + 129] != RED);
      assertEquals(GREEN, rgb[310 * 240 + 230]);
   }

   @Test
   public void playerLandsOnFloorsAndStopsAtWallsAndCeilings() {
      LevelState level = Phone.game.gameState;
      level.level = 0;
      level.loadStep(2);
      level.startLevel(0);
      Player p = level.player;
      p.setAction(Player.ACTION_STAND);
      p.y = 100;
      for(int i = 0; i < 20; ++i) {
         p.update();
      }

      // the ground's top is row 18, y 288
      assertTrue(p.onGround);
      assertEquals(288 - Player.HEIGHT, p.y);
      // the block in column 6 stops a walk at its side
      p.x = 70;
      p.flipped = false;
      p.setAction(Player.ACTION_WALK);
      for(int i = 0; i < 5; ++i) {
         p.update();
      }

      assertEquals(96 - Player.WIDTH, p.x);
      // under the platform in row 14, y 224 to 239, a jump stops at its underside
      p.setAction(Player.ACTION_STAND);
      p.x = 230;
      p.jump(0);
      int top = p.y;
      for(int i = 0; i < 10; ++i) {
         p.update();
         top = Math.min(top, p.y);
      }

      assertEquals(240, top);
      // in the air with no wall beside him a jump does nothing
      p.jump(0);
      p.update();
      p.jump(0);
      assertTrue(p.speedY > Player.JUMP_SPEED);
   }

   @Test
   public void loadingKeepsLivesOnlyAfterAClearedLevel() {
      LevelState level = Phone.game.gameState;
      // the wipe after a cleared level, a new game, a continue from the menu, a continue after game over
      byte[] waysIn = new byte[]{GameCanvas.STATE_WIPE, GameCanvas.STATE_PROLOGUE, GameCanvas.STATE_MAIN_MENU, GameCanvas.STATE_CONTINUE};
      int[] lives = new int[]{1, 3, 3, 3};
      for(int i = 0; i < waysIn.length; ++i) {
         GameCanvas.previousState = waysIn[i];
         level.player.lives = 1;
         level.loadStep(1);
         assertEquals(lives[i], level.player.lives);
      }
   }
}
