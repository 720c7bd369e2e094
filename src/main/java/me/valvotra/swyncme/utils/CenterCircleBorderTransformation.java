/*
 * Picasso transformation that renders a square avatar. The source is center-cropped to its shorter
 * side, scaled to 65% and centered in the square, and a circle border in the given color is
 * stroked along the edge. The source is recycled and a new ARGB_8888 bitmap is returned. key joins
 * color, tint and border width, so differently configured instances are cached apart.
 */
package me.valvotra.swyncme.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CenterCircleBorderTransformation implements Transformation {

    private final int color;
    private final float borderWidth;
    private final boolean tint;

    /**
     * @param borderWidth border width in %
     * @param color color to use
     * @param tint if true, tints image with ColorFilter
     */
    public CenterCircleBorderTransformation(float borderWidth, int color, boolean tint) {
        this.color = color;
        this.borderWidth = borderWidth;
        this.tint = tint;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(squaredBitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // scaling 65%, and shift to center
        float scale = 0.65f;
        // Example: size 200 gives a 130-pixel image and an offset of (200 - 130) / 2 = 35 on each
        // side.
        float translate = (size - (size * scale)) / 2f;

        if (x == 0 && y == 0) {
            // same ratio, just scale
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate(translate, translate);
            shader.setLocalMatrix(matrix);
        } else {
            // not same ratio, scale and translate
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // The crop offset is scaled and added to the centering shift.
            matrix.postTranslate(x * -scale + translate, y * -scale + translate);
            shader.setLocalMatrix(matrix);
        }

        paint.setShader(shader);
        paint.setAntiAlias(true);

        if (tint) {
            // SRC_IN keeps the image's alpha but replaces its colors with the border color,
            // turning the picture into a one-color silhouette.
            ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            paint.setColorFilter(filter);
        }

        float r = size / 2f;

        // borderWidth is a percentage of the side: 5 on a 200-pixel square gives a 10-pixel
        // stroke.
        float borderWidth2 = size * borderWidth / 100f;

        // border
        Paint borderPaint = new Paint();
        borderPaint.setColor(color);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth2);

        // draw border
        canvas.drawCircle(r, r, r - borderWidth2 / 2, borderPaint);
        // draw image
        canvas.drawRect(0f, 0f, size, size, paint);

        // Recycling is allowed because a new bitmap is returned and all drawing from the source is
        // already done.
        source.recycle();
        return squaredBitmap;
    }

    @Override
    public String key() {
        return "CenterCircleBorderTransformation" + color + tint + borderWidth;
    }
}
