package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jpos152.ptr.util.OutputInfo;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonJposThread;

import jpos.JposException;

/**
 * <p>
 * <b>Summary</b>
 * </p>
 * <p>
 * Thread which repeatedly sends the buffer clear data to the printer until
 * the printer responds or a timeout (5 seconds) elapses.
 * </p>
 */
public class ClearBufferThread extends EpsonJposThread {
	/** pointer to parent service */
	protected BasePrinterService m_owner = null;
	/** response from the printer received or not? */
	protected volatile boolean m_bGetResponse = false;
	/** control the flag of the thread working */
	protected volatile boolean m_bWork = false;

	/**
	 * <p>
	 * <b>Summary</b>
	 * </p>
	 * <p>
	 * This method to return current status of the thread whether is still
	 * running or not
	 * </p>
	 * 
	 * @return boolean value : true - running / false - not running
	 */
	public boolean isWork() {
		return m_bWork;
	}

	/**
	 * <p>
	 * <b>Summary</b>
	 * </p>
	 * <p>
	 * This method sends the buffer clear data to the printer repeatedly, at
	 * 500 milliseconds intervals, until a response is received, the thread
	 * stops working or the timeout elapses.
	 * </p>
	 */
	protected void sendBufferClear() {
		// response is not received, reset the flag
		m_bGetResponse = false;

		// create an outputInfo for the command
		ByteArray bytearray = new ByteArray();
		bytearray.append("");
		// reset timeout wait time
		long time = System.currentTimeMillis();

		do {
			// terminate the process and exit if timeout has occurred
			if (System.currentTimeMillis() - time > 5000L) {
				m_bGetResponse = true;
				m_bWork = false;
				// inform service that the process is stopped (time out)
				if (m_owner != null) {
					m_owner.stopClearBufferThread();
				}
				break;
			}

			try {
				// prepare outputInfo
				OutputInfo outputinfo = new OutputInfo(0, bytearray.getBytes(), 0, null, false, true, false, true);
				// call output data method
				m_owner.dataOutput(outputinfo);
			} catch (JposException e) {

			}

			synchronized (this) {
				try {
					wait(500);
				} catch (java.lang.InterruptedException e) {
				}
			}

		} while (m_bGetResponse == false && m_bWork == true); // end of do while
	}

	/**
	 * <p>
	 * <b>Summary</b>
	 * </p>
	 * <p>
	 * When the power data is missing or reports ";0", this method stops the
	 * work of the thread.
	 * </p>
	 * 
	 * @param data : power status data
	 */
	protected synchronized void setPower(byte[] data) {
		if (data == null || data.length < 2 || (data[0] == 0x3b && data[1] == 0x30)) {
			// turn off flag
			m_bWork = false;
			// notify wait method to continue
			this.notify();
		}
	}

	/**
	 * <p>
	 * <b>Summary</b>
	 * </p>
	 * <p>
	 * This method updates the m_bGetResponse flag. When a response is
	 * received, the work of the thread is stopped.
	 * </p>
	 * 
	 * @param bGet : response mark
	 */
	protected synchronized void setResponse(boolean bGet) {
		// update according to the param
		m_bGetResponse = bGet;
		if (bGet == true) {
			// turn off flag
			m_bWork = false;
		}
		// notify wait method to continue
		this.notify();
	}

	/**
	 * <p>
	 * <b>Summary</b>
	 * </p>
	 * <p>
	 * This method to register parent service.
	 * </p>
	 * 
	 * @param p_Service : Parent service
	 */
	protected void setService(BasePrinterService p_Service) {
		m_owner = p_Service;
	}

	/**
	 * <p>
	 * <b>Summary</b>
	 * </p>
	 * <p>
	 * Starts this epson jpos thread.
	 * </p>
	 */
	public void start() {
		super.start();
	}

	/**
	 * <p>
	 * <b>Summary</b>
	 * </p>
	 * <p>
	 * This is for enabling the process of thread. The thread will be ready to
	 * output data.
	 * </p>
	 */
	public synchronized void startThread() {
		// can start thread?
		if (m_bWork == false) {
			// thread is ready
			m_bWork = true;
			this.notify();
		}
	}

	/**
	 * <p>
	 * <b>Summary</b>
	 * </p>
	 * <p>
	 * When process is terminates, thread will also be terminate.
	 * </p>
	 */
	public void stopThread() {
		// thread will terminate
		m_bWork = false;
		// terminate thread
		super.stopThread(5000L);
		m_owner = null;
	}

	/**
	 * <p>
	 * <b>Summary</b>
	 * </p>
	 * <p>
	 * Contents of the thread, thread is in-work.
	 * </p>
	 */
	public void threadAction() {
		synchronized (this) {
			while (m_bWork == false) {
				try {
					wait();
				} catch (InterruptedException e) {
					if (super.m_bStopThread) {
						return;
					}
				}
			}
		}

		// send data output when the flag is true
		if (m_bWork == true) {
			sendBufferClear();
		}
	}
}
