/*
 * Buffers log entries as JSON objects and renders them as one JSON document per flush. addMessage
 * builds each entry from a nanosecond timestamp, the adapter's formatted date and duration, the
 * level, an optional thread name and the text. It puts the entry on a blocking queue, so producers
 * on any thread can add while another thread flushes. toString drains the queue and wraps the
 * drained entries in an envelope with the context number, the event, adapter timestamps and the
 * tenant id held in an atomic reference. Level checks and the debug/info/warn/error/trace output
 * calls are all delegated to the adapter.
 */
package com.lanvebex.restWebServicesBase;

import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.ext.XLogger.Level;

public class ConcurrentJSONLoggerWriter implements ConcurrentLoggerInterface {

	/**
	 * Field names of the emitted JSON, shared by the envelope and by each entry.
	 */
	private static final String ID = "id";
	private static final String TENANTID = "tenant-id";
	private static final String EVENT = "event";
	private static final String TIMESTAMP = "timestamp";
	private static final String HR_TIMESTAMP = "hr_timestamp";
	private static final String DURATION = "duration";
	private static final String HR_DURATION = "hr_duration";
	private static final String LEVEL = "level";
	private static final String THREAD_NAME = "threadName";
	private static final String MESSAGE = "message";
	private static final String MESSAGES = "messages";

	private final AtomicReference<String> tenantIdRef = new AtomicReference<>();
	/**
	 * Holds built entries until toString drains them, so each entry is emitted at most once.
	 */
	private final BlockingQueue<JsonValue> messageQueue = new LinkedBlockingQueue<>();

	private final long contextNumber;
	private final String event;
	private final boolean isPrettyString;
	private final DefaultConcurrentLoggerAdapter loggerAdapter;
	private final JsonBuilderFactory jsonBuilderFactory;

	public ConcurrentJSONLoggerWriter(String event, long contextNumber, boolean isPrettyString) {
		this.event = event;
		this.contextNumber = contextNumber;
		this.isPrettyString = isPrettyString;
		loggerAdapter = new DefaultConcurrentLoggerAdapter();
		jsonBuilderFactory = JsonUtil.getJsonBuilderFactory();
	}

	private String getDate() {
		return loggerAdapter.getDate();
	}

	private long getActionDuration() {
		return loggerAdapter.getActionDuration();
	}

	private String getHrDuration(long duration) {
		return loggerAdapter.getHrDuration(duration);
	}

	@Override
	public void addMessage(Level level, String message) {
		addMessage(level, message, Thread.currentThread().getName());
	}

	@Override
	public void addMessage(Level level, String message, String threadName) {
		// The duration is read once and used for both the numeric and the human-readable field, so
		// the two always agree.
		long actionDuration = getActionDuration();

		String levelName = (level != null)
			? switch (level) {
				case DEBUG -> "debug";
				case ERROR -> "error";
				case INFO -> "info";
				case TRACE -> "trace";
				case WARN -> "warn";
			}
			: null;

		// System.nanoTime has no fixed origin, so TIMESTAMP only orders entries and measures gaps;
		// HR_TIMESTAMP carries the readable date.
		JsonObjectBuilder messageBuilder = jsonBuilderFactory.createObjectBuilder()
			.add(TIMESTAMP, System.nanoTime())
			.add(HR_TIMESTAMP, getDate())
			.add(DURATION, actionDuration)
			.add(HR_DURATION, getHrDuration(actionDuration).trim());

		if (levelName != null) {
			messageBuilder.add(LEVEL, levelName);
		} else {
			// A null level is written as an explicit JSON null instead of dropping the key, so
			// every entry has a level field.
			messageBuilder.add(LEVEL, JsonValue.NULL);
		}

		// Null or blank thread names leave the key out entirely.
		if (threadName != null && !threadName.isBlank()) {
			messageBuilder.add(THREAD_NAME, threadName);
		}

		messageBuilder.add(MESSAGE, message);

		JsonObject messageObject = messageBuilder.build();
		messageQueue.add(messageObject);
	}

	@Override
	public void setMaxLogLevel(Level level) {
		loggerAdapter.setMaxLogLevel(level);
	}

	@Override
	public Level getMaxLogLevel() {
		return loggerAdapter.getMaxLogLevel();
	}

	@Override
	public void setTenantId(String tenantId) {
		this.tenantIdRef.set(tenantId);
	}

	@Override
	public boolean isDebug() {
		return loggerAdapter.isDebug();
	}

	@Override
	public boolean isError() {
		return loggerAdapter.isError();
	}

	@Override
	public boolean isInfo() {
		return loggerAdapter.isInfo();
	}

	@Override
	public boolean isTrace() {
		return loggerAdapter.isTrace();
	}

	@Override
	public boolean isWarn() {
		return loggerAdapter.isWarn();
	}

	@Override
	public void debug(String message) {
		loggerAdapter.debug(message);
	}

	@Override
	public void error(String message) {
		loggerAdapter.error(message);
	}

	@Override
	public void info(String message) {
		loggerAdapter.info(message);
	}

	@Override
	public void trace(String message) {
		loggerAdapter.trace(message);
	}

	@Override
	public void warn(String message) {
		loggerAdapter.warn(message);
	}

	@Override
	public String toString() {
		List<JsonValue> messages = new ArrayList<>();
		// drainTo empties the queue, so a second toString with no new messages in between returns
		// null.
		int nbMessages = messageQueue.drainTo(messages);

		String returnString = null;
		if (nbMessages > 0) {
			JsonObjectBuilder jsonBuilder = jsonBuilderFactory.createObjectBuilder();
			jsonBuilder.add(ID, contextNumber);
			jsonBuilder.add(EVENT, event);

			jsonBuilder.add(TIMESTAMP, loggerAdapter.getTimeStamp());
			jsonBuilder.add(HR_TIMESTAMP, loggerAdapter.getHourTimeStamp());
			final String tenantId = tenantIdRef.get();
			// The tenant id appears only when it is non-null and non-empty.
			if (null != tenantId && !tenantId.isEmpty()) {
				jsonBuilder.add(TENANTID, tenantId);
			}

			JsonArrayBuilder arrayBuilder = jsonBuilderFactory.createArrayBuilder();
			for (JsonValue message : messages) {
				arrayBuilder.add(message);
			}

			jsonBuilder.add(MESSAGES, arrayBuilder.build());

			JsonObject json = jsonBuilder.build();

			// Whether output is pretty or compact is fixed at construction.
			if (isPrettyString) {
				returnString = JsonUtil.prettyString(json);
			} else {
				returnString = json.toString();
			}
		}
		return returnString;
	}

}
