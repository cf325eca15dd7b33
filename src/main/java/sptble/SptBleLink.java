/*
 * Adds nothing to Logger; messages pass through its level filter unchanged.
 */
package sptble;

import logging.Logger;

/**
 * The BLE link's own log, under the same tag the send queue logs with.
 */
public class SptBleLink extends Logger {

	public SptBleLink(String tag) {
		super(tag);
	}
}
