package main;

/**
 * The holes, the sprite sheet layout, the colours and the play constants.
 */
public final class Config {
    /**
     * One row per hole: stroke limit (0 for no limit), course width and height, tee x and y, hole
     * x and y, the actor's targetX, then up to three bonus x and y pairs (0, 0 for none).
     */
    public static final short[][] holes = {
        {3, 176, 240, 88, 210, 88, 40, 240, 88, 120, 0, 0, 0, 0},
        {3, 200, 320, 40, 290, 160, 50, -40, 100, 170, 0, 0, 0, 0},
        {4, 240, 280, 30, 250, 210, 40, 280, 60, 60, 190, 230, 0, 0},
        {4, 320, 200, 30, 100, 290, 100, -40, 160, 60, 160, 140, 0, 0},
        {0, 176, 300, 88, 270, 88, 60, 240, 40, 160, 136, 160, 88, 120},
        {5, 200, 480, 100, 450, 100, 40, -40, 60, 300, 140, 200, 0, 0},
        {4, 260, 260, 30, 230, 230, 30, 300, 30, 30, 230, 230, 130, 130},
        {5, 300, 400, 270, 370, 30, 40, -40, 150, 200, 270, 60, 0, 0},
        {6, 320, 480, 160, 450, 160, 40, 360, 40, 240, 280, 240, 160, 140},
    };

    // Course, rough, border, hole, aim marker and banner course colours.
    public static final int[] themeColors = {3050298, 2055207, 9132587, 0, 16776960, 3829413};

    // Index 0 up, 1 right, 2 down, 3 left.
    public static final int[] dirX = {0, 1, 0, -1};
    public static final int[] dirY = {-1, 0, 1, 0};

    /**
     * ms per pixel of the actor's walk.
     */
    public static final int walkSpeed = 15;

    // The sprite sheet: square frames on a grid, numbered along the rows.
    public static final int frameSize = 12;
    public static final int frameColumns = 8;
    public static final int frameCount = 48;
    // Slots of Level.sprites: the actor's sheet, the bonus and the ball the HUD draws.
    public static final int actorSprite = 0;
    public static final int bonusSprite = 8;
    public static final int ballSprite = 10;
    public static final short ballFrame = 31;
    public static final short bonusFrame = 32;
    public static final short standFrame = 8;
    public static final int overlayFrame = 40;
    // Walk up, right, down, left, and the cheer played once on completion.
    public static final short[][] walkFrames = {{0, 1}, {2, 3}, {4, 5}, {6, 7}};
    public static final short[] cheerFrames = {16, 17, 18, 19, 20, 21};
    public static final int frameTime = 150;

    public static final int balls = 5;
    // The aim marker: its offset from the ball at most, its speed in pixels per second and its
    // offset at the start of a stroke.
    public static final int aimMax = 40;
    public static final int aimSpeed = 60;
    public static final int aimStart = 20;
    // Ball speed in thousandths of a pixel per second per pixel of aim offset.
    public static final int shotPower = 6000;
    // Speed lost per ms, per mille of the speed; the ball stops below minSpeed.
    public static final int friction = 1;
    public static final int minSpeed = 8000;
    public static final int ballRadius = 3;
    public static final int holeRadius = 5;
    public static final int bonusRadius = 8;
    public static final int bonusScore = 50;
    public static final int holeScore = 100;
}
