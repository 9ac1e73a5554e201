package unnamed;

/**
 * Stands in for the package-private padding helpers of androidx.cardview's
 * RoundRectDrawableWithShadow (COS_45 and calculateVerticalPadding), which RoundRectDrawable uses.
 */
public final class ShadowPadding {

    public static final double CORNER_FACTOR = Math.cos(Math.toRadians(45));

    public static float calculateVerticalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) (maxShadowSize * 1.5f + (1 - CORNER_FACTOR) * cornerRadius);
        }
        return maxShadowSize * 1.5f;
    }
}
