/*
 * Stand-in for the org.simple.eventbus library, which no registry serves: the thread a
 * subscriber receives events on.
 */
package org.simple.eventbus;

public enum ThreadMode {
	/** The main thread. */
	MAIN
}
