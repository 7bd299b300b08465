/*
 * Holds the build types a preferences dialog can act on.
 */
package com.raltetor.svassist.common;

public class EcCommonConstants {

	public enum BuildType {
		NO_ACTION, FULL_RELOAD, BUILD_WITH_XTEXT
	}
}
