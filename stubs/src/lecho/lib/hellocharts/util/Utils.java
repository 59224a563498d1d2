// Stand-in for lecho.lib.hellocharts.util.Utils (hellocharts; the served 1.5.8 lacks it): chart
// colours and unit conversion.
package lecho.lib.hellocharts.util;

public class Utils {

    private static final int[] COLORS = {
            0xFF33B5E5, 0xFFFFBB33, 0xFF99CC00, 0xFFFF4444,
            0xFFAA66CC, 0xFF0099CC, 0xFFFF8800, 0xFF669900
    };

    /** A colour for the index-th series; the eight colours repeat. */
    public static int pickColor(int index) {
        return COLORS[Math.abs(index) % COLORS.length];
    }

    /** Pixels to sp, rounded. */
    public static int px2sp(float scaledDensity, int px) {
        return Math.round(px / scaledDensity);
    }
}
