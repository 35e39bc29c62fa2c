/*
 * Implements the shared service layer of a JavaPOS MICR (check reader) device that shares a
 * communication port with a paired printer service. claim opens the port through CommControl,
 * reserves the port name in a static table per port type, hooks this service and an Insertion
 * strategy to an InputControl, and starts PrinterInfo initialization. Status arriving in
 * dataUpdate drives checkASB, which sets the sensor flags that the insertion and removal polling
 * loops wait on; m_iMICRReadStage tracks the beginInsertion, endInsertion, beginRemoval,
 * endRemoval sequence. Decoded records queue in m_vDataQ and leave through fireDataEvent. Port
 * writes go through getLock, which waits for outputEndAvailable to set m_bLockComplete.
 */
package jp.co.calvanor.jpos152.micr;

import java.awt.Frame;
import java.util.Vector;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.HealthDialog;
import jp.co.calvanor.jpos152.comm.CommControl;
import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jpos152.comm.IComm;
import jp.co.calvanor.jpos152.comm.ICommControl;
import jp.co.calvanor.jpos152.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputEndEvent;
import jp.co.calvanor.jpos152.comm.events.OutputEndListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos152.micr.util.DecodeMICRData;
import jp.co.calvanor.jpos152.ptr.BasePrinterService;
import jp.co.calvanor.jpos152.ptr.info.GetPrinterResponse;
import jp.co.calvanor.jpos152.ptr.info.InitDataListener;
import jp.co.calvanor.jpos152.ptr.info.PrinterInfo;
import jp.co.calvanor.jpos152.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos152.ptr.util.InputControl;
import jp.co.calvanor.jpos152.ptr.util.PrinterCondition;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jpos152.util.PortInfo;
import jp.co.calvanor.jposcommon.EpsonMICRConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.MICRConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;
import jpos.services.MICRService15;

/**
 * Abstract; slipPositioned is an empty hook here, and the listener interfaces let the port layer
 * deliver status, output-end, line-status, power and init-finished callbacks to this instance.
 */
abstract public class BaseMICRService extends CommonService
			implements PrinterInputListener,LineStatusListener,
			OutputErrorListener,OutputEmptyListener,OutputEndListener,
			MICRConst, EpsonMICRConst, PowerStatusListener, InitDataListener, MICRService15
{
	protected boolean		m_bAutoDisable;			// AutoDisable;
	protected boolean		m_bCapValidationDevice = true;		// CapValidationDevice;
	protected String		m_strRawData;			// RawData;
	protected String		m_strAccountNumber;		// AccountNumber;
	protected String		m_strAmount;			// Amount;
	protected String		m_strBankNumber;		// BankNumber;
	protected String		m_strEPC;				// EPC;
	protected String		m_strSerialNumber;		// SerialNumber;
	protected String		m_strTransitNumber;		// TransitNumber;
	/**
	 * Set to 99 in initializeVariables, then replaced from DecodeMICRData in fireDataEvent.
	 */
	protected int			m_iCheckType;			// CheckType;
	protected int			m_iCountryCode;			// CountryCode;

	/**
	 * True when BIT13 of the automatic status is clear; polled by actualBeginInsertion,
	 * actualEndInsertion and actualBeginRemoval.
	 */
	protected boolean		m_bCheckAtTOF = false;		// Check insertion detection
	/**
	 * True when BIT14 is clear; actualEndInsertion requires it only when m_bHaveBOFSensor is set.
	 */
	protected boolean		m_bCheckAtBOF = false;		// Check insertion detection
	/**
	 * True when BIT0 is clear; while true, insertion is refused and actualBeginRemoval keeps
	 * waiting.
	 */
	protected boolean		m_bSelectSlp = false;		// Selected slip
	/**
	 * True when BIT1 is clear; selectSlip stops waiting once this or m_bSelectSlp is true.
	 */
	protected boolean		m_bStandbySlp = false;		// Standby slip
	/**
	 * True when BIT2 is clear, updated only when m_bHaveValidation is set.
	 */
	protected boolean		m_bSelectValid = false;		// Selected validation
	/**
	 * Unlike the sensor flags above, this one is true when BIT6 is set.
	 */
	protected boolean		m_bCheckEject = true;
	/**
	 * Set only by checkASB when BIT29 is set and cleared only by actualEndInsertion; selectSlip
	 * checks it after a failed write.
	 */
	protected boolean		m_bCoverOpen = false;
	
	// Base port
	protected IComm			m_BaseCommPort = null;
	/**
	 * Read from the PortName entry; together with m_iPortType it keys the static ga_vClaimed
	 * table, which holds four Vectors of PortInfo, one per port type, shared by every instance so
	 * claims on the same port see each other.
	 */
	protected String		m_strPortName=null;
	// port lock
	static	protected Vector ga_vClaimed[] =  { new Vector(0),
											  new Vector(0),
											  new Vector(0),
											  new Vector(0)};

	/**
	 * Obtained in claim for this port name and type; it feeds status and init events to dataUpdate
	 * and to m_Insertion.
	 */
	protected InputControl	m_InputControl = null;

	/**
	 * Null after closePort; claim fails with JPOS_E_ILLEGAL if PrinterInfo.instance returns null.
	 */
	protected GetPrinterResponse	m_PrinterInfo = null;		// Printer Info.

	/**
	 * Holds the last status and power data; checkError and actualBeginRemoval ask it for the
	 * current error. close sets it to null.
	 */
	protected PrinterCondition m_objPState=new BasePrinterCondition();
	protected boolean m_bFirstASB = true;

	// For CheckHealth
	protected boolean		m_bCheckHealthMode = false;
	/**
	 * Read-stage values: actualBeginInsertion moves to END_INSERTION, actualBeginRemoval moves
	 * only BEGIN_REMOVAL to END_REMOVAL, actualEndRemoval always returns to BEGIN_INSERTION.
	 */
	protected static final int BEGIN_INSERTION = 1000;
	protected static final int END_INSERTION = 1001;
	protected static final int BEGIN_REMOVAL = 1002;
	protected static final int END_REMOVAL = 1003;
	protected int		m_iMICRReadStage = BEGIN_INSERTION;
	
	protected String	m_strCHRawData;		// RawData;
	
	/**
	 * Queue of raw ByteArray records; its size is DataCount, fireDataEvent consumes the head,
	 * clearInput and release empty it.
	 */
	protected Vector	m_vDataQ = new Vector(0);

	protected HealthDialog		m_HealthDlg  = null;
	/**
	 * Set by outputEndAvailable from the port callback; getLock resets it and spins until it is
	 * true.
	 */
	protected boolean			m_bLockComplete = false;

	protected ByteArray	m_EndInsertionData = new ByteArray();
	protected ByteArray	m_ValidationData = new ByteArray();
	protected ByteArray	m_MicrDataArray= new ByteArray();

	// Property
	protected int	m_iErrorOption = 1;
	protected int	m_iErrorType = 0;
	/**
	 * From FSa0Param parsed as hexadecimal, or a default chosen from the physical device name.
	 */
	protected int	m_iFSa0_param = 0x00;
	/**
	 * From ResponseTime, default 35000 when missing or unparsable.
	 */
	protected long	m_lResponseTime = 35000;

	// Thread
	protected SelectSlipThread m_SelectSlipThread = null;

	/**
	 * m_bSupportDLE_DC4 feeds m_bAutoEject, m_bVerifyCD enables the transit check digit test,
	 * m_bInsertionWithError picks the Insertion class.
	 */
	protected boolean	m_bEndInsertion = false;
	protected boolean	m_bSupportDLE_DC4 = false;
	protected boolean	m_bVerifyCD = false;
	protected boolean	m_bInsertionWithError = false;
	
	/**
	 * Created in initVartieties; actualEndInsertion hands the read to it and fireDataEvent uses it
	 * to decode queued records.
	 */
	protected Insertion		m_Insertion = null;
	
	/**
	 * m_bHaveBOFSensor is set in readJposEntry from the PhysicalDevice name; m_bHaveValidation
	 * gates BIT2 handling and the validation-selected refusal.
	 */
	protected boolean	m_bHaveBOFSensor = false;
	protected boolean	m_bHaveValidation = false;
	
	/**
	 * m_iInitIndex is the newest init pass requested (from status kind 7 or a power-on event);
	 * m_iLastInitIndex is the newest one finished. Power data is cleared once finished catches up
	 * with requested.
	 */
	protected int	m_iInitIndex = 0;
	protected int	m_iLastInitIndex = 0;
	protected boolean	m_bAutoEject = false;
	/**
	 * Written by port power callbacks and read in setDeviceEnabled; volatile makes the write
	 * visible across threads.
	 */
	protected volatile boolean	m_bPowerOn = true;
	
	/**
	 * Reserves the write lock, spins in 5 ms steps until outputEndAvailable sets m_bLockComplete,
	 * then takes the lock. The flag is reset first so a true left from an earlier write cannot end
	 * the wait early. The caller owns the lock afterwards and must unlock it.
	 */
	protected void getLock() throws JposException
	{
		m_bLockComplete = false;
		try {
			m_BaseCommPort.reserveLockWriteData(this);
		}
		catch (CommControlException e) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, e.getResultCode());
		}
		
		// Each pass calls checkError so a busy pair device or a recorded printer error ends the
		// wait; the reservation is dropped before rethrowing so the port is not left reserved.
		while (!m_bLockComplete) {
			try {
				checkError(false);
			}
			catch(JposException e) {
				try {
					m_BaseCommPort.unlockWriteData(this);
				} catch(CommControlException ce) {
					throw JposExceptionEx.getObject(
					JPOS_E_ILLEGAL, ce.getResultCode());
				}
				throw e;
			}
			try {
				Thread.sleep(5);
			}
			catch (InterruptedException e) {
			}
		}
		
		try {
		    m_BaseCommPort.lockWriteData(this);
		}
		catch (CommControlException e) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, e.getResultCode());
		}
	}

	/**
	 * Power reporting starts as standard; open overrides it according to the port type.
	 */
	public BaseMICRService()
	{
		m_EndInsertionData = new ByteArray("");
		m_EndInsertionData.append("");
		m_EndInsertionData.append("");

		m_ValidationData = new ByteArray("");

		m_iCapPowerReporting = JPOS_PR_STANDARD;
	}

	/**
	 * Runs a full read cycle with unbounded waits (-1). If the read fails, removal is still
	 * attempted, its own errors are dropped, and the read error is rethrown.
	 */
	protected void actionCheckHealth() throws JposException
	{
		actualBeginInsertion(-1);
		try {
			actualEndInsertion();
		}
		catch(JposException e) {
			try {
				actualBeginRemoval(-1);
			}
			catch (JposException ignore) {
			}
			throw e;
		}
		actualBeginRemoval(-1);
		actualEndRemoval();
	}

	/**
	 * timeout -1 waits forever and anything below -1 is JPOS_E_ILLEGAL. The do-while checks at
	 * least once, so timeout 0 succeeds only if the check is already at the top of form after one
	 * 5 ms pause.
	 */
	protected void actualBeginInsertion(int timeout) throws JposException
	{
		checkOpenClaimEnable();
		
		if(timeout < -1){
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		checkError(false);

		// Refused while a slip is selected, or while validation is selected on a device that has
		// validation.
		if( (m_bSelectSlp) || ((m_bSelectValid)&&(m_bHaveValidation)) )
		{
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Invalid mode.");
		}

		long lStartTime = System.currentTimeMillis();
		
		do {
			try {
				Thread.sleep(5);
			}
			catch (InterruptedException e) {
			}
			checkError(false);
		}
		while( (!m_bCheckAtTOF) && ((System.currentTimeMillis()-lStartTime < timeout) || (timeout == -1)) );

		if(m_bCheckAtTOF)
		{
			m_iMICRReadStage = END_INSERTION;
		}
		else
		{
			throw JposExceptionEx.getObject(JPOS_E_TIMEOUT, "Check is not inserted");
		}
	}
		
	/**
	 * Same timeout rules as actualBeginInsertion; success requires top, bottom and slip-selected
	 * flags all clear.
	 */
	protected void actualBeginRemoval(int timeout) throws JposException
	{
		checkOpenClaimEnable();
		
		if(timeout < -1){
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		checkError(false);

		// Outside check-health mode removal is allowed only with a slip selected or a slip thread
		// running; stopThread also releases the write lock held for that thread.
		if( !m_bCheckHealthMode ){
			if( (m_bSelectSlp) || (m_SelectSlipThread != null) )
			{
				stopThread();
			}
			else
			{
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Invalid mode.");
			}
		}
		
		// checkError(true) never returns normally, so a failed write always ends in an exception:
		// the recorded status error if any, otherwise JPOS_E_OFFLINE.
		ByteArray bufData = new ByteArray("");

		try {
			m_BaseCommPort.writeData(this, bufData.getBytes(), 1);
		}
		catch (CommControlException e) {
			checkError(true);
		}

		long lStartTime = System.currentTimeMillis();

		int[] code = new int[1];
		String[] pMessage = new String[1];
		pMessage[0] = new String();
		int ret;
		do {
			try {
				Thread.sleep(5);
			}
			catch (InterruptedException e) {
			}
			// Polls the status object directly rather than checkError(false), so only
			// JPOS_E_FAILURE or extended code 5006 aborts the wait and the pair-device busy test
			// is skipped. For example with timeout 3000, a check still at top of form after about
			// 3 s gives JPOS_E_TIMEOUT.
			ret = m_objPState.checkError(-1, code, pMessage);
			if ( (ret == JPOS_E_FAILURE) || (code[0] == 5006) ){
				checkError(true);
			}
		}
		while( (m_bCheckAtBOF || m_bCheckAtTOF || m_bSelectSlp)
			&& ((System.currentTimeMillis()-lStartTime < timeout) || (timeout == -1)) );

		if( (!m_bCheckAtBOF) && (!m_bCheckAtTOF) && (!m_bSelectSlp)){
			// Stage changes only from BEGIN_REMOVAL; any other stage is left as it was.
			if( m_iMICRReadStage == BEGIN_REMOVAL )
			{
				m_iMICRReadStage = END_REMOVAL;
			}
		}
		else{
			throw JposExceptionEx.getObject(JPOS_E_TIMEOUT, "Check has not been removed");
		}
	}
	
	protected void actualEndInsertion() throws JposException
	{
		checkOpenClaimEnable();
		checkError(false);
		
		if( ((m_bSelectSlp) || ((m_bSelectValid)&&(m_bHaveValidation))) )
		{
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Invalid mode.");
		}
		
		// With a BOF sensor the check must be seen at both top and bottom of form; without one,
		// top of form alone is enough. Otherwise extended code 201.
		if( (!m_bCheckAtTOF || (m_bHaveBOFSensor && !m_bCheckAtBOF)) ) {
			throw JposExceptionEx.getObject(JPOS_E_EXTENDED, 201, "Check not inserted");
		}

		// Errors are checked again while the lock is held, and the lock is released before
		// rethrowing.
		getLock();
		
		try {
			checkError(false);
		} catch(JposException e) {
			try {
				m_BaseCommPort.unlockWriteData(this);
			} catch(CommControlException ce) {
				throw JposExceptionEx.getObject(
				JPOS_E_ILLEGAL, ce.getResultCode());
			}
			throw e;
		}
		// Cleared before the read so only a cover-open reported by checkASB during this read
		// remains set.
		m_bCoverOpen = false;

		// The write lock taken above is not released here; the Insertion strategy receives the
		// port to perform the read.
		m_Insertion.endInsertion(m_BaseCommPort);

	}

	/**
	 * Does not wait for anything: extended code 202 while the slip is still selected, otherwise
	 * the stage resets to BEGIN_INSERTION whatever it was.
	 */
	protected void actualEndRemoval() throws JposException
	{
		checkOpenClaimEnable();
		
		if( m_bSelectSlp ){
			throw JposExceptionEx.getObject(JPOS_E_EXTENDED, 202);
		}
		m_iMICRReadStage = BEGIN_INSERTION;
	}
	
	/**
	 * Queues a DataEvent with status 0 on the service's event queue instead of firing it directly.
	 */
	protected void addDataEvent()
	{
		addEventObject(
			new DataEvent(m_EventSource, 0)
		);
	}

	/**
	 * Public synchronized entry points keep the logic in actual* methods so actionCheckHealth can
	 * chain them without going through these wrappers.
	 */
	public synchronized void beginInsertion(int timeout) throws JposException
	{
		actualBeginInsertion(timeout);
	}
	
	public synchronized void beginRemoval(int timeout) throws JposException
	{
		actualBeginRemoval(timeout);
	}
	
	/**
	 * charge is a mask of changed bits: only flags whose bit is set in charge are updated, and
	 * setDeviceEnabled passes -1 to refresh every flag. For example charge containing BIT13 with
	 * BIT13 clear in asb sets m_bCheckAtTOF to true.
	 */
	protected void checkASB(int asb, int charge)
	{
		if( ((charge & BIT14) & BIT14) != 0 ) {
			if( (asb & BIT14) != 0 ) {
				m_bCheckAtBOF = false;
			}
			else {
				m_bCheckAtBOF = true;
			}
		}
		if( ((charge & BIT13) & BIT13) != 0 ) {
			if( (asb & BIT13) != 0 ) {
				m_bCheckAtTOF = false;
			}
			else {
				m_bCheckAtTOF = true;
			}
		}
		if( ((charge & BIT0) & BIT0) != 0 ) {
			if( (asb & BIT0) != 0 ) {
				m_bSelectSlp = false;
			}
			else {
				m_bSelectSlp = true;
			}
		}
		if( ((charge & BIT1) & BIT1) != 0 ) {
			if( (asb & BIT1) != 0 ) {
				m_bStandbySlp = false;
			}
			else {
				m_bStandbySlp = true;
			}
		}
		if( m_bHaveValidation ){
			if( ((charge & BIT2) & BIT2) != 0 ) {
				if( (asb & BIT2) != 0 ) {
					m_bSelectValid = false;
				}
				else {
					m_bSelectValid = true;
				}
			}
		}
		if( ((charge & BIT6) & BIT6) != 0 ) {
			if( (asb & BIT6) != 0 ) {
				m_bCheckEject = true;
			}
			else {
				m_bCheckEject = false;
			}
		}
		
		// Cover state is only ever set here, never cleared.
		if( ((charge & BIT29) & BIT29) != 0 ) {
			if( (asb & BIT29) != 0 ) {
				m_bCoverOpen = true;
			}
		}
	}

	/**
	 * The pair device is the other service sharing this port; if its getState throws, state stays
	 * JPOS_S_CLOSED and no busy error is raised.
	 */
	protected void checkError(boolean isOpenCoverOK) throws JposException
	{
		BaseService	pairDevice = (BaseService)(m_BaseCommPort.getPairDevice());
		if (pairDevice != null) {
			int state = JPOS_S_CLOSED;
			
			try {
				state = pairDevice.getState();
			} catch (JposException ignore) {
			}

			if (state == JPOS_S_BUSY || state == JPOS_S_ERROR) {
				throw JposExceptionEx.getObject(JPOS_E_BUSY);
			}
		}
		
		int[] pCode = new int[1];
		String[] pMessage = new String[1];
		pMessage[0] = new String();
		
	 	int iResult = m_objPState.checkError(-1, pCode, pMessage);
		
	 	if (iResult != JPOS_SUCCESS) {
			// map JPOS_E_EXTENDED to JPOS_E_OFFLINE
			if (iResult == JPOS_E_EXTENDED) {
				iResult = JPOS_E_OFFLINE;
			}
			throw JposExceptionEx.getObject(iResult, pCode[0], pMessage[0]);
		}

		// With true this always throws even when no error is recorded, which callers use after a
		// failed write.
		if (isOpenCoverOK){
			throw JposExceptionEx.getObject(JPOS_E_OFFLINE, "The device is busy or off-line.");
		}
	}
	
	/**
	 * Throws JPOS_E_CLAIMED only when this instance has not claimed but the port's table entry is
	 * marked claimed; an unregistered port passes.
	 */
	protected void checkExclusiveAccess() throws JposException
	{
		int portNameIndex = getPortNameIndex();
		if (!m_bClaimed && portNameIndex != -1 &&
		((PortInfo)ga_vClaimed[m_iPortType].elementAt(portNameIndex)).getClaimed()) {
			throw JposExceptionEx.getObject(JPOS_E_CLAIMED);
		}
	}
	
	/**
	 * Only the interactive level is supported; internal and external give extended code 1006,
	 * other values 7001.
	 */
	public synchronized void checkHealth(int level) throws JposException
	{
		checkOpenClaimEnable();

		switch(level){
		case JPOS_CH_INTERNAL:
		case JPOS_CH_EXTERNAL:
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);

		case JPOS_CH_INTERACTIVE:
			Frame frame = new Frame("");
			m_HealthDlg = new HealthDialog( this, frame, "POS TMMICRService: CheckHealth", "Read MICR");
			m_HealthDlg.setString("Insert Check");
			m_HealthDlg.setLocation(40, 40);
			// The flag is true only while the dialog is shown, which lets actualBeginRemoval run
			// without a selected slip.
			m_bCheckHealthMode = true;
			m_HealthDlg.show();
			m_bCheckHealthMode = false;
			// An exception held by the dialog is recorded in the CheckHealthText with an error
			// prefix and rethrown; otherwise the dialog's text is recorded.
			Throwable TheException = m_HealthDlg.getJposException();
			if( TheException != null )
			{
				m_strCheckHealthText = "Interactive HCheck: Error - " + TheException.getMessage();
				throw (JposException) TheException;
			}
			else
			{
				m_strCheckHealthText = "Interactive HCheck: " + m_HealthDlg.getString();
			}
			break;
			
		default:
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}
	}
	
	public synchronized void claim(int timeout) throws JposException
	{
		int nPort = -1;
		
		checkOpened();
		if(timeout < -1){
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		// A second claim on an already claimed instance returns without error.
		if (m_bClaimed) {
			return;
		}
		
		long lStartTime = System.currentTimeMillis();
		// Registers the port name if absent, takes it if free, or retries every 10 ms until
		// timeout; -1 retries forever and 0 makes one attempt.
		do {
			nPort = getPortNameIndex();
			if(nPort == -1){
				PortInfo portInfo = new PortInfo(m_strPortName);
				ga_vClaimed[m_iPortType].addElement(portInfo);
				nPort = getPortNameIndex();
			}
			// The table entry is marked before the port opens so other instances see it at once;
			// each failure path below unmarks it.
			if( !((PortInfo)ga_vClaimed[m_iPortType].elementAt(nPort)).getClaimed() ){
				((PortInfo)ga_vClaimed[m_iPortType].elementAt(nPort)).setClaimed(true);
	
				try {
					m_BaseCommPort = (IComm)((ICommControl)CommControl.instance()).
					portOpen(
					m_iPortType,
					m_strPortName,
					m_JposEntry
					);
				}
				catch (CommControlException e) {
					((PortInfo)ga_vClaimed[m_iPortType].elementAt(nPort)).setClaimed(false);
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, e.getResultCode());
				}
	
				m_InputControl = InputControl.instance(
				m_strPortName,
				m_iPortType,
				m_JposEntry
				);
				
				m_InputControl.addPrinterInputListener(this);
				m_BaseCommPort.addDataUpdateListener(m_InputControl);
				m_BaseCommPort.addInputErrorListener(m_InputControl);
	
				m_PrinterInfo = PrinterInfo.instance(
				m_strPhysicalDeviceName,
				m_strPortName,
				m_iPortType,
				m_JposEntry
				);
	
				// On missing printer info, the port is closed, the entry freed and JPOS_E_ILLEGAL
				// thrown.
				if(m_PrinterInfo == null){
					try{
						closePort();
					}
					catch (JposException je) {
					}

					((PortInfo)ga_vClaimed[m_iPortType].elementAt(nPort)).setClaimed(false);
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
				}
				
				try {
					// Failure of the first init pass maps JPOS_E_FAILURE and JPOS_E_NOHARDWARE to
					// JPOS_E_FAILURE and anything else to JPOS_E_OFFLINE with extended code 1009.
					m_PrinterInfo.startInitData(0);
				}
				catch (JposException e) {
					try{
						closePort();
					}
					catch (JposException je) {
					}

					((PortInfo)ga_vClaimed[m_iPortType].elementAt(nPort)).setClaimed(false);
					if( (e.getErrorCode() == JPOS_E_FAILURE) || (e.getErrorCode() == JPOS_E_NOHARDWARE) ){
						throw JposExceptionEx.getObject(JPOS_E_FAILURE);
					}
					else{
						throw JposExceptionEx.getObject(JPOS_E_OFFLINE, 1009);
					}
				}				
	
				m_BaseCommPort.addOutputEmptyListener(this);
				m_BaseCommPort.addOutputErrorListener(this);
				m_BaseCommPort.addOutputEndListener(this);
				
				// The Insertion strategy and init indexes are set before m_bClaimed so status
				// arriving next is handled with fresh state.
				initVartieties();
				m_iInitIndex = 0;
				m_iLastInitIndex = 0;
				
				m_bClaimed = true;
				m_bPowerOn = true;
				notifyJposEvent();
				break;
			}
			try {
				Thread.sleep(10);
			}
			catch (Exception e) {
			}

		}while(System.currentTimeMillis() - lStartTime < timeout || timeout == -1);

		// Line-status, power and init-finished listeners are added only after a successful claim.
		if(m_bClaimed){
			m_BaseCommPort.addLineStatusListener(this, 4);
			m_BaseCommPort.addPowerStatusListener(this);
			m_PrinterInfo.addInitDataListener(this);
		}
		else {
			// On timeout, closePort errors are dropped so JPOS_E_TIMEOUT is what the caller sees.
			try{
				closePort();
			}
			catch (JposException je) {
			}
			
			throw JposExceptionEx.getObject(JPOS_E_TIMEOUT, "Unable to get Exclusive Access");
		}
	}
	
	/**
	 * Resets State to idle and clears input events from the event queue as well as the data queue.
	 */
	public synchronized void clearInput()throws JposException
	{
		checkOpenClaim();
		m_vDataQ.removeAllElements();
		m_iState = JPOS_S_IDLE;
		m_JposEventQueue.clearInput();
	}
	
	/**
	 * release runs first so listeners and the claim entry are removed before the buffers and
	 * status object are set to null.
	 */
	public synchronized void close()throws JposException
	{
		checkOpened();
		if (m_bClaimed) {
			release();
		}
		super.close();
		m_bOpened = false;
		m_iState = JPOS_E_CLOSED;
		m_HealthDlg = null;
		m_objPState = null;
		m_EndInsertionData = null;
		m_ValidationData = null;
		m_MicrDataArray= null;

	}

	/**
	 * Tears down in order: printer info, InputControl listeners, then the port itself.
	 */
	protected void closePort() throws JposException
	{
		// remove listener
		if ( m_PrinterInfo != null ){
			m_PrinterInfo.removeInitDataListener(this);
			m_PrinterInfo.close();
			m_PrinterInfo = null;
		}
		if ( m_InputControl != null ) {
			m_InputControl.removePrinterInputListener(this);
			m_InputControl.removePrinterInputListener(m_Insertion);
			m_InputControl.close();
			// Port listeners for InputControl are removed only when getInstanceCount reports zero,
			// so other users of the same InputControl keep receiving data.
			if(m_InputControl.getInstanceCount() == 0){
				m_BaseCommPort.removeDataUpdateListener(m_InputControl);
				m_BaseCommPort.removeInputErrorListener(m_InputControl);
			}
		}
		
		if ( m_BaseCommPort != null ) {
			m_BaseCommPort.removeLineStatusListener(this, 4);
			m_BaseCommPort.removePowerStatusListener(this);
	
			try{
				m_BaseCommPort.portClose();
			}
			catch (CommControlException e) {
				// portClose failure gives extended code 1101 and leaves the port fields set.
				throw new JposException(JPOS_E_ILLEGAL, 1101);
			}
			m_BaseCommPort = null;
			m_InputControl = null;
		}
	}

	/*
	// PrinterInputListener
	*/
	public void dataUpdate(PrinterInputEvent e)
	{
		// Kind 1 carries status with a changed-bit mask, kind 7 carries init data, kind 2 is
		// ignored; kind 7 is handled only while claimed.
		if ( e.getKind() == 1 ){
			int asb = e.getNewValue();
			checkASB(asb, e.getChangeValue());
			m_objPState.setASB(asb);
		}
		else if( e.getKind() == 2 ){
		}
		else if( e.getKind() == 7 ) {
			if(m_bClaimed) {
				byte [] initData = e.getData();
				m_objPState.setPower(initData);
				// For records starting with bytes 0x3B, 0x31 the event's new value becomes the
				// requested init index and that pass is started; power data is cleared at once if
				// that pass has already finished.
				if (initData[0] == 0x3B && initData[1] == 0x31) {
					if (m_PrinterInfo != null){
						m_iInitIndex = e.getNewValue();
						try{
							m_PrinterInfo.startInitData(m_iInitIndex);
						}
						catch (JposException je) {
						}
					}
					if (m_iLastInitIndex >= m_iInitIndex) {
					 	m_objPState.setPower(null);
					}
				}
			}
		}
	}

	/**
	 * Only command 0 is accepted; pData and pString are not used. The fixed buffer is written
	 * under the write lock, and the lock is released in finally on every path.
	 */
	public void directIO(
	int iCommand,
	int[] pData,
	Object pString )
	throws JposException
	{
		checkOpenClaimEnable();

		if (iCommand != 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		ByteArray bufData = new ByteArray("");

		getLock();
		
		try {
			m_BaseCommPort.writeData(this, bufData.getBytes(), 1);
		}
		catch (CommControlException e) {
			checkError(true);
		}
		finally {
			try {
				m_BaseCommPort.unlockWriteData(this);
			} catch(CommControlException e) {
				throw JposExceptionEx.getObject(
				JPOS_E_ILLEGAL, e.getResultCode());
			}
		}
	}
	public void duringRealtimeStatus(boolean duringRealtimeStatus){}
	public synchronized void endInsertion() throws JposException
	{
		actualEndInsertion();
	}
	
	public synchronized void endRemoval() throws JposException
	{
		actualEndRemoval();
	}

	/**
	 * Decodes the head record through m_Insertion, copies the fields into the properties,
	 * optionally tests the check digit, removes the record, disables data events and forwards the
	 * event. An empty queue fires nothing.
	 */
	protected void fireDataEvent(DataEvent e)
	{
		if(m_vDataQ.isEmpty()){
			return;
		}

		ByteArray bfData = (ByteArray)m_vDataQ.elementAt(0);
		DecodeMICRData MicrData=m_Insertion.getDecodeData(bfData .getBytes());

		m_strRawData = MicrData.m_strRawData;			// RawData;
		m_strAccountNumber = MicrData.m_strAccountNumber;		// AccountNumber;
		m_strAmount = MicrData.m_strAmount;			// Amount;
		m_strEPC = MicrData.m_strEPC;				// EPC;
		m_strSerialNumber = MicrData.m_strSerialNumber;		// SerialNumber;
		m_strTransitNumber = MicrData.m_strTransitNumber;		// TransitNumber;
		m_strBankNumber = MicrData.m_strBankNumber;		// BankNumber;
		m_iCountryCode = MicrData.m_iCountryCode;			// CountryCode;
		m_iCheckType = MicrData.m_iCheckType;;			// CheckType;

		// verify the check digit of a 9-digit transit number (weights 3, 7, 1)
		if(m_bVerifyCD && m_strTransitNumber != null && m_strTransitNumber.length() == 9){
			// For example transit 123456780: 1*3+2*7+3*1+4*3+5*7+6*1+7*3+8*7 = 150, 150 % 10 = 0
			// so the check digit is 0 and matches; a sum of 147 would give 10-7 = 3.
			char[] tranChar = m_strTransitNumber.toCharArray();
			int[] check = {3,7,1};
			int sum =0;
			for (int i=0 ;i<8;i++)
				sum += check[i%3]*((int)tranChar[i]-(int)'0');
			int checkDigit=sum%10;
			if(checkDigit!=0)checkDigit=10-checkDigit;
			if (checkDigit==10) checkDigit=0;
			if (!( (int)tranChar[8]-(int)'0' == checkDigit))
			{
				m_iState = JPOS_S_ERROR;
				ErrorEvent eve = new ErrorEvent(
					m_EventSource, JPOS_E_ILLEGAL, 4007,
					JPOS_EL_INPUT, JPOS_ER_CONTINUEINPUT);
				cb.fireErrorEvent(eve);
				// A CLEAR response clears input and drops the record without a DataEvent; any
				// other response queues a FAILURE 4004 error and the record is still delivered
				// below.
				if(eve.getErrorResponse() == JPOS_ER_CLEAR)
				{
					try{
						clearInput();
					}catch (JposException ignore){}
					return ;
				}
				else
				{
					m_iState =JPOS_S_ERROR;
					addEventObject(
					new ErrorEvent(
					m_EventSource, JPOS_E_FAILURE, 4004,
					JPOS_EL_ALL, JPOS_ER_CLEAR)
					);
				}

			}
		}

		// Removed before firing so DataCount no longer counts the delivered record; data events
		// are then disabled as JavaPOS requires after each DataEvent.
		m_vDataQ.removeElementAt(0);
		try{
			setDataEventEnabled(false);
			}catch (JposException je) {
			}
		cb.fireDataEvent(e);
	}

	public void fireDirectIOEvent(DirectIOEvent e){}
	public void fireErrorEvent(ErrorEvent e)
	{
		// An all-locus error is re-queued while data remains, so queued records are delivered
		// before it.
		if(e.getErrorLocus() == JPOS_EL_ALL && !m_vDataQ.isEmpty()) {
			addEventObject(e);
			return;
		}
		else {
			// An input-locus error with no data left is turned into an all-locus error with a
			// CLEAR response.
			if(e.getErrorLocus() == JPOS_EL_INPUT && m_vDataQ.isEmpty()){
				e  = new ErrorEvent(m_EventSource, e.getErrorCode(), e.getErrorCodeExtended(),
									JPOS_EL_ALL, JPOS_ER_CLEAR);
			}
			cb.fireErrorEvent(e);
			// After the application answers, an all-locus error or a CLEAR response empties the
			// input.
			if(e.getErrorLocus() == JPOS_EL_ALL || e.getErrorResponse() == JPOS_ER_CLEAR){
				try{
					clearInput();
				}catch (JposException ignore){}
			}
		}
	}
	public void fireOutputCompleteEvent(OutputCompleteEvent e){}
	public void fireStatusUpdateEvent(StatusUpdateEvent e)
	{
		cb.fireStatusUpdateEvent(e);
	}
	public String getAccountNumber()	throws JposException
	{
		checkOpened();
		return m_strAccountNumber;		//		AccountNumber;
	}
	public String getAmount()  throws JposException
	{
		checkOpened();
		return m_strAmount;				//		Amount;
	}
	public boolean getAutoDisable()  throws JposException
	{
		checkOpened();
		return m_bAutoDisable;
	}
	public String getBankNumber()  throws JposException
	{
		checkOpened();
		return m_strBankNumber;			//		BankNumber;
	}
	
	public boolean getCapValidationDevice()  throws JposException
	{
		checkOpened();
		return m_bCapValidationDevice;
	}
	
	public int getCheckType()  throws JposException
	{
		checkOpened();
		return m_iCheckType;			//		CheckType;
	}
	public int getCountryCode()  throws JposException
	{
		checkOpened();
		return m_iCountryCode;			//		CountryCode;
	}
	/**
	 * DataCount is the number of undelivered records in m_vDataQ.
	 */
	public int getDataCount()  throws JposException
	{
		checkOpened();
		return m_vDataQ.size();
	}
	public boolean getDataEventEnabled()  throws JposException
	{
		checkOpened();
		return m_bDataEventEnabled;
	}
	/**
	 * Unlike the other getters this one also requires a claim.
	 */
	public boolean getDeviceEnabled()  throws JposException
	{
		checkOpenClaim();
		return m_bDeviceEnabled;
	}
	public String getEPC()  throws JposException
	{
		checkOpened();
		return m_strEPC;				//		EPC;
	}

	/**
	 * Linear search by port name in the current port type's vector; -1 when absent. A
	 * NullPointerException from an entry stops the search and -1 is returned.
	 */
	protected int getPortNameIndex()
	{
		int nPort = -1;
		try {
			for (int i = 0; i < ga_vClaimed[m_iPortType].size(); i++) {
				if (((PortInfo)ga_vClaimed[m_iPortType].elementAt(i)).getPortName().
					equals(m_strPortName) ) {
					nPort = i;
					break;
				}
			}
		}
		catch (NullPointerException e) {
		}
		return nPort;
	}

	public String getRawData()  throws JposException
	{
		checkOpened();
		return m_strRawData;
	}
	public String getSerialNumber()  throws JposException
	{
		checkOpened();
		return m_strSerialNumber;		//		SerialNumber;
	}
	public String getTransitNumber()  throws JposException
	{
		checkOpened();
		return m_strTransitNumber;		//		TransitNumber;
	}

	/**
	 * Codes 68 and 69 give JPOS_E_ILLEGAL with 4005 and 4006; others give FAILURE 4002 when bClear
	 * is set, else ILLEGAL 4006.
	 */
	protected void handleDataError(int code, boolean bClear)
	{
		int errCode; 
		int extErrCode; 
		switch( code ) {
		case 68:
			errCode = JPOS_E_ILLEGAL;
			extErrCode = 4005;
			break;
		case 69:
			errCode = JPOS_E_ILLEGAL;
			extErrCode = 4006;
			break;
		default:	
			if(bClear){
				errCode = JPOS_E_FAILURE;
				extErrCode = 4002;
			}
			else{
				errCode = JPOS_E_ILLEGAL;
				extErrCode = 4006;
			}
		}
		
		m_iState = JPOS_S_ERROR;
		
		// With data queued, an input-locus error comes first and an all-locus FAILURE 4004
		// follows; for example code 68 with two records queued posts ILLEGAL 4005 then FAILURE
		// 4004. With an empty queue a single all-locus CLEAR error is posted.
		if(!m_vDataQ.isEmpty()){
			addEventObject(
				new ErrorEvent(m_EventSource, errCode, extErrCode, JPOS_EL_INPUT, JPOS_ER_CONTINUEINPUT)
			);
			addEventObject(
				new ErrorEvent(m_EventSource, JPOS_E_FAILURE, 4004, JPOS_EL_ALL, JPOS_ER_CLEAR)
			);
		}
		else{
			addEventObject(
				new ErrorEvent(m_EventSource, errCode, extErrCode, JPOS_EL_ALL, JPOS_ER_CLEAR)
			);
		}
	}
	/**
	 * m_bAutoEject is true only when the port type is not 3 and DLE_DC4 is supported; power data
	 * starts cleared.
	 */
	protected void initVartieties()
	{
		if(m_bInsertionWithError){
			m_Insertion = new InsertionWithError(this);
		}
		else{
			m_Insertion = new InsertionWithoutError(this);
		}
		m_InputControl.addPrinterInputListener(m_Insertion);

		m_bAutoEject = (m_iPortType != 3) && m_bSupportDLE_DC4;
	    m_objPState.setPower(null);
	}

	/**
	 * Power data is cleared when the finished pass has reached the newest requested one; for
	 * example requested 2 and finished 1 keeps it, finished 2 clears it.
	 */
	public void initializeFinished(int index)
	{
		m_iLastInitIndex = index;
		if(m_iLastInitIndex >= m_iInitIndex) {
		 	m_objPState.setPower(null);
		}
	}

	/**
	 * Country code and check type default to 99; port type 0 is later replaced by readJposEntry.
	 */
	protected void initializeVariables()
	{
		m_iPortType = 0;				// PortType;
		m_iMICRReadStage = BEGIN_INSERTION;
		
		m_strRawData = new String("");				// RawData;
		m_strAccountNumber = new String("");		// AccountNumber;
		m_strAmount = new String("");				// Amount;
		m_strEPC = new String("");					// EPC;
		m_strSerialNumber = new String("");			// SerialNumber;
		m_strTransitNumber = new String("");		// TransitNumber;
		m_strBankNumber = new String("");			// BankNumber;
		m_iCountryCode = 99;				// CountryCode;
		m_iCheckType = 99;					// CheckType;
		m_strCheckHealthText = "";
		
		m_bClaimed = false;					// Claimed;
		m_bDeviceEnabled = false;			// DeviceEnabled;
		m_bFreezeEvents = false;			// FreezeEvents;
		m_iState = JPOS_S_IDLE;				// State;
		m_bDataEventEnabled = false;		// DataEventEnabled;

		m_bAutoDisable = false;				// AutoDisable
	}

	/**
	 * Acts only when power notification is enabled; a StatusUpdateEvent is queued only when the
	 * power state changes. With no power reporting an off line changes nothing.
	 */
	public void lineStatusAvailable(LineStatusEvent e)
	{
		boolean bSendEvent = false;
		int newState = JPOS_PS_ONLINE;

		if (m_iPowerNotify == JPOS_PN_ENABLED) {
			if (e.getValue()) { // on
				if (m_iPowerState != JPOS_PS_ONLINE) {
					bSendEvent = true;
				}
				m_iPowerState = JPOS_PS_ONLINE;
				newState = JPOS_PS_ONLINE;
			}
			else { // off
				if (m_iCapPowerReporting == JPOS_PR_STANDARD) {
					if (m_iPowerState != JPOS_PS_OFF_OFFLINE) {
						bSendEvent = true;
					}
					m_iPowerState = JPOS_PS_OFF_OFFLINE;
					newState = JPOS_PS_OFF_OFFLINE;
				}
				else if (m_iCapPowerReporting == JPOS_PR_ADVANCED) {
					if (m_iPowerState != JPOS_PS_OFFLINE) {
						bSendEvent = true;
					}
					m_iPowerState = JPOS_PS_OFFLINE;
					newState = JPOS_PS_OFFLINE;
				}
			}

			if (bSendEvent) {
				addEventObject(
					new StatusUpdateEvent(m_EventSource, newState));
			}
		}
	}

	/**
	 * initializeVariables must run before readJposEntry, since it resets the port type that the
	 * entry then sets.
	 */
	public synchronized void open(String logicalName, EventCallbacks cb) throws JposException
	{
		if(logicalName == null){
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}
		if(cb == null){
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}
		if(m_bOpened){
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1003);
		}

		initializeVariables();
		// Get JposEntry 
		readJposEntry();
		
		// Port type 0 gives standard power reporting, 2 and 3 advanced, any other none.
		switch (m_iPortType) {
		case 0:
			m_iCapPowerReporting = JPOS_PR_STANDARD;
			break;
		case 2:
		case 3:
			m_iCapPowerReporting = JPOS_PR_ADVANCED;
			break;
		default:
			m_iCapPowerReporting = JPOS_PR_NONE;
			break;
		}
		
		m_bCheckedClaimed = true;
		m_bCheckedDataEventEnabled = true;
		startJposEventThread(cb);
		m_bOpened = true;
	}
	public void outputEmptyAvailable(OutputEmptyEvent e){}
	/**
	 * Runs on the port callback and ends the spin in getLock.
	 */
	public void outputEndAvailable(OutputEndEvent e)
	{
		m_bLockComplete =true;
	}
	public void outputErrorAvailable(OutputErrorEvent e){}
	/**
	 * Value 1 means power on; only an index above the current one starts a new init pass, so
	 * repeated events are ignored.
	 */
	public void powerStatusAvailable(PowerStatusEvent e) 
	{
		if( e.getValue() == 1) {
			m_bPowerOn = true;
			if( e.getIndex() > m_iInitIndex) {
				m_iInitIndex = e.getIndex();
				if (m_PrinterInfo != null) {
				 	m_objPState.setPower(POWER_ON_DATA);
					try {
						m_PrinterInfo.startInitData(m_iInitIndex);
					}
					catch (JposException je) {
					}
				}
				if (m_iLastInitIndex >= m_iInitIndex) {
				 	m_objPState.setPower(null);
				}
			}

		}
		else {
			m_bPowerOn = false;
            
			// Power-off events are queued only with notification and device enabled and a changed
			// state; advanced reporting gives OFF here, where a line-status drop gives OFFLINE.
			// Power-off data is stored in every case.
			if (m_iPowerNotify == JPOS_PN_ENABLED && m_bDeviceEnabled) {
			    int newState = JPOS_PS_OFF_OFFLINE;
				boolean bSendEvent = false;
			
				if (m_iCapPowerReporting == JPOS_PR_STANDARD) {
					if (m_iPowerState != JPOS_PS_OFF_OFFLINE) {
						bSendEvent = true;
					}
					m_iPowerState = JPOS_PS_OFF_OFFLINE;
					newState = JPOS_PS_OFF_OFFLINE;
				}
				else if (m_iCapPowerReporting == JPOS_PR_ADVANCED) {
					if (m_iPowerState != JPOS_PS_OFF) {
						bSendEvent = true;
					}
					m_iPowerState = JPOS_PS_OFF;
					newState = JPOS_PS_OFF;
				}
				if (bSendEvent) {
					addEventObject(
						new StatusUpdateEvent(m_EventSource, newState));
				}
            }
            m_objPState.setPower(POWER_OFF_DATA);
	    }
	}
	/**
	 * Each entry is read on its own, and a missing or unparsable value falls back to a default
	 * without failing open.
	 */
	protected void readJposEntry()
	{
		String sTmp;
		// Get PortType
		try {
			sTmp = (String)m_JposEntry.getPropertyValue("PortType");
			m_iPortType = Integer.parseInt(sTmp);
		}
		catch(Exception e) {
			m_iPortType = 0;
		}

		// Get PortName
		try {
			m_strPortName = (String)m_JposEntry.
			getPropertyValue("PortName");
		}
		catch(Exception e) {
			m_strPortName = new String("");
		}

		// Get PhysicalDeviceName
		try {
			sTmp = (String)m_JposEntry.
			getPropertyValue("PhysicalDevice");
			if(sTmp != null) {
				m_strPhysicalDeviceName = sTmp;
			}
		}
		catch(Exception e) {
		}
		
		if(m_strPhysicalDeviceName.equals("") || m_strPhysicalDeviceName.equals("")) {
			m_bHaveBOFSensor = false;
		}
		else {
			m_bHaveBOFSensor = true;
		}
			
		
		// Get CheckDeviceEnabled
		try {
			sTmp = (String)m_JposEntry.
				getPropertyValue("CheckDeviceEnabled");
			int value = Integer.parseInt(sTmp);
			m_bCheckedDeviceEnabled = (value != 0);
		}
		catch (Exception e) {
		}
		
		// Get FSa0Param
		try {
			String sFSa0_param = (String)m_JposEntry.
			 getPropertyValue("FSa0Param");
			if( sFSa0_param.indexOf("") != -1 )
			{
				// Hexadecimal from the third character on, so for example 0x30 yields 48.
				m_iFSa0_param = Integer.parseInt(
 					sFSa0_param.substring(2, sFSa0_param.length()), 
					16
				);
			}
		}
		catch(Exception e) {
			// On any failure the default comes from the device name and is ORed with a further
			// integer entry if that one parses.
			if(m_strPhysicalDeviceName.equals("") || m_strPhysicalDeviceName.equals("")){
				m_iFSa0_param = 0x20;
			}
			else{
				m_iFSa0_param = 0x30;
			}
			try {
				sTmp = (String)m_JposEntry.
				 getPropertyValue("");
				m_iFSa0_param |= Integer.parseInt(sTmp);
			}
			catch(Exception e1) {
			}
		}

		try {
			sTmp = (String)m_JposEntry.
					getPropertyValue("ResponseTime");
			m_lResponseTime = (long)Integer.parseInt(sTmp);
		}
		catch(Exception e) {
			m_lResponseTime = 35000;
		}

		// Get ErrorOption
		try {
			sTmp = (String)m_JposEntry.getPropertyValue("ErrorOption");
			m_iErrorOption = Integer.parseInt(sTmp);
			// Keeps only bits 2 to 7 when both low bits are set, so 7 becomes 4 and 3 becomes 0.
			if((m_iErrorOption & 0x03) ==0x03)
				m_iErrorOption &= 0xFC;
		}
		catch(Exception e) {
			m_iErrorOption = 1;
		}

		try {
			sTmp = (String)m_JposEntry.
				getPropertyValue("VerifyCheckDigit");
			m_bVerifyCD = Integer.parseInt(sTmp) != 0;
		}
		catch(Exception e) {
			m_bVerifyCD = false;
		}

	}
	/**
	 * Order matters: disable, drop output listeners, free the claim entry, mark unclaimed, drop
	 * queued data and events, stop the slip thread (which unlocks the port), then close the port.
	 */
	public synchronized void release() throws JposException
	{
		
		checkOpened();

		if (!m_bClaimed) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1004);
		}
		
		if (m_bDeviceEnabled) {
			setDeviceEnabled(false);
		}
		
		m_BaseCommPort.removeOutputEmptyListener(this);
		m_BaseCommPort.removeOutputErrorListener(this);
		m_BaseCommPort.removeOutputEndListener(this);
		
		int nPort = getPortNameIndex();
		if(nPort != -1){
			((PortInfo)ga_vClaimed[m_iPortType].elementAt(nPort)).setClaimed(false);
		}
		
		m_bClaimed = false;
		notifyJposEvent();

		m_vDataQ.removeAllElements();
		m_JposEventQueue.clearAll();

		stopThread();

		closePort();
	}
	/**
	 * Tells the pair printer a slip is being positioned, writes the validation data and calls
	 * slipPositioned on success. After a successful write it waits up to 4000 ms for the slip to
	 * be selected or standing by; it does not fail if neither happens.
	 */
	protected void selectSlip() throws JposException
	{
		BasePrinterService	pairDevice = (BasePrinterService)(m_BaseCommPort.getPairDevice());
		if( m_bCapValidationDevice && pairDevice != null) {
			pairDevice.setSlipPositioningFlag(true);
		}

		try {
 			m_BaseCommPort.writeData(this, m_ValidationData.getBytes(), 1);
			slipPositioned();
		}
		catch (CommControlException e) {
			if( m_bCapValidationDevice && pairDevice != null) {
				pairDevice.setSlipPositioningFlag(false);
			}
			// With the cover open, a buffer is written unless auto eject is on, the write lock is
			// released and checkError(true) throws; otherwise the slip thread is started and
			// checkError(true) throws.
			if(m_bCoverOpen){
				if(m_bAutoEject == false){
					try {
						ByteArray bufData = new ByteArray("");
						m_BaseCommPort.writeData(this, bufData.getBytes(), 1, 0 );
					}
					catch (CommControlException e1) {
					}
				}
				try {
					m_BaseCommPort.unlockWriteData(this);
				} catch(CommControlException ce) {
					throw JposExceptionEx.getObject(
					JPOS_E_ILLEGAL, ce.getResultCode());
				}
				checkError(true);
				
			}
			else{
				if(m_SelectSlipThread == null) {
					m_SelectSlipThread = new SelectSlipThread(this);
				}
				m_SelectSlipThread.start();
				checkError(true);
			}
		}

		long lStartTime = System.currentTimeMillis();
		do {
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException e)
			{
			}
		}
		while( (!m_bSelectSlp && !m_bStandbySlp) && ((System.currentTimeMillis()-lStartTime < 4000)));
	}
	public synchronized void setAutoDisable(boolean AutoDisable)  throws JposException
	{
		checkOpened();
		if( m_bAutoDisable != AutoDisable) {
			m_bAutoDisable = AutoDisable;
		}
	}
	/**
	 * notifyJposEvent runs only on an actual change.
	 */
	public synchronized void setDataEventEnabled(boolean DataEventEnabled)  throws JposException
	{
		checkOpened();
		if(m_bDataEventEnabled != DataEventEnabled) {
			m_bDataEventEnabled = DataEventEnabled;
			notifyJposEvent();
		}
	}
	public synchronized void setDeviceEnabled(boolean DeviceEnabled)  throws JposException
	{
		checkOpenClaim();
		if( DeviceEnabled == m_bDeviceEnabled) {
			return;
		}

		m_bDeviceEnabled = DeviceEnabled;
		notifyJposEvent();
		if(DeviceEnabled) {
			// Mask -1 refreshes every sensor flag from the current status.
			checkASB(m_InputControl.getASBData(), -1);
			if(m_iCapPowerReporting != JPOS_PR_NONE
			&& m_iPowerNotify == JPOS_PN_ENABLED) {
				boolean status = true;
				// test if power state is on-line
				int newState = JPOS_PS_ONLINE;
				try {
					// Unlike the callbacks, enabling always queues a StatusUpdateEvent with the
					// current state; under advanced reporting a dropped line gives OFFLINE if
					// power is on and OFF otherwise. A line-status failure sets UNKNOWN without an
					// event.
					status = m_BaseCommPort.getLineStatus(4);
					if (status) { // on
						m_iPowerState = JPOS_PS_ONLINE;
						newState = JPOS_PS_ONLINE;
					}
					else { // off
						if (m_iCapPowerReporting == JPOS_PR_STANDARD) {
							m_iPowerState = JPOS_PS_OFF_OFFLINE;
							newState = JPOS_PS_OFF_OFFLINE;
						}
						else if (m_iCapPowerReporting == JPOS_PR_ADVANCED) {
							if(m_bPowerOn) {
								m_iPowerState = JPOS_PS_OFFLINE;
								newState = JPOS_PS_OFFLINE;
							} else {
								m_iPowerState = JPOS_PS_OFF;
								newState = JPOS_PS_OFF;
							}
						}
					}
					addEventObject(
						new StatusUpdateEvent(m_EventSource, newState));
				}
				catch (CommControlException e) {
					m_iPowerState = JPOS_PS_UNKNOWN;
				}
			}
		}
		else{
			if(m_iCapPowerReporting != JPOS_PR_NONE
			&& m_iPowerNotify == JPOS_PN_ENABLED) {
					m_iPowerState = JPOS_PS_UNKNOWN;
			}
		}
	}

	/**
	 * Must be set while disabled; ENABLED is refused when power reporting is none, and values
	 * other than ENABLED or DISABLED give 7001.
	 */
	public synchronized void setPowerNotify(int PowerNotify)  throws JposException
	{
		checkOpened();
		if(m_bDeviceEnabled) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Device already enabled");
		}

		if( (m_iCapPowerReporting == JPOS_PR_NONE) && (PowerNotify == JPOS_PN_ENABLED) )
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Device does not support power reporting");

		if( (PowerNotify == JPOS_PN_ENABLED) || (PowerNotify == JPOS_PN_DISABLED) ){
			m_iPowerNotify = PowerNotify;
		}
		else{
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}
		
	}
 
	protected void slipPositioned(){};

	/**
	 * Waits up to 5000 for the slip thread, then releases the write lock held for it; does nothing
	 * when no thread exists.
	 */
	protected void stopThread()
	{
		if( m_SelectSlipThread != null) {
			m_SelectSlipThread.stopThread(5000);

			m_SelectSlipThread  = null;
			
			try {
				m_BaseCommPort.unlockWriteData(this);
			} catch (CommControlException e) {
			}
		}
	}

}
