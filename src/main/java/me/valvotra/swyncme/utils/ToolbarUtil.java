/*
 * Turns the app bar's vertical offset into a fraction from 1 (expanded) to 0 (collapsed). That
 * fraction drives the toolbar's background colour and alpha and a container's alpha. Every
 * offset-based method goes through the private getAlpha, so they all use the same scale.
 * getImageLuminaceValue separately averages the red, green and blue values of sampled pixels into
 * a brightness value from 0 to 255.
 */
package me.valvotra.swyncme.utils;

import android.animation.ArgbEvaluator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * customized static methods, to calculate toolbar alpha and colour while scrolling
 */

public class ToolbarUtil {

    /**
     * A single shared evaluator blends between two colours; ArgbEvaluator gives the start colour
     * at fraction 0 and the end colour at 1.
     */
    private static final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    public static final int PERFECT_LUMINANCE = 100;

    /**
     * Reads measured heights, so it is only meaningful after layout. Example: app bar 400, toolbar
     * 100, so the distance is 300; offset 0 gives 1, −150 gives 0.5 and −300 gives 0.
     */
    private static float getAlpha(AppBarLayout appBarLayout, Toolbar toolbar, int verticalOffset) {
        final int toolbarHeight = toolbar.getMeasuredHeight();
        final float scrollDistance = (float) appBarLayout.getMeasuredHeight() - toolbarHeight;
        return (verticalOffset + scrollDistance) / scrollDistance;
    }

    public static float getToolbarAlpha(AppBarLayout appBarLayout, Toolbar toolbar, int verticalOffset) {
        return ToolbarUtil.getAlpha(appBarLayout, toolbar, verticalOffset);
    }

    /**
     * Because the fraction is 1 when expanded, an expanded bar gets colorEnd and a collapsed one
     * gets colorStart.
     */
    public static int getToolbarColor(AppBarLayout appBarLayout, Toolbar toolbar, int verticalOffset, int colorStart, int colorEnd) {
        float fraction = ToolbarUtil.getAlpha(appBarLayout, toolbar, verticalOffset);
        return (Integer) argbEvaluator.evaluate(fraction, colorStart, colorEnd);
    }

    public static void setToolbarAndContainerAlphaAndColor(AppBarLayout appBarLayout, Toolbar toolbar, View container, int verticalOffset, int colorStart, int colorEnd, float minAlpha) {
        float alpha = getAlpha(appBarLayout, toolbar, verticalOffset);
        // Inverts the fraction, so an expanded bar is transparent and a collapsed one is opaque.
        // Example: alpha 0.5 gives 255 − round(127.5) = 127.
        int toolbarAlpha = 255 - Math.round(alpha * 255f);

        // set min (final) alpha
        final float minAlphaValue = minAlpha * 255f;
        // Floors the toolbar alpha. For example, minAlpha 0.2 keeps the alpha at 51 or more.
        if (toolbarAlpha < minAlphaValue) {
            toolbarAlpha = Math.round(minAlphaValue);
        }

        // change toolbar color
        int toolbarColor = (Integer) argbEvaluator.evaluate(alpha, colorStart, colorEnd);
        toolbar.setBackgroundColor(toolbarColor);
        // The alpha is set after the colour, so it applies to the background that now holds the
        // blended colour.
        toolbar.getBackground().setAlpha(toolbarAlpha);

        // change container alpha
        if (container != null) container.setAlpha(alpha);
    }

    /**
     * Reads every tenth entry of the row-major pixel array, so it samples across rows instead of
     * stepping down columns.
     */
    private static final int PIXEL_SPACING = 10;

    public static int getImageLuminaceValue(Bitmap bitmap) {
        // Integer.MIN_VALUE marks a missing bitmap, since real results always lie between 0 and
        // 255.
        if (bitmap == null) return Integer.MIN_VALUE;

        // ---------------------
        // determine default bitmap width and height to check
        // ---------------------
        final int maxWidth = 300, maxHeight = 100;
        final int h = bitmap.getHeight();
        // Only bitmaps at least 300×100 are scaled, to exactly that size whatever their aspect
        // ratio, which leaves 3000 samples. Smaller bitmaps are read at full size.
        if (h >= maxHeight && bitmap.getWidth() >= maxWidth) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 300, 100, false);
        }
        int []pixels = new int[bitmap.getWidth()*bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        // ---------------------
        // determine average channel value of sampled pixels and return
        // ---------------------
        int redSum = 0, greenSum = 0, blueSum = 0, count = 0;
        for (int i=0; i<pixels.length; i+= PIXEL_SPACING)  {
            int color = pixels[i];
            redSum += Color.red(color);
            greenSum += Color.green(color);
            blueSum += Color.blue(color);
            count++;
        }
        // Example: if every sample is (200, 100, 0), then 300 × count / (3 × count) = 100.
        return (redSum + blueSum + greenSum) / (count * 3);
    }

}
