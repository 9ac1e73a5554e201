/*
 * Drawable that paints a rounded rectangle in a state-dependent fill color, with an optional tint
 * applied through a color filter, and reports a matching rounded outline. A change of bounds
 * recomputes the float rectangle used for drawing and the integer rectangle used for the outline,
 * optionally inset for compat padding. A change of state re-resolves the fill color and rebuilds
 * the tint filter, and the tint list and mode setters rebuild the filter and invalidate.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.PixelFormat;

public final class RoundRectDrawable extends Drawable {

    public float cornerRadius;

    public final Paint paint;
    public ColorStateList fillColor;
    public ColorStateList tintList;
    public PorterDuffColorFilter tintFilter;

    public final Rect boundsRect;
    public float padding;
    public final RectF boundsF;
    public boolean useCompatPadding = false;
    public boolean preventCornerOverlap = true;
    public PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    public RoundRectDrawable(float radius, ColorStateList color) {
        this.cornerRadius = radius;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        setFillColor(color);
        this.boundsF = new RectF();
        this.boundsRect = new Rect();
    }

    /**
     * This returns null when either input is null; otherwise it fixes the tint's color for the
     * current state, which falls back to 0 (transparent) when no state matches.
     */
    public final PorterDuffColorFilter createTintFilter(ColorStateList tint, PorterDuff.Mode tintMode) {
        if (tint == null || tintMode == null) {
            return null;
        }
        return new PorterDuffColorFilter(tint.getColorForState(getState(), 0), tintMode);
    }

    @Override
    public final void draw(Canvas canvas) {
        Paint paint = this.paint;
        // The tint applies only when the paint has no other color filter, so a filter passed to
        // setColorFilter takes precedence over the tint.
        boolean tinted = tintFilter != null && paint.getColorFilter() == null;
        if (tinted) {
            paint.setColorFilter(tintFilter);
        }
        RectF rectF = boundsF;
        float radius = cornerRadius;
        canvas.drawRoundRect(rectF, radius, radius, paint);
        if (tinted) {
            // Removing the tint after drawing keeps it from being mistaken for an external filter
            // on the next draw, which would stop tinting.
            paint.setColorFilter(null);
        }
    }

    @Override
    public final int getOpacity() {
        // Translucent, because corners and the fill color can let content show through.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void getOutline(Outline outline) {
        outline.setRoundRect(boundsRect, cornerRadius);
    }

    @Override
    public final boolean isStateful() {
        ColorStateList colorStateList = tintList;
        if ((colorStateList != null && colorStateList.isStateful()) || (fillColor != null && fillColor.isStateful())) {
            return true;
        }
        return super.isStateful();
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    public final void updateBounds(Rect rect) {
        if (rect == null) {
            // A null argument falls back to the drawable's current bounds.
            rect = getBounds();
        }
        RectF rectF = boundsF;
        rectF.set(rect.left, rect.top, rect.right, rect.bottom);
        Rect bounds = this.boundsRect;
        bounds.set(rect);
        // With compat padding off, both rectangles equal the given bounds; with it on, both shrink
        // by the insets computed below.
        if (useCompatPadding) {
            float verticalInset = ShadowPadding.calculateVerticalPadding(this.padding, this.cornerRadius, preventCornerOverlap);
            float padding = this.padding;
            float radius = this.cornerRadius;
            // Horizontal inset is padding, plus (1 - CORNER_FACTOR) * cornerRadius when corner
            // overlap is prevented, rounded up; padding 4.5 without that flag insets 5 px.
            bounds.inset((int) Math.ceil(preventCornerOverlap ? (float) ((1.0 - ShadowPadding.CORNER_FACTOR) * radius + padding) : padding), (int) Math.ceil(verticalInset));
            rectF.set(bounds);
        }
    }

    @Override
    public final boolean onStateChange(int[] stateSet) {
        ColorStateList colorStateList = this.fillColor;
        // States with no match fall back to the list's default color, and only an actual change of
        // paint color counts as a change on its own.
        int colorForState = colorStateList.getColorForState(stateSet, colorStateList.getDefaultColor());
        boolean colorChanged = colorForState != this.paint.getColor();
        if (colorChanged) {
            this.paint.setColor(colorForState);
        }
        ColorStateList colorStateList2 = this.tintList;
        if (colorStateList2 != null) {
            PorterDuff.Mode mode = this.tintMode;
            if (mode != null) {
                // With both a tint list and a mode set, every state change reports a change,
                // because the filter is rebuilt whether or not its color differs.
                this.tintFilter = createTintFilter(colorStateList2, mode);
                return true;
            }
        }
        return colorChanged;
    }

    @Override
    public final void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    public final void setFillColor(ColorStateList fillColorStateList) {
        if (fillColorStateList == null) {
            // A null fill becomes fully transparent, so fillColor is never null afterwards and
            // onStateChange can use it directly.
            fillColorStateList = ColorStateList.valueOf(0);
        }
        this.fillColor = fillColorStateList;
        this.paint.setColor(fillColorStateList.getColorForState(getState(), this.fillColor.getDefaultColor()));
    }

    @Override
    public final void setTintList(ColorStateList colorStateList) {
        this.tintList = colorStateList;
        this.tintFilter = createTintFilter(colorStateList, this.tintMode);
        invalidateSelf();
    }

    @Override
    public final void setTintMode(PorterDuff.Mode mode) {
        this.tintMode = mode;
        this.tintFilter = createTintFilter(this.tintList, mode);
        invalidateSelf();
    }
}
