// Stand-in for DecoView's DecoEvent (com.hookedonplay.decoviewlib), which the registry does not
// serve. Only the members the battery mode screens call.
package com.hookedonplay.decoviewlib.events;

/**
 * An event for a DecoView to play: show the series, or move one series to a new position, over
 * a duration after a delay.
 */
public class DecoEvent {

    public final EventType type;
    public final boolean show;
    public final boolean move;
    public final float endPosition;
    public final long duration;
    public final long delay;
    public final int index;
    public final ExecuteEventListener listener;

    private DecoEvent(Builder builder) {
        type = builder.type;
        show = builder.show;
        move = builder.move;
        endPosition = builder.endPosition;
        duration = builder.duration;
        delay = builder.delay;
        index = builder.index;
        listener = builder.listener;
    }

    public enum EventType {
        /**
         * Only EVENT_SHOW; the real enum also has EVENT_HIDE, EVENT_MOVE and others.
         */
        EVENT_SHOW
    }

    /**
     * Told when the event starts and when it ends.
     */
    public interface ExecuteEventListener {
        void onEventStart(DecoEvent event);

        void onEventEnd(DecoEvent event);
    }

    public static class Builder {
        private EventType type;
        private boolean show;
        private boolean move;
        private float endPosition;
        private long duration = 1000L;
        private long delay = 0L;
        // -1: the event applies to every series.
        private int index = -1;
        private ExecuteEventListener listener;

        public Builder(EventType type, boolean show) {
            this.type = type;
            this.show = show;
        }

        public Builder(float endPosition) {
            this.move = true;
            this.endPosition = endPosition;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setListener(ExecuteEventListener listener) {
            this.listener = listener;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
