/*
 * Holds one image and an optional table of frame rectangles inside it, so the image can be drawn
 * whole with draw or one frame at a time with drawFrame.
 */
package common;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    public Image image;

    public final int getFrameWidth(int index) {
        Sprite.FrameRect rects = this.frames.get(index);
        return rects.width;
    }
    public final int getFrameHeight(int index) {
        Sprite.FrameRect rects = this.frames.get(index);
        return rects.height;
    }

    /**
     * Places the frame's anchor at (x, y) and shifts the whole image so the frame's region lands
     * there. Example: offsetX 32, width 16, anchorX 8 at x 100 gives frame left 92 and image left
     * 60, so image columns 32 to 47 show at 92 to 107, and useClipping hides the rest. The
     * caller's clip is restored either way.
     */
    public final void drawFrame(Graphics g, int x, int y, int index, boolean useClipping) {
        FrameRect dst = null;
        int frameX = 0;
        int frameY = 0;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        dst = this.frames.get(index);
        frameX = x - dst.anchorX;
        frameY = y - dst.anchorY;
        if (useClipping) {
            g.setClip(frameX, frameY, this.frames.get(index).width, this.frames.get(index).height);
        }
        g.drawImage(this.image, frameX - dst.offsetX, frameY - dst.offsetY, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public final void draw(Graphics g, int x, int y) {
        g.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public FrameTable frames;

    /**
     * Prefixes '/' so the name is read as a resource path from the root, and any failure returns
     * null. With frameCount 0, frames stays null, so the frame methods work only after a positive
     * count and a set call for each index read.
     */
    public static final Sprite load(String name, int frameCount) {
        Sprite sprite = new Sprite();
        try {
            sprite.image = Image.createImage('/' + name);
        } catch (Exception e) {
            return null;
        }
        if (frameCount > 0) {
            sprite.frames = new Sprite.FrameTable(frameCount);
        }

        return sprite;
    }

    public static final class FrameRect {

        public int offsetX;
        public int offsetY;
        public int width;
        public int height;
        public int anchorX;
        public int anchorY;

        FrameRect(int offsetX, int offsetY, int width, int height, int anchorX, int anchorY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.width = width;
            this.height = height;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }

    public static final class FrameTable {

        public Sprite.FrameRect[] rects;

        public Sprite.FrameRect get(int frameIndex) {
            return this.rects[frameIndex];
        }

        public final void set(int offsetX, int offsetY, int frameWidth, int frameHeight, int anchorX, int anchorY, int index) {
            this.rects[index] = new Sprite.FrameRect(offsetX, offsetY, frameWidth, frameHeight, anchorX, anchorY);
        }

        FrameTable(int frameCount) {
            this.rects = new Sprite.FrameRect[frameCount];
        }
    }
}
