/*
 * Plays each job through Phone's helpers on the one shared canvas. A test starts from menu() or
 * town(n), presses keys and waits on the canvas's fields, then asserts the money, stats, grid
 * cells and states the game left behind. Static fields outlive each test, so a test sets every
 * value it relies on, such as money, eventCounter, gameFlow and item counts, rather than
 * inheriting them.
 */
package game.town;

import static game.town.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * One test for each job a player has (../shared/JOBS.md), played with the phone's keys on the
 * canvas that the MIDlet shows.
 */
public class JobsTest {

    /**
     * Colours are 0xRRGGBB without alpha, as Phone.pixel returns them.
     */
    static final int GROUND = 0x58A048, BAR = 0xF4D188, PLAYER = 0xE03030;

    /**
     * gameFlow stays 0 through the story screen and the opening at home (-1), and becomes 1 on the
     * map. In the 128 by 128 paint, the bar colour shows at the top and bottom, ground shows
     * between them, and the player colour shows at the player's own point.
     */
    @Test
    public void newGamePlaysTheStoryAndTheOpeningThenShowsTheTown() throws Exception {
        GameCanvas c = menu();
        press(FIRE);
        waitFor("story screen", () -> GameCanvas.gameState == c.stateStoryScreen);
        inDialog(-1);
        assertEquals(0, GameCanvas.gameFlow);
        leave();
        onMap();
        assertEquals(1, GameCanvas.gameFlow);
        assertEquals(BAR, pixel(64, 5));
        assertEquals(BAR, pixel(64, 120));
        assertEquals(GROUND, pixel(100, 40));
        assertEquals(PLAYER, pixel(c.playerScreenX, c.playerScreenY));
    }

    /**
     * From the main menu, two DOWNs reach help and one reaches info. In help each DOWN scrolls the
     * text 20 pixels further up and UP scrolls it back; SOFT_RIGHT returns to whichever menu
     * opened the screen.
     */
    @Test
    public void helpScrollsAndInfoShowsFromBothMenus() throws Exception {
        GameCanvas c = menu();
        press(DOWN, DOWN, FIRE);
        assertEquals(c.stateHelp, GameCanvas.gameState);
        press(DOWN, DOWN);
        assertEquals(-40, c.textScroll);
        press(UP);
        assertEquals(-20, c.textScroll);
        press(SOFT_RIGHT);
        assertEquals(c.stateMainMenu, GameCanvas.gameState);
        press(DOWN, FIRE);
        assertEquals(c.stateInfo, GameCanvas.gameState);
        press(SOFT_RIGHT);
        assertEquals(c.stateMainMenu, GameCanvas.gameState);

        // Setting menuIndex to 0 makes the counted presses start from the pause menu's first item.
        town(1);
        c.menuIndex = 0;
        press(SOFT_LEFT);
        waitFor("pause menu", () -> GameCanvas.gameState == c.statePauseMenu);
        press(DOWN, DOWN, FIRE);
        assertEquals(c.stateHelp, GameCanvas.gameState);
        press(SOFT_RIGHT);
        assertEquals(c.statePauseMenu, GameCanvas.gameState);
        press(DOWN, FIRE);
        assertEquals(c.stateInfo, GameCanvas.gameState);
        press(SOFT_RIGHT);
        assertEquals(c.statePauseMenu, GameCanvas.gameState);
    }

    /**
     * The height check inverts Phone.enter's screenY = worldY + mapOffsetY + 14, so 44 is the
     * world y at which the house stops the walk up. The right steps end at screen x 61 with
     * mapOffsetX -14, so part of the move scrolls the map instead of the player. Walking back left
     * and then up reaches home.
     */
    @Test
    public void playerWalksScrollsStopsAtWallsAndEntersHome() throws Exception {
        GameCanvas c = town(1);
        assertEquals(40, c.playerScreenX);
        walk(UP, 4);
        assertEquals("the house above stops the player", 44,
                c.playerScreenY - c.mapOffsetY - 14);
        walk(RIGHT, 5);
        assertEquals(61, c.playerScreenX);
        assertEquals(-14, c.mapOffsetX);
        walk(LEFT, 7);
        walk(UP, 1);
        inDialog(-1);
    }

    /**
     * Two UPs from the first item reach status, the item before the last one (quit). SOFT_RIGHT
     * backs out one level at a time, and returning to the map keeps money at 999. FIRE on the
     * first item restarts with the new-game values: money 200 and gameFlow 0.
     */
    @Test
    public void pauseMenuShowsStatusAndRestarts() throws Exception {
        GameCanvas c = town(1);
        GameCanvas.money = 999;
        c.menuIndex = 0;
        press(SOFT_LEFT);
        waitFor("pause menu", () -> GameCanvas.gameState == c.statePauseMenu);
        press(UP, UP, FIRE);
        assertEquals(c.stateStatus, GameCanvas.gameState);
        press(SOFT_RIGHT);
        waitFor("pause menu", () -> GameCanvas.gameState == c.statePauseMenu);
        press(SOFT_RIGHT);
        onMap();
        assertEquals(999, GameCanvas.money);
        c.menuIndex = 0;
        press(SOFT_LEFT);
        waitFor("pause menu", () -> GameCanvas.gameState == c.statePauseMenu);
        press(FIRE);
        assertEquals(c.stateStoryScreen, GameCanvas.gameState);
        assertEquals(200, GameCanvas.money);
        assertEquals(0, GameCanvas.gameFlow);
    }

    /**
     * With eventCounter at 2, the fortune teller's hint is the day's third counted visit. Leaving
     * it runs the day transition, which saves one 166-byte record in ZW_2 and marks a cell -10.
     * eventCellKey packs that cell as row * 100 + column.
     */
    @Test
    public void thirdDialogueEndsTheDaySavesAndPlacesThePeddler() throws Exception {
        GameCanvas c = town(1);
        GameCanvas.eventCounter = 2;
        enter(-8);
        choose(1);
        leave();
        waitFor("day transition", () -> GameCanvas.gameState == c.stateDayTransition);
        onMap();
        assertEquals(2, GameCanvas.dayCount);
        assertEquals(0, GameCanvas.eventCounter);
        assertEquals(-10, c.walkGrid[GameCanvas.eventCellKey / 100][GameCanvas.eventCellKey % 100]);
        RecordStore store = RecordStore.openRecordStore("ZW_2", false);
        assertEquals(166, store.getRecordSize(1));
        store.closeRecordStore();
    }

    /**
     * The day ending here saves money 4321; the loaded dayCount of 10 is day 9 plus the day that
     * ended. menu() then resets money to 200, and oldDayCount is changed to 1 so that only the
     * load can restore it. DOWN, FIRE loads the game, and gameFlow 6 brings back both doors.
     */
    @Test
    public void loadBringsBackTheSavedGameWithItsBuildings() throws Exception {
        GameCanvas c = town(6);
        GameCanvas.money = 4321;
        GameCanvas.itemTable[5][1] = 2;
        GameCanvas.dayCount = 9;
        GameCanvas.oldDayCount = 8;
        GameCanvas.eventCounter = 2;
        enter(-8);
        choose(1);
        leave();
        onMap();
        menu();
        assertEquals(200, GameCanvas.money);
        GameCanvas.oldDayCount = 1;
        press(DOWN, FIRE);
        onMap();
        assertEquals(4321, GameCanvas.money);
        assertEquals(6, GameCanvas.gameFlow);
        assertEquals(10, GameCanvas.dayCount);
        assertEquals(8, GameCanvas.oldDayCount);
        assertEquals(2, GameCanvas.itemTable[5][1]);
        assertEquals(-2, c.walkGrid[6][1]);
        assertEquals(-3, c.walkGrid[2][5]);
    }

    /**
     * Item 0 raises strength from 40 to 90 and is used up, so the second pick only sets the
     * message. Resting (choice 1) restores strength to 100 at once, and leaving then ends the day.
     */
    @Test
    public void homeUsesItemsAndRestEndsTheDay() throws Exception {
        GameCanvas c = town(1);
        GameCanvas.strength = 40;
        GameCanvas.itemTable[0][1] = 1;
        enter(-1);
        choose(0);
        pick(0);
        assertEquals(90, GameCanvas.strength);
        assertEquals(0, GameCanvas.itemTable[0][1]);
        pick(0);
        assertEquals("无此物品", c.message);
        press(SOFT_RIGHT);
        onMap();
        enter(-1);
        choose(1);
        assertEquals(100, GameCanvas.strength);
        leave();
        waitFor("day transition", () -> GameCanvas.gameState == c.stateDayTransition);
        onMap();
        assertEquals(2, GameCanvas.dayCount);
    }

    /**
     * The first visit has no choice and leaves unlockFlags[4] at 0. Work pays 200 or 100 over the
     * new game's 200, depending on randomOutcome, and leaves strength 90 and martial 11.
     * eventCounter is zeroed so that no visit ends the day. Building with 3000 spends all of it,
     * moves to day 5, lays the shop and opens its dialogue, after which gameFlow is 4. Then 5000
     * builds the new house: door -3 with wall 1 above it.
     */
    @Test
    public void woodyardPaysWorkAndBuildsTheShopAndTheNewHouse() throws Exception {
        GameCanvas c = town(1);
        enter(-4);
        leave();
        assertEquals(0, c.unlockFlags[4]);
        enter(-4);
        choose(0);
        assertEquals(GameCanvas.randomOutcome == 0 ? 400 : 300, GameCanvas.money);
        assertEquals(90, GameCanvas.strength);
        assertEquals(11, GameCanvas.martial);
        leave();
        GameCanvas.eventCounter = 0;
        GameCanvas.money = 3000;
        enter(-4);
        choose(1);
        fire();
        assertEquals(0, GameCanvas.money);
        inDialog(-2);
        assertEquals(5, GameCanvas.dayCount);
        assertEquals(90, c.floorTiles[5][1]);
        assertEquals(-2, c.walkGrid[6][1]);
        leave();
        assertEquals(4, GameCanvas.gameFlow);
        GameCanvas.eventCounter = 0;
        GameCanvas.money = 5000;
        enter(-4);
        choose(1);
        fire();
        assertEquals(0, GameCanvas.money);
        inDialog(-3);
        assertEquals(-3, c.walkGrid[2][5]);
        assertEquals(1, c.walkGrid[1][5]);
    }

    /**
     * Three days after oldDayCount 2, the income takes money from 200 to 1100 and sets oldDayCount
     * to day 5. The gift list starts at item 4, so pick 0 gives item 4 and brings affectionXiaoCui
     * to 12.
     */
    @Test
    public void shopHiresPaysIncomeAndTakesGifts() throws Exception {
        GameCanvas c = town(3);
        c.walkGrid[6][1] = -2;
        enter(-2);
        leave();
        assertEquals(4, GameCanvas.gameFlow);
        GameCanvas.dayCount = 5;
        GameCanvas.oldDayCount = 2;
        enter(-2);
        fire();
        choose(0);
        assertEquals(1100, GameCanvas.money);
        leave();
        assertEquals(5, GameCanvas.oldDayCount);
        GameCanvas.itemTable[4][1] = 1;
        enter(-2);
        fire();
        choose(1);
        pick(0);
        assertEquals(12, GameCanvas.affectionXiaoCui);
        assertEquals(0, GameCanvas.itemTable[4][1]);
    }

    /**
     * Choice 0 needs item 17 and shows affection in dialogMode 4 until FIRE. Training adds
     * randomEvent, read before the choice, to both literacy and martial, which start at 10.
     */
    @Test
    public void newHouseShowsAffectionWithTheCrystalBallAndTrains() throws Exception {
        GameCanvas c = town(5);
        c.walkGrid[2][5] = -3;
        enter(-3);
        leave();
        assertEquals(6, GameCanvas.gameFlow);
        enter(-3);
        choose(0);
        assertEquals("没有水晶球！", c.message);
        leave();
        GameCanvas.eventCounter = 0;
        GameCanvas.itemTable[17][1] = 1;
        enter(-3);
        choose(0);
        assertEquals(4, GameCanvas.dialogMode);
        press(FIRE);
        assertEquals(0, GameCanvas.dialogMode);
        leave();
        GameCanvas.eventCounter = 0;
        enter(-3);
        int gain = GameCanvas.randomEvent;
        choose(1);
        assertEquals(10 + gain, GameCanvas.literacy);
        assertEquals(10 + gain, GameCanvas.martial);
        assertEquals("文才 ＋" + gain + "  武功 ＋" + gain, c.message);
    }

    /**
     * Medicine 0 costs 200 and leaves 300, which is too little for medicine 1, so that pick only
     * sets the message. Work pays 300 or 200, depending on randomOutcome, and adds 1 literacy. At
     * gameFlow 4 the same choice lists gifts, and item 4 brings affectionXiangLan to 11.
     */
    @Test
    public void drugStoreSellsMedicineGivesWorkAndTakesGifts() throws Exception {
        GameCanvas c = town(1);
        c.unlockFlags[3] = 0;
        GameCanvas.money = 500;
        enter(-5);
        fire();
        choose(0);
        pick(0);
        assertEquals(300, GameCanvas.money);
        assertEquals(1, GameCanvas.itemTable[0][1]);
        pick(1);
        assertEquals("钱不够", c.message);
        press(SOFT_RIGHT);
        onMap();
        enter(-5);
        fire();
        choose(1);
        assertEquals(GameCanvas.randomOutcome == 0 ? 600 : 500, GameCanvas.money);
        assertEquals(11, GameCanvas.literacy);
        leave();
        GameCanvas.eventCounter = 0;
        GameCanvas.gameFlow = 4;
        GameCanvas.itemTable[4][1] = 1;
        enter(-5);
        fire();
        choose(1);
        pick(0);
        assertEquals(11, GameCanvas.affectionXiangLan);
    }

    /**
     * Gift 3 is item 7, priced at 500. buildDialogue is then called without a visit: with
     * specialEvent set, place -6 gives zero lines.
     */
    @Test
    public void giftShopSellsGifts() throws Exception {
        GameCanvas c = town(1);
        GameCanvas.money = 1000;
        enter(-6);
        fire();
        choose(0);
        pick(3);
        assertEquals(500, GameCanvas.money);
        assertEquals(1, GameCanvas.itemTable[7][1]);
        GameCanvas.specialEvent = true;
        assertEquals("a visit with no lines ends at once", 0, c.loader.buildDialogue(-6).lineCount);
    }

    /**
     * randomEvent is read before each choice and indexes the expected results. Digging without
     * item 16 falls back to the choice box (dialogMode 1), so a walk follows. With item 16 and no
     * money, digging yields the indexed sum and uses up the map.
     */
    @Test
    public void cityGateWalksAndDigsForTreasureWithAMap() throws Exception {
        GameCanvas c = town(1);
        enter(-7);
        int event = GameCanvas.randomEvent;
        choose(0);
        assertEquals(new int[]{120, 80, 100, 100}[event], GameCanvas.strength);
        assertEquals(new int[]{200, 200, 300, 100}[event], GameCanvas.money);
        leave();
        enter(-7);
        choose(1);
        assertEquals("没买藏宝图，只有去散步了。", c.message);
        assertEquals(1, GameCanvas.dialogMode);
        choose(0);
        leave();
        GameCanvas.itemTable[16][1] = 1;
        GameCanvas.money = 0;
        GameCanvas.eventCounter = 0;
        enter(-7);
        event = GameCanvas.randomEvent;
        choose(1);
        assertEquals(new int[]{500, 1000, 3000, 0}[event], GameCanvas.money);
        assertEquals(0, GameCanvas.itemTable[16][1]);
    }

    @Test
    public void fortuneTellerShowsAffectionForMoneyAndGivesHints() throws Exception {
        GameCanvas c = town(1);
        enter(-8);
        choose(0);
        assertEquals(4, GameCanvas.dialogMode);
        assertEquals(100, GameCanvas.money);
        press(FIRE);
        leave();
        GameCanvas.money = 50;
        enter(-8);
        choose(0);
        assertEquals("钱不够！", c.message);
        assertEquals(50, GameCanvas.money);
        leave();
        GameCanvas.eventCounter = 0;
        enter(-8);
        choose(1);
        assertEquals(1, GameCanvas.eventIndex);
        assertEquals(2, c.stage.lineCount);
    }

    /**
     * Bet 4 exceeds 1000, so the step stays at 1; bet 1 takes 500. The guess follows the rolled
     * sum: 0 (big) above 9, otherwise 1 (small). A right guess pays twice the bet: 500 + 1000 =
     * 1500.
     */
    @Test
    public void casinoRollsTakesTheBetAndPaysARightGuessTwice() throws Exception {
        GameCanvas c = town(1);
        GameCanvas.money = 1000;
        enter(-9);
        fire();
        choose(0);
        assertEquals(1, GameCanvas.gamblingStep);
        choose(4);
        assertEquals("钱不够！", c.message);
        assertEquals(1, GameCanvas.gamblingStep);
        choose(1);
        assertEquals(500, GameCanvas.money);
        assertEquals(2, GameCanvas.gamblingStep);
        fire();
        choose(GameCanvas.diceA + GameCanvas.diceB + GameCanvas.diceC > 9 ? 0 : 1);
        assertEquals(1500, GameCanvas.money);
    }

    /**
     * A day end places the peddler. His item 0 is item 2, priced at 300. The list closes after one
     * sale, and leaving clears his cell.
     */
    @Test
    public void peddlerSellsOneRareItemAndLeaves() throws Exception {
        GameCanvas c = town(1);
        GameCanvas.eventCounter = 2;
        enter(-8);
        choose(1);
        leave();
        onMap();
        int cell = GameCanvas.eventCellKey;
        GameCanvas.money = 1000;
        enter(-10);
        fire();
        choose(0);
        pick(0);
        assertEquals(700, GameCanvas.money);
        assertEquals(1, GameCanvas.itemTable[2][1]);
        assertEquals(0, GameCanvas.dialogMode);
        leave();
        assertEquals(0, c.walkGrid[cell / 100][cell % 100]);
    }

    /**
     * A lesson costs 100 and gives 2 literacy; with only 50, the choice returns to the map with
     * nothing changed. At gameFlow 4, gift 1 (item 5) brings affectionRuYue to 12.
     */
    @Test
    public void schoolTeachesForMoneyAndTakesGifts() throws Exception {
        GameCanvas c = town(1);
        c.unlockFlags[1] = 0;
        enter(-11);
        fire();
        choose(0);
        assertEquals(12, GameCanvas.literacy);
        assertEquals(100, GameCanvas.money);
        leave();
        GameCanvas.money = 50;
        enter(-11);
        fire();
        choose(0);
        onMap();
        assertEquals(12, GameCanvas.literacy);
        assertEquals(50, GameCanvas.money);
        GameCanvas.eventCounter = 0;
        GameCanvas.gameFlow = 4;
        GameCanvas.itemTable[5][1] = 1;
        enter(-11);
        fire();
        choose(1);
        pick(1);
        assertEquals(12, GameCanvas.affectionRuYue);
    }

    /**
     * Training costs 100 and gives 2 martial. At martial 60 the same choice pays instead: money
     * goes from 100 to 400 with martial 63 when randomOutcome, read before choosing, is 0, and
     * otherwise to 300 with martial 62. Gift 2 is item 6.
     */
    @Test
    public void martialHallTrainsForMoneyTeachesAndTakesGifts() throws Exception {
        GameCanvas c = town(1);
        c.unlockFlags[2] = 0;
        enter(-12);
        fire();
        choose(0);
        assertEquals(12, GameCanvas.martial);
        assertEquals(100, GameCanvas.money);
        leave();
        GameCanvas.martial = 60;
        enter(-12);
        fire();
        boolean bonus = GameCanvas.randomOutcome == 0;
        choose(0);
        assertEquals(bonus ? 63 : 62, GameCanvas.martial);
        assertEquals(bonus ? 400 : 300, GameCanvas.money);
        leave();
        GameCanvas.eventCounter = 0;
        GameCanvas.gameFlow = 4;
        GameCanvas.itemTable[6][1] = 1;
        enter(-12);
        fire();
        choose(1);
        pick(2);
        assertEquals(12, GameCanvas.affectionWuShuang);
    }

    /**
     * The affections set here reach each girl's scene at the shop, drug store, school and martial
     * hall, and each scene adds 5. eventCounter is zeroed before each visit so that none ends the
     * day.
     */
    @Test
    public void eachGirlsSceneRaisesHerAffection() throws Exception {
        GameCanvas c = town(4);
        c.walkGrid[6][1] = -2;
        c.unlockFlags = new byte[]{0, 0, 0, 0, 0};
        GameCanvas.affectionXiaoCui = 22;
        GameCanvas.affectionXiangLan = 22;
        GameCanvas.affectionRuYue = 62;
        GameCanvas.affectionWuShuang = 23;
        for (int place : new int[]{-2, -5, -11, -12}) {
            GameCanvas.eventCounter = 0;
            enter(place);
            assertTrue(GameCanvas.specialEvent);
            assertFalse(c.stage.lines[1].startsWith("_"));
            leave();
        }
        assertEquals(27, GameCanvas.affectionXiaoCui);
        assertEquals(27, GameCanvas.affectionXiangLan);
        assertEquals(67, GameCanvas.affectionRuYue);
        assertEquals(28, GameCanvas.affectionWuShuang);
    }

    /**
     * Each pair is a place and the gameFlow that its accepted proposal sets. Each round is a fresh
     * town(6) with the values set high. endingLines is nulled so that the check proves the ending
     * text was set anew. SOFT_LEFT on the ending goes to the main menu with new-game values.
     */
    @Test
    public void acceptedProposalsShowTheirEndingAndTheMenuResets() throws Exception {
        int[][] proposals = {{-2, 7}, {-5, 8}, {-11, 9}, {-12, 10}};
        for (int[] proposal : proposals) {
            GameCanvas c = town(6);
            c.endingLines = null;
            c.walkGrid[6][1] = -2;
            c.unlockFlags = new byte[]{0, 0, 0, 0, 0};
            GameCanvas.affectionXiaoCui = GameCanvas.affectionXiangLan = 100;
            GameCanvas.affectionRuYue = GameCanvas.affectionWuShuang = 100;
            GameCanvas.money = 10000;
            GameCanvas.literacy = GameCanvas.martial = 100;
            enter(proposal[0]);
            fire();
            choose(1);
            assertEquals(proposal[1], GameCanvas.gameFlow);
            leave();
            // The ending shows once its curtains are open; before the day transition the state is
            // briefly the ending too, and a key pressed then is cleared by the transition.
            waitFor("the ending", () -> GameCanvas.gameState == c.stateEnding && c.dayPhase > 32);
            assertArrayEquals(c.loader.getEndingText(), c.endingLines);
            assertEquals(4, c.endingLines.length);
            press(SOFT_LEFT);
            waitFor("main menu", () -> GameCanvas.gameState == c.stateMainMenu);
            assertEquals(0, GameCanvas.gameFlow);
            assertEquals(200, GameCanvas.money);
        }
    }
}
