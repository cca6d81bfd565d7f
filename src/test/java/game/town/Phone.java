package game.town;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's Headless emulator inside the test JVM, once, and presses the
 * default phone's keys on the canvas it shows.
 */
class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7;

    static GameCanvas canvas;

    /** Starts the MIDlet (once per JVM) and returns the canvas it shows. */
    static GameCanvas start() throws Exception {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                    "game.town.mainMIDlet"});
            waitFor("the MIDlet shows its canvas", () -> display().getCurrent() instanceof GameCanvas);
            canvas = (GameCanvas) display().getCurrent();
        }
        return canvas;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * A new game session at the main menu: resetGame starts the pictures again, and the menu is
     * opened once the first one shows.
     */
    static GameCanvas menu() throws Exception {
        GameCanvas c = start();
        c.walkGrid[GameCanvas.eventCellKey / 100][GameCanvas.eventCellKey % 100] = 0;
        c.resetGame();
        waitFor("start-up picture", () -> GameCanvas.gameState == c.stateLogo);
        c.setState(c.stateText);
        c.menuIndex = 0;
        return c;
    }

    /** Presses and releases one key. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
            Thread.sleep(30);
        }
    }

    /** Holds a direction until the player has taken that many steps, then lets it go. */
    static void walk(int key, int steps) throws Exception {
        GameCanvas c = canvas;
        for (int i = 0; i < steps && GameCanvas.gameState == c.stateGameMap; i++) {
            int x = c.playerScreenX - c.mapOffsetX, y = c.playerScreenY - c.mapOffsetY;
            display().keyPressed(key);
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end && GameCanvas.gameState == c.stateGameMap
                    && x == c.playerScreenX - c.mapOffsetX && y == c.playerScreenY - c.mapOffsetY) {
                Thread.sleep(5);
            }
            display().keyReleased(key);
            Thread.sleep(110);
        }
    }

    /** Waits until the town map is loaded and takes keys. */
    static void onMap() throws Exception {
        waitFor("the map", () -> GameCanvas.gameState == canvas.stateGameMap && canvas.stateTicks >= 5);
    }

    /** Waits until a place's dialogue is loaded and takes keys. */
    static void inDialog(int place) throws Exception {
        waitFor("place " + place, () -> GameCanvas.gameState == canvas.stateDialog
                && GameCanvas.currentStage == place && canvas.stateTicks >= 5);
    }

    /** Waits, up to 15 s, until the condition holds. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
