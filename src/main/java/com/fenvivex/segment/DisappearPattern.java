/*
 * Five named disappear modes; MainDiscoverySegment passes DESTROYABLE to BaseSegment.
 */
package com.fenvivex.segment;

public enum DisappearPattern {

	INHERENT,

	HIDEABLE,

	STASHABLE,

	DETACHABLE,

	DESTROYABLE
}
