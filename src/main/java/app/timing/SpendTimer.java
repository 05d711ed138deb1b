/*
 * Gathers timing statistics over repeated laps: startLap opens a Session, and its stop or close
 * adds the elapsed nanoseconds to the total, updates count, min and max, then reports the lap to
 * the listener, by default a printer logging a summary line. NOOP and NOOP_LAP keep timing calls
 * in place while recording nothing.
 */
package app.timing;

import android.annotation.TargetApi;
import android.util.Log;
import android.util.LogPrinter;
import android.util.Printer;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import validation.Preconditions2;

/**
 * A simple timer with convenience methods to compute min/max/avg to gather statistics.
 */
public class SpendTimer {
    public interface SampleListener {
        void onLap(SpendTimer timer, long elapsed);
    }

    public final String name;
    public final TimeUnit unit;
    /**
     * total stays in nanoseconds and is converted on read; min and max hold values already in the
     * timer's unit and keep their extreme-long starting values until a lap is recorded.
     */
    public long total, count;
    public long min = Long.MAX_VALUE;
    public long max = Long.MIN_VALUE;

    public SampleListener listener;

    public SpendTimer(String name, TimeUnit unit) {
        super();
        this.name = name;
        this.unit = unit;
        // Each lap is logged at debug level with the timer name as tag until the public listener
        // field is replaced.
        listener = new PrintingListener(new LogPrinter(Log.DEBUG, name));
    }

    public static SpendTimer create(String name, TimeUnit unit) {
        return new SpendTimer(name, unit);
    }

    public static SpendTimer createIfEnabledMillis(boolean asEnabled, String name) {
        return createIfEnabled(asEnabled, name, TimeUnit.MILLISECONDS);
    }

    public static SpendTimer createIfEnabled(boolean asEnabled, String name, TimeUnit unit) {
        // Disabled callers all share NOOP, so nothing is recorded or logged.
        return asEnabled ? create(name, unit) : NOOP;
    }

    public long getAverageNanos() {
        // For milliseconds, 3,000,001 ns over 2 laps averages 1,500,000.5, rounds to 1,500,001 ns,
        // then truncates to 1 ms; no laps gives 0.
        return count > 0 ? toUnit(Math.round(total / (double) count)) : 0;
    }

    public long getMaxNanos() {
        return max;
    }

    public long getMinNanos() {
        return min;
    }

    public long getCount() {
        return count;
    }

    public long getTotalNanos() {
        return toUnit(total);
    }

    /**
     * convert truncates, so 2,500,000 ns becomes 2 ms.
     */
    public final long toUnit(final long nanos) {
        return unit.convert(nanos, TimeUnit.NANOSECONDS);
    }

    public TimerSection startLap() {
        return new Session();
    }

    /** Starts a lap; the name ApplyEffectCtrl's feature timers call. */
    public TimerSection start() {
        return startLap();
    }


    /**
     * Overriding startLap also covers start, which calls it, so both return NOOP_LAP.
     */
    public static final SpendTimer NOOP = new SpendTimer(null, null) {
        @Override
        public TimerSection startLap() {
            return noOpLap();
        }
    };

    public static final TimerSection NOOP_LAP = new TimerSection() {
        @Override
        public void close() {

        }

        @Override
        public long stop() {
            return 0;
        }
    };

    public static TimerSection noOpLap() {
        return NOOP_LAP;
    }

    @TargetApi(19)
    public interface TimerSection extends AutoCloseable {
        @Override
        void close();

        /**
         * @return elapsed time in the given {@code TimeUnit}
         */
        long stop();

        /** Ends the lap; the name ApplyEffectCtrl's feature timers call. */
        default void finish() {
            close();
        }
    }

    public class Session implements TimerSection {
        public long startNanos = System.nanoTime();

        @Override
        public void close() {
            // The -1 set by stop makes a later close record nothing, so try-with-resources can
            // wrap an already stopped session.
            if (startNanos >= 0) {
                stop();
            }
        }

        @Override
        public long stop() {
            final long nanos = System.nanoTime() - startNanos;
            startNanos = -1;

            total += nanos;
            final long elapsed = toUnit(nanos);
            if (min > elapsed) {
                min = elapsed;
            }
            if (max < elapsed) {
                max = elapsed;
            }
            count++;
            // Called after count and the extremes are updated, so the listener's summary includes
            // this lap.
            listener.onLap(SpendTimer.this, elapsed);
            return elapsed;
        }
    }

    public static class PrintingListener implements SampleListener {
        public final Printer printer;

        public PrintingListener(@NonNull Printer printer) {
            this.printer = Preconditions2.checkNotNull(printer);
        }

        @Override
        public final void onLap(SpendTimer timer, long elapsed) {
            final String info = "#" + timer.getCount() + " " + "elapsed:" + elapsed
                + " total:" + timer.getTotalNanos() + " avg/min/max:" + timer
                .getAverageNanos() + "/" + timer.getMinNanos() + "/" + timer.getMaxNanos();
            printer.println(info);
        }
    }

}
