/*
 * Walks one running game through what a player meets, from the sound prompt to exit, with the
 * frame loop running freely. Tests are sorted by name, so t01 to t15 run in order and t99 ends the
 * MIDlet last; each test starts from the state the one before it left. Input goes through the
 * screen's key and command handlers, and progress is watched by polling fields with waitFor.
 * betweenFrames makes direct changes where no frame can see them half-done.
 */
package ru.lanvetia.lebedka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ru.lanvetia.lebedka.Emulator.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** One test a job of ../shared/jobs.md, in the order a player meets them, on one started game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsIT {

    @BeforeClass
    public static void startTheGame() {
        start();
    }

    private static Object clip() {
        return ((Object[]) get(get(menu(), "soundPlayer"), "clips"))[0];
    }

    private static String selected() {
        // selectedIndices holds one selected row per menu, indexed by menu id, so the current
        // menu's entry picks the item.
        Object item = ((java.util.Vector<?>) get(menu(), "items")).get(((int[]) get(menu(), "selectedIndices"))[menuId()]);
        return String.join("\n", (String[]) get(item, "lines"));
    }

    private static void openMainMenuItem(String label) {
        // Steps down at most eight times, waiting each time for the selection to move, then runs
        // the item with the left soft command.
        for (int i = 0; i < 8 && !selected().equals(label); i++) {
            String before = selected();
            key(-4);
            waitFor("the next item", () -> !selected().equals(before));
        }
        assertEquals(label, selected());
        left();
    }

    /** Fire drops the hand while it swings down; it catches a passer-by of the kind, whose points are added. */
    private static void catchOne(int kind) {
        Object engine = engine();
        // Up to ten drops. Each one waits for play with the swing within 20 degrees of 90, picks
        // the first active, unfinished passer-by of the kind and fires. If none is found, target
        // stays -1 and aim only clears the hand's path.
        for (int tries = 0; tries < 10; tries++) {
            waitFor("a downward swing", () -> engineState() == 0
                    && Math.abs((Integer) get(engine(), "swingAngle") - 90) <= 20);
            int target = -1;
            for (int i = 0; i < passersBy(engine).length && target < 0; i++) {
                Object item = passersBy(engine)[i];
                if ((Integer) get(item, "kind") == kind && (Boolean) get(item, "active") && !(Boolean) get(item, "finished")) {
                    target = i;
                }
            }
            int score = (Integer) get(engine, "score");
            key(-5);
            long end = System.currentTimeMillis() + 5000;
            // While the engine state is at most 1, the target is re-aimed as often as the thread
            // can, for at most five seconds.
            while (engineState() <= 1 && System.currentTimeMillis() < end) {
                aim(engine, target);
                Thread.yield();
            }
            if (engineState() == 3) {
                // A caught kind 7 returns straight to play, while other kinds wait in state 10 for
                // fire. The score must change by exactly that kind's points.
                waitFor("the catch pulled up", () -> engineState() == (kind == 7 ? 0 : 10));
                assertEquals(target, get(engine, "hitIndex"));
                assertEquals(score + ((int[]) get(engine, "pointValues"))[kind], get(engine, "score"));
                return;
            }
            // A miss waits for play to come back before the next try.
            waitFor("the hand back up", () -> engineState() == 0);
        }
        throw new AssertionError("no catch of kind " + kind);
    }

    @Test
    public void t01_startShowsTheSoundPromptWithEverythingLoaded() {
        assertEquals(15, menuId());
        assertTrue(items().contains("Включить звук?"));
        assertEquals("Новая игра", string(18));
        // More than 60 glyphs shows the font loaded, and panel parts whose heights add up to 140
        // show the panel images loaded.
        assertTrue(((java.util.Vector<?>) get(get("unnamed.MenuScreen", "textPainter"), "glyphs")).size() > 60);
        int height = 0;
        for (Object part : (Object[]) get(engine(), "panelParts")) {
            height += (Integer) call(get(part, "image"), "getHeight");
        }
        assertEquals(140, height);
        assertNotNull(((Object[]) get(menu(), "icons"))[9]);
    }

    @Test
    public void t02_soundPromptNoLeavesMusicOffYesTurnsItOn() {
        // Right answers No: the music stays off and the clip silent.
        right();
        waitFor("the main menu", () -> state() == 4 && menuId() == 0);
        assertFalse((Boolean) get(controller, "musicEnabled"));
        assertFalse((Boolean) get(clip(), "playing"));

        // The prompt is shown again between frames, so the left command can answer Yes this time.
        betweenFrames(() -> call(menu(), "setMenu", 15));
        left();
        waitFor("the main menu", () -> state() == 4 && menuId() == 0);
        assertTrue((Boolean) get(controller, "musicEnabled"));
        assertTrue((Boolean) get(clip(), "playing"));
        assertEquals("/media/mid1.mmf", get(clip(), "path"));
        assertEquals(-1, get(clip(), "loops"));
        // new String makes an instance other than the literal, so typeOf must match the text and
        // not the reference.
        assertEquals(0, call("unnamed.SoundPlayer", "typeOf", new String("mmf"))); // a type named at run time
    }

    @Test
    public void t03_mainMenuStepsThroughItsItemsAndAsksBeforeExit() {
        assertEquals("Новая игра\nРекорды\nНастройки\nПомощь\nВыход\nДругие игры\n", items());
        Object walker = get("unnamed.MenuScreen", "backgroundLayer");
        int x = (Integer) get(walker, "posX");
        // The background passer-by moving shows the menu is animating.
        waitFor("the passer-by walking", () -> (Integer) get(walker, "posX") != x);
        key(-4);
        waitFor("the next item", () -> (Integer) ((int[]) get(menu(), "selectedIndices"))[0] == 1);
        key(-3);
        waitFor("the first item", () -> (Integer) ((int[]) get(menu(), "selectedIndices"))[0] == 0);
        // Stepping up from the first row wraps to the last, index 5.
        key(-3);
        waitFor("the last item", () -> (Integer) ((int[]) get(menu(), "selectedIndices"))[0] == 5);
        // Right on the main menu asks before exit, and right on that question goes back.
        right();
        waitFor("the exit question", () -> menuId() == 3);
        assertTrue(items().contains("Выйти из игры?"));
        right();
        waitFor("the main menu", () -> menuId() == 0);
    }

    @Test
    public void t04_aLevelIsPlayedByCatchingPassersBy() {
        openMainMenuItem("Новая игра");
        waitFor("the level intro", () -> state() == 5 && engineState() == 6);
        Object engine = engine();
        assertEquals(1, get(engine, "level"));
        assertEquals(100, get(engine, "scoreTarget"));
        // Fire leaves the intro, and the swing must start before the first catch.
        key(-5);
        waitFor("the swing", () -> engineState() == 0 && (Integer) get(engine, "swingAngle") > 10);
        catchOne(1);
        assertEquals(60, get(engine, "score"));
        // Fire after a catch ends the wait in state 10. A kind 6 then takes 40 away, so 60 becomes
        // 20.
        key(-5);
        catchOne(6);
        assertEquals(20, get(engine, "score"));
        // A clock between 30 and 60 seconds shows it is counting down.
        long seconds = (Long) get(engine, "secondsLeft");
        assertTrue(seconds < 60 && seconds > 30);
        key(-5);
    }

    @Test
    public void t05_theLastGirlCaughtEndsTheLevelWithTheScoreboardAndTheNext() {
        Object engine = engine();
        // Three more girls bring 20 up to 200. The last one ends the level, so fire after it
        // brings up the scoreboard instead of play.
        for (int girl = 0; girl < 3; girl++) {
            catchOne(1);
            if (girl < 2) {
                key(-5);
            }
        }
        assertEquals(200, get(engine, "score"));
        key(-5);
        waitFor("the scoreboard", () -> engineState() == 5);
        assertEquals(2, get(engine, "level"));
        assertEquals(2, get(engine, "savedLevel"));
        assertEquals(200, get(engine, "savedScore"));
        // Four of kind 1 are counted: one from t04 and three here.
        assertEquals(4, ((int[]) get(engine, "kindCounts"))[1]);
        key(-5);
        waitFor("the next level's intro", () -> engineState() == 6);
    }

    @Test
    public void t06_theSoftKeysLeaveTheGameAndContinueGoesBack() {
        Object engine = engine();
        key(-5);
        waitFor("play", () -> engineState() == 0);
        // Left in play leads to the main menu, which now starts with Continue; left again resumes
        // the same level at play.
        left();
        waitFor("the main menu", () -> state() == 4 && menuId() == 0);
        assertTrue(items().startsWith("Продолжить\n"));
        left();
        waitFor("the game", () -> state() == 5);
        assertEquals(0, engineState());
        assertEquals(2, get(engine, "level"));

        right();
        waitFor("the main menu", () -> state() == 4 && menuId() == 0);
        // Clearing active and score acts like a restarted MIDlet, so Continue must rebuild the
        // level from savedLevel and savedScore and show its intro.
        betweenFrames(() -> {
            set(engine, "active", false); // as after a restart of the MIDlet: the saved level and score
            set(engine, "score", 0);
        });
        left();
        waitFor("the saved level", () -> state() == 5 && engineState() == 6);
        assertEquals(2, get(engine, "level"));
        assertEquals(200, get(engine, "score"));
    }

    @Test
    public void t07_aLostGameWithARecordAsksForANameTypedByMultiTap() {
        Object engine = engine();
        key(-5);
        // Kind 4 costs 25, so 200 becomes 175.
        catchOne(4);
        assertEquals(175, get(engine, "score"));
        key(-5);
        waitFor("play", () -> engineState() == 0);
        // Setting elapsed 10 ms short of a minute lets the running loop end the level by time,
        // which loses the game.
        betweenFrames(() -> set(engine, "elapsed", 59990L));
        waitFor("the lost screen", () -> engineState() == 7);
        key(-5);
        // 175 is a record, so fire after the loss leads to name entry.
        waitFor("the name entry", () -> state() == 4 && menuId() == 9);
        Object field = ((java.util.Vector<?>) get(menu(), "items")).get(2);
        // Pressing one key again cycles its letters. Another key keeps the letter and starts a
        // lowercase one, and right deletes the last letter.
        key(50);
        waitFor("a letter", () -> "A".equals(get(field, "text")));
        key(50);
        waitFor("the next letter on the key", () -> "B".equals(get(field, "text")));
        key(51);
        waitFor("a letter of another key", () -> "Bd".equals(get(field, "text")));
        right();
        waitFor("the letter deleted", () -> "B".equals(get(field, "text")));
        key(57);
        waitFor("a letter", () -> "Bw".equals(get(field, "text")));
        // Left stores the name; it tops the table, so it lands in row 0 with 175.
        left();
        waitFor("the high-score table", () -> menuId() == 4);
        assertEquals("Bw", ((String[]) get(controller, "names"))[0]);
        assertEquals(175, ((int[]) get(controller, "scores"))[0]);
        // Menu 10 is shown directly to check its place text, and left returns from it to the
        // table.
        betweenFrames(() -> call(menu(), "setMenu", 10));
        assertTrue(items().replace('\n', ' ').contains("Вы заняли 1 место"));
        left();
        waitFor("the high-score table", () -> menuId() == 4);
    }

    @Test
    public void t08_theHighScoreTableListsTheBestFirst() {
        int[] scores = (int[]) get(controller, "scores");
        String[] names = (String[]) get(controller, "names");
        // Row 1 is filled and the table rebuilt in one change, so no frame draws it half-written.
        betweenFrames(() -> {
            scores[1] = 90;
            names[1] = "Ann";
            call(menu(), "setMenu", 4);
        });
        assertEquals("Рекорды\n1. Bw 175\n2. Ann 90\n", items());
        right();
        waitFor("the main menu", () -> menuId() == 0);
    }

    @Test
    public void t09_settingsToggleTheMusic() {
        // Each left on the only settings item flips the music and starts or stops the clip with
        // it.
        openMainMenuItem("Настройки");
        waitFor("the settings", () -> menuId() == 1);
        assertEquals("Музыка: вкл\n", items());
        left();
        waitFor("music off", () -> items().equals("Музыка: выкл\n"));
        assertFalse((Boolean) get(controller, "musicEnabled"));
        assertFalse((Boolean) get(clip(), "playing"));
        left();
        waitFor("music on", () -> items().equals("Музыка: вкл\n"));
        assertTrue((Boolean) get(clip(), "playing"));
        left();
        waitFor("music off", () -> items().equals("Музыка: выкл\n"));
        right();
        waitFor("the main menu", () -> menuId() == 0);
    }

    @Test
    public void t10_helpShowsTheRulesWithEachPasserByAndTheAbout() {
        openMainMenuItem("Помощь");
        waitFor("the help", () -> menuId() == 2);
        left();
        waitFor("the rules", () -> menuId() == 14);
        // The rules page must hold ten image items besides its texts.
        int pictures = 0;
        for (Object item : (java.util.Vector<?>) get(menu(), "items")) {
            pictures += item.getClass().getSimpleName().equals("ImageElement") ? 1 : 0;
        }
        assertEquals(10, pictures);
        assertTrue(items().contains("Красавица: 150") && items().contains("Богатырь: конец игры"));
        right();
        waitFor("the help", () -> menuId() == 2);
        // One step down, then left, opens the about page instead of the rules.
        key(-4);
        left();
        waitFor("the about", () -> menuId() == 12);
        assertTrue(items().contains("Lanvetia"));
        right();
        waitFor("the help", () -> menuId() == 2);
        right();
        waitFor("the main menu", () -> menuId() == 0);
    }

    private static DataInputStream record(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore("LEBEDKAStorage", false);
        try {
            // getRecord gives a copy of the record's bytes, so the stream stays readable after
            // finally closes the store.
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void t12_savedDataGoesToTheRecordStoreAndIsReadBack() throws Exception {
        Object engine = engine();
        // The loop is held so no frame runs while fields are changed; release in finally lets the
        // later tests run.
        hold();
        try {
            call(controller, "saveData");
            DataInputStream in = record(1);
            // Record 1 starts with a boolean, the music flag, an int, then the first name and
            // score, read here in that order.
            in.readBoolean();
            assertFalse(in.readBoolean());
            in.readInt();
            assertEquals("Bw", in.readUTF());
            assertEquals(175, in.readInt());

            set(controller, "musicEnabled", true);
            ((int[]) get(controller, "scores"))[0] = 0;
            set(engine, "savedLevel", 7);
            // Loading puts the saved values back over the changes: music off, 175 in row 0, and
            // level 0 after the lost game.
            call(controller, "loadData");
            assertFalse((Boolean) get(controller, "musicEnabled"));
            assertEquals(175, ((int[]) get(controller, "scores"))[0]);
            assertEquals(0, get(engine, "savedLevel"));
        } finally {
            release();
        }
    }

    @Test
    public void t13_hidingStopsTheLoopAndLeavesTheGameShowingRunsItAgain() throws Exception {
        Object engine = engine();
        openMainMenuItem("Новая игра");
        waitFor("the level intro", () -> state() == 5 && engineState() == 6);
        key(-5);
        waitFor("play", () -> engineState() == 0);
        betweenFrames(() -> set(controller, "musicEnabled", true));
        // Hiding stops the loop: the swing angle stays the same over 300 ms, the controller state
        // becomes 7, and the record shows the music flag saved as on.
        call(screen, "hideNotify");
        Thread.sleep(100);
        int angle = (Integer) get(engine, "swingAngle");
        Thread.sleep(300);
        assertEquals(angle, get(engine, "swingAngle"));
        assertEquals(7, state());
        DataInputStream in = record(1);
        in.readBoolean();
        assertTrue(in.readBoolean());
        // Showing again returns to the main menu, with Continue offered for the game that was
        // left.
        call(screen, "showNotify");
        waitFor("the main menu", () -> state() == 4 && menuId() == 0);
        assertTrue(items().startsWith("Продолжить\n"));
    }

    @Test
    public void t14_moreGamesShowsTheSite() {
        openMainMenuItem("Другие игры");
        waitFor("the site", () -> menuId() == 18);
        assertEquals("Игры на сайте\ngames.example.com\n", items());
        right();
        waitFor("the main menu", () -> menuId() == 0);
    }

    @Test
    public void t15_thePaidSmsScreenSendsTheCodeOrTellsIt() {
        // The class is loaded through the MIDlet's class loader, where its static fields are the
        // ones the game sees.
        Class<?> sms = cls("com.samsung.util.SMS");
        set("unnamed.GameController", "statusText", new String("")); // as a JAD's empty No-SMS
        betweenFrames(() -> call(menu(), "setMenu", 6));
        assertTrue(items().contains("3 рубля") && items().contains("Репка : REP 7"));
        // With sending unsupported, left shows the screen with the code and number, and nothing is
        // sent.
        left();
        waitFor("the screen telling what to send", () -> menuId() == 7);
        assertTrue(items().contains("LEB 7") && items().contains("4446"));
        assertEquals(null, get(sms, "lastSent"));

        set(sms, "supported", true);
        betweenFrames(() -> call(menu(), "setMenu", 6));
        left();
        waitFor("the sent screen", () -> menuId() == 8);
        assertEquals("LEB 7", get(get(sms, "lastSent"), "data"));
        assertEquals("4446", get(get(sms, "lastSent"), "destAddress"));

        set("unnamed.GameController", "statusText", "1");
        betweenFrames(() -> call(menu(), "setMenu", 6));
        assertTrue(items().replace('\n', ' ').contains("Отправьте код LEB 7 на номер 4446"));
        assertEquals("", ((String[]) get(menu(), "softKeyLabels"))[0]);
        set("unnamed.GameController", "statusText", null);
        betweenFrames(() -> call(menu(), "setMenu", 0));
    }

    @Test
    public void t99_exitSavesAndEndsTheMidlet() throws Exception {
        openMainMenuItem("Выход");
        waitFor("the exit question", () -> menuId() == 3);
        set(controller, "musicEnabled", true);
        left();
        waitFor("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        DataInputStream in = record(1);
        in.readBoolean();
        assertTrue(in.readBoolean());
    }
}
