import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music: one looping MIDI player at a time. A phone or machine without sound leaves
 * the game silent, never stopped.
 */
public final class SoundManager {
   static Player player;

   /**
    * Starts "/track.mid" looping.
    */
   public static void play(int track) {
      try {
         player = Manager.createPlayer(SoundManager.class.getResourceAsStream("/" + track + ".mid"), "audio/midi");
         player.setLoopCount(-1);
         player.start();
      } catch (Exception e) {
         // IOException or MediaException: no music
         player = null;
      }
   }

   public static void stop() {
      if (player != null) {
         try {
            player.stop();
         } catch (Exception e) {
         }

         player.close();
         player = null;
      }
   }
}
