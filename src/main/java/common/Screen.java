/*
 * Draws one line of black text on a white canvas shown on the running MIDlet's display.
 * setVisible(true) remembers the displayable that was current and shows this screen;
 * setVisible(false) puts that one back and forgets it.
 */
package common;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A plain text screen on the running MIDlet's display; it hands the display back to what was
 * shown before it when hidden.
 */
public final class Screen extends Canvas {
    private String text = "";
    private int textX;
    private int textY;
    private Displayable previous;

    public final void showText(int x, int y, String text) {
        this.textX = x;
        this.textY = y;
        this.text = text;
        this.refresh();
    }

    public final void refresh() {
        this.repaint();
    }

    public final void setVisible(boolean visible) {
        Display display = Display.getDisplay(MainMIDlet.instance);
        if (visible) {
            // Without this check, showing the screen while it is already current would remember
            // the screen itself, so hiding it would bring nothing back.
            if (display.getCurrent() != this) {
                this.previous = display.getCurrent();
                display.setCurrent(this);
            }
        } else if (this.previous != null) {
            display.setCurrent(this.previous);
            this.previous = null;
        }
    }

    public final void show() {
        this.setVisible(true);
    }

    protected final void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(0);
        g.setFont(Font.getDefaultFont());
        g.drawString(this.text, this.textX, this.textY, Graphics.TOP | Graphics.LEFT);
    }
}
