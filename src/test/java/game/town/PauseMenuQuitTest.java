/*
 * Opens the pause menu on the map and picks its last item, one UP from the first. Then waits until
 * the canvas thread is cleared and the emulator no longer runs the MIDlet.
 */
package game.town;

import static game.town.Phone.*;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseMenuQuitTest {

    @Test
    public void lastItemOfThePauseMenuEndsTheMIDlet() throws Exception {
        GameCanvas c = town(1);
        c.menuIndex = 0;
        press(SOFT_LEFT);
        waitFor("pause menu", () -> GameCanvas.gameState == c.statePauseMenu);
        press(UP, FIRE);
        waitFor("the MIDlet to end", () -> c.thread == null);
        waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() != c.midlet);
    }
}
