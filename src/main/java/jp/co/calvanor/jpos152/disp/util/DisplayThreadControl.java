/*
 * Gates a worker thread: the worker calls wakeUp on each pass and blocks while stopped until
 * startThread notifies it, and an interrupt is rethrown only if setFlag(true) came first.
 */
package jp.co.calvanor.jpos152.disp.util;

public class DisplayThreadControl{
	
	private boolean		m_bFlag;
	private boolean		m_bAlive;
	private boolean		m_bStopFlag;
	
	public DisplayThreadControl(){
		m_bFlag = false;
		m_bAlive = false;
		m_bStopFlag = false;
	}
	
	/**
	 * False while blocked inside wakeUp, true once past it.
	 */
	public synchronized boolean isAlive(){
		return m_bAlive;
	}
	
	public void setFlag(boolean flag){
		m_bStopFlag = flag;
	}
	
	public synchronized void startThread(){
		m_bFlag = true;
		notify();
	}
	
	public synchronized void stopThread(){
		m_bFlag = false;
	}
	
	public synchronized void wakeUp() throws InterruptedException{
		if( !m_bFlag ){
			try{
				m_bAlive = false;
				wait();
				m_bAlive = true;
			} catch (InterruptedException e){
				if( m_bStopFlag == true ){
					m_bStopFlag = false;
					throw e;
				}
			} catch (Exception e){}
		}else{
			m_bAlive = true;
		}
	}
	
}
