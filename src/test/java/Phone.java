import static org.junit.Assert.fail;

import java.util.Vector;

import org.microemu.app.Headless;

import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Starts the game once a JVM in headless MicroEmulator, with BlueCove's emulator in process, and
 * drives it by keys while its frame loop runs.
 */
public class Phone {
   static Vector statesSeen = new Vector();
   static GameCanvas game;

   /**
    * Starts the phone on the first call and waits for the main menu; later calls go back to it.
    */
   static void start() {
      if (game != null) {
         GameCanvas.changeState(GameCanvas.STATE_MAIN_MENU);
         waitFor(GameCanvas.STATE_MAIN_MENU);
         return;
      }

      EmulatorTestsHelper.startInProcessServer();
      Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "--device", "org/microemu/device/large/device.xml", "GameMIDlet"});
      long end = System.currentTimeMillis() + 30000;
      while(statesSeen.isEmpty() || GameCanvas.state != GameCanvas.STATE_MAIN_MENU) {
         Byte state = new Byte(GameCanvas.state);
         if (statesSeen.isEmpty() || !statesSeen.lastElement().equals(state)) {
            statesSeen.addElement(state);
         }

         if (System.currentTimeMillis() > end) {
            fail("no main menu; states seen " + statesSeen);
         }

         sleep(2);
      }

      statesSeen.addElement(new Byte(GameCanvas.STATE_MAIN_MENU));
      game = GameCanvas.instance;
   }

   static void sleep(int millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
      }
   }

   static void waitFor(int state) {
      for(int i = 0; GameCanvas.state != state; ++i) {
         if (i > 3000) {
            fail("state " + state + " not reached, state is " + GameCanvas.state);
         }

         sleep(10);
      }
   }

   static void press(int keyCode) {
      game.keyPressed(keyCode);
   }

   /**
    * Picks a main menu item by keys (0 new game ... 6 exit).
    */
   static void choose(int item) {
      waitFor(GameCanvas.STATE_MAIN_MENU);
      select(item);
   }

   /**
    * Picks an item of the menu on screen, the main menu or the game menu, by keys.
    */
   static void select(int item) {
      while(GameCanvas.menuIndex != item) {
         press(GameCanvas.KEY_RIGHT);
      }

      // select is taken after 7 frames on the menu
      while(GameCanvas.stateCounter <= 7) {
         sleep(10);
      }

      press(GameCanvas.KEY_FIRE);
   }

   /**
    * Turns the story dialog's pages with 5 until play goes on.
    */
   static void closeDialog() {
      waitFor(GameCanvas.STATE_LEVEL_TEXT);
      for(int i = 0; GameCanvas.state == GameCanvas.STATE_LEVEL_TEXT; ++i) {
         if (i > 100) {
            fail("the dialog stays open");
         }

         press(GameCanvas.KEY_NUM5);
         sleep(100);
      }
   }

   /**
    * New game from the menu: the prologue is skipped by a key, the first dialog is closed.
    */
   static void newGame() {
      choose(0);
      waitFor(GameCanvas.STATE_PROLOGUE);
      press(GameCanvas.KEY_NUM5);
      closeDialog();
      waitFor(GameCanvas.STATE_GAME);
   }
}
