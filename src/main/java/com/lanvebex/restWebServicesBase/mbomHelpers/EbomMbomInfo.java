/*
 * Links an EBOM occurrence path and reference PID to an MBOM reference PID.
 */
package com.lanvebex.restWebServicesBase.mbomHelpers;

public record EbomMbomInfo(String ebomOccPathStr, String ebomRefPID,
		String mbomRefPID)
{
}
