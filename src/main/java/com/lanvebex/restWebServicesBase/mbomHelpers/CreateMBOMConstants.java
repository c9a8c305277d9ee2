/*
 * String constants for MBOM creation: a virtual ID prefix key and the default type names for leaf
 * and assembly items.
 */
package com.lanvebex.restWebServicesBase.mbomHelpers;

public class CreateMBOMConstants {
	public static final String VirtualIDPrefix = "VirtualIDPrefix";
	public static final String leafDefaultType="DELAsmAssemblyModelDisciplines/Provide";
	public static final String assemblyDefaultType="DELAsmAssemblyModelDisciplines/CreateAssembly";	
}
