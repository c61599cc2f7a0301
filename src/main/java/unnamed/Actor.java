package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Base of Hero (kind 0), WalkerSprite (kind 1) and Unit (kind 2): world position, box, facing,
// state machine and the art the body is drawn from.
public class Actor {

    // Hit effect frames, cut from GameView.effectRegions; GameView fills this from effectOffsets.
    public static byte[][][] effectFrames;

    // 1-based frame lists: rows 0, 1 and 2 play effectFrames rows 0, 1 and 2, row 4 plays row 3.
    public static byte[][] effectSequences = {
        {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11},
        {1, 2, 3, 4, 5},
        {1, 2, 3},
        {1},
        {1, 2, 3, 4}
    };

    // Cutscene units use the statTable rows (ids 61 to 64 are named by worldMeta).
    public static short[][] sceneUnits = Unit.statTable;

    // Cutscene walkers in levelData layout plus column 13, the variant: ids 31 and 32 stand up
    // and left of the hero's start in worldMeta rows 0 and 1, facing him, drawn from p6.
    public static short[][] sceneWalkers = {
        {31, 6, 11, 6, 63, 548, 1, 0, -1, -1, -1, 20, 10, 0},
        {32, 6, 11, 6, 453, 12, 1, 0, -1, -1, -1, 20, 10, 0}
    };

    // Animation row for each state 0..12: idle, stop, walk, attack, hit, death and the special
    // attacks. Tables with fewer rows use their last one.
    private static final byte[] stateAnims = {0, 0, 3, 1, 0, 2, 3, 3, 0, 4, 4, 4, 5};

    public byte kind;
    public GameCanvas game;
    public int posX;
    public int posY;
    public int boxWidth;
    public int boxHeight;
    public byte direction;       // current facing 0..3
    public byte nextDirection;   // requested facing
    public byte state;           // 1 idle, 2 stop, 3 walk, 5 attack, 6 hit, 7 dead, 9..12 specials
    public byte nextState;       // requested state
    public int offsetX;          // step per move
    public int offsetY;
    public int frame;            // position in the current sequence
    public int stateTicks;          // ticks since the state began
    public Sprite effect;        // hit effect or NPC marker
    public boolean pending;
    public int idleTimer;
    public byte variant;
    public byte bodyType;
    public int hitType;
    public int stunTime;
    public int sceneTimer;
    public int hitFrame;
    public byte[] regions;
    public byte[][] frameParts;
    public byte[][][] anims;
    public Image image;

    public Actor(int kind, GameCanvas game) {
        this.kind = (byte) kind;
        this.game = game;
        this.effect = new Sprite();
    }

    public final void setArt(int x, int y, int dir, byte[] regions, byte[][] parts, byte[][][] anims, Image img) {
        this.regions = regions;
        this.frameParts = parts;
        this.anims = anims;
        this.image = img;
        this.posX = x;
        this.posY = y;
        this.direction = this.nextDirection = (byte) dir;
        setState((byte) 1);
    }

    public final void moveTo(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void setState(byte s) {
        this.state = this.nextState = s;
        this.frame = 0;
        this.stateTicks = 0;
    }

    public final void move() {
        this.posX += this.offsetX;
        this.posY += this.offsetY;
    }

    // The w x h box beside (x, y) in direction dir, or behind it when back is set.
    public final int[] hitPoint(int dir, int x, int y, int w, int h, boolean back) {
        byte[] v = GameView.directionVector(dir, w / 2, h / 2, !back);
        return new int[] {x + v[0] - w / 2, y + v[1] - h / 2, w, h};
    }

    // First step of every update: advance the animation, let the subclass choose, then take the
    // requested state and facing unless an attack, a hit or death is playing. A request for a
    // state that plays once is used up when taken.
    public void updateBase() {
        this.stateTicks = nextStateTick();
        if (this.stunTime > 0) {
            this.stunTime--;
        }
        if (this.kind != 1) {
            stepFrame();
        }
        think();
        if (this.state <= 3 && (this.state != this.nextState || this.direction != this.nextDirection)) {
            this.direction = this.nextDirection;
            setState(this.nextState);
            if (this.state == 3) {
                byte[] v = GameView.directionVector(this.direction, 4, 2, true);
                this.offsetX = v[0];
                this.offsetY = v[1];
            } else if (playsOnce()) {
                this.nextState = 1;
            }
        }
    }

    public void think() {}

    // Without a target: every 10 to 30 ticks pick standing or walking in a random direction.
    public void idle() {
        if (--this.idleTimer <= 0) {
            this.idleTimer = GameView.randomRange(10, 30);
            this.nextState = (byte) (GameView.randomBelow(2) == 0 ? 1 : 3);
            this.nextDirection = (byte) GameView.randomBelow(4);
        }
    }

    // Loops the sequence; a state that plays once (a hit until its stun is over) then returns to
    // state 1, keeping the request made meanwhile. A looping hit effect ends with the hit.
    public final void stepFrame() {
        if (this.anims == null) {
            return;
        }
        if (++this.frame >= this.anims[animIndex()][this.direction].length) {
            this.frame = 0;
            if (playsOnce() && this.stunTime <= 0) {
                if (this.state == 6) {
                    this.effect.running = false;
                }
                this.state = 1;
                this.stateTicks = 0;
            }
        }
    }

    // Stop, attacks and hits.
    private boolean playsOnce() {
        return this.state == 2 || this.state == 5 || this.state == 6 || this.state >= 9;
    }

    private int animIndex() {
        int a = this.state < stateAnims.length ? stateAnims[this.state] : 0;
        return a < this.anims.length ? a : this.anims.length - 1;
    }

    // Draws the frame's parts (region, dx, dy) as Sprite.drawSprite does, then the effect.
    public final void drawBody(Graphics g) {
        if (this.anims != null) {
            byte[] seq = this.anims[animIndex()][this.direction];
            byte[] parts = this.frameParts[seq[this.frame % seq.length] - 1];
            for (int t = 0; t + 2 < parts.length; t += 3) {
                int base = (Math.abs(parts[t]) - 1) << 2;
                int rx = this.regions[base] < 0 ? this.regions[base] + 256 : this.regions[base];
                int ry = this.regions[base + 1] < 0 ? this.regions[base + 1] + 256 : this.regions[base + 1];
                GameView.drawClippedFacing(g, rx, ry, this.regions[base + 2], this.regions[base + 3],
                        GameView.toScreenX(getDrawX() + parts[t + 1]), GameView.toScreenY(getDrawY() + parts[t + 2]),
                        parts[t], this.image);
            }
        }
        if (this.effect.running) {
            this.effect.drawSprite(g);
        }
    }

    // Touching edges count as overlap.
    public final boolean overlaps(int x, int y, int w, int h) {
        return !(this.posY + this.boxHeight < y || this.posY > y + h || this.posX + this.boxWidth < x || this.posX > x + w);
    }

    public final int getCenterX() {
        return this.posX + this.boxWidth / 2;
    }

    public final int getCenterY() {
        return this.posY + this.boxHeight / 2;
    }

    // Art origin: the NPC marker sits at (posX + 2, posY - 40) and at (drawX + 5, drawY - 20).
    public final int getDrawX() {
        return this.posX - 3;
    }

    public final int getDrawY() {
        return this.posY - 20;
    }

    // Mode 1 (the hero) is frame table 0.
    public final int getSpriteIndex(byte mode) {
        return mode - 1;
    }

    public final int nextStateTick() {
        return this.stateTicks + 1;
    }
}
