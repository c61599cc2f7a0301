/*
 * Runs the game on a full-screen MIDP Canvas. A thread started by the constructor reads keys,
 * advances the current screen and repaints, aiming for one frame every 50 ms. gameState picks the
 * top-level screen: logo, sound prompt, intro animation, main menu, loading, world or game over.
 * worldState picks what the world screen is doing: cutscene, play, dialog pause, in-game menu,
 * shop, teleport offers or activation. Static pools of walkers, units, doors, traps, chests,
 * drops, projectiles and effect sprites are refilled for each stage from worldTable and worldMeta
 * and emptied by clearStage. Quest progress lives in hero.questStates and advances through
 * questTable when the hero talks to a walker.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import zenrevio.ARPGmidlet;

/**
 * Runnable supplies the game loop: startThread hands this canvas to a new Thread, and its run
 * method calls processInput, update, repaint and serviceRepaints in that order each frame.
 */
public final class GameCanvas extends Canvas implements Runnable {
   /**
    * Created on the first startThread call and reused afterwards; the constructor is the only
    * caller shown.
    */
   public Thread thread;
   /**
    * Set once in the constructor. paint selects it each frame, and menu layout measures string
    * widths and line heights with it.
    */
   public static Font uiFont;
   /**
    * Four key slots shared with the event thread. keyPressed writes the code into [2] (pressed)
    * and [3] (held), and keyReleased clears [3]. processInput copies [2] to [1] and [3] to [0],
    * then clears [2]. Handlers therefore read [1] as a press seen for one frame only and [0] as
    * the key still held.
    */
   public byte[] keyState = new byte[4];
   /**
    * Top-level screen, switched on by processInput, update and paint: 0 logo, 1 main menu, 2
    * world, 3 loading, 5 game over, 6 key scheme choice, 7 sound prompt, 8 intro animation. Being
    * a static byte, it is 0 before the constructor runs.
    */
   public static byte gameState;
   /**
    * State to enter when the loading screen finishes. Only changeState(2) sets it, so update
    * always reads 2 here.
    */
   public byte returnState;
   /**
    * Cleared by the exit and platform-request menus. run checks it at the start of each frame and
    * calls ARPGmidlet.quit once it is false.
    */
   public boolean running;
   /**
    * Either this flag or worldPaused makes handlePlayKey send keys to handleDialogKey, and makes
    * drawScene draw the dialog box instead of the HUD. handleDialogKey clears both when the last
    * page closes.
    */
   public boolean pausedByDialog;
   /**
    * Holds GameView.playing as it was at hideNotify, so that update restarts music on resume only
    * if it was on before.
    */
   public boolean soundOnBeforeHide = false;
   /**
    * Cleared by hideNotify and set again when key 5 is pressed. While false, update only watches
    * for that key, paint draws the pause screen and processInput dispatches nothing.
    */
   public static boolean visible;
   /**
    * Set by pauseWorld on each frame that worldState is 1 or 3, and cleared when the dialog
    * closes.
    */
   public static boolean worldPaused;
   /**
    * Shared generator; drawKeyHint takes the random green and blue parts of its hint colour from
    * it.
    */
   public static Random random = new Random();
   /**
    * Set in the constructor. Static helpers and MenuRenderer calls reach the canvas through it,
    * and getInstance returns it.
    */
   public static GameCanvas instance;
   /**
    * Effect and floating-number slots. allocSprite takes the first slot whose visible is false and
    * sets it true at once, so two requests in one frame get different slots. clearStage frees them
    * all.
    */
   public static Sprite[] sprites = new Sprite[9];
   /**
    * Door slots filled from the front by loadDoors; each slot past the last door gets step 1 and
    * active false. clearStage replaces every door with a new Creature(-1).
    */
   public static Creature[] doors = new Creature[5];
   /**
    * Trap slots. kind -1 marks a free slot for findFreeTrap, and clearStage sets every kind back
    * to -1.
    */
   public static Creature[] traps = new Creature[12];
   /**
    * Chest slots, one for each chest entry of the current worldTable row, taken in table order by
    * loadChests.
    */
   public static MapObject[] chests = new MapObject[8];
   /**
    * Ten slots shared by enemy drops (0 to 6) and spawned items (7 to 9). A slot is in use while
    * fromEvent or fromItem is set.
    */
   public static MapObject[] drops = new MapObject[10];
   /**
    * Projectile slots; finished marks a free slot. initObjectPools keeps existing ones, and
    * clearStage only marks them finished.
    */
   public static Bullet[] projectiles = new Bullet[6];
   public Hero hero = new Hero(this);
   public GameView worldController = new GameView(this);
   /**
    * Walker slots filled in table order by loadWalkers. spriteType 0 marks an empty slot for
    * update, drawing and hit tests.
    */
   public static WalkerSprite[] walkers = new WalkerSprite[8];
   /**
    * Enemy slots filled by loadUnits. unitType 0 marks an empty slot.
    */
   public static Unit[] units = new Unit[8];
   /**
    * Rebuilt every frame by buildDrawOrder as rows of {kind, pool index, anchor x, anchor y}. The
    * kinds are 1 hero, 2 walker, 3 unit, 4, 6 and 8 traps, 5 projectile and 7 chest, and drawEntry
    * dispatches on them.
    */
   public static int[][] drawOrder = new int[30][4];
   /**
    * Number of valid drawOrder rows in this frame. Rows past it hold stale data and are not read.
    */
   public int drawCount;
   /**
    * Y origin that drawEndingText passes to drawTextLines. resetGameData and showGameOver set it
    * to 192.
    */
   public int scrollY;
   /**
    * Layer for each drawOrder row, from GameView.findOccludingObject. The value 999 means the row
    * is drawn after every layer.
    */
   public static int[] sortKeys = new int[30];
   /**
    * Height in pixels of each cutscene letterbox bar. It grows by 3 per frame up to 33 and is set
    * back to 0 in play.
    */
   public int barHeight = 0;
   /**
    * Sub-state of the world screen: 0 cutscene, 1 and 3 dialog pause, 2 play, 4 in-game menu, 5
    * shop, 7 teleport offers, 99 activation. It is also set to 1, 7 and 8 on entering the main
    * menu, sound prompt and intro screens, where hideNotify and update read it.
    */
   public static byte worldState;
   /**
    * 4 shows the ending text and 6 the failure screen. Both modes leave on any key; other values
    * draw nothing.
    */
   private byte gameOverMode;
   /**
    * Counts logo frames; updateLogo moves to the sound prompt when it reaches 21.
    */
   public byte logoStep;
   /**
    * Set back to -1 each time the loading screen finishes.
    */
   public byte tipIndex = -1;
   public byte mainMenuCursor = 0;
   public byte menuCursor = 0;
   public byte introPage = 0;
   /**
    * Bag grid cursor; every grid move copies it into selectedSlot.
    */
   public byte bagCursor = 0;
   /**
    * Cursor over itemOptionTexts; selectedOption follows it on each move.
    */
   public byte itemOptionCursor = 0;
   public byte lastKey = 0;
   /**
    * Thirteen flags that resetGameData clears; nothing else here reads them.
    */
   public static byte[] flags = new byte[13];
   /**
    * Page shown on the key scheme screen: 0 chooses straight keys and 1 clears straightKeys.
    */
   public int menuPage;
   /**
    * Frame counter for updateLogo. initMainMenu resets it as well.
    */
   public int tickCounter;
   /**
    * Main menu sub-screen: 1 press any key, 2 main list (handled by MenuRenderer), 4 info, 5
    * scrolling story, 8 load failure, 9 load slot list, 10 and 12 confirms that make a platform
    * request, 11 exit confirm.
    */
   public byte menuState;
   /**
    * Cycles 0 to 5, one step per draw. Blinking prompts are drawn only while it is not 0, so they
    * disappear for one frame in six.
    */
   public byte blinkPhase;
   /**
    * Icon ids for the in-play key hints. Index 4 shows the sound state, 12 when on and 11 when
    * off, and is kept in step with menuIcons[2].
    */
   public byte[] hintIcons = {19, 20, 21, 22, 12, 13};
   /**
    * Text box {x, y, width, height} for GameView.drawParagraph, set by initMainMenu from the
    * screen size and font.
    */
   public static int[] paragraphRect = new int[4];
   /**
    * Result of the last drawParagraph call. When true, key -2 moves to the next page and the down
    * arrow is drawn.
    */
   public static boolean hasMoreText;
   public static int offerChoice;
   public static boolean showOffers;
   /**
    * Movement key scheme, chosen on the key scheme screen and toggled in options. drawKeyHint
    * warns when keys of the other scheme are held, and menuIcons[4] is 51 while it is set and 50
    * while it is clear.
    */
   public static boolean straightKeys;
   /**
    * Dropped by clearStage together with the rest of the stage data.
    */
   public static short[] cachedMap;
   public static short[][] worldTable;
   public final byte[] bulletDamage = {5, 20, 30, 40};
   /**
    * Loaded with the "sound" resource. It plays on the sound prompt and intro screens, and
    * drawRollScreen stops and releases it when the intro ends.
    */
   public static MusicPlayer sfxPlayer;
   /**
    * Loaded with the "player" resource; setBgmOn starts and stops it.
    */
   public static MusicPlayer bgmPlayer;
   /**
    * One row per stage slot, indexed by hero.slot. The static block fills it, and its columns are
    * described there.
    */
   public static short[][] worldMeta;
   /**
    * Frame counter incremented by drawLogo and drawRollScreen. drawRollScreen sets it back to 0
    * when the intro ends.
    */
   public static int splashTimer;
   /**
    * Sequence of rollLogoData row indexes, read one per frame by nextRollFrame.
    */
   private final byte[] rollFrames;
   /**
    * One row per animation frame, made of four-short parts {image, frame definition, x, y}.
    */
   private final short[][] rollLogoData;
   /**
    * Source rectangles looked up with a 1-based frame id through getFrameDef.
    */
   private final short[][] rollFrameDefs;
   /**
    * Position in rollFrames. It starts at 0 and is advanced before each read.
    */
   private int rollIndex;
   /**
    * Options offered for a bag item. Its length, 3, bounds itemOptionCursor.
    */
   public final byte[] itemOptionTexts;
   /**
    * Reset value for scrollPos. Moving a cursor puts scrollPos back to it, so the scrolling text
    * starts over.
    */
   public int scrollStart;
   public int scrollPos;
   /**
    * Bag slot that the item options, discard and place screens act on.
    */
   public int selectedSlot;
   public int selectedOption;
   /**
    * Set by bag sub-mode 9. It is true when the selected item's id lies in the range that addSlot
    * is offered.
    */
   public boolean canPlace;
   /**
    * Icons of the six in-game option entries; its length bounds optionCursor. Index 2 is the sound
    * icon (12 on, 11 off) and index 4 the key scheme icon.
    */
   public byte[] menuIcons;
   /**
    * Only its length, 4, is used here: it is the number of save and load slots, and slot n is
    * named uiText[52 + n].
    */
   public byte[] subMenuIds;
   /**
    * In-game menu screen: 1 top menu, 2 quest list, 3 options, 7 and 13 views closed with -7, 10
    * save done, 12 save slots, 14 bag, 15 return to title, 16 view closed with -7, 17 quit
    * confirm.
    */
   public static byte menuMode;
   /**
    * Bag sub-screen under menuMode 14: 5 item grid, 4 item options, 6 discard confirm, 9 place
    * item. saveGame sets it to 3 when saving fails.
    */
   public static byte subMode;
   /**
    * Number of entries under the current cursor. The bag grid sets it to the bag length and the
    * item options to the option count.
    */
   public int shopCount;
   /**
    * Story lines that menuState 5 scrolls upward, 20 pixels apart.
    */
   public static final String[] creditsLines;
   public byte menuCol;
   public byte optionCursor;
   public byte saveCursor;
   public byte questScroll;
   public byte questCursor;
   /**
    * Y of the first story line. It drops by 1 per frame from 50 and is reset once it falls below
    * -450, so one cycle takes 502 frames.
    */
   public static int creditsOffset;
   /**
    * Ten slot entries that resetGameData sets to -1; nothing here reads them.
    */
   public static byte[] unitSlots;
   public static final String[] questTexts;
   /**
    * Ending texts. Index 0 is drawn by game over mode 4 and by the main menu's press-any-key
    * screen.
    */
   public static String[] endingTexts;
   /**
    * Dialog mode. In modes 1 and 3 startDialog fills the NPC text and drawDialog shows it; other
    * modes show nothing. The constructor starts it at 1.
    */
   private int viewMode;
   /**
    * Walker whose direction handleDialogKey restores with npcFacing when the dialog closes.
    */
   private int npcIndex;
   private int npcFacing;
   /**
    * Index into GameView.dialogText of the line being shown; -1 means no dialog. startDialog fills
    * it from a walker only while it is -1.
    */
   private int npcTextIndex;
   /**
    * Dialog text ids that startDialog looks up by textIndex when no walker is talking.
    */
   public byte[] lockedTextIds;
   /**
    * Flags indexed by quest row. findStartTask sets one to 1 the first time it meets a finished
    * quest and returns -1. Later calls pass over that row and go on to the next rows.
    */
   public static byte[] counters;
   public static final byte[][] questTable;
   public static final byte[] markerRegions;
   public static final byte[][] markerParts;
   public static final byte[][] markerFrames;
   /**
    * Shop screen: 0 buy or sell choice, 6 buy grid, 8 buy confirm, 7 sell grid, 1 sell confirm, 3
    * bag full, 4 not enough coins, 5 message. drawShop and handleShopKey switch on it.
    */
   public byte shopState;
   /**
    * Grid cell copied from tradeIndex by updateShop each frame. Buying reads shopStock with it and
    * selling reads the bag.
    */
   public int shopIndex;
   /**
    * Set by updateShop for the item under the buy cursor. Both must be true for a purchase, and
    * drawItemInfo shows a message instead of the description when either is false.
    */
   public boolean levelMet;
   public boolean hasLevel;
   /**
    * textStart is the reset value of textOffset, the ticker position in drawItemInfo. Each shop
    * cursor move restarts the ticker.
    */
   public int textStart;
   public int textOffset;
   /**
    * Grid cursor shared by the buy and sell screens, moved within 0 to 25 in rows of five.
    */
   public static byte tradeIndex;
   /**
    * Buy (0) or sell (1) choice on shop screen 0, moved between 0 and 1.
    */
   public static byte tradeSub;
   /**
    * Activation screen shown at worldState 99. gotoStage switches to it for any slot other than 0
    * until activation is confirmed.
    */
   public ActivationScreen titleScreen;

   static {
      // straightKeys starts true and is set again when a scheme is picked on the key scheme
      // screen.
      showOffers = true;
      straightKeys = true;
      // Each row starts with a world id matched by findWorldIndex. Later entries are looked up by
      // range. Values 110 to 239 are doors (id minus 110), 241 up are chests (MapObject.spawned
      // index is id minus 241), and 300 up are traps (Creature.spriteData index is id minus
      // 300). Any other value is matched against the walker and unit tables. For example, 156
      // gives door 46, 245 gives spawned[4] and 340 gives spriteData[40].
      worldTable = new short[][]{{1, 110, 111, 112, 3, 4, 9, 10, 11, 241, 242, 243, 244, 245, 73, 74, 75, 156},
            {2, 113, 114, 61, 61, 61, 61, 61, 61, 61, 61, 246, 247, 248, 249, 250, 251, 252, 253, 300, 301, 302,
            340, 346},
            {3, 115, 116, 117, 61, 61, 61, 61, 61, 61, 61, 61, 256, 257, 258, 259, 260, 261, 303, 304, 305, 306,
            307, 308, 309, 310, 311, 341, 347},
            {4, 118, 119, 61, 61, 61, 61, 61, 61, 62, 62, 262, 263, 264, 265, 266}, {5, 120, 63, 63, 63, 63, 63},
            {6, 121, 122, 6}, {7, 123, 124, 64, 64, 64, 64, 64, 64, 64, 64, 267, 268, 323, 324, 325, 342, 348},
            {8, 125, 126, 64, 64, 64, 64, 64, 64, 67, 67, 269, 270, 271, 272, 273, 326, 327, 328, 329},
            {9, 127, 128, 64, 64, 64, 64, 67, 67, 67, 67, 274, 275, 276, 277}, {10, 129, 130, 1, 2, 158},
            {11, 131, 278, 279, 280}, {12, 132, 134, 65, 65, 65, 65, 65, 65},
            {13, 135, 136, 65, 65, 65, 65, 65, 65, 68, 68}, {14, 137, 138, 139, 65, 65, 65, 65, 68, 68, 68, 68},
            {15, 140, 5}, {16, 141, 142, 63, 63, 63, 63, 63, 63, 63, 63, 281, 282, 312, 313, 314, 343, 349},
            {17, 143, 144, 63, 63, 70, 70, 70, 70, 70, 70, 283, 284, 285, 315, 316, 344, 350},
            {18, 145, 146, 286, 287, 288, 289, 290, 317, 318, 319, 320, 321, 322, 61, 61, 61, 62, 62, 63, 63, 63},
            {19, 147, 148, 149, 69, 69, 69, 69, 69, 69, 69, 69, 291, 292, 293},
            {20, 150, 151, 71, 71, 71, 71, 72, 72, 72, 72, 330, 331, 332, 333, 345, 351},
            {21, 152, 153, 72, 72, 72, 72, 72, 72, 294, 295, 296, 297, 298, 299, 334, 335, 336, 337, 338, 339},
            {22, 154, 103}, {23, 155, 7, 8, 157}};
      sfxPlayer = null;
      bgmPlayer = null;
      // Columns of worldMeta: [0] level, [1] quest started on entry, [3] hero variant, [4] and [5]
      // start position, and [10] quest finished on entry. Cutscene walker ids start at [10] and
      // unit ids at [11], and -1 means none. For example, row 2 is level 22 with start (41, 460)
      // and variant 7, and it starts and finishes no quest.
      worldMeta = new short[][]{{4, 12, 6, 0, 103, 568, 421, 305, 6, 1, -1, 31, 61, 62},
            {11, -1, 11, 4, 493, 32, 138, 219, 11, 1, 5, 32, 63},
            {22, -1, 22, 7, 41, 460, 239, 352, 22, 1, -1, 64}};
      splashTimer = 0;
      // subMode starts at 5, so the bag opens on its item grid.
      subMode = 5;
      creditsLines = new String[]{"B\u1ed1i c\u1ea3nh c\u00e2u chuy\u1ec7n:", "B\u1ecb che khu\u1ea5t",
            "Tr\u00f4ng trang tr\u1ecdng v\u00e0 kh\u00e1c",
            "Th\u01b0\u1eddng xuy\u00ean h\u01a1n \u1ea3m \u0111\u1ea1m l\u00e2u \u0111\u00e0i",
            "Ban h\u00e0nh b\u1edfi \u00e2m thanh \u1ea7m \u1ea7m,", "Evil-Qu\u1ed1c Ph\u00f2ng trong Timor",
            "Qu\u1ed1c gia c\u00f3 s\u1ea3n ph\u1ea9m n\u00e0o, ch\u1edd \u0111\u1ee3i trong \u0111\u00f4i c\u00e1nh",
            "B\u1ea7u tr\u1eddi v\u1edbi kh\u1ee7ng khi\u1ebfp c\u1ee7a m\u00ecnh",
            "Spell ph\u1ea3n b\u1ed9i \u0111\u1ebf ch\u1ebf,",
            "\u0110\u00f3ng xem x\u00e9t Royal Park, 1 hoang v\u1eafng,",
            "T\u1eeb m\u1ed9t kho\u1ea3ng c\u00e1ch, hoang d\u00e3, nh\u1eefng con qu\u00e1i v\u1eadt \u1edf kh\u1eafp m\u1ecdi n\u01a1i,",
            "Ng\u01b0\u1eddi s\u1ee3 h\u00e3i c\u1ea7n CN.", "\u1ea4m \u00e1p, c\u00f3 l\u1ebd l\u00e0 vua ......",
            "Nh\u1eefng ng\u01b0\u1eddi \u0111\u1ebfn. --------", "Quy t\u1eafc c\u1ee7a tr\u00f2 ch\u01a1i",
            "H\u00ecnh b\u00ean tr\u00e1i",
            "\u0110\u1ed9ng th\u00e1i n\u00e0y ph\u00f9 h\u1ee3p c\u00f3 th\u1ec3 s\u1eed d\u1ee5ng h\u00ecnh vu\u00f4ng",
            "Ch\u00eca kh\u00f3a \u0111\u1ec3 c\u00e1c ph\u00edm ho\u1eb7c thi\u1ebft l\u1eadp,",
            "1,3,7,9, ho\u1eb7c 2,4,6,", "8 ph\u00edm. Tr\u00f2 ch\u01a1i, c\u00e1c ph\u00edm s\u1ed1",
            "5: t\u1ea5n c\u00f4ng, c\u00e1c tr\u00f2 ch\u01a1i c\u00f2n l\u1ea1i",
            "Softkey pop-up menu \u0111\u1ec3 xem",
            "N\u1ed9i dung c\u1ee7a tr\u00ecnh \u0111\u01a1n, c\u00e1c ph\u1ea7n m\u1ec1m tr\u00e1i",
            "N\u00fat \u0111\u1ec3 x\u00e1c nh\u1eadn ph\u00edm m\u1ec1m b\u00ean ph\u1ea3i \u0111\u1ec3 tr\u1edf v\u1ec1"};
      creditsOffset = 50;
      // Ten entries, all -1 at start; resetGameData restores the same values.
      unitSlots = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
      questTexts = new String[]{"Y\u00eau c\u1ea7u gi\u00fap \u0111\u1ee1",
            "Tinh ch\u1ec9nh \u0111\u00e1m m\u00e2y ch\u1ea5t \u0111\u1ed9c \u0103n m\u00f2n",
            "Ph\u00e2n ph\u1ed1i thu\u1ed1c", "H\u1ecfi v\u1ec1 tin t\u1ee9c",
            "Tinh ch\u1ec9nh c\u1ee7a Armor n\u00f3ng ch\u1ea3y", "Rescue Rafael", "Cho \u1ea3o thu\u1eadt gia",
            "\u0110\u1ec3 t\u00ecm ra ng\u01b0\u1eddi \u0111\u00e0n \u00f4ng b\u00ed \u1ea9n c\u0169",
            "T\u1ea1o Hama Blade", "\u0110\u1ec3 ti\u1ebft ki\u1ec7m vua", "", "",
            "H\u1ecfi Count Camille La M\u00e3", "T\u00ecm Rollins \u0111\u1ed1i tho\u1ea1i",
            "Alchemist \u0111\u1ed1i tho\u1ea1i \u0111\u1ec3 t\u00ecm c\u00e1c b\u1ed9 s\u01b0u t\u1eadp c\u1ee7a n\u1ecdc \u0111\u1ed9c nh\u1ec7n trong c\u00e1c s\u00f4ng b\u0103ng c\u1ee7a B\u1eafc v\u01b0\u01a1ng mi\u1ec7n",
            "\u0110\u1ed1i tho\u1ea1i v\u1edbi Camille La M\u00e3", "\u0110\u1ed1i tho\u1ea1i v\u1edbi Rollins",
            "B\u1ed9 s\u01b0u t\u1eadp c\u1ee7a t\u00e1m tim nh\u1ec7n l\u1eeda, t\u00ecm ki\u1ebfm tinh luy\u1ec7n gi\u1ea3 kim n\u00f3ng ch\u1ea3y Armor",
            "B\u1eafc v\u01b0\u01a1ng mi\u1ec7n s\u00f4ng b\u0103ng b\u1ed1n c\u00e2u chuy\u1ec7n c\u1ee9u Rafael",
            "C\u00e1i ch\u1ebft c\u1ee7a \u0111\u1ea7m l\u1ea7y b\u1ed1n l\u1edbp \u0111\u1ec3 t\u00ecm nh\u00e0 \u1ea3o thu\u1eadt",
            "\u0110\u1ed1i tho\u1ea1i v\u1edbi ng\u01b0\u1eddi cao tu\u1ed5i b\u00ed \u1ea9n",
            "Thu th\u1eadp 10 s\u1eaft, \u0111\u1ec3 t\u1ea1o ra m\u1ed9t Blade Hama",
            "V\u00e0o vi\u1ec7c ph\u00e1 h\u1ee7y \u0111\u1ec1n th\u1edd c\u1ee7a b\u1ed1n, \u0111\u1ec3 \u0111\u00e1nh b\u1ea1i Diablo.",
            "", "", "\u0110\u1ed1i tho\u1ea1i v\u1edbi Camille La M\u00e3",
            "Th\u00f4ng qua Terokkar r\u1eebng \u0111\u1ec3 t\u00ecm th\u1ea5y th\u00e0nh ph\u1ed1 c\u1ed5 x\u01b0a c\u1ee7a Rowling ngh\u0129 c\u00e1ch \u0111\u1ec3 ti\u1ebfp c\u1eadn v\u1edbi thu\u1ed1c.",
            "B\u1ed9 s\u01b0u t\u1eadp c\u1ee7a 10 B\u1eafc v\u01b0\u01a1ng mi\u1ec7n s\u00f4ng b\u0103ng s\u01b0\u01a1ng nh\u1ec7n n\u1ecdc \u0111\u1ed9c \u0111\u1ec3 \u0111i \u0111\u1ebfn tr\u01b0\u1edbc d\u00f2ng s\u00f4ng b\u0103ng gi\u1ea3 kim.",
            "\u0102n m\u00f2n \u0111\u1ed9c \u0111\u00e1m m\u00e2y g\u1eedi Goldshire Camille La M\u00e3.",
            "Th\u1ecb tr\u1ea5n c\u1ed5 c\u1ee7a Rollins s\u1ef1 t\u00e1ch bi\u1ec7t c\u1ee7a Th\u1ea7y bi\u1ebft r\u1eb1ng nhi\u1ec1u th\u00e0nh ph\u1ed1",
            "B\u1ed9 s\u01b0u t\u1eadp \u0111\u1ea7m l\u1ea7y ch\u1ebft 8 Agni nh\u1ec7n tim, t\u00ecm ki\u1ebfm tinh luy\u1ec7n gi\u1ea3 kim n\u00f3ng ch\u1ea3y Armor.",
            "Rafael \u0111\u00e3 \u0111\u01b0\u1ee3c \u0111\u00f4ng l\u1ea1nh trong c\u00e1c s\u00f4ng b\u0103ng \u1edf B\u1eafc v\u01b0\u01a1ng mi\u1ec7n b\u1ed1n t\u1ea7ng",
            "Ma thu\u00e2\u0323t b\u1ecb m\u1eafc trong m\u1ed9t g\u00f3c c\u1ee7a c\u00e1c \u0111\u1ea7m l\u1ea7y ch\u1ebft",
            "Th\u00f4ng qua c\u00e1c dungeon v\u00e0o l\u1ed1i \u0111i b\u00ed m\u1eadt c\u1ee7a s\u1ef1 ph\u00e1 h\u1ee7y \u0110\u1ec1n Th\u1edd l\u00e0 m\u1ed9t \u00f4ng gi\u00e0 b\u00ed \u1ea9n.",
            "Thu th\u1eadp 10 s\u1eaft v\u00e0o c\u00e1c dungeon \u0111\u1ebfn th\u1ecb tr\u1ea5n c\u1ed5 x\u01b0a \u0111\u1ec3 t\u1ea1o ra s\u1ef1 ph\u00e2n chia \u0111\u1ec3 t\u1ea1o ra m\u1ed9t Blade Hama",
            "Nh\u1eadp ph\u00e1 h\u1ee7y \u0111\u1ec1n th\u1edd c\u1ee7a b\u1ed1n l\u1edbp \u0111\u1ec3 \u0111\u00e1nh b\u1ea1i Diablo",
            "", "", "Count Camille La M\u00e3 trong Goldshire", "H\u01b0\u1edbng: di chuy\u1ec3n",
            "Phi\u0301m *: chuy\u1ec3n \u0111\u1ed5i ph\u00e9p thu\u1eadt t\u1ea5n c\u00f4ng",
            "H\u01b0\u1edbng b\u00ean tr\u00e1i: di chuy\u1ec3n sang tr\u00e1i",
            "H\u01b0\u1edbng b\u00ean pha\u0309i : di chuy\u1ec3n quy\u1ec1n",
            "Ph\u00edm s\u1ed1 5: t\u1ea5n c\u00f4ng", "",
            "Pop-up menu c\u1ee7a tr\u00f2 ch\u01a1i c\u00f2n l\u1ea1i softkey",
            "Xem menu, phi\u0301m m\u00ea\u0300m b\u00ean tr\u00e1i", "H\u01b0\u1edbng di chuy\u1ec3n xu\u1ed1ng"};
      endingTexts = new String[]{"Ph\u00e1 h\u1ee7y \u00e2m m\u01b0u c\u1ee7a Thi\u00ean Ch\u00faa l\u00e0 cu\u1ed1i c\u00f9ng c\u1ee7a \u0111\u1ea5t n\u01b0\u1edbc n\u00e0y l\u00e0 cu\u1ed1i c\u00f9ng h\u00f2a b\u00ecnh, c\u1ef1u ho\u00e0ng h\u00f4n l\u00e0 \u0111\u1eb9p, Rafael c\u1ee9u nh\u00e0 vua ph\u1ee5c h\u1ed3i \u0111\u1ebf ch\u1ebf, nh\u01b0ng t\u1ea5t c\u1ea3 nh\u1eefng ai bi\u1ebft nh\u1edb c\u00e1c anh h\u00f9ng b\u1ecb m\u1ea5t"};
      // Counters that findStartTask reads and sets while it scans quest rows.
      counters = new byte[7];
      // One row per quest. The row number is also the hero.questStates slot holding that quest's
      // state: 0 not started, 1 active, 2 done. The columns are [1] prerequisite checked by
      // isQuestReady, [2] condition checked by checkQuestCondition, [3] walker type that gives the
      // quest, [4] walker type that finishes it, and [5]/[6]/[7] the dialog texts for start,
      // finish and in progress.
      questTable = new byte[][]{{0, 0, 0, 6, 3, 2, 5, 3, -1, 0},
            {1, 1, 1, 3, 1, 5, 8, 6, -1, 1},
            {2, 2, 2, 1, 6, 8, 11, 9, -1, 2},
            {3, 3, 3, 6, 3, 11, 13, 12, -1, 3},
            {4, 4, 4, 3, 1, 13, 15, 14, -1, 4},
            {5, 5, 5, 1, 7, 15, 17, 16, -1, 5},
            {6, 6, 6, 3, 5, 20, 22, 21, -1, 6},
            {7, 7, 7, 5, 7, 22, 25, 23, -1, 6},
            {8, 8, 8, 7, 4, 25, 28, 26, -1, 8},
            {9, 9, 9, 4, 11, 29, 30, 29, -1, 9}};
      // These three tables are passed to effect.setSprite as the region, part and frame data
      // for the quest marker drawn over an NPC.
      markerRegions = new byte[]{48, 0, 16, 16, 80, 0, 16, 16, 64, 0, 16, 16, 32, 0, 16, 16};
      markerParts = new byte[][]{{1, 0, 0, 0}, {2, 0, 0, 0}, {3, 0, 0, 0}, {4, 0, 0, 0}};
      markerFrames = new byte[][]{{1, 1, 2, 2}, {3, 3, 3}, {4, 4, 4}};
      tradeIndex = 0;
      tradeSub = 0;
   }

   /**
    * Order matters here. Strings loads the texts first, instance is set before the first state
    * change, the pools exist before any stage loads, and startThread runs last so the loop sees
    * every field set. gameState is still 0 (not 3), so changeState(0) takes the direct path and
    * calls initLogo.
    */
   public GameCanvas() {
      this.rollFrames = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
            15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 33, 33, 33, 33, 33, 33, 33,
            33, 33, 33};
      this.rollLogoData = new short[][]{{4, 4, 13, 80, 2, 2, 64, 89, 3, 3, 116, 88}, {4, 4, 13, 80, 2, 2, 64, 97, 3, 3, 116, 91},
            {4, 4, 13, 92, 2, 2, 64, 106, 3, 3, 116, 100}, {4, 4, 13, 94, 2, 2, 64, 108, 3, 3, 116, 102},
            {4, 4, 300, 300, 2, 2, 300, 300, 3, 3, 300, 300}, {8, 8, 62, 73}, {7, 7, 67, 70}, {1, 1, 62, 72},
            {4, 4, 300, 300, 2, 2, 300, 300, 3, 3, 300, 300}, {8, 8, 62, 73}, {7, 7, 67, 70, 8, 8, 114, 73},
            {1, 1, 62, 72, 7, 7, 119, 70}, {8, 8, 10, 73, 1, 1, 114, 72}, {7, 7, 14, 70, 8, 8, 62, 73},
            {1, 1, 10, 72, 7, 7, 67, 70, 8, 8, 114, 73}, {1, 1, 62, 72, 7, 7, 119, 70},
            {8, 8, 10, 73, 1, 1, 114, 72}, {7, 7, 14, 70, 8, 8, 62, 73},
            {1, 1, 10, 72, 4, 4, 66, 94, 8, 8, 114, 73}, {4, 4, 66, 92, 7, 7, 119, 70},
            {8, 8, 10, 73, 4, 4, 66, 83, 1, 1, 114, 72}, {7, 7, 14, 70, 4, 4, 66, 79},
            {1, 1, 10, 72, 4, 4, 66, 75, 8, 8, 114, 73}, {4, 4, 66, 76, 7, 7, 119, 70},
            {6, 6, 12, 103, 4, 4, 66, 80, 1, 1, 114, 72}, {6, 6, 12, 101, 4, 4, 66, 80},
            {6, 6, 12, 92, 4, 4, 66, 80, 8, 8, 114, 73}, {6, 6, 12, 88, 4, 4, 66, 80, 7, 7, 119, 70},
            {6, 6, 12, 84, 4, 4, 66, 80, 1, 1, 114, 72}, {6, 6, 12, 83, 4, 4, 66, 80},
            {6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 102}, {6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 100},
            {6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 91}, {6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 88}};
      this.rollFrameDefs = new short[][]{{0, 0, 51, 60}, {0, 0, 49, 29}, {0, 0, 48, 29}, {0, 0, 48, 46},
            {0, 0, 46, 46}, {0, 0, 47, 30}, {0, 0, 48, 72}, {0, 0, 51, 60}};
      this.itemOptionTexts = new byte[]{6, 7, 8};
      this.scrollStart = -155;
      this.scrollPos = this.scrollStart;
      this.selectedSlot = 0;
      this.selectedOption = 0;
      this.menuIcons = new byte[]{10, 4, 12, 35, 51, 13};
      this.subMenuIds = new byte[]{36, 37, 38, 39};
      this.shopCount = 0;
      this.menuCol = 0;
      this.optionCursor = 0;
      this.saveCursor = 0;
      this.questScroll = 0;
      this.questCursor = 0;
      this.viewMode = 1;
      this.npcTextIndex = -1;
      this.lockedTextIds = new byte[]{35, 36, 37, 39, 38, 36, 40};
      this.shopState = 0;
      this.shopIndex = 0;
      this.levelMet = true;
      this.hasLevel = true;
      this.textStart = -155;
      this.textOffset = this.textStart;
      new Strings(this);
      this.titleScreen = new ActivationScreen(this);
      this.setFullScreenMode(true);
      instance = this;
      // Font.getFont(FACE_PROPORTIONAL = 64, STYLE_PLAIN = 0, SIZE_SMALL = 8).
      uiFont = Font.getFont(64, 0, 8);
      // All layout uses a fixed 240 by 320 screen, whatever size the canvas reports.
      GameView.screenWidth = 240;
      GameView.screenHeight = 320;
      this.running = true;
      visible = true;
      this.changeState((byte)0);
      this.initObjectPools();
      // Makes this canvas the screen the MIDlet's Display shows.
      Display.getDisplay(ARPGmidlet.instance).setCurrent(this);
      sfxPlayer = new MusicPlayer();
      sfxPlayer.loadMusic("sound", -1);
      bgmPlayer = new MusicPlayer();
      bgmPlayer.loadMusic("player", -1);
      // The loop starts only now, after both players and all pools exist.
      instance.startThread();
   }

   /**
    * Walkers, units, chests, drops and doors are always rebuilt. Projectiles, sprites and
    * traps are created only when missing, so a second call keeps them. A free slot is marked by
    * finished, visible false or Creature(-1).
    */
   public final void initObjectPools() {
      int i;
      for(i = 0; i < walkers.length; ++i) {
         walkers[i] = new WalkerSprite(this);
      }

      for(i = 0; i < units.length; ++i) {
         units[i] = new Unit(this);
      }

      for(i = 0; i < chests.length; ++i) {
         chests[i] = new MapObject(this);
      }

      for(i = 0; i < drops.length; ++i) {
         drops[i] = new MapObject(this);
         drops[i].fromEvent = false;
         drops[i].fromItem = false;
      }

      for(i = 0; i < doors.length; ++i) {
         doors[i] = new Creature(-1);
      }

      for(i = 0; i < projectiles.length; ++i) {
         if (projectiles[i] == null) {
            projectiles[i] = new Bullet(this);
            projectiles[i].finished = true;
         }
      }

      for(i = 0; i < sprites.length; ++i) {
         if (sprites[i] == null) {
            sprites[i] = new Sprite();
            sprites[i].visible = false;
         }
      }

      for(i = 0; i < traps.length; ++i) {
         if (traps[i] == null) {
            traps[i] = new Creature(-1);
         }
      }

      // killedFlags are cleared so a new game shows every gated trap again: addTrap shows kinds 0,
      // 4 and 5 only while their flag is 0.
      for(i = 0; i < Creature.killedFlags.length; ++i) {
         Creature.killedFlags[i] = 0;
      }

   }

   /**
    * When gameState is not 3, changeState(2) opens the loading screen and sets worldState to 2,
    * then setWorldState replaces that with the requested state. enterStage runs inside changeState
    * and therefore sees worldState 2.
    */
   public final void enterWorld(byte state) {
      if (state == 2) {
         System.currentTimeMillis();
      }

      this.changeState((byte)2);
      this.setWorldState(state);
   }

   /**
    * Only 4 and 5 do more than store the value. 7 also reaches initWorldState, which has no case
    * for it.
    */
   public final void setWorldState(byte state) {
      worldState = state;
      switch(state) {
      case 4:
      case 5:
      case 7:
         this.initWorldState(state);
         break;
      default:
         break;
      }
   }

   /**
    * On the loading screen (gameState 3) any target is entered at once after the camera update.
    * Otherwise 2 starts loading, 0, 1 and 5 to 8 are entered after their own setup, and 3, 4 and
    * other values are ignored.
    */
   public final void changeState(byte state) {
      if (gameState == 3) {
         GameView.updateCamera();
         gameState = state;
      } else {
         switch(state) {
         case 0:
         case 1:
         case 5:
         case 6:
         case 7:
         case 8:
            gameState = state;
            this.initGameState(gameState);
            return;
         case 2:
            // state 3 shows the loading screen until the world is ready
            this.returnState = state;
            gameState = 3;
            worldState = 2;
            // The loading screen waits for taskState to reach 2, so it is reset here before the
            // stage load starts.
            this.worldController.taskState = 0;
            // The old stage is released before initGameState(2) starts the new load through
            // enterStage.
            this.releaseResources();
            this.initGameState(state);
            break;
         default:
            break;
         }

      }
   }

   /**
    * 4 rebuilds the in-game menu, and 5 starts the world controller's task 5 for the shop. Other
    * states need no setup.
    */
   public final void initWorldState(int state) {
      switch(state) {
      case 4:
         this.resetToMenu();
         return;
      case 5:
         this.worldController.start(5);
         break;
      default:
         break;
      }

   }

   /**
    * 6 only resets the key scheme page; 7 and 8 need no setup, so they fall to the default.
    */
   public final void initGameState(int state) {
      switch(state) {
      case 0:
         this.initLogo();
         return;
      case 1:
         this.initMainMenu();
         return;
      case 2:
         this.enterStage(GameView.level);
         return;
      case 5:
         GameView.dialogText = null;
         GameView.loadDialogText(4);
         return;
      case 6:
         this.resetMenuPage();
         break;
      default:
         break;
      }

   }

   public final void resetMenuPage() {
      this.menuPage = 0;
   }

   /**
    * clearStage drops the stage's images and pool contents, then System.gc asks the VM to reclaim
    * them before the next load.
    */
   public final void releaseResources() {
      this.clearStage();
      System.gc();
   }

   /**
    * Thread.start throws IllegalThreadStateException on a thread that has already started, so this
    * must run only once, as the constructor does.
    */
   public final void startThread() {
      if (this.thread == null) {
         this.thread = new Thread(this);
      }

      this.thread.start();
   }

   /**
    * MIDP calls this when the canvas leaves the screen; it does nothing on the activation screen.
    * The intro screen (worldState 8) stops the sound clip, and other screens stop the background
    * music. GameView.playing is already false when the player is told its new state.
    */
   public final void hideNotify() {
      if (worldState != 99) {
         this.soundOnBeforeHide = GameView.playing;
         GameView.playing = false;
         this.hintIcons[4] = 11;
         this.menuIcons[2] = 11;
         if (worldState == 8) {
            this.setSfxOn(GameView.playing);
         } else {
            GameView.stopPlayer();
            setBgmOn(GameView.playing);
         }

         // All key slots are cleared so a key held at the moment of hiding does not act after
         // resuming.
         this.keyState[2] = 0;
         this.keyState[3] = 0;
         this.keyState[1] = 0;
         this.keyState[0] = 0;
         visible = false;
      }

   }

   /**
    * Called on the event thread. It only stores the code, and processInput acts on it in the next
    * frame. When two keys are pressed within one frame, only the later one is kept.
    */
   public final void keyPressed(int keyCode) {
      this.keyState[2] = this.keyState[3] = (byte)keyCode;
   }

   /**
    * Only the held slot is cleared. A press already stored in [2] is still handled in the next
    * frame, even after a quick release.
    */
   public final void keyReleased(int keyCode) {
      this.keyState[3] = 0;
   }

   /**
    * Takes the per-frame snapshot before any handler runs. Screens 0, 3, 5 and 8 get no key
    * handling here; game over reads the held key itself in updateGameOver.
    */
   public final void processInput() {
      this.keyState[1] = this.keyState[2];
      this.keyState[0] = this.keyState[3];
      this.keyState[2] = 0;
      if (visible) {
         switch(gameState) {
         case 0:
            return;
         case 1:
            this.handleMainMenuKey(this.keyState[1]);
            return;
         case 2:
            this.handleWorldKey(this.keyState[0], this.keyState[1]);
            return;
         case 6:
            this.handleKeySchemeKey(this.keyState[1]);
            break;
         case 7:
            // The sound prompt reads the held slot directly and then clears it with
            // keyReleased(0), so a key kept down acts only once. -7 chooses silence. -6, -5 and 5
            // choose sound and start the sound clip, and both choices go to the intro screen.
            switch(this.keyState[3]) {
            case -7:
               GameView.playing = false;
               setBgmOn(GameView.playing);
               this.changeState((byte)8);
               worldState = 8;
               break;
            case -6:
            case -5:
            case 53:
               GameView.playing = true;
               this.setSfxOn(GameView.playing);
               this.changeState((byte)8);
               worldState = 8;
               break;
            default:
               break;
            }

            this.keyReleased(0);
            return;
         default:
            break;
         }
      }

   }

   /**
    * Player errors are printed, not thrown, so a failed start or stop does not end the frame.
    */
   public final void setSfxOn(boolean on) {
      try {
         if (on) {
            sfxPlayer.startMusic();
         } else {
            sfxPlayer.stopMusic();
         }
      } catch (Exception e) {
         System.out.println(new StringBuffer("musicSet err: ").append(e).append(",off:").append(on).toString());
      }

   }

   /**
    * Confirm starts a new game with the scheme of the page shown: page 0 sets straightKeys and
    * page 1 clears it. -4 and -3 flip the page, and -7 returns to the main menu.
    */
   public final void handleKeySchemeKey(int key) {
      switch(key) {
      case -7:
         this.changeState((byte)1);
         break;
      case -6:
      case -5:
      case 53:
         if (this.menuPage == 0) {
            straightKeys = true;
         } else {
            straightKeys = false;
         }

         this.startNewGame();
         return;
      case -4:
      case -3:
         this.menuPage = this.menuPage == 0 ? 1 : 0;
         return;
      default:
         break;
      }

   }

   /**
    * Play and cutscene states get both the held and the pressed key, menus and the shop get only
    * the press, and the activation screen reads the snapshot itself.
    */
   public final void handleWorldKey(int heldKey, int pressedKey) {
      switch(worldState) {
      case 0:
      case 1:
      case 2:
      case 3:
         this.handlePlayKey(heldKey, pressedKey);
         return;
      case 4:
         this.handleGameMenuKey(pressedKey);
         return;
      case 5:
         this.handleShopKey(pressedKey);
         return;
      case 7:
         MenuRenderer.handleTeleportKey(instance);
         return;
      case 99:
         this.titleScreen.handleKey(this.keyState[1]);
         break;
      default:
         break;
      }

   }

   public final void update() {
      try {
         if (!visible) {
            // while hidden, key 5 resumes the game
            if (this.keyState[1] == 53) {
               visible = true;
               // Resuming from the in-game menu goes back to play through enterWorld(2), which
               // reloads the stage behind the loading screen.
               if (worldState == 4) {
                  this.resetMenuCursors();
                  this.enterWorld((byte)2);
               }

               // Music restarts only if it was on when the canvas was hidden. On the intro screen
               // the sound clip restarts; on any other screen the background music does.
               if (this.soundOnBeforeHide) {
                  GameView.playing = true;
                  if (worldState == 8) {
                     this.setSfxOn(GameView.playing);
                  } else {
                     bgmPlayer.startMusic();
                  }

                  this.hintIcons[4] = 12;
                  this.menuIcons[2] = 12;
                  this.soundOnBeforeHide = false;
               }
            }

            return;
         }

         switch(gameState) {
         case 0:
            this.updateLogo();
            return;
         case 1:
            return;
         case 2:
            this.updateWorld();
            return;
         case 3:
            // Loading progress rises by 3 per frame while the stage loads and by 10 per frame once
            // taskState is 2, and the screen closes when both hold. For example, a load that
            // finishes after 20 frames leaves 60, and four more frames reach 100.
            int step = 3;
            if (this.worldController.taskState == 2) {
               step = 10;
            }

            MenuRenderer.progressPercent += step;
            if (this.worldController.taskState == 2 && MenuRenderer.progressPercent >= 100) {
               // returnState is 2, and changeState on the loading screen just updates the camera
               // and sets gameState.
               this.changeState(this.returnState);
               this.tipIndex = -1;
               MenuRenderer.progressPercent = 0;
            }
            return;
         case 5:
            this.updateGameOver();
            return;
         default:
            return;
         }
      } catch (Exception e) {
         System.out.println(new StringBuffer(" update canvas err : ").append(e).toString());
      }

   }

   public final void paint(Graphics g) {
      try {
         g.setFont(uiFont);
         if (visible) {
            switch(gameState) {
            case 0:
               this.drawLogo(g);
               return;
            case 1:
               this.drawMainMenu(g);
               // Screens that set dialogText to null leave the main menu to reload text set 4 on
               // its next paint.
               if (GameView.dialogText == null) {
                  GameView.loadDialogText(4);
               }

               return;
            case 2:
               this.drawWorld(g);
               return;
            case 3:
               MenuRenderer.drawTipScreen(g, instance);
               break;
            case 5:
               this.drawGameOver(g);
               return;
            case 6:
               MenuRenderer.drawKeySchemeSelect(g, instance);
               return;
            case 7:
               this.drawSoundPrompt(g);
               return;
            case 8:
               this.drawRollScreen(g);
               return;
            default:
               break;
            }
         } else {
            // While hidden, only the two pause lines are drawn, centred, dark on the light fill.
            g.setColor(14217464);
            g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
            GameView.drawColoredText(g, GameView.uiText[40], (GameView.screenWidth - uiFont.stringWidth(GameView.uiText[40])) / 2, GameView.screenHeight / 2 - 10, 20, GameView.colorLight, GameView.colorDark);
            GameView.drawColoredText(g, GameView.uiText[41], (GameView.screenWidth - uiFont.stringWidth(GameView.uiText[41])) / 2, GameView.screenHeight / 2 + 5, 20, GameView.colorLight, GameView.colorDark);
         }
      } catch (Exception e) {
         System.out.println(new StringBuffer("paint err :").append(e).append(" state:").append(gameState).toString());
         e.printStackTrace();
      }

   }

   /**
    * The stage and the world images are released before the failure image loads. gameState is set
    * directly, bypassing changeState, so no loading screen runs, and scrollY is put back to 192.
    */
   public final void showGameOver(byte mode) {
      this.releaseResources();
      GameView.releaseImages();
      GameView.dialogText = null;
      GameView.loadDialogText(4);

      try {
         GameView.gameOverImage = Image.createImage("/other/Fail1.png");
      } catch (IOException e) {
         System.out.println(new StringBuffer(" load Fail img err:").append(e).toString());
      }

      this.scrollY = 192;
      gameState = 5;
      this.gameOverMode = mode;
   }

   /**
    * Both modes wait for any held key, then return to the main menu with a full data reset. The
    * break in mode 4 and the return in mode 6 end the same way.
    */
   public final void updateGameOver() {
      switch(this.gameOverMode) {
      case 4:
         if (this.keyState[0] != 0) {
            this.changeState((byte)1);
            worldState = 1;
            this.resetGameData();
         }
         break;
      case 6:
         if (this.keyState[0] != 0) {
            this.changeState((byte)1);
            worldState = 1;
            this.resetGameData();
            return;
         }
         break;
      default:
         break;
      }

   }

   public final void drawGameOver(Graphics g) {
      if (this.gameOverMode == 6) {
         // The title is drawn twice, first black and then white one pixel lower, which gives it a
         // dark edge. Anchor 17 is HCENTER | TOP.
         g.setColor(2039583);
         g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
         g.setColor(0);
         g.drawString("Tr\u00f2 ch\u01a1i th\u1ea5t b\u1ea1i", 120, 15, 17);
         g.setColor(16777215);
         g.drawString("Tr\u00f2 ch\u01a1i th\u1ea5t b\u1ea1i", 120, 16, 17);
         g.drawImage(GameView.gameOverImage, 120, 50, 17);
         GameView.drawColoredText(g, "Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 tho\u00e1t ra", GameView.screenWidth >> 1, GameView.screenHeight - 20, 17, GameView.colorDark, GameView.colorLight);
      } else {
         if (this.gameOverMode == 4) {
            g.setColor(0);
            g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
            MenuRenderer.resetClip(g);
            g.setColor(16777215);
            g.drawString("Sau khi ng\u00f4n ng\u1eef", GameView.screenWidth >> 1, 5, 17);
            GameView.drawTextLines(g, endingTexts[0], 30);
            // Same 0 to 5 blink cycle as the main menu, so the skip prompt disappears for one
            // frame in six.
            if (this.blinkPhase == 5) {
               this.blinkPhase = 0;
            } else {
               ++this.blinkPhase;
            }

            if (this.blinkPhase != 0) {
               GameView.drawColoredText(g, "B\u1ea5t k\u1ef3 ph\u00edm n\u00e0o \u0111\u1ec3 b\u1ecf qua", GameView.screenWidth >> 1, GameView.screenHeight - 20, 17, GameView.colorBlue, GameView.colorWhite);
            }
         }

      }
   }

   /**
    * Each frame aims for 50 ms: after the work it sleeps the rest, and a frame that took 50 ms or
    * longer still sleeps 2 ms. A 30 ms frame, for example, sleeps 20 ms. step records the last
    * phase started and is printed if an exception escapes; that exception ends the loop without
    * calling ARPGmidlet.quit.
    */
   public final void run() {
      int step = 0;

      try {
         while(true) {
            if (!this.running) {
               ARPGmidlet.quit();
               break;
            }

            long frameStart = System.currentTimeMillis();
            step = 1;
            this.processInput();
            step = 2;
            this.update();
            step = 3;
            this.repaint();
            step = 4;
            this.serviceRepaints();
            step = 5;
            long elapsed;
            if ((elapsed = System.currentTimeMillis() - frameStart) < 50L) {
               Thread.yield();
               Thread.sleep(50L - elapsed);
            } else {
               Thread.sleep(2L);
            }
         }
      } catch (Exception e) {
         System.err.println(new StringBuffer("run error:").append(e).append("     nug   ").append(step).toString());
      }
   }

   /**
    * Loads the logo images and restarts both logo counters.
    */
   public final void initLogo() {
      GameView.loadStageImages(-1, 0);
      this.logoStep = 0;
      this.tickCounter = 0;
   }

   /**
    * After the first call tickCounter is 1 at every check, because it is reset to 0 and
    * incremented in the same call. logoStep therefore advances once per frame from the second
    * frame on, and the sound prompt opens on the 23rd frame, about 1.15 s at the 50 ms period.
    */
   public final void updateLogo() {
      if (this.tickCounter == 1) {
         if (this.logoStep == 21) {
            this.changeState((byte)7);
            worldState = 7;
         }

         ++this.logoStep;
         this.tickCounter = 0;
      }

      ++this.tickCounter;
   }

   /**
    * Static, so it can be called without the instance. Player errors are printed like in setSfxOn.
    */
   public static final void setBgmOn(boolean on) {
      try {
         if (on) {
            bgmPlayer.startMusic();
         } else {
            bgmPlayer.stopMusic();
         }
      } catch (Exception e) {
         System.out.println(new StringBuffer("musicSet err: ").append(e).append(",off:").append(on).toString());
      }

   }

   /**
    * Shared by the logo and sound prompt screens: a black fill, mapImages[0] centred 20 pixels
    * from the top, and logoImages[3] centred 10 pixels below it.
    */
   private void drawLogoBackground(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
      g.drawImage(GameView.mapImages[0], GameView.screenWidth >> 1, 20, 17);
      g.drawImage(GameView.logoImages[3], GameView.screenWidth >> 1, 30 + GameView.mapImages[0].getHeight(), 17);
   }

   /**
    * splashTimer is counted here, but the logo's length comes from logoStep in updateLogo.
    */
   private void drawLogo(Graphics g) {
      try {
         ++splashTimer;
         this.drawLogoBackground(g);
      } catch (Exception e) {
         System.out.println(new StringBuffer("draw logo ex=  ").append(e).toString());
      }

   }

   /**
    * The intro runs while splashTimer is at most rollFrames.length + 15 = 69. It then opens the
    * main menu, stops and releases the sound clip, and starts the background music if sound is on.
    */
   private void drawRollScreen(Graphics g) {
      ++splashTimer;
      if (splashTimer <= this.rollFrames.length + 15) {
         g.setColor(0);
         g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
         g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
         g.drawImage(GameView.mapImages[2], GameView.screenWidth >> 1, GameView.screenHeight >> 3, 17);
         this.drawRollLogo(g);
      } else {
         this.changeState((byte)1);
         worldState = 1;
         if (sfxPlayer != null) {
            sfxPlayer.stopMusic();
            sfxPlayer.releasePlayer();
         }

         setBgmOn(GameView.playing);
         splashTimer = 0;
      }

   }

   /**
    * The index is incremented before the read, so the first call returns rollFrames[1]. After
    * index 53 it wraps to 0.
    */
   private int nextRollFrame() {
      ++this.rollIndex;
      if (this.rollIndex > this.rollFrames.length - 1) {
         this.rollIndex = 0;
      }

      return this.rollFrames[this.rollIndex];
   }

   /**
    * Frame ids are 1-based and their sign is ignored, so 1 and -1 both give rollFrameDefs[0].
    */
   private short[] getFrameDef(int id) {
      return this.rollFrameDefs[Math.abs(id) - 1];
   }

   /**
    * Parts are drawn in order, so later parts cover earlier ones, and all are shifted by (32, 39);
    * parts with a null image are skipped. Parts at x 300 land at 332, past the 240-pixel width.
    * For example, row 5 {8, 8, 62, 73} draws logoImages[7] with rollFrameDefs[7] {0, 0, 51, 60} at
    * (94, 112).
    */
   private void drawRollLogo(Graphics g) {
      try {
         int frame;
         if ((frame = this.nextRollFrame()) >= 0) {
            // each part is four shorts: image, frame, x, y
            short[] parts = this.rollLogoData[frame];

            for(int i = 0; i < parts.length / 4; ++i) {
               short[] def = this.getFrameDef(parts[i * 4 + 1]);
               short partX = parts[i * 4 + 2];
               short partY = parts[i * 4 + 3];
               int image = parts[i * 4] - 1;
               if (GameView.logoImages[image] != null) {
                  GameView.drawFrame(g, def[0], def[1], def[2], def[3], partX + 32, partY + 39, 0, GameView.logoImages[image]);
               }
            }
         }
      } catch (Exception e) {
         System.out.println(new StringBuffer("drawRollLogo er: ").append(e).toString());
      }

   }

   /**
    * The logo background with mapImages[1] centred and resting on the bottom edge.
    */
   private void drawSoundPrompt(Graphics g) {
      this.drawLogoBackground(g);
      g.drawImage(GameView.mapImages[1], GameView.screenWidth >> 1, GameView.screenHeight - GameView.mapImages[1].getHeight(), 17);
   }

   /**
    * The menu opens on its main list (menuState 2), skipping the press-any-key screen. The text
    * box starts at (8, 8), is narrower than the screen by twice the width of a two-character
    * sample and shorter by two line heights.
    */
   public final void initMainMenu() {
      GameView.loadStageImages(0, 1);
      this.menuState = 2;
      this.tickCounter = 0;
      this.mainMenuCursor = 0;
      paragraphRect[0] = 8;
      paragraphRect[1] = 8;
      paragraphRect[2] = GameView.screenWidth - 2 * uiFont.stringWidth("CN");
      paragraphRect[3] = GameView.screenHeight - 2 * uiFont.getHeight();
   }

   public final void handleMainMenuKey(int key) {
      switch(this.menuState) {
      case 1:
         if (key != 0) {
            this.menuState = 2;
            return;
         }
         break;
      case 2:
         MenuRenderer.handleMenuKey(key, instance);
         return;
      case 4:
      case 5:
         switch(key) {
         case -7:
            this.menuState = 2;
            break;
         case -2:
            // Paging forward needs drawParagraph to have reported more text; paging back stops at
            // page 0.
            if (hasMoreText) {
               ++this.introPage;
            }

            return;
         case -1:
            if (this.introPage > 0) {
               --this.introPage;
            } else {
               this.introPage = 0;
            }

            return;
         default:
            break;
         }
         return;
      case 8:
         if (key == -7) {
            this.menuState = 2;
            return;
         }
         break;
      case 9:
         switch(key) {
         case -7:
            this.menuState = 2;
            return;
         case -6:
         case -5:
         case 53:
            // Data is reset before loading, so anything the save does not overwrite starts from
            // its defaults.
            this.resetGameData();
            this.loadGame(GameView.uiText[this.menuCursor + 52]);
            return;
         case -2:
            // The load slot cursor stays between 0 and 3, the subMenuIds bounds.
            this.menuCursor = GameView.incrementToward(this.menuCursor, this.subMenuIds.length - 1, 0);
            return;
         case -1:
            this.menuCursor = GameView.decrementToward(this.menuCursor, 0, this.subMenuIds.length - 1);
            return;
         default:
            return;
         }
      case 10:
         switch(key) {
         case -7:
            this.menuState = 2;
            break;
         case -6:
            // After the platform request the music stops and running is cleared, so the loop quits
            // the MIDlet on its next frame.
            try {
               ARPGmidlet.instance.platformRequest("http://3g.games.example");
               GameView.playing = false;
               setBgmOn(GameView.playing);
               this.running = false;
               return;
            } catch (Exception e) {
               System.out.println(new StringBuffer("MENU_MANY_GAME-input-e").append(e).toString());
               return;
            }
         default:
            break;
         }
         return;
      case 11:
         switch(key) {
         case -7:
            this.menuState = 2;
            break;
         case -6:
            this.menuState = 12;
            return;
         default:
            break;
         }

         return;
      case 12:
         switch(key) {
         case -7:
            // -7 on this screen quits without making the request.
            this.running = false;
            break;
         case -6:
            try {
               ARPGmidlet.instance.platformRequest("http://3g.games.example");
               GameView.playing = false;
               setBgmOn(GameView.playing);
               this.running = false;
               return;
            } catch (Exception e) {
               System.out.println("L\u1ed7i k\u1ebft n\u1ed1i");
               return;
            }
         default:
            break;
         }
         return;
      default:
         break;
      }

   }

   /**
    * step tells which of the five setup steps threw. gotoStage(0) enters slot 0, which needs no
    * activation.
    */
   public final void startNewGame() {
      int step = 0;

      try {
         step = 1;
         this.hero.resetBag();
         step = 2;
         GameView.useTint = false;
         step = 3;
         GameView.loadPlayerImage(1, -1);
         step = 4;
         // (421, 305) equals worldMeta[0][6] and [7]; gotoStage(0) then moves the hero to that
         // row's columns 4 and 5.
         this.hero.loadCharacter(GameView.uiText[31], 421, 305, 3, 1, 500, 10, 20, 200, 10, 75, 50, 100);
         step = 5;
         this.resetGameData();
         step = 6;
         this.gotoStage(0);
      } catch (Exception e) {
         System.out.println(new StringBuffer(" gameStar    ").append(e).append("dubug=====").append(step).toString());
      }

   }

   /**
    * Fills the top 120 pixels with tile 1 of stageImages[0], then clips stageImages[2] to the band
    * from y 120 to 207.
    */
   public final void drawMenuBackdrop(Graphics g) {
      GameView.drawTile(g, 0, 0, 240, 120, 1, GameView.stageImages[0]);
      g.setClip(0, 120, 240, 88);
      g.drawImage(GameView.stageImages[2], 0, 120, 20);
   }

   /**
    * softKeys stays -1 unless a screen picks a label set (4 or 6); drawSoftKeys draws that set
    * after the switch.
    */
   public final void drawMainMenu(Graphics g) {
      g.setFont(uiFont);
      int softKeys = -1;

      try {
         switch(this.menuState) {
         case 1:
            MenuRenderer.drawBackground(g);
            this.drawMenuBackdrop(g);
            g.setColor(15138955);
            this.drawEndingText(g, 0);
            // The blinking prompt is clipped to the bottom 25 pixels.
            g.setClip(0, GameView.screenHeight - 25, 240, 25);
            if (this.blinkPhase == 5) {
               this.blinkPhase = 0;
            } else {
               ++this.blinkPhase;
            }

            if (this.blinkPhase != 0) {
               GameView.drawColoredText(g, GameView.uiText[24], GameView.screenWidth / 2, GameView.screenHeight - 25, 17, 13550591, 16777215);
            }
            break;
         case 2:
            MenuRenderer.drawMainMenu(g, instance);
            break;
         case 4:
            String text = null;
            String title = null;
            if (this.menuState == 5) {
               text = GameView.dialogText[0];
               title = "Gi\u01a1\u0301i thi\u00ea\u0323u";
            } else if (this.menuState == 4) {
               title = "Tr\u00ean c\u00e1c th\u00f4ng tin";
            }

            MenuRenderer.drawBackground(g);
            MenuRenderer.drawSectionTitle(g, title, 0, 50);
            if (this.menuState == 5) {
               hasMoreText = GameView.drawParagraph(g, paragraphRect, text, this.introPage);
            } else if (this.menuState == 4) {
               // Info lines are centred, 25 pixels apart from y 80.
               for(int i = 0; i < GameView.infoText.length; ++i) {
                  g.drawString(GameView.infoText[i], GameView.screenWidth / 2, 80 + i * 25, 17);
               }
            }

            if (hasMoreText) {
               GameView.drawArrow(g, GameView.screenWidth / 2 - 5, GameView.screenHeight - 8, 20592);
               if (this.blinkPhase == 5) {
                  this.blinkPhase = 0;
               } else {
                  ++this.blinkPhase;
               }

               // Soft key labels appear only once the last page is shown.
               softKeys = -1;
            } else {
               softKeys = 4;
            }
            break;
         case 5:
            MenuRenderer.drawBackground(g);
            // scroll the story text upwards and restart from the bottom
            if (creditsOffset < -450) {
               creditsOffset = 50;
            } else {
               --creditsOffset;
            }

            g.setColor(16777215);
            g.drawString("Gi\u01a1\u0301i thi\u00ea\u0323u", GameView.screenWidth >> 1, 5, 17);
            g.setClip(0, 25, GameView.screenWidth, GameView.screenHeight - 50);

            // Lines are 20 pixels apart, and the clip set above hides them outside the band from y
            // 25 to 25 pixels above the bottom.
            for(int i = 0; i < creditsLines.length; ++i) {
               g.drawString(creditsLines[i], GameView.screenWidth >> 1, i * 20 + creditsOffset, 17);
            }

            g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
            g.drawString("Quay tr\u1edf l\u1ea1i", GameView.screenWidth - 40, GameView.screenHeight - 20, 20);
            break;
         case 8:
            MenuRenderer.drawBackground(g);
            GameView.drawColoredText(g, GameView.uiText[25], GameView.screenWidth / 2, GameView.screenHeight / 2, 17, GameView.colorDark, GameView.colorLight);
            GameView.drawColoredText(g, GameView.uiText[9], GameView.screenWidth - 40, GameView.screenHeight - uiFont.getHeight() - 5, 20, GameView.colorDark, GameView.colorLight);
            break;
         case 9:
            softKeys = 6;
            MenuRenderer.drawListMenu(g, instance, this.menuCursor);
            break;
         case 10:
            g.drawImage(GameView.mapImages[3], 0, 0, 20);
            g.setColor(16777215);
            g.drawString("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn b\u1ea1n mu\u1ed1n truy c\u1eadp c\u00e1c tr\u00f2 ch\u01a1i", GameView.screenWidth >> 1, 117, 17);
            g.drawString("K\u00eanh v\u00e0 tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i.", GameView.screenWidth >> 1, 137, 17);
            g.drawString("X\u00e1c \u0111\u1ecbnh", 10, GameView.screenHeight - 20, 20);
            g.drawString("Quay tr\u1edf l\u1ea1i", GameView.screenWidth - uiFont.stringWidth("Vua") * 2 - 10, GameView.screenHeight - 20, 20);
            break;
         case 11:
            g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
            g.setColor(16777215);
            g.drawString("OK \u0111\u1ec3 tho\u00e1t ra", GameView.screenWidth >> 1, GameView.screenHeight / 3, 17);
            g.drawString("Co\u0301", 10, GameView.screenHeight - 20, 20);
            g.drawString("Kh\u00f4ng", GameView.screenWidth - uiFont.stringWidth("Vua") - 10, GameView.screenHeight - 20, 20);
            break;
         case 12:
            g.drawImage(GameView.mapImages[3], 0, 0, 20);
            g.setColor(16777215);
            g.drawString("C\u00e1c tr\u00f2 ch\u01a1i th\u00fa v\u1ecb h\u01a1n", GameView.screenWidth >> 1, 117, 17);
            g.drawString("T\u1ed1t nh\u1ea5t trong c\u00e1c k\u00eanh tr\u00f2 ch\u01a1i", GameView.screenWidth >> 1, 137, 17);
            g.drawString("3g.games.example", GameView.screenWidth >> 1, 157, 17);
            g.drawString("X\u00e1c \u0111\u1ecbnh", 10, GameView.screenHeight - 20, 20);
            g.drawString("Thoa\u0301t", GameView.screenWidth - uiFont.stringWidth("Vua") * 2 - 10, GameView.screenHeight - 20, 20);
            break;
         default:
            break;
         }

         MenuRenderer.drawSoftKeys(g, softKeys);
      } catch (Exception e) {
         System.out.println(new StringBuffer("drawMainMenu g   er:").append(e).append(" state:").append(this.menuState).toString());
      }
   }

   /**
    * Loads image set 4 for the in-game menu and resets the text paging and cursors. The sound icon
    * is set from GameView.playing.
    */
   public final void resetToMenu() {
      this.worldController.loadGameImages(4);
      this.menuCol = 0;
      GameView.textPage = 0;
      this.selectedOption = 0;
      GameView.lineCount = 0;
      this.selectedSlot = 0;
      menuMode = 1;
      if (GameView.playing) {
         this.menuIcons[2] = 12;
      } else {
         this.menuIcons[2] = 11;
      }

   }

   /**
    * Puts every bag, text and scroll cursor back to its start and drops the loaded dialog text.
    */
   public final void resetMenuCursors() {
      GameView.dialogText = null;
      GameView.textPage = 0;
      GameView.lineCount = 0;
      this.scrollPos = this.scrollStart;
      this.selectedSlot = 0;
      this.bagCursor = 0;
      this.itemOptionCursor = 0;
      this.selectedOption = 0;
   }

   public final void applyEquipStats(int type, int newItem, int oldItem) {
      // Type 0 updates attack and type 1 defense. Any other type leaves both and only changes max
      // HP and MP. oldItem -1 means the slot was empty.
      int base = 0;
      if (type == 0) {
         base = this.hero.attack;
      } else if (type == 1) {
         base = this.hero.defense;
      }

      int value;
      if (oldItem != -1) {
         // When swapping items, attack or defense changes by the difference of column 6. The HP
         // and MP bonuses are percentage-point differences of baseHp and baseMp, for example (15 -
         // 10) * 200 / 100 = 10. With no old item, columns 7 and 8 are percentages of the same
         // bases, hpCap and mpCap. Integer division drops any fraction.
         value = base + (GameView.stageTable[newItem][6] - GameView.stageTable[oldItem][6]);
         this.hero.maxHp += (GameView.stageTable[newItem][7] - GameView.stageTable[oldItem][7]) * this.hero.hpCap / 100;
         this.hero.maxMp += (GameView.stageTable[newItem][8] - GameView.stageTable[oldItem][8]) * this.hero.mpCap / 100;
      } else {
         value = base + GameView.stageTable[newItem][6];
         this.hero.maxHp += GameView.stageTable[newItem][7] * this.hero.hpCap / 100;
         this.hero.maxMp += GameView.stageTable[newItem][8] * this.hero.mpCap / 100;
      }

      if (type == 0) {
         this.hero.attack = value;
      } else {
         if (type == 1) {
            this.hero.defense = value;
         }

      }
   }

   public final void setSubMode(byte mode) {
      subMode = mode;
   }

   public final void handleGameMenuKey(int key) {
      switch(menuMode) {
      case 1:
         MenuRenderer.handleOptionKey(key, instance);
         return;
      case 2:
         switch(key) {
         case -7:
            this.questScroll = 0;
            this.questCursor = 0;
            menuMode = 1;
            this.worldController.loadGameImages(4);
            return;
         case -2:
            // The quest list shows six rows. questCursor moves within rows 0 to 5, and at row 5
            // key -2 scrolls instead. With 10 quests questScroll stops at 4, since 4 + 6 = 10.
            if (this.questCursor == 5) {
               if (this.questScroll + 6 < questTable.length) {
                  ++this.questScroll;
               }
            } else if (this.questCursor < questTable.length - 1) {
               ++this.questCursor;
            }

            this.scrollPos = this.scrollStart;
            return;
         case -1:
            if (this.questCursor == 0) {
               if (this.questScroll != 0) {
                  --this.questScroll;
               }
            } else {
               --this.questCursor;
            }

            this.scrollPos = this.scrollStart;
            return;
         default:
            return;
         }
      case 3:
         switch(key) {
         case -7:
            menuMode = 1;
            this.worldController.loadGameImages(4);
            this.optionCursor = 0;
            break;
         case -6:
         case -5:
         case 53:
            // Option entries: 0 save slots, 1 view 16, 2 sound on or off, 3 return to title, 4 key
            // scheme, 5 quit confirm.
            switch(this.optionCursor) {
            case 0:
               menuMode = 12;
               return;
            case 1:
               menuMode = 16;
               return;
            case 2:
               // The sound icon is kept the same in menuIcons[2] and hintIcons[4].
               if (GameView.playing) {
                  this.menuIcons[2] = 11;
                  this.hintIcons[4] = 11;
                  GameView.playing = false;
                  setBgmOn(GameView.playing);
               } else {
                  this.menuIcons[2] = 12;
                  this.hintIcons[4] = 12;
                  GameView.playing = true;
                  setBgmOn(GameView.playing);
               }

               return;
            case 3:
               menuMode = 15;
               return;
            case 4:
               if (straightKeys) {
                  this.menuIcons[4] = 50;
                  straightKeys = false;
               } else {
                  straightKeys = true;
                  this.menuIcons[4] = 51;
               }

               return;
            case 5:
               menuMode = 17;
               break;
            default:
               break;
            }
            return;
         case -2:
            this.optionCursor = GameView.incrementToward(this.optionCursor, this.menuIcons.length - 1, 0);
            return;
         case -1:
            this.optionCursor = GameView.decrementToward(this.optionCursor, 0, this.menuIcons.length - 1);
            return;
         default:
            break;
         }
         return;
      case 7:
      case 13:
         if (key == -7) {
            menuMode = 1;
            this.worldController.loadGameImages(4);
            return;
         }
         break;
      case 10:
         if (key != 0) {
            menuMode = 3;
            return;
         }
         break;
      case 12:
         switch(key) {
         case -7:
            this.resetMenuCursors();
            menuMode = 3;
            this.saveCursor = 0;
            break;
         case -6:
         case -5:
         case 53:
            // Saves to the slot named uiText[52 + saveCursor]; the result picks menuMode 10 or
            // subMode 3.
            this.saveGame(GameView.uiText[this.saveCursor + 52]);
            return;
         case -2:
            this.saveCursor = GameView.incrementToward(this.saveCursor, this.subMenuIds.length - 1, 0);
            return;
         case -1:
            this.saveCursor = GameView.decrementToward(this.saveCursor, 0, this.subMenuIds.length - 1);
            return;
         default:
            break;
         }
         return;
      case 14:
         this.handleBagKey(key);
         return;
      case 15:
         switch(key) {
         case -7:
            this.resetMenuCursors();
            menuMode = 3;
            this.saveCursor = 0;
            break;
         case -6:
         case -5:
         case 53:
            // Returning to the title throws away all progress and images before the main menu
            // opens.
            this.optionCursor = 0;
            this.resetGameData();
            GameView.releaseImages();
            this.changeState((byte)1);
            worldState = 1;
            return;
         default:
            break;
         }

         return;
      case 16:
         switch(key) {
         case -7:
            this.resetMenuCursors();
            menuMode = 3;
            this.saveCursor = 0;
            break;
         default:
            break;
         }
         return;
      case 17:
         switch(key) {
         case -7:
            this.resetMenuCursors();
            menuMode = 3;
            this.saveCursor = 0;
            break;
         case -6:
         case -5:
            // Clearing running ends the loop, which quits the MIDlet on the next frame. Music is
            // stopped first if it is on.
            this.running = false;
            if (GameView.playing) {
               GameView.stopPlayer();
               GameView.playing = false;
               this.menuIcons[2] = 11;
               this.hintIcons[4] = 11;
               return;
            }
            return;
         default:
            break;
         }
         return;
      default:
         break;
      }

   }

   public final void handleBagKey(int key) {
      switch(subMode) {
      case 4:
         this.handleItemOptionKey(key);
         return;
      case 5:
         // The grid size is refreshed from the bag length on every key.
         this.shopCount = this.hero.bag.length;
         switch(key) {
         case -7:
            menuMode = 1;
            this.worldController.loadGameImages(4);
            this.bagCursor = 0;
            return;
         case -6:
         case -5:
         case 53:
            // An empty slot (id -1) opens no option list.
            if (this.hero.bag[this.selectedSlot][0] != -1) {
               this.selectedSlot = this.bagCursor;
               this.selectedOption = 0;
               this.itemOptionCursor = 0;
               this.setSubMode((byte)4);
            }

            return;
         // -4 and -3 move one cell, and -2 and -1 move a whole row of five. The move is skipped
         // when it would leave the grid, so from 3 key -2 goes to 8 only if slot 8 exists.
         case -4:
            this.bagCursor = GameView.incrementToward(this.bagCursor, this.shopCount - 1, 0);
            this.selectedSlot = this.bagCursor;
            this.scrollPos = this.scrollStart;
            return;
         case -3:
            this.bagCursor = GameView.decrementToward(this.bagCursor, 0, this.shopCount - 1);
            this.selectedSlot = this.bagCursor;
            this.scrollPos = this.scrollStart;
            return;
         case -2:
            if (this.bagCursor < this.shopCount - 5) {
               this.bagCursor += 5;
            }

            this.selectedSlot = this.bagCursor;
            this.scrollPos = this.scrollStart;
            return;
         case -1:
            if (this.bagCursor >= 5) {
               this.bagCursor -= 5;
            }

            this.selectedSlot = this.bagCursor;
            this.scrollPos = this.scrollStart;
            return;
         default:
            return;
         }
      case 6:
         switch(key) {
         case -6:
            // Discarding falls through to -7, so both keys return to the grid but only -6 removes
            // the item.
            this.hero.removeItem(this.selectedSlot);
         case -7:
            this.setSubMode((byte)5);
            break;
         default:
            break;
         }
         return;
      case 9:
         int itemId;
         // Item ids from stageTable[0][0] up to but excluding stageTable[6][0] can be placed. The
         // bag slot is cleared only if addSlot accepts the item.
         if ((itemId = this.hero.bag[this.selectedSlot][0]) >= GameView.stageTable[0][0] && itemId < GameView.stageTable[6][0]) {
            this.canPlace = true;
            if (key == -6) {
               if (this.hero.addSlot(itemId, this.hero.bag[this.selectedSlot][2])) {
                  this.hero.removeItem(this.selectedSlot);
               }

               this.setSubMode((byte)5);
               return;
            }
            break;
         }

         this.canPlace = false;
         if (key != 0) {
            this.setSubMode((byte)5);
            return;
         }
         break;
      default:
         break;
      }

   }

   /**
    * The three options sit on one line moved with -4 and -3. Confirm acts on the item in
    * selectedSlot.
    */
   public final void handleItemOptionKey(int key) {
      this.shopCount = this.itemOptionTexts.length;
      switch(key) {
      case -7:
         this.setSubMode((byte)5);
         return;
      case -6:
      case -5:
      case 53:
         int itemId = this.hero.bag[this.selectedSlot][0];
         switch(this.selectedOption) {
         case 0:
            // type below 10: consumable, below 40: equipment slot, below 70: armour
            if (GameView.stageTable[itemId][0] >= 0 && GameView.stageTable[itemId][0] < 10) {
               // Bag column 1 picks what is restored: 1 HP from column 4, 2 MP from column 5, 3
               // both. The item is used up whatever the value.
               switch(this.hero.bag[this.selectedSlot][1]) {
               case 1:
                  this.hero.heal(GameView.stageTable[itemId][4]);
                  break;
               case 2:
                  this.hero.restoreMp(GameView.stageTable[itemId][5]);
                  break;
               case 3:
                  this.hero.heal(GameView.stageTable[itemId][4]);
                  this.hero.restoreMp(GameView.stageTable[itemId][5]);
                  break;
               default:
                  break;
               }

               this.hero.removeItem(this.selectedSlot);
               this.setSubMode((byte)5);
               return;
            }

            if (GameView.stageTable[itemId][0] < 40) {
               // Column 4 is the level the item requires. Below it nothing happens and the option
               // list stays open.
               if (this.hero.level >= GameView.stageTable[itemId][4]) {
                  this.hero.removeItem(this.selectedSlot);
                  // Column 1 of an equipment row is the hero.equip slot it occupies; these items
                  // add defence. The weapon branch below always uses equip[0] and adds attack.
                  short slot = GameView.stageTable[itemId][1];
                  // equip holds the type code from column 0, not the table row, so findItemIndex
                  // maps it back. It returns -1 for an empty slot.
                  int oldItem = GameView.findItemIndex(this.hero.equip[slot]);
                  this.applyEquipStats(1, itemId, oldItem);
                  if (oldItem != -1) {
                     // The old item goes back to the bag with its columns 1 and 2 and its
                     // description id (column length - 3, minus 1), the same text index
                     // drawItemInfo reads.
                     this.hero.addItem(oldItem, GameView.stageTable[oldItem][1], GameView.stageTable[oldItem][2], GameView.stageTable[oldItem][GameView.stageTable[oldItem].length - 3] - 1);
                  }

                  this.hero.equip[slot] = (byte)GameView.stageTable[itemId][0];
                  this.setSubMode((byte)5);
                  return;
               }
               return;
            }

            // Types 40 to 69 replace the item in equip[0] and change attack.
            if (GameView.stageTable[itemId][0] < 70 && this.hero.level >= GameView.stageTable[itemId][4]) {
               int oldItem = GameView.findItemIndex(this.hero.equip[0]);
               this.applyEquipStats(0, itemId, oldItem);
               this.hero.removeItem(this.selectedSlot);
               this.hero.addItem(oldItem, GameView.stageTable[oldItem][1], GameView.stageTable[oldItem][2], GameView.stageTable[oldItem][GameView.stageTable[oldItem].length - 3] - 1);
               this.hero.equip[0] = (byte)GameView.stageTable[itemId][0];
               this.setSubMode((byte)5);
               return;
            }
            return;
         case 1:
            subMode = 6;
            return;
         case 2:
            // The place option opens only for ids from stageTable[0][0] up to the last row's
            // column 0.
            if (itemId >= GameView.stageTable[0][0] && itemId < GameView.stageTable[GameView.stageTable.length - 1][0]) {
               subMode = 9;
            }
            return;
         default:
            return;
         }
      case -4:
         this.itemOptionCursor = GameView.incrementToward(this.itemOptionCursor, this.shopCount - 1, 0);
         this.selectedOption = this.itemOptionCursor;
         return;
      case -3:
         this.itemOptionCursor = GameView.decrementToward(this.itemOptionCursor, 0, this.shopCount - 1);
         this.selectedOption = this.itemOptionCursor;
         return;
      default:
         break;
      }

   }

   public final void drawScreen(Graphics g) {
      MenuRenderer.drawScreen(g, instance);
   }

   /**
    * Wraps text into lines no wider than maxWidth, 18 pixels apart. Each line is drawn black and
    * then again in colour one pixel right and down. The lines array holds five, and a longer text
    * ends in an exception that the catch prints.
    */
   public static final void drawArtText(Graphics g, String text, int x, int y, int anchor, int maxWidth) {
      try {
         g.setFont(Font.getFont(64, 0, 8));
         int length = text.length();
         String[] lines = new String[5];
         int start = 0;
         int line = 0;

         // wrap the text into lines no wider than maxWidth, drawn with a shadow
         for(int end = 2; end <= length + 1; ++end) {
            // A line ends at the last character that still fits: the substring to end - 1 fits,
            // while one more character would not.
            if (Font.getFont(64, 0, 8).stringWidth(text.substring(start, end - 1)) <= maxWidth && Font.getFont(64, 0, 8).stringWidth(text.substring(start, end == length + 1 ? length : end)) > maxWidth) {
               lines[line] = text.substring(start, end - 1);
               g.setColor(0);
               g.drawString(lines[line], x, y + 18 * line, anchor);
               g.setColor(13487002);
               g.drawString(lines[line], x + 1, y + 18 * line + 1, anchor);
               start = end - 1;
               ++line;
            } else if (Font.getFont(64, 0, 8).stringWidth(text.substring(start, length)) < maxWidth) {
               lines[line] = text.substring(start, length);
               g.setColor(0);
               g.drawString(lines[line], x, y + 18 * line, anchor);
               g.setColor(13487002);
               g.drawString(lines[line], x + 1, y + 18 * line + 1, anchor);
               break;
            }
         }

      } catch (Exception e) {
         System.out.println(new StringBuffer("Art_word = ").append(e).toString());
      }
   }

   /**
    * In a cutscene it returns hero.slot, which indexes worldMeta, and ignores id. Otherwise it
    * returns the worldTable row whose first value equals id: id 10, for example, gives row 9, and
    * an unknown id gives -1.
    */
   public final int findWorldIndex(int id) {
      switch(worldState) {
      case 0:
         return this.hero.slot;
      default:
         for(int i = 0; i < worldTable.length; ++i) {
            if (worldTable[i][0] == id) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * Bag slots 0 and 1 and equip[0] keep their contents; everything else goes back to its start.
    */
   public final void resetGameData() {
      this.clearStage();

      int i;
      int j;
      for(i = 2; i < this.hero.bag.length; ++i) {
         for(j = 0; j < this.hero.bag[i].length; ++j) {
            this.hero.bag[i][j] = -1;
         }
      }

      for(i = 1; i < this.hero.equip.length; ++i) {
         this.hero.equip[i] = -1;
      }

      this.hero.initDefaults();
      this.scrollY = 192;
      this.hero.resetBag();

      for(i = 0; i < this.hero.questStates.length; ++i) {
         this.hero.questStates[i] = 0;
      }

      for(i = 0; i < Hero.keyItems.length; ++i) {
         Hero.keyItems[i] = 0;
      }

      for(i = 0; i < Hero.opened.length; ++i) {
         Hero.opened[i] = 0;
      }

      for(i = 0; i < MapObject.spawned.length; ++i) {
         MapObject.spawned[i] = 0;
      }

      for(i = 0; i < counters.length; ++i) {
         counters[i] = 0;
      }

      for(i = 0; i < flags.length; ++i) {
         flags[i] = 0;
      }

      for(i = 0; i < unitSlots.length; ++i) {
         unitSlots[i] = -1;
      }

      Unit.killCount = 0;
   }

   public final void handlePlayKey(int heldKey, int pressedKey) {
      try {
         if (this.pausedByDialog || worldPaused) {
            this.handleDialogKey(pressedKey);
            return;
         }

         if (worldState == 0 || worldState == 3) {
            // key # skips the opening scene
            if (pressedKey == 35 && this.hero.slot == 0) {
               this.hero.endCutscene();
               return;
            }
            return;
         }

         // -6 opens the in-game menu through setWorldState(4); any other key goes to the hero
         // while the canvas is visible.
         switch(pressedKey) {
         case -6:
            this.setWorldState((byte)4);
            break;
         default:
            if (visible) {
               this.hero.handleKey(heldKey, pressedKey);
            }
         }
      } catch (Exception e) {
         System.out.println(new StringBuffer("inputWorld key, keyR   er:").append(e).toString());
      }

   }

   public final void loadScene(int id) {
      try {
         System.gc();
         // The map loads first, then the stage images for GameView.stageMode, then the walkers and
         // units that use them.
         this.worldController.loadMap(id);
         GameView.loadStageImages(GameView.stageMode, 2);
         this.loadWalkers(id);
         this.loadUnits(id);
         // Cutscenes load only walkers and units. Traps, chests and doors are loaded only
         // for play.
         if (worldState != 0) {
            this.loadTraps(id);
            this.loadChests(id);
            this.loadDoors(id);
         }
      } catch (Exception e) {
         System.out.println(new StringBuffer(" loadSence err:").append(e).toString());
         return;
      }
   }

   /**
    * The camera is centred on the hero; a hero at (421, 305), for example, gives camera (301,
    * 145). Dialog text set 1 is loaded if none is present.
    */
   public final void enterStage(int id) {
      if (GameView.dialogText == null) {
         GameView.loadDialogText(1);
      }

      switch(worldState) {
      case 0:
      case 2:
         GameView.viewWidth = 240;
         GameView.viewHeight = 320;
         GameView.cameraX = this.hero.posX - GameView.viewWidth / 2;
         GameView.cameraY = this.hero.posY - GameView.viewHeight / 2;
         this.worldController.start(2);
         break;
      default:
         break;
      }
   }

   /**
    * Does nothing while GameView.level is 0. Otherwise it frees images and marks every pool slot
    * empty so the next stage can refill them.
    */
   public final void clearStage() {
      int i;
      if (GameView.level != 0) {
         for(i = 0; i < GameView.playerImages.length; ++i) {
            if (GameView.playerImages[i] != null) {
               GameView.playerImages[i] = null;
            }
         }

         for(i = 0; i < walkers.length; ++i) {
            walkers[i].spriteType = 0;
         }

         for(i = 0; i < units.length; ++i) {
            units[i].unitType = 0;
            units[i].stopEffect();
            units[i].animator.running = false;
         }

         for(i = 0; i < chests.length; ++i) {
            chests[i].hidden = true;
            chests[i].running = false;
         }

         for(i = 0; i < drops.length; ++i) {
            drops[i].fromEvent = false;
            drops[i].fromItem = false;
         }

         for(i = 0; i < projectiles.length; ++i) {
            projectiles[i].finished = true;
         }

         for(i = 0; i < sprites.length; ++i) {
            sprites[i].visible = false;
            sprites[i].running = false;
         }

         for(i = 0; i < traps.length; ++i) {
            traps[i].kind = -1;
         }

         for(i = 0; i < GameView.supplyImages.length; ++i) {
            GameView.supplyImages[i] = null;
         }

         GameView.dialogText = null;

         for(i = 0; i < walkers.length; ++i) {
            walkers[i].effect.running = false;
         }

         for(i = 0; i < doors.length; ++i) {
            doors[i].running = false;
            // Doors are replaced by new objects rather than reset.
            doors[i] = new Creature(-1);
         }

         cachedMap = null;
         GameView.trapImages[0] = null;
         GameView.trapImages[1] = null;
         this.hero.animTick = 0;
         GameView.gameOverImage = null;
         GameView.unloadMap();
         System.gc();
      }
   }

   public final void loadUnits(int id) {
      int count = 0;
      switch(worldState) {
      case 0:
         int metaIndex;
         if ((metaIndex = this.findWorldIndex(id)) != -1) {
            // Cutscene units come from worldMeta ids from index 11 onward, matched against
            // Actor.sceneUnits. Each match takes the next units slot, so at most 8 may match.
            for(int i = 0; i < worldMeta[metaIndex].length - 11; ++i) {
               for(int j = 0; j < Actor.sceneUnits.length; ++j) {
                  if (worldMeta[metaIndex][11 + i] == Actor.sceneUnits[j][0]) {
                     GameView.loadPlayerImage(3, Actor.sceneUnits[j][2]);
                     units[count].loadStats(Actor.sceneUnits[j]);
                     ++count;
                  }
               }
            }

            return;
         }
         break;
      default:
         // Every entry from column 1 is compared, door, chest and trap ids included. Each repeat
         // that matches a statTable id fills its own slot; 61, for example, appears eight times in
         // the id 2 row.
         int worldIndex;
         if ((worldIndex = this.findWorldIndex(id)) != -1) {
            for(int i = 1; i < worldTable[worldIndex].length; ++i) {
               for(int j = 0; j < Unit.statTable.length; ++j) {
                  if (worldTable[worldIndex][i] == Unit.statTable[j][0]) {
                     GameView.loadPlayerImage(3, Unit.statTable[j][2]);
                     units[count].loadStats(Unit.statTable[j]);
                     ++count;
                  }
               }
            }
         }
      }

   }

   public final void loadWalkers(int id) {
      int count = 0;
      switch(worldState) {
      case 0:
         int metaIndex;
         if ((metaIndex = this.findWorldIndex(id)) != -1) {
            // Cutscene walkers come from worldMeta ids from index 10 onward, each taking the next
            // walkers slot, so at most 8 may match.
            for(int i = 0; i < worldMeta[metaIndex].length - 10; ++i) {
               for(int j = 0; j < Actor.sceneWalkers.length; ++j) {
                  if (worldMeta[metaIndex][10 + i] == Actor.sceneWalkers[j][0]) {
                     GameView.loadPlayerImage(2, Actor.sceneWalkers[j][1]);
                     walkers[count].applyConfig(Actor.sceneWalkers[j]);
                     ++count;
                  }
               }
            }

            return;
         }
         break;
      default:
         int worldIndex;
         if ((worldIndex = this.findWorldIndex(id)) != -1) {
            for(int i = 1; i < worldTable[worldIndex].length; ++i) {
               for(int j = 0; j < WalkerSprite.levelData.length; ++j) {
                  if (worldTable[worldIndex][i] == WalkerSprite.levelData[j][0]) {
                     GameView.loadPlayerImage(2, WalkerSprite.levelData[j][1]);
                     walkers[count].applyConfig(WalkerSprite.levelData[j]);
                     // The marker is set after applyConfig, so it uses the walker's new position
                     // and type.
                     this.updateNpcMarker(count, WalkerSprite.levelData[j][0]);
                     ++count;
                  }
               }
            }
         }
      }

   }

   /**
    * Entries 110 to 239 become doors. In the id 1 row, for example, 110, 111 and 112 give doors 0
    * to 2 with trap image 2, and 156 gives door 46 with image 3; slot 4 stays inactive. With no
    * matching row, every door is made inactive.
    */
   public final void loadDoors(int id) {
      if (worldState != 0) {
         int count = 0;
         int worldIndex;
         if ((worldIndex = this.findWorldIndex(id)) != -1) {
            for(int i = 1; i < worldTable[worldIndex].length; ++i) {
               if (worldTable[worldIndex][i] >= 110 && worldTable[worldIndex][i] < 240) {
                  int doorId;
                  if ((doorId = worldTable[worldIndex][i] - 110) < 46) {
                     GameView.loadTrapImage(2);
                  } else {
                     GameView.loadTrapImage(3);
                  }

                  doors[count].spawn(doorId);
                  if (count < doors.length) {
                     ++count;
                  }
               }

               // After each entry the slots from count onward are marked inactive, so once the
               // loop ends every unused slot is off.
               if (count >= 0) {
                  for(int j = count; j < doors.length; ++j) {
                     doors[j].step = 1;
                     doors[j].active = false;
                  }
               }
            }

            return;
         }

         for(int i = 0; i < doors.length; ++i) {
            doors[i].step = 1;
            doors[i].active = false;
         }
      }

   }

   public final void loadChests(int id) {
      int count = 0;
      int worldIndex;
      if ((worldIndex = this.findWorldIndex(id)) != -1) {
         for(int i = 1; i < worldTable[worldIndex].length; ++i) {
            for(int j = 0; j < MapObject.chestTable.length; ++j) {
               if (worldTable[worldIndex][i] == MapObject.chestTable[j][5]) {
                  // A chest that is already spawned is not reloaded, but count still advances.
                  // Each chest therefore keeps the same chests slot whatever its state.
                  if (MapObject.spawned[MapObject.chestTable[j][5] - 241] != 1) {
                     GameView.loadSupplyImage(0);
                     chests[count].loadChest(MapObject.chestTable[j][5] - 241, MapObject.chestTable[j][4]);
                  }

                  ++count;
               }
            }
         }

      }
   }

   /**
    * Each entry of 300 or more becomes trap index id - 300, subject to addTrap's flag check.
    */
   public final void loadTraps(int id) {
      int worldIndex;
      if ((worldIndex = this.findWorldIndex(id)) != -1) {
         for(int i = 1; i < worldTable[worldIndex].length; ++i) {
            if (worldTable[worldIndex][i] >= 300) {
               this.addTrap(worldTable[worldIndex][i] - 300, true);
            }
         }

      }
   }

   /**
    * Items use slots 7 to 9 with supply image 1. When all three are busy the item is not spawned.
    */
   public final void spawnItem(int type, int x, int y) {
      int slot;
      if ((slot = this.findFreeItemSlot()) != -1) {
         GameView.loadSupplyImage(1);
         drops[slot].initItem(type, x, y);
      }

   }

   public final int findFreeDropSlot() {
      // drops is split into two ranges. Drops use slots 0 to 6 (the length minus 3) and
      // findFreeItemSlot uses slots 7 to 9, so drops and items never take each other's slots.
      for(int i = 0; i < drops.length - 3; ++i) {
         if (!drops[i].fromEvent && !drops[i].fromItem) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Starting at 7 matches drops.length - 3 for the ten-slot array.
    */
   public final int findFreeItemSlot() {
      for(int i = 7; i < drops.length; ++i) {
         if (!drops[i].fromEvent && !drops[i].fromItem) {
            return i;
         }
      }

      return -1;
   }

   /**
    * A drop type whose itemTable image column is -1 never appears; otherwise that image is loaded
    * first.
    */
   public final void spawnDrop(int x, int y, int type) {
      int slot;
      if ((slot = this.findFreeDropSlot()) != -1 && MapObject.itemTable[type][2] != -1) {
         GameView.loadSupplyImage(MapObject.itemTable[type][2]);
         drops[slot].initDrop(x, y, type);
      }

   }

   /**
    * Returns the first finished slot, or -1 when all six are in flight; the fire methods then fire
    * nothing.
    */
   public final int findFreeBullet() {
      for(int i = 0; i < projectiles.length; ++i) {
         if (projectiles[i].finished) {
            return i;
         }
      }

      return -1;
   }

   public final void fireHeroBullet() {
      int slot = this.findFreeBullet();
      int[] effect = this.hero.getMagicEffect();
      if (slot != -1) {
         // The hero's shot is type 2 with relation 0 and carries the effect from getMagicEffect.
         // fireBullet below always passes effect (0, 0).
         projectiles[slot].setup(2, this.hero.direction, this.hero.getDrawX(), this.hero.getDrawY(), 0, effect[0], effect[1]);
      }

   }

   /**
    * Non-hero shots carry no magic effect (0, 0); relation is passed through to Bullet.setup.
    */
   public final void fireBullet(int type, int direction, int x, int y, int relation) {
      int slot;
      if ((slot = this.findFreeBullet()) != -1) {
         projectiles[slot].setup(type, direction, x, y, relation, 0, 0);
      }

   }

   /**
    * The slot is claimed before returning, so later calls in the same frame cannot reuse it.
    */
   public final int allocSprite() {
      for(int i = 0; i < sprites.length; ++i) {
         if (!sprites[i].visible) {
            sprites[i].visible = true;
            return i;
         }
      }

      return -1;
   }

   /**
    * With all nine sprites busy the request is dropped.
    */
   public final void showSprite(int x, int y, int width, int height, byte[] regions, byte[][] parts, byte[] frames, Image image, int mode) {
      int slot;
      if ((slot = this.allocSprite()) != -1) {
         sprites[slot].setSprite(x, y, width, height, regions, parts, frames, image, mode);
      }

   }

   /**
    * Same slot rules as showSprite, with the values set through setStats.
    */
   public final void showNumber(int gold, int exp, int blood, int x, int y, int timer, boolean running, int state) {
      int slot;
      if ((slot = this.allocSprite()) != -1) {
         sprites[slot].setStats(gold, exp, blood, x, y, timer, running, state);
      }

   }

   public final int findFreeTrap() {
      for(int i = 0; i < traps.length; ++i) {
         if (traps[i].kind == -1) {
            return i;
         }
      }

      return -1;
   }

   /**
    * With show false or no free trap slot nothing is added.
    */
   public final void addTrap(int id, boolean show) {
      int slot;
      if (show && (slot = this.findFreeTrap()) != -1) {
         // Traps of kinds 0, 4 and 5 depend on Creature.spriteData[id][6]. A value of -1 means the trap
         // always appears. Otherwise it is a 1-based event flag and the trap appears only while
         // that flag is still 0; for example, 3 checks killedFlags[2].
         if (Creature.spriteData[id][0] != 0 && Creature.spriteData[id][0] != 4 && Creature.spriteData[id][0] != 5) {
            traps[slot].setKind(id);
         } else {
            short required;
            if ((required = Creature.spriteData[id][6]) == -1) {
               traps[slot].setKind(id);
            } else if (Creature.killedFlags[required - 1] == 0) {
               traps[slot].setKind(id);
            }
         }

      }
   }

   /**
    * A walker dialog starts only while no dialog text is set and the last dialog's paging is
    * reset. For example, talking to a type 3 walker while quest 0 is active: startTask(3) finds
    * nothing to start and returns -1, and finishTask(3) passes condition 0, activates quest 1,
    * marks quest 0 done and returns text 5. That becomes npcTextIndex.
    */
   public final void startDialog(int mode, int walker, int facing, int textIndex) {
      this.viewMode = mode;
      switch(this.viewMode) {
      case 1:
      case 3:
         if (walker != -1 && this.npcTextIndex == -1) {
            if (GameView.textPage != 0 || GameView.lineCount != 0) {
               return;
            }

            this.npcIndex = walker;
            this.npcFacing = facing;
            // startTask and finishTask change quest state in hero.questStates as a side effect, so
            // this call advances quests as well as choosing the text.
            int started = this.startTask(walkers[walker].spriteType);
            int finished;
            // When startTask and finishTask both return a text, none of these branches assigns
            // npcTextIndex.
            if ((finished = this.finishTask(walkers[walker].spriteType)) == -1 && started == -1) {
               // With no quest text to show, mode 1 uses the walker's own line (levelData column 9)
               // and mode 3 uses the textIndex passed in.
               if (this.viewMode == 1) {
                  this.npcTextIndex = walkers[walker].textIndex;
               } else {
                  this.npcTextIndex = textIndex;
               }
            } else if (started == -1) {
               this.npcTextIndex = finished;
            } else if (finished == -1) {
               this.npcTextIndex = started;
            }

            MenuRenderer.showBadge = false;
            return;
         }

         if (textIndex != -1) {
            // Outside an NPC dialog, textIndex selects through lockedTextIds rather than indexing
            // the dialog text directly.
            this.npcTextIndex = this.lockedTextIds[textIndex];
         }
         break;
      default:
         break;
      }
   }

   /**
    * Keys -6, -2, -1 and 5 turn the page or close the box. With lineCount 5, for example, pages 0,
    * 2 and 4 are shown and the next key closes the dialog.
    */
   public final void handleDialogKey(int key) {
      switch(key) {
      case -6:
      case -2:
      case -1:
      case 53:
         // two lines per page; close the dialog after the last page
         if (GameView.textPage + 1 < GameView.lineCount) {
            GameView.textPage += 2;
            return;
         }

         walkers[this.npcIndex].setDirection(false, this.npcFacing);
         this.pausedByDialog = false;
         worldPaused = false;
         // Markers are refreshed because the dialog may have started or finished quests.
         this.refreshNpcMarkers();
         this.npcTextIndex = -1;
         MenuRenderer.showBadge = false;
         GameView.textPage = 0;
         GameView.lineCount = 0;
         this.hero.state = 1;
         // The press and hold slots are cleared so the closing key does not carry into play.
         instance.keyState[3] = 0;
         instance.keyState[1] = 0;

         // A cutscene dialog (3) returns to the cutscene (0); any other returns to play (2).
         switch(worldState) {
         case 3:
            this.setWorldState((byte)0);
            return;
         default:
            this.setWorldState((byte)2);
            return;
         }
      default:
         break;
      }
   }

   public final void pauseWorld() {
      worldPaused = true;
   }

   public final void drawEndingText(Graphics g, int index) {
      GameView.drawTextLines(g, endingTexts[index], this.scrollY);
   }

   /**
    * The box covers the bottom of the screen to the height of effectImages[2]. Text starts 10
    * pixels in, and drawWrappedText gets the first and second line y.
    */
   public final void drawDialog(Graphics g) {
      switch(this.viewMode) {
      case 1:
      case 3:
         if (this.npcTextIndex != -1) {
            int lineHeight = uiFont.getHeight();
            int top = GameView.screenHeight - GameView.effectImages[2].getHeight();
            MenuRenderer.drawHeaderBar(g, top);
            GameView.drawWrappedText(g, GameView.dialogText[this.npcTextIndex], 10, top + 10, top + 10 + lineHeight);
         }
         break;
      default:
         break;
      }
   }

   /**
    * A cutscene updates every walker and unit wherever it is, while play updates only those on
    * screen; projectiles are always updated. States 1 and 3 freeze everything through pauseWorld,
    * state 5 updates the shop, and 4 and 7 update nothing.
    */
   public final void updateWorld() {
      try {
         switch(worldState) {
         case 0:
            this.hero.update();

            int i;
            for(i = 0; i < walkers.length; ++i) {
               if (walkers[i].spriteType != 0) {
                  walkers[i].updateState();
               }
            }

            for(i = 0; i < units.length; ++i) {
               if (units[i].unitType != 0) {
                  units[i].update();
               }
            }

            for(i = 0; i < projectiles.length; ++i) {
               if (!projectiles[i].finished) {
                  projectiles[i].update();
               }
            }
            break;
         case 1:
         case 3:
            this.pauseWorld();
            return;
         case 2:
            this.hero.update();

            int j;
            for(j = 0; j < walkers.length; ++j) {
               if (walkers[j].spriteType != 0 && GameView.isOnScreen(walkers[j].posX - GameView.cameraX, walkers[j].posY - GameView.cameraY, walkers[j].boxWidth, walkers[j].boxHeight)) {
                  walkers[j].updateState();
               }
            }

            for(j = 0; j < units.length; ++j) {
               if (units[j].unitType != 0 && GameView.isOnScreen(units[j].posX - GameView.cameraX, units[j].posY - GameView.cameraY, units[j].boxWidth, units[j].boxHeight)) {
                  units[j].update();
               }
            }

            for(j = 0; j < projectiles.length; ++j) {
               if (!projectiles[j].finished) {
                  projectiles[j].update();
               }
            }
            return;
         case 5:
            this.updateShop();
            return;
         case 7:
            return;
         default:
            break;
         }

      } catch (Exception e) {
         System.out.println(new StringBuffer("updateWorld error =").append(e).toString());
      }
   }

   /**
    * The clip is reset to the full screen before the HUD image and the hero's stats are drawn.
    */
   public final void drawHud(Graphics g) {
      g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
      g.drawImage(GameView.bulletImages[1], GameView.screenWidth - 60, 5, 20);
      MenuRenderer.drawCharacterStats(g, this.hero);
   }

   /**
    * The hero is always added as row 0 before sorting. Walkers and units are anchored at their box
    * centre, traps and chests at fixed offsets, and traps must be running and inside a 40 by 50
    * box on screen.
    */
   public final void buildDrawOrder() {
      int count = 0;
      drawOrder[0][0] = 1;
      drawOrder[0][1] = 0;
      drawOrder[0][2] = this.hero.posX + this.hero.boxWidth / 2;
      drawOrder[0][3] = this.hero.posY + this.hero.boxHeight / 2;
      ++count;

      for(int i = 0; i < walkers.length; ++i) {
         if (walkers[i].spriteType != 0 && GameView.isOnScreen(GameView.toScreenX(walkers[i].posX), GameView.toScreenY(walkers[i].posY), walkers[i].boxWidth, walkers[i].boxHeight)) {
            drawOrder[count][0] = 2;
            drawOrder[count][1] = i;
            drawOrder[count][2] = walkers[i].posX + walkers[i].boxWidth / 2;
            drawOrder[count][3] = walkers[i].posY + walkers[i].boxHeight / 2;
            ++count;
         }
      }

      for(int i = 0; i < units.length; ++i) {
         if (units[i].unitType != 0 && GameView.isOnScreen(units[i].posX - GameView.cameraX, units[i].posY - GameView.cameraY, units[i].boxWidth, units[i].boxHeight)) {
            drawOrder[count][0] = 3;
            drawOrder[count][1] = i;
            drawOrder[count][2] = units[i].posX + units[i].boxWidth / 2;
            drawOrder[count][3] = units[i].posY + units[i].boxHeight / 2;
            ++count;
         }
      }

      for(int i = 0; i < traps.length; ++i) {
         if (traps[i].kind != -1 && GameView.isOnScreen(traps[i].screenX - GameView.cameraX, traps[i].screenY - GameView.cameraY, 40, 50) && traps[i].running) {
            switch(traps[i].kind) {
            case 0:
               drawOrder[count][0] = 4;
               drawOrder[count][1] = i;
               drawOrder[count][2] = traps[i].screenX + 8;
               drawOrder[count][3] = traps[i].screenY + 3;
               ++count;
               break;
            case 4:
               drawOrder[count][0] = 8;
               drawOrder[count][1] = i;
               drawOrder[count][2] = traps[i].screenX;
               drawOrder[count][3] = traps[i].screenY + 10;
               ++count;
               break;
            default:
               drawOrder[count][0] = 6;
               drawOrder[count][1] = i;
               drawOrder[count][2] = traps[i].screenX;
               drawOrder[count][3] = traps[i].screenY;
               ++count;
            }
         }
      }

      for(int i = 0; i < projectiles.length; ++i) {
         if (!projectiles[i].finished) {
            drawOrder[count][0] = 5;
            drawOrder[count][1] = i;
            drawOrder[count][2] = projectiles[i].screenX;
            drawOrder[count][3] = projectiles[i].screenY;
            ++count;
         }
      }

      for(int i = 0; i < chests.length; ++i) {
         // Chests are drawn only while hidden is false. clearStage sets it to true.
         if (!chests[i].hidden && GameView.isOnScreen(chests[i].screenX - GameView.cameraX, chests[i].screenY - GameView.cameraY, 35, 35)) {
            drawOrder[count][0] = 7;
            drawOrder[count][1] = i;
            drawOrder[count][2] = chests[i].screenX + 14;
            drawOrder[count][3] = chests[i].screenY + 16;
            ++count;
         }
      }

      this.drawCount = count;
      // Rows are sorted by anchor y, smallest first, so objects lower on screen are drawn later
      // and cover those above. A hero at y 300 and a walker at y 280, for example, put the walker
      // row first.
      int pass = count;

      // bubble sort the entries by their y coordinate
      while(--pass >= 0) {
         for(int i = 0; i < pass; ++i) {
            if (drawOrder[i][0] != 0 && drawOrder[i][3] > drawOrder[i + 1][3]) {
               int[] swap = new int[]{drawOrder[i][0], drawOrder[i][1], drawOrder[i][2], drawOrder[i][3]};
               drawOrder[i][0] = drawOrder[i + 1][0];
               drawOrder[i + 1][0] = swap[0];
               drawOrder[i][1] = drawOrder[i + 1][1];
               drawOrder[i + 1][1] = swap[1];
               drawOrder[i][2] = drawOrder[i + 1][2];
               drawOrder[i + 1][2] = swap[2];
               drawOrder[i][3] = drawOrder[i + 1][3];
               drawOrder[i + 1][3] = swap[3];
            }
         }
      }
   }

   public final void drawEntry(Graphics g, int[] entry) {
      if (entry[0] != 0) {
         switch(entry[0]) {
         case 1:
            // In slot 9 the hero is not drawn.
            if (this.hero.slot != 9) {
               this.hero.paintLevelUp(g);
            }
            break;
         case 2:
            if (walkers[entry[1]].spriteType != 0) {
               walkers[entry[1]].render(g);
            }
            break;
         case 3:
            units[entry[1]].paint(g);
            break;
         case 4:
         case 6:
         case 8:
            traps[entry[1]].drawSprite(g);
            break;
         case 5:
            projectiles[entry[1]].drawSprite(g);
            break;
         case 7:
            chests[entry[1]].drawSprite(g);
         }
      }

   }

   /**
    * Layers are drawn from the highest index down to 0. Each layer's rows are drawn just before
    * that layer's map object, so the object covers them. With three layers the order is rows of
    * layer 2, object 2, rows of layer 1, object 1, rows of layer 0, object 0, and last the rows
    * marked 999.
    */
   public final void drawObjects(Graphics g) {
      this.buildDrawOrder();
      int layers = GameView.collectVisibleObjects();

      for(int i = 0; i < this.drawCount; ++i) {
         sortKeys[i] = GameView.findOccludingObject(layers, drawOrder[i][2], drawOrder[i][3]);
      }

      for(int layer = layers - 1; layer >= 0; --layer) {
         for(int i = 0; i < this.drawCount; ++i) {
            if (sortKeys[i] == layer) {
               this.drawEntry(g, drawOrder[i]);
            }
         }

         GameView.drawVisibleObject(g, layer);
      }

      for(int i = 0; i < this.drawCount; ++i) {
         if (sortKeys[i] == 999) {
            this.drawEntry(g, drawOrder[i]);
         }
      }

   }

   /**
    * The menu and shop are drawn only after the world controller's task reaches 2. Teleport offers
    * are drawn over the live scene.
    */
   public final void drawWorld(Graphics g) {
      try {
         switch(worldState) {
         case 4:
            if (this.worldController.taskState == 2) {
               this.drawScreen(g);
            }
            break;
         case 5:
            if (this.worldController.taskState == 2) {
               this.drawShop(g);
            }
            break;
         case 7:
            this.drawScene(g);
            MenuRenderer.drawTeleportOffers(g, instance);
            break;
         case 99:
            this.titleScreen.draw(g, GameView.screenWidth, GameView.screenHeight);
            break;
         default:
            this.drawScene(g);
            break;
         }

      } catch (Exception e) {
         System.out.println(new StringBuffer("drawWorld error :").append(e).append("  world_state=").append(worldState).toString());
         e.printStackTrace();
      }
   }

   public final void drawScene(Graphics g) {
      int debugStep = 0;

      try {
         if (this.worldController.taskState != 2) {
            return;
         }

         debugStep = 1;
         // In slot 5 all map and actor drawing is skipped; only the dialog, HUD or bars below are
         // drawn.
         if (this.hero.slot != 5) {
            debugStep = 2;
            GameView.drawGround(g);
            debugStep = 3;

            int i;
            for(i = 0; i < drops.length; ++i) {
               if (drops[i].fromEvent || drops[i].fromItem) {
                  drops[i].paintIcon(g);
               }
            }

            debugStep = 4;

            for(i = 0; i < doors.length; ++i) {
               // Only doors with step 0 are drawn; loadDoors gives unused slots step 1.
               if (doors[i].step == 0 && GameView.isOnScreen(GameView.toScreenX(doors[i].screenX), GameView.toScreenY(doors[i].screenY), doors[i].gold, doors[i].exp)) {
                  doors[i].drawSprite(g);
               }
            }

            debugStep = 5;
            this.drawObjects(g);
            debugStep = 6;
            // Terrain is drawn over the actors only when townDecorAssets has more than one entry.
            // markDirtyTiles reads the draw order that drawObjects just rebuilt.
            if (GameView.townDecorAssets.length > 1) {
               this.markDirtyTiles(g);
               this.worldController.drawTerrain(g);
            }

            debugStep = 7;

            for(i = 0; i < sprites.length; ++i) {
               if (sprites[i].running && GameView.isOnScreen(GameView.toScreenX(sprites[i].screenX), GameView.toScreenY(sprites[i].screenY), sprites[i].gold, sprites[i].exp)) {
                  sprites[i].drawSprite(g);
               }
            }

            debugStep = 8;
            if (worldState != 0 && worldState != 3 && worldState != 1) {
               this.drawKeyHint(g);
            }

            g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
            debugStep = 9;
            // Level 2 adds nothing, levels 5, 13 and 14 the background and 8 and 9 the stars.
            // Other levels add a layer only once animTick reaches animLimit: stars for 7 to 11 and
            // above 18, the background for 12 to 15 and below 6, and nothing for 6 or 16 to 18.
            switch(GameView.level) {
            case 2:
               break;
            case 5:
            case 13:
            case 14:
               GameView.drawBackground(g);
               break;
            case 8:
            case 9:
               GameView.drawStars(g);
               break;
            default:
               if (this.hero.animTick >= this.hero.animLimit) {
                  g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
                  if (GameView.level > 6 && GameView.level < 12 || GameView.level > 18) {
                     GameView.drawStars(g);
                  } else if (GameView.level > 11 && GameView.level < 16 || GameView.level < 6) {
                     GameView.drawBackground(g);
                  }

                  // animTick rises by 1 on each such frame and goes back to 0 after passing 300.
                  if (this.hero.animTick++ > 300) {
                     this.hero.animTick = 0;
                  }
               }
               break;
            }
         }

         debugStep = 10;
         ++GameView.tickCount;
         if (this.pausedByDialog || worldPaused) {
            this.drawDialog(g);
            return;
         }

         // In play the HUD replaces the bars; only cutscene states go on to draw them.
         if (worldState != 0 && worldState != 3) {
            this.drawHud(g);
            this.barHeight = 0;
            return;
         }

         if (worldState == 3) {
            this.barHeight = 0;
         }

         // cutscene letterbox bars grow until they are 33 pixels high
         g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
         g.setColor(3279616);
         g.setClip(0, 0, 240, 320);
         g.setColor(0);
         g.fillRect(0, 0, GameView.screenWidth, this.barHeight);
         g.fillRect(0, GameView.screenHeight - this.barHeight, GameView.screenWidth, this.barHeight);
         if (this.hero.slot == 0) {
            // The skip hint switches between black and white every 6 frames of tickCount.
            if (GameView.tickCount % 12 < 6) {
               g.setColor(0);
            } else {
               g.setColor(16777215);
            }

            g.setClip(0, GameView.screenHeight - 33, GameView.screenWidth, 33);
            // Anchor 33 is HCENTER | BOTTOM, so the hint sits 5 pixels above the bottom edge.
            g.drawString("Nh\u1ea5n ph\u00edm # \u0111\u1ec3 b\u1ecf qua", GameView.screenWidth >> 1, GameView.screenHeight - 5, 33);
         }

         // The bars grow 3 px per frame, from 0 to 33 in 11 frames. barHeight has to stay a
         // multiple of 3 to stop at 33 exactly.
         if (this.barHeight == 33) {
            return;
         }

         this.barHeight += 3;
      } catch (Exception e) {
         System.out.println(new StringBuffer("drawWorld g   er:").append(e).append(" world_state=").append(worldState).append(" bug=").append(debugStep).toString());
         e.printStackTrace();
      }
   }

   public final void drawKeyHint(Graphics g) {
      // Uses the held key. Holding a diagonal key (1, 3, 7, 9) shows one reminder when
      // straightKeys is set, and holding a straight key (2, 4, 6, 8) shows the other reminder
      // when it is clear.
      switch(this.keyState[0]) {
      case 49:
      case 51:
      case 55:
      case 57:
         if (straightKeys) {
            g.setClip(0, 0, GameView.screenHeight, GameView.screenWidth);
            // Red is fixed at 255, while green and blue are drawn at random from 0 to 99 each
            // frame, so the hint flickers.
            g.setColor(255, Math.abs(random.nextInt()) % 100, Math.abs(random.nextInt()) % 100);
            g.drawString("2,4,6,8 ph\u00edm v\u1edbi c\u00e1c ph\u00edm m\u0169i t\u00ean!", GameView.screenWidth >> 1, 100, 17);
         }
         break;
      case 50:
      case 52:
      case 54:
      case 56:
         if (!straightKeys) {
            g.setClip(0, 0, GameView.screenHeight, GameView.screenWidth);
            g.setColor(255, Math.abs(random.nextInt()) % 100, Math.abs(random.nextInt()) % 100);
            g.drawString("1,3,7,9 ph\u00edm v\u1edbi c\u00e1c ph\u00edm m\u0169i t\u00ean!", GameView.screenWidth >> 1, 100, 17);
            return;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Clears every dirty flag, then marks the area around each hero, walker and unit entry from
    * the current draw order. It must run after buildDrawOrder in the same frame.
    */
   public final void markDirtyTiles(Graphics g) {
      int i;
      for(i = 0; i < GameView.dirtyFlags.length; ++i) {
         for(int j = 0; j < GameView.dirtyFlags[i].length; ++j) {
            GameView.dirtyFlags[i][j] = false;
         }
      }

      for(i = 0; i < this.drawCount; ++i) {
         switch(drawOrder[i][0]) {
         case 1:
            // Fixed box sizes: the hero from 8 pixels left of its draw x, 58 wide and 65 high;
            // walkers 25 by 32; units 65 by 50.
            GameView.markDirty(g, this.hero.getDrawX() - 8, this.hero.getDrawY(), this.hero.getDrawX() + 50, this.hero.getDrawY() + 65);
            break;
         case 2:
            GameView.markDirty(g, walkers[drawOrder[i][1]].getDrawX(), walkers[drawOrder[i][1]].getDrawY(), walkers[drawOrder[i][1]].getDrawX() + 25, walkers[drawOrder[i][1]].getDrawY() + 32);
            break;
         case 3:
            GameView.markDirty(g, units[drawOrder[i][1]].getDrawX(), units[drawOrder[i][1]].getDrawY(), units[drawOrder[i][1]].getDrawX() + 65, units[drawOrder[i][1]].getDrawY() + 50);
            break;
         default:
            break;
         }
      }

      g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
   }

   /**
    * Takes two points on the side the move faces and finds each point's map cell with pixelToCell.
    * If the moved point (x + dx, y + dy) is no longer in that cell, the check moves one row up
    * (directions 0 and 3) or down (1 and 2), shifting the column by the new row's parity.
    * isWalkable then judges both cells. Any other direction tests cell (0, 0) twice.
    */
   public final boolean canMoveTo(int x, int y, int width, int height, int dir, int dx, int dy) {
      int firstCol = 0;
      int firstRow = 0;
      int secondCol = 0;
      int secondRow = 0;
      int[] first;
      int[] second;
      switch(dir) {
      case 0:
         first = GameView.pixelToCell(x, y + height / 2);
         firstCol = first[0];
         firstRow = first[1];
         second = GameView.pixelToCell(x, y);
         secondCol = second[0];
         secondRow = second[1];
         // For example, leaving a cell in row 4 upward gives row 3, which is odd, so the column
         // also drops by one.
         if (!GameView.isAtCell(x + dx, y + height / 2 + dy, firstCol, firstRow)) {
            --firstRow;
            if (firstRow % 2 != 0) {
               --firstCol;
            }
         }

         if (!GameView.isAtCell(x + dx, y + dy, secondCol, secondRow)) {
            --secondRow;
            if (secondRow % 2 != 0) {
               --secondCol;
            }
         }
         break;
      case 1:
         first = GameView.pixelToCell(x + width / 2, y + height);
         firstCol = first[0];
         firstRow = first[1];
         second = GameView.pixelToCell(x + width, y + height / 2);
         secondCol = second[0];
         secondRow = second[1];
         if (!GameView.isAtCell(x + width / 2 + dx, y + height + dy, firstCol, firstRow)) {
            ++firstRow;
            if (firstRow % 2 == 0) {
               ++firstCol;
            }
         }

         if (!GameView.isAtCell(x + width + dx, y + height / 2 + dy, secondCol, secondRow)) {
            ++secondRow;
            if (secondRow % 2 == 0) {
               ++secondCol;
            }
         }
         break;
      case 2:
         first = GameView.pixelToCell(x, y + height / 2);
         firstCol = first[0];
         firstRow = first[1];
         second = GameView.pixelToCell(x, y + height);
         secondCol = second[0];
         secondRow = second[1];
         if (!GameView.isAtCell(x + dx, y + height / 2 + dy, firstCol, firstRow)) {
            ++firstRow;
            if (firstRow % 2 != 0) {
               --firstCol;
            }
         }

         if (!GameView.isAtCell(x + dx, y + height + dy, secondCol, secondRow)) {
            ++secondRow;
            if (secondRow % 2 != 0) {
               --secondCol;
            }
         }
         break;
      case 3:
         first = GameView.pixelToCell(x + width / 2, y);
         firstCol = first[0];
         firstRow = first[1];
         second = GameView.pixelToCell(x + width, y + height / 2);
         secondCol = second[0];
         secondRow = second[1];
         if (!GameView.isAtCell(x + width / 2 + dx, y + dy, firstCol, firstRow)) {
            --firstRow;
            if (firstRow % 2 == 0) {
               ++firstCol;
            }
         }

         if (!GameView.isAtCell(x + width + dx, y + height / 2 + dy, secondCol, secondRow)) {
            --secondRow;
            if (secondRow % 2 == 0) {
               ++secondCol;
            }
         }
         break;
      default:
         break;
      }

      return GameView.isWalkable(firstCol, firstRow, secondCol, secondRow);
   }

   public final boolean isAreaFree(int x, int y, int width, int height) {
      // divisors of width/height for the corner, edge and centre sample points
      int[] xDivisors = new int[]{0, 0, 1, 1, 2};
      int[] yDivisors = new int[]{0, 1, 1, 0, 2};

      for(int i = 0; i < yDivisors.length; ++i) {
         // The divisor pairs give the points (x, y), (x, y+h), (x+w, y+h), (x+w, y) and the centre
         // (x+w/2, y+h/2). Each point's own cell is passed as both cells to isWalkable.
         int px = xDivisors[i] == 0 ? x : x + width / xDivisors[i];
         int py = yDivisors[i] == 0 ? y : y + height / yDivisors[i];
         int[] cell;
         // Returns false at the first sample point on a blocked cell, and true only if all five
         // are clear.
         if (!GameView.isWalkable((cell = GameView.pixelToCell(px, py))[0], cell[1], cell[0], cell[1])) {
            return false;
         }
      }

      return true;
   }

   /**
    * Returns the first live trap overlapping the box, or -1.
    */
   public final int findTrapAt(int x, int y, int width, int height) {
      for(int i = 0; i < traps.length; ++i) {
         if (traps[i].kind != -1 && traps[i].overlapsBox(x, y, width, height)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Only kind 4 traps count here; findPlateAt does the same for kind 5.
    */
   public final int findBlockAt(int x, int y, int width, int height) {
      for(int i = 0; i < traps.length; ++i) {
         if (traps[i].kind == 4 && traps[i].overlapsBox(x, y, width, height)) {
            return i;
         }
      }

      return -1;
   }

   public final int findPlateAt(int x, int y, int width, int height) {
      for(int i = 0; i < traps.length; ++i) {
         if (traps[i].kind == 5 && traps[i].overlapsBox(x, y, width, height)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Only active doors are tested, with their own kind passed to hitTest.
    */
   public final int findDoorAt(int x, int y, int width, int height) {
      for(int i = 0; i < doors.length; ++i) {
         if (doors[i].active && doors[i].hitTest(x, y, width, height, doors[i].kind)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Only running chests can be hit; clearStage stops them all.
    */
   public final int findChestAt(int x, int y, int width, int height) {
      for(int i = 0; i < chests.length; ++i) {
         if (chests[i].running && chests[i].overlapsBox(x, y, width, height)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Only slots holding a drop or item are tested.
    */
   public final int findDropAt(int x, int y, int width, int height) {
      for(int i = 0; i < drops.length; ++i) {
         if ((drops[i].fromEvent || drops[i].fromItem) && drops[i].overlapsRect(x, y, width, height)) {
            return i;
         }
      }

      return -1;
   }

   public final boolean isHeroClear(int x, int y, int width, int height) {
      return !this.hero.overlaps(x, y, width, height);
   }

   /**
    * A walker must be visible and have a type to be found.
    */
   public final int findWalkerAt(int x, int y, int width, int height) {
      for(int i = 0; i < walkers.length; ++i) {
         if (walkers[i].visible && walkers[i].spriteType != 0 && walkers[i].overlaps(x, y, width, height)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Every overlapping unit except kind 7 takes the damage. The result is 1 if any was hit and -1
    * otherwise, not a count.
    */
   public final int damageUnitsAt(int x, int y, int width, int height, int damage, int force, int effect) {
      int result = -1;

      for(int i = 0; i < units.length; ++i) {
         if (units[i].unitType != 0 && units[i].kind != 7 && units[i].overlaps(x, y, width, height)) {
            result = 1;
            units[i].takeDamage(damage, force, effect);
         }
      }

      return result;
   }

   /**
    * Maps a quest item id to its questStates slot: 0 to 0, 1 to 4, 2 to 1, 3 to 5, 4 to 6, 5 to 7, 6
    * to 9. Any other id returns false.
    */
   public final boolean hasQuestItem(int id) {
      switch(id) {
      case 0:
         if (this.hero.questStates[0] > 0) {
            return true;
         }
         break;
      case 1:
         if (this.hero.questStates[4] > 0) {
            return true;
         }
         break;
      case 2:
         if (this.hero.questStates[1] > 0) {
            return true;
         }
         break;
      case 3:
         if (this.hero.questStates[5] > 0) {
            return true;
         }
         break;
      case 4:
         if (this.hero.questStates[6] > 0) {
            return true;
         }
         break;
      case 5:
         if (this.hero.questStates[7] > 0) {
            return true;
         }
         break;
      case 6:
         if (this.hero.questStates[9] > 0) {
            return true;
         }
      }

      return false;
   }

   /**
    * Each condition checks one quest's state or item count and, when met, activates the next quest
    * in questStates. The item conditions also use up the items they count.
    */
   private boolean checkQuestCondition(int id) {
      boolean met = false;
      switch(id) {
      case 0:
         if (this.hero.questStates[0] == 1) {
            this.hero.questStates[1] = 1;
            met = true;
         }
         break;
      case 1:
         if (this.countQuestItems(5) >= 10) {
            this.removeQuestItems(5);
            this.hero.questStates[2] = 1;
            met = true;
         }
         break;
      case 2:
         if (this.hero.questStates[2] == 1) {
            this.hero.questStates[3] = 1;
            met = true;
         }
         break;
      case 3:
         if (this.hero.questStates[3] == 1) {
            this.hero.questStates[4] = 1;
            met = true;
         }
         break;
      case 4:
         if (this.countQuestItems(7) >= 8) {
            this.removeQuestItems(7);
            this.hero.questStates[5] = 1;
            met = true;
         }
         break;
      case 5:
         // Case 5 counts with its own id, which means item 33, uses ten of them and activates no
         // further quest.
         if (this.countQuestItems(id) >= 10) {
            this.removeQuestItems(id);
            met = true;
         }
         break;
      case 6:
         if (this.hero.questStates[6] == 1) {
            this.hero.questStates[7] = 1;
            met = true;
         }
         break;
      case 7:
         if (this.hero.questStates[7] == 1) {
            this.hero.questStates[8] = 1;
            met = true;
         }
         break;
      case 8:
         if (this.countQuestItems(9) >= 10) {
            this.hero.questStates[9] = 1;
            this.removeQuestItems(9);
            met = true;
         }
      }

      return met;
   }

   /**
    * Counts bag slots, not stack sizes. Type 5 means item 33, 7 item 34 and 9 item 32; any other
    * type counts 0.
    */
   public final int countQuestItems(int type) {
      int count = 0;

      for(int i = 0; i < this.hero.bag.length; ++i) {
         switch(type) {
         case 5:
            if (this.hero.bag[i][0] == 33) {
               ++count;
            }
            break;
         case 7:
            if (this.hero.bag[i][0] == 34) {
               ++count;
            }
            break;
         case 9:
            if (this.hero.bag[i][0] == 32) {
               ++count;
            }
         }
      }

      return count;
   }

   /**
    * Clears matching slots in bag order until this case's cap is reached: 10 for types 5 and 9, 8
    * for type 7.
    */
   public final void removeQuestItems(int type) {
      int removed = 0;

      for(int i = 0; i < this.hero.bag.length; ++i) {
         switch(type) {
         case 5:
            if (this.hero.bag[i][0] == 33 && removed < 10) {
               this.hero.removeItem(i);
               ++removed;
            }
            break;
         case 7:
            if (this.hero.bag[i][0] == 34 && removed < 8) {
               this.hero.removeItem(i);
               ++removed;
            }
            break;
         case 9:
            if (this.hero.bag[i][0] == 32 && removed < 10) {
               this.hero.removeItem(i);
               ++removed;
            }
         }
      }

   }

   /**
    * Checks the prerequisite named in questTable column 1. Quest 4's prerequisite 4, for example,
    * holds once questStates[3] is 2 (quest 3 done). Prerequisite 0 needs questStates[12] to be at
    * least 1, which entering slot 0 sets through worldMeta[0][1].
    */
   public final boolean isQuestReady(int id) {
      byte ready = 0;
      switch(id) {
      case 0:
         if (this.hero.questStates[12] >= 1) {
            ready = 1;
         }
         break;
      case 1:
         if (this.hero.questStates[1] == 1) {
            ready = 1;
         }
         break;
      case 2:
         if (this.hero.questStates[2] == 1) {
            ready = 1;
         }
         break;
      case 3:
         if (this.hero.questStates[3] == 1) {
            ready = 1;
         }
         break;
      case 4:
         if (this.hero.questStates[3] == 2) {
            ready = 1;
         }
         break;
      case 5:
         if (this.hero.questStates[5] == 1) {
            ready = 1;
         }
         break;
      case 6:
         if (this.hero.questStates[5] == 2) {
            ready = 1;
         }
         break;
      case 7:
         if (this.hero.questStates[6] == 2) {
            ready = 1;
         }
         break;
      case 8:
         if (this.hero.questStates[8] == 1) {
            ready = 1;
         }
         break;
      case 9:
         if (this.hero.questStates[9] == 1) {
            ready = 1;
         }
      }

      return ready != 0;
   }

   public final void gotoStage(int index) {
      // Resources are released before the new slot and level are set, so the old stage's objects
      // are gone before the next one loads. Row 0 starts the hero at level 4, position (103, 568),
      // spawn side 0.
      // Slots after the first ask for activation first, until the "Activat" record says it is paid.
      if (index != 0 && !ActivationScreen.isActivated()) {
         this.titleScreen.setStep(0);
         this.setWorldState((byte)99);
         return;
      }
      this.releaseResources();
      this.hero.slot = index;
      this.updateQuestOnEnter(index);
      GameView.level = worldMeta[index][0];
      this.hero.moveTo(worldMeta[index][4], worldMeta[index][5]);
      this.hero.variant = (byte)worldMeta[index][3];
      // The stage begins with worldState 0, the cutscene state.
      this.enterWorld((byte)0);
   }

   public final void updateQuestOnEnter(int index) {
      // worldMeta[index][1] is started on entry (0 to 1) and [10] is completed on entry (1 to 2),
      // each ignored when -1. For example, row 1 completes quest 5 if it is active, and row 0 sets
      // questStates[12] to 1 if it is still 0.
      byte startQuest = (byte)worldMeta[index][1];
      byte endQuest;
      if ((endQuest = (byte)worldMeta[index][10]) != -1 && this.hero.questStates[endQuest] == 1) {
         this.hero.questStates[endQuest] = 2;
      }

      if (startQuest != -1 && this.hero.questStates[startQuest] == 0) {
         this.hero.questStates[startQuest] = 1;
      }

   }

   /**
    * Only visible walkers are refreshed.
    */
   public final void refreshNpcMarkers() {
      for(int i = 0; i < walkers.length; ++i) {
         if (walkers[i].visible) {
            this.updateNpcMarker(i, walkers[i].spriteType);
         }
      }

   }

   /**
    * The marker uses markerFrames[0] and sits 5 pixels right of and 20 pixels above the walker's
    * draw position. It is set only when the walker has a startable quest still at 0.
    */
   public final void updateNpcMarker(int index, int type) {
      try {
         for(int i = 0; i < questTable.length; ++i) {
            // If any quest is active, a walker with a negative shopId has its marker stopped.
            if (this.hero.questStates[i] == 1 && walkers[index].shopId < 0) {
               walkers[index].effect.running = false;
               break;
            }
         }

         int task = this.findStartTask(type);

         for(int i = 0; i < questTable.length; ++i) {
            if (i == task && this.hero.questStates[i] == 0) {
               walkers[index].effect.setSprite(walkers[index].getDrawX() + 5, walkers[index].getDrawY() - 20, 16, 16, markerRegions, markerParts, markerFrames[0], GameView.effectImages[0], 0);
               return;
            }
         }
      } catch (Exception e) {
         System.out.println(new StringBuffer("  get Npc task err:").append(e).toString());
      }

   }

   /**
    * Returns the first quest this type gives that is not done and whose prerequisite holds, where
    * -1 means none. Any exception prints a message and returns 0.
    */
   public final int findStartTask(int type) {
      try {
         for(int i = 0; i < questTable.length; ++i) {
            if (questTable[i][3] == type) {
               if (this.hero.questStates[i] != 2) {
                  if (questTable[i][1] == -1) {
                     return i;
                  }

                  if (this.isQuestReady(questTable[i][1])) {
                     return i;
                  }
               } else if (counters[i] == 0) {
                  counters[i] = 1;
                  return -1;
               }
            }
         }

         return -1;
      } catch (Exception e) {
         System.out.println(new StringBuffer("getstarttask ex :").append(e).toString());
         return 0;
      }
   }

   /**
    * Only the first unfinished quest this type finishes is checked. If its condition fails, the
    * result is -1 even when a later quest would match. checkQuestCondition may use up items and
    * set questStates flags while it checks.
    */
   public final int findFinishTask(int type) {
      for(int i = 0; i < questTable.length; ++i) {
         if (questTable[i][4] == type && this.hero.questStates[i] != 2) {
            if (questTable[i][2] == -1) {
               return i;
            }

            if (this.checkQuestCondition(questTable[i][2])) {
               return i;
            }

            return -1;
         }
      }

      return -1;
   }

   /**
    * The found quest becomes done (1 to 2) and its finish text is returned. A quest still at 0 or
    * no quest gives -1.
    */
   public final int finishTask(int type) {
      int task = this.findFinishTask(type);

      for(int i = 0; i < questTable.length; ++i) {
         if (i == task) {
            if (questTable[i][3] == type && this.hero.questStates[i] == 2) {
               return questTable[i][6];
            }

            if (this.hero.questStates[i] == 1) {
               this.hero.questStates[i] = 2;
               return questTable[i][6];
            }

            return -1;
         }
      }

      return -1;
   }

   /**
    * A quest not yet started becomes active and its start text is returned. Starting quest 0 also
    * moves questStates[12] from 1 to 2, the value isQuestReady(0) checks. An active quest returns
    * its in-progress text.
    */
   public final int startTask(int type) {
      int task = this.findStartTask(type);

      for(int i = 0; i < questTable.length; ++i) {
         if (i == task) {
            if (this.hero.questStates[i] == 0) {
               this.hero.questStates[i] = 1;
               if (i == 0 && this.hero.questStates[12] == 1) {
                  this.hero.questStates[12] = 2;
               }

               return questTable[i][5];
            }

            if (this.hero.questStates[i] == 1) {
               return questTable[i][7];
            }
         }
      }

      return -1;
   }

   /**
    * Returns the canvas stored by the constructor.
    */
   public static final GameCanvas getInstance() {
      return instance;
   }

   /**
    * A failed load opens menuState 8. Otherwise the hero is rebuilt from the loaded fields and the
    * stage is reloaded through enterWorld(2).
    */
   public final void loadGame(String slotName) {
      if (!GameView.loadGame(slotName)) {
         this.menuState = 8;
      } else {
         GameView.loadPlayerImage(1, -1);
         this.menuCursor = 0;
         // Attack is passed without the equipped weapon's column 6 bonus, the same amount
         // applyEquipStats adds.
         this.hero.loadCharacter(this.hero.name, this.hero.posX, this.hero.posY, this.hero.nextDirection, this.hero.level, this.hero.hp, this.hero.defense, this.hero.attack - GameView.stageTable[GameView.findItemIndex(this.hero.equip[0])][6], 0, 0, 0, this.hero.mp, this.hero.coins);
         this.enterWorld((byte)2);
      }
   }

   /**
    * Success opens menuMode 10, which any key closes; failure sets subMode 3.
    */
   public final void saveGame(String slotName) {
      if (GameView.saveGame(slotName)) {
         menuMode = 10;
      } else {
         subMode = 3;
      }

   }

   /**
    * Scene timers and hit frames are cleared before the stage is released.
    */
   public final void resetHitStates() {
      this.hero.sceneTimer = 0;

      int i;
      for(i = 0; i < walkers.length; ++i) {
         if (walkers[i].sceneTimer != 0) {
            walkers[i].sceneTimer = 0;
            walkers[i].hitFrame = 0;
         }
      }

      for(i = 0; i < units.length; ++i) {
         if (units[i].sceneTimer != 0) {
            units[i].sceneTimer = 0;
            units[i].hitFrame = 0;
         }
      }

      this.releaseResources();
      System.gc();
   }

   /**
    * The pressed key is cleared so the key that opened the shop does not act inside it.
    */
   public final void openShop() {
      this.worldController.loadGameImages(5);
      this.keyState[1] = 0;
   }

   /**
    * Drops the dialog text and puts every shop cursor, state and ticker back to its start.
    */
   public final void resetShop() {
      GameView.dialogText = null;
      this.shopIndex = 0;
      tradeIndex = 0;
      tradeSub = 0;
      this.shopState = 0;
      this.textOffset = this.textStart;
   }

   /**
    * Only the level is checked and the second value is ignored. On failure levelMet is cleared
    * and hasLevel is left as it was.
    */
   public final void checkRequirement(int requiredLevel, int unused) {
      if (this.hero.level >= requiredLevel) {
         this.hasLevel = true;
         this.levelMet = true;
      } else {
         this.levelMet = false;
      }
   }

   public final void handleShopKey(int key) {
      switch(this.shopState) {
      case 0:
         switch(key) {
         case -7:
            this.resetShop();
            this.enterWorld((byte)2);
            break;
         case -6:
         case -5:
         case 53:
            // Confirm opens the buy grid (6) for tradeSub 0 and the sell grid (7) otherwise.
            this.shopState = tradeSub == 0 ? (byte)6 : (byte)7;
            return;
         case -2:
            tradeSub = GameView.incrementToward(tradeSub, 1, 0);
            return;
         case -1:
            tradeSub = GameView.decrementToward(tradeSub, 0, 1);
            return;
         default:
            break;
         }
         return;
      case 1:
         switch(key) {
         case -6:
            // selling returns half the price
            this.hero.addCoins(GameView.stageTable[this.hero.bag[this.shopIndex][0]][3] >> 1);
            this.hero.removeItem(this.shopIndex);
         // Selling falls through to -7, so both keys return to the sell grid but only -6 sells.
         case -7:
            this.shopState = 7;
            break;
         default:
            break;
         }

         return;
      case 3:
      case 4:
      case 5:
         // Any key leaves a message screen for the buy grid.
         if (key != 0) {
            this.shopState = 6;
         }
         break;
      case 6:
         switch(key) {
         case -7:
            this.shopIndex = 0;
            tradeIndex = 0;
            this.shopState = 0;
            break;
         case -6:
         case -5:
         case 53:
            // Confirm acts only on a stocked cell; cells past the stock list do nothing.
            if (this.shopIndex < GameView.shopStock[GameView.shopId].length) {
               this.shopState = 8;
            }

            return;
         case -4:
            tradeIndex = GameView.incrementToward(tradeIndex, 25, 0);
            this.textOffset = this.textStart;
            return;
         case -3:
            tradeIndex = GameView.decrementToward(tradeIndex, 0, 25);
            this.textOffset = this.textStart;
            return;
         case -2:
            // Row moves are skipped at the edges: from 18 key -2 goes to 23, and from 20 it does
            // nothing.
            if (tradeIndex < 19) {
               tradeIndex += 5;
            }

            this.textOffset = this.textStart;
            return;
         case -1:
            if (tradeIndex >= 5) {
               tradeIndex -= 5;
            }

            this.textOffset = this.textStart;
            return;
         default:
            break;
         }
         return;
      case 7:
         switch(key) {
         case -7:
            this.shopIndex = 0;
            tradeIndex = 0;
            GameView.textPage = 0;
            GameView.lineCount = 0;
            this.scrollPos = this.scrollStart;
            this.selectedSlot = 0;
            this.bagCursor = 0;
            this.itemOptionCursor = 0;
            this.selectedOption = 0;
            this.shopState = 0;
            break;
         case -6:
         case -5:
         case 53:
            // Only a non-empty bag slot opens the sell confirm.
            if (this.hero.bag[this.shopIndex][0] != -1) {
               this.shopState = 1;
            }

            return;
         case -4:
            tradeIndex = GameView.incrementToward(tradeIndex, 25, 0);
            this.textOffset = this.textStart;
            return;
         case -3:
            tradeIndex = GameView.decrementToward(tradeIndex, 0, 25);
            this.textOffset = this.textStart;
            return;
         case -2:
            if (tradeIndex < 19) {
               tradeIndex += 5;
            }

            this.textOffset = this.textStart;
            return;
         case -1:
            if (tradeIndex >= 5) {
               tradeIndex -= 5;
            }

            this.textOffset = this.textStart;
            return;
         default:
            break;
         }
         return;
      case 8:
         switch(key) {
         case -7:
            this.shopState = 6;
            break;
         case -6:
            byte item = 0;
            // item stays 0 when the cell is past the stock list or no shop is set.
            if (this.shopIndex < GameView.shopStock[GameView.shopId].length && GameView.shopId != -1) {
               item = GameView.shopStock[GameView.shopId][this.shopIndex];
            }

            // Coins are spent only after addItem succeeds, so a full bag shows message 3 and
            // costs nothing. Too few coins shows message 4.
            if (this.levelMet && this.hasLevel && this.shopIndex < GameView.shopStock[GameView.shopId].length) {
               if (this.hero.coins >= GameView.stageTable[GameView.shopStock[GameView.shopId][this.shopIndex]][3]) {
                  if (!this.hero.addItem(item, GameView.stageTable[item][1], GameView.stageTable[item][2], GameView.stageTable[item][GameView.stageTable[item].length - 3] - 1)) {
                     tradeIndex = 0;
                     this.shopState = 3;
                     return;
                  }

                  this.hero.spendCoins(GameView.stageTable[GameView.shopStock[GameView.shopId][this.shopIndex]][3]);
                  this.shopState = 6;
                  return;
               }

               this.shopState = 4;
               return;
            }
            return;
         default:
            break;
         }

         return;
      default:
         break;
      }
   }

   /**
    * Runs every frame in the shop. Consumables (type below 10) are always allowed, types 10 to 69
    * check the level in column 4, and types 70 and up leave both flags as they were.
    */
   public final void updateShop() {
      this.shopIndex = tradeIndex;
      if (this.shopIndex < GameView.shopStock[GameView.shopId].length) {
         byte item = GameView.shopStock[GameView.shopId][this.shopIndex];
         if (GameView.stageTable[item][0] < 10) {
            this.levelMet = true;
            this.hasLevel = true;
            return;
         }

         if (GameView.stageTable[item][0] < 40) {
            this.checkRequirement(GameView.stageTable[item][4], GameView.stageTable[item][5]);
            return;
         }

         if (GameView.stageTable[item][0] < 70) {
            this.checkRequirement(GameView.stageTable[item][4], GameView.stageTable[item][5]);
         }
      }
   }

   public final void drawItemInfo(Graphics g, int itemId, int price, int y, int width) {
      g.setColor(13487002);
      g.setFont(uiFont);
      if (itemId != -1) {
         // The ticker moves 3 pixels per frame and wraps to 0 once the offset reaches one line's
         // estimated width.
         this.textOffset += 3;
         String text;
         if (this.levelMet) {
            if (this.hasLevel) {
               text = GameView.dialogText[GameView.stageTable[itemId][GameView.stageTable[itemId].length - 3] - 1];
            } else {
               text = GameView.uiText[30];
            }
         } else {
            text = GameView.uiText[31];
         }

         // Width is estimated per character: 18 pixels, or 35 for texts under five characters. A
         // 10-character text, for example, gives 240 / 180 + 2 = 3 copies.
         int charWidth = 18;
         if (text.length() < 5) {
            charWidth = 35;
         }

         // the description scrolls horizontally as a repeated ticker
         int repeats = GameView.screenWidth / (text.length() * charWidth) + 2;
         String line = new StringBuffer(String.valueOf(text)).append("\u00a0Gi\u00e1:").append(price).toString();
         // >> binds looser than -, so the clip's x is (screenWidth - width) / 2, centring the
         // ticker.
         g.setClip(GameView.screenWidth - width >> 1, y, width, GameView.effectImages[4].getHeight());

         for(int i = 0; i < repeats; ++i) {
            g.drawString(line, i * (line.length() * charWidth) - this.textOffset, y, 20);
            if (this.textOffset >= line.length() * charWidth) {
               this.textOffset = 0;
               g.drawString(line, i * (line.length() * charWidth) - this.textOffset, y, 20);
            }
         }

         MenuRenderer.resetClip(g);
      }

   }

   /**
    * Stock is laid out five per row from y 85, with a cell of image height + 10. For a 16-pixel
    * image the cell is 26, the grid 120 wide and its left edge 60; item 7 then goes at (116, 115).
    */
   public final void drawBuyList(Graphics g) {
      MenuRenderer.drawGridScreen(g, instance);
      MenuRenderer.drawSectionTitle(g, "Mua", 0, 50);
      int iconHeight = GameView.stageImages[2].getHeight();
      int cell = iconHeight + 10;
      int total = 5 * cell - 10;
      int left = GameView.screenWidth - total >> 1;

      for(int i = 0; i < GameView.shopStock[GameView.shopId].length; ++i) {
         int icon = GameView.stageTable[GameView.shopStock[GameView.shopId][i]][2] - 1;
         GameView.drawTile(g, i % 5 * cell + left + 4, i / 5 * cell + 85 + 4, 16, 16, icon, GameView.stageImages[0]);
      }

      short price = 0;
      byte item;
      if (this.shopIndex < GameView.shopStock[GameView.shopId].length) {
         item = GameView.shopStock[GameView.shopId][this.shopIndex];
         price = GameView.stageTable[item][3];
      } else {
         item = -1;
      }

      this.drawItemInfo(g, item, price, total + 85 + 10, total);
   }

   /**
    * Same grid as the buy list. Empty slots leave their cell blank, and the price shown is half
    * the table price.
    */
   public final void drawSellList(Graphics g) {
      MenuRenderer.drawGridScreen(g, instance);
      MenuRenderer.drawSectionTitle(g, "B\u00e1n", 0, 50);
      int iconHeight = GameView.stageImages[2].getHeight();
      int cell = iconHeight + 10;
      int total = 5 * cell - 10;
      int left = GameView.screenWidth - total >> 1;

      for(int i = 0; i < this.hero.bag.length; ++i) {
         if (this.hero.bag[i][0] != -1) {
            GameView.drawTile(g, i % 5 * cell + left + 4, i / 5 * cell + 85 + 4, 16, 16, this.hero.bag[i][2] - 1, GameView.stageImages[0]);
         }
      }

      int price = 0;
      int itemId;
      if (this.shopIndex < this.hero.bag.length) {
         if ((itemId = this.hero.bag[this.shopIndex][0]) != -1) {
            price = GameView.stageTable[itemId][3] >> 1;
         }
      } else {
         itemId = -1;
      }

      this.drawItemInfo(g, itemId, price, total + 85 + 10, total);
   }

   /**
    * showChoice stays 1 only for states 0 and 2, which draw the buy and sell choice with the one
    * matching tradeSub highlighted.
    */
   public final void drawShop(Graphics g) {
      int showChoice = 1;
      MenuRenderer.drawBackground(g);
      MenuRenderer.resetClip(g);
      switch(this.shopState) {
      case 1:
         showChoice = 0;
         this.drawSellList(g);
         MenuRenderer.drawCenteredBanner(g, 160);
         g.setColor(15461888);
         g.drawString(GameView.uiText[32], MenuRenderer.centerX, 163, 17);
         break;
      case 3:
         showChoice = 0;
         this.drawBuyList(g);
         MenuRenderer.drawCenteredBanner(g, 160);
         g.setColor(15461888);
         g.drawString(GameView.uiText[34], MenuRenderer.centerX, 168, 17);
         break;
      case 4:
         showChoice = 0;
         this.drawBuyList(g);
         MenuRenderer.drawCenteredBanner(g, 160);
         g.setColor(15461888);
         g.drawString(GameView.uiText[33], MenuRenderer.centerX, 163, 17);
         break;
      case 5:
         showChoice = 0;
         MenuRenderer.drawCenteredBanner(g, 160);
         g.setColor(15461888);
         g.drawString(GameView.uiText[31], MenuRenderer.centerX, 163, 17);
         break;
      case 6:
         showChoice = 0;
         this.drawBuyList(g);
         break;
      case 7:
         showChoice = 0;
         this.drawSellList(g);
         break;
      case 8:
         showChoice = 0;
         this.drawBuyList(g);
         MenuRenderer.drawCenteredBanner(g, 160);
         g.setColor(15461888);
         g.drawString("Ph\u00edm m\u1ec1m tr\u00e1i \u0111\u1ec3 x\u00e1c \u0111\u1ecbnh", MenuRenderer.centerX, 163, 17);
         break;
      default:
         break;
      }

      if (showChoice != 0) {
         int buySelected = 0;
         if (tradeSub == 0) {
            buySelected = 1;
         }

         MenuRenderer.drawSectionTitle(g, "Mua", buySelected, MenuRenderer.centerY - uiFont.getHeight() - uiFont.getHeight());
         int sellSelected;
         if (buySelected == 1) {
            sellSelected = 0;
         } else {
            sellSelected = 1;
         }

         MenuRenderer.drawSectionTitle(g, "B\u00e1n", sellSelected, MenuRenderer.centerY + uiFont.getHeight());
      }

      MenuRenderer.drawSoftKeys(g, 6);
   }
}
