package jp.co.calvanor.jpos152.comm;

import jp.co.calvanor.jposcommon.EpsonJposThread;

/**
 * Reads continuously while the device is powered and hands copies to listeners. While powered off
 * it waits on its own monitor.
 */
public class LinUSBReadThread extends EpsonJposThread implements LinUSBConst {

	// Debug mode
	static final boolean DEBUG = false;

	// Port class.
	protected LinUSBPort m_objPort = null;

	// Flag for device online status.
	protected boolean m_bPowerOn = false;

	// Read data size.
	protected static final int READ_LENGTH = 1024;

	// Creator;
	public LinUSBReadThread(LinUSBPort objLinUSB) {

		m_objPort = objLinUSB;

		super.setName("LinUSBReadThread for " + m_objPort.m_strPortName);
	}

	// Dummy read continues until all of data is read.
	public void initRead() {
		byte[] btRead = null;
		while (true) {
			try {
				btRead = m_objPort.read(READ_LENGTH, 0);

				if (btRead.length <= 0) {
					break;
				}
			} catch (Exception e) {
				// A read error counts as power off, so threadAction parks until re-enabled.
				m_bPowerOn = false;

				break;
			}
		}

	}

	// Set power state of device.
	synchronized protected void setPowerOn(boolean bFlag) {

		if (m_bPowerOn == bFlag) {
			return;
		}

		// If power off -> power on, set flag and notify waiting threads.
		m_bPowerOn = bFlag;
		// Old data is drained before notify(), so bytes from before power on are never delivered.
		if (m_bPowerOn == true) {

			// Read (dummy) data until all of data
			// is ended before power on.
			initRead();

			notify();
		}

	}

	// Read from port.
	protected void threadAction() {
		// Wait for Power On
		waitForPowerOn();

		// Return if close is needed.
		if (super.m_bStopThread) {
			return;
		}

		// Read data from port.
		byte[] btRet = null;
		int iRetSize = 0;

		try {
			btRet = m_objPort.read(READ_LENGTH, 0);
			iRetSize = btRet.length;

		} catch (Exception e) {
			// After a read failure the thread waits until the status thread enables it again.
			m_bPowerOn = false;
		}

		// Fire reading data.
		if (iRetSize > 0) {

			// Listeners get an array of exactly the bytes read.
			byte[] baByte = new byte[iRetSize];
			System.arraycopy(btRet, 0, baByte, 0, iRetSize);

			m_objPort.notifyReadData(baByte);
		}

		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
		}

	}

	// Wait for power on.
	synchronized protected void waitForPowerOn() {

		// While device is power off and thread close is not needed,
		// continue to wait.
		while (!m_bPowerOn && !super.m_bStopThread) {
			// The loop re-checks both flags after every wake.
			try {
				wait();
			} catch (Exception e) {
			}
		}

	}

}
