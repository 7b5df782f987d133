/*
 * Checks the game's menu screens through Phone. Before each test the phone is brought back to the
 * main menu. Each test then picks an item by index (2 help, 3 about, 4 extra, 5 sound) and presses
 * keys, polling the static state of GameCanvas and SoundManager. The start test reads the states
 * that are recorded only while the emulator first boots. The last test checks discoverability
 * against BlueCove's in-process Bluetooth emulator.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class ScreensTest {
   @Before
   public void menu() {
      Phone.start();
   }

   @Test
   public void startShowsSplashThenImageScreensThenMainMenu() {
      assertEquals(Arrays.asList(new Byte[]{GameCanvas.STATE_INTRO, GameCanvas.STATE_LOGO, GameCanvas.STATE_OPENING, GameCanvas.STATE_TITLE, GameCanvas.STATE_MAIN_MENU}), Phone.statesSeen);
   }

   @Test
   public void helpTurnsItsPageAndGoesBack() {
      Phone.choose(2);
      Phone.waitFor(GameCanvas.STATE_HELP);
      Phone.press(GameCanvas.KEY_NUM6);
      // Here stateCounter holds the help page: 6 goes to page 1, a second 6 leaves it at 1, and 4
      // returns to page 0.
      assertEquals(1, GameCanvas.stateCounter);
      Phone.press(GameCanvas.KEY_NUM6);
      assertEquals(1, GameCanvas.stateCounter);
      Phone.press(GameCanvas.KEY_NUM4);
      assertEquals(0, GameCanvas.stateCounter);
      Phone.press(GameCanvas.KEY_SOFT_LEFT);
      Phone.waitFor(GameCanvas.STATE_MAIN_MENU);
   }

   @Test
   public void aboutOpensAndGoesBack() {
      Phone.choose(3);
      Phone.waitFor(GameCanvas.STATE_ABOUT);
      Phone.press(GameCanvas.KEY_SOFT_RIGHT);
      Phone.waitFor(GameCanvas.STATE_MAIN_MENU);
   }

   @Test
   public void soundTogglesFromTheMainMenu() {
      Phone.choose(5);
      // Muting clears SoundManager.player, and unmuting creates it again.
      while(!GameCanvas.soundMuted) {
         Phone.sleep(10);
      }

      assertNull(SoundManager.player);
      Phone.choose(5);
      while(GameCanvas.soundMuted) {
         Phone.sleep(10);
      }

      assertNotNull(SoundManager.player);
   }

   @Test
   public void soundTogglesFromTheGameMenu() {
      Phone.newGame();
      Phone.press(GameCanvas.KEY_SOFT_LEFT);
      Phone.waitFor(GameCanvas.STATE_GAME_MENU);
      // 6 moves the cursor right, as in the main menu
      int index = GameCanvas.menuIndex;
      Phone.press(GameCanvas.KEY_NUM6);
      // The game menu has four items, so the cursor wraps: index 3 becomes 0.
      assertEquals((index + 1) % 4, GameCanvas.menuIndex);
      boolean muted = GameCanvas.soundMuted;
      Phone.select(3);
      while(GameCanvas.soundMuted == muted) {
         Phone.sleep(10);
      }

      // Selecting item 3 inverts mute. If sound was muted before, it is now on and a player
      // exists, so muted equals player != null.
      assertEquals(muted, SoundManager.player != null);
   }

   @Test
   public void extraMenuRequestsThePortal() {
      final Vector messages = new Vector();
      Message.addListener(new MessageListener() {
         public void showMessage(int level, String title, String text, Throwable throwable) {
            messages.addElement(text);
         }
      });
      Phone.choose(4);
      Phone.waitFor(GameCanvas.STATE_MORE_GAMES);
      Phone.press(GameCanvas.KEY_FIRE);
      // Waits at most about 5 seconds (500 polls of 10 ms) for the emulator to report the portal
      // request as a message.
      for(int i = 0; messages.isEmpty() && i < 500; ++i) {
         Phone.sleep(10);
      }

      assertTrue(messages.toString(), messages.toString().indexOf("http://wap.portal.example") >= 0);
      Phone.press(GameCanvas.KEY_SOFT_RIGHT);
      Phone.waitFor(GameCanvas.STATE_MAIN_MENU);
   }

   @Test
   public void startDiscoverableMakesThePhoneGeneralDiscoverable() throws Exception {
      LocalDevice device = LocalDevice.getLocalDevice();
      // Clearing discoverability first means the GIAC check shows that startDiscoverable set it.
      device.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
      Phone.game.startDiscoverable();
      assertEquals(DiscoveryAgent.GIAC, device.getDiscoverable());
      assertNotNull(Phone.game.discoveryAgent);
   }
}
