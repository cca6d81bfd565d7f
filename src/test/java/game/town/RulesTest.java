/*
 * Checks the rules the job tests rest on, often by calling GameCanvas and TownEvents methods
 * directly or by forcing dice, draws and counters before a visit. This way, outcomes that are
 * random in play come out fixed. Each test first sets the shared static fields it reads.
 */
package game.town;

import static game.town.Phone.*;
import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The rules the jobs rest on, related cases together.
 */
public class RulesTest {

    /**
     * Runs saveGame, resetGame and loadGame in a row. Every changed field comes back,
     * unlockFlags[1] keeps its value of 1, and the load itself puts the game on the map.
     */
    @Test
    public void saveRecordComesBackFieldForField() throws Exception {
        GameCanvas c = town(4);
        GameCanvas.money = 1234;
        GameCanvas.affectionWuShuang = 55;
        GameCanvas.dayCount = 7;
        c.unlockFlags[2] = 0;
        c.playerScreenX = 61;
        c.mapOffsetY = -21;
        GameCanvas.itemTable[22][1] = 3;
        c.saveGame();
        c.resetGame();
        c.loadGame();
        assertEquals(1234, GameCanvas.money);
        assertEquals(55, GameCanvas.affectionWuShuang);
        assertEquals(7, GameCanvas.dayCount);
        assertEquals(0, c.unlockFlags[2]);
        assertEquals(1, c.unlockFlags[1]);
        assertEquals(61, c.playerScreenX);
        assertEquals(-21, c.mapOffsetY);
        assertEquals(4, GameCanvas.gameFlow);
        assertEquals(c.stateMap, GameCanvas.gameState);
        assertEquals(3, GameCanvas.itemTable[22][1]);
    }

    /**
     * The catch covers a store that does not exist yet. The load then leaves both the menu and
     * money 555 untouched.
     */
    @Test
    public void loadWithoutASaveStaysInTheMenu() throws Exception {
        GameCanvas c = menu();
        try {
            RecordStore.deleteRecordStore("ZW_2");
        } catch (Exception noSaveYet) {
        }
        GameCanvas.money = 555;
        press(DOWN, FIRE);
        assertEquals(c.stateMainMenu, GameCanvas.gameState);
        assertEquals(555, GameCanvas.money);
    }

    /**
     * The second argument picks the table. The expected results are 2, 0 or -1 for values that the
     * tables list, and 1 for 20 in table 4.
     */
    @Test
    public void reactionTablesTakeTheFirstMatchAndDefaultToOne() throws Exception {
        TownEvents events = start().loader;
        assertEquals(2, events.getReactionType(0, 1));
        assertEquals(2, events.getReactionType(7, 1));
        assertEquals(-1, events.getReactionType(1, 1));
        assertEquals(0, events.getReactionType(2, 1));
        assertEquals(2, events.getReactionType(9, 2));
        assertEquals(-1, events.getReactionType(11, 2));
        assertEquals(2, events.getReactionType(5, 3));
        assertEquals(-1, events.getReactionType(3, 3));
        assertEquals(-1, events.getReactionType(0, 4));
        assertEquals(0, events.getReactionType(1, 4));
        assertEquals(1, events.getReactionType(20, 4));
        assertEquals(0, events.getReactionType(0, 5));
    }

    /**
     * Bet 2 stakes all 1000. The dice are forced after the bet and before the roll is shown: 3 + 3
     * + 3 = 9 makes big (0) lose, and the bet is kept. A 100 bet on small (1) wins 200.
     */
    @Test
    public void casinoCountsNineAsSmallAndKeepsALostBet() throws Exception {
        town(1);
        GameCanvas.money = 1000;
        enter(-9);
        fire();
        choose(0);
        choose(2);
        assertEquals(0, GameCanvas.money);
        GameCanvas.diceA = GameCanvas.diceB = GameCanvas.diceC = 3;
        fire();
        choose(0);
        assertEquals(0, GameCanvas.money);
        leave();
        GameCanvas.money = 100;
        enter(-9);
        fire();
        choose(0);
        choose(0);
        GameCanvas.diceA = GameCanvas.diceB = GameCanvas.diceC = 3;
        fire();
        choose(1);
        assertEquals(200, GameCanvas.money);
    }

    /**
     * The gift shop's second choice does not count toward the day, and two fortune hints bring
     * eventCounter to 2 on day 1. Working at strength 10 moves day 1 to day 3 and restores
     * strength to 100.
     */
    @Test
    public void dayEndsAfterThreeCountedEventsAndFaintingCostsADay() throws Exception {
        GameCanvas c = town(1);
        enter(-6);
        fire();
        choose(1);
        leave();
        assertEquals(0, GameCanvas.eventCounter);
        enter(-8);
        choose(1);
        leave();
        enter(-8);
        choose(1);
        leave();
        onMap();
        assertEquals(2, GameCanvas.eventCounter);
        assertEquals(1, GameCanvas.dayCount);
        GameCanvas.strength = 10;
        GameCanvas.eventCounter = 0;
        enter(-4);
        leave();
        enter(-4);
        choose(0);
        leave();
        waitFor("day transition", () -> GameCanvas.gameState == c.stateDayTransition);
        onMap();
        assertEquals(3, GameCanvas.dayCount);
        assertEquals(100, GameCanvas.strength);
    }

    /**
     * At gameFlow 3 a day end builds the shop: tiles 90 and 91, door -2 beside wall 1. At gameFlow
     * 5 a day end builds the house. The replaced Random's first nextInt gives the index of cell
     * 601 (row 6, column 1, the shop door) in emptyCells, so the peddler's draw aims at the door,
     * which must stay -2. resetGame then restores the MapData tiles and zeroes the walk cells.
     */
    @Test
    public void buildsChangeTheirPlotsAndResetPutsThemBack() throws Exception {
        GameCanvas c = town(3);
        MapData town = new MapData();
        GameCanvas.eventCounter = 2;
        enter(-8);
        choose(1);
        leave();
        inDialog(-2);
        assertArrayEquals(new int[]{90, 91}, new int[]{c.floorTiles[5][1], c.floorTiles[5][2]});
        assertArrayEquals(new int[]{-2, 1}, new int[]{c.walkGrid[6][1], c.walkGrid[6][2]});
        leave();
        GameCanvas.gameFlow = 5;
        GameCanvas.eventCounter = 2;
        enter(-8);
        choose(1);
        c.random = new Random() {
            boolean first = true;

            public int nextInt() {
                if (first) {
                    first = false;
                    return c.emptyCells.indexOf(Integer.valueOf(601));
                }
                return super.nextInt();
            }
        };
        leave();
        inDialog(-3);
        assertEquals("the day's peddler passes over the shop's door", -2, c.walkGrid[6][1]);
        assertArrayEquals(new int[]{21, 22, 23}, new int[]{c.floorTiles[2][4], c.floorTiles[2][5],
                c.floorTiles[2][6]});
        assertEquals(-3, c.walkGrid[2][5]);
        leave();
        c.resetGame();
        for (int[] plot : new int[][]{{5, 1}, {5, 2}, {6, 1}, {6, 2}, {1, 4}, {1, 5}, {1, 6},
                {2, 4}, {2, 5}, {2, 6}}) {
            assertEquals(town.floorTiles[plot[0]][plot[1]], c.floorTiles[plot[0]][plot[1]]);
            assertEquals(0, c.walkGrid[plot[0]][plot[1]]);
        }
    }

    /**
     * When dayCount equals oldDayCount, the ask is the second one on the same day. It brings no
     * money, lowers affection to 5 and gives a four-line reply.
     */
    @Test
    public void shopAskedTwiceADayCostsAffectionWithTheShortReply() throws Exception {
        GameCanvas c = town(4);
        c.walkGrid[6][1] = -2;
        GameCanvas.dayCount = 3;
        GameCanvas.oldDayCount = 3;
        enter(-2);
        fire();
        choose(0);
        assertEquals(5, GameCanvas.affectionXiaoCui);
        assertEquals(200, GameCanvas.money);
        assertEquals(4, c.stage.lineCount);
    }

    /**
     * Item 18 brings literacy to 20 and item 21 brings martial to 30. Item 5 cannot be used, so it
     * stays and the message is set.
     */
    @Test
    public void homeItemsRaiseStatsOrSayTheyCannotBeUsed() throws Exception {
        GameCanvas c = town(1);
        GameCanvas.itemTable[22][1] = 1;
        GameCanvas.itemTable[17][1] = 5;
        enter(-1);
        choose(0);
        pick(22);
        assertEquals(0, GameCanvas.itemTable[22][1]);
        assertEquals(1, GameCanvas.itemTable[0][1]);
        assertEquals(1, GameCanvas.itemTable[17][1]);
        pick(18);
        assertEquals(20, GameCanvas.literacy);
        pick(21);
        assertEquals(30, GameCanvas.martial);
        pick(5);
        assertEquals("无法使用", c.message);
        assertEquals(1, GameCanvas.itemTable[5][1]);
    }
}
