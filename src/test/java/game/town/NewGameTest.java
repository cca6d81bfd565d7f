package game.town;

import static game.town.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGamePlaysTheStoryAndOpeningThenShowsTheMap() throws Exception {
        GameCanvas c = menu();
        press(FIRE);
        waitFor("story screen", () -> GameCanvas.gameState == c.stateEnding);
        inDialog(-1);
        assertEquals(0, GameCanvas.gameFlow);
        while (GameCanvas.gameState == c.stateDialog) {
            press(FIRE);
            Thread.sleep(100);
        }
        onMap();
        assertEquals(1, GameCanvas.gameFlow);
        System.out.println("pos " + c.playerScreenX + "," + c.playerScreenY + " off " + c.mapOffsetX + "," + c.mapOffsetY + " day " + GameCanvas.dayCount);
    }
}
