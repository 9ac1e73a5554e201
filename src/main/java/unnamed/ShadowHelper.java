package unnamed;

import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;
import android.graphics.Color;

public final class ShadowHelper {

    public final Path shadowPath = new Path();

    public int shadowStartColor;
    public int shadowMiddleColor;

    public final Paint shadowPaint;

    public final Paint blurPaint;

    public int shadowEndColor;

    public final Paint clearPaint;

    public static final int[] shadowColors = new int[3];

    public static final float[] shadowPositions = {0.0f, 0.5f, 1.0f};

    public static final int[] spotColors = new int[4];

    public static final float[] spotPositions = {0.0f, 0.0f, 0.5f, 1.0f};

    public final Paint ambientPaint = new Paint();

    public ShadowHelper() {
        setShadowColor(Color.BLACK);
        Paint paint = new Paint();
        this.clearPaint = paint;
        paint.setColor(Color.TRANSPARENT);
        Paint paint2 = new Paint(Paint.DITHER_FLAG);
        paint2.setStyle(Paint.Style.FILL);
        this.shadowPaint = paint2;
        // Copies shadowPaint, so it also dithers and fills.
        this.blurPaint = new Paint(paint2);
    }

    public final void setShadowColor(int color) {
        // The shadow starts at the given color at alpha 68 and passes alpha 20. shadowEndColor keeps
        // the hue at alpha 0 so gradients fade to nothing.
        this.shadowStartColor = ColorUtils.setAlphaComponent(color, 68);
        this.shadowMiddleColor = ColorUtils.setAlphaComponent(color, 20);
        this.shadowEndColor = ColorUtils.setAlphaComponent(color, 0);
        this.ambientPaint.setColor(this.shadowStartColor);
    }
}
