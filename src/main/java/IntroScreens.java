import javax.microedition.lcdui.Graphics;

/**
 * The publisher's splash (state -3) and the text screens of the exit flow (70, 71) and of the
 * portal offer (72).
 */
public final class IntroScreens {
   static final int SPLASH_FRAMES = 20;
   static int splashFrame;

   public static void init() {
      splashFrame = 0;
   }

   public static void paint(Graphics g) {
      GameCanvas.instance.fillBackground(g, 0);
      SpriteRenderer.queueText(SpriteRenderer.TYPE_TEXT, "晨光互娱荣誉出品", 120, 160, Graphics.BASELINE | Graphics.HCENTER, 16777215, 1);
      if (++splashFrame >= SPLASH_FRAMES) {
         GameCanvas.changeState(GameCanvas.STATE_LOGO);
      }

   }

   public static void keyPressed(int keyCode) {
      splashFrame = SPLASH_FRAMES;
   }

   /**
    * State 70: soft right goes on to the portal offer, soft left or select goes back.
    */
   public static void drawExitConfirm(Graphics g) {
      drawScreen(g, "确定退出游戏吗？", "", "返回", "确定");
   }

   /**
    * State 71: select opens the portal, soft right quits.
    */
   public static void drawExitMenu(Graphics g) {
      drawScreen(g, "更多精彩游戏尽在", "wap.portal.example", "访问", "退出");
   }

   /**
    * State 72: select opens the portal, soft right goes back to the menu.
    */
   public static void drawExtraMenu(Graphics g) {
      drawScreen(g, "更多精彩游戏尽在", "wap.portal.example", "访问", "返回");
   }

   private static void drawScreen(Graphics g, String line1, String line2, String leftLabel, String rightLabel) {
      GameCanvas.instance.fillBackground(g, 0);
      SpriteRenderer.queueText(SpriteRenderer.TYPE_TEXT, line1, 120, 140, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
      SpriteRenderer.queueText(SpriteRenderer.TYPE_TEXT, line2, 120, 165, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
      SpriteRenderer.queueText(SpriteRenderer.TYPE_TEXT, leftLabel, 2, 318, Graphics.BOTTOM | Graphics.LEFT, 16777215, 1);
      SpriteRenderer.queueText(SpriteRenderer.TYPE_TEXT, rightLabel, 238, 318, Graphics.BOTTOM | Graphics.RIGHT, 16777215, 1);
   }
}
