package jp.co.calvanor.jpos152.comm;

import jp.co.calvanor.jposcommon.EpsonJposThread;

//
// Epson TM Series - USB connection
//
// Class to read data 
//
class TMUSBReadThread extends EpsonJposThread
{
	TMUSBComm m_objUSB = null;						/* Owner USB comm */
	/**
	 * Reading is blocked until the power thread calls setPowerOn(true).
	 */
	boolean m_bPowerOn = false;
	
	//
	// Method
	//
	//
	// Constructor
	//
	public TMUSBReadThread(TMUSBComm objUSB) {
		m_objUSB = objUSB;
	}
	//
	// Flush port
	//
	// parameter 
	// return
	//
	public void initRead() {
		byte bData[] = null;
		
		bData = m_objUSB.readData(1024);
		while (bData.length > 0) {
			bData = m_objUSB.readData(1024);
		}
	}
	//
	// On/off control of read thread
	//
	// parameter  bOn : true->Read thread startup, false->Read thread suspend
	// return
	//
	protected synchronized void setPowerOn(boolean bOn) {
		// Repeated calls with the same state are ignored, so the input is drained only on an
		// off-to-on change.
		if (m_bPowerOn == bOn) return;
		
		// Set flag
		m_bPowerOn = bOn;
		
		// Port connect if power on
		if (m_bPowerOn) {
			// Input buffered while the power was off is discarded before waiting readers wake.
			initRead();
			notifyAll();
		}
	}
	//
	// Thread processing
	//
	// parameter 
	// return
	//
	protected void threadAction() {
		byte bData[] = null;
		int iCounter;
		int iLen;
		
		waitForPowerOn();
		if (m_bStopThread) return;
		
		iLen = 1024;
		byte bBuffer[] = new byte[iLen];
		
		iCounter = 0;
		
		bData = m_objUSB.readData(iLen);
		// Reads are accumulated into at most 1024 bytes per event, stopping at the first empty
		// read.
		while (iCounter < iLen) {
			if (bData.length <= 0) {
				break;
			}
			
			System.arraycopy(bData, 0, bBuffer, iCounter, bData.length);
			
			iCounter += bData.length;
			bData = null;
			
			bData = m_objUSB.readData(iLen - iCounter);
		}
		
		if (iCounter > 0) {
			byte bData2[] = new byte[iCounter];
			
			System.arraycopy(bBuffer, 0, bData2, 0, iCounter);
			
			m_objUSB.notifyDataEvent(bData2);
		}
		
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
		}
	}
	//
	// Wait for power on
	//
	// parameter void
	// return
	//
	protected synchronized void waitForPowerOn() {
		while (!m_bPowerOn && !m_bStopThread) {
			try {
				// The wait is bounded at 50 ms, so a stop request is noticed even when no notify
				// arrives.
				wait(50);
			} catch (Exception e) {
			}
		}
	}
}
