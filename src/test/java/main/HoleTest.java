/*
 * Plays single holes from the menu with Course's keyed putts and checks scoring, strokes and ball
 * rules: holing out, bouncing off the edge, losing a ball when strokes run out, a hole with no
 * limit, pausing, quitting, and moving on to the next hole's title.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import canvas.Phone;
import common.GameUtils;

public class HoleTest {
    private App app;

    @Before
    public void toMenu() throws Exception {
        Course.startToMenu();
        this.app = Course.app;
    }

    @Test
    public void holeOnePlayedFromTheMenuToItsResults() {
        Course.playFrom(1);
        assertEquals(App.PLAY, app.state);
        Game game = app.scene;
        // A new game starts with every ball.
        assertEquals(Config.balls, game.level.player.ammo);
        // Straight up from the tee over the bonus into the hole: 3 strokes, holed with the first.
        Course.putt(0, -Config.aimMax);
        assertEquals(App.RESULTS, app.state);
        assertEquals(1, game.strokes);
        assertEquals(1, game.level.player.bonusItems);
        assertEquals(Config.bonusScore + Config.holeScore * 3, game.holeScore);
        // The actor's state 1 marks the ball as holed.
        assertEquals(1, game.level.actor.state);
        // After 300 frames the results have added the hole into the total and counted the shown
        // score up to it.
        Phone.frames(300);
        assertEquals(10, app.renderer.stage);
        assertEquals(game.holeScore, game.totalScore);
        assertEquals(game.totalScore, game.displayedScore);
    }

    @Test
    public void theBallBouncesOffTheEdge() {
        Course.playFrom(1);
        Level l = app.scene.level;
        // Down from the tee, 30 px above the bottom edge: it comes back up.
        Course.putt(0, Config.aimStart);
        assertTrue(l.player.posY < l.teeY);
        // The ball came to rest on the course: mode is 1, not the rolling mode 2 that putt waits
        // out.
        assertEquals(1, app.scene.mode);
    }

    @Test
    public void outOfStrokesABallIsLostAndTheHoleRestarts() {
        Course.playFrom(1);
        Game game = app.scene;
        Level l = game.level;
        // A shorter putt up takes the bonus but stops short of the hole.
        Course.putt(0, -Config.aimStart);
        assertEquals(1, l.player.bonusItems);
        assertEquals(Config.bonusScore, game.holeScore);
        assertEquals(1, l.bonuses[0].state);
        Course.putt(0, Config.aimStart);
        Course.putt(Config.aimStart, 0);
        // The third stroke loses a ball and resets the hole: strokes, score and taken bonuses go
        // back to 0, and the ball returns to the tee.
        assertEquals(Config.balls - 1, l.player.ammo);
        assertEquals(0, game.strokes);
        assertEquals(0, game.holeScore);
        assertEquals(0, l.player.bonusItems);
        assertEquals(0, l.bonuses[0].state);
        assertEquals(l.teeX, l.player.posX);
        assertEquals(l.teeY, l.player.posY);
        assertEquals(1, game.mode);
    }

    @Test
    public void aHoleWithNoLimitLosesNoBallAndScores100() {
        Course.playFrom(5);
        Game game = app.scene;
        assertTrue(game.level.noLimit);
        // Eight putts to and fro; without a limit none of them costs a ball.
        for (int i = 0; i < 4; i++) {
            Course.putt(Config.aimStart, 0);
            Course.putt(-Config.aimStart, 0);
        }
        assertEquals(8, game.strokes);
        assertEquals(Config.balls, game.level.player.ammo);
        Course.sink();
        assertEquals(App.RESULTS, app.state);
        // Whatever the strokes, the hole's score less its bonuses is holeScore once.
        assertEquals(Config.holeScore, game.holeScore - game.level.player.bonusItems * Config.bonusScore);
    }

    @Test
    public void pauseShowsTheTextAndContinues() {
        Course.playFrom(1);
        Game game = app.scene;
        Phone.key(-7);
        assertEquals(App.PAUSED, app.state);
        Phone.frames(10);
        int page = game.textPage;
        Phone.key(Phone.code(Canvas.FIRE));
        // FIRE while paused turns the text page, wrapping after the last, and spends no stroke.
        assertEquals((page + 1) % game.wrappedText, game.textPage);
        assertEquals(0, game.strokes);
        Phone.key(-6);
        assertEquals(App.PLAY, app.state);
        // Pausing the canvas from outside also pauses the game; -6 resumes it, and play carries on
        // to holing out.
        Phone.canvas.pause();
        assertEquals(App.PAUSED, app.state);
        Phone.canvas.start();
        Phone.key(-6);
        assertEquals(App.PLAY, app.state);
        Course.putt(0, -Config.aimMax);
        assertEquals(App.RESULTS, app.state);
    }

    @Test
    public void quitFromPauseGoesToTheMenu() {
        Course.playFrom(1);
        Level l = app.scene.level;
        Phone.key(-7);
        Phone.key(-7);
        // -7 pauses and a second -7 quits to the menu, releasing the level.
        assertEquals(App.MENU, app.state);
        assertFalse(l.loaded);
    }

    @Test
    public void resultsLeadToTheNextHolesTitleAndHoleEightReadsItsTexts() {
        Course.playFrom(7);
        Course.sink();
        assertEquals(App.RESULTS, app.state);
        Phone.frames(300);
        Phone.key(Phone.code(Canvas.FIRE));
        Phone.framesUntil(App.HOLE_TITLE, 100);
        assertEquals(App.HOLE_TITLE, app.state);
        assertEquals(8, app.scene.levelNumber);
        assertEquals(GameUtils.getText(76), app.scene.title);
        // wrappedText holds the page count of text 94, wrapped to the screen width in the large
        // font, with pages two and a half small-font lines high.
        assertEquals(GameUtils.wrapText(GameUtils.getText(94), GameUtils.screenWidth, app.smallFont.getHeight() * 5 / 2, app.largeFont, 0), app.scene.wrappedText);
    }
}
