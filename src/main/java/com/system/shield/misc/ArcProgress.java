/*
 * Draws the full 270-degree track in one colour, then the progress part over it in another colour
 * from the same start, and the number with its suffix centred inside. Both setters only store the
 * value and invalidate, so everything is sized from the current view size at draw time.
 */
package com.system.shield.misc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.system.shield.R;

/**
 * An open ring (270 degrees) whose coloured part shows a progress of 0 to 100, with the value and
 * a suffix written in its middle.
 */
public class ArcProgress extends View {

    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int progress = 0;
    private String suffixText = "%";

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(ContextCompat.getColor(context, R.color.textNormal));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side, and the oval is inset by a full stroke so
        // the half of the stroke outside the oval stays in view.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        arcPaint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);

        arcPaint.setColor(ContextCompat.getColor(getContext(), R.color.arc1));
        // 135 degrees is down and to the left, measured clockwise from three o'clock, so the
        // 270-degree sweep leaves its gap at the bottom.
        canvas.drawArc(oval, 135, 270, false, arcPaint);
        arcPaint.setColor(ContextCompat.getColor(getContext(), R.color.arc2));
        // Example: progress 50 sweeps 135 of the 270 degrees.
        canvas.drawArc(oval, 135, 270 * progress / 100f, false, arcPaint);

        textPaint.setTextSize(Math.min(getWidth(), getHeight()) / 4f);
        // Shifting the baseline by half of descent plus ascent (ascent is negative) centres the
        // text vertically on the middle.
        canvas.drawText(progress + suffixText, getWidth() / 2f,
                getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
