package jp.co.calvanor.jpos152.ptr;

import java.awt.Frame;
import java.util.Vector;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.HealthDialog;
import jp.co.calvanor.jpos152.comm.CommConst;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos152.ptr.info.InitDataListener;
import jp.co.calvanor.jpos152.ptr.info.PrinterInfo;
import jp.co.calvanor.jpos152.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos152.ptr.util.CreateRotateData;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos152.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos152.util.PortInfo;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService15;

public abstract class BasePrinterService extends CommonService implements POSPrinterService15, JposConst,
        POSPrinterConst, EpsonExtendedConst, PrinterInputListener, OutputEmptyListener, OutputErrorListener,
        LineStatusListener, PowerStatusListener, InitDataListener, CommPtrConst, CommConst {
    protected OutputToPrinter m_OutputData;

    protected String m_strPortName = null; // port name
    /**
     * Per-station arrays here and below use index 0 for receipt, 1 for journal and 2 for slip, as
     * the getters read them.
     */
    protected int m_iCharFontType[] = new int[3]; // font type of each station

    protected StationSetting[] m_StationSetting = {null,null,null};
    protected PrinterSetting m_PrinterSetting = new PrinterSetting();
    protected PrinterInfo m_PrinterInfo; // PrinterInfo class

    protected BasePrinterCondition m_ErrorCheck = null; // error checking class of PrinterService

    /**
     * Static, so shared by every service instance in the JVM. There is one list per port type, and
     * four types are indexed.
     */
    protected static Vector[] ms_vClaimed = { new Vector(0), new Vector(0), new Vector(0), new Vector(0) };

    protected int m_iOutputID = 0; // output ID

    // POSPrinter Common properties
    protected boolean m_bCapJrnPresent = false; // report existence of journal printer
    protected boolean m_bCapRecPresent = false; // report existence of receipt printer
    protected int m_iCapRecCartridgeSensor = 0; // value of capability cartridge sensor for receipt station
    protected boolean m_bCapRecLeft90 = false; // flag on/off of receipt station left 90 sideways printing
    protected boolean m_bCapSlpPresent = false; // report existence of slip printer
    protected int m_iCapSlpCartridgeSensor = 0; // value of capability cartridge sensor for slip station
    protected boolean m_bCapSlpLeft90 = false; // flag on/off of slip station left 90 sideways printing

    protected int m_iCartridgeNotify = 0; // flag on/off of cartridge notify function
    protected int m_iCharacterSet = 0; // type of character set
    protected int m_iMapMode = 0; // type of map mode
    protected int m_iRotateSpecial = 0; // speciel rotate printing flag

    // Station properties
    protected int[] m_iLineChars = new int[3]; // number of characters for line of each station
    protected int[] m_iLineHeight = new int[3]; // height of line of each station
    protected int[] m_iLineSpacing = new int[3]; // spacing of line of each station
    protected boolean[] m_bLetterQuality = new boolean[3]; // letter quality printing of each station

    // Journal properties
    protected int m_iJrnLineWidth = 0; // journal line width
    protected boolean m_bJrnNearEnd = false; // journal near end status

    // Receipt printing properties
    protected String m_strRecLineCharsList = ""; // list of type of number of chars for line(Receipt station)
    protected int m_iRecLineWidth = 0; // width of line(Receipt station)
    protected boolean m_bRecEmpty = false; // paper empty sensor status of receipt station
    protected boolean m_bRecNearEnd = false; // near end sensor status of receipt station
    protected int m_iRecSidewaysMaxLines; // max lines for left 90
    protected int m_iRecSidewaysMaxChars; // max chars for left 90
    protected int m_iRecLinesToPaperCut = 0; // lines to paper cutting
    protected String m_strRecBarCodeRotationList = ""; // list of angle reading
    protected int m_iRecCartridgeState = 268435456; // cartridge sensor state (Receipt)
    protected int m_iRecCurrentCartridge = 1; // current cartridge number (Receipt)

    // Slip Printing properties
    protected String m_strSlpLineCharsList = ""; // list of type of number of chars for line(Slip station)
    protected int m_iSlpLineWidth = 0; // width of line(Slip station)
    protected boolean m_bSlpEmpty = false; // paper empty sensor status of slip station
    protected boolean m_bSlpNearEnd = false; // near end sensor status of slip station
    protected int m_iSlpSidewaysMaxLines = 0; // max lines for left 90(slip station)
    protected int m_iSlpSidewaysMaxChars = 0; // max chars for left 90(slip station)
    protected int m_iSlpMaxLines = 0; // max lines of slip(slip station)
    protected String m_strSlpBarCodeRotationList = ""; // list of angle reading
    protected int m_iSlpPrintSide = 0; // print side(slip station)
    protected int m_iSlpCartridgeState = 268435456; // cartridge sensor state(slip station)
    protected int m_iSlpCurrentCartridge = 1; // current cartridge number(slip station)
    protected int m_iPrimaryCartridgeState = 268435456; // cartridge sensor state (Primary)
    protected int m_iCustom1CartridgeState = 268435456; // cartridge sensor state (Custom1)

    // Power supply management
    protected boolean m_bPowerOff = false; // is power off?

    //Internal flg
    protected int m_iCodePage = 0;
    protected boolean m_bHighQualityPrintting = false;
    protected int[] m_iStationType = new int[3]; // typeof each station
    protected CreateRotateData[] m_RotateData = {null,null,null};
    /**
     * 1 is normal printing; 259 is the value getTransmitInfo treats as 180 degree rotation.
     */
    protected int[] m_iRotateMode = {1,1,1}; // rotate mode of each station
    protected boolean[] m_bSetRotateData = new boolean[3];
    protected TransmitInfo[] m_StartRotateTransmitInfo = {null,null,null};

    protected int m_iInitIndex = 0;
    protected int m_iLastInitIndex = 0;

    public int getJrnLineSpacing() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapJrnPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        // Journal getters need m_StationSetting[1] set once the journal is present. Spacing is
        // vertical, so it scales with the vertical DPI, and widths use the horizontal DPI.
        return changeMapMode(m_iLineSpacing[1],m_StationSetting[1].getVDPI());
    }

    public int getJrnLineWidth() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapJrnPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return changeMapMode(m_iJrnLineWidth, m_StationSetting[1].getHDPI());
    }

    public boolean getJrnNearEnd() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapJrnPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(m_bJrnNearEnd);
    }

    public int getMapMode() throws JposException {
        checkOpened();
        return m_iMapMode;
    }

    public int getOutputID() throws JposException {
        checkOpened();
        return m_iOutputID;
    }

    /**
     * Searches the shared claimed list for this port type and returns -1 when the name is absent.
     * A null entry or port name ends the search with -1 as well. Only NullPointerException is
     * caught, so m_iPortType must lie within 0..3.
     */
    protected int getPortNameIndex() {
        try {
            for (int i = 0; i<ms_vClaimed[m_iPortType].size(); i++) {
                PortInfo pi = (PortInfo)ms_vClaimed[m_iPortType].elementAt(i);
                if (pi.getPortName().equals(m_strPortName)) {
                    return i;
                }
            }
        } catch(NullPointerException npe) {
        }
        return -1;
    }

    protected int getPortType() {
        return m_iPortType;
    }

    public String getRecBarCodeRotationList() throws JposException {
        checkOpened();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return m_strRecBarCodeRotationList;
    }

    public int getRecCartridgeState() throws JposException {
        checkOpenClaim();

        // With notify disabled, the device disabled or no sensor, the fixed initial state value is
        // reported and the stored state is left untouched.
        if ((m_iCartridgeNotify == PTR_CN_DISABLED) || !m_bDeviceEnabled || (m_iCapRecCartridgeSensor == 0)) {
            return(268435456);
        } else {
            // Cartridge 1 reads the primary state and 2 the custom1 state. Any other number
            // returns the last stored state unchanged.
            if (m_iRecCurrentCartridge == 1)
                m_iRecCartridgeState = m_iPrimaryCartridgeState;
            else if (m_iRecCurrentCartridge == 2)
                m_iRecCartridgeState = m_iCustom1CartridgeState;

            return(m_iRecCartridgeState);
        }
    }

    public int getRecCurrentCartridge() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);

    
        return m_iRecCurrentCartridge;
    }

    public boolean getRecEmpty() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return m_bRecEmpty;
    }

    public boolean getRecLetterQuality() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(m_bLetterQuality[0]);
    }

    public int getRecLineChars() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(m_iLineChars[0]);
    }

    public String getRecLineCharsList() throws JposException {
        // List properties need only an open device, while current values also need claim and
        // enable.
        checkOpened();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        
        return m_strRecLineCharsList;
    }

    public int getRecLineHeight() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(changeMapMode(m_iLineHeight[0], m_StationSetting[0].getVDPI()));
    }

    public int getRecLineSpacing() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(changeMapMode(m_iLineSpacing[0],m_StationSetting[0].getVDPI()));
    }

    public int getRecLineWidth() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    
        return(changeMapMode(m_iRecLineWidth, m_StationSetting[0].getHDPI()));
    }

    public int getRecLinesToPaperCut() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);

    
        int rtn = 0;
        if(m_iLineSpacing[0] != 0)
            rtn= (m_iRecLinesToPaperCut % m_iLineSpacing[0]  == 0 ? 0 :1) + m_iRecLinesToPaperCut/m_iLineSpacing[0];
        
        return rtn;
    }

    public boolean getRecNearEnd() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(m_bRecNearEnd);
    }

    public int getRecSidewaysMaxChars() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        if (!m_bCapRecLeft90)
            return 0;

        // Turns the sideways width into whole characters and drops any remainder; the char width
        // must be nonzero.
        return(m_iRecSidewaysMaxChars/m_StationSetting[0].getCharWidth());
    }

    public int getRecSidewaysMaxLines() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        if (!m_bCapRecLeft90)
            return 0;

        int baseLineDot;
        if(m_iStationType[0] == 0)
            baseLineDot = 9;
        else
            baseLineDot = 21;

        int lineDot =m_StationSetting[0].getCharHeight();
        // A line never advances less than the character height, so the larger of height and
        // spacing is used.
        if(m_iLineSpacing[0] > lineDot)
            lineDot = m_iLineSpacing[0];

        // The first line takes baseLineDot and each further line takes lineDot. For example, 600
        // sideways lines, base 21 and lineDot 24 give (579/24) + 1 = 24 + 1 = 25.
        return(((m_iRecSidewaysMaxLines - baseLineDot)/lineDot) + 1);
    }

    public int getRotateSpecial() throws JposException {
        checkOpened();
        return m_iRotateSpecial;
    }

    // fills scale[0] and scale[1] and returns the command type for the given attribute
    protected int getScaleAndCommandType(int[] scale,int type, int clumn, boolean ccpt) {
        int cmdType = 0;
        scale[0]=1;
        scale[1]=1;
        if(ccpt == false) {
            // re-calculation
            switch(type){
            case 1:
                if(clumn==1) {
                    cmdType = 1;
                    scale[0]=2;
                    scale[1]=3;
                }
                else if(clumn==2) {
                    cmdType = 3;
                    scale[0]=2;
                    scale[1]=2;
                }
                else
                    cmdType = 1;
                break;
            case 0x2:
            case 0x4:
            case 0x8:
            case 0x80:
                if(clumn!= 0) {
                    scale[0]=2;
                    scale[1]=2;
                }
                break;
            case 0x10:
            case 0x100:
                // Port type 3 or high quality printing picks the lower command number in both
                // branches.
                if (m_iPortType == 3 || m_bHighQualityPrintting)
                    cmdType = 2;
                else
                    cmdType = 3;
                break;
            default:
                break;

            }
        }
        else {
            switch(type){
            case 1:
                if(clumn==1)
                    cmdType = 2;
                else if(clumn==2)
                    cmdType = 4;
                else
                    cmdType = 1;
                break;
            case 0x10:
            case 0x100:
                if (m_iPortType == 3 || m_bHighQualityPrintting)
                    cmdType = 1;
                else
                    cmdType = 2;
                break;
            default:
                break;
            }
        }
        return cmdType;
    }

    public String getSlpBarCodeRotationList() throws JposException {
        checkOpened();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return m_strSlpBarCodeRotationList;
    }

    public int getSlpCartridgeState() throws JposException {
        checkOpenClaim();
        if ((m_iCartridgeNotify == PTR_CN_DISABLED) || !m_bDeviceEnabled || (m_iCapSlpCartridgeSensor == 0)) {
            return(268435456);
        } else {
            if (m_iSlpCurrentCartridge == 1)
                m_iSlpCartridgeState = m_iPrimaryCartridgeState;
            else if (m_iSlpCurrentCartridge == 2)
                m_iSlpCartridgeState = m_iCustom1CartridgeState;

            return(m_iSlpCartridgeState);
        }
    }

    public int getSlpCurrentCartridge() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return m_iSlpCurrentCartridge;
    }

    public boolean getSlpEmpty() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return m_bSlpEmpty;
    }

    public boolean getSlpLetterQuality() throws JposException{
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(m_bLetterQuality[2]);
    }

    public int getSlpLineChars() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(m_iLineChars[2]);
    }

    public String getSlpLineCharsList() throws JposException {
        checkOpened();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return m_strSlpLineCharsList;
    }

    public int getSlpLineHeight() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(changeMapMode(m_iLineHeight[2],m_StationSetting[2].getVDPI()));
    }

    public int getSlpLineSpacing() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(changeMapMode(m_iLineSpacing[2],m_StationSetting[2].getVDPI()));
    }

    public int getSlpLineWidth() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(changeMapMode(m_iSlpLineWidth,m_StationSetting[2].getHDPI()));
    }

    public int getSlpLinesNearEndToEnd() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        // Always 0 for a present slip station.
        return 0;
    }

    public int getSlpMaxLines() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        if ( (m_iSlpMaxLines < m_iLineHeight[2]) )
            return 0;
        // The first line needs the full line height and each further line one spacing. For
        // example, max 300, height 24 and spacing 30 give 276/30 + 1 = 10. A max below one line
        // height reports 0.
        return( (int)(m_iSlpMaxLines-m_iLineHeight[2]) / m_iLineSpacing[2] + 1);
    }

    public boolean getSlpNearEnd() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return(m_bSlpNearEnd);
    }

    public int getSlpPrintSide() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        return m_iSlpPrintSide;
    }

    public int getSlpSidewaysMaxChars() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        if (!m_bCapSlpLeft90)
            return 0;

        return(m_iSlpSidewaysMaxChars/m_StationSetting[2].getCharWidth());
    }

    public int getSlpSidewaysMaxLines() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        if (!m_bCapSlpLeft90)
            return 0;

        int baseLineDot;
        if(m_iStationType[2] == 0)
            baseLineDot = 9;
        else
            baseLineDot = 21;
        
        int lineDot =m_StationSetting[2].getCharHeight();
        if(m_iLineSpacing[2] > lineDot)
            lineDot = m_iLineSpacing[2];

        // Same formula as the receipt station. The base is 9 for station type 0 and 21 otherwise,
        // matching the value initRotateData gives CreateRotateData.
        return(((m_iSlpSidewaysMaxLines-baseLineDot)/lineDot) + 1);
    }

    /**
     * A station outside 0..2 falls back to the receipt station's settings.
     */
    protected TransmitInfo getTransmitInfo(int station) {
        TransmitInfo ti = new TransmitInfo();
        ti.setCharacterSet(m_iCharacterSet);
        switch(station) {
        case 0:
        case 1:
        case 2:
            ti.setFont(m_iCharFontType[station]);
            ti.setLetterQuality(m_bLetterQuality[station]);
            ti.setCharHeight(m_iLineHeight[station]);
            ti.setLineSpace(m_iLineSpacing[station]);
            ti.setRotate180((m_iRotateMode[station] == 259));
            break;
        default:
            ti.setFont(m_iCharFontType[0]);
            ti.setLetterQuality(m_bLetterQuality[0]);
            ti.setCharHeight(m_iLineHeight[0]);
            ti.setLineSpace(m_iLineSpacing[0]);
            ti.setRotate180((m_iRotateMode[0] == 259));
            break;
        }
        return ti;
    }

    /**
     * PrinterInfo is created and subscribed only once and reused on later calls. If starting init
     * fails, the listener is removed, the instance is closed and the field is nulled, so the next
     * call builds a fresh one instead of reusing a half-started one.
     */
    protected void initDevice() throws JposException {
        if (m_PrinterInfo == null) {
            m_PrinterInfo = PrinterInfo.instance(m_strPhysicalDeviceName, m_strPortName, m_iPortType, m_JposEntry);
            m_PrinterInfo.addInitDataListener(this);
        }
        try {
            m_PrinterInfo.setPrinterSetting(m_PrinterSetting);
            // initialize printer
            m_PrinterInfo.startInitData(0);
            // Reset after init starts so initializeFinished compares against a fresh count.
            m_iLastInitIndex = 0;
        } catch (JposException e) {
            m_PrinterInfo.removeInitDataListener(this);
            m_PrinterInfo.close();
            m_PrinterInfo = null;
            throw e;
        }
    }

    /**
     * Modes 1 and 259 print without rotate data. Any other mode builds a new CreateRotateData from
     * the station setting, which must already exist.
     */
    protected void initRotateData(int station, int rotateMode)  throws JposException {
        if (rotateMode==1 || rotateMode==259) {
            m_bSetRotateData[station]=false; // no rotate data for normal or 180 degree printing
            return;
        }

        m_RotateData[station] = new CreateRotateData(m_StationSetting[station]);

        m_RotateData[station].m_bCanCR = m_StationSetting[station].getCanCR();
        m_RotateData[station].m_iCodePage =m_iCodePage;
        m_RotateData[station].m_iMapMode = m_iMapMode;
        if (m_iStationType[station]==0) {
            m_RotateData[station].m_iBaseLineDot = 9;
        } else {
            m_RotateData[station].m_iBaseLineDot = 21;
        }
        m_RotateData[station].m_iNowCharacterSet =m_iCharacterSet;
        m_RotateData[station].m_iNowLineChars =m_iCharFontType[station];
        m_RotateData[station].m_iNowLineSpace =m_iLineSpacing[station];
        m_RotateData[station].m_iNowCharHigh =m_iLineHeight[station];
        m_RotateData[station].m_bNowLetterQuality =m_bLetterQuality[station];

        // The start info copies the current station settings but always forces a feed and never
        // rotates 180, whatever m_iRotateMode holds.
        m_StartRotateTransmitInfo[station] = getTransmitInfo(station);
        m_StartRotateTransmitInfo[station].setMustFeed(true);
        m_StartRotateTransmitInfo[station].setRotate180(false);
        m_bSetRotateData[station]=false;

        return;
    }

    protected void initVartieties() throws JposException {
    }

    /**
     * Init-data callback. Power-off state is cleared only once the reported index reaches
     * m_iInitIndex; earlier indexes just record progress. m_OutputData and m_ErrorCheck must
     * already be set.
     */
    public void initializeFinished(int index) {
        m_iLastInitIndex = index;
        if (m_iLastInitIndex >= m_iInitIndex) {
            m_OutputData.setPowerOff();
            m_ErrorCheck.setPower(null);
            // power off flag reset
            m_bPowerOff = false;
        }
    }

    /**
     * Refused with JPOS_E_BUSY while busy or in error. A failure reported by the dialog is written
     * to the check health text before being thrown, so the text always describes the last attempt.
     */
    protected void interactiveCheckHealth() throws JposException {
        java.lang.Throwable tmpThrowable;

        try {
            if (m_iState != JPOS_S_BUSY && m_iState != JPOS_S_ERROR) {
                Frame f = new Frame();
                HealthDialog hd = new HealthDialog(this, f, "POSPrinterService: CheckHealth", "PrintOut");
                hd.setString("Click on [PrintOut] Button");
                hd.setLocation(40,40);
                hd.show();
                tmpThrowable = hd.getJposException();
                if(tmpThrowable != null) {
                    m_strCheckHealthText = new StringBuffer("Interactive HCheck: Error - ").append(tmpThrowable.getMessage()).toString();
                    throw tmpThrowable;
                } else {
                    m_strCheckHealthText = new StringBuffer("Interactive HCheck: ").append(hd.getString()).toString();
                }
            }
            else {
                throw JposExceptionEx.getObject(JPOS_E_BUSY);
            }
        } catch (Throwable thrown) {
            // pass any failure on unchanged
            throw rethrow$(thrown);
        }
    }

}
