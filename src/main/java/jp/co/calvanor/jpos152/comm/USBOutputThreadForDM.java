package jp.co.calvanor.jpos152.comm;

import jp.co.calvanor.jposcommon.EpsonJposThread;

//
// Epson TM Series - USB connection
//
// Direct mode print thread class
//
public class USBOutputThreadForDM extends EpsonJposThread
{
	boolean m_bStopOutputThread = false;
	USBComm m_owner = null;
	
	//
	// Method
	//
	//
	// Set owner
	//
	protected void setOwner(USBComm owner)
	{
		m_bStopOutputThread = false;
		m_owner = owner;
	}
	//
	// Thread stop
	//
	// parameter    void
	// return       
	//
	public void stopThread()
	{
		m_bStopOutputThread = true;
		// Data is set to null before stopping, presumably to release a pending outputDataDM call
		// so the 12000 ms join can finish.
		m_owner.m_outputInfoDM.setData(null, false);
		
		super.stopThread(12000);
	}
	//
	// Thread processing
	//
	// parameter   void
	// return 	
	//
	protected void threadAction()
	{
		while (!m_bStopOutputThread) {
			m_owner.outputDataDM();
			
			try {
				Thread.sleep(5);
			} catch (Exception e) {
			}
		}
		
		// Queued direct-mode data left when the loop ends is discarded.
		m_owner.m_outputInfoDM.removeAll();
	}
}
