/*
 * Immutable bundle of MBOM creation preferences: mode, scope, item prefix, aggregation flag and
 * configuration filter.
 */
package com.lanvebex.restWebServicesBase.mbomHelpers;

public record CreateMBOMPrefs(CreateMBOMEnums.CreateMode createMode, CreateMBOMEnums.ScopeCreation scopeCreation,
		String mfgItemPrefix, boolean bOneDelmiaAggregationMode,
		String engConfigFilter )
{
}
