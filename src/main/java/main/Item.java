package main;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A high-score entry (name and score), and also a thing on the course: the ball, the actor or a
 * bonus.
 */
public final class Item {
    private String name;
    private int score;

    // On the course: position and velocity in pixels; the ball's velocity is in thousandths of a
    // pixel per second.
    public int posX;
    public int posY;
    public int velX;
    public int velY;
    // The actor: 1 once the ball is holed. A bonus: 1 once taken.
    public int state;
    public int targetX;
    public int direction;
    public int lastDirection;
    public int speed;
    public int animTime;
    public short frame;
    // The ball: balls left and bonuses taken on this hole.
    public int ammo;
    public int bonusItems;

    public Item() {
        this.name = "";
    }

    public Item(String name, int score) {
        this.name = name;
        this.score = score;
    }

    public final String getName() {
        return this.name;
    }

    public final int getScore() {
        return this.score;
    }

    /**
     * Higher scores come first.
     */
    public final boolean comesBefore(Item other) {
        return this.score > other.score;
    }

    public final void write(DataOutputStream out) {
        try {
            out.writeUTF(this.name);
            out.writeInt(this.score);
        } catch (IOException e) {
        }
    }

    public final void read(DataInputStream in) throws IOException {
        this.name = in.readUTF();
        this.score = in.readInt();
    }

    public final Item create() {
        return new Item();
    }
}
