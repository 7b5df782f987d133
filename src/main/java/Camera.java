/**
 * The top left corner of the screen in map coordinates.
 */
public final class Camera {
   public static int offsetX;
   public static int offsetY;

   public static void setPosition(int x, int y) {
      offsetX = x;
      offsetY = y;
   }
}
