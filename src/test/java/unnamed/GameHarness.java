package unnamed;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs zenrevio.ARPGmidlet once per JVM in MicroEmulator's headless mode on a 240x320 screen,
 * inside MicroEmulator's own MIDlet class loader (so "".getClass().getResourceAsStream reads the
 * game's resources). The game's classes there are not the ones on the test class path: reach
 * them only by reflection, through cls(), get(), set() and call().
 * The MIDlet's Gateway-URL points at a local server in this JVM that answers the order request
 * with gatewayReply (unpaid unless a test sets it).
 */
public final class GameHarness {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7,
            STAR = 42, POUND = 35; // digits are '0'..'9' (48..57)

    public static volatile String gatewayReply = "hRet=1&status=1182";
    public static volatile int gatewayHits;
    private static Object midlet;

    private GameHarness() { }

    /** Starts the emulator and the game on the first call; later calls return the same MIDlet. */
    public static synchronized Object start() throws Exception {
        if (midlet != null) return midlet;
        System.setProperty("java.awt.headless", "true");
        HttpServer gw = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gw.createContext("/", x -> {
            gatewayHits++;
            byte[] b = gatewayReply.getBytes("UTF-8");
            x.getResponseHeaders().set("Content-Type", "text/plain"); // AS needs one
            x.sendResponseHeaders(200, b.length);
            try (OutputStream o = x.getResponseBody()) { o.write(b); }
        });
        gw.start();
        File jad = File.createTempFile("arpg", ".jad");
        jad.deleteOnExit();
        try (FileWriter w = new FileWriter(jad)) {
            w.write("Gateway-URL: http://127.0.0.1:" + gw.getAddress().getPort() + "\n");
        }
        Headless.main(new String[] {"--device", "org/microemu/device/resizable/device.xml",
                "--resizableDevice", "240", "320", "zenrevio.ARPGmidlet",
                "--propertiesjad", jad.getPath()});
        final Object[] m = new Object[1];
        if (!waitUntil(() -> (m[0] = MIDletBridge.getCurrentMIDlet()) != null
                && m[0].getClass().getName().startsWith("zenrevio"), 10000)) {
            throw new IllegalStateException("MIDlet did not start");
        }
        midlet = m[0];
        waitUntil(() -> canvas() != null, 10000);
        return midlet;
    }

    public static Object midlet() { return midlet; }

    /** The game's GameCanvas (public field gameEngine of the MIDlet). */
    public static Object canvas() { return get(midlet, "gameEngine"); }

    /** The canvas's Hero. */
    public static Object hero() { return get(canvas(), "hero"); }

    /** A class as the game sees it (loaded by the MIDlet class loader). */
    public static Class<?> cls(String name) {
        try {
            return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true,
                    midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) { throw new IllegalArgumentException(e); }
    }

    private static Field field(Object target, String name) {
        for (Class<?> c = type(target); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) { /* try the superclass */ }
        }
        throw new IllegalArgumentException(name);
    }

    private static Class<?> type(Object target) {
        return target instanceof Class ? (Class<?>) target : target instanceof String
                ? cls((String) target) : target.getClass();
    }

    private static Object inst(Object target) {
        return target instanceof Class || target instanceof String ? null : target;
    }

    /** Reads a field: target is an instance, or a Class / class name for a static field. */
    public static Object get(Object target, String name) {
        try { return field(target, name).get(inst(target)); }
        catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    public static void set(Object target, String name, Object value) {
        try { field(target, name).set(inst(target), value); }
        catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    /** Calls the first method of that name and argument count (static if target is a class). */
    public static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = type(target); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(inst(target), args);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** A static field of GameCanvas, such as gameState or worldState. */
    public static Object state(String field) { return get("GameCanvas", field); }

    /** From a fresh start: fire through logo, prompts, menu and key scheme, then '#' skips the
     *  opening scene; returns once the hero plays in the town (level 6, world state 2). */
    public static void newGame() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!state("gameState").equals((byte) 2) || !state("worldState").equals((byte) 0)) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("no play");
            tap(FIRE);
            Thread.sleep(100);
        }
        tap(POUND);
        if (!waitUntil(() -> state("gameState").equals((byte) 2) && state("worldState").equals((byte) 2)
                && get("GameView", "level").equals(6), 10000)) throw new IllegalStateException("no town");
    }

    /** Setup: puts the hero at (x, y) of a level and loads it as a door does. The game's loop is
     *  held meanwhile (as while hidden), so that no frame runs on the half-cleared stage. */
    public static void enterLevel(int level, int x, int y) throws Exception {
        set("GameCanvas", "visible", false);
        Thread.sleep(200); // the frame under way ends
        try {
            set("GameView", "level", level);
            call(hero(), "moveTo", x, y);
            call(canvas(), "enterWorld", (byte) 2);
        } finally {
            set("GameCanvas", "visible", true);
        }
    }

    /** Draws the game as the phone would; its 240x320 pixels, row by row, as 0xRRGGBB. */
    public static int[] pixels() throws Exception {
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
        call(canvas(), "paint", img.getGraphics());
        int[] rgb = new int[240 * 320];
        img.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        for (int i = 0; i < rgb.length; i++) rgb[i] &= 0xFFFFFF;
        return rgb;
    }

    public static void press(int key) throws Exception { call(canvas(), "keyPressed", key); }

    public static void release(int key) throws Exception { call(canvas(), "keyReleased", key); }

    /** Presses, waits until a frame has taken the press (keyState[2] cleared), releases, then
     *  waits until the next frame has begun (keyState[1] cleared), so that frame's work is done. */
    public static void tap(int key) throws Exception {
        press(key);
        waitUntil(() -> ((byte[]) get(canvas(), "keyState"))[2] == 0, 3000);
        release(key);
        waitUntil(() -> ((byte[]) get(canvas(), "keyState"))[1] == 0, 3000);
    }

    /** Polls every 20 ms; true as soon as the condition holds, false after timeoutMs. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            try {
                if (condition.getAsBoolean()) return true;
            } catch (RuntimeException e) { /* not ready yet */ }
            if (System.currentTimeMillis() > end) return false;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
    }
}
