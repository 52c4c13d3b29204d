// Stand-in for DecoView's event (com.hookedonplay.decoviewlib, minified as c.a), which the
// registry does not serve. Only the members the battery mode screens call, under their names.
package com.hookedonplay.decoviewlib.c;

/**
 * An event for a DecoView to play: show the series, or move one series to a new position, over
 * a duration after a delay.
 */
public class a {

    public final c type;
    public final boolean show;
    public final boolean move;
    public final float endPosition;
    public final long duration;
    public final long delay;
    public final int index;
    public final d listener;

    private a(b_2 builder) {
        type = builder.type;
        show = builder.show;
        move = builder.move;
        endPosition = builder.endPosition;
        duration = builder.duration;
        delay = builder.delay;
        index = builder.index;
        listener = builder.listener;
    }

    public enum c {
        EVENT_SHOW
    }

    /**
     * Told when the event starts (a) and when it ends (b).
     */
    public interface d {
        void a(a event);

        void b(a event);
    }

    public static class b_2 {
        private c type;
        private boolean show;
        private boolean move;
        private float endPosition;
        private long duration = 1000L;
        private long delay = 0L;
        // -1: the event applies to every series.
        private int index = -1;
        private d listener;

        public b_2(c type, boolean show) {
            this.type = type;
            this.show = show;
        }

        public b_2(float endPosition) {
            this.move = true;
            this.endPosition = endPosition;
        }

        public b_2 p(long duration) {
            this.duration = duration;
            return this;
        }

        public b_2 q(long delay) {
            this.delay = delay;
            return this;
        }

        public b_2 r(int index) {
            this.index = index;
            return this;
        }

        public b_2 s(d listener) {
            this.listener = listener;
            return this;
        }

        public a o() {
            return new a(this);
        }
    }
}
