/*
 * Loops, calling the owner's outputDataDM every 5 ms until stopThread sets the stop flag, and then
 * empties the owner's DM queue. setOwner must be called before start, because it sets the owner
 * and the thread name.
 */
package jp.co.calvanor.jpos152.comm;

import jp.co.calvanor.jposcommon.EpsonJposThread;

/**
 * Thread by which the data for the Display Monitor endpoint is transmitted.
 */
public class LinUSBOutputThreadDM extends EpsonJposThread {
	boolean m_bStopOutputThread = false;
	LinUSBComm m_owner = null;
	
	protected void setOwner( LinUSBComm owner ) {
		m_bStopOutputThread = false;
		m_owner = owner;
		this.setName ( "LinUSBOutputThreadDM for " + m_owner.m_strPortName );
	}
	
	public void stopThread( long iMilliseconds ) {
		// The flag is set before the base stop so the loop exits at its next check.
		m_bStopOutputThread = true;
		super.stopThread( iMilliseconds );
	}

	protected void threadAction() {
		while( m_bStopOutputThread == false ) {
			m_owner.outputDataDM();
			try {
				Thread.sleep( 5 );
			} catch ( Exception e ) {
			}
		}
		m_owner.m_outputInfoDM.removeAll();
	}
}
