package unnamed;

/**
 * Fixed-point tables: sin and cos for whole degrees 0..360 inclusive, scaled by 10000, and the
 * x centre per fall step of a slanted note lane.
 */
public final class TrigTable {
    public static final int[] sin = new int[361];
    public static final int[] cos = new int[361];
    /**
     * Row 0 is lane 0 (x 104 down to its button at 69), row 1 lane 2 (x 138 out to 171). A note
     * falls 5 px a step from y 172, reaches its button at step 18 and is missed at step 22; the
     * rows run on along the same line one step past that.
     */
    public static final int[][] curves = new int[2][24];

    static {
        for (int i = 0; i <= 360; i++) {
            sin[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * 10000 + 0.5);
            cos[i] = (int) Math.floor(Math.cos(Math.toRadians(i)) * 10000 + 0.5);
        }
        for (int i = 0; i < curves[0].length; i++) {
            curves[0][i] = 104 - (35 * i + 9) / 18;
            curves[1][i] = 138 + (33 * i + 9) / 18;
        }
    }
}
