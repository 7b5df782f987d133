import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
   @Test
   public void exitMenuGoesBackOrQuits() {
      Phone.start();
      Phone.choose(6);
      Phone.waitFor(70);
      Phone.press(GameCanvas.KEY_FIRE);
      Phone.waitFor(2);
      Phone.choose(6);
      Phone.waitFor(70);
      Phone.press(GameCanvas.KEY_SOFT_RIGHT);
      Phone.waitFor(71);
      Phone.press(GameCanvas.KEY_SOFT_RIGHT);
      // the phone goes back to its launcher
      assertNotSame(GameMIDlet.instance, MIDletBridge.getCurrentMIDlet());
   }
}
