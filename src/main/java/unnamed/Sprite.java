/*
 * Sprite is the base object for animated sprites and for short floating-text effects. setSprite
 * attaches a region table, per-frame part lists, a frame sequence and an image. Each drawSprite
 * call then advances one frame and blits every part of that frame through GameView. When state is
 * 1 to 3, drawSprite hands off to drawEffect, which counts timer up and draws blinking text until
 * a limit, then clears running. The fields gold, exp and blood serve two purposes: they are box
 * width, box height and amounts in the overlap tests and in the text effects.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
	public int screenX;

	public int screenY;

	/**
	 * Box width for overlapsRect and hitTest, and the gold amount shown by drawEffect.
	 */
	public int gold;

	/**
	 * Box height for the overlap tests. In drawEffect it is an amount, or for state 3 a label
	 * index when below 3.
	 */
	public int exp;

	/**
	 * Four bytes per region: source x, source y, width and height. The x and y bytes are read as
	 * unsigned.
	 */
	private byte[] regions;
	/**
	 * Each row is a list of (part id, dx, dy) triplets. The absolute value of the id is the
	 * 1-based region number.
	 */
	private byte[][] frameParts;
	/**
	 * Holds 1-based rows of frameParts, one per tick. A 0 draws nothing for that tick.
	 */
	private byte[] frames;
	private Image image;
	/**
	 * At the end of the frame list, 0 wraps back to the start and 1 stops running. Any other value
	 * holds the last frame.
	 */
	private int loopMode;
	public int frameIndex;
	public boolean running;

	public int mapX;

	public int mapY;

	public int blood;

	public int timer;

	public boolean visible;

	public int state;

	/**
	 * Takes the fifth argument as the region table (4 bytes per region) and the sixth as the
	 * per-frame part lists. frameIndex starts at -1 so the first draw advances it to frame 0.
	 */
	public final void setSprite(int x, int y, int w, int h, byte[] regions, byte[][] frameParts, byte[] frames,
			Image image, int type) {
		this.screenX = x;
		this.screenY = y;
		this.gold = w;
		this.exp = h;
		this.regions = regions;
		this.frameParts = frameParts;
		this.frames = frames;
		this.image = image;
		this.loopMode = type;
		this.frameIndex = -1;
		this.running = true;
		this.state = 0;
	}

	/**
	 * Used to set up a text effect. It leaves frames, image and frameIndex untouched.
	 */
	public final void setStats(int gold, int exp, int blood, int x, int y, int timer, boolean running, int state) {
		this.gold = gold;
		this.exp = exp;
		this.blood = blood;
		this.screenX = x;
		this.screenY = y;
		this.timer = timer;
		this.running = running;
		this.state = state;
		return;
	}

	public final void setFrames(byte[] f, int loopMode) {
		this.frames = f;
		this.loopMode = loopMode;
	}

	public final void setFramesAndImage(byte[] f, int type, Image img) {
		this.frames = f;
		this.loopMode = type;
		this.image = img;
	}

	public final void move(int dx, int dy) {
		this.screenX = this.screenX + dx;
		this.screenY = this.screenY + dy;
	}

	public final void setPosition(int x, int y) {
		this.screenX = x;
		this.screenY = y;
	}

	public final void drawSprite(Graphics g) {
		// floating text effects are drawn separately
		switch (this.state) {
			case 1:
			case 2:
			case 3:
				drawEffect(g);
				return;
			default:
				break;
		}
		int regionX = 0;
		int regionY = 0;
		// Once loop mode 1 has stopped the animation, nothing is drawn at all, not even the last
		// frame.
		if (!this.running) {
			return;
		}
		// With frames {1, 1, 2, 2} and loop mode 1, frameIndex goes 0, 1, 2, 3. The next call
		// keeps 3 and clears running, but that call still draws frame row 1.
		if (this.frameIndex < this.frames.length - 1) {
			this.frameIndex = this.frameIndex + 1;
		} else if (this.loopMode == 0) {
			this.frameIndex = 0;
		} else if (this.loopMode == 1) {
			this.running = false;
		}
		int index = this.frames[this.frameIndex] - 1;
		try {
			if (index >= 0) {

				// Trailing bytes that do not fill a whole triplet are ignored. This is why the
				// 4-byte part rows give one part each.
				for (int t = 0; t < this.frameParts[index].length / 3; t++) {
					// Part id 2 gives (2 - 1) << 2 = 4, which selects bytes 4–7 of regions. A
					// negative id selects the same region.
					int regionBase = (Math.abs(this.frameParts[index][t * 3]) - 1) << 2;
					if (this.regions[regionBase] < 0) {
						// A negative byte has 256 added, so a stored -1 gives 255.
						regionX = this.regions[regionBase] + 256;
					} else {
						regionX = this.regions[regionBase];
					}
					if (this.regions[regionBase + 1] < 0) {
						regionY = this.regions[regionBase + 1] + 256;
					} else {
						regionY = this.regions[regionBase + 1];
					}
					// The part offset is added in world space, and GameView then maps the result
					// to the screen.
					int screenX = GameView.toScreenX(this.screenX + this.frameParts[index][t * 3 + 1]);

					int screenY = GameView.toScreenY(this.screenY + this.frameParts[index][t * 3 + 2]);

					// The signed part id is passed as is, so its sign reaches drawClippedFacing.
					GameView.drawClippedFacing(g, regionX, regionY, this.regions[regionBase + 2],
							this.regions[regionBase + 3], screenX, screenY,
							this.frameParts[index][t * 3], this.image);
				}
			}
			// visible is cleared after each draw, so callers that want the flag set must set it
			// again every frame.
			this.visible = false;
			return;
		} catch (Exception ex) {
			// A bad frame or region index lands here. It is printed and the frame is skipped
			// without the exception going further.
			System.out.println("draw sprite :" + ex + index);
			return;
		}
	}

	public final void drawEffect(Graphics g) {
		if (!this.running) {
			return;
		}
		switch (this.state) {
			case 3:
				// The clip is reset to the full screen, so text is not cut by a clip left from an
				// earlier tile draw.
				g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
				this.timer = this.timer + 1;
				// The frame that pushes timer past the limit is still drawn. Starting from 0, the
				// text shows for 21 calls.
				if (this.timer > 20) {
					this.running = false;
					this.visible = false;
				}
				// The colour changes with the parity of timer, so the text blinks between red and
				// yellow.
				if ((this.timer & 1) == 0) {
					g.setColor(0xff0000);
				} else {
					g.setColor(0xf0f000);
				}
				// Values 0 to 2 pick a label string and drift up and to the left one pixel per
				// tick. Higher values instead show the gold amount, rising only.
				if (this.exp < 3) {
					// Anchor 20 is Graphics.TOP | LEFT.
					g.drawString(getLabel(this.exp),
							(this.screenX - GameView.cameraX) - this.timer,
							((this.screenY - GameView.cameraY) - this.timer) - 10,
							20);
				} else {
					g.drawString("$+" + this.gold, this.screenX - GameView.cameraX,
							((this.screenY - GameView.cameraY) - this.timer)
									- 29,
							20);
				}
				break;
			case 2:
				g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
				this.timer = this.timer + 1;
				// This effect is short and does not drift: starting from 0 it shows for 5 calls at
				// a fixed offset.
				if (this.timer > 4) {
					this.running = false;
					this.visible = false;
				}
				if ((this.timer & 1) == 0) {
					g.setColor(0xff0000);
				} else {
					g.setColor(0xf0f000);
				}
				g.drawString("-" + this.blood, (this.screenX - GameView.cameraX) - 2,
						(this.screenY - GameView.cameraY) - 29, 20);
				break;
			case 1:
				g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
				this.timer = this.timer + 1;
				if (this.timer > 20) {
					this.running = false;
					this.visible = false;
				}
				if ((this.timer & 1) == 0) {
					g.setColor(0xff0000);
				} else {
					g.setColor(0xf0f000);
				}

				// Up to three lines stacked 15 pixels apart. Each line is skipped when its amount
				// is zero, but the others keep their offsets.
				if (this.exp != 0) {
					g.drawString("Kinh nghi\u1ec7m+" + this.exp,
							(this.screenX - GameView.cameraX) - this.timer,
							((this.screenY - GameView.cameraY) - this.timer)
									- 10,
							20);
				}
				if (this.gold != 0) {
					g.drawString("V\u00e0ng+" + this.gold,
							(this.screenX - GameView.cameraX) - this.timer,
							((this.screenY - GameView.cameraY) - this.timer)
									- 25,
							20);
				}
				if (this.blood != 0) {
					g.drawString("M\u00e1u+" + this.blood,
							(this.screenX - GameView.cameraX) - this.timer,
							((this.screenY - GameView.cameraY) - this.timer)
									- 40,
							20);
				}
				break;
			default:
				break;
		}
	}

	public String[] labels = { "S\u1eaft \u0111\u1ed3", "Nh\u00ea\u0323n \u0111\u00f4\u0323c", "Tim nh\u00ea\u0323n" };

	/**
	 * Only 0 to 2 are valid. drawEffect guards this with exp < 3.
	 */
	public final String getLabel(int i) {
		return this.labels[i];
	}

	public final boolean overlapsRect(int x, int y, int w, int h) {
		if ((this.mapY + this.exp < y) || (this.mapY > y + h) || (this.mapX + this.gold < x)
				|| (this.mapX > x + w)) {
			return false;
		}
		return true;
	}

	/**
	 * For type below 46 the box is moved by (10, 34). With mapX = 100 and mapY = 50 it spans x 110
	 * to 110 + gold and y 84 to 84 + exp. Other types test the unshifted box, the same as
	 * overlapsRect.
	 */
	public final boolean hitTest(int x, int y, int w, int h, int type) {
		// types below 46 use a box offset from the map position
		if (type < 46) {
			if ((this.mapY + 34 + this.exp < y) || (this.mapY + 34 > y + h) || (this.mapX + 10 + this.gold < x)
					|| (this.mapX + 10 > x + w)) {
				return false;
			}
		} else if ((this.mapY + this.exp < y) || (this.mapY > y + h) || (this.mapX + this.gold < x)
				|| (this.mapX > x + w)) {
			return false;
		}
		return true;
	}
}
