/*
 * Plain pair of an identifier and its display title, with a static factory.
 */
package com.lanvebex.restWebServicesBase.mbomHelpers;

public record IdAndTitle(String id, String title) {

	public static IdAndTitle of(String id, String title){
		return new IdAndTitle(id, title);
	}
}
