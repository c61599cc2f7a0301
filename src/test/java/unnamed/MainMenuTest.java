package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.Test;

/** Main menu: its seven entries, About, Intro, music, More games and Exit. */
public class MainMenuTest {

    private static Object menu(String field) { return get(canvas(), field); }

    private static void select(int entry) throws Exception {
        while (!menu("mainMenuCursor").equals((byte) entry)) tap(RIGHT);
        tap(FIRE);
    }

    @Test
    public void entriesOpenTheirScreensAndExitEndsTheMidlet() throws Exception {
        start();
        assertTrue(waitUntil(() -> state("gameState").equals((byte) 7), 10000));
        tap(FIRE); // sound on
        assertTrue(waitUntil(() -> state("gameState").equals((byte) 1), 20000));
        assertEquals(true, get("GameView", "playing"));

        tap(LEFT); // wraps from the first entry to the last
        assertEquals((byte) 6, menu("mainMenuCursor"));
        tap(RIGHT);
        assertEquals((byte) 0, menu("mainMenuCursor"));

        select(5); // About: the studio text
        assertEquals((byte) 4, menu("menuState"));
        tap(RSK);
        assertEquals((byte) 2, menu("menuState"));

        select(4); // Intro: the rules text scrolls up
        assertEquals((byte) 5, menu("menuState"));
        int offset = (Integer) get("GameCanvas", "creditsOffset");
        assertTrue(waitUntil(() -> !get("GameCanvas", "creditsOffset").equals(offset), 3000));
        tap(RSK);
        assertEquals((byte) 2, menu("menuState"));

        select(3); // music off, and its icon follows; again: on
        assertEquals(false, get("GameView", "playing"));
        assertEquals((byte) 11, ((byte[]) menu("menuIcons"))[2]);
        tap(FIRE);
        assertEquals(true, get("GameView", "playing"));
        assertEquals((byte) 12, ((byte[]) menu("menuIcons"))[2]);

        select(2); // More games: the right soft key returns
        assertEquals((byte) 10, menu("menuState"));
        tap(RSK);
        assertEquals((byte) 2, menu("menuState"));

        select(6); // Exit asks Yes/No: No returns, Yes goes on to the last page, then the end
        assertEquals((byte) 11, menu("menuState"));
        tap(RSK);
        assertEquals((byte) 2, menu("menuState"));
        tap(FIRE);
        tap(LSK);
        assertEquals((byte) 12, menu("menuState"));
        Object game = midlet();
        assertNotEquals(null, get("zenrevio.ARPGmidlet", "instance"));
        tap(RSK);
        assertTrue("MIDlet ended", waitUntil(() -> get("zenrevio.ARPGmidlet", "instance") == null, 5000));
        assertEquals(false, get(get(game, "gameEngine"), "running"));
    }
}
