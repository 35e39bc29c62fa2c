package jp.co.calvanor.jpos152.comm;

import jp.co.calvanor.jposcommon.EpsonJposThread;

/**
 * Every 100 ms it polls index 0 then 1, turns status changes into power and line events, and
 * reconnects after power loss.
 */
public class LinUSBStatusThread extends EpsonJposThread implements
		LinUSBConst {

	// Debug mode
	static final boolean DEBUG = false;

	// Port class.
	protected LinUSBPort m_objPort = null;

	// Port no.
	protected int m_iEndPoint = 0;

	// Creator
	public LinUSBStatusThread(LinUSBPort objPort) {

		m_objPort = objPort;

		super.setName("LinUSBStatusThread for " + m_objPort.m_strPortName);

		return;
	}

	// Check status of device.
	// Status values are those of LinUSBPort#getStatus.
	protected void checkStatus(int iPortIndex) {

		int iStatus = m_objPort.getStatus(iPortIndex);

		// When status 1 is newly detected, keep checking for a short time.
		// The status changes fast while the device is powering off or
		// coming online.
		if (iStatus == 1 && m_objPort.m_iPowerState[iPortIndex] != 1) {

			// A new 1 is re-polled for 50 ms. Only the last reading is used, so a short-lived 1
			// reports what followed it.
			long lLimitTime = System.currentTimeMillis() + 50;
			while (System.currentTimeMillis() < lLimitTime
					&& iStatus == 1 && !super.m_bStopThread) {
				iStatus = m_objPort.getStatus(iPortIndex);

			}
		}

		// If status is changed, process of that status is done.
		if (iStatus != m_objPort.m_iPowerState[iPortIndex]) {

			// Store changed status.
			m_objPort.m_iPowerState[iPortIndex] = iStatus;

			// Do process due to changed status.
			switch (iStatus) {
			case 0:

				// No status means power off.
				// Reading is stopped, the port is closed and
				// reconnection is tried.
				m_objPort.m_iPowerState[0] = 0;
				m_objPort.m_iPowerState[1] = 0;
				// Only the first 0 after power on closes and reconnects. portReconnect blocks this
				// thread until a port opens or stop is requested.
				if (m_objPort.m_bPrevPowerOn == true) {

					m_objPort.readThreadEnable(false);
					m_objPort.updatePowerState(false);
					m_objPort.m_bPrevPowerOn = false;

					// Close port.
					m_objPort.actualPortClose();

					// Try connection with port.
					portReconnect();
				}

				break;
			case 1:

				if (m_objPort.m_bPrevPowerOn == false) {
					// Power on means beginning of data transmission.
					m_objPort.readThreadEnable(true);
					m_objPort.updatePowerState(true);
					m_objPort.m_bPrevPowerOn = true;
				}

				// Status 1 reports offline and 2 reports online, each for this index.
				m_objPort.updateLineState(false, iPortIndex);

				break;
			case 2:

				if (m_objPort.m_bPrevPowerOn == false) {
					// Power on means beginning of data transmission.
					m_objPort.readThreadEnable(true);
					m_objPort.updatePowerState(true);
					m_objPort.m_bPrevPowerOn = true;
				}

				m_objPort.updateLineState(true, iPortIndex);

				break;
			default:
				// Nothing to do.
				break;
			}

		}
	}

	// Try reconnection with port.
	protected void portReconnect() {

		int iChkCount = 0;
		// Scans indexes 0-16, undoing any narrowing left by a failed scan.
		m_objPort.m_iPortMax = 16;

		// Try port open until thread close is needed.
		while (!super.m_bStopThread) {
			try {
				// Retries every 50 ms. portOpen() keeps the existing threads.
				m_objPort.portOpen();
			} catch (Exception e) {
				try {
					Thread.sleep(50);
				} catch (Exception ex) {
				}
				continue;
			}
			break;
		}

	}

	// Process of status check.
	protected void threadAction() {

		checkStatus(0); // Transmission port.
		checkStatus(1); // Reset port.

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
	}

}
