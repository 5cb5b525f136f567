/*
 * Selects the last of the menu's four items with three DOWN presses and confirms it; 300 ms later
 * the emulator no longer runs the game's MIDlet.
 */
package main;

import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import canvas.Phone;
import common.MainMIDlet;

/** Its own class: exit ends the MIDlet this JVM's emulator runs. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Course.startToMenu();
        for (int i = 0; i < 3; i++) {
            Phone.key(Phone.code(Canvas.DOWN));
        }
        Phone.key(Phone.code(Canvas.FIRE));
        Thread.sleep(300);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet);
    }
}
