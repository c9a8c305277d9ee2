package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.List;

/**
 * @class NotifMessagesInput
 *
 * 	The Class NotifMessagesInput.
 *  Holds the Nls keys and languages for notification messages.
 */
public class NotifMessagesInput {
	
	/**
	 * The two lists are independent. Nothing here makes their lengths match or pairs their
	 * entries.
	 */
	public List<String> nlsKeys;
	public List<String> languages;

	/**
	 *
	 * @param nlsKeys
	 * @param languages
	 */
	public NotifMessagesInput(List<String> nlsKeys, List<String> languages) {
		super();
		this.nlsKeys = nlsKeys;
		this.languages = languages;
	}

	
//	Default constructor
	public NotifMessagesInput() {
		//intentionally left empty
	}

	
}
