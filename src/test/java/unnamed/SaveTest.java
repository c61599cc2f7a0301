/*
 * Sets the hero's stats, one bag row, one equip slot, one quest state and one opened-chest flag,
 * then saves through the in-game menu and reads record 1 of the record store "b" byte by byte. It
 * then quits to the main menu and overwrites the stats and the level so that only a real load can
 * bring them back. Finally it reloads the saved slot through Continue and compares every value it
 * set with what the same hero object now holds.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.GameHarness.*;
import static unnamed.MenuTest.key;
import static unnamed.MenuTest.pixel;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.Test;

public class SaveTest {
    /**
     * Order matches the stats array below, so STATS[i] and stats[i] describe the same field.
     */
    static final String[] STATS = {"level", "xp", "hp", "maxHp", "mp", "attack", "defense", "coins", "posX", "posY"};

    @Test
    public void savedSlotComesBackThroughContinue() throws Exception {
        MenuTest.play(10, 250, 300);
        Object h = hero();
        int[] stats = {3, 123, 321, 600, 21, 44, 33, 777, 250, 300};
        // Only the first eight are written here, because posX and posY already hold 250 and 300
        // from MenuTest.play.
        for (int i = 0; i < 8; i++) set(h, STATS[i], stats[i]);
        ((int[][]) get(h, "bag"))[2] = new int[] {25, 1, 11, 25, -1, -1};
        ((byte[]) get(h, "equip"))[1] = 16;
        ((byte[]) get(h, "questStates"))[3] = 1;
        ((int[]) get("MapObject", "spawned"))[5] = 1;  // an opened chest
        // The menu keys below end in menuMode 10 with the save cursor at 1, and that is the slot
        // reloaded later.
        key(LSK, "worldState", (byte) 4);
        key(UP, ".menuCol", (byte) 4);
        key(FIRE, "menuMode", (byte) 3);
        key(FIRE, "menuMode", (byte) 12);
        key(DOWN, ".saveCursor", (byte) 1);
        key(FIRE, "menuMode", (byte) 10);             // "saved"
        assertEquals(0x605030, pixel(30, 160));

        // Opens the device record store through reflection and closes it before the bytes are
        // parsed, so the record is read exactly as the save left it.
        Object store = call(cls("javax.microedition.rms.RecordStore"), "openRecordStore", "b", false);
        byte[] rec = (byte[]) call(store, "getRecord", 1);
        call(store, "closeRecordStore");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rec));
        assertEquals(10, in.readInt());
        // The first readInt leaves the stream at offset 4, so skipping 918 lands on 922; the three
        // ints then cover offsets 922 to 934.
        in.skipBytes(922 - 4);
        assertEquals(777, in.readInt());               // coins, xp, level
        assertEquals(123, in.readInt());
        assertEquals(3, in.readInt());
        // Skips from 934 to 962, where an unsigned short is read; the record must be exactly 977
        // plus that value long.
        in.skipBytes(962 - 934);
        assertEquals(977 + in.readUnsignedShort(), rec.length);   // ends after the name

        key(FIRE, "menuMode", (byte) 3);
        for (int i = 0; i < 3; i++) tap(DOWN);
        key(FIRE, "menuMode", (byte) 15);
        key(LSK, "gameState", (byte) 1);               // back to the main menu
        // Every stat and the level get other values, so the checks after loading pass only if the
        // load restores them.
        for (String f : STATS) set(h, f, 1);
        set("GameView", "level", 6);
        key(RIGHT, ".mainMenuCursor", (byte) 1);
        key(FIRE, ".menuState", (byte) 9);             // Continue: the four slots
        assertEquals(0x705030, pixel(50, 55));
        tap(DOWN);
        // The first tap moves the cursor to 1 and this key to 2, which opens the empty-slot state
        // 8.
        key(DOWN, ".menuCursor", (byte) 2);
        key(FIRE, ".menuState", (byte) 8);             // slot C is empty
        key(RSK, ".menuState", (byte) 2);
        key(FIRE, ".menuState", (byte) 9);
        // FIRE after a single DOWN must pick the saved slot at cursor 1, so the reopened list has
        // to start at 0 again.
        tap(DOWN);
        tap(FIRE);
        assertEquals(true, waitUntil(() -> MenuTest.loaded() && state("worldState").equals((byte) 2), 15000));

        assertEquals(10, get("GameView", "level"));
        for (int i = 0; i < STATS.length; i++) assertEquals(STATS[i], stats[i], get(h, STATS[i]));
        assertArrayEquals(new int[] {25, 1, 11, 25, -1, -1}, ((int[][]) get(h, "bag"))[2]);
        // Slot 0 is expected to hold 40 and the others -1, although the test only set slot 1, so
        // the load must restore the whole array.
        assertArrayEquals(new byte[] {40, 16, -1, -1, -1}, (byte[]) get(h, "equip"));
        assertEquals(1, ((byte[]) get(h, "questStates"))[3]);
        assertEquals(1, ((int[]) get("MapObject", "spawned"))[5]);
    }
}
