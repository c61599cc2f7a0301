/*
 * Runs one enemy or boss unit. loadStats fills the unit from a statTable row and places it at a
 * fixed spawn point or a random free one found by pickSpawn and checkPath. Each frame, think sets
 * nextDirection and nextState from the hero's position. update then walks the unit, runs
 * attackTarget, handles being hit, or calls onKilled by state. takeDamage and startHit take hits
 * from outside, and paint draws the body, the hit effect, the orbit sprite and a health bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// An in-world unit. Stats, behavior and sprite art are picked by
// unitType from a statTable row when the unit is loaded.
public final class Unit extends Actor {

    public int unitType;
    public int health;
    public int maxHealth;
    public int attackPower;
    public int defense;          // also xp reward
    public int coinReward;
    public int behavior;         // movement/AI flavor
    public boolean passive;
    public int mode;             // 1 fires a projectile, otherwise melee
    public byte unitGroup;     // row in hitOffsets

    public int frameIndex = 0;

    // sprite that circles the unit (unit type 102)
    public Sprite animator = new Sprite();

    /**
     * Sixteen x,y offsets that trace a loop around the unit, each listed twice so the orbit sprite
     * moves on every second frame.
     */
    public byte frameOffsets[][] = {
        {-20, -2},
        {-20, -2},
        {-6, -19},
        {-6, -19},
        {10, -22},
        {10, -22},
        {27, -19},
        {27, -19},
        {40, -2},
        {40, -2},
        {27, 15},
        {27, 15},
        {10, 18},
        {10, 18},
        {-6, 15},
        {-6, 15}
    };

    // one row per unit type: type id, behavior, image set, frame set,
    // spawn facing, spawn x, spawn y, max health, defense, attack, mode,
    // passive flag (0 = passive), width, height, then the drop table
    // (column 16 is also the map id)
    public static short statTable[][] = {
        {61,0,4,2,-1,-1,-1,50,100,20,0,0,20,20,3,-1,3,-1},
        {62,3,4,2,-1,-1,-1,60,100,30,0,0,20,20,-1,3,-1,-1},
        {63,1,4,2,-1,-1,-1,70,100,50,0,0,20,20,-1,-1,3,-1},
        {64,0,5,3,-1,-1,-1,60,100,60,0,0,31,18,1,1,-1,-1},
        {65,1,5,3,-1,-1,-1,70,100,80,0,0,31,18,2,2,-1,-1},
        {66,4,5,3,-1,-1,-1,80,100,100,0,0,31,18,-1,4,1,-1},
        {67,0,3,1,-1,-1,-1,150,100,100,0,0,20,20,-1,5,-1,-1},
        {68,4,3,1,-1,-1,-1,150,100,130,0,0,20,20,-1,5,-1,-1},
        {69,1,3,1,-1,-1,-1,150,100,150,0,0,20,20,0,-1,5,-1},
        {70,0,2,0,-1,-1,-1,280,100,150,0,0,20,20,0,5,0,0},
        {71,3,2,0,-1,-1,-1,280,100,180,0,0,20,20,0,2,0,-1},
        {72,1,2,0,-1,-1,-1,280,100,200,0,0,20,20,0,5,0,-1},
        {101,7,5,3,1,540,350,500,120,100,0,0,31,18,-1,-1,-1,-1},
        {102,5,3,1,0,360,340,800,200,200,0,0,20,20,-1,-1,-1},
        {103,6,2,0,3,100,400,1000,300,260,0,0,20,20,-1,-1,-1},
    };

    /**
     * Keeps the canvas in game, which every world query here goes through: collisions, the hero,
     * bullets, drops and screens.
     */
    public Unit(GameCanvas m) {
        super(2, m);
        game = m;
    }

    /**
     * Returns the animation table for a frame set number from statTable column 3. Numbers other
     * than 0 to 3 give null, and loadStats then skips setArt.
     */
    private byte[][][] getAnimFrames(int frameSet)
    {
        switch(frameSet)
        {
            case 0:
                return GameView.animSetsF;
            case 1:
                return GameView.animSetsG;
            case 2:
                return GameView.animSetsH;
            case 3:
                return GameView.animSetsI;
            default:
                return null;
        }
    }

    // sprite frame rectangles
    public static final byte deathRegions[] = {
        0, 0, 14, 16,            // x offset, y offet, width, height
        14, 0, 14, 16,
        28, 0, 14, 16,
        42, 0, 14, 16
    };

    /**
     * The two 12x24 frames of the sprite that circles type 102.
     */
    public static final byte orbitRegions[] = {
        0, 1, 12, 23,        // x offset, y offet, width, height
        12, 0, 12, 24,
    };

    public static final byte deathParts[][] = {
        {1, 0, 0, 0},
        {2, 0, 0, 0},
        {3, 0, 0, 0},
        {4, 0, 0, 0}
    };

    public static final byte orbitParts[][] = {
        {1, 0, 0, 0},
        {2, 0, 0, 0}
    };

    public static final byte deathFrames[][] = {
        {1,1,2,2,3,3,4,4},
    };

    public static final byte orbitFrames[][] = {
        {1,1,2,2}
    };

    /**
     * Per-group width and height used by attackTarget to place the melee hit point. The row comes
     * from groupFor, and the y value is halved there.
     */
    public static byte[][] hitOffsets = {
        {33, 31},
        {43, 53},
        {29, 47},
        {29, 47},
        {29, 47}
    };

    // group index of a unit type (row in hitOffsets)
    public final byte groupFor(int type)
    {
        // Besides returning the group, this also stores it in unitGroup.
        switch(type)
        {
            case 61:
            case 62:
            case 63:
                unitGroup = 0;
                break;
            case 64:
            case 65:
            case 66:
                unitGroup = 1;
                break;
            case 67:
            case 68:
            case 69:
            case 70:
                unitGroup = 2;
                break;
            case 71:
            case 72:
                unitGroup = 3;
                break;
            case 101:
            case 102:
            case 103:
                unitGroup = 4;
                break;
            default:
                unitGroup = -1;
        }
        return unitGroup;
    }

    // set up this unit from a statTable row
    public final void loadStats (short[] stats)
    {
        // Types of 100 and above are bosses. Type 100 never loads. Type 101 is skipped once
        // Hero.keyItems[0] is 1, type 102 once keyItems[1] is 1, and so on. A skipped unit keeps
        // its previous fields.
        if(stats[0] >= 100)
        {
            if(stats[0] <= 100) return;
            if(Hero.keyItems [stats[0] - 100 - 1] == 1) return;
        }
        this.unitType = stats[0];
        // State 1 is also what update falls into after a walk, so a freshly loaded unit starts
        // idle.
        this.state = 1;
        this.defense = stats[8];
        this.attackPower = stats[9];
        this.maxHealth = stats[7];

        // Every unit starts at full health, with the maximum taken from column 7.
        this.health = this.maxHealth;

        // set the behavior pattern of this type
        this.behavior = stats[1];
        this.mode = stats[10];
        
        boxWidth = stats[12];
        boxHeight = stats[13];

        // bodyType is 3, 4 and 5 for the three bosses and 2 for every other type.
        switch(unitType)
        {
            case 101:
                bodyType = 3;
            break;
            case 102:
                bodyType = 4;
            break;
            case 103:
                bodyType = 5;
            break;
            default:
                bodyType = 2;
            break;
        }

        // Column 11 at 0 sets passive. In update, only passive units actually move in state 3.
        if(stats[11] == 0)
        {
            this.passive = true;
        }
        else this.passive = false;

        // in world state 0 the unit takes its map from the stat row
        if(GameCanvas.worldState == 0)
        {
            variant = (byte) stats[16];
        }

        int sx;
        int sy;
        byte facing;
        // Columns 4 to 6 all at -1 mean a random spawn. Every regular row uses that, while the
        // boss rows give a fixed facing and position, such as facing 1 at 540,350 for type 101.
        if (stats[4] == -1 && stats[5] == -1 && stats[6] == -1)
        {
            int spawnData [] = pickSpawn ();
            // choose random spawning place
            sx = spawnData[0];
            sy = spawnData[1];
            facing = (byte) spawnData[2];
            nextDirection = facing;
        }
        else
        {
            sx = stats[5];
            sy = stats[6];
            facing = (byte) stats[4];
            nextDirection = facing;
        }

        // initiate the body of the enemy using the
        // set of animation frames chosen for this unit
        if (getAnimFrames(stats[3]) != null)
        {
            // Column 2 picks the frame rectangles and images, and column 3 picks the part set,
            // offset by 7 into framePartSets, as well as the animation table.
            setArt (sx, sy, facing, GameView.frameRects[stats[2]],
                GameView.framePartSets[stats[3] + 7], getAnimFrames(stats[3]),
                GameView.playerImages[stats[2]]);
            effect.running = false;
        }

        // The orbit sprite is centred on the unit's new position by subtracting half its 12x24
        // size. update keeps it moving afterwards.
        if(this.unitType == 102)
        {
            animator.setSprite(posX - 6, posY - 12, 12, 24, orbitRegions, orbitParts, orbitFrames[0],
                GameView.bulletImages[2], 0);
        }
    }

    // find eligible places to spawn
    public final int[] pickSpawn()
    {
        int[] spawnData = {-1, -1, -1};
        int result[] = {-3, -3};
        do
        {
            // Map size in pixels is the tile count times 16, less the unit's box, so the unit lies
            // inside the map. On a 40-tile-wide map with boxWidth 20, x is drawn from
            // randomBelow(620).
            spawnData[0] = GameView.randomBelow((Creature.tileMap[0].length * 16) - boxWidth);
            spawnData[1] = GameView.randomBelow((Creature.tileMap.length * 16) - boxHeight);
            // The facing is randomBelow(3) here, while fixed boss facings in statTable go up to 3.
            spawnData[2] = GameView.randomBelow(3);
            result = checkPath (spawnData[0], spawnData[1], boxWidth, boxHeight);
        }
        while (result [0] != -2 && result [1] != -2);
        return spawnData;
    }

    // {-2, -2} when the area is free, {0, 0} otherwise
    public final int[] checkPath(int sx, int sy, int width, int height)
    {
        int r[] = new int[2];

        // Checks run in a fixed order: other units, map area, traps, the hero, then chests. The
        // first one that blocks returns r, still {0,0}.
        if (game.damageUnitsAt (sx, sy, width, height, 0, 0, 0) != -1) return r;

        if(!game.isAreaFree(sx, sy, width, height)) return r;

        if(game.findTrapAt (sx, sy, width, height) != -1) return r;

        // isHeroClear must return true for the area to count as free.
        if(!game.isHeroClear (sx, sy, width, height)) return r;

        if (game.findChestAt(sx, sy, boxWidth, boxHeight) != -1) return r;

        r[0] = -2;
        r[1] = -2;
        return r;
    }

    // choose facing and next state from the distance to the player
    public final void think ()
    {
        // In world state 3 no unit decides anything, so nextState and nextDirection keep their
        // last values.
        if(GameCanvas.worldState == 3) return;
        int aggroDist = 0;
        int playerX = game.hero.posX;
        int playerY = game.hero.posY;
        int distBetweenX = Math.abs(playerX - posX); // x distance between player and monster
        int distBetweenY = Math.abs(playerY - posY); // " for the y component
        // Distance is Manhattan. With the hero 20 pixels right and 5 down, distBetween is 25.
        int distBetween = distBetweenX + distBetweenY;
        // Facing is worked out in screen space, from the hero's point 10 pixels into its box to
        // the centre of this unit's box.
        int targetAttack = GameView.toScreenX(game.hero.posX + 10);
        int targetDefense = GameView.toScreenY(game.hero.posY + 10);
        int ox = GameView.toScreenX(posX + (boxWidth >> 1));
        int oy = GameView.toScreenY(posY + (boxHeight >> 1));
        switch (this.behavior)
        {
            case 0:
                // Behavior 0 attacks only when close and nearly in line. In the 20-right, 5-down
                // example, 25 ≤ 32 and 5 ≤ 10, so it faces the hero and attacks. Otherwise it
                // idles.
                if ((distBetween <= 32) && ((distBetweenY <= 10) || (distBetweenX <= 10)))
                {
                    nextDirection = directionTo(targetAttack, targetDefense, ox, oy);
                    nextState = 5;
                }
                else
                {
                    idle();
                }
            break;
            case 1:
                // Behavior 1 chases: it attacks when close and in line, walks toward the hero
                // within 60, and idles farther away.
                if((distBetween <= 32) && ((distBetweenY <= 10) || (distBetweenX <= 10)))
                {
                    nextDirection = directionTo(targetAttack, targetDefense, ox, oy);
                    nextState = 5;
                }
                else
                {
                    nextState = 3;
                    if (distBetween < 60)  // attack if within range
                    {
                        nextDirection = directionTo(targetAttack, targetDefense, ox, oy);
                        if (distBetween <= 32)
                        {
                            nextState = 5;
                        }
                        else
                        {
                            nextState = 3;
                        }
                    }
                    else idle();
                }
            break;
            case 3:
                // Behavior 3 strikes back only while in hit state 6 and idles otherwise.
                if (state == 6)
                {
                    nextDirection = directionTo(targetAttack, targetDefense, ox, oy);
                    nextState = 5;
                }
                else
                {
                    idle();
                }
            break;
            case 4:
                // Behavior 4 reacts within 112. Beyond 50 (112/2 - 6) it walks diagonally using
                // its own mapping, so hero right and above gives 1. Under 15 it attacks. Between
                // 15 and 50 it keeps walking in its current direction.
                aggroDist = 112;
                if (distBetween > aggroDist) { idle(); break; }

                nextState = 3;
                if (distBetween > (aggroDist / 2) - 6)
                {
                    if (targetAttack > ox && targetDefense < oy)
                    {
                        nextDirection = 1;
                    }
                    else
                    if (targetAttack > ox && targetDefense > oy)
                    {
                        nextDirection = 3;
                    }
                    else
                    if (targetAttack < ox && targetDefense < oy)
                    {
                        nextDirection = 2;
                    }
                    else
                    if (targetAttack < ox && targetDefense > oy)
                    {
                        nextDirection = 0;
                    }
                }
                else
                if (distBetween < 15)
                {
                    nextDirection = directionTo(targetAttack, targetDefense, ox, oy);
                    nextState = 5;
                }
            break;
            case 5:
                // Behavior 5 clears mode to melee when it attacks. Beyond melee range it walks
                // toward the hero within 50 if roughly in line, and otherwise idle() has the last
                // word.
                if ((distBetween <= 35) && ((distBetweenY <= 15) || (distBetweenX <= 15)))
                {
                    nextDirection = directionTo(targetAttack, targetDefense, ox, oy);
                    mode = 0;
                    nextState = 5;

                }
                else
                {
                    nextState = 3;
                    nextDirection = directionTo(targetAttack, targetDefense, ox, oy);
                    if ((distBetween < 50) && ((distBetweenY < 25) || (distBetweenX < 25)))
                    {
                        nextState = 3;
                    }
                    else
                    {
                        idle();
                    }
                }
            break;
            case 6:
                // Behavior 6 attacks in line within 40 and walks toward the hero within 65. The
                // inner distBetween ≤ 40 test makes it attack even when off-line.
                if ((distBetween <= 40) && ((distBetweenY <= 15) || (distBetweenX <= 15)))
                {
                    nextDirection = directionTo(targetAttack, targetDefense, ox, oy);
                    mode = 0;
                    nextState = 5;
                }
                else
                {
                    nextState = 3;
                    if (distBetween <= 65)
                    {
                        nextDirection = directionTo(targetAttack, targetDefense, ox, oy);
                        if (distBetween <= 40)
                        {
                            nextState = 5;
                        }
                    }
                    else
                    {
                        idle();
                    }
                }
            break;
            case 7:
                if ((distBetween <= 40) && ((distBetweenY <= 15) || (distBetweenX <= 15)))
                {
                    nextDirection = directionTo(targetAttack, targetDefense, ox, oy);
                    mode = 0;
                    nextState = 5;
                }
                else
                {
                    nextState = 3;
                    nextDirection = directionTo(targetAttack, targetDefense, ox, oy);
                    // Behavior 7, used by type 101, picks a random mode at 61 to 80 away. Mode 1
                    // fires a projectile from attackTarget, and any other value walks.
                    if ((distBetween > 60 && distBetween <= 80) && ((distBetweenY < 40) || (distBetweenX < 40)))
                    {
                        mode = GameView.randomRange(0, 2);
                        if (mode == 1)
                        {
                            nextState = 5;
                        }
                        else
                        {
                            nextState = 3;
                        }
                    }
                    else
                    {
                        idle();
                    }
                }
            break;
        }
    }

    // allows attacks in four directions
    public final byte directionTo(int x0, int y0, int x1, int y1)
    {
        // Returns one of four diagonal directions toward x0,y0. If x0 is greater and y0 smaller,
        // the result is 3. If x0 and y0 are both greater, it is 1. If x0 is smaller and y0
        // greater, it is 2. Otherwise it is 0, which includes the case where either axis is equal.
        byte direction = 0;
        if (x0 > x1 && y0 < y1)
        {
            direction = 3;
        }
        else if (x0 > x1 && y0 > y1)
        {
            direction = 1;
        }
        else if (x0 < x1 && y0 < y1)
        {
            direction = 0;
        }
        else if (x0 < x1 && y0 > y1)
        {
            direction = 2;
        }
        return direction;
    }

    // per-frame update
    public final void update() {
        super.updateBase();
        switch (state) {
        case 3:
            // A passive walker stops to state 1 when blocked, except in world state 0, where it
            // walks even when canMoveTo fails. Non-passive units never walk and drop straight to
            // state 1.
            if (passive) {
                if (!canMoveTo() && GameCanvas.worldState != 0) {
                    setState((byte)1);
                } else {
                    move();
                }
            } else {
                setState((byte)1);
            }
        break;
        case 5: // attack
        case 9:
        case 12:
            attackTarget();
        break;
        case 6:
            // Hit kinds 1 to 5 hold the unit in place. Any other kind slides it by the push from
            // startHit while the way is clear, and clears the push otherwise.
            switch (hitType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                break;
            default:
                if (canMoveTo()) {
                    move();
                } else {
                    offsetX = 0; offsetY = 0;
                }
            }
        break;
        case 7: // death
            onKilled();
        break;
        default:
        break;
        }

        if(animator.running)
        {
            // frameIndex runs 0 to 15 through frameOffsets. At 16 it resets without moving the
            // sprite that frame, so one lap takes 17 updates.
            if(frameIndex < frameOffsets.length)
            {
                animator.setPosition(posX + frameOffsets[frameIndex][0] - 6, posY + frameOffsets[frameIndex][1] - 12);
                frameIndex += 1;
            }
            else frameIndex = 0;
        }
    }

    // stop the hit effect
    public final void stopEffect () {
        effect.running = false;
    }

    public final void onKilled ()
    {
        // Killing type 103 releases keyState[1] and opens screen 4. That type gets no xp, coins,
        // death sprite or drop.
        switch(unitType)
        {
            case 103:
                game.keyState[1] = 0;
                game.showGameOver((byte)4);
            break;
        }

        if(unitType != 103)
        {
            // The xp reward is the defense value, for example 100 for type 61.
            game.hero.gainXp (defense);
            game.hero.coins += coinReward;
            game.showSprite(posX, posY, 14, 16, deathRegions, deathParts,
                deathFrames[0], GameView.effectImages[1], 1);
            if (GameCanvas.worldState != 0)
            {
                game.showNumber(coinReward, defense, 0,
                            posX, posY, 0, true, 1);
                int data = 0;
                int nDrops = 0; // number of items in the drop collections
                short pDrop = -1; // primary drop
                // Finds this type's statTable row and picks one column from 14 to the end. A row
                // of 18 entries gives 4 candidates, from column 14 plus randomBelow(4). A picked
                // -1 means no drop.
                for (int aa = 0; aa < statTable.length; ++aa)
                {
                    if(statTable[aa][0] == unitType)
                    {
                        nDrops = statTable[aa].length - 14;
                        data = 14 + GameView.randomBelow(nDrops);
                        pDrop = statTable[aa][data];
                    }
                }
                if(pDrop != -1)
                {
                    game.spawnDrop (posX, posY, pDrop);
                }
            }
        }
        // This must run before unitType is cleared below, because countKill reads the type.
        if(game.hero.questStates[0] == 1 || game.hero.questStates[2] == 1) {
            countKill (unitType);
        }

        // Clearing unitType and returning to state 1 leaves the unit unloaded until loadStats runs
        // again.
        unitType = 0;
        state = 1;
    }

    public static int killCount = 0;

    /**
     * Counts kills of types 61 and 64 together and stops counting at 10.
     */
    public final void countKill(int unitType) {
        if (killCount >= 10) { return; }

        switch (unitType) {
            case 61: ++killCount; break;
            case 64: ++killCount; break;
        }
    }

    public final void takeDamage (int amount, int hitKind, int stunDuration)
    {
        if(amount == 0) return;
        switch(hitKind)
        {
            case 0:
            break;
            default:
                // A nonzero hitKind turns amount into a percent of maxHealth. For example, 20
                // against maxHealth 500 gives 100. This happens before defense is applied.
                amount = (amount * maxHealth / 100);
            break;
        }

        // Bosses subtract defense but always lose at least 1. Type 101 with defense 120 loses 30
        // from a 150 hit and 1 from a 100 hit. Other types take the full amount.
        switch(unitType)
        {
            case 101:
            case 102:
            case 103:
                if(amount <= defense)
                {
                    health -= 1;
                }
                else
                {
                    health -= amount - defense;
                }
            break;
            default:
                health -= amount;
            break;
        }

        // Health is clamped at 0 and the unit enters state 7, so the next update runs onKilled. A
        // surviving unit enters hit state 6 instead.
        if (health <= 0) {
            state = 7;
            health = 0;
        } else {
            startHit (hitKind, stunDuration);
        }
    }

    public final void startHit (int hitKind, int stunDuration)
    {
        hitType = hitKind;
        stunTime = stunDuration;
        state = 6;

        // Maps the hero's facing index to the direction passed to directionVector, so the push
        // comes from the hero's attack direction. The results are stored in offsetX/offsetY, which
        // update applies while stunned.
        byte[] directions = { 1, 0, 2, 3 };

        byte push[] = GameView.directionVector (directions [game.hero.direction], 8, 4, false);
        offsetX = push[0];
        offsetY = push[1];
        // Resetting frame to 0 restarts the hit animation.
        frame = 0;

        switch (hitType)
        {
            case 1:
                effect.setSprite (posX, posY, 31, 32, GameView.effectRegions,
                     Actor.effectFrames[3], Actor.effectSequences[4], GameView.magicImages[4], 0);
            break;
            case 2:
                effect.setSprite (posX + 5, posY, 28, 14, GameView.effectRegions,
                     Actor.effectFrames[1], Actor.effectSequences[1], GameView.magicImages[1], 1);
            break;
            case 3:
                effect.setSprite (posX + 5, posY, 28, 14,
                        GameView.effectRegions, Actor.effectFrames[2],
                        Actor.effectSequences[2], GameView.magicImages[2], 1);
            break;
            case 4:
                effect.setSprite (posX, posY - 16,
                        23, 15, GameView.effectRegions, Actor.effectFrames[0],
                        Actor.effectSequences[0], GameView.magicImages[0], 0);
            break;
            default:
                stopEffect ();
        }
    }

    public final void attackTarget ()
    {
        // Damage is applied only on frame 0 of the attack, so one swing hits at most once.
        if (frame != 0) { return; }
        int offX = 0; // attack point x
        int offY = 0; // attack point y
        if(mode == 1)
        {
            byte skillType = 0;
            switch(unitType)
            {
                case 101:
                    skillType = 0;
                break;
                case 102:
                    skillType = 1;
                break;
                case 103:
                    skillType = 3;
                break;
            }
            // The projectile starts at the unit's position and flies along its current direction.
            game.fireBullet (skillType, direction, posX, posY, 1);
        }
        else
        {
            // groupFor gives -1 for types it does not list, and hitOffsets[-1] throws. Melee
            // units must use a listed type.
            byte group = groupFor (unitType);

            // The melee hit point is placed ahead of the unit from its group's offsets. A group-0
            // unit uses 33 and 31/2 = 15.
            int[] hitBox = hitPoint(direction, posX, posY,
                hitOffsets[group][0], hitOffsets[group][1] / 2, false);

            offX = hitBox [0];
            offY = hitBox [1];
            switch (state)
            {
                case 12:
                    if (game.hero.overlaps(offX, offY, 30, 40))
                    {
                        // State 12 deals 10% of the hero's missing health. With maxHp 200 and hp
                        // 80, that is 12, and a hero at full health takes 0.
                        game.hero.applyDamage ((10 * (game.hero.maxHp - game.hero.hp)) / 100);
                    }
                break;
                default:
                    // Ordinary melee hits hurt the hero only outside world state 0.
                    if (game.hero.overlaps(offX, offY,
                            23, 30) && GameCanvas.worldState != 0)
                    {
                        game.hero.applyDamage(attackPower);
                    }
            }
        }
    }

    public final boolean canMoveTo() {
        // The move is tested at the position after the pending offset. The map, hero, chests and
        // traps must all allow it.
        int targetX = posX + offsetX;
        int targetY = posY + offsetY;
        if (!game.canMoveTo(posX, posY, boxWidth, boxHeight, direction, offsetX, offsetY) || !game.isHeroClear(targetX, targetY, boxWidth, boxHeight)
                || game.findChestAt(targetX, targetY, boxWidth, boxHeight) != -1
                || game.findTrapAt(targetX, targetY, boxWidth, boxHeight) != -1) {
            return false;
        }
        return true;
    }

    public final void paint (Graphics g) {
        // During a hit of kind 1, only the effect is drawn and the body and orbit sprite are
        // hidden.
        if (hitType == 1 && state == 6) { if (effect.running) { effect.drawSprite(g); } }
        else
        {
            if (animator.running)
            {
                animator.drawSprite(g);
            }
            drawBody(g);
        }

        int xoff = getDrawX() - GameView.cameraX;
        int yoff = getDrawY() - GameView.cameraY;

        // The clip is reset to the full screen so the bar is not cut by a clip left over from
        // drawing the sprites.
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        paintBar(g, xoff, yoff, 24, health, maxHealth);
    }

    public final void paintBar(Graphics graphicsContext, int x, int y, int fullWidth, int value, int maxValue)
    {
        int width = fullWidth;
        int border = 1;
        graphicsContext.setColor(0x000000);
        graphicsContext.drawRect(x, y, width, 4);

        graphicsContext.setColor(0xf80000);
        // The red fill is value*(width-1)/maxValue wide. Health 250 of 500 at width 24 gives 11.
        // maxValue must not be 0.
        graphicsContext.fillRect(x + border, y + border,
        (value * (width - border)) / maxValue, 3);
    }
}
