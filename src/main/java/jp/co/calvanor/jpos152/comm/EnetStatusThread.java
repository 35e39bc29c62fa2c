package jp.co.calvanor.jpos152.comm;

import jp.co.calvanor.jposcommon.EpsonJposThread;

/**
 * Polls the printer status over UDP every status interval. The first reply fires power-on, every
 * reply passes the line status on, and POWER_OFF_COUNT failed polls in a row fire power-off, which
 * shuts the connection down and puts this thread into reconnect mode until the printer answers
 * again.
 */
class EnetStatusThread extends EpsonJposThread {

	/** Failed polls in a row that mean the power is off. */
	private static final int POWER_OFF_COUNT = 3;

	private EnetComm m_objEnetComm = null;
	private int m_iStatusIntervalTime = 500;
	private int m_iFailCount = 0;

	/** Set after the first poll; the open waits for it. */
	public volatile boolean m_bProcessThread = false;
	/** Set by EnetComm to pause the thread, which answers with m_bWaitFlag. */
	public volatile boolean m_bWaitCommand = false;
	public volatile boolean m_bWaitFlag = false;
	/** Set by EnetComm after a shutdown; the thread then reconnects instead of polling. */
	public volatile boolean m_bStartReConnectMode = false;
	/** Power state last reported; false until the first reply. */
	public volatile boolean m_bPrevPowerOn = false;

	public EnetStatusThread(EnetComm objEnetComm, int iStatusIntervalTime) {
		m_objEnetComm = objEnetComm;
		m_iStatusIntervalTime = iStatusIntervalTime;
	}

	/**
	 * Asks the printer for its status once and passes it on: power-on on the first reply, then the
	 * line status, which sets EnetComm.m_bOnLine.
	 *
	 * @param bOutputFlag true fires the line status event even without a change
	 * @param iPowerOffCount failed polls in a row after which power-off is fired; 0 never
	 * @return false when the printer did not answer
	 */
	public synchronized boolean checkStatus(boolean bOutputFlag, int iPowerOffCount) {
		EnetUDPPort udpPort = m_objEnetComm.m_udpPort;
		if (udpPort == null) {
			return false;
		}
		// With iPowerOffCount 3, power-off fires on the third failed poll in a row, and only after
		// power-on was reported; the count stays untouched while the port is closing.
		if (!udpPort.checkStatusENPC()) {
			// A poll cut short by the close is no sign of power-off.
			if (!udpPort.m_bClosing && ++m_iFailCount >= iPowerOffCount && iPowerOffCount > 0 && m_bPrevPowerOn) {
				// Paused first: shutDownConnection waits for this thread's m_bWaitFlag.
				m_bWaitCommand = true;
				m_bWaitFlag = true;
				m_objEnetComm.checkPowerStatus(false);
			}
			return false;
		}
		// Any reply starts the failure count again.
		m_iFailCount = 0;
		if (!m_bPrevPowerOn) {
			m_objEnetComm.checkPowerStatus(true);
			m_bPrevPowerOn = true;
		}
		m_objEnetComm.checkLineStatus(udpPort.m_bDeviceOnline, bOutputFlag);
		return true;
	}

	protected void threadAction() {
		// While paused, the thread only acknowledges and sleeps.
		if (m_bWaitCommand) {
			m_bWaitFlag = true;
		} else {
			m_bWaitFlag = false;
			if (m_bStartReConnectMode) {
				if (m_objEnetComm.reConnectPort()) {
					m_objEnetComm.m_udpPort.resetTimeoutENPC();
					// After a reconnect the power-off count starts from zero.
					m_iFailCount = 0;
					m_bStartReConnectMode = false;
				}
			} else {
				checkStatus(false, POWER_OFF_COUNT);
			}
			// Set after the first poll, so a printer that answers has fired power-on by then.
			m_bProcessThread = true;
		}
		try {
			// An interrupt only cuts the sleep short.
			Thread.sleep(m_iStatusIntervalTime);
		} catch (InterruptedException e) {
		}
	}
}
