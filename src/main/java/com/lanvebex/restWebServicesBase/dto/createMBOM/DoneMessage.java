/*
 * Pairs a server response ID with a status string; the empty constructor leaves 0 and null.
 */
package com.lanvebex.restWebServicesBase.dto.createMBOM;

public class DoneMessage {
	public long serverResponseId;
	public String status;
	
	public DoneMessage(long serverResponseId, String status) {
		this.serverResponseId = serverResponseId;
		this.status = status;
	}
	
	public DoneMessage() {}
}
