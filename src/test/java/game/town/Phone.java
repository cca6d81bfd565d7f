package game.town;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;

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
        c.resetGame();
        waitFor("start-up picture", () -> GameCanvas.gameState == c.stateSplash);
        c.setState(c.stateMainMenu);
        c.menuIndex = 0;
        return c;
    }

    /**
     * The town map of a game at the given story step, as after the opening: the test sets the
     * state and the map loads through the game's own loop.
     */
    static GameCanvas town(int gameFlow) throws Exception {
        GameCanvas c = menu();
        GameCanvas.specialEvent = false;
        GameCanvas.gameFlow = gameFlow;
        c.setState(c.stateMap);
        onMap();
        return c;
    }

    /**
     * Walks into a place: the player is put on a free cell beside its entrance and takes two steps
     * onto it, the first inside that cell.
     */
    static void enter(int place) throws Exception {
        GameCanvas c = canvas;
        onMap();
        int[][] dirs = {{1, 0, UP}, {-1, 0, DOWN}, {0, 1, LEFT}, {0, -1, RIGHT}};
        for (int row = 0; row < 20; row++) {
            for (int col = 0; col < 20; col++) {
                for (int[] d : dirs) {
                    int r = row + d[0], k = col + d[1];
                    if (c.walkGrid[row][col] == place && r >= 0 && r < 20 && k >= 0 && k < 20
                            && c.walkGrid[r][k] == 0) {
                        int x = k * 14 + (d[2] == RIGHT ? 0 : 7), y = r * 14 + (d[2] == DOWN ? 0 : 7);
                        c.mapOffsetX = Math.max(Math.min(0, 56 - x), -147);
                        c.mapOffsetY = Math.max(Math.min(0, 42 - y), -175);
                        c.playerScreenX = x + c.mapOffsetX;
                        c.playerScreenY = y + c.mapOffsetY + 14;
                        walk(d[2], 2);
                        inDialog(place);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no way into place " + place);
    }

    /** Turns the pages of the line shown until the next line (or the map) comes. */
    static void fire() throws Exception {
        int line = GameCanvas.eventIndex;
        for (int i = 0; i < 10 && line == GameCanvas.eventIndex
                && GameCanvas.gameState == canvas.stateDialog; i++) {
            waitFor("the message to close", () -> !canvas.showMessage);
            press(FIRE);
            painted();
        }
    }

    /** Picks choice `option` (from 0) once the choice or bet box is drawn. */
    static void choose(int option) throws Exception {
        waitFor("a choice", () -> GameCanvas.dialogMode == 1 && !canvas.showMessage);
        for (int i = 0; i < 5 && GameCanvas.selectedOption != option; i++) {
            press(DOWN);
        }
        press(FIRE);
        painted();
    }

    /** Moves the list cursor to `item` and confirms it once the list is drawn. */
    static void pick(int item) throws Exception {
        waitFor("a list", () -> (GameCanvas.dialogMode == 2 || GameCanvas.dialogMode == 3)
                && !canvas.showMessage);
        while (GameCanvas.selectedItem != item) {
            press(GameCanvas.selectedItem < item ? DOWN : UP);
        }
        painted();
        press(FIRE);
        painted();
    }

    /** Turns lines until the dialogue is over. */
    static void leave() throws Exception {
        for (int i = 0; i < 40 && GameCanvas.gameState == canvas.stateDialog && !atEnd(); i++) {
            fire();
        }
        waitFor("the dialogue to end", () -> GameCanvas.gameState != canvas.stateDialog);
    }

    static boolean atEnd() {
        DialogueScript script = canvas.stage;
        return script != null && GameCanvas.eventIndex >= script.lineCount;
    }

    /** The colour the canvas paints at a point. */
    static int pixel(int x, int y) {
        Image image = Image.createImage(128, 128);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** Presses and releases the keys, and waits until the canvas has handled them. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
        }
        handled();
    }

    /** Holds a direction for one step of the run loop at a time, that many times. */
    static void walk(int key, int steps) throws Exception {
        GameCanvas c = canvas;
        for (int i = 0; i < steps && GameCanvas.gameState == c.stateMap; i++) {
            display().keyPressed(key);
            waitFor("a step", () -> c.walkStep != 0 || GameCanvas.gameState != c.stateMap);
            display().keyReleased(key);
            handled();
        }
    }

    /** Has the canvas paint what it shows now, as paint also sets what the next keys act on. */
    static void painted() {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /** Waits until the display's event queue has handled what was put in it before. */
    static void handled() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        display().getDisplay().callSerially(done::countDown);
        assertTrue("the display's events are stuck", done.await(15, TimeUnit.SECONDS));
    }

    /** Waits until the town map is loaded and takes keys. */
    static void onMap() throws Exception {
        waitFor("the map", () -> GameCanvas.gameState == canvas.stateMap && canvas.stateTicks >= 5);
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
