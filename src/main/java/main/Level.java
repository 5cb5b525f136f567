package main;

import common.Sprite;

/**
 * One hole: its course, the ball (player), the actor standing by the hole, the bonuses, the
 * sprites and the camera.
 */
public final class Level {
    public boolean loaded;
    public Item player;
    public Item actor;
    public Item[] bonuses;
    public Sprite[] sprites;
    public Sprite hudPanel;
    public Animation[][] animations;
    // The camera is the centre of the view; viewX and viewY are its top left on the course.
    public int cameraX;
    public int cameraY;
    public int viewX;
    public int viewY;
    public int viewWidth;
    public int strokeLimit;
    public boolean noLimit;
    public int courseWidth;
    public int courseHeight;
    public int teeX;
    public int teeY;
    public int holeX;
    public int holeY;

    /**
     * A new game's level: the ball with all its balls; load sets up each hole.
     */
    public Level() {
        this.player = new Item();
        this.player.ammo = Config.balls;
    }

    /**
     * Sets up hole number (1 to 9) from the hole table; the ball keeps its balls.
     */
    public final void load(int number) {
        short[] row = Config.holes[number - 1];
        this.strokeLimit = row[0];
        this.noLimit = this.strokeLimit == 0;
        this.courseWidth = row[1];
        this.courseHeight = row[2];
        this.teeX = row[3];
        this.teeY = row[4];
        this.holeX = row[5];
        this.holeY = row[6];
        // The actor stands just behind the hole.
        this.actor = new Item();
        this.actor.posX = this.holeX;
        this.actor.posY = this.holeY - Config.frameSize;
        this.actor.targetX = row[7];
        this.actor.frame = Config.standFrame;
        int count = 0;
        while (count < 3 && row[8 + count * 2] != 0) {
            ++count;
        }
        this.bonuses = new Item[count];
        for (int i = 0; i < count; i++) {
            this.bonuses[i] = new Item();
            this.bonuses[i].posX = row[8 + i * 2];
            this.bonuses[i].posY = row[9 + i * 2];
        }
        if (this.sprites == null) {
            this.loadGraphics();
        }
        this.loaded = true;
    }

    private final void loadGraphics() {
        this.hudPanel = Sprite.load("hud.png", 0);
        Sprite sheet = Sprite.load("sprites.png", Config.frameCount);
        for (int i = 0; i < Config.frameCount; i++) {
            sheet.frames.set(i % Config.frameColumns * Config.frameSize, i / Config.frameColumns * Config.frameSize, Config.frameSize, Config.frameSize, Config.frameSize / 2, Config.frameSize / 2, i);
        }
        this.sprites = new Sprite[Config.ballSprite + 1];
        this.sprites[Config.actorSprite] = sheet;
        this.sprites[Config.bonusSprite] = sheet;
        this.sprites[Config.ballSprite] = sheet;
        this.animations = new Animation[2][5];
        for (int i = 0; i < 4; i++) {
            this.animations[0][i] = new Animation(Config.walkFrames[i], Config.frameTime, true);
        }
        this.animations[1][0] = this.animations[0][1];
        this.animations[1][1] = this.animations[0][3];
        this.animations[1][4] = new Animation(Config.cheerFrames, Config.frameTime, false);
    }

    public final void releaseGraphics() {
        this.loaded = false;
        this.sprites = null;
        this.hudPanel = null;
    }

    public final void releaseData() {
        this.loaded = false;
        this.player = null;
        this.actor = null;
        this.bonuses = null;
        this.animations = null;
    }
}
