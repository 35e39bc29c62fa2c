package jp.co.calvanor.jpos152.comm;

import java.io.IOException;

import jp.co.calvanor.jposcommon.EpsonJposThread;

/**
 * Polls the TCP input every 500 ms until m_bStopThread is set, reading everything available in one
 * go.
 */
class EnetReadThread extends EpsonJposThread {
	/*--------------------------------
	 * private field
	 *--------------------------------*/
	private EnetComm m_objEnetComm = null;
	
	/*--------------------------------
	 * public field
	 *--------------------------------*/
	public boolean m_bWaitCommand = false;	// true while reading is suspended
	public boolean m_bWaitFlag = false;		// true while the thread is waiting
	
	/*------------------------------------------------------
	 * public method
	 *------------------------------------------------------*/
	//------------------------------
	// Constructor
	//------------------------------
	public EnetReadThread(EnetComm objEnetComm) {
		m_objEnetComm = objEnetComm;
	}
	
	public void run() {
		while (m_bStopThread == false) {
			threadAction();
		}
	}
	
	//------------------------------
	// Name : void threadAction()
	// Description :
	//	Reads the available input data, then sleeps 0.5 s
	//------------------------------
	protected void threadAction() {
		if (m_bWaitCommand) {
			m_bWaitFlag = true;
		} else {
			m_bWaitFlag = false;
			boolean bDeviceException = false;
	
			// Reading holds the m_tcpPort monitor, so it does not interleave with other code that
			// synchronizes on the same object.
			synchronized (m_objEnetComm.m_tcpPort) {
				int iReadSize = 0;
				try {
					// An IOException from available() counts as nothing to read. Any other
					// exception marks the device as lost.
					iReadSize = ((Comm)m_objEnetComm).m_objInstream.available();
				} catch (IOException ioE) {

				} catch (java.lang.Exception stdE) {
					// Unexpected error: treat the device as powered off
					bDeviceException = true;
				}
	
				if (iReadSize > 0) {
					byte[] inputBytes = new byte[iReadSize];
					int iSize;
					try {
						// checkReadStatus receives the whole buffer sized by available(), not only
						// the iSize bytes returned.
						iSize = ((Comm)m_objEnetComm).m_objInstream.read(inputBytes);
						
						if (iSize > 0) {
							m_objEnetComm.checkReadStatus(inputBytes);
						}
					}
					catch (IOException e) {
					}
				}
			}
			// Polling is suspended and power-off is reported. It resumes only when a power-on
			// event in EnetEvent clears m_bWaitCommand.
			if (bDeviceException) {
				m_bWaitCommand = true;
				m_bWaitFlag = true;
				m_objEnetComm.checkPowerStatus(false);
			}
		}
		try {
			// The sleep also runs while polling is suspended, so a suspended thread rechecks the
			// flag every 500 ms.
			Thread.sleep(500);
		} catch (Exception e){}
	}
};
