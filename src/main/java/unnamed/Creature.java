/*
 * Holds the shared tables and the per-object state for the objects in GameCanvas.traps. setKind
 * sets up a placed object from a spriteData row, and spawn places a moving object from a
 * spawnTable row. Both fill the position and size fields, then pass the chosen kind's regions,
 * frames, first animation sequence and image to setSprite. update moves an object one diagonal
 * step of 4 by 2 when GameCanvas reports the probe box free and no chest there. When a plate
 * overlaps the object's current position, update also changes that plate's look, resets the traps
 * in its lane and sets the lane's killedFlags slot. overlapsBox gives a separate box test for each
 * kind.
 */
package unnamed;

/**
 * mapX, mapY, screenX, screenY, gold, exp and running are not declared in this class; they are
 * inherited fields that this class reads and writes.
 */
public final class Creature extends Sprite {
    /**
     * kindRegions, animFrames and animSequences are indexed by kind 0 to 5 and handed to setSprite
     * together, so all three need six entries in the same order.
     */
    public static final byte[][] kindRegions;
    /**
     * Each kind holds its own list of frame entries: five for kinds 0 and 1, four for kinds 2 and
     * 3, one for kind 4 and three for kind 5.
     */
    public static final byte[][][] animFrames;

    /**
     * update shows animSequences[5][1] on the triggering trap, so kind 5 must keep a second
     * sequence.
     */
    public static final byte[][][] animSequences;

    /**
     * Rows that setKind copies into an object. Column 0 is the kind, 1 and 2 the position, and 3
     * and 4 the width and height stored in gold and exp. Column 5 is the 1-based lane for kind 5,
     * and column 6 the 1-based lane for kinds 0 and 1.
     */
    public static short[][] spriteData;

    /**
     * One flag per lane 0 to 5. update sets a lane's flag to 1 when it resets that lane's traps.
     */
    public static byte[] killedFlags;
   
    /**
     * Kind code 0 to 5, used to index the tables and to pick the test in overlapsBox; -1 marks an
     * empty object. spawn stores its row number k here.
     */
    public int kind;
    /**
     * Copied from spawnTable column 2. No row sets that column, so spawn always leaves step at 0.
     */
    public int step;
    /**
     * Set by setKind. update uses it to find which traps a plate resets and which killedFlags slot
     * it marks. Kind 4 keeps the lane it already had, which is 0 for a new object.
     */
    public int lane;

    /**
     * The spriteData row last passed to setKind. spawn leaves it unchanged, and update skips its
     * lane reset for rows 46 and up.
     */
    public int index;
    /**
     * spawn sets this to true; nothing in this class sets it back to false.
     */
    public boolean active;  

    public static byte[][] tileMap;
    public static byte[][] collisionMap;

    /**
     * Rows for spawn. spawn reads columns 0 and 1 as the position and column 2 as step; rows 46 to
     * 48 also choose the larger kind-3 look.
     */
    public static short[][] spawnTable;
   
    static {
        // kindRegions comes first: one byte array per kind, with lengths 20, 20, 16, 24, 4 and 12.
        // Any slot left unassigned stays zero.
        byte[][] m = new byte[6][];
        byte[] r = new byte[20];

        r[2] = 16;
        r[3] = 66;
        r[4] = 16;

        r[6] = 16;
        r[7] = 64;
        r[8] = 32;

        r[10] = 14;
        r[11] = 56;
        r[12] = 46;

        r[14] = 16;
        r[15] = 51;
        r[16] = 46;
        r[17] = 51;

        r[18] = 11;
        r[19] = 10;

        m[0] = r;

        r = new byte[20];
        r[1] = 26;
        r[2] = 11;
        r[3] = 5;
        r[4] = 11;
        r[5] = 16;
        r[6] = 11;
        r[7] = 15;
        r[8] = 22;
        r[9] = 7;
        
        r[10] = 14;
        r[11] = 24;
        r[12] = 36;

        r[14] = 16;
        r[15] = 31;
        r[16] = 52;

        r[18] = 16;
        r[19] = 31;

        m[1] = r;

        r = new byte[16];
        r[1] = 1;
        r[2] = 30;
        r[3] = 47;
        r[4] = 30;
        r[5] = 1;

        r[6] = 32;
        r[7] = 48;
        r[8] = 62;
        r[9] = 1;

        r[10] = 32;
        r[11] = 48;
        r[12] = 94;
        r[13] = 3;

        r[14] = 30;
        r[15] = 46;

        m[2] = r;

        r = new byte[24];
        r[0] = 31;
        r[2] = 30;
        r[3] = 44;
        r[4] = 31;
        r[5] = 44;
        r[6] = 31;
        r[7] = 44;

        r[10] = 31;
        r[11] = 49;
        r[13] = 49;

        r[14] = 31;
        r[15] = 47;
        r[16] = 31;
        r[17] = 88;
        r[18] = 16;
        r[19] = 18;

        r[20] = 47;
        r[21] = 88;
        r[22] = 16;
        r[23] = 18;

        m[3] = r;

        r = new byte[4];
        r[2] = 24;
        r[3] = 24;

        m[4] = r;

        r = new byte[12];
        r[2] = 28;
        r[3] = 44;
        r[4] = 28;

        r[6] = 28;
        r[7] = 44;
        r[10] = 32;
        r[11] = 32;

        m[5] = r;
        kindRegions = m;
       
        // animFrames: each kind gets its own list of entries. Unassigned slots keep zeros, so kind
        // 2's three-byte entries set only their first slot.
        byte[][][] w = new byte[6][][];
        byte[][] u = new byte[5][];
        byte[] t = new byte[4];

        t[0] = 5;
        t[3] = -1;
        
        u[0] = t;

        u[1] = new byte[] { (byte) 4, (byte) -2, (byte) 215, (byte) -1 };

        u[2] = new byte[] { (byte) 2, (byte) -2, (byte) 202, (byte) -1 };
        u[3] = new byte[] { (byte) 1, (byte) -2, (byte) 200, (byte) -1 };

        u[4] = new byte[] { (byte) 3, (byte) -2, (byte) 190, (byte) 5, (byte) 0, (byte) 0 };
        w[0] = u;
       
        u = new byte[5][];
        t = new byte[4];

        t[0] = 1;
        u[0] = t;

        t = new byte[4];

        t[0] = 2;
        t[2] = (byte) 246;
        u[1] = t;

        t = new byte[4];

        t[0] = 3;
        t[2] = (byte) 237;
        u[2] = t;

        t = new byte[4];

        t[0] = 4;
        t[2] = (byte) 230;
        u[3] = t;

        t = new byte[4];

        t[0] = 5;
        t[2] = (byte) 230;
        u[4] = t;
        w[1] = u;
       
        u = new byte[4][];
        t = new byte[3];

        t[0] = 1;
        u[0] = t;

        t = new byte[3];

        t[0] = 2;
        u[1] = t;

        t = new byte[3];

        t[0] = 3;
        u[2] = t;

        t = new byte[3];

        t[0] = 4;
        u[3] = t;
        w[2] = u;
       
        u = new byte[4][];
        t = new byte[9];

        t[0] = 1;
        t[1] = 2;
        t[2] = 1;
        t[3] = 6;
        t[5] = 37;
        t[6] = -6;
        t[7] = 16;
        t[8] = 37;

        u[0] = t;

        t = new byte[9];

        t[0] = 2;
        t[1] = 1;
        t[2] = 1;
        t[3] = 5;
        t[5] = 37;
        t[6] = -5;
        t[7] = 16;
        t[8] = 37;

        u[1] = t;

        t = new byte[9];

        t[0] = 3;
        t[1] = 1;
        t[3] = 6;
        t[5] = 37;
        t[6] = -6;
        t[7] = 16;
        t[8] = 37;

        u[2] = t;

        t = new byte[9];

        t[0] = 4;
        t[1] = 1;
        t[3] = 5;
        t[5] = 37;
        t[6] = -5;
        t[7] = 16;
        t[8] = 37;

        u[3] = t;
        w[3] = u;
       
        u = new byte[1][];
        t = new byte[4];

        t[0] = 1;
        u[0] = t;
        w[4] = u;
       
        u = new byte[3][];
        t = new byte[4];

        t[0] = 1;
        u[0] = t;

        t = new byte[4];
        
        t[0] = 2;
        u[1] = t;

        t = new byte[4];

        t[0] = 3;
        t[2] = 17;
        u[2] = t;
        w[5] = u;
        animFrames = w;
        // animSequences: kinds 0, 1 and 5 get two sequences each and the others one. setKind,
        // spawn and the lane reset in update read only sequence 0.
        byte[][][] vt = new byte[6][][];
        byte[][] uu;
        byte[] tt;
       
        vt[0] = new byte[][] {
                    new byte[] { (byte) 2, (byte) 2, (byte) 2, (byte) 3, (byte) 3,
                            (byte) 3, (byte) 4, (byte) 4, (byte) 4 },
                    new byte[] { (byte) 5, (byte) 4, (byte) 3, (byte) 2 } };
       
        uu = new byte[][] { new byte[] { (byte) 1, (byte) 1, (byte) 1, (byte) 2, (byte) 2,
                (byte) 2, (byte) 3, (byte) 3, (byte) 3, (byte) 4, (byte) 4, (byte) 4,
                (byte) 5, (byte) 5, (byte) 5, (byte) 5, (byte) 5, (byte) 5, (byte) 4,
                (byte) 4, (byte) 4, (byte) 4, (byte) 3, (byte) 3, (byte) 3, (byte) 2,
                (byte) 2, (byte) 2, (byte) 1, (byte) 1, (byte) 1 }, new byte[] { (byte) 5,
                (byte) 4, (byte) 3, (byte) 2 } };
        vt[1] = uu;
       
        uu = new byte[][] { new byte[] { (byte) 1, (byte) 2, (byte) 3, (byte) 4 } };
        vt[2] = uu;
       
        tt = new byte[4];

        tt[1] = 1;
        tt[2] = 2;
        tt[3] = 3;
        uu = new byte[][] { tt };
        vt[3] = uu;
       
        uu = new byte[][] { new byte[] { (byte) 1, (byte) 1 } };
        vt[4] = uu;
       
        uu = new byte[][] { new byte[] { (byte) 1, (byte) 1, (byte) 2, (byte) 2 },
                new byte[] { (byte) 3, (byte) 3 } };
        vt[5] = uu;
        animSequences = vt;
       
        // Rows are grouped by kind: 0 to 5 are kind 0, 6 to 11 kind 1, 12 to 25 kind 0, 26 to 29
        // kind 1, 30 to 39 kind 0, 40 to 45 kind 4 and 46 to 51 kind 5.
        short[][] vs = new short[52][];

        // Column 6 gives the lane after setKind subtracts 1. Rows 0 to 2 hold 1 and get lane 0,
        // and rows 3 to 5 hold 2 and get lane 1.
        vs[0] = new short[] { 0, (short) 166, (short) 287, 15, 20, (short) 287, 1 };
        vs[1] = new short[] { 0, (short) 182, (short) 296, 15, 20, (short) 296, 1 };
        vs[2] = new short[] { 0, (short) 197, (short) 307, 15, 20, (short) 307, 1 };
        vs[3] = new short[] { 0, (short) 358, (short) 313, 15, 20, (short) 313, 2 };
        vs[4] = new short[] { 0, (short) 375, (short) 322, 15, 20, (short) 322, 2 };
        vs[5] = new short[] { 0, (short) 391, (short) 334, 15, 20, (short) 334, 2 };
       
        // These kind 1 rows hold -1 in column 6, so setKind gives each of them lane -2.
        vs[6] = new short[] { 1, (short) 248, (short) 454, 12, 6, (short) 454, -1 };
        vs[7] = new short[] { 1, (short) 232, (short) 464, 12, 6, (short) 464, -1 };
        vs[8] = new short[] { 1, (short) 215, (short) 476, 12, 6, (short) 476, -1 };
        vs[9] = new short[] { 1, (short) 200, (short) 487, 12, 6, (short) 487, -1 };
        vs[10] = new short[] { 1, (short) 184, (short) 499, 12, 6, (short) 499, -1 };
        vs[11] = new short[] { 1, (short) 167, (short) 509, 12, 6, (short) 509, -1 };
       
        // Of these kind 0 rows, 13 and 14 get lane 3, 15 and 16 lane 4, 23 to 25 lane 2 and 30 to
        // 33 lane 5. The rows holding -1 get lane -2.
        vs[12] = new short[] { 0, (short) 62, (short) 231, 15, 20, 0, -1 };
        vs[13] = new short[] { 0, (short) 342, (short) 354, 15, 20, 0, 4 };
        vs[14] = new short[] { 0, (short) 534, (short) 264, 15, 20, 0, 4 };
        vs[15] = new short[] { 0, (short) 358, (short) 324, 15, 20, 0, 5 };
        vs[16] = new short[] { 0, (short) 267, (short) 486, 15, 20, 0, 5 };
        vs[17] = new short[] { 0, (short) 141, (short) 302, 15, 20, 0, -1 };
        vs[18] = new short[] { 0, (short) 111, (short) 317, 15, 20, 0, -1 };
        vs[19] = new short[] { 0, (short) 85, (short) 336, 15, 20, 0, -1 };
        vs[20] = new short[] { 0, (short) 69, (short) 383, 15, 20, 0, -1 };
        vs[21] = new short[] { 0, (short) 103, (short) 402, 15, 20, 0, -1 };
        vs[22] = new short[] { 0, (short) 141, (short) 402, 15, 20, 0, -1 };
        vs[23] = new short[] { 0, (short) 577, (short) 333, 15, 20, 0, 3 };
        vs[24] = new short[] { 0, (short) 603, (short) 347, 15, 20, 0, 3 };
        vs[25] = new short[] { 0, (short) 633, (short) 366, 15, 20, 0, 3 };
       
        vs[26] = new short[] { 1, (short) 200, (short) 235, 12, 6, (short) 235, -1 };
        vs[27] = new short[] { 1, (short) 278, (short) 275, 12, 6, (short) 275, -1 };
        vs[28] = new short[] { 1, (short) 354, (short) 317, 12, 6, (short) 317, -1 };
        vs[29] = new short[] { 1, (short) 340, (short) 360, 12, 6, (short) 395, -1 };
        vs[30] = new short[] { 0, (short) 72, (short) 297, 15, 20, 0, 6 };
        vs[31] = new short[] { 0, (short) 105, (short) 297, 15, 20, 0, 6 };
        vs[32] = new short[] { 0, (short) 138, (short) 297, 15, 20, 0, 6 };
        vs[33] = new short[] { 0, (short) 171, (short) 297, 15, 20, 0, 6 };
        vs[34] = new short[] { 0, (short) 573, (short) 304, 15, 20, 0, -1 };
        vs[35] = new short[] { 0, (short) 544, (short) 321, 15, 20, 0, -1 };
        vs[36] = new short[] { 0, (short) 518, (short) 337, 15, 20, 0, -1 };
        vs[37] = new short[] { 0, (short) 456, (short) 362, 15, 20, 0, -1 };
        vs[38] = new short[] { 0, (short) 425, (short) 378, 15, 20, 0, -1 };
        vs[39] = new short[] { 0, (short) 396, (short) 395, 15, 20, 0, -1 };
       
        // setKind reads neither lane column for kind 4, so the 1 to 6 in column 6 here never reach
        // lane.
        vs[40] = new short[] { 4, (short) 128, (short) 304, 12, 12, (short) -1, 1 };
        vs[41] = new short[] { 4, (short) 113, (short) 575, 12, 12, (short) -1, 2 };
        vs[42] = new short[] { 4, (short) 473, (short) 124, 12, 12, (short) -1, 3 };
        vs[43] = new short[] { 4, (short) 403, (short) 69, 12, 12, (short) -1, 4 };
        vs[44] = new short[] { 4, (short) 196, (short) 490, 12, 12, (short) -1, 5 };
        vs[45] = new short[] { 4, (short) 324, (short) 342, 12, 12, (short) -1, 6 };
       
        // Kind 5 takes its lane from column 5, which holds 1 to 6 here. That gives lanes 0 to 5,
        // which fit the six killedFlags slots.
        vs[46] = new short[] { 5, (short) 338, (short) 288, 10, 10, 1, 1 };
        vs[47] = new short[] { 5, (short) 255, (short) 457, 10, 10, 2, 2 };
        vs[48] = new short[] { 5, (short) 689, (short) 276, 10, 10, 3, 3 };
        vs[49] = new short[] { 5, (short) 526, (short) 51, 10, 10, 4, 4 };
        vs[50] = new short[] { 5, (short) 23, (short) 486, 10, 10, 5, 5 };
        vs[51] = new short[] { 5, (short) 13, (short) 493, 10, 10, 6, 6 };
        spriteData = vs;
        Creature.killedFlags = new byte[6];
       
        // spawnTable rows 0 to 45 have eight entries and rows 46 to 48 have eleven. spawn reads
        // only columns 0 to 2 of any row.
        short[][] ws = new short[49][];
        short[] tu;

        tu = new short[8];

        tu[1] = 290;
        tu[4] = -1;
        tu[5] = 2;
        tu[6] = 640;
        tu[7] = 160;
        ws[0] = tu;
       
        tu = new short[8];

        tu[0] = 690;
        tu[1] = 380;
        tu[4] = 2;
        tu[5] = 7;
        tu[6] = 215;
        tu[7] = 35;
        ws[1] = tu;
       
        tu = new short[8];

        tu[0] = 160;
        tu[1] = 10;
        tu[4] = 1;
        tu[5] = 12;
        tu[6] = 640;
        tu[7] = 440;
        ws[2] = tu;
       
        tu = new short[8];

        tu[0] = 685;
        tu[1] = 140;
        tu[4] = -1;
        tu[5] = 1;
        tu[6] = 27;
        tu[7] = 306;
        ws[3] = tu;
       
        tu = new short[8];

        tu[1] = 240;
        tu[4] = -1;
        tu[5] = 3;
        tu[6] = 404;
        tu[7] = 76;
        ws[4] = tu;
       
        tu = new short[8];

        tu[0] = 440;
        tu[1] = 45;
        tu[4] = -1;
        tu[5] = 2;
        tu[6] = 22;
        tu[7] = 280;
        ws[5] = tu;
       
        tu = new short[8];

        tu[1] = 400;
        tu[4] = -1;
        tu[5] = 4;
        tu[6] = 420;
        tu[7] = 203;
        ws[6] = tu;
       
        tu = new short[8];

        tu[1] = 16;
        tu[4] = -1;
        tu[5] = 5;
        tu[6] = 404;
        tu[7] = 140;
        ws[7] = tu;
       
        tu = new short[8];

        tu[0] = 445;
        tu[1] = 160;
        tu[4] = -1;
        tu[5] = 3;
        tu[6] = 42;
        tu[7] = 430;
        ws[8] = tu;
       
        tu = new short[8];

        tu[0] = 220;
        tu[1] = 660;
        tu[4] = -1;
        tu[5] = 6;
        tu[6] = 174;
        tu[7] = 116;
        ws[9] = tu;
       
        tu = new short[8];

        tu[0] = 440;
        tu[1] = 96;
        tu[4] = -1;
        tu[5] = 3;
        tu[6] = 30;
        tu[7] = 55;
        ws[10] = tu;
       
        tu = new short[8];

        tu[0] = 115;
        tu[1] = 58;
        tu[5] = 4;
        tu[6] = 184;
        tu[7] = 670;
        ws[11] = tu;
       
        tu = new short[8];

        tu[0] = 135;
        tu[1] = 45;
        tu[5] = 4;
        tu[6] = 184;
        tu[7] = 670;
        ws[12] = tu;
       
        tu = new short[8];

        tu[0] = 185;
        tu[4] = -1;
        tu[5] = 1;
        tu[6] = 667;
        tu[7] = 406;
        ws[13] = tu;
       
        tu = new short[8];

        tu[0] = 116;
        tu[1] = 425;
        tu[4] = -1;
        tu[5] = 8;
        tu[6] = 30;
        tu[7] = 110;
        ws[14] = tu;
       
        tu = new short[8];

        tu[1] = 60;
        tu[4] = -1;
        tu[5] = 7;
        tu[6] = 94;
        tu[7] = 433;
        ws[15] = tu;
       
        tu = new short[8];

        tu[0] = 130;
        tu[1] = 660;
        tu[4] = -1;
        tu[5] = 9;
        tu[6] = 654;
        tu[7] = 230;
        ws[16] = tu;
       
        tu = new short[8];

        tu[0] = 690;
        tu[1] = 176;
        tu[4] = -1;
        tu[5] = 8;
        tu[6] = 194;
        tu[7] = 670;
        ws[17] = tu;
       
        tu = new short[8];

        tu[1] = 155;
        tu[4] = -1;
        tu[5] = 10;
        tu[6] = 626;
        tu[7] = 445;
        ws[18] = tu;
       
        tu = new short[8];

        tu[0] = 650;
        tu[1] = 420;
        tu[4] = -1;
        tu[5] = 9;
        tu[6] = 31;
        tu[7] = 200;
        ws[19] = tu;
       
        tu = new short[8];

        tu[1] = 160;
        tu[4] = 3;
        tu[5] = -2;
        tu[6] = 495;
        tu[7] = 35;
        ws[20] = tu;
       
        tu = new short[8];

        tu[0] = 510;
        tu[4] = -1;
        tu[5] = 10;
        tu[6] = 29;
        tu[7] = 185;
        ws[21] = tu;
       
        tu = new short[8];

        tu[0] = 660;
        tu[1] = 420;
        tu[4] = -1;
        tu[5] = 1;
        tu[6] = 195;
        tu[7] = 50;
        ws[22] = tu;
       
        tu = new short[8];

        tu[0] = 695;
        tu[1] = 470;
        tu[4] = -1;
        tu[5] = 1;
        tu[6] = 210;
        tu[7] = 40;
        ws[23] = tu;
       
        tu = new short[8];

        tu[1] = 320;
        tu[4] = -1;
        tu[5] = 13;
        tu[6] = 331;
        tu[7] = 620;
        ws[24] = tu;
       
        tu = new short[8];

        tu[0] = 345;
        tu[1] = 600;
        tu[4] = -1;
        tu[5] = 12;
        tu[6] = 28;
        tu[7] = 353;
        ws[25] = tu;
       
        tu = new short[8];

        tu[0] = 440;
        tu[1] = 32;
        tu[4] = -1;
        tu[5] = 14;
        tu[6] = 260;
        tu[7] = 440;
        ws[26] = tu;
       
        tu = new short[8];

        tu[0] = 230;
        tu[1] = 420;
        tu[4] = -1;
        tu[5] = 13;
        tu[6] = 395;
        tu[7] = 80;
        ws[27] = tu;
       
        tu = new short[8];

        tu[0] = 640;
        tu[1] = 170;
        tu[4] = 4;
        tu[5] = 15;
        tu[6] = 27;
        tu[7] = 48;
        ws[28] = tu;
       
        tu = new short[8];

        tu[0] = 656;
        tu[1] = 20;
        tu[4] = 5;
        tu[5] = 16;
        tu[6] = 290;
        tu[7] = 425;
        ws[29] = tu;
       
        tu = new short[8];

        tu[1] = 10;
        tu[4] = -1;
        tu[5] = 14;
        tu[6] = 614;
        tu[7] = 185;
        ws[30] = tu;
       
        tu = new short[8];

        tu[0] = 235;
        tu[1] = 425;
        tu[4] = -1;
        tu[5] = 14;
        tu[6] = 622;
        tu[7] = 71;
        ws[31] = tu;
       
        tu = new short[8];

        tu[1] = 208;
        tu[4] = -1;
        tu[5] = 17;
        tu[6] = 420;
        tu[7] = 580;
        ws[32] = tu;
       
        tu = new short[8];

        tu[0] = 450;
        tu[1] = 580;
        tu[4] = -1;
        tu[5] = 16;
        tu[6] = 23;
        tu[7] = 249;
        ws[33] = tu;
       
        tu = new short[8];

        tu[1] = 250;
        tu[4] = -1;
        tu[5] = 18;
        tu[6] = 580;
        tu[7] = 440;
        ws[34] = tu;
       
        tu = new short[8];

        tu[0] = 620;
        tu[1] = 430;
        tu[4] = -1;
        tu[5] = 17;
        tu[6] = 27;
        tu[7] = 283;
        ws[35] = tu;
       
        tu = new short[8];

        tu[0] = 685;
        tu[1] = 80;
        tu[4] = -1;
        tu[5] = 19;
        tu[6] = 400;
        tu[7] = 434;
        ws[36] = tu;
       
        tu = new short[8];

        tu[0] = 338;
        tu[1] = 425;
        tu[4] = -1;
        tu[5] = 18;
        tu[6] = 654;
        tu[7] = 150;
        ws[37] = tu;
       
        tu = new short[8];

        tu[0] = 180;
        tu[4] = 6;
        tu[5] = 20;
        tu[6] = 170;
        tu[7] = 555;
        ws[38] = tu;
       
        tu = new short[8];

        tu[1] = 230;
        tu[4] = -1;
        tu[5] = 23;
        tu[6] = 188;
        tu[7] = 170;
        ws[39] = tu;
       
        tu = new short[8];

        tu[0] = 200;
        tu[1] = 555;
        tu[4] = -1;
        tu[5] = 19;
        tu[6] = 243;
        tu[7] = 56;
        ws[40] = tu;
       
        tu = new short[8];

        tu[0] = 440;
        tu[1] = 160;
        tu[4] = -1;
        tu[5] = 21;
        tu[6] = 24;
        tu[7] = 310;
        ws[41] = tu;
       
        tu = new short[8];

        tu[1] = 256;
        tu[4] = -1;
        tu[5] = 20;
        tu[6] = 390;
        tu[7] = 160;
        ws[42] = tu;
       
        tu = new short[8];

        tu[0] = 682;
        tu[1] = 108;
        tu[4] = -1;
        tu[5] = -3;
        tu[6] = 38;
        tu[7] = 425;
        ws[43] = tu;
       
        tu = new short[8];

        tu[1] = 400;
        tu[4] = -1;
        tu[5] = 21;
        tu[6] = 604;
        tu[7] = 120;
        ws[44] = tu;
       
        tu = new short[8];

        tu[0] = 220;
        tu[1] = 146;
        tu[4] = -1;
        tu[5] = 19;
        tu[6] = 50;
        tu[7] = 256;
        ws[45] = tu;
       
        tu = new short[11];

        tu[0] = 407;
        tu[1] = 69;
        tu[3] = 1;
        tu[4] = -1;
        tu[5] = 10;
        tu[6] = 302;
        tu[7] = 188;
        tu[8] = 23;
        tu[9] = 74;
        tu[10] = 165;
        ws[46] = tu;
       
        tu = new short[11];

        tu[0] = 132;
        tu[1] = 123;
        tu[3] = 1;
        tu[4] = -1;
        tu[5] = 10;
        tu[6] = 302;
        tu[7] = 188;
        tu[8] = 1;
        tu[9] = 391;
        tu[10] = 104;
        ws[47] = tu;
       
        tu = new short[11];

        tu[0] = 322;
        tu[1] = 188;
        tu[3] = 1;
        tu[4] = -1;
        tu[5] = 1;
        tu[6] = 391;
        tu[7] = 104;
        tu[8] = 23;
        tu[9] = 74;
        tu[10] = 165;
        ws[48] = tu;
        spawnTable = ws;
    }

    /**
     * Sets only kind. Position, size and lane come later from setKind or spawn.
     */
    public Creature(int k) {
        kind = k;
    }

    /**
     * Sets up this object from spriteData row k: kind from column 0, lane from column 5 or 6, and
     * position and size from columns 1 to 4, then calls setSprite. loadTrapImage runs before
     * GameView.trapImages[kind] is read, so the image for the kind is requested first.
     */
    public final void setKind(int k) {
        kind = spriteData[k][0];
        index = k;

        if (kind != 4) {
            // Both lane columns are 1-based. Row 46 holds 1 in column 5 and so gets lane 0.
            if (kind == 5)
                lane = spriteData[k][5] - 1;
            else
                lane = spriteData[k][6] - 1;
        }

        GameView.loadTrapImage(kind);

        mapX = spriteData[k][1];

        // Kind 0 stores mapY 20 above the row's y, but setSprite below still receives the
        // unshifted y. For row 0, mapY is 287 - 20 = 267 and the sprite y is 287.
        if (kind == 0)
            mapY = spriteData[k][2] - 20;
        else
            mapY = spriteData[k][2];

        // gold and exp act as width and height; overlapsBox and update use them as box extents.
        gold = spriteData[k][3];
        exp = spriteData[k][4];

        setSprite(mapX, spriteData[k][2], gold, exp, kindRegions[kind],
                animFrames[kind], animSequences[kind][0], GameView.trapImages[kind], 0);
    }

    /**
     * Tests whether this object's box overlaps the rectangle x, y, w, h. The comparisons are
     * strict, so boxes that only touch at an edge still count as overlapping. Kinds 2 and 3, -1
     * and any other value reach default and return true.
     */
    public final boolean overlapsBox(int x, int y, int w, int h) {
        boolean collides = true;

        switch (kind) {
            case 0:
                // Example: kind 0 at mapX 166, mapY 267 with size 15 by 20 covers x 166 to 181. A
                // box starting at x 181 still overlaps, because 181 < 181 is false.
                if (mapY + exp < y || mapY > y + h || mapX + gold < x || mapX > x + w)
                    collides = false;
                break;
            case 1:
                if (mapY + exp < y || mapY > y + h || mapX + gold < x || mapX > x + w)
                    collides = false;
                break;
            case 4:
                // Kind 4 measures from its screen position shifted 9 right and 10 down, not from
                // mapX and mapY.
                if (screenY + 10 + exp < y || screenY + 10 > y + h
                        || screenX + 9 + gold < x || screenX + 9 > x + w)
                    collides = false;
                break;
            case 5:
                // Kind 5 shifts its map box 9 right and 30 down. Row 46 at (338, 288) with size 10
                // by 10 tests x 347 to 357 and y 318 to 328.
                if (mapY + exp + 30 < y || mapY + 30 > y + h || mapX + gold + 9 < x
                        || mapX + 9 > x + w)
                    collides = false;
                break;
            default:
                break;
        }
        return collides;
    }

    /**
     * Places a moving object from spawnTable row k. If k is -1, kind becomes -1 and nothing else
     * changes. The size comes from the branch taken below, not from the table.
     */
    public final void spawn(int k) {
        kind = k;
        if (kind != -1) {
            step = spawnTable[k][2];
            active = true;
            mapX = spawnTable[k][0];
            mapY = spawnTable[k][1];
            gold = 9;
            exp = 8;

            // Rows below 46 get a 9 by 8 box and kind 2's tables. Unlike setKind, spawn reads
            // GameView.trapImages[2] or [3] without calling loadTrapImage first.
            if (k < 46) {
                setSprite(mapX, mapY, gold, exp, kindRegions[2], animFrames[2],
                        animSequences[2][0], GameView.trapImages[2], 0);
            } else {
                // Rows 46 to 48 get a 39 by 36 box and kind 3's regions, frames, sequence and
                // image.
                gold = 39;
                exp = 36;
                setSprite(mapX, mapY, gold, exp, kindRegions[3], animFrames[3],
                        animSequences[3][0], GameView.trapImages[3], 0);
            }
        }
    }

    /**
     * Handles any plate under the current position, then moves one diagonal step in direction dir.
     * canMoveTo and findChestAt are called before the plate block, so their results still apply
     * after that block sets kind to -1.
     */
    public final void update(int dir) {
        // Each step is 4 across and 2 up or down. dir 1 gives +4, +2 and dir 0 gives -4, -2.
        byte[] offset = offsetsFor((byte) dir, 4, 2);

        // The probe box sits one step ahead of the current screen position, and both the hitbox
        // and chest checks test it there.
        int hx = screenX + offset[0];
        int hy = screenY + offset[1];

        // gold and exp serve as the probe's width and height, so the probe box is the same size as
        // the object.
        boolean canMove = GameCanvas.getInstance().canMoveTo(hx, hy, gold, exp,
                dir, 4, 2);

        int chestIndex = GameCanvas.getInstance().findChestAt(hx, hy, gold, exp);
        int plateIndex;
        // The plate search uses the current position, not the probe, with the box grown by 20 in
        // each dimension. A 9 by 8 object searches a 29 by 28 box.
        if ((plateIndex = GameCanvas.getInstance().findPlateAt(screenX, screenY,
                gold + 20, exp + 20)) != -1) {
            // The triggering trap's new sequence is paired with GameView.trapImages[4], not the
            // kind 5 image.
            GameCanvas.traps[plateIndex].setFramesAndImage(
                    animSequences[5][1], 0, GameView.trapImages[4]);

            // The loop visits every trap, the triggering one included, and matches on the
            // triggering trap's lane. Objects whose kind is -1 are left alone.
            for (int i = 0; i < GameCanvas.traps.length; i++) {
                if (GameCanvas.traps[i].kind != -1
                        && GameCanvas.traps[i].lane == GameCanvas.traps[plateIndex].lane) {
                    int arrayIndex = GameCanvas.traps[i].index;
                    // Traps at index 46 and up are the kind-5 spriteData rows. They skip this
                    // reset, so if the triggering trap is one of them it keeps the frames set
                    // above.
                    if (arrayIndex < 46) {
                        // Each matched trap goes back to sequence 0 of its own kind, which is why
                        // kind must be a valid table index for every trap that reaches this line.
                        GameCanvas.traps[i].setFrames(
                                animSequences[GameCanvas.traps[i].kind][0], 1);
                        // killedFlags has six slots, so every trap reaching this line needs lane
                        // 0 to 5. setKind yields lanes 0 to 5 only from column values 1 to 6; a -1
                        // column yields lane -2.
                        killedFlags[GameCanvas.traps[i].lane] = 1;
                    }
                }
            }
           
            // kind -1 is the empty marker that spawn accepts and the trap loop skips. The move
            // below can still run in this same call.
            running = false;
            kind = -1;
        }

        // Move only when the hitbox check passes and no chest is in the way.
        if (canMove && chestIndex == -1)
            move(offset[0], offset[1]);
    }

    /**
     * Returns a new two-byte step {x, y} made of dx and dy with signs set by dir. Example: dir 2
     * with 4 and 2 gives {-4, 2}. A dir outside 0 to 3 returns {0, 0}. The values are cast to
     * byte, so steps outside -128 to 127 wrap around.
     */
    public final byte[] offsetsFor(byte dir, int dx, int dy) {
        byte[] result = new byte[2];

        switch (dir) {
            case 0: // up-left
                result[0] = (byte) (-dx);
                result[1] = (byte) (-dy);
                break;

            case 1: // down-right
                result[0] = (byte) dx;
                result[1] = (byte) dy;
                break;

            case 2: // down-left
                result[0] = (byte) (-dx);
                result[1] = (byte) dy;
                break;

            case 3: // up-right
                result[0] = (byte) dx;
                result[1] = (byte) (-dy);
                break;
        }
        return result;
    }

}
