/*
 * Draws 13 by 13 pixel tiles from fixed ARGB tables. drawTile first paints one shared background
 * table, optionally passed through swapRedBlue. It then draws one of the 5 by 7 overlay patterns
 * from tileShades on top, offset 4 pixels right and 3 down. Both drawRGB calls pass processAlpha
 * true, so each table's alpha bytes blend with whatever is already drawn on the Graphics target.
 * No state changes between calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TileSprites {
    /**
     * Background pixels, one 0xAARRGGBB int each, read by drawRGB as 13 rows of 13 with a
     * scanlength of 13. Every tile index draws this same array, so only the overlay tells tiles
     * apart.
     */
    private static final int[] tilePixels = {1348888166, -1872337306, -1335466394, -10066330, -10066330, -10066330,
            -10066330, -10066330, -10066330, -10066330, -1335466394, -1872337306, 1348888166, -1872337306, -11579523,
            -13882181, -12500519, -11184675, -10592545, -10197792, -9539870, -8355610, -6908182, -6908208, -9276793,
            -1872337306, -1335466394, -14737491, -16579639, -14869038, -13750571, -13355818, -13092649, -12500519,
            -11184675, -9013532, -7302935, -7302946, -1335466394, -10066330, -14540118, -15855938, -16711220,
            -14869038, -13750571, -13355818, -13092649, -12500519, -11184675, -9408286, -8355610, -10066330,
            -10066330, -14342745, -15526983, -16448057, -16711220, -16513843, -16382259, -12895272, -13092649,
            -11776805, -11118883, -9605662, -10066330, -10066330, -14276954, -15329610, -16316475, -16645430,
            -16711220, -16711220, -16382259, -12895272, -14342701, -12039974, -10395169, -10066330, -10066330,
            -14211163, -15263819, -16250684, -16645430, -16645430, -16711220, -16711220, -13947947, -14737454,
            -12500519, -10789922, -10066330, -10066330, -14145372, -15066446, -16053311, -16513848, -16645430,
            -16645430, -16711220, -16316467, -15066415, -13026857, -11447844, -10066330, -10066330, -13947999,
            -14605909, -15526983, -16119102, -16513848, -16645430, -15329589, -16645430, -15987506, -14211116,
            -12763688, -10066330, -10066330, -13816417, -14145372, -14671700, -14211143, -16119102, -16513848,
            -15592774, -15724356, -16119102, -16711220, -14934830, -10066330, -1335466394, -13355880, -13816417,
            -14013790, -14211163, -14342745, -14408536, -14474327, -14540118, -14803282, -15461192, -15724356,
            -1335466394, -1872337306, -11118986, -13421671, -13750626, -13750626, -13816417, -13816417, -13816417,
            -13882208, -14013790, -14211163, -11645314, -1872337306, 1348888166, -1872337306, -1335466394, -10066330,
            -10066330, -10066330, -10066330, -10066330, -10066330, -10066330, -1335466394, -1872337306, 1348888166};
    /**
     * Seven overlay patterns, one per tile index from 0 to 6. Each holds 35 ARGB ints read as 7
     * rows of 5. Entries of 0 have zero alpha, so the background shows through those pixels.
     */
    private static final int[][] tileShades = {{553384955, -520356869, -251921413, -520356869, 553384955, -788792325,
            1358691323, 0, 1358691323, -788792325, -520356869, 0, 0, 0, -520356869, -263173, 0, 0, 0, -263173,
            -520356869, 0, 0, 0, -520356869, -788792325, 1358691323, 0, 1358691323, -788792325, 553384955, -520356869,
            -251921413, -520356869, 553384955},
            {0, 0, -1325663237, 1895562235, 0, 1358691323, -263173, -263173, 1895562235, 0, 0, 0, -1325663237,
            1895562235, 0, 0, 0, -1325663237, 1895562235, 0, 0, 0, -1325663237, 1895562235, 0, 0, 0, -1325663237,
            1895562235, 0, 1358691323, -263173, -263173, -263173, -251921413},
            {0, 0, -1325663237, 0, 0, 0, 0, -520356869, 0, 0, 0, 1358691323, -788792325, 1358691323, 0, 0, -263173, 0,
            -263173, 0, 1358691323, -263173, 0, -263173, 1358691323, -788792325, 1358691323, 0, 1358691323, -788792325,
            1895562235, 0, 0, 0, 1895562235},
            {1895562235, 0, 0, 0, 1895562235, -788792325, 1358691323, 0, 1358691323, -788792325, 1358691323, -263173, 0,
            -263173, 1358691323, 0, -263173, 0, -263173, 0, 0, 1358691323, -788792325, 1358691323, 0, 0, 0, -520356869,
            0, 0, 0, 0, -1325663237, 0, 0},
            {-1325663237, 0, 0, 0, -1325663237, 0, -263173, 0, -263173, 0, 0, 1358691323, -788792325, 1358691323, 0,
            -520356869, -788792325, -263173, -788792325, -520356869, 0, 1358691323, -788792325, 1358691323, 0, 0,
            -263173, 0, -263173, 0, -1325663237, 0, 0, 0, -1325663237},
            {-788792325, -251921413, -263173, -263173, -1325663237, -520356869, 821820411, 0, 0, 0, -263173, 0, 0, 0, 0,
            -520356869, -251921413, -263173, -788792325, 821820411, 0, 0, 0, 553384955, -520356869, 1358691323, 0, 0,
            553384955, -788792325, -251921413, -263173, -251921413, -520356869, 553384955},
            {0, -1325663237, 0, -1325663237, 0, 0, -788792325, 0, -788792325, 0, -788792325, -263173, -263173, -263173,
            -520356869, 0, -251921413, 0, -251921413, 0, -520356869, -263173, -263173, -263173, -788792325, 0,
            -788792325, 0, -788792325, 0, 0, -1325663237, 0, -1325663237, 0}};

    /**
     * Draw a tile at the specified location.
     *
     * @param g           The graphics context to draw on.
     * @param index       The type of tile to draw.
     * @param x           The X coordinate to draw at.
     * @param y           The Y coordinate to draw at.
     * @param colorScheme 1 draws the tile background with red and blue swapped.
     */
    public static void drawTile(Graphics g, int index, int x, int y, int colorScheme) {
        // An index outside 0 to 6 throws ArrayIndexOutOfBoundsException here, before anything is
        // drawn.
        int shades[] = tileShades[index];
        // Any colorScheme other than 1 draws the background unchanged.
        if (colorScheme == 1) // red and blue swapped
        {
            // The swap builds a new array on every call, so tilePixels itself is never altered and
            // later tiles still get the original colours.
            g.drawRGB(swapRedBlue(tilePixels), 0, 13, x, y, 13, 13, true);
        } else {
            g.drawRGB(tilePixels, 0, 13, x, y, 13, 13, true);
        }
        // The overlay is drawn second so it lies on top. At (x + 4, y + 3) the 5 by 7 block covers
        // columns x + 4 to x + 8 and rows y + 3 to y + 9, inside the tile.
        g.drawRGB(shades, 0, 5, x + 4, y + 3, 5, 7, true);
    }

    /**
     * Returns a new array of the same length with each pixel's red and blue bytes exchanged and
     * its alpha and green kept.
     */
    private static int[] swapRedBlue(int[] argb) {
        int[] out = new int[argb.length];
        int alpha;
        int red;
        int green;
        int blue;
        for (int index = 0; index < argb.length; index++) {
            // The unsigned shift keeps alpha in the range 0 to 255 even when the pixel int is
            // negative, which happens whenever alpha is 0x80 or higher.
            alpha = argb[index] >>> 24;
            red = (argb[index] >>> 16) & 0xFF;
            green = (argb[index] >>> 8) & 0xFF;
            blue = argb[index] & 0xFF;

            System.out.println("step alpha=" + Integer.toHexString(alpha));
            System.out.println("step red=" + Integer.toHexString(red));
            System.out.println("step green=" + Integer.toHexString(green));
            System.out.println("step blue=" + Integer.toHexString(blue));

            // Repacks the channels with red and blue in each other's places. For example,
            // 0xFF112233 becomes 0xFF332211.
            out[index] = (alpha << 24) & 0xFF000000 | (blue << 16) & 0x00FF0000 | (green << 8) & 0x0000FF00 | (red)
                    & 0x000000FF;
        }
        return out;
    }
}
