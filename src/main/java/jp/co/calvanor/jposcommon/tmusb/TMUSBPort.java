package jp.co.calvanor.jposcommon.tmusb;

/**
 * Java side of the Windows TM USB driver: one port, open on one pipe of a printer's USB device.
 * The driver calls go to TMUSBDriver. No method throws: failures show in the return values, and a
 * port that is not open reads nothing, writes nothing and reports power off.
 */
public class TMUSBPort {

	private TMUSBDriver m_objDriver = null;

	public TMUSBPort() {
	}

	/**
	 * Returns the pipe name of the index-th TM USB device, null after the last one.
	 */
	public String getPipeName(int iIndex) {
		return TMUSBDriver.getPipeName(iIndex);
	}

	/**
	 * Returns 0 when the pipe is open.
	 */
	public int openPort(String strPipeName) {
		m_objDriver = TMUSBDriver.open(strPipeName);
		// A failed open leaves the port not open, so the other calls act as on a closed port.
		return m_objDriver == null ? 1 : 0;
	}

	public int closePort() {
		if (m_objDriver != null)
			m_objDriver.close();
		// Always returns 0, even when the port was not open.
		m_objDriver = null;
		return 0;
	}

	public byte[] readPort(int iMaxLen) {
		// Returns an empty array, never null, when the port is not open.
		return m_objDriver == null ? new byte[0] : m_objDriver.read(iMaxLen);
	}

	/**
	 * Writes btData from iOffset on; returns the number of bytes written.
	 */
	public int writePort(byte[] btData, int iOffset) {
		// The length is what remains after iOffset: 10 bytes from offset 4 pass 6.
		return m_objDriver == null ? 0 : m_objDriver.write(btData, iOffset, btData.length - iOffset);
	}

	/**
	 * Returns 1 (power on), 2 (power off) or 3 (offline).
	 */
	public int getPower() {
		return m_objDriver == null ? 2 : m_objDriver.getPower();
	}

	public void setTimeout(int iTimeout) {
		if (m_objDriver != null)
			m_objDriver.setTimeout(iTimeout);
	}

	public boolean checkFlowControl() {
		// Returns false when the port is not open.
		return m_objDriver != null && m_objDriver.checkFlowControl();
	}

	/**
	 * 0 enables flow control, 1 disables it.
	 */
	public void setFlowControl(int iMode) {
		if (m_objDriver != null)
			m_objDriver.setFlowControl(iMode);
	}
}
