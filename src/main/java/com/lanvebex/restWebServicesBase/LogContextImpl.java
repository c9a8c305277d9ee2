/*
 * Collects the log messages of one request or task in a per-context writer and emits them as one
 * block, either after each message or once at stop. The constructors take their options from an
 * environment variable, from the JSON config file under the servlet context, or from defaults, and
 * then build a JSON or string writer. Every println variant goes through buildMsg, which filters
 * by the writer's enabled levels and tracks the highest level seen. printLog then writes the whole
 * accumulated text through that level or to standard output.
 */
package com.lanvebex.restWebServicesBase;

import com.lanvebex.restWebServicesBase.utils.PPRRestServiceConstantsBase;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.ext.XLogger.Level;

public class LogContextImpl implements LogContext  {
	private final long _contextNumber;
	private final String _contextName;
	private boolean _showSecurityInfos;
	private boolean _isDeferredWriting;
	private boolean _isSystemOutWriting;
	/**
	 * Cleared by stop. printLog writes nothing once this is false, so the block cannot be emitted
	 * again.
	 */
	private boolean _isActive;
	
	private static final String SHOWSESSIONINFOS ="showSessionInfos";
	private static final String SHOWPRETTYSTRING ="showPrettyString";
	private static final String DEFERREDWRITING = "deferredWriting";
	private static final String SYSTEMOUTPUTWRITING ="systemOutWriting";
	private static final String LOGGERTYPE ="loggerType";
	
	/**
	 * a pointer to the independent config file accessible from web restWebServicesBase. 
	 */
	private static final String LOGGERCONFIGFILE ="WEB-INF/classes/DEL_MGA_MFN_WebServicesProperties.json";

	
	private static final String SHA256 ="SHA-256";
	private static final String DEFAULTHASH = "XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX";
	
	private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

	
	/**
	 * Created in each constructor by buildLogOptionsAndLogger. Every logging method dereferences
	 * it, and it holds all of the context's messages.
	 */
	private LoggerInterface _log = null;

	@Override
	public void setTenantId(String tenantId) {
		_log.setTenantId(tenantId);
	}
    
    public LogContextImpl(long contextNumber, String contextName,HttpServletRequest request) {
    	_contextNumber = contextNumber;
    	_contextName = contextName;
    	_isActive = true;
    	// A root context passes no element id and -1 as thread id, which the writer's base class
    	// treats as having no element information.
    	buildLogOptionsAndLogger(request,null,-1L);
    }
    
    /**
     * Builds a sub context that reuses the parent's number and name, so its lines can be matched
     * to the parent, and tags them with the element id and thread id.
     */
    public LogContextImpl(HttpServletRequest request,LogContext context,String eltId,long threadId) {
    	_contextNumber = context.getContextNumber();
    	_contextName = context.getContextName();
    	_isActive = true;
    	buildLogOptionsAndLogger(request,eltId,threadId);
    }

	private void buildLogOptionsAndLogger(HttpServletRequest request,String eltId,long threadId) {
		boolean isPrettyString= true;
		LoggerType loggerType = LoggerType.STRINGTYPE;
		// When this environment variable is set, the request and config file are ignored and fixed
		// options apply.
		if(System.getenv("ODTEnoviaServer") != null) {
			//	this is a cloud deployment: string logs written to the system output
			_showSecurityInfos = true;
			_isDeferredWriting = true;
			_isSystemOutWriting = true;
			isPrettyString= true;
			loggerType = LoggerType.STRINGTYPE;
		}else {
			//	this is a standard deployment: search the logging parameters within the parameters file
			if(request == null) {
				//	no request: default string logs
				_showSecurityInfos = false;
				_isDeferredWriting = true;
				_isSystemOutWriting = false;
				isPrettyString= true;
				loggerType = LoggerType.STRINGTYPE;
			}else {
				// Each missing key falls back to the same value as the no-file branch, except the
				// logger type.
				Map<String,Object> map = parseJsonFile(request.getServletContext());
				if(null != map) {
					//	there are logging parameters, set them
					_showSecurityInfos = (map.get(SHOWSESSIONINFOS)==null? false : (boolean)map.get(SHOWSESSIONINFOS));
					isPrettyString= (map.get(SHOWPRETTYSTRING)==null? true : (boolean)map.get(SHOWPRETTYSTRING));
					_isDeferredWriting = (map.get(DEFERREDWRITING)==null?true:(boolean)map.get(DEFERREDWRITING));
					_isSystemOutWriting = (map.get(SYSTEMOUTPUTWRITING)==null? false : (boolean)map.get(SYSTEMOUTPUTWRITING));
					String loggerTypeString = (String)map.get(LOGGERTYPE);
					// A null or unknown loggerType selects JSON. So a config file without that key
					// gives JSON output, while having no file at all gives string output.
					switch (loggerTypeString == null ? "" : loggerTypeString){
					case "string":
						loggerType = LoggerType.STRINGTYPE;
						break;
					case "json":
						loggerType = LoggerType.JSONTYPE;
						break;
					default:
						loggerType = LoggerType.JSONTYPE;
					}
				}else{
					//	set default "production" logs
					_showSecurityInfos = false;
					isPrettyString= true;
					_isDeferredWriting = true;
					_isSystemOutWriting = false;
					loggerType = LoggerType.STRINGTYPE;
				}
			}
		}
		// loggerType is assigned on every path above, so one of the two cases always runs and _log
		// is not left null.
		switch (loggerType) {
		case JSONTYPE:
			_log = new JSONLoggerWriter(_contextName,_contextNumber,eltId,threadId,_isDeferredWriting,isPrettyString);
			break;
		case STRINGTYPE:
			_log = new StringLoggerWriter(_contextName,_contextNumber,eltId,threadId,_isDeferredWriting);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Returns null when there is no servlet context, when getRealPath cannot map the path to a
	 * disk location, or when the file does not exist. In each of these cases the caller uses the
	 * production defaults.
	 */
	private Map<String, Object> parseJsonFile(ServletContext servletContext) {
		Map<String,Object> result = null;
		if(null != servletContext) {
			String jsonfile = servletContext.getRealPath(LOGGERCONFIGFILE);
			if(null != jsonfile) {
				File logfile = new File(jsonfile);
				if(logfile.exists()) {
					result  = JsonUtil.jsonToMap(logfile);
				}
			}
		}
		return result;
	}

	@Override
	public String getContextName() {
		return _contextName;
	}

	@Override
	public long getContextNumber() {
		return _contextNumber;
	}


	/** {@inheritDoc}
	 */
	@Override
	public void println(String message) {
		println(message, Level.INFO);
	}

	/** {@inheritDoc}
	 */
	@Override
	public void printlnDebug(String message) {
		println(message,Level.DEBUG);
	}
	/** {@inheritDoc}
	 */
	@Override
	public void println(String message, Level level) {
		// With the environment variable set, a null level makes buildMsg add the message without
		// checking enabled levels and without raising the max level.
		if(System.getenv("ODTEnoviaServer") != null) {
			//	this is a cloud deployment: message logged without level
			buildMsg(message,null);
		}else {
			//	this is a standard deployment: have batched logs
			buildMsg(message,level);
		}
		
	}


	/** {@inheritDoc}
	 */
	@Override
	public boolean isDebug() {
		return _log.isDebug();
	}



	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isInfo() {
		return _log.isInfo();
	}
	
	/** {@inheritDoc}
	 */
	@Override
	public String getStringHash(String value) {
		// Returned unchanged only when SHA-256 is unavailable.
		String resultString = DEFAULTHASH;
		// The salt constant is appended before hashing, and equal inputs still give equal results.
		String stringToEncode = value+PPRRestServiceConstantsBase.RANDOMSALT;
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(SHA256);
		} catch (NoSuchAlgorithmException e) {
			println(e.getMessage(), Level.DEBUG);
		}
		if(null != md) {
			byte[] hash = md.digest(stringToEncode.getBytes(StandardCharsets.UTF_8));
			
		    // Each of the 32 digest bytes becomes two uppercase hex digits, giving 64 characters.
		    // For example, byte -85 masks to 171; its high nibble 10 picks 'A' and its low nibble
		    // 11 picks 'B'.
		    char[] hexChars = new char[hash.length * 2];
		    for ( int j = 0; j < hash.length; j++ ) {
		        int v = hash[j] & 0xFF;
		        hexChars[j * 2] = HEX_ARRAY[v >>> 4];
		        hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
		    }
		    resultString = new String(hexChars);
		}
		return resultString;
	}

	/** {@inheritDoc}
	 */
	@Override
	public boolean isSecurityInformationDisplayed(){
		return _showSecurityInfos;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void printCharCodeOnDebug(String prefix, String value) {
		if(isDebug()) {
			println("--"+prefix+"--",Level.DEBUG);
		    for (int i=0; i<value.length(); i++) {
		        char a = value.charAt(i);
		        println("=>"+a+":"+Integer.toString(a)+"\t(\\u"+Integer.toHexString(a).toUpperCase()+")",Level.DEBUG);
		    }        
		}    
	    
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void printMapOnDebugLevel(String prefix,Map<String,Object> map) {
		if(isDebug()) {
			Set<String> keySet =  map.keySet();
			buildMsg(prefix+" size: "+keySet.size(),Level.DEBUG);
			StringBuilder sb = new StringBuilder(prefix+" set: ");
			for(String key : keySet) {
				sb.append(key);
				sb.append(", ");
			}
			// Drops the comma and space after the last key. For keys a and b the line reads
			// "prefix set: a, b", and an empty map leaves "prefix set: ".
			if(keySet.size()>0){
				sb.setLength(sb.length()-2);
			}
			buildMsg(sb.toString(),Level.DEBUG);		
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void printMapOnDebugLevelWithValue(String prefix, Map<String, Object> map) {
		Level level = Level.DEBUG;
		boolean isDebug = isDebug();
		// With the environment variable set, the map is logged with a null level even when debug
		// is disabled.
		if(System.getenv("ODTEnoviaServer") != null) {
			isDebug = true;
			level = null;
		}
		
		if(isDebug && map != null) {
			Set<String> keySet =  map.keySet();
			buildMsg(prefix+" size: "+keySet.size(),level);
			StringBuilder sb = new StringBuilder(prefix+" set: ");
			for(String key : keySet) {
				sb.append(key);
				sb.append("=");
				sb.append(map.get(key));
				sb.append(", ");
			}
			if(keySet.size()>0){
				sb.setLength(sb.length()-2);
			}
			
			buildMsg(sb.toString(),level);		
		}
	}

	/**
	 * Adds the message to the logger when its level is enabled.
	 */
	private void buildMsg(String message,Level level) {
		//	track max log level
		_log.setMaxLogLevel(level);
		// A null level, or a level outside the five cases, is added unconditionally. Otherwise the
		// message is dropped when the writer has that level disabled, even though the max level
		// was already raised above.
		if(null != level) {
			switch(level) {
			case DEBUG:
				if(_log.isDebug()) 
					_log.addMessage(Level.DEBUG, message);
				break;
			case ERROR:
				if(_log.isError())
					_log.addMessage(Level.ERROR, message);
				break;
			case INFO:
				if(_log.isInfo()) {
					_log.addMessage(Level.INFO, message);
				}
				break;
			case TRACE:
				if(_log.isTrace()) {
					_log.addMessage(Level.TRACE, message);
				}
				break;
			case WARN:
				if(_log.isWarn()) {
					_log.addMessage(Level.WARN, message);
				}
				break;
			default:
				_log.addMessage(null, message);
				break;
			}
		}else {
			_log.addMessage(null, message);
		}
		
		//	dont wait until the end
		if(!_isDeferredWriting) {
			// printLog writes the writer's full string value, not only this message.
			printLog();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stop() {
		// Deferred contexts emit their block here. _isActive is cleared only afterwards because
		// printLog checks it, and a second stop does nothing.
		if(_isActive) {		//	just in case..
			if(_isDeferredWriting) {
				//	print whole context
				printLog();
			}
			_isActive = false;
		}
	}

	private void printLog() {
		if(_isActive) {		//	just in case..
			//	log the whole context using its string value
			String logValue = _log.toString();
			// An empty log writes nothing.
			if(logValue != null && ! logValue.isEmpty()) {
				if(_isSystemOutWriting) {
					System.out.println(logValue);
				}else {
					//	log at the max level reached
					switch(_log.getMaxLogLevel()) {
					case DEBUG:
						_log.debug(logValue);
						break;
					case ERROR:
						_log.error(logValue);
						break;
					case INFO:
						_log.info(logValue);
						break;
					case TRACE:
						_log.trace(logValue);
						break;
					case WARN:
						_log.warn(logValue);
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void logTimeReqdForOperation(String operationName, long operationStartTime,long operationEndTime) {
		try {
			// Both times are taken as nanoseconds. For a difference of 125,000,000,000 ns the
			// message reads "2 min, 5000 ms", where 5000 is the milliseconds left after the whole
			// minutes are removed.
			long operationTimeTaken = (operationEndTime-operationStartTime);
			println("	==> Time taken for '"+operationName+"': " +
							String.format("%d min, %d ms", 
							TimeUnit.NANOSECONDS.toMinutes(operationTimeTaken),
							TimeUnit.NANOSECONDS.toMillis(operationTimeTaken) - 
							TimeUnit.MINUTES.toMillis(TimeUnit.NANOSECONDS.toMinutes(operationTimeTaken))
						    ));
		}catch(Exception e) {
			println("	==> Exception in logTimeReqdForOperation "+operationName);
		}
	}
}
