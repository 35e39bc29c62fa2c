package jp.co.calvanor.jpos152.comm;

import java.util.Enumeration;
import java.util.Vector;

import jp.co.calvanor.jpos152.comm.events.DataUpdateEvent;
import jp.co.calvanor.jpos152.comm.events.DataUpdateListener;
import jp.co.calvanor.jpos152.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
import jp.co.calvanor.jposcommon.EpsonJposThread;
import jp.co.calvanor.jposcommon.tmusb.TMUSBPort;

import jpos.config.JposEntry;

//
// Epson TM Series - USB connection
//
// USB driver class
//
class TMUSBComm extends Comm implements CommConst, TMUSBConst
{
	// USB class
	protected TMUSBPort m_objPort = null;					/* USB port class */
	
	// USB status notification
	protected Vector m_vLineStatusListener = new Vector(0);			/* Offline event listener */
	protected Vector m_vPowerStatusListener = new Vector(0);		/* Power event listener */
	protected TMUSBReadThread m_objReadThread = null;
	protected TMUSBPowerThread m_objPowerThread = null;
	
	// Internal flag
	protected boolean m_bCloseRequest = false;						/* true = close */
	
	// Device property value
	protected int m_iOutMaxLen = 10;								/* Output bytes */
	
	protected int m_iPowerEventIndex = 0;							/* Event index */
	
	// ID
	protected String m_strPipeName = null;
	
	// For ID for enumerate
	static protected Vector g_vPrinterName = new Vector();			/* Printer name */
	static protected Vector g_vPipeName = new Vector();			/* Pipe name */
	
	// Device status
	protected boolean m_bConnectFlag = false;								/* Now or not connecting */
	
	//
	// Method
	//
	//
	// Constructor
	//
	public TMUSBComm(String portname, JposEntry je) throws CommControlException
	{
		// Call super class
		super(portname, je);
		
		// The port is opened before the port name and type are set; if opening throws, the entry
		// reference is still dropped before the exception propagates.
		try {
			// Open port
			openCommPort(portname);
			
			// Set environment
			m_strPortName = portname;
			m_iPortType = 2;										/* USB port type */
			
			// The entry is only needed while openCommPort reads RetryTime, TimeoutTime and
			// OutputLength, so it is released once the port is open.
			m_JposEntry = null;
		} catch (CommControlException e) {
			m_JposEntry = null;
			throw e;
		}
	}
	
	//
	// Add line setatus event listener
	//
	// parameter  ll   : Event listener
	//            port : Port number
	// return 
	// 
	public void addLineStatusListener(LineStatusListener ll, int port)
	{
		if (m_vLineStatusListener == null) {
			m_vLineStatusListener = new Vector();
		}
		
		if (!m_vLineStatusListener.contains(ll))
		{
			m_vLineStatusListener.addElement(ll);
		}
	}
	//
	// Add power status event listener
	//
	// parameter  cl : Event listener
	// return     
	// 
	public void addPowerStatusListener(PowerStatusListener cl)
	{
		if (m_vPowerStatusListener == null) {
			m_vPowerStatusListener = new Vector();
		}
		
		if (!m_vPowerStatusListener.contains(cl))
		{
			m_vPowerStatusListener.addElement(cl);
		}
	}
	//
	// Check flow control enabled
	//
	// parameter int fc : Flow control type 
	// return    Right if true or false 
	//
	//
	boolean checkFlowControl(int fc) {
		boolean bResult = false;
		
		// Get status
		switch (m_objPort.getPower()) {
		case TMUSB_POWER_ON:
			
			bResult = true;
			break;
			
		case TMUSB_POWER_OFF:
		case TMUSB_POWER_OFFLINE:
			
			bResult = false;
			break;
		}
		
		return bResult;
	}
	//
	// Check power status
	//
	// parameter  
	// return 	Power status
	public int checkPowerState()
	{
		return (m_objPort.getPower());
	}
	//
	// Check printer ID
	//
	// parameter  strIDName : Printer name
	// return     Right if true 
	//
	protected boolean checkPtrID(String strIDName) {
		String strTypeName;
		
		int iCounter;
		
		byte s_bName[] = {0x1d, 0x49, 0x31};
		byte bName[] = null;
		
		// Drain any pending input first so the one-byte reply read below cannot be mistaken for
		// stale data.
		bName = m_objPort.readPort(1024);
		while (bName.length > 0) {
			bName = m_objPort.readPort(1024);
		}
		
		iCounter = 0;
		// Send the three-byte request, resuming at the offset already written, for at most 500 ms;
		// a partial write returns false below.
		long lastTime = System.currentTimeMillis() + 500;
		while (true) {
			iCounter += m_objPort.writePort(s_bName, iCounter);
			
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			
			if (iCounter >= 3) {
				break;
			}
			if (System.currentTimeMillis() >= lastTime) {
				break;
			}
		}
		
		if (iCounter < 3) {
			return false;
		}
		
		bName = null;
		byte bC[];
		
		// Poll every 10 ms for up to 1000 ms until any reply bytes arrive.
		lastTime = System.currentTimeMillis() + 1000;
		
		while (true) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			
			bC = null;
			bC = m_objPort.readPort(16);
			
			if (bC.length > 0) {
				break;
			}
			
			if (System.currentTimeMillis() >= lastTime) {
				break;
			}
		}
		
		if (bC == null) {
			return false;
		}
		
		// Only a single-byte reply is accepted; an empty read after the timeout also fails here,
		// because bC is never null once read.
		if (bC.length != 1) {
			return false;
		}
		
		strTypeName = new String("");
		// A reply byte not listed leaves the name empty, which never equals a non-empty strIDName,
		// so the check fails.
		switch (bC[0]) {
		case (byte) 0x0F:
			
			strTypeName = "TM-H5000II";
			break;
			
		case (byte) 0x24:
			
			strTypeName = "TM-H6000";
			break;
			
		case (byte) 0x20:
			
			strTypeName = "TM-T88II";
			break;
		}
		
		if (!strIDName.equals(strTypeName)) {
			return false;
		}
		
		return true;
	}
	//
	// Check device name
	//
	// parameter  objPort : Pipe name
	//            strIDName : Device name
	// return 	Right if true 
	protected boolean checkPtrName(String objPort, String strIDName) {
		boolean bExist = true;
		
		String pipe = objPort;
		// Probes the "\TM" sub-pipe of the candidate pipe; the port is reconnected to it, so a
		// successful probe ends with closePort.
		pipe = pipe.concat("\\TM");
		
		try {
			portConnect(pipe);
		} catch (CommControlException e) {
			return false;
		}
		
		String strTypeName = null;											/* get printer name */
		byte s_bName[] = {0x1d, 0x49, 0x43};
		byte bName[] = null;
		
		bName = m_objPort.readPort(1024);
		while (bName.length > 0) {
			bName = m_objPort.readPort(1024);
		}
		
		int iCounter = 0;
		long lastTime = System.currentTimeMillis() + 500;
		while (true) {
			iCounter += m_objPort.writePort(s_bName, iCounter);
			
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			
			if (iCounter >= 3) {
				break;
			}
			if (System.currentTimeMillis() >= lastTime) {
				break;
			}
		}
		
		if (iCounter < 3) {
			m_objPort.closePort();
			
			return false;
		}
		
		boolean bSTX = false;
		boolean bEnd = false;
		// Bytes after 0x5f are collected as the name until a 0x00 terminator; 0x5f itself is not
		// stored. For example, 5f 'T' 'M' 00 yields "TM".
		byte bC[] = new byte[1024];
		
		strTypeName = new String();
		
		// Gives up after 1000 ms without a terminator and compares whatever has been collected so
		// far.
		lastTime = System.currentTimeMillis() + 1000;
		while (true) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			
			bC = m_objPort.readPort(1024);
			
			if (bC.length > 0) {
				for (int j=0; j<bC.length; j++) {
					switch (bC[j]) {
					case (byte) 0x5f:
						
						bSTX = true;
						break;
						
					case (byte) 0x00:
						
						// Terminator received
						bEnd = true;
						break;
						
					default:
						
						if (bSTX) {
							strTypeName += (char) bC[j];
						}
						break;
					}
				}
			}
			
			if (bEnd) {
				break;
			}
			if (System.currentTimeMillis() >= lastTime) {
				break;
			}
		}
		
		if (strIDName.equals(strTypeName)) {									/* Printer name and ID name match */
			bExist = true;
		} else {																/* mismatch */
			// If the following device detect, printer name and ID name may be mismatch
			if (strTypeName.equals("TM-H6000II") || strTypeName.equals("TM-T88III")) {
				bExist = false;
			} else {
				// Only these three names fall back to the single-byte ID query, which maps the
				// same three names.
				if (strIDName.equals("TM-H5000II") || strIDName.equals("TM-H6000") || strIDName.equals("TM-T88II")) {
					bExist = checkPtrID(strIDName);
				} else {
					bExist = false;
				}
			}
		}
		
		m_objPort.closePort();
		
		return bExist;
	}
	//
	// Flush port
	//
	// parameter  
	// return 
	//
	public void clearPortBuffer()
	{
	}
	//
	// Close USB port
	//
	// parameter  
	// return 
	//
	void closeCommPort()
	{
		// Set close request flag
		m_bCloseRequest = true;
		
		// Wait for read thread to stop
		if (m_objReadThread != null) {
			// Both worker threads are stopped before the port is closed, so neither can use
			// m_objPort after it is set to null.
			m_objReadThread.stopThread(10000);
			m_objReadThread = null;
		}
		
		// Wait for power status get thread to stop
		if (m_objPowerThread != null) {
			m_objPowerThread.stopThread(10000);
			m_objPowerThread = null;
		}
		
		// Wait for output write thred to end
		int i;
		// This loop waits with no timeout until the output thread is idle and the queue is empty.
		while (true) {
			i = m_outputInfo.getSize();
			
			if (!m_bOutputData && (i == 0)) {
				break;
			}
			
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		
		// Close port
		m_objPort.closePort();
		m_objPort = null;
		
		// Initiallize environment
		m_bConnectFlag = false;
		// Reset to 0 here; openCommPort sets it to 1 before the next session starts.
		m_iPowerEventIndex = 0;
	}
	//
	// Get baud rate
	//
	// parameter void
	// return 	-1 because USB communication is not used
	//
	public int getBaudRate()
	{
		// USB has no baud rate; -1 marks it as not applicable.
		return -1;
	}
	//
	// Get device property value
	//
	// parameter  
	// return 
	//
	private void getDevicePropertyValue()
	{
		// Get retry wait value
		try {
			// Parsing is skipped on a missing or non-numeric value, keeping the inherited default;
			// only the upper bound of 1000 ms is enforced.
			m_iRetryWait = Integer.parseInt((String) m_JposEntry.getPropertyValue("RetryTime"));
		} catch (Exception e) {
		}
		
		// Check range
		if (m_iRetryWait > 1000) {
			m_iRetryWait = 1000;
		}
		
		// Get timeout value
		try {
			m_iTimeout = Integer.parseInt((String) m_JposEntry.getPropertyValue("TimeoutTime"));
		} catch (Exception e) {
		}
		
		// Get output length
		try {
			m_iOutMaxLen = Integer.parseInt((String) m_JposEntry.getPropertyValue("OutputLength"));
		} catch (Exception e) {
		}
	}
	//
	// Get flow control
	//
	// parameter   
	// return      USB communication is not used
	//
	//
	int getFlowControl() {
		return -1;
	}
	//
	// Get line status
	//
	// parameter  port : Port number
	// return     Right if true or false 
	//
	public boolean getLineStatus(int port)
	{
		return (checkPowerState() == TMUSB_POWER_ON);
	}
	//
	// Get USB pipe name
	//
	// parameter  strDevName : Device name
	//            direct     : true = use cached pipe name without checking
	// return     Pipe name, or null if not found
	//
	protected String getPipeName(String strDevName, boolean direct) {
		String objPipeName = null;
		
		int iIndex = 0;
		
		// Cached pipes are re-verified unless direct is set; a stale entry is removed and a full
		// rescan follows. The loop breaks right after the removal, so the shifted indexes are
		// never read.
		for (int i=0; i<g_vPrinterName.size(); i++) {
			if (strDevName.equals((String) g_vPrinterName.elementAt(i))) {
				if (direct) {
					return (String) g_vPipeName.elementAt(i);
				}
				
				if (checkPtrName((String) g_vPipeName.elementAt(i), strDevName)) {
					return (String) g_vPipeName.elementAt(i);
				} else {
					g_vPrinterName.removeElementAt(i);
					g_vPipeName.removeElementAt(i);
					break;
				}
			}
		}
		
		// Scans pipe indexes from 0 until getPipeName returns null; only the first matching pipe
		// is cached and returned, and null means no match.
		while (true) {
			objPipeName = m_objPort.getPipeName(iIndex);
			
			if (objPipeName == null) {
				break;
			} else {
				if (checkPtrName(objPipeName, strDevName)) {
					// Add for enumerate
					g_vPrinterName.addElement(strDevName);
					g_vPipeName.addElement(objPipeName);
					
					break;
				}
			}
			
			iIndex = iIndex + 1;
		}
		
		return objPipeName;
	}
	//
	// Notification of data update event
	//
	// parameter  byteData : Received data 
	// return     
	//
	public void notifyDataEvent(byte byteData[])
	{
		Enumeration e;
		DataUpdateListener dl;
		DataUpdateEvent de;
		
		if (m_vDataUpdateListener == null) {
			return;
		}
		
		if (!m_vDataUpdateListener.isEmpty()) {
			e = m_vDataUpdateListener.elements();
			// One event object is shared by all listeners in the loop.
			de = new DataUpdateEvent(this, byteData, m_lockObject);
			
			while (e.hasMoreElements()) {
				dl = (DataUpdateListener) e.nextElement();
				dl.dataUpdateAvailable(de);
			}
		}
	}
	//
	// Open USB port
	//
	// parameter  strPortName : Port name
	// return 
	//
	protected void openCommPort(String strPortName) throws CommControlException
	{
		// Check port name
		if (strPortName == null) {
			throw new CommControlException(1001);
		}
		
		// Get device parameter
		getDevicePropertyValue();
		
		// Initialize
		m_bOutputData = false;
		m_bCloseRequest = false;
		
		// The first power-on event after opening carries index 1, and updatePowerState raises it
		// after each power-on.
		m_iPowerEventIndex = 1;
		
		// Open port
		try {
			m_objPort = new TMUSBPort();
		} catch (Throwable f) {
			throw new CommControlException(1001);
		}
		if (m_objPort == null) {
			throw new CommControlException(1001);
		}
		
		boolean direct = false;
		String pipe = strPortName;
		// A port name ending in "DM" selects the direct "\DM" sub-pipe and skips re-checking the
		// cached pipe. For example, "XYZDM" looks up "XYZ".
		if (strPortName.endsWith("DM")) {
			pipe = strPortName.substring(0, strPortName.length() - 2);
			direct = true;
		}
		
		m_strPipeName = getPipeName(pipe, direct);
		
		if (m_strPipeName == null) {
			m_objPort = null;
			throw new CommControlException(1001);
		}
		
		if (!direct) {
			m_strPipeName = m_strPipeName.concat("\\TM");
		} else {
			m_strPipeName = m_strPipeName.concat("\\DM");
		}
		
		try {
			portConnect(m_strPipeName);
		} catch (CommControlException e) {
			m_strPipeName = null;
			m_objPort = null;
			throw e;
		}
		
		// The flag is set before the threads start; the output loop checks it, and
		// updatePowerState keeps it in step with power changes.
		m_bConnectFlag = true;
		
		// Create and run power status thread
		m_objPowerThread = new TMUSBPowerThread(this);
		m_objPowerThread.start();
		
		// Create and run Read thread
		m_objReadThread = new TMUSBReadThread(this);
		m_objReadThread.start();
	}
	//
	// Output thread
	//
	// parameter  
	// return 
	//
	void outputData()
	{
		OutputDataStructure outputData;
		Object m_Obj;
		byte m_byte[];
		int iErrorPosition;
		
		PortData m_objPD;
		
		int iCounter;
		int iLen;
		int iNum;
		int iPos;
		boolean bErrorReport;
		boolean retryState;
		
		long wTime;
		
		outputData = m_outputInfo.getData();
		if (outputData == null) {
			m_bOutputData = false;
			return;
		}
		
		// Set output flag
		m_bOutputData = true;
		
		// Gat data
		m_Obj = outputData.m_Obj;
		m_objPD = (PortData) outputData.m_PortData;
		m_byte = (byte []) m_objPD.getByteData();
		iErrorPosition = m_objPD.getOutputID();
		int flow = m_objPD.getFlowControl();
		boolean response = m_objPD.getResponse();
		
		iPos = 0;
		iCounter = 0;
		
		// A PortData with empty data is consumed from the queue without any event.
		iLen = m_byte.length;
		
		if (iLen <= 0) {
			m_bOutputData = false;
			return;
		}
		
		// Set UIB flow control disable
		if (m_bUIBSupportFlowControl) {
			m_objPort.setFlowControl(TMUSB_FLOW_ENABLE);
		}
		
		// The deadline is reset after every successful write, so the timeout counts from the last
		// progress, not from the start of the job.
		wTime = System.currentTimeMillis() + m_iTimeout;
		bErrorReport = false;
		
		retryState = true;
		
		// Output
		while (true) {
			if (iPos >= iLen)
			{
				break;
			}
			
			// Before each chunk: a close request, a clear request or a lost connection ends the
			// job. A clear flag for another job is discarded.
			if (m_bCloseRequest) {
				m_bOutputData = false;
				return;
			}
			
			if (m_objClearFlag != null) {					/* Check output clear command */
				if (m_Obj.equals(m_objClearFlag)) {
					m_objClearFlag = null;
					m_bOutputData = false;
					return;
				} else {
					m_objClearFlag = null;
				}
			}
			
			if (!m_bConnectFlag) {							/* Port not open */
				if ((m_vOutputErrorListener != null)
				 && (m_vOutputErrorListener.contains(m_Obj))) {
					OutputErrorEvent oe = new OutputErrorEvent(this, iErrorPosition, iPos);
					((OutputErrorListener) m_Obj).outputErrorAvailable(oe);
				}
				
				m_bOutputData = false;
				return;
			}
			
			if (m_objPowerThread.getPowerState() != TMUSB_POWER_ON) {
				// On first loss of power, when flow is 0 and the device supports it, flow control
				// is switched off and writing continues instead of waiting.
				if (m_bUIBSupportFlowControl && (flow == 0) && retryState) {
					m_objPort.setFlowControl(TMUSB_FLOW_DISABLE);
					retryState = false;
				} else {
					// While retryState holds, output keeps waiting for power and reports the
					// timeout at most once without giving up.
					if (retryState) {
						// Check timeout
						if (wTime < System.currentTimeMillis()) {
							if (bErrorReport == false) {
								if ((m_vOutputErrorListener != null)
								 && (m_vOutputErrorListener.contains(m_Obj))) {
									OutputErrorEvent oe;
									oe = new OutputErrorEvent(this, iErrorPosition, iPos);
									((OutputErrorListener) m_Obj).outputErrorAvailable(oe);
								}
								
								bErrorReport = true;
							}
						}
						
						if (m_outputInfo.checkNONFLOW()) {
							if (this.m_bUIBSupportFlowControl) {
								retryState = false;
								m_objPort.setFlowControl(TMUSB_FLOW_DISABLE);
							}
						}
						
						try {
							Thread.sleep(m_iRetryWait);
						} catch (InterruptedException e) {
						}
						
						continue;
					} else {
						// Check timeout
						if (wTime < System.currentTimeMillis()) {
							if (bErrorReport == false) {
								if ((m_vOutputErrorListener != null)
								 && (m_vOutputErrorListener.contains(m_Obj))) {
									OutputErrorEvent oe;
									oe = new OutputErrorEvent(this, iErrorPosition, iPos);
									((OutputErrorListener) m_Obj).outputErrorAvailable(oe);
								}
								
								bErrorReport = true;
							}
							
							m_bOutputData = false;
							return;
						}
					}
				}
			}
			
			// Writes resume at iPos; a zero-byte write backs off for 10 ms and retries.
			iNum = m_objPort.writePort(m_byte, iPos);
			if (iNum > 0) {
				iPos += iNum;
				wTime = System.currentTimeMillis() + m_iTimeout;
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}
		
		// The completion event is sent only when a response was requested and the owner is still
		// registered.
		if ((!m_bCloseRequest)						/* Check for output all done */
		     && (m_vOutputEmptyListener != null)
		     && (m_vOutputEmptyListener.contains(m_Obj))
		     && (response == true)) {
			OutputEmptyEvent oe;
			
			oe = new OutputEmptyEvent(this, iErrorPosition);
			((OutputEmptyListener) m_Obj).outputEmptyAvailable(oe);
		}
		
		m_bOutputData = false;
	}
	//
	// Connect port
	//
	// parameter  strPortName : Port name
	// return 
	//
	protected void portConnect(String strPortName) throws CommControlException
	{
		String strPN;
		
		if (m_bCloseRequest) {
			return;
		}
		
		if (strPortName == null) {
			// This checks m_strPortName but then uses m_strPipeName, the pipe resolved at open
			// time.
			if (m_strPortName == null) {
				throw new CommControlException(1001);
			}
			strPN = m_strPipeName;
		} else {
			strPN = strPortName;
		}
		
		int i;
		// Reconnecting waits for pending output to finish; a close request returns silently
		// without reconnecting.
		while (true) {
			if (m_bCloseRequest) {
				return;
			}
			
			i = m_outputInfo.getSize();
			
			if (!m_bOutputData && (i == 0)) {
				break;
			}
			
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		
		m_objPort.closePort();
		
		if (m_objPort.openPort(strPN) != 0) {
			throw new CommControlException(1001);
		}
		
		// The read and write timeout of the port is the retry wait time.
		m_objPort.setTimeout(m_iRetryWait);
		
		m_bUIBSupportFlowControl = m_objPort.checkFlowControl();
		if (m_bUIBSupportFlowControl) {
			m_objPort.setFlowControl(TMUSB_FLOW_ENABLE);
		}
	}
	//
	// Read data from Port
	//
	// parameter  iLen : Data length
	// return     Data read
	//
	public byte[] readData(int iLen)
	{
		return m_objPort.readPort(iLen);
	}
	//
	// On/off control of read thread
	//
	// parameter  bOn : True->Read thread ON, False->Read thread OFF
	// return 
	//
	public void readThreadEnable(boolean bOn)
	{
		if ((m_objReadThread != null) && (!m_bCloseRequest)) {
			m_objReadThread.setPowerOn(bOn);
		}
	}
	//
	// Delete line state event listener
	//
	// parameter  cl   : Event listener
	//            port : Port number
	// return     
	//
	public void removeLineStatusListener(LineStatusListener cl, int port)
	{
		if ((m_vLineStatusListener != null)
		 && (m_vLineStatusListener.contains(cl))) {
			m_vLineStatusListener.removeElement(cl);
			// Removing a listener also trims the vector's capacity.
			m_vLineStatusListener.trimToSize();
		}
	}
	//
	// Delete power status event listener
	//
	// parameter  cl : Event listener
	// return 
	//
	public void removePowerStatusListener(PowerStatusListener cl)
	{
		if ((m_vPowerStatusListener != null)
		 && (m_vPowerStatusListener.contains(cl))) {
			m_vPowerStatusListener.removeElement(cl);
			m_vPowerStatusListener.trimToSize();
		}
	}
	//
	// Line status event notification
	//
	// parameter  b : Line status
	// return 
	//
	public void updateLineState(boolean b)
	{
		Enumeration e;
		LineStatusListener ll;
		LineStatusEvent le;
		
		if (m_vLineStatusListener == null) {
			return;
		}
		
		if (!m_vLineStatusListener.isEmpty()) {
			e = m_vLineStatusListener.elements();
			le = new LineStatusEvent(this, USB_LINE, b);
			
			while (e.hasMoreElements()) {
				ll = (LineStatusListener) e.nextElement();
				ll.lineStatusAvailable(le);
			}
		}
	}
	//
	// Power event notification
	//
	// parameter  b : Power status
	// return 
	//
	public void updatePowerState(boolean b)
	{
		Enumeration e;
		PowerStatusListener cl;
		PowerStatusEvent ce;
		int i = 0;
		
		if (b) {
			i = 1;
			m_bConnectFlag = true;
		} else {
			i = 0;
			m_bConnectFlag = false;
		}
		
		if (m_vPowerStatusListener == null) {
			return;
		}
		
		if (!m_vPowerStatusListener.isEmpty()) {
			e = m_vPowerStatusListener.elements();
			// All listeners receive the same index; it advances only after a power-on event is
			// delivered.
			ce = new PowerStatusEvent(this, i, m_iPowerEventIndex);
			
			while (e.hasMoreElements()) {
				cl = (PowerStatusListener) e.nextElement();
				cl.powerStatusAvailable(ce);
			}
			
			if (i == 1) {
				m_iPowerEventIndex++;
			}
		}
	}
}
