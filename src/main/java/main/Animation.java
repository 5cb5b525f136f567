package main;

/**
 * A run of sprite frames, each shown for frameTime ms; looping or played once.
 */
public final class Animation {
    private short[] frames;
    private int frameTime;
    private boolean loop;

    public Animation(short[] frames, int frameTime, boolean loop) {
        this.frames = frames;
        this.frameTime = frameTime;
        this.loop = loop;
    }

    /**
     * Returns the frame shown ms after the start; -1 past the end of a one-shot animation.
     */
    public final short frameAt(int ms) {
        int index = ms / this.frameTime;
        if (this.loop) {
            index %= this.frames.length;
        } else if (index >= this.frames.length) {
            return -1;
        }
        return this.frames[index];
    }
}
