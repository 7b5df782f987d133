/*
 * Collects draw commands in parallel fixed arrays of 600 slots, so that drawing can be ordered by
 * depth and not by call order. Each queue method takes the next slot through queue, which stores
 * the fields every type shares, and then adds its own type's arguments. drawCommand later reads a
 * slot back and branches on its type. Images load on first use into a 64-entry cache keyed by id.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The draw queue. Every queued command keeps its slot, its type and its depth; GameCanvas sorts
 * commandOrder by depth and draws each slot through drawCommand, then empties the queue.
 */
public final class SpriteRenderer {
   static final int MAX_COMMANDS = 600;
   static final byte TYPE_IMAGE = 0;
   static final byte TYPE_RECT = 1;
   static final byte TYPE_ARC = 2;
   static final byte TYPE_TEXT = 4;
   public static int commandCount;
   /**
    * Starts as the identity, with slot i at position i, so sorting it by commandDepth changes the
    * drawing order without moving any argument rows; for example the HUD queues depth 900 and the
    * map tiles depth 10.
    */
   public static int[] commandOrder = new int[MAX_COMMANDS];
   public static int[] commandDepth = new int[MAX_COMMANDS];
   static byte[] commandType = new byte[MAX_COMMANDS];
   // x, y, width, height, then per type: image id, source x, source y, transform; rect and arc
   // fill, start and arc angles; and for all the anchor and colour
   static int[][] commandArgs = new int[MAX_COMMANDS][10];
   static String[] commandText = new String[MAX_COMMANDS];
   static Image[] images = new Image[64];

   private static int queue(byte type, int x, int y, int width, int height, int anchor, int color, int depth) {
      // Only this line advances commandCount. A reused slot is overwritten field by field, so
      // entries a type does not set, such as args[4..7] for text, keep old values; drawCommand
      // never reads those entries for that type.
      int slot = commandCount++;
      commandOrder[slot] = slot;
      commandDepth[slot] = depth;
      commandType[slot] = type;
      int[] args = commandArgs[slot];
      args[0] = x;
      args[1] = y;
      args[2] = width;
      args[3] = height;
      args[8] = anchor;
      args[9] = color;
      return slot;
   }

   public static void queueText(byte type, String text, int x, int y, int anchor, int color, int depth) {
      // Text has no box, so its width and height are queued as 0.
      commandText[queue(type, x, y, 0, 0, anchor, color, depth)] = text;
   }

   public static void queueImage(int id, int x, int y, int anchor, byte transform, int depth) {
      Image image = getImage(id);
      // Queues the whole image, with source origin 0,0 and the image's own size, which loads the
      // image now through getImage.
      queueImageClip(id, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor, transform, depth);
   }

   /**
    * region is {x, y, width, height} in the image.
    */
   public static void queueImageRegion(int id, int x, int y, byte[] region, int anchor, byte transform, int depth) {
      queueImageClip(id, x, y, region[0], region[1], region[2], region[3], anchor, transform, depth);
   }

   public static void queueImageClip(int id, int x, int y, int sourceX, int sourceY, int width, int height, int anchor, byte transform, int depth) {
      // Colour is not used for images and is queued as 0; the source corner and the transform go
      // in args[4..7] for drawRegion.
      int[] args = commandArgs[queue(TYPE_IMAGE, x, y, width, height, anchor, 0, depth)];
      args[4] = id;
      args[5] = sourceX;
      args[6] = sourceY;
      args[7] = transform;
   }

   public static void queueRect(byte type, int x, int y, int width, int height, boolean fill, int anchor, int color, int depth) {
      // The fill flag is stored as 1 or 0 in args[4], and drawCommand fills only on 1.
      commandArgs[queue(type, x, y, width, height, anchor, color, depth)][4] = fill ? 1 : 0;
   }

   public static void queueArc(byte type, int x, int y, int width, int height, int startAngle, int arcAngle, boolean fill, int anchor, int color, int depth) {
      int[] args = commandArgs[queue(type, x, y, width, height, anchor, color, depth)];
      args[4] = fill ? 1 : 0;
      args[5] = startAngle;
      args[6] = arcAngle;
   }

   public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
      g.setColor(color);
      g.drawString(text, x, y, anchor);
   }

   public static void drawCommand(Graphics g, int slot) {
      int[] args = commandArgs[slot];
      int anchor = args[8];
      int x = args[0];
      int y = args[1];
      if (commandType[slot] == TYPE_TEXT) {
         drawText(g, commandText[slot], x, y, anchor, args[9]);
         return;
      }

      if (commandType[slot] == TYPE_IMAGE) {
         // Images and text pass the anchor straight to Graphics, which handles anchors for them
         // itself.
         g.drawRegion(getImage(args[4]), args[5], args[6], args[2], args[3], args[7], x, y, anchor);
         return;
      }

      // fillRect and fillArc have no anchor, so it is applied here.
      if ((anchor & Graphics.HCENTER) != 0) {
         // Example: HCENTER with width 16 at x 100 gives a left edge of 92.
         x -= args[2] / 2;
      } else if ((anchor & Graphics.RIGHT) != 0) {
         x -= args[2];
      }

      if ((anchor & Graphics.VCENTER) != 0) {
         y -= args[3] / 2;
      } else if ((anchor & Graphics.BOTTOM) != 0) {
         // LevelState draws the player with anchor 36 (BOTTOM | LEFT) at y + 24; when he crouches
         // the height is 16, so the top lands at y + 8 and his feet stay where they were.
         y -= args[3];
      }

      g.setColor(args[9]);
      if (commandType[slot] == TYPE_RECT) {
         if (args[4] == 1) {
            g.fillRect(x, y, args[2], args[3]);
         } else {
            g.drawRect(x, y, args[2], args[3]);
         }
      } else if (args[4] == 1) {
         g.fillArc(x, y, args[2], args[3], args[5], args[6]);
      } else {
         g.drawArc(x, y, args[2], args[3], args[5], args[6]);
      }
   }

   /**
    * Loads "/id.png" once and keeps it until releaseImage.
    */
   public static Image getImage(int id) {
      // After an IOException the slot stays null, so this call returns null and the next call
      // tries the load again.
      if (images[id] == null) {
         try {
            images[id] = Image.createImage("/" + id + ".png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      return images[id];
   }

   public static void releaseImage(int id) {
      // The next getImage for this id loads the file again.
      images[id] = null;
   }
}
