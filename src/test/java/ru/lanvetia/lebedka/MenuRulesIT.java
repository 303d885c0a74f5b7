/*
 * Steps menu frames one by one with the loop held, and checks stepping through items, key repeat
 * and multi-tap name entry. The class start answers No to the sound prompt. Each test starts again
 * from the main menu, and nameEntry opens the name menu and returns its text field.
 */
package ru.lanvetia.lebedka;

import static org.junit.Assert.assertEquals;
import static ru.lanvetia.lebedka.Emulator.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** MenuScreen's stepping through items, and the multi-tap name entry, frame by frame. */
public class MenuRulesIT {

    private static int[] selected;

    @BeforeClass
    public static void startTheGame() {
        start();
        hold();
        right();
        step(2);
        selected = (int[]) get(menu(), "selectedIndices");
    }

    @Before
    public void showTheMainMenu() {
        call(menu(), "setMenu", 0);
        step(1);
    }

    private static Object nameEntry() {
        call(menu(), "setMenu", 9);
        step(1);
        return ((java.util.Vector<?>) get(menu(), "items")).get(2);
    }

    private static String typed(Object field, int... keys) {
        for (int key : keys) {
            key(key);
            step(1);
        }
        return (String) get(field, "text");
    }

    @Test
    public void steppingWrapsAroundAndAHeldKeyRepeatsEveryQuarterSecond() {
        key(-3);
        step(1);
        assertEquals(5, selected[0]);
        // Only the press is sent, so the key stays held. The first frame wraps 5 to 0; six more 40
        // ms frames make 240 ms with no repeat, and the seventh, at 280 ms, passes a quarter
        // second and steps to 1.
        call(screen, "keyPressed", -4);
        step(1);
        assertEquals(0, selected[0]);
        step(6);
        assertEquals(0, selected[0]);
        step(1);
        assertEquals(1, selected[0]);
        call(screen, "keyReleased", -4);
        step(10);
        assertEquals(1, selected[0]);
    }

    @Test
    public void steppingSkipsTheNameEntrysFirstRow() {
        nameEntry();
        // Row 0 of the name entry is never selected: down from 2 wraps to 1, and up from 1 wraps
        // to 2.
        int[] expected = {1, 2, 1};
        for (int index : expected) {
            key(-4);
            step(1);
            assertEquals(index, selected[9]);
        }
        key(-3);
        step(1);
        assertEquals(2, selected[9]);
    }

    @Test
    public void aKeysLettersCycleUntilAPauseOrAnotherKey() {
        Object field = nameEntry();
        assertEquals("A", typed(field, 50));
        assertEquals("C", typed(field, 50, 50));
        assertEquals("A", typed(field, 50));
        // Nineteen frames make 760 ms, which ends the cycling, so the next press starts a new
        // letter, lowercase after the first.
        step(19);
        assertEquals("Aa", typed(field, 50));
        assertEquals("Aad", typed(field, 51));
        assertEquals("Aads", typed(field, 55, 55, 55, 55));
    }

    @Test
    public void aNameStopsAtTwelveLettersAndTheRightActionDeletesTheLast() {
        Object field = nameEntry();
        // Fourteen presses stop at twelve letters.
        assertEquals("Adadadadadad", typed(field, 50, 51, 50, 51, 50, 51, 50, 51, 50, 51, 50, 51, 50, 51));
        right();
        step(1);
        assertEquals("Adadadadada", get(field, "text"));
    }
}
