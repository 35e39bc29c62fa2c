/*
 * Sends events for one EnetComm to the listener vectors held on that object and updates its power
 * and online flags. fireEvent switches on an event id. Data events go to data listeners, line
 * events go to line listeners and record the online state, and power events report only changes,
 * count power-on events and release the read thread. Listeners are called synchronously on the
 * caller's thread, in vector order.
 */
package jp.co.calvanor.jpos152.comm;

import java.util.Enumeration;

import jp.co.calvanor.jpos152.comm.events.DataUpdateEvent;
import jp.co.calvanor.jpos152.comm.events.DataUpdateListener;
import jp.co.calvanor.jpos152.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;

//////////////////////////////////////////////////////////////////////
//
// Ethernet Event method.
//
//////////////////////////////////////////////////////////////////////
class EnetEvent implements EnetConst {
	/*--------------------------------
	 * private field
	 *--------------------------------*/
	private EnetComm m_objEnetComm = null;
	
	// Event IDs
	private final int DATA_AVAILABLE = 1;
	private final int OUTPUT_BUFFER_EMPTY = 2;
	private final int LINE_STATUS = 3;
	private final int POWER_STATUS = 4;
	
	//*------------------------------------------------------
	// public method
	//*------------------------------------------------------*/
	//*****************************************************
	// Constructor
	//*****************************************************
	public EnetEvent(EnetComm objEnetComm) {
		m_objEnetComm = objEnetComm;
	}
	
	//*****************************************************
	// Event
	//*****************************************************
	//------------------------------
	// Name : void fireEvent(int iEventId, boolean bOnLine, byte[] aReadStatus)
	// Description :
	//	Dispatches an Ethernet event to the registered listeners
	//------------------------------
	public void fireEvent(int iEventId, boolean bOnLine, byte[] aReadStatus) {
		Enumeration evntListeners;
		switch (iEventId) {
		case DATA_AVAILABLE:
			// Incoming data is dropped without notice while the device is flagged as powered off.
			if (m_objEnetComm.m_bPowerOn == false) {
				break;
			}
			if ((((Comm)m_objEnetComm).m_vDataUpdateListener != null) &&
				(!(((Comm)m_objEnetComm).m_vDataUpdateListener.isEmpty())) )  {
				byte[] bAvailStat = aReadStatus;
				evntListeners = ((Comm)m_objEnetComm).m_vDataUpdateListener.elements();
	
				// A single event object, carrying the comm's lock object, is passed to every data
				// listener in turn.
				DataUpdateEvent prgEvent = new DataUpdateEvent(this, bAvailStat, ((Comm)m_objEnetComm).m_lockObject);
				while (evntListeners.hasMoreElements()) {
					((DataUpdateListener)evntListeners.nextElement()).dataUpdateAvailable(prgEvent);
				}
			}
			break;
		case LINE_STATUS:
			// Listeners are notified only while the power is on
			if ((m_objEnetComm.m_bPowerOn) &&
				(m_objEnetComm.m_vLineStatusListener != null) &&
				(!(m_objEnetComm.m_vLineStatusListener.isEmpty())) )  {
				evntListeners = m_objEnetComm.m_vLineStatusListener.elements();
	
				// The status value comes from m_iASB on the comm's UDP port.
				LineStatusEvent evnt = new LineStatusEvent(this, ENETLINE, bOnLine, m_objEnetComm.m_udpPort.m_iASB);
				while (evntListeners.hasMoreElements()) {
					((LineStatusListener)evntListeners.nextElement()).lineStatusAvailable(evnt);
				}
			}
			
			// The online flag is updated even when power is off or no listener is registered.
			m_objEnetComm.m_bOnLine = bOnLine;
			
			break;
		case POWER_STATUS:
			// Only a change of the power state is reported
			if (m_objEnetComm.m_bPowerOn == bOnLine) {
				break;
			}
			
			// The flag is set before notifying, so listeners that read it see the new state.
			m_objEnetComm.m_bPowerOn = bOnLine;
			
			// 1: power on, 0: power off
			int iPowerStat = 0;
			if (bOnLine == true) {
				iPowerStat = 1;
			}
			if (m_objEnetComm.m_vPowerStatusListener != null) {
				if (!(m_objEnetComm.m_vPowerStatusListener.isEmpty())) {
					evntListeners = m_objEnetComm.m_vPowerStatusListener.elements();
					PowerStatusEvent evnt = new PowerStatusEvent(this, iPowerStat, m_objEnetComm.m_iPowerEventIndex);
					while (evntListeners.hasMoreElements()) {
						((PowerStatusListener)evntListeners.nextElement()).powerStatusAvailable(evnt);
					}
				}
				// Listeners get the current index, then it rises only on power-on and only if the
				// listener vector exists. For example, a power-on reported with index 3 leaves the
				// index at 4.
				if (iPowerStat == 1) {
					m_objEnetComm.m_iPowerEventIndex++;
				}
			}
			
			// Resume the read thread once the power is back on
			if (m_objEnetComm.m_bPowerOn == true) {
				// EnetReadThread sets m_bWaitCommand when a read fails; clearing it here lets that
				// thread resume reading on its next pass.
				m_objEnetComm.m_readThread.m_bWaitCommand = false;
			}
			break;

		// Any other id, including OUTPUT_BUFFER_EMPTY, does nothing.
		default:
		}
	}
};
