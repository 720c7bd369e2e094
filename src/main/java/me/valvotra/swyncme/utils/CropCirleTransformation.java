/*
 * Crops a Picasso-loaded bitmap to a centered circle. transform takes the largest centered square,
 * paints it through a clamped shader inside a circle on a new ARGB_8888 bitmap, and then recycles
 * the source. key names the transformation to Picasso for caching, so it must change whenever the
 * output changes.
 */
package me.valvotra.swyncme.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CropCirleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // The output square's side is the shorter edge; for example, a 300×200 source gives size
        // 200.
        int size = Math.min(source.getWidth(), source.getHeight());

        // These offsets center the square. For a 300×200 source, x = 50 and y = 0, so the shader
        // is shifted 50 pixels left before drawing.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(squaredBitmap);
        Paint paint = new Paint();

        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            // source isn't square, move viewport to center
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The circle has radius size/2 and sits in the middle of the square. Pixels outside it
        // stay transparent because a new ARGB_8888 bitmap starts fully transparent.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // The source is recycled because a new bitmap is returned in its place, so nothing may use
        // the source after this call.
        source.recycle();

        return squaredBitmap;
    }

    @Override
    public String key() {
        return "CropCircleTransformation()";
    }

}
