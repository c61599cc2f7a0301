/*
 * Boots the MIDlet and follows gameState through 0, 7, 8 and 1, pressing the right soft key at the
 * sound prompt. It checks that this key leaves the sound off and that the main menu opens with its
 * cursor on the first entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.Test;

/** Start: the logo, the sound prompt, the intro animation, then the main menu. */
public class StartTest {

    @Test
    public void logoThenSoundPromptThenIntroThenMainMenu() throws Exception {
        start();
        assertTrue("logo", waitUntil(() -> state("gameState").equals((byte) 0), 5000));
        assertTrue("sound prompt", waitUntil(() -> state("gameState").equals((byte) 7), 10000));
        tap(RSK);
        assertTrue("intro", waitUntil(() -> state("gameState").equals((byte) 8), 5000));
        assertEquals("right soft key turns the sound off", false, get("GameView", "playing"));
        assertTrue("main menu", waitUntil(() -> state("gameState").equals((byte) 1)
                && get(canvas(), "menuState").equals((byte) 2), 20000));
        assertEquals((byte) 0, get(canvas(), "mainMenuCursor"));
    }
}
