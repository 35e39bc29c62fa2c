package jp.co.calvanor.jpos152.disp.util;

import jp.co.calvanor.jpos152.comm.CommConst;
import jp.co.calvanor.jpos152.comm.CommControl;
import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jpos152.comm.IComm;
import jp.co.calvanor.jpos152.comm.ICommControl;
import jp.co.calvanor.jpos152.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.ptr.info.GetPrinterResponse;
import jp.co.calvanor.jpos152.ptr.info.InitDataListener;
import jp.co.calvanor.jpos152.ptr.info.PrinterInfo;
import jp.co.calvanor.jpos152.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos152.ptr.util.InputControl;
import jp.co.calvanor.jpos152.ptr.util.PrinterCondition;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos152.util.SyncObject;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;

/**
 *
 *  Disp output class
 *
 */
public class OutputToDisplay implements OutputEmptyListener, OutputErrorListener,CommConst,JposConst,
										LineStatusListener,PrinterInputListener,InitDataListener{

	/**
	 *  jpos handler of data I/O class
	 */
	public IComm m_portControl = null;
	
	/**
	 *  Class for managing data inputs
	 */
	protected InputControl m_inCtrl = null;
	
	/**
	 *   The writing that ended was detected
	 */
	protected boolean m_bOutputEmpty = false;
	
	/**
	 *  What the writing that ordered was not able to execute was detected
	 */
	protected boolean m_bOutputError = false;

	/**
	 *	 Name of character set
	 *   (Code page)
	 */
	protected int m_iCharacterSet = 0;

	/**
	 * Flowcontrol mode
	 */
	protected int m_iFlowControl = 2;

	/**
	 *  Baudrate
	 */
	protected int m_iBaudRate = -1;
	
	/**
	 *  Time with 1 character stream by baudrate
	 */
	protected float[] m_BaseTime = {(float)67,(float)34,(float)17,(float)9,(float)5,(float)3,(float)2, (float)1, (float)0.5, (float)0.4, (float)0.2};	
	
	/**
	 * Sync of for writing
	 */
	protected SyncObject sync = new SyncObject();

	/**
	 * Character brightness mode (true: Bright mode: Default value / false: Reduced brightness mode)
	 */
	 public boolean m_bBright = true;
	 
	/**
	 * Blink attribute (1: Blink on mode / 0: Blink off mode: Default value)
	 */
	 public int m_iBlink = 0;
	 // Finally set blink attributions (- 1: No specification (ignore), 0:off, 1: specify on)
	 public int m_iLastBlink = 0;
	
	/**
	 * Any nonzero value adds the display number command to every write.
	 */
	int m_iDisplayNumber;
	 
	 /**
	  * <P>Printer state management object. Manages state of printer such as ASB according to error response and real-time response.
	  */
	protected PrinterCondition m_objPState = new BasePrinterCondition();
	
	/**
	 * Port type
	 */
	int m_iPortType = 0;
	// CTS On time
	long m_lCTSOnTime = 0;
	// CTS Off time
	long m_lCTSOffTime = 0;
	// Line Off time
	long m_lLineOffTime = 0;
	
	/**
	 * <P>Printer information management object
	 */
	protected GetPrinterResponse m_objPtrInfo = null;
	
	/**
	 * Status of Open
	 */
	protected boolean m_bOpened = false;
	
	/**
	 * Index of initialization data
	 */
	protected int m_iInitIndex = 0;
	/**
	 * Initialization data already driver accepted recently
	 */
	protected int m_iLastInitIndex = 0;
	
	/**
	 * Attribute for data decoding
	 */
	String m_strPtrName = new String();	//: Printer name (to distinguish difference in decoding)

	/**
	 * Class constructor
	 */
	public OutputToDisplay() {
		m_iDisplayNumber = 0;
	}
	
	/**
	 * <P>Close Display. Releases the printer information, the input control and the port.
	 *
	 * @throws JposException In the following cases, it is displayed.
	 * <BR> E_ILLEGAL : The port could not be closed
	 * 
	 */
	public synchronized void close() throws JposException {
		
		// Release printer information
		if(m_objPtrInfo != null){
			m_objPtrInfo.removeInitDataListener(this);
			m_objPtrInfo.close();
			m_objPtrInfo = null;
		}
		
		// Processing the Input class
		m_inCtrl.removePrinterInputListener(this);
		m_inCtrl.close();
		// The port keeps feeding m_inCtrl until getInstanceCount reports that no instance remains.
		if(m_inCtrl.getInstanceCount() == 0){
			m_portControl.removeDataUpdateListener(m_inCtrl);
			m_portControl.removeInputErrorListener(m_inCtrl);
		}
		
		// Closing port
		try {
			m_portControl.portClose();
		} catch (CommControlException e) {
			throw new JposException(JPOS_E_ILLEGAL, 1101);
		}
		// Set Open/Close flag
		m_bOpened = false;
	}

	/**
	 * <P>Data update event occurrence
	 */
	public void dataUpdate(PrinterInputEvent e){
		// Kind 1 updates the ASB, kind 4 the ink ASB, and kind 7 the power state. Other kinds are
		// ignored.
		if(e.getKind() == 1){
			m_objPState.setASB(e.getNewValue() );
		}
		else if(e.getKind() == 4){
			m_objPState.setASBInk(e.getNewValue() );
		}
		else if(e.getKind() == 7){
			// Update the state of printer
			m_objPState.setPower(e.getData());
			
			byte[] byteData = e.getData();
			boolean bOK = false;
			// Send the initialization data when the power-on notification is received
			if(byteData[0] == 59 && m_objPtrInfo != null && m_bOpened){
				// TM-J8000 reports the power-on with a different code
				if(m_strPtrName.equals("TM-J8000")){
					if(byteData[1] == 48){
						bOK = true;
					}
				}else{
					if(byteData[1] == 49){
						bOK = true;
					}
				}
				if(bOK){
					// Initialization data is sent again only for an index newer than the last one
					// accepted. Otherwise the power state is cleared at once.
					if(m_iLastInitIndex < e.getNewValue()){
						// Transmit the initialization data
						try {
							// Kept so that initializeFinished can tell when this index has been
							// accepted.
							m_iInitIndex = e.getNewValue();
							m_objPtrInfo.startInitData(m_iInitIndex);
						} catch (JposException je) {
						}
					}else{
						m_objPState.setPower(null);
					}
				}
			}
		}
	}
	
	/**
	 * <P>When realtime inspection was completed, it is notified
	 */
	public void duringRealtimeStatus(boolean bPowerOnEnd) {
	}

	/**
	 * Success of judgment as result of initialization data update completion is notified
	 */
	public void initializeFinished(int index)
	{
		// Record power initialization result
		m_iLastInitIndex = index;

		// Conditional alteration (driver accepted new initialization data)
		if(m_iInitIndex <= m_iLastInitIndex)	{
			// Update the state
			m_objPState.setPower(null);	// Empty the power state
		}
	}
	
	/**
	 * <P>Notification of change in line state (CTS)
	 */
	public void lineStatusAvailable(LineStatusEvent e) {
		if(e.getValue()){
			// If CTS is on, record the time
			m_lCTSOnTime = System.currentTimeMillis();
			// Adds up how long CTS was off. Example: off at 1000 and on at 1300 adds 300 ms.
			m_lLineOffTime = m_lLineOffTime + (m_lCTSOnTime - m_lCTSOffTime);
		}
		else{
			// If CTS is off, record the time
			m_lCTSOffTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Enables disp to communicate. Executes several preparations.
	 *
	 * @param portName String type port name
	 * @param porttype Integer type port type
	 * @param flowcontrol - Specify control mode of communication
	 * @param l_jposEntry to be set in Open
	 * @throws JposException In following cases, it is displayed
	 * <BR> E_ILLEGAL : The port could not be opened
	 * <BR> E_OFFLINE : The initialization data could not be sent
	 */
	
	public synchronized void open(String portName, int porttype, int flowcontrol, JposEntry l_jposEntry) throws JposException{
		try{
			// Generate port object instance
			ICommControl commControl = CommControl.instance();
			m_iPortType = porttype;
			m_portControl =(IComm)commControl.portOpen(porttype, portName, l_jposEntry);
		}catch(CommControlException e){
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, e.getResultCode());
		}

		// Generate Input instance
		m_inCtrl = InputControl.instance(portName,porttype, l_jposEntry);
		// Register the event listeners
		m_inCtrl.addPrinterInputListener(this);
		// m_inCtrl takes the port input, while this object takes the output events that outputSync
		// waits on.
		m_portControl.addDataUpdateListener(m_inCtrl);
		m_portControl.addInputErrorListener(m_inCtrl);
		m_portControl.addOutputEmptyListener(this);
		m_portControl.addOutputErrorListener(this);

		// baudrate
		int[] iBaudRateTable = {150,300,600,1200,2400,
							 4800,9600,19200,38400,57600,115200};

		this.m_iFlowControl = flowcontrol;
		
		// Convert the baudrate into an index of the table
		m_iBaudRate = m_portControl.getBaudRate();
		// m_iBaudRate becomes an index into m_BaseTime, which runs parallel to iBaudRateTable and
		// must stay in 0..10. For example, 9600 maps to index 6, which is 2 ms per character, and
		// -1 also maps to 6.
		if(m_iBaudRate != -1){
			for(int i = 0; i < iBaudRateTable.length; i++){
				if(iBaudRateTable[i] == m_iBaudRate)
				{
					m_iBaudRate = i;	
					break;	
				}
			}
		}
		else	m_iBaudRate = 6;	// Set it as 9600 in case value to obtain is -1
		
		// Get the printer information instance
		m_objPtrInfo = PrinterInfo.instance(m_strPtrName, portName, porttype,l_jposEntry);
		if(m_objPtrInfo != null){
			// Set event
			m_objPtrInfo.addInitDataListener(this);
			// Go with the initialization data
			try {
				// If this fails, the port opened above is closed again and E_OFFLINE 1009 is
				// thrown.
				m_objPtrInfo.startInitData(0);
			} catch (JposException je) {
				try	{	close();	}
				catch (JposException jposE) {}
				throw JposExceptionEx.getObject(JposConst.JPOS_E_OFFLINE, 1009);
			}

			// If you succeeded power on, store the initialization data
			m_iLastInitIndex = 0;
			// Sampling status
			m_objPState.setASB( m_inCtrl.getASBData() );
		}
		// If you succeed to open, set Open status
		m_bOpened = true;
		// Erase the power on status
		m_objPState.setPower(null);
	}
	
	/**
	 * <P>Set writing completed flag (thread IO -> this)
	 */
	public void outputEmptyAvailable(OutputEmptyEvent e) {
		// The flag is set before the notify so that the woken writer sees it.
		m_bOutputEmpty = true;
		sync.setNotify();
	}
	
	/**
	 * <P>Set flag to finish writing process due to error (thread IO -> this)
	 */
	public void outputErrorAvailable(OutputErrorEvent errorevent) {
		m_bOutputError = true;
		sync.setNotify();
	}
	
	/**
	 * <P>Call Writing operation.
	 * 	Write in with Sync processing a series of "order writing -> wait processing of notification of finishing writing or failure of writing"
	 * @param byteData byte array of writing data
	 * @throws JposException When an error occurred in the output port
	 */
	public synchronized void outputSync(byte[] byteData) throws JposException {
		this.outputSync(byteData, true);
	}

	/**
	 * <P>Call Writing operation.
	 * 	This function write in byte array passed with Sync processing
	 * 		a series of 'order writing -> wait for writing is completed with the notification or writing error'.
	 * @param	byteData	byte array of writing data
	 * @param	bTarget		Writing target (true: POS Display / false: Pole Display)
	 * @throws JposException When an error occurred at the output port
	 */
	public synchronized void outputSync(byte[] byteData, boolean bTarget) throws JposException
	{
		
		// Variable for timeout time
		int iTimeOutTime = 0;
		int iTime = 0;		// Time with 1 character stream by baudrate

		// Obtain time by 1 character stream
		iTime = (int)(m_BaseTime[m_iBaudRate]);
		// Entries below 1 ms truncate to 0 and are raised to 1.
		if(iTime <= 0){
			iTime = 1;
		}
		// Calculate timeout time considering (number of bytes being sent) * (bit) * (1 character stream time)
		iTimeOutTime = byteData.length * 10 * iTime;
		// If the time is less than 10 seconds, extend it to 10 seconds.
		if(iTimeOutTime < 10 * 1000){
			iTimeOutTime = 10 * 1000;
		}
		
		// Change Character set
		byte[] bReturnData = byteData;
		// Each later command is prepended in front of this one.
		bReturnData = ByteData.jointByte( DisplayCommand.getCharcterSet(m_iCharacterSet), bReturnData );

		// Change brightness mode of character brightness attributes
		if(bTarget){

			// Change For POS Display
			if(m_bBright == false){
				// With reduced brightness no blink command is sent, yet m_iLastBlink still follows
				// m_iBlink unless m_iBlink is -1.
				bReturnData = ByteData.jointByte( DisplayCommand.BRIGHTNESS1 , bReturnData );
				if(m_iBlink != -1){
					m_iLastBlink = m_iBlink;
				}
			}
			else{
				// Add the blink command only when the attribute changed
				if( m_iBlink != m_iLastBlink ){
					// On the POS display, a blink command is sent only when the value changed. -1
					// sends nothing.
					if(m_iBlink == 1){
						bReturnData = ByteData.jointByte( DisplayCommand.BLINK_ON , bReturnData );
						m_iLastBlink = m_iBlink;
					}
					else if(m_iBlink == 0){
						bReturnData = ByteData.jointByte( DisplayCommand.BLINK_OFF , bReturnData );
						m_iLastBlink = m_iBlink;
					}
				}// Unspecified case is ignored
			}
		}
		// Change For Pole Display
		else{
			// Append the blink command after the data
			if(m_bBright){
				// On the pole display, blink is appended after the data on every write. -1 repeats
				// the last value sent.
				if(m_iBlink == 1){
					bReturnData = ByteData.jointByte( bReturnData, DisplayCommand.BLINK_ON );
					m_iLastBlink = m_iBlink;
				}
				else if(m_iBlink == 0){
					bReturnData = ByteData.jointByte( bReturnData, DisplayCommand.BLINK_OFF );
					m_iLastBlink = m_iBlink;
				}
				else{
					if(m_iLastBlink == 1){
						bReturnData = ByteData.jointByte( bReturnData, DisplayCommand.BLINK_ON );
					}
					else if(m_iLastBlink == 0){
						bReturnData = ByteData.jointByte( bReturnData, DisplayCommand.BLINK_OFF );
					}
				}
			}
		}
		
		if(m_iDisplayNumber != 0)	{
			byte[] bSpecifyDisplayNumberCmd = DisplayCommand.SPECIFY_DISPLAY_NUMBER;
			// The array needs at least eight bytes. The byte written here stays in the array held
			// by DisplayCommand.
			bSpecifyDisplayNumberCmd[7] = (byte)m_iDisplayNumber;

			bReturnData = ByteData.jointByte( bSpecifyDisplayNumberCmd , bReturnData );
		}
		// Final order: SELECT_DISPLAY, optional display number, optional brightness or blink,
		// character set, data, and then the pole display blink.
		byteData = ByteData.jointByte( DisplayCommand.SELECT_DISPLAY , bReturnData );

		m_inCtrl.getASBData();
		// Both flags are cleared before the write, so a notification from an earlier write cannot
		// end this wait.
		m_bOutputEmpty = false;
		m_bOutputError = false;
		
		// Confirm the initial status
		int[] iErrorCode		= new int[1];
		String[] strErrorCode	= new String[1];
		int iErrorStatus = m_objPState.checkError(-1, iErrorCode, strErrorCode);

		// The printer state is checked only when a printer name has been set.
		if(m_strPtrName.length() > 0){
			if(iErrorStatus != JPOS_SUCCESS){	
				if(iErrorStatus == JPOS_E_EXTENDED){
					iErrorStatus = JPOS_E_OFFLINE;
				}
				throw JposExceptionEx.getObject(iErrorStatus, iErrorCode[0], strErrorCode[0]);
			}
		}
		
		// waitFlag is reset before writeData because the output events may arrive from the IO
		// thread as soon as the write starts.
		try {
			// Set the event
			sync.waitFlag = false;
			// Write the data
			m_portControl.writeData(this, byteData, 1 ,m_iFlowControl);
			// Erase CTS On/Off
			m_lCTSOnTime = 0;
			m_lCTSOffTime = 0;
			m_lLineOffTime = 0;
		} catch (CommControlException e) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_OFFLINE, e.getResultCode());
		}

		// Wait until driver finishing writing
		long lLastTime = System.currentTimeMillis();
		int iMaxWaitTime;
		if(byteData.length * m_BaseTime[m_iBaudRate] > (m_BaseTime[m_iBaudRate] *10)){
			iMaxWaitTime = (int)(byteData.length * m_BaseTime[m_iBaudRate]);
		}
		else{
			iMaxWaitTime = (int)(m_BaseTime[m_iBaudRate] * 10) ;
		}
		
		while(true){
			
			// Timeout check
			if((System.currentTimeMillis() - lLastTime) > iTimeOutTime){
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, 1008);
			}
			// Completion is checked before error, so if both flags are set the call returns
			// normally.
			if(m_bOutputEmpty){	// If notification of finishing writing arrives
				return;
			}else if(m_bOutputError){
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, 1008);
			}
			sync.waiting();
		}
	}
	
	/**
	 * <P>Sets the blink attribute.
	 */
	public void setBlink(int iBlink)
	{
		// 1 turns blink on, 0 turns it off, and -1 leaves it unspecified.
		m_iBlink = iBlink;
	}
	
	/**
	 * <P>Sets the character set.
	 */
	public void setCharacterSet(int iCharacterSet)
	{
		m_iCharacterSet = iCharacterSet;
	}
	
	public void setDisplayNumber(int iDisplayNumber)	{
		m_iDisplayNumber = iDisplayNumber;
	}
	
	public void setPtrName(String strName)	{
		// A non-empty name turns on the error check in outputSync. "TM-J8000" selects its own
		// power-on code.
		m_strPtrName = new String(strName);
	}
} // end of class
