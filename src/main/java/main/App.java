/*
 * Runs the game's screens as a state machine driven by the canvas: paint draws the current state
 * each frame and, for timed or animated states, moves on when the time is up or the renderer
 * reports its animation finished, while onKeyPressed moves between states on keys. setState
 * records when a state began and resets the renderer and scene fields the new state relies on; the
 * state changes shown here all go through it. The first paint in START builds the fonts, the score
 * table and the menu. Play then runs from the logo and intro to the menu, through each hole's
 * title, loading, flyover, play and results, to the closing banner, the completion screen and the
 * score table.
 */
package main;

import common.ChoiceMenu;
import common.GameUtils;
import common.ItemStore;
import common.MainMIDlet;
import common.Palette;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's state machine: what each state draws, what its keys do and where it leads.
 */
public final class App {
    public static final int START = -1;
    public static final int LOGO = 0;
    public static final int FADE = 1;
    public static final int INTRO = 2;
    public static final int MENU = 3;
    public static final int HIGH_SCORES = 4;
    public static final int HOLE_TITLE = 5;
    public static final int HOLE_INTRO = 6;
    public static final int LOADING = 7;
    public static final int FLYOVER = 8;
    public static final int PAUSED = 9;
    public static final int PLAY = 10;
    public static final int RESULTS = 11;
    public static final int BANNER = 12;
    public static final int COMPLETION = 13;
    public static final int GAME_OVER = 14;
    public static final int NAME_ENTRY = 15;

    // Action codes GameCanvas gives the soft keys.
    public static final int LEFT_SOFT = -11;
    public static final int RIGHT_SOFT = -12;

    // Menu items; each id is also the item's text id.
    public static final int ITEM_NEW_GAME = 3;
    public static final int ITEM_HIGH_SCORES = 4;
    public static final int ITEM_HELP = 5;
    public static final int ITEM_EXIT = 6;

    /**
     * Record store name; enterName deletes it and saves the whole table again.
     */
    public static final String SCORE_STORE = "scores";
    private static final int SCORE_ROWS = 5;
    // How long the logo and the game over screen wait for a key, and the pause bars close.
    private static final int WAIT_MS = 2000;
    private static final int PAUSE_CLOSE_MS = 300;

    private MainMIDlet midlet;
    public ScreenRenderer renderer;
    public ChoiceMenu menu;
    public Game scene;
    /**
     * nextState is set to LOADING before HOLE_INTRO, so the hole intro knows where to go next.
     */
    public int state;
    public int nextState;
    /**
     * LOADING waits until this is true; it is cleared on entering HOLE_TITLE and on entering PLAY
     * after the flyover, so each wait starts over.
     */
    public boolean transitionDone;
    /**
     * Set by setState and onResume; LOGO and GAME_OVER compare the clock against it.
     */
    private long stateStart;

    public Font softkeyFont;
    public Font largeFont;
    public Font smallFont;
    public Font entryFont;
    /**
     * True once the fade leads into the intro, false when the intro is opened from the menu's help
     * item.
     */
    public boolean promptEnabled;

    public ItemStore scoreStore;
    /**
     * The store's own item array; scoreCount is copied from the store at start and after each
     * insert.
     */
    public Item[] highScores;
    public int scoreCount;

    public char[] letters;
    /**
     * One index into letters per name position, all 0 ('A') when the score screens open; cursor
     * picks the position that UP and DOWN change.
     */
    public int[] letterIndices;
    public int cursor;
    public String playerName;

    public App(MainMIDlet midlet) {
        this.midlet = midlet;
        this.menu = new ChoiceMenu(this);
        this.scene = new Game(this);
        this.renderer = new ScreenRenderer(this, this.menu, this.scene);
        this.letters = new char[26];
        for (int i = 0; i < 26; i++) {
            this.letters[i] = (char) ('A' + i);
        }
        this.letterIndices = new int[3];
        this.playerName = "";
    }

    /**
     * oldState matters only when entering PLAY, to tell a flyover's end from other entries.
     */
    public final void setState(int newState) {
        int oldState = this.state;
        this.state = newState;
        this.stateStart = System.currentTimeMillis();
        this.renderer.elapsedTime = 0;
        ScreenRenderer r = this.renderer;
        switch (newState) {
            case HOLE_TITLE:
                // Clearing transitionDone makes the later LOADING state wait for a new signal.
                r.resetRound();
                this.transitionDone = false;
                break;
            case LOADING:
                this.scene.loadLevel();
                break;
            case FLYOVER:
            case RESULTS:
                // Both pan the camera from the ball to the actor while the bars slide in.
                r.totalTime = 0;
                r.panDone = false;
                r.slidingIn = true;
                r.slidingOut = false;
                r.slideSettled = false;
                r.dismissed = false;
                r.directionChosen = false;
                r.scoreDirty = false;
                r.stage = 0;
                break;
            case PLAY:
                if (oldState == FLYOVER) {
                    // The flyover, ended or skipped, leaves its bars; play opens the view again.
                    r.slidingIn = false;
                    r.slideSettled = false;
                    this.transitionDone = false;
                }
                break;
            case BANNER:
                r.resetBanner();
                break;
            case COMPLETION:
                // displayedScore starts at 0; a key ends the game only once it equals totalScore.
                r.completed = false;
                r.scoreDirty = false;
                r.stage = 0;
                this.scene.level.actor.animTime = 0;
                this.scene.displayedScore = 0;
                break;
            case GAME_OVER:
            case NAME_ENTRY:
                // Both states put the actor sheet at the screen centre; only name entry sets it to
                // be shown.
                r.overlaySprite = this.scene.level.sprites[Config.actorSprite];
                r.overlayX = GameUtils.screenWidth / 2;
                r.overlayY = GameUtils.screenHeight / 2;
                r.showOverlay = newState == NAME_ENTRY;
                // The cursor and all three letters go back to the first position and 'A'.
                this.cursor = 0;
                this.letterIndices[0] = this.letterIndices[1] = this.letterIndices[2] = 0;
                break;
        }
    }

    public final void paint(Graphics g) {
        ScreenRenderer r = this.renderer;
        switch (this.state) {
            case START:
                // start ends in setState(LOGO), so this case runs only once.
                this.start();
                break;
            case LOGO:
                r.drawLogo(g);
                // With WAIT_MS at 2000 the logo moves to the fade after more than 2 s, or at once
                // on any key.
                if (System.currentTimeMillis() - this.stateStart > WAIT_MS) {
                    this.setState(FADE);
                }
                break;
            case FADE:
                r.drawLogo(g);
                // fadeTransition returns false once the fade has finished; the logo images are
                // then released.
                if (!r.fadeTransition(g)) {
                    r.releaseLogo();
                    this.promptEnabled = true;
                    this.setState(INTRO);
                }
                break;
            case INTRO:
                if (!r.drawIntroSequence(g)) {
                    this.setState(MENU);
                }
                break;
            case MENU:
                this.menu.drawAll(g);
                break;
            case HIGH_SCORES:
                r.drawHighScores(g);
                break;
            case HOLE_TITLE:
                r.drawLevelTitle(g);
                break;
            case HOLE_INTRO:
                r.drawLevelIntro(g);
                break;
            case LOADING:
                r.drawBottomBanner(g);
                if (this.transitionDone) {
                    this.setState(FLYOVER);
                }
                break;
            case FLYOVER:
                if (!r.updateFlyover(g)) {
                    this.setState(PLAY);
                }
                break;
            case PLAY:
                r.drawGameFrame(g);
                break;
            case PAUSED:
                r.drawGameFrame(g);
                // The bars close over PAUSE_CLOSE_MS (300 ms); the title bar with the hole text is
                // drawn only once drawInterpolated returns true.
                if (r.drawInterpolated(g, r.elapsedTime, PAUSE_CLOSE_MS, true, true)) {
                    r.drawTitleBar(g, true, true, this.scene.textPage);
                }
                break;
            case RESULTS:
                r.drawResultsScreen(g);
                // The results leave only once the bars have slid in, settled and slid out, leaving
                // all three flags false.
                if (!r.slidingIn && !r.slidingOut && !r.slideSettled) {
                    this.nextHole();
                }
                break;
            case BANNER:
                r.drawTransition(g);
                break;
            case COMPLETION:
                r.drawCompletion(g);
                break;
            case GAME_OVER:
                r.drawOverlayOnly(g);
                // After more than 2 s, or on any key, the game over screen ends the game.
                if (System.currentTimeMillis() - this.stateStart > WAIT_MS) {
                    this.endGame();
                }
                break;
            case NAME_ENTRY:
                r.drawScoreScreen(g);
                break;
        }
    }

    /**
     * State -1: fonts, the high-score table and the menu, then the logo.
     */
    private final void start() {
        this.softkeyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.entryFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // A table of SCORE_ROWS (5) rows named by SCORE_STORE, built from a blank item.
        this.scoreStore = new ItemStore(new Item(), SCORE_ROWS, SCORE_STORE);
        this.highScores = this.scoreStore.items;
        this.scoreCount = this.scoreStore.count;
        ChoiceMenu m = this.menu;
        m.mainFont = this.largeFont;
        m.smallFont = this.smallFont;
        m.softkeyFont = this.softkeyFont;
        // The menu's colours, its items in display order, its layout and its background image.
        m.setFrames(Palette.colors, Palette.colors.length);
        m.reset(false, false);
        m.addItem(ITEM_NEW_GAME);
        m.addItem(ITEM_HIGH_SCORES);
        m.addItem(ITEM_HELP);
        m.addItem(ITEM_EXIT);
        m.imageX = 4;
        m.imageY = 4;
        m.normalColor = 16777215;
        m.backgroundColor = Config.themeColors[1];
        m.defaultX = GameUtils.screenWidth / 4;
        m.resetAnchors(0);
        m.loadBackground("menu_background.png");
        this.setState(LOGO);
    }

    public final void onKeyPressed(int action, int keyCode) {
        ScreenRenderer r = this.renderer;
        // FIRE and the left soft key both confirm in every state that reads this.
        boolean confirm = action == Canvas.FIRE || action == LEFT_SOFT;
        switch (this.state) {
            case LOGO:
                this.setState(FADE);
                break;
            case INTRO:
                this.setState(MENU);
                break;
            case MENU:
                // Directions and confirm are passed on as the menu's own key codes; other keys do
                // nothing here.
                if (action == Canvas.UP) {
                    this.menu.handleKey(255);
                } else if (action == Canvas.DOWN) {
                    this.menu.handleKey(254);
                } else if (action == Canvas.LEFT) {
                    this.menu.handleKey(250);
                } else if (action == Canvas.RIGHT) {
                    this.menu.handleKey(249);
                } else if (confirm) {
                    this.menu.handleKey(253);
                }
                break;
            case HIGH_SCORES:
                if (confirm || action == RIGHT_SOFT) {
                    this.setState(MENU);
                }
                break;
            case HOLE_TITLE:
                if (confirm) {
                    // With 3 pages, keys on pages 0 and 1 turn the page; on page 2 the hole intro
                    // follows.
                    if (this.scene.textPage < this.scene.wrappedText - 1) {
                        ++this.scene.textPage;
                    } else {
                        this.nextState = LOADING;
                        this.setState(HOLE_INTRO);
                    }
                }
                break;
            case FLYOVER:
                this.setState(PLAY);
                break;
            case PLAY:
                if (action == RIGHT_SOFT) {
                    this.setState(PAUSED);
                } else {
                    this.scene.keyPressed(action);
                }
                break;
            case PAUSED:
                if (action == Canvas.FIRE) {
                    // FIRE cycles the pages; with 3 pages, page 2 wraps to 0.
                    this.scene.textPage = (this.scene.textPage + 1) % this.scene.wrappedText;
                } else if (action == LEFT_SOFT) {
                    this.setState(PLAY);
                } else if (action == RIGHT_SOFT) {
                    // Leaving to the menu releases the renderer's images before the menu is drawn.
                    r.releaseAll();
                    this.setState(MENU);
                }
                break;
            case RESULTS:
                // Keys count only at stage 10 with the bars settled; they start the slide-out and
                // restart its timer.
                if (r.stage == 10 && r.slideSettled) {
                    r.slidingOut = true;
                    r.elapsedTime = 0;
                }
                break;
            case BANNER:
                // Only phases 1 and 4 take keys; each turns the text page, then phase 1 moves to
                // phase 2 and phase 4 opens the completion screen.
                if (r.transitionPhase == 1 || r.transitionPhase == 4) {
                    if (this.scene.textPage < this.scene.wrappedText - 1) {
                        ++this.scene.textPage;
                    } else if (r.transitionPhase == 1) {
                        r.transitionPhase = 2;
                        r.elapsedTime = 0;
                    } else {
                        this.setState(COMPLETION);
                    }
                }
                break;
            case COMPLETION:
                if (this.scene.displayedScore == this.scene.totalScore) {
                    this.endGame();
                }
                break;
            case GAME_OVER:
                this.endGame();
                break;
            case NAME_ENTRY:
                this.enterName(action);
                break;
        }
    }

    public final void onKeyReleased(int action, int keyCode) {
        if (this.state == PLAY) {
            this.scene.keyReleased(action);
        }
    }

    /**
     * After a hole's results: the next hole's title, or the closing banner after the last hole.
     */
    private final void nextHole() {
        // levelNumber counts from 1; with 9 holes, finishing hole 9 leads to the banner.
        if (this.scene.levelNumber < Config.holes.length) {
            ++this.scene.levelNumber;
            this.setState(HOLE_TITLE);
        } else {
            this.setState(BANNER);
        }
    }

    /**
     * The name entry when the total makes the table, else the table.
     */
    private final void endGame() {
        // A probe item holding only the total asks the store where it would rank; -1 means it does
        // not make the table.
        if (this.scoreStore.indexOf(new Item("", this.scene.totalScore)) != -1) {
            this.setState(NAME_ENTRY);
        } else {
            this.renderer.releaseAll();
            this.setState(HIGH_SCORES);
        }
    }

    private final void enterName(int action) {
        int[] indices = this.letterIndices;
        switch (action) {
            case Canvas.UP:
                // UP steps to the next letter, wrapping Z to A; DOWN adds length - 1 so the index
                // stays non-negative, taking A (0) to Z (25).
                indices[this.cursor] = (indices[this.cursor] + 1) % this.letters.length;
                break;
            case Canvas.DOWN:
                indices[this.cursor] = (indices[this.cursor] + this.letters.length - 1) % this.letters.length;
                break;
            case Canvas.LEFT:
                // The cursor stays between 0 and 2.
                if (this.cursor > 0) {
                    --this.cursor;
                }
                break;
            case Canvas.RIGHT:
                if (this.cursor < indices.length - 1) {
                    ++this.cursor;
                }
                break;
            case Canvas.FIRE:
            case LEFT_SOFT:
                // The item is inserted into the in-memory table before the stored copy is
                // replaced.
                this.scoreStore.insert(new Item(this.playerName, this.scene.totalScore));
                this.scoreCount = this.scoreStore.count;
                // The table is written afresh: save appends one record per row.
                try {
                    RecordStore.deleteRecordStore(SCORE_STORE);
                } catch (RecordStoreException e) {
                }
                this.scoreStore.save(SCORE_STORE, true);
                this.renderer.releaseAll();
                this.setState(HIGH_SCORES);
                break;
        }
    }

    public final void onMenuItemSelected(String label, Integer id) {
        switch (id.intValue()) {
            case ITEM_NEW_GAME:
                this.scene.newGame();
                this.setState(HOLE_TITLE);
                break;
            case ITEM_HIGH_SCORES:
                this.setState(HIGH_SCORES);
                break;
            case ITEM_HELP:
                this.promptEnabled = false;
                this.setState(INTRO);
                break;
            case ITEM_EXIT:
                this.midlet.exit();
                break;
        }
    }

    public final void onPause() {
        // Keys held when the game is hidden are never released: the aim marker stops.
        this.scene.keyReleased(Canvas.UP);
        this.scene.keyReleased(Canvas.LEFT);
    }

    public final void onResume() {
        // Timed screens wait their full time again once shown.
        this.stateStart = System.currentTimeMillis();
    }
}
