/*
 * Packs sprite layout data into three linked tables and offers helpers to read them and to draw
 * one clipped region. Values in frameIndices are row numbers 0–37 of frameData. Each frameData row
 * is a run of four-short groups whose second value picks a metrics entry, and getMetrics turns
 * such a value into a copy of that entry's x, y, width and height. drawTransformedClip takes a
 * rectangle of that shape plus a destination point and draws it plain, mirrored, flipped or
 * rotated. All tables are static and are filled once when the class initializes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The metrics table holds 142 entries, with entry n at metrics[4n] to metrics[4n+3]. Source
 * coordinates start over at 0, 0 with entry 95. Groups in frameData whose first value is 1 reach
 * only entries 0–94, and groups whose first value is 2 reach only entries 95–141.
 */
public final class SpriteTables {

    // Source rectangles, four values per entry: x, y, width, height
    public static final short[] metrics = {
            /* 0*/ 0, 0, 17, 29, /* 1*/ 17, 0, 20, 26, /* 2*/ 37, 0, 20, 25, /* 3*/ 57, 0, 18, 22,
            /* 4*/ 75, 0, 19, 22, /* 5*/ 94, 0, 13, 22, /* 6*/ 107, 0, 22, 20, /* 7*/ 129, 0, 17, 20,
            /* 8*/ 146, 0, 27, 20, /* 9*/ 124, 20, 18, 11, /* 10*/ 142, 20, 12, 11, /* 11*/ 154, 20, 19, 11,
            /* 12*/ 69, 22, 14, 9, /* 13*/ 83, 22, 11, 9, /* 14*/ 94, 22, 10, 9, /* 15*/ 104, 22, 14, 9,
            /* 16*/ 118, 22, 6, 9, /* 17*/ 40, 25, 29, 6, /* 18*/ 0, 29, 20, 21, /* 19*/ 22, 31, 17, 19,
            /* 20*/ 39, 31, 24, 19, /* 21*/ 63, 31, 13, 19, /* 22*/ 76, 31, 15, 19, /* 23*/ 91, 31, 21, 19,
            /* 24*/ 112, 31, 20, 19, /* 25*/ 132, 31, 24, 19, /* 26*/ 156, 31, 17, 19, /* 27*/ 0, 50, 16, 18,
            /* 28*/ 16, 50, 23, 18, /* 29*/ 39, 50, 22, 17, /* 30*/ 61, 50, 19, 17, /* 31*/ 80, 50, 10, 17,
            /* 32*/ 90, 50, 16, 17, /* 33*/ 106, 50, 19, 17, /* 34*/ 125, 50, 15, 17, /* 35*/ 140, 50, 10, 17,
            /* 36*/ 150, 50, 16, 17, /* 37*/ 166, 50, 7, 21, /* 38*/ 72, 67, 18, 16, /* 39*/ 90, 67, 15, 16,
            /* 40*/ 105, 67, 15, 16, /* 41*/ 120, 67, 22, 16, /* 42*/ 142, 67, 24, 16, /* 43*/ 0, 68, 18, 14,
            /* 44*/ 20, 68, 21, 15, /* 45*/ 41, 68, 4, 15, /* 46*/ 45, 68, 15, 15, /* 47*/ 60, 68, 12, 15,
            /* 48*/ 166, 71, 7, 12, /* 49*/ 0, 83, 22, 12, /* 50*/ 22, 83, 25, 12, /* 51*/ 47, 83, 19, 12,
            /* 52*/ 66, 83, 15, 12, /* 53*/ 81, 83, 25, 12, /* 54*/ 106, 83, 23, 12, /* 55*/ 129, 83, 22, 12,
            /* 56*/ 151, 83, 19, 12, /* 57*/ 0, 95, 17, 13, /* 58*/ 17, 95, 25, 13, /* 59*/ 42, 95, 19, 13,
            /* 60*/ 61, 95, 28, 13, /* 61*/ 89, 95, 15, 13, /* 62*/ 104, 95, 19, 13, /* 63*/ 123, 95, 23, 13,
            /* 64*/ 146, 95, 14, 13, /* 65*/ 163, 95, 10, 14, /* 66*/ 0, 108, 18, 18, /* 67*/ 18, 108, 13, 18,
            /* 68*/ 31, 108, 26, 18, /* 69*/ 57, 108, 20, 18, /* 70*/ 77, 108, 24, 18, /* 71*/ 101, 108, 21, 18,
            /* 72*/ 126, 108, 25, 9, /* 73*/ 151, 109, 17, 14, /* 74*/ 168, 109, 5, 12, /* 75*/ 124, 119, 27, 14,
            /* 76*/ 151, 123, 22, 10, /* 77*/ 0, 126, 14, 21, /* 78*/ 14, 126, 20, 21, /* 79*/ 34, 126, 14, 13,
            /* 80*/ 48, 126, 12, 10, /* 81*/ 60, 126, 14, 8, /* 82*/ 74, 126, 5, 8, /* 83*/ 79, 126, 9, 6,
            /* 84*/ 88, 126, 13, 9, /* 85*/ 101, 126, 23, 6, /* 86*/ 110, 133, 28, 14, /* 87*/ 147, 133, 26, 14,
            /* 88*/ 63, 134, 20, 13, /* 89*/ 139, 134, 8, 6, /* 90*/ 83, 135, 21, 12, /* 91*/ 50, 136, 13, 11,
            /* 92*/ 34, 139, 16, 8, /* 93*/ 104, 139, 5, 8, /* 94*/ 138, 141, 9, 6, /* 95*/ 0, 0, 30, 17,
            /* 96*/ 30, 0, 15, 16, /* 97*/ 45, 0, 26, 22, /* 98*/ 71, 0, 14, 17, /* 99*/ 85, 0, 27, 27,
            /* 100*/ 0, 17, 20, 19, /* 101*/ 20, 17, 7, 21, /* 102*/ 27, 17, 16, 17, /* 103*/ 72, 17, 13, 15,
            /* 104*/ 43, 22, 25, 9, /* 105*/ 85, 27, 27, 5, /* 106*/ 43, 32, 33, 5, /* 107*/ 81, 32, 5, 11,
            /* 108*/ 89, 32, 23, 14, /* 109*/ 0, 36, 14, 15, /* 110*/ 27, 37, 21, 13, /* 111*/ 48, 37, 22, 10,
            /* 112*/ 70, 37, 11, 10, /* 113*/ 14, 38, 13, 14, /* 114*/ 81, 46, 10, 11, /* 115*/ 91, 46, 21, 14,
            /* 116*/ 55, 47, 17, 17, /* 117*/ 74, 49, 4, 7, /* 118*/ 33, 50, 11, 15, /* 119*/ 44, 50, 11, 14,
            /* 120*/ 0, 52, 14, 27, /* 121*/ 14, 52, 19, 12, /* 122*/ 72, 57, 11, 8, /* 123*/ 93, 60, 19, 21,
            /* 124*/ 83, 62, 10, 19, /* 125*/ 50, 64, 20, 21, /* 126*/ 32, 65, 18, 20, /* 127*/ 70, 65, 13, 17,
            /* 128*/ 14, 68, 18, 16, /* 129*/ 0, 79, 14, 19, /* 130*/ 92, 81, 20, 6, /* 131*/ 73, 82, 19, 18,
            /* 132*/ 14, 84, 13, 16, /* 133*/ 27, 85, 15, 15, /* 134*/ 42, 85, 31, 15, /* 135*/ 92, 87, 20, 13,
            /* 136*/ 0, 98, 13, 18, /* 137*/ 13, 100, 19, 16, /* 138*/ 32, 100, 16, 16, /* 139*/ 48, 100, 29, 16,
            /* 140*/ 95, 100, 17, 16, /* 141*/ 77, 101, 18, 15,
    };

    /**
     * Each row is a whole number of four-short groups: a 1 or 2, a signed metrics reference that
     * getMetrics resolves to entry |v| - 1, then two signed values. For example, the first group
     * of row 0 is 1, 19, -11, -50, and its 19 resolves to entry 18, the rectangle at 0, 29 of size
     * 20 by 21. Rows hold between 4 and 11 groups.
     */
    public static final short[][] frameData = new short[38][];

    static {
        // Row 0 is what the zero-filled arrays in frameIndices select. Its groups for values 75,
        // 49 and 86 recur unchanged in row 18.
        frameData[0] = new short[]{1, 19, -11, -50, 1, 40, -7, -31, 1, 63, -9, -46, 1, 94, -11, -49, 1, 75, -7, -18,
                1, 49, 2, -18, 1, 86, -9, -6, 1, 46, -8, -33, 1, 36, 6, -31, 1, 16, -7, -39};

        // Rows 1–8 form the eight-step sequence that frameIndices[1] uses for second indices 1 and
        // 2. Each row has groups for values 36 and 83 whose last value moves by one across the
        // cycle; for 36 it runs -34, -35, -35, -35, -36, -36, -35, -34.
        frameData[1] = new short[]{1, 36, 7, -34, 1, 51, -11, -12, 1, 12, -5, -23, 1, 37, -8, -49, 1, 83, -10, -52,
                1, 16, -5, -32};

        frameData[2] = new short[]{
                1, 36, 7, -35,
                1, 83, -10, -53,
                1, 33, -8, -50,
                1, 38, -7, -33,
                1, 58, 0, -33,
                1, 84, 10, -14,
                1, 50, -12, -12
        };

        frameData[3] = new short[]{
                1, 36, 7, -35,
                1, 34, -5, -31,
                1, 83, -10, -53,
                1, 61, -13, -14,
                1, 20, -8, -50
        };

        frameData[4] = new short[]{
                1, 36, 7, -35,
                1, 83, -10, -53,
                1, 8, -8, -49,
                1, 35, -3, -29,
                1, 56, -10, -12
        };

        frameData[5] = new short[]{
                1, 36, 7, -36,
                1, 83, -10, -54,
                1, 2, -9, -51,
                1, 55, -10, -12,
                1, 80, -2, -25
        };

        frameData[6] = new short[]{
                1, 36, 7, -36,
                1, 83, -10, -54,
                1, 24, -8, -51,
                1, 47, -2, -32,
                1, 69, -11, -17
        };

        frameData[7] = new short[]{
                1, 36, 7, -35,
                1, 83, -10, -53,
                1, 71, -11, -18,
                1, 65, -3, -31,
                1, 25, -8, -50
        };

        frameData[8] = new short[]{
                1, 36, 7, -34,
                1, 83, -10, -52,
                1, 67, -8, -49,
                1, 68, -3, -31,
                1, 64, -12, -13
        };

        // Row 9 is selected by every non-zero value in the frameIndices arrays for types 0 and 3.
        frameData[9] = new short[]{
                1, 36, 6, -31,
                1, 19, -11, -50,
                1, 53, -9, -29,
                1, 30, -11, -17
        };

        // Rows 10–17 form the eight-step sequence that frameIndices[1] uses for second indices 0
        // and 3.
        frameData[10] = new short[]{
                1, 3, -11, -53,
                1, 43, -8, -28,
                1, 52, -7, -12,
                1, 14, -18, -9
        };

        frameData[11] = new short[]{
                1, 26, -8, -31,
                1, 5, -11, -53,
                1, 59, -10, -12,
                1, 95, -19, -6
        };

        frameData[12] = new short[]{
                1, 21, -8, -31,
                1, 27, -11, -50,
                1, 88, -11, -12,
                1, 90, -19, -7
        };

        // Rows 13 through 16 each carry the group 1, 36, 6, -29, and row 17 places value 32 at the
        // same 6, -29.
        frameData[13] = new short[]{
                1, 4, -11, -49,
                1, 73, -15, -9,
                1, 28, -7, -27,
                1, 36, 6, -29
        };

        frameData[14] = new short[]{
                1, 36, 6, -29,
                1, 22, -6, -28,
                1, 54, -14, -9,
                1, 89, -11, -41,
                1, 82, -11, -49
        };

        frameData[15] = new short[]{
                1, 76, -14, -9,
                1, 72, -11, -48,
                1, 92, -6, -30,
                1, 81, -4, -19,
                1, 36, 6, -29
        };

        frameData[16] = new short[]{
                1, 36, 6, -29,
                1, 7, -11, -49,
                1, 9, -13, -14,
                1, 48, -5, -29
        };

        frameData[17] = new short[]{
                1, 15, -16, -8,
                1, 78, -6, -20,
                1, 1, -11, -49,
                1, 32, 6, -29
        };

        // Row 18 starts the run 18–27 that types 2, 4 and 5 use for second indices 1 and 2. After
        // row 27 that sequence returns to 23, not 18, so its 15 entries repeat only the tail.
        frameData[18] = new short[]{
                1, 45, -11, -49,
                1, 39, -6, -34,
                1, 49, 2, -18,
                1, 75, -7, -18,
                1, 86, -9, -6
        };

        // Row 19 mixes references from both halves of metrics. Its groups for 18, 60, 13 and 17
        // reappear in rows 23 and 24 with the third value 3 lower, for example -11 becoming -14.
        frameData[19] = new short[]{
                2, 110, -20, -39,
                1, 42, -17, -44,
                1, 18, -11, -6,
                1, 60, -9, -28,
                1, 13, 4, -15,
                1, 17, -11, -15,
                2, 141, -50, -59,
                2, 131, -26, -73,
                2, 136, -46, -72,
                2, 107, -48, -34,
                2, 105, -50, -43
        };

        // A negative reference such as -110 resolves through Math.abs in getMetrics to the same
        // entry 109 as 110: offset 436, rectangle 0, 36, 14, 15. The sign survives only in the
        // stored value.
        frameData[20] = new short[]{
                2, -110, -6, -23,
                1, 87, -13, -14,
                1, 29, -16, -32,
                2, 99, 21, -18,
                2, 100, -6, -18,
                2, 103, -40, -15,
                2, 129, -24, -7
        };

        // Row 21 holds two -110 groups whose third values differ by one, and row 22 repeats one
        // -110 group exactly. The -106 in row 22 reaches entry 105, just as 106 would.
        frameData[21] = new short[]{
                2, -110, -6, -23,
                2, -110, -5, -23,
                1, 87, -13, -14,
                1, 29, -16, -32,
                2, 98, 9, -18
        };

        frameData[22] = new short[]{
                2, -110, -6, -23,
                2, -110, -6, -23,
                1, 87, -13, -14,
                1, 29, -16, -32,
                2, -106, 8, -18
        };

        frameData[23] = new short[]{
                2, -116, -5, -42,
                1, 18, -14, -6,
                1, 44, -12, -42,
                1, 60, -12, -28,
                1, 13, 1, -15,
                1, 17, -14, -15,
                2, -111, 9, -28
        };

        frameData[24] = new short[]{
                1, 18, -14, -6,
                1, 60, -12, -28,
                1, 13, 1, -15,
                1, 17, -14, -15,
                2, 109, -1, -58,
                2, 119, 11, -44,
                1, 6, -12, -50
        };

        // Rows 25–27 share the same first six groups. Row 27 is only those six, row 26 adds three
        // more and row 25 adds four.
        frameData[25] = new short[]{
                2, 111, -36, -12,
                2, 116, -27, -22,
                1, 77, -17, -18,
                1, 74, -16, -32,
                1, 66, 5, -13,
                1, 57, -14, -8,
                2, 122, -49, -50,
                2, 135, -53, -10,
                2, 137, -55, -38,
                2, 112, -55, -20
        };

        frameData[26] = new short[]{
                2, 111, -36, -12,
                2, 116, -27, -22,
                1, 77, -17, -18,
                1, 74, -16, -32,
                1, 66, 5, -13,
                1, 57, -14, -8,
                2, 96, -51, -12,
                2, 123, -51, -20,
                2, 118, -51, -27
        };

        frameData[27] = new short[]{
                2, 111, -36, -12,
                2, 116, -27, -22,
                1, 77, -17, -18,
                1, 74, -16, -32,
                1, 66, 5, -13,
                1, 57, -14, -8
        };

        // Row 28 begins the run 28–37 for second indices 0 and 3. After row 37 that run loops back
        // to 32, giving 16 entries against 15 for indices 1 and 2.
        frameData[28] = new short[]{
                1, 30, -13, -17,
                1, 79, -13, -49,
                1, 11, -8, -28,
                2, 124, -4, -33,
                2, 97, -13, -49
        };

        frameData[29] = new short[]{
                1, 31, -14, -44,
                1, 40, -8, -27,
                1, 10, -8, -11,
                2, 121, -23, -62,
                2, 104, -22, -77
        };

        // All five groups of row 32 appear unchanged in both rows 30 and 31, and each of those
        // rows adds three more.
        frameData[30] = new short[]{
                2, 138, 11, -18,
                2, 140, 1, -16,
                2, 130, -13, -23,
                2, 142, 1, -32,
                1, 70, -8, -18,
                1, 85, -8, -39,
                1, 91, -10, -30,
                2, 102, -14, -44
        };

        frameData[31] = new short[]{
                2, 115, 2, -14,
                2, 120, -9, -22,
                2, 138, 11, -18,
                2, 142, 1, -32,
                1, 70, -8, -18,
                1, 85, -8, -39,
                1, 91, -10, -30,
                2, 132, 12, -19
        };

        frameData[32] = new short[]{
                2, 138, 11, -18,
                2, 142, 1, -32,
                1, 70, -8, -18,
                1, 85, -8, -39,
                1, 91, -10, -30
        };

        // Rows 29, 33 and 34 all hold the groups 1, 10, -8, -11 and 1, 40, -8, -27.
        frameData[33] = new short[]{
                1, 10, -8, -11,
                1, 40, -8, -27,
                1, 41, -10, -43,
                2, 127, 3, -26,
                2, 134, -6, -41
        };

        frameData[34] = new short[]{
                1, 10, -8, -11,
                1, 40, -8, -27,
                2, 126, -2, -63,
                2, 113, 8, -42,
                2, 108, 14, -32,
                1, 23, -10, -46
        };

        frameData[35] = new short[]{
                2, 128, -19, -40,
                2, 117, -18, -23,
                1, 70, -8, -18,
                1, 62, -11, -39,
                1, 93, -10, -26,
                2, 139, -6, -56,
                2, 133, -19, -55
        };

        // All four groups of row 37 recur in this row, and its groups for 70, 62 and 93 also
        // appear in row 35.
        frameData[36] = new short[]{
                2, 114, -14, -20,
                2, 101, -19, -26,
                1, 70, -8, -18,
                1, 62, -11, -39,
                1, 93, -10, -26,
                2, 125, -19, -45
        };

        frameData[37] = new short[]{
                2, 114, -14, -20,
                1, 70, -8, -18,
                1, 62, -11, -39,
                1, 93, -10, -26
        };
    }

    /**
     * Indexed as [type][second][i] to give a frameData row number. Under each type the first and
     * fourth arrays match, and so do the second and third. Types 2, 4 and 5 hold identical
     * contents. The zero-filled new byte arrays select row 0.
     */
    public static final byte[][][] frameIndices = {
            {
                    {9, 9, 9},
                    new byte[3],
                    new byte[3],
                    {9, 9, 9}
            },
            {
                    {10, 11, 12, 13, 14, 15, 16, 17},
                    {1, 2, 3, 4, 5, 6, 7, 8},
                    {1, 2, 3, 4, 5, 6, 7, 8},
                    {10, 11, 12, 13, 14, 15, 16, 17}
            },
            {
                    {28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 32, 33, 34, 35, 36, 37},
                    {18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 23, 24, 25, 26, 27},
                    {18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 23, 24, 25, 26, 27},
                    {28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 32, 33, 34, 35, 36, 37}
            },
            {
                    {9},
                    new byte[1],
                    new byte[1],
                    {9}
            },
            {
                    {28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 32, 33, 34, 35, 36, 37},
                    {18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 23, 24, 25, 26, 27},
                    {18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 23, 24, 25, 26, 27},
                    {28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 32, 33, 34, 35, 36, 37}
            },
            {
                    {28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 32, 33, 34, 35, 36, 37},
                    {18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 23, 24, 25, 26, 27},
                    {18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 23, 24, 25, 26, 27},
                    {28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 32, 33, 34, 35, 36, 37}
            }
    };

    /**
     * Draws the w by h region at src_x, src_y of image with its top-left corner at dst_x, dst_y.
     * The clip is set to the destination rectangle before anything else and is not restored
     * afterwards, so later drawing stays confined to it until the caller resets it. Transforms 0–3
     * draw plain, mirrored, vertically flipped and rotated; any other value, or skip set to true,
     * leaves only the new clip.
     */
    public static final void drawTransformedClip(
            Graphics g,
            int src_x, int src_y, int w, int h,
            int dst_x, int dst_y,
            int transform,
            Image image,
            boolean skip
    ) {
        // setClip replaces the current clip rather than intersecting with it, so any clip the
        // caller set is discarded.
        g.setClip(dst_x, dst_y, w, h);
        if (skip) return;
        switch (transform) {
            case 0:
                // Draws the whole image shifted so the source corner lands on the destination,
                // relying on the clip to cut away the rest. For example, a 20 by 25 region at
                // source 37, 0 drawn to 100, 50 places the image at 63, 50, and only 100–119 by
                // 50–74 shows.
                g.drawImage(image, dst_x - src_x, dst_y - src_y, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                // TRANS_MIRROR flips left to right, and the region keeps its w by h size, so it
                // exactly fills the clip.
                g.drawRegion(image, src_x, src_y, w, h, Sprite.TRANS_MIRROR, dst_x, dst_y, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                // TRANS_MIRROR_ROT180 amounts to a top-to-bottom flip of the region.
                g.drawRegion(image, src_x, src_y, w, h, Sprite.TRANS_MIRROR_ROT180, dst_x, dst_y, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                // A 180-degree rotation flips both axes. Like the other cases it keeps width and
                // height, so the clip set above still matches.
                g.drawRegion(image, src_x, src_y, w, h, Sprite.TRANS_ROT180, dst_x, dst_y, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    /**
     * Sorts a point by the signs of x and y, with zero counted as non-negative. (0, 0) gives 0,
     * (5, -1) gives 1, (-1, 0) gives 2 and (-2, -3) gives 3.
     */
    public static final int quadrantOf(int x, int y) {
        int q;
        if (x >= 0 && y >= 0) q = 0;
        else if (x >= 0 && y < 0) q = 1;
        else if (x < 0 && y >= 0) q = 2;
        else q = 3;
        return q;
    }

    /**
     * Resolves a frameData reference to a fresh four-short copy of its metrics entry using offset
     * = (|type| - 1) * 4. Type 19 reads metrics[72..75] = 0, 29, 20, 21, and type -110 reads
     * metrics[436..439]. Type must be non-zero and between -142 and 142; otherwise the offset
     * falls outside the 568-short table and the read throws ArrayIndexOutOfBoundsException.
     */
    public static final short[] getMetrics(int type, int subtype) {
        int offset = (Math.abs(type) - 1) << 2;
        short[] out = new short[4];
        // Because the result is a new array, callers may change it without affecting metrics.
        for (int i = 0; i < out.length; i++)
            out[i] = metrics[offset + i];
        return out;
    }

    /**
     * Reads one frameData row number from frameIndices. Type must be 0–5 and direction 0–3.
     * Quadrant must be below the chosen array's length: 3 for type 0, 8 for type 1, 1 for type 3,
     * and 16 or 15 for types 2, 4 and 5. Any other index throws ArrayIndexOutOfBoundsException.
     * For example, getFrameIndex(2, 0, 10) gives 32, the start of the repeated tail.
     */
    public static final short getFrameIndex(int type, int direction, int quadrant) {
        return frameIndices[type][direction][quadrant];
    }

    /**
     * Returns the shared row itself, not a copy, so writing through it changes the table for every
     * later caller. Valid indices are 0–37.
     */
    public static final short[] getFrameData(int frameIndex) {
        return frameData[frameIndex];
    }

}
