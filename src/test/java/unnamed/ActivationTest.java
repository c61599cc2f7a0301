package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The activation screen at door 43 of map 21, the way into worldMeta slot 2. The "Activat"
 *  record outlives a test in this JVM, so the paid test runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActivationTest {
    private static Process standIn;

    @AfterClass
    public static void stopStandIn() {
        if (standIn != null) standIn.destroy();
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    private static Object step() { return get("ActivationScreen", "step"); }

    private static String lines(String field) {
        return String.join("", (String[]) get("ActivationScreen", field));
    }

    /** New game; the hero, put in map 21 below door 43 (its monsters, who could block the way, switched off), walks into it. */
    private static void walkIntoSlot2Door() throws Exception {
        start();
        newGame();
        enterLevel(21, 644, 166);
        assertTrue(waitUntil(() -> state("gameState").equals((byte) 2) && state("worldState").equals((byte) 2), 10000));
        for (Object u : (Object[]) get("GameCanvas", "units")) set(u, "unitType", 0);
        press(RIGHT);
        waitUntil(() -> state("worldState").equals((byte) 99), 10000);
        release(RIGHT);
        assertEquals("door 43 opens the screen", (byte) 99, state("worldState"));
        assertEquals(21, get("GameView", "level"));
        assertEquals(0, step());
        assertTrue(lines("introLines"), lines("introLines").startsWith("T\u00ean tro\u0300 ch\u01a1i:"));
        assertTrue(textPixels(100, 220) > 200);
    }

    /** Counts white (text) pixels of the screen between rows y0 and y1. */
    private static int textPixels(int y0, int y1) throws Exception {
        int[] img = pixels();
        int n = 0;
        for (int y = y0; y < y1; y++)
            for (int x = 4; x < 236; x++)
                if (img[y * 240 + x] == 0xffffff) n++;
        return n;
    }

    /** LSK sends the order; waits for the answer screen (step 2) and checks its text shows. */
    private static void sendOrder(String serverUrl, String text) throws Exception {
        set("ActivationScreen", "serverUrl", serverUrl); // the harness's Gateway-URL unless changed
        tap(LSK);
        assertTrue(waitUntil(() -> step().equals(2), 15000));
        assertTrue(lines("statusLines"), lines("statusLines").contains(text));
        assertTrue(textPixels(140, 200) > 100);
    }

    private static void lskToMainMenu() throws Exception {
        tap(LSK);
        assertTrue(waitUntil(() -> state("gameState").equals((byte) 1), 10000));
        assertFalse((Boolean) call("ActivationScreen", "isActivated"));
    }

    @Test
    public void a_unpaidAnswerOfStandInShowsItsStatus() throws Exception {
        int port = freePort();
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/BillingGateway.java", "" + port).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
        assertTrue(out.readLine().contains("unpaid stand-in"));
        walkIntoSlot2Door();
        sendOrder("http://127.0.0.1:" + port, "(M\u00e3 Status:1182");
        assertTrue(out.readLine().startsWith("order /bizcontrol/OrderSingleGame?"));
        lskToMainMenu();
    }

    @Test
    public void b_backOutAndNetworkError() throws Exception {
        int hits = gatewayHits;
        walkIntoSlot2Door();
        tap(RSK);
        assertTrue(waitUntil(() -> state("gameState").equals((byte) 1), 10000));
        walkIntoSlot2Door(); // the refused entry asks again in a new game
        sendOrder("http://127.0.0.1:" + freePort(),
                "Kh\u00f4ng th\u1ec3 truy c\u1eadp c\u00e1c t\u00e0i nguy\u00ean m\u1ea1ng");
        lskToMainMenu();
        assertEquals(hits, gatewayHits);
    }

    @Test
    public void c_paidAnswerEntersTheSlot() throws Exception {
        gatewayReply = "hRet=0&status=1300"; // paid: set by test code alone
        walkIntoSlot2Door();
        sendOrder((String) call(midlet(), "getAppProperty", "Gateway-URL"), "(M\u00e3 Status:1300");
        assertTrue((Boolean) call("ActivationScreen", "isActivated"));
        tap(LSK); // the entry made now reads the record and asks no more
        assertTrue(waitUntil(() -> get("GameView", "level").equals(22) && state("gameState").equals((byte) 2), 10000));
        assertEquals((byte) 0, state("worldState")); // slot 2's own entry (gotoStage), not a door skip
    }
}
