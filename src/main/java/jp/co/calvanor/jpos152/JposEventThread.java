/*
 * Worker thread that takes events from a JposEventQueue and passes them to its owning
 * CommonService only when the owner's state allows. run blocks while events are frozen, peeks at
 * the head of the queue and dispatches by event type to a gate method. Each gate waits on this
 * thread's monitor until its conditions hold, removes the event only if it is still at the head,
 * and fires it outside the lock. Setup must go initialThread, setCheckedFlag, setFlag, then start.
 * Later state arrives through setFlag, and stopThread ends the thread; both notify the monitor.
 */
package jp.co.calvanor.jpos152;

import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

/**
 * It fires the event to the event receiver at any time with the state of the receipt of ClaimedEvent and FreezeEvent.<br>
 *
 */
public class JposEventThread extends Thread
{
	/**
	 * Cleared by stopThread or when the queue rethrows an interrupt; every wait loop rechecks it.
	 */
	volatile boolean m_bRunThread = true;

	/**
	 * When one of these is false, setCheckedFlag forces the matching state to true and setFlag
	 * stops updating it.
	 */
	boolean m_bCheckedClaimed = false;
	boolean m_bCheckedDeviceEnabled = false;
	boolean m_bCheckedDataEventEnabled = false;

	boolean m_bClaimed = false;
	boolean m_bDeviceEnabled = false;
	boolean m_bDataEventEnabled = false;
	/**
	 * Starts frozen, so run waits until setFlag or stopThread supplies real state.
	 */
	boolean m_bFreezeEvents = true;
	CommonService m_owner = null;

	JposEventQueue m_JposEventQueue;

	private void fireDataEvent(DataEvent event) {
		boolean		bCheckingCompleted = false;
		synchronized(this)
		{
			// Waits while delivery is blocked, but only while claimed; when unclaimed it falls
			// through and returns with the event still queued. A DataEvent needs claimed, enabled,
			// DataEventEnabled and not frozen.
			while( ( m_bClaimed == false
				||   m_bDeviceEnabled == false
				||   m_bDataEventEnabled == false
				||   m_bFreezeEvents == true)
				&&	 m_bClaimed == true
				&&	 m_bRunThread) {
				try {
					bCheckingCompleted = true;
					this.wait();
				}
				catch (InterruptedException ex)	{
				}
			}
			if (m_bClaimed == false || m_bRunThread == false)
			{
				return;
			}
			// After any wait the head of the queue may have changed, so nothing is removed here
			// and run peeks afresh.
			if (bCheckingCompleted)
			{
				return;
			}

			try {
				// Holding the queue lock keeps the peek and the removal together. The identity
				// check takes only this exact object, not one inserted at the head meanwhile.
				synchronized( m_JposEventQueue ) {
					JposEvent	next = (JposEvent)m_JposEventQueue.peekObject();
					if( event == next )	{
						m_JposEventQueue.getObject();	// Don't use the return value.
						bCheckingCompleted = true;
					}
				}
			}catch (InterruptedException iEX) {
				m_bRunThread = false;
				return;
			}
		}

		// Fired after the monitor is released, so setFlag and stopThread are not blocked while the
		// application's listener runs.
		if( bCheckingCompleted ) {
			m_owner.fireDataEvent( event );
		}
	}
	private void fireDirectIOEvent( DirectIOEvent event ) {
		boolean bCheckingCompleted = false;

		synchronized(this) {
			// DirectIO events need only claimed and not frozen, and unlike the other gates this
			// loop also waits while unclaimed.
			while( ( m_bClaimed == false
				||   m_bFreezeEvents == true)
				&&	 m_bRunThread) {
				try {
					bCheckingCompleted = true;
					this.wait();
				}
				catch (InterruptedException ex)	{
				}
			}
			if (m_bClaimed == false || m_bRunThread == false)
			{
				return;
			}
			if (bCheckingCompleted)
			{
				return;
			}
			try {
				synchronized( m_JposEventQueue ) {
					JposEvent next	= (JposEvent)m_JposEventQueue.peekObject();
					if( event == next )	{
						m_JposEventQueue.getObject();	// Don't use the return value.
						bCheckingCompleted = true;
					}
				}
			}catch (InterruptedException iEX) {
				m_bRunThread = false;
				return;
			}
		}

		if( bCheckingCompleted ) {
			m_owner.fireDirectIOEvent( event );
		}
	}
	private void fireErrorEvent( ErrorEvent event ) {
		boolean		bCheckingCompleted = false;

		synchronized(this)
		{
			// Same conditions as a DataEvent, so errors are also held while DataEventEnabled is
			// false.
			while( ( m_bClaimed == false
				||   m_bDataEventEnabled == false
				||   m_bDeviceEnabled == false
				||   m_bFreezeEvents == true)
				&&	 m_bClaimed == true
				&&	 m_bRunThread) {
				try {
					bCheckingCompleted = true;
					this.wait();
				}
				catch (InterruptedException ex)	{
				}
			}

			if (m_bClaimed == false || m_bRunThread == false)
			{
				return;
			}
			if (bCheckingCompleted)
			{
				return;
			}

			try {
				synchronized( m_JposEventQueue ) {
					JposEvent next	= (JposEvent)m_JposEventQueue.peekObject();
					if( event == next )	{
						m_JposEventQueue.getObject();	// Don't use the return value.
						bCheckingCompleted = true;
					}
				}
			}catch (InterruptedException iEX) {
				m_bRunThread = false;
				return;
			}
		}

		if (bCheckingCompleted) {
			m_owner.fireErrorEvent( event );
		}
	}
	private void fireOutputCompleteEvent( OutputCompleteEvent event ) {
		boolean		bCheckingCompleted = false;

		synchronized(this)
		{
			// Output-complete events ignore DataEventEnabled.
			while( ( m_bClaimed == false
				||   m_bDeviceEnabled == false
				||   m_bFreezeEvents == true)
				&&	 m_bClaimed == true
				&&	 m_bRunThread) {
				try {
					bCheckingCompleted = true;
					this.wait();
				}
				catch (InterruptedException ex)	{
				}
			}

			if (m_bClaimed == false || m_bRunThread == false)
			{
				return;
			}
			if (bCheckingCompleted)
			{
				return;
			}

			try {
				synchronized( m_JposEventQueue ) {
					JposEvent next	= (JposEvent)m_JposEventQueue.peekObject();
					if( event == next )	{
						m_JposEventQueue.getObject();	// Don't use the return value.
						bCheckingCompleted = true;
					}
				}
			}catch (InterruptedException iEX) {
				m_bRunThread = false;
				return;
			}
		}

		if (bCheckingCompleted) {
			m_owner.fireOutputCompleteEvent( event );
		}
	}
	private void fireStatusUpdateEvent( StatusUpdateEvent event )	{
		boolean		bCheckingCompleted = false;

		synchronized(this)
		{
			// Status updates use the same gate as output-complete events.
			while( ( m_bClaimed == false
				||   m_bDeviceEnabled == false
				||   m_bFreezeEvents == true)
				&&	 m_bClaimed == true
				&&	 m_bRunThread) {
				try {
					bCheckingCompleted = true;
					this.wait();
				}
				catch (InterruptedException ex)	{
				}
			}

			if (m_bClaimed == false || m_bRunThread == false)
			{
				return;
			}
			if (bCheckingCompleted)
			{
				return;
			}

			try {
				synchronized( m_JposEventQueue ) {
					JposEvent next	= (JposEvent)m_JposEventQueue.peekObject();
					if( event == next )	{
						m_JposEventQueue.getObject();	// Don't use the return value.
						bCheckingCompleted = true;
					}
				}
			}catch (InterruptedException iEX) {
				m_bRunThread = false;
				return;
			}
		}

		if (bCheckingCompleted) {
			m_owner.fireStatusUpdateEvent( event );
		}
	}

	/**
	 * Resets every flag, including the run flag and the freeze, so it must come before
	 * setCheckedFlag, setFlag and start.
	 */
	public void initialThread(CommonService owner, JposEventQueue jposEventQueue)
	{
		m_owner = owner;
		m_JposEventQueue = jposEventQueue;

		m_bRunThread = true;

		m_bCheckedClaimed = false;
		m_bCheckedDeviceEnabled = false;
		m_bCheckedDataEventEnabled = false;

		m_bClaimed = false;
		m_bDeviceEnabled = false;
		m_bDataEventEnabled = false;
		m_bFreezeEvents = true;
	}

	/**
	 * Only ever forces unchecked conditions to true and never back to false, so it gives a clean
	 * result only right after initialThread.
	 */
	public void setCheckedFlag(boolean bCheckedClaimed, boolean bCheckedDeviceEnabled, boolean bCheckedDataEventEnabled)
	{
		m_bCheckedClaimed = bCheckedClaimed;
		m_bCheckedDeviceEnabled = bCheckedDeviceEnabled;
		m_bCheckedDataEventEnabled = bCheckedDataEventEnabled;

		if (!m_bCheckedClaimed)
		{
			m_bClaimed = true;
		}
		if (!m_bCheckedDeviceEnabled)
		{
			m_bDeviceEnabled = true;
		}
		if (!m_bCheckedDataEventEnabled)
		{
			m_bDataEventEnabled = true;
		}
	}

	public void run()
	{
		while(m_bRunThread)
		{
			synchronized(this)
			{
				// Interrupts are ignored here; only a cleared freeze from setFlag or stopThread
				// ends this wait.
				while(m_bFreezeEvents)
				{
					try
					{
						this.wait();
					}
					catch(InterruptedException iEX)
					{
					}
				}
				if (!m_bRunThread)
				{
					return;
				}
			}

			JposEvent jposEvent = null;
			try{
				// Blocks inside the queue while it is empty. The queue rethrows an interrupt only
				// once its stop flag is set, and that ends the thread.
				if( ( jposEvent = (JposEvent)m_JposEventQueue.peekObject() ) == null )
				{
					return;
				}
			}
			catch( InterruptedException iEX )
			{
				m_bRunThread = false;
				return;
			}

			// The gate method decides whether the peeked event is removed and fired; the loop then
			// peeks again.
			if( jposEvent instanceof jpos.events.DataEvent )	{
				fireDataEvent( (jpos.events.DataEvent)jposEvent );
			}
			else if( jposEvent instanceof jpos.events.DirectIOEvent )	{
				fireDirectIOEvent( (jpos.events.DirectIOEvent)jposEvent );
			}
			else if( jposEvent instanceof jpos.events.ErrorEvent )	{
				fireErrorEvent( (jpos.events.ErrorEvent)jposEvent );
			}
			else if( jposEvent instanceof jpos.events.OutputCompleteEvent )	{
				fireOutputCompleteEvent( (jpos.events.OutputCompleteEvent)jposEvent );
			}
			else if( jposEvent instanceof jpos.events.StatusUpdateEvent )	{
				fireStatusUpdateEvent( (jpos.events.StatusUpdateEvent)jposEvent );
			}
		}
	}

	/**
	 * Unchecked conditions keep their forced value, while the freeze is always updated.
	 */
	synchronized public void setFlag(	boolean bClaimed,
										boolean bDeviceEnabled,
										boolean bFreezeEvents,
										boolean bDataEventEnabled )
	{
		if (m_bCheckedClaimed)
		{
			m_bClaimed = bClaimed;
		}
		if (m_bCheckedDeviceEnabled)
		{
			m_bDeviceEnabled = bDeviceEnabled;
		}
		if (m_bCheckedDataEventEnabled)
		{
			m_bDataEventEnabled = bDataEventEnabled;
		}
		m_bFreezeEvents = bFreezeEvents;
		this.notify();
	}

	/**
	 * Clearing the freeze lets run leave its frozen wait and see the stop, and a gate method
	 * leaves its wait loop too. A wait inside the queue ends only by the interrupt
	 * stopJposEventThread sends.
	 */
	synchronized public void stopThread()
	{
		m_bRunThread = false;
		m_bFreezeEvents = false;
		this.notify();
	}
}
