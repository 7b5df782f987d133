import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The level in play. Each level is a text map, "/levelN.txt", one character a 16 px tile: '#'
 * solid, '^' spikes, 'X' exit, 'P' the player's start, 'E' an enemy, 'B' the boss, '.' air.
 */
public final class LevelState {
   static final int TILE = 16;
   static final int ENEMY_SPEED = 2;
   static final int BOSS_SIZE = 32;
   static final int BOSS_STRENGTH = 6;
   static final int ATTACK_REACH = 20;
   // how far the camera looks down while the player crouches
   static final int LOOK_DOWN = 120;
   public int timer;
   public int level;
   public boolean levelCleared;
   public boolean gameFinished;
   public Player player = new Player(this);
   String[] rows;
   int mapWidth;
   int mapHeight;
   int startX;
   int startY;
   // each {x, y, speed}
   Vector enemies = new Vector();
   int bossX;
   int bossY;
   int bossStrength;
   // the level's chapter opens when play first begins after loading
   boolean storyPending;

   /**
    * Reads the saved level into level, 0 when nothing is saved.
    */
   public void loadProgress() {
      this.level = 0;
      try {
         RecordStore store = RecordStore.openRecordStore("progress", true);
         if (store.getNumRecords() > 0) {
            this.level = store.getRecord(1)[0];
         }

         store.closeRecordStore();
      } catch (RecordStoreException e) {
      }

   }

   /**
    * Step 1 sets the lives and saves the level, step 2 reads its map, step 16 starts it.
    */
   public boolean loadStep(int step) {
      switch(step) {
      case 1:
         // Only the way in from a cleared level's wipe keeps the lives.
         if (GameCanvas.previousState != GameCanvas.STATE_WIPE) {
            this.player.lives = GameCanvas.instance.lifeCount;
         }

         try {
            RecordStore store = RecordStore.openRecordStore("progress", true);
            byte[] data = new byte[]{(byte)this.level};
            if (store.getNumRecords() > 0) {
               store.setRecord(1, data, 0, 1);
            } else {
               store.addRecord(data, 0, 1);
            }

            store.closeRecordStore();
         } catch (RecordStoreException e) {
         }
         break;
      case 2:
         this.readMap();
         break;
      case 16:
         this.player.setAction(Player.ACTION_STAND);
         this.player.flipped = false;
         this.startLevel(this.level);
         this.storyPending = true;
         return true;
      }

      return false;
   }

   void readMap() {
      Vector lines = new Vector();
      StringBuffer line = new StringBuffer();
      try {
         InputStream in = this.getClass().getResourceAsStream("/level" + this.level + ".txt");
         int c;
         while((c = in.read()) != -1) {
            if (c == '\n') {
               lines.addElement(line.toString());
               line.setLength(0);
            } else if (c != '\r') {
               line.append((char)c);
            }
         }

         in.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.rows = new String[lines.size()];
      lines.copyInto(this.rows);
      this.mapWidth = this.rows[0].length() * TILE;
      this.mapHeight = this.rows.length * TILE;
   }

   /**
    * The map's sides are walls; above and below it is air.
    */
   char tileAt(int x, int y) {
      if (x < 0 || x >= this.mapWidth) {
         return '#';
      } else {
         return y >= 0 && y < this.mapHeight ? this.rows[y / TILE].charAt(x / TILE) : '.';
      }
   }

   /**
    * Puts the player at the start and the enemies and the boss in their places. The player's
    * lives and action stay as they are.
    */
   public void startLevel(int level) {
      this.level = level;
      this.levelCleared = false;
      this.gameFinished = false;
      this.enemies.removeAllElements();
      this.bossStrength = 0;
      for(int row = 0; row < this.rows.length; ++row) {
         for(int column = 0; column < this.rows[row].length(); ++column) {
            switch(this.rows[row].charAt(column)) {
            case 'B':
               this.bossX = column * TILE;
               this.bossY = (row + 1) * TILE - BOSS_SIZE;
               this.bossStrength = BOSS_STRENGTH;
               break;
            case 'E':
               this.enemies.addElement(new int[]{column * TILE, row * TILE, ENEMY_SPEED});
               break;
            case 'P':
               this.startX = column * TILE;
               this.startY = (row + 1) * TILE - Player.HEIGHT;
            }
         }
      }

      this.player.x = this.startX;
      this.player.y = this.startY;
      this.player.speedX = 0;
      this.player.speedY = 0;
      this.follow();
   }

   static boolean overlaps(int x, int y, int width, int height, int x2, int y2, int width2, int height2) {
      return x < x2 + width2 && x2 < x + width && y < y2 + height2 && y2 < y + height;
   }

   /**
    * Opens a chapter of the story dialog.
    */
   void openStory(int chapter) {
      GameCanvas.chapterIndex = (byte)chapter;
      GameCanvas.lineIndex = 0;
      GameCanvas.charStep = 0;
      GameCanvas.visibleChars = 0;
      GameCanvas.typingTicks = 0;
      GameCanvas.lineDone = false;
      GameCanvas.pageDone = false;
      GameCanvas.changeState(GameCanvas.STATE_LEVEL_TEXT);
   }

   public void update() {
      ++this.timer;
      if (this.storyPending && GameCanvas.state == GameCanvas.STATE_GAME) {
         this.storyPending = false;
         this.openStory(this.level);
      }

      Player p = this.player;
      p.update();
      int attackX = p.attackX();
      for(int i = this.enemies.size() - 1; i >= 0; --i) {
         int[] enemy = (int[])this.enemies.elementAt(i);
         // An enemy turns at a wall or at the edge of its floor.
         int front = enemy[2] > 0 ? enemy[0] + TILE - 1 + enemy[2] : enemy[0] + enemy[2];
         if (this.tileAt(front, enemy[1] + TILE / 2) != '#' && this.tileAt(front, enemy[1] + TILE) == '#') {
            enemy[0] += enemy[2];
         } else {
            enemy[2] = -enemy[2];
         }

         if (p.action == Player.ACTION_ATTACK && overlaps(attackX, p.y, ATTACK_REACH, Player.HEIGHT, enemy[0], enemy[1], TILE, TILE)) {
            this.enemies.removeElementAt(i);
         }
      }

      if (this.bossStrength > 0) {
         // It moves toward the player, faster in its true form.
         int speed = this.bossStrength > BOSS_STRENGTH / 2 ? 3 : 5;
         if (this.bossX + BOSS_SIZE / 2 < p.x) {
            this.bossX += speed;
         } else if (this.bossX + BOSS_SIZE / 2 > p.x + Player.WIDTH) {
            this.bossX -= speed;
         }

         if (p.action == Player.ACTION_ATTACK && !p.hitDone && overlaps(attackX, p.y, ATTACK_REACH, Player.HEIGHT, this.bossX, this.bossY, BOSS_SIZE, BOSS_SIZE)) {
            p.hitDone = true;
            // knocked back, inside the arena
            this.bossX = Math.max(TILE, Math.min(this.mapWidth - TILE - BOSS_SIZE, this.bossX + (p.flipped ? -3 : 3) * TILE));
            if (--this.bossStrength == BOSS_STRENGTH / 2) {
               this.openStory(5);
            } else if (this.bossStrength == 0) {
               this.levelCleared = true;
               this.gameFinished = true;
               GameCanvas.changeState(GameCanvas.STATE_LEVEL_CLEAR);
            }
         }
      }

      if (!this.levelCleared) {
         if (p.touches('X')) {
            this.levelCleared = true;
            GameCanvas.changeState(GameCanvas.STATE_LEVEL_CLEAR);
         } else if (p.action != Player.ACTION_RESPAWN && (p.touches('^') || p.y > this.mapHeight || this.touchesEnemy())) {
            if (--p.lives > 0) {
               // GameCanvas walks him in from the left edge, then restarts the level.
               p.x = 0;
               p.y = this.startY;
               p.speedY = 0;
               p.setAction(Player.ACTION_STAND);
               GameCanvas.changeState(GameCanvas.STATE_FAIL);
            } else {
               GameCanvas.changeState(GameCanvas.STATE_WIPE);
            }
         }
      }

      this.follow();
   }

   /**
    * The help screen's keys: 4 and 6 walk while held, 1 and 3 jump forward, 2 jumps in place, 5
    * attacks, 8 crouches. A respawning player takes no keys.
    */
   public void handleKeyPress(int keyCode) {
      Player p = this.player;
      if (p.action == Player.ACTION_RESPAWN) {
         return;
      }

      switch(keyCode) {
      case GameCanvas.KEY_NUM1:
      case GameCanvas.KEY_NUM2:
      case GameCanvas.KEY_NUM3:
         p.jump(keyCode - GameCanvas.KEY_NUM2);
         break;
      case GameCanvas.KEY_NUM4:
      case GameCanvas.KEY_NUM6:
         p.flipped = keyCode == GameCanvas.KEY_NUM4;
         p.setAction(Player.ACTION_WALK);
         break;
      case GameCanvas.KEY_NUM5:
         p.hitDone = false;
         p.setAction(Player.ACTION_ATTACK);
         break;
      case GameCanvas.KEY_NUM8:
         if (p.onGround) {
            p.setAction(Player.ACTION_CROUCH);
         }
      }

   }

   public void handleKeyRelease() {
      if (this.player.action == Player.ACTION_WALK || this.player.action == Player.ACTION_CROUCH) {
         this.player.setAction(Player.ACTION_STAND);
      }

   }

   boolean touchesEnemy() {
      Player p = this.player;
      for(int i = 0; i < this.enemies.size(); ++i) {
         int[] enemy = (int[])this.enemies.elementAt(i);
         if (overlaps(p.x, p.y, Player.WIDTH, Player.HEIGHT, enemy[0], enemy[1], TILE, TILE)) {
            return true;
         }
      }

      return this.bossStrength > 0 && overlaps(p.x, p.y, Player.WIDTH, Player.HEIGHT, this.bossX, this.bossY, BOSS_SIZE, BOSS_SIZE);
   }

   /**
    * The camera keeps the player's feet 100 px above the screen's bottom, lower while he
    * crouches, and stays inside the map.
    */
   void follow() {
      int y = this.player.y + Player.HEIGHT - 220 + (this.player.action == Player.ACTION_CROUCH ? LOOK_DOWN : 0);
      Camera.setPosition(Math.max(0, Math.min(this.player.x + Player.WIDTH / 2 - GameCanvas.SCREEN_WIDTH / 2, this.mapWidth - GameCanvas.SCREEN_WIDTH)), Math.max(0, Math.min(y, this.mapHeight - GameCanvas.SCREEN_HEIGHT)));
   }

   /**
    * Translates g by minus the camera and queues the visible map, the enemies, the boss and the
    * player, and with hud the lives and the level.
    */
   public void draw(Graphics g, boolean hud) {
      g.translate(-Camera.offsetX, -Camera.offsetY);
      GameCanvas.instance.fillBackground(g, 2113632);
      for(int row = Camera.offsetY / TILE; row <= Camera.offsetY / TILE + 20 && row < this.rows.length; ++row) {
         for(int column = Camera.offsetX / TILE; column <= Camera.offsetX / TILE + 15 && column < this.rows[row].length(); ++column) {
            switch(this.rows[row].charAt(column)) {
            case '#':
               SpriteRenderer.queueRect(SpriteRenderer.TYPE_RECT, column * TILE, row * TILE, TILE, TILE, true, 20, 9132587, 10);
               break;
            case 'X':
               SpriteRenderer.queueRect(SpriteRenderer.TYPE_RECT, column * TILE, row * TILE, TILE, TILE, true, 20, 16766720, 10);
               break;
            case '^':
               SpriteRenderer.queueRect(SpriteRenderer.TYPE_RECT, column * TILE, row * TILE + TILE / 2, TILE, TILE / 2, true, 20, 12632256, 10);
            }
         }
      }

      for(int i = 0; i < this.enemies.size(); ++i) {
         int[] enemy = (int[])this.enemies.elementAt(i);
         SpriteRenderer.queueRect(SpriteRenderer.TYPE_RECT, enemy[0], enemy[1], TILE, TILE, true, 20, 14692400, 20);
      }

      if (this.bossStrength > 0) {
         SpriteRenderer.queueRect(SpriteRenderer.TYPE_RECT, this.bossX, this.bossY, BOSS_SIZE, BOSS_SIZE, true, 20, this.bossStrength > BOSS_STRENGTH / 2 ? 8401088 : 12582912, 20);
      }

      Player p = this.player;
      // blinks while respawning
      if (p.action != Player.ACTION_RESPAWN || p.actionTicks % 2 == 0) {
         int height = p.action == Player.ACTION_CROUCH ? Player.HEIGHT * 2 / 3 : Player.HEIGHT;
         SpriteRenderer.queueRect(SpriteRenderer.TYPE_RECT, p.x, p.y + Player.HEIGHT, Player.WIDTH, height, true, 36, 3195952, 30);
      }

      if (p.action == Player.ACTION_ATTACK) {
         SpriteRenderer.queueRect(SpriteRenderer.TYPE_RECT, p.attackX(), p.y + 8, ATTACK_REACH, 4, true, 20, 16777215, 30);
      }

      if (hud) {
         SpriteRenderer.queueText(SpriteRenderer.TYPE_TEXT, "生命:" + p.lives, Camera.offsetX + 4, Camera.offsetY + 2, 20, 16777215, 900);
         SpriteRenderer.queueText(SpriteRenderer.TYPE_TEXT, "第" + (this.level + 1) + "关", Camera.offsetX + 236, Camera.offsetY + 2, 24, 16777215, 900);
      }

   }
}
