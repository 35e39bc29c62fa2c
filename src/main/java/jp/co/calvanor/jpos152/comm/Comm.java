package jp.co.calvanor.jpos152.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import jp.co.calvanor.jpos152.comm.events.DataUpdateListener;
import jp.co.calvanor.jpos152.comm.events.InputErrorListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputEndEvent;
import jp.co.calvanor.jpos152.comm.events.OutputEndListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jposcommon.EpsonJposThread;

import jpos.config.JposEntry;
import jpos.services.POSPrinterService12;

/**
 * Base of the port classes. It keeps the open count, the output queue and the thread that sends
 * it through the subclass's outputData, the listener lists, the write lock and the paired printer
 * service. The subclasses open the port, send one queued entry per outputData call and close the
 * port in closeCommPort.
 */
public abstract class Comm implements IComm, CommConst {

	/** Opens of this port through CommControl; the port closes when it drops to 0. */
	protected OpenCount m_openCount = new OpenCount();
	/** The entry the port was opened with; the subclasses drop it once their settings are read. */
	protected JposEntry m_JposEntry = null;
	/**
	 * The key CommControl keeps this port under; portClose passes both back to it.
	 */
	protected String m_strPortName = null;
	protected int m_iPortType = SERIAL;
	/** Sleep between flow control checks, in ms. */
	protected int m_iRetryWait = 10;
	/** Time in ms the line may stay not ready before an output error. */
	protected int m_iTimeout = 5000;

	/** Queued output; the thread takes one entry per outputData call. */
	protected OutputDataInfo m_outputInfo = new OutputDataInfo();
	/** Created by the first write. */
	protected EpsonJposThread m_outputThread = null;
	/** True while outputData is sending an entry. */
	protected volatile boolean m_bOutputData = false;
	/** Owner whose entry in flight is abandoned; set by clearWriteData. */
	protected volatile Object m_objClearFlag = null;
	protected OutputStream m_objOutstream = null;
	protected InputStream m_objInstream = null;
	protected boolean m_bUIBSupportFlowControl = false;

	/**
	 * add ignores duplicates, so each listener is told once; removing an absent listener does
	 * nothing.
	 */
	protected Vector m_vDataUpdateListener = new Vector(0);
	protected Vector m_vInputErrorListener = new Vector(0);
	protected Vector m_vOutputEmptyListener = new Vector(0);
	protected Vector m_vOutputErrorListener = new Vector(0);
	protected Vector m_vOutputEndListener = new Vector(0);

	/** Owner holding the write lock, null when unlocked; every DataUpdateEvent carries it. */
	protected volatile Object m_lockObject = null;
	/** Owner waiting for the queue to drain before it locks. */
	private Object m_reserveObject = null;
	protected POSPrinterService12 m_pairObject = null;

	/**
	 * Constructor
	 *
	 * @param strPortName port name; the subclass stores it once the port is open
	 * @param entry entry the subclass reads its settings from
	 */
	public Comm(String strPortName, JposEntry entry) {
		m_JposEntry = entry;
	}

	/** Takes one entry from m_outputInfo (blocking) and sends it. */
	abstract void outputData();

	/** Waits for the queue to drain and closes the port. */
	abstract void closeCommPort();

	/** true when the line is ready for output under the given flow control. */
	abstract boolean checkFlowControl(int iFlowControl);

	/** Flow control used by writes that name none. */
	abstract int getFlowControl();

	/**
	 * Counts one close; the last one closes the port, stops the output thread and removes the
	 * port from CommControl.
	 */
	public void portClose() throws CommControlException {
		// The decrement and the check share one lock, so when closes run at once only the last one
		// goes on to close the port.
		synchronized (m_openCount) {
			m_openCount.decrement();
			if (m_openCount.getValue() > 0) {
				return;
			}
		}
		// The port is closed, which waits for the queue to drain, before the thread is stopped, so
		// queued data is still sent.
		closeCommPort();
		if (m_outputThread != null) {
			// Waits up to 5000 ms for the thread to end.
			m_outputThread.stopThread(5000);
		}
		CommControl.instance().portClose(m_iPortType, m_strPortName);
	}

	public void addDataUpdateListener(DataUpdateListener listener) {
		if (!m_vDataUpdateListener.contains(listener)) {
			m_vDataUpdateListener.addElement(listener);
		}
	}

	public void removeDataUpdateListener(DataUpdateListener listener) {
		m_vDataUpdateListener.removeElement(listener);
	}

	public void addInputErrorListener(InputErrorListener listener) {
		if (!m_vInputErrorListener.contains(listener)) {
			m_vInputErrorListener.addElement(listener);
		}
	}

	public void removeInputErrorListener(InputErrorListener listener) {
		m_vInputErrorListener.removeElement(listener);
	}

	public void addOutputErrorListener(OutputErrorListener listener) {
		if (!m_vOutputErrorListener.contains(listener)) {
			m_vOutputErrorListener.addElement(listener);
		}
	}

	public void removeOutputErrorListener(OutputErrorListener listener) {
		m_vOutputErrorListener.removeElement(listener);
	}

	public void addOutputEmptyListener(OutputEmptyListener listener) {
		if (!m_vOutputEmptyListener.contains(listener)) {
			m_vOutputEmptyListener.addElement(listener);
		}
	}

	public void removeOutputEmptyListener(OutputEmptyListener listener) {
		m_vOutputEmptyListener.removeElement(listener);
	}

	public void addOutputEndListener(OutputEndListener listener) {
		if (!m_vOutputEndListener.contains(listener)) {
			m_vOutputEndListener.addElement(listener);
		}
	}

	public void removeOutputEndListener(OutputEndListener listener) {
		m_vOutputEndListener.removeElement(listener);
	}

	/**
	 * Queues data with the port's own flow control; an OutputEmptyEvent follows the send.
	 */
	public void writeData(Object obj, byte[] data, int iOutputID) throws CommControlException {
		writeData(obj, data, iOutputID, getFlowControl(), false, true);
	}

	public void writeData(Object obj, byte[] data, int iOutputID, int iFlowControl) throws CommControlException {
		writeData(obj, data, iOutputID, iFlowControl, false, true);
	}

	public void writeData(Object obj, byte[] data, int iOutputID, int iFlowControl, boolean bImmediate) throws CommControlException {
		writeData(obj, data, iOutputID, iFlowControl, bImmediate, true);
	}

	public void writeData(Object obj, byte[] data, int iOutputID, boolean bImmediate, boolean bResponse) throws CommControlException {
		writeData(obj, data, iOutputID, getFlowControl(), bImmediate, bResponse);
	}

	/**
	 * Queues data for the output thread, which is started by the first write.
	 *
	 * @param obj owner; output events go to it
	 * @param data bytes to send
	 * @param iOutputID ID carried by the output events
	 * @param iFlowControl 0 none, 1 DTR/DSR, 2 RTS/CTS
	 * @param bImmediate true queues ahead of everything already queued
	 * @param bResponse true fires an OutputEmptyEvent once the data is sent
	 * @exception CommControlException COMM_E_LOCKED while another owner holds the write lock
	 */
	public synchronized void writeData(Object obj, byte[] data, int iOutputID, int iFlowControl, boolean bImmediate, boolean bResponse) throws CommControlException {
		// The lock owner may still write; with no lock, any owner may write.
		if (m_lockObject != null && m_lockObject != obj) {
			throw new CommControlException(COMM_E_LOCKED);
		}
		if (m_outputThread == null) {
			m_outputThread = new OutputThread();
			// A daemon thread, so it does not keep the JVM alive.
			m_outputThread.setDaemon(true);
			m_outputThread.start();
		}
		m_outputInfo.setData(new OutputDataStructure(obj, new PortData(data, iOutputID, bResponse, iFlowControl)), bImmediate);
	}

	/**
	 * Drops the owner's queued data and abandons its entry in flight.
	 */
	public void clearWriteData(Object obj) throws CommControlException {
		// Output ID 0 removes all of the owner's queued entries.
		m_outputInfo.removeID(obj, 0);
		// An entry already handed to outputData is no longer in the queue; the flag marks it for
		// the subclass to abandon.
		if (m_bOutputData) {
			m_objClearFlag = obj;
		}
	}

	/**
	 * Drops the owner's queued data with the given output ID (0 = all).
	 */
	public void clearWriteData(Object obj, int iOutputID) throws CommControlException {
		m_outputInfo.removeID(obj, iOutputID);
	}

	/**
	 * Discards the input not read yet.
	 */
	public void clearReadData() throws CommControlException {
		try {
			// Only what is available now is skipped; data that arrives later is kept.
			m_objInstream.skip(m_objInstream.available());
		} catch (IOException e) {
			throw new CommControlException(COMM_E_STREAM);
		}
	}

	/**
	 * The owner gets an OutputEndEvent once the queue has drained, and may then lock.
	 */
	public void reserveLockWriteData(Object obj) throws CommControlException {
		if (m_lockObject != null && m_lockObject != obj) {
			throw new CommControlException(COMM_E_LOCK);
		}
		m_reserveObject = obj;
		// Fires at once if nothing is queued; otherwise the output thread fires it after the entry
		// that empties the queue.
		fireOutputEnd();
	}

	/**
	 * From now on only the owner may write and the input is routed to it.
	 */
	public void lockWriteData(Object obj) throws CommControlException {
		if (m_lockObject != null && m_lockObject != obj) {
			throw new CommControlException(COMM_E_LOCK);
		}
		m_lockObject = obj;
	}

	/**
	 * Ends the owner's reservation and lock; for any other object it does nothing.
	 */
	public void unlockWriteData(Object obj) throws CommControlException {
		// Compared by identity; for any other object nothing changes.
		if (m_reserveObject == obj) {
			m_reserveObject = null;
		}
		if (m_lockObject == obj) {
			m_lockObject = null;
		}
	}

	/**
	 * Fires the OutputEndEvent of a reservation when nothing is queued or being sent.
	 */
	private synchronized void fireOutputEnd() {
		Object obj = m_reserveObject;
		// While not drained, the reservation is kept for the next call from the output thread.
		if (obj == null || m_bOutputData || m_outputInfo.getSize() != 0) {
			return;
		}
		// Cleared before the call, so the event fires once per reservation.
		m_reserveObject = null;
		// Fired only if the reserving object is also a registered OutputEndListener; otherwise the
		// reservation is dropped without an event.
		if (m_vOutputEndListener.contains(obj)) {
			((OutputEndListener)obj).outputEndAvailable(new OutputEndEvent(this));
		}
	}

	public void setPairDevice(POSPrinterService12 htService) {
		m_pairObject = htService;
	}

	public POSPrinterService12 getPairDevice() {
		return m_pairObject;
	}

	/**
	 * false once the output thread has ended.
	 */
	public boolean isAlive() {
		// Also true before the first write has created the thread.
		return m_outputThread == null || m_outputThread.isAlive();
	}

	/**
	 * Sends the queue, one outputData call per entry. Stopping wakes it with a null entry.
	 */
	class OutputThread extends EpsonJposThread {
		protected void threadAction() {
			try {
				outputData();
			} catch (RuntimeException e) {
				// LptComm does not expect the null entry that wakes the thread to stop.
				if (!m_bStopThread) {
					throw e;
				}
			}
			// Runs after every entry, so a pending reservation fires as soon as the queue drains.
			fireOutputEnd();
		}

		public void stopThread(long lTimeout) {
			// Set before the null entry, so the exception that entry may cause is swallowed.
			m_bStopThread = true;
			// The null entry wakes an outputData blocked on the empty queue.
			m_outputInfo.setData(null, false);
			super.stopThread(lTimeout);
		}
	}
}
