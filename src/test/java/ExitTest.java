/*
 * Drives the exit flow on the emulated phone. On the confirm screen, select leads back to the main
 * menu and soft right leads to the portal screen. Soft right there quits the game, so the emulator
 * no longer reports this MIDlet as current.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
   @Test
   public void exitMenuGoesBackOrQuits() {
      Phone.start();
      Phone.choose(6);
      Phone.waitFor(GameCanvas.STATE_EXIT_CONFIRM);
      Phone.press(GameCanvas.KEY_FIRE);
      Phone.waitFor(GameCanvas.STATE_MAIN_MENU);
      Phone.choose(6);
      Phone.waitFor(GameCanvas.STATE_EXIT_CONFIRM);
      Phone.press(GameCanvas.KEY_SOFT_RIGHT);
      Phone.waitFor(GameCanvas.STATE_EXIT_MORE_GAMES);
      Phone.press(GameCanvas.KEY_SOFT_RIGHT);
      // the phone goes back to its launcher
      assertNotSame(GameMIDlet.instance, MIDletBridge.getCurrentMIDlet());
   }
}
