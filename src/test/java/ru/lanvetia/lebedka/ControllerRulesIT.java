/*
 * Checks, on the running game, the controller's test for a record, where addScore puts a new
 * score, and how saveData and loadData round-trip through the record store. The class start holds
 * the frame loop, so nothing moves while the tests change the controller's arrays by reflection.
 * Each test first refills the same ten-row table.
 */
package ru.lanvetia.lebedka;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.lanvetia.lebedka.Emulator.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** GameController's record check, its sorting of the table, and its saving and loading. */
public class ControllerRulesIT {

    private int[] scores;
    private String[] names;

    @BeforeClass
    public static void startTheGame() {
        start();
        hold();
    }

    @Before
    public void fillTheTable() {
        // Java hands back references to the controller's own arrays, so the writes below change
        // the table the game uses.
        scores = (int[]) get(controller, "scores");
        names = (String[]) get(controller, "names");
        int[] table = {50, 40, 30, 20, 10, 5, 4, 3, 2, 1};
        for (int i = 0; i < 10; i++) {
            scores[i] = table[i];
            names[i] = "P" + i;
        }
    }

    private boolean isHighScore(int score) {
        return (Boolean) call(controller, "isHighScore", score);
    }

    @Test
    public void aRecordMustBeatTheTenthScore() {
        // The tenth score is 1, so a record must be strictly above it: 1 fails and 2 passes, and 0
        // still fails once the tenth is 0.
        assertFalse(isHighScore(1));
        assertTrue(isHighScore(2));
        scores[9] = 0;
        assertFalse(isHighScore(0));
    }

    @Test
    public void aNewScoreIsSortedInBestFirstBehindAnEqualOne() {
        set("unnamed.GameController", "defaultName", "New");
        // 30 ties the third row, so the new entry goes behind it at index 3, which addScore
        // returns as place 4, and the old 1 at the bottom drops off.
        assertEquals(4, call(controller, "addScore", 30));
        assertArrayEquals(new int[] {50, 40, 30, 30, 20, 10, 5, 4, 3, 2}, scores);
        assertEquals("P2", names[2]);
        assertEquals("New", names[3]);
        assertEquals("P8", names[9]);
    }

    @Test
    public void savedDataIsReadBackAndAnUnreadableRecordIsWrittenAnew() throws Exception {
        Object engine = engine();
        set(controller, "musicEnabled", true);
        set(engine, "savedLevel", 6);
        set(engine, "savedScore", 1300);
        call(controller, "saveData");

        set(controller, "musicEnabled", false);
        set(engine, "savedLevel", 0);
        scores[0] = 0;
        names[0] = "";
        call(controller, "loadData");
        assertTrue((Boolean) get(controller, "musicEnabled"));
        assertEquals(6, get(engine, "savedLevel"));
        assertEquals(1300, get(engine, "savedScore"));
        assertEquals(50, scores[0]);
        assertEquals("P0", names[0]);

        // A one-byte record 1 makes the next loadData fail to read it. The later load still finds
        // level 6 and 50, which shows that the failed load wrote the values in memory back as a
        // new record.
        RecordStore store = RecordStore.openRecordStore("LEBEDKAStorage", false);
        store.setRecord(1, new byte[] {1}, 0, 1);
        store.closeRecordStore();
        call(controller, "loadData");
        set(engine, "savedLevel", 0);
        call(controller, "loadData");
        assertEquals(6, get(engine, "savedLevel"));
        assertEquals(50, scores[0]);
    }
}
