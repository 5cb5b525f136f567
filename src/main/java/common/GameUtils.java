package common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Screen sizes, texts, shadowed and wrapped text drawing and the random source shared by all
 * screens.
 */
public final class GameUtils {
    /**
     * Height of the HUD panel drawn under the view; hud.png has this height.
     */
    public static final int HUD_HEIGHT = 24;

    public static int screenWidth;
    public static int screenHeight;
    public static int viewWidth;
    public static int viewHeight;
    public static int shortSide;
    public static int rightEdge;

    // Line N of texts.txt is text id N.
    private static String[] texts;

    // Lines kept by wrapText, shown a page at a time by drawWrapped.
    private static final Vector wrapped = new Vector();
    private static int linesPerPage = 1;
    private static int lineHeight;

    private static Random random = new Random();

    public static final void init(Canvas canvas) {
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        viewWidth = screenWidth;
        rightEdge = screenWidth;
        // Screens 141 px tall or less have no HUD panel, so the view takes the whole height.
        viewHeight = screenHeight > 141 ? screenHeight - HUD_HEIGHT : screenHeight;
        shortSide = screenWidth <= screenHeight && screenHeight > 141 ? screenWidth : screenHeight;
    }

    public static final String getText(int id) {
        if (texts == null) {
            loadTexts();
        }
        return texts[id];
    }

    private static final void loadTexts() {
        Vector lines = new Vector();
        try {
            InputStream in = GameUtils.class.getResourceAsStream("/texts.txt");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            String all = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            int end;
            while ((end = all.indexOf('\n', start)) != -1) {
                lines.addElement(all.substring(start, end));
                start = end + 1;
            }
            lines.addElement(all.substring(start));
        } catch (Exception e) {
            // Without the resource every text is empty.
        }
        texts = new String[lines.size()];
        lines.copyInto(texts);
    }

    /**
     * Draws the text in color over a copy in shadowColor one pixel down and right.
     */
    public static final void drawText(Graphics g, String text, int x, int y, int color, int shadowColor, int anchor) {
        g.setColor(shadowColor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Splits text from index start into lines no wider than width, keeps them and returns how
     * many pages of pageHeight they fill.
     */
    public static final int wrapText(String text, int width, int pageHeight, Font font, int start) {
        resetWrap();
        lineHeight = font.getHeight();
        linesPerPage = Math.max(1, pageHeight / lineHeight);
        StringBuffer line = new StringBuffer();
        int i = start;
        while (i < text.length()) {
            int end = text.indexOf(' ', i);
            if (end == -1) {
                end = text.length();
            }
            String word = text.substring(i, end);
            if (line.length() > 0 && font.stringWidth(line.toString() + ' ' + word) > width) {
                wrapped.addElement(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
            i = end + 1;
        }
        if (line.length() > 0) {
            wrapped.addElement(line.toString());
        }
        return (wrapped.size() + linesPerPage - 1) / linesPerPage;
    }

    /**
     * Draws the lines of one page of the wrapped text, one under another from y.
     */
    public static final void drawWrapped(Graphics g, int page, int x, int y, int color, int shadowColor, int anchor) {
        int first = page * linesPerPage;
        for (int i = first; i < first + linesPerPage && i < wrapped.size(); i++) {
            drawText(g, (String) wrapped.elementAt(i), x, y + (i - first) * lineHeight, color, shadowColor, anchor);
        }
    }

    public static final void resetWrap() {
        wrapped.removeAllElements();
    }

    public static final void seedRandom(int seed) {
        random = new Random(seed);
    }

    /**
     * Returns a number from 0 to bound - 1.
     */
    public static final int random(int bound) {
        return random.nextInt(bound);
    }
}
