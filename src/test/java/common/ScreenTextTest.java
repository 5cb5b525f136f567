/*
 * Checks the shared text helpers against the running game: texts fetched by id, word wrapping into
 * lines and pages, drawing one page, and a ScreenManager screen taking the display and handing it
 * back. Drawing is checked by painting into off-screen images and looking for black pixels on
 * white.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import canvas.Phone;

public class ScreenTextTest {
    @BeforeClass
    public static void startTheGame() throws Exception {
        // Phone.start returns at once after its first call in this JVM, so every test class shares
        // one running game and display.
        Phone.start();
    }

    @Test
    public void textsComeByIdFromTheResource() {
        assertEquals("Continue", GameUtils.getText(183));
        assertEquals("Quit", GameUtils.getText(184));
    }

    @Test
    public void wrappingSplitsIntoLinesThatFitAndPagesOfThem() {
        Font font = Font.getDefaultFont();
        String text = "ab ab ab ab ab ab ab ab ab ab";
        int width = font.stringWidth("ab ab") + 1;
        // Two lines a page: 5 lines of two words make 3 pages; from the fifth word, 2 pages.
        int pages = GameUtils.wrapText(text, width, font.getHeight() * 2, font, 0);
        assertEquals(3, pages);
        Image image = Image.createImage(width + 2, font.getHeight() * 3);
        Graphics g = image.getGraphics();
        // Plain white, so any black pixel found later is ink from the drawn text.
        g.setColor(16777215);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        // Draws from the wrapping just computed; page 2 counts from 0 and so is the last of its 3
        // pages.
        GameUtils.drawWrapped(g, 2, 0, 0, 0, 0, 20);
        // The last page holds one line only: nothing is drawn on the second line's place.
        assertTrue(inked(image, 0, font.getHeight()));
        assertEquals(false, inked(image, font.getHeight() + 2, font.getHeight() * 2));
        assertEquals(2, GameUtils.wrapText(text, width, font.getHeight() * 2, font, 12));
    }

    @Test
    public void screenManagerShowsItsTextOnTheDisplay() throws InterruptedException {
        Display display = Display.getDisplay(MainMIDlet.instance);
        ScreenManager manager = new ScreenManager();
        manager.showText(3, 20, "Hello");
        manager.show();
        waitFor(display, Screen.class);
        Screen screen = (Screen) display.getCurrent();
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        // A new mutable MIDP image starts all white, so the screen's text is the only black it can
        // hold.
        screen.paint(image.getGraphics());
        assertTrue(inked(image, 0, Font.getDefaultFont().getHeight()));
        manager.setVisible(false);
        // Hands the display back to the game canvas, which Phone keeps driving for the other tests
        // in this JVM.
        waitFor(display, Phone.canvas.getClass());
    }

    /** The display changes on the emulator's event thread. */
    private static void waitFor(Display display, Class shown) throws InterruptedException {
        // Polls every 20 ms for at most 100 tries, about two seconds, because the switch happens
        // on another thread.
        for (int i = 0; i < 100 && !shown.isInstance(display.getCurrent()); i++) {
            Thread.sleep(20);
        }
        assertTrue(shown.isInstance(display.getCurrent()));
    }

    /** Whether any pixel between rows top and bottom is black. */
    private static boolean inked(Image image, int top, int bottom) {
        int[] row = new int[image.getWidth()];
        for (int y = top; y < bottom; y++) {
            image.getRGB(row, 0, row.length, 0, y, row.length, 1);
            for (int x = 0; x < row.length; x++) {
                // getRGB gives ARGB; masking off the alpha byte leaves 0 only for pure black.
                if ((row[x] & 0xFFFFFF) == 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
