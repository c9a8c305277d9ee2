package com.lanvebex.restWebServicesBase;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLogger.Level;
import org.slf4j.ext.XLoggerFactory;

/**
 * Common features of the log writers, wrapping the XLogger logger
 *
 */
public class LoggerAdapter {
   /**
    * The name of the XLogger logger
    */
   private static final String LOGGERNAME = "PPR_RestServices_Log";
   private static final String DATETIME_FORMAT = "yyyy/MM/dd HH:mm:ss";
   /**
    * Shared across instances. computeIfAbsent builds each formatter once, and DateTimeFormatter is
    * immutable, so concurrent threads can reuse it.
    */
   private static Map < String, DateTimeFormatter > dateTimeFormatterMemo = new ConcurrentHashMap < > ();

   /**
    * Returns the cached formatter of the pattern
    * @param pattern the date time pattern
    * @return the formatter
    */
   private static DateTimeFormatter getDateTimeFormatter(String pattern) {
       return dateTimeFormatterMemo.computeIfAbsent(pattern, p -> {
           return DateTimeFormatter.ofPattern(p);
       });
   }

   private final XLogger _logger;
   protected String _tenantId = null;

   private long _totalDuration = 0L;
   /**
    * Starts at the lowest level so that any recorded level can raise it.
    */
   private Level _maxLogLevel = Level.TRACE;

   private long _lastDate;

   public LoggerAdapter(long contextNumber, String context, String eltId, long threadId, boolean isDeferered) {
       _logger = XLoggerFactory.getXLogger(LOGGERNAME);
       _contextNumber = contextNumber;
       _lastDate = System.nanoTime();
       _event = context;
       _timestamp = Long.toString(_lastDate);
       _hr_timestamp = getDate();
       _isDeferredWriting = isDeferered;
       // eltId and threadId are kept only together. If either is missing, both are cleared and
       // threadId becomes -1.
       if (null != eltId && -1l != threadId) {
           _eltId = eltId;
           _threadId = threadId;
       } else {
           _eltId = null;
           _threadId = -1l;
       }
   }

   static public String getDate() {

       return LocalDateTime.now().format(getDateTimeFormatter(DATETIME_FORMAT));
   }

   /**
    * Nanoseconds since the previous call or construction, also added to the running total.
    */
   protected long getActionDuration() {
       long actionDuration = 0L;
       long dateNow = System.nanoTime();
       actionDuration = (dateNow - _lastDate);
       _lastDate = dateNow;
       _totalDuration += actionDuration;
       return actionDuration;
   }

   /**
    * Nanoseconds since construction: the running total plus the time since the previous call.
    */
   protected long getTotalDuration() {
       long actionDuration = 0L;
       long dateNow = System.nanoTime();
       actionDuration = _totalDuration + (dateNow - _lastDate);
       _lastDate = dateNow;
       _totalDuration = actionDuration;
       return actionDuration;
   }

   protected String getHrDuration(long duration) {
       Duration dur = Duration.ofNanos(duration);
       long s = dur.getSeconds();
       long millis = dur.minusSeconds(s).toMillis();
       // The division is on longs, so microseconds are truncated. For example, 1,234,567,890 ns
       // gives "     1 s 234 ms 567 mics 890 ns".
       long mics = (duration - millis * 1000000l - s * 1000000000l) / 1000l;
       long nanos = duration - millis * 1000000l - s * 1000000000l - mics * 1000l;
       return String.format("%6d s %3d ms %3d mics %3d ns", s, millis, mics, nanos);
   }
   protected final String ID = "id";
   protected final String TENANTID = "tenant-id";
   protected final String ELTID = "eltId";
   protected final String THREADID = "threadId";
   protected final String EVENT = "event";
   protected final String TIMESTAMP = "timestamp";
   protected final String HR_TIMESTAMP = "hr_timestamp";
   protected final String DURATION = "duration";
   protected final String HR_DURATION = "hr_duration";
   protected final String LEVEL = "level";
   protected final String MESSAGE = "message";
   protected final String MESSAGES = "messages";

   protected final long _contextNumber;
   protected final String _eltId;
   protected final String _event;
   protected final String _timestamp;
   protected final String _hr_timestamp;
   protected final boolean _isDeferredWriting;
   protected final long _threadId;

   /**
    * Set the tenant id, null when empty
    * @param tenantId the tenant id
    */
   public void setTenantId(String tenantId) {
       // Empty and null are both stored as null, so an empty id counts as no id.
       if (tenantId == null || tenantId.isEmpty()) {
           _tenantId = null;
       } else {
           _tenantId = tenantId;
       }
   }

   /**
    * Set the max log level
    * @param level the log level of the message
    */
   public void setMaxLogLevel(Level level) {
       if (null != level) {
           // compareTo follows the enum declaration order, so the stored level only rises. A null
           // level is ignored.
           if (_maxLogLevel.compareTo(level) < 0) {
               _maxLogLevel = level;
           }
       }
   }

   /**
    * Returns the witness of the maximum level reached during the different actions
    * @return the level as an XLoger Level
    */
   public Level getMaxLogLevel() {
       return _maxLogLevel;
   }

   public boolean isDebug() {
       return _logger.isDebugEnabled();
   }

   public boolean isError() {

       return _logger.isErrorEnabled();
   }

   public boolean isInfo() {
       return _logger.isInfoEnabled();
   }

   public boolean isTrace() {
       return _logger.isTraceEnabled();
   }

   public boolean isWarn() {
       return _logger.isWarnEnabled();
   }

   public void debug(String msg) {
       _logger.debug(msg);
   }

   public void error(String msg) {
       _logger.error(msg);
   }

   public void info(String msg) {
       _logger.info(msg);
   }

   public void trace(String msg) {
       _logger.trace(msg);
   }

   public void warn(String msg) {
       _logger.warn(msg);
   }
}
