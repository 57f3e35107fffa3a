/*
 * Draws a ring whose coloured arc grows clockwise from twelve o'clock with the stored progress
 * over a full grey track, and prints the value as a percentage in the centre. setProgress clamps
 * the value and asks for a redraw. onDraw derives every size from the smaller view side on each
 * pass, so the ring scales with the layout and stays centred in a view that is not square.
 */
package com.pelrerex.hrbrid.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress bar (0..100) with the percentage in its centre.
 */
public class ScoreBar extends View {
    private static final int TRACK_COLOR = 0xFFE6E6E6;
    private static final int PROGRESS_COLOR = 0xFF3F7BD9;
    private static final int TEXT_COLOR = 0xFF222222;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public ScoreBar(Context context) {
        this(context, null);
    }

    public ScoreBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets the progress, clamped to 0..100, and redraws. */
    public void setProgress(int progress) {
        // For example, 150 is stored as 100 and -5 as 0, so the sweep never goes past a full turn.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // Before layout the size is 0 and nothing is drawn.
        if (size <= 0) {
            return;
        }
        // The oval is inset by half a stroke, so the outer edge of the stroke touches the bounds.
        // For a 280x200 view: size 200, stroke about 14.29, left 40 + 7.14 = 47.14, top 7.14, and
        // an oval about 185.7 wide.
        float stroke = size / 14f;
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(TRACK_COLOR);
        canvas.drawArc(oval, 0, 360, false, arcPaint);
        arcPaint.setColor(PROGRESS_COLOR);
        // Android angles run clockwise from three o'clock, so -90 starts at the top. Progress 25
        // gives a sweep of 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100f, false, arcPaint);
        textPaint.setTextSize(size / 5f);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs are centred vertically.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", getWidth() / 2f, baseline, textPaint);
    }
}
