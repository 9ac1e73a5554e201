package unnamed;

import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowHelper {

    public final Path shadowPath = new Path();

    public int ambientAlpha;
    public int spotAlpha;

    public final Paint shadowPaint;

    public final Paint blurPaint;

    public int spotColor;

    public final Paint clearPaint;

    public static final int[] shadowColors = new int[3];

    public static final float[] shadowPositions = {0.0f, 0.5f, 1.0f};

    public static final int[] spotColors = new int[4];

    public static final float[] spotPositions = {0.0f, 0.0f, 0.5f, 1.0f};

    public final Paint ambientPaint = new Paint();

    public ShadowHelper() {
        // opaque black
        setShadowColor(-16777216);
        Paint paint = new Paint();
        this.clearPaint = paint;
        paint.setColor(0);
        Paint paint2 = new Paint(4);
        paint2.setStyle(Paint.Style.FILL);
        this.shadowPaint = paint2;
        // Copies shadowPaint, so it also dithers (flag 4) and fills.
        this.blurPaint = new Paint(paint2);
    }

    public final void setShadowColor(int i) {
        // Ambient uses the given color at alpha 68 and spot uses alpha 20. spotColor keeps the hue
        // at alpha 0 so gradients fade to nothing.
        this.ambientAlpha = ColorUtils.setAlphaComponent(i, 68);
        this.spotAlpha = ColorUtils.setAlphaComponent(i, 20);
        this.spotColor = ColorUtils.setAlphaComponent(i, 0);
        this.ambientPaint.setColor(this.ambientAlpha);
    }
}
