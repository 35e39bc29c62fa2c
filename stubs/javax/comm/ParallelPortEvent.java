/*
 * Stand-in for javax.comm.ParallelPortEvent of the Java Communications API (javax.comm), which no
 * package registry serves. Event types keep the API's numbers; ParallelPort fires only
 * PAR_EV_BUFFER.
 */
package javax.comm;

import java.util.EventObject;

public class ParallelPortEvent extends EventObject {
	public static final int PAR_EV_ERROR = 1;
	public static final int PAR_EV_BUFFER = 2;

	private final int m_iEventType;

	/**
	 * No old and new values here, unlike the API's event, whose constructor takes both and whose
	 * getOldValue and getNewValue return them.
	 */
	public ParallelPortEvent(ParallelPort srcport, int eventType) {
		super(srcport);
		m_iEventType = eventType;
	}

	public int getEventType() {
		return m_iEventType;
	}
}
