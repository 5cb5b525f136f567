/*
 * Draws and drives a vertical text menu. Each entry shows the text GameUtils.getText returns for
 * its id, optionally followed by a value with < and > markers. The rows sit over a background
 * image or fill colour, with an optional overlay image or label above them and softkey texts in
 * the bottom corners. drawAll paints a frame through drawItems and computeListTop, which centre
 * the rows vertically. handleKey moves the selection, changes the selected value or reports a
 * confirm to App.onMenuItemSelected. Fonts and setFrames must be supplied before drawing, and
 * reset must give selected a valid index before keys or value reads.
 */
package common;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import main.App;

public final class ChoiceMenu {
    private App engine;

    /**
     * Holds Entry objects in display order; selected is an index into this list.
     */
    public Vector items;
    /**
     * Index of the highlighted entry; handleKey keeps it within 0 to size minus 1 and does not
     * wrap.
     */
    public int selected;
    /**
     * When true drawBackground paints nothing, so the rows are drawn over whatever the Graphics
     * already holds.
     */
    private boolean blank;
    private Sprite background;
    /**
     * Loads only while no background is held, so a later call with another name has no effect
     * until releaseImages clears it. If loading fails Sprite.load gives null and the
     * backgroundColor fill is used instead.
     */
    public final void loadBackground(String imageName) {
        if (this.background == null) {
            this.background = Sprite.load(imageName, 0);
        }
    }
    private Sprite overlay;
    /**
     * Follows the same load-once rule as loadBackground; the overlay's height also becomes the
     * line height used to place the list.
     */
    public final void loadOverlay(String imageName) {
        if (overlay == null) {
            this.overlay = Sprite.load(imageName, 0);
        }
    }
    /**
     * Drops both image references so the next load calls read the files again; System.gc only
     * requests a collection.
     */
    public final void releaseImages() {
        this.background = null;
        this.overlay = null;
        System.gc();
    }
    private int[] frameImages;
    private int frameCount;
    /**
     * The values become the text colour of the selected row, one per drawn frame; only the first
     * count ids are copied, so frameIds must hold at least count values.
     */
    public final void setFrames(int[] frameIds, int count) {
        frameImages = new int[count];
        this.frameCount = count;
        for (int i = 0; i < count; i++) {
            frameImages[i] = frameIds[i];
        }
    }
    /**
     * Position in frameImages and its direction of travel; drawItems steps them once for each
     * frame in which the selected row is drawn.
     */
    private int frameIndex;
    private boolean frameForward;
    public int startY;
    /**
     * When set, the selected row is never drawn above imageY plus one main-font height, even when
     * yOffset lifts it.
     */
    private boolean pinned;
    public int itemSpacing;
    public boolean extraSpacing;
    public int bottomOffset;
    public String leftText;
    public String rightText;
    private boolean hasLeftText;
    private boolean hasRightText;
    public int softkeyColor;
    public int softkeyShadowColor;
    public int rightMargin = 1;
    public int leftMargin = 1;
    public int defaultX;
    /**
     * These are the x position and anchor for rows and for the label. The constructor copies
     * defaultX while it still holds 0, so a later defaultX takes effect only after resetAnchors.
     */
    private int textX;
    private int originX;
    private int textAnchor;
    private int labelAnchor;
    public Font mainFont;
    public Font smallFont;
    public Font softkeyFont;
    public String label;
    public int labelColor;
    public int labelShadowColor;
    public boolean showLabel;
    public boolean showImage;
    public int normalColor;
    public int backgroundColor;
    public int itemShadowColor;
    /**
     * Chooses the sign of the yOffset shift for the overlay or label: subtracted when true, added
     * when false.
     */
    public boolean placeBelow;
    private char[] charBuf;
    public final void setBlank(boolean value) {
        this.blank = value;
    }
    /**
     * Puts the label and row anchors back to their defaults and copies the current defaultX into
     * both x positions.
     */
    public final void resetAnchors(int highlightMode) {
        this.labelAnchor = 36;
        this.textAnchor = Graphics.BOTTOM | Graphics.LEFT;
        this.textX = this.originX = this.defaultX;
    }
    /**
     * Returns the overlay image's height when one is loaded, else the main font height;
     * computeListTop uses it to start the list below the image area.
     */
    public final int getLineHeight() {
        if (this.overlay != null) {
            return this.overlay.image.getHeight();
        }
        return this.mainFont.getHeight();
    }
    /**
     * The has flags, not the text, decide whether drawAll paints a softkey label, so an empty
     * string set here still counts as present.
     */
    public final void setLeftText(String text) {
        this.leftText = text;
        this.hasLeftText = true;
    }
    public final void setRightText(String text) {
        this.rightText = text;
        this.hasRightText = true;
    }
    /**
     * Empties both softkey texts and also hides them.
     */
    public final void clearTexts() {
        this.leftText = "";
        this.rightText = "";
        this.hasLeftText =
                this.hasRightText = false;
    }
    /**
     * Adds a plain entry whose current, min and max are all 0. No value markers are drawn for it,
     * and the value keys leave it unchanged.
     */
    public final void addItem(int value) {
        this.items.addElement(new Entry(value, (short)0, (short)0, (short)0, true));
    }
    /**
     * Adds a ranged entry that starts at its max; label1 and label2 are not stored. Example: min
     * 1, max 5 gives current 5, drawn as 4 with only the < marker because current is not below
     * max.
     */
    public final void addItemRanged(int value, short min, short max, boolean flag, String label1, String label2) {
        this.items.addElement(new Entry(value, max, min, max, flag));
    }
    /**
     * Empties the list and returns the flags, softkey texts and three-character buffer to their
     * defaults. Fonts, colours, images and frame colours are kept.
     */
    public final void reset(boolean flag1, boolean flag2) {
        this.items.removeAllElements();
        this.extraSpacing = false;
        this.showImage = false;
        this.showLabel = false;
        this.clearTexts();
        this.resetCharBuf();
        this.blank = false;
        this.pinned = false;
        this.placeBelow = true;
        // The constructor leaves selected at -1; getSelectedValue, setSelectedId and handleKey
        // need a valid index, which 0 is once an item exists.
        this.selected = 0;
    }
    /**
     * Needs a valid selected index; on an empty list elementAt throws.
     */
    public final short getSelectedValue() {
        Entry item = (Entry) this.items.elementAt(this.selected);
        return item.current;
    }
    /**
     * Checks in order: nothing when blank, else the background sprite at the origin, else a
     * full-screen fill.
     */
    private final void drawBackground(Graphics g) {
        if (this.blank) {
            return;
        }
        if (this.background != null) {
            this.background.draw(g, 0, 0);
            return;
        }
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
    }
    /**
     * Saves the clip and font, draws with the clip widened to the whole screen, then restores both
     * so the caller's Graphics state is unchanged. Softkey texts are raised by bottomOffset,
     * left-aligned at leftMargin and right-aligned at screenWidth minus rightMargin.
     */
    public final void drawAll(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        Font savedFont = g.getFont();
        g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        // A yOffset of 0 keeps every row and the header in place.
        this.drawItems(g, 0);
        g.setFont(this.softkeyFont);
        if (this.hasLeftText) {
            GameUtils.drawText(g, this.leftText, this.leftMargin, GameUtils.screenHeight - this.bottomOffset, this.softkeyColor, this.softkeyShadowColor, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (this.hasRightText) {
            GameUtils.drawText(g, this.rightText, GameUtils.screenWidth - this.rightMargin, GameUtils.screenHeight - this.bottomOffset, this.softkeyColor, this.softkeyShadowColor, Graphics.BOTTOM | Graphics.RIGHT);
        }
        g.setClip(clipX, clipY, clipW, clipH);
        g.setFont(savedFont);
    }
    /**
     * Returns the reference y for the first row. available is measured before the label and
     * spacing adjustments, so those shift the list without changing the centring gap. Example:
     * screen 200 high, imageY 20, no overlay, font 20 high, four items, neither flag: yTop 40,
     * available 160, totalHeight 5 x 17 = 85, gap 37, result 77. When the rows need more than
     * available, gap goes negative and the list moves up.
     */
    private final int computeListTop() {
        int yTop = this.imageY + this.getLineHeight();
        int available = GameUtils.screenHeight - yTop;
        int totalHeight = (this.items.size() + 1) * (this.mainFont.getHeight() - 3);
        int yOffset = 0;
        if (this.showLabel) {
            yOffset = this.mainFont.getHeight();
            yTop -= yOffset;
        }
        if (this.extraSpacing) {
            yOffset = this.mainFont.getHeight() * 3 >> 1;
            yTop += yOffset;
        }
        int gap = (available - totalHeight) / 2;
        yTop += gap;
        return yTop;
    }
    /**
     * yOffset splits the list around the selection: rows up to the selected one move up by it and
     * later rows move down. Each row's y is one main-font height minus 3 below the previous
     * reference, and each row adds itemSpacing for the next. Continuing the example with 77, font
     * 20 and spacing 0, the rows land at 94, 111, 128 and 145 before startY.
     */
    private final void drawItems(Graphics g, int yOffset) {
        int yTop = 0;
        int selectedFontHeight = 0;
        this.drawBackground(g);
        g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        if (this.showImage) {
            if (this.overlay != null) {
                if (this.placeBelow) {
                    this.overlay.draw(g, this.imageX, this.imageY - yOffset);
                } else {
                    this.overlay.draw(g, this.imageX, this.imageY + yOffset);
                }
            }
        } else if (this.showLabel) {
            g.setFont(this.mainFont);
            if (this.placeBelow) {
                GameUtils.drawText(g, this.label, this.originX, this.imageY + this.mainFont.getHeight() - yOffset, this.labelColor, this.labelShadowColor, this.labelAnchor);
            } else {
                GameUtils.drawText(g, this.label, this.originX, this.imageY + this.mainFont.getHeight() + yOffset, this.labelColor, this.labelShadowColor, this.labelAnchor);
            }
        }
        // The row pitch uses the main font for every row, even those drawn in smallFont.
        selectedFontHeight = this.mainFont.getHeight();
        yTop = this.computeListTop();
        yTop += this.startY;
        for (int i = 0; i < this.items.size(); i++) {
            int lineTop = yTop + (selectedFontHeight - 3);
            int color;
            int itemY;
            if (this.selected == i) {
                g.setFont(this.mainFont);
                // Cycles back and forth over the colour table. With three colours the selected row
                // shows indices 0, 0, 1, 2, 2, 1, 0, 0, 1 and so on, because each end repeats once
                // when the direction flips. Needs setFrames with a count of at least one.
                color = this.frameImages[this.frameIndex];
                if (this.frameForward) {
                    ++this.frameIndex;
                } else {
                    --this.frameIndex;
                }
                if (this.frameIndex == this.frameCount) {
                    --this.frameIndex;
                    this.frameForward = false;
                } else if (this.frameIndex < 0) {
                    ++this.frameIndex;
                    this.frameForward = true;
                }
            } else {
                color = this.normalColor;
                g.setFont(this.smallFont);
            }
            if (i <= this.selected) {
                itemY = lineTop - yOffset;
                if (this.pinned && i == this.selected && itemY < this.imageY + this.mainFont.getHeight()) {
                    itemY = this.imageY + this.mainFont.getHeight();
                }
            } else {
                itemY = lineTop + yOffset;
            }
            Entry item = (Entry) this.items.elementAt(i);
            String str = GameUtils.getText(item.id);
            GameUtils.drawText(g, str, this.textX, itemY, color, this.itemShadowColor, this.textAnchor);
            // Value markers appear only for entries with a non-zero max, and the number shown is
            // current minus 1. With text width w and marker width a, < goes at w + a, the number
            // is centred at w + 3a and > goes at w + 4a, all from textX.
            if (item.max != 0) {
                int arrowW = this.mainFont.charWidth('<');
                int offsetX = this.mainFont.stringWidth(str) + arrowW;
                if (item.current > item.min) {
                    GameUtils.drawText(g, "<", this.textX + offsetX, itemY, color, this.itemShadowColor, Graphics.BOTTOM | Graphics.LEFT);
                }
                offsetX += arrowW * 2;
                GameUtils.drawText(g, Integer.toString(item.current - 1), this.textX + offsetX, itemY, color, this.itemShadowColor, Graphics.BOTTOM | Graphics.HCENTER);
                offsetX += arrowW;
                if (item.current < item.max) {
                    GameUtils.drawText(g, ">", this.textX + offsetX, itemY, color, this.itemShadowColor, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            yTop = lineTop + this.itemSpacing;
        }
    }
    /**
     * Codes 255 and 254 stop at the first and last entries; 250, 249 and 253 need a non-empty list
     * and a valid selected index. Other codes do nothing.
     */
    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case 250: { // decrease value
                Entry item = (Entry) this.items.elementAt(this.selected);
                // Keeps current at or above min, just as 249 keeps it at or below max.
                if (item.current - 1 >= item.min) {
                    --item.current;
                }
                break;
            }
            case 249: { // increase value
                Entry item = (Entry) this.items.elementAt(this.selected);
                if (item.current < item.max) {
                    ++item.current;
                }
                break;
            }
            case 253: { // confirm
                Entry item = (Entry) this.items.elementAt(this.selected);
                // Reports the menu's label string together with the selected entry's id.
                this.engine.onMenuItemSelected(this.label, new Integer(item.id));
                break;
            }
            case 255: { // previous item
                if (this.selected > 0) {
                    --this.selected;
                }
                break;
            }
            case 254: { // next item
                if (this.selected < this.items.size() - 1) {
                    ++this.selected;
                }
            }
        }
    }
    /**
     * Replaces the id of the selected entry, which changes both the text drawn for it and the id
     * reported on confirm.
     */
    public final void setSelectedId(int value) {
        Entry item = (Entry) this.items.elementAt(this.selected);
        item.id = value;
    }
    /**
     * Fills the three slots with 'A'; this relies on the constructor creating charBuf with length
     * 3.
     */
    private final void resetCharBuf() {
        for (int i = 0; i < 3; i++) {
            this.charBuf[i] = 'A';
        }
    }
    /**
     * One menu row: id picks the text and is reported on confirm; min, max and current form the
     * optional value range.
     */
    private static final class Entry {
        public int id;
        public short max;
        public short min;
        public short current;
        public boolean flag;


        /**
         * The max argument comes before min here, unlike the field order.
         */
        Entry(int value, short defaultMax, short min, short current, boolean flag) {
            this.id = value;
            this.max = defaultMax;
            this.min = min;
            this.current = current;
            this.flag = flag;
        }
    }
    public int imageX;
    public int imageY;
    /**
     * Fonts and frame colours stay null until the caller sets them, and drawing needs both.
     */
    public ChoiceMenu(App app) {
        this.extraSpacing = false;
        this.engine = app;
        this.items = new Vector();
        this.charBuf = new char[3];
        this.selected = -1;
        this.blank = false;
        this.labelAnchor = this.textAnchor = Graphics.BOTTOM | Graphics.LEFT;
        this.textX = this.originX = this.defaultX;
    }
}
