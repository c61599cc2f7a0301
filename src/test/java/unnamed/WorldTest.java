package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game, walking, attack and magic, as the player drives them; the first test boots. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {

    static int hi(String field) { return ((Number) get(hero(), field)).intValue(); }

    static int ui(Object unit, String field) { return ((Number) get(unit, field)).intValue(); }

    /**
     * Compares by numeric value, so byte state fields match plain int constants.
     */
    static boolean is(String field, int value) { return ((Number) state(field)).intValue() == value; }

    /**
     * Free play means gameState 2 together with worldState 2.
     */
    static boolean playing() { return is("gameState", 2) && is("worldState", 2); }

    /** Setup: puts the hero at (x, y) on a level and loads it as a door would. */
    static void go(int level, int x, int y) throws Exception {
        start();
        // A session already in play from an earlier test is kept, and a new game starts only
        // otherwise.
        if (!playing()) newGame();
        enterLevel(level, x, y);
        // Waits up to 20 s for the load to end in free play, then lets 200 ms of frames run.
        assertTrue(waitUntil(WorldTest::playing, 20000));
        Thread.sleep(200);
    }

    /** Setup: stands the unit still in the box the hero strikes (Hero.performAction, state 5). */
    static void putInFront(Object unit) throws Exception {
        // hitPoint gives the point the strike reaches for the hero's direction and center with
        // sizes 40 and 30; the unit is moved 10 px right of it and 5 px below it.
        int[] r = (int[]) call(hero(), "hitPoint", hi("direction"), call(hero(), "getCenterX"),
                call(hero(), "getCenterY"), 40, 30, false);
        call(unit, "moveTo", r[0] + 10, r[1] + 5);
        set(unit, "behavior", 2); // a behaviour without a case: it stays put
    }

    /**
     * Returns the first unit of that type on the current level and fails the test when there is
     * none.
     */
    static Object unit(int type) {
        for (Object u : (Object[]) get("GameCanvas", "units")) {
            if (ui(u, "unitType") == type) return u;
        }
        throw new AssertionError("no unit " + type);
    }

    @Test
    public void a_newGameGoesFromMenuThroughSchemeChoiceAndSceneToTown() throws Exception {
        start();
        // FIRE is tapped on every poll to get past the logo, the sound prompt and the intro until
        // the main menu appears. The checked exception from tap is rethrown unchecked because the
        // lambda cannot throw it.
        assertTrue(waitUntil(() -> {
            try { tap(FIRE); } catch (Exception e) { throw new IllegalStateException(e); }
            return is("gameState", 1);
        }, 30000));
        tap(FIRE);                                   // main menu: Start
        assertTrue(waitUntil(() -> is("gameState", 6), 3000));
        // On the scheme choice (state 6), RIGHT moves to page 1; going back and entering again
        // shows that menuPage resets to 0.
        tap(RIGHT);
        assertEquals(1, get(canvas(), "menuPage"));
        tap(RSK);                                    // back to the main menu
        assertTrue(waitUntil(() -> is("gameState", 1), 3000));
        tap(FIRE);
        assertTrue(waitUntil(() -> is("gameState", 6), 3000));
        assertEquals(0, get(canvas(), "menuPage"));
        tap(LEFT);
        tap(LSK);                                    // confirms the second scheme
        assertTrue("loading screen", waitUntil(() -> is("gameState", 3), 3000));
        // The opening scene plays on level 4 with the hero at x 103, and straightKeys false shows
        // the second scheme was taken. # then ends the scene early, and play resumes in the town
        // at (421, 305).
        assertTrue("opening scene", waitUntil(() -> is("gameState", 2) && is("worldState", 0), 20000));
        assertEquals(4, get("GameView", "level"));
        assertEquals(103, hi("posX"));
        assertEquals(false, state("straightKeys"));
        tap(POUND);
        assertTrue("# skips", waitUntil(() -> !is("worldState", 0), 1000));
        assertTrue("town", waitUntil(() -> playing() && get("GameView", "level").equals(6), 20000));
        assertEquals(421, hi("posX"));
        assertEquals(305, hi("posY"));
    }

    /** Holds a key until the hero has gone 8 px its way, lets go and checks that he stops. */
    static void walk(int key, int dx, int dy) throws Exception {
        // dx and dy give the expected sign of motion on each axis: x must change by at least 8 and
        // y by at least 4 in those signs. For example, RIGHT with (1, -1) needs x to rise by 8 and
        // y to fall by 4.
        int x = hi("posX"), y = hi("posY");
        press(key);
        boolean moved = waitUntil(() -> (hi("posX") - x) * dx >= 8 && (hi("posY") - y) * dy >= 4, 3000);
        release(key);
        assertTrue("key " + key, moved);
        // After the key is released, the hero must reach state 1 and then hold still for 200 ms.
        assertTrue(waitUntil(() -> hi("state") == 1, 2000));
        int sx = hi("posX"), sy = hi("posY");
        Thread.sleep(200);
        assertEquals(sx, hi("posX"));
        assertEquals(sy, hi("posY"));
    }

    @Test
    public void b_heroWalksWithEitherSchemeStopsOnReleaseAndMeetsWalls() throws Exception {
        go(6, 421, 305);
        // Row 0 is used while straightKeys is true and row 1 while it is false. Each row's four
        // keys are walked in the same four directions, so both schemes must give the same motion.
        int[][] keys = {{'6', '4', '2', '8'}, {'3', '7', '1', '9'}};
        for (int s = 0; s < 2; s++) {
            set("GameCanvas", "straightKeys", s == 0);
            walk(keys[s][0], 1, -1);
            walk(keys[s][1], -1, 1);
            walk(keys[s][2], -1, -1);
            walk(keys[s][3], 1, 1);
            // The arrow keys are checked under each scheme as well.
            walk(RIGHT, 1, -1);
            walk(LEFT, -1, 1);
        }
        walk(UP, -1, -1);
        walk(DOWN, 1, 1);
        // Setup: a wall of blocked collision cells (rows 16 and 17, y 120..144) above the hero.
        byte[][] grid = (byte[][]) get("Creature", "collisionMap");
        // These blocked rows lie across the hero's way up from y 180. After 1.5 s of holding UP he
        // must stand between y 140 and 170 and not move for another 300 ms.
        for (int r = 16; r < 18; r++) java.util.Arrays.fill(grid[r], (byte) 1);
        call(hero(), "moveTo", 300, 180);
        press(UP);
        Thread.sleep(1500);
        int x = hi("posX"), y = hi("posY");
        Thread.sleep(300);
        release(UP);
        assertTrue("stopped at the wall, y " + y, y >= 140 && y < 170);
        assertEquals(x, hi("posX"));
        assertEquals(y, hi("posY"));
    }

    @Test
    public void c_strikesHurtAndKillAUnitWhichGivesXpAndACoinDropAndLevelsUp() throws Exception {
        go(2, 400, 200);
        // Row 0 is unit 61's row. The copy taken here is written back in finally, because the
        // table is static and later tests still read it.
        short[] row = ((short[][]) get("Unit", "statTable"))[0];   // unit 61
        short[] drops = row.clone();
        java.util.Arrays.fill(row, 14, row.length, (short) 3);     // setup: it always drops coins
        try {
            // Setting xp to nextLevelXp minus the unit's defense means the test expects one kill
            // to be worth the unit's defense in xp and so to reach the next level exactly.
            Object u = unit(61);
            set(hero(), "xp", hi("nextLevelXp") - ui(u, "defense"));
            int level = hi("level"), coins = hi("coins");
            putInFront(u);
            tap('5');
            // The first strike must bring health below 50. Further strikes follow, at most ten,
            // each after the hero is back in state 1 and the unit has been placed in front again.
            assertTrue(waitUntil(() -> ui(u, "health") < 50, 2000));
            for (int i = 0; i < 10 && ui(u, "unitType") != 0; i++) {
                assertTrue(waitUntil(() -> hi("state") == 1, 2000));
                putInFront(u);
                tap('5');
                waitUntil(() -> ui(u, "unitType") == 0, 500);
            }
            assertEquals("dead", 0, ui(u, "unitType"));
            assertEquals(level + 1, hi("level"));
            assertEquals(true, get(hero(), "showLevelUp"));
            // The text colour is looked for over up to eight drawn frames.
            assertTrue("level-up text", shows(0x00FFFF));
            Object drop = null;
            for (Object a : (Object[]) get("GameCanvas", "drops")) {
                if ((Boolean) get(a, "fromEvent")) drop = a;
            }
            assertNotNull("drop", drop);
            assertEquals(3, ui(drop, "icon"));
            // Standing 10 px left of the drop and walking right picks it up, which must add 50
            // coins.
            call(hero(), "moveTo", ui(drop, "mapX") - 10, ui(drop, "mapY") + 2);
            press(RIGHT);
            assertTrue("coins", waitUntil(() -> hi("coins") == coins + 50, 2000));
            release(RIGHT);
        } finally {
            System.arraycopy(drops, 0, row, 0, row.length);
        }
    }

    /** True when a few frames drawn as the phone would show a pixel of that colour. */
    static boolean shows(int rgb) throws Exception {
        // pixels is taken once per try, so the colour may turn up in any of eight separate frames.
        for (int f = 0; f < 8; f++) {
            for (int p : pixels()) if (p == rgb) return true;
        }
        return false;
    }

    @Test
    public void d_starSwitchesToTheEquippedMagicWhichCostsMpOrFallsBackToAStrike() throws Exception {
        go(2, 400, 200);
        byte[] equip = (byte[]) get(hero(), "equip");
        equip[3] = 29;                               // setup: magic 29 equipped (20% of max MP)
        set(hero(), "mp", hi("maxMp"));
        // Integer division of 20 % of maxMp; for example, maxMp 105 gives a cost of 21.
        int cost = hi("maxMp") * 20 / 100;
        // With magic equipped, STAR sets mode 12; '5' then casts, which is state 12, and mp drops
        // by the cost.
        tap(STAR);
        assertEquals(12, hi("mode"));
        Object u = unit(61);
        putInFront(u);
        int health = ui(u, "health");
        tap('5');
        assertTrue(waitUntil(() -> hi("state") == 12, 2000));
        assertEquals(hi("maxMp") - cost, hi("mp"));
        assertTrue(waitUntil(() -> ui(u, "health") < health, 2000));
        // hitType 1 and a running effect on the unit mark the magic hit. Once stunTime is cleared,
        // the unit returns to state 1 and the effect must stop with it.
        assertEquals(1, ui(u, "hitType"));
        Object effect = get(u, "effect");
        assertEquals(true, get(effect, "running"));
        set(u, "stunTime", 0);                       // setup: the stun runs out now
        assertTrue(waitUntil(() -> ui(u, "state") == 1, 2000));
        assertEquals("effect ends with the hit", false, get(effect, "running"));
        assertTrue(waitUntil(() -> hi("state") == 1, 3000));
        set(u, "unitType", 0);                       // setup: the strike hits no one, so it gains no MP
        set(hero(), "mp", cost - 1);
        // With mp one short of the cost, '5' falls back to a strike: state 5, mode 5 and mp
        // unchanged.
        tap('5');
        assertTrue(waitUntil(() -> hi("state") == 5, 2000));
        assertEquals(5, hi("mode"));
        assertEquals(cost - 1, hi("mp"));
        equip[3] = -1;                               // without magic, * keeps the strike
        tap(STAR);
        assertEquals(5, hi("mode"));
    }

    @Test
    public void e_aSpriteRegionPastColumn127IsCutWhereItsTableSays() throws Exception {
        start();
        Image art = Image.createImage(256, 4);           // setup: columns 0..139 red, 140.. blue
        Graphics g = art.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 140, 4);
        g.setColor(0x0000FF);
        g.fillRect(140, 0, 116, 4);
        // The Sprite is built directly and set 8 px inside the camera view. The byte -116 read
        // unsigned is 140, the region's x, which a signed read would turn negative.
        Object s = cls("Sprite").getDeclaredConstructor().newInstance();
        call(s, "setSprite", WorldDataTest.i("GameView", "cameraX") + 8, WorldDataTest.i("GameView", "cameraY") + 8,
                4, 4, new byte[] {-116, 0, 4, 4}, new byte[][] {{1, 0, 0}}, new byte[] {1}, art, 2); // region x 140
        // The 4 by 4 region gives 16 pixels, and all of them must come from the blue columns 140
        // and up, with none from the red part.
        Image out = Image.createImage(20, 20);
        call(s, "drawSprite", out.getGraphics());
        int[] rgb = new int[400];
        out.getRGB(rgb, 0, 20, 0, 0, 20, 20);
        int blue = 0;
        for (int p : rgb) {
            assertTrue((p & 0xFFFFFF) != 0xFF0000);
            if ((p & 0xFFFFFF) == 0x0000FF) blue++;
        }
        assertEquals(16, blue);
    }
}
