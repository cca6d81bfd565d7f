/*
 * Runs a small town-life game on a 128-pixel square canvas. A thread started from showNotify steps
 * the state machine in run about every 100 ms and then asks for a repaint, and paint draws
 * whatever gameState selects. keyPressed runs on the event thread: it stores the key in lastKey
 * and also handles menus, paging and dialogue choices itself. Walking in updatePlayer onto a
 * negative walkGrid cell opens that place's dialogue, which the loader builds. updateStageEvent
 * applies the player's choices to the static stats, item counts and gameFlow, and finishStage with
 * the run loop then picks the map, a new day or an ending. The day transition saves progress to a
 * record store, and loading restores it and replays that transition.
 */
package game.town;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Extends the full-screen canvas so the soft keys reach keyPressed as the raw codes kept in
 * keySoftLeft and keySoftRight. It is also the Runnable body of the game-loop thread, so run and
 * the key callbacks read and write the same fields from two threads.
 */
public class GameCanvas extends FullCanvas
        implements Runnable {

    mainMIDlet midlet; //父MIDlet引用
    /**
     * Source of every image, place name, speaker name, dialogue script, gift reaction type and
     * ending text used below; the constructor gives it this canvas as a back reference.
     */
    TownEvents loader;    //资源与对话加载器
    Thread thread; // 进程
    Random random;    //生产随机数
    /**
     * Candidate cells for the daily random event, each an Integer holding row*100+column. For
     * example row 3, column 7 is stored as 307 and split again with /100 and %100. It is filled
     * once, in the constructor.
     */
    Vector emptyCells; //空单元格
    static final Font font = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL); //字体
    /**
     * Non-null only while loadGame or saveGame has the store open; closeRecordStore closes it and
     * sets the field back to null even when closing fails.
     */
    private RecordStore recordStore = null;
    /**
     * * 屏幕 *
     */
    long frameDelay = 100; //每帧毫秒数
    /**
     * Counts run-loop passes since the last setState, which zeroes it. The splash and logo wait
     * for more than 20 passes and the story screen for more than 30. The map and dialogue states
     * use their first 5 passes to load, and paint shows the loading text until the count reaches
     * 5.
     */
    int stateTicks = 0; //tick counter for states
    /**
     * Taken at the top of each run pass; the pass then sleeps for frameDelay minus the time spent
     * since, so a pass that took 30 ms sleeps 70 ms.
     */
    long frameStart; //ms answer by System.currentTimeMillis()
    final int topMargin = 40;
    /**
     * Used as the character cell for most layout: dialogue and message text put one character
     * every fontHeight pixels, so a row of n characters is n*fontHeight wide.
     */
    final int fontHeight = font.getHeight(); //字体高度
    final int screenWidth = 128; //屏幕像素宽度
    final int screenHeight = 128; //屏幕像素高度
    /**
     * All drawing, filling and clipping use this one size for both axes; screenWidth and
     * screenHeight hold the same 128.
     */
    final int canvasSize = 128;
    /**
     * Bottom of the dialogue picture area, in the dialogue's translated coordinates; the board,
     * speaker name, choice text and message box are positioned from it.
     */
    final int mapBottom = 98; //地图绘制底盘
    /**
     * Each map cell is 14 px square, so the 20 by 20 grid is 280 px across. A map pixel coordinate
     * divided by 14 gives the walkGrid index, e.g. x 96 is column 6.
     */
    final int tileSize = 14; //资源大小
    final int mapWidthPx = 20 * tileSize; //地图宽度
    final int mapHeightPx = 20 * tileSize; //地图高度
    /**
     * Raw key codes compared with keyCode or lastKey as they are, not through getGameAction, so
     * they do not depend on how the device maps game actions.
     */
    final int keySoftLeft = -6;
    final int keySoftRight = -7;
    final int keyFire = -5;
    /**
     * * 允许的状态 *
     */
    static int gameState = -100; //当前状态机
    /**
     * setState copies the state being left into this field. It is what the back handling returns
     * to. gameState itself is static and is changed by setState, and written directly by
     * resetGame, loadGame and the pause menu's restart.
     */
    int previousState = -100; //前一状态
    final int stateNone = -100; //状态机状态
    final int stateSplash = -2; //状态机状态
    final int stateLogo = -1; //状态机状态
    final int stateTitle = 0; //状态机状态
    final int stateMainMenu = 1; //状态机状态
    final int stateCredits = 2; //状态机状态
    final int stateStory = 3; //状态机状态
    final int stateHelp = 4; //状态机状态
    final int stateInfo = 5; //状态机状态
    final int stateQuit = 6; //状态机状态
    /**
     * Entered for a new game; after more than 30 passes run moves to stateDialog with currentStage
     * unchanged, which is -1 after resetGame, so the first dialogue is place -1.
     */
    final int stateStoryScreen = 11; //状态机状态
    final int statePauseMenu = 12; //状态机状态
    final int stateStatus = 13; //状态机状态
    final int stateMap = 14; //游戏地图状态机状态
    final int stateDialog = 15; //状态机状态
    final int stateDayTransition = 16; //状态机状态
    final int stateEnding = 17; //状态机状态
    /**
     * These codes overlap the soft-key constants: keyBack equals keySoftRight (-7), keyOk equals
     * keySoftLeft (-6), and keyRight equals keyFire (-5).
     */
    final int keyNone = -1;
    final int keyUp = -2;
    final int keyDown = -3;
    final int keyLeft = -4;
    final int keyRight = -5;
    final int keyOk = -6;
    final int keyBack = -7;
    final int keyBackAlt = -8;
    final int keyMenu = -9;
    final int keyCancel = -10;
    final int keyHelp = -11;
    final int keyQuit = -12;
    /**
     * * 游戏数据 *
     */
    static int money = 200; // money
    /**
     * The player stats are static, so they outlive any one canvas. saveGame writes them, loadGame
     * reads them back, and resetGame puts back these start values. Most handlers that take
     * strength away clamp it at 0.
     */
    static int strength = 100; // physical strength
    static int literacy = 10; // knowledge
    static int martial = 10; // martial arts
    static int affectionXiaoCui = 10; // affection of xiao cui
    static int affectionRuYue = 10; // affection of ru yue
    static int affectionWuShuang = 10; // affection of wu shuang
    static int affectionXiangLan = 10; // affection of xiang lan
    /**
     * One flag per place with a first-visit event. finishStage clears index 1 for place -11, 2 for
     * -12, 3 for -5 and 4 for -4. While a flag is 1, updateSpecialFlags sets specialEvent for that
     * place. Neither method reads or clears index 0. resetGame restores the flags and saveGame
     * stores them.
     */
    byte unlockFlags[] = {1, 1, 1, 1, 1}; // 各场景首次事件标记
    /**
     * Set true by updateSpecialFlags when a dialogue starts, if the place's conditions hold, and
     * set false by finishStage when it ends. In between, keyPressed uses it to decide whether the
     * +5 affection nudges apply. It is saved and loaded.
     */
    static boolean specialEvent = true; // 是否触发特殊事件
    /**
     * The negative walkGrid value of the place being visited, from -1 to -12. It picks the script,
     * the place image and the case in updateStageEvent. Leaving stateDialog sets it to 0, and the
     * day transition sets -2 or -3 to play the flow scenes.
     */
    static int currentStage = -1; // 当前活动场景
    /**
     * Story progress. finishStage raises it from 0 to 1 at place -1, from 3 to 4 at -2 and from 5
     * to 6 at -3. Place -4 sets it to 3 or 5 when a building is bought. Values 7 to 10 are set by
     * ending choices at four places and lead to stateEnding.
     */
    static int gameFlow = 0; // 游戏流程
    /**
     * Shown on the bars when positive. It goes up at phase 3 of the day transition during flows
     * 1-6, once more when strength runs out, and by three when a building is started. A load takes
     * one day off.
     */
    static int dayCount = 1; // 游戏时间
    /**
     * Baseline for the payout at place -2: option 0 there pays 300 per day since this value, e.g.
     * day 9 with baseline 6 pays 900. It is set to dayCount when the first building starts and on
     * reaching a certain line at -2.
     */
    static int oldDayCount = dayCount; // 过去游戏的日子
    /**
     * Dialogues finished today. The run loop adds one per finished dialogue, except option 1 at -6
     * or -9. It goes back to the map while the count is at most 2, so the third counted dialogue
     * ends the day. The day transition sets it back to 0.
     */
    static int eventCounter = 0; // 当天已进行的事件数
    /**
     * * 玩家变量 *
     */
    final int playerMaxX = 56; //界面上的位置
    /**
     * Scroll threshold in screen pixels. Once the player is at or past 56 in the walking
     * direction, updatePlayer moves the map rather than the player, as long as the map can still
     * scroll that way.
     */
    final int playerMaxY = 56; //界面上的位置
    /**
     * Row of personFrameIndex used to draw the player: updatePlayer sets 0 for up, 1 right, 2 down
     * and 3 left.
     */
    int facing = 2; //玩家朝向 0-3
    /**
     * Column of personFrameIndex. nextWalkFrame cycles it from 0 to 3 on each step, and a key
     * release puts it back to 0.
     */
    int walkStep = 0; //行走动画帧
    final int dirNone = 0; //移动方向
    final int dirRight = 1; //移动方向
    final int dirDown = 2; //移动方向
    final int dirLeft = 3; //移动方向
    int personFrameIndex[][]; //人物图像帧索引
    /**
     * Player's feet in screen pixels. The point used for collisions and place lookup is
     * (playerScreenX - mapOffsetX, playerScreenY - mapOffsetY - 14) in map pixels, so it lies one
     * tile above the feet.
     */
    int playerScreenX = 80; //玩家位置
    int playerScreenY = 88; //玩家位置
    /**
     * How far the map is scrolled, zero or negative. updatePlayer scrolls in 7-px steps only while
     * X is below -7 going left or above -145 going right, and Y below 0 going up or above -170
     * going down. So a limit can be passed by up to one step.
     */
    int mapOffsetX = -16; //地图位置
    int mapOffsetY = 0; //地图位置
    /**
     * Map offset from before the last step. Leaving a dialogue restores it, which undoes a scroll
     * made by the step that entered the place. It does not restore the player's screen position.
     */
    int savedOffsetX = mapOffsetX; //前一个位置
    int savedOffsetY = mapOffsetY; //前一个位置
    /**
     * Half a tile, so two steps cross one cell. The player sprite is also drawn this many pixels
     * above playerScreenY.
     */
    int stepSize = 7; // 每步移动像素
    /**
     * Set by a direction key on the map, and cleared on key release or hideNotify. While it is
     * set, updatePlayer takes one step per run pass in the direction held in lastGameAction.
     */
    boolean keyHeld = false; //是否按下了键
    /**
     * floorTiles is drawn under the player and objectTiles over it. Both hold tile ids, where 0
     * means nothing is drawn.
     */
    int[][] floorTiles; // 地图地板图块
    int[][] objectTiles; // 地图上层图块
    /**
     * In walkGrid, 0 is free and 1 is blocked, the only value isWalkable rejects. Negative values
     * are place ids that open a dialogue, and -10 marks the day's random event cell. The day
     * transition and loads turn some cells into buildings with the door values -2 and -3.
     */
    int[][] walkGrid;// 通行与事件格
    /**
     * Static and written by the event thread, read by the run loop. Handlers set it to 0 after
     * acting so one press is used once, and setState clears it too.
     */
    static int lastKey; // 前一次键盘事件
    /**
     * Not cleared along with lastKey, so updatePlayer keeps using the last direction for as long
     * as keyHeld stays set.
     */
    static int lastGameAction;// 前一次动作事件
    /**
     * The order matches menuIndex in keyPressed's main-menu switch: 0 new game, 1 load, 2 help, 3
     * info, 4 quit.
     */
    String[] menuItems = {"开始游戏", "读取进度", "游戏说明", "客服信息",
    "退出游戏"}; //主菜单选项
    /**
     * Reuses the main-menu labels for load, help, info and quit, so both menus show the same words
     * for the same action.
     */
    String[] pauseItems = {"重新游戏", menuItems[1], menuItems[2],
    menuItems[3], "查看状态", menuItems[4]}; //游戏中菜单选项
    /**
     * Index i names itemTable row i. loadItemLists and the place -5 handling build lists for each
     * place from these indexes.
     */
    static final String[] itemNames = {"小还丹", "大补丸", "万灵丹", "五石散", //物品名称
                "胭脂", "诗集", "布偶", "金镯", "山水画", "唐诗集",
                    "越女剑", "五凤钗",
                    "唐寅山水", "古书珍本", "波斯猫",
                    "臭袜子", "藏宝图", "水晶球", "诗经", "唐诗集",
                    "童子功", "易筋经", "西厢记"};
    /**
     * Each row is {cost, count, effect} and lines up index for index with itemNames (23 entries).
     * Rows 16, 17 and 22 have no effect column, so reading [2] on them throws. Only the count
     * column is reset and saved.
     */
    static int itemTable[][] = //物品参数
            {
                    {200, 0, 50}, //cost, count, effect
                    {400, 0, 99},
                    {300, 0, 99},
                    {100, 0, -99},
                    {200, 0, 1},
                    {200, 0, 1},
                    {200, 0, 1},
                    {500, 0, 2},
                    {500, 0, 2},
                    {500, 0, 2},
                    {500, 0, 2},
                    {2000, 0, 5},
                    {2000, 0, 5},
                    {2000, 0, 5},
                    {2000, 0, 5},
                    {100, 0, 10},
                    {500, 0},
                    {1000, 0},
                    {1000, 0, 10},
                    {3000, 0, 20},
                    {1000, 0, 10},
                    {3000, 0, 20},
                    {9999, 0},
    };
    /**
     * An underscore forces a line break in drawTextPage and is not drawn itself. The trailing
     * spaces are measured and wrapped like any other text.
     */
    String helpText = "        阿强是个孤儿，只能在城外废旧的桃花庵里栖身。玩家需要帮助阿强努力奋斗，在城中建起自己的店铺，发展自己的事业，并且在城中追寻到自己心爱的人。成家立业是阿强的梦想，请你帮他实现吧！_      在新的一天开始之前，游戏将自动保存记录。游戏过程中进入阿强家可选择休息或使用物品__按键说明：_方向键或数字2、4、6、8键:四方向移动_方向下键或数字8键：对话_左软键:菜单/确定 _右软键：取消、返回                                                                                   ";
    String infoText = "发行商：样例工作室_客服电话：_010－55501234_客服信箱：_ support@studio.example                          ";
    /**
     * Filled from the loader on the first ending phase and drawn centred from the next phase on.
     */
    String[] endingLines = null;
    /**
     * The splash, logo and title images are loaded when setState enters their state and dropped
     * when it leaves. The map and dialogue images are dropped by releaseImages.
     */
    Image splashImage;
    Image logoImage;
    Image titleImage;
    Image[] cityDownFrames;
    Image[] cityDownFrames2;
    Image[] cityUpFrames;
    Image[] personFrames; // walk images
    Image placeImage;
    Image boardImage;
    Image arrowImage;
    Image cursorImage; //箭头图像
    final int shopItemCount = 7;
    final int shopColumns = 2;
    /**
     * Created lazily by getMapData. The constructor's grid fields refer to this object's arrays,
     * so the tile edits made by the day transition, loads and resetGame change the shared map
     * data.
     */
    static MapData mapData;
    /**
     * * 参数 *
     */
    static int eventIndex = 0; //当前对话行
    /**
     * Set from the script's speakers array for the current line. eventIndex is the index into the
     * script's lines that keys advance. Pushing it past lineCount, as the +100 jumps do, makes the
     * run loop close the dialogue.
     */
    byte currentSpeaker; // 当前说话人
    int blinkToggle; //用于闪烁图块的布尔值toggle
    /**
     * Cursor in currentItems. keyPressed clamps it between 0 and the last row without wrapping,
     * and drawShopList moves itemScroll so that it stays visible. For place -1 it is also the
     * itemTable row.
     */
    static int selectedItem = 0; //背包光标位置
    int itemScroll; //背包滚动位置
    /**
     * Cursor for choices: 0 or 1 on two-answer lines, wrapping at either end, and 0-4 on the bet
     * list at place -9. Leaving a dialogue resets it, and the run loop reads its last value when
     * counting the day's events.
     */
    static int selectedOption = 0; //选项光标
    /**
     * Shared by the main menu and the pause menu. setState does not reset it, so the cursor keeps
     * its index when one menu follows the other.
     */
    int menuIndex; //光标位置
    /**
     * Vertical offset in pixels for drawTextPage, zero or negative. Up and down on the help screen
     * change it by 20, and drawTextPage clamps it.
     */
    int textScroll; //滚动位置
    /**
     * Used for lines without choices: textPages is the line length in rows of 7 characters, and
     * textPage is the first row on show. The box shows two rows, and a confirm moves on by two.
     */
    int textPages = 0, textPage = 0; //总页数和当前页数
    static int dialogMode = 0; //0=普通对话, 1=选择, 2/3=物品列表, 4=状态框, 5=休息
    /**
     * Dice game step at place -9: 0 deciding whether to play, 1 choosing a bet, 2 guessing.
     * Leaving the dialogue resets it to 0, and so does backing out at step 1.
     */
    static int gamblingStep = 0; //赌桌步骤
    /**
     * While set, drawStage draws the message box and up, down and fire stop moving cursors or
     * pages. messageTimer counts the repaints, and the box closes after the seventh.
     */
    boolean showMessage; //弹出消息栏
    int messageTimer; //等待关闭
    /**
     * The walkGrid value under the player after the last step. A place opens only when the value
     * changes to a negative one, so standing on a door does not reopen it on every pass.
     */
    static int lastCellValue = 0; //上一步所在格的值
    /**
     * Phase counter used both by runDayTransition and by drawEnding. Leaving either stateDialog or
     * stateDayTransition sets it back to 0. It is also saved and loaded.
     */
    int dayPhase = 0; //日期过渡动画步骤
    /**
     * Cell of the random event, as row*100+column like the entries of emptyCells. It is cleared
     * again when the day transition starts and when a visit to place -10 ends.
     */
    static int eventCellKey = 0; //随机事件格位置
    /**
     * Row labels for drawShopList, kept in step with currentCounts. At place -9 drawStage also
     * overwrites it with the bet labels.
     */
    String currentItems[]; //要显示的项目数组
    int currentCounts[][]; //要显示的项目数组:[item] {0=价格, 1=数量, 2=效果}
    /**
     * Text for drawMessageText, laid out six characters per row.
     */
    String message; //提示消息
    String dialogLine1; //备用字符串行1
    String dialogLine2; //备用字符串行2
    /**
     * randomOutcome and randomEvent both come from one roll in 0-39 made when a dialogue starts.
     * randomOutcome is 0 for 0-11, 1 for 12-23 and 2 above that. randomEvent is roll/10, so 0-3.
     * Place -7 rolls randomOutcome again, in 0-3.
     */
    static int randomOutcome; //随机结果
    static int randomEvent;
    int loadingTicks = 0; //地图帧计数
    /**
     * Three dice, each 1-6, rolled when play starts at place -9. Option 0 wins when the total is
     * above 9: 4+3+5=12 pays on option 0, and 2+3+4=9 pays on option 1.
     */
    static int diceA; //骰子
    static int diceB; //骰子
    static int diceC; //骰子
    /**
     * The bet is taken when it is placed and twice the bet is paid on a win, so the net result is
     * plus or minus the bet. For example a 500 bet goes -500, then +1000.
     */
    static int gamblingBet = 100; //赌注
    /**
     * Rebuilt by the loader when a dialogue starts and on each confirm. It is set to null before
     * every rebuild, so a failed build leaves no script, and paint and run then skip the dialogue.
     */
    DialogueScript stage = null; //对话对象

    /**
     * Loads the two cursor images, takes the map arrays from the shared MapData, and records every
     * walkGrid cell that is 0 as a spot where the day's random event can go.
     */
    public GameCanvas(mainMIDlet midlet) {
        this.midlet = midlet; //参考MIDlet
        loader = new TownEvents(); // 创建资源加载器
        loader.canvas = this;
        random = new Random(); // 生产随机数
        emptyCells = new Vector(); // 收集空的单元格
        arrowImage = loader.loadImage("jiantou"); //载入菜单箭头图像
        cursorImage = loader.loadImage("jiantou2"); //载入菜单箭头图像
        /**
         * * 加载数据
         */
        floorTiles = getMapData().floorTiles;
        objectTiles = getMapData().objectTiles;
        walkGrid = getMapData().walkGrid;
        personFrameIndex = getMapData().personFrameIndex;
        // Row 1's length is used for every row, so the grid is taken to be rectangular.
        for (int y = 0; y < walkGrid.length; y++) {//寻找空单元格
            for (int x = 0; x < walkGrid[1].length; x++) {
                if (walkGrid[y][x] == 0) {
                    emptyCells.addElement(new Integer((y * 100) + x));
                }
            }
        }
    }

    /**
     * Starts the game-loop thread only the first time; later calls, after hideNotify, just clear
     * keyHeld so the player does not keep walking on a key whose release never arrived.
     */
    protected void showNotify() { // 进程启动
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
        keyHeld = false;
    }

    /**
     * The loop thread keeps running while the canvas is hidden; only walking is stopped.
     */
    protected void hideNotify() { //暂停
        keyHeld = false;
    }

    /**
     * paint mostly draws, but runDayTransition and drawEnding advance dayPhase and change state,
     * and drawStage counts down the message. Those timings are counted in repaints.
     */
    protected void paint(Graphics g) {
        try {
            switch (gameState) {
                case stateSplash:
                    drawSplash(g);
                    break;
                case stateLogo:
                    drawLogo(g);
                    break;
                case stateTitle:
                    drawTitle(g);
                    break;
                case stateMainMenu:
                    drawMenu(g, menuItems);
                    break;
                case stateHelp: //我们的介绍文本
                    // Help and info use the same wrapping routine with a 110-px column, starting
                    // at y 5 and y 2.
                    drawTextPage(g, helpText, 5, 110);
                    break;
                case stateInfo:
                    drawTextPage(g, infoText, 2, 110);
                    g.setFont(font);
                    break;
                case stateStoryScreen:
                    drawStory(g, new String[]{"孤儿阿强栖身在城外",
                                    "废旧的桃花庵里，他",
                                    "必须要通过奋斗在城",
                                    "中立业成家，并且追",
                                    "寻到自己心爱的人。"});
                    // The two bars frame the story text at the top and at y 111.
                    drawHighlightBar(g, 0, 0);
                    drawHighlightBar(g, 0, 111);
                    break;
                case statePauseMenu:
                    drawMenu(g, pauseItems);
                    g.setColor(0xffffff);
                    g.setFont(font);
                    g.drawString("回游戏", canvasSize - 5,
                            canvasSize - 5,
                            Graphics.RIGHT | Graphics.BOTTOM);
                    break;
                case stateStatus:
                    drawStatus(g,
                            new String[]{"金钱：      " + money,
                                        "体力：      " + strength,
                                        "文才：      " + literacy,
                                        "武功：      " + martial});
                    break;
                case stateMap:
                    // For the first 5 passes after entering the map, run frees the old images at
                    // pass 0 and loads the tile and player strips at pass 4, so only the loading
                    // text is drawn.
                    if (stateTicks < 5) {
                        drawLoading(g);
                        break;
                    }
                    try {
                        drawGameMap(g);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case stateDialog:
                    // The dialogue state loads the same way: the place image and board are loaded
                    // at pass 4, so drawStage waits until pass 5.
                    if (stateTicks < 5) {
                        drawLoading(g);
                    } else if (stage != null) {
                        drawStage(g, currentStage);
                    } else {
                        System.out.println("null null null null " +
                                "null null null ");
                    }
                    break;
                case stateDayTransition:
                    runDayTransition(g);
                    break;
                case stateEnding:
                    drawEnding(g);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centres the splash image on white; if the image did not load, only the white fill shows.
     */
    public void drawSplash(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, canvasSize, canvasSize);
        if (splashImage != null) {
            g.drawImage(splashImage,
                    (canvasSize - splashImage.getWidth()) / 2,
                    (canvasSize - splashImage.getHeight()) / 2,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    public void drawLogo(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, canvasSize, canvasSize);
        if (logoImage != null) {
            g.drawImage(logoImage, canvasSize / 2, canvasSize / 2,
                    Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Anchors the title image to the bottom-left corner without clearing the screen first, so
     * whatever was drawn before stays visible around a smaller image.
     */
    public void drawTitle(Graphics g) {
        if (titleImage != null) {
            g.drawImage(titleImage, 0, canvasSize,
                    Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Rows start at row 2 with a pitch of fontHeight+2, so item i's top is (fontHeight+2)*(i+2);
     * with a 12-px font item 0 sits at y 28. The labels are centred, and the cursor goes at the
     * left edge of a centred area six characters wide.
     */
    public void drawMenu(Graphics g, String strings[]) {
        g.setColor(0);
        g.fillRect(0, 0, canvasSize, canvasSize);
        g.setFont(font);
        g.setColor(0xffffff);
        for (int i = 0; i < strings.length; i++) {
            g.drawString(strings[i], canvasSize >> 1,
                    (fontHeight + 2) * (i + 2),
                    Graphics.HCENTER | Graphics.TOP);
        }
        // The cursor is centred vertically on menuIndex's row by half the difference between the
        // font height and the image height.
        g.drawImage(cursorImage, (canvasSize - 6 * fontHeight) / 2,
                (fontHeight + 2) * (menuIndex + 2) +
                        (font.getHeight() - cursorImage.getHeight())
                                / 2,
                Graphics.LEFT | Graphics.TOP);
        g.drawString("确定", 5, 123, Graphics.LEFT | Graphics.BOTTOM);
    }

    /**
     * Lists the strings left-aligned from a centred five-character-wide column, one every
     * fontHeight+6 pixels starting one row down.
     */
    public void drawStatus(Graphics g, String strings[]) {
        g.setColor(0);
        g.fillRect(0, 0, canvasSize, canvasSize);
        g.setFont(font);
        g.setColor(0xffffff);
        for (int i = 0; i < strings.length; i++) {
            g.drawString(strings[i],
                    (canvasSize - 5 * fontHeight) / 2,
                    (fontHeight + 6) * (i + 1),
                    Graphics.LEFT | Graphics.TOP);
        }
        g.drawString("返回", canvasSize - 5, canvasSize - 5,
                Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * * Draw a status box @param g on screen graphics context @param
     * strings array of strings to be listed in the box
     */
    public void drawInfoBox(Graphics g, String strings[]) {
        // The width is estimated as 8 px per character of the first string, e.g. 10 characters
        // give 80 px. The box is then placed at (128-80)/2 = 24 and drawn 86 px wide.
        int boxWidth = strings[0].length() * 16 / 2;
        int boxHeight = strings.length * 15;
        System.out.println("ww = " + boxWidth + "  hh = " + boxHeight +
                "   str[0].length()" + strings[0].length());
        g.setColor(216, 216, 216);
        g.fillRect((canvasSize - boxWidth) >> 1, 2, boxWidth + 6, boxHeight + 2);
        g.setColor(143, 143, 143);
        g.drawRect((canvasSize - boxWidth) >> 1, 2, boxWidth + 6, boxHeight + 2);
        g.setFont(font);
        for (int i = 0; i < strings.length; i++) {
            g.setColor(0);
            // The text x is fixed at 34 rather than taken from boxWidth, and rows are 15 px apart
            // starting at y 5.
            g.drawString(strings[i], ((canvasSize - 64) >> 1) + 2, 5 + 15 * i,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Draw text, wrapped inside a centered box @param g on screen graphics context
     *
     * @param text text that is to be drawn
     * @param startY Y coordinate of drawing position
     * @param width width of text box
     */
    public void drawTextPage(Graphics g, String text, int startY, int width) {
        // Clamps the scroll so it never goes above the top. It may go down no further than the
        // estimated line count, total text width divided by width, plus 10, times the default font
        // height. For example 1100 px of text in 110 px gives 20 lines.
        if (textScroll > 0) {
            textScroll = 0;
        }
        if (textScroll < -((g.getFont().substringWidth(text, 0, text.length()) /
                width) + 10) * Font.getDefaultFont().getHeight()) {
            textScroll = -((g.getFont().substringWidth(text, 0, text.length()) /
                    width) + 10) * Font.getDefaultFont().getHeight();
        }
        g.setColor(0);
        g.fillRect(0, 0, canvasSize, canvasSize);
        // The clip keeps the text inside the column and above the last row, which is left free for
        // the back label drawn after the clip is reset.
        g.setClip((canvasSize - width) / 2, startY,
                width, canvasSize - startY - fontHeight - 2);
        g.setColor(0xffffff);
        g.setFont(font);
        int lineIndex = 0;
        int lineStart = 0;
        int textLength = 0;
        // Lines are 5 px further apart than the font height.
        int lineHeight = 5 + g.getFont().getHeight();
        int substringWidth;
        int i = 0;
        // Grows the current line one character at a time. It draws the line once it would be wider
        // than width, when an underscore is reached, or at the last character, and then starts the
        // next line.
        while (i < text.length()) {
            textLength++;
            substringWidth = g.getFont().substringWidth(text,
                    lineStart,
                    textLength);
            if ((substringWidth > width) || (text.substring(i, i + 1).equals(
                    "_")) || (i >= text.length() - 1)) {
                lineIndex++;
                int pos;
                // At the last character the line runs through it. Otherwise the line stops before
                // character i: an overflowing character opens the next line, and an underscore is
                // skipped.
                if (i >= text.length() - 1) {
                    pos = i + 1;
                } else {
                    pos = i;
                }
                g.setColor(0xffffff);
                // lineIndex is raised before drawing, so the first baseline is one line height
                // below startY+2. textScroll then moves every line up by the same amount.
                g.drawString(text.substring(lineStart, pos),
                        (canvasSize - width) / 2, startY +
                                2 + (lineIndex * lineHeight) + textScroll,
                        Graphics.LEFT | Graphics.BASELINE);
                if (text.substring(i, i + 1).equals("_")) {
                    lineStart = i + 1;
                } else {
                    lineStart = i;
                }
                // The next line already holds one character, the overflowing one, so its length
                // starts at 1.
                textLength = 1;
            }
            i++;
        }
        // The clip is reset so the back label in the bottom corner can be drawn outside the text
        // column.
        g.setClip(0, 0, canvasSize, canvasSize);
        g.drawString("返回", canvasSize - 3, canvasSize - 5,
                Graphics.RIGHT | Graphics.BOTTOM);
    }

    public void drawStory(Graphics g, String[] lines) {
        g.setColor(216, 216, 216);
        g.fillRect(0, 0, canvasSize, canvasSize);
        g.setColor(0);
        g.setFont(font);
        // Centres the block in the map area below a 16-px bar: with 5 lines of a 12-px font,
        // (98-60)/2 = 19, so the first line's top is at 35.
        int yspace = (mapBottom - lines.length * font.getHeight()) / 2;
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i],
                    canvasSize / 2,
                    16 + yspace + (fontHeight * i),
                    Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * 绘制信息栏背景 @param g 屏幕图形环境 @param x X位置 @param y Y位置
     */
    public void drawHighlightBar(Graphics g, int x, int y) {
        g.setColor(244, 209, 136);
        g.fillRect(x, y, canvasSize, 16);
        g.setColor(20, 14, 9);
        g.drawRect(x, y, canvasSize - 1, 14 + 1);
    }

    /**
     * Draws the floor layer, then the player, then the upper layer so that upper tiles cover the
     * player, and then the two bars with money, strength, the menu label and the day.
     */
    public void drawGameMap(Graphics g) { //成果地图
        // The map is drawn 16 px down, below the top bar; the translation is undone before the
        // bars are drawn.
        g.translate(0, 16);
        // The first visible column is the number of whole tiles scrolled off. For example
        // mapOffsetX -16 gives column 1 with 2 px of it hidden. Since -16 % 14 is not 0, ten
        // columns are drawn instead of nine, each shifted left by 2 px.
        int startCol = -mapOffsetX / tileSize;
        int endCol = 9;
        int startRow = -mapOffsetY / tileSize;
        int endRow = 7;
        if (-mapOffsetX % tileSize != 0) {
            endCol++;
        }
        if (-mapOffsetY % tileSize != 0) {
            endRow++;
        }
        int currentTile = 0;
        for (int i = 0; i < endRow; i++) {
            for (int j = 0; j < endCol; j++) {
                currentTile = floorTiles[i + startRow][j + startCol];
                if (currentTile > 0) {
                    int x = j * tileSize + mapOffsetX % tileSize;
                    int y = i * tileSize + mapOffsetY % tileSize;
                    // Ids 1-56 index the first floor strip and ids above 56 the second, so id 57
                    // is the second strip's frame 0. Id 0 draws nothing.
                    if (currentTile <= 56) {
                        g.drawImage(cityDownFrames[currentTile - 1], x, y,
                                Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.drawImage(cityDownFrames2[currentTile - 56 - 1], x,
                                y, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
        }
        // The 12-px-wide frame is drawn with its left edge 6 px left of playerScreenX and its
        // bottom stepSize pixels above playerScreenY.
        g.drawImage(personFrames[personFrameIndex[facing][walkStep]],
                playerScreenX - 6,
                playerScreenY - stepSize,
                Graphics.LEFT | Graphics.BOTTOM);
        for (int i = 0; i < endRow; i++) {
            for (int j = 0; j < endCol; j++) {
                currentTile = objectTiles[i + startRow][j + startCol];
                if (currentTile > 0) {
                    int x = j * tileSize + mapOffsetX % tileSize;
                    int y = i * tileSize + mapOffsetY % tileSize;
                    g.drawImage(cityUpFrames[currentTile - 1], x, y,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        g.translate(0, -16);
        drawHighlightBar(g, 0, 0);
        // The bottom bar sits at y 112, sixteen pixels above the bottom edge.
        drawHighlightBar(g, 0, canvasSize - 14 - 2);
        g.setColor(0);
        g.setFont(font);
        g.drawString("金:" + money, canvasSize - 5, 2,
                Graphics.RIGHT | Graphics.TOP);
        g.drawString("体力:" + strength, 4, 2,
                Graphics.LEFT | Graphics.TOP);
        g.drawString("菜单", 4, canvasSize - 2,
                Graphics.LEFT | Graphics.BOTTOM);
        // The day label is drawn only while dayCount is positive.
        if (dayCount > 0) {
            g.drawString("第" + dayCount + "天", canvasSize - 2,
                    canvasSize - 2,
                    Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /**
     * Draws a place's dialogue screen; stage holds the dialogue. Past the last line nothing is
     * drawn; the run loop closes the dialogue on its next tick.
     */
    public void drawStage(Graphics g, int place) {
        if (eventIndex >= stage.lineCount) {
            System.out.println("talknum overflow !!");
            return;
        }
        // Dialogue content is drawn 16 px lower to clear the place bar; the translation is undone
        // before the bars.
        g.translate(0, 16); //强迫事件发生在地图之上
        drawStageHeader(g);
        // The item lists are rebuilt from currentStage on every repaint of a list mode, so the
        // rows drawn are whatever loadItemLists picks for the current place.
        if ((dialogMode == 2) || (dialogMode == 3)) {
            loadItemLists();
            drawShopList(g, 3);
        }
        // Mode 4 is entered after paying at place -8, or at -3 with a crystal ball in stock. It
        // shows the four affection values in a box.
        if (dialogMode == 4) { //显示状态
            drawInfoBox(g,
                    new String[]{"小翠：      " + affectionXiaoCui,
                                "如月：      " + affectionRuYue,
                                "香兰：      " + affectionXiangLan,
                                "无双：      " + affectionWuShuang});
        }
        // Errors from drawDialogue are ignored so that the bet box, the message and the bars still
        // draw in this frame.
        try {
            drawDialogue(g);
        } catch (Exception ex) {
        }
        // The bet rows are 15 px apart in the order 100 to 10000, matching the selectedOption
        // indexes that updateStageEvent maps to bets.
        if ((place == -9) && (gamblingStep == 1)) { //赌桌显示数据
            currentItems = new String[]{"100", "500", "1000", "5000",
                        "10000"};
            g.setColor(216, 216, 216);
            g.fillRect(19, 1, 90, 76);
            g.setColor(143, 143, 143);
            g.drawRect(19, 1, 90, 76);
            g.setColor(0);
            g.drawString("100", 34, 1, Graphics.LEFT | Graphics.TOP);
            g.drawString("500", 34, 16, Graphics.LEFT | Graphics.TOP);
            g.drawString("1000", 34, 31, Graphics.LEFT | Graphics.TOP);
            g.drawString("5000", 34, 46, Graphics.LEFT | Graphics.TOP);
            g.drawString("10000", 34, 61, Graphics.LEFT | Graphics.TOP);
            g.drawImage(cursorImage, 21, 4 + (selectedOption * 15),
                    Graphics.LEFT | Graphics.TOP);
        }
        // The message box is drawn after the dialogue and the bet box, so it covers them.
        if (showMessage) {
            drawMessageText(g);
            messageTimer++;
            if (messageTimer > 6) {
                messageTimer = 0;
                showMessage = false;
            }
        }
        g.translate(0, -16);
        drawHighlightBar(g, 0, 0);
        drawHighlightBar(g, 0, 112);
        g.setColor(0);
        g.setFont(font);
        // The place name comes from the loader for the place id, e.g. -1.
        g.drawString("地点:" + loader.getPlaceName(place), 4, 2,
                Graphics.LEFT | Graphics.TOP);
        g.drawString("金:" + money, canvasSize - 5, 2,
                Graphics.RIGHT | Graphics.TOP);
        if (dayCount > 0) {
            g.drawString("第" + dayCount + "天", 4, canvasSize - 2,
                    Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    /**
     * Clears the picture area to black, centres the place image at the top, puts the text board
     * under it, and writes the current line's speaker name on the board.
     */
    public void drawStageHeader(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, canvasSize, mapBottom);
        g.drawImage(placeImage, canvasSize >> 1, 0,
                Graphics.HCENTER | Graphics.TOP);
        g.drawImage(boardImage, 0, placeImage.getHeight(),
                Graphics.LEFT | Graphics.TOP);
        currentSpeaker = stage.speakers[eventIndex];
        if (eventIndex < stage.speakers.length) {
            currentSpeaker = stage.speakers[eventIndex];
            g.setFont(font);
            g.drawString(loader.getSpeakerName(currentSpeaker),
                    3,
                    mapBottom - boardImage.getHeight() + 3,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * The rows placed in currentCounts are the same int[] objects as the itemTable rows. Buying
     * or giving through currentCounts therefore changes the counts that saveGame writes.
     * selectedItem indexes this sub-list, not itemTable, except for place -1, which uses the
     * whole table. Place -5 has no case here, so the lists that updateStageEvent sets for it stay
     * in effect.
     */
    public void loadItemLists() {
        // Places -12, -11, -6 and -2 list rows 4-15. Place -10 lists rows 2, 3 and 11-22, so its
        // selectedItem 7 is itemTable[16]. Place -3 lists rows 6-12.
        switch (currentStage) {
            case -12: {
                currentItems = new String[]{itemNames[4],
                            itemNames[5],
                            itemNames[6],
                            itemNames[7],
                            itemNames[8],
                            itemNames[9],
                            itemNames[10],
                            itemNames[11],
                            itemNames[12],
                            itemNames[13],
                            itemNames[14],
                            itemNames[15]};
                currentCounts = new int[][]{itemTable[4],
                            itemTable[5],
                            itemTable[6],
                            itemTable[7],
                            itemTable[8],
                            itemTable[9],
                            itemTable[10],
                            itemTable[11],
                            itemTable[12],
                            itemTable[13],
                            itemTable[14],
                            itemTable[15]};
            }
            break;
            case -11: {
                currentItems = new String[]{itemNames[4],
                            itemNames[5],
                            itemNames[6],
                            itemNames[7],
                            itemNames[8],
                            itemNames[9],
                            itemNames[10],
                            itemNames[11],
                            itemNames[12],
                            itemNames[13],
                            itemNames[14],
                            itemNames[15]};
                currentCounts = new int[][]{itemTable[4],
                            itemTable[5],
                            itemTable[6],
                            itemTable[7],
                            itemTable[8],
                            itemTable[9],
                            itemTable[10],
                            itemTable[11],
                            itemTable[12],
                            itemTable[13],
                            itemTable[14],
                            itemTable[15]};
            }
            break;
            case -10: {
                currentItems = new String[]{itemNames[2],
                            itemNames[3],
                            itemNames[11],
                            itemNames[12],
                            itemNames[13],
                            itemNames[14],
                            itemNames[15],
                            itemNames[16],
                            itemNames[17],
                            itemNames[18],
                            itemNames[19],
                            itemNames[20],
                            itemNames[21],
                            itemNames[22]};
                currentCounts = new int[][]{itemTable[2],
                            itemTable[3],
                            itemTable[11],
                            itemTable[12],
                            itemTable[13],
                            itemTable[14],
                            itemTable[15],
                            itemTable[16],
                            itemTable[17],
                            itemTable[18],
                            itemTable[19],
                            itemTable[20],
                            itemTable[21],
                            itemTable[22]};
            }
            break;
            case -6:
                currentItems = new String[]{itemNames[4],
                            itemNames[5],
                            itemNames[6],
                            itemNames[7],
                            itemNames[8],
                            itemNames[9],
                            itemNames[10],
                            itemNames[11],
                            itemNames[12],
                            itemNames[13],
                            itemNames[14],
                            itemNames[15]};
                currentCounts = new int[][]{itemTable[4],
                            itemTable[5],
                            itemTable[6],
                            itemTable[7],
                            itemTable[8],
                            itemTable[9],
                            itemTable[10],
                            itemTable[11],
                            itemTable[12],
                            itemTable[13],
                            itemTable[14],
                            itemTable[15]};
                break;
            case -3:
                currentItems = new String[]{itemNames[6],
                            itemNames[7],
                            itemNames[8],
                            itemNames[9],
                            itemNames[10],
                            itemNames[11],
                            itemNames[12]};
                currentCounts = new int[][]{itemTable[6],
                            itemTable[7],
                            itemTable[8],
                            itemTable[9],
                            itemTable[10],
                            itemTable[11],
                            itemTable[12]};
                break;
            case -2:
                currentItems = new String[]{itemNames[4],
                            itemNames[5],
                            itemNames[6],
                            itemNames[7],
                            itemNames[8],
                            itemNames[9],
                            itemNames[10],
                            itemNames[11],
                            itemNames[12],
                            itemNames[13],
                            itemNames[14],
                            itemNames[15]};
                currentCounts = new int[][]{itemTable[4],
                            itemTable[5],
                            itemTable[6],
                            itemTable[7],
                            itemTable[8],
                            itemTable[9],
                            itemTable[10],
                            itemTable[11],
                            itemTable[12],
                            itemTable[13],
                            itemTable[14],
                            itemTable[15]};
                break;
            case -1:
                // Only here does the list index equal the itemTable row, which the item-use code
                // in updateStageEvent relies on (rows 17, 18-21, 22 and 0-3).
                currentItems = itemNames;
                currentCounts = itemTable;
                break;
        }
    }

    /**
     * Draws a header and up to visible rows of currentItems starting at itemScroll. Places -1, -2,
     * -11 and -12, and -5 in mode 3, show the count column. Other places show the price column.
     */
    public void drawShopList(Graphics g, int visible) {
        g.setColor(216, 216, 216);
        g.fillRect(10, 3, 108,
                3 + font.getHeight() + 4 +
                        (fontHeight * visible));
        g.setColor(143, 143, 143);
        g.drawRect(10, 3, 108,
                3 + font.getHeight() + 4 +
                        (fontHeight * visible));
        g.drawLine(10, 3 + font.getHeight() + 2, 118, 3 + font.getHeight() +
                2);
        // Scrolls just enough to keep the cursor on screen. For example with visible 3,
        // selectedItem 5 and itemScroll 2, itemScroll becomes 5-3+1 = 3 and rows 3-5 are shown.
        if (selectedItem < itemScroll) {
            itemScroll = selectedItem;
        } else if (itemScroll < (selectedItem - (visible) + 1)) {
            itemScroll = selectedItem - (visible) + 1;
        }
        g.setColor(0);
        g.setFont(font);
        g.drawString("名称", 20, 5, Graphics.LEFT | Graphics.TOP);
        g.drawString(((currentStage == -1) || (currentStage == -2) ||
                (currentStage == -12) || (currentStage == -11) ||
                ((currentStage == -5) && (dialogMode == 3)))
                ? "数量" : "价格",
                118 - (font.getHeight() * 2) - 10, 5,
                Graphics.LEFT | Graphics.TOP);
        // Draws the smaller of the list length and visible, so a two-row list shows two rows.
        for (int i = 0;
             i < ((currentItems.length < visible)
                     ? currentItems.length
                     : visible); i++) {
            g.drawString(currentItems[i + itemScroll],
                    20, 3 + font.getHeight() + 4 + (i * fontHeight),
                    Graphics.LEFT | Graphics.TOP);
            g.drawString(currentCounts[i + itemScroll][((
                    (currentStage == -1) || (currentStage == -2) ||
                            (currentStage == -12) || (currentStage == -11) ||
                            ((currentStage == -5) && (dialogMode == 3)))
                    ? 1
                    : 0)] + "",
                    108, 3 + font.getHeight() + 4 + (i * fontHeight),
                    Graphics.RIGHT | Graphics.TOP);
        }
        // The cursor is placed beside the selected row's position in the visible window,
        // selectedItem - itemScroll.
        g.drawImage(cursorImage,
                12,
                3 + font.getHeight() + 4 +
                        ((font.getHeight() - cursorImage.getWidth())
                                / 2) + ((selectedItem - itemScroll) * fontHeight),
                Graphics.LEFT | Graphics.TOP);
    }

    public void drawMessageText(Graphics g) {
        // The row count is length/6 + 1, so 14 characters give 3 rows. The box top is then
        // (98-60-4)/2 - 20 = -3, which the 16-px translation puts at screen y 13.
        int lineCount = (message.length() / 6 + 1);
        g.setColor(216, 216, 216);
        g.fillRect(4, ((mapBottom - lineCount * 20 - 4) >> 1) - 20,
                6 * 20, 4 + lineCount * 20);
        g.setColor(143, 143, 143);
        g.drawRect(4, ((mapBottom - lineCount * 20 - 4) >> 1) - 20,
                6 * 20, 4 + lineCount * 20);
        g.setColor(0);
        g.setFont(font);
        for (int i = 0; i < message.length(); i++) {//逐字绘制，每行6字
            g.drawString(message.substring(i, i + 1),
                    6 + (fontHeight * (i % 6)),
                    ((mapBottom - lineCount *
                            fontHeight - 4) / 2) +
                            2 + ((i / 6) * fontHeight) -
                            20,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * A line starting with '_' is a two-answer question: mode 1 is set so keys move
     * selectedOption, and the two answers are drawn with a cursor. Any other line is paged seven
     * characters per row, two rows per box.
     */
    public void drawDialogue(Graphics g) { //全对话框
        g.setFont(font);
        if (stage.lines[eventIndex].substring(0, 1).equals("_")) { //多答案
            dialogMode = 1;
            int lineBreak = 0;
            // Finds the second underscore. In "_ab_cd" it is at 3, giving "ab" and "cd". If there
            // is none, lineBreak ends at the length and the whole line, leading underscore
            // included, is drawn with the plain arrow.
            for (int line = 1; line < stage.lines[eventIndex].length();
                 line++) {
                if (stage.lines[eventIndex].substring(line, line + 1).equals(
                        "_")) {
                    lineBreak = line;
                    break;
                } else {
                    lineBreak = stage.lines[eventIndex].length();
                }
            }
            g.setColor(0);
            if (lineBreak < stage.lines[eventIndex].length()) {
                dialogLine1 = stage.lines[eventIndex].substring(1,
                        lineBreak);
                dialogLine2 = stage.lines[eventIndex].substring(lineBreak + 1,
                        stage.lines[eventIndex].length());
                g.drawString(dialogLine1, 45,
                        mapBottom - boardImage.getHeight() + 4,
                        Graphics.LEFT | Graphics.TOP);
                g.drawString(dialogLine2, 45,
                        mapBottom - boardImage.getHeight() + 4 +
                                fontHeight + 2, Graphics.LEFT |
                        Graphics.TOP);
                // The cursor is drawn only below mode 2, so not while a list or box covers the
                // board. It moves down fontHeight+2 per option.
                if (dialogMode < 2) {
                    g.drawImage(cursorImage,
                            41,
                            mapBottom - boardImage.getHeight() + 2 +
                                    ((font.getHeight() - cursorImage.getWidth()) / 2) +
                                    (selectedOption * (fontHeight + 2)),
                            Graphics.LEFT | Graphics.TOP);
                }
            } else {
                g.drawString(stage.lines[eventIndex],
                        45,
                        mapBottom - boardImage.getHeight() + 4,
                        Graphics.LEFT | Graphics.TOP);
                if (dialogMode < 2) {
                    g.drawImage(arrowImage,
                            41,
                            mapBottom - boardImage.getHeight() + 2 +
                                    ((font.getHeight() - cursorImage.getWidth()) / 2),
                            Graphics.LEFT | Graphics.TOP);
                }
            }
        } else { //单答案
            // The fixed bet question switches to mode 1 so up and down move through the five bet
            // rows drawn by drawStage.
            if (stage.lines[eventIndex].equals("下多少？")) {
                dialogMode = 1;
            }
            if (dialogMode < 2) {
                g.drawImage(arrowImage,
                        canvasSize >> 1, mapBottom - 1,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }
            // Rows of 7 characters, rounded up: 16 characters give 3 rows, and 14 give 2.
            if ((stage.lines[eventIndex].length() % 7) > 0) {
                textPages = stage.lines[eventIndex].length() / 7 + 1;
            } else {
                textPages = stage.lines[eventIndex].length() / 7;
            }
            // With more than two rows left, rows textPage and textPage+1 are drawn as two strings.
            // Otherwise the rest is drawn one character at a time, wrapping every 7. For 16
            // characters, page 0 shows 14 and the next confirm shows the last 2.
            if ((textPages - textPage) > 2) {
                dialogLine1 = stage.lines[eventIndex].substring(textPage * 7, (textPage + 1) * 7);
                dialogLine2 = stage.lines[eventIndex].substring((textPage + 1) * 7, (textPage + 2) * 7);
                g.drawString(dialogLine1,
                        45,
                        mapBottom - boardImage.getHeight() + 4,
                        Graphics.LEFT | Graphics.TOP);
                g.drawString(dialogLine2,
                        45,
                        mapBottom - boardImage.getHeight() + 4 +
                                fontHeight + 2,
                        Graphics.LEFT | Graphics.TOP);
            } else {
                dialogLine1 = stage.lines[eventIndex].substring(textPage * 7, stage.lines[eventIndex].length());
                for (int line = 0; line < dialogLine1.length(); line++) {
                    g.drawString(dialogLine1.substring(line, line + 1),
                            45 +
                                    (fontHeight * (line % 7)),
                            mapBottom - boardImage.getHeight() + 4 +
                                    ((line / 7) * (fontHeight + 2)),
                            Graphics.TOP |
                                    Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Called from paint, so each repaint advances one phase. Phases 0-8 grow black squares from 1
     * to 17 px on the 14-px tile grid. Phases 9-25 show the day text, saving at phase 10. From
     * phase 26 on, play resumes. dayPhase is reset to 0 when stateDayTransition is left.
     */
    public void runDayTransition(Graphics g) {
        if (dayPhase < 9) { //方块遮盖地图
            // The day is counted at phase 3 only during flows 1-6. Before the first home dialogue
            // and during endings the day stays put.
            if ((dayPhase == 3) && (gameFlow > 0) && (gameFlow
                    <
                    7)) {
                dayCount++;
            }
            // Clears the previous random-event cell on every phase, before a new one is picked at
            // phase 10, unless a building has been put on it since.
            if (walkGrid[eventCellKey / 100][eventCellKey % 100] == -10) {
                walkGrid[eventCellKey / 100][eventCellKey % 100] = 0;
            }
            g.setColor(0);
            // Draws a square at every tile corner of a 9 by 10 grid, growing each phase until the
            // squares meet and black out the screen.
            for (int y = 0; y < 10; y++) {
                for (int x = 0; x < 9; x++) {
                    g.fillRect(x * tileSize, y * tileSize, dayPhase * 2 + 1,
                            dayPhase * 2 + 1);
                }
            }
            dayPhase++;
        } else if (dayPhase <= 25) { //第N天打印
            // The save happens while gameState is stateDayTransition and dayPhase is 10; loading
            // depends on both values.
            if (dayPhase == 10) {
                try {
                    this.saveGame();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The random event is placed only once the first home dialogue has raised gameFlow
                // above 0.
                if (gameFlow > 0) {
                    pickRandomEmptyCell();
                }
            }
            g.setColor(0);
            g.fillRect(0, 0, canvasSize, canvasSize);
            g.setColor(255, 255, 255);
            g.setFont(font);
            if ((strength <= 0)) {
                g.drawString("阿强太累了，晕倒了。", canvasSize >> 1, 0,
                        Graphics.HCENTER | Graphics.TOP);
            }
            // Shows dayCount-1 as the days passed. Outside flows 1-6, the jump to phase 26 skips
            // the text, and the following increment makes it 27.
            if ((gameFlow > 0) && (gameFlow < 7) && (dayCount > 0)) {
                g.drawString((dayCount - 1) + "天过去了", canvasSize >> 1,
                        canvasSize >> 1,
                        Graphics.HCENTER | Graphics.BOTTOM);
            } else {
                dayPhase = 26;
            }
            dayPhase++;
        } else { //恢复游戏到地图
            // The day's dialogue count starts again from 0 before play resumes.
            eventCounter = 0;
            // Flow 3 means the first building was bought. Rows 5-6, columns 1-2 become a building
            // whose cell (6,1) is place -2 and the rest are blocked. The player is put by its door
            // and the place -2 dialogue opens at once.
            if (gameFlow == 3) {
                floorTiles[5][1] = 90;
                walkGrid[5][1] = 1;
                floorTiles[5][2] = 91;
                walkGrid[5][2] = 1;
                floorTiles[6][1] = 104;
                walkGrid[6][1] = -2;
                floorTiles[6][2] = 105;
                walkGrid[6][2] = 1;
                mapOffsetX = 0;
                mapOffsetY = -40;
                savedOffsetX = mapOffsetX;
                savedOffsetY = mapOffsetY;
                playerScreenX = 24;
                playerScreenY = 96;
                facing = 2;
                walkStep = 0;
                currentStage = -2;
                setState(stateDialog);
            } else if (gameFlow == 5) {
                floorTiles[1][4] = 7;
                walkGrid[1][4] = 1;
                floorTiles[1][5] = 8;
                walkGrid[1][5] = 1;
                floorTiles[1][6] = 9;
                walkGrid[1][6] = 1;
                floorTiles[2][4] = 21;
                walkGrid[2][4] = 1;
                floorTiles[2][5] = 22;
                walkGrid[2][5] = -3;
                floorTiles[2][6] = 23;
                walkGrid[2][6] = 1;
                mapOffsetX = -8;
                mapOffsetY = 0;
                savedOffsetX = mapOffsetX;
                savedOffsetY = mapOffsetY;
                playerScreenX = 80;
                playerScreenY = 72;
                facing = 2;
                walkStep = 0;
                currentStage = -3;
                setState(stateDialog);
            } else if (gameFlow < 7) {
                mapOffsetX = 0;
                mapOffsetY = 0;
                savedOffsetX = mapOffsetX;
                savedOffsetY = mapOffsetY;
                playerScreenX = 40;
                playerScreenY = 72;
                facing = 2;
                walkStep = 0;
                setState(stateMap);
            } else {
                // Flows 7 and up go to the ending screen.
                setState(stateEnding);
            }
        }
    }

    /**
     * Places the day's random event at an empty cell by marking it -10, so stepping on it opens
     * place -10. emptyCells must not be empty, or the modulo divides by zero. The list is built at
     * start, so a cell that a building has taken since is passed over.
     */
    public void pickRandomEmptyCell() { //挑选单元格放置随机事件
        do {
            int eventCellIndex = Math.abs(random.nextInt()) % emptyCells.size();
            eventCellKey = Integer.parseInt(emptyCells.elementAt(
                    eventCellIndex).toString());
        } while (walkGrid[eventCellKey / 100][eventCellKey % 100] != 0);
        walkGrid[eventCellKey / 100][eventCellKey % 100] = -10;
    }

    /**
     * The first call frees images and loads the text without drawing anything. Later calls draw
     * the text and shrink two black side panels by 2 px per repaint, from 62 px at phase 1 to 0 at
     * phase 32. After that dayPhase stops changing.
     */
    public void drawEnding(Graphics g) { // 结局画面
        if (dayPhase == 0) { //载入结局文字
            releaseImages();
            endingLines = loader.getEndingText();
            dayPhase++;
        } else { //显示结局文字
            g.setColor(0);
            g.fillRect(0, 0, canvasSize, canvasSize);
            g.setColor(0xffff00);
            g.setFont(font);
            int screenCenter = (canvasSize >> 1);
            // The text top is at most 32 and moves up for long texts. For example 4 lines of a
            // 12-px font give 128-80-5 = 43, so 32 is used.
            int textTop =
                    Math.min(canvasSize - (endingLines.length + 1) *
                            (fontHeight + 4) -
                            5, 32);
            for (int eachLine = 0; eachLine < endingLines.length;
                 eachLine++) {
                g.drawString(endingLines[eachLine],
                        screenCenter, textTop + (fontHeight + 4)
                                * eachLine, Graphics.HCENTER | Graphics.TOP);
            }
            g.drawString("菜单", 4, canvasSize - 3, Graphics.LEFT |
                    Graphics.BOTTOM);
            g.setColor(0);
            int revealWidth = (canvasSize >> 1) - dayPhase * 2;
            if (revealWidth>=0) { // run animation
                g.fillRect(0, 0, revealWidth, canvasSize);
                g.fillRect(canvasSize - revealWidth, 0,
                        revealWidth, canvasSize);
                dayPhase++;
            }
        }
    }

    public void drawLoading(Graphics g) { //显示读取中
        g.setColor(0);
        g.fillRect(0, 0, canvasSize, canvasSize);
        g.setColor(255, 255, 255);
        g.setFont(font);
        g.drawString("读取中......", canvasSize >> 1, canvasSize >> 1,
                Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * Game loop: each pass updates the current state, sleeps for what is left of the 100-ms frame
     * and asks for a repaint. The loop ends when thread no longer refers to the running thread.
     */
    public void run() { // 流水线
        try {
            while (Thread.currentThread() == thread) {
                frameStart = System.currentTimeMillis();
                /**
                 * * 主要逻辑 *
                 */
                switch (gameState) {
                    // The first pass enters the splash through setState so its image gets loaded.
                    case stateNone: //开机画面状态
                        setState(stateSplash); //单独调用第一个画面
                        break;
                    case stateSplash: //开机画面状态
                        // The splash and the logo each leave after more than 20 passes, about two
                        // seconds at 100 ms per pass.
                        if (stateTicks > 20) {
                            setState(stateLogo);
                        }
                        stateTicks++;
                        break;
                    case stateLogo: //开机画面2
                        if (stateTicks > 20) {
                            setState(stateTitle);
                        }
                        stateTicks++;
                        break;
                    case stateHelp: //返回
                    case stateInfo:
                        if (lastKey == keyBack) {
                            textScroll = 0;
                            lastKey = 0;
                            setState(previousState);
                        }
                        break;
                    case stateQuit: //退出
                        // Quitting is handed to the MIDlet's static exit method on the next pass.
                        mainMIDlet.exitGame();
                        break;
                    case stateStoryScreen:
                        if (stateTicks > 30) {
                            setState(stateDialog);
                        }
                        stateTicks++;
                        break;
                    case statePauseMenu:
                        if (lastKey == keyBack) {
                            lastKey = 0;
                            setState(stateMap);
                        }
                        break;
                    case stateStatus:
                        // previousState is the pause menu here, since status is opened only from
                        // it.
                        if (lastKey == keyBack) {
                            setState(previousState);
                        }
                        break;
                    case stateMap: 
                        if (stateTicks < 5) {
                            // Pass 0 frees the previous state's images and pass 4 loads the three
                            // tile strips and the 12 by 25 player frames.
                            if (stateTicks == 0) { //解放资源
                                releaseImages();
                            }
                            if (stateTicks == 4) { //载入图像
                                cityDownFrames =
                                        loader.loadImageFrames("cityDown1",
                                                tileSize,
                                                tileSize);
                                cityDownFrames2 =
                                        loader.loadImageFrames("cityDown2",
                                                tileSize,
                                                tileSize);
                                personFrames =
                                        loader.loadImageFrames("person", 12, 25);
                                cityUpFrames =
                                        loader.loadImageFrames("cityUp",
                                                tileSize,
                                                tileSize);
                            }
                            stateTicks++;
                        }
                        loadingTicks++;
                        // The left soft key opens the pause menu; updatePlayer still runs in this
                        // pass.
                        if (lastKey == keySoftLeft) { //菜单
                            lastKey = 0;
                            setState(statePauseMenu);
                        }
                        updatePlayer(); //更新位置
                        break;
                    case stateDialog:
                        // Same staged loading as the map: free at pass 0, load the place image for
                        // currentStage and the board at pass 4.
                        if (stateTicks < 5) {
                            if (stateTicks == 0) {
                                releaseImages();
                            }
                            if (stateTicks == 4) {
                                placeImage = loader.getPlaceImage(
                                        currentStage);
                                boardImage = loader.loadImage("board");
                            }
                            stateTicks++;
                        }
                        blinkToggle = (blinkToggle == 0) ? 1 : 0; //切换变色
                        // Read once, as a key on the event thread can null stage while it rebuilds
                        // the dialogue.
                        DialogueScript script = stage;
                        if (script != null) {
                            // finishStage can already have switched to stateEnding for gameFlow
                            // 7-10. The outer else below then switches to stateDayTransition. That
                            // transition jumps from phase 9 straight to 26 and then to
                            // stateEnding, so phase 10 (the save) never runs for an ending.
                            if (eventIndex >= script.lineCount) {
                                finishStage();
                                System.out.println("stage = " + currentStage +
                                        "   gameflownum = " + gameFlow +
                                        "  specialEvent = " + specialEvent);
                                // During flows 1-6 a finished dialogue counts toward the day's
                                // limit. Option 1 at places -6 and -9 is the exception and costs
                                // no event.
                                if ((gameFlow > 0) && (gameFlow < 7)) {
                                    if (((selectedOption != 1) ||
                                            ((currentStage != -6) && (currentStage !=
                                                    -9)))) {
                                        eventCounter++;
                                    }
                                    // Running out of strength restores it to 100 and starts a new
                                    // day. The day is added here as well as at phase 3, so
                                    // fainting moves the count on by two.
                                    if (strength <= 0) {
                                        dayCount++;
                                        strength = 100;
                                        setState(stateDayTransition);
                                    } else if ((dialogMode != 5) && (eventCounter <=
                                            2)) {
                                        // Back to the map unless the player rested at home, which
                                        // is mode 5, or this was the day's third counted dialogue.
                                        setState(stateMap);
                                    } else {
                                        setState(stateDayTransition);
                                    }
                                } else {
                                    // Outside flows 1-6, a finished dialogue goes through the day
                                    // transition. For an ending flow that transition leads to
                                    // stateEnding.
                                    setState(stateDayTransition);
                                }
                            }
                        }
                        break;
                    case stateEnding: //完成流程后菜单才出现
                        // On the ending screen the left soft key clears the game and goes back to
                        // the main menu.
                        if (lastKey == keySoftLeft) { //开始重置游戏
                            releaseImages();
                            resetGame();
                            setState(stateMainMenu);
                        }
                        break;
                }
                /**
                 * * 算法帧更新 *
                 */
                if ((System.currentTimeMillis() - frameStart) < frameDelay) {
                    try {
                        Thread.sleep(frameDelay -
                                (System.currentTimeMillis() - frameStart));
                    } catch (Exception ex) {
                        System.out.println("sleep error");
                        ex.printStackTrace();
                    }
                }
                repaint();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * * 场景更新 *
     */
    public void updateStageEvent() {
        // Acts only on a confirm key (left soft, fire or 5) while a choice, list or box is open,
        // that is mode above 0. The back handling further down runs for any mode.
        if ((lastKey == keySoftLeft || lastKey == keyFire || lastKey == KEY_NUM5) &&
                (dialogMode > 0)) {
            try {
                stage = null;
                stage = loader.buildDialogue(currentStage);
            } catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("hapened error when getting StageInfo!!!!!!!!");
                System.out.println("specialEvent = " + specialEvent +
                        " gameflownum =" + gameFlow +
                        " stageSelectednum =" +
                        selectedOption + " randomnum = " +
                        randomOutcome + " randomnum1 = " +
                        randomEvent);
            }
            // Each place case reads dialogMode: mode 1 acts on selectedOption, modes 2 and 3 act
            // on the selected list row, and mode 4 closes the box. Most branches move eventIndex
            // on by one line.
            switch (currentStage) {
                case -12: {
                    // Option 0 trains martial arts. Below 60 it costs 100 money and 10 strength
                    // for +2. From 60 it pays instead: +3 and 300 when randomOutcome is 0,
                    // otherwise +2 and 200 for 10 strength. Without 100 money nothing changes but
                    // the message.
                    if (dialogMode == 1) { //提问
                        if (selectedOption == 0) {
                            showMessage = true;
                            eventIndex++;
                            dialogMode = 0;
                            if (martial < 60) {
                                if (money >= 100) {
                                    martial += 2;
                                    strength -= 10;
                                    if (strength < 0) {
                                        strength = 0;
                                    }
                                    money -= 100;
                                    message = "武功＋2，体力－10，金钱－100";
                                } else {
                                    message = "钱不够，再说吧。";
                                }
                            } else if (randomOutcome == 0) {
                                martial += 3;
                                money += 300;
                                message = "获得额外奖励,武功＋3，金钱＋300";
                            } else {
                                martial += 2;
                                strength -= 10;
                                if (strength < 0) {
                                    strength = 0;
                                }
                                money += 200;
                                message = "武功＋2，金钱＋200";
                            }
                        } else if (selectedOption == 1) {
                            eventIndex++;
                            if (gameFlow < 4) {
                                showMessage = true;
                                affectionWuShuang -= 1;
                                message = "好感度－1";
                                dialogMode = 0;
                            } else if ((affectionWuShuang >= 100) &&
                                    (gameFlow >= 6) &&
                                    (martial >= 60)) {
                                // With affection 100 or more, flow 6 or more and martial 60 or
                                // more, the gift list is skipped. Only martial 100 or more
                                // actually sets flow 10, which finishStage turns into the ending.
                                if (martial >= 100) {
                                    gameFlow = 10;
                                }
                                dialogMode = 0;
                            } else {
                                dialogMode = 2;
                            }
                        }
                    } else if (dialogMode == 2) {
                        showMessage = true; //礼物
                        if (currentCounts[selectedItem][1] == 0) {
                            message = "无此物品";
                        } else {
                            int result = loader.getReactionType(selectedItem, 4);
                            String reaction = null;
                            switch (result) {
                                case -1:
                                    reaction = "你真的觉得我需要这个吗？";
                                    break;
                                case 0:
                                    reaction = "哟！谢了！";
                                    break;
                                case 1:
                                    reaction = "呜哇！这个好贵的！……谢喽！";
                                    break;
                                case 2:
                                    reaction = "你，你很清楚我的喜好嘛……";
                                    break;
                            }
                            stage.lines[3] = reaction;
                            if (result == 0) {
                                result = 1;
                            }
                            currentCounts[selectedItem][1]--;
                            // This list is rows 4-15, which all have an effect column, so the
                            // product is defined.
                            affectionWuShuang += (currentCounts[selectedItem][2] * result);
                            message = "好感增加了 " + (currentCounts[selectedItem][2] * result) + " 点";
                            dialogMode = 0;
                        }
                    }
                }
                break;
                case -11:
                    // Same pattern as place -12, using literacy and affectionRuYue. Literacy 100
                    // or more sets ending flow 9, and reactions use place index 2.
                    if (dialogMode == 1) { //提问
                        if (selectedOption == 0) {
                            showMessage = true;
                            eventIndex++;
                            dialogMode = 0;
                            if (literacy < 60) {
                                if (money >= 100) {
                                    literacy += 2;
                                    strength -= 10;
                                    if (strength < 0) {
                                        strength = 0;
                                    }
                                    money -= 100;
                                    message = "文才＋2，体力－10，金钱－100";
                                } else {
                                    message = "钱不够，再说吧。";
                                    // Here, lacking money also pushes eventIndex 100 lines on, so
                                    // the dialogue closes after the message.
                                    eventIndex += 100;
                                }
                            } else if (randomOutcome == 0) {
                                literacy += 3;
                                money += 300;
                                message = "获得额外奖励,文才＋3，金钱＋300";
                            } else {
                                literacy += 2;
                                strength -= 10;
                                if (strength < 0) {
                                    strength = 0;
                                }
                                money += 200;
                                message = "文才＋2，金钱＋200";
                            }
                        } else if (selectedOption == 1) {
                            eventIndex++;
                            if (gameFlow < 4) {
                                showMessage = true;
                                affectionRuYue -= 1;
                                message = "好感度－1";
                                dialogMode = 0;
                            } else if ((affectionRuYue >= 100) &&
                                    (gameFlow >= 6) &&
                                    (literacy >= 60)) {
                                if (literacy >= 100) {
                                    gameFlow = 9;
                                }
                                dialogMode = 0;
                            } else {
                                dialogMode = 2;
                            }
                        }
                    } else if (dialogMode == 2) {
                        showMessage = true; //礼物
                        if (currentCounts[selectedItem][1] == 0) {
                            message = "无此物品";
                        } else {
                            int result = loader.getReactionType(selectedItem, 2);
                            String reaction = null;
                            switch (result) {
                                case -1:
                                    reaction = "这个……谢谢你的好意，心领了。";
                                    break;
                                case 0:
                                    reaction = "谢谢。";
                                    break;
                                case 1:
                                    reaction = "多谢了……";
                                    break;
                                case 2:
                                    reaction = "多谢。这个……我很喜欢。";
                                    break;
                            }
                            stage.lines[3] = reaction;
                            if (result == 0) {
                                result = 1;
                            }
                            currentCounts[selectedItem][1]--;
                            affectionRuYue += (currentCounts[selectedItem][2] * result);
                            message = "好感增加了 " + (currentCounts[selectedItem][2] * result) + " 点";
                            dialogMode = 0;
                        }
                    }
                    break;
                case -10: {
                    // Buying at the random-event place: money is checked against the row's price
                    // (column 0), and a purchase adds one to the count and closes the list.
                    // Without enough money the list stays open with a message.
                    if (dialogMode == 2) { // 购买
                        if (money < currentCounts[selectedItem][0]) {
                            message = "钱不够";
                        } else {
                            currentCounts[selectedItem][1]++;
                            money -= currentCounts[selectedItem][0];
                            message = "数量+1";
                            if (currentStage == -10) {
                                dialogMode = 0;
                            }
                        }
                        showMessage = true;
                        lastKey = 0;
                    } else if (dialogMode == 1) { //提问
                        // Option 0 opens the list, option 1 goes on without buying.
                        if (selectedOption == 0) {
                            dialogMode = 2;
                            eventIndex++;
                            lastKey = 0;
                        }
                        if (selectedOption == 1) {
                            dialogMode = 0;
                            eventIndex++;
                        }
                    }
                }
                break;
                // Dice game. Step 0 with option 0 rolls and moves to betting. Step 1 turns the
                // cursor into a bet of 100, 500, 1000, 5000 or 10000 and takes it if affordable.
                // Step 2 pays double when the guess matches.
                case -9: { //赌桌
                    if (gamblingStep == 0) {//投掷骰子,掷
                        dialogMode = 0;
                        eventIndex++;
                        if (selectedOption == 0) {
                            diceA = Math.abs(random.nextInt()) % 6 + 1;
                            diceB = Math.abs(random.nextInt()) % 6 + 1;
                            diceC = Math.abs(random.nextInt()) % 6 + 1;
                            gamblingStep = 1;
                        }
                    } else if (gamblingStep == 1) { //等待筹码
                        switch (selectedOption) {
                            case 0:
                                gamblingBet = 100;
                                break;
                            case 1:
                                gamblingBet = 500;
                                break;
                            case 2:
                                gamblingBet = 1000;
                                break;
                            case 3:
                                gamblingBet = 5000;
                                break;
                            case 4:
                                gamblingBet = 10000;
                                break;
                        }
                        // When the bet cannot be paid the step stays at 1 and only the message
                        // shows. In both cases the cursor goes back to the first bet.
                        if (money < gamblingBet) {
                            showMessage = true;
                            message = "钱不够！";
                        } else {
                            money -= gamblingBet;
                            gamblingStep = 2;
                            dialogMode = 0;
                            eventIndex++;
                        }
                        selectedOption = 0;
                    } else if (gamblingStep == 2) { // 猜大小
                        // The guess is compared with 0 for a total above 9 and 1 otherwise, e.g.
                        // dice 6, 2, 3 total 11, so option 0 wins.
                        if (selectedOption ==
                                (((diceA + diceB + diceC) > 9) ? 0 : 1)) {
                            money += 2 * gamblingBet;
                        }
                        dialogMode = 0;
                        eventIndex++;
                    }
                    // The script is built a second time, after gamblingStep has changed.
                    try {
                        stage = null;
                        stage = loader.buildDialogue(currentStage);
                    } catch (Exception ex) {
                        System.out.println("hapened error when getting StageInfo!!!!!!!!");
                        System.out.println("specialEvent = " + specialEvent +
                                " gameflownum =" + gameFlow +
                                " stageSelectednum =" +
                                selectedOption + " randomnum = " +
                                randomOutcome + " randomnum1 = " +
                                randomEvent);
                    }
                }
                break;
                case -8: {
                    // Option 0 costs 100 and opens the affection box (mode 4); with less than 100
                    // it jumps to the script's last line with a message. Option 1 goes on.
                    if (dialogMode == 1) { //提问
                        if (selectedOption == 0) {
                            eventIndex++;
                            showMessage = true;
                            if (money < 100) {
                                dialogMode = 0;
                                // lineCount - 1 is the last line, so the next page press closes
                                // the dialogue.
                                eventIndex = stage.lineCount - 1;
                                message = "钱不够！";
                            } else {
                                dialogMode = 4;
                                money -= 100;
                                message = "金钱减少100";
                            }
                        } else if (selectedOption == 1) {
                            eventIndex++;
                            dialogMode = 0;
                        }
                    } else if (dialogMode == 4) {
                        dialogMode = 0;
                    }
                }
                break;
                // Option 1 needs at least one of row 16 in stock; without it only a message shows
                // and the choice stays open. Otherwise the result depends on randomEvent from the
                // start of the dialogue, and randomOutcome is rolled again in 0-3.
                case -7: { //寻宝图
                    if ((selectedOption == 1) &&
                            (itemTable[16][1] == 0)) {
                        showMessage = true;
                        message = "没买藏宝图，只有去散步了。";
                    } else {
                        dialogMode = 0;
                        eventIndex++;
                        randomOutcome = Math.abs(random.nextInt()) % 4;
                        if (selectedOption == 0) {
                            // Option 0 changes strength or money by 20 or 100 according to
                            // randomEvent 0-3, clamping losses at 0.
                            switch (randomEvent) {
                                case 0:
                                    strength += 20;
                                    break;
                                case 1:
                                    strength -= 20;
                                    if (strength < 0) {
                                        strength = 0;
                                    }
                                    break;
                                case 2:
                                    money += 100;
                                    break;
                                case 3:
                                    money -= 100;
                                    if (money < 0) {
                                        money = 0;
                                    }
                                    break;
                            }
                        }
                        // Option 1 uses up one of row 16 and pays 500, 1000 or 3000 for
                        // randomEvent 0-2. For 3 it pays nothing.
                        if (selectedOption == 1) {
                            itemTable[16][1]--;
                            switch (randomEvent) {
                                case 0:
                                    money += 500;
                                    break;
                                case 1:
                                    money += 1000;
                                    break;
                                case 2:
                                    money += 3000;
                                    break;
                            }
                        }
                    }
                }
                break;
                case -6:
                    // Shop with rows 4-15: option 0 opens the list, option 1 goes on. Buying adds
                    // one per confirm and leaves the list open, so several can be bought in a row.
                    if (dialogMode == 1) { //提问
                        if (selectedOption == 0) {
                            dialogMode = 2;
                            eventIndex++;
                            lastKey = 0;
                        } else if (selectedOption == 1) {
                            dialogMode = 0;
                            eventIndex++;
                        }
                    } else if (dialogMode == 2) { // shop stuff
                        if (money < currentCounts[selectedItem][0]) {
                            message = "钱不够";
                        } else {
                            currentCounts[selectedItem][1]++;
                            money -= currentCounts[selectedItem][0];
                            message = "数量+1";
                        }
                        showMessage = true;
                        lastKey = 0;
                    }
                    break;
                case -5:
                    // Three paths: mode 2 buys from rows 0-2, mode 3 gives gifts from rows 4-15
                    // with reactions at place index 3, and mode 1 takes the choice.
                    if (dialogMode == 2) { // shop stuff
                        if (money < currentCounts[selectedItem][0]) {
                            message = "钱不够";
                        } else {
                            currentCounts[selectedItem][1]++;
                            money -= currentCounts[selectedItem][0];
                            message = "数量 +1";
                        }
                        showMessage = true;
                        lastKey = 0;
                    } else if (dialogMode == 3) { //礼物部分
                        showMessage = true;
                        if (currentCounts[selectedItem][1] == 0) {
                            message = "无此物品";
                        } else {
                            int result = loader.getReactionType(selectedItem, 3);
                            String reaction = null;
                            switch (result) {
                                case -1:
                                    reaction = "我可以不要吗……";
                                    break;
                                case 0:
                                    reaction = "谢谢。";
                                    break;
                                case 1:
                                    reaction = "这个……谢谢了";
                                    break;
                                case 2:
                                    reaction = "你怎么知道我喜欢这个的？谢谢。";
                                    break;
                            }
                            stage.lines[3] = reaction;
                            if (result == 0) {
                                result = 1;
                            }
                            currentCounts[selectedItem][1]--;
                            affectionXiangLan += (currentCounts[selectedItem][2] * result);
                            message = "好感增加了 " + (currentCounts[selectedItem][2] * result) + " 点";
                            dialogMode = 0;
                        }
                    } else if (dialogMode == 1) { //提问
                        if (selectedOption == 0) {
                            dialogMode = 2;
                            eventIndex++;
                            lastKey = 0;
                            // Place -5 sets its own lists here because loadItemLists has no case
                            // for it. Choice 0 opens rows 0-2, and the gift list opens rows 4-15.
                            currentItems = new String[]{itemNames[0],
                                        itemNames[1],
                                        itemNames[2]};
                            currentCounts = new int[][]{itemTable[0],
                                        itemTable[1],
                                        itemTable[2]};
                        }
                        // Option 1 before flow 4 is paid work: literacy +1, strength -10 clamped
                        // at 0, and 300 or 200 money by randomOutcome.
                        if (selectedOption == 1) {
                            if (gameFlow <= 3) {
                                showMessage = true;
                                literacy++;
                                strength -= 10;
                                strength = Math.max(strength, 0);
                                if (randomOutcome == 0) {
                                    money += 300;
                                    message = "金钱增加 300，文才增加 1，体力下降10";
                                } else {
                                    money += 200;
                                    message = "金钱增加 200，文才增加 1，体力下降10";
                                }
                                dialogMode = 0;
                                eventIndex++;
                            } else {
                                // From flow 4, affection 100 or more with flow 6 or more skips the
                                // gift list. Ending flow 8 is set only with martial 50 or more and
                                // literacy 70 or more.
                                if ((affectionXiangLan >= 100) &&
                                        (gameFlow >= 6)) {
                                    if ((martial >= 50) && (literacy >= 70)) {
                                        gameFlow = 8;
                                    }
                                    dialogMode = 0;
                                    eventIndex++;
                                } else {
                                    dialogMode = 3;
                                    eventIndex++;
                                    currentItems = new String[]{itemNames[4],
                                                itemNames[5],
                                                itemNames[6],
                                                itemNames[7],
                                                itemNames[8],
                                                itemNames[9],
                                                itemNames[10],
                                                itemNames[11],
                                                itemNames[12],
                                                itemNames[13],
                                                itemNames[14],
                                                itemNames[15]};
                                    currentCounts = new int[][]{itemTable[4],
                                                itemTable[5],
                                                itemTable[6],
                                                itemTable[7],
                                                itemTable[8],
                                                itemTable[9],
                                                itemTable[10],
                                                itemTable[11],
                                                itemTable[12],
                                                itemTable[13],
                                                itemTable[14],
                                                itemTable[15]};
                                }
                            }
                        }
                    }
                    break;
                // Option 0 is work: 100 money (200 when randomOutcome is 0), strength -10 and
                // martial +1. Option 1 buys a building. It sets the flow but takes no money;
                // keyPressed takes the price when the matching script line is reached.
                case -4: {
                    if (dialogMode == 1) { //提问
                        if (selectedOption == 0) {
                            showMessage = true;
                            dialogMode = 0;
                            eventIndex++;
                            money += 100;
                            strength -= 10;
                            if (strength < 0) {
                                strength = 0;
                            }
                            martial++;
                            message = "金钱＋100，体力－10，武功＋1";
                            if (randomOutcome == 0) {
                                money += 100;
                                message = "金钱＋200，体力－10，武功＋1";
                            }
                        } else if (selectedOption == 1) {
                            // Below flow 3 the first building needs 3000 and sets flow 3. Flows
                            // 3-5 need 5000 and set flow 5. With too little money only the message
                            // is set, and the dialogue moves on.
                            if (gameFlow < 3) {
                                if (money < 3000) {
                                    message = "钱不够！";
                                } else {
                                    gameFlow = 3;
                                }
                            } else if (gameFlow < 6) {
                                if (money < 5000) {
                                    message = "钱不够！";
                                } else {
                                    gameFlow = 5;
                                }
                            }
                            dialogMode = 0;
                            eventIndex++;
                        }
                    }
                }
                break;
                case -3:
                    // Before flow 5 this place ignores confirms.
                    if (gameFlow < 5) {
                        break;
                    }
                    if (dialogMode == 1) {
                        eventIndex++;
                        if (selectedOption == 0) {
                            // Option 0 shows the affection box only with at least one of row 17 in
                            // stock, and does not use it up.
                            if (itemTable[17][1] >= 1) {
                                dialogMode = 4;
                            } else {
                                showMessage = true;
                                message = "没有水晶球！";
                                dialogMode = 0;
                            }
                        } else if (selectedOption == 1) {
                            // Option 1 adds randomEvent, 0-3, to both literacy and martial for 10
                            // strength.
                            showMessage = true;
                            strength -= 10;
                            if (strength < 0) {
                                strength = 0;
                            }
                            literacy += randomEvent;
                            martial += randomEvent;
                            message = "文才 ＋" + randomEvent + "  武功 ＋" + randomEvent;
                            dialogMode = 0;
                        }
                    } else if (dialogMode == 4) {
                        dialogMode = 0;
                    }
                    break;
                case -2: {
                    // Before flow 3 this place ignores confirms.
                    if (gameFlow < 3) {
                        break;
                    }
                    if (dialogMode == 1) { //提问
                        if (selectedOption == 0) {
                            System.out.println("date = " + dayCount + "   olddate =  " + oldDayCount);
                            // Option 0 on the same day as oldDayCount costs 5 affection. Otherwise
                            // it pays 300 per day since then, e.g. 3 days give 900.
                            if (dayCount == oldDayCount) {
                                affectionXiaoCui -= 5;
                                message = "小翠好感 -5";
                            } else {
                                money += (dayCount - oldDayCount) * 300;
                                message = "获得金钱" + (dayCount - oldDayCount) * 300;
                            }
                            showMessage = true;
                            eventIndex++;
                            dialogMode = 0;
                        } else if (selectedOption == 1) { //送礼
                            // With affection 100 or more and flow 6 or more, the gift list is
                            // skipped. Ending flow 7 is set only with 10000 money or more.
                            if ((affectionXiaoCui >= 100) && (gameFlow >= 6)) {
                                if (money >= 10000) {
                                    gameFlow = 7;
                                }
                                dialogMode = 0;
                            } else {
                                dialogMode = 2;
                            }
                            eventIndex++;
                            lastKey = 0;
                        }
                    } else if (dialogMode == 2) {
                        showMessage = true;
                        if (currentCounts[selectedItem][1] == 0) {
                            message = "无此物品";
                        } else { //礼物
                            int result = loader.getReactionType(selectedItem, 1);
                            String reaction = null;
                            switch (result) {
                                case -1:
                                    reaction = "我不喜欢这种东西……";
                                    break;
                                case 0:
                                    reaction = "给我的？谢谢。";
                                    break;
                                case 1:
                                    reaction = "这个很贵吧？谢谢，真有点不敢收……";
                                    break;
                                case 2:
                                    reaction = "哇！是这个！我想了好久呢！谢谢了！";
                                    break;
                            }
                            stage.lines[3] = reaction;
                            if (result == 0) {
                                result = 1;
                            }
                            currentCounts[selectedItem][1]--;
                            affectionXiaoCui += (currentCounts[selectedItem][2] * result);
                            message = "好感增加了 " + (currentCounts[selectedItem][2] * result) + " 点";
                            dialogMode = 0;
                        }
                    }
                }
                break;
                case -1:
                    // Using an item at home. Here selectedItem is also the itemTable row.
                    if (dialogMode == 2) {  //使用物品
                        showMessage = true;
                        // selectedItem is a itemTable row here because place -1 lists the whole
                        // table.
                        if (currentCounts[selectedItem][1] > 0) {
                            // Row 22 adds one to each of rows 0-21 and then sets row 17 to exactly
                            // 1, so it never holds more than one after this use.
                            if (selectedItem == 22) { //书籍
                                currentCounts[selectedItem][1]--;
                                for (int i = 0; i < 22; i++) {
                                    currentCounts[i][1]++;
                                }
                                currentCounts[17][1] = 1;
                                message = "其他所有物品+1";
                            } else if ((selectedItem == 18) || (selectedItem == 19)) { // 加文才
                                literacy += currentCounts[selectedItem][2];
                                message = "文才增加了" + currentCounts[selectedItem][2] + " 点";
                                currentCounts[selectedItem][1]--;
                            } else if ((selectedItem == 20) || (selectedItem == 21)) { // 技能
                                martial += currentCounts[selectedItem][2];
                                message = "武功增加了" + currentCounts[selectedItem][2] + " 点";
                                currentCounts[selectedItem][1]--;
                            } else if (selectedItem <= 3) { // 吃
                                // Rows 0-3 change strength by their effect, e.g. row 0 adds 50 and
                                // row 3 subtracts 99. No upper clamp is applied here.
                                currentCounts[selectedItem][1]--;
                                strength += currentCounts[selectedItem][2];
                                message = "体力增加了" + currentCounts[selectedItem][2] + " 点";
                            } else {
                                message = "无法使用";
                            }
                        } else {
                            message = "无此物品";
                        }
                        lastKey = 0;
                    } else if (dialogMode == 1) { //提问
                        if (selectedOption == 0) { //物品
                            dialogMode = 2;
                            eventIndex++;
                            lastKey = 0;
                        }
                        // Resting adds 50 strength, capped at 100, and sets mode 5, which the run
                        // loop treats as the end of the day.
                        if (selectedOption == 1) { //休息
                            dialogMode = 5;
                            strength += 50;
                            if (strength > 100) {
                                strength = 100;
                            }
                            eventIndex++;
                        }
                    }
                    break;
            }
        }
        // Back closes a list or box by jumping eventIndex 100 lines on, which the run loop sees as
        // past the end. In plain mode 0 or 1, back does nothing here.
        if (lastKey == keyBack) { //退出
            if ((dialogMode == 2) || (dialogMode == 3) || (dialogMode == 4)) {
                dialogMode = 0;
                eventIndex += 100;
            }
            // At the dice game, backing out while choosing a bet also closes the dialogue and
            // resets the step.
            switch (currentStage) {
                case -9: { //赌桌
                    if (gamblingStep == 1) {
                        eventIndex += 100;
                        gamblingStep = 0;
                        dialogMode = 0;
                    }
                }
                break;
            }
        }
        // The key is used up whatever it was, so the run loop never sees it.
        lastKey = 0;
    }

    /**
     * Works in two steps: it releases what the state being left (gameState) held, then prepares
     * the new state, then records previousState. Clearing lastKey and stateTicks first makes the
     * new state start with no pending key and its pass count at 0.
     */
    public void setState(int state) {
        lastKey = 0;
        stateTicks = 0;
        switch (gameState) { // 释放状态资源
            case stateSplash:
                splashImage = null;
                break;
            case stateLogo:
                logoImage = null;
                break;
            case stateTitle:
                titleImage = null;
                break;
            case stateMap:
                messageTimer = 0;
                showMessage = false;
                break;
            // Leaving a dialogue clears every per-dialogue field and puts back the map offset from
            // before the entering step. After place -10 the event cell is emptied, so the event
            // happens once.
            case stateDialog:
                if (currentStage == -10) { //清除随机事件格
                    walkGrid[eventCellKey / 100][eventCellKey % 100] = 0;
                }
                gamblingStep = 0;
                mapOffsetX = savedOffsetX;
                mapOffsetY = savedOffsetY;
                eventIndex = 0;
                selectedItem = 0;
                showMessage = false;
                dialogMode = 0;
                message = null;
                // dayPhase is cleared here as well, so a day transition that follows a dialogue
                // starts from phase 0.
                dayPhase = 0;
                selectedOption = 0;
                currentStage = 0;
                break;
            case stateDayTransition:
                dayPhase = 0;
                break;
        }
        switch (state) { // 更改状态
            case stateSplash:
                splashImage = loader.loadImage("first");
                break;
            case stateLogo:
                logoImage = loader.loadImage("logo");
                break;
            case stateTitle:
                titleImage = loader.loadImage("logo1");
                break;
            case stateStoryScreen:
                gameState = stateStoryScreen;
                break;
            // The pause menu frees the map images; returning to the map loads them again during
            // its first 5 passes.
            case statePauseMenu:
                releaseImages();
                break;
            case stateDialog:
                // The special flag is set before the roll and the build, so the new script is
                // built after this visit's flag is decided.
                this.updateSpecialFlags();
                // One roll sets both values. For example roll 15 gives randomOutcome 1 and
                // randomEvent 1, roll 25 gives 2 and 2, and roll 35 gives 2 and 3.
                int roll = Math.abs(random.nextInt()) % 40;
                if (roll < 12) {
                    randomOutcome = 0;
                } else if (roll < 24) {
                    randomOutcome = 1;
                } else {
                    randomOutcome = 2;
                }
                if (roll < 10) {
                    randomEvent = 0;
                } else if (roll < 20) {
                    randomEvent = 1;
                } else if (roll < 30) {
                    randomEvent = 2;
                } else {
                    randomEvent = 3;
                }
                // If the build fails, stage stays null and the page indexes keep their old values;
                // paint and run skip the dialogue.
                try {
                    stage = null;
                    stage = loader.buildDialogue(currentStage);
                    textPage = 0;
                    eventIndex = 0;
                } catch (Exception ex) {
                    System.out.println("hapened error when getting StageInfo!!!!!!!!");
                    System.out.println("specialEvent = " + specialEvent +
                            " gameflownum =" + gameFlow +
                            " stageSelectednum =" +
                            selectedOption + " randomnum = " +
                            randomOutcome + " randomnum1 = " +
                            randomEvent);
                }
                break;
        }
        // previousState is what the Back handling of stateHelp, stateInfo and stateStatus returns
        // to.
        previousState = gameState; // 记录前一状态
        gameState = state; // 到当前状态|gameState|
    }

    /**
     * Drops the tile strips, player frames, place image and board, then asks for garbage
     * collection. The two cursor images loaded in the constructor are kept.
     */
    public void releaseImages() { //状态频繁释放以管理内存
        cityDownFrames = null;
        cityDownFrames2 = null;
        cityUpFrames = null;
        personFrames = null;
        placeImage = null;
        boardImage = null;
        System.gc();
    }

    /**
     * Puts back the start values of a new game, including gameState. Cells changed by flows 3 and
     * 5 get fixed tile ids and walkable 0 again, and every item count goes to 0.
     */
    public void resetGame() {
        // method resets everything for a new game
        money = 200;
        strength = 100;
        literacy = 10;
        martial = 10;
        affectionXiaoCui = 10;
        affectionRuYue = 10;
        affectionWuShuang = 10;
        affectionXiangLan = 10;
        // A new array replaces the old flags, so the five first-visit events come back.
        unlockFlags = new byte[]{1, 1, 1, 1, 1};
        gameState = stateNone; //使用开机画面
        currentStage = -1;
        gameFlow = 0;
        dayCount = 1;
        eventCounter = 0;
        keyHeld = false;
        mapOffsetX = 0;
        mapOffsetY = 0;
        savedOffsetX = mapOffsetX;
        savedOffsetY = mapOffsetY;
        playerScreenX = 40;
        playerScreenY = 72;
        facing = 2;
        walkStep = 0;
        // Only counts are kept in itemTable; prices and effects stay fixed.
        for (int i = 0; i < itemTable.length; i++) {
            itemTable[i][1] = 0; // 清空物品数量
        }
        eventIndex = 0;
        selectedItem = 0;
        itemScroll = 0;
        selectedOption = 0;
        textScroll = 0;
        textPage = 0;
        dialogMode = 0;
        gamblingStep = 0;
        showMessage = false;
        messageTimer = 0;
        lastCellValue = 0;
        dayPhase = 0;
        walkGrid[eventCellKey / 100][eventCellKey % 100] = 0; // 清除随机事件格
        eventCellKey = 0;
        diceA = 0;
        diceB = 0;
        diceC = 0;
        // These are the cells that the day transition turns into buildings for flows 3 and 5.
        floorTiles[5][1] = 111;
        walkGrid[5][1] = 0;
        floorTiles[5][2] = 56;
        walkGrid[5][2] = 0;
        floorTiles[6][1] = 13;
        walkGrid[6][1] = 0;
        floorTiles[6][2] = 111;
        walkGrid[6][2] = 0;
        floorTiles[1][4] = 27;
        walkGrid[1][4] = 0;
        floorTiles[1][5] = 56;
        walkGrid[1][5] = 0;
        floorTiles[1][6] = 56;
        walkGrid[1][6] = 0;
        floorTiles[2][4] = 56;
        walkGrid[2][4] = 0;
        floorTiles[2][5] = 56;
        walkGrid[2][5] = 0;
        floorTiles[2][6] = 56;
        walkGrid[2][6] = 0;
    }

    /**
     * Reads record 1 in exactly the order saveGame wrote it. If the read fails, e.g. because open
     * with create false finds no store, the fields already read keep their new values and
     * setState(gameState) enters the current state again.
     */
    public void loadGame() {
        try {
            recordStore = RecordStore.openRecordStore("ZW_2",
                    false);
            byte data[] = recordStore.getRecord(1);
            ByteArrayInputStream record =
                    new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(record);
            specialEvent = input.readBoolean();
            money = input.readInt();
            strength = input.readInt();
            literacy = input.readInt();
            martial = input.readInt();
            affectionXiaoCui = input.readInt();
            affectionRuYue = input.readInt();
            affectionWuShuang = input.readInt();
            affectionXiangLan = input.readInt();
            // Reads as many bytes as unlockFlags holds, five, matching what saveGame wrote.
            for (int i = 0; i < unlockFlags.length; i++) {
                unlockFlags[i] = input.readByte();
            }
            dayPhase = input.readInt();
            dayCount = input.readInt();
            oldDayCount = input.readInt();
            playerScreenX = input.readInt();
            playerScreenY = input.readInt();
            mapOffsetX = input.readInt();
            mapOffsetY = input.readInt();
            gameFlow = input.readInt();
            // gameState is set straight from the record, not through setState. The caller then
            // calls setState(gameState) to run the exit and entry steps.
            gameState = input.readInt();
            for (int ct = 0; ct < itemTable.length; ct++) {
                itemTable[ct][1] = input.readInt();
            }
        } catch (Exception ex) {
            // setState is called before the trace is printed, and the store is closed in finally.
            setState(gameState);
            ex.printStackTrace();
        } finally {
            closeRecordStore();
        }
    }

    /**
     * The record layout must match loadGame field for field. It is one boolean, eight ints of
     * stats, five flag bytes, nine ints of days, position and flow, then 23 counts: 1 + 32 + 5 +
     * 36 + 92 = 166 bytes.
     */
    public void saveGame() {
        try {
            // Opens the store with create true, so the first save also creates it.
            recordStore = RecordStore.openRecordStore("ZW_2",
                    true);
            ByteArrayOutputStream record = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(record);
            output.writeBoolean(specialEvent);
            output.writeInt(money);
            output.writeInt(strength);
            output.writeInt(literacy);
            output.writeInt(martial);
            output.writeInt(affectionXiaoCui);
            output.writeInt(affectionRuYue);
            output.writeInt(affectionWuShuang);
            output.writeInt(affectionXiangLan);
            for (int i = 0; i < unlockFlags.length; i++) {
                output.write(unlockFlags[i]);
            }
            output.writeInt(dayPhase);
            output.writeInt(dayCount);
            output.writeInt(oldDayCount);
            output.writeInt(playerScreenX);
            output.writeInt(playerScreenY);
            output.writeInt(mapOffsetX);
            output.writeInt(mapOffsetY);
            output.writeInt(gameFlow);
            output.writeInt(gameState);
            for (int ct = 0; ct < itemTable.length; ct++) {
                output.writeInt(itemTable[ct][1]);
            }
            byte data[] = record.toByteArray();
            // When written only here, the store holds at most this one record. Its id is 1, the
            // first id addRecord gives in a new store, and that is the id loadGame reads.
            if (recordStore.getNumRecords() != 0) { // 已有记录时覆盖
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                recordStore.addRecord(data, 0, data.length);
            }
            // The bytes were already copied by toByteArray, so closing the streams only releases
            // them.
            output.close();
            record.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeRecordStore();
        }
    }

    /**
     * Closes the store that loadGame or saveGame opened, also when reading or writing it failed.
     */
    private void closeRecordStore() {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            recordStore = null;
        }
    }

    /**
     * Runs on the event thread. It stores the key and its game action for the run loop, then
     * handles menu moves, help scrolling, the start of walking and dialogue paging directly, and
     * passes every dialogue key to updateStageEvent.
     */
    public void keyPressed(int keyCode) {
        lastKey = keyCode;
        lastGameAction = getGameAction(keyCode);
        switch (gameState) {
            // Any key leaves the title screen.
            case stateTitle:
                setState(stateMainMenu);
                break;
            case stateMainMenu:
                // Up and down wrap: up from the first item goes to the last, and down from the
                // last goes to the first.
                if (lastGameAction == UP) {
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = menuItems.length - 1;
                    }
                }
                if (lastGameAction == DOWN) {
                    menuIndex++;
                    if (menuIndex > (menuItems.length - 1)) {
                        menuIndex = 0;
                    }
                }
                // Left soft key, fire or 5 confirm the item under menuIndex.
                if ((keyCode == keySoftLeft) || (keyCode == keyFire) ||
                        (keyCode == KEY_NUM5)) {
                    switch (menuIndex) {
                        case 0:
                            setState(stateStoryScreen);
                            break;
                        case 1: {
                            this.loadGame();
                            // loadGame restores the record written at dayPhase 10 of the day
                            // transition, so the loaded gameState is stateDayTransition.
                            // setState(gameState) below then runs the stateDayTransition cleanup,
                            // which resets dayPhase to 0. The transition replays and adds a day
                            // again at phase 3, so one day is taken off here first. The day count
                            // never drops below 1.
                            dayCount = Math.max(--dayCount, 1);
                            // Flows 3 and 4 get the building at rows 5-6, with the door to place
                            // -2. Flow 5 and later also get the one at rows 1-2, with the door to
                            // place -3.
                            if ((gameFlow >= 3) && (gameFlow < 5)) {
                                floorTiles[5][1] = 90;
                                walkGrid[5][1] = 1;
                                floorTiles[5][2] = 91;
                                walkGrid[5][2] = 1;
                                floorTiles[6][1] = 104;
                                walkGrid[6][1] = -2;
                                floorTiles[6][2] = 105;
                                walkGrid[6][2] = 1;
                            } else if (gameFlow >= 5) {
                                floorTiles[5][1] = 90;
                                walkGrid[5][1] = 1;
                                floorTiles[5][2] = 91;
                                walkGrid[5][2] = 1;
                                floorTiles[6][1] = 104;
                                walkGrid[6][1] = -2;
                                floorTiles[6][2] = 105;
                                walkGrid[6][2] = 1;
                                floorTiles[1][4] = 7;
                                walkGrid[1][4] = 1;
                                floorTiles[1][5] = 8;
                                walkGrid[1][5] = 1;
                                floorTiles[1][6] = 9;
                                walkGrid[1][6] = 1;
                                floorTiles[2][4] = 21;
                                walkGrid[2][4] = 1;
                                floorTiles[2][5] = 22;
                                walkGrid[2][5] = -3;
                                floorTiles[2][6] = 23;
                                walkGrid[2][6] = 1;
                            }
                            setState(gameState);
                        }
                        break;
                        case 2:
                            setState(stateHelp);
                            break;
                        case 3:
                            setState(stateInfo);
                            break;
                        case 4:
                            setState(stateQuit);
                            break;
                    }
                }
                break;
            case stateHelp:
                // Up scrolls back 20 px, never above the top. Down scrolls on by 20 px, and
                // drawTextPage clamps the far end.
                if (lastGameAction == UP) {
                    textScroll += 20;
                    if (textScroll > 0) {
                        textScroll = 0;
                    }
                }
                if (lastGameAction == DOWN) {
                    textScroll -= 20;
                }
                if (keyCode == keyBack) {
                    textScroll = 0;
                    setState(previousState);
                }
                break;
            case stateInfo:
                if (keyCode == keyBack) {
                    textScroll = 0;
                    setState(previousState);
                }
                break;
            case statePauseMenu:
                if (lastGameAction == UP) {
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = pauseItems.length - 1;
                    }
                }
                if (lastGameAction == DOWN) {
                    menuIndex++;
                    if (menuIndex > (pauseItems.length - 1)) {
                        menuIndex = 0;
                    }
                }
                if ((keyCode == keySoftLeft) || (keyCode == keyFire) ||
                        (keyCode == KEY_NUM5)) {
                    switch (menuIndex) {
                        // Setting gameState to stateStoryScreen first makes setState's cleanup
                        // switch see a state with nothing to release.
                        case 0:
                            releaseImages();
                            resetGame();
                            gameState = stateStoryScreen;
                            setState(stateStoryScreen);
                            break;
                        // Same restore as in the main menu: one day is taken off because reloading
                        // replays the day transition, and the flow-dependent map edits are redone
                        // because tiles are not saved.
                        case 1: {
                            loadGame();
                            dayCount = Math.max(--dayCount, 1);
                            if ((gameFlow >= 3) && (gameFlow
                                    <
                                    5)) {
                                floorTiles[5][1] = 90;
                                walkGrid[5][1] = 1;
                                floorTiles[5][2] = 91;
                                walkGrid[5][2] = 1;
                                floorTiles[6][1] = 104;
                                walkGrid[6][1] = -2;
                                floorTiles[6][2] = 105;
                                walkGrid[6][2] = 1;
                            } else if (gameFlow >= 5) {
                                floorTiles[5][1] = 90;
                                walkGrid[5][1] = 1;
                                floorTiles[5][2] = 91;
                                walkGrid[5][2] = 1;
                                floorTiles[6][1] = 104;
                                walkGrid[6][1] = -2;
                                floorTiles[6][2] = 105;
                                walkGrid[6][2] = 1;
                                floorTiles[1][4] = 7;
                                walkGrid[1][4] = 1;
                                floorTiles[1][5] = 8;
                                walkGrid[1][5] = 1;
                                floorTiles[1][6] = 9;
                                walkGrid[1][6] = 1;
                                floorTiles[2][4] = 21;
                                walkGrid[2][4] = 1;
                                floorTiles[2][5] = 22;
                                walkGrid[2][5] = -3;
                                floorTiles[2][6] = 23;
                                walkGrid[2][6] = 1;
                            }
                            setState(gameState);
                        }
                        break;
                        case 2:
                            setState(stateHelp);
                            break;
                        case 3:
                            setState(stateInfo);
                            break;
                        // Pause menu indexes follow pauseItems: 0 restart, 1 load, 2 help, 3 info,
                        // 4 status (stateStatus), 5 quit (stateQuit).
                        case 4:
                            setState(stateStatus);
                            break;
                        case 5:
                            setState(stateQuit);
                            break;
                    }
                }
                break;
            case stateMap:
                // Walking is ignored during the 5 loading passes.
                if (stateTicks < 5) {
                    break;
                }
                // A direction key only sets keyHeld; the step itself is taken by updatePlayer on
                // the run thread.
                if ((lastGameAction == UP) || (lastGameAction == DOWN) ||
                        (lastGameAction == LEFT) ||
                        (lastGameAction == RIGHT)) {
                    keyHeld = true;
                }
                break;
            case stateDialog:
                // Fire both turns the page here and confirms in updateStageEvent. Navigation is
                // ignored while a message is showing.
                if (((lastGameAction == UP) || (lastGameAction == DOWN) ||
                        (keyCode == keyFire)) && !showMessage) {
                    // List modes move selectedItem within the list, stopping at both ends.
                    if ((dialogMode == 2) || (dialogMode == 3)) {
                        if (lastGameAction == UP) {
                            selectedItem--;
                            if (selectedItem < 0) {
                                selectedItem = 0;
                            }
                        }
                        if (lastGameAction == DOWN) {
                            selectedItem++;
                            if (selectedItem > (currentItems.length - 1)) {
                                selectedItem = currentItems.length - 1;
                            }
                        }
                    } else if (dialogMode == 1) { //多答案
                        // The bet list has five rows and wraps at both ends.
                        if ((currentStage == -9) && (gamblingStep == 1)) {
                            dialogMode = 1;
                            if (lastGameAction == UP) {
                                selectedOption--;
                                if (selectedOption < 0) {
                                    selectedOption = 4;
                                }
                            } else if (lastGameAction == DOWN) {
                                selectedOption++;
                                if (selectedOption > 4) {
                                    selectedOption = 0;
                                }
                            }
                        } else {
                            // Two answers wrap between 0 and 1.
                            if (lastGameAction == UP) {
                                selectedOption--;
                                if (selectedOption < 0) {
                                    selectedOption = 1;
                                }
                            }
                            if (lastGameAction == DOWN) {
                                selectedOption++;
                                if (selectedOption > 1) {
                                    selectedOption = 0;
                                }
                            }
                        }
                    } else { //单答案
                        // More than two rows left: move two rows on within the same line.
                        // Otherwise the confirm moves to the next line.
                        if (((textPages - textPage) > 2) &&
                                ((keyCode == keyFire) || lastGameAction == DOWN)) {
                            textPage += 2;
                        } else {
                            if ((keyCode == keyFire) ||
                                    (lastGameAction == DOWN)) {
                                // The next line starts from its first page.
                                textPage = 0;
                                eventIndex++;
                                // During flows 3 and 5 at place -4, reaching one of two fixed
                                // lines takes the building price, 3000 or 5000, and adds three
                                // days before the transition. Only the 3000 case also sets
                                // oldDayCount.
                                if ((currentStage == -4) &&
                                        ((gameFlow == 3) ||
                                                (gameFlow == 5))) {
                                    if (stage.lines[eventIndex].equals("好，咱们马上开工,估计三天功夫就差不多了")) {
                                        money -= 3000;
                                        dayCount += 3;
                                        oldDayCount = dayCount;
                                        setState(stateDayTransition);
                                    } else if (stage.lines[eventIndex].equals("好，咱们马上就干吧,估计三天后你就可以搬进新家了。")) {
                                        money -= 5000;
                                        dayCount += 3;
                                        setState(stateDayTransition);
                                    }
                                }
                                // The +5 affection nudges apply only while specialEvent is set for
                                // this dialogue at her own place, and each moves the value out of
                                // its band.
                                if (specialEvent) {
                                    // Bands 21-24 and 61-64 are the same ones updateSpecialFlags
                                    // checks, so a visit inside a band gives +5 once per page
                                    // press, e.g. 22 becomes 27.
                                    if (((currentStage == -2) &&
                                            (((affectionXiaoCui > 20) && (affectionXiaoCui < 25)) ||
                                            ((affectionXiaoCui > 60) && (affectionXiaoCui < 65))))) {
                                        showMessage = true;
                                        message = "好感＋5";
                                        affectionXiaoCui += 5;
                                    }
                                    if (((currentStage == -5) &&
                                            (((affectionXiangLan > 20) && (affectionXiangLan < 25)) ||
                                            ((affectionXiangLan > 60) && (affectionXiangLan < 65))))) {
                                        showMessage = true;
                                        message = "好感＋5";
                                        affectionXiangLan += 5;
                                    }
                                    if (((currentStage == -11) &&
                                            (((affectionRuYue > 20) && (affectionRuYue < 25)) ||
                                            ((affectionRuYue > 60) && (affectionRuYue < 65))))) {
                                        showMessage = true;
                                        message = "好感＋5";
                                        affectionRuYue += 5;
                                    }
                                    if (((currentStage == -12) &&
                                            (((affectionWuShuang > 20) && (affectionWuShuang < 25)) ||
                                            ((affectionWuShuang > 60) && (affectionWuShuang < 65))))) {
                                        showMessage = true;
                                        message = "好感＋5";
                                        affectionWuShuang += 5;
                                    }
                                } else if ((currentStage == -2) &&
                                        (stage.lines[Math.min(eventIndex, stage.lineCount - 1)].equals("不用客气。") && gameFlow > 3)) {
                                    // Without specialEvent, reaching this fixed line at -2 after
                                    // flow 3 sets oldDayCount, so the next payout there counts
                                    // from today.
                                    oldDayCount = dayCount;
                                }
                            }
                        }
                    }
                }
                // Called after paging for every key in the dialogue state; it acts only on confirm
                // and back keys.
                updateStageEvent();
                break;
        }
    }

    /**
     * While keyHeld is set it takes one 7-px step in lastGameAction's direction, if isWalkable
     * allows the target point. Past the threshold the map scrolls, if it still can; otherwise the
     * sprite moves within the screen bounds. Then it checks the cell under the player for a place.
     */
    public void updatePlayer() {
        // The collision point in map pixels, one tile above the feet, matching the place lookup
        // after the step.
        int collision_offsetX = playerScreenX - mapOffsetX;
        int collision_offsetY = playerScreenY - mapOffsetY - 14;
        if (keyHeld) {
            // The offsets are saved before the step, so a dialogue opened by this step can undo
            // its scroll.
            savedOffsetX = mapOffsetX;
            savedOffsetY = mapOffsetY;
            if (lastGameAction == UP) {
                facing = 0;
                walkStep = nextWalkFrame();
                if (isWalkable(collision_offsetX,
                        collision_offsetY -
                                stepSize)) {
                    // Up, e.g. mapOffsetY -14 with the player at y 56, scrolls the map to -7 and
                    // leaves the player where it is. With the map at 0 the player moves instead,
                    // while its y is at least 14.
                    if ((mapOffsetY < 0) && (playerScreenY <= playerMaxY)) {
                        mapOffsetY += stepSize;
                    } else if ((playerScreenY >= tileSize)) {
                        playerScreenY -= stepSize;
                    }
                }
            }
            if (lastGameAction == DOWN) {
                facing = 2;
                walkStep = nextWalkFrame();
                if (isWalkable(collision_offsetX,
                        collision_offsetY +
                                stepSize)) {
                    // Down scrolls while the map is above -170 and the player at or below 56.
                    // Otherwise the player moves while its y is at most 112, so it can reach 119.
                    if ((mapOffsetY > -170) && (playerScreenY >= playerMaxY)) {
                        mapOffsetY -= stepSize;
                    } else if (playerScreenY <= (mapBottom + tileSize)) {
                        playerScreenY += stepSize;
                    }
                }
            }
            if (lastGameAction == LEFT) {
                facing = 3;
                walkStep = nextWalkFrame();
                if (isWalkable(collision_offsetX -
                        stepSize, collision_offsetY)) {
                    if ((mapOffsetX < -7) && (playerScreenX <= playerMaxX)) {
                        mapOffsetX += stepSize;
                    } else if (playerScreenX >= 0) {
                        playerScreenX -= stepSize;
                    }
                }
            }
            if (lastGameAction == RIGHT) {
                facing = 1;
                walkStep = nextWalkFrame();
                if (isWalkable(collision_offsetX +
                        stepSize, collision_offsetY)) {
                    // Right scrolls while the map is above -145. Otherwise the player moves while
                    // x is at most 128, since the two steps and the tile width cancel out to the
                    // canvas size.
                    if ((mapOffsetX > -145) && (playerScreenX >= playerMaxX)) {
                        mapOffsetX -= stepSize;
                    } else if (playerScreenX <= (canvasSize - stepSize -
                            stepSize + tileSize)) {
                        playerScreenX += stepSize;
                    }
                }
            }
            int walkgrid_cell_x = playerScreenX - mapOffsetX;
            int walkgrid_cell_y = playerScreenY - mapOffsetY - 14;
            // For example playerScreenX 80 with mapOffsetX -16 gives 96, column 6, and
            // playerScreenY 88 with mapOffsetY 0 gives 74, row 5.
            if ((walkGrid[walkgrid_cell_y / tileSize][walkgrid_cell_x / tileSize] < 0) &&
                    (walkGrid[walkgrid_cell_y / tileSize][walkgrid_cell_x / tileSize] !=
                            lastCellValue)) {
                currentStage = walkGrid[walkgrid_cell_y / tileSize][walkgrid_cell_x / tileSize];
                setState(stateDialog);
            }
            // Saved after every step, so leaving the door cell and coming back is needed to open
            // that place again.
            lastCellValue = walkGrid[walkgrid_cell_y / tileSize][walkgrid_cell_x / tileSize];
        }
    }

    /**
     * Turns map pixel coordinates into a cell. Outside the 20 by 20 grid it returns false. A value
     * of 1 blocks, and any other value, free, place or event, may be entered.
     */
    public boolean isWalkable(int player_x, int player_y) {
        int cell_x = player_x / tileSize;
        int cell_y = player_y / tileSize;
        // player_x is tested on its own because integer division truncates toward zero: -3/14 is
        // 0, so the cell test alone would accept x -3.
        if ((player_x < 0) || (cell_x < 0) || (cell_y < 0) || (cell_x >= 20) || (cell_y >= 20)) {
            return false;
        }
        switch (walkGrid[cell_y][cell_x]) {
            case 1: //障碍物
                return false;
            default:
                return true;
        }
    }

    /**
     * Releasing any key stops walking and shows the standing frame, column 0.
     */
    public void keyReleased(int keyCode) { //松开按键后停止行走
        keyHeld = false;
        walkStep = dirNone;
    }

    /**
     * Cycles 0, 1, 2, 3, 0 and stores the result in walkStep as well as returning it.
     */
    public int nextWalkFrame() {  //下一个行走动画帧
        walkStep = (walkStep + 1) % 4; //环绕
        return walkStep;
    }

    /**
     * Creates the shared map data on first use; later calls return the same object.
     */
    public static MapData getMapData() {
        if (mapData == null) {
            mapData = new MapData();
        }
        return mapData;
    }

    /**
     * Called once when a dialogue passes its last line. It clears the place's first-visit flag,
     * moves gameFlow on from 0 at -1, 3 at -2 and 5 at -3, and clears specialEvent. For flows 7-10
     * it enters the ending.
     */
    private void finishStage() {
        switch (currentStage) {
            case -12:
                if (unlockFlags[2] == 1) {
                    unlockFlags[2] = 0;
                }
                break;
            case -11:
                if (unlockFlags[1] == 1) {
                    unlockFlags[1] = 0;
                }
                break;
            case -5:
                if (unlockFlags[3] == 1) {
                    unlockFlags[3] = 0;
                }
                break;
            case -4:
                if (unlockFlags[4] == 1) {
                    unlockFlags[4] = 0;
                }
                break;
            case -3:
                if (gameFlow == 5) {
                    gameFlow++;
                }
                break;
            case -2:
                if (gameFlow == 3) {
                    gameFlow++;
                }
                break;
            case -1:
                if (gameFlow == 0) {
                    gameFlow++;
                }
                break;
        }
        specialEvent = false;
        // Checked after the place update, so an ending flow set by this dialogue's choice switches
        // to stateEnding right away.
        if ((gameFlow == 7) || (gameFlow == 8) || (gameFlow == 9) ||
                (gameFlow == 10)) {
            setState(stateEnding);
        }
    }

    /**
     * Sets specialEvent, and never clears it, for the place about to open. It is set on a first
     * visit, at the flow steps of -1, -2 and -3, in the affection bands 21-24 and 61-64, or when a
     * place's ending conditions hold. For example affection 22 at -2 sets it.
     */
    private void updateSpecialFlags() {
        switch (currentStage) {
            case -12:
                if (unlockFlags[2] == 1) {
                    specialEvent = true;
                } else if ((((affectionWuShuang > 20) && (affectionWuShuang < 25)) ||
                        ((affectionWuShuang > 60) && (affectionWuShuang < 65)) ||
                        ((affectionWuShuang >= 100) && (martial >= 60) && (gameFlow >= 6)))) {
                    specialEvent = true;
                }
                break;
            case -11:
                if (unlockFlags[1] == 1) {
                    specialEvent = true;
                } else if ((((affectionRuYue > 20) && (affectionRuYue < 25)) ||
                        ((affectionRuYue > 60) && (affectionRuYue < 65)) ||
                        ((affectionRuYue >= 100) && (literacy >= 60) && (gameFlow >= 6)))) {
                    specialEvent = true;
                }
                break;
            case -5:
                if (unlockFlags[3] == 1) {
                    specialEvent = true;
                } else if ((((affectionXiangLan > 20) && (affectionXiangLan < 25)) ||
                        ((affectionXiangLan > 60) && (affectionXiangLan < 65)) ||
                        ((affectionXiangLan >= 100) && (gameFlow >= 6)))) {
                    specialEvent = true;
                }
                break;
            case -4:
                if (unlockFlags[4] == 1) {
                    specialEvent = true;
                }
                break;
            case -3:
                if (gameFlow == 5) {
                    specialEvent = true;
                }
                break;
            case -2:
                if (gameFlow == 3) {
                    specialEvent = true;
                } else if ((((affectionXiaoCui > 20) && (affectionXiaoCui < 25)) ||
                        ((affectionXiaoCui > 60) && (affectionXiaoCui < 65)) ||
                        ((affectionXiaoCui >= 100) && (gameFlow >= 6)))) {
                    specialEvent = true;
                }
                break;
            case -1:
                if (gameFlow == 0) {
                    specialEvent = true;
                }
                break;
        }
    }
}
