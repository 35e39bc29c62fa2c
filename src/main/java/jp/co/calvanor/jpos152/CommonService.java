/*
 * Base for JavaPOS device services. It holds the common properties, the guards that reject calls
 * made in the wrong open, claim or enable state, and the path that carries events from device code
 * to the application. Subclass code calls startJposEventThread with the callbacks, then posts
 * events through addEventObject into a JposEventQueue. A JposEventThread drains that queue and
 * calls back into the fire methods here, which pass each event to EventCallbacks. State changes
 * reach that thread through notifyJposEvent, so it can hold events back while frozen or not
 * claimed or enabled. stopJposEventThread drops both objects, so a later start builds fresh ones.
 */
package jp.co.calvanor.jpos152;

import jp.co.calvanor.jpos152.comm.CommConst;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.EpsonJposServiceInstance;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

abstract public class CommonService implements BaseService,
											   JposConst,
											   EpsonExtendedConst,
											   CommConst,
											   EpsonJposServiceInstance
{
	protected	JposEntry		m_JposEntry		= null;
	/**
	 * Static, so it is shared by every service in the JVM; the constructor sets it and nothing
	 * shown clears it back to false.
	 */
	public		static	boolean	g_bWindows = false;

	// Power Constant Data
	public static final byte[] POWER_ON_DATA  = {';','1',0};
	public static final byte[] POWER_OFF_DATA = {';','0',0};

	// Service Members
	protected	EventCallbacks		cb = null;
    protected	BaseControl			m_EventSource = null;
	protected	JposEventThread		m_JposEventThread = null;
	protected	JposEventQueue		m_JposEventQueue  = null;

	protected	boolean				m_bOpened				= false;
	protected	String				m_strCheckHealthText	= "";	// UnClaim : Read-only, Claim : Updateable, Enable : Updateable
	protected volatile boolean		m_bClaimed				= false;// UnClaim : *Read-only, Claim : *Updateable, Enable : *Updateable
	protected volatile boolean		m_bDeviceEnabled		= false;// Claim : *Read-only, Enable : *Updateable
	protected volatile boolean		m_bDataEventEnabled		= true;	// Claim : *Read-only, Enable : *Updateable
	protected volatile boolean		m_bFreezeEvents			= false;// Claim : *Read-only, Enable : *Updateable
	protected	String				m_strDeviceServiceDescription = ""; // Open :Readonly
	protected	int					m_iDeviceServiceVersion = 0;// Open :Readonly
	protected	String				m_strPhysicalDeviceDescription = "";// Open : ReadOnly
	protected	String				m_strPhysicalDeviceName = "";  	// Open : ReadOnly
	protected volatile int			m_iState = JPOS_S_CLOSED;			// The current State of the device.
	protected	int					m_iCapPowerReporting = 0;		// POWERREPORTING
	protected volatile int			m_iPowerNotify = 0;				// POWERREPORTING
	protected volatile int			m_iPowerState = 2000;			// POWERREPORTING

	// EventThread state
	protected	boolean		m_bCheckedClaimed = true;
	protected	boolean		m_bCheckedDeviceEnabled = true;
	protected	boolean		m_bCheckedDataEventEnabled = false;

	protected int			m_iPortType = 0;

	public CommonService() {
		// Lowercasing first lets any casing of the OS name match.
		if( -1 != System.getProperty( "os.name" ).toLowerCase().indexOf( "window" ) ) {
			g_bWindows = true;
		}
	}
	protected abstract void actionCheckHealth() throws JposException;
	/**
	 * Runs on the caller's thread and only enqueues; delivery happens later on JposEventThread.
	 * The queue exists only after startJposEventThread.
	 */
	protected void addEventObject( JposEvent event )	{
						// StatusUpdateEvent that was sent on the condition that DeviceEnabled is FALSE is ignored.
						if( ( event instanceof StatusUpdateEvent )&&
							( false == this.m_bDeviceEnabled ) ) {
							return;
						}
						this.m_JposEventQueue.addObject( event );
	}
	/**
	 * Wakes threads waiting on this service's monitor; the event thread waits on its own monitor,
	 * not this one.
	 */
	synchronized public void callNotify() {
		notifyAll();
	}
	/**
	 * Does nothing here. checkOpenClaim and checkOpenClaimEnable call it between the open and
	 * claim checks, so an override can add its own exclusive-use rule.
	 */
	protected void checkExclusiveAccess() throws JposException {
		return;
	}
	abstract public void checkHealth( int level ) throws JposException;
	protected void checkOpenClaim()	throws JposException	{
		checkOpened();
		checkExclusiveAccess();
		// In case the device is not claimed.
		if( false == m_bClaimed )
			throw JposExceptionEx.getObject( JPOS_E_NOTCLAIMED );
	}
	/**
	 * Checks run in a fixed order, so a closed device reports JPOS_E_CLOSED before any claim or
	 * enable error.
	 */
	protected void checkOpenClaimEnable() throws JposException	{
		checkOpened();
		checkExclusiveAccess();
		// In case the device is not claimed.
		if( false == m_bClaimed )
			throw JposExceptionEx.getObject( JPOS_E_NOTCLAIMED );
		// In case the device is not enabled.
		if( false == m_bDeviceEnabled )
			throw JposExceptionEx.getObject( JPOS_E_DISABLED );
	}
	/**
	 * Unlike the other guards, this one skips both the claim check and the exclusive-access hook.
	 */
	protected void checkOpenEnable() throws JposException	{
		checkOpened();
		// In case the device is not enabled.
		if( false == m_bDeviceEnabled )
			throw JposExceptionEx.getObject( JPOS_E_DISABLED );
	}
	protected void checkOpened() throws JposException	{
		// In case the device is not open.
		if( false == m_bOpened )
			throw JposExceptionEx.getObject( JPOS_E_CLOSED );
	}
	abstract public void claim( int iTimeout ) throws JposException;
	/**
	 * Only stops the event thread; m_bOpened and the other properties are left as they are here.
	 */
	public void close() throws JposException {
		// Executes the close processing.
		// Stops the event thread.
		stopJposEventThread();
		return;
	}
	/**
	 * Calls close only while m_bOpened is true, so on a service that is not open it does nothing.
	 */
	public void deleteInstance() throws JposException {
		if( m_bOpened )	{
			close();
		}
		return;
	}
	abstract public void directIO( int command, int[] data, Object object )
	throws JposException;
	/**
	 * Called from JposEventThread once its checks pass, so the application's listener runs on that
	 * thread. cb is set by startJposEventThread.
	 */
	protected void fireDataEvent( DataEvent event )	{
		cb.fireDataEvent( event );
	}
	protected void fireDirectIOEvent( DirectIOEvent event )	{
		cb.fireDirectIOEvent( event );
	}
	protected void fireErrorEvent( ErrorEvent event )	{
		cb.fireErrorEvent( event );
	}
	protected void fireOutputCompleteEvent( OutputCompleteEvent event )	{
		cb.fireOutputCompleteEvent( event );
	}
	protected void fireStatusUpdateEvent( StatusUpdateEvent event )	{
		cb.fireStatusUpdateEvent( event );
	}
	public int getCapPowerReporting() throws JposException	{
		checkOpened();
		return m_iCapPowerReporting;
	}
	public String getCheckHealthText() throws JposException	{
		checkOpened();
		return m_strCheckHealthText;
	}
	public boolean getClaimed() throws JposException	{
		checkOpened();
		return m_bClaimed;
	}
	public boolean getDeviceEnabled() throws JposException	{
		checkOpened();
		return m_bDeviceEnabled;
	}
	public String getDeviceServiceDescription() throws JposException	{
		checkOpened();
		return m_strDeviceServiceDescription;
	}
	/**
	 * The only getter here that skips the open check, so it can be read before open.
	 */
	public int getDeviceServiceVersion() throws JposException	{
		return m_iDeviceServiceVersion;
	}
	public boolean getFreezeEvents() throws JposException	{
		checkOpened();
		return m_bFreezeEvents;
	}
	public String getPhysicalDeviceDescription() throws JposException	{
		checkOpened();
		return m_strPhysicalDeviceDescription;
	}
	public String getPhysicalDeviceName() throws JposException	{
		checkOpened();
		return m_strPhysicalDeviceName;
	}
	public int getPowerNotify() throws JposException	{
		checkOpened();
		return m_iPowerNotify;
	}
	public int getPowerState() throws JposException	{
		checkOpened();
		return m_iPowerState;
	}
	/**
	 * Never throws: a service that is not open reports JPOS_S_CLOSED whatever m_iState holds.
	 */
	public int getState()	{
		// In case the device is not open.
		if( false == m_bOpened )
			return JPOS_S_CLOSED;
		//In case the device is opened.
		else
			return m_iState;
	}
	/**
	 * Must follow any change to claim, enable, freeze or DataEventEnabled, or the event thread
	 * keeps acting on the old state. The thread must already exist.
	 */
	protected void notifyJposEvent()	{
		// Passes the current state flags to the EventThread.
		m_JposEventThread.setFlag(
					m_bClaimed,
					m_bDeviceEnabled,
					m_bFreezeEvents,
					m_bDataEventEnabled );
	}
	abstract public void open( String logicalName, EventCallbacks cb ) throws JposException;
	abstract public void release() throws JposException;
	abstract public void setDeviceEnabled( boolean enable ) throws JposException;
	public void setEntry( JposEntry entry ) {
		this.m_JposEntry = entry;
	}
	/**
	 * Setting the same value again neither writes nor wakes the event thread.
	 */
	synchronized public void setFreezeEvents( boolean freezeEvents ) throws JposException	{
		checkOpened();
		if( m_bFreezeEvents != freezeEvents )	{
			m_bFreezeEvents = freezeEvents;
			notifyJposEvent();
		}
	}
	/**
	 * Checks in order: an enabled device is rejected first, then enabling without power-reporting
	 * capability, then any value other than JPOS_PN_ENABLED or JPOS_PN_DISABLED. Disabling is
	 * still accepted when the capability is JPOS_PR_NONE.
	 */
	public void setPowerNotify( int powerNotify ) throws JposException	{
		checkOpened();
		// In case the device is enabled
		if( m_bDeviceEnabled )	{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Device already enabled" );
		}
		// In case the device does not support the power reporting.
		if( m_iCapPowerReporting == JPOS_PR_NONE &&
			powerNotify          == JPOS_PN_ENABLED
		) {
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Device does not support power reporting" );
		}
		// In case of the illegal settings
		if( powerNotify == JPOS_PN_ENABLED ||
			powerNotify == JPOS_PN_DISABLED
		) {
			// Updates the PowerNotify value.
			m_iPowerNotify = powerNotify;
		}
		else	{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
		}
	}

	/**
	 * Sleeps at least lTime milliseconds even if interrupted. Each pass sleeps only the time still
	 * left, and the loop ends once elapsed wall-clock time reaches lTime. With lTime 10 and an
	 * interrupt after 4 ms, the next pass sleeps 6 ms. The interrupt is swallowed and the thread's
	 * interrupt status is cleared. With lTime 0 it makes one pass.
	 */
	public static void sleep( long lTime ) {
		long lStartTime			= System.currentTimeMillis();
		long lCurrentTime		= System.currentTimeMillis();
		long lRemainigTime		= lTime;

		do {
			lRemainigTime = lTime - ( lCurrentTime - lStartTime );
			try {
				Thread.sleep( lRemainigTime );
			} catch ( Exception ex ) {
			}
			lCurrentTime		= System.currentTimeMillis();
		} while ( lTime > ( lCurrentTime - lStartTime ) );
	}

	/**
	 * A null event source is rejected before anything is built. The queue and thread are created
	 * only when none exists, so a second call just replaces cb.
	 */
	protected void startJposEventThread( EventCallbacks cb ) throws JposException	{
		// Gets the EventSource.
		this.m_EventSource = cb.getEventSource();

		if( m_EventSource == null ) {
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "EventSource is null." );
		}
		// Creates the EventThread object.
		if( m_JposEventThread == null )	{
			m_JposEventThread = new JposEventThread();
			// Daemon, so this thread never keeps the JVM alive.
			m_JposEventThread.setDaemon( true );
			m_JposEventQueue = new JposEventQueue();
			// False means an interrupted wait inside the queue keeps waiting; stopJposEventThread
			// sets it true so that its interrupt can end the thread.
			m_JposEventQueue.setFlag( false );
			m_JposEventThread.initialThread( this, m_JposEventQueue );
			// Checked flags go first, because setCheckedFlag forces unchecked conditions to true
			// and setFlag then updates only the checked ones.
			m_JposEventThread.setCheckedFlag(
						m_bCheckedClaimed,
						m_bCheckedDeviceEnabled,
						m_bCheckedDataEventEnabled );
			m_JposEventThread.setFlag(
						m_bClaimed,
						m_bDeviceEnabled,
						m_bFreezeEvents,
						m_bDataEventEnabled );
			// Starts the EventThread.
			m_JposEventThread.start();
		}
		// Sets the available eventcallabck
		this.cb = cb;
	}
	protected void stopJposEventThread()	{
		// Stops the EventThread.
		if( m_JposEventThread != null )	{
			// Must come before the interrupt. Without the flag the queue swallows the
			// InterruptedException and keeps waiting, and the isAlive loop below would never end.
			m_JposEventQueue.setFlag( true );
			// Clears the run flag and the freeze and wakes the thread if it waits on its own
			// monitor.
			m_JposEventThread.stopThread();
			m_JposEventThread.interrupt();
			// Polls every 10 ms until the thread has exited, so no event callback can still be
			// running when this returns.
			while( m_JposEventThread.isAlive() ) {
				sleep( 10 );
			}
			// Dropped so that a later startJposEventThread builds a new thread and queue; any
			// events still queued are discarded with the old queue.
			m_JposEventThread = null;
			m_JposEventQueue = null;
		}
	}
}
