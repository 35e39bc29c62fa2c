package jp.co.calvanor.jpos152.comm;

import java.util.Enumeration;
import java.util.Vector;

import jp.co.calvanor.jposcommon.EpsonJposThread;
import jp.co.calvanor.jposcommon.driver.BusyException;
import jp.co.calvanor.jposcommon.driver.GeneralIOException;
import jp.co.calvanor.jposcommon.driver.IoctlFailException;
import jp.co.calvanor.jposcommon.driver.NotConnectedException;
import jp.co.calvanor.jposcommon.driver.NotOpenedException;
import jp.co.calvanor.jposcommon.driver.PrinterDriver;
import jp.co.calvanor.jposcommon.trace.BaseTraceOutput;

/**
 * One instance exists per port name and is shared through instance(). m_objOpenCount counts the
 * users, and g_USBInfo records which usbtm index each instance holds.
 */
public class LinUSBPort implements LinUSBConst {

	// Debug mode
	static final boolean DEBUG = false;

	protected PrinterDriver m_objPort = new PrinterDriver();

	// Port name
	protected String m_strPortName = new String("");
	protected String m_strSerialNumber = new String("");
	protected String m_strPrinterName = new String("");

	// Port No.
	protected int m_iDeviceFileID = -1;
	/**
	 * Set by portConnect(int). m_iNotConnected counts indexes with no device. m_iConnected counts
	 * indexes where a device opened but was rejected. m_iConnectMaxIndex is the highest index
	 * found busy or rejected.
	 */
	protected int m_iNotConnected = 0;
	protected int m_iConnected = 0;
	protected int m_iConnectMaxIndex = -1;

	// Max count of port
	protected static final int USB_PORT_MAX = 16;
	/**
	 * Highest index portConnect() scans, inclusive. instance() sets 15 (indexes 0-15),
	 * portReconnect sets 16, and a failed scan narrows it.
	 */
	protected int m_iPortMax = USB_PORT_MAX - 1;

	// State for all ports.
	protected static LinUSBInfo g_USBInfo = new LinUSBInfo(USB_PORT_MAX);

	/**
	 * Kept parallel to g_vUSBPortObjVector: the same position holds a name and its instance.
	 */
	protected static Vector g_vUSBPortNameVector = new Vector(0); // static

	protected static Vector g_vUSBPortObjVector = new Vector(0); // static

	// No. of doing open.
	protected OpenCount m_objOpenCount = new OpenCount();

	// Set Write End Point.
	protected int m_iWriteEndPoint = 0;

	// Set Read End Point.
	protected int m_iReadEndPoint = 0;

	/**
	 * When false, getStatus(1) reports 0 without issuing an ioctl.
	 */
	protected boolean m_bConnectedDM = false;

	// Thread class for checking status of device.
	protected LinUSBStatusThread m_objStatusThread = null;

	// Thread class for reading data from device.
	protected LinUSBReadThread m_objReadThread = null;

	// Power state of device.(Print Mode state or Reset state)
	protected volatile int[] m_iPowerState = new int[2];

	// Flow control.(Transmission or Suspension)
	protected volatile boolean[] m_bFlow = new boolean[2];

	/**
	 * Last power state reported to listeners. Power events fire only when this flips.
	 */
	protected boolean m_bPrevPowerOn = false;

	// Port number to fire for power event.
	protected int m_iPowerEventIndex = 1;

	// List of USB listener.
	protected Vector m_vCommListener = new Vector(0);

	// Read / Write timeout.
	protected int m_iTimeout = 0;

	protected static final int USBTM_SET_WRITE_ENDPT = 0x701;
	protected static final int USBTM_SET_READ_ENDPT = 0x702;
	protected static final int USBTM_GET_UB_CONFIG = 0x703;
	protected static final int USBTM_GET_TM_STATUS = 0x704;
	protected static final int USBTM_SET_TM_STATUS = 0x705;
	protected static final int USBTM_GET_DM_STATUS = 0x706;
	protected static final int USBTM_SET_DM_STATUS = 0x707;
	protected static final int USBTM_HARD_RESET = 0x713;
	protected static final int USBTM_GET_ID = 0x714;
	protected static final int USBTM_SET_TIMEOUT = 0x715;

	/**
	 * Flow mode "on" is 0, so enabling flow clears the bit and disabling sets it.
	 */
	protected static final int USBTM_FLOW_MODE_OFF = 0x00000002;

	protected static final int USBTM_FLOW_MODE_ON = 0x00000000;

	protected static final int USBTM_FLOW_CONTROL = 0x00000002;
	protected static final int USBTM_DM_CONNECTION = 0x00000001;

	/**
	 * One write() call sends at most 65535 bytes. Callers loop on the returned count.
	 */
	protected static final int USBTM_OUTPUT_MAX = 0xFFFF;

	// Definition of IO control data

	// Device names for which the printer ID check is skipped.
	protected static final String[] ga_strIDRepeatedDeviceName = { "TM-H6000II", "TM-T88III" };

	// Device names that are confirmed by printer ID.
	protected static final String[] ga_strIDCheckDeviceName = { "TM-H5000II", "TM-H6000", "TM-T88II" };

	// Printer ID for check device name.
	protected static final int[] ga_iDeviceID = { 0x0F, 0x24, 0x20 };

	protected LinUSBPort() {
	}

	// Close device port.
	protected void actualPortClose() {

		try {
			// Close errors are ignored so the flags and the g_USBInfo slot are always released.
			m_objPort.close();
		} catch (Exception e) {
		}

		m_bFlow[0] = false;
		m_bFlow[1] = false;

		// -1 means no slot is held, so the slot is released only once.
		if (m_iDeviceFileID != -1) {
			g_USBInfo.setOpened(m_iDeviceFileID, false);
			m_iDeviceFileID = -1;
		}

	}

	// Add USBListener
	public void addUSBListener(LinUSBListener objListener) {
		// Duplicates are skipped so each listener gets each event once.
		if (!m_vCommListener.contains(objListener)) {
			m_vCommListener.addElement(objListener);
		}
		return;
	}

	// Returns DM connection state.
	protected boolean checkConnectedDM() throws NotOpenedException, NotConnectedException, IoctlFailException {

		boolean bResult = false;
		// The cast keeps only the low 16 bits before the bit test.
		if ((((short) checkUIBStatus()) & USBTM_DM_CONNECTION) == 0) {
			bResult = false;
		} else {
			bResult = true;
		}

		return bResult;
	}

	// Get flow control bit of device configuration.
	public boolean checkFlowControl() throws NotOpenedException, NotConnectedException, IoctlFailException {

		boolean bResult = true;
		if ((((short) checkUIBStatus()) & USBTM_FLOW_CONTROL) == 0) {
			bResult = false;
		} else {
			bResult = true;
		}

		return bResult;
	}

	// Get device Configuration.
	protected int checkUIBStatus() throws NotOpenedException, NotConnectedException, IoctlFailException {
		int iStatusData[] = new int[1];
		iStatusData[0] = 0;
		// The one-element array receives the ioctl output.
		ioctrl(USBTM_GET_UB_CONFIG, iStatusData);

		return iStatusData[0];
	}

	// Close communication port.
	protected void closeCommPort() {

		// Stop status check thread.
		((EpsonJposThread) m_objStatusThread).stopThread(5000);

		// Threads are stopped (up to 5000 ms each) before the port closes, so neither polls a
		// closed driver.
		m_objStatusThread = null;

		// Stop read thread.
		((EpsonJposThread) m_objReadThread).stopThread(5000);

		m_objReadThread = null;

		// Close port.
		actualPortClose();
		// With the driver null, portOpen() throws. A fully closed instance is dropped from the
		// registry and never reused.
		m_objPort = null;

	}

	// Get device ID.
	protected int getDeviceID() {

		// Returns -1 if stale input can't be drained, the request isn't fully sent, or the reply
		// isn't exactly one byte.
		int iDeviceID = -1;

		byte btRead[] = null;

		// Read data until all of data read from port is ended.
		try {
			// Stale input is drained first so the reply isn't mixed with earlier bytes.
			btRead = read(1024, 0);
		} catch (Exception e) {
			return iDeviceID;
		}

		int iWriteLength = 0;
		int iCnt = 0;
		// Getting device ID.
		btRead = new byte[] { 0x1D, 0x49, 0x31 };
		iWriteLength = 0;
		// Retries for up to 500 ms and resumes from iWriteLength after partial writes. Errors just
		// retry.
		for (long lLimitTime = System.currentTimeMillis() + 500; iWriteLength < 3 && System.currentTimeMillis() < lLimitTime;) {
			try {
				iWriteLength += write(btRead, iWriteLength, 0);
			} catch (Exception e) {
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		if (iWriteLength < 3) {
			return iDeviceID;
		}

		btRead = new byte[0];
		int iOffset = 0;
		// Waits up to 1000 ms for the first non-empty read; only that read is used.
		for (long lLimitTime = System.currentTimeMillis() + 1000; iOffset <= 0
				&& System.currentTimeMillis() < lLimitTime;) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			try {
				btRead = read(16, 0);
				iOffset = btRead.length;
			} catch (Exception e) {
				return iDeviceID;
			}
		}
		// Insert device ID to return value.
		if (btRead != null && btRead.length == 1) {
			// Bytes are signed, so reply values above 0x7F become negative.
			iDeviceID = btRead[0];
		}

		return iDeviceID;

	}

	// Get device.
	protected String getDeviceName() {

		// Returns "" on failure. On timeout it returns whatever name bytes arrived.
		String strDeviceName = "";

		byte btRead[] = null;

		try {
			// Read data until all of data read from port is ended.
			btRead = read(1024, 0);
		} catch (Exception e) {
			return strDeviceName;
		}

		int iWriteLength = 0;
		// Getting device name.
		btRead = new byte[] { 0x1D, 0x49, 0x43 };
		iWriteLength = 0;
		for (long lLimitTime = System.currentTimeMillis() + 500; iWriteLength < 3 && System.currentTimeMillis() < lLimitTime;) {
			try {
				iWriteLength += write(btRead, iWriteLength, 0);
			} catch (Exception e) {
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		if (iWriteLength < 3) {
			return strDeviceName;
		}

		btRead = null;
		int iOffset = 0;
		boolean bNameStart = false;
		boolean bNameEnd = false;
		// Collects bytes after '_' until a 0x00 byte or 1000 ms. Example: '_','A','B',0x00 gives
		// "AB". Bytes before the '_' are skipped.
		for (long lLimitTime = System.currentTimeMillis() + 1000; bNameEnd == false
				&& System.currentTimeMillis() < lLimitTime;) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			try {
				btRead = read(1024, 0);
				iOffset = 0;
			} catch (Exception e) {
				return strDeviceName;
			}

			if (btRead.length <= 0) {
				continue;
			}

			// Insert device name following '_' to return value.
			for (; iOffset < btRead.length; iOffset++) {
				switch (btRead[iOffset]) {
				case '_':
					// Set the flag for start.
					bNameStart = true;
					break;
				case (byte) 0x00:
					bNameEnd = true;
					break;
				default:
					if (bNameStart == true) {
						strDeviceName += String.valueOf((char) btRead[iOffset]);
					}
					break;
				}
			}
		}

		return strDeviceName;
	}

	// Get flow control state for device.
	public boolean getFlowControl(int iPortIndex) throws NotOpenedException, NotConnectedException, IoctlFailException {

		boolean bResult;

		if ((((short) getStatusData(iPortIndex)) & USBTM_FLOW_CONTROL) == 0) {
			bResult = true;
		} else {
			bResult = false;
		}

		return bResult;
	}

	// Get serial number.
	protected String getSerialNumber() {

		// Returns "" when the ioctl fails. Otherwise ioctrl writes the ID into strID[0].
		String[] strID = new String[1];
		strID[0] = new String("");
		try {
			this.ioctrl(USBTM_GET_ID, strID);
		} catch (Exception e) {
		}

		return strID[0];
	}

	// Get device status.
	// Returns 0 if the status is not available, 1 if the status bit is set, otherwise 2.
	public int getStatus(int iPortIndex) {
		int iStatus = 0;

		// Any exception below yields 0, which the status thread treats as power off.
		if (iPortIndex == 1 && m_bConnectedDM == false) {
			return iStatus;
		}

		int iStatusData;
		try {
			iStatusData = getStatusData(iPortIndex);

			if ((((short) iStatusData) & USBTM_DM_CONNECTION) == 0) {
				iStatus = 2;
			} else {
				iStatus = 1;
			}

		} catch (Exception e) {
		}

		return iStatus;
	}

	protected int getStatusData(int iPortIndex) throws NotOpenedException, NotConnectedException, IoctlFailException {
		// Notice:Dependent
		long lCommand = -1;
		// Index 0 selects TM status; any other index selects DM status.
		if (iPortIndex == 0) {
			lCommand = USBTM_GET_TM_STATUS;
		} else {
			lCommand = USBTM_GET_DM_STATUS;
		}

		int iStatusData[] = new int[1];
		iStatusData[0] = 0;
		ioctrl((int) lCommand, iStatusData);

		return iStatusData[0];
	}

	// Create own class, or return the one already created for the port name.
	// Parameters are the port name and the read / write timeout.
	public static synchronized LinUSBPort instance(String objPortName, int iTimeout) throws Exception {

		LinUSBPort Impl = null;
		// Lookup is by exact name. A repeat call returns the existing instance and ignores
		// iTimeout.
		int iNo = g_vUSBPortNameVector.indexOf(objPortName);
		if (iNo == -1) {
			// Call LinUSBPort constructor.
			// (not public because we need test whether device is connected or
			// not).
			Impl = new LinUSBPort();
			Impl.setPortName(objPortName);
			Impl.m_iTimeout = iTimeout;
			Impl.m_iPortMax = 15;

			// Opened before registration, so a failed open leaves nothing registered and no count
			// taken.
			Impl.portOpen();

			// Register name definition.
			g_vUSBPortNameVector.addElement(objPortName);
			g_vUSBPortObjVector.addElement(Impl);

		} else {
			Impl = (LinUSBPort) g_vUSBPortObjVector.elementAt(iNo);
		}

		// Number of doing open.
		Impl.m_objOpenCount.increment();

		return Impl;
	}

	// Write control data to device.
	public synchronized void ioctrl(int lProc, Object ioData) throws NotOpenedException, NotConnectedException,
			IoctlFailException {

		// Synchronized on this, like read() and write(), so ioctls never interleave with I/O.
		m_objPort.ioCtl(lProc, ioData);
	}

	// Fire read data event.
	public void notifyReadData(byte[] btRetBuf) {

		// Listeners run on the caller's thread, normally the read thread.
		if (m_vCommListener.isEmpty() == false) {
			for (Enumeration e = m_vCommListener.elements(); e.hasMoreElements();) {
				((LinUSBListener) e.nextElement()).notifyReadData(btRetBuf);
			}
		}

		return;
	}

	// Close port.
	public void portClose() {

		synchronized (m_objOpenCount) {
			// Only the last close releases the port. Calls at count 0 do nothing.
			if (m_objOpenCount.getValue() != 0) {
				m_objOpenCount.decrement();

				if (m_objOpenCount.getValue() == 0) {
					closeCommPort();

					synchronized (g_vUSBPortNameVector) {
						synchronized (g_vUSBPortObjVector) {
							// Delete name and object.
							g_vUSBPortNameVector.removeElement(m_strPortName);
							g_vUSBPortObjVector.removeElement(this);
						}
					}
				}
			}
		}

		return;
	}

	// Connect port.
	public void portConnect() throws Exception {

		int i = -1;

		// The index remembered for this serial number or printer name is tried first.
		if (m_strSerialNumber.equals("") == false) {
			i = g_USBInfo.indexOfSerialNumber(m_strSerialNumber);
		} else if (m_strPrinterName.equals("") == false) {
			i = g_USBInfo.indexOfPrinterName(m_strPrinterName);
		}

		if (i != -1) {
			try {
				portConnect(i);
				return;
			} catch (Exception e) {
			}
		}

		m_iConnected = 0;
		m_iNotConnected = 0;
		m_iConnectMaxIndex = -1;

		// The first index that opens wins. Indexes held by another instance throw BusyException.
		for (i = 0; i <= m_iPortMax; i++) {
			try {
				portConnect(i);
				break;
			} catch (Exception e) {
			}
		}

		if (m_iDeviceFileID == -1) {
			// Later scans stop one above the highest busy or rejected index. With none found, only
			// index 0 is tried.
			m_iPortMax = m_iConnectMaxIndex + 1;
			throw new Exception("Port not found.");
		}

		return;
	}

	protected void portConnect(int iIndex) throws NotConnectedException, Exception {

		// The slot is claimed under the lock before opening, so two instances never open the same
		// index.
		synchronized (g_USBInfo) {
			if (g_USBInfo.getOpened(iIndex)) {
				m_iConnectMaxIndex = iIndex;
				throw new BusyException("Another Device Service uses this port.");
			} else {
				g_USBInfo.setOpened(iIndex, true);
			}
		}

		try {
			usbPortOpen(iIndex);
			m_iDeviceFileID = iIndex;
		} catch (NotConnectedException e) {
			// No device at this index: its cached identity is cleared so lookups skip it.
			m_iNotConnected++;
			g_USBInfo.setSerialNumber(iIndex, "");
			g_USBInfo.setPrinterName(iIndex, "");
			g_USBInfo.setOpened(iIndex, false);
			throw e;
		} catch (Exception e) {
			// The device exists but was rejected. Its cached identity stays for later lookups.
			m_iConnected++;
			m_iConnectMaxIndex = iIndex;
			g_USBInfo.setOpened(iIndex, false);
			throw e;
		}
	}

	// Open port.
	public void portOpen() throws Exception {

		if (m_objPort == null) {
			throw new Exception("Driver is null.");
		}

		if (m_strSerialNumber.equals("") && m_strPrinterName.equals("")) {
			throw new Exception("Port name is null.");
		}

		// Synchronize port connection.
		synchronized (g_USBInfo) {
			portConnect();
		}

		m_iWriteEndPoint = 0;
		m_iReadEndPoint = 0;

		// These ioctls need the device opened by portConnect().
		m_bConnectedDM = checkConnectedDM();

		setTimeout(m_iTimeout);

		// Getting flag for flow control.
		m_bFlow[0] = getFlowControl(0);
		m_bFlow[1] = getFlowControl(1);

		// Thread start.
		if (m_objReadThread == null) {
			m_objReadThread = new LinUSBReadThread(this);
			// initRead() drains stale input before the thread starts delivering data.
			m_objReadThread.initRead();
			m_objReadThread.setDaemon(true);
			m_objReadThread.start();
		}
		if (m_objStatusThread == null) {
			m_objStatusThread = new LinUSBStatusThread(this);
			m_objStatusThread.setDaemon(true);
			m_objStatusThread.start();
		}

		return;
	}

	public synchronized byte[] read(int iSize, int iEndPoint) throws NotOpenedException, NotConnectedException,
			GeneralIOException, IoctlFailException {

		byte[] btResult;

		// A size of 0 or less returns an empty array without touching the driver.
		if (iSize > 0) {
			// Set endpoint.
			setReadEndPoint(iEndPoint);

			btResult = m_objPort.read(iSize);
		} else {
			btResult = new byte[0];
		}

		return btResult;
	}

	// Enable power state.
	public void readThreadEnable(boolean bEnable) {

		if (m_objReadThread == null) {
			return;
		}

		m_objReadThread.setPowerOn(bEnable);

		return;

	}

	// Remove own class from list.
	public void removeUSBListener(LinUSBListener objListener) {
		if (m_vCommListener.contains(objListener)) {
			m_vCommListener.removeElement(objListener);
			m_vCommListener.trimToSize();
		}
	}

	// Set flow control state for device.
	public synchronized void setFlowControl(int iPortIndex, boolean bEnable) throws NotOpenedException,
			NotConnectedException, IoctlFailException, Exception {

		// No ioctl when the cached state already matches. actualPortClose() resets the cache to
		// false.
		if (m_bFlow[iPortIndex] == bEnable) {
			return;
		}

		// Notice:Dependent
		int iCommand = 0;
		if (iPortIndex == 0) {
			iCommand = USBTM_SET_TM_STATUS;
		} else {
			iCommand = USBTM_SET_DM_STATUS;
		}

		int iControl[] = new int[1];
		iControl[0] = 0;
		if (bEnable) {
			iControl[0] = USBTM_FLOW_MODE_ON;
		} else {
			iControl[0] = USBTM_FLOW_MODE_OFF;
		}

		ioctrl(iCommand, iControl);
		m_bFlow[iPortIndex] = bEnable;

		return;
	}

	// Set port name.
	protected void setPortName(String strPortName) {

		m_strPortName = strPortName;
		// Names starting with "TM-" match by printer name; anything else matches by serial number.
		if (strPortName.startsWith("TM-")) {
			m_strSerialNumber = new String("");
			m_strPrinterName = strPortName;
		} else {
			m_strSerialNumber = strPortName;
			m_strPrinterName = new String("");
		}

		return;
	}

	// Set read endpoint.
	protected synchronized void setReadEndPoint(int iEndPoint) throws NotOpenedException, NotConnectedException,
			IoctlFailException {

		// Do nothing if same endpoint is set already.
		if (m_iReadEndPoint == iEndPoint) {
			return;
		}

		// Write control data of set read endpoint.
		ioctrl(USBTM_SET_READ_ENDPT, new Integer(iEndPoint));
		m_iReadEndPoint = iEndPoint;

		return;

	}

	// Set timeout.
	public void setTimeout(int timeout) throws NotOpenedException, NotConnectedException, IoctlFailException {
		ioctrl(USBTM_SET_TIMEOUT, new Integer(timeout));
	}

	// Set write endpoint.
	protected synchronized void setWriteEndPoint(int iEndPoint) throws NotOpenedException, NotConnectedException,
			IoctlFailException {

		// Do nothing if same endpoint is set already.
		if (m_iWriteEndPoint == iEndPoint) {
			return;
		}

		// Write control data of write endpoint.
		ioctrl(USBTM_SET_WRITE_ENDPT, new Integer(iEndPoint));
		m_iWriteEndPoint = iEndPoint;

		return;

	}

	// Fire line state event.
	public void updateLineState(boolean bOnline, int iIndex) {

		if (m_vCommListener.isEmpty() == false) {
			for (Enumeration e = m_vCommListener.elements(); e.hasMoreElements();) {
				( (LinUSBListener) e.nextElement() ).notifyLineState(bOnline, iIndex);
			}
		}
		return;
	}

	// Fire power event.
	public void updatePowerState(boolean bPower) {

		if (m_vCommListener.isEmpty() == false) {
			for (Enumeration e = m_vCommListener.elements(); e.hasMoreElements();) {
				( (LinUSBListener) e.nextElement() ).notifyPowerState(bPower);
			}
		}
		return;

	}

	// Open port by native.
	protected void usbPortOpen(int iPortDeviceNo) throws BusyException, IoctlFailException, NotConnectedException,
			NotOpenedException, Exception {

		// Example: index 3 opens "/dev/usb/usbtm3".
		StringBuffer strbData = new StringBuffer("/dev/usb/usbtm");
		strbData.append(iPortDeviceNo);
		String strPortName = strbData.toString();

		try {
			// Open.
			m_objPort.open(strPortName);

			// Check flow control state.
			m_bFlow[0] = getFlowControl(0);
			// The cache was just read from the device, so this sends an ioctl only if flow is off.
			setFlowControl(0, true);

			// Set timeout parameter.
			setTimeout(m_iTimeout);

			// Read data until read data is ended.
			byte[] btRead;
			try {
				// Drains until an empty read or an error.
				while ((btRead = read(1024, 0)).length > 0) {
				}
			} catch (Exception e) {
			}

			// "usb" accepts any device and adopts its serial number.
			if (m_strSerialNumber.equals("usb")) {
				m_strSerialNumber = getSerialNumber();
				g_USBInfo.setSerialNumber(iPortDeviceNo, m_strSerialNumber);
			} else if (m_strSerialNumber.equals("") == false) {

				String strSerial = getSerialNumber();
				g_USBInfo.setSerialNumber(iPortDeviceNo, strSerial);

				// Notice:Dependent
				if (m_strSerialNumber.startsWith(strSerial) == false) {
					throw new Exception("Serial number not equals.");
				}

				m_strSerialNumber = strSerial;

			} else if (m_strPrinterName.equals("") == false) {

				String strName = getDeviceName();

				String psn = "Printer Name(" + strPortName + ")";

				BaseTraceOutput.write(psn + " : " + strName);

				// Some models report a different name, so they are confirmed by printer ID
				// instead.
				if (m_strPrinterName.equals(strName) == false) {

					boolean bCheckName = false;
					boolean bRepeatedName = false;
					int iCheckID = 0;

					for (int iChk = 0; iChk < ga_strIDCheckDeviceName.length; iChk++) {
						if (m_strPrinterName.equals(ga_strIDCheckDeviceName[iChk])) {
							bCheckName = true;
							iCheckID = iChk;
						}
					}

					for (int iChk = 0; iChk < ga_strIDRepeatedDeviceName.length; iChk++) {
						if (strName.equals(ga_strIDRepeatedDeviceName[iChk])) {
							bRepeatedName = true;
						}
					}

					// Case of the name defined,
					if (bCheckName && !bRepeatedName) {

						String psi = "Printer ID  (" + strPortName + ")";
						int iDeviceID = getDeviceID();

						BaseTraceOutput.write(psi + " : " + iDeviceID);

						if (iDeviceID == ga_iDeviceID[iCheckID]) {
							strName = new String(ga_strIDCheckDeviceName[iCheckID]);
						}

					}
				}

				// The reported name is cached even on mismatch, so later name lookups can skip
				// this index.
				g_USBInfo.setPrinterName(iPortDeviceNo, strName);
				if (m_strPrinterName.equals(strName) == false) {
					throw new Exception("Printer name not equals.");
				}

				m_strSerialNumber = getSerialNumber();
				g_USBInfo.setSerialNumber(iPortDeviceNo, m_strSerialNumber);

			}

		} catch (Exception e) {
			// Any failure releases the handle and the slot, then rethrows so portConnect(int) can
			// count it.
			actualPortClose();
			throw e;
		}

	}

	// Write data to port.
	public synchronized int write(byte[] btData, int iOffset, int iEndPoint) throws NotOpenedException,
			NotConnectedException, GeneralIOException, IoctlFailException {

		int iWriteNum = 0;

		if (btData != null && (btData.length - iOffset) > 0) {

			int iTmpSize = btData.length - iOffset;
			// Example: 70000 bytes from offset 0 sends 65535. The caller then calls again with
			// offset 65535.
			iTmpSize = (iTmpSize < USBTM_OUTPUT_MAX ? iTmpSize : USBTM_OUTPUT_MAX);
			byte[] btTmpData = null;

			// The caller's array is passed as is only when the whole of it is sent.
			if (iOffset == 0 && iTmpSize == (btData.length - iOffset)) {
				btTmpData = btData;
			} else {
				btTmpData = new byte[iTmpSize];
				System.arraycopy(btData, iOffset, btTmpData, 0, iTmpSize);
			}

			// Set write endpoint.
			setWriteEndPoint(iEndPoint);

			iWriteNum = m_objPort.write(btTmpData);

		}

		// The driver's count may be less than requested.
		return (int) iWriteNum;
	}

}
