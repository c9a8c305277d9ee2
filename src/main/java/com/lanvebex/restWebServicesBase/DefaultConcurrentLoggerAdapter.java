/*
 * Wraps an SLF4J extended logger, looked up by a fixed name, and adds timing and level tracking
 * that several threads can use at once. Construction records a System.nanoTime mark and a
 * formatted wall-clock string. getActionDuration returns the nanoseconds since the previous call,
 * or since construction, and moves the mark forward. getHrDuration renders such a count in
 * readable units, and setMaxLogLevel keeps the highest level any thread has reported.
 */
package com.lanvebex.restWebServicesBase;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class DefaultConcurrentLoggerAdapter {

       
    private static final String LOGGERNAME="PPR_RestServices_Log";
    private static final String DATETIME_FORMAT = "yyyy/MM/dd HH:mm:ss";
    
    /**
     * Holds one formatter per pattern string; computeIfAbsent builds each at most once, and
     * DateTimeFormatter is immutable, so the cached instance can be shared.
     */
    private final Map<String, DateTimeFormatter> dateTimeFormatterMemo = new ConcurrentHashMap<>();
    private DateTimeFormatter getDateTimeFormatter(String dateTimeFormat)
    {
        // create the DateTimeFormatter once and reuse it with a pattern as key
        return dateTimeFormatterMemo.computeIfAbsent(dateTimeFormat, p -> DateTimeFormatter.ofPattern(p));
    }        
      
    // nanoTime of the last action, initialized at the context creation.
    private final AtomicLong                             lastDateRef = new AtomicLong(System.nanoTime());

    /**
     * Highest level reported through setMaxLogLevel, starting at TRACE; it does not affect isDebug
     * and the other checks, which ask the logger directly.
     */
    private final AtomicReference<XLogger.Level>                  maxLogLevelRef = new AtomicReference<XLogger.Level>(XLogger.Level.TRACE) ;
    
    private final XLogger logger =  XLoggerFactory.getXLogger( LOGGERNAME ) ;            
            
   
    
    private final long                    timeStamp;    
    public long getTimeStamp()  {   return timeStamp;  }   

    private final String                    hourTimeStamp;
    public String getHourTimeStamp()  {   return hourTimeStamp;  }    


    public DefaultConcurrentLoggerAdapter(  )
    {
        super();           
        // Field initializers run before this body, so lastDateRef already holds the creation
        // nanoTime, which is the mark the first getActionDuration call measures from.
        this.timeStamp = this.lastDateRef.get();
        this.hourTimeStamp = getDate();
    }

    /**
     *@return  the current date such as "2023/06/12 14:20:22".
     */
    public String getDate( ) {
         LocalDateTime localDateTime=LocalDateTime.now();
        return localDateTime.format(getDateTimeFormatter(DATETIME_FORMAT));
    }

    public long getActionDuration() {
            
        final long now = System.nanoTime();
        // getAndSet reads the previous mark and stores now in one atomic step, so concurrent
        // callers each get their own interval and no span is counted twice.
        return now - this.lastDateRef.getAndSet(now) ;    	
    }
    

    public String getHrDuration(long aDurationInNanos){
        Duration duration=Duration.ofNanos(aDurationInNanos);
    
        long seconds = duration.getSeconds();
        long millis = duration.toMillisPart();
        // Example for 1,234,567,890 ns: seconds is 1 and toMillisPart gives 234. Removing those
        // 234 ms leaves 1.000567890 s, whose nano part 567890 splits into 567 mics and 890 ns.
        int  remainingNanos = duration.minusMillis(millis).toNanosPart();
        int mcs = remainingNanos / 1000 ;
        int ns = remainingNanos % 1000 ;

        return ("%6d s %3d ms %3d mics %3d ns".formatted(seconds, millis, mcs, ns));
    }

    /** when several threads set level the hightest is recorded. 
     *@param aLevelToSet target level. It is not changed if this is smaller than current level.
     */
    public void setMaxLogLevel(XLogger.Level aLevelToSet) { 
        if (aLevelToSet != null) {
            // Enum compareTo follows declaration order, so the stored level is replaced only by a
            // strictly later one; a null argument is ignored.
            this.maxLogLevelRef.accumulateAndGet(aLevelToSet, (current, level) -> current.compareTo(level) < 0 ? level : current);
        }
    }
    public XLogger.Level getMaxLogLevel() {            return this.maxLogLevelRef.get();        }

    public boolean isDebug(){ 
        return  logger.isDebugEnabled(); 
    }

    public boolean isError(){ 
        return  logger.isErrorEnabled(); 
    }

    public boolean isInfo() {
           return  logger.isInfoEnabled(); 
    }

    public boolean isTrace(){
        return  logger.isTraceEnabled(); 
 }

    public boolean isWarn(){        
        return  logger.isWarnEnabled(); 
}

    public void debug(final String aMsg){
        logger.debug(aMsg); 
    }

    public void error(final String aMsg){
        logger.error(aMsg); 
    }

    public void info(final String aMsg){
        logger.info(aMsg); 
    }

    public void trace(final String aMsg){
        logger.trace(aMsg); 
    }

    public void warn(final String aMsg){
        logger.warn(aMsg); 
    }
}
