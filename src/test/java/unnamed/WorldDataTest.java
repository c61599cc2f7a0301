/*
 * Checks level loading, doors, NPC dialogs, chests, drops and traps by reading and writing the
 * game's fields by name through the harness. One @BeforeClass start and new game is shared by
 * every test, so each test first calls enter to place the hero on the level it needs. The helpers
 * build on one another: load waits for the world controller's task, enter then waits for free
 * play, walk places the hero and holds a key until a condition holds, and shows turns world boxes
 * into screen boxes for drawn. QuestTest reuses i, world, walk, enter and closeDialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;

/** World data and the jobs that rest on it: loading, doors, NPC dialogs, chests, drops, traps. */
public class WorldDataTest {
    /**
     * drawn looks for this colour in the bottom 60 rows (y 260 to 320) to tell that a dialog is on
     * screen.
     */
    static final int TEXT = 0xD9C972; // dialog text colour (GameView.drawWrappedText)

    @BeforeClass
    public static void play() throws Exception {
        start();
        newGame();
    }

    /**
     * Reads any numeric field as an int, whether it is declared as a byte, a short or an int.
     */
    static int i(Object o, String f) { return ((Number) get(o, f)).intValue(); }

    /**
     * The tests use worldState 2 for free play, 1 for an open NPC dialog and 0 for a running
     * scene.
     */
    static boolean world(int s) { return state("gameState").equals((byte) 2) && state("worldState").equals((byte) s); }

    /** Puts the hero at (x, y) of a level and loads it the way a door does; returns while the
     *  loading screen still shows the loaded level's actors at their start. */
    static void load(int level, int x, int y) throws Exception {
        // enterLevel puts the game on the loading screen (state 3) at once, which is asserted
        // before the wait.
        enterLevel(level, x, y);
        assertEquals((byte) 3, state("gameState")); // the loading screen
        // A taskState of 2 on the world controller is what this helper treats as the level being
        // ready; it waits up to 15 s.
        assertTrue(waitUntil(() -> i(get(canvas(), "worldController"), "taskState") == 2, 15000));
    }

    /** Loads a level as load does, until play goes on. */
    static void enter(int level, int x, int y) throws Exception {
        load(level, x, y);
        assertTrue(waitUntil(() -> world(2), 15000));
        // The short pause lets a few frames run before the caller reads pixels or moves the hero.
        Thread.sleep(200);
    }

    /** Moves the hero to (x, y) and holds key until the condition holds. */
    static boolean walk(int x, int y, int key, BooleanSupplier until) throws Exception {
        // The hero is placed first, so the key only has to carry him the last few pixels into the
        // target.
        call(hero(), "moveTo", x, y);
        press(key);
        boolean ok = waitUntil(until, 8000);
        // The key is released whether or not the condition held, and the result is returned so the
        // caller can assert it after 150 ms of settling.
        release(key);
        Thread.sleep(150);
        return ok;
    }

    /** Whether some pixel of the colour lies in the world box (x, y, w, h). */
    static boolean shows(int[] img, int rgb, int x, int y, int w, int h) {
        // Subtracting the camera offset turns world coordinates into screen coordinates; for
        // example, with cameraX 200 the world x 300 becomes screen x 100.
        return drawn(img, rgb, x - i("GameView", "cameraX"), y - i("GameView", "cameraY"), w, h);
    }

    /** Whether some pixel of the colour lies in the screen box (x, y, w, h). */
    static boolean drawn(int[] img, int rgb, int x, int y, int w, int h) {
        // The box is clipped to the 240 by 320 screen, so a box wholly off screen simply finds
        // nothing; img is read with 240 pixels per row.
        for (int py = Math.max(0, y); py < Math.min(320, y + h); py++)
            for (int px = Math.max(0, x); px < Math.min(240, x + w); px++)
                if (img[py * 240 + px] == rgb) return true;
        return false;
    }

    static void closeDialog() throws Exception {
        // Taps the left soft key at most ten times, which is enough to page through a dialog, then
        // still asserts that play resumes within 3 s.
        for (int k = 0; k < 10 && !world(2); k++) tap(LSK);
        assertTrue(waitUntil(() -> world(2), 3000));
    }

    @Test
    public void loadingScreenHandsOverAndShowsMapHeroWalkersAndUnits() throws Exception {
        // Each walker's start position must match columns 4 and 5 of its row in levelData.
        enter(10, 300, 320);
        Object[] walkers = (Object[]) get("GameCanvas", "walkers");
        short[][] data = (short[][]) get("WalkerSprite", "levelData");
        int[] img = pixels();
        // A box far larger than the screen is clipped to the whole screen, so this finds the
        // ground colour anywhere on it.
        assertTrue("ground", shows(img, 0xC8D8E8, 0, 0, 2000, 2000));
        assertEquals(300, i(hero(), "posX"));
        assertTrue("hero", shows(img, 0x1880E8, 300, 300, 20, 40));
        for (int k = 0; k < 2; k++) { // walkers 1 and 2 of level 10
            assertEquals(k + 1, i(walkers[k], "spriteType"));
            assertEquals(data[k][4], i(walkers[k], "posX"));
            assertEquals(data[k][5], i(walkers[k], "posY"));
            // The box starts 20 px above posY, so the sprite is searched for above and around the
            // walker's position.
            assertTrue("walker " + k, shows(img, 0x30A030, data[k][4], data[k][5] - 20, 20, 40));
        }
        enter(2, 640, 160); // eight units 61, on free ground of the map
        Object[] units = (Object[]) get("GameCanvas", "units");
        img = pixels();
        int cx = i("GameView", "cameraX"), cy = i("GameView", "cameraY");
        for (Object u : units) {
            assertEquals(61, i(u, "unitType"));
            int x = i(u, "posX"), y = i(u, "posY");
            // Every unit on level 2 must stand where isAreaFree accepts a 20 by 20 box.
            assertTrue((Boolean) call(canvas(), "isAreaFree", x, y, 20, 20));
            // Only units well inside the camera view are checked for their colour, because units
            // near an edge may be drawn partly off screen.
            if (x > cx + 10 && x < cx + 210 && y > cy + 60 && y < cy + 290)
                assertTrue("unit at " + x + "," + y, shows(img, 0xA07030, x - 10, y - 30, 40, 60));
        }
        // load returns while the loading screen still shows, so unit 103 is read at its start
        // before play can move it. The units array fetched on level 2 is read again here, so the
        // game must refill that same array for the new level.
        load(22, 160, 420); // unit 103 stands at (100, 400)
        assertEquals((byte) 3, state("gameState"));
        assertEquals(103, i(units[0], "unitType"));
        assertEquals(100, i(units[0], "posX"));
        assertEquals(400, i(units[0], "posY"));
        assertTrue(waitUntil(() -> world(2), 15000));
        img = pixels();
        assertTrue(shows(img, 0xA03030, i(units[0], "posX") - 10, i(units[0], "posY") - 30, 40, 60));
    }

    @Test
    public void doorsEnterTheirLevelOrShowTheirLockedLineOrStartTheSlotScene() throws Exception {
        // Clearing quest 0 and counter 0 keeps door 11 locked for the first walk.
        enter(6, 421, 305);
        byte[] quests = (byte[]) get(hero(), "questStates");
        quests[0] = 0; // door 11 of the town needs quest item 0
        ((byte[]) get("GameCanvas", "counters"))[0] = 0;
        // While door 11 is locked, walking up into it opens dialog 35 instead of loading, and the
        // level stays 6.
        assertTrue(walk(140, 105, UP, () -> world(1)));
        assertEquals(35, i(canvas(), "npcTextIndex"));
        assertTrue(drawn(pixels(), TEXT, 0, 260, 240, 60));
        closeDialog();
        assertEquals(6, get("GameView", "level"));
        // With quest 0 set, the same walk reaches the loading state and ends on level 4 at (184,
        // 670).
        quests[0] = 1;
        assertTrue(walk(140, 105, UP, () -> state("gameState").equals((byte) 3)));
        assertTrue(waitUntil(() -> world(2), 10000));
        assertEquals(4, get("GameView", "level"));
        assertEquals(184, i(hero(), "posX"));
        assertEquals(670, i(hero(), "posY"));

        // A one-byte record is added to the store "Activat" before door 43 is used, the same setup
        // WorldCombatTest does.
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("Activat", true);
        rs.addRecord(new byte[] {1}, 0, 1);
        rs.closeRecordStore();
        enter(21, 604, 120); // door 43 leads to slot 2, whose scene plays on level 22
        // Leaving free play is all this walk waits for; the scene is then confirmed by worldState
        // 0, level 22, slot 2 and entry 2 of Hero.opened.
        assertTrue(walk(705, 155, UP, () -> !world(2)));
        assertTrue(waitUntil(() -> world(0), 10000));
        assertEquals(22, get("GameView", "level"));
        assertEquals(2, i(hero(), "slot"));
        assertEquals(1, ((byte[]) get("Hero", "opened"))[2]);
    }

    @Test
    public void npcDialogPagesWithLeftSoftKeyUpDownAndFiveThenPlayResumes() throws Exception {
        // Walker 3 on level 1 is talked to four times, and the dialog is paged and closed with a
        // different key each time.
        enter(1, 300, 300);
        int[] keys = {LSK, UP, DOWN, '5'};
        for (int k = 0; k < keys.length; k++) {
            assertTrue(walk(336, 353, RIGHT, () -> world(1))); // into walker 3
            if (k == 0) assertTrue(drawn(pixels(), TEXT, 0, 260, 240, 60));
            // Each press moves textPage by 2 until lineCount is passed, and one more press closes
            // the dialog. With 5 lines the pages are 0, 2 and 4, and the third press ends it.
            int lines = i("GameView", "lineCount");
            assertTrue(lines > 2);
            // RIGHT must leave the page at 0, which shows that only the four keys in the list turn
            // pages.
            tap(RIGHT); // no page
            assertEquals(0, get("GameView", "textPage"));
            for (int page = 2; page < lines; page += 2) {
                tap(keys[k]);
                assertEquals(page, get("GameView", "textPage"));
            }
            tap(keys[k]);
            assertTrue(waitUntil(() -> world(2), 3000));
            assertEquals(-1, i(canvas(), "npcTextIndex"));
        }
        // After the last dialog, holding LEFT must move the hero, which shows that input goes back
        // to walking.
        int x = i(hero(), "posX");
        press(LEFT);
        assertTrue(waitUntil(() -> i(hero(), "posX") < x, 3000));
        release(LEFT);
    }

    @Test
    public void chestOpensOnceAndDropsFoodThatHealsAndDropsGiveGoldOrBagItems() throws Exception {
        // The hero stands to the left of chest 244. Direction 3 is written to both direction
        // fields so that the strike faces the chest.
        enter(1, 425, 345);
        Object[] drops = (Object[]) get("GameCanvas", "drops");
        int[] spawned = (int[]) get("MapObject", "spawned");
        assertTrue(shows(pixels(), 0xA06020, 450, 300, 28, 50)); // chest 244 holds food of 50 %
        set(hero(), "direction", (byte) 3);
        set(hero(), "nextDirection", (byte) 3);
        // Each blow waits until spawned[3] is 1. Afterwards drop slot 7 must come from the chest's
        // item and slot 8 must not, which is what shows that only one drop came out.
        for (int k = 0; k < 2; k++) { // a second blow drops nothing more
            tap('5');
            assertTrue(waitUntil(() -> spawned[3] == 1, 3000));
            Thread.sleep(500);
        }
        assertTrue((Boolean) get(drops[7], "fromItem"));
        assertFalse((Boolean) get(drops[8], "fromItem"));
        assertTrue(shows(pixels(), 0xFFA0A0, 459, 331, 15, 11));
        Object h = hero();
        set(h, "hp", 100);
        // Walking into the food clears its fromItem flag and heals by half of maxHp; for example,
        // with maxHp 600, hp goes from 100 to 400.
        assertTrue(walk(425, 345, RIGHT, () -> !(Boolean) get(drops[7], "fromItem")));
        assertEquals(100 + 50 * i(h, "maxHp") / 100, i(h, "hp"));

        int coins = i(h, "coins");
        // The test expects icon 3 to give 50 gold and icon 0 to give bag item 32 in drop slot 0;
        // each pickup is detected by coins changing or by fromEvent clearing.
        call(canvas(), "spawnDrop", 470, 330, 3); // 50 gold
        assertTrue(shows(pixels(), 0xFFD700, 470, 330, 10, 10));
        assertTrue(walk(430, 345, RIGHT, () -> i(h, "coins") != coins));
        assertEquals(coins + 50, i(h, "coins"));
        call(canvas(), "spawnDrop", 470, 330, 0); // iron, a bag item
        assertTrue(walk(430, 345, RIGHT, () -> !(Boolean) get(drops[0], "fromEvent")));
        int[][] bag = (int[][]) get(h, "bag");
        // Exactly one bag row may hold item 32, so a pickup counted twice would fail here.
        assertEquals(1, java.util.Arrays.stream(bag).filter(r -> r[0] == 32).count());

        // After level 1 is reloaded, no chest of type 3 may be running and the chest colour must
        // be gone from its box.
        enter(1, 430, 345); // the opened chest stays open
        for (Object chest : (Object[]) get("GameCanvas", "chests"))
            assertFalse((Boolean) get(chest, "running") && i(chest, "typeIndex") == 3);
        assertFalse(shows(pixels(), 0xA06020, 450, 300, 28, 50));
    }

    /**
     * Finds the trap entry with the given index that is still active; kind -1 is what a block
     * turns into once it reaches its plate. Returns null when none matches.
     */
    static Object pickup(int row) {
        for (Object p : (Object[]) get("GameCanvas", "traps"))
            if (i(p, "kind") != -1 && i(p, "index") == row) return p;
        return null;
    }

    @Test
    public void trapsHurtOnTheirFramesAndABlockPushedOntoItsPlateStopsTheLane() throws Exception {
        // Setting unitType to 0 on every unit leaves only the trap able to lower hp, and hp 9000
        // keeps the hero alive through the sampling.
        enter(2, 640, 160);
        for (Object u : (Object[]) get("GameCanvas", "units")) set(u, "unitType", 0);
        Object h = hero(), flame = pickup(0), block = pickup(40);
        set(h, "hp", 9000);
        call(h, "moveTo", 170, 272); // in the flames of trap 0, lane 0
        Thread.sleep(300);
        int[] img = pixels();
        assertTrue(shows(img, 0xFF6000, 140, 200, 80, 110)); // flames
        assertTrue(shows(img, 0x806040, 120, 280, 40, 40)); // block 40
        java.util.Set<Integer> hurtOn = new java.util.TreeSet<>();
        long end = System.currentTimeMillis() + 1500;
        // For 1.5 s, samples hp and the flame's frame every 2 ms and records the frame whenever hp
        // has dropped since the last sample.
        for (int hp = 9000; System.currentTimeMillis() < end; Thread.sleep(2)) {
            int now = i(h, "hp"), f = i(flame, "frameIndex");
            if (now < hp) hurtOn.add(f);
            hp = now;
        }
        // At least one hit must land within the 1.5 s.
        assertFalse(hurtOn.isEmpty());
        // frames 5 to 7, read by the test up to two draws later
        assertTrue("hurt on frames " + hurtOn, hurtOn.stream().allMatch(f -> f >= 5 || f <= 1));

        // From x 370 the block has to move left; the first walk ends as soon as it has moved at
        // all, and the second keeps pushing until its kind turns -1.
        call(block, "setPosition", 370, 280); // five pushes short of plate 46, lane 0
        assertTrue(walk(400, 270, LEFT, () -> i(block, "screenX") < 370));
        assertTrue(walk(i(h, "posX"), i(h, "posY"), LEFT, () -> i(block, "kind") == -1));
        // Entry 0 of killedFlags records lane 0 as stopped. Back in the flames, the trap must play
        // out once, and hp must then stay the same for a second.
        assertEquals(1, ((byte[]) get("Creature", "killedFlags"))[0]);
        call(h, "moveTo", 170, 272);
        assertTrue(waitUntil(() -> !(Boolean) get(flame, "running"), 3000)); // plays out once
        int hp = i(h, "hp");
        Thread.sleep(1000);
        assertEquals(hp, i(h, "hp"));
    }
}
