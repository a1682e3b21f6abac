/*
 * Four image orientations, in quarter-turn steps from NORMAL to ROTATION_270.
 */
package com.lorsanex.xana.model.imagefilter;

public enum Rotation {
	NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;
}
