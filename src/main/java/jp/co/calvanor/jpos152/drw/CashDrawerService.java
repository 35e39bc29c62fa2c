/*
 * Implements a JavaPOS cash drawer service that pulses the drawer through a shared printer
 * communication port and tracks the drawer's open state from the printer's automatic status bytes.
 * open reads the registry entry (readJSD) to build the pulse command and the capability flags, and
 * claim/release coordinate exclusive use through a static per-port-type table. setDeviceEnabled
 * opens the port, wires the status and power listeners, and blocks until the first status byte
 * arrives. After that, dataUpdate, powerStatusAvailable, lineStatusAvailable and
 * outputEmptyAvailable update shared fields that openDrawerProc, waitForDrawerClose and
 * getDrawerOpened poll from the caller's thread.
 */
package jp.co.calvanor.jpos152.drw;

import java.awt.Frame;
import java.awt.Toolkit;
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
import jp.co.calvanor.jpos152.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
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
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.CashDrawerService15;
import jpos.services.EventCallbacks;

/**
 * Acts as the JavaPOS service object and also as the listener for every port, input and
 * printer-info event it registers in setDeviceEnabled, so the same instance holds both the API
 * state and the asynchronously updated device state.
 */
public class CashDrawerService extends CommonService
        implements CashDrawerService15,
        JposConst,
        CashDrawerConst,
        EpsonExtendedConst,
        PrinterInputListener,
        OutputEmptyListener,
        OutputErrorListener,
        LineStatusListener,
        InitDataListener,
        PowerStatusListener {

    /**
     * Pulse OFF time as read from the PulseOFFTime key; it is only used by the non-real-time
     * command, where it is halved and capped at 255.
     */
    protected int m_iOffTime = 400;
    /**
     * Pulse ON time as read from the PulseONTime key; readJSD converts it into the command's
     * parameter byte or bytes.
     */
    protected int m_iOnTime = 100;
    /**
     * Drawer pulse command bytes built once in readJSD and written unchanged by every
     * openDrawerProc call.
     */
    protected ByteArray m_openDrawerCommand = null;
    /**
     * True until the first status byte after enabling has been handled; setDeviceEnabled polls it,
     * and dataUpdate uses it to suppress the first drawer event.
     */
    protected boolean m_bFirstASB = true;
    protected InputControl m_InputControl = null;
    protected IComm m_BaseCommPort = null;
    protected String m_strPortName = null;
    protected String m_strLogicalName = null;
    protected boolean m_bCapStatus = false;
    protected String m_strPrinterName = null;
    protected boolean m_bDrawerOpened = false;
    protected int m_iPinNumber = 0;
    /**
     * One claim list per port type, shared by every service instance in the JVM, so m_iPortType
     * must be 0 to 3 to index it; each entry is a PortInfo keyed by logical device name.
     */
    protected static Vector[] g_Claimed = {new Vector(0), new Vector(0), new Vector(0), new Vector(0)};

    protected String m_NoASBDevices = "";
    protected String m_10PulseDevices = "";
    /**
     * When true, the drawer sensor bit being set means the drawer is open; when false it means
     * closed (see dataUpdate).
     */
    protected boolean m_bClosedStatusPhase = false;
    /**
     * True when readJSD chose the real-time pulse command; openDrawerProc then skips the printer
     * error check before writing.
     */
    protected boolean m_bUseRealTime = false;
    /**
     * Set only when the Uses key is empty; it changes the sensor bit mask in dataUpdate and makes
     * openDrawerProc skip the pulse while the drawer is already open.
     */
    protected boolean m_bCapStatusMultiDrawerDetect = false;
    protected PrinterCondition m_objPState = new BasePrinterCondition();
    protected GetPrinterResponse m_objPtrInfo = null;
    /**
     * Highest initialization index requested from the printer info object; compared with
     * m_iLastInitIndex to know when status data may be trusted again.
     */
    protected int m_iInitIndex = 0;
    /**
     * Last initialization index reported finished through initializeFinished.
     */
    protected int m_iLastInitIndex = 0;
    /**
     * Set by outputEmptyAvailable when the pulse write (output id 2) has drained; openDrawerProc
     * clears it before writing and polls it afterwards.
     */
    protected boolean m_bOutputComplete = false;
    /**
     * Tracks whether the last power event reported power on; setDeviceEnabled sets it true and
     * consults it when choosing the advanced power state.
     */
    protected boolean m_bPowerFlag = false;

    public CashDrawerService() {
        m_strDeviceServiceDescription = new String("ACME CashDrawer JavaPOS Service Driver, Copyright(c) ACME INC. 1999-2002");
        m_iDeviceServiceVersion = 1005112;
    }

    /**
     * Health-check action; it runs the same checked drawer-open path as openDrawer, so it needs
     * the device opened, enabled and not claimed elsewhere.
     */
    protected void actionCheckHealth() throws JposException {
        openDrawerProc();
    }

    /**
     * Fails only when this instance has not claimed the device and another instance holds the
     * shared claim entry for the same logical name; with no entry yet, access is allowed.
     */
    protected void checkExclusiveAccess() throws JposException {
        int iIndex = getPortNameIndex();
        if ((m_bClaimed == false) && (iIndex != -1)) {
            if (((PortInfo) g_Claimed[m_iPortType].elementAt(iIndex)).getClaimed() == true) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_CLAIMED, "CashDrawer device claimed by some other application");
            }
        }
    }

    /**
     * Only the interactive level is supported: internal and external levels both fail with
     * JPOS_E_ILLEGAL, and any other value fails with a different extended code. The interactive
     * level shows a dialog wired to this service, records the outcome in m_strCheckHealthText, and
     * rethrows whatever exception the dialog captured without wrapping it.
     */
    public synchronized void checkHealth(int level) throws JposException {
        checkOpenEnable();
        checkExclusiveAccess();
        switch (level) {
            case JPOS_CH_INTERNAL: // Silent
            case JPOS_CH_EXTERNAL: // Silent
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1006);
            case JPOS_CH_INTERACTIVE:
                Frame frame = new Frame("");
                HealthDialog dialog
                        = new HealthDialog(this, frame, "POS CashDrawerService: CheckHealth", "Open Drawer");

                dialog.setString("Click on [Open Drawer] Button");
                dialog.setLocation(40, 40);
                dialog.show();
                Throwable e = dialog.getJposException();
                frame = null;
                if (e != null) {
                    m_strCheckHealthText = new StringBuffer("Interactive HCheck: Error - ").append(e.getMessage()).toString();
                    // throwUnchecked rethrows the original throwable, including a JposException,
                    // so the caller sees the dialog's own error instead of a wrapped one.
                    throw throwUnchecked(e);
                } else {
                    m_strCheckHealthText = new StringBuffer("Interactive HCheck: ").append(dialog.getString()).toString();
                }
                return;
            default:
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }
    }

    /**
     * Polls the static claim table every 10 ms until the shared entry for this logical name is
     * free, creating the entry on first use. iTimeout of -1 (JPOS_FOREVER) waits indefinitely; for
     * example iTimeout 0 makes one attempt and then throws JPOS_E_TIMEOUT if another instance
     * holds the claim. A repeated claim by the owner returns at once.
     */
    public synchronized void claim(int iTimeout) throws JposException {

        PortInfo objPortInfo = null;
        long lStartTime = 0;
        int iIndex = -1;

        checkOpened();

        // Values below -1 are rejected; -1 itself means wait forever.
        if (iTimeout < -1) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }

        if (m_bClaimed == true) {
            return;
        }
        lStartTime = System.currentTimeMillis();
        while (true) {
            iIndex = getPortNameIndex();
            if (iIndex == -1) {
                // Adds a new unclaimed entry and looks the index up again so the following check
                // uses the entry just stored.
                objPortInfo = new PortInfo(this.m_strLogicalName);
                g_Claimed[m_iPortType].addElement(objPortInfo);
                iIndex = getPortNameIndex();
            }
            if (((PortInfo) g_Claimed[m_iPortType].elementAt(iIndex)).getClaimed() == false) {
                ((PortInfo) g_Claimed[m_iPortType].elementAt(iIndex)).setClaimed(true);
                m_bClaimed = true;
                break;
            } else {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }
            }

            // The timeout is checked after each failed attempt and sleep, so a claim that succeeds
            // on the last poll still wins.
            if (((System.currentTimeMillis() - lStartTime) >= iTimeout) && (iTimeout != JPOS_FOREVER)) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_TIMEOUT);
            }

        }

    }

    /**
     * Tears down in a fixed order: release the shared claim, disable the device (which closes the
     * port and detaches listeners), clear queued events, then let the base class close before the
     * local references are dropped.
     */
    public synchronized void close() throws JposException {
        checkOpened();
        if (m_bClaimed == true) {
            release();
        }
        if (m_bDeviceEnabled == true) {
            setDeviceEnabled(false);
        }
        m_JposEventQueue.clearAll();
        super.close();

        m_bOpened = false;
        m_iState = 101;

        m_openDrawerCommand = null;
        m_InputControl = null;
        m_BaseCommPort = null;

        m_objPState = null;
        m_objPtrInfo = null;

    }

    /**
     * Receives decoded printer input events: kind 1 carries the status word, kind 4 an ink status,
     * and kind 7 a power data block. Kind 7 can trigger a new printer initialization run; kind 1
     * with a nonzero value also drives the drawer sensor logic below, which updates
     * m_bDrawerOpened and queues drawer status events.
     */
    public void dataUpdate(PrinterInputEvent objEvent) {
        if (objEvent.getKind() == 1) {
            m_objPState.setASB(objEvent.getNewValue());
        } else if (objEvent.getKind() == 4) {
            m_objPState.setASBInk(objEvent.getNewValue());
        } else if (objEvent.getKind() == 7) {
            byte[] POWdata = objEvent.getData();
            boolean bAutoInit = false;

            m_objPState.setPower(POWdata);
            // Only power blocks whose first byte matches this marker go on to the
            // auto-initialization check; others are stored and ignored.
            if (POWdata[0] != (byte) 0x3B) {
                return;
            }

            if (m_objPtrInfo == null) {
                return;
            }

            if (m_bDeviceEnabled == false) {
                return;
            }

            // Which second byte requests auto-initialization depends on whether a printer model
            // (Uses key) was configured.
            if (m_strPrinterName.equals("")) {
                if (POWdata[1] == 0x30) {
                    bAutoInit = true;
                }
            } else {
                if (POWdata[1] == 0x31) {
                    bAutoInit = true;
                }
            }

            if (bAutoInit == true) {
                // Starts a new init run only for an index newer than the last finished one; for an
                // already finished index the stored power data is cleared so status checks resume.
                if (m_iLastInitIndex < objEvent.getNewValue()) {
                    try {
                        m_iInitIndex = objEvent.getNewValue();
                        m_objPtrInfo.startInitData(m_iInitIndex);
                    } catch (JposException e) {
                    }
                } else {
                    m_objPState.setPower(null);
                }
            }
        }

        if ((objEvent.getKind() == 1) && (objEvent.getNewValue() != 0)) {   // If I/F Status Byte Read

            int iNewValue = objEvent.getNewValue();
            int iChangeValue = objEvent.getChangeValue();
            int iStatus = 0;
            boolean bFirst = m_bFirstASB;
            int iMask = 0;

            // On the first status word after enabling, every bit is treated as changed so the
            // drawer state is always recorded, but bFirst stops an event from being queued because
            // setDeviceEnabled posts the initial drawer status itself.
            if ((m_bFirstASB)) {
                iChangeValue = ~0;
                m_bFirstASB = false;
            }

            // Drawer Sensor Status

            if ((m_bCapStatusMultiDrawerDetect == true) && (m_iPinNumber == 1)) {
                iMask = 0x40;
            } else {
                iMask = 0x04000000;
            }

            // Only a change in the selected bit produces a new state. Example with
            // m_bClosedStatusPhase false: bit set means closed, bit clear means open; with it true
            // the meanings swap.
            if ((iChangeValue & iMask) == iMask) {
                if ((iNewValue & iMask) == iMask) {
                    if (m_bClosedStatusPhase == true) {
                        iStatus = CASH_SUE_DRAWEROPEN;
                        m_bDrawerOpened = true;
                    } else {
                        iStatus = CASH_SUE_DRAWERCLOSED;
                        m_bDrawerOpened = false;
                    }
                } else {
                    if (m_bClosedStatusPhase == true) {
                        iStatus = CASH_SUE_DRAWERCLOSED;
                        m_bDrawerOpened = false;
                    } else {
                        iStatus = CASH_SUE_DRAWEROPEN;
                        m_bDrawerOpened = true;
                    }
                }
                if (bFirst == false) {
                    addEventObject(new StatusUpdateEvent(m_EventSource, iStatus));
                }
            }

        }
    }

    /**
     * No direct I/O commands are supported; any call on an opened device fails with
     * JPOS_E_ILLEGAL.
     */
    public void directIO(int command, int[] data, Object object)
            throws JposException {
        checkOpened();
        throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1006);
    }

    public void duringRealtimeStatus(boolean bEnable) {
    }

    //  Property CapStatus
    public boolean getCapStatus() throws JposException {
        checkOpened();

        // m_strPrinterName is null only before readJSD has run, so this detects a missing
        // configuration read.
        if (m_strPrinterName == null) {   // JSD not read
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "could not read JSD");
        } else {
            return m_bCapStatus;
        }
    }

    public boolean getCapStatusMultiDrawerDetect() throws JposException {
        checkOpened();

        return m_bCapStatusMultiDrawerDetect;
    }

    /**
     * Requires the device opened and enabled; the value is whatever dataUpdate last derived from
     * the status word, and stays false when status is not supported.
     */
    public boolean getDrawerOpened() throws JposException {
        checkOpenEnable();

        return this.m_bDrawerOpened;
    }

    /**
     * Linear search of the claim list for this port type by logical device name; returns -1 when
     * absent or when a null is met during the search.
     */
    protected int getPortNameIndex() {
        try {
            for (int i = 0; i < g_Claimed[m_iPortType].size(); i++) {
                if (((PortInfo) g_Claimed[m_iPortType].elementAt(i)).getPortName().equals(this.m_strLogicalName)) {
                    return i;
                }
            }
            return -1;
        } catch (NullPointerException e) {
        }
        return -1;
    }

    /**
     * Records the printer info object's finished init index; once it reaches the requested
     * m_iInitIndex, the stored power data is cleared so status-based error checks no longer report
     * a pending initialization.
     */
    public void initializeFinished(int iLastInitIndex) {
        m_iLastInitIndex = iLastInitIndex;
        if (m_iInitIndex <= m_iLastInitIndex) {
            // ASB Data Enable
            m_objPState.setPower(null);
        }
    }

    /**
     * Resets per-open state to its defaults before readJSD overrides them from the registry entry.
     */
    protected void initializeVariables() {
        m_bCapStatus = true;
        m_bDrawerOpened = false;
        m_strPrinterName = null;
        m_iPortType = 0;
        m_iOnTime = 100;
        m_iOffTime = 400;
        m_strCheckHealthText = "";
        m_bClaimed = false;
        m_bDeviceEnabled = false;
        m_bFreezeEvents = false;
        m_iState = JPOS_S_IDLE;
        m_strPhysicalDeviceDescription = new String("CashDrawer");
        m_strPhysicalDeviceName = new String("");

        return;
    }

    /**
     * Maps a line status change to a power state: line up gives ONLINE, line down gives OFFLINE
     * under advanced reporting and OFF_OFFLINE otherwise. An event is queued only when the state
     * actually changes, so repeated identical line events stay silent.
     */
    public void lineStatusAvailable(LineStatusEvent objEvent) {
        boolean bFire = false;
        boolean bHTFStatus = false;
        int iRet = JPOS_PS_ONLINE;

        bHTFStatus = objEvent.getValue();
        if (bHTFStatus == true) {
            if (m_iPowerState != JPOS_PS_ONLINE) {
                bFire = true;
            }
            m_iPowerState = JPOS_PS_ONLINE;
            iRet = JPOS_PS_ONLINE;
        } else {
            if (m_iCapPowerReporting == JPOS_PR_ADVANCED) {
                if (m_iPowerState != JPOS_PS_OFFLINE) {
                    bFire = true;
                }
                m_iPowerState = JPOS_PS_OFFLINE;
                iRet = JPOS_PS_OFFLINE;
            } else {
                if (m_iPowerState != JPOS_PS_OFF_OFFLINE) {
                    bFire = true;
                }
                m_iPowerState = JPOS_PS_OFF_OFFLINE;
                iRet = JPOS_PS_OFF_OFFLINE;
            }
        }
        if (bFire == true) {
            addEventObject(new StatusUpdateEvent(this.m_EventSource, iRet));
        }

    }

    /**
     * Reading the registry entry must come before the port-type switch, because readJSD sets
     * m_iPortType.
     */
    public synchronized void open(String logicalName, EventCallbacks callbacks) throws JposException {
        if (m_bOpened == true) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1003);
        }

        initializeVariables();
        m_bCheckedClaimed = false;

        readJSD(logicalName);

        // Port types 2 and 3 support advanced power reporting, type 0 standard, and any other type
        // none; setDeviceEnabled and lineStatusAvailable branch on this value.
        switch (m_iPortType) { // Power ON/OFF Reporting

            case 2:
            case 3:
                m_iCapPowerReporting = JPOS_PR_ADVANCED;
                break;
            case 0:
                m_iCapPowerReporting = JPOS_PR_STANDARD;
                break;
            default:
                m_iCapPowerReporting = JPOS_PR_NONE;
                break;
        }

        // The event thread is started before the opened flag is set, so events queued later always
        // have a running dispatcher.
        startJposEventThread(callbacks);
        m_bOpened = true;

    }

    /**
     * Public entry point; synchronized so concurrent API calls cannot interleave pulses.
     */
    public synchronized void openDrawer() throws JposException {
        openDrawerProc();
    }

    /**
     * Sends one drawer pulse and blocks until the port reports the write drained or 40 seconds
     * pass. The write uses output id 2, the same id outputEmptyAvailable checks to set
     * m_bOutputComplete.
     */
    public void openDrawerProc() throws JposException {
        int iErrorCode = 0;
        int[] apiErrorCode = new int[1];
        String[] ResultString = new String[1];

        checkOpenEnable();
        checkExclusiveAccess();


        // With status support and the ON/OFF pulse command, the printer's stored status is checked
        // first; an extended error is reported to the caller as JPOS_E_OFFLINE.
        if ((m_bCapStatus == true) && (m_bUseRealTime == false)) {
            iErrorCode = m_objPState.checkError(-1, apiErrorCode, ResultString);
            if (iErrorCode != 0) {
                if (iErrorCode == JPOS_E_EXTENDED) {
                    iErrorCode = JPOS_E_OFFLINE;
                }
                throw JposExceptionEx.getObject(iErrorCode, apiErrorCode[0], ResultString[0]);
            }

        }

        // In multi-drawer mode an already open drawer is not pulsed again and the call returns as
        // successful.
        if ((m_bCapStatusMultiDrawerDetect == true) && (m_bDrawerOpened == true)) {
            return;
        }

        try {
            m_bOutputComplete = false;
            m_BaseCommPort.writeData(this, m_openDrawerCommand.getBytes(), 2);

        } catch (CommControlException e) {   // catch exception due to write() failure

            // After a failed write the stored printer status is consulted first so the caller gets
            // the specific printer error; only when it shows none is the port library's result
            // code returned as offline.
            iErrorCode = m_objPState.checkError(-1, apiErrorCode, ResultString);
            if (iErrorCode != 0) {
                if (iErrorCode == JPOS_E_EXTENDED) {
                    iErrorCode = JPOS_E_OFFLINE;
                }
                throw JposExceptionEx.getObject(iErrorCode, apiErrorCode[0], ResultString[0]);
            }

            throw JposExceptionEx.getObject(JPOS_E_OFFLINE, e.getResultCode());  // lib comm err
        }

        // 40000ms timeout
        long ltime = System.currentTimeMillis();
        while (true) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException ie) {
            }
            if (m_bOutputComplete == true) {
                return;
            }
            if (System.currentTimeMillis() - ltime >= 40000) {
                break;
            }

        }

        // Reached only when no output-empty event for id 2 arrived within the wait.
        throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1010);
    }

    /**
     * Only output id 2, the drawer pulse, completes openDrawerProc; the status setup write in
     * setDeviceEnabled uses id 1 and is ignored here.
     */
    public void outputEmptyAvailable(OutputEmptyEvent objEvent) {
        if (objEvent.getOutputID() == 2) {
            m_bOutputComplete = true;
        }
    }

    public void outputErrorAvailable(OutputErrorEvent objEvent) {
    }

    /**
     * Value 1 means power came back: a newer index starts another printer initialization run while
     * the status is marked as power-on. If that index is already finished the mark is cleared at
     * once. Any other value marks power off and, when power notification is enabled on an enabled
     * device, queues JPOS_PS_OFF once per transition.
     */
    public void powerStatusAvailable(PowerStatusEvent objEvent) {

        if (objEvent.getValue() == 1) {
            m_bPowerFlag = true;
            if (objEvent.getIndex() > m_iInitIndex) {
                m_iInitIndex = objEvent.getIndex();
                if (m_objPtrInfo != null) {
                    m_objPState.setPower(POWER_ON_DATA);
                    try {
                        m_objPtrInfo.startInitData(m_iInitIndex);
                    } catch (JposException e) {
                    }
                }
                if (m_iLastInitIndex >= m_iInitIndex) {
                    m_objPState.setPower(null);
                }
            }
        } else {
            m_bPowerFlag = false;
            m_objPState.setPower(POWER_OFF_DATA);
            if ((m_iPowerNotify == JPOS_PN_ENABLED) && (m_bDeviceEnabled == true)) {
                if (this.m_iPowerState != JPOS_PS_OFF) {
                    m_iPowerState = JPOS_PS_OFF;
                    addEventObject(new StatusUpdateEvent(this.m_EventSource, JPOS_PS_OFF));
                }
            }
        }
    }

    /**
     * Reads each registry key in its own try block, so a missing or unparsable key keeps the
     * default set just above; for example an absent PinNO leaves pin 0. It then validates the pin,
     * derives status capability, builds the pulse command from the ON/OFF times, and sets the
     * closed-phase flag, description and multi-drawer flag.
     */
    protected void readJSD(String logicalName) throws JposException {

        String str = null;
        String aKey = "LogicalDevice";
        String aKey3 = "PortType";
        String aKey4 = "PortName";
        String aKey5 = "PulseONTime";
        String aKey6 = "PulseOFFTime";
        String aKey7 = "Uses";
        String aKey8 = "ClosedStatusPhase";
        String aKey9 = "PinNO";

        int iClosedStatusPhase = 0;

        m_bClosedStatusPhase = false;
        m_iPortType = 0; // default
        m_strPrinterName = "";
        m_iPinNumber = 0;
        m_strLogicalName = logicalName;


        try {
            // read the logical device name
            try {
                str = (String) this.m_JposEntry.getPropertyValue(aKey);
            } catch (Exception e) {
            }

            // read and set the port type
            try {
                str = (String) this.m_JposEntry.getPropertyValue(aKey3);
                m_iPortType = Integer.parseInt(str);
            } catch (Exception e) {
            }

            // read and set the port name
            try {
                str = (String) this.m_JposEntry.getPropertyValue(aKey4);
                m_strPortName = str;
            } catch (Exception e) {
            }

            // read and set physical device name
            try {
                str = (String) this.m_JposEntry.getPropertyValue("PhysicalDevice");
                if (str != null) {
                    m_strPhysicalDeviceName = str;
                }
            } catch (Exception e) {
            }

            // read and set the pin no.
            try {
                str = (String) this.m_JposEntry.getPropertyValue(aKey9);
                m_iPinNumber = Integer.parseInt(str);
            } catch (Exception e) {
            }

            // read and set the ON time
            try {
                str = (String) this.m_JposEntry.getPropertyValue(aKey5);
                m_iOnTime = Integer.parseInt(str);
            } catch (Exception e) {
            }

            // read and set the OFF time
            try {
                str = (String) this.m_JposEntry.getPropertyValue(aKey6);
                m_iOffTime = Integer.parseInt(str);
            } catch (Exception e) {
            }

            // read and set the printer name
            try {
                str = (String) this.m_JposEntry.getPropertyValue(aKey7);
                m_strPrinterName = str;
            } catch (Exception e) {
            }
            // read the closed status phase
            try {
                str = (String) this.m_JposEntry.getPropertyValue(aKey8);
                iClosedStatusPhase = Integer.parseInt(str);
            } catch (Exception e) {
            }

        } catch (Exception e) {
            return;
        }

        // Check the pin number validity
        if ((m_iPinNumber < 0) || (m_iPinNumber > 1)) {
            throw JposExceptionEx.getObject(JPOS_E_NOSERVICE, "Invalid Pin Number");
        }

        // Status reporting is turned off for port type 1 or when the configured printer name is
        // found as a substring of m_NoASBDevices.
        if ((!m_strPrinterName.equals("") && (m_NoASBDevices.lastIndexOf(m_strPrinterName) != -1)) || (m_iPortType == 1)) {
            m_bCapStatus = false;
        }

        // choose between the real-time pulse command and the ON/OFF time pulse command
        if ((m_strPrinterName.indexOf("") == -1) && (m_strPrinterName.indexOf("") == -1) && (m_strPrinterName.indexOf("") == -1)) {


            if (m_iPinNumber == 1) {
                m_openDrawerCommand = new ByteArray("");
            } else {
                m_openDrawerCommand = new ByteArray("");
            }
            // Real-time command takes one parameter: ON time below 100 gives 1, up to 799 gives
            // ON/100 (250 gives 2), and 800 or more gives 8.
            if (m_iOnTime < 100) {
                m_openDrawerCommand.append(1);
            } else if (m_iOnTime < 800) {
                m_openDrawerCommand.append(m_iOnTime / 100);
            } else {
                m_openDrawerCommand.append(8);
            }
            m_bUseRealTime = true;

        } else {

            if (m_iPinNumber == 1) {
                m_openDrawerCommand = new ByteArray("");
            } else {
                m_openDrawerCommand = new ByteArray("");
            }
            // ON/OFF command takes two parameters, each the time halved: ON 100 gives 50 and OFF
            // 400 gives 200; values at or above 508 and 510 are capped at 254 and 255.
            if (m_iOnTime < 508) {
                m_openDrawerCommand.append(m_iOnTime / 2);
            } else {
                m_openDrawerCommand.append(254);
            }
            if (m_iOffTime < 510) {
                m_openDrawerCommand.append(m_iOffTime / 2);
            } else {
                m_openDrawerCommand.append(255);
            }
            m_bUseRealTime = false;
        }

        // Any nonzero ClosedStatusPhase value selects the inverted sensor meaning.
        if (iClosedStatusPhase == 0) {
            m_bClosedStatusPhase = false;
        } else {
            m_bClosedStatusPhase = true;
        }

        // The description prefix depends only on whether the physical device name equals
        // "standard", ignoring case.
        if (m_strPhysicalDeviceName.equalsIgnoreCase("standard") == true) {
            m_strPhysicalDeviceDescription = new StringBuffer("ACME ").append(m_strPhysicalDeviceName.trim()).append(" CashDrawer").toString();
        } else {
            m_strPhysicalDeviceDescription = new StringBuffer("GLOBEX ").append(m_strPhysicalDeviceName.trim()).append(" CashDrawer").toString();
        }


        // An empty Uses key is what enables multi-drawer detection.
        if (true == m_strPrinterName.equals("")) {

            m_bCapStatusMultiDrawerDetect = true;
        }
        return;
    }

    /**
     * Frees the shared claim entry so other instances' claim loops can take it; releasing without
     * holding the claim fails with JPOS_E_ILLEGAL.
     */
    public synchronized void release() throws JposException {
        checkOpened();
        if (m_bClaimed == false) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1004);
        }

        int iIndex = getPortNameIndex();

        if (iIndex != -1) {
            ((PortInfo) g_Claimed[m_iPortType].elementAt(iIndex)).setClaimed(false);
        }
        m_bClaimed = false;

    }

    /**
     * Enabling opens the port and, with status support, routes port input through the shared
     * InputControl to this service and waits up to 4 s for the first status word. On a missing
     * status word or failed setup it closes everything it opened and throws. It then queues the
     * current drawer state and the power state. Disabling undoes those steps. Both paths end by
     * notifying the event thread.
     */
    public synchronized void setDeviceEnabled(boolean deviceEnable) throws JposException {

        checkOpened();

        if (m_bDeviceEnabled == deviceEnable) {
            return;
        }

        if (deviceEnable == true) {
            try {
                ICommControl objCommControl = (ICommControl) CommControl.instance();
                m_BaseCommPort = (IComm) objCommControl.portOpen(m_iPortType, m_strPortName, m_JposEntry);
            } catch (CommControlException e) {
                throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, e.getResultCode());
            }

            m_BaseCommPort.addOutputEmptyListener(this);
            m_BaseCommPort.addOutputErrorListener(this);


            if (m_bCapStatus == true) {
                m_InputControl = InputControl.instance(m_strPortName, m_iPortType, m_JposEntry);

                m_InputControl.addPrinterInputListener(this);

                // The port's data and input-error events go to the InputControl, which parses them
                // and calls dataUpdate here.
                m_BaseCommPort.addDataUpdateListener(m_InputControl);
                m_BaseCommPort.addInputErrorListener(m_InputControl);


                // Must be reset before the status request is sent, because the wait loop below
                // ends when dataUpdate clears it.
                m_bFirstASB = true;

                // ASB Status get
                boolean bInitEvent = true;
                // Without a printer model the status request bytes are written directly with
                // output id 1; with one, a PrinterInfo object runs the initialization sequence
                // starting at index 0.
                if (m_strPrinterName.equals("")) {
                    ByteArray setASB = new ByteArray("");
                    setASB.append((byte) 0xFF);
                    try {
                        m_BaseCommPort.writeData(this, setASB.getBytes(), 1);
                        // ASB Data Transmitted
                    } catch (CommControlException e) {
                        bInitEvent = false;
                    }
                } else {
                    m_objPtrInfo = PrinterInfo.instance(m_strPrinterName, m_strPortName, m_iPortType, m_JposEntry);

                    m_objPtrInfo.addInitDataListener(this);
                    try {
                        m_objPtrInfo.startInitData(0);
                    } catch (JposException e) {
                        // JPOS_E_FAILURE from the start of initialization is tolerated; any other
                        // error aborts the enable.
                        if (e.getErrorCode() != JPOS_E_FAILURE) {
                            bInitEvent = false;
                        }
                    }
                    m_iLastInitIndex = 0;
                }

                if (bInitEvent == false) {
                    if (m_objPtrInfo != null) {
                        m_objPtrInfo.removeInitDataListener(this);
                        m_objPtrInfo.close();
                        m_objPtrInfo = null;
                    }
                    m_InputControl.close();
                    m_InputControl.removePrinterInputListener(this);

                    // The port listeners are removed only when no other service still uses the
                    // shared InputControl instance.
                    if (m_InputControl.getInstanceCount() == 0) {
                        m_BaseCommPort.removeDataUpdateListener(m_InputControl);
                        m_BaseCommPort.removeInputErrorListener(m_InputControl);
                    }
                    try {
                        m_BaseCommPort.portClose();
                    } catch (CommControlException e) {
                    }

                    throw JposExceptionEx.getObject(JPOS_E_OFFLINE, 1009);
                }

                // 4000ms timeout
                long ltime = System.currentTimeMillis();
                do {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                } while ((m_bFirstASB == true) && (System.currentTimeMillis() - ltime < 4000));

            }

            // Still true here only when status is supported and no status word arrived within 4 s,
            // so enabling fails after releasing the port.
            if ((m_bFirstASB == true) && (m_bCapStatus == true)) { // NO ASB Information
                if (m_objPtrInfo != null) {
                    m_objPtrInfo.removeInitDataListener(this);
                    m_objPtrInfo.close();
                    m_objPtrInfo = null;
                }
                m_InputControl.close();
                m_InputControl.removePrinterInputListener(this);

                if (m_InputControl.getInstanceCount() == 0) {
                    m_BaseCommPort.removeDataUpdateListener(m_InputControl);
                    m_BaseCommPort.removeInputErrorListener(m_InputControl);
                }

                try {
                    m_BaseCommPort.portClose();
                } catch (CommControlException e) {
                }

                m_bDeviceEnabled = false;
                throw JposExceptionEx.getObject(JPOS_E_FAILURE);
            }

            m_bDeviceEnabled = true;
            m_bPowerFlag = true;

            // Drawer Status Report
            int val = CASH_SUE_DRAWERCLOSED;
            if (m_bDrawerOpened == true) {
                val = CASH_SUE_DRAWEROPEN;
            }
            // The initial drawer state is posted here because dataUpdate suppresses the event for
            // the first status word.
            this.addEventObject(new StatusUpdateEvent(this.m_EventSource, val));

            // Power Status Report
            m_BaseCommPort.addPowerStatusListener(this);
            if ((m_iCapPowerReporting != JPOS_PR_NONE) && (m_iPowerNotify == JPOS_PN_ENABLED)) {
                int iPs = JPOS_PS_ONLINE;

                m_BaseCommPort.addLineStatusListener(this, 4);

                m_iPowerState = JPOS_PS_ONLINE;
                try {
                    if (m_BaseCommPort.getLineStatus(4) == true) {
                        m_iPowerState = JPOS_PS_ONLINE;
                        iPs = JPOS_PS_ONLINE;
                    } else {
                        if (m_iCapPowerReporting == JPOS_PR_STANDARD) {
                            m_iPowerState = JPOS_PS_OFF_OFFLINE;
                            iPs = JPOS_PS_OFF_OFFLINE;
                        } else if (m_iCapPowerReporting == JPOS_PR_ADVANCED) {
                            // m_bPowerFlag was set true just above, so under advanced reporting a
                            // down line is reported as OFFLINE.
                            if (m_bPowerFlag == true) {
                                m_iPowerState = JPOS_PS_OFFLINE;
                                iPs = JPOS_PS_OFFLINE;
                            } else {
                                m_iPowerState = JPOS_PS_OFF;
                                iPs = JPOS_PS_OFF;
                            }
                        }
                    }

                    addEventObject(new StatusUpdateEvent(this.m_EventSource, iPs));

                } catch (CommControlException cex) {
                    m_iPowerState = JPOS_PS_UNKNOWN;
                }
            }
            // Clears stored power data so later status checks are based only on fresh status
            // input.
            m_objPState.setPower(null);

        } else {   // case: deviceEnable == false

            if (m_objPtrInfo != null) {
                m_objPtrInfo.removeInitDataListener(this);
                m_objPtrInfo.close();
                m_objPtrInfo = null;
            }
            if (m_bCapStatus == true) {
                m_InputControl.close();
                m_InputControl.removePrinterInputListener(this);

                // Same shared-instance rule as on enable: the port keeps routing to the
                // InputControl while other services use it.
                if (m_InputControl.getInstanceCount() == 0) {
                    m_BaseCommPort.removeDataUpdateListener(m_InputControl);
                    m_BaseCommPort.removeInputErrorListener(m_InputControl);
                }
            }
            m_BaseCommPort.removePowerStatusListener(this);
            // Mirrors the enable condition so the line status listener is removed only if it was
            // added.
            if ((m_iCapPowerReporting != JPOS_PR_NONE) && (m_iPowerNotify == JPOS_PN_ENABLED)) {
                m_BaseCommPort.removeLineStatusListener(this, 4);
                m_iPowerState = JPOS_PS_UNKNOWN;
            }
            try {
                m_BaseCommPort.portClose();
            } catch (CommControlException e) {
                throw new JposException(JPOS_E_ILLEGAL, 1101);
            }

            m_bDeviceEnabled = false;

        }

        notifyJposEvent();
    }

    /**
     * Returns at once when status is unsupported or the drawer is already closed. Otherwise it
     * waits up to BeepTimeout ms for closing, then loops until m_bDrawerOpened turns false. On OS
     * names starting with "Windows 9" it beeps for BeepDuration ms each round; elsewhere it only
     * sleeps.
     */
    public void waitForDrawerClose(int BeepTimeout, int BeepFrequency, int BeepDuration, int BeepDelay) throws JposException {
        checkOpenEnable();
        checkExclusiveAccess();

        if (m_bCapStatus == false) {
            return;
        }

        int iErrorCode = 0;
        int[] apiErrorCode = new int[1];
        String[] ResultString = new String[1];

        // Status errors are reported before waiting, with extended errors mapped to JPOS_E_OFFLINE
        // as in openDrawerProc.
        iErrorCode = m_objPState.checkError(-1, apiErrorCode, ResultString);
        if (iErrorCode != 0) {
            if (iErrorCode == JPOS_E_EXTENDED) {
                iErrorCode = JPOS_E_OFFLINE;
            }
            throw JposExceptionEx.getObject(iErrorCode, apiErrorCode[0], ResultString[0]);
        }

        if (m_bDrawerOpened == false) {
            return;
        }

        long lTime = System.currentTimeMillis();
        while ((System.currentTimeMillis() - lTime < BeepTimeout) && (m_bDrawerOpened == true)) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException ie) {
            }
        }

        boolean bSlowDevice = false;
        String strOSName = System.getProperty("os.name");
        if (strOSName.startsWith("Windows 9")) {
            bSlowDevice = true;
        }
        // Outside that OS family the delay is raised to at least 100 ms, so BeepDelay 50 becomes
        // 100 and the loop does not spin.
        if ((bSlowDevice == false) && (BeepDelay < 100)) {
            BeepDelay = 100;
        }
        while (m_bDrawerOpened == true) {
            lTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - lTime < BeepDuration) && (bSlowDevice == true)) {
                Toolkit tkt = Toolkit.getDefaultToolkit();
                tkt.beep();
            }

            long ll1 = System.currentTimeMillis();
            long ll2 = System.currentTimeMillis();
            // Sleeps the remaining part of BeepDelay and repeats if woken early, so each round
            // lasts at least BeepDelay ms before the drawer state is checked again.
            do {
                long lSleep = BeepDelay - (ll2 - ll1);
                try {
                    Thread.sleep(lSleep);
                } catch (Exception e) {
                }
                ll2 = System.currentTimeMillis();
            } while (ll2 - ll1 < BeepDelay);
        }



    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception pass through a method without a throws
        // clause for it.
        throw (T) thrown;
    }
}
