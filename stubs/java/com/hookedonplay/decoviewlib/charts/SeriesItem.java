// Stand-in for DecoView's SeriesItem (com.hookedonplay.decoviewlib), which the registry does not
// serve. Only the members the battery mode screens call.
package com.hookedonplay.decoviewlib.charts;

import java.util.ArrayList;
import java.util.List;

/**
 * One arc of a DecoView: its colour, range, current position, line width and visibility.
 */
public class SeriesItem {

    public final int color;
    public final float min;
    public final float max;
    public final float lineWidth;
    public float position;
    public boolean visible;
    public final List<SeriesItemListener> listeners = new ArrayList<>();

    private SeriesItem(Builder builder) {
        color = builder.color;
        min = builder.min;
        max = builder.max;
        position = builder.initial;
        lineWidth = builder.lineWidth;
        visible = builder.visible;
    }

    public void addArcSeriesItemListener(SeriesItemListener listener) {
        listeners.add(listener);
    }

    /**
     * Told of the series' progress: onSeriesItemDisplayProgress while it is being shown,
     * onSeriesItemAnimationProgress while its position moves.
     */
    public interface SeriesItemListener {
        void onSeriesItemDisplayProgress(float currentFraction);

        void onSeriesItemAnimationProgress(float currentFraction, float currentPosition);
    }

    public static class Builder {
        private final int color;
        private float min = 0f;
        private float max = 100f;
        private float initial = 0f;
        private float lineWidth = 10f;
        private boolean visible = true;

        /** color: an ARGB colour. */
        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float min, float max, float initial) {
            this.min = min;
            this.max = max;
            this.initial = initial;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
