package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.FIRE;
import static unnamed.GameHarness.LSK;
import static unnamed.GameHarness.call;
import static unnamed.GameHarness.get;
import static unnamed.GameHarness.tap;
import static unnamed.GameHarness.waitUntil;

import org.junit.Test;

public class ActivationTest {

    private static Object state(String field) { return get("GameCanvas", field); }

    /** Presses fire (logo, prompts, main menu "new game", hero choice) until play starts. */
    private static void newGame() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!state("gameState").equals((byte) 2)) {
            assertTrue("no play state", System.currentTimeMillis() < end);
            tap(FIRE);
            Thread.sleep(200);
        }
    }

    /** Another stage than the first asks for activation; the screen's answer decides the way. */
    private static void activate(String reply) throws Exception {
        GameHarness.gatewayReply = reply;
        newGame();
        call(GameHarness.canvas(), "gotoStage", 1);
        assertEquals((byte) 99, state("worldState"));
        assertEquals(0, get("ActivationScreen", "step"));
        int hits = GameHarness.gatewayHits;
        tap(LSK);
        assertTrue(waitUntil(() -> get("ActivationScreen", "step").equals(2), 10000));
        assertEquals(hits + 1, GameHarness.gatewayHits);
        tap(LSK);
    }

    @Test
    public void unpaidAnswerKeepsStagesLockedAndPaidOneOpensThem() throws Exception {
        GameHarness.start();
        activate("hRet=1&status=1182");
        assertTrue(waitUntil(() -> state("gameState").equals((byte) 1), 5000));
        assertFalse((Boolean) call("ActivationScreen", "isActivated"));

        activate("hRet=0&status=1300");
        assertTrue((Boolean) call("ActivationScreen", "isActivated"));
        assertTrue(waitUntil(() -> state("worldState").equals((byte) 2), 5000));
        assertEquals((byte) 2, state("gameState"));
    }
}
