/*
 * Picasso transformation that center-crops the source to a square and draws it as a circle inset
 * by the border width. A ring in the given color is stroked around it, and the image can be
 * desaturated to grayscale. The grayscale filter and its matrix are static: the first constructor
 * call builds them, and all instances share them.
 */
package me.valvotra.swyncme.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * CircleBorder Transformation for Picasso
 */
public class CropCircleBorderTransformation implements Transformation {

    private static ColorMatrixColorFilter filter;
    private static ColorMatrix matrix = new ColorMatrix();
    private final int color;
    private final float borderWidth;
    private final boolean grayScale;

    public CropCircleBorderTransformation(float borderWidth, int color, boolean grayScale) {
        this.color = color;
        this.borderWidth = borderWidth;
        this.grayScale = grayScale;
        // Built only once; saturation 0 maps every pixel to its gray value.
        if (filter == null) {
            matrix.setSaturation(0);
            filter = new ColorMatrixColorFilter(matrix);
        }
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
        if (x != 0 || y != 0) {
            // source isn't square, move viewport to center
            Matrix matrix = new Matrix();
            // Example: a 300x200 source gives size 200 and x 50, so shifting by -50 shows the
            // middle 200 columns.
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        if (grayScale) {
            paint.setColorFilter(filter);
        }

        float r = size / 2f;

        // Example: 5% on a 200-pixel square gives 10 pixels. The ring is stroked at radius 95, so
        // it spans 90 to 100, and the image circle has radius 90, meeting the ring's inner edge.
        float borderWidth = size * this.borderWidth / 100;

        // border
        Paint borderPaint = new Paint();
        borderPaint.setColor(color);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        // draw border
        canvas.drawCircle(r, r, r - borderWidth / 2, borderPaint);
        // draw image
        canvas.drawCircle(r, r, r - borderWidth, paint);

        source.recycle();
        return squaredBitmap;
    }

    @Override
    public String key() {
        // The "_" keeps the color and the width apart in the cache key, since both are numbers
        // that would otherwise run together.
        return "CropCircleBorderTransformation" + grayScale + color + "_" + borderWidth;
    }
}
