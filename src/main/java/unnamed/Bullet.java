/*
 * Models a projectile that steps by a fixed per-update offset taken from its heading and ends once
 * its next position is off screen or it hits. setup must run before update, because it clears
 * finished and sets the damage, step and hit parameters. update then either hits units through the
 * stage when relation is 0, or otherwise checks the hero and applies scaled damage.
 */
package unnamed;

public final class Bullet extends Sprite
{
	/**
	 * Rows are indexed by mode; setup passes columns 0 and 1 to setSprite right after x and y.
	 */
	public final byte bulletSizes[][] = { { 8, 8, 0 }, { 8, 8, 1 } };

	private final byte endSequences[][] = { { 17, 18, 19, 20 }, { 33, 34, 35 } };


	public Bullet(GameCanvas stage)
	{
		this.stage = stage;
	}


	/**
	 * Resetting finished lets an instance be reused. Mode must index bulletDamage for every value,
	 * but only mode 0 gets a sprite.
	 */
	public void setup(int mode, int heading, int x, int y, int relation, int hitKind, int stunTime)
	{
		finished = false;
		// Mode indexes the stage's damage table and is also kept as kind, which picks the sprite
		// case below.
		damage = stage.bulletDamage[mode];
		kind = mode;
		loadOffsets(heading);
		this.relation = relation;
		this.hitKind = hitKind;
		this.stunTime = stunTime;

		switch (kind)
		{
			case 0:
				setSprite(x, y, bulletSizes[mode][0], bulletSizes[mode][1], bulletRegions, bulletParts, bulletFrames[mode],
						GameView.bulletImages[0], 0);
				break;
			default:
				break;
		}

	}


	public void update()
	{
		// The visibility test uses the position after this update's step, so the bullet finishes
		// before moving off screen rather than after.
		if (GameView.isOnScreen(((screenX - GameView.cameraX) + offsetX), ((screenY - GameView.cameraY) + offsetY), 10,
				9) == false)
		{
			finished = true;

			return;
		}

		move(offsetX, offsetY);

		// With relation 0 the bullet hits units in a 16 by 16 area; only a result of 1 ends it,
		// and any other result lets it keep flying.
		if (relation == 0)
		{
			switch (stage.damageUnitsAt(screenX, screenY, 16, 16, damage, hitKind, stunTime))
			{
				case 1:
					finished = true;
					return;
			}
		}
		else
		{
			// While isHeroClear reports true, the bullet deals no damage and keeps flying.
			if (stage.isHeroClear(screenX, screenY, gold, exp) == false)
			{
				// Damage is a percentage of the hero's maxHp minus defense, truncated by integer
				// division: damage 10, maxHp 100, defense 20 gives 10 * 80 / 100 = 8.
				stage.hero.applyDamage(damage * (stage.hero.maxHp - stage.hero.defense) / 100);
				finished = true;
			}
		}
	}

	/**
	 * Element 0 of the vector is the x step and element 1 the y step; both are reused unchanged on
	 * every update.
	 */
	public void loadOffsets(int heading)
	{
		byte velocity[] = GameView.directionVector(heading, 4, 2, true);

		offsetX = velocity[0];
		offsetY = velocity[1];
	}

	public int offsetX, offsetY;
	/**
	 * Set by update on leaving the screen or on a hit, and cleared only by setup.
	 */
	public boolean finished;
	public int damage;
	public int kind;
	public int relation, hitKind, stunTime;
	public GameCanvas stage;


	/**
	 * For mode 0, this region, bulletParts and the mode's row of bulletFrames are all passed to
	 * setSprite.
	 */
	public static final byte bulletRegions[] =
	{
		0, 0, 8, 8
	};


	// image clip rectangles: x, y, width, height
	private static final byte clipRects[] =
	{
		0, 0, 37, 22,
		37, 0, 35, 21,
		72, 0, 33, 20,
		105, 0, 21, 20,
		126, 0, 22, 20,
		-107, 0, 18, 19,
		-86, 0, 25, 23,
		-61, 0, 20, 19,
		0, 22, 35, 21,
		37, 21, 37, 22,
		74, 20, 33, 20,
		107, 20, 31, 18,
		-117, 20, 31, 18,
		-86, 23, 24, 27,
		-61, 19, 21, 17,
		0, 43, 33, 34,
		33, 43, 34, 32,
		67, 43, 21, 29,
		88, 40, 21, 17,
		109, 40, 18, 17,
		127, 38, 23, 19,
		-105, 38, 19, 18,
		-62, 36, 5, 11,
		-57, 37, 4, 15,
		-53, 36, 1, 18,
		-52, 36, 6, 8,
		88, 57, 22, 18,
		110, 57, 18, 20,
		-127, 57, 24, 20,
		-103, 56, 23, 21,
		-80, 58, 23, 19,
		-39, 0, 20, 47
	};


	public static final byte bulletParts[][] =
	{
		{ 1, 0, 0, 0 }
	};


	private static final byte ranges[][] =
	{

		{ -11, 2, 7 }, { -12, 2, 8 }, { -9, 2, 8 }, { -10, 2, 8 },
		{ 1, 2, 5 }, { 3, 6, 7 }, { 2, 4, 6 }, { 13, 8, 9 },
		{ -1, 0, 5 }, { -3, 2, 6 }, { -2, 2, 4 }, { -13, 2, 7 },
		{ 11, 0, 7 }, { 12, 3, 7 }, { 9, -1, 7 }, { 10, -3, 7 },
		{ 17, 2, -5 }, { 18, 5, -6 }, { 14, 4, -4 }, { 6, 7, 0 },
		{ -30, 9, 6 }, { -29, 9, 6 }, { -27, 9, 7 }, { -31, 9, 8 },
		{ -8, 12, 8 }, { -21, 9, 8 }, { 31, 9, 8 }, { 8, 9, 8 },
		{ 21, 9, 8 }, { 30, 7, 6 }, { 29, 6, 6 }, { 27, 9, 6 },
		{ 16, 4, -7 }, { 28, 13, 4 }, { 7, 8, -2 }, { 19, 9, 10 },
		{ 15, 9, 10 }, { 20, 11, 10 }, { 22, 11, 9 }, { 4, 9, 7 },
		{ 5, 9, 7 }, { 26, 16, 19 }, { 23, 17, 18 }, { 24, 18, 16 },
		{ 25, 19, 14 },

	};


	public static final byte bulletFrames[][] =
	{
		{ 1, 1 }
	};


	private static final byte sequences[][] =
	{
		{ 21, 22, 23 }, { 24, 25, 26 }, { 27, 28, 29 }, { 30, 31, 32 }
	};


	private static final byte frames[][] =
	{
		{ 1, 2, 3, 4 }, { 5, 6, 7, 8 }, { 9, 10, 11, 12 }, { 13, 14, 15, 16 }
	};


	private static final byte actions[][] =
	{
		{ 36, 37, 38, 39, 40, 41 }
	};
}
