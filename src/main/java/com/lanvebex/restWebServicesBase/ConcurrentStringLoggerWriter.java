/*
 * Buffers log entries as indented text lines and renders them under one header per flush.
 * addMessage formats each entry and puts it on a blocking queue, so any thread can add while
 * another thread drains. toString empties the queue and puts a header in front, built from the
 * context number, the tenant id held in an atomic reference, the event and the adapter's hour
 * timestamp. Level checks and output calls go straight to the adapter.
 */
package com.lanvebex.restWebServicesBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.ext.XLogger.Level;

public class ConcurrentStringLoggerWriter implements ConcurrentLoggerInterface {

	/**
	 * Separator between fields in both entry and header lines.
	 */
	private static final String BDASHB = " - ";

	private final AtomicReference<String> tenantIdRef = new AtomicReference<>();
	private final BlockingQueue<String> messageQueue = new LinkedBlockingQueue<>();

	private final long contextNumber;
	private final String event;
	private final DefaultConcurrentLoggerAdapter loggerAdapter;

	public ConcurrentStringLoggerWriter(String event, long contextNumber) {
		this.event = event;
		this.contextNumber = contextNumber;
		loggerAdapter = new DefaultConcurrentLoggerAdapter();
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
		StringBuilder sb = new StringBuilder(256);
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

		// Each entry starts on a new line indented eight spaces, below the four-space header, e.g.
		// newline, eight spaces, then "info - <date> - (<duration>) - main - hello".
		sb.append(System.lineSeparator());
		sb.append("        ");
		// With a null level, the level and its separator are omitted, so the entry begins with the
		// date.
		if (level != null) {
			sb.append(levelName);
			sb.append(BDASHB);
		}
		sb.append(getDate());
		sb.append(BDASHB);
		// The duration is wrapped in parentheses and, unlike in the JSON writer, is not trimmed.
		sb.append("(").append(getHrDuration(actionDuration)).append(")");
		sb.append(BDASHB);
		if (threadName != null && !threadName.isBlank()) {
			sb.append(threadName);
			sb.append(BDASHB);
		}
		sb.append(message);

		String outMsg = sb.toString();
		messageQueue.add(outMsg);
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

	private void appendValueToString(final StringBuilder sb, final String value) {
		sb.append(value);
		sb.append(BDASHB);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(4096);
		List<String> msgList = new ArrayList<>();
		// drainTo removes the messages, so each is printed once and a call with nothing queued
		// returns null.
		int nbMessages = messageQueue.drainTo(msgList);

		String outMsg = null;
		if (nbMessages > 0) {
			sb.append(System.lineSeparator());
			sb.append("    ");
			sb.append(contextNumber);
			sb.append("---");
			final String tenantId = tenantIdRef.get();
			// The header reads e.g. "42---tenantA - event - <hour timestamp>", with the tenant
			// part skipped when null or empty; entries follow directly because each begins with
			// its own line break.
			if (null != tenantId && !tenantId.isEmpty()) {
				appendValueToString(sb, tenantId);
			}
			appendValueToString(sb, event);
			sb.append(loggerAdapter.getHourTimeStamp());

			for (String message : msgList) {
				sb.append(message);
			}

			outMsg = sb.toString();
		}
		return outMsg;
	}

}
