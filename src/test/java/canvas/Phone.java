package canvas;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import common.GameUtils;
import main.App;

/**
 * Starts the game in MicroEmulator's headless runner once per JVM, stops its loop and drives it
 * by hand: keys into GameCanvas, frames through GameCanvas.paint, and the scene's update as the
 * loop calls it in state 10. Each frame counts 80 ms on the renderer's clock.
 */
public final class Phone {
    public static GameCanvas canvas;
    public static App app;
    private static Image screen;

    public static void start() throws Exception {
        if (canvas != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[]{"--appclassloader", "system", "common.MainMIDlet"});
        while (!(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas)) {
            Thread.sleep(20);
        }
        canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        // The loop ends when its thread is no longer the canvas's; start() then only resumes.
        Field thread = GameCanvas.class.getDeclaredField("thread");
        thread.setAccessible(true);
        while (thread.get(canvas) == null || canvas.engine.state == App.START) {
            Thread.sleep(20);
        }
        Thread loop = (Thread) thread.get(canvas);
        thread.set(canvas, new Thread());
        loop.join();
        // Paints the emulator itself asked for at the start run out on its event thread.
        Thread.sleep(500);
        app = canvas.engine;
        screen = Image.createImage(GameUtils.screenWidth, GameUtils.screenHeight);
    }

    public static void frame() {
        app.renderer.currentTime = System.currentTimeMillis() - 80;
        canvas.paint(screen.getGraphics());
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** A key pressed and released, by its key code; code gives a game action's. */
    public static void key(int keyCode) {
        press(keyCode);
        release(keyCode);
    }

    public static void press(int keyCode) {
        canvas.keyPressed(keyCode);
    }

    public static void release(int keyCode) {
        canvas.keyReleased(keyCode);
    }

    public static int code(int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    /** Presses FIRE until the state changes, painting a frame after each press; at most n presses. */
    public static void fireUntilLeaving(int state, int n) {
        for (int i = 0; i < n && app.state == state; i++) {
            key(code(Canvas.FIRE));
            frame();
        }
    }

    /** Frames until the state is reached; at most n frames. */
    public static void framesUntil(int state, int n) {
        for (int i = 0; i < n && app.state != state; i++) {
            frame();
        }
    }
}
