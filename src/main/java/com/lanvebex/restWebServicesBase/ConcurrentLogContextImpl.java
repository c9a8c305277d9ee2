package com.lanvebex.restWebServicesBase;

import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.utils.PPRRestServiceConstantsBase;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.ext.XLogger.Level;

/** Conveys the Web Service operating environment and it's arguments, exposes utility Logging methods and related.
 */
public class ConcurrentLogContextImpl implements LogContext {

	private static final String SHOWSESSIONINFOS = "showSessionInfos";
	private static final String SHOWPRETTYSTRING = "showPrettyString";
	private static final String SYSTEMOUTWRITING = "systemOutWriting";
	private static final String LOGGERTYPE = "loggerType";
	
	/**
	 * Resolved through ServletContext.getRealPath. When that gives no path, or the file does not
	 * exist, the built-in defaults apply.
	 */
	private static final String LOGGERCONFIGFILE = "WEB-INF/classes/DEL_MGA_MFN_WebServicesProperties.json";

	private record LogOptions(boolean showSecurityInfos, boolean isPrettyString, boolean isSystemOutWriting, LoggerType logType) {}

	private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

	private static final String SHA256 = "SHA-256";
	private static final String DEFAULTHASH = "XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX";

	@Override
	public long getContextNumber() {
		return contextNumber;
	}

	/**
	 * One worker thread writes output blocks one at a time, in submission order. After stop(), new
	 * tasks are rejected and caught in printLog.
	 */
	private final ExecutorService execService = Executors.newSingleThreadExecutor();


	/** Context Name used for this specific call */
	private final String contextName;

	/** Number used as an identifier for the context */
	private final long contextNumber;

	/** Instance of {@link LoggerInterface} */
	private final ConcurrentLoggerInterface log;

	/** Security information is displayed in the Log output if set to true
	 */
	private final boolean showSecurityInfos;

	/** Whether the JSON log output is pretty-printed */
	private final boolean isPrettyString;

	private final boolean isSystemOutWriting;

	/** Constructor
	 * @param request         -  The incoming request, used to locate the log configuration file
	 * @param contextName     -  Unique Name to identify the given Web Service call
	 * @param contextNumber   -  Sequential Number to identify the given Web Service call
	 *
	 */
	public ConcurrentLogContextImpl(HttpServletRequest request, String contextName, long contextNumber) {
		this.contextName = contextName;
		this.contextNumber = contextNumber;

		LogOptions logOptions = buildLogOptions(request);
		this.showSecurityInfos = logOptions.showSecurityInfos();
		this.isPrettyString = logOptions.isPrettyString();
		this.isSystemOutWriting = logOptions.isSystemOutWriting();

		LoggerType loggerType = logOptions.logType();

		// Exhaustive over LoggerType, so adding a constant forces a new case here.
		log = switch (loggerType) {
			case JSONTYPE -> new ConcurrentJSONLoggerWriter(this.contextName, this.contextNumber, this.isPrettyString);
			case STRINGTYPE -> new ConcurrentStringLoggerWriter(this.contextName, this.contextNumber);
		};
	}

	private LogOptions buildLogOptions(HttpServletRequest request) {
		boolean showSecurityInfos;
		boolean isPrettyString;
		boolean isSystemOutWriting;
		LoggerType logType;
		// The mere presence of this environment variable, whatever its value, overrides the config
		// file. It selects the string logger with security infos and stdout writing on.
		if (System.getenv("ODTEnoviaServer") != null) {
			showSecurityInfos = true;
			isPrettyString = true;
			isSystemOutWriting = true;
			logType = LoggerType.STRINGTYPE;

		} else if (request == null) {
			showSecurityInfos = false;
			isPrettyString = true;
			isSystemOutWriting = false;
			logType = LoggerType.STRINGTYPE;

		} else {
			Map<String, Object> confMap = parseJsonFile(request.getServletContext());
			if (confMap != null) {
				// A present value that is not a Boolean fails the cast with ClassCastException and
				// aborts construction.
				showSecurityInfos = JavaUtils.getFromMap(SHOWSESSIONINFOS, confMap)
					.map(Boolean.class::cast)
					.orElse(false);
				isPrettyString = JavaUtils.getFromMap(SHOWPRETTYSTRING, confMap)
					.map(Boolean.class::cast)
					.orElse(true);
				isSystemOutWriting = JavaUtils.getFromMap(SYSTEMOUTWRITING, confMap)
					.map(Boolean.class::cast)
					.orElse(false);
				// When the file exists, loggerType is required. An empty lookup makes orElseThrow
				// throw NoSuchElementException. Any value other than "string" selects JSON.
				logType = switch (JavaUtils.getFromMap(LOGGERTYPE, confMap).map(String.class::cast).orElseThrow()) {
					case "string" -> LoggerType.STRINGTYPE;
					case "json" -> LoggerType.JSONTYPE;
					default -> LoggerType.JSONTYPE;
				};
			} else {
				showSecurityInfos = false;
				isPrettyString = true;
				isSystemOutWriting = false;
				logType = LoggerType.STRINGTYPE;
			}

		}
		return new LogOptions(showSecurityInfos, isPrettyString, isSystemOutWriting, logType);
	}

	/** Parse the Json Config file to get the Log and formating configuration
	 * @param servletContext Specifies the Servlet Context used to resolve the config file path
	 * @return The map of properties retrieved from the config file, or null if it is not found
	 *
	 */
	private Map<String, Object> parseJsonFile(final ServletContext servletContext) {
		Map<String, Object> confMap = null;
		if (null != servletContext && null != servletContext.getRealPath(LOGGERCONFIGFILE)) {
			File configJsonFile = new File(servletContext.getRealPath(LOGGERCONFIGFILE));
			if (configJsonFile.exists()) {
				confMap = JsonUtil.jsonToMap(configJsonFile);
			}
		}
		return confMap;
	}

	@Override
	public void setTenantId(final String tenantId) {
		this.log.setTenantId(tenantId);
	}

	/** Method used to print a message in the Log
	 * @param msg String
	 */
	@Override
	public void println(final String msg) {
		this.println(msg, Level.INFO);
	}

	/** Method used to print a message in the Log
	 * (at Debug Level)
	 * @param msg String
	 */
	@Override
	public void printlnDebug(final String msg) {
		this.println(msg, Level.DEBUG);
	}

	/**
	 * The drain and the write run on the executor thread, so the caller only enqueues. Each task
	 * prints everything queued so far. A later task may find the queue already emptied and then
	 * writes nothing.
	 */
	private void printLog() {
		try {
			execService.execute(() -> {
				String toString = log.toString();
				if (toString != null && !toString.isEmpty()) {
					if (isSystemOutWriting) {
						System.out.println(toString);
					}
					// The block is written at the writer's max level as read when the task runs,
					// not when it was queued.
					switch (log.getMaxLogLevel()) {
						case DEBUG: log.debug(toString); break;
						case ERROR: log.error(toString); break;
						case INFO: log.info(toString); break;
						case TRACE:	log.trace(toString); break;
						case WARN: log.warn(toString); break;
					}
				}
			});
		} catch (RejectedExecutionException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The max level is set to this message's level before filtering. The most recent message
	 * therefore decides the level for the whole drained block. Every call schedules a flush.
	 */
	private void buildMsg(final String msg, final Level logLvl, final String threadName) {
		this.log.setMaxLogLevel(logLvl);
		if (logLvl != null) {
			switch (logLvl) {
				// A message is queued only if its level is enabled in the adapter. A null level
				// below bypasses the check.
				case DEBUG: if (log.isDebug()) log.addMessage(Level.DEBUG, msg, threadName);
							break;
				case ERROR: if (log.isError()) log.addMessage(Level.ERROR, msg, threadName);
							break;
				case INFO : if(log.isInfo())   log.addMessage(Level.INFO, msg, threadName);
							break;
				case TRACE:	if (log.isTrace()) log.addMessage(Level.TRACE, msg, threadName);
							break;
				case WARN : if (log.isWarn())  log.addMessage(Level.WARN, msg, threadName);
							break;
			}
		} else {
			log.addMessage(null, msg, threadName);
		}
		printLog();
	}

	/** Method used to print a message in the Log
	 * @param msg String
	 * @param logLvl Level
	 *
	 */
	@Override
	public void println(final String msg, final Level logLvl) {
		final String threadName = Thread.currentThread().getName();
		// Under this environment variable the level is dropped to null, so every message is queued
		// whatever the configured levels.
		if (System.getenv("ODTEnoviaServer") != null) {
			buildMsg(msg, null, threadName);
		} else {
			buildMsg(msg, logLvl, threadName);
		}
	}

	/** Method used to print a message followed b ythe Number of element
	 * in the given Map
	 * @param msg String
	 * @param input Map<String, Object> on which the number of element and the related infos shall be logged
	 *
	 */
	@Override
	public void printMapOnDebugLevel(final String msg, final Map<String, Object> input) {
		// input must not be null. It logs two messages, e.g. msg "params" with keys a, b gives
		// "params size: 2" and "params set: a, b".
		if (this.isDebug()) {
			final String threadName = Thread.currentThread().getName();
			Set<String> keys = input.keySet();
			buildMsg(msg + " size: " + keys.size(), Level.DEBUG, threadName);
			buildMsg(keys.stream().collect(Collectors.joining(", ", msg + " set: ", "")), Level.DEBUG, threadName);
		}
	}

	/** Method used to print a message followed b ythe Number of element
	 * in the given Map
	 * @param msg String
	 * @param input Map<String, Object> on which the number of element and the related infos shall be logged
	 *
	 */
	@Override
	public void printMapOnDebugLevelWithValue(final String msg, final Map<String, Object> input) {
		// The environment variable forces output even when debug is off, using a null level. A
		// null input logs nothing.
		boolean toDebug = this.isDebug();
		Level level = Level.DEBUG;
		if (System.getenv("ODTEnoviaServer") != null) {
			toDebug = true;
			level = null;
			
		}
		if( toDebug && input != null) {
			final String threadName = Thread.currentThread().getName();
			buildMsg(msg + " size: " + input.size(), level, threadName);
			buildMsg(input.entrySet().stream()
							.map(entry -> entry.getKey() + "=" + entry.getValue()).collect(Collectors.joining(", ", msg + " set: ", "")), 
					level,
					threadName);
		}
	}

	@Override
	public boolean isDebug() {
		return this.log.isDebug();
	}
	@Override
	public boolean isInfo() {
		return this.log.isInfo();
	}

	@Override
	public boolean isSecurityInformationDisplayed() {
		return this.showSecurityInfos;
	}

	/** Custom Hash value generator
	 * @param rawValue
	 * 		The value for which the Hash shall be created
	 * @return
	 * 		The resulting Hash
	 */
	@Override
	public String getStringHash(final String rawValue) {
		// The same input always yields the same hash, since the salt is a constant.
		final String saltedValue = rawValue + PPRRestServiceConstantsBase.RANDOMSALT;
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance(SHA256);
		} catch (NoSuchAlgorithmException ex) {
			this.println(ex.getMessage(), Level.DEBUG);
		}

		// If SHA-256 is unavailable, every input returns this same placeholder.
		String hash = DEFAULTHASH;
		if (null != digest) {
			byte[] bytes = digest.digest(saltedValue.getBytes(StandardCharsets.UTF_8));

			// Convert the digest bytes to an upper-case hex string
			char[] hexChars = new char[bytes.length * 2];
			for (int j = 0; j < bytes.length; j++) {
				// Masking undoes sign extension, so bytes 0x80 and above index 8 to F instead of
				// going negative.
				int v = bytes[j] & 0xFF;
				hexChars[j * 2] = HEX_ARRAY[v >>> 4];
				hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
			}
			hash = new String(hexChars);
		}

		return hash;
	}

	/** Get the Context Name of this instance */
	@Override
	public String getContextName() {
		return this.contextName;
	}

	@Override
	public void printCharCodeOnDebug(final String message, final String expression) {
		if(this.isDebug()) {
			println( "--"+ message +"--", Level.DEBUG);
			char cc ;
			for (int index = 0; index < expression.length(); index++) {
				cc = expression.charAt(index);
				println("=>" + cc + ":" + Integer.toString(cc) + "\t(\\u" + Integer.toHexString(cc).toUpperCase() + ")", Level.DEBUG);

			}

		}
	}

	/** record the elapsed time between two (consecutive) steps
	 * @param operationName
	 * @param startTime
	 * @param endTime
	 */
	@Override
	public void logTimeReqdForOperation(final String operationName,final long startTime , final long endTime){
		try{
			// Inputs are nanoseconds. 125_000_000_000 ns gives 2 min, and 125000 ms minus 120000
			// ms leaves 5000 ms, printed as "2 min, 5000 ms".
			long elapsedTime = endTime - startTime;
			println("\t==> Time taken for '" + operationName + "': " + String.format("%d min, %d ms",
					TimeUnit.NANOSECONDS.toMinutes(elapsedTime),
					TimeUnit.NANOSECONDS.toMillis(elapsedTime) - TimeUnit.MINUTES.toMillis(TimeUnit.NANOSECONDS.toMinutes(elapsedTime))));
		}catch(Exception ex)  {
			println("\t==> Exception in logTimeReqdForOperation " + operationName);
		}
	}

	/**
	 * Already queued flushes still run. Later messages are queued, but their flush is rejected.
	 */
	@Override
	public void stop() {
		execService.shutdown();
	}
}
