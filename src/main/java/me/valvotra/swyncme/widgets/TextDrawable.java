package me.valvotra.swyncme.widgets;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A round avatar: a filled circle with an optional ring and a short text (usually
 * initials) centred in it. It has no intrinsic size and takes the bounds of the view showing it.
 *
 * <pre>
 * TextDrawable.builder()
 *         .beginConfig().withBorder(4).useFont(font).textColor(color).endConfig()
 *         .buildRound("AB", Color.WHITE, color);
 * </pre>
 */
public class TextDrawable extends Drawable {

    private final String text;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final int borderThickness;

    /**
     * Text size in px, or -1 for half the diameter.
     */
    private final int fontSize;

    private TextDrawable(Builder builder, String text, int color, int borderColor) {
        this.text = text == null ? "" : text;
        this.borderThickness = Math.max(0, builder.borderThickness);
        this.fontSize = builder.fontSize;

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderThickness);

        textPaint.setColor(builder.textColor);
        textPaint.setTypeface(builder.font);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float centerX = bounds.exactCenterX();
        float centerY = bounds.exactCenterY();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        if (radius <= 0) {
            return;
        }

        // The ring is stroked on its centre line, so it is drawn half a thickness inside the edge
        // to stay within the bounds; the fill reaches the middle of the ring, leaving no gap.
        float ringRadius = radius - borderThickness / 2f;
        canvas.drawCircle(centerX, centerY, ringRadius, fillPaint);
        if (borderThickness > 0) {
            canvas.drawCircle(centerX, centerY, ringRadius, borderPaint);
        }

        textPaint.setTextSize(fontSize < 0 ? radius : fontSize);
        // Centres the glyphs' box vertically: ascent is negative, so this moves the baseline down
        // by half the text height.
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, centerX, baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        borderPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The corners outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

    /**
     * Collects the look between beginConfig() and endConfig(); buildRound then makes the drawable.
     * Both config calls return the same builder, they only keep the call chains readable.
     */
    public static class Builder {

        private int borderThickness = 0;

        private Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);

        private int textColor = Color.WHITE;

        private int fontSize = -1;

        private Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        /**
         * @param thickness width of the ring in px; 0 draws no ring
         */
        public Builder withBorder(int thickness) {
            this.borderThickness = thickness;
            return this;
        }

        public Builder useFont(Typeface font) {
            // A missing font keeps the default rather than drawing with none.
            if (font != null) {
                this.font = font;
            }
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        /**
         * @param sizeDp text size in dp; without it the text is half the diameter
         */
        public Builder fontSize(int sizeDp) {
            this.fontSize = Math.round(sizeDp * Resources.getSystem().getDisplayMetrics().density);
            return this;
        }

        /**
         * @param text        the text in the middle, e.g. initials
         * @param color       fill colour of the circle
         * @param borderColor colour of the ring drawn with the width given to withBorder
         */
        public TextDrawable buildRound(String text, int color, int borderColor) {
            return new TextDrawable(this, text, color, borderColor);
        }
    }
}
