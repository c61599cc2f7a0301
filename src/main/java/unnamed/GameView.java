/*
 * Holds the shared static state and helpers behind the game's screens: image and dialog loading
 * into fixed slot arrays, tile, text and number drawing, an isometric town map with a scrolling
 * ground buffer, and saving or loading the whole game in one record-store record. A map is read by
 * loadMap and painted in full into mapBuffer by updateCamera. After that, drawGround keeps it
 * current by shifting the buffer by the camera's movement and repainting only the exposed tile
 * strips. Town objects pass through collectVisibleObjects, findOccludingObject and
 * drawVisibleObject, which share the visibleObjects index list, while markDirty and drawTerrain
 * share dirtyFlags. The constructor must run before saveGame, loadGame, run or a tinted
 * loadPlayerSprite, since they reach the canvas through the static game field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Most members are static and shared across instances; only the task fields, start, run, loadMap,
 * drawTerrain and the two game image loaders belong to an instance.
 */
public final class GameView implements Runnable {
    /**
     * Store opened by loadGame and kept here so its catch block can still close it after a failed
     * read.
     */
    public static RecordStore recordStore;

    /**
     * Canvas handed to the constructor; saveGame, loadGame, loadPlayerSprite and run reach the
     * hero and the scene through it, so it must be set before they run.
     */
    public static GameCanvas game;

    /**
     * Single generator behind randomInt, randomRange, randomBelow and the random backdrop and
     * sparkle drawing, so every one of those calls advances the same sequence.
     */
    public static Random random = new Random();

    /**
     * Slot 0 holds the hero sprite, tinted when useTint is set; other slots are filled by id
     * through loadPlayerImage modes 2 and 3, and each slot is loaded only while it is null.
     */
    public static Image[] playerImages = new Image[7];

    public static Image weaponImage;

    /**
     * Five slots whose meaning depends on the image mode loaded last; each loader nulls them and
     * refills a different subset, e.g. game mode 5 puts "point" in slot 1 while stage mode 1 puts
     * "o1" there.
     */
    public static Image[] stageImages = new Image[5];

    /**
     * Refilled per mode like stageImages; in game mode 5 and sub-game menuMode 14, slots 1 and 2
     * hold the "coin" and "num" images instead of monsters.
     */
    public static Image[] monsterImages = new Image[5];

    /**
     * Loaded only when loadStageImages switches to mode 0, in the order d1, d3, d0, d2, d4, d5,
     * d6, so slot numbers do not match the file numbers.
     */
    public static Image[] effectImages = new Image[7];

    /**
     * Slots 0 and 2 come from "/res/" and slot 1 from "/other/"; see loadBulletImages.
     */
    public static Image[] bulletImages = new Image[3];

    /**
     * One slot per supplyNames entry, filled lazily by loadSupplyImage.
     */
    public static Image[] supplyImages = new Image[6];

    /**
     * Six slots but nine names in trapNames: slot 5 may hold one of the level variants found at
     * trapNames 6 to 8.
     */
    public static Image[] trapImages = new Image[6];

    /**
     * Filled from m1 to m5 by loadMagicImages, so slot i shows file m(i+1).
     */
    public static Image[] magicImages = new Image[5];

    /**
     * Four map images loaded only in stage mode 0; a switch to stage mode 1 nulls slots 0 to 2 but
     * keeps slot 3.
     */
    public static Image[] mapImages = new Image[4];

    /**
     * Eight images logo0 to logo7 from "/logonew/", loaded in stage mode 0 and dropped when stage
     * mode 1 loads.
     */
    public static Image[] logoImages = new Image[8];

    public static Image gameOverImage;

    /**
     * Current level; it is the first int of a save record, picks the trap variant in loadTrapImage
     * and is the scene that run loads for task 2.
     */
    public static int level;

    public static int spawnChance;

    public static int tickCount;

    /**
     * Screen size used by isOnScreen as an inclusive bound.
     */
    public static int screenWidth;

    public static int screenHeight;

    /**
     * Top-left of the visible area in map pixels; toScreenX and toScreenY subtract it, and
     * clampCamera keeps it inside the map.
     */
    public static int cameraX;

    public static int cameraY;

    /**
     * Size of the map view in pixels; it bounds the camera clamp, the tile ranges painted and the
     * object visibility test.
     */
    public static int viewWidth;

    public static int viewHeight;

    /**
     * Colours are packed 0xRRGGBB ints, the form Graphics.setColor(int) takes; colorWhite is
     * 0xFFFFFF and is used by drawTextLines and drawSparkle.
     */
    public static int colorLight = 14217464;

    public static int colorDark = 20592;

    public static int colorWhite = 16777215;

    public static int colorBlue = 255;

    /**
     * Index of the first of the two lines drawWrappedText shows; the second line drawn is textPage
     * + 1.
     */
    public static int textPage;

    /**
     * Index of the last line drawWrappedText produced, so a text of N lines leaves N - 1 here.
     */
    public static int lineCount;

    /**
     * Strings of the last dialog resource read by loadDialogText.
     */
    public static String[] dialogText;

    /**
     * Folders indexed by imagePath's type argument: 0 actor, 1 town, 2 other, 3 res, 4 logo, 5
     * logonew; loadDialogText also reads from index 2.
     */
    public static final String[] resourcePaths = {"/actor/", "/town/", "/other/", "/res/", "/logo/", "/logonew/"};

    /**
     * File stems for supplyImages, position for position.
     */
    public static String[] supplyNames = {"box", "food", "good4", "e1", "e2", "e3"};

    /**
     * Indices 0 to 5 match trapImages slots; 6 to 8 are reached only through the slot 5 level
     * variants in loadTrapImage.
     */
    public static String[] trapNames = {"flames", "ci", "Arrowhead", "space", "move", "press1", "press2", "press3", "press4"};

    public static final String[] uiText = {"Nhi\u1ec7m v\u1ee5 m\u1ee5c ti\u00eau:", "Ancient Town",
            "H\u00e0ng ho\u00e1, thi\u1ebft b\u1ecb", "Nhi\u1ec7m v\u1ee5 L\u1ecbch s\u1eed",
            "Gi\u01a1\u0301i thi\u00ea\u0323u", "Ca\u0300i \u0111\u0103\u0323t h\u00ea\u0323 th\u00f4\u0301ng",
            "S\u1eed d\u1ee5ng", "Lo\u1ea1i b\u1ecf", "Lu\u00e2n phi\u00ean", "Quay tr\u1edf l\u1ea1i",
            "L\u01b0u tr\u00f2 ch\u01a1i", "T\u0103\u0301t \u00e2m nh\u1ea1c", "M\u01a1\u0309 \u00e2m nh\u1ea1c",
            "\u0110\u1ec3 k\u1ebft th\u00fac tr\u00f2 ch\u01a1i", "Lo\u1ea1i b\u1ecf c\u00e1c m\u1ee5c \u0111\u00f3?",
            "M\u1eb7t h\u00e0ng thay th\u1ebf l\u00e0 \u0111\u1ea7y \u0111\u1ee7!",
            "Ch\u1eafc ch\u1eafn c\u00e1c m\u1ee5c \u0111\u01b0\u1ee3c \u0111\u1eb7t trong thanh tr\u1ea1ng th\u00e1i?",
            "Kh\u00f4ng b\u00e0i vi\u1ebft \u0111\u1ec3 \u0111\u01b0\u1ee3c \u0111\u1eb7t tr\u00ean thanh ch\u1edd",
            "\u0110\u01b0\u1ee3c l\u01b0u tr\u1eef th\u00e0nh c\u00f4ng", "Tr\u00f2 ch\u01a1i m\u01a1\u0301i",
            "\u0110\u1ecdc s\u1ef1 ti\u1ebfn b\u1ed9 c\u1ee7a", "Gi\u01a1\u0301i thi\u00ea\u0323u",
            "Tr\u00f2 ch\u01a1i tr\u00ean", "B\u00ed m\u1eadt th\u00f4ng qua",
            "Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3",
            "C\u00f3 kh\u00f4ng c\u00f3 h\u1ed3 s\u01a1 l\u01b0u tr\u1eef!", "N\u00e2ng c\u1ea5p", "Mua", "B\u00e1n",
            "Gi\u00e1", "S\u1ee9c m\u1ea1nh c\u1ee7a b\u1ea1n kh\u00f4ng \u0111\u1ee7",
            "Tr\u00ecnh \u0111\u1ed9 c\u1ee7a b\u1ea1n kh\u00f4ng \u0111\u1ee7",
            "C\u00e1c ph\u00edm m\u1ec1m tr\u00e1i \u0111\u1ec3 b\u00e1n", "V\u00e0ng \u00edt h\u01a1n",
            "M\u1eb7t h\u00e0ng l\u00e0 \u0111\u1ea7y \u0111\u1ee7!", "Quay l\u1ea1i menu",
            "C\u1eeda h\u00e0ng ghi l\u1ea1i A", "L\u01b0u tr\u1eef h\u1ed3 s\u01a1 B",
            "L\u01b0u tr\u1eef h\u1ed3 s\u01a1 C", "L\u01b0u tr\u1eef h\u1ed3 s\u01a1 D",
            "Tr\u00f2 ch\u01a1i d\u1eebng l\u1ea1i",
            "Xin vui l\u00f2ng b\u1ea5m ph\u00edm 5 \u0111\u1ec3 ti\u1ebfp t\u1ee5c tr\u00f2 ch\u01a1i!",
            "T\u1ea3i ......", "Th\u00f4ng tin L\u01b0u \u00fd:", "Nhi\u1ec7m v\u1ee5:",
            "H\u00ecnh \u1ea3nh \u0111\u1ed9ng", "N\u00e2ng c\u1ea5p", "Nh\u1eadp", "X\u00e1c \u0111\u1ecbnh",
            "Hu\u0309y bo\u0309", "C\u00e1c thi\u1ebft l\u1eadp ban \u0111\u1ea7u l\u00ean quan tr\u1ecdng",
            "Chuy\u1ec3n n\u00fat", "a", "b", "c", "d", "100 v\u00e0ng", "L\u00e2y lan",
            "S\u00f4ng b\u0103ng ph\u00eda tr\u01b0\u1edbc-line"};

    public static String[] infoText = {": Sao Kim Studio", "T\u00ean tro\u0300 ch\u01a1i:",
            "Vi\u00eam \u0111\u1ecf c\u1ee7a chi\u1ebfn tranh - c\u1ea3m gi\u00e1c t\u1ed9i l\u1ed7i",
            "Kh\u00e1ch h\u00e0ng Li\u00ean h\u1ec7: Nguyen Van An",
            "D\u1ecbch v\u1ee5 kh\u00e1ch h\u00e0ng \u0110i\u1ec7n tho\u1ea1i:", "0000-00000000", "E-mail:",
            "support@studio.example"};

    public static String[] menuText;

    /**
     * Rows differ in length (12, 19, 22 and 5 ids), so a loop over a selected row must use that
     * row's own length.
     */
    public static final byte[][] shopStock = {{1, 3, 19, 20, 21, 22, 24, 25, 9, 10, 15, 16}, {1, 3, 2, 5, 19, 20, 21, 22, 24, 25, 26, 27, 9, 10, 11, 12, 15, 16, 18}, {1, 3, 2, 5, 19, 20, 21, 22, 24, 25, 26, 27, 28, 29, 9, 10, 11, 12, 13, 15, 16, 18}, {3, 6, 30, 14, 17}};

    // the shopStock row of the merchant spoken to; Hero sets it from the walker's shopId
    public static int shopId;

    // definition rows, looked up by the id in column 0
    public static final short[][] stageTable = {
            {0, 1, 1, 20, 25, 0, 1, 0, 0},
            {1, 2, 2, 30, 0, 25, 2, 0, 0},
            {2, 3, 3, 100, 25, 25, 3, 0, 0},
            {3, 1, 4, 50, 50, 0, 4, 0, 0},
            {4, 2, 5, 60, 0, 50, 5, 0, 0},
            {5, 3, 6, 150, 50, 50, 6, 0, 0},
            {6, 1, 7, 100, 100, 0, 7, 0, 0},
            {7, 2, 8, 120, 0, 100, 8, 0, 0},
            {8, 3, 9, 200, 100, 100, 9, 0, 0},
            {16, 1, 17, 500, 1, 0, 5, 0, 0, 0, 0, 0, 10, -1, 0},
            {17, 1, 18, 1000, 1, 0, 10, 0, 0, 0, 0, 0, 11, -1, 0},
            {18, 1, 19, 1500, 1, 0, 15, 0, 0, 0, 0, 0, 12, -1, 0},
            {19, 1, 20, 2000, 1, 0, 20, 0, 0, 0, 0, 0, 13, -1, 0},
            {20, 1, 21, 2500, 1, 0, 25, 0, 0, 0, 0, 0, 14, -1, 0},
            {21, 1, 22, 3000, 1, 0, 40, 0, 0, 0, 0, 0, 15, -1, 0},
            {23, 2, 23, 2000, 1, 0, 0, 15, 0, 0, 0, 0, 16, -1, 0},
            {24, 2, 24, 2000, 1, 0, 0, 0, 15, 0, 0, 0, 17, -1, 0},
            {25, 2, 25, 2000, 1, 0, 0, 0, 0, 15, 3, 0, 18, -1, 0},
            {26, 2, 26, 2000, 1, 0, 30, 0, 0, 0, 0, 10, 19, -1, 0},
            {27, 3, 31, 500, 1, 0, 0, 0, 0, 40, 50, 0, 20, 4, 250},
            {28, 3, 34, 500, 1, 0, 0, 0, 0, 25, 30, 0, 21, 2, 100},
            {29, 3, 30, 500, 1, 0, 0, 0, 0, 20, 25, 0, 22, 1, 200},
            {30, 3, 29, 700, 1, 0, 0, 0, 0, 25, 30, 0, 23, 3, 90},
            {31, 3, 33, 600, 1, 0, 0, 0, 0, 50, 30, 0, 24, 5, 350},
            {40, 1, 10, 500, 1, 0, 2, 0, 0, 0, 0, 0, 0, -1, -1, 25, 0, 0},
            {41, 1, 11, 1000, 1, 0, 5, 0, 0, 0, 0, 0, 0, -1, -1, 26, 1, 100},
            {42, 1, 12, 1500, 1, 0, 10, 0, 0, 0, 0, 0, -1, 1, -1, 27, 2, 100},
            {43, 1, 13, 2000, 1, 0, 15, 0, 0, 0, 0, 0, -1, 1, -1, 28, 3, 100},
            {44, 1, 14, 2500, 1, 0, 20, 0, 0, 0, 0, 0, -1, -1, 2, 29, 4, 100},
            {45, 1, 15, 3000, 1, 0, 25, 0, 0, 0, 0, 0, -1, -1, 2, 30, 4, 100},
            {46, 1, 16, 3500, 1, 0, 30, 0, 0, 0, 0, 0, -1, -1, 2, 31, 4, 100},
            {65, 1, 30, 500, 1, 0, 0, 0, 0, 20, 25, 0, 22, 1, 200},
            {80, 4, 32, 100, 0, 33, 0, 0},
            {81, 4, 35, 100, 0, 34, 0, 0},
            {82, 4, 36, 100, 0, 35, 0, 0},
            {83, 4, 34, 100, 0, 36, 0, 0},
            {84, 4, 33, 100, 0, 37, 0, 0}};

    /**
     * Records which image set was loaded last: loadStageImages sets it for modes 1 and 2, and
     * loadGameImages and loadSubGameImages set it for their modes before loading.
     */
    public static int stageMode;

    /**
     * Music flag: starts true, is cleared by stopPlayer and is carried in the save record.
     */
    public static boolean playing;

    /**
     * Four (dx, dy) pairs, one pixel left, right, up and down, used by drawArtText for its outline
     * copies.
     */
    public static final int[] artOffsets;

    /**
     * Tile sheet "m0.png" of the current town; the ground, plain tiles and decor layers are all
     * drawn from it.
     */
    public static Image tileImage;

    /**
     * Index into townTiles drawn under every cell before the cell's own tile.
     */
    public static short groundTile;

    /**
     * Decor rows indexed by tile + 127 for tiles below tileThresholdNeg; drawTerrain tests entry 0
     * for 0, renderTileRange draws entries from 1 on, and drawTerrain redraws entries from 2 on.
     */
    public static byte[][] townDecorAssets;

    /**
     * One row per town object: column 0 is a signed 1-based townObjects index whose sign picks
     * mirroring, columns 1 and 2 are the cell row and column, 3 and 4 the footprint width and
     * depth passed to objectCorners, and 5 and 6 a pixel offset.
     */
    public static short[][] townSprites;

    /**
     * Source rectangles in townImage, one row per object kind as {x, y, width, height}.
     */
    public static short[][] townObjects;

    /**
     * Maps a tile value's magnitude to a 1-based tile number in tileImage; drawObject subtracts 1.
     */
    public static byte[] townTiles;

    /**
     * Camera position the ground buffer was last painted for; drawGround shifts the buffer by the
     * difference to the current camera.
     */
    public static int lastCameraX;

    public static int lastCameraY;

    /**
     * Tile range covering the view, set by updateVisibleRange and used by drawGround to bound the
     * strips it repaints.
     */
    public static int minCol;

    public static int maxCol;

    public static int minRow;

    public static int maxRow;

    /**
     * Largest isometric cell column and row of the map, from pixelToCell of the map's pixel size;
     * isWalkable tests against it.
     */
    public static int[] mapBounds;

    /**
     * Map size in pixels, 16 per tileMap cell; clampCamera keeps the view inside it.
     */
    public static int mapPixelWidth;

    public static int mapPixelHeight;

    /**
     * Splits tile values: 1..64 and -64..-1 are plain tiles, -127..-65 are layered decor tiles;
     * loadMap resets both to these values.
     */
    public static byte tileThreshold;

    public static byte tileThresholdNeg;

    /**
     * Indices into townSprites of the objects found visible by the last collectVisibleObjects;
     * only the first count entries are valid, and at most 30 fit.
     */
    public static int[] visibleObjects;

    /**
     * Object sheet "m1.png" of the current town, the source for drawVisibleObject.
     */
    public static Image townImage;

    /**
     * A 240 by 320 offscreen copy of the ground, created once by loadMap and then scrolled in
     * place by drawGround.
     */
    public static Image mapBuffer;

    /**
     * A 120 by 320 scratch image; drawGround copies the ground through it one half at a time.
     */
    public static Image sideBuffer;

    /**
     * Graphics for the two buffers; renderTileRange paints through mapGraphics.
     */
    public static Graphics mapGraphics;

    public static Graphics sideGraphics;

    /**
     * Folder per town index from loadMap's switch, e.g. index 3 reads "/town/bing/m0.png".
     */
    public static String[] townPrefixes;

    /**
     * This is indexed [column][row] relative to the camera's top-left cell and sized to match the
     * clamps in markDirty.
     */
    public static boolean[][] dirtyFlags;

    public static final byte[][] frameRects;

    public static final byte[][][] framePartSets;

    public static final byte[][][] heroAnims;

    public static final byte[][][] animSetsC;

    public static final byte[][][] animSetsD;

    public static final byte[][][] animSetsE;

    public static final byte[][][] animSetsF;

    public static final byte[][][] animSetsG;

    public static final byte[][][] animSetsH;

    public static final byte[][][] animSetsI;

    public static final byte[] effectRegions;

    /**
     * Selects the job run performs: 2 loads the scene for level, 5 opens the shop.
     */
    public int taskId;

    /**
     * 0 while run is working and 2 once it has returned.
     */
    public int taskState = 0;

    /**
     * Colour lists taken from Hero.tintColors rows 0 and 1 when the hero sprite is tinted.
     */
    public static int[] tintFrom;

    public static int[] tintTo;

    /**
     * Whether the hero sprite is recoloured; kept in the save record.
     */
    public static boolean useTint;

    static {
        // tables built here but never stored
        String[] placeNames = {"V\u00e0ng shire", "Terokkar r\u01b0\u0300ng 1", "Terokkar r\u01b0\u0300ng 2",
                "Terokkar r\u01b0\u0300ng 3", "Terokkar r\u01b0\u0300ng 4", "Ancient Town",
                "B\u1eafc v\u01b0\u01a1ng mi\u1ec7n s\u00f4ng b\u0103ng",
                "B\u1eafc v\u01b0\u01a1ng mi\u1ec7n s\u00f4ng b\u0103ng 2",
                "North v\u01b0\u01a1ng mi\u1ec7n s\u00f4ng b\u0103ng 3",
                "S\u00f4ng b\u0103ng ph\u00eda tr\u01b0\u1edbc-line",
                "B\u1eafc v\u01b0\u01a1ng mi\u1ec7n s\u00f4ng b\u0103ng 4", "C\u00e1i ch\u1ebft tr\u00e0n ng\u1eadp 1",
                "C\u00e1i ch\u1ebft c\u1ee7a \u0111\u1ea7m l\u1ea7y 2", "C\u00e1i ch\u1ebft Swamp 3",
                "C\u00e1i ch\u1ebft tr\u00e0n ng\u1eadp m\u1ed9t kh\u00f4ng gian m\u1edf", "Dungeon 1", "Dungeon 2",
                "Dungeon 3", "Ti\u00eau h\u1ee7y \u0111\u1ec1n th\u1edd 1",
                "Ti\u00eau h\u1ee7y \u0111\u1ec1n th\u1edd 2", "Ti\u00eau h\u1ee7y \u0111\u1ec1n th\u1edd 3",
                "Ti\u00eau h\u1ee7y \u0111\u1ec1n th\u1edd 4",
                "Ti\u00eau h\u1ee7y \u0111\u1ec1n th\u1edd c\u1ee7a c\u00e1c k\u00eanh b\u00ed m\u1eadt"};
        menuText = new String[]{"Thi\u1ebft b\u1ecb chuy\u1ec3n \u0111\u1ed5i", "S\u1eed d\u1ee5ng",
                "Nh\u00e2n v\u1eadt nh\u00e0 n\u01b0\u1edbc", "Nhi\u1ec7m v\u1ee5 xem",
                "Ca\u0300i \u0111\u0103\u0323t h\u00ea\u0323 th\u00f4\u0301ng"};
        // Music starts on; loadGame may change it.
        playing = true;
        artOffsets = new int[]{-1, 0, 1, 0, 0, -1, 0, 1};
        mapBounds = new int[2];
        tileThreshold = 64;
        tileThresholdNeg = -64;
        // Thirty slots bound how many objects collectVisibleObjects can record in one pass.
        visibleObjects = new int[30];
        // Buffers start null so that loadMap creates them on its first call.
        mapBuffer = null;
        sideBuffer = null;
        // Index order matches the town index chosen in loadMap.
        townPrefixes = new String[]{"xing/", "gu/", "ye/", "bing/", "zhao/", "si/", "ling/"};
        dirtyFlags = new boolean[16][22];

        frameRects = new byte[][]{
                {0, 0, 14, 18, 14, 0, 17, 18, 31, 0, 19, 18, 50, 0, 17, 18, 67, 0, 17, 18, 84, 0, 17, 18,
                        101, 0, 20, 18, 121, 0, 18, 18, -116, 0, 20, 18, 0, 18, 16, 19, 16, 18, 20, 19,
                        36, 18, 22, 19, 58, 18, 20, 19, 78, 18, 20, 19, 98, 18, 22, 19, 120, 18, 14, 19,
                        -121, 18, 25, 19, 0, 37, 34, 12, 34, 37, 25, 13, 59, 37, 11, 13, 70, 37, 24, 13,
                        94, 37, 23, 13, 117, 37, 22, 13, -115, 37, 19, 13, 0, 49, 13, 22, 13, 49, 17, 22,
                        30, 50, 17, 22, 47, 50, 17, 22, 64, 50, 20, 21, 84, 50, 19, 22, 103, 50, 18, 21,
                        121, 50, 20, 21, -114, 50, 18, 28, 0, 71, 29, 15, 29, 72, 15, 15, 44, 72, 19, 15,
                        64, 71, 17, 16, 81, 72, 28, 15, 109, 71, 15, 20, 126, 71, 15, 20, -114, 78, 18, 14,
                        0, 86, 14, 18, 14, 86, 15, 18, 29, 87, 31, 17, 60, 87, 33, 17, 93, 87, 16, 20,
                        109, 91, 15, 18, 124, 91, 17, 17, -114, 92, 18, 23, 0, 104, 20, 16, 20, 104, 19, 16,
                        39, 104, 22, 16, 61, 104, 23, 16, 84, 107, 24, 11, 108, 109, 16, 23, 124, 108, 17, 25,
                        -114, 115, 18, 26, 0, 120, 22, 12, 22, 120, 28, 13, 50, 120, 23, 14, 73, 120, 10, 15,
                        90, -125, 5, 5, 83, 120, 25, 9, 96, -123, 22, 6, 0, -123, 22, 39, 22, -122, 23, 24,
                        45, -121, 21, 23, 66, -120, 30, 12, 70, -108, 26, 12, 97, -117, 21, 33, 118, -119, 23, 35,
                        -110, -114, 14, 30, 22, -98, 27, 14, 49, -98, 21, 14, 70, -96, 23, 12, -112, -108, 2, 10,
                        0, 0, 13, 12, 13, 0, 12, 12, 25, 0, 10, 12, 35, 0, 9, 6, 35, 6, 10, 6,
                        44, 0, 7, 6, 45, 6, 6, 19, 51, 0, 10, 25, 0, 12, 13, 11, 13, 12, 12, 11,
                        25, 12, 15, 11, 40, 12, 5, 8, 0, 23, 13, 17, 13, 23, 18, 13, 31, 23, 6, 13,
                        41, 27, 8, 21, 49, 25, 12, 16, 0, 40, 13, 13, 13, 36, 11, 8, 24, 36, 4, 2,
                        24, 38, 11, 5, 34, 43, 7, 5, 49, 41, 12, 7, 13, 44, 19, 14, 32, 48, 29, 10,
                        0, 53, 8, 14, 8, 53, 2, 14, 10, 58, 12, 9, 22, 58, 39, 9, 0, 67, 16, 9,
                        16, 67, 16, 9, 32, 67, 29, 9, 40, 20, 5, 5, 35, 36, 6, 7},
                {0, 0, 29, 57, 29, 0, 29, 57, 58, 10, 15, 47, 73, 10, 16, 47, 89, 14, 27, 43, 116, 14, 27, 43,
                        -112, 11, 20, 46, -92, 12, 20, 45, -72, 9, 21, 48, -51, 7, 22, 50, -29, 8, 19, 49,
                        0, 0, 0, 0},
                {0, 1, 31, 47, 31, 5, 25, 43, 56, 0, 27, 48, 83, 6, 24, 42, 107, 5, 21, 43, -127, 4, 21, 44,
                        -106, 5, 22, 43, 0, 48, 26, 44, 26, 48, 23, 44, 49, 52, 23, 40, 72, 48, 23, 46,
                        95, 49, 25, 45, 120, 49, 19, 45, -116, 49, 26, 45},
                {0, 2, 29, 46, 29, 5, 25, 43, 54, 0, 27, 48, 81, 6, 23, 42, 104, 10, 22, 38, 126, 10, 27, 38,
                        0, 48, 22, 45, 22, 48, 25, 44, 47, 48, 19, 45, 66, 48, 26, 45, 92, 48, 20, 39,
                        112, 48, 24, 38},
                {0, 7, 34, 24, 34, 2, 34, 28, 68, 0, 34, 30, 102, 9, 32, 22, 0, 31, 34, 22, 34, 31, 34, 24,
                        68, 31, 33, 25, 102, 31, 34, 27},
                {0, 0, 53, 38, 53, 0, 52, 34, 105, 0, 52, 32, -98, 0, 55, 35, 0, 38, 43, 43, 43, 38, 53, 39,
                        96, 38, 44, 40, -115, 38, 49, 38},
                {0, 0, 20, 41, 20, 0, 21, 28, 41, 0, 13, 12, 41, 12, 13, 23, 20, 28, 12, 13, 32, 28, 8, 5,
                        32, 33, 7, 10, 39, 35, 15, 25, 0, 41, 20, 14, 20, 41, 7, 13, 27, 43, 8, 11,
                        20, 54, 15, 2, 0, 55, 20, 13, 20, 56, 17, 12, 37, 60, 15, 8}};

        // Twelve frame part lists, stored into framePartSets once filled.
        byte[][][] parts = new byte[12][][];
        parts[0] = new byte[][]{
                {57, 2, -1, 66, 0, 25},
                {-70, 2, 0, -60, 0, 33},
                {70, 2, 0, 60, 2, 33},
                {-57, 2, -1, -66, -1, 25},
                {56, 2, -1, 51, 4, 24, 68, -6, 40},
                {67, 3, 17, 42, 2, -1, 18, -8, 40},
                {16, 2, 1, 50, 3, 20, 45, -8, 36},
                {28, 1, -1, 9, 4, 21, 63, -4, 39},
                {27, 3, -1, 8, 4, 20, 19, -4, 38, 76, 1, 10},
                {7, 0, -1, 31, 4, 17, 73, -4, 38},
                {11, 0, -1, 48, 4, 18, 17, -3, 35},
                {55, 0, -1, 54, -6, 38, 37, 4, 22},
                {-26, 2, 2, -36, -3, 24, -69, -4, 39},
                {-72, 4, 2, -20, -7, 19, -62, 12, 32, -61, 12, 37, -74, -9, 38},
                {-1, 4, 2, -3, -3, 20, -59, -4, 38},
                {-2, 1, 2, -10, -3, 20, -58, -2, 39},
                {-13, -1, 2, -39, -3, 21, -75, -3, 41},
                {-14, -2, 2, -46, -3, 21, -21, -2, 41},
                {-15, -3, 2, -5, -3, 21, -23, 0, 39},
                {-6, 1, 2, -4, -3, 20, -22, 0, 38},
                {26, 2, 2, 36, 5, 24, 69, -1, 39},
                {72, 3, 2, 20, 17, 19, 62, 4, 32, 61, -1, 37, 74, 9, 38},
                {1, 4, 2, 3, 6, 20, 59, -2, 38},
                {2, 4, 3, 10, 9, 21, 58, 2, 40},
                {13, 3, 3, 39, 10, 22, 75, 2, 42},
                {14, 4, 3, 46, 9, 22, 21, 1, 42},
                {15, 3, 3, 5, 8, 22, 23, 0, 40},
                {6, 4, 3, 4, 8, 21, 22, -1, 39},
                {-56, -1, -1, -51, -5, 24, -68, -6, 40},
                {-67, -7, 17, -42, 2, -1, -18, -8, 40},
                {-16, 2, 1, -50, -5, 20, -45, -7, 36},
                {-28, 1, -1, -9, -5, 21, -63, -2, 39},
                {-27, -2, -1, -8, -5, 20, -19, -3, 38, -76, 15, 10},
                {-7, -4, -1, -31, -6, 17, -73, -7, 38},
                {-11, -3, -1, -48, -4, 18, -17, -5, 35},
                {-55, -1, -1, -54, -3, 38, -37, -6, 22},
                {29, 0, 0, 30, 5, 21, 64, 0, 43},
                {40, -2, 6, 33, 1, 21, 89, -12, -7, 100, -8, -13},
                {103, 1, 2, 88, 2, 20, 106, 20, 36, 79, 8, 31, 65, 1, 7, 77, 18, 19, 95, 27, 31},
                {35, -1, 6, 33, 1, 21, 110, 15, 25, 109, 12, 20},
                {33, 1, 21, 47, -1, 3, 93, 7, -12, 92, 17, -10},
                {43, -2, 11, 32, 1, 29, 91, -2, 29, 83, -12, 15, 80, -9, 9, 82, -9, 34},
                {-71, 3, -2, -60, 2, 33},
                {-52, 15, 2, -24, 10, 18, -34, 2, 31, -108, 34, 10, -94, 47, -3, -96, 47, -5, -87, 32, -8},
                {-105, -1, 46, -98, 35, 41, -101, -11, 24, -90, -8, 33, -53, 16, 15, -38, 8, 31},
                {-41, 11, 4, -24, 10, 18, -34, 2, 31, -107, -2, 8, -97, -7, 17},
                {-24, 10, 18, -34, 2, 31, -25, 16, -4, -81, -3, -13, -99, 7, -9, -84, -6, -11},
                {-12, 9, 15, -44, -1, 34, -85, 27, 29, -104, 40, 37, -102, 55, 17, -86, 49, 6, -78, 49, 31},
                {71, 1, -2, 60, 2, 33},
                {52, -4, 2, 24, 4, 18, 34, 2, 31, 108, -30, 10, 94, -27, -3, 96, -18, -5, 87, -14, -8},
                {105, -1, 46, 98, -5, 41, 101, 20, 24, 90, 27, 33, 53, -2, 15, 38, 1, 31},
                {41, 4, 4, 24, 4, 18, 34, 2, 31, 107, 19, 8, 97, 29, 17},
                {24, 4, 18, 34, 2, 31, 25, 4, -4, 81, 26, -13, 99, 14, -9, 84, 29, -11},
                {12, -2, 15, 44, -1, 34, 85, -11, 30, 104, -21, 37, 102, -34, 17, 86, -32, 6, 78, -32, 31},
                {-29, 7, 0, -30, 5, 21, -64, 5, 43},
                {-40, 6, 6, -33, 1, 21, -89, 19, -7, -100, 9, -13},
                {-103, 21, 2, -88, 17, 20, -106, -12, 36, -79, 6, 31, -65, 1, 7, -77, -7, 19, -95, -15, 31},
                {-35, 6, 6, -33, 1, 21, -110, -1, 25, -109, 3, 20},
                {-33, 1, 21, -47, 6, 3, -93, 1, -12, -92, -5, -10},
                {-43, 9, 11, -32, 1, 29, -91, 18, 29, -83, 28, 15, -80, 22, 9, -82, 24, 34}};
        parts[1] = new byte[][]{{1, 3, 3, 12, 3, -12}, {2, 3, 5, 12, 25, -11}, {-2, 3, 3, -12, 3, -13}, {-1, 5, 3, -12, 25, -13}};
        parts[2] = new byte[][]{{3, 4, -2}, {4, 4, -2}, {-4, 6, -2}, {-3, 2, -2}};
        parts[3] = new byte[][]{{5, -3, 7}, {6, -3, 7}, {-6, 3, 7}, {-5, 3, 7}};
        parts[4] = new byte[][]{{7, 4, 4}, {8, 4, 4}, {-8, 4, 4}, {-7, 4, 4}};
        parts[5] = new byte[][]{{9, 2, 1}, {10, 2, 1}, {-10, 2, 1}, {-9, 2, 1}};
        parts[6] = new byte[][]{{11, 4, 4}, {-11, 4, 4}};
        parts[7] = new byte[][]{{5, -1, 8}, {1, -1, 7}, {2, -3, 8}, {3, -2, 8}, {4, -2, 8}, {8, 2, 10}, {11, 2, 10},
                {12, 0, 10}, {13, 5, 9}, {14, -2, 9}, {-8, 1, 10}, {-11, 2, 8}, {-12, 2, 9}, {-13, 4, 9}, {-14, 4, 9},
                {-5, 8, 8}, {-1, -2, 7}, {-2, 5, 8}, {-3, 2, 8}, {-4, 5, 8}, {5, -1, 8}, {6, -1, 6}, {7, -2, 7},
                {8, 2, 10}, {9, 1, 7}, {10, 1, 11}, {-8, 1, 10}, {-9, 4, 7}, {-10, 4, 11}, {-5, 8, 8}, {-6, 8, 6},
                {-7, 8, 7}};
        parts[8] = new byte[][]{{5, -1, 11}, {1, 1, 14}, {2, -4, 8}, {3, -3, 8}, {4, -1, 8}, {11, 2, 8}, {7, 3, 9},
                {8, -2, 9}, {9, 3, 8}, {10, -4, 8}, {-11, 5, 10}, {-7, 2, 9}, {-8, 4, 9}, {-9, 5, 8}, {-10, 5, 8},
                {-5, 8, 12}, {-1, -2, 8}, {-2, 7, 8}, {-3, 6, 8}, {-4, 6, 8}, {5, -1, 11}, {6, -7, 11}, {11, 2, 8},
                {12, 1, 9}, {-11, 5, 10}, {-12, 2, 10}, {-5, 8, 12}, {-6, 9, 12}};
        parts[9] = new byte[][]{{-1, -3, 28}, {-2, -3, 24}, {-3, -3, 22}, {-4, -3, 28}, {-5, -3, 30}, {-6, -3, 28},
                {-7, -1, 27}, {-8, -2, 23}, {5, -3, 30}, {6, -3, 28}, {7, -4, 27}, {8, -3, 23}, {1, -6, 28},
                {2, -5, 23}, {3, -5, 22}, {4, -3, 29}};
        parts[10] = new byte[][]{{1, -6, 22}, {1, -6, 22}, {2, -9, 23}, {3, -4, 23}, {4, -4, 21}, {-1, -5, 22},
                {-1, -5, 22}, {-2, -1, 23}, {-3, -5, 23}, {-4, -8, 22}, {1, -6, 22}, {1, -6, 22}, {2, -9, 23},
                {3, -4, 23}, {4, -4, 21}, {-1, -5, 22}, {-1, -5, 22}, {-2, -1, 23}, {-3, -5, 23}, {-4, -8, 22},
                {5, -2, 17}, {6, -11, 21}, {-7, 4, 20}, {-8, 4, 21}, {7, 2, 20}, {8, 0, 22}, {-5, 2, 17}, {-6, 0, 21}};
        parts[11] = new byte[][]{{6, -4, -46, 1, -9, -41}, {6, -5, -44, 8, -8, -39, 15, -3, -12, 12, -5, -14},
                {6, -5, -44, 2, -8, -39, 7, -7, -11}, {6, -5, -44, 9, -10, -39, 4, -3, -25},
                {6, -5, -44, 13, -10, -39, 3, -4, -26, 10, -3, -14},
                {6, -5, -44, 14, -9, -39, 5, -4, -27, 11, 0, -14}, {-6, -4, -46, -1, -9, -41}};
        framePartSets = parts;

        heroAnims = new byte[][][]{{{1, 1, 1}, {2, 2, 2}, {3, 3, 3}, {4, 4, 4}}, {{5, 6, 7, 8, 9, 10, 11, 12}, {13, 14, 15, 16, 17, 18, 19, 20}, {21, 22, 23, 24, 25, 26, 27, 28}, {29, 30, 31, 32, 33, 34, 35, 36}}, {{37, 37, 38, 38, 39, 39}, {43, 43, 44, 44, 45, 45}, {49, 49, 50, 50, 51, 51}, {55, 55, 56, 56, 57, 57}}, {{1}, {2}, {3}, {4}}, {{37, 37, 38, 38, 39, 39}, {43, 43, 44, 44, 45, 45}, {49, 49, 50, 50, 51, 51}, {55, 55, 56, 56, 57, 57}}, {{40, 40, 41, 41, 42, 42}, {46, 46, 47, 47, 48, 48}, {52, 52, 53, 53, 54, 54}, {58, 58, 59, 59, 60, 60}}};
        animSetsC = new byte[][][]{{{1, 1}, {2, 2}, {3, 3}, {4, 4}}};
        animSetsD = new byte[][][]{{{1, 1}, {2, 2}, {1, 1}, {1, 1}}};
        animSetsE = new byte[][][]{{{1, 1}, {7, 7}, {1, 1}, {7, 7}}, {{2, 3, 4, 5, 6}, {2, 3, 4, 5, 6}, {2, 3, 4, 5, 6}, {2, 2, 3, 3, 4, 4, 5, 5, 6, 6}}};
        animSetsF = new byte[][][]{{{1, 1, 1}, {6, 6, 6}, {11, 11, 11}, {16, 16, 16}}, {{2, 3, 4, 5}, {7, 8, 9, 10}, {12, 13, 14, 15}, {17, 18, 19, 20}}, {{21, 21, 22, 22, 23, 23}, {24, 24, 25, 25, 26, 26}, {27, 27, 28, 28, 29, 29}, {30, 30, 31, 31, 32, 32}}, {{1, 1, 1}, {6, 6, 6}, {11, 11, 11}, {16, 16, 16}}};
        animSetsG = new byte[][][]{{{1, 1, 1}, {6, 6, 6}, {11, 11, 11}, {16, 16, 16}}, {{2, 3, 4, 5}, {7, 8, 9, 10}, {12, 13, 14, 15}, {17, 18, 19, 20}}, {{21, 21, 21, 22, 22, 22}, {23, 23, 23, 24, 24, 24}, {25, 25, 25, 26, 26, 26}, {27, 27, 27, 28, 28, 28}}, {{1, 1, 1}, {6, 6, 6}, {11, 11, 11}, {16, 16, 16}}};
        animSetsH = new byte[][][]{{{1, 1, 1}, {5, 5, 5}, {9, 9, 9}, {13, 13, 13}}, {{1, 2, 3, 4}, {5, 6, 7, 8}, {9, 10, 11, 12}, {13, 14, 15, 16}}, {{1, 2, 3, 4}, {5, 6, 7, 8}, {9, 10, 11, 12}, {13, 14, 15, 16}}, {{1, 1, 1}, {5, 5, 5}, {9, 9, 9}, {13, 13, 13}}};
        animSetsI = new byte[][][]{{{1, 1, 1}, {6, 6, 6}, {11, 11, 11}, {16, 16, 16}}, {{2, 3, 4, 5}, {7, 8, 9, 10}, {12, 13, 14, 15}, {17, 18, 19, 20}}, {{21, 22}, {23, 24}, {25, 26}, {27, 28}}, {{1, 1, 1}, {6, 6, 6}, {11, 11, 11}, {16, 16, 16}}};

        byte[] spawnExtra = {0, 0, 50, 49, 50, 0, 44, 35, 94, 0, 33, 37, 50, 35, 17, 25, 103, 35, 24, 19, 0, 0, 0, 0};

        effectRegions = new byte[]{0, 0, 23, 26, 23, 0, 14, 15, 25, 15, 10, 11, 0, 0, 16, 31, 16, 0, 12, 14,
                16, 14, 19, 16, 67, 0, 24, 20, 36, 2, 31, 26, 67, 24, 7, 7, 0, 16, 7, 16,
                0, 0, 6, 16, 6, 0, 4, 13, 10, 24, 3, 8, 10, 0, 12, 23, 0, 0, 87, 63,
                0, 0, 31, 32, 39, 0, 39, 32, 78, 16, 39, 48, 39, 32, 32, 51, 0, 0, 39, 94,
                50, 0, 20, 60, 68, 64, 20, 21, 38, 60, 28, 28, 0, 52, 38, 38, 0, 0, 50, 52,
                50, 35, 10, 10, 30, 32, 16, 16, 32, 0, 32, 32, 0, 0, 32, 32, 0, 32, 30, 30,
                0, 0, 0, 0, 22, 0, 14, 27, 36, 0, 14, 28, 50, 0, 15, 30, 65, 0, 16, 32};

        // The chained assignment gives the local and Actor.effectFrames the same array, so the
        // rows filled below land in Actor.effectFrames.
        byte[][][] effectOffsets = Actor.effectFrames = new byte[6][][];
        effectOffsets[0] = new byte[][]{{-3, 1, 2}, {-5, 4, 16}, {-4, 39, 3}, {-1, -12, 4}, {-2, -8, 17}, {4, -22, 3},
                {1, -4, 5}, {2, -2, 16}, {3, 1, 1}, {5, 7, 16}, {6, 0, 0}};
        effectOffsets[1] = new byte[][]{{6, -10, -57}, {22, -12, -24}, {-19, -14, -28, 19, 0, -28},
                {20, -19, -38, -20, 0, -38}, {1, -26, -52}};
        effectOffsets[2] = new byte[][]{{33, -9, -31}, {28, -10, -27}, {27, -12, -33}};
        effectOffsets[3] = new byte[][]{{26, -8, -20}, {25, -8, -20}, {-16, -10, -16}, {16, -10, -16}};
        effectOffsets[4] = new byte[][]{{52, -8, -32, 53, -9, -15}};
        effectOffsets[5] = new byte[][]{{8, -4, -62}, {5, -6, -62}, {7, -4, -57}, {15, 5, -8}, {4, -8, -17},
                {2, -44, -10}, {3, -44, -10}, {14, -44, -9}, {45, 19, 1}, {38, 18, 0}, {35, 17, -1}, {21, 12, -5},
                {34, 15, -3}, {36, 16, -2}, {-2, -3, -10}, {-3, -3, -10}, {-14, 2, -9}, {2, -35, -10},
                {3, -35, -10}, {14, -30, -9}, {-8, -4, -46}, {-5, -6, -46}, {-7, -4, -46}, {8, -4, -4},
                {5, -6, -4}, {7, -4, -5}};

        // Tinting starts off; loadGame may turn it on.
        useTint = false;
    }

    /**
     * Stores the canvas in the static game field, so the most recently constructed view decides
     * which canvas every static helper uses.
     */
    public GameView(GameCanvas canvas) {
        game = canvas;
    }

    /**
     * Returns a value in min..max inclusive: the absolute random int modulo the span, plus min.
     * With min 2 and max 5 the modulo is 4, giving 0..3 and so 2..5. Equal bounds give min; max
     * must not be below min.
     */
    public static final int randomInt(int min, int max) {
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    /**
     * Converts map x to screen x; worldX 300 with cameraX 100 gives 200.
     */
    public static final int toScreenX(int worldX) {
        return worldX - cameraX;
    }

    public static final int toScreenY(int worldY) {
        return worldY - cameraY;
    }

    /**
     * Mode 1 loads the hero set (sprite, weapon, bullets and magic) and ignores id; modes 2 and 3
     * load "p<id>" into slot id. Each slot is loaded only while null, so repeated calls cost
     * nothing once the images are in. A failed load is logged with the id and leaves the slot
     * null, so a later call tries again.
     */
    public static final void loadPlayerImage(int mode, int id) {
        try {
            switch (mode) {
                case 1:
                    if (playerImages[0] == null) {
                        // Goes through loadPlayerSprite so the hero sprite picks up the palette
                        // tint when useTint is on.
                        loadPlayerSprite(imagePath(0, "p0"));
                    }
                    if (weaponImage == null) {
                        weaponImage = Image.createImage(imagePath(0, "w0"));
                    }

                    // Both helpers skip images that are already present.
                    loadBulletImages();
                    loadMagicImages();
                    return;
                case 2:
                    if (playerImages[id] == null) {
                        playerImages[id] = Image.createImage(imagePath(0, new StringBuffer().append("p").append(id).toString()));
                    }
                    return;
                case 3:
                    if (playerImages[id] == null) {
                        playerImages[id] = Image.createImage(imagePath(0, new StringBuffer().append("p").append(id).toString()));
                    }
                    return;
                default:
                    return;
            }

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("player load imge error:").append(ex).append("  id:").append(id).toString());
        }
    }

    /**
     * Loads the three bullet images lazily. An IOException stops the method at that image, leaving
     * later empty slots null until the next call.
     */
    public static final void loadBulletImages() {
        try {
            if (bulletImages[0] == null) {
                bulletImages[0] = Image.createImage(imagePath(3, "bullet"));
            }

            if (bulletImages[2] == null) {
                bulletImages[2] = Image.createImage(imagePath(3, "gh"));
            }

            // Slot 1 is checked last, after slots 0 and 2 have been handled.
            if (bulletImages[1] != null) {
                return;
            }

            bulletImages[1] = Image.createImage(imagePath(2, "north"));

        } catch (IOException e) {
            System.out.println(new StringBuffer().append(" load Image err:").append(e).toString());
        }
    }

    /**
     * Loads one trap slot. The slot keeps the caller's index while the file name may move: for
     * slot 5 on level 16 the name index becomes 7.
     */
    public static final void loadTrapImage(int trapId) {
        try {
            int slot = trapId;
            trapImages[trapId] = null;

            if (trapImages[trapId] != null) {
                return;
            }

            // slot 5 uses a level-specific variant
            if (trapId == 5) {
                // Levels 7, 16 or 17, and 20 map slot 5 to trapNames 6, 7 and 8; other levels keep
                // trapNames[5].
                if (level == 7) {
                    trapId = 6;
                } else if (level == 16 || level == 17) {
                    trapId = 7;
                } else if (level == 20) {
                    trapId = 8;
                }
            }

            // trapId may have been remapped, but slot still names the caller's array position.
            trapImages[slot] = Image.createImage(imagePath(3, trapNames[trapId]));

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("load trap  err:").append(ex).toString());
        }
    }

    /**
     * Fills each empty slot i from "m(i+1)", so slot 0 gets "/actor/m1.png". The first failure
     * ends the loop and leaves the remaining empty slots for the next call.
     */
    public static final void loadMagicImages() {
        try {
            for (int i = 0; i < magicImages.length; i++) {
                if (magicImages[i] == null) {
                    magicImages[i] = Image.createImage(imagePath(0, new StringBuffer().append("m").append(i + 1).toString()));
                }
            }

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" loadMagicImage err ").append(ex).toString());
        }
    }

    /**
     * Reads "/other/<dialogId>" in one piece: a big-endian short count followed by that many
     * strings in DataInput's modified UTF-8 form. A missing resource or short data is caught and
     * logged.
     */
    public static final void loadDialogText(int dialogId) {
        try {
            // The path starts with "/", so it resolves from the resource root whatever class
            // performs the lookup.
            InputStream inputStream = "".getClass().getResourceAsStream(new StringBuffer().append(resourcePaths[2]).append(dialogId).toString());

            // available() on the bundled resource stream is taken as the full size, and one read
            // fills the buffer.
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

            short size = dataInputStream.readShort();

            // The old array is released before the new one is built; if a string read fails part
            // way, dialogText keeps the new array with null entries past the failure.
            dialogText = null;
            dialogText = new String[size];

            for (int i = 0; i < dialogText.length; i++) {
                dialogText[i] = dataInputStream.readUTF();
            }

            dataInputStream.close();
            byteArrayInputStream.close();

        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Read Dialog Error: ").append(e).toString());
        }
    }

    /**
     * Draws the w by h source region at (sx, sy) to (x, y) under transform trans. The clip is set
     * to the destination and left set, so callers must reset it before drawing across the screen.
     * Anchor 20 is TOP | LEFT.
     */
    public static final void drawFrame(Graphics g, int sx, int sy, int w, int h, int x, int y, int trans, Image img) {
        g.setClip(x, y, w, h);

        // Case 0 draws the whole image offset by (x - sx, y - sy) and lets the clip cut out the
        // region; cases 1 to 3 pass the Sprite transforms TRANS_MIRROR_ROT180 (1), TRANS_MIRROR
        // (2) and TRANS_ROT180 (3). Any other trans draws nothing.
        switch (trans) {
            case 0:
                g.drawImage(img, x - sx, y - sy, 20);
                return;
            case 1:
                g.drawRegion(img, sx, sy, w, h, 2, x, y, 20);
                return;
            case 2:
                g.drawRegion(img, sx, sy, w, h, 1, x, y, 20);
                return;
            case 3:
                g.drawRegion(img, sx, sy, w, h, 3, x, y, 20);
                return;
            default:
                return;
        }
    }

    /**
     * Swaps the image slots for a stage change from prev to cur; equal values do nothing, and only
     * cur 0, 1 and 2 are handled. A failed load is logged and leaves the remaining slots of that
     * mode unset, including any already cleared.
     */
    public static final void loadStageImages(int prev, int cur) {
        try {
            if (prev == cur) {
                return;
            }

            switch (cur) {
                // Mode 0 loads the map, logo and effect images without clearing anything and
                // without changing stageMode.
                case 0:
                    mapImages[0] = Image.createImage(imagePath(4, "0"));
                    mapImages[1] = Image.createImage(imagePath(4, "1"));
                    mapImages[2] = Image.createImage(imagePath(4, "2"));
                    mapImages[3] = Image.createImage(imagePath(4, "3"));
                    logoImages[0] = Image.createImage(imagePath(5, "logo0"));
                    logoImages[1] = Image.createImage(imagePath(5, "logo1"));
                    logoImages[2] = Image.createImage(imagePath(5, "logo2"));
                    logoImages[3] = Image.createImage(imagePath(5, "logo3"));
                    logoImages[4] = Image.createImage(imagePath(5, "logo4"));
                    logoImages[5] = Image.createImage(imagePath(5, "logo5"));
                    logoImages[6] = Image.createImage(imagePath(5, "logo6"));
                    logoImages[7] = Image.createImage(imagePath(5, "logo7"));
                    effectImages[0] = Image.createImage(imagePath(2, "d1"));
                    effectImages[1] = Image.createImage(imagePath(2, "d3"));
                    effectImages[2] = Image.createImage(imagePath(2, "d0"));
                    effectImages[3] = Image.createImage(imagePath(2, "d2"));
                    effectImages[4] = Image.createImage(imagePath(2, "d4"));
                    effectImages[5] = Image.createImage(imagePath(2, "d5"));
                    effectImages[6] = Image.createImage(imagePath(2, "d6"));
                    return;
                case 1:
                    stageMode = 1;
                    loadDialogText(4);

                    // The previous set is cleared first so the old images can be collected before
                    // the new ones are created.
                    monsterImages[0] = null;

                    for (int i = 0; i < stageImages.length; i++) {
                        if (stageImages[i] != null) {
                            stageImages[i] = null;
                        }
                    }

                    // The bound length - 1 keeps mapImages[3] loaded across the switch to mode 1.
                    for (int i = 0; i < mapImages.length - 1; i++) {
                        if (mapImages[i] != null) {
                            mapImages[i] = null;
                        }
                    }

                    for (int i = 0; i < logoImages.length; i++) {
                        if (logoImages[i] != null) {
                            logoImages[i] = null;
                        }
                    }

                    stageImages[0] = Image.createImage(imagePath(2, "o0"));
                    stageImages[1] = Image.createImage(imagePath(2, "o1"));
                    stageImages[2] = Image.createImage(imagePath(2, "o2"));
                    stageImages[3] = Image.createImage(imagePath(2, "o3"));
                    stageImages[4] = Image.createImage(imagePath(2, "m5"));
                    monsterImages[0] = Image.createImage(imagePath(2, "m0"));
                    monsterImages[2] = Image.createImage(imagePath(2, "m2"));

                    MenuRenderer.loadTitleImages();
                    return;
                case 2:
                    stageMode = 2;

                    // The mode 2 set depends on the mode being left: from 5 and 0 the clearing
                    // loop starts at 2 and slot 1 keeps whatever it held; from any other mode all
                    // five slots are cleared.
                    switch (prev) {
                        case 5:
                            for (int i = 2; i < stageImages.length; i++) {
                                if (stageImages[i] != null) {
                                    stageImages[i] = null;
                                }
                            }

                            // Slot 0 is released before its new image is decoded.
                            stageImages[0] = null;
                            stageImages[0] = Image.createImage(imagePath(2, "s4"));
                            stageImages[2] = Image.createImage(imagePath(2, "s1"));
                            stageImages[3] = Image.createImage(imagePath(2, "s2"));
                            stageImages[4] = Image.createImage(imagePath(2, "s3"));
                            // Only the switch from mode 5 also reloads the monster and title
                            // images.
                            monsterImages[0] = Image.createImage(imagePath(2, "m0"));
                            monsterImages[2] = Image.createImage(imagePath(2, "m2"));

                            MenuRenderer.loadTitleImages();
                            return;
                        case 0:
                            for (int i = 2; i < stageImages.length; i++) {
                                if (stageImages[i] != null) {
                                    stageImages[i] = null;
                                }
                            }

                            stageImages[0] = null;
                            stageImages[0] = Image.createImage(imagePath(2, "s4"));
                            stageImages[2] = Image.createImage(imagePath(2, "s1"));
                            stageImages[3] = Image.createImage(imagePath(2, "s2"));
                            stageImages[4] = Image.createImage(imagePath(2, "s3"));
                            return;
                        default:
                            for (int i = 0; i < stageImages.length; i++) {
                                if (stageImages[i] != null) {
                                    stageImages[i] = null;
                                }
                            }

                            stageImages[0] = Image.createImage(imagePath(2, "s4"));
                            stageImages[2] = Image.createImage(imagePath(2, "s1"));
                            stageImages[3] = Image.createImage(imagePath(2, "s2"));
                            stageImages[4] = Image.createImage(imagePath(2, "s3"));
                            return;
                    }
                default:
                    break;
            }

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("load image error:").append(ex).toString());
        }
    }

    /**
     * Loads the image set for game mode 4 or 5; other modes do nothing. Each case clears every
     * stage and monster slot and calls System.gc() before loading, so the old and new sets need
     * not fit in memory together. A failure is logged and leaves later slots null.
     */
    public final void loadGameImages(int mode) {
        try {
            switch (mode) {
                case 4:
                    stageMode = 4;

                    for (int i = 0; i < stageImages.length; i++) {
                        if (stageImages[i] != null) {
                            stageImages[i] = null;
                        }
                    }

                    for (int i = 0; i < monsterImages.length; i++) {
                        monsterImages[i] = null;
                    }

                    System.gc();

                    monsterImages[0] = Image.createImage(imagePath(2, "m0"));
                    monsterImages[1] = Image.createImage(imagePath(2, "m1"));
                    monsterImages[2] = Image.createImage(imagePath(2, "m2"));

                    MenuRenderer.loadTitleImages();
                    return;
                case 5:
                    stageMode = 5;
                    loadDialogText(3);

                    for (int i = 0; i < stageImages.length; i++) {
                        if (stageImages[i] != null) {
                            stageImages[i] = null;
                        }
                    }

                    for (int i = 0; i < monsterImages.length; i++) {
                        monsterImages[i] = null;
                    }

                    System.gc();

                    stageImages[0] = Image.createImage(imagePath(2, "s4"));
                    // Mode 5 adds the "point" image and, after the title images, the "coin" and
                    // "num" images in monster slots 1 and 2.
                    stageImages[1] = Image.createImage(imagePath(2, "point"));
                    stageImages[2] = Image.createImage(imagePath(2, "m5"));
                    monsterImages[0] = Image.createImage(imagePath(2, "m0"));

                    MenuRenderer.loadTitleImages();

                    monsterImages[1] = Image.createImage(imagePath(2, "coin"));
                    monsterImages[2] = Image.createImage(imagePath(2, "num"));
                    return;
                default:
                    return;
            }

        } catch (IOException ex) {
            System.out.println(new StringBuffer().append("LoadImgGame err: ").append(ex).toString());
        }
    }

    /**
     * Loads the images for sub-game modes 0 and 1. Mode 0 reads dialog 3, clears the stage slots
     * and monster slots 0 and 1, then picks a set by GameCanvas.menuMode 7, 13 or 14; any other
     * menuMode leaves only the cleared slots. Mode 1 clears all stage and monster slots and loads
     * one monster image.
     */
    public final void loadSubGameImages(int mode) {
        try {
            switch (mode) {
                case 0:
                    stageMode = 0;
                    loadDialogText(3);

                    for (int i = 0; i < stageImages.length; i++) {
                        if (stageImages[i] != null) {
                            stageImages[i] = null;
                        }
                    }

                    // Only slots 0 and 1 are cleared here, so monsterImages[2] keeps its image
                    // unless menuMode 14 reloads it.
                    for (int i = 0; i < 2; i++) {
                        if (monsterImages[i] != null) {
                            monsterImages[i] = null;
                        }
                    }

                    switch (GameCanvas.menuMode) {
                        case 7:
                            monsterImages[0] = Image.createImage(imagePath(2, "m0"));

                            MenuRenderer.loadTitleImages();
                            break;
                        case 13:
                            stageImages[0] = Image.createImage(imagePath(2, "s4"));
                            stageImages[2] = Image.createImage(imagePath(2, "m5"));
                            monsterImages[0] = Image.createImage(imagePath(2, "m0"));

                            MenuRenderer.loadTitleImages();
                            return;
                        case 14:
                            stageImages[0] = Image.createImage(imagePath(2, "s4"));
                            stageImages[1] = Image.createImage(imagePath(2, "point"));
                            stageImages[2] = Image.createImage(imagePath(2, "m5"));
                            monsterImages[0] = Image.createImage(imagePath(2, "m0"));

                            MenuRenderer.loadTitleImages();

                            monsterImages[1] = Image.createImage(imagePath(2, "coin"));
                            monsterImages[2] = Image.createImage(imagePath(2, "num"));
                            return;
                        default:
                            break;
                    }

                    return;
                case 1:
                    stageMode = 1;

                    for (int i = 0; i < stageImages.length; i++) {
                        if (stageImages[i] != null) {
                            stageImages[i] = null;
                        }
                    }

                    for (int i = 0; i < monsterImages.length; i++) {
                        monsterImages[i] = null;
                    }

                    monsterImages[0] = Image.createImage(imagePath(2, "m0"));

                    MenuRenderer.loadTitleImages();
                    return;
                default:
                    return;
            }

        } catch (IOException ex) {
            System.out.println(new StringBuffer().append(" LoadImgSubGamemenu err= ").append(ex).toString());
        }
    }

    /**
     * Builds a resource path from a folder index and a file stem: imagePath(3, "bullet") gives
     * "/res/bullet.png". type must be 0 to 5.
     */
    public static final String imagePath(int type, String name) {
        return new StringBuffer().append(resourcePaths[type]).append(name).append(".png").toString();
    }

    /**
     * Clears the music flag and passes it to the canvas; an exception from the canvas is only
     * logged, and the flag stays cleared.
     */
    public static final void stopPlayer() {
        try {
            playing = false;
            GameCanvas.setBgmOn(playing);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("  player Stop err:").append(e).toString());
        }
    }

    /**
     * Draws the text twice at the same spot, first in color1 then in color2, so color2 covers
     * color1 wherever glyphs overlap. Font and colour stay changed for the caller.
     */
    public static final void drawColoredText(Graphics g, String text, int x, int y, int anchor, int color1, int color2) {
        g.setFont(GameCanvas.uiFont);

        g.setColor(color1);
        g.drawString(text, x, y, anchor);
        g.setColor(color2);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws the source rectangle (x, y, width, height) of img at (drawX, drawY): the clip is the
     * destination, and the whole image is shifted so the rectangle lands there. For source (32,
     * 16) drawn to (100, 50) the image is placed at (68, 34).
     */
    public static final void drawClipped(Graphics g, int x, int y, int width, int height, int drawX, int drawY, Image img) {
        g.setClip(drawX, drawY, width, height);
        g.drawImage(img, drawX - x, drawY - y, 20);
    }

    /**
     * drawRegion with transform 2 (TRANS_MIRROR) flips the same source rectangle left to right;
     * the clip stays set afterwards.
     */
    public static final void drawClippedMirrored(Graphics g, int x, int y, int width, int height, int drawX, int drawY, Image img) {
        g.setClip(drawX, drawY, width, height);
        g.drawRegion(img, x, y, width, height, 2, drawX, drawY, 20);
    }

    /**
     * Draws tile tileIndex, numbered left to right then top to bottom, of a sheet cut into
     * tileWidth by tileHeight cells. A 128 pixel sheet with 16 pixel tiles has 8 per row, so tile
     * 10 is column 2, row 1, source (32, 16). A sheet narrower than one tile makes tilesPerRow 0
     * and the modulo throws.
     */
    public static final void drawTile(Graphics g, int drawX, int drawY, int tileWidth, int tileHeight, int tileIndex, Image img) {
        int tilesPerRow = img.getWidth() / tileWidth;

        g.setClip(drawX, drawY, tileWidth, tileHeight);
        g.drawImage(img, drawX - tileIndex % tilesPerRow * tileWidth, drawY - tileIndex / tilesPerRow * tileHeight, 20);
    }

    public static final void drawTileMirrored(Graphics g, int drawX, int drawY, int tileWidth, int tileHeight, int tileIndex, Image img) {
        // This uses the same tile numbering as drawTile, but the region is drawn mirrored through
        // drawClippedMirrored.
        int tilesPerRow = img.getWidth() / tileWidth;
        drawClippedMirrored(g, tileIndex % tilesPerRow * tileWidth, tileIndex / tilesPerRow * tileHeight, tileWidth, tileHeight, drawX, drawY, img);
    }

    /**
     * Returns min..max - 1: the unsigned shift makes the random value non-negative before the
     * modulo. min 3 and max 7 give 3..6. max must exceed min, since equal bounds divide by zero.
     */
    public static final int randomRange(int min, int max) {
        return (random.nextInt() >>> 1) % (max - min) + min;
    }

    /**
     * Returns 0..max - 1 the same way; max must be positive.
     */
    public static final int randomBelow(int max) {
        return (random.nextInt() >>> 1) % max;
    }

    /**
     * True when the rectangle touches the screen; edges count, so a box at x -10 with width 10
     * still passes.
     */
    public static final boolean isOnScreen(int x, int y, int width, int height) {
        if (x + width >= 0 && x <= screenWidth && y + height >= 0 && y <= screenHeight) {
            return true;
        }

        return false;
    }

    /**
     * Steps a cyclic counter down: any value other than target becomes value - 1, and target
     * restarts at step. With target 0 and step 5, value 3 runs 3, 2, 1, 0, 5. The byte cast wraps
     * results outside -128..127.
     */
    public static final byte decrementToward(int value, int target, int step) {
        int result;

        if (value != target) {
            result = value - 1;
        } else {
            result = step;
        }

        return (byte) result;
    }

    /**
     * Counts upward the same way: with target 3 and step 0 the sequence is 0, 1, 2, 3, 0.
     */
    public static final byte incrementToward(int value, int target, int step) {
        int result;

        if (value != target) {
            result = value + 1;
        } else {
            result = step;
        }

        return (byte) result;
    }

    /**
     * Serialises the game into a byte array and stores it as record 1 of recordName, creating the
     * store if needed. The record holds no lengths and no version, so loadGame must read the same
     * fields in the same order with arrays of the same sizes. Returns false, after logging, on any
     * exception.
     */
    public static final boolean saveGame(String recordName) {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);

            // The field order from here on is the record format; it must match loadGame.
            dataOut.writeInt(level);

            for (int i = 0; i < Hero.keyItems.length; i++) {
                dataOut.writeByte(Hero.keyItems[i]);
            }

            for (int i = 0; i < game.hero.questStates.length; i++) {
                dataOut.writeByte(game.hero.questStates[i]);
            }

            for (int i = 0; i < GameCanvas.counters.length; i++) {
                dataOut.writeByte(GameCanvas.counters[i]);
            }

            for (int i = 0; i < game.hero.equip.length; i++) {
                dataOut.writeByte(game.hero.equip[i]);
            }

            // bag is assumed rectangular, since every row is written using the length of
            // row 0.
            for (int i = 0; i < game.hero.bag.length; i++) {
                for (int j = 0; j < game.hero.bag[0].length; j++) {
                    dataOut.writeInt(game.hero.bag[i][j]);
                }
            }

            for (int i = 0; i < Hero.opened.length; i++) {
                dataOut.writeByte(Hero.opened[i]);
            }

            for (int i = 0; i < MapObject.spawned.length; i++) {
                dataOut.writeInt(MapObject.spawned[i]);
            }

            for (int i = 0; i < GameCanvas.flags.length; i++) {
                dataOut.writeByte(GameCanvas.flags[i]);
            }

            for (int i = 0; i < GameCanvas.unitSlots.length; i++) {
                dataOut.writeByte(GameCanvas.unitSlots[i]);
            }

            for (int i = 0; i < Creature.killedFlags.length; i++) {
                dataOut.writeByte(Creature.killedFlags[i]);
            }

            dataOut.writeBoolean(useTint);
            dataOut.writeBoolean(GameCanvas.straightKeys);
            dataOut.writeInt(game.hero.posX);
            dataOut.writeInt(game.hero.posY);
            dataOut.writeInt(game.hero.coins);
            dataOut.writeInt(game.hero.xp);
            dataOut.writeInt(game.hero.level);
            dataOut.writeInt(game.hero.nextLevelXp);
            dataOut.writeInt(game.hero.defense);
            dataOut.writeInt(game.hero.hp);
            dataOut.writeInt(game.hero.maxHp);
            dataOut.writeInt(game.hero.mp);
            dataOut.writeInt(game.hero.maxMp);
            dataOut.writeInt(game.hero.attack);
            dataOut.writeUTF(game.hero.name);
            // Only column 0 of each slotPairs row is stored.
            dataOut.writeByte(Hero.slotPairs[0][0]);
            dataOut.writeByte(Hero.slotPairs[1][0]);
            dataOut.writeByte(Hero.slotPairs[2][0]);
            dataOut.writeByte(game.hero.nextDirection);
            dataOut.writeInt(game.hero.hpCap);
            dataOut.writeBoolean(playing);
            dataOut.writeInt(game.hero.mpCap);

            byte[] data = byteOut.toByteArray();

            byteOut.close();
            dataOut.close();

            RecordStore store;
            // An empty store gets its first record, which in a new store is record 1; later saves
            // overwrite record 1 in place.
            if ((store = RecordStore.openRecordStore(recordName, true)).getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
            return true;

        } catch (Exception e) {
            System.out.println(new StringBuffer().append("saveGame error: ").append(e).toString());
            return false;
        }
    }

    /**
     * Restores the game from record 1 of recordName, reading in the exact order saveGame wrote.
     * Values are assigned as they are read, so a record that ends early leaves the earlier fields
     * already replaced and the rest unchanged. Returns true only after the whole record has been
     * read.
     */
    public static final boolean loadGame(String recordName) {
        System.gc();

        try {
            recordStore = RecordStore.openRecordStore(recordName, false);

            if (recordStore == null) {
                return false;
            }

            ByteArrayInputStream byteIn = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream dataIn = new DataInputStream(byteIn);

            // level comes first, matching the first int saveGame writes.
            level = dataIn.readInt();

            for (int i = 0; i < Hero.keyItems.length; i++) {
                Hero.keyItems[i] = dataIn.readByte();
            }

            for (int i = 0; i < game.hero.questStates.length; i++) {
                game.hero.questStates[i] = dataIn.readByte();
            }

            for (int i = 0; i < GameCanvas.counters.length; i++) {
                GameCanvas.counters[i] = dataIn.readByte();
            }

            for (int i = 0; i < game.hero.equip.length; i++) {
                game.hero.equip[i] = dataIn.readByte();
            }

            for (int i = 0; i < game.hero.bag.length; i++) {
                for (int j = 0; j < game.hero.bag[0].length; j++) {
                    game.hero.bag[i][j] = dataIn.readInt();
                }
            }

            for (int i = 0; i < Hero.opened.length; i++) {
                Hero.opened[i] = dataIn.readByte();
            }

            for (int i = 0; i < MapObject.spawned.length; i++) {
                MapObject.spawned[i] = dataIn.readInt();
            }

            for (int i = 0; i < GameCanvas.flags.length; i++) {
                GameCanvas.flags[i] = dataIn.readByte();
            }

            for (int i = 0; i < GameCanvas.unitSlots.length; i++) {
                GameCanvas.unitSlots[i] = dataIn.readByte();
            }

            for (int i = 0; i < Creature.killedFlags.length; i++) {
                Creature.killedFlags[i] = dataIn.readByte();
            }

            useTint = dataIn.readBoolean();
            GameCanvas.straightKeys = dataIn.readBoolean();

            int savedX = dataIn.readInt();
            int savedY = dataIn.readInt();
            // Position goes through moveTo rather than the fields, unlike the other hero
            // values.
            game.hero.moveTo(savedX, savedY);

            game.hero.coins = dataIn.readInt();
            game.hero.xp = dataIn.readInt();
            game.hero.level = dataIn.readInt();
            game.hero.nextLevelXp = dataIn.readInt();
            game.hero.defense = dataIn.readInt();
            game.hero.hp = dataIn.readInt();
            game.hero.maxHp = dataIn.readInt();
            game.hero.mp = dataIn.readInt();
            game.hero.maxMp = dataIn.readInt();
            game.hero.attack = dataIn.readInt();
            game.hero.name = dataIn.readUTF();
            // Only column 0 of each slotPairs row is restored, matching what saveGame stores.
            Hero.slotPairs[0][0] = dataIn.readByte();
            Hero.slotPairs[1][0] = dataIn.readByte();
            Hero.slotPairs[2][0] = dataIn.readByte();
            game.hero.nextDirection = dataIn.readByte();
            game.hero.hpCap = dataIn.readInt();
            playing = dataIn.readBoolean();
            game.hero.mpCap = dataIn.readInt();

            byteIn.close();
            dataIn.close();
            recordStore.closeRecordStore();
            return true;

        } catch (Exception e) {
            // Any failure, including a missing store or a short record, reports false without
            // logging; a store left open by a short record is closed.
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
            return false;
        }
    }

    /**
     * Draws a small downward triangle: rows of 7, 5, 3 and 1 pixels, each one lower and narrower,
     * with the tip at (x + 3, y + 3).
     */
    public static final void drawArrow(Graphics g, int x, int y, int color) {
        g.setColor(color);
        g.drawLine(x, y, x + 6, y);
        g.drawLine(x + 1, y + 1, x + 5, y + 1);
        g.drawLine(x + 2, y + 2, x + 4, y + 2);
        g.drawLine(x + 3, y + 3, x + 3, y + 3);
    }

    // '&' breaks a line, lines wrap at 12 chars; '<' ... '>' marks lines that show the badge
    public static final void drawWrappedText(Graphics g, String text, int x, int y1, int y2) {
        // Builds the wrapped lines in up to 50 entries, shows lines textPage and textPage + 1 at
        // y1 and y2, and sets MenuRenderer.showBadge for the marked ranges. Marker characters do
        // not count toward the 12. textPage should be at most lineCount, since only lines up to
        // lineCount are built.
        g.setFont(GameCanvas.uiFont);
        g.setColor(14272882);
        int length = text.length();
        lineCount = 0;
        String[] lines = new String[50];
        int lineLen = 0;
        int markCount = 0;
        // Row 0 holds each range's first line and row 1 its end line, with room for ten ranges.
        int[][] marks = new int[][]{
            {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
            {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1}
        };

        int i = 0;
        while (i < length) {
            if (text.charAt(i) == '<') {
                if (lineCount % 2 == 0) {
                    marks[0][markCount] = lineCount;
                } else {
                    marks[0][markCount] = lineCount - 1;
                }
            } else if (text.charAt(i) == '>') {
                if (lineCount % 2 == 0) {
                    marks[1][markCount] = lineCount + 2;
                } else {
                    marks[1][markCount] = lineCount + 1;
                }

                markCount++;
            } else {
                if (text.charAt(i) == '&' || lineLen == 12) {
                    lineCount++;
                    lineLen = 0;
                }

                if (text.charAt(i) != '&') {
                    if (lines[lineCount] == null) {
                        lines[lineCount] = text.substring(i, i + 1);
                    } else {
                        lines[lineCount] = new StringBuffer().append(lines[lineCount]).append(text.charAt(i)).toString();
                    }

                    lineLen++;
                }
            }
            i++;
        }

        // When textPage is the last line, only that line is drawn; otherwise the pair is drawn.
        if (textPage + 1 > lineCount) {
            g.drawString(lines[textPage], x, y1, 20);
        } else if (textPage + 1 <= lineCount) {
            g.drawString(lines[textPage], x, y1, 20);
            g.drawString(lines[textPage + 1], x, y2, 20);
        }

        // With range 2..4 the badge is turned on for textPage 2 and off when textPage reaches 4;
        // other pages leave it as it was.
        for (int m = 0; m < markCount; m++) {
            if (textPage >= marks[0][m] && textPage + 1 < marks[1][m]) {
                MenuRenderer.showBadge = true;
            } else if (textPage == marks[1][m]) {
                MenuRenderer.showBadge = false;
            }
        }
    }

    /**
     * Wraps text like drawWrappedText, without markers, and draws every line at x 17 in black with
     * a white copy one pixel right and down, lines spaced font height + 5 apart. The font is not
     * set here, so the Graphics keeps whatever font was last set.
     */
    public static final void drawTextLines(Graphics g, String text, int startY) {
        int length = text.length();
        String[] lines = new String[50];
        int lineLen = 0;
        int lineIdx = 0;

        for (int i = 0; i < length; i++) {
            if (text.charAt(i) == '&' || lineLen == 12) {
                lineLen = 0;
                lineIdx++;
            }

            if (text.charAt(i) != '&') {
                if (lines[lineIdx] == null) {
                    lines[lineIdx] = text.substring(i, i + 1);
                } else {
                    lines[lineIdx] = new StringBuffer().append(lines[lineIdx]).append(text.charAt(i)).toString();
                }

                lineLen++;
            }
        }

        for (int i = 0; i <= lineIdx; i++) {
            g.setColor(0);
            g.drawString(lines[i], 17, startY + i * (GameCanvas.uiFont.getHeight() + 5), 20);
            g.setColor(colorWhite);
            g.drawString(lines[i], 18, startY + i * (GameCanvas.uiFont.getHeight() + 5) + 1, 20);
        }
    }

    /**
     * Draws outlined text in the small proportional system font (Font.getFont(64, 0, 8) is
     * FACE_PROPORTIONAL, STYLE_PLAIN, SIZE_SMALL): black shadow copies toward the lower right,
     * four outline copies one pixel out, then the fill on top.
     */
    public static final void drawArtText(Graphics g, String text, int x, int y, int anchor, int outlineColor, int fillColor) {
        try {
            g.setFont(Font.getFont(64, 0, 8));

            // The shadow copies sit one and two pixels toward the lower right, so they show past
            // the outline on that side.
            g.setColor(0);
            g.drawString(text, x + 1, y + 1, anchor);
            g.drawString(text, x + 2, y + 1, anchor);
            g.drawString(text, x + 1, y + 2, anchor);

            for (int j = 1; j < 4; j++) {
                g.drawString(text, x + artOffsets[j] + 1, y + artOffsets[j + 1] + 1, anchor);
            }

            // Each artOffsets pair moves one copy a pixel left, right, up or down.
            for (int i = 0; i < artOffsets.length / 2; i++) {
                g.setColor(outlineColor);
                g.drawString(text, x + artOffsets[i * 2], y + artOffsets[i * 2 + 1], anchor);
            }

            g.setColor(fillColor);
            g.drawString(text, x, y, anchor);

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("draw Art_word err").append(ex).toString());
        }
    }

    /**
     * Draws a number digit by digit as tiles of numImage, so the sheet must hold the digits 0 to 9
     * in tile order; negative numbers draw as 0. For 205 with charWidth 6, tiles 2, 0 and 5 go to
     * x, x + 7 and x + 14.
     */
    public static final void drawNumber(Graphics g, int number, int x, int y, int charWidth, int charHeight, Image numImage) {
        if (number < 0) {
            number = 0;
        }

        int len = String.valueOf(number).length();
        String numStr = String.valueOf(number);
        String[] digits = new String[len];

        for (int i = 0; i < digits.length; i++) {
            digits[i] = numStr.substring(i, i + 1);
            drawTile(g, i * (charWidth + 1) + x, y, charWidth, charHeight, Integer.parseInt(digits[i]), numImage);
        }
    }

    /**
     * Scatters one cone per 35 pixel cell of the view at a random spot within the cell, with
     * height 6 to 10. Positions are drawn afresh on each call, so the pattern changes every time
     * this is redrawn.
     */
    public static final void drawBackground(Graphics g) {
        for (int y = 0; y < viewHeight; y += 35) {
            for (int x = 0; x < viewWidth; x += 35) {
                int height = 6 + (random.nextInt() >>> 1) % 5;
                drawCone(g, x + (random.nextInt() >>> 1) % 35, y + (random.nextInt() >>> 1) % 35, height);
            }
        }
    }

    /**
     * Draws a slanting streak: step i is a two-pixel vertical dash moved i left and 2i down, in
     * grey level 40 + 20i. height must stay at most 11, since step 11 would ask setColor for 260,
     * outside 0..255; drawBackground passes at most 10, whose last step is 220.
     */
    public static final void drawCone(Graphics g, int x, int y, int height) {
        for (int i = 0; i < height; i++) {
            g.setColor(40 + i * 20, 40 + i * 20, 40 + i * 20);
            g.drawLine(x - i, y + (i << 1), x - i, y + (i << 1) + 1);
        }
    }

    /**
     * One sparkle per 20 pixel cell, offset 0 to 9 in each axis.
     */
    public static final void drawStars(Graphics g) {
        for (int y = 0; y < viewHeight; y += 20) {
            for (int x = 0; x < viewWidth; x += 20) {
                drawSparkle(g, x + (random.nextInt() >>> 1) % 10, y + (random.nextInt() >>> 1) % 10);
            }
        }
    }

    /**
     * facing above 0 draws the region as it is; 0 or below draws it mirrored.
     */
    public static final void drawClippedFacing(Graphics g, int x, int y, int width, int height, int drawX, int drawY, int facing, Image img) {
        if (facing > 0) {
            drawClipped(g, x, y, width, height, drawX, drawY, img);
            return;
        }

        drawClippedMirrored(g, x, y, width, height, drawX, drawY, img);
    }

    /**
     * Shape 0 draws a 2 by 2 square, 1 a five-pixel plus, and 2 to 4 a single pixel, so single
     * pixels are the most common.
     */
    public static final void drawSparkle(Graphics g, int x, int y) {
        g.setColor(colorWhite);
        int shape = (random.nextInt() >>> 1) % 5;

        if (shape == 0) {
            g.fillRect(x, y, 2, 2);
            return;
        }

        if (shape == 1) {
            g.drawLine(x, y, x, y + 2);
            g.drawLine(x - 1, y + 1, x + 1, y + 1);
            return;
        }

        g.fillRect(x, y, 1, 1);
    }

    // returns true when the text does not fit into the rect from startLine on
    public static final boolean drawParagraph(Graphics g, int[] rect, String text, int startLine) {
        // Walks the text once, ending a line at '&', at the end of the text, or when the text
        // since the line start is already at least rect[2] wide; rect is {x, y, width, height}.
        // Lines before startLine are counted but not drawn, so raising startLine scrolls the text.
        int lineStart = 0;
        int pos = 0;
        int lineIndex = 0;
        int lineHeight = GameCanvas.uiFont.getHeight() + 3;
        int topOffset = lineHeight + 50;

        do {
            if (pos == text.length() || text.charAt(pos) == '&' || GameCanvas.uiFont.stringWidth(text.substring(lineStart, pos)) >= rect[2]) {
                // The first drawn line sits lineHeight + 50 below rect[1], and drawing stops once
                // a line's offset reaches rect[3] - 30 - topOffset. With font height 16
                // (lineHeight 19, topOffset 69) and rect[3] 200, the limit is 101, so offsets 0 to
                // 95 fit: six lines, and a seventh returns true.
                if (lineHeight * (lineIndex - startLine) >= rect[3] - 30 - topOffset) {
                    return true;
                }

                if (lineIndex - startLine >= 0) {
                    drawColoredText(g, text.substring(lineStart, pos), rect[0], rect[1] + topOffset + lineHeight * (lineIndex - startLine), 20, 16772930, 16772930);
                }

                lineIndex++;

                // After '&' the next line starts past it; after a width break it starts at the
                // character that did not fit.
                if (pos != text.length() && text.charAt(pos) == '&') {
                    pos++;
                    lineStart = pos;
                } else {
                    lineStart = pos;
                }
            }

            pos++;
        } while (pos <= text.length());

        return false;
    }

    /**
     * Returns the row position of an id in stageTable, not the id itself; ids are not contiguous,
     * so id 40 is row 24. Returns -1 when the id is absent.
     */
    public static final int findItemIndex(int itemId) {
        for (int i = 0; i < stageTable.length; i++) {
            if (stageTable[i][0] == itemId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Reads "/town/map/<mapId>" and rebuilds all map tables. Layout: a short groundTile; a byte
     * count and the townTiles bytes; then five blocks, each a byte column count and row count
     * followed by its cells: tileMap, decor and collision as bytes, sprites and objects as shorts.
     * Dimensions are signed bytes, so each is at most 127. Errors are logged and can leave tables
     * half replaced.
     */
    public final void loadMap(int mapId) {
        try {
            DataInputStream resourceIn = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/town/map/").append(mapId).toString()));
            byte[] data = new byte[resourceIn.available()];
            resourceIn.read(data);
            resourceIn.close();
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream dataIn = new DataInputStream(byteIn);
            groundTile = dataIn.readShort();
            townTiles = null;
            townTiles = new byte[dataIn.readByte()];

            for (int i = 0; i < townTiles.length; i++) {
                townTiles[i] = dataIn.readByte();
            }

            Creature.tileMap = null;
            byte mapCols = dataIn.readByte();
            byte mapRows = dataIn.readByte();
            // tileMap is indexed [row][column], and its size defines the map: 16 pixels per
            // cell.
            Creature.tileMap = new byte[mapRows][mapCols];

            for (int y = 0; y < mapRows; y++) {
                for (int x = 0; x < mapCols; x++) {
                    Creature.tileMap[y][x] = dataIn.readByte();
                }
            }

            byte cols = dataIn.readByte();
            byte rows = dataIn.readByte();
            townDecorAssets = null;
            // rows are allocated with the map width
            townDecorAssets = new byte[rows][mapCols];

            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < cols; x++) {
                    townDecorAssets[y][x] = dataIn.readByte();
                }
            }

            cols = dataIn.readByte();
            rows = dataIn.readByte();
            Creature.collisionMap = null;
            // collisionMap is the grid isWalkable tests, where 0 means passable.
            Creature.collisionMap = new byte[rows][cols];

            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < cols; x++) {
                    Creature.collisionMap[y][x] = dataIn.readByte();
                }
            }

            townSprites = null;
            cols = dataIn.readByte();
            rows = dataIn.readByte();
            townSprites = new short[rows][cols];

            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < cols; x++) {
                    townSprites[y][x] = dataIn.readShort();
                }
            }

            townObjects = null;
            cols = dataIn.readByte();
            rows = dataIn.readByte();
            townObjects = new short[rows][cols];

            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < cols; x++) {
                    townObjects[y][x] = dataIn.readShort();
                }
            }

            int townIndex;
            // Map ids are grouped into towns; map 9 uses index 3 and so "/town/bing/". Only mapId
            // 0 falls to the default within the seven prefixes; ids past 23 index beyond them and
            // the load ends in the catch.
            switch (mapId) {
                case 2:
                case 3:
                case 4:
                case 5:
                    townIndex = 1;
                    break;
                case 1:
                    townIndex = 0;
                    break;
                case 6:
                    townIndex = 2;
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    townIndex = 3;
                    break;
                case 12:
                case 13:
                case 14:
                case 15:
                    townIndex = 4;
                    break;
                case 16:
                case 17:
                case 18:
                    townIndex = 5;
                    break;
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                    townIndex = 6;
                    break;
                default:
                    townIndex = mapId;
            }

            // mapBounds comes from the pixel size; a 20 by 20 tile map is 320 by 320 pixels, which
            // pixelToCell turns into column 10, row 40.
            mapPixelWidth = Creature.tileMap[0].length * 16;
            mapPixelHeight = Creature.tileMap.length * 16;
            mapBounds = pixelToCell(mapPixelWidth, mapPixelHeight);
            tileThreshold = 64;
            tileThresholdNeg = -64;

            tileImage = Image.createImage(new StringBuffer().append("/town/").append(townPrefixes[townIndex]).append("m0.png").toString());
            townImage = Image.createImage(new StringBuffer().append("/town/").append(townPrefixes[townIndex]).append("m1.png").toString());

            // The two buffers are made once and reused by every later map; their sizes are fixed
            // rather than taken from the view.
            if (mapBuffer == null) {
                mapBuffer = Image.createImage(240, 320);
                mapGraphics = mapBuffer.getGraphics();
            }

            if (sideBuffer == null) {
                sideBuffer = Image.createImage(120, 320);
                sideGraphics = sideBuffer.getGraphics();
            }

        } catch (Exception e) {
            System.out.println(new StringBuffer().append("ReadMapError: ").append(e).toString());
        }
    }

    /**
     * Keeps the camera inside the map.
     */
    public static final void clampCamera() {
        // A map 640 pixels wide with a 240 pixel view limits cameraX to 400, so 500 becomes 400.
        if (cameraX < 0) {
            cameraX = 0;
        } else if (cameraX > mapPixelWidth - viewWidth) {
            cameraX = mapPixelWidth - viewWidth;
        }

        if (cameraY < 0) {
            cameraY = 0;
        } else if (cameraY > mapPixelHeight - viewHeight) {
            cameraY = mapPixelHeight - viewHeight;
        }
    }

    /**
     * Repaints the whole view into mapBuffer and records the camera as painted, which gives
     * drawGround a correct base to scroll from. It needs the buffer and tables that loadMap
     * creates.
     */
    public static final void updateCamera() {
        try {
            clampCamera();

            int endCol;
            int endRow;

            // The end column is the one under the view's right edge, limited to the last map
            // column: cameraX 100 and viewWidth 240 give 340 / 16 = 21.
            if ((cameraX + viewWidth) / 16 > Creature.tileMap[0].length - 1) {
                endCol = Creature.tileMap[0].length - 1;
            } else {
                endCol = (cameraX + viewWidth) / 16;
            }

            if ((cameraY + viewHeight) / 16 > Creature.tileMap.length - 1) {
                endRow = Creature.tileMap.length - 1;
            } else {
                endRow = (cameraY + viewHeight) / 16;
            }

            lastCameraX = cameraX;
            lastCameraY = cameraY;

            renderTileRange(cameraX / 16, cameraY / 16, endCol, endRow);

        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" Buffer Init err:").append(e).append(" map_title=").append(Creature.tileMap[0].length).toString());
        }
    }

    /**
     * Draws townTiles[|tileIndex|] as a 1-based tile number at (x, y): positive indices
     * unmirrored, negative ones mirrored, and 0 nothing. Index -3 draws tile townTiles[3] - 1
     * flipped.
     */
    public static final void drawObject(Graphics g, int tileIndex, int x, int y, Image img) {
        if (tileIndex > 0) {
            drawTile(g, x, y, 16, 16, townTiles[tileIndex] - 1, img);
        } else if (tileIndex < 0) {
            drawTileMirrored(g, x, y, 16, 16, townTiles[Math.abs(tileIndex)] - 1, img);
        }
    }

    /**
     * Sets the tile range under the view, rounding the far edge up to include a partly shown cell:
     * cameraX 100 with viewWidth 240 gives 340 / 16 = 21 remainder 4, so maxCol is 22, then
     * clamped to the last column.
     */
    public static final void updateVisibleRange() {
        minCol = cameraX / 16;
        if (minCol < 0) {
            minCol = 0;
        }

        minRow = cameraY / 16;
        if (minRow < 0) {
            minRow = 0;
        }

        maxCol = (cameraX + viewWidth) / 16;
        if ((cameraX + viewWidth) % 16 != 0) {
            maxCol++;
        }
        if (maxCol > Creature.tileMap[0].length - 1) {
            maxCol = Creature.tileMap[0].length - 1;
        }

        maxRow = (cameraY + viewHeight) / 16;
        if ((cameraY + viewHeight) % 16 != 0) {
            maxRow++;
        }
        if (maxRow > Creature.tileMap.length - 1) {
            maxRow = Creature.tileMap.length - 1;
        }
    }

    // scrolls the buffered ground via the side buffer and redraws only the newly exposed tiles
    public static final void drawGround(Graphics g) {
        // progress marker reported on failure
        int step = 0;

        try {
            step = 1;
            updateVisibleRange();
            mapGraphics = mapBuffer.getGraphics();
            sideGraphics = sideBuffer.getGraphics();

            // The ground is shifted in two 120 pixel halves through sideBuffer. When the view
            // moves left the picture moves right, so the right half is copied first; otherwise the
            // left half goes first. Either way each half is read before the shift writes over it,
            // and both copies also apply the vertical shift.
            if (cameraX < lastCameraX) {
                sideGraphics.drawImage(mapBuffer, -120, 0, 20);
                mapGraphics.drawImage(sideBuffer, lastCameraX + 120 - cameraX, lastCameraY - cameraY, 20);
                sideGraphics.drawImage(mapBuffer, 0, 0, 20);
                mapGraphics.drawImage(sideBuffer, lastCameraX - cameraX, lastCameraY - cameraY, 20);
            } else {
                sideGraphics.drawImage(mapBuffer, 0, 0, 20);
                mapGraphics.drawImage(sideBuffer, lastCameraX - cameraX, lastCameraY - cameraY, 20);
                sideGraphics.drawImage(mapBuffer, -120, 0, 20);
                mapGraphics.drawImage(sideBuffer, lastCameraX + 120 - cameraX, lastCameraY - cameraY, 20);
            }

            step = 5;

            // Moving right exposes the columns from the old right edge to maxCol: lastCameraX 100,
            // cameraX 108 and view 240 give columns 21 to 22. Moving left exposes minCol up to the
            // old left column.
            if (lastCameraX < cameraX) {
                step = 51;
                renderTileRange((lastCameraX + viewWidth) / 16, minRow, maxCol, maxRow);
            } else if (lastCameraX > cameraX) {
                step = 52;
                renderTileRange(minCol, minRow, lastCameraX / 16, maxRow);
            }

            step = 6;

            // Vertical strips are handled the same way, so a diagonal move repaints both a column
            // strip and a row strip.
            if (lastCameraY < cameraY) {
                renderTileRange(minCol, (lastCameraY + viewHeight) / 16, maxCol, maxRow);
            } else if (lastCameraY > cameraY) {
                renderTileRange(minCol, minRow, maxCol, lastCameraY / 16);
            }

            step = 7;
            // The finished buffer is drawn at the screen origin, and the camera is stored so that
            // the next call shifts by the new difference.
            g.drawImage(mapBuffer, 0, 0, 20);
            lastCameraX = cameraX;
            lastCameraY = cameraY;

        } catch (Exception e) {
            System.out.println(new StringBuffer().append("drawGround g   er:").append(e).append(" bug=").append(step).toString());
        }
    }

    /**
     * Paints cells startCol..endCol by startRow..endRow, all inclusive, into mapBuffer at their
     * screen positions: the ground tile first, then the cell's own tile on top. Tiles 65 to 127
     * draw only the ground. The range must lie inside tileMap.
     */
    public static final void renderTileRange(int startCol, int startRow, int endCol, int endRow) {
        for (int row = startRow; row <= endRow; row++) {
            for (int col = startCol; col <= endCol; col++) {
                int x = col * 16 - cameraX;
                int y = row * 16 - cameraY;
                byte tile = Creature.tileMap[row][col];

                drawObject(mapGraphics, groundTile, x, y, tileImage);

                if (tile != 0) {
                    // Plain tiles have a magnitude up to tileThreshold; -127..-65 select decor row
                    // tile + 127, so tile -100 uses row 27.
                    if (tile > 0 && tile <= tileThreshold || tile >= tileThresholdNeg && tile < 0) {
                        drawObject(mapGraphics, tile, x, y, tileImage);
                    } else if (tile >= -127 && tile < tileThresholdNeg) {
                        // layered tile: entries of the decor row are drawn on top of each other
                        for (int layer = 1; layer < townDecorAssets[tile + 127].length; layer++) {
                            drawObject(mapGraphics, townDecorAssets[tile + 127][layer], x, y, tileImage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Records in visibleObjects the townSprites rows whose left, right or top footprint corner
     * falls inside the view widened by 10 pixels to the left, right and top and by 55 at the
     * bottom. Returns the count; more than 30 hits overflow the 30-entry array and throw.
     */
    public static final int collectVisibleObjects() {
        int count = 0;

        for (int i = 0; i < townSprites.length; i++) {
            // The +8, +32 and +16 offsets move each corner from its cell's box origin to the
            // matching diamond tip: left tip at (x, y + 8), right tip at (x + 32, y + 8), top tip
            // at (x + 16, y).
            int[] corners = objectCorners(townSprites[i][2], townSprites[i][1], townSprites[i][3], townSprites[i][4]);
            int[] left = cellToPixel(corners[0], corners[1]);
            int[] right = cellToPixel(corners[2], corners[3]);
            int[] top = cellToPixel(corners[4], corners[5]);

            if (left[0] >= cameraX - 10 && left[0] <= cameraX + viewWidth + 10 && left[1] + 8 >= cameraY - 10 && left[1] + 8 <= cameraY + viewHeight + 55
                    || right[0] + 32 >= cameraX - 10 && right[0] + 32 <= cameraX + viewWidth + 10 && right[1] + 8 >= cameraY - 10 && right[1] + 8 <= cameraY + viewHeight + 55
                    || top[0] + 16 >= cameraX - 10 && top[0] + 16 <= cameraX + viewWidth + 10 && top[1] >= cameraY - 10 && top[1] <= cameraY + viewHeight + 55) {
                visibleObjects[count] = i;
                count++;
            }
        }

        return count;
    }

    /**
     * True when pixel (x, y) lies in isometric cell (col, row) as pixelToCell resolves it.
     */
    public static final boolean isAtCell(int x, int y, int col, int row) {
        int[] cell = pixelToCell(x, y);

        if (cell[0] == col && cell[1] == row) {
            return true;
        }

        return false;
    }

    // returns the last visible object whose base line lies at or below y, or 999 if none
    public static final int findOccludingObject(int count, int x, int y) {
        // Checks visible objects from last to first; for each, the base line is the y of whichever
        // left or right footprint corner is horizontally nearer to x, with ties going to the left.
        // Returns the position in visibleObjects, not in townSprites, of the first object whose
        // base line is at or below y; 999 means none.
        int baseY = 0;

        for (int i = count - 1; i >= 0; i--) {
            int[] corners = objectCorners(townSprites[visibleObjects[i]][2], townSprites[visibleObjects[i]][1], townSprites[visibleObjects[i]][3], townSprites[visibleObjects[i]][4]);
            int[] left = cellToPixel(corners[0], corners[1]);
            int leftX = left[0];
            int leftY = left[1] + 8;
            int[] right = cellToPixel(corners[2], corners[3]);
            int rightX = right[0] + 32;
            int rightY = right[1] + 8;

            if ((x - leftX) * (x - rightX) > 0) {
                if (Math.abs(x - leftX) > Math.abs(x - rightX)) {
                    baseY = rightY;
                } else if (Math.abs(x - leftX) <= Math.abs(x - rightX)) {
                    baseY = leftY;
                }
            } else if ((x - leftX) * (x - rightX) <= 0) {
                if (Math.abs(x - leftX) > Math.abs(x - rightX)) {
                    baseY = rightY;
                } else if (Math.abs(x - leftX) <= Math.abs(x - rightX)) {
                    baseY = leftY;
                }
            }

            if (y <= baseY) {
                return i;
            }
        }

        return 999;
    }

    /**
     * Draws visibleObjects[index] from its townObjects rectangle at the cell's box origin plus 16
     * pixels, plus the sprite's own offset, in screen space. A positive kind id draws as is and a
     * negative one mirrored; the id must not be 0.
     */
    public static final void drawVisibleObject(Graphics g, int index) {
        int[] pos = cellToPixel(townSprites[visibleObjects[index]][2], townSprites[visibleObjects[index]][1]);
        int x = pos[0] + 16 + townSprites[visibleObjects[index]][5] - cameraX;
        int y = pos[1] + 16 + townSprites[visibleObjects[index]][6] - cameraY;

        if (townSprites[visibleObjects[index]][0] > 0) {
            drawClipped(g, townObjects[townSprites[visibleObjects[index]][0] - 1][0], townObjects[townSprites[visibleObjects[index]][0] - 1][1],
                    townObjects[townSprites[visibleObjects[index]][0] - 1][2], townObjects[townSprites[visibleObjects[index]][0] - 1][3],
                    x, y, townImage);
            return;
        }

        drawClippedMirrored(g, townObjects[Math.abs(townSprites[visibleObjects[index]][0]) - 1][0], townObjects[Math.abs(townSprites[visibleObjects[index]][0]) - 1][1],
                townObjects[Math.abs(townSprites[visibleObjects[index]][0]) - 1][2], townObjects[Math.abs(townSprites[visibleObjects[index]][0]) - 1][3],
                x, y, townImage);
    }

    // cells of the left, right and top corners of an object's footprint
    public static final int[] objectCorners(int col, int row, int width, int depth) {
        // For anchor cell (col, row) and a footprint width by depth, the left corner lies width -
        // 1 rows up, the right corner depth - 1 rows up, and the top corner depth - 1 rows above
        // the left one. Columns shift by about half those counts, depending on row parity. Col 5,
        // row 10, width 3, depth 2 give {4, 8, 5, 9, 4, 7}.
        int[] corners = new int[6];
        int leftRow = row - (width - 1);
        int rightRow = row - (depth - 1);
        int topRow = leftRow - (depth - 1);
        int leftCol;
        int rightCol;

        if (row % 2 == 0) {
            leftCol = col - width / 2;
            rightCol = col + (depth - 1) / 2;
        } else {
            leftCol = col - (width - 1) / 2;
            rightCol = col + depth / 2;
        }

        int topCol;
        if (leftRow % 2 == 0) {
            topCol = leftCol + (depth - 1) / 2;
        } else {
            topCol = leftCol + depth / 2;
        }

        corners[0] = leftCol;
        corners[1] = leftRow;
        corners[2] = rightCol;
        corners[3] = rightRow;
        corners[4] = topCol;
        corners[5] = topRow;
        return corners;
    }

    // pixel position to isometric cell (32x16 diamonds, rows interleaved)
    public static final int[] pixelToCell(int x, int y) {
        // Each 32 by 16 block holds one odd-row diamond in its centre and shares its four corners
        // with even-row diamonds. A point in the centre diamond gets row 2 * (y / 16) + 1, and a
        // corner point goes to the even-row cell of that corner. Point (36, 18) has dx -12 and dy
        // -6, outside the centre toward the top left, so it is cell (1, 2); (48, 24) is the
        // centre, so it is (1, 3).
        int[] cell = new int[2];
        int offsetX = x % 32;
        int offsetY = y % 16;
        int col = x / 32;
        int row = y / 16 * 2;
        int dx = offsetX - 16;
        int dy = offsetY - 8;

        // |dx| + 2|dy| < 16 is the inside test for a diamond 32 wide and 16 high. Points with dx 0
        // or dy 0 outside it match no corner branch and keep the even top-left row.
        if (Math.abs(dx) + Math.abs(dy) * 2 < 16) {
            col = x / 32;
            row = y / 16 * 2 + 1;
        } else if (dx < 0 && dy < 0) {
            col = x / 32;
            row = y / 16 * 2;
        } else if (dx < 0 && dy > 0) {
            col = x / 32;
            row += 2;
        } else if (dx > 0 && dy > 0) {
            col++;
            row += 2;
        } else if (dx > 0 && dy < 0) {
            col++;
            row = y / 16 * 2;
        }

        cell[0] = col;
        cell[1] = row;
        return cell;
    }

    /**
     * With a 20 by 20 tile map, mapBounds is (10, 40), so columns 0..10 and rows 0..39 pass;
     * collisionMap is indexed [row][col] in isometric cells.
     */
    public static final boolean isWalkable(int col1, int row1, int col2, int row2) {
        // Both cells must be in bounds and have 0 in Creature.collisionMap. The column limit is
        // inclusive of mapBounds[0], while the row limit stops one below mapBounds[1].
        if (col1 >= 0 && col1 <= mapBounds[0] && row1 >= 0 && row1 <= mapBounds[1] - 1 && col2 >= 0 && col2 <= mapBounds[0] && row2 >= 0 && row2 <= mapBounds[1] - 1
                && Creature.collisionMap[row1][col1] == 0 && Creature.collisionMap[row2][col2] == 0) {
            return true;
        }

        return false;
    }

    /**
     * Returns the top-left of a cell's 32 by 16 bounding box; even rows sit half a cell left and
     * up. (1, 3) gives (32, 16) and (1, 2) gives (16, 8), whose boxes hold pixelToCell's example
     * points.
     */
    public static final int[] cellToPixel(int col, int row) {
        int[] pos = new int[2];

        if (row % 2 == 0) {
            pos[0] = col * 32 - 16;
            pos[1] = row / 2 * 16 - 8;
        } else {
            pos[0] = col * 32;
            pos[1] = (row - 1) / 2 * 16;
        }

        return pos;
    }

    /**
     * Flags every tile cell under the map-pixel rectangle from (startX, startY) to (endX, endY) in
     * dirtyFlags, relative to the camera's top-left cell. The start is clamped up to the camera
     * cell and the end down to 15 columns and 21 rows past it, so a rectangle wholly outside
     * leaves the loop empty. With cameraX 100 (origin column 6), startX 90 starts at flag column
     * 0.
     */
    public static final void markDirty(Graphics g, int startX, int startY, int endX, int endY) {
        int originCol = cameraX / 16;
        int originRow = cameraY / 16;
        int fromCol = startX / 16;
        int fromRow = startY / 16;
        int toCol = endX / 16;
        int toRow = endY / 16;

        if (fromCol < originCol) {
            fromCol = originCol;
        }

        if (fromRow < originRow) {
            fromRow = originRow;
        }

        if (toCol > originCol + 15) {
            toCol = originCol + 15;
        }

        if (toRow > originRow + 21) {
            toRow = originRow + 21;
        }

        for (int j = fromRow; j <= toRow; j++) {
            for (int i = fromCol; i <= toCol; i++) {
                dirtyFlags[i - originCol][j - originRow] = true;
            }
        }
    }

    // redraws decor layers flagged with 0 in their first entry over the marked cells
    public final void drawTerrain(Graphics g) {
        // Flags set by markDirty are only read here. Clearing them is left to other code.
        int originCol = cameraX / 16;
        // Scans every flag and, for each flagged cell whose tile is layered with a 0 first entry,
        // draws decor entries 2 onward straight to g at the cell's screen position.
        int originRow = cameraY / 16;

        for (int i = 0; i < dirtyFlags.length; i++) {
            for (int j = 0; j < dirtyFlags[i].length; j++) {
                if (dirtyFlags[i][j]) {
                    // A flagged cell one past the last map row or column moves the origin back
                    // one, so the tileMap read stays inside the map.
                    if (j + originRow == Creature.tileMap.length) {
                        originRow--;
                    }

                    if (i + originCol == Creature.tileMap[0].length) {
                        originCol--;
                    }

                    byte tile = Creature.tileMap[j + originRow][i + originCol];

                    // Entry 1 is drawn only by renderTileRange into the buffer; entries from 2 on
                    // are drawn again here on top.
                    if (tile >= -127 && tile < tileThresholdNeg && townDecorAssets[tile + 127][0] == 0) {
                        int x = (i + originCol) * 16 - cameraX;
                        int y = (j + originRow) * 16 - cameraY;

                        for (int k = 2; k < townDecorAssets[tile + 127].length; k++) {
                            drawObject(g, townDecorAssets[tile + 127][k], x, y, tileImage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops the map tables and both sheets so they can be collected; mapBuffer and sideBuffer are
     * kept for the next loadMap.
     */
    public static final void unloadMap() {
        Creature.tileMap = null;
        townDecorAssets = null;
        townSprites = null;
        townObjects = null;
        townTiles = null;
        Creature.collisionMap = null;

        if (tileImage != null) {
            tileImage = null;
        }

        if (townImage != null) {
            townImage = null;
        }
    }

    /**
     * Runs run() on a new thread. For task 5 the caller waits until it finishes; other ids return
     * at once while the work continues, and taskState shows when it is done. An interrupt while
     * waiting returns early.
     */
    public final void start(int id) {
        this.taskId = id;
        Thread thread = new Thread(this);

        thread.start();

        try {
            switch (this.taskId) {
                case 5:
                    thread.join();
                    break;
                default:
                    return;
            }
        } catch (InterruptedException interruptedException) {
            return;
        }
    }

    /**
     * Task 2 loads the scene for the current level and task 5 opens the shop; any other id only
     * moves taskState from 0 to 2.
     */
    public final void run() {
        this.taskState = 0;

        switch (this.taskId) {
            case 2:
                game.loadScene(level);
                break;
            case 5:
                game.openShop();
                break;
            default:
                break;
        }

        this.taskState = 2;
    }

    /**
     * Directions 0 and 1 are opposites, as are 2 and 3, so forward false on one gives the forward
     * result of its partner; any other direction gives {0, 0}.
     */
    public static final byte[] directionVector(int direction, int width, int height, boolean forward) {
        // The direction picks one of four diagonal directions and forward false reverses it. For example,
        // direction 2 with forward false, width 4 and height 2 gives {4, -2}. Results are cast to
        // byte, so sizes must fit in -128..127.
        int stepY = 0;
        int stepX = 0;

        byte[] directions = new byte[2];

        switch (direction) {
            case 0:
                if (forward) {
                    stepY = -height;
                    stepX = -width;
                } else {
                    stepX = width;
                    stepY = height;
                }
                break;
            case 1:
                if (forward) {
                    stepX = width;
                    stepY = height;
                } else {
                    stepX = -width;
                    stepY = -height;
                }
                break;
            case 2:
                if (forward) {
                    stepX = -width;
                    stepY = height;
                } else {
                    stepX = width;
                    stepY = -height;
                }
                break;
            case 3:
                if (forward) {
                    stepX = width;
                    stepY = -height;
                } else {
                    stepX = -width;
                    stepY = height;
                }
                break;
            default:
                break;
        }

        directions[0] = (byte) stepX;
        directions[1] = (byte) stepY;

        return directions;
    }

    /**
     * Loads supplyImages[index] from "/res/<name>.png" once; index must be 0 to 5.
     */
    public static final void loadSupplyImage(int index) {
        try {
            if (supplyImages[index] != null) {
                return;
            }

            supplyImages[index] = Image.createImage(imagePath(3, supplyNames[index]));

        } catch (IOException e) {
            System.out.println(new StringBuffer().append(" load supply err:").append(e).toString());
        }
    }

    /**
     * Frees the gameplay images and the ground buffer, then asks for a collection. sideBuffer,
     * trap slots other than 2, supply images and player sprites stay loaded. The loop index covers
     * stage, monster and magic slots 0 to 4, as all three arrays have 5 entries.
     */
    public static final void releaseImages() {
        weaponImage = null;
        mapBuffer = null;

        for (int i = 0; i < stageImages.length; i++) {
            stageImages[i] = null;
            monsterImages[i] = null;
            magicImages[i] = null;
        }

        magicImages[4] = null;

        for (int i = 0; i < bulletImages.length; i++) {
            bulletImages[i] = null;
        }

        trapImages[2] = null;

        System.gc();
    }

    /**
     * Without tint the image is decoded directly, and a failed load returns quietly, leaving slot
     * 0 as it was.
     */
    public static final void loadPlayerSprite(String path) {
        // With tint on, colours from Hero.tintColors[0] are replaced by those in row 1, and the
        // result also becomes the hero portrait.
        if (useTint) {
            tintFrom = Hero.tintColors[0];
            tintTo = Hero.tintColors[1];

            playerImages[0] = loadColoredImage(path, tintFrom, tintTo, false);
            game.hero.image = playerImages[0];
            return;
        }

        try {
            playerImages[0] = Image.createImage(path);
        } catch (IOException ioException) {
            return;
        }
    }

    /**
     * Reads the PNG resource bytes, rewrites the palette with recolorImage and decodes the patched
     * bytes; returns null after logging if reading or decoding fails. useSingleColor true paints
     * every palette entry with toColors[0].
     */
    public static final Image loadColoredImage(String path, int[] fromColors, int[] toColors, boolean useSingleColor) {
        try {
            InputStream inputStream;

            byte[] data = new byte[(inputStream = "".getClass().getResourceAsStream(path)).available()];
            inputStream.read(data);
            inputStream.close();

            recolorImage(data, fromColors, toColors, useSingleColor);

            return Image.createImage(data, 0, data.length);

        } catch (Exception e) {
            System.out.println(new StringBuffer().append("getColoredImage error ").append(e).toString());
            return null;
        }
    }

    // rewrites colours in the PNG palette (PLTE chunk) and recomputes the chunk CRC
    public static final void recolorImage(byte[] imageData, int[] fromColors, int[] toColors, boolean useSingleColor) {
        // Finds the first "PLTE" type bytes (80, 76, 84, 69 in ASCII), reads the big-endian chunk
        // length from the four bytes before them, and edits each 3-byte RGB entry in place.
        // Colours are 0xRRGGBB ints in parallel arrays. If no PLTE is found, chunkStart stays 0,
        // the read at index -4 throws, and the bytes are left unchanged.
        try {
            int chunkStart = 0;
            int crc = -1;

            for (int i = 0; i < imageData.length; i++) {
                if (imageData[i] == 80 && imageData[i + 1] == 76 && imageData[i + 2] == 84 && imageData[i + 3] == 69) {
                    chunkStart = i;
                    break;
                }
            }

            int chunkLength = (imageData[chunkStart - 4] & 255) << 24 | (imageData[chunkStart - 3] & 255) << 16 | (imageData[chunkStart - 2] & 255) << 8 | imageData[chunkStart - 1] & 255;

            if (!useSingleColor) {
                // Each pair runs over the whole palette, so the pairs act in sequence: if
                // toColors[0] equals fromColors[1], entries changed by the first pair are changed
                // again by the second. toColors must be at least as long as fromColors.
                for (int i = 0; i < fromColors.length; i++) {
                    for (int entry = 0; entry < chunkLength / 3; entry++) {
                        int offset = chunkStart + 4 + entry * 3;

                        int red = imageData[offset] & 255;
                        int green = imageData[offset + 1] & 255;
                        int blue = imageData[offset + 2] & 255;

                        if (red == (fromColors[i] >> 16 & 255)
                                && green == (fromColors[i] >> 8 & 255)
                                && blue == (fromColors[i] & 255)) {
                            imageData[offset] = (byte) (toColors[i] >> 16 & 255);
                            imageData[offset + 1] = (byte) (toColors[i] >> 8 & 255);
                            imageData[offset + 2] = (byte) (toColors[i] & 255);
                        }
                    }
                }
            } else {
                for (int i = 0; i < chunkLength / 3; i++) {
                    int offset = chunkStart + 4 + i * 3;
                    imageData[offset] = (byte) (toColors[0] >> 16 & 255);
                    imageData[offset + 1] = (byte) (toColors[0] >> 8 & 255);
                    imageData[offset + 2] = (byte) (toColors[0] & 255);
                }
            }

            // The PNG CRC covers the 4 type bytes and the data, chunkLength + 4 bytes from
            // chunkStart, and is stored big-endian right after the data; a 12-byte palette of 4
            // entries sums 16 bytes.
            for (int i = chunkStart; i < chunkStart + chunkLength + 4; i++) {
                crc = crc32Step(imageData[i], crc);
            }

            int checksum = ~crc;

            imageData[chunkStart + 4 + chunkLength] = (byte) (checksum >> 24);
            imageData[chunkStart + 4 + chunkLength + 1] = (byte) (checksum >> 16);
            imageData[chunkStart + 4 + chunkLength + 2] = (byte) (checksum >> 8);
            imageData[chunkStart + 4 + chunkLength + 3] = (byte) checksum;

        } catch (Exception e) {
            System.out.println(new StringBuffer().append("imgConvert error ").append(e).toString());
        }
    }

    /**
     * Feeds one byte into a reflected CRC-32 (polynomial 0xEDB88320, as used by PNG), bit by bit;
     * start with -1 and invert the end result. Since & binds tighter than ^, the byte is masked to
     * 0..255 before it is mixed in.
     */
    public static final int crc32Step(byte data, int crc) {
        int value = crc ^ data & 255;

        for (int bit = 0; bit < 8; bit++) {
            if ((value & 1) != 0) {
                value = value >>> 1 ^ 0xedb88320;
            } else {
                value >>>= 1;
            }
        }

        return value;
    }

}
