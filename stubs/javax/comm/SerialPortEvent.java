/*
 * Stand-in for javax.comm.SerialPortEvent of the Java Communications API (javax.comm), which no
 * package registry serves. Event types keep the API's numbers; SerialPort fires only
 * DATA_AVAILABLE, CTS and DSR.
 */
package javax.comm;

import java.util.EventObject;

public class SerialPortEvent extends EventObject {
	public static final int DATA_AVAILABLE = 1;
	public static final int CTS = 3;
	public static final int DSR = 4;

	private final int m_iEventType;

	/**
	 * No old and new values here, unlike the API's event, whose constructor takes both and whose
	 * getOldValue and getNewValue return them.
	 */
	public SerialPortEvent(SerialPort srcport, int eventType) {
		super(srcport);
		m_iEventType = eventType;
	}

	public int getEventType() {
		return m_iEventType;
	}
}
