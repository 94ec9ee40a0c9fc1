/*
 * Routes the app's logging through java.util.logging. The helpers i, d, w, v, e and eEngine first
 * pass the message or throwable to Crashlytics when Fabric is initialized, then log it on a logger
 * named by a fixed prefix plus the caller's tag. Initialize clears the root logger's handlers and
 * installs a rotating file handler and a logcat handler. Both handlers use a filter that reads the
 * extended-logging preference for each record. The logcat handler also keeps a bounded in-memory
 * buffer of records and forwards each one to registered OnLogPublish callbacks. Switching the
 * preference also turns HTTP header logging on or off.
 */
package com.ralrorel.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.exceptions.EngineException;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.ErrorManager;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 *  Log control class. Allows tune the logging by tags and priorities
 */
public final class LogUtils {

    /**
     * Caps the logcat handler's in-memory record buffer. Because the check is size > limit before
     * adding, the buffer settles at 1001 records.
     */
    public static final int MAX_BUFFER_SIZE = 1000;
    /**
     * Character count after which FileFormatter stops adding message lines. It is checked after
     * each line, so output can pass it by one line plus any stack trace.
     */
    public static final int MAX_STRING_SIZE = 1024 * 1024;

    /**
     * Starts every file line. The trailing space separates the timestamp from the padded thread ID
     * that follows it.
     */
    final static DateFormat DATE_FORMAT = new SimpleDateFormat("yyy-MM-dd HH:mm:ss.SSS ", Locale.US);

    /**
     * Puts every logger from GetLogger under one common name prefix, so a tag only has to be
     * unique among this app's loggers.
     */
    private static final String RALROREL_PREFIX = "Ralrorel.Java.";

    //якщо true - маємо логувати дуже докладно (trace)
    //якщо false - ні (debug, info etc maybe)
    public static void SetExtendingLogging(boolean pState)
    {
        // apply() updates the in-memory preferences at once, so the GetExtendingLogging call on
        // the next line already reads the new value.
        AppHelper.getAppPreferences().edit().putBoolean("extended_logging", pState).apply();
        AppContext.getAppComponent().getOkHttpGenerator().enableNetworkLogging(GetExtendingLogging());
    }

    public static boolean GetExtendingLogging()
    {
        // Defaults to false when never set, so the filters then let through only INFO and above.
        return AppHelper.getAppPreferences().getBoolean("extended_logging", false);
    }

    public static File GetLogsDir()
    {
        // getDir creates the private "Logs" directory if it does not exist yet.
        return AppContext.getApplication().getDir("Logs", Context.MODE_APPEND);
    }

    public static File[] GetLogFiles()
    {
        File lDir = LogUtils.GetLogsDir();
        // listFiles returns null if the directory cannot be listed, so callers must handle a null
        // array.
        return lDir.listFiles(pathname -> pathname.getName().endsWith(".log"));
    }

    //фильтр сообщений, согласно настройкам пользователя (как подробно логировать)
    public static Filter createExtendingLoggingFilter()
    {
        // Evaluated for every record, so a preference change takes effect without re-running
        // Initialize. For example, a FINE record (500) passes only with extended logging on, while
        // a WARNING (900 ≥ 800) always passes.
        return r ->
                //если приоритет минимум INFO - пропускаем
                r.getLevel().intValue() >= Level.INFO.intValue() ||
                        //если включен расширенный логинг - пропускаем тоже
                LogUtils.GetExtendingLogging();
    }


    /**
     * Guards against a null from Formatter.formatMessage, so the StringBuilder and split callers
     * never receive null. The fallback text includes the record's toString.
     */
    public static String checkFormatMessage(String pResMessage,LogRecord r) {
        if (null != pResMessage)
            return pResMessage;
        else
            return "formatMessage return null. r: "+r.toString();
    }

    public static void Initialize() {
        // The empty name gives the root logger. The loop below removes its existing handlers so
        // records are written only by the two handlers added here.
        Logger root = LogManager.getLogManager().getLogger("");

        //если какой-то хендлер был установлен, убираем его
        for (Handler h : root.getHandlers())
            root.removeHandler(h);

        try {
            String filePattern = new File(GetLogsDir(),"TrueImage_%g.log").getAbsolutePath();
            // The %g is replaced by the generation number 0 to 7. Each file holds up to 8 MiB
            // (8,388,608 bytes), so at most about 64 MiB is kept, and append=true continues the
            // current file after a restart.
            FileHandler fh = new FileHandler(filePattern, 8 * 1024 * 1024, 8, true);

            fh.setFormatter(new FileFormatter());
            //отсеиваем сообщения согласно настройкам
            fh.setFilter(createExtendingLoggingFilter());
            root.addHandler(fh);

            // Assigned only if the file handler was created. If that throws, this field stays null
            // and the root is left with no handlers.
            logcatHandler = new  LogcatHandler();
            logcatHandler.setFormatter(new LogcatFormatter());
            //отсеиваем сообщения согласно настройкам
            logcatHandler.setFilter(createExtendingLoggingFilter());
            root.addHandler(logcatHandler);

        } catch (Throwable e) {
            // If the file handler could not be created, the root has no handlers at this point, so
            // this record reaches only the crash reporter (when initialized).
            LogUtils.e(LogUtils.class.getName(), "Error:", e);
        }
    }

    /**
     * Null until Initialize gets this far. Gives other code access to the record buffer and
     * callback registration.
     */
    public static LogcatHandler logcatHandler;

    static String getLineSeparator() {
        // System.lineSeparator is available from API 19. Older versions fall back to "\n".
        if (Build.VERSION.SDK_INT >= 19) {
            return System.lineSeparator();
        } else {
            return "\n";
        }
    }

    private static Logger GetLogger(String tag) {
        // Logger.getLogger returns the same instance for the same name. Setting FINEST lets every
        // level reach the root handlers, where the filter decides.
        Logger logger = Logger.getLogger(RALROREL_PREFIX + tag);
        logger.setLevel(Level.FINEST);

        return logger;
    }

    /**
     * Returns an empty string for null so callers can append the result unconditionally.
     */
    static String throwableToString(final Throwable throwable) {
        String message = "";
        if (throwable != null) {
            // Add the stack trace.
            StringWriter sw = new StringWriter();
            throwable.printStackTrace(new PrintWriter(sw));
            message = sw.toString();
        }
        return message;
    }

    /**
     * Produces the message, a separator, a header, another separator, and then the stack trace.
     */
    private static String formatThrowable(String message, final Throwable throwable) {
        StringBuilder builder = new StringBuilder(message);
        if (throwable != null) {
            builder.append(getLineSeparator())
                    .append("Throwable occurred: ")
                    .append(getLineSeparator())
                    .append(throwableToString(throwable));
        }
        return builder.toString();
    }

    /**
     * Skips reporting entirely when Fabric has not been initialized.
     */
    private static void crashlyticsLog(final String message) {
        if (Fabric.isInitialized()) {
            com.crashlytics.android.Crashlytics.log(message);
        }
    }

    /**
     * The throwable is formatted only when reporting is active, so no stack-trace string is built
     * otherwise.
     */
    private static void crashlyticsLog(String message, final Throwable throwable) {
        if (Fabric.isInitialized()) {
            crashlyticsLog(formatThrowable(message, throwable));
        }
    }

    /**
     * The i/d/w/v pairs share one pattern: send the message as a crash-reporter log line whatever
     * the level, then log at INFO, FINE, WARNING or FINEST respectively.
     */
    public static void i(String tag, String message) {
        crashlyticsLog(message);
        GetLogger(tag).log(Level.INFO, message);
    }

    public static void i(String tag, String message, Throwable e) {
        crashlyticsLog(message, e);
        GetLogger(tag).log(Level.INFO, message, e);
    }

    public static void d(String tag, String message) {
        crashlyticsLog(message);
        GetLogger(tag).log(Level.FINE, message);
    }

    public static void d(String tag, String message, Throwable e) {
        crashlyticsLog(message, e);
        GetLogger(tag).log(Level.FINE, message, e);
    }

    public static void w(String tag, String message) {
        crashlyticsLog(message);
        GetLogger(tag).log(Level.WARNING, message);
    }

    public static void w(String tag, String message, Throwable e) {
        crashlyticsLog(message, e);
        GetLogger(tag).log(Level.WARNING, message, e);
    }

    /**
     * Reports a non-fatal EngineException built from the message instead of a log line. Logs at
     * SEVERE with no throwable attached.
     */
    public static void eEngine(String pTag, String message){
        if (Fabric.isInitialized()) {
            com.crashlytics.android.Crashlytics.logException(new EngineException(message));
        }
        GetLogger(pTag).log(Level.SEVERE, message);
    }

    /**
     * Unlike the other helpers, the crash reporter receives only the throwable here, not the
     * message.
     */
    public static void e(String tag, String message, Throwable e) {

        if (Fabric.isInitialized()) {
            com.crashlytics.android.Crashlytics.logException(e);
        }
        GetLogger(tag).log(Level.SEVERE, message, e);
    }

    public static void v(String tag, String message) {
        crashlyticsLog(message);
        GetLogger(tag).log(Level.FINEST, message);
    }

    public static void v(String tag, String message, Throwable e) {
        crashlyticsLog(message, e);
        GetLogger(tag).log(Level.FINEST, message, e);
    }

    /**
     * Adds no time, thread or level prefix, because the logcat handler passes the level and logger
     * name to Log.println separately. Always uses "\n" before the stack trace.
     */
    public static class LogcatFormatter extends Formatter {

        @Override
        public String format(LogRecord r) {
            StringBuilder sb = new StringBuilder(checkFormatMessage(formatMessage(r),r));
            // Add the stack trace.
            Throwable throwable = r.getThrown();
            if (throwable != null) {
                sb.append("\nThrowable occurred:\n");
                sb.append(throwableToString(throwable));
            }
            return sb.toString();
        }
    }

    public static class FileFormatter extends Formatter {

        /**
         * Single-letter level codes. FINE, FINER and FINEST all map to "D", and any level missing
         * from this map is written as "U" by GetLevel.
         */
        public static Map LEVEL_MAP = new HashMap() {{
            put(Level.OFF, "O");
            put(Level.SEVERE, "E");
            put(Level.WARNING, "W");
            put(Level.INFO, "I");
            put(Level.CONFIG, "C");
            put(Level.FINE, "D");
            put(Level.FINER, "D");
            put(Level.FINEST, "D");
            put(Level.ALL, "V");
        }};

        @Override
        public String format(LogRecord r) {
            // Example: an INFO record from thread 42 on logger "P.Tag" with message "a\nb"
            // produces two lines. Each starts with the timestamp plus "   42 I P.Tag: ", followed
            // by "a" and "b" respectively.
            String prefix = GetMessagePrefix(r);
            StringBuilder sb = new StringBuilder();
            for (String l : FormatMessage(r)) {
                sb.append(prefix);
                sb.append(l);
                sb.append(getLineSeparator());
                // Any lines left over after the limit is passed are dropped.
                if (sb.length() > MAX_STRING_SIZE) break;
            }

            // Add the stack trace.
            Throwable throwable = r.getThrown();
            if (throwable != null) {
                // The stack trace follows the message lines without a per-line prefix.
                sb.append("Throwable occurred: ").append(throwableToString(throwable));
            }
            return sb.toString();
        }

        private String[] FormatMessage(LogRecord r) {
            String lMessage = checkFormatMessage(formatMessage(r),r);
            // split removes trailing empty strings, so a message ending in a separator does not
            // produce an extra prefixed empty line.
            String[] lLizes = lMessage.split(getLineSeparator());
            return lLizes;
        }

        private String GetMessagePrefix(LogRecord pRecord) {
            StringBuilder sb = new StringBuilder();
            sb.append(DATE_FORMAT.format(new Date(pRecord.getMillis())));
            // Pads the thread ID to a width of five so columns line up in the file.
            sb.append(String.format(Locale.getDefault(), "%5d ", pRecord.getThreadID()));
            sb.append(GetLevel(pRecord)).append(" ");
            sb.append(pRecord.getLoggerName()).append(": ");
            return sb.toString();
        }

        private String GetLevel(LogRecord r) {
            String lLevel = (String)LEVEL_MAP.get(r.getLevel());
            if (lLevel != null)
                return lLevel;

            return "U";
        }
    }

    public static class LogcatHandler extends Handler {
        /**
         * Maps java.util.logging levels to android.util.Log priorities. OFF and custom levels are
         * absent, so GetLevel returns 0 for them and they are not printed.
         */
        private static Map mLevelMap = new HashMap() {{
            put(Level.SEVERE, Log.ERROR);
            put(Level.WARNING, Log.WARN);
            put(Level.INFO, Log.INFO);
            put(Level.CONFIG, Log.INFO);
            put(Level.FINE, Log.DEBUG);
            put(Level.FINER, Log.DEBUG);
            put(Level.FINEST, Log.DEBUG);
            put(Level.ALL, Log.VERBOSE);
        }};

        /**
         * Listeners notified with every record in internalPublish.
         */
        private final WeakListenerList<OnLogPublish> mCallbacks = new WeakListenerList<>();

        /**
         * A synchronized list, yet internalPublish still locks it explicitly so its size check and
         * remove/add run as one step.
         */
        private final List<LogRecord> mLogRecords = Collections.synchronizedList(new ArrayList<LogRecord>());

        @Override
        public void publish(LogRecord record) {
            try {
                int level = GetLevel(record);

                // isLoggable applies the filter set in Initialize. A level of 0 (unmapped) also
                // skips logcat output.
                if (isLoggable(record) && level != 0) {
                    String message = null;
                    try {
                        final Formatter formatter = getFormatter();
                        message = formatter.format(record);
                    } catch (Exception ignore) {
                        // If formatting fails, message stays null and is still passed to
                        // Log.println below.
                        getErrorManager().error("Exception occurred when formatting the log record", ignore, ErrorManager.FORMAT_FAILURE);
                    }
                    Log.println(level, record.getLoggerName(), message);
                }

                // Runs for every record, including those the filter rejected. The buffer and
                // callbacks therefore see FINE and FINEST records even with extended logging off.
                internalPublish(record);
            } catch (Exception ignored) {
                // Includes exceptions thrown by callbacks in internalPublish. They are reported to
                // the ErrorManager instead of propagating to the logger.
                getErrorManager().error("Exception occurred when logging the record", ignored, ErrorManager.GENERIC_FAILURE);
            }
        }

        /**
         * Records go straight to Log.println, so there is nothing to release.
         */
        @Override
        public void close() {
        }

        /**
         * Nothing is held back for a later write, so flushing has no work to do.
         */
        @Override
        public void flush() {
        }

        private void internalPublish(LogRecord aRecord) {
            synchronized (mLogRecords) {
                // At 1001 records the oldest is removed and the new one added, keeping 1001.
                // remove(0) shifts every element of the ArrayList.
                if (mLogRecords.size() > MAX_BUFFER_SIZE) {
                    mLogRecords.remove(0);
                }

                mLogRecords.add(aRecord);
            }

            // Callbacks run outside the lock, on whatever thread published the record.
            for (OnLogPublish onLogPublish : mCallbacks) {
                onLogPublish.publish(aRecord);
            }
        }

        /**
         * 0 is not a Log priority, so it serves as the "do not print" result for publish.
         */
        private int GetLevel(LogRecord r) {
            Integer lLevel = (Integer) mLevelMap.get(r.getLevel());
            if (lLevel != null) {
                return lLevel;
            }

            return 0;
        }

        public void registerCallback(OnLogPublish aCallback) {
            mCallbacks.register(aCallback);
        }

        public void unregisterCallback(OnLogPublish aCallback) {
            mCallbacks.unregister(aCallback);
        }

        /**
         * Returns the live synchronized list, so code iterating it must synchronize on the list
         * itself.
         */
        public List getLogBuffer() {
            return mLogRecords;
        }
    }

    /**
     * Called by LogcatHandler for each record it publishes, on the publishing thread.
     */
    public interface OnLogPublish {
        void publish(LogRecord aRecord);
    }
}
