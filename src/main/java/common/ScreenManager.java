/*
 * Wraps a single Screen made at construction and forwards calls to it; only showText catches
 * exceptions, dropping any the screen throws.
 */
package common;

public final class ScreenManager {

    private Screen screen;

    public final void showText(int index, int y, String message) {
        try {
            this.screen.showText(0, 0, message);
        } catch (Exception e) {
        }
    }

    public final void refresh() {
        this.screen.refresh();
    }

    public final void setVisible(boolean visible) {
        this.screen.setVisible(visible);
    }

    public final void show() {
        this.screen.show();
    }

    public ScreenManager() {
        this.screen = new Screen();
    }
}
