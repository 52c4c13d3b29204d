// Stand-in for DecoView (com.hookedonplay.decoviewlib), an arc chart view that the registry does
// not serve. Only the members the battery mode screens call: it draws its series as arcs and
// plays show and move events with a ValueAnimator.
package com.hookedonplay.decoviewlib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws each visible series as an arc from the top, clockwise, its sweep the series' position
 * within its range.
 */
public class DecoView extends View {

    private final List<SeriesItem> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public DecoView(Context context) {
        super(context);
        init();
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Adds a series and returns its index, for events that address it.
     */
    public int addSeries(SeriesItem item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    /**
     * Plays an event after its delay and over its duration: a show event sets the visibility of
     * its series (all when it names none), a move event animates its series to the end position.
     */
    public void addEvent(final DecoEvent event) {
        final List<SeriesItem> targets = new ArrayList<>();
        if (event.index >= 0 && event.index < series.size()) {
            targets.add(series.get(event.index));
        } else if (event.index < 0) {
            targets.addAll(series);
        }
        final float[] from = new float[targets.size()];

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(event.duration);
        animator.setStartDelay(event.delay);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (int n = 0; n < targets.size(); n++) {
                    from[n] = targets.get(n).position;
                    if (!event.move) {
                        targets.get(n).visible = event.show;
                    }
                }
                if (event.listener != null) {
                    event.listener.onEventStart(event);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (event.listener != null) {
                    event.listener.onEventEnd(event);
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                for (int n = 0; n < targets.size(); n++) {
                    SeriesItem item = targets.get(n);
                    if (event.move) {
                        item.position = from[n] + (event.endPosition - from[n]) * (float) animation.getAnimatedValue();
                        for (SeriesItem.SeriesItemListener listener : item.listeners) {
                            listener.onSeriesItemAnimationProgress(fraction, item.position);
                        }
                    } else {
                        for (SeriesItem.SeriesItemListener listener : item.listeners) {
                            listener.onSeriesItemDisplayProgress(fraction);
                        }
                    }
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float widest = 0f;
        for (SeriesItem item : series) {
            widest = Math.max(widest, item.lineWidth);
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - widest;
        if (size <= 0f) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left, top, left + size, top + size);

        for (SeriesItem item : series) {
            if (!item.visible || item.max <= item.min) {
                continue;
            }
            float sweep = 360f * (item.position - item.min) / (item.max - item.min);
            paint.setColor(item.color);
            paint.setStrokeWidth(item.lineWidth);
            canvas.drawArc(bounds, -90f, sweep, false, paint);
        }
    }
}
