package com.lanvebex.restWebServicesBase;

import com.lanvebex.restWebServicesBase.utils.rootCauseAndMessage;

import jakarta.ws.rs.core.Response;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.ext.XLogger;

    /**
     * Static helpers that turn a throwable and its cause chain into text for a LogContext or
     * System.err.
     */
    public class ExceptionUtilBase {
    	
    	public static final String nlsExceptionFile = "MGA_MFN_WebApplicationException";
    	public static final String noAttrValueFound	= "noAttrValueFound";
    	
    	/**
    	 * 
    	 * Classification of the errors retourned
    	 * GenericError  => no business semantics apply, not useful to put in ResponseObject / errorCode array
    	 * SpecificError => error had a business meaning. Appears in the errorCode array of the ResponseObject
    	 * BLError       => occurs when an exception occurs in the BL. It generates cascading SpecificError errors
    	 */
    	public enum eErrorType{
    		GenericError,SpecificError,BLError
    	}

    	/**
    	 * Matches exactly 32 consecutive uppercase hexadecimal characters; lowercase letters do
    	 * not match.
    	 */
    	protected static Pattern patternPID = Pattern.compile("[0-9A-F]{32}");
        
            
        /** Transform an Exception into a String of the format:
         * <br/>Throwable name: aThrowable.getClass().getName()
         * <br/>Last Error: <br/>
         * <i>aThrowable getMessage result</i>
         * <br/><i>aThrowable.printStackTrace()</i>
         * <br/><i>inner exception details</i>
         * <br/>Root Cause Error: <br/>
         * <i>aRootCauseError.getMessage()</i>
         * <br/><i>aRootCauseError.printStackTrace()</i>
         * @param aThrowable any Throwable, may be null
         * @return the string as above
         */        
        public static String getStackTrace(final Throwable aThrowable) {

            final StringWriter stringWriter = new StringWriter();
            final PrintWriter printWriter = new PrintWriter( stringWriter );
            // Computed before the null check: for a null throwable this yields a null root and
            // only the header text, so both branches below still work.
            final rootCauseAndMessage aRootCauseAndMessage = getRootCauseIfDifferent(aThrowable);
            final Throwable aRootCauseError = aRootCauseAndMessage.getRootCause();

            if (null != aThrowable) {                
                printWriter.println("Throwable name: "+ aThrowable.getClass().getName());
                printWriter.print("Last Error: ");
                // getMessage can be overridden and can throw. Catching it here lets the stack
                // trace still be written.
                try {
                    printWriter.println( aThrowable.getMessage() );
                } catch (Exception ex) {
                    printWriter.println("Error in ExceptionUtil.getStackTrace / aThrowable.getMessage(): ");
                    printWriter.println(ex);
                }                
                aThrowable.printStackTrace( printWriter );
            }
            else {
                printWriter.print("NO Last Error");
            }
            // getRootCauseIfDifferent always returns at least the "Inner exception details:"
            // header, so this block runs even when there is no cause.
            final String aMessage = aRootCauseAndMessage.getMessage();
            if (aMessage != null) {
                printWriter.println();
                printWriter.print(aMessage);
            }    
            if( null != aRootCauseError ){
                printWriter.print("Root Cause Error: ");
                String getMessageResult = null;
                try {
                    getMessageResult = aRootCauseError.getMessage();
                } catch (Exception e) {
                    getMessageResult = aRootCauseError.getLocalizedMessage();
                }
                printWriter.println( getMessageResult );
                aRootCauseError.printStackTrace(printWriter);
            }
            else {
                printWriter.print("NO Root Cause Error");
            }

            return( stringWriter.toString() );
        }
        
        /**
         * get only a part of the stack trace : print the exception stack trace until  aMarker string value is found.
         * @param aThrowable an Throwable
         * @param aMarker  string value is found.
         * @return stack trace from the exception until aMarker string value is found or the complete stack trace if marker is never found
         */
        public static List<String> getPartStackTraceOfCurrentOrRootCauseIfPresent(final Throwable aThrowable,final String aMarker) {

            List<String> exceptionStackList = new ArrayList<String>();
            
            // The deepest cause's stack is preferred; aThrowable's own stack is used only when it
            // has no cause.
            final Throwable aRootCauseError = getRootCauseIfDifferent(aThrowable).getRootCause();

            StackTraceElement[] stackTrace = null;
            if( null != aRootCauseError ){
                stackTrace = aRootCauseError.getStackTrace();
            }
            else if (null != aThrowable) { 
                stackTrace = aThrowable.getStackTrace();
            } 
            if (stackTrace != null) {
                for (int ni = 0; ni  < stackTrace.length ; ni++) {
                    exceptionStackList.add(stackTrace[ni].toString());
                    // The frame containing the marker is kept, then the walk stops. aMarker must
                    // not be null whenever a stack is present, because contains throws on null.
                    if (stackTrace[ni].toString().contains(aMarker)) {
                        
                        break;
                    }
                }
            } 
            
            return (exceptionStackList);
        }
        
        /**
         * trace aThrowable details and aMessage to the LogContext if not null, and always to System.err
         * Here we use the general throwable format.
         * @param aThrowable an Throwable
         * @param aContext	a LogContext
         * @param aMessage a String. may be NULL or empty. <br/>If not, in addition to trace as std format, it displays this string at level ERROR.
         */
        public static void printExceptionToLogsNConsole(final Throwable aThrowable, final LogContext aContext, final String aMessage){

            // The trace is always written to System.err, even when a context is given. A null
            // aMessage is printed there as "null".
            final String StackTrace = getStackTrace(aThrowable);

            if( null != aContext ){
                if( null != aMessage && !aMessage.isEmpty() ){
                    aContext.println(aMessage,XLogger.Level.ERROR);

                }
                aContext.println("Exception details: ");
                aContext.println(StackTrace);

                
            }
            System.err.println(aMessage);
            System.err.println(StackTrace);
           
        }
 
        /**
         * trace aThrowable details and aMessage to the LogContext || System.err if aContext is null
         * Here we use the general throwable format.
         * @param aThrowable an Throwable
         * @param aContext	a LogContext. if NULL then trace on System.err 
         * @param aMessage a String. may be NULL or empty. <br/>If not, it is printed to the context before the stack trace.
         */
        public static void printException(final Throwable aThrowable, final LogContext aContext, final String aMessage){

            final String StackTrace = getStackTrace(aThrowable);

            if( null != aContext ){
                if( null != aMessage && !aMessage.isEmpty() ){
                    aContext.println(aMessage);
                }
                aContext.println(StackTrace);                
            }
            else {
                System.err.println(StackTrace);
            }

        }

        /**
         * trace aThrowable details to the LogContext
         * Here we use the general throwable format.
         * @param aThrowable an Throwable
         * @param aContext	a LogContext. if NULL then trace on System.err 
         * @return returns a 500 response whose entity is aThrowable.toString().
         */
        public static Response printException(final Throwable aThrowable, final LogContext aContext){

             printException(aThrowable,aContext,null);
              // aThrowable must not be null here, because toString is called on it directly.
              return (Response.status(500).entity(aThrowable.toString()).type("text/plain").build());
        }

        // ---- inner management

       

        /**
         * we formalize the rawThrowable.class.cause() list and result as:
         * <br/>"Inner exception details: <br/>"
         * <br/> \t exception <rawThrowable.class.cause> | message <rawThrowable.class.cause.getMessage()
         * <br/> \t ...              
         * <br/> \t last exception <ultimateThrowable.class.cause> | message <ultimateThrowable.class.cause.getMessage()
         * <br/> \t where ultimateThrowable.class.cause.cause == NULL
         * @param rawThrowable a First Level Exception. that would have call printStackTrace;
         * @return the deepest cause of rawThrowable (null if there is no inner exception) and the details above
         */
        protected static rootCauseAndMessage getRootCauseIfDifferent(final Throwable rawThrowable) {
        	
        	
        	Throwable rootThrowable = null;
        	boolean end = false;
            Throwable caught = rawThrowable;
            int ninnerCount = 0;


            final StringWriter innerExcepDetail = new StringWriter();
            innerExcepDetail.append("Inner exception details: ").append(System.lineSeparator());
            
            
            // Follows getCause until it returns null. The chain must not loop back on itself,
            // otherwise this loop never ends.
            while ( !end && null != caught ) {
                final Throwable potentialRoot = caught.getCause();

                if( null == potentialRoot) {
                    end = true;
                }
                else {
                	String message = null;
                	caught = potentialRoot;
                	rootThrowable = caught;
                    try {
                        message = caught.getMessage();
                    }
                    catch (Exception ex){
                        message = caught.getLocalizedMessage();
                    }                    
                   
                	// A cause with a null message is still counted and can become the root, but it
                	// gets no detail line.
                	if(null != message) {
						innerExcepDetail	.append("exception <").append(caught.toString()).append("> ")
						                    .append("| message <").append(message).append(">")
						                    .append(System.lineSeparator());
                	}
                	ninnerCount ++;
                }
            }
            if (0 == ninnerCount ) {
            	// no sign of inner exception 
            	rootThrowable = null ;
            }
            
            // Example: A caused by B caused by C gives root C and detail lines for B and then C. A
            // throwable with no cause gives a null root and only the header.
            return( new rootCauseAndMessage( rootThrowable, innerExcepDetail.toString() ) );
        }


        /** returns the inner ultimate throwable i.e. the last one
         * @param rawThrowable a Throwable we try to get the root throwable.
         * @param aContext	mandatory context to which to print
         * @return either the ultimateThrowable (last throwable.cause()) or null if there is no inner exception
         */
        protected static Throwable getRootCauseNPrintInnerExceptionDetails (final Throwable rawThrowable, final LogContext aContext) {
            Throwable rootCauseError;
            final rootCauseAndMessage aRootCauseAndMessage =
                    getRootCauseIfDifferent(rawThrowable);
            // The message always holds at least the header, so a WARN line is always written, and
            // aContext must be non-null.
            if (aRootCauseAndMessage.getMessage() != null) {
                aContext.println(aRootCauseAndMessage.getMessage(), XLogger.Level.WARN);
            }

            rootCauseError = aRootCauseAndMessage.getRootCause();
            return (rootCauseError);
        }
                
        /**
         * check if one of the key has been set in the map. <b>Throw exception otherwise</b>.
         * @param map      the map from the json, must not be null.
         * @param keyList a list of key, must not be null.
         * @throws Exception if none of the keys is in the map
         */
        public static void checkJSONKey(final Map<String, Object> map, final List<String> keyList) throws Exception{

            // An empty keyList always throws. A null map or keyList throws NullPointerException.
            boolean isKey = false;
            for(String key : keyList) {
                if(map.containsKey(key)){
                    isKey = true;
                    break;
                }
            }
            if(!isKey) {
                throw new Exception("json key must be specified. One of:[" + String.join(", ", keyList) + "]");
            }
        }

    }
