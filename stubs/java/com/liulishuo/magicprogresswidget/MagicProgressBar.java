// Stand-in for MagicProgressBar (com.liulishuo.magicprogresswidget), a progress bar view that the
// registry does not serve. Only the member DeviceInfoFragment calls: it draws a grey track and a
// rounded fill whose width is the percent set.
package com.liulishuo.magicprogresswidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MagicProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float percent = 0;

    public MagicProgressBar(Context context) {
        super(context);
    }

    public MagicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the filled part, from 0 (empty) to 1 (full); values outside are clamped.
     */
    public void setPercent(float percent) {
        this.percent = Math.max(0, Math.min(1, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;

        // Fixed colours; XML attributes are ignored, unlike the real bar's fill and background
        // colours.
        paint.setColor(0xFFE0E0E0);
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);

        if (percent > 0) {
            paint.setColor(0xFF1E88E5);
            rect.set(0, 0, getWidth() * percent, getHeight());
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
