package main;

import common.GameUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The round: the hole being played, its texts and scores, aiming and rolling the ball, and
 * drawing the course.
 */
public final class Game {
    private App app;
    public Level level;
    public int levelNumber;
    // The hole's title, its wrapped text's page count and the page shown.
    public String title;
    public int textPage;
    public int wrappedText;
    public boolean hudHidden;
    // 0 nothing to play, 1 aiming, 2 rolling.
    public int mode;
    public int holeScore;
    public int strokes;
    public int totalScore;
    public int displayedScore;
    public boolean scoreAdded;
    // The ball's position in thousandths of a pixel.
    private int ballX;
    private int ballY;
    // The aim marker's offset from the ball, and the direction it moves in while a key is held.
    int aimX;
    int aimY;
    private int aimStepX;
    private int aimStepY;

    public Game(App app) {
        this.app = app;
    }

    public final void newGame() {
        this.level = new Level();
        this.levelNumber = 1;
        this.totalScore = 0;
        this.displayedScore = 0;
    }

    /**
     * Loads hole levelNumber and puts the ball on its tee.
     */
    public final void loadLevel() {
        this.level.load(this.levelNumber);
        this.scoreAdded = false;
        this.restartHole();
    }

    private final void restartHole() {
        Item ball = this.level.player;
        this.ballX = this.level.teeX * 1000;
        this.ballY = this.level.teeY * 1000;
        ball.posX = this.level.teeX;
        ball.posY = this.level.teeY;
        ball.velX = 0;
        ball.velY = 0;
        ball.bonusItems = 0;
        for (int i = 0; i < this.level.bonuses.length; i++) {
            this.level.bonuses[i].state = 0;
        }
        this.strokes = 0;
        this.holeScore = 0;
        this.hudHidden = false;
        this.aimX = 0;
        this.aimY = -Config.aimStart;
        this.mode = 1;
        this.level.cameraX = ball.posX;
        this.level.cameraY = ball.posY;
    }

    public final void keyPressed(int action) {
        if (this.mode != 1) {
            return;
        }
        switch (action) {
            case Canvas.UP:
                this.aimStepY = -1;
                break;
            case Canvas.DOWN:
                this.aimStepY = 1;
                break;
            case Canvas.LEFT:
                this.aimStepX = -1;
                break;
            case Canvas.RIGHT:
                this.aimStepX = 1;
                break;
            case Canvas.FIRE:
                // The ball goes the way of the marker, faster the further the marker is.
                this.level.player.velX = this.aimX * Config.shotPower;
                this.level.player.velY = this.aimY * Config.shotPower;
                ++this.strokes;
                this.hudHidden = true;
                this.mode = 2;
                break;
        }
    }

    public final void keyReleased(int action) {
        if (action == Canvas.UP || action == Canvas.DOWN) {
            this.aimStepY = 0;
        } else if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            this.aimStepX = 0;
        }
    }

    public final void update(int ms) {
        if (this.mode == 1) {
            this.aimX = clamp(this.aimX + this.aimStepX * Config.aimSpeed * ms / 1000, -Config.aimMax, Config.aimMax);
            this.aimY = clamp(this.aimY + this.aimStepY * Config.aimSpeed * ms / 1000, -Config.aimMax, Config.aimMax);
        } else if (this.mode == 2) {
            this.roll(ms);
        }
        this.level.cameraX = this.level.player.posX;
        this.level.cameraY = this.level.player.posY;
    }

    private final void roll(int ms) {
        Level l = this.level;
        Item ball = l.player;
        this.ballX += ball.velX * ms / 1000;
        this.ballY += ball.velY * ms / 1000;
        // Off an edge the ball is mirrored back onto the course and turned around.
        int minX = Config.ballRadius * 1000;
        int maxX = (l.courseWidth - Config.ballRadius) * 1000;
        int maxY = (l.courseHeight - Config.ballRadius) * 1000;
        if (this.ballX < minX) {
            this.ballX = 2 * minX - this.ballX;
            ball.velX = -ball.velX;
        } else if (this.ballX > maxX) {
            this.ballX = 2 * maxX - this.ballX;
            ball.velX = -ball.velX;
        }
        if (this.ballY < minX) {
            this.ballY = 2 * minX - this.ballY;
            ball.velY = -ball.velY;
        } else if (this.ballY > maxY) {
            this.ballY = 2 * maxY - this.ballY;
            ball.velY = -ball.velY;
        }
        ball.posX = this.ballX / 1000;
        ball.posY = this.ballY / 1000;
        ball.velX = ball.velX * (1000 - Config.friction * ms) / 1000;
        ball.velY = ball.velY * (1000 - Config.friction * ms) / 1000;
        for (int i = 0; i < l.bonuses.length; i++) {
            Item bonus = l.bonuses[i];
            if (bonus.state == 0 && near(ball, bonus.posX, bonus.posY, Config.bonusRadius)) {
                bonus.state = 1;
                ++ball.bonusItems;
                this.holeScore += Config.bonusScore;
            }
        }
        if (near(ball, l.holeX, l.holeY, Config.holeRadius)) {
            // Each stroke left is worth another 100.
            this.holeScore += l.noLimit ? Config.holeScore : Config.holeScore * (l.strokeLimit - this.strokes + 1);
            l.actor.state = 1;
            this.stopBall();
            this.mode = 0;
            this.app.setState(App.RESULTS);
        } else if ((long) ball.velX * ball.velX + (long) ball.velY * ball.velY < (long) Config.minSpeed * Config.minSpeed) {
            this.stopBall();
            if (!l.noLimit && this.strokes >= l.strokeLimit) {
                this.loseBall();
            } else {
                this.aimX = 0;
                this.aimY = -Config.aimStart;
                this.mode = 1;
            }
        }
    }

    private final void stopBall() {
        this.level.player.velX = 0;
        this.level.player.velY = 0;
        this.hudHidden = false;
    }

    /**
     * Out of strokes: a ball is lost; the hole starts again while balls are left.
     */
    private final void loseBall() {
        if (--this.level.player.ammo > 0) {
            this.restartHole();
        } else {
            this.mode = 0;
            this.app.setState(App.GAME_OVER);
        }
    }

    private static final boolean near(Item ball, int x, int y, int radius) {
        int dx = ball.posX - x;
        int dy = ball.posY - y;
        return dx * dx + dy * dy <= radius * radius;
    }

    private static final int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Draws the course around the camera in flat colours (color, or the theme's when 0), the
     * hole, the bonuses left, then the actor, the ball and the aim marker when asked.
     */
    public final void render(Graphics g, boolean drawBall, boolean aiming, boolean drawActor, int dt, int color) {
        Level l = this.level;
        int viewHeight = GameUtils.viewHeight;
        l.viewWidth = GameUtils.viewWidth;
        // The view stays inside the course; a course smaller than the view is centred.
        l.viewX = l.courseWidth <= l.viewWidth ? (l.courseWidth - l.viewWidth) / 2 : clamp(l.cameraX - l.viewWidth / 2, 0, l.courseWidth - l.viewWidth);
        l.viewY = l.courseHeight <= viewHeight ? (l.courseHeight - viewHeight) / 2 : clamp(l.cameraY - viewHeight / 2, 0, l.courseHeight - viewHeight);
        g.setColor(Config.themeColors[1]);
        g.fillRect(0, 0, GameUtils.screenWidth, viewHeight);
        g.setColor(color != 0 ? color : Config.themeColors[0]);
        g.fillRect(-l.viewX, -l.viewY, l.courseWidth, l.courseHeight);
        g.setColor(Config.themeColors[2]);
        g.drawRect(-l.viewX - 1, -l.viewY - 1, l.courseWidth + 1, l.courseHeight + 1);
        g.setColor(Config.themeColors[3]);
        g.fillArc(l.holeX - l.viewX - Config.holeRadius, l.holeY - l.viewY - Config.holeRadius, Config.holeRadius * 2, Config.holeRadius * 2, 0, 360);
        for (int i = 0; i < l.bonuses.length; i++) {
            if (l.bonuses[i].state == 0) {
                l.sprites[Config.bonusSprite].drawFrame(g, l.bonuses[i].posX - l.viewX, l.bonuses[i].posY - l.viewY, Config.bonusFrame, true);
            }
        }
        if (drawActor) {
            l.sprites[Config.actorSprite].drawFrame(g, l.actor.posX - l.viewX, l.actor.posY - l.viewY, l.actor.frame, true);
        }
        int ballX = l.player.posX - l.viewX;
        int ballY = l.player.posY - l.viewY;
        if (drawBall) {
            l.sprites[Config.ballSprite].drawFrame(g, ballX, ballY, Config.ballFrame, true);
        }
        if (aiming && this.mode == 1) {
            g.setColor(Config.themeColors[4]);
            g.drawLine(ballX, ballY, ballX + this.aimX, ballY + this.aimY);
            g.fillRect(ballX + this.aimX - 1, ballY + this.aimY - 1, 3, 3);
        }
    }
}
