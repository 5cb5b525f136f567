package canvas;

import common.MainMIDlet;
import common.GameUtils;
import main.App;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen game canvas; runs the main loop and handles input.
 * Input abstraction:
 *   - Key presses and releases are mapped to action codes and forwarded to App.
 *   - Soft-key commands are translated to action codes as well.
 * Threading:
 *   - The loop thread advances the engine and requests repaints.
 *   - Rendering is triggered via Canvas.repaint/serviceRepaints and executed in paint(Graphics).
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    // Host MIDlet and engine
    public App engine;
    private final MainMIDlet midlet;

    // Main loop thread
    private Thread thread;

    // Frame counter
    private int frames;
    /**
     * Time the frame counter was last zeroed; the loop zeroes frames every 2 seconds.
     */
    private long lastResetTime;

    // When set, the frame delay is skipped
    private boolean fastForward;

    // Off-screen buffer for single-buffered devices
    private Image buffer;
    /**
     * Created on the first paint at the screen size of that moment, and again on a paint after the
     * size changed.
     */
    private Graphics bufferGraphics;

    // Soft key commands
    private Command[] commands = null;

    // Pause flag set while the canvas is hidden
    private boolean paused;

    // Constructor: initializes engine and commands
    public GameCanvas(MainMIDlet m) {
        super.setFullScreenMode(true);

        this.midlet = m;
        super.setCommandListener(this);

        GameUtils.init(this);

        this.engine = new App(this.midlet);
        // commandAction reads slots 0 and 1.
        this.commands = new Command[3];
    }

    // Soft key handling: map commands to action codes
    public final void commandAction(Command cmd, Displayable d) {
        // A command matching slot 0's label sends -11 and any other sends -12, the same codes
        // keyPressed gives the soft keys; -99 goes in as the key code.
        if (this.commands[0] != null) {
            if (cmd.getLabel() == this.commands[0].getLabel()) {
                this.engine.onKeyPressed(App.LEFT_SOFT, -99);
                return;
            }
            this.engine.onKeyPressed(App.RIGHT_SOFT, -99);
            return;
        }
        if (this.commands[1] != null) {
            this.engine.onKeyPressed(App.RIGHT_SOFT, -99);
        }
    }

    // Called when visible area changes
    protected final void sizeChanged(int w, int h) {
        GameUtils.screenWidth = w;
        GameUtils.screenHeight = h;
        GameUtils.viewWidth = GameUtils.screenWidth;
        // Width if the screen is portrait and taller than 141, otherwise height: 176x208 gives
        // 176, 128x140 gives 140, 240x120 gives 120.
        GameUtils.shortSide = GameUtils.screenWidth <= GameUtils.screenHeight && GameUtils.screenHeight > 141 ? GameUtils.screenWidth : GameUtils.screenHeight;
    }

    // Lifecycle hooks
    protected final void hideNotify() {
        this.pause();
    }

    protected final void showNotify() {
        this.start();
    }

    public final void start() {
        this.paused = false;
        // Only the first start creates the thread and sets state -1; later calls keep the thread,
        // clear the pause and call onResume.
        if (this.thread == null) {
            this.engine.setState(App.START);
            this.thread = new Thread(this);
            this.thread.start();
            return;
        }
        this.engine.onResume();
    }

    /**
     * Core loop:
     *  - In state 10, advance the game by the elapsed time.
     *  - Call repaint/serviceRepaints to flush render queue.
     *  - Throttle to ~30 FPS unless fast-forwarding.
     */
    public final void run() {
        try {
            Thread current = Thread.currentThread();
            long frameStart = System.currentTimeMillis();
            this.frames = 0;

            // stopThread nulls the field, so the loop ends at its next check, which can be up to
            // 500 ms later when paused.
            while (current == this.thread) {
                if (this.paused) {
                    // While paused the scene is neither updated nor repainted.
                    Thread.sleep(500L);
                } else {
                    long frameBegin = System.currentTimeMillis();

                    // Advance the game, with the time step capped at 100 ms
                    if (this.engine.state == App.PLAY) {
                        // frameStart only moves in state 10, so the first step after another state
                        // covers the whole gap; the cap turns e.g. 3000 ms into 100.
                        long dtMs = System.currentTimeMillis() - frameStart;
                        frameStart = System.currentTimeMillis();
                        long dt = dtMs > 100L ? 100L : dtMs;
                        this.engine.scene.update((int)dt);
                    }

                    // Request render of latest state
                    this.repaint();
                    // serviceRepaints blocks until paint returns, so the next update never
                    // overlaps drawing and paint time counts toward the frame.
                    this.serviceRepaints();

                    // Cooperative yield and frame pacing
                    Thread.yield();
                    long elapsed = System.currentTimeMillis() - frameBegin;
                    // Targets 33 ms per frame, about 30 FPS: a 20 ms frame sleeps 13 ms, a 30 ms
                    // frame (3 ms left, not over 5) sleeps 1 ms. At least 1 ms is always slept so
                    // the event thread gets time.
                    int sleepMs = (int)(33L - elapsed);
                    if (this.fastForward) {
                        sleepMs = 0;
                    }
                    if (sleepMs > 5) {
                        Thread.sleep(sleepMs);
                    } else {
                        Thread.sleep(1L);
                    }

                    // Reset frame counter after 2 seconds
                    if (System.currentTimeMillis() - this.lastResetTime > 2000L) {
                        this.lastResetTime = System.currentTimeMillis();
                        this.frames = 0;
                    }
                    ++this.frames;
                }
            }
        } catch (Throwable t) {
            // ignored; the loop ends
        }
    }

    // Forces an immediate repaint cycle
    public final void redraw() {
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Renders a frame:
     *  - If single-buffered, the engine draws into an off-screen image which is then copied to the screen.
     *  - Otherwise, the engine draws directly into the provided Graphics.
     */
    public final void paint(Graphics g) {
        try {
            Graphics blitTarget = g;

            // Without platform double buffering, drawing goes to an off-screen image copied in one
            // drawImage, so partial frames are not shown.
            if (!this.isDoubleBuffered()) {
                if (this.buffer == null || this.buffer.getWidth() != GameUtils.screenWidth || this.buffer.getHeight() != GameUtils.screenHeight) {
                    this.buffer = Image.createImage(GameUtils.screenWidth, GameUtils.screenHeight);
                    this.bufferGraphics = this.buffer.getGraphics();
                }
                blitTarget = this.bufferGraphics;
            }

            this.engine.paint(blitTarget);

            if (!this.isDoubleBuffered()) {
                g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Throwable t) {
            // Errors from the engine are printed and swallowed so paint keeps being called; that
            // frame may be partly drawn.
            t.printStackTrace();
        }
    }

    // Pause/resume hooks
    public final void pause() {
        this.paused = true;
        this.engine.onPause();
        // Moving state 10 to 9 stops run from advancing the scene; start does not set 10 again
        // itself.
        if (this.engine.state == App.PLAY) {
            this.engine.setState(App.PAUSED);
        }
    }

    // Returns the action code unchanged
    final int correctKey(int mapped) {
        return mapped;
    }

    // Raw key press forwarded to App
    protected final void keyPressed(int keyCode) {
        // Keys are dropped while paused, so nothing reaches the engine while hidden.
        if (this.paused) {
            return;
        }

        int action = 0;
        switch (keyCode) {
            // Soft keys are mapped before getGameAction: -7, -11 and '#' become -12, -6 and '*'
            // become -11, matching commandAction; -13 and -14 pass through.
            case -14:
            case -13:
                action = keyCode;
                break;
            case -11:
            case -7:
            case Canvas.KEY_POUND:
                action = App.RIGHT_SOFT;
                break;
            case -6:
            case Canvas.KEY_STAR:
                action = App.LEFT_SOFT;
                break;
            default:
                action = this.getGameAction(keyCode);
        }

        // Keypad fallback when no game action is mapped: 2, 4, 5, 6, 8 give the values of Canvas
        // UP, LEFT, FIRE, RIGHT, DOWN; other keys stay 0.
        if (action == 0) {
            switch (keyCode) {
                case Canvas.KEY_NUM2:
                    action = Canvas.UP;
                    break;
                case Canvas.KEY_NUM4:
                    action = Canvas.LEFT;
                    break;
                case Canvas.KEY_NUM5:
                    action = Canvas.FIRE;
                    break;
                case Canvas.KEY_NUM6:
                    action = Canvas.RIGHT;
                    break;
                case Canvas.KEY_NUM8:
                    action = Canvas.DOWN;
                    break;
            }
        }

        this.engine.onKeyPressed(this.correctKey(action), keyCode);
    }

    // Raw key release forwarded to App
    protected final void keyReleased(int keyCode) {
        if (this.paused) {
            return;
        }

        // No soft-key mapping on release, so the release code of a soft key, '*' or '#' can differ
        // from its press code.
        int action = this.getGameAction(keyCode);

        if (action == 0) {
            switch (keyCode) {
                case Canvas.KEY_NUM2:
                    action = Canvas.UP;
                    break;
                case Canvas.KEY_NUM4:
                    action = Canvas.LEFT;
                    break;
                case Canvas.KEY_NUM5:
                    action = Canvas.FIRE;
                    break;
                case Canvas.KEY_NUM6:
                    action = Canvas.RIGHT;
                    break;
                case Canvas.KEY_NUM8:
                    action = Canvas.DOWN;
                    break;
            }
        }

        this.engine.onKeyReleased(this.correctKey(action), keyCode);
    }

    // Final stop of loop thread
    public final void stopThread() {
        try {
            // Does not interrupt the thread; run sees the change on its next loop check, and a
            // later start builds a new thread.
            this.thread = null;
        } catch (Throwable t) {
            // ignore
        }
    }
}
