/*
 * As a Thread, it finishes a data event on its own thread. When auto-disable was set at
 * construction, it first disables the device and notifies, swallowing any JposException. It then
 * always calls fireMSREvent.
 */
package jp.co.calvanor.jpos152.msr;

import jpos.JposException;

class DisableThread extends java.lang.Thread {
	volatile boolean m_bLocalAutoDisable	= false;

    MSRService m_MsrService;

	public DisableThread(boolean autoDisable, MSRService msr_service) {
		m_MsrService = msr_service;
		m_bLocalAutoDisable = autoDisable;
	}

	public void run() {
		if (m_bLocalAutoDisable) {
			try {
				m_MsrService.setDeviceEnabled(false);
				m_MsrService.CallNotifyJposEvent();
			} catch (JposException e) {
			}
		}
		m_MsrService.fireMSREvent();
	}
}
