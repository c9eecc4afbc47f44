package cz.solmetro.amber.ui.base.controls;

/**
 * Tells a target when the data it shows has changed.
 */
public interface Watchdog {
    void watch(Target target) throws Exception;

    interface Target {
        void announce() throws Exception;
    }

    /**
     * Never announces.
     */
    final class Idle implements Watchdog {
        @Override
        public void watch(final Target target) {
        }
    }

    /**
     * Lets every watchdog of the pack announce to the same target.
     */
    final class Pack implements Watchdog {
        private final Watchdog[] watchdogs;

        public Pack(final Watchdog... watchdogs) {
            this.watchdogs = watchdogs;
        }

        @Override
        public void watch(final Target target) throws Exception {
            for (final Watchdog watchdog : watchdogs) {
                watchdog.watch(target);
            }
        }
    }
}
