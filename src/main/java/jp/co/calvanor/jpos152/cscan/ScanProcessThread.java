/*
 * Worker thread that waits for scan mode to be set, then polls shared flags until one of these
 * arrives: image data, a receive notice, an error, cancellation or the timeout. Data, errors and
 * timeouts are reported to the owning service. Other threads feed it through setScanData,
 * receiveData and setError. All those flags and the timeout are guarded by this object's lock. The
 * receive and error flags are cleared when read. Each threadAction call handles one wait, and scan
 * mode is never cleared here.
 */
package jp.co.calvanor.jpos152.cscan;

import jp.co.calvanor.jposcommon.EpsonJposThread;

public class ScanProcessThread extends EpsonJposThread 
{
	protected BaseCheckScannerService m_owner;
	
	protected int  m_iWaitTimeout;
	protected byte[] m_byScanData;
	protected boolean m_bNewData;
	protected boolean m_bReceiveOne;
	protected boolean m_bError;
	protected boolean m_bScanMode;

	protected final int DATA_SUCCESS = 0;
	protected final int DATA_TIMEOUT = 1;
	protected final int DATA_CANCEL  = 2;
	protected final int DATA_RECEIVE = 3;
	protected final int DATA_ERROR = 4;
	
	
	public ScanProcessThread(BaseCheckScannerService owner) 
	{
		super();
		m_owner = null;
		
		m_owner = owner;
		
		// receiveData lowers this to 1000 ms and nothing here raises it again, so later waits keep
		// the short value until setWaitTimeout is called.
		m_iWaitTimeout = 60000;		// 60sec.
		
		m_byScanData = new byte[0];
		m_bNewData = false;
		m_bReceiveOne = false;
		
		m_bError = false;
		
		m_bScanMode = false;
	}

	protected synchronized byte[] getScanData()
	{
		m_bNewData = false;
		return m_byScanData;
	}
	
	protected synchronized int getWaitTimeout()
	{
		return m_iWaitTimeout;
	}
	
	protected synchronized boolean isError()
	{
		boolean bErr = m_bError;
		m_bError = false;
		return bErr;
	}

	protected synchronized boolean isNewData()
	{
		return m_bNewData;
	}
	
	protected synchronized boolean isReceive()
	{
		boolean bRet = m_bReceiveOne;
		m_bReceiveOne = false;
		return bRet;
	}

	protected synchronized boolean isScanMode()
	{
		return m_bScanMode;
	}
	
	public synchronized void receiveData()
	{
		m_bReceiveOne = true;
		
		// タイムアウト待ちウェイトを１秒にして、速やかにタイムアウトになるようにする。
		m_iWaitTimeout = 1000;
	}
	
	public synchronized void resetScanData()
	{
		m_bNewData = false;
	}
	
	protected synchronized void setError(boolean bErr)
	{
		m_bError = bErr;
	}
	
	public synchronized void setScanData(byte[] byData)
	{
		m_byScanData = byData;
		m_bNewData = true;
	}
	
	protected synchronized void setScanMode(boolean bMode)
	{
		m_bScanMode = bMode;
	}
	
	public synchronized void setWaitTimeout(int iTimeout)
	{
		m_iWaitTimeout = iTimeout;
	}
	
	protected void threadAction() 
	{

		waitScanStart();
		
		if (m_bStopThread) {
			return;
		}
		
		int iInputData;
		// DATA_RECEIVE and DATA_CANCEL fall to the default branch, so the owner gets no callback
		// for them.
		iInputData = waitInputData();
		
		switch (iInputData) {
		case DATA_SUCCESS:
			m_owner.receiveImageData(getScanData());
			break;
		case DATA_TIMEOUT:
			m_owner.receiveTimeout();
			break;
		case DATA_ERROR:
			m_owner.receiveError();
			break;
		default:
			break;
		}
		
		try {
			Thread.sleep(10);
		} catch(InterruptedException e) {}
	}
	
	protected int waitInputData()
	{
		int iRet = DATA_TIMEOUT;
	
		// The timeout is read once per wait, so a receiveData call during the loop doesn't shorten
		// the current wait; it ends the loop through the receive flag instead.
		int iTimeout = getWaitTimeout();
		long lOldTime = System.currentTimeMillis();
		long lCt;
		do {
			// スキャン状態の変化を検出
			if (m_owner.getScanType() == 0) {
				iRet = DATA_CANCEL;
				break;
			}

			if (isNewData()) {
				iRet = DATA_SUCCESS;
				break;
			}
			
			// 受信の通知
			if (isReceive()) {
				iRet = DATA_RECEIVE;
				break;
			}
			
			if (isError()) {
				iRet = DATA_ERROR;
				break;
			}

			try {
				Thread.sleep(10);
			} catch(InterruptedException e) {}
			lCt = System.currentTimeMillis();
		} while ((lCt - lOldTime) < iTimeout);
		
		return iRet;
	}
	
	protected void waitScanStart()
	{
		while(!isScanMode() && !m_bStopThread) {
			try {
				Thread.sleep(100);
			} catch(InterruptedException e) {}
		}
	}
	
}
