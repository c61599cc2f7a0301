/*
 * Map objects (chests, pickup items and event drops) are built on Sprite, which draws them and
 * tests their boxes for overlap. loadChest fills an object from a row of chestTable, initItem from
 * healPercents, and initDrop from a row of itemTable. Each of these sets mapX/mapY and the
 * gold/exp pair that serves as the box width and height, then calls setSprite with the matching
 * shape tables. open() plays the chest's opening frames. It uses the static spawned array, shared
 * by every instance, so a chest row passes its drop to GameCanvas.spawnItem at most once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapObject extends Sprite {
	/**
	 * Needed only by open(), which calls spawnItem on it; it must be set before open() runs.
	 */
	public GameCanvas game;
	/**
	 * The row of chestTable and the slot of spawned that this chest uses.
	 */
	public int typeIndex;
	/**
	 * For a chest, the drop passed to spawnItem, where -1 means no drop; for an item, the index
	 * into healPercents.
	 */
	public int kind;
	public int value;
	public int icon;
	public boolean hidden;
	/**
	 * initItem sets this and initDrop clears it, and initDrop does the reverse with fromEvent;
	 * loadChest touches neither flag.
	 */
	public boolean fromItem;
	public boolean fromEvent;

	/**
	 * kind must be 0..3 to index healPercents.
	 */
	public final void initItem(int kind, int mx, int my) {
		this.kind = kind;
		// gold and exp are the box width and height here, as read by overlapsRect and overlapsBox.
		this.gold = 12;
		this.exp = 10;
		// For example, kind 2 gives value 80 and kind 3 gives 100.
		this.value = healPercents[this.kind];
		this.fromItem = true;
		this.fromEvent = false;
		// The map position and the sprite position passed to setSprite start out equal, so
		// collision and drawing line up.
		this.mapX = mx;
		this.mapY = my;
		// Each foodParts row has 4 bytes, but drawSprite reads length / 3 triplets, so only the
		// first three bytes count.
		setSprite(mx, my, this.gold, this.exp, foodShape, foodParts,
				idleFrames[0], GameView.supplyImages[1], 0);
	}

	public final void loadChest(int idx, int dropKind) {

		this.typeIndex = idx;
		this.kind = dropKind;
		// Clears any hidden flag left from an earlier use of this instance.
		this.hidden = false;
		this.gold = chestTable[idx][2];
		// Table row: x, y, width, height, drop kind and world id; the height is halved, so 34
		// becomes 17.
		this.exp = chestTable[idx][3] / 2;
		this.mapX = chestTable[idx][0];
		this.mapY = chestTable[idx][1];
		setSprite(this.mapX, chestTable[idx][1], this.gold, this.exp, chestShape, chestParts, idleFrames[0],
				GameView.supplyImages[0],
				0);
	}

	public final void open() {
		// Loop mode 1 plays the frames 1, 1, 2, 2 once and then stops on the last one. frameIndex
		// is not reset, so playback goes on from the current index.
		setFrames(idleFrames[1], 1);

		// The check is made per table row, not per instance. A second object loaded with the same
		// idx therefore spawns nothing.
		if (spawned[this.typeIndex] == 0) {
			spawned[this.typeIndex] = 1;
			if (this.kind != -1) {
				// The drop appears offset into the chest. Row 0 at (323, 32) with kind 0 spawns at
				// (332, 37).
				this.game.spawnItem(this.kind, this.mapX + 9, this.mapY + 5);
			}
		}
	}

	public final void initDrop(int mx, int my, int type) {

		this.fromEvent = true;
		this.fromItem = false;
		this.gold = itemTable[type][0];
		this.exp = itemTable[type][1];
		this.value = itemTable[type][3];
		this.icon = itemTable[type][4];
		this.mapX = mx;
		this.mapY = my;
		// If this byte were -1, setSprite would not run, and the frames and image left from before
		// would stay. Every row shown holds 2 to 5 here, so dropShapes is read at 0 to 3. For
		// example, type 3 reads byte 2 and so uses dropShapes[0] and supplyImages[2].
		if (itemTable[type][2] != -1) {
			// The dropShapes row is the image index minus 2. For example, type 0 has 5, so it uses
			// dropShapes[3] and supplyImages[5].
			setSprite(this.mapX, this.mapY, this.gold, this.exp, dropShapes[itemTable[type][2] - 2], dropParts,
					dropFrames[0], GameView.supplyImages[itemTable[type][2]], 0);
		}
	}

	public final void paintIcon(Graphics g) {
		// Icons 1 and 2 draw a fixed 16×16 tile from stageImages[0] and skip the animation. Any
		// other icon, such as 0 or 3 from itemTable, goes through drawSprite.
		switch (this.icon) {
			case 2:
				GameView.drawTile(g, GameView.toScreenX(this.mapX), GameView.toScreenY(this.mapY), 16, 16, 35,
						GameView.stageImages[0]);
				break;
			case 1:
				GameView.drawTile(g, GameView.toScreenX(this.mapX), GameView.toScreenY(this.mapY), 16, 16, 34,
						GameView.stageImages[0]);
				break;
			default:
				drawSprite(g);
				break;
		}
	}

	public final boolean overlapsBox(int bx, int by, int bw, int bh) {
		// Edges that only touch still count as overlapping, because the tests use strict
		// comparisons. This is the same test as Sprite.overlapsRect.
		if ((this.mapY + this.exp < by)
				|| (this.mapY > by + bh)
				|| (this.mapX + this.gold < bx)
				|| (this.mapX > bx + bw)) {
			return false;
		}
		return true;
	}

	/**
	 * Two 4-byte regions (x, y, width, height) on the sheet: part 1 is bytes 0–3 and part 2 is
	 * bytes 4–7.
	 */
	public static final byte[] chestShape = new byte[] { 0, 0, 28, 34, 28, 5, 36, 29 };

	public static final byte[][] chestParts = new byte[][] { new byte[] { 1, 0, -14 },
			new byte[] { 2, -2, -12 } };

	public static final byte[][] idleFrames = new byte[][] { new byte[] { 1, 1, 1 },
			new byte[] { 1, 1, 2, 2 } };

	public static final byte[] foodShape = new byte[] { 0, 0, 15, 11, 30, 0, 15, 11 };

	public static final byte[][] foodParts = new byte[][] { new byte[] { 1, 0, 0, 0 },
			new byte[] { 2, 0, 0, 0 } };

	public static final byte[][] dropShapes = new byte[][] { new byte[] { 0, 0, 10, 10 },
			new byte[] { 0, 0, 14, 8 }, new byte[] { 0, 0, 12, 13 },
			new byte[] { 0, 0, 15, 8 } };
	public static final byte[][] dropParts = new byte[][] { new byte[] { 1, 0, 0, 0 },
			new byte[] { 2, 0, 0, 0 }, new byte[] { 3, 0, 0, 0 },
			new byte[] { 4, 0, 0, 0 } };

	public static final byte[][] dropFrames = new byte[][] { new byte[] { 1, 1, 1 } };

	public static final short[][] chestTable = new short[][] { new short[] { 323, 32, 28, 34, 0, 241 },
			new short[] { 357, 48, 28, 34, 1, 242 },
			new short[] { 386, 24, 28, 34, 0, 243 },
			new short[] { 450, 326, 28, 34, 1, 244 },
			new short[] { 480, 317, 28, 34, -1, 245 },
			new short[] { 108, 129, 28, 34, -1, 246 },
			new short[] { 164, 129, 28, 34, -1, 247 },
			new short[] { 195, 140, 28, 34, 2, 248 },
			new short[] { 560, 68, 28, 34, -1, 249 },
			new short[] { 591, 78, 28, 34, -1, 250 },
			new short[] { 624, 91, 28, 34, 3, 251 },
			new short[] { 256, 316, 28, 34, -1, 252 },
			new short[] { 298, 302, 28, 34, -1, 253 },
			new short[] { 458, 316, 28, 34, 3, 254 },
			new short[] { 498, 304, 28, 34, -1, 255 },
			new short[] { 172, 44, 28, 34, -1, 256 },
			new short[] { 216, 28, 28, 34, 0, 257 },
			new short[] { 340, 30, 28, 34, -1, 258 },
			new short[] { 128, 388, 28, 34, 3, 259 },
			new short[] { 165, 402, 28, 34, -1, 260 },
			new short[] { 203, 415, 28, 34, -1, 261 },
			new short[] { 343, 30, 28, 37, -1, 262 },
			new short[] { 378, 47, 28, 34, 1, 263 },
			new short[] { 273, 502, 28, 34, -1, 264 },
			new short[] { 300, 495, 28, 34, 1, 265 },
			new short[] { 297, 516, 28, 34, -1, 266 },
			new short[] { 180, 328, 28, 34, -1, 267 },
			new short[] { 208, 316, 28, 34, 3, 268 },
			new short[] { 432, 126, 28, 34, -1, 269 },
			new short[] { 74, 275, 28, 34, 3, 270 },
			new short[] { 114, 254, 28, 34, -1, 271 },
			new short[] { 360, 502, 28, 34, -1, 272 },
			new short[] { 389, 518, 28, 34, 0, 273 },
			new short[] { 372, 293, 28, 34, -1, 274 },
			new short[] { 130, 159, 28, 34, 2, 275 },
			new short[] { 169, 141, 28, 34, -1, 276 },
			new short[] { 204, 119, 28, 34, 1, 277 },
			new short[] { 543, 214, 28, 34, -1, 278 },
			new short[] { 571, 224, 28, 34, 3, 279 },
			new short[] { 601, 239, 28, 34, -1, 280 },
			new short[] { 290, 391, 28, 34, 2, 281 },
			new short[] { 409, 332, 28, 34, -1, 282 },
			new short[] { 53, 117, 28, 34, -1, 283 },
			new short[] { 325, 516, 28, 34, 3, 284 },
			new short[] { 356, 535, 28, 34, -1, 285 },
			new short[] { 452, 136, 28, 34, -1, 286 },
			new short[] { 420, 118, 28, 34, 3, 287 },
			new short[] { 21, 350, 28, 34, -1, 288 },
			new short[] { 21, 312, 28, 34, -1, 289 },
			new short[] { 370, 319, 28, 34, 0, 290 },
			new short[] { 68, 297, 28, 34, -1, 291 },
			new short[] { 476, 117, 28, 34, 3, 292 },
			new short[] { 506, 133, 28, 34, -1, 293 },
			new short[] { 532, 415, 28, 34, -1, 294 },
			new short[] { 567, 395, 28, 34, 3, 295 },
			new short[] { 488, 187, 28, 34, -1, 296 },
			new short[] { 520, 210, 28, 34, -1, 297 },
			new short[] { 564, 195, 28, 34, 3, 298 },
			new short[] { 597, 382, 28, 34, -1, 299 } };

	public static final byte[] healPercents = new byte[] { 30, 50, 80, 100 };
	/**
	 * Row layout as read by initDrop: width, height, image index, value and icon.
	 */
	public static final byte[][] itemTable = new byte[][] { new byte[] { 15, 8, 5, 0, 0 },
			new byte[] { 9, 11, 3, 0, 1 },
			new byte[] { 12, 13, 4, 0, 2 },
			new byte[] { 10, 10, 2, 50, 3 },
			new byte[] { 10, 10, 2, 80, 3 },
			new byte[] { 10, 10, 2, 120, 3 } };
	/**
	 * Indexed by typeIndex, with 0 meaning not yet spawned. This class sets entries to 1 and never
	 * clears them.
	 */
	public static int[] spawned = new int[61];

	public MapObject(GameCanvas game) {
		this.game = game;
	}
}
