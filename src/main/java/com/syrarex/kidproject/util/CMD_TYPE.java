package com.syrarex.kidproject.util;

/**
 * The command the live map last sent to the watch, which decides how its answer is stored.
 */
public enum CMD_TYPE {
	IDLE, NORMAL_LOC, EMERGENCY_LOC, RECORD
}
