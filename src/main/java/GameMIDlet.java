import javax.bluetooth.BluetoothStateException;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: shows GameCanvas, makes the phone discoverable over Bluetooth and runs the
 * frame loop, about 14 frames a second.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
   static GameMIDlet instance;
   static boolean running;
   GameCanvas canvas;

   public GameMIDlet() {
      instance = this;
   }

   protected void startApp() {
      if (this.canvas != null) {
         return;
      }

      this.canvas = new GameCanvas();
      Display.getDisplay(this).setCurrent(this.canvas);
      try {
         this.canvas.startDiscoverable();
      } catch (BluetoothStateException e) {
         // no Bluetooth: the game runs without it
      }

      // music from the start, unless muted
      this.canvas.playSound(0);
      running = true;
      new Thread(this).start();
   }

   public void run() {
      while (running) {
         this.canvas.repaint();
         this.canvas.serviceRepaints();
         try {
            Thread.sleep(70);
         } catch (InterruptedException e) {
         }
      }
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      running = false;
      SoundManager.stop();
   }

   public static void quit() {
      instance.destroyApp(true);
      instance.notifyDestroyed();
   }

   /**
    * Opens the portal named on the about screen; quits when the phone must close the game first.
    */
   public void onConfirm() {
      try {
         if (this.platformRequest("http://wap.portal.example")) {
            quit();
         }
      } catch (ConnectionNotFoundException e) {
      }
   }
}
