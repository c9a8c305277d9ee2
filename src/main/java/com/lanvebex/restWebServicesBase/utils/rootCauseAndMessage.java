/*
 * Pairs a Throwable with a message string; both getters return them exactly as stored.
 */
package com.lanvebex.restWebServicesBase.utils;

public class rootCauseAndMessage {
	private Throwable _root;
	private final String _msg;
	
	public rootCauseAndMessage(Throwable root, String msg) {
		_root = root;
		_msg = msg;
	}
	
	public Throwable getRootCause(){
		return _root;
	}
	public String getMessage(){
		return _msg;
	}
}
