/*
 * Drives a printer over Ethernet with two sockets: a UDP port for liveness, status, buffer-size
 * queries, buffer clearing and the force-send mode, and a TCP port whose streams carry the print
 * data. The constructor reads the configuration, opens and checks the UDP port, connects TCP, then
 * starts a status thread and a read thread that call back into the check methods to raise
 * DATA_AVAILABLE, LINE_STATUS and POWER_STATUS events. outputData sends one queued item in chunks
 * no larger than the free buffer size reported over UDP, waiting on checkUIBBuffer and
 * checkSignalON, and ends with an OutputEmpty or OutputError event. A power-off report runs
 * shutDownConnection, which pauses both threads, closes the streams and sockets and puts the
 * status thread into reconnect mode, where reConnectPort rebuilds both ports. The shared flags
 * m_bClosing and m_bPowerOn end every wait loop here, and m_bOutputData tells closeCommPort when a
 * send has finished.
 */
package jp.co.calvanor.jpos152.comm;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Vector;

import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
import jp.co.calvanor.jposcommon.EpsonJposThread;

import jpos.config.JposEntry;

/**
 * The wait loops below poll m_bClosing and m_bPowerOn on each pass, so those two flags are what
 * ends a blocked send, buffer wait or mode switch.
 */
public class EnetComm extends Comm implements IEnetComm, CommConst, EnetConst
{

	/**
	 * null or -1 in any of these four marks a missing setting, and openCommPort then fails with
	 * 1001; getDevicePropertyValue fills both addresses from the same PortName property.
	 */
	private String m_strTCPIPAddress = null;
	private int m_iTCPPortNo = -1;
	private String m_strUDPIPAddress = null;
	private int m_iUDPPortNo = -1;
	private int m_iOutMaxLen = 10;
	// for connect with printer
	protected EnetUDPPort m_udpPort = null;
	protected EnetTCPIPPort m_tcpPort = null;
	
	private EnetStatusThread m_statusThread = null;
	/**
	 * The read thread and the status thread are paused together by shutDownConnection and stopped
	 * together by closeCommPort.
	 */
	protected EnetReadThread m_readThread = null;

	protected boolean m_bPowerOn = false;
	protected boolean m_bOnLine = false;
	
	/**
	 * Listener lists hold each listener at most once; the add methods rebuild a list if it is
	 * null.
	 */
	protected Vector m_vLineStatusListener = new Vector(0);
	protected Vector m_vPowerStatusListener = new Vector(0);

	/**
	 * Event codes passed to EnetEvent.fireEvent by the check methods below.
	 */
	public static final int DATA_AVAILABLE = 1;
	public static final int OUTPUT_BUFFER_EMPTY = 2;
	public static final int LINE_STATUS = 3;
	/**
	 * Upper wait in milliseconds given to stopThread for each worker thread on close or on a
	 * failed open.
	 */
	private final long m_lThreadTimeout = 5000L;
	public static final int POWER_STATUS = 4;
	
	/**
	 * Set first in closeCommPort so that outputData and every wait loop give up instead of waiting
	 * on a port being closed.
	 */
	private boolean m_bClosing = false;
	/**
	 * Created in openCommPort and dropped on every failed open and in closeCommPort; the check
	 * methods synchronize on it so events go out one at a time.
	 */
	private EnetEvent m_objEnetEvent = null;
	/**
	 * Set to 1 by openCommPort and back to 0 by closeCommPort.
	 */
	protected int m_iPowerEventIndex = 0;
	/**
	 * Passed both to the status thread and to isPortAliveENPC; overridden by StatusIntervalTime.
	 */
	protected int m_iStatusIntervalTime = 500;
	/**
	 * Last value returned by getUIBBufferSizeENPC; outputData sizes each TCP write from it, and it
	 * is reset to 0 on open, reconnect, shutdown and close so the next write queries the size
	 * again.
	 */
	private long m_lUIBFreeMemory = 0;
	/**
	 * Milliseconds checkUIBBuffer lets the reported buffer size stay unchanged before it gives up
	 * with 1.
	 */
	private int m_iEnetTimeout = 2000;
	
	/**
	 * Retry count handed to isPortAliveENPC on open and on reconnect.
	 */
	private int m_iPingRetry = 3;

	/**
	 * Both socket timeouts are replaced by getDevicePropertyValue; see the scaling there.
	 */
	private int m_iTCPSocketTimeout = 500;
	private int m_iUDPSocketTimeout = 500;

	/**
	 * All setup happens in openCommPort; the JposEntry is cleared on success and on failure
	 * because the properties are read only while opening.
	 */
	public EnetComm(String portName,JposEntry entry2)
			throws CommControlException {
		super(portName,entry2);
		try 
		{
			openCommPort(portName);
			/************************************************************************/
			/*	Update common value                                                 */
			/************************************************************************/
			super.m_strPortName = portName;
			super.m_iPortType = 3; // Ethernet
			super.m_JposEntry = null;
		} catch (CommControlException e) {
			super.m_JposEntry = null;
			throw e;
		}
	}

	/**
	 * A listener already in the list is not added again, so the list never holds duplicates.
	 */
	public void addLineStatusListener(LineStatusListener listener, int count) {

		if (m_vLineStatusListener == null) {
			m_vLineStatusListener = new Vector();
		}

		if (!m_vLineStatusListener.contains(listener)) {
			m_vLineStatusListener.addElement(listener);
		}
	}

	public void addPowerStatusListener(PowerStatusListener listener) {
		if (m_vPowerStatusListener == null) {
			m_vPowerStatusListener = new Vector();
		}

		if (!m_vPowerStatusListener.contains(listener)) {
			m_vPowerStatusListener.addElement(listener);
		}
	}

	/*--------------------------------------------------------------------------*/
	/*	Flow control: read the status from ENPC.                                 */
	/*--------------------------------------------------------------------------*/
	protected boolean checkFlowControl(int iFlowControl) {

		// With power off, no status query is made and the answer is false; otherwise checkStatus
		// asks the status thread to refresh before m_bOnLine is read.
		if (m_bPowerOn == false) {
			return false;
		} else {
			checkStatus();
		}

		//        Return true if the printer is online.
		return m_bOnLine;
	}

	/**
	 * An event fires when the status changed, when bOutputFlag forces it, or when the UDP port has
	 * set m_bFireEvent; m_bOnLine is not written here.
	 */
	protected void checkLineStatus(boolean bStatus, boolean bOutputFlag) {
		if (bStatus != m_bOnLine || bOutputFlag || m_udpPort.m_bFireEvent) {
			synchronized (m_objEnetEvent) {
//				Notify the event to upper layer
				m_objEnetEvent.fireEvent(LINE_STATUS, bStatus, null);
			}
		}
	}

	protected void checkPowerStatus(boolean bStatus) {
		/************************************************************************/
		/*	Fire the power status event to the upper layer.                     */
		/************************************************************************/
		if (bStatus != m_bPowerOn) {
			synchronized (m_objEnetEvent) {
				m_objEnetEvent.fireEvent(POWER_STATUS, bStatus, null);
			}

			if(!bStatus){
				shutDownConnection();
			}
		}
	}

	protected void checkReadStatus(byte[] bytes) {
		/************************************************************************/
		/*	Fire the data available event to the upper layer.                   */
		/************************************************************************/
		synchronized (m_objEnetEvent) {
			// The boolean argument carries nothing for this event; the received bytes travel as
			// the payload.
			m_objEnetEvent.fireEvent(DATA_AVAILABLE, false, bytes);
		}
	}

	/*--------------------------------------------------------------------------*/
	/*	Wait until ENPC is ready to receive.                                     */
	/*	Return 0 if ready, 2 if still not ready in UIB buffer mode,              */
	/*	1 if the buffer check failed after the timeout,                          */
	/*	-1 if closing or power off, -2 if the output was cleared.                */
	/*--------------------------------------------------------------------------*/
	private int checkSignalON(Object obj, boolean bUIBBuffSupport) {
		// Example with the defaults m_iRetryWait 100 and m_iTimeout 500 and the printer offline in
		// buffer mode: checks at iCount 0, 1 and 2 fail and each sleeps 100 ms, the fourth check
		// finds iCount 3 and returns 2 after about 300 ms, before the timeout. Without buffer mode
		// it keeps polling until 500 ms pass and then consults checkUIBBuffer.
		long lStartTime = System.currentTimeMillis();
		int iCount = 0;
		long lTime = 0L;
		long lSendTime = 0L;

		while (m_bClosing == false && m_bPowerOn) {
			// A clear flag for this object aborts with -2; a flag for any other object is
			// discarded so it cannot match a later item.
			if (super.m_objClearFlag != null) {
				if (obj.equals(super.m_objClearFlag)) {
					super.m_objClearFlag = null;
					return -2;
				}
				super.m_objClearFlag = null;
			}
			try {
				if (checkFlowControl(0)) 
					return 0;

				if (iCount > 2 && bUIBBuffSupport)
					return 2;

				iCount += 1;
				// Sleep retry wait milliseconds.
				try {
					Thread.sleep((long) super.m_iRetryWait);
				} catch (Exception e) {
				}
			} catch (Exception e) {
				lTime = (long) super.m_iTimeout;
			}
			// Set the lStartTime for the time exceed check.
			if (System.currentTimeMillis() - lStartTime >= super.m_iTimeout) {
				
				// -2 passes straight through, and -1 does too when closing or power off has ended
				// the wait; any other non-zero result becomes 1, which outputData treats as a
				// timeout error.
				int iUIBResult = checkUIBBuffer(obj);
				if(iUIBResult == -2 || (iUIBResult == -1 && (m_bClosing || m_bPowerOn == false))){
					return iUIBResult;
				}
				if(iUIBResult != 0 ){
					return 1; 
				}
				// A result of 0 means the buffer drained, so the timeout window and retry count
				// start over and the wait for online goes on.
				lStartTime = System.currentTimeMillis();
				lSendTime = 0L;
				iCount = 0;
			}
		}
		
		return -1;
	}

	/*--------------------------------------------------------------------------*/
	/*	Read ENPC status.                                                        */
	/*--------------------------------------------------------------------------*/
	private void checkStatus() {
		// At most five calls to the status thread with four 50 ms sleeps between them, about 200
		// ms; the result is not kept, and checkFlowControl reads m_bOnLine afterwards.
		for (int i = 0; m_statusThread.checkStatus(false, 0) == false; i++) {
			if (i > 3) {
				break;
			}
			try {
				Thread.sleep(50L);
			} catch (Exception e) {
			}
		}
	}
	
	/*--------------------------------------------------------------------------*/
	/*	Wait until the UIB buffer is empty.                                      */
	/*	Return 0 if empty, 1 if the size did not change within the timeout,      */
	/*	-1 on error, closing or power off, -2 if the output was cleared.         */
	/*--------------------------------------------------------------------------*/
	private int checkUIBBuffer(Object obj){
		
		// One-element array used as an out-parameter of getUIBBufferSizeENPC; it starts non-zero
		// so nothing is taken as empty before the first query.
		long[] lFreeSize = new long[1];
		
		lFreeSize[0] = 1;
		long lSizeBefore = 0;
		long lStartTime = System.currentTimeMillis();
		
		while (m_bClosing == false && m_bPowerOn ) {
			if(super.m_objClearFlag!=null){
				if (obj.equals(super.m_objClearFlag)) {
					super.m_objClearFlag = null;
			        return -2;
				}
				super.m_objClearFlag = null;
			}
			// A missing or stopped UDP port is reported as -1 rather than waited on.
			if(m_udpPort==null || m_udpPort.isWorking() == false)
				return -1;

			try {
				m_lUIBFreeMemory = m_udpPort.getUIBBufferSizeENPC(lFreeSize);
			} catch (NullPointerException e) {
				return -1;
			}

			// The size reported through the array reaching 0 is the success case.
			if(lFreeSize[0]==0)
				return 0;
			
			// While the size stays the same, poll every 100 ms until m_iEnetTimeout has passed
			// since the last change, then return 1.
			if(lFreeSize[0]==lSizeBefore){
				if ( (System.currentTimeMillis() - lStartTime ) >= m_iEnetTimeout) {
					return 1;
				}
				
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}else{
				// Any change restarts the timeout window; on the first pass lSizeBefore is 0, so
				// any non-zero size counts as a change.
				lSizeBefore=lFreeSize[0];
				lStartTime = System.currentTimeMillis();
				
				// Sleep grows with the reported size at 0.004 ms per unit with a floor of 50 ms:
				// 20000 gives 80 ms, 5000 gives 20 and is raised to 50.
				long lSleepTime = (long) ((long)lFreeSize[0] * 0.004);
				if(lSleepTime<50)
					lSleepTime=50;
				
				try {
					Thread.sleep(lSleepTime);
			    } catch (Exception e) {
			    }
			}
		}
		
		return -1;
	}

	/*--------------------------------------------------------------------------*/
	/*	Clear the current buffer.                                                */
	/*--------------------------------------------------------------------------*/
	public void clearPortBuffer() {

		// Only acts while power is on. After the UDP clear, checkPowerStatus(false) sees a change
		// from true, fires POWER_STATUS off and runs shutDownConnection, so the link is rebuilt
		// from scratch.
		if(m_bPowerOn){
			if (m_udpPort != null && m_udpPort.isWorking()) {
				try {
					m_udpPort.clearPortBufferENPC();
				} catch (NullPointerException e) {
				}
			}
			checkPowerStatus(false);
		}
	}

	/*--------------------------------------------------------------------------*/
	/*	Clear the read data from the other side.                                 */
	/*--------------------------------------------------------------------------*/
	public synchronized void clearReadData() throws CommControlException {
		// After shutDownConnection or closeCommPort the input stream is null, so there is nothing
		// to clear.
		if (super.m_objInstream == null) {
			return;
		} else {
			super.clearReadData();
		}
	}

	/*--------------------------------------------------------------------------*/
	/*	Close the communication port.                                            */
	/*--------------------------------------------------------------------------*/
	protected void closeCommPort() {

		m_bClosing = true;
		
		// The UDP port is told to close before the send wait so its pending queries can end.
		m_udpPort.setClose();

		int iSize = 0;
		// Waits in 10 ms steps until outputData has finished and the queue is empty, with no time
		// limit.
		while (true) {
			iSize = super.m_outputInfo.getSize();
			if (super.m_bOutputData || iSize != 0) {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
				}

			} else
				break;
		}

		// Both threads are stopped before the streams and sockets are closed.
		if (m_readThread != null) {
			((EpsonJposThread) m_readThread).stopThread(m_lThreadTimeout);
			m_readThread = null;
		}

		if (m_statusThread != null) {
			((EpsonJposThread) m_statusThread).stopThread(m_lThreadTimeout);
			m_statusThread = null;
		}

		if (super.m_objOutstream != null) {
			try {
				super.m_objOutstream.close();
			} catch (Exception e) {
			}
			super.m_objOutstream = null;
		}

		if (super.m_objInstream != null) {
			try {
				super.m_objInstream.close();
			} catch (Exception e) {
			}
			super.m_objInstream = null;
		}

		// Close the sockets.
		if (m_tcpPort != null) {
			m_tcpPort.shutdown();
			m_tcpPort = null;
		}

		if (m_udpPort != null) {
			m_udpPort.shutdown();
			m_udpPort = null;
		}

		if (m_objEnetEvent != null) {
			m_objEnetEvent = null;
		}

		m_iPowerEventIndex = 0;
		
		m_lUIBFreeMemory = 0;
	}

	/*--------------------------------------------------------------------------*/
	/*	Create TCP/IP port.                                                      */
	/*--------------------------------------------------------------------------*/
	protected boolean crateTcpPort() 
	{

		// An existing port object is reused; it is kept after a failed connect so a later retry
		// can try again.
		if (m_tcpPort == null) {
			m_tcpPort = new EnetTCPIPPort(m_strTCPIPAddress, m_iTCPPortNo,m_iTCPSocketTimeout);
		}

		//		Open the tcp socket.
		try {
			m_tcpPort.connect();
		} catch (UnknownHostException exp1) {
			return false;
		} catch (IOException exp2) {
			return false;
		}

		// On a stream failure the socket is shut down but the port object is kept, and false is
		// returned.
		try {
			super.m_objInstream = m_tcpPort.getInputStream();
		} catch (Exception exp) {
			m_tcpPort.shutdown();
			return false;
		}

		try {
			super.m_objOutstream = m_tcpPort.getOutputStream();
		} catch (Exception exp) {
			try {
				super.m_objInstream.close();
			} catch (Exception e) {
			}

			m_tcpPort.shutdown();
			return false;
		}

		return true;
	}

	/*--------------------------------------------------------------------------*/
	/*	Create UDP port.                                                         */
	/*--------------------------------------------------------------------------*/
	protected boolean crateUdpPort() {

		// Reuses the port object if present; create failures give false instead of an exception.
		if (m_udpPort == null) {
			m_udpPort = new EnetUDPPort(m_strUDPIPAddress, m_iUDPPortNo,m_iUDPSocketTimeout);
		}

		try {
			m_udpPort.create();
		} catch (UnknownHostException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/*--------------------------------------------------------------------------*/
	/*	Fire the OutputEmpty event to the upper layer.                           */
	/*--------------------------------------------------------------------------*/
	private void fireOutputEmptyEvent(Object obj, int iNum) {

		// obj is the data object from the output queue, so the event reaches it only if it is also
		// a registered listener.
		if (super.m_vOutputEmptyListener == null)
			return;

		if (super.m_vOutputEmptyListener.contains(obj)) {
			OutputEmptyEvent object = new OutputEmptyEvent(this, iNum);
			((OutputEmptyListener) obj).outputEmptyAvailable(object);
		}
	}

	/*--------------------------------------------------------------------------*/
	/*	Fire the OutputError event.                                              */
	/*--------------------------------------------------------------------------*/
	private void fireOutputErrorEvent(Object copiedObj, int notificationId,int length) {

		if (super.m_vOutputErrorListener == null)
			return;

		// length is the number of bytes already written when the error was found.
		if (super.m_vOutputErrorListener.contains(copiedObj)) {
			OutputErrorEvent object = new OutputErrorEvent(this, notificationId,length);
			((OutputErrorListener) copiedObj).outputErrorAvailable(object);
		}
	}

	/*--------------------------------------------------------------------------*/
	/*	Return reserved value(-1) for interface.                                */
	/*--------------------------------------------------------------------------*/
	public int getBaudRate() {
		return -1;
	}

	/*--------------------------------------------------------------------------*/
	/* Get property value from the JposEntry.                                   */
	/*--------------------------------------------------------------------------*/
	private void getDevicePropertyValue() {

		// Defaults are set first and each property is parsed on its own, so a missing or
		// non-numeric property keeps its default without affecting the others.
		m_strTCPIPAddress = null;
		m_iTCPPortNo = -1;
		m_strUDPIPAddress = null;
		m_iUDPPortNo = -1;
		super.m_iRetryWait = 100;
		super.m_iTimeout = 500;
		m_iOutMaxLen = 10;
		m_iEnetTimeout = 2000;
		m_iTCPSocketTimeout = 500;
		m_iUDPSocketTimeout = 500;

		try {
			m_strTCPIPAddress = (String) super.m_JposEntry
					.getPropertyValue("PortName");
		} catch (Exception exp) {
		}

		try {
			m_iTCPPortNo = Integer.parseInt((String) super.m_JposEntry
					.getPropertyValue("TcpSocketPort"));
		} catch (Exception exp) {
		}

		try {
			m_strUDPIPAddress = (String) super.m_JposEntry
					.getPropertyValue("PortName");
		} catch (Exception exp) {
		}

		try {
			m_iUDPPortNo = Integer.parseInt((String) super.m_JposEntry
					.getPropertyValue("UdpSocketPort"));
		} catch (Exception exp) {
		}

		try {
			super.m_iRetryWait = Integer.parseInt((String) super.m_JposEntry
					.getPropertyValue("RetryTime"));
		} catch (Exception exp) {
		}

		try {
			super.m_iTimeout = Integer.parseInt((String) super.m_JposEntry
					.getPropertyValue("TimeoutTime"));
		} catch (Exception exp) {
		}

		try {
			m_iOutMaxLen = Integer.parseInt((String) super.m_JposEntry
					.getPropertyValue("OutputLength"));
		} catch (Exception exp) {
		}

		try {
			// Not reset here; openCommPort sets 500 just before this call.
			m_iStatusIntervalTime = Integer
					.parseInt((String) super.m_JposEntry
							.getPropertyValue("StatusIntervalTime"));
		} catch (Exception exp) {
		}

		try {
			m_iEnetTimeout  = Integer
					.parseInt((String) super.m_JposEntry
							.getPropertyValue("EthernetTimeoutTime"));
		} catch (Exception exp) {
			m_iEnetTimeout = 2000;
			}
		
		try {
			m_iPingRetry  = Integer
			.parseInt((String) super.m_JposEntry
					.getPropertyValue("EthernetPingRetry"));
		} catch (Exception exp) {
			m_iPingRetry = 3;
		}
		
		// ReceiveTimeout is scaled by 50: a missing value gives 10 times 50, 500, and a value of 4
		// gives 200.
		try {
			m_iTCPSocketTimeout = Integer
			.parseInt((String) super.m_JposEntry
					.getPropertyValue("ReceiveTimeout"));
		} catch (Exception exp) {
			m_iTCPSocketTimeout = 10;
		}
		m_iTCPSocketTimeout = m_iTCPSocketTimeout * 50;
		
		try {
			m_iUDPSocketTimeout =Integer
			.parseInt((String) super.m_JposEntry
					.getPropertyValue("EthernetUDPTimeout"));
		} catch (Exception exp) {
			// A missing UDP timeout copies the already scaled TCP value, while an explicit
			// EthernetUDPTimeout is used unscaled.
			m_iUDPSocketTimeout = m_iTCPSocketTimeout;
		}
	}

	protected int getFlowControl() {
		return -1;
	}

	/*--------------------------------------------------------------------------*/
	/* Implementation for Comm.java's function                                   */
	/*--------------------------------------------------------------------------*/
	public boolean getLineStatus(int flowCount) {
		// Return the checkFlowControl's result.
		return checkFlowControl(flowCount);
	}

	/*--------------------------------------------------------------------------*/
	/*	Communication initialization.                                            */
	/*--------------------------------------------------------------------------*/
	private void openCommPort(String portName) throws CommControlException {

		// Setup order: reset state, read properties, check the configuration, open UDP, check
		// liveness and flow control support, connect TCP, start the status thread, open the
		// streams, start the read thread. Each failure undoes the earlier steps and throws 1001,
		// or 10002 for the streams.
		if (portName == null) {
			//        	  Port name is invalid.
			throw new CommControlException(1001);
		}

		m_udpPort = null;
		m_tcpPort = null;
		m_statusThread = null;
		m_readThread = null;
		super.m_bOutputData = false;
		m_bClosing = false;
		m_bOnLine = false;
		m_bPowerOn = false;
		// Set to 1 here, after closeCommPort leaves it at 0.
		m_iPowerEventIndex = 1;
		m_iStatusIntervalTime = 500;
		m_lUIBFreeMemory = 0;
		// Get the values from the JposEntry.
		getDevicePropertyValue();

		m_objEnetEvent = new EnetEvent(this);
		if (m_strTCPIPAddress == null || m_strUDPIPAddress == null|| m_iTCPPortNo == -1 || m_iUDPPortNo == -1) {
			m_objEnetEvent = null;
			throw new CommControlException(1001);
		}

		boolean bStatus = true;
		// Create udp port object and open port.
		try {
			m_udpPort = new EnetUDPPort(m_strUDPIPAddress, m_iUDPPortNo,m_iUDPSocketTimeout);
			m_udpPort.create();
		} catch (UnknownHostException exp1) {
			// Unknown host
			m_udpPort = null;
			m_objEnetEvent = null;
			throw new CommControlException(1001);
		} catch (IOException exp2) {
			m_udpPort = null;
			m_objEnetEvent = null;
			throw new CommControlException(1001);
		}

		// Check the printer status
		try {
			bStatus = m_udpPort.isPortAliveENPC(m_iPingRetry,m_iStatusIntervalTime);
		} catch (NullPointerException exp3) {
			// Default value setting
			bStatus = false;
		}

		// Error handling based on status
		if (bStatus == false) {
			m_udpPort.shutdown();
			m_udpPort = null;
			m_objEnetEvent = null;
			throw new CommControlException(1001);
		}
		
		// Set before the query and then replaced at the copy below with the value the UDP port
		// recorded.
		super.m_bUIBSupportFlowControl = true;
		try {
			bStatus = m_udpPort.checkSuportFlowControlENPC();
		} catch (NullPointerException exp3) {
			// Default value setting
			bStatus = false;
		}
		
		// Error handling based on status
		if (bStatus == false) {
			m_udpPort.shutdown();
			m_udpPort = null;
			m_objEnetEvent = null;
			throw new CommControlException(1001);
		}
		
		// This decides whether outputData can use buffer mode.
		super.m_bUIBSupportFlowControl = m_udpPort.m_bUIBSupportFlowControl;

		// Create TCP/IP port object and connect printer.
		try {
			m_tcpPort = new EnetTCPIPPort(m_strTCPIPAddress, m_iTCPPortNo,m_iTCPSocketTimeout);
			m_tcpPort.connect();
		} catch (UnknownHostException exp1) {
			// Unknown host
			m_tcpPort = null;
			m_udpPort.shutdown();
			m_udpPort = null;
			m_objEnetEvent = null;
			throw new CommControlException(1001);
		} catch (IOException exp2) {
			m_tcpPort = null;
			m_udpPort.shutdown();
			m_udpPort = null;
			m_objEnetEvent = null;
			throw new CommControlException(1001);
		}

		// The status thread starts before the streams exist, which is why the stream failure paths
		// stop it again.
		m_statusThread = new EnetStatusThread(this, m_iStatusIntervalTime);
		// Thread start
		m_statusThread.setDaemon(true);
		m_statusThread.start();

		// Create input and output stream from tcp/ip port.
		try {
			super.m_objOutstream = m_tcpPort.getOutputStream();
		} catch (Exception exp) {
			// Stop Status Thread
			((EpsonJposThread) m_statusThread).stopThread(m_lThreadTimeout);
			m_statusThread = null;
			// Close socket
			m_tcpPort.shutdown();
			m_tcpPort = null;
			m_udpPort.shutdown();
			m_udpPort = null;
			m_objEnetEvent = null;
			throw new CommControlException(10002);
		}

		try {
			super.m_objInstream = m_tcpPort.getInputStream();
		} catch (Exception exp) {
			// Stop Status Thread
			((EpsonJposThread) m_statusThread).stopThread(m_lThreadTimeout);
			m_statusThread = null;
			// Close Stream
			try {
				super.m_objOutstream.close();
			} catch (Exception eio) {
			}
			super.m_objOutstream = null;
			super.m_objInstream = null;
			// Close socket
			m_tcpPort.shutdown();
			m_udpPort.shutdown();
			m_objEnetEvent = null;
			throw new CommControlException(10002);
		}

		// Create read thread
		m_readThread = new EnetReadThread(this);
		// Thread start
		m_readThread.start();

//		Wait for starting the status thread
		while (m_statusThread.m_bProcessThread == false) {
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
		}
	}

	/*--------------------------------------------------------------------------*/
	/*	Output produced data to the other side.                                  */
	/*--------------------------------------------------------------------------*/
	protected void outputData() 
	{

		//            Get the data and device infomation from the commStructure void class.
		OutputDataStructure outputStructure = super.m_outputInfo.getData();
		// Raised for the whole send, and every return path lowers it again; closeCommPort waits on
		// it.
		super.m_bOutputData = true;
		//        Check for outputStructure contents
		if (outputStructure != null) {
			Object dataObject = outputStructure.m_Obj;
			PortData portData = (PortData) outputStructure.m_PortData;
			// Get the data to send.
			byte[] abyte0 = portData.getByteData();
			// Get the output infomation.
			int outputNotificationID = portData.getOutputID();
			int iFlow = portData.getFlowControl();
			boolean bResponse2 = portData.getResponse();
			int iWriteSize = 0;

			int iDataLength = abyte0.length;
			long lSizeToWrite = (long)iDataLength;
			long lWritedSize =0;
			boolean bForceSendMode = false;
			boolean bSendErrorEvent = false;
			boolean bUIBBuffMode = false;
			// Buffer mode is used only when the device supports UIB flow control and the item asks
			// for flow control 0.
			if(super.m_bUIBSupportFlowControl)
			{
				if(iFlow==0){
					bUIBBuffMode = true;
				}
			}
			int iCheckFlowResult;
			// Set when the printer did not get ready and the force send mode is needed.
			boolean bNeedForceSend;
			
			// lWritedSize is the offset of the next chunk in abyte0, and lSizeToWrite is what
			// remains.
			while(lSizeToWrite > 0) {
				bNeedForceSend = false;
				// If m_bClosing == true, a user calls System.exit() or the device is closed.
				if (m_bClosing) {
					super.m_bOutputData = false;
					return;
				}
				// Clearing this item drops the rest of it, clears the printer buffer through
				// clearPortBuffer and sends no event.
				if(super.m_objClearFlag!=null){
					if (dataObject.equals(super.m_objClearFlag)) {
						super.m_objClearFlag = null;
						super.m_bOutputData = false;
						clearPortBuffer();
						return;
					}
                    super.m_objClearFlag = null;
				}

				if(bUIBBuffMode)
				{
					// In buffer mode first wait for the printer buffer; a result of 1, no change
					// within m_iEnetTimeout, means force-send mode is needed.
					iCheckFlowResult = checkUIBBuffer(dataObject);

                    switch (iCheckFlowResult)
					{
                    case 0:
                    	break;
                    case -1:
        				super.m_bOutputData = false;
        				return;
					case -2:
						super.m_bOutputData = false;
						clearPortBuffer();
						return;
						
					default:
						bNeedForceSend=true;
						break;
					}
				}
				// Result 2 means still not online in buffer mode, so force-send is used; the
				// default case, 1, is the timeout error.
				iCheckFlowResult = checkSignalON(dataObject,bUIBBuffMode);
				switch (iCheckFlowResult)
				{
				case 0:
					break;
				case -1:
	                super.m_bOutputData = false;
					return;
				case -2:
					super.m_bOutputData = false;
					clearPortBuffer();
					return;					
				case 2:
					bNeedForceSend=true;
					break;
				default:
					// At most one OutputError per item; if no byte was sent yet the item is
					// dropped, otherwise it retries, switching to buffer mode when checkNONFLOW
					// allows it.
					if(!bSendErrorEvent)
					{
						bSendErrorEvent = true;
						fireOutputErrorEvent(dataObject, outputNotificationID,(int)(iDataLength-lSizeToWrite));
					}
					
					if((iDataLength-lSizeToWrite)==0)
					{
						super.m_bOutputData = false;
						return;
					}
					
					if(super.m_outputInfo.checkNONFLOW()==false)
						continue;
					
					bUIBBuffMode = true;
					continue;
				}
								
				// Re-query the free size when the rest will not fit or the cached value is 1024 or
				// less; for example 3000 bytes left with 2048 cached triggers a query.
				if(lSizeToWrite>m_lUIBFreeMemory || m_lUIBFreeMemory<=1024)
				{
					if (m_udpPort == null || m_udpPort.isWorking() == false) {
						super.m_bOutputData = false;
						return;
					}

					long[] lFreeSize = new long[1];
					lFreeSize[0] = 1;
					try {
						m_lUIBFreeMemory = m_udpPort.getUIBBufferSizeENPC(lFreeSize);
					} catch (NullPointerException e) {
						super.m_bOutputData = false;
						return ;
					}
				}

				// No free space: in buffer mode with force-send needed, turn force-send on once,
				// then loop and check again.
				if(m_lUIBFreeMemory<=0)
				{
					if( bUIBBuffMode && bNeedForceSend && bForceSendMode==false)
					{
						if (m_udpPort == null || m_udpPort.isWorking() == false) {
							super.m_bOutputData = false;
							return;
						}

						try {
							m_udpPort.forceSendDataModeOnENPC(true);
							bForceSendMode=true;
						} catch (NullPointerException e) {
							super.m_bOutputData = false;
							return;
						}
					}
					continue;
				}
				
				// Write the smaller of remaining and free: 5000 left with 2048 free writes 2048
				// from offset 0 and leaves 2952.
				if(m_lUIBFreeMemory>=lSizeToWrite)
					iWriteSize = (int)lSizeToWrite;
				else
					iWriteSize = (int)m_lUIBFreeMemory;
				
					try {
						if(bUIBBuffMode && bNeedForceSend && bForceSendMode==false)
						{
							if (m_udpPort == null || m_udpPort.isWorking() == false) {
								super.m_bOutputData = false;
								return;
							}

							try {
								m_udpPort.forceSendDataModeOnENPC(true);
								bForceSendMode=true;
							} catch (NullPointerException e) {
								super.m_bOutputData = false;
								return;
							}
						}
					
						// Each chunk is flushed at once so the next free-size query sees it.
						super.m_objOutstream.write(abyte0, (int)lWritedSize, iWriteSize);
						super.m_objOutstream.flush();

						lWritedSize = lWritedSize+(long)iWriteSize;
						lSizeToWrite = lSizeToWrite - (long)iWriteSize;
						
						continue;
					} catch (IOException exp) {
						if(!bSendErrorEvent)
						{
							bSendErrorEvent = true;
							fireOutputErrorEvent(dataObject, outputNotificationID,(int)(iDataLength-lSizeToWrite));
						}
						continue;
					} catch (Exception exp) {
					}
			}
			
			// This branch is executed after sending all data.
			if (m_bClosing == false ) {
				// Set the forceSendMode false.
				if (m_bPowerOn && bForceSendMode) {
					setForceSendDataENPC(false);
				}else if(m_bPowerOn == false ){
                    super.m_bOutputData = false;
					return;
				}
				if(bResponse2 && bSendErrorEvent == false){
					fireOutputEmptyEvent(dataObject, outputNotificationID);
				}
			}
		}
		super.m_bOutputData = false;
	}

	/*--------------------------------------------------------------------------*/
	/*	Reconnect port to the printer when it reboot or power turns on.          */
	/*--------------------------------------------------------------------------*/
	protected boolean reConnectPort() 
	{

		// Clearing the cached free size makes the first write after reconnect query the buffer
		// again.
		boolean bStatus = false;
		m_lUIBFreeMemory=0;

		if (crateUdpPort()) {
			bStatus = false;   

			try {
				bStatus = m_udpPort.isPortAliveENPC(m_iPingRetry,m_iStatusIntervalTime);
			} catch (NullPointerException exp) {
			}

			// TCP is connected only after the UDP liveness check passes; a failure at either step
			// shuts the UDP port and returns false.
			if (bStatus && crateTcpPort()) {
				return true;
			}
			m_udpPort.shutdown();
		}

		return false;
	}

	/**
	 * The removal also trims the vector to its new size.
	 */
	public void removeLineStatusListener(LineStatusListener listener,
			int interval) {
		if (m_vLineStatusListener != null) {
			if (m_vLineStatusListener.contains(listener)) {
				m_vLineStatusListener.removeElement(listener);
				m_vLineStatusListener.trimToSize();
			}
		}
	}

	public void removePowerStatusListener(PowerStatusListener listener) {
		if (m_vPowerStatusListener != null) {
			if (m_vPowerStatusListener.contains(listener)) {
				m_vPowerStatusListener.removeElement(listener);
				m_vPowerStatusListener.trimToSize();
			}
		}
	}

	/*--------------------------------------------------------------------------*/
	/*	Enable or disable the ForceSendDataENPC                                  */
	/*--------------------------------------------------------------------------*/
	private void setForceSendDataENPC(boolean bEnabled) {

		// First waits until the reported size is 0 or has stayed the same for four checks, then
		// sends the mode command.
		long[] lFreeSize = new long[1];
		lFreeSize[0] = 1;
		long lSizeBefore = 0;
		int iSizeBeforeCheck = 0;

		while (m_bClosing == false && m_bPowerOn) {
			
			if (m_udpPort != null && m_udpPort.isWorking()) {
				boolean bGotSize = true;
				try {
					m_lUIBFreeMemory = m_udpPort.getUIBBufferSizeENPC(lFreeSize);
				} catch (NullPointerException e) {
					bGotSize = false;
				}

				if (bGotSize && lFreeSize[0] != 0) {
					if (lSizeBefore != lFreeSize[0]) {
						lSizeBefore = lFreeSize[0];
						iSizeBeforeCheck = 0;
						// Same sleep rule as checkUIBBuffer: 8000 gives 32 ms, raised to 50.
						long lSleepTime = (long) ((long) lFreeSize[0] * 0.004);
						if (lSleepTime < 50)
							lSleepTime = 50;

						try {
							Thread.sleep(lSleepTime);
						} catch (Exception e) {
						}
						continue;
					}

					// With an unchanged size, three 100 ms waits pass and the fourth check moves
					// on, about 350 ms after the last change.
					iSizeBeforeCheck++;
					
					if (iSizeBeforeCheck <= 3) {
						try {
							Thread.sleep(100L);
						} catch (Exception e) {
						}
						continue;
					}
				}
			}

			// The buffer is empty, no longer changes or cannot be read: switch the mode.
			while (m_udpPort != null && m_udpPort.isWorking()) {
				
				boolean bStatusResult = true;
				try {
					bStatusResult = m_udpPort.forceSendDataModeOnENPC(bEnabled);
				} catch (NullPointerException e) {
					return;
				}

				try {
					Thread.sleep(100L);
				} catch (Exception e) {
				}
				if (bStatusResult || m_bPowerOn == false)
					break;
			}
			// The outer loop runs once, so the method returns after the mode step.
			return;
		}
	}

	/*--------------------------------------------------------------------------*/
	/*	Shut down the TCPIP connection.                                          */
	/*--------------------------------------------------------------------------*/
	private void shutDownConnection() {

		// Both threads are asked to pause, and the wait ends only when each reports m_bWaitFlag,
		// polling every 50 ms.
		m_statusThread.m_bWaitCommand = true;
		m_readThread.m_bWaitCommand = true;

		while (m_bClosing == false 
				&& (m_statusThread.m_bWaitFlag == false || m_readThread.m_bWaitFlag == false)) {
			try {
				Thread.sleep(50L);
			} catch (Exception exp) {
			}
		}
		
		// A close started during the wait owns the teardown, so nothing more is done here.
		if (m_bClosing){
			return;
		}
			
		// Locks the UDP port object, then the TCP one, while streams and sockets are closed.
		synchronized(m_udpPort){
			synchronized(m_tcpPort){
				// Close the streams
				try {
					super.m_objOutstream.close();
				} catch (Exception exp2) {
				}
				super.m_objOutstream = null;
				try {
					super.m_objInstream.close();
				} catch (Exception exp2) {
				}
				super.m_objOutstream = null;
				super.m_objInstream = null;
				// Shut down TCP/IP socket
				m_tcpPort.shutdown();
				m_udpPort.shutdown();
			}
		}
		m_lUIBFreeMemory=0;
		// Reconnect mode and the previous power state are set before m_bWaitCommand is released,
		// so the status thread resumes already in reconnect mode.
		m_statusThread.m_bStartReConnectMode = true;
		m_statusThread.m_bPrevPowerOn = false;
		m_statusThread.m_bWaitCommand = false;
	}

}
