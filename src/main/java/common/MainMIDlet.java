package common;

import canvas.GameCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the game canvas, shows it and runs it.
 */
public final class MainMIDlet extends MIDlet {
    /**
     * The running MIDlet, whose display Screen uses.
     */
    public static MainMIDlet instance;

    private GameCanvas canvas;

    public MainMIDlet() {
        instance = this;
    }

    protected final void startApp() {
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
        this.canvas.start();
    }

    protected final void pauseApp() {
        this.canvas.pause();
    }

    protected final void destroyApp(boolean unconditional) {
        this.canvas.stopThread();
    }

    /**
     * Ends the game: stops the loop and tells the phone the MIDlet is done.
     */
    public final void exit() {
        this.destroyApp(true);
        this.notifyDestroyed();
    }
}
