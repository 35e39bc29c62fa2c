package jp.co.calvanor.jpos152;

import java.util.Vector;

import jpos.JposConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;

/**
 * The queue is used to store and sort jpos event objects (DataEvent, ErrorEvent, etc...).<br>
 *
 */
public class JposEventQueue {
	/**
	 * m_iSize must always equal the vector size. Every add and remove updates both under the
	 * object lock.
	 */
	private	Vector		m_vEventQ	= new Vector(0);
	private	volatile int	m_iSize		= 0;

	private	volatile boolean m_bFlag = false;

	/**
	 * Constructor.<br>
	 *
	 */
	public JposEventQueue() {
		m_iSize		= 0;
	}
	/**
	 * Adds the event to the queue.<br>
	 * An ErrorEvent with locus JPOS_EL_INPUT_DATA is put at the head, any other event at the end.
	 *
	 * @param event jpos event
	 */
	synchronized public
	void addObject( JposEvent event ) {
		// If ErrorEvent has occured.
		if( event instanceof ErrorEvent ) {
			// If the ErrorLocus of ErrorEvent is JPOS_EL_INPUT_DATA,
			if( ((ErrorEvent)event).getErrorLocus() == JposConst.JPOS_EL_INPUT_DATA ) {
				// ErrorEvent is added to the 1st line of the EventQueue.
				m_vEventQ.insertElementAt( event, 0 );
			}
			else {
				// In case other than JPOS_EL_INPUT_DATA.
				// ErrorEvent is added to the EventQueue.
				m_vEventQ.addElement( event );	// Adds the object to the end of the vector.
			}
		}
		else
		{
			// The event is added to the EventQueue.
			m_vEventQ.addElement( event );	// Adds the object to the end of the vector.
		}
		// notify wakes a single waiter, enough while only the event thread reads the queue.
		m_iSize++;
		notify();
	}
	/**
	 * Deletes all event from the queue.<br>
	 *
	 */
	synchronized public void clearAll() {
		m_vEventQ.removeAllElements();	// Removes all objects from the vector.
		m_vEventQ.trimToSize();
		m_iSize = 0;
	}
	/**
	 * Deletes the events of the input system from the queue.<br>
	 *
	 */
	synchronized public void clearInput() {
		// Walks backward so removing an element does not shift indexes still to be visited.
		for( int i = m_iSize - 1; i >= 0; i-- ) {
			Object event = m_vEventQ.elementAt( i );

			// Input errors of both loci and all data events are removed. Other events stay in
			// their order.
			if( event instanceof ErrorEvent ) {
				if( ((ErrorEvent)event).getErrorLocus() == JposConst.JPOS_EL_INPUT ) {
					m_vEventQ.removeElementAt( i );
					m_iSize--;
				}
				else if( ((ErrorEvent)event).getErrorLocus() == JposConst.JPOS_EL_INPUT_DATA ) {
					m_vEventQ.removeElementAt( i );
					m_iSize--;
				}
			}
			else if( event instanceof DataEvent ) {
				m_vEventQ.removeElementAt( i );
				m_iSize--;
			}
		}
	}
	/**
	 * Deletes the event of the output system from the queue.<br>
	 *
	 */
	synchronized public void clearOutput() {
		for( int i = m_iSize - 1; i >= 0; i-- ) {
			Object event = m_vEventQ.elementAt( i );

			if( event instanceof ErrorEvent ) {
				if( ((ErrorEvent)event).getErrorLocus() == JposConst.JPOS_EL_OUTPUT ) {
					m_vEventQ.removeElementAt( i );
					m_iSize--;
				}
			}
		}
	}
	/**
	 * Gets and then remove the 1st event from the queue.<br>
	 * Waits while the queue is empty.
	 *
	 * @return 1^st jpos event(jpos.event.JposEvent)object of the queue.
	 * @exception InterruptedException When interrupted while waiting and the stop flag is set.
	 */
	synchronized public JposEvent getObject() throws InterruptedException {
		// An interrupt while the stop flag is clear is ignored and the wait goes on. With the flag
		// set, the flag is cleared and the exception rethrown.
		while( m_iSize == 0 )
		{
			// Waits until the next object is added.
			try	{
				wait();
			}
			catch( InterruptedException ex ) {
				if(true == m_bFlag) {
					m_bFlag = false;
					throw ex;
				}
			}
		}
		// Removes the first object from the EventQueue.
		JposEvent event = (JposEvent)m_vEventQ.firstElement();
		// Removes the head that was just read, which is the same element peekObject returns.
		m_iSize--;
		m_vEventQ.removeElementAt( 0 );
		return event;
	}
	/**
	 * Gets whether the queue is empty or not.<br>
	 *
	 * @return result true: Event doesn't exist. false: Event exists.
	 */
	synchronized public boolean isEmpty() {
		if( m_iSize == 0 )
			return true;
		return false;
	}
	/**
	 * Gets the  1st event object from the queue.<br>
	 * The event is not immediately deleted. Waits while the queue is empty.
	 *
	 * @return 1^st jpos event(jpos.event.JposEvent)object of the queue.
	 * @exception InterruptedException When interrupted while waiting and the stop flag is set.
	 */
	synchronized public JposEvent peekObject() throws InterruptedException {
		while( m_iSize == 0 )
		{
			// Waits until the next object is added.
			try	{
				wait();
			}
			catch( InterruptedException ex ) {
				if(true == m_bFlag) {
					m_bFlag = false;
					throw ex;
				}
			}
		}
		return (JposEvent)m_vEventQ.firstElement();
	}

	// When set, an interrupted wait ends by rethrowing InterruptedException.
	public void setFlag(boolean flag) {
		m_bFlag = flag;
	}
}
