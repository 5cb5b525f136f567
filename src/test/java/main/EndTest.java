/*
 * Plays games to their end and checks what follows: the last hole through banner and completion to
 * name entry, and a game over that either asks for a name or, with a full table and a lower score,
 * goes straight to the high scores. Each test first writes its own table to the record store.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import canvas.Phone;
import common.GameUtils;
import common.ItemStore;

public class EndTest {
    private App app;

    /** Starts with the given high-score rows in the record store, at the menu. */
    private void startWithScores(int[] scores) throws Exception {
        Phone.start();
        try {
            // Starts from no store at all; deleting a store that isn't there throws, which is
            // ignored.
            RecordStore.deleteRecordStore(App.SCORE_STORE);
        } catch (Exception e) {
        }
        ItemStore store = new ItemStore(new Item(), 5);
        for (int i = 0; i < scores.length; i++) {
            store.insert(new Item("TOP", scores[i]));
        }
        store.save(App.SCORE_STORE, true);
        // The rows are saved first, because going back to START reloads the table from the store.
        Course.startToMenu();
        this.app = Course.app;
    }

    private void loseEveryBall() {
        // Hole one's stroke limit times the balls: each putt to the right spends a stroke without
        // holing, and each full run of strokes loses a ball.
        for (int i = 0; i < Config.balls * Config.holes[0][0]; i++) {
            Course.putt(Config.aimStart, 0);
        }
        assertEquals(App.GAME_OVER, app.state);
        Phone.frame();
        Phone.key(Phone.code(Canvas.FIRE));
    }

    @Test
    public void theLastHoleLeadsThroughBannerAndCompletionToTheNamedRow() throws Exception {
        startWithScores(new int[0]);
        Course.playFrom(9);
        Course.sink();
        int score = app.scene.holeScore;
        // Lets the results finish counting the score before FIRE moves on.
        Phone.frames(300);
        Phone.key(Phone.code(Canvas.FIRE));
        Phone.framesUntil(App.BANNER, 100);
        assertEquals(App.BANNER, app.state);
        assertEquals(GameUtils.getText(76), app.scene.title);
        Phone.frames(12);
        assertEquals(1, app.renderer.transitionPhase);
        // FIRE ends phase 1 early; 25 frames later the second title, text 77, is up at phase 4.
        for (int i = 0; i < 10 && app.renderer.transitionPhase == 1; i++) {
            Phone.key(Phone.code(Canvas.FIRE));
        }
        Phone.frames(25);
        assertEquals(4, app.renderer.transitionPhase);
        assertEquals(GameUtils.getText(77), app.scene.title);
        Phone.fireUntilLeaving(App.BANNER, 10);
        assertEquals(App.COMPLETION, app.state);
        Phone.frames(200);
        // 200 frames let the completion screen count its shown score up to the hole's score.
        assertEquals(score, app.scene.displayedScore);
        Phone.key(Phone.code(Canvas.FIRE));
        assertEquals(App.NAME_ENTRY, app.state);
        // UP turns the first letter from A to B, RIGHT moves to the second, DOWN wraps that one
        // from A to Z; the third stays A, giving BZA.
        Phone.key(Phone.code(Canvas.UP));
        Phone.key(Phone.code(Canvas.RIGHT));
        Phone.key(Phone.code(Canvas.DOWN));
        Phone.frame();
        Phone.key(Phone.code(Canvas.FIRE));
        assertEquals(App.HIGH_SCORES, app.state);
        assertEquals("BZA", app.highScores[0].getName());
        assertEquals(score, app.highScores[0].getScore());
        // A fresh START reloads from the store, showing the named row was saved.
        app.setState(App.START);
        Phone.frame();
        assertEquals(1, app.scoreCount);
        assertEquals("BZA", app.highScores[0].getName());
    }

    @Test
    public void gameOverLeadsToTheNameEntryWhoseLettersWrapAndCursorStops() throws Exception {
        startWithScores(new int[]{500});
        Course.playFrom(1);
        loseEveryBall();
        assertEquals(App.NAME_ENTRY, app.state);
        Phone.key(Phone.code(Canvas.DOWN));
        // DOWN from A wraps to index 25, and UP wraps back to 0.
        assertEquals(25, app.letterIndices[0]);
        Phone.key(Phone.code(Canvas.UP));
        assertEquals(0, app.letterIndices[0]);
        Phone.key(Phone.code(Canvas.LEFT));
        // The cursor stops at 0 on the left and at 2, the third letter, on the right.
        assertEquals(0, app.cursor);
        for (int i = 0; i < 4; i++) {
            Phone.key(Phone.code(Canvas.RIGHT));
        }
        assertEquals(2, app.cursor);
        Phone.key(Phone.code(Canvas.DOWN));
        Phone.frame();
        Phone.key(-6);
        // The game-over score of 0 ranks below the saved 500, so the new row is second.
        assertEquals(2, app.scoreCount);
        assertEquals("AAZ", app.highScores[1].getName());
        assertEquals(0, app.highScores[1].getScore());
    }

    @Test
    public void gameOverWithAScoreTooLowForAFullTableLeavesItUnchanged() throws Exception {
        startWithScores(new int[]{900, 800, 700, 600, 500});
        Course.playFrom(1);
        loseEveryBall();
        // A full five-row table and a lower score skip name entry.
        assertEquals(App.HIGH_SCORES, app.state);
        assertEquals(5, app.scoreCount);
        assertEquals(500, app.highScores[4].getScore());
        assertTrue(app.scene.totalScore < 500);
    }
}
