package com.lanvebex.restWebServicesBase;

import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.ext.XLogger;

/**define the contract allowing to log.
 * <br/>eventually call stop to trace duration of the process.

 */
public interface LogContext {

    enum LoggerType {
        STRINGTYPE	
        , JSONTYPE	
    }

    
    void setTenantId(String aTenantId);

   
    void println(String aText);

    
    void printlnDebug(String aText);

    /**
     * The supplier is called only when debug is enabled, so building an expensive message costs
     * nothing otherwise.
     */
    default void printlnDebug(Supplier<String> aSupplierMsg) {
         if (this.isDebug()) {
        	 printlnDebug(aSupplierMsg.get());
         }
     }

    /**
     * This LogContext defines how the log text is written.
     */
    void println(String aText, XLogger.Level aLevel);


    /**
     * trace at DEBUG level aTitle followed by the string values of the key of aMap.
     * @param aTitle
     * @param aMap whose keys to be displayed
     */
    void printMapOnDebugLevel(String aTitle, Map<String, Object> aMap);

    /**
     * trace at DEBUG level aTitle followed by each  key : value of the entries of aContent map.
     */
    void printMapOnDebugLevelWithValue(String aTitle, Map<String, Object> aContent);

    boolean isDebug();

    boolean isInfo();

    boolean isSecurityInformationDisplayed();

    String getStringHash(String aText);

    String getContextName();

    long getContextNumber();
    
    void printCharCodeOnDebug(String aMessage, String aStringToPrint);

    void logTimeReqdForOperation(String aOperation, long aStartTime, long aEndTime);

    void stop();

}
