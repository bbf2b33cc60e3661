/*
 * Provides static, level-filtered logging that writes through a Logger obtained from Manager.
 * Levels run from off (0) to debug (3), and log writes a message only when the current logLevel is
 * at least the message's level. The static initializer reads the configured level and file and
 * calls logImmediately, which opens the output, sets the level and writes a header of build, class
 * loader and system property details. With a nonzero flushThreshold, log counts its calls and
 * reopens the log file through logImmediately each time the count reaches the threshold.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Logger;
import com.lantelio.spi.Manager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Log {
    /**
     * If Manager returns null, log writes nothing.
     */
    private static Logger logger = (Logger) Manager.get(Log.class, Logger.class);

    static final int LEVEL_OFF = 0;
    static final int LEVEL_INFO = 1;
    static final int LEVEL_WARN = 2;
    static final int LEVEL_DEBUG = 3;
    static final String[] levelPrefixes = {"", decode(""), decode(""), decode("")};
    static final String[] levelNames = {decode(""),decode(""),decode(""),decode("")};
    static SimpleDateFormat timestampFormat = new SimpleDateFormat(decode(""));
    static final boolean timestampEnabled = true;
    static final boolean stackTraceEnabled = true;
    /**
     * Starts at debug until logImmediately replaces it with the configured or requested level.
     */
    static int logLevel = LEVEL_DEBUG;
    /**
     * A threshold of 0 turns off counting and reopening; pendingCount holds the calls since the
     * last reopen.
     */
    static long flushThreshold = 0;
    static long pendingCount = 0;
    /**
     * Keeps the name as passed in, before any timestamp is added, so each reopen builds its name
     * again from it.
     */
    static String logFileName;
    static boolean reopening = false;
    static boolean showMemory = ConfigSettings.isShowMemory();

    public static int verbosity;

    static boolean isVerbose() {
        // True only at LEVEL_DEBUG, the highest level.
        return logLevel >= LEVEL_DEBUG;
    }

    static {
        String fileName = ConfigSettings.getLogFile();
        // This local shadows the field, which logImmediately sets; a configured level of 0 opens
        // no output at all.
        int logLevel = ConfigSettings.getLogLevel();
        if (logLevel != 0) {
            if (fileName != null) {
                logImmediately(logLevel, fileName);
                // In legacy mode logImmediately runs a second time with System.err after the file
                // has been opened.
                if (Dispatch.legacyMode) logImmediately(logLevel, System.err);
            } else logImmediately(logLevel, System.err);
        }

        // Read only after the output is opened, so during that first open flushThreshold is still
        // 0 and only isLogFileTimestamped decides whether a timestamp is added.
        flushThreshold = ConfigSettings.getFlushThreshold();
    }

    public static void logImmediately(int nLev, String fileName) {

        logFileName = fileName;

        try {
            //add a timestamp to the log file name
            if (flushThreshold != 0 || ConfigSettings.isLogFileTimestamped()) {
                // The suffix goes before the last dot, so app.log becomes app, the suffix, then
                // .log; a name with no dot is used unchanged.
                int div = fileName.lastIndexOf('.');
                if (div >= 0) {
                    String extension = fileName.substring(div);
                    fileName = fileName.substring(0, div) + timestampSuffix() + extension;
                }
            }
            logDebug(decode("")
                    + fileName);
            // FileOutputStream replaces any existing file of that name; an IOException is printed
            // to System.err and leaves logLevel unchanged.
            logImmediately(nLev, new PrintStream(new FileOutputStream(fileName)));
        } catch (IOException ioe) {
            System.err.println(Messages.translate(Messages.CANNOT_CREATE_LOG_FILE, ioe));
        }
    }

    private static String timestampSuffix() {
        return new SimpleDateFormat(decode("")).format(new Date());
    }

    public static synchronized void logImmediately(int nLev, PrintStream out) {

        // Levels outside 0 to 3 throw before anything changes, since levelNames and levelPrefixes
        // have four entries.
        if (nLev>=LEVEL_OFF && nLev <= LEVEL_DEBUG) {
            // These debug lines are filtered by the previous level, because logLevel is set only
            // afterwards.
            if (out == System.err) logDebug(decode(""));
            if (out == System.out) logDebug(decode(""));
        } else throw new RuntimeException(Messages.LOG_IMMEDIATELY_INVALID_LOG_LEVEL);

        logLevel = nLev;

        logger.suggestOutput(out);

        // The header goes straight to logger.println, bypassing the logLevel check in log.
        logger.println(LEVEL_WARN,decode("")+ BuildInfo.version +decode("")+ new Date() + decode("")+ logLevel +decode("")+ levelNames[logLevel] +"");
        logger.println(LEVEL_WARN,decode("")+ Dispatch.info);

        //write java version & classloader diagnostics
        try
        {
            // Object is loaded by the bootstrap loader, for which getClassLoader returns null, so
            // the substitute text is normally printed.
            ClassLoader loader = new Object().getClass().getClassLoader();
            logger.println(LEVEL_WARN,decode("")+(loader == null ? (Object) decode("") : (Object) loader));
        }
        catch(Throwable t)
        {
            logger.println(LEVEL_WARN, decode(""));
        }

        try
        {
            // The property reads sit in their own try, so a failure such as a SecurityException
            // prints a fallback line instead of ending the header.
            logger.println(LEVEL_WARN,decode("")+System.getProperty(decode("")));
            logger.println(LEVEL_WARN,decode("")+System.getProperty(decode("")));
            logger.println(LEVEL_WARN,decode("")+System.getProperty(decode("")));
            logger.println(LEVEL_WARN,decode("")+System.getProperty(decode("")));
            logger.println(LEVEL_WARN,decode("")+System.getProperty(decode("")) + ""
                    +System.getProperty(decode("")) + ""
                    +System.getProperty(decode("")));
        }
        catch(Throwable t)
        {
            logger.println(LEVEL_WARN,decode(""));
        }
    }

    static void logInfo(String message)
    {
        log(LEVEL_INFO, message);
    }

    static void logDebug(String message)
    {
        log(LEVEL_DEBUG, message);
    }

    static void error(String message)
    {
        // Errors are written at LEVEL_INFO, so they appear at every level except off.
        log(LEVEL_INFO, message);
    }

    static void logError(String message)
    {
        error(message);
    }

    static void warn(String message)
    {
        log(LEVEL_WARN, message);
    }

    static void logWarning(String message)
    {
        warn(message);
    }

    static void trace(String message)
    {
        logDebug(message);
    }

    public static void printStackTrace()
    {
        try
        {
            // Throwing and catching here captures the caller's stack, which is then written at
            // debug level.
            throw new Exception(Messages.DELIBERATE_EXCEPTION);
        }
        catch(Exception e)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            logDebug(sw.toString());
        }
    }

    public static void printStackTrace(Throwable e)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        logDebug(sw.toString());
    }

    /**
     * Runs on each logged line while flushThreshold is nonzero; with a threshold of 3, every third
     * call resets the count and reopens logFileName.
     */
    private static synchronized void flushIfDue() {
        // only a log file is reopened, and not again by the lines its reopening logs
        if(logFileName != null && !reopening && ++pendingCount >= flushThreshold) {
            pendingCount = 0;
            reopening = true;
            // logImmediately synchronizes on the same class monitor this thread already holds, so
            // the nested call does not block.
            logImmediately(logLevel, logFileName);
            reopening = false;
        }
    }

    public static void log(int nLev, String message)
    {
        // nLev must be 0 to 3 because it indexes levelPrefixes; the line is the current millis,
        // the optional free-memory text, a space, the prefix and the message.
        if(logger != null && logLevel >= nLev) {
            if (flushThreshold != 0) flushIfDue();
            String memoryText = showMemory ? (decode("") + Runtime.getRuntime().freeMemory() + "") : "";
            logger.println(nLev, System.currentTimeMillis() + memoryText + " " + levelPrefixes[nLev] + message);
        }
    }

    public static void flush() {
        logger.flush();
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the same message,
     * so callers need no catch.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Returns x with each character XORed against the key character at position j mod 5, so
     * applying it twice restores the input.
     */
    private static String decode(String x){char[]y=x.toCharArray();for(int j=0,l=y.length;j<l;j++)y[j]^="R\f=*j".charAt(j%5);return new String(y);}

}
