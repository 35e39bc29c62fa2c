/*
 * Worker thread that sleeps on its own monitor until startThread() stores printer info and an init
 * ID and notifies it, then runs startInitData once with that ID.
 */
package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jpos152.ptr.info.PrinterInfo;
import jp.co.calvanor.jposcommon.EpsonJposThread;

public class POSPrinterInitThread extends EpsonJposThread {
	boolean m_bWork = false;
	PrinterInfo m_PrinterInfo;
	int m_iInitID = 0;

	public POSPrinterInitThread() 
	{
	}

	public synchronized void startThread(PrinterInfo printerInfo, int iInitID) 
	{
		m_bWork = true;
		m_PrinterInfo = printerInfo;
		m_iInitID = iInitID;
		notify();
	}

	protected void threadAction() 
	{
		 synchronized(this) 
		 {
			 while(m_bWork == false)
			 {
			 	try
			 	{
			 		wait();
			 	}
			 	catch(Exception e) 
			 	{
			 		return;
			 	}
			 }
		 }

		 // Init exceptions are swallowed, and the busy flag is cleared afterwards.
		 try
		 {
		 	m_PrinterInfo.startInitData(m_iInitID);
		 }
		 catch(Exception e)
		 {
		 }
		 m_bWork = false;
	}
}
