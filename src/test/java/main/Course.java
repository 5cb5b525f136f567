package main;

import javax.microedition.lcdui.Canvas;

import canvas.Phone;

/**
 * Takes the running game from its start to the menu and onto a hole, and putts with the keys as
 * a player would, updating the scene in 17 ms steps.
 */
final class Course {
    static App app;

    static void startToMenu() throws Exception {
        Phone.start();
        app = Phone.app;
        app.setState(App.START);
        Phone.frame();
        Phone.key(Phone.code(Canvas.FIRE));
        Phone.framesUntil(App.INTRO, 200);
        Phone.key(Phone.code(Canvas.FIRE));
    }

    /** From the menu: a new game, played from hole number on; returns in state 10. */
    static void playFrom(int number) {
        app.menu.selected = 0;
        Phone.key(Phone.code(Canvas.FIRE));
        app.scene.levelNumber = number;
        Phone.fireUntilLeaving(App.HOLE_TITLE, 20);
        Phone.framesUntil(App.PLAY, 200);
        Phone.frames(8);
    }

    /** Moves the aim marker to (x, y) with the direction keys, putts and rolls until the ball stops. */
    static void putt(int x, int y) {
        Game game = app.scene;
        steer(Canvas.RIGHT, Canvas.LEFT, x - game.aimX);
        steer(Canvas.DOWN, Canvas.UP, y - game.aimY);
        Phone.key(Phone.code(Canvas.FIRE));
        for (int i = 0; i < 2000 && app.state == App.PLAY && game.mode == 2; i++) {
            game.update(17);
        }
    }

    private static void steer(int more, int less, int distance) {
        if (distance == 0) {
            return;
        }
        int key = Phone.code(distance > 0 ? more : less);
        Phone.press(key);
        for (int i = 0; i < Math.abs(distance); i++) {
            app.scene.update(17);
        }
        Phone.release(key);
    }

    /** Putts at the hole, hard, until it is holed. */
    static void sink() {
        for (int i = 0; i < 10 && app.state == App.PLAY; i++) {
            Level l = app.scene.level;
            int dx = l.holeX - l.player.posX;
            int dy = l.holeY - l.player.posY;
            int most = Math.max(Math.abs(dx), Math.abs(dy));
            putt(dx * Config.aimMax / most, dy * Config.aimMax / most);
        }
    }
}
