package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.Test;

/** Main menu More games: the left soft key opens the games page and ends the MIDlet. */
public class MoreGamesTest {

    @Test
    public void moreGamesEndsTheMidlet() throws Exception {
        start();
        assertTrue(waitUntil(() -> state("gameState").equals((byte) 7), 10000));
        tap(RSK);
        assertTrue(waitUntil(() -> get(canvas(), "menuState").equals((byte) 2), 20000));
        tap(RIGHT);
        tap(RIGHT);
        tap(FIRE);
        tap(LSK);
        assertTrue("MIDlet ended", waitUntil(() -> get("zenrevio.ARPGmidlet", "instance") == null, 5000));
    }
}
