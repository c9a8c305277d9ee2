/*
 * Collects formatted log lines in memory for one logging context and renders them as one block on
 * demand. addMessage formats each message with its level, the date and the elapsed action duration
 * from LoggerAdapter. toString puts a header built from the context fields in front of the
 * collected lines. In deferred mode each line starts on its own indented line and the list is kept
 * across toString calls; otherwise lines are prefixed with an arrow and the list is emptied after
 * each rendering.
 */
package com.lanvebex.restWebServicesBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.ext.XLogger;

public class StringLoggerWriter extends LoggerAdapter implements LoggerInterface {

    private final String BDASHB = " - ";
    private final String ARROWB = "=> ";

    private List<String> _messageList = new ArrayList<String>();

    /**
     * Arguments are passed to LoggerAdapter in its own order, with the context number before the
     * name.
     */
    public StringLoggerWriter(String contextName, long contextNumber, String eltId, long threadId, boolean deferredWriting) {
        super(contextNumber, contextName, eltId, threadId, deferredWriting);
    }

    @Override
    public void addMessage(XLogger.Level level, String message) {
        // For example, a non-deferred INFO message "ok" is stored as "=> info  - <date> -
        // (<duration>) - ok"; a null level drops the level text and its separator.
        StringBuilder sb = new StringBuilder(256);
        long actionDuration = super.getActionDuration();
        String levelStr = null;

        if (null != level) {
            switch (level) {
            case DEBUG:
                levelStr = "debug";
                break;
            case ERROR:
                levelStr = "error";
                break;
            case INFO:
                // The trailing space pads four-letter levels to five characters so they line up
                // with debug, error and trace.
                levelStr = "info ";
                break;
            case TRACE:
                levelStr = "trace";
                break;
            case WARN:
                levelStr = "warn ";
                break;
            default:
                break;
            }
        }

        if (_isDeferredWriting) {
            sb.append(System.lineSeparator());
            sb.append("        ");
        } else {
            sb.append(ARROWB);
        }
        if (null != level) {
            sb.append(levelStr);
            sb.append(BDASHB);
        }
        sb.append(getDate());
        sb.append(BDASHB);
        sb.append("(");
        sb.append(super.getHrDuration(actionDuration));
        sb.append(")");
        sb.append(BDASHB);
        sb.append(message);
        _messageList.add(sb.toString());
    }

    private void appendValueToString(StringBuilder sb, String str) {
        sb.append(str);
        sb.append(BDASHB);
    }

    public String toString() {

        String str = null;
        long totalDuration = getTotalDuration();

        StringBuilder sb = new StringBuilder(4096);

        // With no messages, toString returns null rather than an empty string.
        if (_messageList.size() > 0) {
            sb.append(System.lineSeparator());
            sb.append("    ");
            sb.append(_contextNumber);
            sb.append("---");

            if (null != _tenantId && !_tenantId.isEmpty()) {
                appendValueToString(sb, _tenantId);
            }

            appendValueToString(sb, _event);
            appendValueToString(sb, _hr_timestamp);
            appendValueToString(sb, this.getHrDuration(totalDuration));
            if (null != _eltId) {
                appendValueToString(sb, _eltId);
            }
            // A value of -1 marks an unknown thread id, which is then left out of the header.
            if (-1 != _threadId) {
                sb.append(_threadId);
                sb.append(BDASHB);
            }

            Iterator<String> iter = _messageList.iterator();
            while (iter.hasNext()) {
                sb.append(iter.next());
            }
            str = sb.toString();
            // Non-deferred mode clears the list so the next call returns only messages added
            // since; deferred mode keeps them, so each call repeats everything collected.
            if (false == _isDeferredWriting) {
                _messageList.clear();
            }
        }
        return str;
    }
}
