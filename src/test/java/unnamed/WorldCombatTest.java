package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;
import static unnamed.WorldTest.go;
import static unnamed.WorldTest.hi;
import static unnamed.WorldTest.is;
import static unnamed.WorldTest.ui;
import static unnamed.WorldTest.unit;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** Units fighting back, the scenes of slots 1 and 2, and the last boss. */
public class WorldCombatTest {

    static int distance(Object u) {
        return Math.abs(ui(u, "posX") - hi("posX")) + Math.abs(ui(u, "posY") - hi("posY"));
    }

    /** A key on the game-over or ending screen leads back to the main menu. */
    static void keyToMenu(int gameOverMode) throws Exception {
        assertTrue(waitUntil(() -> is("gameState", 5), 5000));
        assertEquals(gameOverMode, ((Number) get(canvas(), "gameOverMode")).intValue());
        Thread.sleep(300);
        tap('0');
        assertTrue(waitUntil(() -> is("gameState", 1), 3000));
    }

    @Test
    public void unitsChaseAndHitTheHeroUntilTheGameIsOver() throws Exception {
        go(5, 300, 150);
        Object u = unit(63);                         // behaviour 1: chases within 60 px
        for (Object f : (Object[]) get("GameCanvas", "units")) {
            if (f != u) set(f, "unitType", 0);       // setup: the only unit, 50 px away
        }
        set(hero(), "hp", 30);                       // setup: one hit leaves him at zero or less
        call(u, "moveTo", hi("posX") + 50, hi("posY"));
        int far = distance(u);
        assertTrue("chased", waitUntil(() -> distance(u) < far, 3000));
        assertTrue("hit", waitUntil(() -> hi("hp") < 30, 5000));
        keyToMenu(6);
    }

    /** Holds the key until the door has started the slot's scene on its level, then waits for play. */
    static void scene(int key, int slot, int level, int x, int y, int after, int ax, int ay) throws Exception {
        press(key);
        boolean entered = waitUntil(() -> is("worldState", 0), 5000);
        release(key);
        assertTrue("scene " + slot, entered);
        assertEquals(slot, hi("slot"));
        assertTrue(waitUntil(() -> !is("gameState", 3), 10000));
        assertEquals(level, get("GameView", "level"));
        assertEquals(x, hi("posX"));
        assertEquals(y, hi("posY"));
        assertTrue("scene ends", waitUntil(() -> is("worldState", 2) && is("gameState", 2), 15000));
        assertEquals(after, get("GameView", "level"));
        assertEquals(ax, hi("posX"));
        assertEquals(ay, hi("posY"));
    }

    @Test
    public void scenesOfSlotsOneAndTwoEndByThemselvesOnTheSlotsLevel() throws Exception {
        start();
        RecordStore rs = RecordStore.openRecordStore("Activat", true); // setup: stages paid
        rs.addRecord(new byte[] {1}, 0, 1);
        rs.closeRecordStore();
        go(21, 670, 160);                            // door 43, up-right of the hero
        scene(RIGHT, 2, 22, 41, 460, 22, 239, 352);
        ((byte[]) get(hero(), "questStates"))[5] = 1;  // setup: the item door 20 asks for
        go(10, 40, 180);                             // door 20, down-left of the hero
        scene(LEFT, 1, 11, 493, 32, 11, 138, 219);
    }

    @Test
    public void killingTheLastBossShowsTheEndingAndAKeyLeadsToTheMenu() throws Exception {
        go(22, 239, 352);
        Object boss = unit(103);
        set(boss, "health", 1);                      // setup: one strike is enough
        WorldTest.putInFront(boss);
        tap('5');
        keyToMenu(4);
    }
}
