/*
 * Base for the comm events: it keeps its own source reference, which setSource can replace, and
 * numbers each instance from one counter shared by every subclass.
 */
package jp.co.calvanor.jpos152.comm.events;

import java.util.EventObject;

public abstract class CommControlEvent extends EventObject {
	protected Object 	source;
	protected long		sequenceNumber;

	private static long globalSequenceNumber = 0;

	public CommControlEvent(Object arg) {
		super(arg);

		source = arg;
		updateSequenceNumber();
	}

	public Object getSource() {
		return source;
	}

	/**
	 * Synchronized on the class, so numbers are unique across threads, and the first one is 1.
	 */
	public static final synchronized long incrSequenceNumber() {
		globalSequenceNumber++;
		return globalSequenceNumber;
	}

	public void setSource(Object arg) {
		source = arg;
	}

	public final synchronized void updateSequenceNumber() {
		sequenceNumber = incrSequenceNumber();
	}
}
