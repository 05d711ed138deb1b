package com.pf.common.utility;

import android.app.Activity;
import android.app.Application;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import validation.Preconditions2;

import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import app.context.PfCommon;
import com.pf.common.io.IO;
import threading.NamedThreadFactory;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public final class Log {

    /**
     * VERBOSE is the lowest priority, so by default every line reaches the current printer.
     */
    public static int logLevel = android.util.Log.VERBOSE;
    public static boolean enabled = false;
    public static String globalTag = null;

    /**
     * The field is volatile so a printer swapped on one thread is seen by logging threads.
     */
    public static volatile Printer printer = Printers.DEFAULT;

    /**
     * The list is a plain ArrayList that is read on every dispatch and during crash handling.
     */
    public static final List<Printer> printers = new ArrayList<>();

    @SuppressWarnings("LibraryCall")
    public static void registerActivityLogging(@NonNull Application application) {
        application.registerActivityLifecycleCallbacks(activityLogger);
    }

    public static void setEnabled(boolean enabled) {
        Log.enabled = enabled;
    }

    public static void addPrinter(@NonNull Printer printer) {
        printers.add(Preconditions2.requireNonNull(printer, "printer == null"));
        // This only forces UncaughtHandler to initialise, so crash handling is in place as soon as
        // the first printer is added.
        UncaughtHandler.getInstance();
    }

    public static List getPrinters() {
        return printers;
    }

    public static void setPrinter(@NonNull Printer printer) {
        Log.printer = Preconditions2.requireNonNull(printer, "printer == null");
    }

    public static int debug(String tag, String message) {
        return dispatch(android.util.Log.DEBUG, tag, formatMessage(message, 4));
    }

    public static int debug(String tag, String message, Throwable throwable) {
        return debugWithThrowable(tag, message, throwable);
    }

    public static int wtf(String tag, String msg, Throwable tr) {
        return wtfWithThrowable(tag, msg, tr);
    }

    public static int debugWithThrowable(String tag, String message, Throwable throwable) {
        return dispatch(android.util.Log.DEBUG, tag, formatMessage(message, 4) + "\n" + stackTraceOf(throwable));
    }

    /**
     * Detects information about the the calling class and method to decorate the log message.
     *
     * @param messageParts All parts of the message component are appended to a StringBuilder. To write custom
     *                     formatters for objects, have them override toString().
     */
    public static int debugCallSite(Object... messageParts) {
        // When logging is disabled, nothing is built or dispatched and 0 is returned. The plain
        // tag and message methods have no such check.
        if (!enabled)
            return 0;
        // Index 3 is taken as the frame that called this method. On Android, frames 0 to 2 belong
        // to the stack lookup and this method itself, so wrapping this call in another method
        // shifts the reported caller.
        final LogMessage msg = new LogMessage(Thread.currentThread().getStackTrace()[3], messageParts);
        return dispatch(android.util.Log.DEBUG, msg.tag, msg.message);
    }

    public static int info(String tag, String message) {
        return dispatch(android.util.Log.INFO, tag, formatMessage(message, 4));
    }

    public static int infoWithThrowable(String tag, String message, Throwable throwable) {
        return dispatch(android.util.Log.INFO, tag, formatMessage(message, 4) + "\n" + stackTraceOf(throwable));
    }

    /**
     * Detects information about the the calling class and method to decorate the log message.
     *
     * @param messageParts All parts of the message component are appended to a StringBuilder. To write custom
     *                     formatters for objects, have them override toString().
     */
    public static int infoCallSite(Object... messageParts) {
        if (!enabled)
            return 0;
        final LogMessage msg = new LogMessage(Thread.currentThread().getStackTrace()[3], messageParts);
        return dispatch(android.util.Log.INFO, msg.tag, msg.message);
    }

    public static int verbose(String tag, String message) {
        return dispatch(android.util.Log.VERBOSE, tag, formatMessage(message, 4));

    }

    public static int verboseWithThrowable(String tag, String message, Throwable throwable) {
        return dispatch(android.util.Log.VERBOSE, tag, formatMessage(message, 4) + "\n" + stackTraceOf(throwable));
    }

    /**
     * Detects information about the the calling class and method to decorate the log message.
     *
     * @param messageParts All parts of the message component are appended to a StringBuilder. To write custom
     *                     formatters for objects, have them override toString().
     */
    public static int verboseCallSite(Object... messageParts) {
        if (!enabled)
            return 0;
        final LogMessage msg = new LogMessage(Thread.currentThread().getStackTrace()[3], messageParts);
        return dispatch(android.util.Log.VERBOSE, msg.tag, msg.message);
    }

    public static int warn(String tag, String message) {
        return dispatch(android.util.Log.WARN, tag, formatMessage(message, 4));
    }

    public static int warnWithThrowable(String tag, String message, Throwable throwable) {
        return dispatch(android.util.Log.WARN, tag, formatMessage(message, 4) + "\n" + stackTraceOf(throwable));
    }

    public static int warn(String tag, String message, Throwable throwable) {
        return warnWithThrowable(tag, message, throwable);
    }

    /**
     * Detects information about the the calling class and method to decorate the log message.
     *
     * @param messageParts All parts of the message component are appended to a StringBuilder. To write custom
     *                     formatters for objects, have them override toString().
     */
    public static int warnCallSite(Object... messageParts) {
        if (!enabled)
            return 0;
        final LogMessage msg = new LogMessage(Thread.currentThread().getStackTrace()[3], messageParts);
        return dispatch(android.util.Log.WARN, msg.tag, msg.message);
    }

    /**
     * Detects information about the the calling class and method to decorate the log message.
     *
     * @param messageParts All parts of the message component are appended to a StringBuilder. To write custom
     *                     formatters for objects, have them override toString().
     */
    public static int infoCode(Object... messageParts) {
        if (!enabled)
            return 0;
        // The tag is prefixed with "Code-". The line goes straight to android.util.Log.i, skipping
        // every printer, the level and globalTag.
        final LogMessage msg = new LogMessage(Thread.currentThread().getStackTrace()[3], messageParts);
        msg.tag = "Code-" + msg.tag;
        return android.util.Log.i(msg.tag, msg.message);
    }

    /**
     * Prints the stack-trace leading up to method 'messageParts' of the call-site thread will pass through.
     *
     * @param depth        The top n levels of the stack-trace that will be printed out
     * @param messageParts All parts of the message component are appended to a StringBuilder. To write custom
     *                     formatters for objects, have them override toString().
     */
    public static int dumpStack(int depth, Object... messageParts) {
        // Unlike the other call-site methods, this one runs even when logging is disabled.
        final LogMessage msg = new LogMessage(Thread.currentThread().getStackTrace()[3], messageParts);
        msg.tag = "Code-" + msg.tag;

        int retval = android.util.Log.d(msg.tag, msg.message);

        // The loop starts at 4, one frame below the caller shown in the header, so it lists the
        // callers' callers. Since depth is checked only after printing, a depth of 0 or less still
        // prints one frame.
        for (int i = 4; i < Thread.currentThread().getStackTrace().length; i++) {
            StackTraceElement e = Thread.currentThread().getStackTrace()[i];
            android.util.Log.i(msg.tag, "\t - (" + e.getFileName() + ":" + e.getLineNumber() + ")[" +
                    e.getMethodName() + "]");
            depth--;
            if (depth <= 0)
                break;
        }

        return retval;
    }

    public static int error(String tag, String message) {
        return dispatch(android.util.Log.ERROR, tag, formatMessage(message, 4));
    }

    public static int errorWithThrowable(String tag, String message, Throwable tr) {
        return dispatch(android.util.Log.ERROR, tag, formatMessage(message, 4) + "\n" + stackTraceOf(tr));
    }

    public static int error(String tag, String message, Throwable tr) {
        return errorWithThrowable(tag, message, tr);
    }

    /**
     * Detects information about the the calling class and method to decorate the log message.
     *
     * @param messageParts All parts of the message component are appended to a StringBuilder. To write custom
     *                     formatters for objects, have them override toString().
     */
    public static int errorCallSite(Object... messageParts) {
        if (!enabled)
            return 0;
        final LogMessage msg = new LogMessage(Thread.currentThread().getStackTrace()[3], messageParts);
        return dispatch(android.util.Log.ERROR, msg.tag, msg.message);
    }

    /**
     * Reports a Terrible Failure (WTF) to every added printer and then to the current printer.
     * A missing throwable is replaced by an {@link AssertionError}.
     */
    public static int wtfWithThrowable(String tag, String msg, Throwable tr) {
        // Added printers run before the current printer because Printers.DEFAULT rethrows the
        // throwable after logging. Anything placed after it in this method would not run for
        // DEFAULT.
        if (tr == null)
            tr = new AssertionError("WTF tag:" + tag + " msg:" + msg);
        for (Printer p : printers)
            p.wtf(tag, msg, tr);
        // With DEFAULT this call throws instead of returning, so the return value only comes from
        // other printers.
        return printer.wtf(tag, msg, tr);
    }

    /**
     * Reports a Terrible Failure (WTF) with the throwable's own message.
     */
    public static int wtfFromThrowable(String tag, Throwable tr) {
        // The message may be null when the throwable has none.
        return wtfWithThrowable(tag, tr.getMessage(), tr);
    }

    public static int wtf(String tag, String msg) {
        return dispatch(android.util.Log.ASSERT, tag, formatMessage(msg, 4));
    }

    // The short names that most callers use log at the same levels as the long ones.
    public static int d(String tag, String message) { return dispatch(android.util.Log.DEBUG, tag, formatMessage(message, 4)); }
    // One-argument forms: the tag is the call site, as in the *CallSite methods.
    public static int d(String message) { return dispatchCallSite(android.util.Log.DEBUG, message); }
    public static int i(String message) { return dispatchCallSite(android.util.Log.INFO, message); }
    public static int e(String message) { return dispatchCallSite(android.util.Log.ERROR, message); }
    public static int d(String tag, String message, Throwable tr) { return dispatch(android.util.Log.DEBUG, tag, formatMessage(message, 4) + "\n" + stackTraceOf(tr)); }
    public static int v(String tag, String message) { return dispatch(android.util.Log.VERBOSE, tag, formatMessage(message, 4)); }
    public static int i(String tag, String message) { return dispatch(android.util.Log.INFO, tag, formatMessage(message, 4)); }
    public static int i(String tag, String message, Throwable tr) { return dispatch(android.util.Log.INFO, tag, formatMessage(message, 4) + "\n" + stackTraceOf(tr)); }
    public static int w(String tag, String message) { return dispatch(android.util.Log.WARN, tag, formatMessage(message, 4)); }
    public static int w(String tag, String message, Throwable tr) { return dispatch(android.util.Log.WARN, tag, formatMessage(message, 4) + "\n" + stackTraceOf(tr)); }
    public static int e(String tag, String message) { return dispatch(android.util.Log.ERROR, tag, formatMessage(message, 4)); }
    public static int e(String tag, String message, Throwable tr) { return dispatch(android.util.Log.ERROR, tag, formatMessage(message, 4) + "\n" + stackTraceOf(tr)); }
    public static int e(String tag, Throwable tr) { return dispatch(android.util.Log.ERROR, tag, formatMessage("", 4) + "\n" + stackTraceOf(tr)); }
    public static int e(String tag, Object value) { return dispatch(android.util.Log.ERROR, tag, formatMessage(String.valueOf(value), 4)); }
    public static int e(Throwable tr) { return dispatchCallSite(android.util.Log.ERROR, stackTraceOf(tr)); }
    public static int exception(String tag, String message, Throwable tr) { return dispatch(android.util.Log.ERROR, tag, formatMessage(message, 4) + "\n" + stackTraceOf(tr)); }
    public static int reportError(String tag, String message, Throwable tr) { return dispatch(android.util.Log.ERROR, tag, formatMessage(message, 4) + "\n" + stackTraceOf(tr)); }
    public static int report(String tag, String message, Throwable tr) { return dispatch(android.util.Log.ERROR, tag, formatMessage(message, 4) + "\n" + stackTraceOf(tr)); }
    public static int logException(String tag, String message, Throwable tr) { return dispatch(android.util.Log.ERROR, tag, formatMessage(message, 4) + "\n" + stackTraceOf(tr)); }
    public static int trace(String tag, String message, Throwable tr) { return dispatch(android.util.Log.DEBUG, tag, formatMessage(message, 4) + "\n" + stackTraceOf(tr)); }
    // Other short names the callers use; each level is read from the callers' messages (entry
    // traces, success notes, "is null" warnings, failures with their throwable).
    public static int g(String tag, String message) { return dispatch(android.util.Log.INFO, tag, formatMessage(message, 4)); }
    public static int g(String tag, String message, Throwable tr) { return dispatch(android.util.Log.INFO, tag, formatMessage(message, 4) + "\n" + stackTraceOf(tr)); }
    public static int b(String tag, String message) { return dispatch(android.util.Log.DEBUG, tag, formatMessage(message, 4)); }
    public static int o(String tag, String message) { return dispatch(android.util.Log.DEBUG, tag, formatMessage(message, 4)); }
    public static int j(String tag, String message) { return dispatch(android.util.Log.WARN, tag, formatMessage(message, 4)); }
    public static int h(String tag, String message, Throwable tr) { return dispatch(android.util.Log.WARN, tag, formatMessage(message, 4) + "\n" + stackTraceOf(tr)); }
    public static int k(String tag, String message, Throwable tr) { return dispatch(android.util.Log.ERROR, tag, formatMessage(message, 4) + "\n" + stackTraceOf(tr)); }

    private static int dispatchCallSite(int priority, Object... messageParts) {
        if (!enabled)
            return 0;
        // Index 4 is the caller of the one-argument short form that called this method.
        final LogMessage msg = new LogMessage(Thread.currentThread().getStackTrace()[4], messageParts);
        return dispatch(priority, msg.tag, msg.message);
    }

    /**
     * Sets the globally logging level. Only logs with this log level or more severe reach the current printer. Log
     * levels: ASSERT, ERROR, WARN, INFO, DEBUG, VERBOSE.
     *
     * @param logLevel The log level - one of Log.DEBUG, Log.INFO, etc.
     */
    public static void setLevel(int logLevel) {
        Log.logLevel = logLevel;
    }

    /**
     * Any log that passes the logging-level is shown with this globalTag.  nullify to use the actual tags.
     *
     * @param globalTag The desired globalTag you wish to use.
     */
    public static void setGlobalTag(String globalTag) {
        Log.globalTag = globalTag;
    }

    /**
     * Every added printer gets every line, whatever its priority and whatever the global tag. Only
     * the current printer is filtered by logLevel and sees globalTag in place of the caller's tag.
     */
    public static int dispatch(int priority, String tag, String message) {
        for (Printer p : printers)
            p.println(priority, tag, message);

        // Priorities rise from VERBOSE up to ASSERT, so with logLevel at WARN a DEBUG line reaches
        // the added printers but not the current one. The method then returns 0.
        if (priority < logLevel)
            return 0; // below the log level, the current printer is skipped

        int retval = printer.println(priority, globalTag == null ? tag : globalTag, message);

        return retval;
    }

    public static @Nullable String formatMessage(@Nullable String message, int logLines) {
        // Outside debuggable builds, and for null, the message passes through without the
        // call-site prefix.
        if (message == null || !PfCommon.isDebuggable()) {
            return message;
        }
        // logLines indexes the stack the same way as the call-site methods. The wrappers pass 4
        // because formatMessage adds one frame between them and their caller.
        final LogMessage msg = new LogMessage(Thread.currentThread().getStackTrace()[logLines], message);
        return msg.message;
    }

    /**
     * Receives log lines and WTF reports.
     */
    public interface Printer {
        int println(int priority, String tag, String msg);
        int wtf(String tag, String msg, Throwable stacktrace);
    }

    public enum Printers implements Printer {
        DEFAULT {
            @Override
            public int println(int priority, String tag, String msg) {
                try {
                    // android.util.Log.println can throw where the Android logger is not
                    // available. In that case the line goes to System.err in the same format and 0
                    // is returned.
                    return android.util.Log.println(priority, tag, msg);
                } catch (Throwable e) {
                    System.err.println(LogFormatter.format2(priority, tag, msg));
                    return 0;
                }
            }

            @Override
            public int wtf(String tag, String msg, Throwable stacktrace) {
                android.util.Log.wtf(tag, msg, stacktrace);
                // After logging, the throwable is always propagated, so a WTF stops the caller.
                throw Throwables.propagate(stacktrace);
            }
        },

        NOP {
            @Override
            public int println(int priority, String tag, String msg) {
                return 0;
            }

            @Override
            public int wtf(String tag, String msg, Throwable stacktrace) {
                return 0;
            }
        }
    }

    public static String stackTraceOf(Throwable t) {
        // For an unknown host only the message is kept, and a missing message becomes an empty
        // string instead of a stack trace.
        if (t instanceof UnknownHostException) {
            return Strings.nullToEmpty(t.getMessage());
        }
        return android.util.Log.getStackTraceString(t);
    }

    public static class LogMessage {
        /**
         * Fractions always get two digits, so 3.14159 prints as "3.14" and 0.5 as "0.50".
         */
        public static final DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        public String message;
        public String tag;

        private static String formatDecimal(Object value) {
            synchronized (decimalFormat) {
                return decimalFormat.format(value);
            }
        }

        @SuppressWarnings("BoundedWildcard")
        public LogMessage(StackTraceElement stackTraceElement, Object... messageParts) {
            final StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append('(').append(stackTraceElement.getFileName()).append(':').
                    append(stackTraceElement.getLineNumber()).append(")[").append(stackTraceElement.getMethodName())
                    .append("] ");

            // Null parts print as "null" instead of failing. Floats, doubles and the graphics
            // types get the two-decimal format, and throwables get their full stack trace.
            for (Object object : messageParts) {
                if (object == null)
                    messageBuilder.append("null");
                else if (Float.class.isAssignableFrom(object.getClass()) ||
                        float.class.isAssignableFrom(object.getClass()))
                    messageBuilder.append(formatDecimal(object));
                else if (Double.class.isAssignableFrom(object.getClass()) ||
                        double.class.isAssignableFrom(object.getClass()))
                    messageBuilder.append(formatDecimal(object));
                else if (PointF.class.isAssignableFrom(object.getClass())) {
                    final PointF p = (PointF) object;
                    messageBuilder.append("PointF[").append(formatDecimal(p.x)).append(", ").
                            append(formatDecimal(p.y)).append("]");
                } else if (Rect.class.isAssignableFrom(object.getClass())) {
                    final Rect r = (Rect) object;
                    messageBuilder.append("Rect[").append(r.left).append(", ").append(r.top).append(", ").
                            append(r.right).append(", ").append(r.bottom).append("]");
                } else if (RectF.class.isAssignableFrom(object.getClass())) {
                    final RectF r = (RectF) object;
                    messageBuilder.append("RectF[").append(formatDecimal(r.left)).append(", ").
                            append(formatDecimal(r.top)).append(", ").append(formatDecimal(r.right)).
                            append(", ").append(formatDecimal(r.bottom)).append("]");
                } else if (object instanceof Throwable) {
                    messageBuilder.append(Throwables.getStackTraceAsString((Throwable) object));
                } else {
                    messageBuilder.append(object.toString());
                }
            }

            message = messageBuilder.toString();
            // The tag keeps only the outer class name. For example, "com.a.Outer$Inner" gives
            // "Outer".
            tag = lastElement(stackTraceElement.getClassName().split("\\.")).split("\\$")[0];
        }
    }

    /**
     * Printer that writes formatted lines to a {@link PrintStream} on a single background thread.
     */
    public static class StreamPrinter extends CrashPrinter implements Printer, Closeable {

        public final PrintStream stream;
        public final ExecutorService executor;

        public StreamPrinter(@NonNull PrintStream os) {
            this.stream = Preconditions2.requireNonNull(os);
            // The thread name carries the stream's hash in hex, which tells the threads of several
            // stream printers apart.
            this.executor = Executors.newSingleThreadExecutor(NamedThreadFactory.named("StreamPrinter_0x" + Integer.toHexString(os.hashCode())));
        }

        public final void printLine(int priority, String tag, String msg, long threadId) {
            stream.println(LogFormatter.formatWithThreadId(priority, tag, msg, threadId));
        }

        public final void printThrowable(String tag, String msg, Throwable t, long threadId) {
            stream.println(LogFormatter.formatWithThreadId(android.util.Log.ASSERT, tag,
                    msg + "\n" + stackTraceOf(t), threadId));
        }

        public static StreamPrinter forFile(@NonNull final File file) {
            try {
                return StreamPrinter.forStream(new FileOutputStream(Preconditions2.requireNonNull(file, "file == null")));
            } catch (FileNotFoundException e) {
                // The checked exception is rethrown unchecked, so forFile never returns null.
                throw Throwables.propagate(e);
            }
        }

        public static StreamPrinter forStream(@NonNull final OutputStream os) {
            // Autoflush is on, so each println is flushed as it is written.
            final PrintStream ps = new PrintStream(Preconditions2.requireNonNull(os, "os == null"), true);
            return create(ps);
        }

        public static StreamPrinter create(@NonNull final PrintStream ps) {
            return new StreamPrinter(ps);
        }

        @Override
        public int println(final int priority, final String tag, final String msg) {
            // The thread id is read on the calling thread, because inside the task it would be the
            // executor's own thread.
            final long tid = Thread.currentThread().getId();
            // One background thread keeps lines in call order and keeps file writes off the
            // caller. The 0 returned here does not reflect what is written.
            try {
                executor.execute(() -> printLine(priority, tag, msg, tid));
            } catch (RejectedExecutionException ignored) {
                // The printer is closed, so the line is dropped.
            }
            return 0;
        }

        @Override
        public int wtf(String tag, String msg, Throwable stacktrace) {
            final long tid = Thread.currentThread().getId();
            try {
                executor.execute(() -> printThrowable(tag, msg, stacktrace, tid));
            } catch (RejectedExecutionException ignored) {
                // The printer is closed, so the report is dropped.
            }
            return 0;
        }

        @Override
        public void close() {
            // Lines already queued are written before the stream is closed.
            executor.shutdown();
            try {
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            stream.close();
        }

        public void flush() {
            stream.flush();
        }
    }

    /**
     * Formats log lines as "date threadId level/tag: message".
     */
    public static final class LogFormatter {

        public static String format2(int priority, String tag, String msg) {
            return formatWithThreadId(priority, tag, msg, Thread.currentThread().getId());
        }

        public static String formatWithThreadId(int priority, String tag, String msg, long tid) {
            // An example line is "03-14 10:22:01.123 42 D/Main: started".
            return dateFormat.get().format(new Date()) + " " + tid + " " + levelChar(priority) + "/" + tag + ": " + msg;
        }

        public static char levelChar(int level) {
            switch (level) {
                case android.util.Log.VERBOSE: return 'V';
                case android.util.Log.DEBUG: return 'D';
                case android.util.Log.INFO: return 'I';
                case android.util.Log.WARN: return 'W';
                case android.util.Log.ERROR: return 'E';
                case android.util.Log.ASSERT: return 'A';
                // Any priority outside the six Android levels shows as '?'.
                default: return '?';
            }
        }

        /**
         * Each thread gets its own SimpleDateFormat because that class is not thread-safe.
         * Locale.US keeps the digits ASCII on every device.
         */
        public static final ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {
            @Override
            public DateFormat initialValue() {
                return new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
            }
        };
    }

    /**
     * Installs itself as the default uncaught exception handler, so that added printers can handle
     * the crash and be closed before the previous handler runs.
     */
    public static class UncaughtHandler implements Thread.UncaughtExceptionHandler {

        /**
         * The instance is created when this class is first initialised. That installs it as the
         * default handler once per process.
         */
        public static final UncaughtHandler INSTANCE = new UncaughtHandler();
        /**
         * Instance field initialisers run before the constructor body, so this captures the
         * handler that was set before this one replaces it. If there was none it stays null.
         */
        public final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        public UncaughtHandler() {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        public static UncaughtHandler getInstance() {
            return INSTANCE;
        }

        /**
         * Allows printers to shut themselves off before the crash.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void uncaughtException(Thread t, Throwable e) {
            // The finally block hands the crash to the previous handler even if a printer fails or
            // closing throws.
            try {
            for (Printer p : (List<Printer>) Log.getPrinters()) {
                try {
                    // StreamPrinter is a CrashPrinter, so its handler logs the crash through
                    // Log.wtf. It is flushed right after that, before it is closed below.
                    if (p instanceof Thread.UncaughtExceptionHandler) {
                        ((Thread.UncaughtExceptionHandler) p).uncaughtException(t, e);

                        if (p instanceof StreamPrinter)
                            ((StreamPrinter) p).flush();
                    }
                } catch (Throwable ignored) {
                }

                // Printers are closed after handling, so none of them is usable after an uncaught
                // exception.
                if (p instanceof Closeable)
                    IO.closeQuietly((Closeable) p);
            }
            } finally {
                if (defaultHandler != null)
                    defaultHandler.uncaughtException(t, e);
            }
        }
    }

    public static class CrashPrinter implements Thread.UncaughtExceptionHandler {

        @SuppressWarnings("unused")
        public CrashPrinter() {
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            Log.wtf("CrashPrinter", "Uncaught Exception!\n" + stackTraceOf(e));
        }

    }

    @SuppressWarnings("LibraryCall")
    public static final Application.ActivityLifecycleCallbacks activityLogger = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.debug("ActivityLifecycle", "onActivityCreated " + activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.debug("ActivityLifecycle", "onActivityDestroyed " + activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.debug("ActivityLifecycle", "onActivityPaused " + activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.debug("ActivityLifecycle", "onActivityResumed " + activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.debug("ActivityLifecycle", "onActivitySaveInstanceState " + activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.debug("ActivityLifecycle", "onActivityStarted " + activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.debug("ActivityLifecycle", "onActivityStopped " + activity);
        }
    };

    /**
     * This expects at least one element and throws on an empty array. String.split always returns
     * one, so the tag code never hits that case.
     */
    public static <T> T lastElement(T[] array) {
        return array[array.length - 1];
    }
}
