package com.lanvebex.restWebServicesBase.dto;

/**
 * DTO of any variable set in the admin preferences.
 * <p>
 * These flags are used during the process of generating MBOM and Refs of that BOM.
 * These flags are defaulted to certain values if initialized with client.
 *
 */

public class ServerPreferencesDTO {

	/**
	 * Send the desired symbolic name of the new type to create.<br>Except in test, this flag must be set to either Mfg Item or Library Mfg Item.
	 */
	public String newMfgItemType;

	/**
	 * While taking into consideration productOccurence : <br/>
	 * {@code "Yes"}: Create instances under Representations that match select parentPrdOccPath.<p>
	 * {@code "Anywhere"}: Create instances under Representations that match ANY occurrence of the parentPrdOccPath (under other parents or representations).<p>
	 * {@code "No"}: No checks, Create instances under Representations without taking into consideration Product Structure.
	 */
	public String allowSingleItem;

	/**
	 * This is a plain boolean, so it reads false unless set. Unlike the String flags above, which
	 * stay null, it has no separate unset state.
	 */
	public boolean isTakeIntoAccountRow;

	/**
	 * Copy EIN Attributes value from productRef or partRef to manufacturing references.
	 */
	public boolean isCopyEINFromProduct;
}
