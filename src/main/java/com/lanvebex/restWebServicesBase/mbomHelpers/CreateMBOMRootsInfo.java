/*
 * Pairs the product root with its manufacturing item root, each given as an ID and title.
 */
package com.lanvebex.restWebServicesBase.mbomHelpers;

public record CreateMBOMRootsInfo(IdAndTitle product, IdAndTitle mfgItem)
{
}
