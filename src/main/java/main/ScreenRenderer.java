/*
 * Draws every screen outside the main menu onto a MIDP Graphics: letterbox transitions, the logo,
 * level titles and intro text, the in-game frame with its HUD, the results and completion
 * sequences, and the high-score and name-entry screens. Most animated screens call updateFrameTime
 * once per frame. That method clamps each delta to 80 ms and adds it to elapsedTime. Animations
 * turn elapsedTime or totalTime into a 0..1000 weight and blend bar edges or camera coordinates
 * with integer maths. The public flags (slidingIn, slidingOut, slideSettled, panDone, dismissed,
 * stage, transitionPhase) carry each sequence across frames, and App.transitionDone is read and
 * written here to time slide-ins and state changes. Sprites load lazily and are released by
 * nulling their fields and then calling System.gc().
 */
package main;

import common.ChoiceMenu;
import common.GameUtils;
import common.Sprite;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Handles all screen rendering for App: cinematics, menus, HUD, and overlays.
 */
public final class ScreenRenderer {
	/**
	 * Supplies the margins, offsets, image position and main font used to lay out the high-score
	 * and score-entry screens.
	 */
	private ChoiceMenu layout;
	/**
	 * Source of the level, scores, title and text page for most screens. The results, flyover,
	 * completion and banner methods dereference game.level without checking it, so a loaded level
	 * is a precondition for those methods.
	 */
	private Game game;
	App app;
	public Sprite logoImage;
	public Sprite backgroundImage;
	public Sprite overlaySprite;
	/**
	 * The fade state lives across calls. fadeStarted is set on the first fadeTransition call and
	 * cleared when the cycle ends, which makes the next call start a new cycle.
	 */
	private boolean fadeStarted;
	private boolean fadingOut;
	/**
	 * fadeOffset is the height of each bar. fadeStep grows by one per frame while the bars close,
	 * so offsets run 0, 1, 3, 6, 10, … (triangular numbers), and the step shrinks again while they
	 * reopen.
	 */
	private int fadeOffset;
	private int fadeStep;
	/**
	 * The results slide flags. Only one of slidingIn, slidingOut and slideSettled drives the bars
	 * in a given frame, and all three also hide the HUD icons.
	 */
	public boolean slidingIn;
	public boolean slidingOut;
	public boolean slideSettled;
	public boolean panDone;
	public boolean dismissed;
	public boolean directionChosen;
	/**
	 * Milliseconds since the current animation step began. Many methods reset it to 0 when a phase
	 * ends.
	 */
	public int elapsedTime;
	/**
	 * Accumulates frameDelta for the camera pans. This class only ever increases it.
	 */
	public int totalTime;
	public int frameDelta;
	/**
	 * Counter that advances every 800 ms on the settled results and completion screens. It gates
	 * which text lines appear; on the results screen, 10 marks that the score count-up has
	 * finished.
	 */
	public int stage;
	public long currentTime;
	public long previousTime;
	/**
	 * Selects the alternate bar geometry in drawLevelIntro and drawSlideIn.
	 */
	public boolean flipped;
	public boolean showOverlay;
	public int overlayX;
	public int overlayY;
	/**
	 * Set on each frame that draws the total-score line, so the next frame adds 17 to
	 * displayedScore; this produces the count-up.
	 */
	public boolean scoreDirty;
	public boolean completed;
	/**
	 * Phase of drawTransition. Phases 0 and 3 open the bars from the middle over 800 ms, phase 2
	 * closes them, and phases 1 and 4 hold them open with text. This class moves phase 0 to 1, 2
	 * to 3, and 3 to 4.
	 */
	public int transitionPhase;
	public int textY;
	/**
	 * Text key for the results banner. It starts at 117 and is re-picked each time the results
	 * bars settle.
	 */
	private int messageIndex;
	private static final byte[] DIGIT_LENGTH_TABLE = {0, 1, 2, 2, 2, 3, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5};

	/**
	 * Zeroing currentTime means the first updateFrameTime call sees a gap far above 80 ms, so the
	 * first frame's delta is clamped to 80.
	 */
	public ScreenRenderer(App app, ChoiceMenu layout, Game game) {
		this.messageIndex = 117;
		this.game = game;
		this.app = app;
		this.layout = layout;
		GameUtils.seedRandom(12374);
		this.frameDelta = 0;
		this.currentTime = 0L;
		this.previousTime = 0L;
		this.flipped = false;
		this.showOverlay = false;
		this.overlayX = 0;
		this.overlayY = 0;
	}

	/**
	 * Drops the only reference held here and requests a collection. unloadLogo does the same.
	 */
	public final void releaseLogo() {
		this.logoImage = null;
		System.gc();
	}

	/**
	 * Closes and reopens the letterbox bars; returns false once finished.
	 */
	public final boolean fadeTransition(Graphics graphics) {
		// The first call of a cycle resets all fade state, so every cycle starts from fully open
		// bars.
		if (!fadeStarted) {
			fadeStarted = true;
			fadingOut = false;
			fadeOffset = 0;
			fadeStep = 0;
		}
		if (!fadingOut) {
			// The check runs before the add, so the frame that sets fadingOut still grows the bars
			// once more. With a 160 px screen the offsets go …, 66, 78, 91, 105, and the bars
			// overlap to cover the screen.
			if (fadeOffset >= GameUtils.screenHeight / 2) {
				fadingOut = true;
			}
			fadeOffset += fadeStep;
			fadeStep++;
		} else {
			// Reopening ends once 2 * fadeOffset < viewHeight - viewHeight/16*9. For a viewHeight
			// of 144 that is 144 - 81 = 63, so the cycle ends when the offset drops to 31 or
			// below.
			if (fadeOffset < GameUtils.viewHeight - (GameUtils.viewHeight / 16 * 9 + fadeOffset)) {
				// Ends the cycle: fade state is reset for the next call, App.transitionDone and
				// elapsedTime are cleared, and nothing is drawn on this final frame.
				fadeStarted = false;
				app.transitionDone = false;
				elapsedTime = 0;
				return false;
			}
			fadeOffset -= fadeStep;
			fadeStep--;
		}
		graphics.setColor(0);
		// The bars are symmetric: the top bar is fadeOffset tall and the bottom bar starts
		// fadeOffset above the bottom edge.
		this.drawLetterbox(graphics, fadeOffset, GameUtils.screenHeight - fadeOffset);
		return true;
	}

	/**
	 * Loads the logo image.
	 */
	private final void loadLogo() {
		if (logoImage == null) {
			logoImage = Sprite.load("gflogo.png", 0);
		}
	}

	/**
	 * Draws the logo centred on a black screen.
	 */
	public final void drawLogo(Graphics graphics) {
		// The clip is reset first because other screens, such as drawBottomBanner, leave a
		// narrowed clip behind.
		graphics.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		clearScreen(graphics);
		if (logoImage == null) {
			loadLogo();
		}
		// Re-checked after loading so that a null result is skipped rather than dereferenced.
		if (logoImage != null) {
			int width = logoImage.image.getWidth();
			int height = logoImage.image.getHeight();
			// Centres the image. For example, a 100×40 logo on a 176×208 screen is drawn at (38,
			// 84).
			logoImage.draw(graphics, GameUtils.screenWidth / 2 - width / 2, GameUtils.screenHeight / 2 - height / 2);
		}
	}

	public final void collectGarbage() {
		System.gc();
	}

	/**
	 * Unloads the logo image.
	 */
	public final void unloadLogo() {
		logoImage = null;
		System.gc();
	}

	public final void releaseAll() {
		// The level releases its graphics and then its data only when a level exists. The sprite
		// fields are nulled in every case.
		if (this.game != null && this.game.level != null) {
			overlaySprite = null;
			this.game.level.releaseGraphics();
			this.game.level.releaseData();
		}
		backgroundImage = null;
		logoImage = null;
		overlaySprite = null;
		System.gc();
	}

	public final void clearScreen(Graphics graphics) {
		graphics.setColor(0);
		graphics.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		graphics.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
	}

	/**
	 * Updates the frame timer.
	 */
	public final void updateFrameTime() {
		this.previousTime = this.currentTime;
		this.currentTime = System.currentTimeMillis();
		// Clamps long gaps, such as pauses or the first frame, to 80 ms so animations never jump
		// further than that in one frame. A 30 ms gap gives 30; a 250 ms gap gives 80.
		if (this.currentTime - this.previousTime > 80L) {
			this.frameDelta = 80;
		} else {
			this.frameDelta = (int) (this.currentTime - this.previousTime);
		}
		this.elapsedTime += this.frameDelta;
	}

	public final boolean drawInterpolated(Graphics graphics, int progress, int duration, boolean compact, boolean reversed) {
		// Until App.transitionDone is set, nothing is drawn and false is returned.
		if (!app.transitionDone) {
			return false;
		}
		this.drawHud(graphics);
		boolean overflow = false;
		int startY;
		int endY;
		int bottomY;
		// In the full-screen case, weight 0 puts the top edge at 3H/4 and the bottom edge at H/4,
		// so the bars overlap and cover everything; weight 1000 moves them to 0 and H, fully open.
		// In the compact case, the bars start three softkey lines plus 2 px from the top and
		// bottom of the view.
		if (!compact) {
			startY = GameUtils.screenHeight * 3 / 4;
			endY = GameUtils.screenHeight;
			bottomY = GameUtils.screenHeight - startY;
		} else {
			endY = GameUtils.viewHeight;
			startY = app.softkeyFont.getHeight() * 3 + 2;
			bottomY = GameUtils.viewHeight - startY;
		}
		int weight;
		// duration must be non-zero, since it divides progress. With H = 160 and weight 500, the
		// top edge is 60 and the bottom edge is (80000 + 20000) / 1000 = 100. Once progress passes
		// duration, the weight is clamped and true is returned.
		if ((weight = progress * 1000 / duration) > 1000) {
			weight = 1000;
			overflow = true;
		}
		int inverse = 1000 - weight;
		// Reversing swaps the weights, so the same call closes the bars instead of opening them.
		if (reversed) {
			int swap = inverse;
			inverse = weight;
			weight = swap;
		}
		this.drawLetterbox(graphics, (0 * weight + startY * inverse) / 1000, (endY * weight + bottomY * inverse) / 1000);
		return overflow;
	}

	/**
	 * Draws title bars around the screen.
	 */
	public final void drawTitleBar(Graphics graphics, boolean compact, boolean showText, int value) {
		int topY;
		int bottomY;
		// Full-screen bars cover the top and bottom quarters. Compact bars are three softkey lines
		// plus 2 px tall within the view.
		if (!compact) {
			topY = GameUtils.screenHeight / 4;
			bottomY = GameUtils.screenHeight - topY;
		} else {
			topY = app.softkeyFont.getHeight() * 3 + 2;
			bottomY = GameUtils.viewHeight - topY;
		}
		this.drawLetterbox(graphics, topY, bottomY);
		if (showText) {
			graphics.setFont(app.softkeyFont);
			graphics.setColor(16776960);
			// Anchors 36 and 40 are the MIDP BOTTOM|LEFT and BOTTOM|RIGHT constants, so the two
			// softkey labels sit on the view's bottom edge at opposite margins.
			graphics.drawString(GameUtils.getText(183), app.menu.leftMargin, GameUtils.viewHeight, 36);
			graphics.drawString(GameUtils.getText(184), GameUtils.rightEdge - app.menu.rightMargin, GameUtils.viewHeight, 40);
			graphics.setColor(16777215);
			// value is passed to GameUtils.drawWrapped, positioned from one pixel below bottomY.
			GameUtils.drawWrapped(graphics, value, GameUtils.screenWidth / 2, bottomY + 1, 16777215, 0, 17);
		}
	}

	/**
	 * Animates a letterbox transition for the level title intro.
	 */
	public final void drawLevelIntro(Graphics graphics) {
		this.updateFrameTime();
		int midY;
		int endY;
		int startY;
		// In the normal case the bars close from the screen edges to the middle. In the flipped
		// case the meeting line is the middle of the view, and the top bar starts above the screen
		// by the height below the view.
		if (!this.flipped) {
			midY = GameUtils.screenHeight / 2;
			endY = GameUtils.screenHeight;
			startY = 0;
		} else {
			midY = GameUtils.viewHeight / 2;
			endY = GameUtils.screenHeight;
			startY = -(GameUtils.screenHeight - GameUtils.viewHeight);
		}
		int progress;
		// The bars close over 400 ms. For example, with H = 160 and elapsedTime 200, progress is
		// 500, giving a top edge of 40 and a bottom edge of 120.
		if ((progress = this.elapsedTime * 1000 / 400) > 1000) {
			progress = 1000;
		}
		int inverse = 1000 - progress;
		this.drawLetterbox(graphics, (midY * progress + startY * inverse) / 1000, (midY * progress + endY * inverse) / 1000);
		// The text line appears only once the bars have fully met. It is anchored TOP|LEFT one
		// font height above the bottom edge.
		if (progress >= 1000) {
			graphics.setFont(app.largeFont);
			graphics.setColor(16777215);
			graphics.drawString(GameUtils.getText(30), 1, GameUtils.screenHeight - app.largeFont.getHeight(), 20);
		}
		if (this.showOverlay && this.overlaySprite != null) {
			this.overlaySprite.drawFrame(graphics, this.overlayX, this.overlayY, Config.overlayFrame, true);
		}
		// The state switch waits until 440 ms, so the closed frame with its text stays on screen
		// for about 40 ms.
		if (this.elapsedTime > 440) {
			app.transitionDone = false;
			this.elapsedTime = 0;
			app.setState(app.nextState);
		}
		// Clears the overlay both after the switch above and on any frame where the transition is
		// not yet done.
		if (!app.transitionDone) {
			this.showOverlay = false;
		}
	}

	/**
	 * The opposite of drawLevelIntro: the bars open from the middle to the edges, or only to the
	 * quarter lines when flipped. This method does not call updateFrameTime and relies on the
	 * caller having updated elapsedTime.
	 */
	public final void drawSlideIn(Graphics graphics) {
		int midY;
		int startY;
		int endY;
		if (!this.flipped) {
			midY = GameUtils.screenHeight / 2;
			startY = 0;
			endY = GameUtils.screenHeight;
		} else {
			midY = GameUtils.screenHeight / 2;
			startY = GameUtils.screenHeight / 4;
			endY = GameUtils.screenHeight - startY;
		}
		int progress;
		// App.transitionDone turns true only after more than 400 ms, which is what stops callers
		// from drawing this overlay again.
		if ((progress = this.elapsedTime * 1000 / 400) > 1000) {
			progress = 1000;
			app.transitionDone = true;
		} else {
			app.transitionDone = false;
		}
		int inverse = 1000 - progress;
		this.drawLetterbox(graphics, (startY * progress + midY * inverse) / 1000, (endY * progress + midY * inverse) / 1000);
	}

	public final void drawLevelTitle(Graphics graphics) {
		this.updateFrameTime();
		graphics.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		graphics.setFont(app.largeFont);
		graphics.setColor(16777215);
		// Anchor 36 is MIDP BOTTOM|LEFT, so this label sits on the bottom edge at the menu's left
		// margin.
		graphics.drawString(GameUtils.getText(125), app.menu.leftMargin, GameUtils.screenHeight, 36);
		graphics.setFont(app.smallFont);
		GameUtils.drawText(graphics, this.game.title, GameUtils.screenWidth / 2, 15, 16777215, 0, 17);
		graphics.setFont(app.largeFont);
		// textY is set by resetRound, and game.textPage chooses which wrapped page is drawn.
		GameUtils.drawWrapped(graphics, this.game.textPage, GameUtils.screenWidth / 2, this.textY, 16777215, 0, 17);
		if (!app.transitionDone) {
			this.drawSlideIn(graphics);
		}
	}

	/**
	 * Renders a single frame of the game in-progress.
	 */
	public final void drawGameFrame(Graphics graphics) {
		// When the level is not loaded, this method draws nothing and leaves the previous frame's
		// pixels on screen.
		if (this.game != null && this.game.level != null && this.game.level.loaded) {
			this.updateFrameTime();
			graphics.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
			try {
				// A NullPointerException from game.render is swallowed, so the HUD and slide-in
				// are still drawn on that frame.
				this.game.render(graphics, true, true, true, this.frameDelta, 0);
			} catch (NullPointerException ignored) {
			}
			this.drawHud(graphics);
			if (!app.transitionDone) {
				this.drawSlideIn(graphics);
			}
		}
	}

	/**
	 * Draws the HUD panel, counter icons and score numbers.
	 */
	private final void drawHud(Graphics graphics) {
		if (this.game == null || this.game.level == null || !this.game.level.loaded) {
			return;
		}
		// The HUD panel, and the score numbers further down, are drawn only on screens taller than
		// 141 px.
		if (GameUtils.screenHeight > 141) {
			this.game.level.hudPanel.draw(graphics, 0, GameUtils.viewHeight);
		}
		graphics.setFont(app.largeFont);
		graphics.setColor(16776960);
		// The ball and bonus icons are hidden during any results slide and whenever game.hudHidden
		// is set.
		if (!this.slideSettled && !this.slidingIn && !this.slidingOut && !this.game.hudHidden) {
			int pileWidth = this.game.level.sprites[Config.ballSprite].getFrameWidth(Config.ballFrame) + 1;
			int pileHeight = this.game.level.sprites[Config.ballSprite].getFrameHeight(Config.ballFrame) + 1;
			// Ammo is split into two piles. The left pile, drawn from x = 1, gets ammo/2 rounded
			// up; the right pile, drawn leftward from the right edge, gets the rest. With 5 ammo
			// the piles hold 3 and 2.
			for (int i = 0; i < this.game.level.player.ammo / 2 + this.game.level.player.ammo % 2; i++) {
				this.game.level.sprites[Config.ballSprite].drawFrame(graphics, 1 + i * pileWidth, GameUtils.viewHeight - pileHeight, Config.ballFrame, true);
			}
			for (int i = 0; i < this.game.level.player.ammo / 2; i++) {
				this.game.level.sprites[Config.ballSprite].drawFrame(graphics, GameUtils.screenWidth - pileWidth - i * pileWidth, GameUtils.viewHeight - pileHeight, Config.ballFrame, true);
			}
			int cellWidth = this.game.level.sprites[Config.bonusSprite].getFrameWidth(Config.bonusFrame) + 1;
			int iconY = this.game.level.sprites[Config.bonusSprite].getFrameHeight(Config.bonusFrame);
			// At most three bonus icons are drawn, each 2 px further right, with odd-numbered
			// icons raised by 2 px.
			for (int i = 0; i < Math.min(this.game.level.player.bonusItems, 3); i++) {
				this.game.level.sprites[Config.bonusSprite].drawFrame(graphics, cellWidth / 2 + 2 + i * 2, iconY - i % 2 * 2, Config.bonusFrame, true);
			}
		}
		if (GameUtils.screenHeight <= 141) {
			return;
		}
		int hudY = GameUtils.viewHeight + 8;
		// Anchor 24 is MIDP TOP|RIGHT, so both numbers are right-aligned at fixed x positions. The
		// remaining stroke count, strokeLimit - strokes, is left out when the level has no limit.
		graphics.drawString(Integer.toString(this.game.holeScore), 116, hudY, 24);
		if (!this.game.level.noLimit) {
			graphics.drawString(Integer.toString(this.game.level.strokeLimit - this.game.strokes), 48, hudY, 24);
		}
	}

	/**
	 * Draws a black screen with the bottom prompt text.
	 */
	public final void drawBottomBanner(Graphics graphics) {
		this.updateFrameTime();
		graphics.setColor(0);
		graphics.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		graphics.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		graphics.setFont(app.largeFont);
		graphics.setColor(16777215);
		// The clip is narrowed to the bottom text row. drawLetterbox resets it to the full screen
		// if the slide-in follows.
		graphics.setClip(0, GameUtils.screenHeight - app.largeFont.getHeight(), GameUtils.screenWidth, app.largeFont.getHeight());
		graphics.drawString(GameUtils.getText(30), 1, GameUtils.screenHeight - app.largeFont.getHeight(), 20);
		if (!app.transitionDone) {
			this.drawSlideIn(graphics);
		}
	}

	/**
	 * Draws the results screen with score calculations.
	 */
	public final void drawResultsScreen(Graphics graphics) {
		graphics.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		// Sets game.mode to 0 on every results frame.
		this.game.mode = 0;
		this.updateFrameTime();
		this.totalTime += this.frameDelta;
		if (!this.panDone) {
			int progress;
			// The camera pans from the player to the actor over about 3000 ms of totalTime. At
			// 1500 ms it sits halfway. On the frame that passes 1000, only panDone is set, so the
			// camera keeps its last interpolated position.
			if ((progress = this.totalTime / 3) > 1000) {
				this.panDone = true;
			} else {
				int inverse = 1000 - progress;
				this.game.level.cameraX = (this.game.level.player.posX * inverse + this.game.level.actor.posX * progress) / 1000;
				this.game.level.cameraY = (this.game.level.player.posY * inverse + this.game.level.actor.posY * progress) / 1000;
			}
		} else if (!this.dismissed) {
			Item item;
			// The walk direction is chosen only once per results screen, guarded by directionChosen.
			// It is 1 when the actor is left of its target and 3 otherwise.
			if ((item = this.game.level.actor).state > 0 && !this.directionChosen) {
				if (item.posX < item.targetX) {
					item.direction = 1;
				} else {
					item.direction = 3;
				}
				this.directionChosen = true;
			}
			item.velX = Config.dirX[item.direction];
			item.velY = Config.dirY[item.direction];
			item.animTime += this.frameDelta;
			// Re-arms walking whenever the speed or direction has changed, restarting animTime so
			// the animation plays from its first frame.
			if (item.speed != Config.walkSpeed || item.lastDirection != item.direction) {
				item.lastDirection = item.direction;
				item.speed = Config.walkSpeed;
				item.animTime = 0;
			}
			// Movement is frameDelta * velocity / speed in integer maths, so very short frames can
			// move the actor 0 px.
			item.posX += this.frameDelta * item.velX / item.speed;
			item.posY += this.frameDelta * item.velY / item.speed;
			item.frame = this.game.level.animations[0][item.direction].frameAt(item.animTime);
			// The displayed frame comes from animations[1]: row 0 when walking in direction 1, row
			// 1 otherwise.
			if (item.direction == 1) {
				item.frame = this.game.level.animations[1][0].frameAt(item.animTime);
			} else {
				item.frame = this.game.level.animations[1][1].frameAt(item.animTime);
			}
			// The walk ends once the actor is more than 10 px left of the view or more than 20 px
			// beyond its right edge.
			if (item.posX < this.game.level.viewX - 10 || item.posX > this.game.level.viewX + this.game.level.viewWidth + 20) {
				this.dismissed = true;
			}
			// Kept false while the actor walks, so the score does not count up before the panel
			// shows.
			this.scoreDirty = false;
		}
		// The settled bars leave a band of viewHeight*900/1600 open. For a viewHeight of 144 that
		// band is 81, so topY is 31 and bottomY is 113. Bars move 1 px per 12 ms of elapsedTime.
		int panelHeight = GameUtils.viewHeight - GameUtils.viewHeight * 900 / 1600;
		int topY = panelHeight / 2;
		int bottomY = GameUtils.viewHeight - topY;
		int step = this.elapsedTime / 12;
		if (this.slidingIn) {
			int fromY = 0 + step;
			int toY = GameUtils.viewHeight - step;
			// When the top bar reaches topY, the slide settles. Elapsed time and stage restart,
			// and a results message is chosen as 117 plus GameUtils.random(4). This settling frame
			// draws only the bars, without rendering the game.
			if (fromY >= topY) {
				fromY = topY;
				toY = bottomY;
				this.slidingIn = false;
				this.slidingOut = false;
				this.elapsedTime = 0;
				this.slideSettled = true;
				this.stage = 0;
				this.messageIndex = 117 + GameUtils.random(4);
			} else {
				this.game.render(graphics, false, false, true, 0, 0);
			}
			this.drawLetterbox(graphics, fromY, toY);
		} else if (this.slidingOut) {
			int fromY = topY + step;
			int toY = bottomY - step;
			// Sliding out, the bars close toward the middle until they overlap by more than 5 px.
			// With topY 31 and bottomY 113, that takes about 44 px of step, or roughly 530 ms. The
			// last frame draws no top bar and clears every slide flag.
			if (fromY > toY + 5) {
				this.elapsedTime = 0;
				fromY = 0;
				toY = GameUtils.viewHeight;
				this.slidingOut = false;
				this.slideSettled = false;
			} else {
				this.game.render(graphics, false, false, true, 0, 0);
			}
			this.drawLetterbox(graphics, fromY, toY);
		} else if (this.slideSettled) {
			this.game.render(graphics, false, false, true, 0, 0);
			this.drawLetterbox(graphics, topY, bottomY);
			if (this.dismissed) {
				// Each 800 ms on the settled screen advances stage. The banner message shows for
				// stages 0 to 3.
				if (this.elapsedTime > 800) {
					this.stage++;
					this.elapsedTime = 0;
				}
				if (this.stage < 4) {
					graphics.setFont(app.smallFont);
					int messageY = topY - app.smallFont.getHeight() / 2;
					GameUtils.drawText(graphics, GameUtils.getText(this.messageIndex), GameUtils.screenWidth / 2, messageY, 16776960, 0, 33);
				}
				// game.scoreAdded ensures the hole score is added to the total only once.
				if (!this.game.scoreAdded) {
					this.game.scoreAdded = true;
					this.game.totalScore += this.game.holeScore;
				}
				if (this.scoreDirty) {
					this.game.displayedScore += 17;
				}
				// When the count-up overshoots, the value snaps to the total and stage is pinned
				// to 10. For example, with a total of 100 and 90 shown, adding 17 gives 107, which
				// snaps to 100. A later stage++ is undone on the next frame, because the 17 added
				// again overshoots.
				if (this.game.totalScore < this.game.displayedScore || this.stage == 10) {
					this.stage = 10;
					this.game.displayedScore = this.game.totalScore;
				}
				this.scoreDirty = false;
				int centerY = GameUtils.viewHeight / 2;
				if (this.stage > 3) {
					GameUtils.drawText(graphics, GameUtils.getText(2), GameUtils.screenWidth / 2, centerY - 50, 16776960, 0, 17);
				}
				graphics.setFont(app.largeFont);
				int lineY = centerY - 40;
				if (this.stage > 4) {
					int scoreY = lineY + app.largeFont.getHeight() * 2;
					GameUtils.drawText(graphics, new StringBuffer().append(GameUtils.getText(51)).append(": ").append(Integer.toString(this.game.strokes)).toString(), GameUtils.screenWidth / 2, scoreY, 16776960, 0, 17);
					if (this.stage > 3) {
						int totalY = scoreY + app.largeFont.getHeight() * 3;
						GameUtils.drawText(graphics, new StringBuffer().append(GameUtils.getText(50)).append(": ").append(Integer.toString(this.game.displayedScore)).toString(), GameUtils.screenWidth / 2, totalY, 16776960, 0, 17);
						this.scoreDirty = true;
						graphics.setFont(app.softkeyFont);
						graphics.setColor(16776960);
						// The softkey label switches to key 183 once the count-up has finished
						// (stage 10); until then it shows key 27.
						graphics.drawString(GameUtils.getText(this.stage == 10 ? 183 : 27), app.menu.leftMargin, GameUtils.viewHeight, 36);
					}
				}
			}
		} else {
			// With no slide state active, the whole screen is filled with the current colour.
			graphics.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		}
		// Drawn last so the HUD sits above the bars and text.
		this.drawHud(graphics);
	}

	public final void drawOverlayOnly(Graphics graphics) {
		graphics.setColor(0);
		graphics.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		graphics.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		if (this.overlaySprite != null) {
			this.overlaySprite.drawFrame(graphics, this.overlayX, this.overlayY, Config.overlayFrame, true);
		}
	}

	public final void resetRound() {
		backgroundImage = null;
		logoImage = null;
		overlaySprite = null;
		System.gc();
		// Levels 1 to 7 map to text key 78+n-1 and title key 60+n-1. From level 8 the keys jump by
		// 9, so level 7 uses 84 and 66 while level 8 uses 94 and 76.
		int textIndex = 78 + this.game.levelNumber - 1;
		int titleIndex = 60 + this.game.levelNumber - 1;
		if (this.game.levelNumber > 7) {
			textIndex = 78 + this.game.levelNumber + 8;
			titleIndex = 60 + this.game.levelNumber + 8;
		}
		this.game.title = GameUtils.getText(titleIndex);
		this.game.textPage = 0;
		GameUtils.resetWrap();
		// Wrapped pages are two and a half small-font lines tall, and the text starts three
		// small-font lines above the bottom edge.
		int pageHeight = app.smallFont.getHeight() * 5 / 2;
		this.textY = GameUtils.screenHeight - 3 * app.smallFont.getHeight();
		this.game.wrappedText = GameUtils.wrapText(GameUtils.getText(textIndex), GameUtils.screenWidth, pageHeight, app.largeFont, 0);
	}

	public final void drawHighScores(Graphics graphics) {
		int height = app.smallFont.getHeight();
		// Centres a block of five small-font rows plus 3 px in the space below the header image
		// and its title line, then starts 2 px under that title.
		int rowY = (GameUtils.screenHeight - (app.smallFont.getHeight() * 5 + 3) - this.layout.imageY - this.layout.mainFont.getHeight() - app.largeFont.getHeight()) / 2 + this.layout.imageY + this.layout.mainFont.getHeight() + 2;
		graphics.setColor(0);
		graphics.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		graphics.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		// On the frame that loads the background, the background is not yet drawn; it appears from
		// the next frame.
		if (backgroundImage != null) {
			backgroundImage.draw(graphics, 0, 0);
		} else {
			backgroundImage = Sprite.load("menu_background.png", 1);
		}
		graphics.setFont(app.smallFont);
		if (app.scoreCount > 0) {
			for (int i = 0; i < app.scoreCount; i++) {
				String leftText = app.highScores[i].getName();
				String rightText = new StringBuffer().append(app.highScores[i].getScore()).toString();
				// Each row draws the name left-aligned one line-height in from the left edge, and
				// the score right-aligned the same distance from the right edge.
				GameUtils.drawText(graphics, leftText, height, rowY, 16777215, 0, 20);
				GameUtils.drawText(graphics, rightText, GameUtils.screenWidth - height, rowY, 16777215, 0, 24);
				rowY += app.smallFont.getHeight();
			}
		} else {
			GameUtils.drawText(graphics, GameUtils.getText(39), GameUtils.screenWidth / 2, GameUtils.screenHeight / 2, 16777215, 0, 17);
		}
		graphics.setFont(app.largeFont);
		GameUtils.drawText(graphics, GameUtils.getText(27), this.layout.leftMargin, GameUtils.screenHeight + this.layout.bottomOffset, 16777215, 0, 36);
		GameUtils.drawText(graphics, GameUtils.getText(28), GameUtils.screenWidth - this.layout.rightMargin, GameUtils.screenHeight + this.layout.bottomOffset, 16777215, 0, 40);
		graphics.setFont(this.layout.mainFont);
		GameUtils.drawText(graphics, GameUtils.getText(37), this.layout.imageX, this.layout.imageY + 2, 16777215, 0, 20);
	}

	/**
	 * Renders the score screen showing the player's final score and name input.
	 */
	public final void drawScoreScreen(Graphics graphics) {
		// Rebuilds playerName every frame from the three selected letter indices, so it always
		// matches what is drawn below.
		app.playerName = new StringBuffer().append(app.letters[app.letterIndices[0]]).append(app.letters[app.letterIndices[1]]).append(app.letters[app.letterIndices[2]]).toString();
		int centerX = GameUtils.screenWidth / 2;
		int promptY = app.entryFont.getHeight();
		int valueY = promptY + 2 + app.entryFont.getHeight();
		int white = 16777215;
		graphics.setColor(0);
		graphics.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		graphics.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		if (this.showOverlay && this.overlaySprite != null) {
			this.overlaySprite.drawFrame(graphics, this.overlayX, this.overlayY, Config.overlayFrame, true);
		}
		graphics.setFont(app.smallFont);
		GameUtils.drawText(graphics, GameUtils.getText(10), centerX, 1, white, 0, 17);
		graphics.setFont(app.largeFont);
		int labelY = GameUtils.screenHeight / 2 + (app.smallFont.getHeight() + 1);
		GameUtils.drawText(graphics, new StringBuffer().append(GameUtils.getText(50)).append(" ").append(this.game.totalScore).toString(), centerX, labelY, white, 0, 17);
		graphics.setFont(app.entryFont);
		GameUtils.drawText(graphics, GameUtils.getText(33), centerX, promptY, 16777215, 0, 17);
		// itemX starts two cells left of centre and is advanced before each draw, so the letters
		// land at centre minus one cell, centre, and centre plus one cell. With charWidth('M') =
		// 10 and a centre of 88, they land at 76, 88 and 100.
		int itemX = centerX - (app.entryFont.charWidth('M') + 2) * 2;
		for (int i = 0; i < 3; i++) {
			itemX += app.entryFont.charWidth('M') + 2;
			int itemColor;
			// The letter under the cursor is drawn in yellow (0xFFFF00) and the others in white.
			if (app.cursor == i) {
				itemColor = 16776960;
			} else {
				itemColor = 16777215;
			}
			GameUtils.drawText(graphics, new StringBuffer().append(app.letters[app.letterIndices[i]]).toString(), itemX, valueY, itemColor, 0, 17);
		}
		graphics.setFont(app.largeFont);
		graphics.setColor(16776960);
		GameUtils.drawText(graphics, GameUtils.getText(27), this.layout.leftMargin, GameUtils.screenHeight + this.layout.bottomOffset, 16777215, 0, 36);
	}

	public final void ensureBackground() {
		if (backgroundImage == null) {
			backgroundImage = Sprite.load("menu_background.png", 1);
		}
	}

	/**
	 * Draws the intro text sequence.
	 */
	public final boolean drawIntroSequence(Graphics graphics) {
		graphics.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		if (backgroundImage != null) {
			backgroundImage.draw(graphics, 0, 0);
		} else {
			backgroundImage = Sprite.load("menu_background.png", 1);
		}
		this.updateFrameTime();
		int height = app.smallFont.getHeight();
		Font smallFont = app.smallFont;
		Font largeFont = app.largeFont;
		graphics.setFont(app.largeFont);
		GameUtils.drawText(graphics, GameUtils.getText(27), app.menu.leftMargin, GameUtils.screenHeight - app.menu.bottomOffset, 16777215, 0, 36);
		GameUtils.drawText(graphics, GameUtils.getText(28), GameUtils.screenWidth - app.menu.rightMargin, GameUtils.screenHeight - app.menu.bottomOffset, 16777215, 0, 40);
		graphics.setFont(smallFont);
		GameUtils.drawText(graphics, GameUtils.getText(114), GameUtils.screenWidth / 2, height, 16776960, 0, 17);
		int startY = (GameUtils.screenHeight - height * 3) / 2;
		// Each 2000 ms of elapsedTime shows the next text pair, and the pair in cases 1 and 2
		// stays up for 4 s. From 22 s, the prompt shows if it is enabled; otherwise false ends the
		// sequence, and case 15 (30 s) ends it in every case.
		switch (this.elapsedTime / 2000) {
			case 0: {
				this.drawTextPair(graphics, smallFont, largeFont, height, 11, 0, startY);
				break;
			}
			case 1:
			case 2: {
				this.drawTextPair(graphics, smallFont, largeFont, height, 96, 97, startY);
				break;
			}
			case 3: {
				this.drawTextPair(graphics, smallFont, largeFont, height, 99, 98, startY);
				break;
			}
			case 4: {
				this.drawTextPair(graphics, smallFont, largeFont, height, 101, 100, startY);
				break;
			}
			case 5: {
				this.drawTextPair(graphics, smallFont, largeFont, height, 103, 102, startY);
				break;
			}
			case 6: {
				this.drawTextPair(graphics, smallFont, largeFont, height, 105, 104, startY);
				break;
			}
			case 7: {
				this.drawTextPair(graphics, smallFont, largeFont, height, 107, 106, startY);
				break;
			}
			case 8: {
				this.drawTextPair(graphics, smallFont, largeFont, height, 109, 108, startY);
				break;
			}
			case 9: {
				this.drawTextPair(graphics, smallFont, largeFont, height, 111, 110, startY);
				break;
			}
			case 10: {
				this.drawTextPair(graphics, smallFont, largeFont, height, 113, 112, startY);
				break;
			}
			case 11:
			case 12:
			case 13:
			case 14:
				if (app.promptEnabled) {
					graphics.setFont(smallFont);
					GameUtils.drawText(graphics, GameUtils.getText(1), GameUtils.screenWidth / 2, startY, 16777215, 0, 17);
				} else {
					return false;
				}
				break;
			case 15:
				return false;
		}
		return true;
	}

	/**
	 * Draws a pair of centered text lines for the intro sequence.
	 */
	private final int drawTextPair(Graphics graphics, Font firstFont, Font secondFont, int lineHeight, int textKeyA, int textKeyB, int y) {
		graphics.setFont(firstFont);
		// The first line sits lineHeight + 3 below y and the second lineHeight + 2 below the
		// first. The returned value is one line below the second.
		int firstY = y + (lineHeight + 3);
		GameUtils.drawText(graphics, GameUtils.getText(textKeyA), GameUtils.screenWidth / 2, firstY, 16777215, 0, 17);
		graphics.setFont(secondFont);
		int secondY = firstY + (lineHeight + 2);
		GameUtils.drawText(graphics, GameUtils.getText(textKeyB), GameUtils.screenWidth / 2, secondY, 16777215, 0, 17);
		return secondY + lineHeight;
	}

	/**
	 * Pans the camera and closes the letterbox; returns false once both are done.
	 */
	public final boolean updateFlyover(Graphics graphics) {
		graphics.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		this.updateFrameTime();
		this.totalTime += this.frameDelta;
		if (!this.panDone) {
			int progress;
			// The same 3000 ms pan from player to actor as on the results screen.
			if ((progress = this.totalTime / 3) > 1000) {
				this.panDone = true;
			} else {
				int inverse = 1000 - progress;
				this.game.level.cameraX = (this.game.level.player.posX * inverse + this.game.level.actor.posX * progress) / 1000;
				this.game.level.cameraY = (this.game.level.player.posY * inverse + this.game.level.actor.posY * progress) / 1000;
			}
		}
		this.game.render(graphics, false, false, true, 0, 0);
		// Bars slide in from the edges to one sixth of the view. With a viewHeight of 144, topY is
		// 24 and the bars settle once elapsedTime reaches 288 ms.
		int topY = GameUtils.viewHeight / 6;
		int bottomY = GameUtils.viewHeight - topY;
		int step = this.elapsedTime / 12;
		if (this.slidingIn) {
			int fromY = 0 + step;
			int toY = GameUtils.viewHeight - step;
			if (fromY >= topY) {
				fromY = topY;
				toY = bottomY;
				this.slidingIn = false;
				this.slidingOut = false;
				this.elapsedTime = 0;
				this.slideSettled = true;
				this.stage = 0;
			}
			this.drawLetterbox(graphics, fromY, toY);
		} else {
			this.drawLetterbox(graphics, topY, bottomY);
		}
		// Keeps returning true until the bars have settled and the pan has finished, in either
		// order.
		if (this.slideSettled && this.panDone) {
			return false;
		}
		return true;
	}

	/**
	 * Plays the final character animation and the "Game Completed" screen.
	 */
	public final void drawCompletion(Graphics graphics) {
		graphics.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		this.game.mode = 0;
		this.updateFrameTime();
		this.totalTime += this.frameDelta;
		if (!this.completed) {
			Item item = this.game.level.actor;
			item.animTime += this.frameDelta;
			short previousFrame = item.frame;
			// Plays animations[1][4] until frameAt returns -1. The last valid frame is then kept
			// and completed is set.
			item.frame = this.game.level.animations[1][4].frameAt(item.animTime);
			if (item.frame == -1) {
				item.frame = previousFrame;
				this.completed = true;
			}
		}
		this.game.render(graphics, false, false, true, this.frameDelta, 0);
		int panelHeight = GameUtils.viewHeight - GameUtils.viewHeight * 900 / 1600;
		int topY = panelHeight / 2;
		this.drawLetterbox(graphics, topY, GameUtils.viewHeight - topY);
		if (this.completed) {
			graphics.setFont(app.largeFont);
			if (this.elapsedTime > 800) {
				this.stage++;
				this.elapsedTime = 0;
			}
			if (this.stage < 4) {
				graphics.setFont(app.smallFont);
				// The message is drawn above the top bar, centred within the space left after one
				// entry-font line.
				int messageY = (topY - app.entryFont.getHeight()) / 2;
				GameUtils.drawText(graphics, GameUtils.getText(116), GameUtils.screenWidth / 2, messageY, 16776960, 0, 17);
			}
			if (!this.game.scoreAdded) {
				this.game.scoreAdded = true;
				this.game.totalScore += this.game.holeScore;
			}
			if (this.scoreDirty) {
				this.game.displayedScore += 17;
			}
			// Unlike the results screen, the value only snaps down here and stage is not pinned.
			// The softkey label switches to key 183 once the displayed score equals the total.
			if (this.game.totalScore < this.game.displayedScore) {
				this.game.displayedScore = this.game.totalScore;
			}
			this.scoreDirty = false;
			int centerY = GameUtils.viewHeight / 2;
			if (this.stage > 3) {
				GameUtils.drawText(graphics, "Game Completed", GameUtils.screenWidth / 2, centerY - 50, 16776960, 0, 17);
			}
			graphics.setFont(app.largeFont);
			int lineY = centerY - 40;
			if (this.stage > 4) {
				int scoreY = lineY + app.largeFont.getHeight() * 2;
				GameUtils.drawText(graphics, new StringBuffer().append("Total Score: ").append(Integer.toString(this.game.displayedScore)).toString(), GameUtils.screenWidth / 2, scoreY, 16776960, 0, 17);
				this.scoreDirty = true;
				graphics.setFont(app.softkeyFont);
				graphics.setColor(16776960);
				graphics.drawString(GameUtils.getText(this.game.displayedScore == this.game.totalScore ? 183 : 27), app.menu.leftMargin, GameUtils.screenHeight, 36);
			}
		}
	}

	/**
	 * Draws the opening and closing banner transition with its text.
	 */
	public final void drawTransition(Graphics graphics) {
		try {
			this.updateFrameTime();
			int quarterY = GameUtils.screenHeight / 4;
			int threeQuarterY = GameUtils.screenHeight - quarterY;
			int midY = GameUtils.screenHeight / 2;
			int topY = quarterY;
			int bottomY = threeQuarterY;
			// Phases 0 and 3 open the bars from the middle to the quarter lines over 800 ms. With
			// H = 160 and elapsedTime 400, progress is 500, giving a top edge of 60 and a bottom
			// edge of 100. Finishing phase 3 loads the second title and text (keys 77 and 95) for
			// phase 4.
			if (this.transitionPhase == 0 || this.transitionPhase == 3) {
				this.game.render(graphics, true, false, this.transitionPhase == 0, 0, Config.themeColors[5]);
				int progress;
				if ((progress = 1000 * this.elapsedTime / 800) > 1000) {
					progress = 1000;
					this.elapsedTime = 0;
					if (this.transitionPhase == 0) {
						this.transitionPhase = 1;
					} else {
						this.transitionPhase = 4;
						this.game.title = GameUtils.getText(77);
						this.game.textPage = 0;
						GameUtils.resetWrap();
						this.game.wrappedText = GameUtils.wrapText(GameUtils.getText(95), GameUtils.screenWidth, app.softkeyFont.getHeight() * 2, app.largeFont, 0);
					}
				}
				int inverse = 1000 - progress;
				topY = (midY * inverse + quarterY * progress) / 1000;
				bottomY = (midY * inverse + threeQuarterY * progress) / 1000;
			} else if (this.transitionPhase == 2) {
				int progress;
				if ((progress = 1000 * this.elapsedTime / 800) > 1000) {
					progress = 1000;
					this.elapsedTime = 0;
					this.transitionPhase = 3;
				}
				int inverse = 1000 - progress;
				topY = (midY * progress + quarterY * inverse) / 1000;
				bottomY = (midY * progress + threeQuarterY * inverse) / 1000;
				this.game.render(graphics, false, false, true, 0, Config.themeColors[5]);
			} else if (this.transitionPhase == 1) {
				this.game.render(graphics, true, false, true, 0, Config.themeColors[5]);
			} else if (this.transitionPhase == 4) {
				this.game.render(graphics, false, false, false, 0, Config.themeColors[5]);
			}
			graphics.setColor(0);
			graphics.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
			// The bars are drawn here rather than through drawLetterbox because their edges are
			// computed per phase above.
			graphics.fillRect(0, 0, GameUtils.screenWidth, topY);
			graphics.fillRect(0, bottomY, GameUtils.screenWidth, GameUtils.screenHeight - bottomY);
			if (this.transitionPhase == 1 || this.transitionPhase == 4) {
				graphics.setFont(app.largeFont);
				GameUtils.drawText(graphics, this.game.title, GameUtils.screenWidth / 2, 15, 16776960, 0, 17);
				GameUtils.drawWrapped(graphics, this.game.textPage, GameUtils.screenWidth / 2, GameUtils.screenHeight - (app.softkeyFont.getHeight() * 3 + 2), 16776960, 0, 17);
				graphics.setFont(app.softkeyFont);
				graphics.setColor(16776960);
				graphics.drawString(GameUtils.getText(183), app.menu.leftMargin, GameUtils.screenHeight, 36);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Resets the banner animation for the next transition.
	 */
	public final void resetBanner() {
		// Puts the actor in its standing frame and restarts the transition at phase 0.
		this.game.level.actor.frame = Config.standFrame;
		this.transitionPhase = 0;
		this.previousTime = this.currentTime;
		this.currentTime = System.currentTimeMillis();
		// Unlike updateFrameTime, a gap over 200 ms gives a delta of 0 instead of being clamped.
		if (this.currentTime - this.previousTime > 200L) {
			this.previousTime = this.currentTime;
		}
		this.frameDelta = (int) (this.currentTime - this.previousTime);
		this.game.title = GameUtils.getText(76);
		this.game.textPage = 0;
		GameUtils.resetWrap();
		// Loads the first title and text (keys 76 and 94) and resets the wrap so phase 1 starts on
		// page 0.
		this.game.wrappedText = GameUtils.wrapText(GameUtils.getText(94), GameUtils.screenWidth, app.softkeyFont.getHeight() * 2, app.largeFont, 0);
	}

	/**
	 * Draws black letterbox bars at the given top and bottom Y positions.
	 */
	public final void drawLetterbox(Graphics graphics, int top, int bottom) {
		graphics.setColor(0);
		graphics.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
		// If top >= bottom, the two fills together cover the whole screen. A top of 0 or less
		// draws no top bar, because MIDP fillRect draws nothing for a non-positive height.
		graphics.fillRect(0, 0, GameUtils.screenWidth, top);
		graphics.fillRect(0, bottom, GameUtils.screenWidth, GameUtils.screenHeight - bottom);
	}
}
