// Stand-in for DecoView's series item (com.hookedonplay.decoviewlib, minified as b.i), which the
// registry does not serve. Only the members the battery mode screens call, under their names.
package com.hookedonplay.decoviewlib.b;

import java.util.ArrayList;
import java.util.List;

/**
 * One arc of a DecoView: its colour, range, current position, line width and visibility.
 */
public class i {

    public final int color;
    public final float min;
    public final float max;
    public final float lineWidth;
    public float position;
    public boolean visible;
    public final List<d> listeners = new ArrayList<>();

    private i(b_2 builder) {
        color = builder.color;
        min = builder.min;
        max = builder.max;
        position = builder.initial;
        lineWidth = builder.lineWidth;
        visible = builder.visible;
    }

    public void a(d listener) {
        listeners.add(listener);
    }

    /**
     * Told of the series' progress: a(fraction) while it is being shown, b(fraction, position)
     * while its position moves.
     */
    public interface d {
        void a(float currentFraction);

        void b(float currentFraction, float currentPosition);
    }

    public static class b_2 {
        private final int color;
        private float min = 0f;
        private float max = 100f;
        private float initial = 0f;
        private float lineWidth = 10f;
        private boolean visible = true;

        /** color: an ARGB colour. */
        public b_2(int color) {
            this.color = color;
        }

        public b_2 w(float min, float max, float initial) {
            this.min = min;
            this.max = max;
            this.initial = initial;
            return this;
        }

        public b_2 u(boolean visible) {
            this.visible = visible;
            return this;
        }

        public b_2 v(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public i t() {
            return new i(this);
        }
    }
}
