package jp.co.calvanor.jpos152.comm;

/**
 * Manage openCount per one port
 */
public class OpenCount {

	/**OpenCount */
	private int m_openCount;
	
	/**
	 * Constructor
	 */
	public OpenCount(){
		m_openCount = 0;
	}

	/**
	 * Reduce 1 from openCount.
	 * 
	 */

	public synchronized void decrement(){
		// No lower bound; unmatched calls make the count negative.
		m_openCount--;
	}

	/**
	 * Get openCount.
	 *  
	 */
	public synchronized int getValue(){
		return m_openCount;
	}

	
	/**
	 * Add 1 to openCount.
	 * 
	 * 
	 */
	public synchronized void increment(){
		m_openCount++;
	}

}
