/*
 * Turns raw scan codes from a hook object into JavaPOS key-lock positions and queues each change
 * as a StatusUpdateEvent. open reads profile entries, loads a device-specific KeylockInfo by class
 * name to get the position count and up to seven sentinel codes, and connects the hook object.
 * setDeviceEnabled registers this object as listener and queues the initial position.
 * keylockDataAvailable decodes later codes. getKeyPosition, setFreezeEvents and
 * waitForKeylockChange read the cached positions it leaves. claim, release and directIO throw in
 * every case.
 */
package jp.co.calvanor.jpos152.lock;

import java.awt.Frame;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.HealthDialog;
import jp.co.calvanor.jpos152.lock.util.KeylockInfo;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.EpsonKeylockConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jp.co.calvanor.jposcommon.hook.HookConst;
import jp.co.calvanor.jposcommon.hook.KeylockListener;
import jp.co.calvanor.jposcommon.hook.KeylockMSRRegister;

import jpos.JposConst;
import jpos.JposException;
import jpos.KeylockConst;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.KeylockService15;

public class KeylockService extends CommonService
	implements KeylockService15, KeylockListener, JposConst,
				EpsonExtendedConst, KeylockConst, HookConst, EpsonKeylockConst{
	private final static String DEVICE_CLASSPATH = "jp.co.calvanor.jpos152.lock.util";
	/**
	 * Loaded by createKeylockObject; null before open, after close, or when loading fails.
	 */
	private KeylockInfo ms_KeylockInfo = null;
	/**
	 * Latest position decoded from a scan code; -1 while unknown and reset to -1 on disable.
	 */
	protected int m_iKeyPosition = -1;
	/**
	 * Position carried by the last queued status event and returned by getKeyPosition;
	 * setFreezeEvents compares it with m_iKeyPosition to find a change that was never queued.
	 */
	protected int m_iKeyPositionEvent = -1;
	protected int	 m_iPositionCount    = 0;
	/**
	 * Character i holds the position number reported when sentinel i matches; open trims it to the
	 * position count.
	 */
	protected String m_strPositionMap    = "1245637";
	protected HealthDialog m_HealthDialog	= null;
	protected boolean m_bCheckHealthMode = false;

	// Object to Hook.
	private KeylockMSRRegister m_KeylockObject;
	private String	m_strDeviceClass;
	private String m_strDeviceClasspath = "";

	/**
	 * False until the initial status event has been queued after enabling; until then
	 * keylockDataAvailable only stores the raw code in m_iFirstStatusEventCode.
	 */
	private boolean m_bFirstStatusEvent;
	private int m_iFirstStatusEventCode;
	/**
	 * Sentinel scan codes in the same order as m_strPositionMap; filled in open.
	 */
	private int [] ma_iSentiData = new int[] { -1, -1, -1, -1, -1, -1, -1 };
	/**
	 * Set only while the hook connection is up; close disconnects only when set, and
	 * setDeviceEnabled retries the connection when it is clear.
	 */
	private boolean m_bHookConnected;

	private String m_strLogicalDeviceName;
	public KeylockService(){
		m_bFirstStatusEvent = false;
		m_iFirstStatusEventCode = -1;
		m_bHookConnected = false;

		m_strDeviceServiceDescription =
			new String("EPSON KeyLock JavaPOS Service Driver,Copyright(c) SEIKO EPSON CORPORATION 2000-2002");
		m_iDeviceServiceVersion				= 1005112;
		m_bDeviceEnabled					= false;
		m_iCapPowerReporting				= JPOS_PR_NONE;
		m_iPowerState						= JPOS_PS_UNKNOWN;
	}

	/**
	 * Searches the first m_iPositionCount sentinels and returns the map digit at the first match,
	 * or -1. Example: map "1245637", scan equal to ma_iSentiData[3] gives '5', so position 5.
	 */
	private int ScanCodeToKeyPosition( int scan ){
		for ( int i = 0 ; i < m_iPositionCount ; i++ )
			if ( ma_iSentiData[i] == scan )
				return Character.digit( m_strPositionMap.charAt(i), 10);

		return -1;
	}

	///////////////////
	// JavaPOS method
	///////////////////
	/////////
	// Common
	/////////
	public void actionCheckHealth() throws JposException{
	}

	/**
	 * m_bCheckHealthMode is true only during show(), so keylockDataAvailable writes the new
	 * position into the dialog while it is up; the dialog's string after show() returns becomes
	 * the check-health text.
	 */
	public synchronized void checkHealth(int iLevel) throws JposException{
		checkOpenEnable();

		// Only the interactive check is supported.
		switch (iLevel){
			case JPOS_CH_INTERNAL:		// 1
			case JPOS_CH_EXTERNAL:		// 2
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
			case JPOS_CH_INTERACTIVE:	// 3
				Frame frame = new Frame();
				m_HealthDialog
					= new HealthDialog( this, frame, "POS KeyLockService: CheckHealth", null );
				m_HealthDialog.setResultString("Cancelled");
				m_HealthDialog.setString("Change KeyLock Position");
				m_HealthDialog.setLocation(40, 40);

				m_bCheckHealthMode = true;
				m_HealthDialog.show();
				m_bCheckHealthMode = false;
				m_strCheckHealthText = new StringBuffer("Interactive HCheck: ")
											.append( m_HealthDialog.getString() ).toString();

				return;

			// Levels other than 1, 2 and 3 are rejected with code 7001 rather than 1006.
			default:
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}
	}

	public synchronized void claim(int iTimeout) throws JposException{
		checkOpened();
		throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
	}

	/**
	 * Disabling comes first so the listener is removed before the hook is disconnected and the
	 * event thread stops.
	 */
	public synchronized void close() throws JposException{
		checkOpened();

		// A close operation disables the device first
		if (m_bDeviceEnabled)
			setDeviceEnabled(false);

		if (m_bHookConnected)
			 m_KeylockObject.disconnect();

		ms_KeylockInfo = null;

		// Stop the event thread
		stopJposEventThread();

		m_bFirstStatusEvent = false;
		m_KeylockObject = null;
		super.close();

		// closed
		m_bOpened	= false;
		m_iState	= JPOS_S_CLOSED;
	}


	/**
	 * The class name comes from readJSD; any failure leaves both fields null, which open reports
	 * as JPOS_E_NOEXIST.
	 */
	protected void createKeylockObject(){
		try {
			// Create Device Specific Object.
			ms_KeylockInfo = ((KeylockInfo) (Class.forName(m_strDeviceClasspath).newInstance()));
			// Create Object.
			this.m_KeylockObject = ms_KeylockInfo.getKeylockRegisterObject();
		} catch (Exception e){
			this.ms_KeylockInfo	= null;
			this.m_KeylockObject = null;
			System.err.println("Unable to create the device specific object..");
		}
	}

	public synchronized void directIO(int iCommand, int[] param, Object object) throws JposException{
		checkOpened();
		throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
	}
	/////////
	// Status
	/////////
	public int getKeyPosition() throws JposException{
		checkOpenEnable();
		return m_iKeyPositionEvent;
	}

	public int getPositionCount() throws JposException{
		checkOpened();
		return m_iPositionCount;
	}

	/**
	 * Callback from the hook object; a change is queued only after the initial status event, for a
	 * code matching a sentinel, when the position differs from the cached one and the device is
	 * enabled.
	 */
	public void keylockDataAvailable( int data )
	{
		// Before the first status event, only remember the code.
		if ( !m_bFirstStatusEvent ) {
			// Kept so setDeviceEnabled can decode the position present at enable time.
			m_iFirstStatusEventCode = data;
			return;
		}

		int keyPosition = ScanCodeToKeyPosition( data );
		// Sentinel not found, it mean no other change except card.
		//
		if ( keyPosition < 0 )
			return;

		// Position has not changed.
		if ( m_iKeyPosition == keyPosition )
			return;

		m_iKeyPosition = keyPosition;	// for caching
		if ( !m_bDeviceEnabled )
			return;

		// CheckHeath mode?
		if ( m_bCheckHealthMode ) {
			m_HealthDialog.setTextinText( new StringBuffer("KeyPosition=")
											.append( keyPosition ).toString());
			m_HealthDialog.setResultString("Complete");
		}

		StatusUpdateEvent Event = new StatusUpdateEvent(
										m_EventSource, m_iKeyPosition );
		// At FreezeEvent==TRUE, only keep the latest data.
		m_iKeyPositionEvent = m_iKeyPosition;
		notifyJposEvent();
		addEventObject( Event );
	}

	public synchronized void open(	String  strLogicalDeviceName,
									EventCallbacks  oEventCallbacks	 ) throws JposException{

		if (m_bOpened == true)
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1003);

		// Profile values must be read before createKeylockObject, which needs the class name built
		// here.
		readJSD( strLogicalDeviceName );
		createKeylockObject();
		if ( ms_KeylockInfo == null || m_KeylockObject == null )
			throw JposExceptionEx.getObject(JPOS_E_NOEXIST);

		//	Set useful information.
		m_iPositionCount = ms_KeylockInfo.getPositionCount();


		// Example: position count 4 trims "1245637" to "1245"; a map shorter than the count is
		// replaced by the default.
		if ( m_strPositionMap.length() < m_iPositionCount ) {
			m_strPositionMap = "1245637";
		} else if  ( m_strPositionMap.length() > m_iPositionCount ) {
			m_strPositionMap = m_strPositionMap.substring( 0, m_iPositionCount );
		}
		ma_iSentiData[0] = ms_KeylockInfo.getSentinel1();
		ma_iSentiData[1] = ms_KeylockInfo.getSentinel2();
		ma_iSentiData[2] = ms_KeylockInfo.getSentinel3();
		ma_iSentiData[3] = ms_KeylockInfo.getSentinel4();
		ma_iSentiData[4] = ms_KeylockInfo.getSentinel5();
		ma_iSentiData[5] = ms_KeylockInfo.getSentinel6();
		ma_iSentiData[6] = ms_KeylockInfo.getSentinel7();

		// Hook Library initialize
		m_bHookConnected = true;
		try{
			m_KeylockObject.connect( strLogicalDeviceName, m_JposEntry );
		}
		catch ( JposException e ) {
			m_bHookConnected = false;
		}

		//	Turn the Opened Property On.
		m_bOpened	= true;
		m_iState	= JPOS_S_IDLE;

		m_bCheckedClaimed 			= false;
		m_bCheckedDeviceEnabled		= true;
		m_bCheckedDataEventEnabled 	= false;
		m_strLogicalDeviceName 		= strLogicalDeviceName;

		// Started last, once all state used by queued events is set.
		startJposEventThread( oEventCallbacks );
	}

	/**
	 * Each entry is read on its own, so one missing entry only sets its default. If KeylockInfo
	 * cannot be read, m_strDeviceClass keeps its previous value, and the class path is built from
	 * that.
	 */
	private void readJSD( String ProfileName ){
		try{
			try {
				String	strValue = (String)m_JposEntry.getPropertyValue("LogicalDevice");
			} catch ( Exception e ) {
			}

			try{
				m_strPositionMap = (String)m_JposEntry.getPropertyValue("PositionMap");
				if ( m_strPositionMap == null )
					m_strPositionMap = "1245637";
			} catch ( Exception e ) {
				m_strPositionMap = "1245637";
			}

			try{
				m_strPhysicalDeviceName = (String)m_JposEntry.getPropertyValue("PhysicalDevice");
			} catch ( Exception e ) {
				m_strPhysicalDeviceName = "Keylock";
			}

			try{
				m_strPhysicalDeviceDescription = (String)m_JposEntry.getPropertyValue("DeviceDesc");
			} catch ( Exception e ) {
				m_strPhysicalDeviceDescription = new StringBuffer( "EPSON " )
								.append( m_strPhysicalDeviceName )
								.append( " Keylock" ).toString();
			}

			try {
				m_strDeviceClass	= (String)m_JposEntry.getPropertyValue("KeylockInfo");
			} catch ( Exception e ){
			}
		} catch ( Exception e ) {
			return ;
		}
		// Java Class Name for Keylock Object
		m_strDeviceClasspath = DEVICE_CLASSPATH + "." + m_strDeviceClass;
	}

	public synchronized void release()	throws JposException{
		checkOpened();
		throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
	}

	public synchronized void setDeviceEnabled(boolean  DeviceEnabled) throws JposException{
		checkOpened();
		// Open already fails when this object is null, so this guards calls after close.
		if ( m_KeylockObject == null )
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);

		// A JposException from this connect propagates and the enabled state stays unchanged.
		if ( ( !m_bDeviceEnabled ) && ( DeviceEnabled ) && !m_bHookConnected ) {
			m_KeylockObject.connect( m_strLogicalDeviceName, m_JposEntry );
			m_bHookConnected = true;
		}

		try{
			if ( ( !m_bDeviceEnabled ) && ( DeviceEnabled ) ) {
				// Clearing the first-event state before addListener makes codes arriving from now
				// on be stored, not queued.
				m_bFirstStatusEvent = false;
				m_iFirstStatusEventCode = -1;
				m_KeylockObject.addListener( 1, this );
				super.callNotify();	// Start JPOS Event Routine
			}	else if ( ( m_bDeviceEnabled ) && (! DeviceEnabled ) ) {
				m_iKeyPosition = -1;
				m_KeylockObject.removeListener( 1, this );
				m_iPowerState = JPOS_PS_UNKNOWN;
				m_bFirstStatusEvent = false;
			}
		}	catch ( JposException e ) {
			throw e;
		}	catch ( Exception e ) {
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
		}
		m_bDeviceEnabled = DeviceEnabled;
		// Runs once per enable: a repeated true call finds m_bFirstStatusEvent already set. If no
		// code arrived yet, the stored -1 is decoded like any code, normally giving -1.
		if	( ( m_bDeviceEnabled ) && !m_bFirstStatusEvent ) {
			m_iKeyPosition = ScanCodeToKeyPosition( m_iFirstStatusEventCode );
			m_bFirstStatusEvent = true;
			// Add into JPOS Event Queue
			StatusUpdateEvent Event = new StatusUpdateEvent(
												m_EventSource, m_iKeyPosition );
			// At FreezeEvent==TRUE, only keep the latest data.
			m_iKeyPositionEvent = m_iKeyPosition;
			super.callNotify();
			addEventObject( Event );
		}
		notifyJposEvent();
	}

	/**
	 * Only an actual change of the flag has any effect; unfreezing while enabled may queue one
	 * missed event.
	 */
	public synchronized void setFreezeEvents(boolean  FreezeEvents) throws JposException{
		checkOpened();
		// Does state change occur?
		if( m_bFreezeEvents != FreezeEvents ) {
			boolean incrementKeyPosition = false;
			// Double Event Prevention
			if( ( m_bFreezeEvents ) && ( !FreezeEvents ) && m_bDeviceEnabled )
				incrementKeyPosition = true;

			m_bFreezeEvents = FreezeEvents;

			// A sudden Async event activation
			notifyJposEvent();

			if( incrementKeyPosition ) {
				// if added Async event is exist,
				if ( m_iKeyPositionEvent != m_iKeyPosition ) {
					StatusUpdateEvent Event = new StatusUpdateEvent(
										m_EventSource, m_iKeyPosition );
					m_iKeyPositionEvent = m_iKeyPosition;
					addEventObject( Event );
				}	else	if	( !m_bFirstStatusEvent ) {
					m_iKeyPosition = ScanCodeToKeyPosition( m_iFirstStatusEventCode );
					m_bFirstStatusEvent = true;
					StatusUpdateEvent Event = new StatusUpdateEvent(
										m_EventSource, m_iKeyPosition );
					m_iKeyPositionEvent = m_iKeyPosition;
					addEventObject( Event );
				}
			}
			if ( !m_bFreezeEvents )
				super.callNotify();
		}
	}

	/**
	 * Validates arguments, then polls m_iKeyPosition every 10 ms until it matches keyPosition, or
	 * for LOCK_KP_ANY differs from the value at entry.
	 */
	public synchronized void waitForKeylockChange(int keyPosition, int Timeout)
										throws JposException{
		long startTime;
		int startKeyPosition;

		checkOpenEnable();

		// Parameter Check
		if  ( Timeout < -1 )
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002 );

		// Example: with map "1245", keyPosition 3 is not found and is rejected with 7001.
		if ( (m_strPositionMap.indexOf( Integer.toString(keyPosition) ) == -1)
			&& ( keyPosition != LOCK_KP_ANY ) )
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );


		startKeyPosition = m_iKeyPosition;
		// Wait for the key to change
		startTime = System.currentTimeMillis();
		do {

			if ( keyPosition == LOCK_KP_ANY ) {
				if ( m_iKeyPosition != startKeyPosition ) {
					return;
				}
			}	else {
				if ( m_iKeyPosition == keyPosition ) {
					return;
				}
			}

			// Poll every 10 ms
			synchronized(this) {
				try {
					// wait releases this object's monitor, so other synchronized calls such as
					// setDeviceEnabled can run between polls.
					wait(10);
				} catch (InterruptedException e) {
				}
			}

		} while( ( System.currentTimeMillis() - startTime < Timeout ) || ( Timeout == JPOS_FOREVER ) );

		// With Timeout 0 the position is checked once before this is thrown; JPOS_FOREVER (-1)
		// loops until a match.
		throw JposExceptionEx.getObject( JPOS_E_TIMEOUT );
	}
}
