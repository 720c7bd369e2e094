package me.valvotra.swyncme.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * A round check box drawn in one colour: an empty ring when unchecked, a filled circle with a white
 * tick when checked. The permission tabs use the check for the stored choice and the secondary
 * check for the page being looked at, so the two states look different: the secondary check only
 * fills the ring with a light tint of the colour.
 */
public class AnimCheckBox extends View {

    private static final long ANIMATION_DURATION = 300;

    /**
     * Alpha of the secondary check's tint, out of 255.
     */
    private static final int SECONDARY_ALPHA = 70;

    private static final int DEFAULT_SIZE_DP = 20;

    private static final float STROKE_WIDTH_DP = 2f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path tickPath = new Path();

    private final Path tickSegment = new Path();

    private final PathMeasure tickMeasure = new PathMeasure();

    private int strokeColor = Color.DKGRAY;

    private boolean checked = false;

    private boolean secondaryChecked = false;

    /**
     * How far the check is drawn: 0 unchecked, 1 fully checked; in between while animating.
     */
    private float progress = 0f;

    private ValueAnimator animator;

    public AnimCheckBox(Context context) {
        this(context, null);
    }

    public AnimCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        float strokeWidth = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        fillPaint.setStyle(Paint.Style.FILL);

        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(strokeWidth);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
        tickPaint.setColor(Color.WHITE);

        applyColor();
    }

    /**
     * Colour of the ring, the fill and the secondary tint.
     */
    public void setStrokeColor(int color) {
        strokeColor = color;
        applyColor();
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * @param checked the new state; setting the current state again does nothing
     * @param animate whether the fill grows and the tick is drawn in, instead of appearing at once
     */
    public void setChecked(boolean checked, boolean animate) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;

        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        float target = checked ? 1f : 0f;
        if (!animate) {
            progress = target;
            invalidate();
            return;
        }

        // Starts from the current progress, so reversing a running animation does not jump.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Marks the box as the one in focus (e.g. the page on screen) without checking it.
     */
    public void setSecondaryChecked(boolean secondaryChecked) {
        if (this.secondaryChecked == secondaryChecked) {
            return;
        }
        this.secondaryChecked = secondaryChecked;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec),
                resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The tick is laid out in a unit square around the centre, scaled to the circle.
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f;

        tickPath.reset();
        tickPath.moveTo(left + size * 0.28f, top + size * 0.52f);
        tickPath.lineTo(left + size * 0.44f, top + size * 0.67f);
        tickPath.lineTo(left + size * 0.73f, top + size * 0.37f);
        tickMeasure.setPath(tickPath, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A running animation would keep the view alive; it ends in its final state instead.
        if (animator != null) {
            animator.end();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        float radius = Math.min(width, height) / 2f - ringPaint.getStrokeWidth() / 2f;
        if (radius <= 0) {
            return;
        }

        if (secondaryChecked && progress < 1f) {
            fillPaint.setAlpha(SECONDARY_ALPHA);
            canvas.drawCircle(centerX, centerY, radius, fillPaint);
        }

        if (progress > 0f) {
            fillPaint.setAlpha(255);
            canvas.drawCircle(centerX, centerY, radius * progress, fillPaint);

            tickSegment.reset();
            tickMeasure.getSegment(0, tickMeasure.getLength() * progress, tickSegment, true);
            canvas.drawPath(tickSegment, tickPaint);
        }

        canvas.drawCircle(centerX, centerY, radius, ringPaint);
    }

    private void applyColor() {
        ringPaint.setColor(strokeColor);
        fillPaint.setColor(strokeColor);
    }
}
