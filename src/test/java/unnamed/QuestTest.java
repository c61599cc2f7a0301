package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;
import static unnamed.WorldDataTest.*;

import org.junit.Test;

/** Quest NPCs start, advance and finish quests (hero.questStates 0, 1, 2) through their dialogs. */
public class QuestTest {

    /** Walks into the walker standing at (x, y); returns the dialog text shown, then closes it. */
    static int talk(int x, int y) throws Exception {
        assertTrue(walk(x - 27, y + 17, RIGHT, () -> world(1)));
        int text = i(canvas(), "npcTextIndex");
        closeDialog();
        return text;
    }

    @Test
    public void questNpcsStartAdvanceAndFinishQuestsTakingTheCollectedItems() throws Exception {
        play();
        byte[] quests = (byte[]) get(hero(), "questStates");
        assertEquals(1, quests[12]); // set by the opening scene: quest 0 may be given
        assertEquals(0, quests[0]);
        assertEquals(2, talk(487, 228)); // walker 6 in the town gives quest 0
        assertEquals(1, quests[0]);
        assertEquals(3, talk(487, 228)); // in progress
        assertEquals(1, quests[0]);

        enter(1, 300, 300);
        assertEquals(5, talk(363, 336)); // walker 3 finishes quest 0, quest 1 goes on
        assertEquals(2, quests[0]);
        assertEquals(1, quests[1]);

        Object h = hero();
        for (int k = 0; k < 11; k++) call(h, "addItem", 33, 4, 35, 33); // venom
        assertEquals(11, call(canvas(), "countQuestItems", 5));
        enter(10, 300, 320);
        assertEquals(8, talk(241, 215)); // walker 1 takes ten and finishes quest 1
        assertEquals(2, quests[1]);
        assertEquals(1, call(canvas(), "countQuestItems", 5));

        for (int k = 0; k < 9; k++) call(h, "addItem", 34, 4, 35, 34); // fire spider hearts
        assertEquals(true, call(canvas(), "checkQuestCondition", 4)); // takes all eight
        assertEquals(1, call(canvas(), "countQuestItems", 7));
    }
}
