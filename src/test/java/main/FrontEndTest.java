/*
 * Drives the front end from the menu: the start-up run through logo, fade and intro, the menu
 * keys, a ranged menu item, the keypad mapping, and high scores saved to and loaded from the
 * record store. Each test begins at the menu through Course.startToMenu, which first puts the
 * shared game back to START.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import canvas.Phone;
import common.ChoiceMenu;
import common.ItemStore;

public class FrontEndTest {
    private App app;

    @Before
    public void toMenu() throws Exception {
        Course.startToMenu();
        this.app = Course.app;
    }

    @Test
    public void theStartReachesTheMenuThroughLogoFadeAndIntro() {
        app.setState(App.START);
        // One frame after START shows the logo, with the menu already built with four items; the
        // logo stays until a key is pressed.
        Phone.frame();
        assertEquals(App.LOGO, app.state);
        assertEquals(4, app.menu.items.size());
        Phone.frame();
        assertEquals(App.LOGO, app.state);
        Phone.key(Phone.code(Canvas.FIRE));
        assertEquals(App.FADE, app.state);
        Phone.framesUntil(App.INTRO, 200);
        assertEquals(App.INTRO, app.state);
        assertTrue(app.promptEnabled);
        Phone.frame();
        Phone.key(Phone.code(Canvas.FIRE));
        assertEquals(App.MENU, app.state);
    }

    @Test
    public void theFadeTakesAsManyFramesEachTime() {
        int[] frames = new int[2];
        for (int run = 0; run < 2; run++) {
            app.setState(App.START);
            Phone.frame();
            Phone.key(Phone.code(Canvas.FIRE));
            // Counts frames while fading, capped at 200; since each frame is 80 ms on the
            // renderer's clock, both runs should take the same count.
            for (; app.state == App.FADE && frames[run] < 200; frames[run]++) {
                Phone.frame();
            }
        }
        assertEquals(frames[0], frames[1]);
    }

    @Test
    public void menuKeysMoveStopAtTheEndsAndConfirm() {
        // UP at the top and DOWN past the bottom leave the selection at 0 and 3.
        Phone.key(Phone.code(Canvas.UP));
        assertEquals(0, app.menu.selected);
        for (int i = 0; i < 5; i++) {
            Phone.key(Phone.code(Canvas.DOWN));
        }
        assertEquals(3, app.menu.selected);
        Phone.key(Phone.code(Canvas.UP));
        Phone.key(Phone.code(Canvas.UP));
        Phone.frame();
        // The left soft key confirms like FIRE.
        Phone.key(-6);
        // Item 1 is the high scores; -7 goes back to the menu, and item 2 opens the intro without
        // its prompt.
        assertEquals(App.HIGH_SCORES, app.state);
        Phone.frame();
        Phone.key(-7);
        assertEquals(App.MENU, app.state);
        Phone.key(Phone.code(Canvas.DOWN));
        Phone.key(Phone.code(Canvas.FIRE));
        assertEquals(App.INTRO, app.state);
        assertFalse(app.promptEnabled);
        // The help intro ends by itself after 22 s without the prompt.
        Phone.frames(22000 / 80 + 2);
        assertEquals(App.MENU, app.state);
    }

    @Test
    public void aRangedItemChangesWithinItsLimits() {
        ChoiceMenu menu = new ChoiceMenu(app);
        menu.reset(false, false);
        menu.addItemRanged(App.ITEM_HIGH_SCORES, (short) 1, (short) 3, true, "", "");
        // The value stays within 1 to 3: 249 moves it to 3, three 250 presses stop at 1, and 249
        // then gives 2; 253 chooses the item, leading to the high scores.
        menu.handleKey(249);
        assertEquals(3, menu.getSelectedValue());
        menu.handleKey(250);
        menu.handleKey(250);
        menu.handleKey(250);
        assertEquals(1, menu.getSelectedValue());
        menu.handleKey(249);
        assertEquals(2, menu.getSelectedValue());
        menu.handleKey(253);
        assertEquals(App.HIGH_SCORES, app.state);
    }

    @Test
    public void canvasMapsSoftKeysStarHashAndTheKeypad() {
        // Keypad 8 and 2 move down and up; after 6, 4 and 8 the selection is on item 1, which *
        // confirms, and # goes back.
        Phone.key('8');
        assertEquals(1, app.menu.selected);
        Phone.key('2');
        assertEquals(0, app.menu.selected);
        Phone.key('6');
        Phone.key('4');
        Phone.key('8');
        Phone.key('*');
        assertEquals(App.HIGH_SCORES, app.state);
        Phone.key('#');
        assertEquals(App.MENU, app.state);
        // Back at the menu on item 1, 8 moves to item 2 and 5 confirms it, opening the intro.
        Phone.key('8');
        Phone.key('5');
        assertEquals(App.INTRO, app.state);
    }

    @Test
    public void savedHighScoresLoadInTheirOrderOnTheNextStart() throws Exception {
        try {
            RecordStore.deleteRecordStore(App.SCORE_STORE);
        } catch (Exception e) {
        }
        ItemStore store = new ItemStore(new Item(), 5);
        store.insert(new Item("BOB", 200));
        store.insert(new Item("ANN", 500));
        store.insert(new Item("CAL", 100));
        store.save(App.SCORE_STORE, true);
        app.setState(App.START);
        Phone.frame();
        // Inserted as 200, 500 and 100, the rows come back highest first.
        assertEquals(3, app.scoreCount);
        assertEquals("ANN", app.highScores[0].getName());
        assertEquals(500, app.highScores[0].getScore());
        assertEquals("BOB", app.highScores[1].getName());
        assertEquals("CAL", app.highScores[2].getName());
    }

    @Test
    public void aFailedSaveSaysSoAndClosesTheStore() throws Exception {
        ItemStore store = new ItemStore(new Item(), 5);
        store.insert(new Item("BOB", 200));
        // Overwriting needs the records there already; a new store has none.
        assertFalse(store.save("new table", false));
        // deleteRecordStore throws for a store that is still open, so its success here shows the
        // failed save closed the store.
        RecordStore.deleteRecordStore("new table");
        assertTrue(store.save("new table", true));
    }
}
