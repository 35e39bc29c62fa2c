package jp.co.calvanor.jpos152.comm;

import jp.co.calvanor.jposcommon.EpsonJposThread;

//
// Epson TM Series -USB connection
//
// Class to get power status
//
class TMUSBPowerThread extends EpsonJposThread implements TMUSBConst
{
	protected TMUSBComm m_objUSB = null;
	/**
	 * Starts at -1, and start sets it to OFF, so the first ON or OFFLINE reading counts as a
	 * change and raises a recovery event.
	 */
	protected volatile int m_iPowerState = -1;
	/**
	 * Tracks the last reported power state; power events are sent only when it flips.
	 */
	protected boolean m_bPrevPowerOn = false;
	
	//
	// Method
	//
	//
	// Constructor
	//
	public TMUSBPowerThread(TMUSBComm objUSB)
	{
		m_objUSB = objUSB;
	}
	//
	// Get power status
	//
	// parameter 
	// return    
	//
	public int getPowerState()
	{
		return (m_iPowerState);
	}
	//
	// Start thread
	//
	// parameter 
	// return    
	//
	public void start()
	{
		m_iPowerState = TMUSB_POWER_OFF;
		m_bPrevPowerOn = (m_iPowerState != TMUSB_POWER_OFF);
		
		super.start();
	}
	//
	// Thread processing
	//
	// parameter 
	// return    
	//
	protected void threadAction()
	{
		// Check power status
		int iPS = m_objUSB.checkPowerState();
		
		// Get power status if OFFLINE
		if ((iPS == TMUSB_POWER_OFFLINE)
		 && (m_iPowerState != TMUSB_POWER_OFFLINE)) {
			// OFFLINE is re-polled for up to 50 ms before it is accepted, so a short glitch does
			// not send offline events.
			long lWaitTime = System.currentTimeMillis() + 50;
			
			while (System.currentTimeMillis() < lWaitTime) {
				if ((iPS != TMUSB_POWER_OFFLINE) || (m_bStopThread)) {
					break;
				}
				iPS = m_objUSB.checkPowerState();
			}
		}
		
		if (m_bStopThread) return;
		
		// Compare with previous power status
		if (iPS != m_iPowerState) {
			// Set new power status
			m_iPowerState = iPS;
			
			// Switch power status 
			switch (m_iPowerState) {
			case TMUSB_POWER_ON:												/* Power ON */
				
				if (!m_bPrevPowerOn) {
					// Recover read thread suspended
					// Read thread activate
					m_objUSB.readThreadEnable(true);
					
					// Send power recovery report event
					m_objUSB.updatePowerState(true);
					m_bPrevPowerOn = true;
				}
				
				// Send line status event
				m_objUSB.updateLineState(true);
				break;
				
			case TMUSB_POWER_OFF:													/* Power OFF */
				if (m_bPrevPowerOn) {
					// Read thread suspend
					// Read thread OFF
					m_objUSB.readThreadEnable(false);
					
					// Send power status event
					m_objUSB.updatePowerState(false);
					m_bPrevPowerOn = false;
				}
				break;
				
			// OFFLINE still counts as powered: reading resumes and power recovery is reported,
			// with only the line status false.
			case TMUSB_POWER_OFFLINE:												/* Power OFFLINE */
				if (!m_bPrevPowerOn) {
					// Recover read thread suspended
					m_objUSB.readThreadEnable(true);
					
					// Send power recovery report event
					m_objUSB.updatePowerState(true);
					m_bPrevPowerOn = true;
				}
				
				// Send line status event
				m_objUSB.updateLineState(false);
				break;
			}
		}
		
		// Port open when POWER OFF
		if (m_iPowerState == TMUSB_POWER_OFF) {
			iPS = -1;
			
			while (iPS != TMUSB_POWER_ON) {
				if (m_bStopThread) return;
				
				// Thread-sleep 50ms
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				
				if (m_bStopThread) return;
				
				// Reconnect port
				try {
					m_objUSB.portConnect(null);
					break;
				} catch (CommControlException e) {
				}
			}
		}
		
		if (m_bStopThread) return;
		
		// Thread-sleep 100ms
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
	}

}
