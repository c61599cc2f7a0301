/*
 * Runs the live game through GameHarness and checks the bag, the paid teleporter, pause, the shop
 * and the game menu by field values and painted pixels. Every test begins with play, which reuses
 * the one MIDlet that start() keeps for the JVM and only plays a new game when the game is not
 * already in state 2. key and walkUntil turn a keypress into a wait for a GameCanvas field, and
 * pixel and screen read the frame as paint draws it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Shop, paid teleporter, game menu with bag, pause; the exit test sorts last as it ends the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * Exact 0xRRGGBB values expected at chosen screen points, so any change of palette or layout
     * breaks these asserts.
     */
    static final int BG = 0x202020, BAR = 0x705030, ICON = 0x80A040, ROWS = 0x303050, ICE = 0xC8D8E8;

    /**
     * One bag row of the hero; the tests treat column 0 as the item id and -1 there as an empty
     * slot.
     */
    static int[] bag(int slot) { return ((int[][]) get(hero(), "bag"))[slot]; }

    /**
     * If taskState is still null, the cast to Integer throws; waitUntil catches that
     * RuntimeException and counts it as not yet loaded.
     */
    static boolean loaded() {
        return state("gameState").equals((byte) 2) && (Integer) get(get(canvas(), "worldController"), "taskState") == 2;
    }

    /** Play on a map at a spot, as a door would put the hero there. */
    static void play(int level, int x, int y) throws Exception {
        start();
        set("GameCanvas", "visible", true);  // in case a failed test left the game paused
        if (!state("gameState").equals((byte) 2)) newGame();
        // Waiting for the load before enterLevel keeps the setup from cutting into a load still
        // under way.
        assertTrue(waitUntil(MenuTest::loaded, 15000));
        enterLevel(level, x, y);
        assertTrue(waitUntil(MenuTest::loaded, 15000));
    }

    static void walkUntil(int key, int worldState) throws Exception {
        press(key);
        boolean ok = waitUntil(() -> state("worldState").equals((byte) worldState), 5000);
        // The key is released before the assert, so a failed wait does not leave it held down for
        // later tests.
        release(key);
        assertTrue("world state " + worldState, ok);
    }

    /** The colour of one pixel of the screen as the game paints it now. */
    static int pixel(int x, int y) throws Exception { return screen()[y * 240 + x]; }

    static int[] screen() throws Exception {
        Thread.sleep(150); // let the game finish the frame that took the last key
        return pixels();
    }

    /** Taps a key and waits for a GameCanvas field (".name" for an instance one) to take a value. */
    static void key(int k, String field, Object value) throws Exception {
        // A leading dot reads an instance field of the canvas; otherwise it reads a static one.
        // value must have the field's boxed type, because (byte) 6 and 6 are not equal.
        key(k, () -> value.equals(field.startsWith(".") ? get(canvas(), field.substring(1)) : state(field)));
    }

    static void key(int k, java.util.function.BooleanSupplier done) throws Exception {
        tap(k);
        assertTrue("after key " + k, waitUntil(done, 3000));
    }

    @Test
    public void bagUsesEquipsDiscardsAndFillsTheQuickBar() throws Exception {
        play(1, 300, 300);
        Object h = hero();
        set(h, "hp", 100);
        call(h, "addItem", 9, 1, 17, 9);    // armour id 16, defence +5
        call(h, "addItem", 25, 1, 11, 25);  // weapon id 41, attack 5 instead of 2
        ((byte[][]) get("Hero", "slotPairs"))[2][0] = -1;  // a new game fills all three
        int attack = (Integer) get(h, "attack"), defence = (Integer) get(h, "defense");
        // LSK opens the game menu (world state 4); DOWN then FIRE opens menu mode 14, the bag.
        key(LSK, "worldState", (byte) 4);
        tap(DOWN);
        key(FIRE, "menuMode", (byte) 14);
        assertEquals(ICON, pixel(85, 95));  // the mp potion in slot 1
        key(FIRE, "subMode", (byte) 4);
        key(FIRE, "subMode", (byte) 5);      // drink the hp potion: +25% of 500
        // hp was set to 100 above, and the potion adds 125 (25% of 500), giving 225.
        assertEquals(225, get(h, "hp"));
        assertEquals(-1, bag(0)[0]);
        tap(RIGHT);
        tap(RIGHT);
        set(h, "level", 0);
        key(FIRE, "subMode", (byte) 4);
        tap(FIRE);
        // With the level too low nothing changes, so there is no field to wait for and a fixed
        // sleep is used instead.
        Thread.sleep(200);
        assertEquals(-1, ((byte[]) get(h, "equip"))[1]);  // level too low
        set(h, "level", 1);
        key(FIRE, "subMode", (byte) 5);
        assertEquals(16, ((byte[]) get(h, "equip"))[1]);
        assertEquals(defence + 5, get(h, "defense"));
        tap(RIGHT);
        key(FIRE, "subMode", (byte) 4);
        key(FIRE, "subMode", (byte) 5);
        assertEquals(41, ((byte[]) get(h, "equip"))[0]);
        assertEquals(attack + 3, get(h, "attack"));
        assertEquals(24, bag(0)[0]);         // the old weapon back in the bag
        tap(LEFT);
        tap(LEFT);
        key(FIRE, "subMode", (byte) 4);
        tap(RIGHT);
        tap(RIGHT);
        // Sub-mode 9 and LSK put the potion on the quick bar: slotPairs[2][0], cleared to -1
        // above, becomes 1 and bag slot 1 empties.
        key(FIRE, "subMode", (byte) 9);
        key(LSK, "subMode", (byte) 5);
        assertEquals(1, ((byte[][]) get("Hero", "slotPairs"))[2][0]);
        assertEquals(-1, bag(1)[0]);
        tap(LEFT);
        key(FIRE, "subMode", (byte) 4);
        tap(RIGHT);
        // Sub-mode 6 is the discard choice; LSK confirms it and bag slot 0 empties.
        key(FIRE, "subMode", (byte) 6);
        key(LSK, "subMode", (byte) 5);
        assertEquals(-1, bag(0)[0]);
        key(RSK, "menuMode", (byte) 1);
        key(RSK, "worldState", (byte) 2);
    }

    @Test
    public void paidTeleporterOffersTwoPlacesFor100Gold() throws Exception {
        play(1, 391, 110);
        Object h = hero();
        set(h, "coins", 50);
        // From (391, 110) on map 1, walking right reaches the teleporter, which opens world state
        // 7.
        walkUntil(RIGHT, 7);
        assertTrue((Boolean) state("showOffers"));  // the two offers
        key(DOWN, "offerChoice", 1);
        key(UP, "offerChoice", 0);
        // With 50 gold, accepting only closes the offers and the hero stays on map 1.
        key(LSK, "showOffers", false);              // gold too little
        key(RSK, "worldState", (byte) 2);
        walkUntil(RIGHT, 7);
        assertTrue((Boolean) state("showOffers"));
        set(h, "coins", 150);
        tap(DOWN);
        tap('5');
        // DOWN picks the second offer and '5' takes it: level 23 at (74, 165), and 150 - 100
        // leaves 50 gold.
        assertTrue(waitUntil(() -> get("GameView", "level").equals(23) && loaded(), 15000));
        assertEquals(74, get(h, "posX"));
        assertEquals(165, get(h, "posY"));
        assertEquals(50, get(h, "coins"));
    }

    @Test
    public void pauseShowsUntil5AndKeepsTheSound() throws Exception {
        play(1, 300, 300);
        // Runs once with music on and once with it off. hideNotify always stops the music; FIRE
        // does not resume play, only '5' does, and then the earlier music setting and its icon (12
        // on, 11 off) come back.
        for (boolean sound : new boolean[] {true, false}) {
            set("GameView", "playing", sound);
            call(canvas(), "hideNotify");
            assertFalse((Boolean) get("GameView", "playing"));
            int dark = 0;
            for (int c : screen()) if (c == 0x005070) dark++;  // GameView.colorDark
            assertTrue("pause text shows", dark > 100);
            tap(FIRE);
            Thread.sleep(200);
            assertFalse((Boolean) state("visible"));
            key('5', "visible", true);
            assertEquals(sound, get("GameView", "playing"));
            assertEquals(sound ? 12 : 11, ((byte[]) get(canvas(), "menuIcons"))[2]);
        }
        assertEquals((byte) 2, state("worldState"));
    }

    @Test
    public void shopBuysSellsAndSaysWhyNot() throws Exception {
        play(10, 320, 287);
        Object h = hero();
        set(h, "coins", 100);
        // An empty bag makes the first purchase land in slot 0.
        for (int i = 0; i < 25; i++) bag(i)[0] = -1;
        walkUntil(RIGHT, 5);                       // into the merchant, walker 2
        assertEquals(1, get("GameView", "shopId"));
        assertEquals(BAR, pixel(60, 140));         // Buy / Sell
        key(DOWN, "tradeSub", (byte) 1);
        key(UP, "tradeSub", (byte) 0);
        key(FIRE, ".shopState", (byte) 6);
        assertEquals(ICON, pixel(50, 95));         // the first ware in the grid
        key(RIGHT, "tradeIndex", (byte) 1);
        key(DOWN, "tradeIndex", (byte) 6);
        key(LEFT, "tradeIndex", (byte) 5);
        key(UP, "tradeIndex", (byte) 0);
        key(RIGHT, "tradeIndex", (byte) 1);        // hp potion, 50 gold
        key(FIRE, ".shopState", (byte) 8);
        key(LSK, ".shopState", (byte) 6);
        assertEquals(50, get(h, "coins"));
        assertEquals(3, bag(0)[0]);
        key(RIGHT, "tradeIndex", (byte) 2);        // potion for 100
        key(FIRE, ".shopState", (byte) 8);
        // 50 gold is left and this ware costs 100, so shop state 4 reports too little gold.
        key(LSK, ".shopState", (byte) 4);          // gold too little
        key(FIRE, ".shopState", (byte) 6);
        tap(RIGHT);
        key(RIGHT, "tradeIndex", (byte) 4);        // magic, level 1
        set(h, "level", 0);
        // levelMet is recomputed by the game loop, so the test waits for it to follow the level
        // change.
        assertTrue(waitUntil(() -> !(Boolean) get(canvas(), "levelMet"), 3000)); // level too low
        key(FIRE, ".shopState", (byte) 8);
        tap(LSK);
        Thread.sleep(200);
        assertEquals((byte) 8, get(canvas(), "shopState"));
        set(h, "level", 1);
        key(RSK, ".shopState", (byte) 6);
        set(h, "coins", 1000);
        // Slots 1 to 24 get item 0 and slot 0 still holds the potion, so the bag is full and the
        // purchase is refused with the gold kept.
        for (int i = 1; i < 25; i++) bag(i)[0] = 0;
        key(LEFT, "tradeIndex", (byte) 3);
        key(FIRE, ".shopState", (byte) 8);
        key(LSK, ".shopState", (byte) 3);          // bag full
        assertEquals(1000, get(h, "coins"));
        for (int i = 1; i < 25; i++) bag(i)[0] = -1;
        key(FIRE, ".shopState", (byte) 6);
        key(RSK, ".shopState", (byte) 0);
        key(DOWN, "tradeSub", (byte) 1);
        key(FIRE, ".shopState", (byte) 7);
        key(FIRE, ".shopState", (byte) 1);
        key(LSK, ".shopState", (byte) 7);          // sold for half of 50
        // 1000 plus half of the potion's 50 is 1025.
        assertEquals(1025, get(h, "coins"));
        assertEquals(-1, bag(0)[0]);
        key(RSK, ".shopState", (byte) 0);
        tap(RSK);
        assertTrue(waitUntil(() -> state("worldState").equals((byte) 2) && loaded(), 15000));
        assertEquals(ICE, pixel(120, 300));
    }

    @Test
    public void zGameMenuScreensOpenAndReturnAndExitEndsTheGame() throws Exception {
        play(1, 300, 300);
        key(LSK, "worldState", (byte) 4);
        assertEquals(ROWS, pixel(120, 65));
        // Each screen opens from menuMode 1 and RSK returns there; DOWN then moves menuCol to i +
        // 1, the column of the next entry in this list.
        byte[] screens = {13, 14, 7, 2};
        for (int i = 0; i < screens.length; i++) {
            key(FIRE, "menuMode", screens[i]);
            assertEquals(BG, pixel(5, 5));
            assertEquals(BAR, pixel(50, 55));
            key(RSK, "menuMode", (byte) 1);
            key(DOWN, ".menuCol", (byte) (i + 1));
        }
        // After the loop menuCol is 4, and this entry opens submenu 3, which the steps below walk
        // through.
        key(FIRE, "menuMode", (byte) 3);
        assertEquals(BAR, pixel(50, 55));
        key(FIRE, "menuMode", (byte) 12);         // save slots
        assertEquals(BAR, pixel(50, 55));
        key(RSK, "menuMode", (byte) 3);
        tap(DOWN);
        key(FIRE, "menuMode", (byte) 16);         // intro
        key(RSK, "menuMode", (byte) 3);
        tap(DOWN);
        boolean music = (Boolean) get("GameView", "playing");
        // The music toggle is checked against the value read just before it, so this step passes
        // whether music was on or off.
        key(FIRE, () -> get("GameView", "playing").equals(!music));
        tap(DOWN);
        tap(DOWN);
        key(FIRE, "straightKeys", false);        // key scheme
        key(FIRE, "straightKeys", true);
        key(RSK, "menuMode", (byte) 1);
        key(RSK, "worldState", (byte) 2);
        key(LSK, "worldState", (byte) 4);
        key(UP, ".menuCol", (byte) 4);
        key(FIRE, "menuMode", (byte) 3);
        tap(UP);
        key(FIRE, "menuMode", (byte) 17);
        key(RSK, "menuMode", (byte) 3);
        key(FIRE, "menuMode", (byte) 17);
        // LSK on screen 17 stops the canvas loop, so running turns false.
        key(LSK, ".running", false);
    }
}
