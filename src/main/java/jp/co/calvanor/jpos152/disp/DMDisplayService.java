/*
 * Drives a JavaPOS line display with a default window 0 and up to four user windows. It keeps each
 * window's text in a DisplayWindow and turns every change into command bytes sent through one
 * OutputToDisplay. Calls must follow the lifecycle order: open reads the configuration and starts
 * one daemon DisplayThread per slot; claim takes the port flag, opens the port and redraws all
 * windows; setDeviceEnabled starts the window threads and replays property sets queued while
 * disabled; release and close undo these steps. Text goes from displayText or displayTextAt into
 * subDisplayText, which checks it, normalizes line breaks and stores it in the current window. It
 * then either sends the window's viewport at once or leaves the output to that window's thread
 * when an intercharacter wait is set. Subclasses supply the device-specific bytes to create,
 * select, clear and delete windows, and to initialize the display.
 */
package jp.co.calvanor.jpos152.disp;

import java.awt.Frame;
import java.util.Vector;

import jp.co.calvanor.jpos152.HealthDialog;
import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jpos152.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos152.disp.util.ByteData;
import jp.co.calvanor.jpos152.disp.util.DisplayCommand;
import jp.co.calvanor.jpos152.disp.util.DisplayThreadControl;
import jp.co.calvanor.jpos152.disp.util.DisplayWindow;
import jp.co.calvanor.jpos152.disp.util.GraphicDisplayBmp;
import jp.co.calvanor.jpos152.disp.util.GraphicWindow;
import jp.co.calvanor.jpos152.disp.util.LineWindow;
import jp.co.calvanor.jpos152.disp.util.OutputToDisplay;
import jp.co.calvanor.jpos152.util.ByteArray2;
import jp.co.calvanor.jpos152.util.PortInfo;
import jp.co.calvanor.jposcommon.EpsonDisplayConst;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DirectIOEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

/**
 * Five abstract methods (clearWindowCommand, deleteWindowCommand, getWindowCommand,
 * selectWindowCommand, initializeDisplay) carry the device-specific parts; every other method
 * builds on them.
 */
public abstract class DMDisplayService extends BaseDisplayService implements LineStatusListener, PowerStatusListener, EpsonExtendedConst, JposConst, EpsonDisplayConst
{
	/**
	 * Set to this at the end of initVariables and back to null in close.
	 */
	DMDisplayService m_DMDisplayServiceObject = null;
	/**
	 * Indexed by window number: slot 0 is the default window built in initVariables, and slots 1
	 * to m_iDeviceWindows are filled by createWindow and emptied by destroyWindow. The thread and
	 * control arrays hold one entry per slot, whether or not that slot's window exists.
	 */
	protected DisplayWindow[] m_DisplayWindow;
	protected DisplayThread[] m_DisplayThread;
	protected DisplayThreadControl[] m_ThreadControl;
	private HealthDialog m_healthDlg = null;
	/**
	 * Every byte for the device passes through this object; claim opens it and release closes it.
	 */
	public OutputToDisplay m_outputToDisplay = new OutputToDisplay() ;

	/**
	 * Upper limits on window size, not viewport size, checked in createWindow: text windows up to
	 * 50 rows by 200 columns, graphic windows up to 256 rows by 1024 columns.
	 */
	public final static int MAXCOL = 200;
	public final static int MAXROW = 50;
	public final static int GRAPHICMAXCOL = 1024;
	public final static int GRAPHICMAXROW = 256;

	/**
	 * One-shot flag: createWindow copies it and clears it before any check, so it affects only the
	 * next createWindow call, even one that then fails.
	 */
	protected boolean m_bGraphicMode = false;
	protected boolean bTransparentMode = false;
	protected int m_iAttribute = 0;

	/**
	 * Slot number of the single graphic window, or -1 when there is none; createWindow refuses a
	 * second one and destroyWindow sets this back to -1.
	 */
	protected int m_iGraphicWindowNumber = -1;
	protected int m_iGraphicFont = 8;
	protected int m_iGraphicLineSpacing = 16;
	protected byte m_byteDisplayMode = 0;

	protected GraphicDisplayBmp m_GDBitmap = new GraphicDisplayBmp();

	protected boolean m_bGraphicWindowCreated = false;

	/**
	 * A new viewport must be strictly wider than this many columns.
	 */
	protected int m_iMinColumns = 0;

	/**
	 * Values for m_iDeviceType, which createWindow passes to each new window through
	 * setDisplayType.
	 */
	public static final int DMD_500 = 1;
	public static final int DMD_10X_20X = 0;
	protected int m_iDeviceType = 0;
	/**
	 * Set by setMarqueeType when type 1 to 4 is switched back to 0; the next subDisplayText
	 * resends the window's stored data once and then clears it.
	 */
	private boolean m_bShowLatestData = false;

	/**
	 * One on/off flag per descriptor, allocated by open and clearDescriptors and updated by
	 * setDescriptor; claim resends all of them so the device shows the recorded state.
	 */
	private boolean[] ma_bDescriptor = null;
	/**
	 * Window numbers in the order they were last created or refreshed, padded with -1 at the end.
	 * open sets it to {0, -1, -1, -1, -1}, and showData redraws the windows in this order.
	 */
	private int[] ma_iWindowNumber = new int[1];

	/**
	 * Blink value taken from the output object at release and reapplied to every window by
	 * showData on the next claim.
	 */
	private int m_iLastAttribute = 0;

	private boolean m_bInterCharacter = false;
	protected boolean m_bStyleChange = false;
	/**
	 * Copy of the TwoByteCharacter setting taken in readJSD, before CharacterMode may reset
	 * m_iKanjiType to 0; initVariables edits the character set list when this is 2 or 3.
	 */
	private int m_iLang = 0;

	// Property sets held while the device is disabled.
	private Vector m_vWndNo = new Vector(0);
	/**
	 * The three vectors are parallel: entry k of each holds the window number, property id and
	 * value of the k-th queued set.
	 */
	private Vector m_vPropID = new Vector(0);
	private Vector m_vPropVal = new Vector(0);
	/**
	 * Property ids stored in m_vPropID; reflectPropertySet dispatches on them to the matching
	 * setter.
	 */
	public final int PID_MarqueeType    = 1;
	public final int PID_MarqueeFormat  = 2;
	public final int PID_InterCharWait  = 3;

	/**
	 * createWindow does all its work while holding this lock, in addition to the service monitor.
	 */
	protected Object m_SelectWindowLock = new Object();

	/**
	 * Value of the Uses entry; readJSD forces it to an empty string unless PortType is 0, and
	 * initVariables passes it to the output object.
	 */
	protected String m_strPtrName = new String();

	/**
	 * Parses the comma-separated m_strCharacterSetList into m_sCharacterSetList; for example
	 * "437,850,932" has two commas, so three slots hold 437, 850 and 932. An empty list returns
	 * before any array is created. A non-numeric item lets the NumberFormatException from
	 * Integer.parseInt leave open.
	 */
	protected void GetNumericCharacterSet()
	{
		int iCount = 1;
		int iPos;
		int iResult;
		int iIndex = 0;
		char[] chBuff = new char[m_strCharacterSetList.length()];

		m_strCharacterSetList.getChars( 0, m_strCharacterSetList.length(), chBuff, 0 );

		// Count numbers of item.
		if( m_strCharacterSetList.length() == 0 ){
			return;
		}
		iPos = 0;
		iResult = 0;
		// First pass: the item count is the number of commas plus one.
		while( iResult != -1 ){
			iResult = (m_strCharacterSetList.indexOf( (int)',', iPos));
			if( iResult == -1 ){
				break;
			}else{
				iPos = iResult + 1;
			}
			iCount++;
		}
		// Create array.
		m_sCharacterSetList = new int[ iCount];
		// Set codeset number to m_sCharacterList
		iPos = 0;
		// Second pass: each item is the text between iPos and the next comma, and iPos then moves
		// just past that comma.
		while( iIndex < m_sCharacterSetList.length ){
			iResult = m_strCharacterSetList.indexOf( (int)',', iPos );
			if( iResult != -1 ){
				String str = null;
				str = new String( chBuff, iPos, iResult - iPos );
				m_sCharacterSetList[iIndex] = Integer.parseInt( str );
				iPos = iResult + 1;
				iIndex++;
			}else{
				// The last item follows the final comma, or is the whole list when there is none;
				// an empty tail after a trailing comma leaves the slot at 0.
				if( iPos < m_strCharacterSetList.length() ){
					String str = null;
					str = new String( chBuff, iPos, m_strCharacterSetList.length() - iPos );
					m_sCharacterSetList[iIndex] = Integer.parseInt( str );
				}
				break;
			}
		}
	}

	/**
	 * Writes a fixed health-check text followed by the device name at the current cursor with
	 * attribute 0, so it goes through the same open, claim, enable and window checks as
	 * displayText.
	 */
	protected void actionCheckHealth() throws JposException
	{
		String strHCheck = new String( "\r\nInteractive HCheck!!\r\n" + "DeviceName=" + m_strPhysicalDeviceName );
		subDisplayText( getCursorRow(), getCursorColumn(), strHCheck, 0 );
	}

	/**
	 * Throws JPOS_E_CLAIMED when this instance holds no claim but the PortInfo entry for its port
	 * name is marked claimed; with no entry (index -1) the check passes.
	 */
	protected void checkExclusiveAccess() throws JposException
	{
		int iIndex = getPortNameIndex();
		if( m_bClaimed == false && iIndex != -1 ){
			if(	(( PortInfo)g_Claimed[m_iPortType].elementAt( iIndex )).getClaimed() == true ){
				throw JposExceptionEx.getObject(JPOS_E_CLAIMED);
			}
		}
	}

	/**
	 * Only the interactive level is carried out: the internal and external levels fail with
	 * extended code 1006, and any other level fails with 7001. Every throwable caught here is
	 * passed on unchanged through rethrow, including the exception stored by the dialog.
	 */
	public synchronized void checkHealth( int level ) throws JposException
	{
		try{
			checkOpenClaimEnable();

			switch(level){
				case JPOS_CH_INTERNAL:
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1006 );

				case JPOS_CH_EXTERNAL:
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1006 );

				case JPOS_CH_INTERACTIVE:
					// The interactive check is refused with JPOS_E_BUSY while any existing window
					// has a marquee running or a non-zero intercharacter wait.
					for(int i =0;i <= m_iDeviceWindows; i++){
						if( (m_DisplayWindow[i] != null)
						&& ((m_DisplayWindow[i].isMarqueeOn() == true) || (m_DisplayWindow[i].getInterCharacterWait()!=0))){
							throw JposExceptionEx.getObject( JPOS_E_BUSY );
						}
					}
					Frame f = new Frame("");
					m_healthDlg = new HealthDialog(this, f, "LineDisplay  Check Health Interactive", "Start");

					m_healthDlg.setString( "Click on [Start] Button");
					m_healthDlg.setLocation(40,40);
					m_healthDlg.show();

					// After show returns, an exception recorded by the dialog becomes part of the
					// result text and is then thrown; otherwise the dialog's string becomes the
					// result text.
					Throwable e = m_healthDlg.getJposException();
					if (e != null)
					{
						m_strCheckHealthText = "Interactive HCheck: Error - " + e.getMessage();
						throw e;
					}
					m_strCheckHealthText = "Interactive HCheck: " + m_healthDlg.getString();
					break;
				default:
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
			}
		}catch(Throwable re){
			throw rethrow(re);
		}
	}

	/**
	 * Order matters: the port flag is taken first, then the port is opened, the display is
	 * initialized once and the brightness is sent, and then the windows and descriptors are
	 * redrawn. A stage that fails closes what earlier stages opened and clears the port flag, so a
	 * later claim can start over.
	 */
	public synchronized void claim(int timeout) throws JposException
	{
		checkOpened();

		// Unofficial JPOS error check.
		if( timeout < -1 ){
			// -1 is allowed as JPOS_FOREVER; any smaller value is illegal.
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001);
		}

		// Check if already claimed.
		if( m_bClaimed == true ){
			// A second claim by the same instance returns without touching the port or the
			// display.
			return;
		}

		int iIndex;
		long llStartTime, llNowTime;
		llStartTime = System.currentTimeMillis();

		// Polls every 10 ms until the port entry is free, adding a PortInfo entry on the first
		// claim for a port name. With timeout 0 and the port taken, one 10 ms sleep passes and 10
		// >= 0 throws JPOS_E_TIMEOUT; with 500 the call gives up after about 50 polls.
		while( true ){
			iIndex = getPortNameIndex();
			if( iIndex == -1 ){
				PortInfo port = new PortInfo( m_portName );
				g_Claimed[m_iPortType].addElement(port);
				iIndex = getPortNameIndex();
			}
			// Check if claimed.
			if( (( PortInfo)g_Claimed[m_iPortType].elementAt( iIndex )).getClaimed() == false ){
				break;
			}else {
			//wait
				try{
					Thread.sleep(10);
				}catch( Exception e ){}
				llNowTime = System.currentTimeMillis();

				if(( timeout != JPOS_FOREVER )&& (llNowTime - llStartTime >= timeout )){
					throw JposExceptionEx.getObject(JPOS_E_TIMEOUT);
				}
			}
		}
		(( PortInfo)g_Claimed[m_iPortType].elementAt( iIndex )).setClaimed( true );
		try{
			m_outputToDisplay.open(m_portName, m_iPortType, m_iFlowControl, this.m_JposEntry);
		}catch( JposException e ){
			(( PortInfo)g_Claimed[m_iPortType].elementAt( iIndex )).setClaimed( false );
			throw e;
		}
		try{
			// initializeDisplay runs once per claim cycle; release and a failed redraw below reset
			// m_bInitialized so the next claim runs it again.
			if( m_bInitialized == false ){
				initializeDisplay();
				m_bInitialized = true;
			}
			byte[] bytesend = new byte[0];
			// Brightness is sent on every claim, even when initialization is skipped, so the
			// device receives the value last stored by setDeviceBrightness.
			bytesend = ByteData.jointByte( bytesend, DisplayCommand.getBrightness( m_iDeviceBrightness) );
			m_outputToDisplay.outputSync( bytesend );
		}catch( JposException e ){
			m_outputToDisplay.close();
			(( PortInfo)g_Claimed[m_iPortType].elementAt( iIndex )).setClaimed( false );
			throw e;
		}

		try{
			// showData redraws the windows from their buffers. One batch of descriptor commands
			// follows, with the last byte of each DESCRIPTOR_ON or DESCRIPTOR_OFF set to the
			// 1-based descriptor number; flags {true, false} give ON for 1, then OFF for 2.
			showData();
			// Set Descriptor
			if( m_bCapDescriptors == true ){
				byte bytesend[] = new byte[0];
				for( int i = 0; i< ma_bDescriptor.length; i++){
					if( ma_bDescriptor[i] == true ){
						bytesend = ByteData.jointByte( bytesend, DisplayCommand.DESCRIPTOR_ON);
						bytesend[bytesend.length - 1] = (byte)( i +1);
					}else{
						bytesend = ByteData.jointByte( bytesend, DisplayCommand.DESCRIPTOR_OFF);
						bytesend[bytesend.length - 1] = (byte)( i +1);
					}
				}
				m_outputToDisplay.outputSync( bytesend );
			}
		}catch( JposException e ){
			m_bInitialized = false;
			m_outputToDisplay.close();
			(( PortInfo)g_Claimed[m_iPortType].elementAt( iIndex )).setClaimed( false );
			throw e;
		}
		m_bClaimed = true;
	}

	/**
	 * Sends a single DESCRIPTOR_OFF command, then sets every descriptor flag to false by
	 * allocating a fresh array of m_iDeviceDescriptors entries.
	 */
	public synchronized void clearDescriptors() throws JposException
	{
		checkOpenClaimEnable();
		// Is supported?
		if( m_bCapDescriptors == false ){
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007);
		}
		m_outputToDisplay.outputSync( DisplayCommand.DESCRIPTOR_OFF);

		if( m_bCapDescriptors == true ){
			ma_bDescriptor = new boolean[m_iDeviceDescriptors];
			for(int i=0 ; i<ma_bDescriptor.length; i++ ){
				ma_bDescriptor[i] = false;
			}
		}
	}

	/**
	 * The result depends on the current window's marquee type: 0 clears and redraws, 1 to 4 fail
	 * with JPOS_E_ILLEGAL, 5 clears the buffer without any output, and other values do nothing.
	 */
	public synchronized void clearText() throws JposException
	{
		checkOpenClaimEnable();
		switch( m_DisplayWindow[m_iCurrentWindow].getMarqueeType()){
			case 0:
				// Clear display buffer.
				m_DisplayWindow[m_iCurrentWindow].clear();
				// With an intercharacter wait, the window's thread is stopped and polled every 5
				// ms until it is no longer alive, so the redraw below is sent after it has ended.
				if( getInterCharacterWait() > 0 ){
					m_ThreadControl[m_iCurrentWindow].stopThread();
					while( m_ThreadControl[m_iCurrentWindow].isAlive() ){
						try{
							Thread.sleep(5);
						}catch( InterruptedException ie ){
						}
					}
				}
				// Graphic
				if( m_DisplayWindow[m_iCurrentWindow] instanceof GraphicWindow ){
					// A graphic window is selected and blanked with the subclass's clear-window
					// command; a text window is redrawn from its now-empty buffer through
					// showLatestData.
					byte []bytesend = ByteData.jointByte(
						selectWindowCommand( m_iCurrentWindow,
							m_DisplayWindow[ m_iCurrentWindow].getViewportColumnPosition(),
							m_DisplayWindow[ m_iCurrentWindow].getViewportRowPosition(),
							m_DisplayWindow[ m_iCurrentWindow].getViewportColumns(),
							m_DisplayWindow[ m_iCurrentWindow].getViewportRows()), clearWindowCommand());
					// Display.
					m_outputToDisplay.outputSync( bytesend );
				}else{
					showLatestData();
				}
				break;
			case 1:
				// No support.
			case 2:
				// No support.
			case 3:
				// No support.
			case 4:
				// No support.
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL);
			case 5:
				m_DisplayWindow[m_iCurrentWindow].clear();
				break;
			default:
				break;
		}
	}

	protected abstract byte[] clearWindowCommand();

	/**
	 * Releases first if still claimed, then stops each slot's thread, drops every window and
	 * thread, and nulls the shared objects; open must run again before the instance can be used.
	 */
	public synchronized void close() throws JposException
	{
		checkOpened();

		//If the device is claimed, release it.
		if( m_bClaimed){
			release();
		}

		//Stop Thread
		for(int i =0;i <= m_iDeviceWindows; i++){
			// For each slot, the control is stopped and flagged and the thread is stopped and
			// interrupted; if the thread is still alive it gets one 10 ms sleep before its
			// reference is dropped.
			m_ThreadControl[i].stopThread();
			m_ThreadControl[i].setFlag( true );
			m_DisplayThread[i].stopThread();
			((Thread)m_DisplayThread[i]).interrupt();
			if(((Thread)m_DisplayThread[i]).isAlive()== true){
				try{
					Thread.sleep(10);
				}catch(InterruptedException ie){}
			}
			m_DisplayThread[i] = null;
		}

		for(int i =0;i <= m_iDeviceWindows; i++){
			m_DisplayWindow[i] = null;
		}
		super.close();

		// Set State
		m_iState = JPOS_S_CLOSED;
		m_bOpened = false;

		m_DMDisplayServiceObject = null;

		m_ThreadControl = null;
		m_healthDlg = null;
		m_outputToDisplay = null;
		m_GDBitmap = null;
		m_SelectWindowLock = null;
		m_DMDisplayServiceObject = null;
		m_vWndNo.removeAllElements();
		m_vPropID.removeAllElements();
		m_vPropVal.removeAllElements();
		m_vWndNo = null;
		m_vPropID = null;
		m_vPropVal = null;
	}

	/**
	 * Checks the geometry, takes the lowest free slot from 1 upward, and builds a GraphicWindow or
	 * LineWindow. It sends that window's create command, and only then stores the window, makes it
	 * current and moves it to the end of the display order.
	 */
	public synchronized void createWindow( int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth, int windowHeight, int windowWidth) throws JposException
	{
		synchronized(m_SelectWindowLock){
			boolean bIsAllExistWindow = true;
			// Graphic mode is read before the open, claim and enable check, so even a rejected
			// call uses up the flag.
			boolean bIsGraphic = m_bGraphicMode;

			// Clear Graphic Mode.
			m_bGraphicMode = false;

			checkOpenClaimEnable();

			// Viewport Row, Viewport Column check and Window Height, Window Width check.
			if( bIsGraphic ){

				// Both branches apply the same rules against different limits. The viewport origin
				// must lie on the device, the viewport height and width must fit from that origin,
				// and the width must exceed m_iMinColumns. The window may be larger than the
				// viewport in only one direction: a 2x20 viewport accepts a 4x20 or 2x40 window
				// but rejects 4x40 with 7005.
				if( viewportRow < 0 || viewportRow > (m_iDeviceGraphicRows - 1) ){
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001);
				}else if( viewportColumn < 0 || viewportColumn > ( m_iDeviceGraphicColumns - 1)){
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7002);
				}else if( viewportHeight <= 0 || viewportRow + viewportHeight > m_iDeviceGraphicRows ){
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7003);
				}else if( viewportWidth <= m_iMinColumns || viewportColumn + viewportWidth > m_iDeviceGraphicColumns){
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7004);
				}else if( windowHeight < viewportHeight || windowHeight > GRAPHICMAXROW ){
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7005);
				}else if( windowWidth < viewportWidth || windowWidth > GRAPHICMAXCOL ){
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7006);
				}else if( !(windowHeight <= viewportHeight || windowWidth <= viewportWidth ) ){
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7005);
				}

			}else{

				if( viewportRow < 0 || viewportRow > (m_iDeviceRows - 1) ){
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001);
				}else if( viewportColumn < 0 || viewportColumn > ( m_iDeviceColumns - 1)){
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7002);
				}else if( viewportHeight <= 0 || viewportRow + viewportHeight > m_iDeviceRows ){
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7003);
				}else if( viewportWidth <= m_iMinColumns || viewportColumn + viewportWidth > m_iDeviceColumns){
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7004);
				}else if( windowHeight < viewportHeight || windowHeight > MAXROW ){
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7005);
				}else if( windowWidth < viewportWidth || windowWidth > MAXCOL ){
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7006);
				}else if( !(windowHeight <= viewportHeight || windowWidth <= viewportWidth ) ){
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7005);
				}
			}

			// Windows full?
			for(int i=1 ; i<=m_iDeviceWindows ; i++ ){
				if(  m_DisplayWindow[i] == null ){
					bIsAllExistWindow = false;
					break;
				}
			}
			// Slot 0 is never counted; with slots 1 to m_iDeviceWindows all taken the call fails
			// with JPOS_E_ILLEGAL.
			if( bIsAllExistWindow ){ // Windows full?
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL);
			}

			// Check whether created graphic window in case that this window is for graphics.
			if( bIsGraphic && m_iGraphicWindowNumber != -1 ){ // Created graphic window?
				// Only one graphic window may exist at a time.
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL);
			}

			// Send command & Create Window object.
			DisplayWindow displayWindow;
			byte[] bytesend = new byte[1];
			int iWindowNumber = 0;

		boolean bInitializeData = true;
		boolean bInitializeAttribute = true;

			for(int i=1 ; i<=m_iDeviceWindows ; i++ ){
				if(  m_DisplayWindow[i] == null ){
					iWindowNumber = i;
					break;
				}
			}

			// A graphic window builds its own create command; a text window gets its command from
			// the subclass using the viewport position and size, and receives a reference to this
			// service.
			if( bIsGraphic ){
				displayWindow = new GraphicWindow( viewportRow, viewportColumn, viewportHeight, viewportWidth, windowHeight, windowWidth, bInitializeData, bInitializeAttribute, m_iGraphicFont, m_iGraphicLineSpacing, bTransparentMode, m_GDBitmap );
				bytesend = ( (GraphicWindow)displayWindow).getWindowCommand( iWindowNumber );
			}else{
				displayWindow = new LineWindow( viewportRow, viewportColumn, viewportHeight, viewportWidth, windowHeight, windowWidth, false, true, m_bStyleChange );
				//Set pointer to DMDisplayService object.
				( ( LineWindow)displayWindow).setDMDispObject( this );
				bytesend = getWindowCommand( iWindowNumber, displayWindow.getViewportColumnPosition(), displayWindow.getViewportRowPosition(),
												displayWindow.getViewportColumns(), displayWindow.getViewportRows() );
			}

			displayWindow.setDisplayType( m_iDeviceType );
			displayWindow.setDeviceEnabled( m_bDeviceEnabled );

			// Set Kanji mode.
			if( m_iKanjiType == 1 ){
				displayWindow.supportKanji(1);
			}else if( m_iKanjiType == 2 ){
				displayWindow.supportKanji(2);
			}else{
				displayWindow.supportKanji(0);
			}

			// Send command for creating window.
			m_outputToDisplay.outputSync( bytesend );
			// Memorize created window.
			m_DisplayWindow[iWindowNumber] = displayWindow;
			// The window is stored and made current only after outputSync has returned, so a
			// failed send leaves the slot free.
			m_iCurrentWindow = iWindowNumber;
			updateWindowNomber( m_iCurrentWindow, true );

			// Memorize graphic window.
			if( bIsGraphic ){
				m_iGraphicWindowNumber = iWindowNumber;
				// Graphic window created.
				m_bGraphicWindowCreated = true;
			}
			// If graphic window is created, cause marquee as cursor entering marquee in.
			if( m_bGraphicWindowCreated ){
				// While a graphic window exists, each newly created window also gets the stress
				// flag, because this call covers every existing window.
				setMarqueeStressAll( true );
			}

			// Set pointer of DisplayWindow to a specified window thread.
			m_DisplayThread[m_iCurrentWindow].setDisplayWindow( displayWindow );
		}
	}

	/**
	 * Normalizes line breaks to the pair \n\r: "A\r\nB" and "A\nB" both become "A\n\rB", "\n\r"
	 * stays as it is, and a lone "\r" stays "\r". Other characters are copied unchanged, and an
	 * empty string gives an empty string.
	 */
	protected String createWndData( String sData )
	{
		String strRet = null;
		StringBuffer sbData = new StringBuffer( sData.length() );

		for( int i=0x00; i<sData.length(); i++ ){
			char cData =  sData.charAt( i );

			if( cData == '\r' ){
				if( sData.length() > i+1 ){
					if( sData.charAt( i+1 ) == '\n' ){
						// "\r\n" -> "\n\r"
						sbData.append( '\n' );
						sbData.append( '\r' );
						i++;
					}else{
						// "\r" -> "\r"
						sbData.append( '\r' );
					}
				}else{
					// "\r" at the end of buffer -> "\r"
					sbData.append( '\r' );
				}
			}else if( cData == '\n' ){
				if( sData.length() > i+1 ){
					if( sData.charAt( i+1 ) == '\r' ){
						// "\n\r" -> "\n\r"
						sbData.append( '\n' );
						sbData.append( '\r' );
						i++;
					}else{
						// "\n" -> "\n\r"
						sbData.append( '\n' );
						sbData.append( '\r' );
					}
				}else{
					// "\n" at the end of buffer -> "\n\r"
					sbData.append( '\n' );
					sbData.append( '\r' );
				}
			}else{
				sbData.append( cData );
			}
		}
		strRet = sbData.toString();
		return strRet;
	}

	protected abstract byte[] deleteWindowCommand( int window_number );

	/**
	 * Window 0 cannot be destroyed. The current window's thread is stopped, its waits are cleared
	 * and notifyAllEx is called on it. The method then polls every 5 ms until the thread is gone,
	 * deletes the window on the device, drops the object, removes it from the display order and
	 * makes window 0 current.
	 */
	public synchronized void destroyWindow() throws JposException
	{
		checkOpenClaimEnable();

		if( m_iCurrentWindow == 0 ){
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL);
		}

		// Stop thread in current window.
		m_ThreadControl[ m_iCurrentWindow].stopThread();

		// Stop Intercharacter wait & marquee.
		m_DisplayWindow[m_iCurrentWindow].setInterCharacterWait( 0);
		// Errors from clearing the marquee waits are ignored, since the window is removed in any
		// case.
		try{
			m_DisplayWindow[m_iCurrentWindow].setMarqueeRepeatWait( 0);
			m_DisplayWindow[m_iCurrentWindow].setMarqueeUnitWait( 0);
		}catch( JposException je ){
		}

		synchronized( m_DisplayWindow[m_iCurrentWindow] ){ 
			m_DisplayWindow[m_iCurrentWindow].notifyAllEx();
		}
		// Waiting for giving up thread;
		while( !( m_ThreadControl[m_iCurrentWindow].isAlive() == false )){
			try{
				Thread.sleep( 5 );
			}catch( InterruptedException e ){
			}
		}

		// Graphic window: delete it and select window 0.
		if( m_iCurrentWindow == m_iGraphicWindowNumber ){
			// For the graphic window, the delete command is built here and followed by
			// SELECT_WINDOW with the bytes 0 and 1, and the graphic slot is marked free; other
			// windows use the subclass's delete command.
			setMarqueeStressAll( true );
			m_bGraphicWindowCreated = false;
			m_iGraphicWindowNumber = -1;

			byte[] bytesend = new byte[0];
			byte[] deleteCommand = ByteData.jointByte( DisplayCommand.DELETE_WINDOW, (byte)m_iCurrentWindow );
			bytesend = ByteData.jointByte( bytesend, deleteCommand );
			bytesend = ByteData.jointByte( bytesend, DisplayCommand.SELECT_WINDOW );
			bytesend = ByteData.jointByte( bytesend, (byte)0 );
			bytesend = ByteData.jointByte( bytesend, (byte)1 );
				m_outputToDisplay.outputSync( bytesend );
		}else{
			byte[] deleteCommand = deleteWindowCommand( m_iCurrentWindow );
			m_outputToDisplay.outputSync( deleteCommand );
		}
		// Destroy window object.
		m_DisplayWindow[m_iCurrentWindow] = null;
		// Remove window from a specified thread.
		m_DisplayThread[m_iCurrentWindow].setDisplayWindow( null );

		updateWindowNomber( m_iCurrentWindow, false );

		m_iCurrentWindow = 0;
	}

	/**
	 * Command 100 sends a caller-supplied byte array straight to the device, needs open, claim and
	 * enable, and fails with 7003 for anything but a byte[]. Commands 101 to 106 fail with 1006
	 * and every other number fails with 7001, after only the open check.
	 */
	public synchronized void directIO(int command, int [] pdata, Object pString) throws JposException
	{
		checkOpened();
		switch(command){
			case 100:
				checkOpenClaimEnable();
				if( pString instanceof byte[] ){
					m_outputToDisplay.outputSync( (byte[])pString );
				}else{
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
				}
				break;
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
				// No support.
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1006 );
			default:
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001);
		}
	}

	/**
	 * Writes at the current cursor; the cursor is read before subDisplayText checks claim and
	 * enable, so a closed service fails in getCursorRow first.
	 */
	public synchronized void displayText( String data, int attribute) throws JposException
	{
		subDisplayText( getCursorRow(), getCursorColumn(), data, attribute );
	}

	/**
	 * The row must be 0 to rows-1 and the column 0 to columns, the column bound being inclusive.
	 * subDisplayText reports bad data as 7001 and a bad attribute as 7002; here they become 7003
	 * and 7004, matching this method's argument positions, so null data gives 7003.
	 */
	public synchronized void displayTextAt( int row, int column, String data, int attribute) throws JposException
	{
		checkOpenClaimEnable();
		if( row < 0 || row > m_DisplayWindow[ m_iCurrentWindow].getRows() - 1){
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001);
		}else if( column < 0 || column > m_DisplayWindow[ m_iCurrentWindow].getColumns()){
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7002);
		}

		try{
			subDisplayText( row, column, data, attribute );
		}catch( JposException je ){
			if(( ( je.getErrorCode() == JPOS_E_ILLEGAL ) && (je.getErrorCodeExtended() == 7001 ) )||
				( (je.getErrorCode() == JPOS_E_ILLEGAL ) && (je.getErrorCodeExtended() == 7002)) ){
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, je.getErrorCodeExtended()+2);
			}
			throw je;
		}
	}

	protected void fireDirectIOEvent(DirectIOEvent e)
	{
	}

	public int getAttribute()
	{
		return m_iAttribute;
	}

	/**
	 * Maps a code page number to the index passed to the output object, the windows and
	 * ByteArray2; for example 858 gives 2 and 852 gives 9. Any page not listed, 950 included,
	 * throws JPOS_E_ILLEGAL without an extended code.
	 */
	protected int getCharacterSetIndex( int characterSet ) throws JposException
	{
		int iCharacterSetIndex = 0;

		switch( characterSet ){
			case 437:
				iCharacterSetIndex = 0;
				break;
			case 850:
				iCharacterSetIndex = 1;
				break;
			case 852:
				iCharacterSetIndex = 9;
				break;
			case 858:
				iCharacterSetIndex = 2;
				break;
			case 860:
				iCharacterSetIndex = 3;
				break;
			case 863:
				iCharacterSetIndex = 4;
				break;
			case 865:
				iCharacterSetIndex = 5;
				break;
			case 866:
				iCharacterSetIndex = 10;
				break;
			case 932:
				iCharacterSetIndex = 6;
				break;
			case 936:
				iCharacterSetIndex = 7;
				break;
			case 1252:
				iCharacterSetIndex = 11;
				break;
			default:
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL);
		}
		return iCharacterSetIndex;
	}

	/**
	 * These getters only check that the service is open and read the current window, so their
	 * values follow setCurrentWindow, createWindow, refreshWindow and destroyWindow.
	 */
	public int getColumns() throws JposException
	{
		checkOpened();

		return m_DisplayWindow[ m_iCurrentWindow].getColumns();
	}

	public int getCurrentWindow() throws JposException
	{
		checkOpened();

		return m_iCurrentWindow;
	}

	public int getCursorColumn() throws JposException
	{
		checkOpened();

		return m_DisplayWindow[m_iCurrentWindow].getCursorColumn();
	}

	public int getCursorRow() throws JposException
	{
		checkOpened();

		return m_DisplayWindow[m_iCurrentWindow].getCursorRow();
	}

	public boolean getCursorUpdate() throws JposException
	{
		checkOpened();

		return m_DisplayWindow[m_iCurrentWindow].getCursorUpdate();
	}

	/**
	 * Unlike the window getters, this one needs the device claimed.
	 */
	public boolean getDeviceEnabled() throws JposException
	{
		checkOpenClaim();

		return m_bDeviceEnabled;
	}

	public int getInterCharacterWait() throws JposException
	{
		checkOpened();

		return m_DisplayWindow[m_iCurrentWindow].getInterCharacterWait();
	}

	public int getMarqueeFormat() throws JposException
	{
		checkOpened();

		return m_DisplayWindow[m_iCurrentWindow].getMarqueeFormat();
	}

	public int getMarqueeRepeatWait() throws JposException
	{
		checkOpened();

		return m_DisplayWindow[m_iCurrentWindow].getMarqueeRepeatWait();
	}

	public int getMarqueeType() throws JposException
	{
		checkOpened();

		return m_DisplayWindow[m_iCurrentWindow].getMarqueeType();
	}

	public int getMarqueeUnitWait() throws JposException
	{
		checkOpened();

		return m_DisplayWindow[m_iCurrentWindow].getMarqueeUnitWait();
	}

	/**
	 * Linear search of this port type's PortInfo list by port name. A NullPointerException, from a
	 * missing list or a null entry name, ends the search with -1, the same result as no match.
	 */
	protected int getPortNameIndex()
	{
		try{
			for(int i=0; i<g_Claimed[m_iPortType].size(); i++ ){
				if( (( PortInfo)g_Claimed[m_iPortType].elementAt( i )).getPortName().equals( m_portName )){
					return i;
				}
			}
		}catch( NullPointerException ne ){
		}
		return -1;
	}

	public int getRows() throws JposException
	{
		checkOpened();

		return m_DisplayWindow[ m_iCurrentWindow].getRows();
	}

	protected abstract byte[] getWindowCommand( int window_number, int left, int top, int width, int height );

	/**
	 * Builds m_iDeviceWindows + 1 slots (five) and creates window 0 over the whole device with its
	 * daemon thread started. It then derives the character set, flow control and display number
	 * settings from the values readJSD loaded, so open must call readJSD first.
	 */
	protected void initVariables()
	{
		m_iCurrentWindow = 0;
		m_iDeviceBrightness = 100;
		m_iDeviceWindows = 4;
		m_bInitialized = false;

		m_DisplayWindow = new DisplayWindow[m_iDeviceWindows + 1];
		m_DisplayThread = new DisplayThread[m_iDeviceWindows + 1];
		m_ThreadControl = new DisplayThreadControl[m_iDeviceWindows + 1];
		// Make default Window and Thread.
		m_DisplayWindow[0] = new LineWindow( 0, 0, m_iDeviceRows, m_iDeviceColumns, m_iDeviceRows,	m_iDeviceColumns, m_bCapVMarquee, m_bCapHMarquee, m_bStyleChange );

		// Set pointer to DMDisplayService object.
		( ( LineWindow)m_DisplayWindow[0]).setDMDispObject( this );
		m_DisplayThread[0] = new DisplayThread();
		m_ThreadControl[0] = new DisplayThreadControl();
		((Thread)m_DisplayThread[0]).setDaemon(true);
		m_DisplayThread[0].initializeThread( this, 0, m_ThreadControl[0]);
		((Thread)m_DisplayThread[0]).start();
		// Set this newly created window to window 0.
		m_DisplayThread[0].setDisplayWindow( m_DisplayWindow[0] );
		for(int i =1;i <= m_iDeviceWindows; i++){
			m_DisplayWindow[i] = null;
		}

		// Set DISP_CC_ANK or DISP_CC_KANJI to m_iCapCharacterSet.
		if( m_iKanjiType != 0 ){
			m_iCapCharacterSet = 11;
			// Put Kanji flag in Linewindow.
			m_DisplayWindow[0].supportKanji(m_iKanjiType);
		}else{
			m_iCapCharacterSet = 10;
		}

		// For language values 2 and 3, 936 or 950 is appended to the list, and "932" is cut out
		// together with the comma before it. For example, "437,932" with value 2 becomes
		// "437,932,936" and then "437,936".
		if( m_iLang == 2 || m_iLang == 3 ){ // China
			// Add Chinese character set.
			StringBuffer s = new StringBuffer( m_strCharacterSetList );
			if( m_iLang == 2 ){
				s.append( ",936" );
			}else{
				s.append( ",950" );
			}
			m_strCharacterSetList = s.toString();

			//Delete "932"
			int iPos = 0;
			String strBuffer = new String( m_strCharacterSetList );
			iPos = strBuffer.indexOf( "932" );
			if( iPos != -1 ){
				m_strCharacterSetList = new String( strBuffer.substring( 0, iPos - 1 )); //",932"
				m_strCharacterSetList = m_strCharacterSetList.concat( strBuffer.substring( iPos + 3 ) );
			}
		}
		// Flow control is rewritten: connection types other than 2 and 4 always get 1; for types 2
		// and 4, a configured 2 becomes 1 and any other value becomes 2.
		if( m_iConnectionType != 2 && m_iConnectionType != 4 ){
			m_iFlowControl = 1;
		}else if( m_iFlowControl == 2 ){
			m_iFlowControl = 1;
		}else{
			m_iFlowControl = 2;
		}
		// Set DisplayNumber.
		if( m_iDisplayNumber > 8 || m_iDisplayNumber < 1 ){
			// Display numbers outside 1 to 8 are given to the output object as 0.
			m_outputToDisplay.setDisplayNumber( 0x00 );
		}else{
			m_outputToDisplay.setDisplayNumber( m_iDisplayNumber );
		}

		m_outputToDisplay.setPtrName( m_strPtrName );

		m_DMDisplayServiceObject = this;
	}

	protected abstract void initializeDisplay() throws JposException;

	/**
	 * Only transitions are posted: a true line while OFF_OFFLINE posts ONLINE, and a false line
	 * while ONLINE posts OFF_OFFLINE. From UNKNOWN the state changes without an event, so UNKNOWN
	 * followed by true becomes ONLINE silently. Nothing happens unless power reporting is
	 * supported, notification is enabled and the device is enabled.
	 */
	public void lineStatusAvailable(LineStatusEvent lse){
		if( m_iCapPowerReporting != JPOS_PR_NONE && m_iPowerNotify == JPOS_PN_ENABLED && m_bDeviceEnabled == true ){
			boolean bPowerOnOff = false;
			int iPowerState = JPOS_PS_UNKNOWN;
			if( lse.getValue() == true ){
				if( m_iPowerState == JPOS_PS_OFF_OFFLINE ){
					bPowerOnOff = true;
				}
				m_iPowerState = JPOS_PS_ONLINE;
				iPowerState = JPOS_PS_ONLINE;
			}else{
				if( m_iPowerState == JPOS_PS_ONLINE ){
					bPowerOnOff = true;
				}
				m_iPowerState = JPOS_PS_OFF_OFFLINE;
				iPowerState = JPOS_PS_OFF_OFFLINE;
			}
			if( bPowerOnOff ){
				addEventObject(new StatusUpdateEvent(m_EventSource, iPowerState));
			}
		}
	}

	/**
	 * Order matters: readJSD fills the device size and kanji settings that initVariables uses to
	 * build window 0, and the character set list is parsed only after initVariables has finished
	 * editing it. Threads for slots 1 to m_iDeviceWindows start here with no window attached;
	 * createWindow attaches one later. Opening twice fails with extended code 1003.
	 */
	public synchronized void open(String logicalName, EventCallbacks cb) throws JposException
	{
		if( m_bOpened ){
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1003);
		}
		readJSD(logicalName);

		initVariables();
		m_iState = JPOS_S_IDLE;
		GetNumericCharacterSet();
		// Open JavaPOSEvent.
		startJposEventThread(cb);

		for(int i =1;i <= m_iDeviceWindows; i++){
			m_DisplayThread[i] = new DisplayThread();
			m_ThreadControl[i] = new DisplayThreadControl();
			((Thread)m_DisplayThread[i]).setDaemon(true);
			m_DisplayThread[i].initializeThread( this, i, m_ThreadControl[i] );
			((Thread)m_DisplayThread[i]).start();
			m_ThreadControl[i].setFlag( false );
		}

		// Set Descriptor
		if( m_bCapDescriptors == true ){
			ma_bDescriptor = new boolean[m_iDeviceDescriptors];
			for(int i=0 ; i<ma_bDescriptor.length; i++ ){
				ma_bDescriptor[i] = false;
			}
		}

		ma_iWindowNumber = new int[m_iDeviceWindows + 1];
		for(int i=1 ; i<ma_iWindowNumber.length; i++ ){
			ma_iWindowNumber[i] = -1;
		}
		ma_iWindowNumber[0] = 0;

		m_bOpened = true;
	}

	/**
	 * A value of 0 while ONLINE switches to OFF_OFFLINE and posts it; other values and other
	 * states are ignored, and returning to ONLINE happens only in lineStatusAvailable.
	 */
	public void powerStatusAvailable(PowerStatusEvent pse)
	{
		if( m_iCapPowerReporting != JPOS_PR_NONE && m_iPowerNotify == JPOS_PN_ENABLED && m_bDeviceEnabled == true  ){
			if( pse.getValue() == 0 ){
				if( m_iPowerState == JPOS_PS_ONLINE ){
					m_iPowerState = JPOS_PS_OFF_OFFLINE;
					addEventObject(new StatusUpdateEvent(m_EventSource, JPOS_PS_OFF_OFFLINE));
				}
			}
		}
	}

	/**
	 * Each entry is read in its own try, so a missing or malformed entry keeps the field's
	 * previous value and the remaining entries are still read.
	 */
	private synchronized void readJSD(String paramString)
	{

		String stringWork;

		try{
			m_iPortType = Integer.parseInt( (String)m_JposEntry.getPropertyValue("PortType") );
		}catch(Exception e){
		}

		try{
			stringWork = (String)m_JposEntry.getPropertyValue("LogicalDevice");
		}catch(Exception e){
		}

		try{
			m_portName = (String)m_JposEntry.getPropertyValue("PortName");
		}catch(Exception e){
		}

		try{
			m_strPhysicalDeviceName = (String)m_JposEntry.getPropertyValue("PhysicalDevice");
		}catch(Exception e){
		}

		try{
			m_iConnectionType = Integer.parseInt( (String)m_JposEntry.getPropertyValue("ConnectionType") );
		}catch(Exception e){
		}
		//set Language
		try{
			m_iKanjiType = Integer.parseInt( (String)m_JposEntry.getPropertyValue("TwoByteCharacter"));
		}catch(Exception e){
		}
		//Remember Lang
		m_iLang = m_iKanjiType;
		//Flow control.
		try{
			m_iFlowControl = Integer.parseInt( (String)m_JposEntry.getPropertyValue("FlowControl"));
		}catch( Exception e ){
		}
		//Switch International Character.
		try{
			// A non-zero International entry calls DisplayCommand.changeCharacterCode while the
			// configuration is read; 0 or a missing entry leaves the codes as they are.
			if( Integer.parseInt( (String)m_JposEntry.getPropertyValue("International") ) == 0 ){
				m_bInterCharacter = false;
			}else{
				m_bInterCharacter = true;
				// Change character code.
				DisplayCommand.changeCharacterCode();
			}
		}catch( Exception e ){
		}

		//Get Uses to remember PtrName
		try{
			m_strPtrName = (String)m_JposEntry.getPropertyValue("Uses");
		}catch(Exception e){
		}
		if( m_iPortType != 0 || m_strPtrName == null ){
			m_strPtrName = "";
		}

		//set CharacterMode
		try{
			// CharacterMode sets the text geometry: 0 and unknown values give 2x20, 1 gives 8x42,
			// and 2 to 4 give 2, 3 or 4 rows of 32 columns. Modes 0, 1 and unknown values also set
			// the kanji type to 0, while 2 to 4 keep the configured type; a missing entry leaves
			// rows and columns unchanged.
			int Value = Integer.parseInt((String)m_JposEntry.getPropertyValue("CharacterMode"));
			switch( Value ){
				case 0:
					m_iDeviceRows           = 2;
					m_iDeviceColumns        = 20;
					m_iKanjiType = 0;
					break;
				case 1:
					m_iDeviceRows           = 8;
					m_iDeviceColumns        = 42;
					m_iKanjiType = 0;

					break;
				case 2:
					m_iDeviceRows           = 2;
					m_iDeviceColumns        = 32;
					break;
				case 3:
					m_iDeviceRows           = 3;
					m_iDeviceColumns        = 32;
					break;
				case 4:
					m_iDeviceRows           = 4;
					m_iDeviceColumns        = 32;
					break;

				default:
					m_iDeviceRows           = 2;
					m_iDeviceColumns        = 20;
					m_iKanjiType = 0;
					break;
			}
		}catch(Exception e){
		}
	}

	/**
	 * Replays the sets queued by tmpPropertySet in order. For each one it makes that set's window
	 * current so the setter targets it, then restores the caller's window at the end. Errors from
	 * a replayed set are swallowed and every entry is removed either way, so the queue is empty
	 * afterwards.
	 */
	private void reflectPropertySet()
	{
		int iSaveCurrent = m_iCurrentWindow;
		while( m_vPropID.size() != 0 ){
			m_iCurrentWindow = ((Integer)m_vWndNo.elementAt(0)).intValue();
			try{
				switch( ((Integer)m_vPropID.elementAt( 0 )).intValue() ){
					case PID_MarqueeType:
						setMarqueeType( ((Integer)m_vPropVal.elementAt( 0 )).intValue() );
						break;
					case PID_MarqueeFormat:
						setMarqueeFormat( ((Integer)m_vPropVal.elementAt( 0 )).intValue() );
						break;
					case PID_InterCharWait:
						setInterCharacterWait( ((Integer)m_vPropVal.elementAt( 0 )).intValue() );
						break;
					default:
						break;
				}
			}catch( JposException je ){
			}
			//Delete from vector
			m_vWndNo.removeElementAt( 0 );
			m_vPropID.removeElementAt( 0 );
			m_vPropVal.removeElementAt( 0 );
		}
		m_iCurrentWindow = iSaveCurrent;
	}

	/**
	 * Redraws the given window from its buffer using that window's blink attribute, then makes it
	 * current and moves it to the end of the display order. It fails for a number out of range
	 * (7001), an empty slot, or a window with a marquee running.
	 */
	public synchronized void refreshWindow( int window ) throws  JposException
	{
		checkOpenClaimEnable();

		byte []bytesend = subRefreshWindow( window );
		m_outputToDisplay.setBlink( m_DisplayWindow[window].getAttribute() );
		m_outputToDisplay.outputSync( bytesend );

		m_iCurrentWindow = window;
		updateWindowNomber( m_iCurrentWindow, true );
	}

	/**
	 * Fails with 1004 when not claimed. Disabling first stops the window threads before the port
	 * closes. The output object's last blink value is saved before close so showData can reapply
	 * it on the next claim.
	 */
	public synchronized void release() throws JposException
	{
		checkOpened();
		// Check if claimed.
		if (!m_bClaimed)
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1004);

		m_bInitialized = false;
		setDeviceEnabled( false );

		m_iLastAttribute = m_outputToDisplay.m_iLastBlink;
		m_outputToDisplay.close();

		int iIndex = getPortNameIndex();
		if( iIndex != -1 ){
			(( PortInfo)g_Claimed[m_iPortType].elementAt( iIndex )).setClaimed( false );
		}
		m_bClaimed = false;
		m_JposEventQueue.clearAll();
	}

	/**
	 * Direction must be 1 to 4 and units must not be negative. Scrolling is allowed only with
	 * marquee type 0 and no intercharacter wait, otherwise JPOS_E_ILLEGAL; 0 units passes the
	 * checks and sends nothing.
	 */
	public synchronized void scrollText( int direction, int units) throws JposException
	{
		checkOpenClaimEnable();

		// Check Direction, Units.
		if( !( direction == 1 || direction == 2 || direction == 3 || direction == 4 ) ){
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
		}else if( units < 0 ){
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7002);
		}
 
		if( ( (m_DisplayWindow[ m_iCurrentWindow].getMarqueeType() == 0 ) && (m_DisplayWindow[ m_iCurrentWindow].getInterCharacterWait() <= 0 )))
		{
			if ( units == 0 ) return;
	 
			// Scroll (data only).
			m_DisplayWindow[m_iCurrentWindow].scroll( direction, units );

			// Update display.
			// Set specified window.
			byte[] bytesend = selectWindowCommand( m_iCurrentWindow, m_DisplayWindow[ m_iCurrentWindow].getViewportColumnPosition(), 
				m_DisplayWindow[ m_iCurrentWindow].getViewportRowPosition(), 
				m_DisplayWindow[ m_iCurrentWindow].getViewportColumns(), 
				m_DisplayWindow[ m_iCurrentWindow].getViewportRows()) ;
			byte[] moveCommand = DisplayCommand.MOVE;
			// Bytes 2 and 3 of MOVE take the viewport column and row plus one, so a viewport at
			// column 0, row 1 gives 1 and 2.
			moveCommand[2] = (byte)( m_DisplayWindow[ m_iCurrentWindow].getViewportColumnPosition() + 1 );
			moveCommand[3] = (byte)( m_DisplayWindow[ m_iCurrentWindow].getViewportRowPosition() + 1 );
			bytesend = ByteData.jointByte( bytesend, moveCommand ); // Move cursor to the viewport origin.
			bytesend = ByteData.jointByte( bytesend, m_DisplayWindow[ m_iCurrentWindow].getViewportData()); // Create data.
			// If the send fails, the scroll is undone in the window buffer; saveData commits it
			// only after a successful send.
			try{
				m_outputToDisplay.outputSync( bytesend );
			}catch( JposException je ){
				m_DisplayWindow[ m_iCurrentWindow ].undoData();
				throw je;
			}
			m_DisplayWindow[ m_iCurrentWindow ].saveData(); // Save data.
		}
		else{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL);
		}
	}

	protected abstract byte[] selectWindowCommand( int window_number, int left, int top, int width, int height );

	/**
	 * Applies one attribute to every existing window, window 0 included.
	 */
	public void setAllWindowsAttrib( int attribute )
	{
		for( int i=0; i<=m_iDeviceWindows; i++ ){
			if( m_DisplayWindow[i] != null ){
				m_DisplayWindow[i].setAttribute(attribute);
			}
		}
	}

	/**
	 * Stores the service-wide attribute; subDisplayText and setDescriptor set it to -1 after a
	 * completed write.
	 */
	public void setAttribute( int attribute )
	{
		m_iAttribute = attribute;
	}

	/**
	 * Accepts only codes found in the parsed list, and the scan stops at the first 0 slot.
	 * getCharacterSetIndex runs once before m_iCharacterSet changes, so a listed but unmapped code
	 * throws and leaves the current set untouched. The resulting index then goes to the output
	 * object and every existing window.
	 */
	public synchronized void setCharacterSet( int characterSet) throws JposException
	{
		checkOpenClaimEnable();

		boolean bIsCS = false;
		//Check whether characterSet is supported.
		for( int i=0; i<m_sCharacterSetList.length; i++ ){
			if( m_sCharacterSetList[i] == 0 ){
				break;
			}else if( m_sCharacterSetList[i] == characterSet ){
				bIsCS = true;
				break;
			}
		}

		if( bIsCS ){
			getCharacterSetIndex( characterSet );
			m_iCharacterSet = characterSet;

			m_outputToDisplay.setCharacterSet( getCharacterSetIndex( m_iCharacterSet ) );
			for( int i=0; i<=m_iDeviceWindows; i++ ){
				if( m_DisplayWindow[i] != null ){
					m_DisplayWindow[i].setCharacterSet(getCharacterSetIndex( m_iCharacterSet ));
				}
			}
		}else{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001);
		}
	}

	/**
	 * Only changes which window later calls act on; nothing is sent and the display order stays
	 * the same. A number outside 0 to m_iDeviceWindows, or an empty slot, fails with
	 * JPOS_E_ILLEGAL.
	 */
	public synchronized void setCurrentWindow( int window ) throws JposException
	{
		checkOpened();

			if( window > m_iDeviceWindows || window < 0 ){
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL);
			}

		if( m_DisplayWindow[window] != null ){
			m_iCurrentWindow = window;
		}else{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL);
		}
	}

	/**
	 * The value goes to the current window without any range check here, and only an open service
	 * is required.
	 */
	public synchronized void setCursorColumn( int column) throws JposException
	{
		checkOpened();

		m_DisplayWindow[m_iCurrentWindow].setCursorColumn( column );
	}

	public synchronized void setCursorRow( int row) throws JposException
	{
		checkOpened();

		m_DisplayWindow[m_iCurrentWindow].setCursorRow( row );
	}

	public synchronized void setCursorUpdate( boolean cursorUpdate) throws JposException
	{
		checkOpened();

		m_DisplayWindow[m_iCurrentWindow].setCursorUpdate( cursorUpdate );
	}

	/**
	 * Attribute 0 turns the descriptor off, 1 turns it on and 2 turns it on blinking; byte 3 of
	 * the command carries the 1-based number, so descriptor 0 is sent as 1. Both on cases also set
	 * the blink attribute (0 or 1) of the output object and all windows. The flag changes only
	 * after the send succeeds, so claim resends the last state that reached the device.
	 */
	public synchronized void setDescriptor( int DescriptorNumber, int Attribute) throws JposException
	{
		checkOpenClaimEnable();

		// Is supported?
		if( m_bCapDescriptors == false ){
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007);
		}

		if( DescriptorNumber < 0 || DescriptorNumber > ( m_iDeviceDescriptors - 1 )){
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001);
		}else if( !( Attribute == 1 || Attribute == 2 || Attribute == 0 )){
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7002);
		}

		byte[] bytesend = new byte[1];
		byte[] byteDescriptor = new byte[ DisplayCommand.DESCRIPTOR_ON.length ];
		bytesend = new byte[0];
		boolean bAttrib = false;
		switch( Attribute ){
			case 1:
				byteDescriptor = ByteData.jointByte(DisplayCommand.DESCRIPTOR_ON, bytesend);
				byteDescriptor[2] = (byte)0x01;
				byteDescriptor[3] = (byte)(DescriptorNumber + 1);
				bytesend = byteDescriptor;
				m_outputToDisplay.setBlink( 0 );
				setAllWindowsAttrib( 0 );
				bAttrib = true;
				break;
			case 2:
				// Same as case 1, with the blink attribute
				byteDescriptor = ByteData.jointByte(DisplayCommand.DESCRIPTOR_ON, bytesend);
				byteDescriptor[2] = (byte)0x01;
				byteDescriptor[3] = (byte)(DescriptorNumber + 1);
				bytesend = byteDescriptor;
				m_outputToDisplay.setBlink( 1 );
				setAllWindowsAttrib( 1 );
				bAttrib = true;
				break;
			case 0:
				byteDescriptor = ByteData.jointByte(DisplayCommand.DESCRIPTOR_OFF, bytesend);
				byteDescriptor[byteDescriptor.length - 1] = (byte)(DescriptorNumber + 1);
				bytesend = byteDescriptor;
				bAttrib = false;
				break;
		}
		m_outputToDisplay.outputSync( bytesend );
		ma_bDescriptor[DescriptorNumber] = bAttrib;
		setAttribute( -1 );
	}

	/**
	 * The value 0 to 100 is reduced to a level by dividing by 20 and capping at 4: 0-19 gives 0,
	 * 20-39 gives 1, and 80-100 gives 4. A command is sent only when the level changes, so 85 to
	 * 100 sends nothing but still stores 100. Level 0 clears the output object's bright flag and
	 * any other level sets it.
	 */
	public synchronized void setDeviceBrightness( int iDeviceBrightness) throws JposException
	{
		checkOpenClaimEnable();
		if( iDeviceBrightness < 0 || iDeviceBrightness > 100 ){
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL);
		}
		int old_brightness = m_iDeviceBrightness/20;
		if( old_brightness>4 ) old_brightness = 4;
		int if_brightness = iDeviceBrightness/20;
		if( if_brightness>4 ) if_brightness = 4;
        byte[] bytesend = DisplayCommand.getBrightness( iDeviceBrightness );
		if( old_brightness != if_brightness ){
			if( if_brightness == 0 )
				m_outputToDisplay.m_bBright = false;
			else
				m_outputToDisplay.m_bBright = true;
			try{
				m_outputToDisplay.outputSync( bytesend, false );
			}catch( JposException je ){
				 throw je;
			}
		}
		m_iDeviceBrightness = iDeviceBrightness;
	}

	public synchronized void setDeviceEnabled( boolean bEnabled ) throws JposException
	{
		checkOpenClaim();
		if( m_bDeviceEnabled == bEnabled ){
			return;
		}

		if( bEnabled && ( m_bDeviceEnabled == false ) ){ // Enabled false -> true
			m_bDeviceEnabled = bEnabled;
			setDeviceEnabledAll( m_bDeviceEnabled );
			if( m_iCapPowerReporting != JPOS_PR_NONE && m_iPowerNotify == JPOS_PN_ENABLED ){
				try{
					m_outputToDisplay.m_portControl.addPowerStatusListener(this);
					if( m_iFlowControl == 2 ){
						m_outputToDisplay.m_portControl.addLineStatusListener(this, 3);
						if( m_outputToDisplay.m_portControl.getLineStatus(3))
						{
							m_iPowerState = JPOS_PS_ONLINE;
							addEventObject( new StatusUpdateEvent(m_EventSource, JPOS_PS_ONLINE ));
						}
						else
						{
							m_iPowerState = JPOS_PS_OFF_OFFLINE;
							addEventObject( new StatusUpdateEvent(m_EventSource, JPOS_PS_OFF_OFFLINE));
						}
					}   
				   	else
					{
						m_outputToDisplay.m_portControl.addLineStatusListener(this, 4);
						if( m_outputToDisplay.m_portControl.getLineStatus(4))
						{
							m_iPowerState = JPOS_PS_ONLINE;
							addEventObject( new StatusUpdateEvent(m_EventSource, JPOS_PS_ONLINE));
						}
						else
						{
							m_iPowerState = JPOS_PS_OFF_OFFLINE;
							addEventObject( new StatusUpdateEvent(m_EventSource, JPOS_PS_OFF_OFFLINE));

						}
					}
				}catch( CommControlException e ){
					m_iPowerState = JPOS_PS_UNKNOWN;
				}
			}

			reflectPropertySet();

			//Display window enabled.
			for( int i=0; i<=m_iDeviceWindows; i++ ){
				m_ThreadControl[i].startThread();
			}
		}else if( (bEnabled == false) && m_bDeviceEnabled ){ // Enabled true -> false
			// Disabling removes the listeners and sets the power state to UNKNOWN. It stops every
			// window thread and polls every 5 ms until each has ended, and only then clears the
			// flag and discards any queued property sets.
			if( m_iCapPowerReporting != JPOS_PR_NONE && m_iPowerNotify == JPOS_PN_ENABLED ){
				if( m_iFlowControl == 2 ){
					m_outputToDisplay.m_portControl.removeLineStatusListener(this, 3);
				}   
				else
				{
					m_outputToDisplay.m_portControl.removeLineStatusListener(this, 4);
				}
		
				m_outputToDisplay.m_portControl.removePowerStatusListener(this);
				m_iPowerState = JPOS_PS_UNKNOWN;
			}
 
			// Inhibit all windows' deviceEnabled.
			for( int i=0; i<=m_iDeviceWindows; i++ ){

		m_ThreadControl[i].stopThread();

				m_DisplayThread[i].stopThread1();
				
		while(!(m_ThreadControl[i].isAlive()==false)){
			try{
				Thread.sleep(5);
			}catch( InterruptedException ie ){
			}
		}
	
			}
			m_bDeviceEnabled = bEnabled;
			setDeviceEnabledAll( m_bDeviceEnabled );

			m_vWndNo.removeAllElements();
			m_vPropID.removeAllElements();
			m_vPropVal.removeAllElements();

		}
		// Event Issuing.
		notifyJposEvent();
	}

	public void setDeviceEnabledAll( boolean bEnabled )
	{
		for( int i=0; i<=m_iDeviceWindows; i++ ){
			if( m_DisplayWindow[i] != null ){
				m_DisplayWindow[i].setDeviceEnabled( bEnabled );
			}
		}
	}

	/**
	 * The wait is stored in the window at once. While the device is disabled it is also queued for
	 * replay on enable. While enabled with marquee type 0, notifyAllEx is called on the window
	 * while holding its monitor.
	 */
	public synchronized void setInterCharacterWait( int interCharacterWait) throws JposException
	{
		checkOpened();

		m_DisplayWindow[m_iCurrentWindow].setInterCharacterWait( interCharacterWait );
		if( m_bDeviceEnabled == false ){
			tmpPropertySet(PID_InterCharWait, interCharacterWait);
			return;
		}else{

			synchronized( m_DisplayWindow[m_iCurrentWindow] ){ 
				if( m_DisplayWindow[m_iCurrentWindow].getMarqueeType() == 0){
					m_DisplayWindow[m_iCurrentWindow].notifyAllEx();
				}
			}
		}
	}

	/**
	 * Applied to the window immediately and, while the device is disabled, also queued for replay
	 * on enable.
	 */
	public synchronized void setMarqueeFormat( int marqueeFormat) throws JposException
	{
		checkOpened();

		m_DisplayWindow[m_iCurrentWindow].setMarqueeFormat( marqueeFormat );
		if( m_bDeviceEnabled == false ){
			tmpPropertySet(PID_MarqueeFormat, marqueeFormat);
			return;
		}
	}

	/**
	 * The window checks the value first. Then, while holding the window's monitor, notifyAllEx is
	 * called for windows whose marquee type is neither 0 nor 5 and that are in marquee repeat.
	 * Unlike type, format and intercharacter wait, this value is never queued while disabled.
	 */
	public synchronized void setMarqueeRepeatWait( int marqueeRepeatWait) throws JposException
	{
		checkOpened();

		// Check marquee stress state by calling setMarqueeRepeatWait().
		m_DisplayWindow[m_iCurrentWindow].setMarqueeRepeatWait( marqueeRepeatWait );

		int iMarqeeType;
		synchronized( m_DisplayWindow[m_iCurrentWindow] ){ 
			iMarqeeType = m_DisplayWindow[m_iCurrentWindow].getMarqueeType();

			if( iMarqeeType != 0 && iMarqeeType != 5 ){
				if( m_DisplayWindow[m_iCurrentWindow].getMarqueeRepeat() == true ){
					m_DisplayWindow[m_iCurrentWindow].notifyAllEx();
				}
			}
		}
	}

	/**
	 * Sets the stress flag on every existing window, window 0 included.
	 */
	protected void setMarqueeStressAll( boolean stress )
	{
		for( int i=0; i<=m_iDeviceWindows; i++ ){
			if( m_DisplayWindow[i] != null ){
				m_DisplayWindow[i].setStressMarquee( stress );
			}
		}
	}

	/**
	 * The previous type is read before the new one is stored. Going from 5 to 0 reapplies the
	 * window attribute and, when claimed, redraws through refreshWindow; going from 1-4 to 0 only
	 * marks the next write to resend the stored data. Types 1 to 4 start the window thread, and
	 * while the device is disabled the value is only queued.
	 */
	public synchronized void setMarqueeType( int marqueeType) throws JposException
	{
		checkOpened();

		// Marquee or Intercharacter now?
		int iMarqueeType = m_DisplayWindow[m_iCurrentWindow].getMarqueeType();
		boolean bIsTeletype = m_DisplayWindow[m_iCurrentWindow].isTeletypeOn();

		m_DisplayWindow[m_iCurrentWindow].setMarqueeType( marqueeType );
		if( m_bDeviceEnabled == false ){
			tmpPropertySet(PID_MarqueeType, marqueeType);
			return;
		}
		switch( marqueeType ){
			case 0:
				if( iMarqueeType == 5 ){
					setAllWindowsAttrib( m_DisplayWindow[m_iCurrentWindow].getAttribute() );
					// DisplayData
					if(m_bClaimed && m_bDeviceEnabled){
						refreshWindow( m_iCurrentWindow );
					}
				}else{
					if( iMarqueeType != 0 ){
						m_bShowLatestData = true;
					}
					// Thread will be stopped when data are placed on display.
				}
				break;
			case 1:
				// through
			case 2:
				// through
			case 3:
				// through
			case 4:
				setAllWindowsAttrib( m_DisplayWindow[m_iCurrentWindow].getAttribute() );

				// Start thread.
				m_ThreadControl[m_iCurrentWindow].startThread();

				break;
			case 5:
				break;
			default:
				break;
		}
	}

	/**
	 * After the window stores the value, notifyAllEx is called under the window's monitor whenever
	 * the window is not in marquee repeat.
	 */
	public synchronized void setMarqueeUnitWait( int marqueeUnitWait) throws JposException
	{
		checkOpened();

		m_DisplayWindow[m_iCurrentWindow].setMarqueeUnitWait( marqueeUnitWait );

		synchronized( m_DisplayWindow[m_iCurrentWindow] ){ 
			int iMarqueeType = m_DisplayWindow[m_iCurrentWindow].getMarqueeType();
			if( !(m_DisplayWindow[m_iCurrentWindow].getMarqueeRepeat() == true )){
				m_DisplayWindow[m_iCurrentWindow].notifyAllEx();
			}
		}
	}

	/**
	 * Called from claim to put every window back on the device in display order, stopping at the
	 * first -1; the graphic window's create command leads its batch. Windows with no marquee
	 * running and no marquee data are redrawn through subRefreshWindow with the attribute saved at
	 * release. Other windows get their viewport selected, the cursor moved to its origin and the
	 * current marquee output resent.
	 */
	private void showData() throws JposException
	{
		//Show every window.
		int graphic = -1;
		for( int i=0; i<=m_iDeviceWindows; i++ ){
			if( ma_iWindowNumber[i] == -1 ){
				break;
			}
			if( m_DisplayWindow[ma_iWindowNumber[i]] != null ){
				byte[] bytesend1 = new byte[0];
				if( ma_iWindowNumber[i] == m_iGraphicWindowNumber ){ //Graphic
					graphic = ma_iWindowNumber[i];

					bytesend1 = ((GraphicWindow)m_DisplayWindow[graphic]).getWindowCommand( graphic);
				}
				// No marquee running and no marquee data left: refresh the window.
				if( !m_DisplayWindow[ma_iWindowNumber[i]].isMarqueeOn() && m_DisplayWindow[ma_iWindowNumber[i]].isMarqueeEmpty() ){
					byte[] bytesend = new byte[0];
					//Graphic
					if( ma_iWindowNumber[i] == m_iGraphicWindowNumber ){
						byte[] selectCommand = selectWindowCommand( graphic,
							m_DisplayWindow[ graphic].getViewportColumnPosition(),
							m_DisplayWindow[ graphic].getViewportRowPosition(),
							m_DisplayWindow[ graphic].getViewportColumns(),
							m_DisplayWindow[ graphic].getViewportRows());
						bytesend = ByteData.jointByte( bytesend1, selectCommand);
					}
					if( m_outputToDisplay.m_iLastBlink != -1 )
					{
						m_outputToDisplay.m_iLastBlink = -1;
					}
					byte[] refreshData = subRefreshWindow( ma_iWindowNumber[i] );
					m_outputToDisplay.setBlink( m_iLastAttribute );
					bytesend = ByteData.jointByte(bytesend,refreshData);
					m_outputToDisplay.outputSync( bytesend );
				}
				// Marquee running: resume the marquee output.
				else
				{
					byte[] selectCommand = selectWindowCommand( ma_iWindowNumber[i],
						m_DisplayWindow[ma_iWindowNumber[i]].getViewportColumnPosition(),
						m_DisplayWindow[ma_iWindowNumber[i]].getViewportRowPosition(),
						m_DisplayWindow[ma_iWindowNumber[i]].getViewportColumns(),
						m_DisplayWindow[ma_iWindowNumber[i]].getViewportRows());
			byte[] moveCommand = DisplayCommand.MOVE;
			moveCommand[2] = (byte)( m_DisplayWindow[ma_iWindowNumber[i]].getViewportColumnPosition() + 1 );
			moveCommand[3] = (byte)( m_DisplayWindow[ma_iWindowNumber[i]].getViewportRowPosition() + 1 );
					byte[] bytesend = ByteData.jointByte( ByteData.jointByte( bytesend1, selectCommand ), moveCommand ); // Move cursor to the viewport origin.
					bytesend = ByteData.jointByte( bytesend,
						m_DisplayWindow[ma_iWindowNumber[i]].getNowMarqueeOutput() );
					m_outputToDisplay.outputSync( bytesend );
				}
			}
		}

		// Refresh every attribute with the last attribute.
		setAllWindowsAttrib( m_iLastAttribute );
	}

	/**
	 * Resends the current window's whole display data after selecting it and moving to the
	 * viewport origin, without changing the buffer; clearText and a pending m_bShowLatestData use
	 * it.
	 */
	private void showLatestData() throws JposException
	{
		// Drawing.
		byte[] bytesend = new byte[0];
		bytesend = selectWindowCommand( m_iCurrentWindow, m_DisplayWindow[ m_iCurrentWindow].getViewportColumnPosition(), 
				m_DisplayWindow[ m_iCurrentWindow].getViewportRowPosition(), 
				m_DisplayWindow[ m_iCurrentWindow].getViewportColumns(), 
				m_DisplayWindow[ m_iCurrentWindow].getViewportRows()) ;
		byte[] moveCommand = DisplayCommand.MOVE;
		moveCommand[2] = (byte)( m_DisplayWindow[ m_iCurrentWindow].getViewportColumnPosition() + 1 );
		moveCommand[3] = (byte)( m_DisplayWindow[ m_iCurrentWindow].getViewportRowPosition() + 1 );
		bytesend = ByteData.jointByte( ByteData.jointByte( bytesend, moveCommand ), 
				m_DisplayWindow[ m_iCurrentWindow].getDisplayData());
		m_outputToDisplay.outputSync( bytesend );
	}

	/**
	 * Shared by displayText, displayTextAt and actionCheckHealth. Null data fails with 7001 and an
	 * attribute other than 0 or 1 fails with 7002. The text is then normalized by createWndData
	 * and handled by marquee type: 0 writes it, 1 to 4 fail, and 5 stores it without output.
	 */
	private void subDisplayText( int row, int column, String data, int attribute) throws JposException
	{
		checkOpenClaimEnable();

		// Check Data, etc.
		if( data == null ){
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001);
		}else if( !( attribute == 0 || attribute == 1 )){
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7002);
		}

		byte[] bytesend = new byte[0];

		// Two-byte characters do not fit into a window narrower than two columns.
		if( ( m_iCharacterSet == 932 || m_iCharacterSet == 936 || m_iCharacterSet == 950 ) && (getColumns() < 2))
		{
			// In a window under two columns with code page 932, 936 or 950, each character is
			// encoded with the current code page. Any character that takes two or more bytes
			// rejects the whole call with 7001; an encoding error leaves the one-byte buffer,
			// which passes.
			char temp[] = data.toCharArray();

			char c[] = new char[1];
			String s = new String();
			int iCodePage = getCharacterSetIndex( m_iCharacterSet );

			for( int i=0; i<temp.length; i++ ){
				c[0] = temp[i];
				s = new String( c );
	
				// Create binary data.
				byte[] byteData = new byte[1];
				try{
					byteData = s.getBytes( ByteArray2.getCodePageString( iCodePage ) );
				}catch (Exception e){
				}
				if( byteData.length >= 2 ){
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
 				}
			}
		}

		data = createWndData( data );


		switch( m_DisplayWindow[m_iCurrentWindow].getMarqueeType()){
			case 0:
				// Set data to specified window.
				int iInterCharacectorWait = m_DisplayWindow[ m_iCurrentWindow].getInterCharacterWait();
				// A pending m_bShowLatestData first resends the window's full data, a text window
				// through showLatestData and a graphic window as select plus data, and is then
				// cleared.
				if( m_bShowLatestData ){
					if( m_DisplayWindow[ m_iCurrentWindow ] instanceof LineWindow ){
						showLatestData();
					}else{
						//Graphic
						bytesend = ByteData.jointByte( selectWindowCommand( m_iCurrentWindow,
							m_DisplayWindow[ m_iCurrentWindow].getViewportColumnPosition(),
							m_DisplayWindow[ m_iCurrentWindow].getViewportRowPosition(),
							m_DisplayWindow[ m_iCurrentWindow].getViewportColumns(),
							m_DisplayWindow[ m_iCurrentWindow].getViewportRows()),
							m_DisplayWindow[ m_iCurrentWindow].getDisplayData());
						m_outputToDisplay.outputSync( bytesend );
					}
					m_bShowLatestData = false;
				}

				// Without an intercharacter wait, all windows take the new attribute before the
				// data is stored.
				if( iInterCharacectorWait == 0 ){
					setAllWindowsAttrib( attribute );
				}

				// setData may fail part way through; undoData rolls the buffer back so a failed
				// call leaves the previous contents.
				try{
					m_DisplayWindow[m_iCurrentWindow].setData( data, row, column, getCharacterSetIndex( m_iCharacterSet ), attribute );
				}catch( JposException je ){ // Error check.
					m_DisplayWindow[m_iCurrentWindow].undoData(); // In case of exception, undo all.
					throw je;
				}

				// With an intercharacter wait, the data is committed and the window thread outputs
				// it. Otherwise the viewport is sent now with the blink attribute, and committed
				// only after the send succeeds.
				if( iInterCharacectorWait != 0 ){ // Start thread.
					m_DisplayWindow[m_iCurrentWindow].saveData();
					setAttribute( -1 );
					m_ThreadControl[m_iCurrentWindow].startThread();
				}else{ // Display without thread.
					// Drawing.
					bytesend = ByteData.jointByte( selectWindowCommand( m_iCurrentWindow,
						m_DisplayWindow[ m_iCurrentWindow].getViewportColumnPosition(),
						m_DisplayWindow[ m_iCurrentWindow].getViewportRowPosition(),
						m_DisplayWindow[ m_iCurrentWindow].getViewportColumns(),
						m_DisplayWindow[ m_iCurrentWindow].getViewportRows()), 
						m_DisplayWindow[ m_iCurrentWindow].getViewportData());
					try{
						m_outputToDisplay.setBlink( attribute );
						m_DisplayWindow[ m_iCurrentWindow].setAttribute( attribute );
						m_outputToDisplay.outputSync( bytesend ); // Display.
					}catch( JposException je ){ // Error check.
						m_DisplayWindow[m_iCurrentWindow].undoData(); // In case of exception, undo all.
						throw je;
					}
					m_DisplayWindow[m_iCurrentWindow].saveData(); // Save data.
					setAttribute( -1 );
				}
				break;

			case 1: // Not support Marquee. 
			case 2: // Not support Marquee. 
			case 3: // Not support Marquee. 
			case 4: // Not support Marquee. 
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL);

			// Type 5 only stores the text and sends nothing; the attribute goes to the service and
			// to every window.
			case 5:
				// Error check and set data to specified window.
				try{
					m_DisplayWindow[m_iCurrentWindow].setData( data, row, column, getCharacterSetIndex( m_iCharacterSet ), attribute );
				}catch( JposException je ){ // Error check.
					m_DisplayWindow[m_iCurrentWindow].undoData(); // In case of exception, undo all.
					throw je;
				}
				setAttribute( attribute );
				// Display data.
				setAllWindowsAttrib( attribute	);
				break;

			default:
				break;
		}
	}

	/**
	 * Builds the bytes to redraw a window, but does not send them: select command, move to the
	 * viewport origin, then viewport data. A number outside 0 to m_iDeviceWindows fails with 7001,
	 * and an empty slot or a running marquee fails with JPOS_E_ILLEGAL.
	 */
	private byte[] subRefreshWindow( int window ) throws JposException
	{
		// Check WindowNumber and Thread object.
		if( window < 0 || window > m_iDeviceWindows ){
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001);
		}else if( m_DisplayWindow[window] == null ){
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL);

		// Check if Marquee is on.
		}else if( m_DisplayWindow[ window].isMarqueeOn()){
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL);
		}

		// Refresh window.
		m_DisplayWindow[window].refreshWindow();

		byte[] bytesend = new byte[1];
		bytesend = selectWindowCommand( window, m_DisplayWindow[window].getViewportColumnPosition(),
			m_DisplayWindow[window].getViewportRowPosition(), m_DisplayWindow[window].getViewportColumns(),
			m_DisplayWindow[window].getViewportRows()); // Select specified window.
		byte[] moveCommand = DisplayCommand.MOVE;
		moveCommand[2] = (byte)( m_DisplayWindow[window].getViewportColumnPosition() + 1 );
		moveCommand[3] = (byte)( m_DisplayWindow[window].getViewportRowPosition() + 1 );
		bytesend = ByteData.jointByte( bytesend, moveCommand ); // Move cursor to the viewport origin.
		bytesend = ByteData.jointByte( bytesend, m_DisplayWindow[window].getViewportData()); // Create data.
		return bytesend;
	}

	/**
	 * Queues a set made while disabled against the current window; reflectPropertySet replays it
	 * on enable, and disabling discards the queue.
	 */
	private void tmpPropertySet( int prop_id, int value )
	{
		m_vWndNo.addElement( new Integer( m_iCurrentWindow ) );
		m_vPropID.addElement( new Integer( prop_id ) );
		m_vPropVal.addElement( new Integer( value ));
	}

	// Keeps the window numbers in display order; a created or refreshed window moves to the end.
	private void updateWindowNomber( int winNum, boolean bCreate )
	{
		// Removes winNum and shifts the later entries left; for example, {0,2,-1,-1,-1} with 0
		// removed gives {2,-1,-1,-1,-1}.
		for( int i=0; i<ma_iWindowNumber.length; i++ ){
			if( ma_iWindowNumber[i] == winNum ){
				ma_iWindowNumber[i] = -1;
				for( int j=i+1; j<ma_iWindowNumber.length; j++ ){
					ma_iWindowNumber[j-1] = ma_iWindowNumber[j];
				}
				ma_iWindowNumber[ma_iWindowNumber.length -1] = -1;
				break;
			}
		}

		// On create or refresh, the number goes into the first -1 slot, which is the end:
		// {2,-1,-1,-1,-1} with 0 added gives {2,0,-1,-1,-1}. destroyWindow passes false and only
		// removes.
		if( bCreate == true ){
			//Add window number
			for( int i=0; i<ma_iWindowNumber.length; i++ ){
				if( ma_iWindowNumber[i] == -1 ){
					ma_iWindowNumber[i] = winNum;
					break;
				}
			}
		}
	}

/**
 * Throws the given Throwable unchanged: the unchecked cast to T lets checkHealth pass checked
 * exceptions out of its catch of Throwable without wrapping them. The method never returns; the
 * RuntimeException return type only lets callers write throw rethrow(re).
 */
private static <T extends Throwable> RuntimeException rethrow(final Throwable exception)
throws T
{
	throw (T)exception;
}

}
