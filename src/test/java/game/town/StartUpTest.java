/*
 * Starts a GameCanvas through the Phone helpers and waits for the splash, logo and title states in
 * turn, checking the pixel at (64, 64) in each; a key press on the title must then reach the main
 * menu.
 */
package game.town;

import static game.town.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StartUpTest {

    @Test
    public void startUpShowsThreePicturesThenAnyKeyOpensTheMainMenu() throws Exception {
        GameCanvas c = start();
        waitFor("start-up picture", () -> GameCanvas.gameState == c.stateSplash && c.stateTicks > 0);
        assertEquals(0x3050A0, pixel(64, 64));
        long shown = System.currentTimeMillis();
        waitFor("logo", () -> GameCanvas.gameState == c.stateLogo && c.stateTicks > 0);
        assertEquals(0xA05030, pixel(64, 64));
        // Timed from when the splash was first seen, so the splash must last over 1.5 seconds
        // before the logo state ticks.
        assertTrue(System.currentTimeMillis() - shown > 1500);
        waitFor("title picture", () -> GameCanvas.gameState == c.stateTitle);
        assertEquals(0x308070, pixel(64, 64));
        press('5');
        assertEquals(c.stateMainMenu, GameCanvas.gameState);
    }
}
