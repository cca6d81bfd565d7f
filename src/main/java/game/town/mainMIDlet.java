package game.town;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the one GameCanvas, and ends the MIDlet when the game quits.
 */
public class mainMIDlet extends MIDlet {

    static mainMIDlet instance;
    GameCanvas canvas;

    public mainMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    /**
     * Ends the canvas's run loop, which runs while its thread field names the loop's own thread.
     */
    protected void destroyApp(boolean unconditional) {
        canvas.thread = null;
    }

    public static void exitGame() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
