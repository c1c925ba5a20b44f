package speed;

/**
 * Maps a slider's progress onto a playback speed and back.
 */
public interface SpeedMapper {

    double progressToSpeed(int progress);

    int speedToProgress(double speed);

    /**
     * Progress 0..steps spans min..max, with the default speed at the middle: each half of the
     * slider is linear on its own side.
     */
    class Impl implements SpeedMapper {
        private final double min;
        private final double max;
        private final double defaultSpeed;
        private final int steps;

        public Impl(double min, double max, double defaultSpeed, int steps) {
            this.min = min;
            this.max = max;
            this.defaultSpeed = defaultSpeed;
            this.steps = steps;
        }

        @Override
        public double progressToSpeed(int progress) {
            double half = steps / 2.0;
            if (progress <= half)
                return min + (defaultSpeed - min) * progress / half;
            return defaultSpeed + (max - defaultSpeed) * (progress - half) / half;
        }

        @Override
        public int speedToProgress(double speed) {
            double half = steps / 2.0;
            double clamped = Math.max(min, Math.min(max, speed));
            if (clamped <= defaultSpeed)
                return (int) Math.round((clamped - min) / (defaultSpeed - min) * half);
            return (int) Math.round(half + (clamped - defaultSpeed) / (max - defaultSpeed) * half);
        }
    }
}
