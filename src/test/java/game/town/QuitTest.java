/*
 * Picks the main menu's last item, one UP from the first. Then waits until the run loop's thread
 * is cleared and the MIDlet is gone.
 */
package game.town;

import static game.town.Phone.*;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

    @Test
    public void quitInTheMainMenuEndsTheMIDlet() throws Exception {
        GameCanvas c = menu();
        press(UP, FIRE);
        waitFor("the MIDlet to end", () -> c.thread == null);
        waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() != c.midlet);
    }
}
