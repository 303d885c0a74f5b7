/*
 * Plays single frames of a level with the frame loop held, and checks how the engine scores
 * catches and how a level ends. The class start answers No to the sound prompt and picks the first
 * main-menu item, which steps into a level's intro. From there level jumps to any level and score,
 * and timeRunsOut or catchPasserBy drive the level to its end.
 */
package ru.lanvetia.lebedka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static ru.lanvetia.lebedka.Emulator.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** GameEngine's scoring and the ends of a level, frame by frame with the frame loop held. */
public class EngineRulesIT {

    private static Object engine;

    @BeforeClass
    public static void startANewGame() {
        start();
        hold();
        right();
        step(2);
        left();
        step(2);
        engine = engine();
        assertEquals(6, engineState());
    }

    /** Starts a level with a score, the way Continue starts a saved one, and leaves its intro. */
    private static void level(int level, int score) {
        set(engine, "savedLevel", level);
        set(engine, "savedScore", score);
        set(engine, "elapsed", 0L);
        // Restarting builds the level from the saved values. Forcing the controller state to 5
        // lets the fire key reach the engine and leave the intro.
        call(engine, "restartLevel");
        set("unnamed.GameController", "state", (byte) 5);
        fire();
        assertEquals(0, engineState());
    }

    private static void fire() {
        key(-5);
        step(1);
    }

    private static void timeRunsOut() {
        set(engine, "elapsed", 60000L);
        step(1);
    }

    private static void catchPasserBy(int index) {
        set(engine, "swingAngle", 90);
        fire();
        // With the angle at 90 the hand drops at once. Each falling frame re-aims so the chosen
        // passer-by stays under it, for at most 40 frames.
        for (int frame = 0; frame < 40 && engineState() == 1; frame++) {
            aim(engine, index);
            step(1);
        }
        assertEquals(3, engineState());
        assertEquals(index, get(engine, "hitIndex"));
        for (int frame = 0; frame < 200 && engineState() == 3; frame++) {
            step(1);
        }
    }

    @Test
    public void timeRunningOutPassesTheLevelAtItsTargetAndLosesItBelow() {
        level(3, 400);
        timeRunsOut();
        // Level 3 passes with 400 points. The scoreboard comes up, and the next level and the
        // score are saved for Continue.
        assertEquals(5, engineState());
        assertEquals(4, get(engine, "level"));
        assertEquals(4, get(engine, "savedLevel"));
        assertEquals(400, get(engine, "savedScore"));
        fire();
        step(1);
        fire();
        assertEquals(600, get(engine, "scoreTarget"));
        timeRunsOut();
        // 400 is short of level 4's target of 600, so the game is lost and the saved level and
        // score reset to 0.
        assertEquals(7, engineState());
        assertEquals(0, get(engine, "savedLevel"));
        assertEquals(0, get(engine, "savedScore"));
        fire();
        step(1);
        assertEquals(9, menuId());
    }

    @Test
    public void aLostGameWithoutPointsIsNoRecordAndEndsOnTheGameOverScreen() {
        level(1, 0);
        timeRunsOut();
        assertEquals(7, engineState());
        fire();
        step(1);
        assertEquals(11, menuId());
    }

    @Test
    public void levelTwelveEndsTheGameByTimeOrByItsLastGirl() {
        level(12, 2000);
        timeRunsOut();
        assertEquals(9, engineState());

        level(12, 2000);
        set(engine, "itemsLeft", 1);
        catchPasserBy(1);
        assertEquals(10, engineState());
        // The last girl adds 60 to 2000 and ends level 12 in state 10. Fire then moves to state 9,
        // and a later frame clears active.
        assertEquals(2060, get(engine, "score"));
        fire();
        assertEquals(9, engineState());
        step(1);
        assertFalse((Boolean) get(engine, "active"));
        fire();
        step(1);
        assertEquals(9, menuId());
    }

    @Test
    public void theBogatyrEndsTheGameWhateverTheScore() {
        level(8, 2000);
        catchPasserBy(7);
        assertEquals(10, engineState());
        fire();
        assertEquals(7, engineState());
        assertEquals(2000, get(engine, "score"));
    }

    @Test
    public void aCanScoresWithoutASplashAndOnlyGirlsCountTowardsTheLevelEnd() {
        level(10, 0);
        catchPasserBy(2);
        // A can adds 5, returns straight to play without state 10 and leaves itemsLeft at 8. The
        // girl then adds 150, making 155, and counts itemsLeft down to 7.
        assertEquals(0, engineState());
        assertEquals(5, get(engine, "score"));
        assertEquals(8, get(engine, "itemsLeft"));
        catchPasserBy(0);
        assertEquals(10, engineState());
        assertEquals(155, get(engine, "score"));
        assertEquals(7, get(engine, "itemsLeft"));
        assertEquals(1, ((int[]) get(engine, "kindCounts"))[0]);
    }
}
