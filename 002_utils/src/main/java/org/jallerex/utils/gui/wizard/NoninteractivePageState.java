package org.jallerex.utils.gui.wizard;

/**
 * State of a NoninteractivePage: its work is running, has succeeded or has failed.
 */
public enum NoninteractivePageState
{
	WORKING, SUCCESS, FAILURE
}
