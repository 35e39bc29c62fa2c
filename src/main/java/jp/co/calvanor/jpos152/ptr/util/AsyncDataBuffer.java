package jp.co.calvanor.jpos152.ptr.util;

import java.util.Vector;

//----------------------------------------------------------------------------
/**
 *	It has non-printing data in this class.
 */
//----------------------------------------------------------------------------
public class AsyncDataBuffer {
	// Information of pending.
	private Vector m_vAsyncOutputInfo;
	// The value of the maximum number of pending.
	private volatile int m_iMaxPendingSize;
	// The value of the current number of pending.
	private volatile int m_iPendingCount;


	//----------------------------------------------------------------------------
	//
	// Function name  : AsyncDataBuffer
	//
	// Description    : Constructor of AsyncDataBuffer.
	//
	// Arguments      : none
	//
	// Return Value   : none
	//
	//----------------------------------------------------------------------------
	public AsyncDataBuffer() {
		m_vAsyncOutputInfo = new Vector();
		m_iMaxPendingSize = 1;
		m_iPendingCount = 0;

		m_iPendingCount = 0;

		m_vAsyncOutputInfo.removeAllElements();
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : getMaxPendingSize
	//
	// Description    : Acquires the value of the maximum number of pending.
	//
	// Arguments      : none
	//
	// Return Value   : Value of the maximum number of pending.
	//
	//----------------------------------------------------------------------------
	public int getMaxPendingSize() {
		return m_iMaxPendingSize;
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : getOutputInfo
	//
	// Description    : The pending information is acquired.
	//
	// Arguments      : none
	//
	// Return Value   : Obtained OutputInfo.
	//
	//----------------------------------------------------------------------------
	public synchronized OutputInfo getOutputInfo() {
		OutputInfo info = null;

		while( ( 0 == m_vAsyncOutputInfo.size() )
			|| ( m_iPendingCount >= m_iMaxPendingSize ) ) {
			try {
				wait();
			}
			catch( InterruptedException e ) {
				return null;
			}
		}
		info = (OutputInfo)m_vAsyncOutputInfo.elementAt( m_iPendingCount );
		m_iPendingCount++;

		return info;
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : getPendingCount
	//
	// Description    : The number of pending is acquired.
	//
	// Arguments      : none
	//
	// Return Value   : Number of pending.
	//
	//----------------------------------------------------------------------------
	public int getPendingCount() {
		return m_iPendingCount;
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : getSize
	//
	// Description    : The pending number of hits is acquired.
	//
	// Arguments      : none
	//
	// Return Value   : Number of pending.
	//
	//----------------------------------------------------------------------------
	public synchronized int getSize() {
		return m_vAsyncOutputInfo.size();
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : isEmpty
	//
	// Description    : The pending status is examined.
	//
	// Arguments      : none
	//
	// Return Value   : If there is no pending information, returns true.
	//
	//----------------------------------------------------------------------------
	public synchronized boolean isEmpty() {
		if( 0 == m_vAsyncOutputInfo.size() ) {
			return true;
		}
		else {
			return false;
		}
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : removeAll
	//
	// Description    : All pending information is deleted.
	//
	// Arguments      : all : Whether is or is not the all delete.
	//					If true is specified, it deletes all the pending information.
	//					If false is specified, it deletes only the output unfinished information.
	//
	// Return Value   : none
	//
	//----------------------------------------------------------------------------
	public synchronized void removeAll( boolean all ) {
		if( !all ) {
			for( int i = m_vAsyncOutputInfo.size() - 1; i >= m_iPendingCount; i-- ) {
				m_vAsyncOutputInfo.removeElementAt( i );
			}
		}
		else {
			m_vAsyncOutputInfo.removeAllElements();
		}
		notify();
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : removeAt
	//
	// Description    : It deletes the specified pending information.
	//
	// Arguments      : output_id : Output ID of the pending information to delete.
	//
	// Return Value   : none
	//
	//----------------------------------------------------------------------------
	public synchronized void removeAt( int output_id ) {
		int len = m_vAsyncOutputInfo.size();
		for( int i = 0; i < len; i++ ) {
			OutputInfo info = (OutputInfo)m_vAsyncOutputInfo.elementAt( i );
			if( info.getOutputID() == output_id ) {
				m_vAsyncOutputInfo.removeElementAt( i );
				m_iPendingCount--;
				if( m_iPendingCount < 0 ) {
					m_iPendingCount = 0;
				}
				notify();
				break;
			}
		}
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : resetPendingCount
	//
	// Description    : The pending value is reset.
	//
	// Arguments      : none
	//
	// Return Value   : none
	//
	//----------------------------------------------------------------------------
	public void resetPendingCount() {
		m_iPendingCount = 0;
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : setData
	//
	// Description    : It takes new data in the pending buffer.
	//
	// Arguments      : info : OutPutInfo for the pending.
	//
	// Return Value   : none
	//
	//----------------------------------------------------------------------------
	public synchronized void setData( OutputInfo info ) {
		m_vAsyncOutputInfo.addElement( info );
		notifyAll();
	}


	//----------------------------------------------------------------------------
	//
	// Function name  : setMaxPendingSize
	//
	// Description    : Set the value of the maximum number of pending.
	//
	// Arguments      : max_pending_size : Value of MaxPendingSize.
	//
	// Return Value   : none
	//
	//----------------------------------------------------------------------------
	public void setMaxPendingSize( int max_pending_size ) {
		m_iMaxPendingSize = max_pending_size;
	}
}
