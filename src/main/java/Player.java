/**
 * The hero: a 12 x 24 px box that walks, jumps, jumps off walls, crouches and attacks, with
 * gravity and the map's solid tiles.
 */
public final class Player {
   static final byte ACTION_STAND = 0;
   static final byte ACTION_WALK = 1;
   static final byte ACTION_JUMP = 2;
   static final byte ACTION_CROUCH = 3;
   static final byte ACTION_ATTACK = 4;
   static final byte ACTION_RESPAWN = 9;
   static final int WIDTH = 12;
   static final int HEIGHT = 24;
   static final int GRAVITY = 3;
   static final int JUMP_SPEED = -20;
   // below a tile's height, so a fall never passes through a floor
   static final int MAX_FALL_SPEED = 15;
   public byte action;
   public boolean flipped;
   public int actionTicks;
   public int lives;
   int x;
   int y;
   int speedX;
   int speedY;
   boolean onGround;
   // an attack hits the boss once
   boolean hitDone;
   LevelState level;

   Player(LevelState level) {
      this.level = level;
   }

   /**
    * Asking for the action the player already has changes nothing.
    */
   public void setAction(byte newAction) {
      if (this.action != newAction) {
         this.action = newAction;
         this.actionTicks = 0;
      }

   }

   /**
    * direction -1 jumps forward to the left, 1 to the right, 0 in place. In the air only a wall
    * beside the player gives a jump, away from it.
    */
   void jump(int direction) {
      if (!this.onGround) {
         if (this.level.tileAt(this.x - 1, this.y + HEIGHT / 2) == '#') {
            direction = 1;
         } else if (this.level.tileAt(this.x + WIDTH, this.y + HEIGHT / 2) == '#') {
            direction = -1;
         } else {
            return;
         }
      }

      if (direction != 0) {
         this.flipped = direction < 0;
      }

      this.speedX = direction * GameCanvas.instance.defaultSpeed;
      this.speedY = JUMP_SPEED;
      this.setAction(ACTION_JUMP);
   }

   /**
    * The left edge of the attack's reach, in front of the player.
    */
   int attackX() {
      return this.flipped ? this.x - LevelState.ATTACK_REACH : this.x + WIDTH;
   }

   /**
    * True when a corner or a side's middle of the player's box lies on the tile.
    */
   boolean touches(char tile) {
      for(int i = 0; i < 6; ++i) {
         if (this.level.tileAt(this.x + i % 2 * (WIDTH - 1), this.y + i / 2 * (HEIGHT - 1) / 2) == tile) {
            return true;
         }
      }

      return false;
   }

   public void update() {
      ++this.actionTicks;
      if (this.action == ACTION_ATTACK && this.actionTicks > 4 || this.action == ACTION_RESPAWN && this.actionTicks > 20) {
         this.setAction(ACTION_STAND);
      }

      // A walking player moves by himself the way he faces; a jump keeps its own speed.
      if (this.action == ACTION_WALK) {
         this.speedX = this.flipped ? -GameCanvas.instance.defaultSpeed : GameCanvas.instance.defaultSpeed;
      } else if (this.action != ACTION_JUMP) {
         this.speedX = 0;
      }

      this.x += this.speedX;
      if (this.touches('#')) {
         this.x = this.speedX > 0 ? (this.x + WIDTH - 1) / LevelState.TILE * LevelState.TILE - WIDTH : (this.x + LevelState.TILE) / LevelState.TILE * LevelState.TILE;
      }

      this.speedY = Math.min(this.speedY + GRAVITY, MAX_FALL_SPEED);
      this.y += this.speedY;
      this.onGround = false;
      if (this.touches('#')) {
         if (this.speedY > 0) {
            this.y = (this.y + HEIGHT - 1) / LevelState.TILE * LevelState.TILE - HEIGHT;
            this.onGround = true;
            if (this.action == ACTION_JUMP) {
               this.setAction(ACTION_STAND);
            }
         } else {
            this.y = (this.y / LevelState.TILE + 1) * LevelState.TILE;
         }

         this.speedY = 0;
      }

   }
}
