package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.comm.CommConst;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos152.image.CheckBitmap;
import jp.co.calvanor.jpos152.ptr.info.InitDataListener;
import jp.co.calvanor.jpos152.ptr.util.AsyncDataBuffer;
import jp.co.calvanor.jpos152.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos152.ptr.util.ImageData;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.POSPrinterService15;

/**
 * Abstract printer service that holds the capability flags, property state and event forwarding
 * shared by concrete printer services. It also receives the communication and printer-input
 * callbacks through the listener interfaces.
 */
public abstract class BasePrinterService
  extends CommonService
  implements POSPrinterService15, JposConst, POSPrinterConst, EpsonExtendedConst, PrinterInputListener, OutputEmptyListener, OutputErrorListener, LineStatusListener, PowerStatusListener, InitDataListener, CommPtrConst, CommConst
{
  protected IAsyncThread m_AsyncThread;
  protected int m_iAsyncErrorStation;
  protected int m_iAsyncErrorLevel;
  protected String m_strAsyncErrorString;
  protected AsyncDataBuffer m_AsyncData = new AsyncDataBuffer();
  protected String m_strProxyServer = "";
  protected String m_strProxyPort = "";
  protected String m_strUserName = "";
  protected String m_strPassword = "";
  protected boolean m_bSmooth = false;
  protected boolean m_bLQ = true;
  
  protected int m_iCurrentStation;
  protected boolean m_bIdleEvent;
  /**
   * One setting per station slot. The slots stay null until a subclass fills them, and the image
   * and line-height paths dereference them.
   */
  protected StationSetting[] m_StationSetting = { null, null, null };
  protected BasePrinterCondition m_ErrorCheck = null;
  
  protected int m_iCapCharacterSet = 998;
  protected boolean m_bCapConcurrentJrnRec = false;
  protected boolean m_bCapConcurrentJrnSlp = false;
  protected boolean m_bCapConcurrentRecSlp = false;
  protected boolean m_bCapCoverSensor = false;
  protected boolean m_bCapTransaction = false;
  
  protected boolean m_bCapJrnPresent = false;
  protected boolean m_bCapJrn2Color = false;
  protected boolean m_bCapJrnBold = false;
  protected int m_iCapJrnCartridgeSensor = 0;
  protected int m_iCapJrnColor = 0;
  protected boolean m_bCapJrnDhigh = false;
  protected boolean m_bCapJrnDwide = false;
  protected boolean m_bCapJrnDwideDhigh = false;
  protected boolean m_bCapJrnEmptySensor = false;
  protected boolean m_bCapJrnItalic = false;
  protected boolean m_bCapJrnNearEndSensor = false;
  protected boolean m_bCapJrnUnderline = false;
  
  protected boolean m_bCapRecPresent = false;
  protected boolean m_bCapRec2Color = false;
  protected boolean m_bCapRecBarCode = false;
  protected boolean m_bCapRecBitmap = false;
  protected boolean m_bCapRecBold = false;
  protected int m_iCapRecCartridgeSensor = 0;
  protected int m_iCapRecColor = 0;
  protected boolean m_bCapRecDhigh = false;
  protected boolean m_bCapRecDwide = false;
  protected boolean m_bCapRecDwideDhigh = false;
  protected boolean m_bCapRecEmptySensor = false;
  protected boolean m_bCapRecItalic = false;
  protected boolean m_bCapRecLeft90 = false;
  protected int m_iCapRecMarkFeed = 0;
  protected boolean m_bCapRecNearEndSensor = false;
  protected boolean m_bCapRecPapercut = false;
  protected boolean m_bCapRecRight90 = false;
  protected boolean m_bCapRecRotate180 = false;
  protected boolean m_bCapRecStamp = false;
  protected boolean m_bCapRecUnderline = false;
  
  protected boolean m_bCapSlpPresent = false;
  protected boolean m_bCapSlpFullslip = false;
  protected boolean m_bCapSlp2Color = false;
  protected boolean m_bCapSlpBarCode = false;
  protected boolean m_bCapSlpBitmap = false;
  protected boolean m_bCapSlpBothSidesPrint = false;
  protected int m_iCapSlpCartridgeSensor = 0;
  protected int m_iCapSlpColor = 0;
  protected boolean m_bCapSlpBold = false;
  protected boolean m_bCapSlpDhigh = false;
  protected boolean m_bCapSlpDwide = false;
  protected boolean m_bCapSlpDwideDhigh = false;
  protected boolean m_bCapSlpEmptySensor = false;
  protected boolean m_bCapSlpItalic = false;
  protected boolean m_bCapSlpLeft90 = false;
  protected boolean m_bCapSlpNearEndSensor = false;
  protected boolean m_bCapSlpRight90 = false;
  protected boolean m_bCapSlpRotate180 = false;
  protected boolean m_bCapSlpUnderline = false;
  
  protected boolean m_bAsyncMode = false;
  protected int m_iCartridgeNotify = 0;
  
  protected int m_iCharacterSet = 0;
  protected String m_strCharacterSetList = "437,850,860,863,865,932";
  
  protected boolean m_bCoverOpen = false;
  protected int m_iErrorLevel = 0;
  protected int m_iErrorStation = 0;
  protected String m_strErrorString = "";
  protected String m_strFontTypefaceList = "";
  protected boolean m_bFlagWhenIdle = false;
  protected boolean[] m_bLetterQuality = new boolean[3];
  
  protected int m_iJrnCartridgeState = 268435456;
  protected int m_iJrnCurrentCartridge = 1;
  protected int m_iPrimaryCartridgeState = 268435456;
  protected int m_iCustom1CartridgeState = 268435456;
  
  protected boolean m_bHighQualityPrintting = false;
  protected boolean m_bHalfToon = false;
  
  protected int[] m_iCurrentColorMode = new int[3];
  /**
   * Threshold is given in units that getImageData multiplies by 1000 before use.
   */
  protected int m_iColor1Threshold = 75;
  protected int m_iColor2Threshold = 0;
  protected int m_iColorFilter = 0;
  protected int[] m_iStationType = new int[3];
  
  public synchronized void endRemoval()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    // Removal proceeds when the state is neither 3 nor 4, or when no asynchronous data is queued.
    // Otherwise error 113 is thrown.
    if (((m_iState != 3) && (m_iState != 4)) || (m_AsyncData.isEmpty()))
    {
      int[] extendedError = new int[1];
      String[] errorMessage = { new String() };
      int errorCode = m_ErrorCheck.checkError(m_iCurrentStation, extendedError, errorMessage, 1);
      if (errorCode != 0)
      {
        // Error 114 with extended code 204 is tolerated here, and removal continues. Any other
        // non-zero result is thrown with its extended code and message.
        if ((errorCode != 114) || (extendedError[0] != 204)) {
          throw JposExceptionEx.getObject(errorCode, extendedError[0], errorMessage[0]);
        }
      }
      else if (errorCode != 0) {
        throw JposExceptionEx.getObject(108);
      }
      // The slip paper is checked before the removal is actually performed, so a failed check
      // leaves the removal undone.
      checkSlipPaperForRemoval();
      actualEndRemoval();
    }
    else
    {
      throw JposExceptionEx.getObject(113);
    }
  }
  
  protected void externalCheckHealth()
    throws JposException
  {
    // Health checks are refused in states 3 and 4 with error 113.
    if ((m_iState == 3) || (m_iState == 4)) {
      throw JposExceptionEx.getObject(113);
    }
    try
    {
      runCheckHealth(2);
      m_strCheckHealthText = "External HCheck: Successful";
    }
    catch (JposException e)
    {
      m_strCheckHealthText = ("External HCheck: Error - " + e.getMessage());
      throw e;
    }
  }
  
  /**
   * Data events are dropped; this method never forwards them to the callback.
   */
  protected void fireDataEvent(DataEvent event) {}
  
  protected void fireDirectIOEvent(DirectIOEvent event)
  {
    cb.fireDirectIOEvent(event);
  }
  
  /**
   * The asynchronous error details are copied into the ErrorStation, ErrorLevel and ErrorString
   * properties before delivery, so listeners that read them during the event see this error's
   * values.
   */
  protected void fireErrorEvent(ErrorEvent event)
  {
    m_iErrorStation = m_iAsyncErrorStation;
    m_iErrorLevel = m_iAsyncErrorLevel;
    m_strErrorString = m_strAsyncErrorString;
    
    cb.fireErrorEvent(event);
    // The async thread is answered only after the callback returns. When no thread exists, no
    // response is sent.
    if (m_AsyncThread != null) {
      m_AsyncThread.getErrorResponse(false);
    }
  }
  
  protected void fireOutputCompleteEvent(OutputCompleteEvent event)
  {
    cb.fireOutputCompleteEvent(event);
  }
  
  /**
   * Status 1001 clears both idle flags before delivery, so a listener that reads FlagWhenIdle
   * inside the event sees false.
   */
  protected void fireStatusUpdateEvent(StatusUpdateEvent event)
  {
    if (event.getStatus() == 1001)
    {
      m_bIdleEvent = false;
      m_bFlagWhenIdle = false;
    }
    cb.fireStatusUpdateEvent(event);
  }
  
  public boolean getAsyncMode()
    throws JposException
  {
    checkOpened();
    
    return m_bAsyncMode;
  }
  
  public int getCapCharacterSet()
    throws JposException
  {
    checkOpened();
    
    return m_iCapCharacterSet;
  }
  
  public boolean getCapConcurrentJrnRec()
    throws JposException
  {
    checkOpened();
    
    return m_bCapConcurrentJrnRec;
  }
  
  public boolean getCapConcurrentJrnSlp()
    throws JposException
  {
    checkOpened();
    
    return m_bCapConcurrentJrnSlp;
  }
  
  public boolean getCapConcurrentRecSlp()
    throws JposException
  {
    checkOpened();
    
    return m_bCapConcurrentRecSlp;
  }
  
  public boolean getCapCoverSensor()
    throws JposException
  {
    checkOpened();
    
    return m_bCapCoverSensor;
  }
  
  public boolean getCapJrn2Color()
    throws JposException
  {
    checkOpened();
    
    return m_bCapJrn2Color;
  }
  
  public boolean getCapJrnBold()
    throws JposException
  {
    checkOpened();
    
    return m_bCapJrnBold;
  }
  
  public int getCapJrnCartridgeSensor()
    throws JposException
  {
    checkOpened();
    
    return m_iCapJrnCartridgeSensor;
  }
  
  public int getCapJrnColor()
    throws JposException
  {
    checkOpened();
    
    // A missing journal reports no colour capability, whatever value is stored.
    if (!m_bCapJrnPresent) {
      return 0;
    }
    return m_iCapJrnColor;
  }
  
  public boolean getCapJrnDhigh()
    throws JposException
  {
    checkOpened();
    
    return m_bCapJrnDhigh;
  }
  
  public boolean getCapJrnDwide()
    throws JposException
  {
    checkOpened();
    
    return m_bCapJrnDwide;
  }
  
  public boolean getCapJrnDwideDhigh()
    throws JposException
  {
    checkOpened();
    
    return m_bCapJrnDwideDhigh;
  }
  
  public boolean getCapJrnEmptySensor()
    throws JposException
  {
    checkOpened();
    
    return m_bCapJrnEmptySensor;
  }
  
  public boolean getCapJrnItalic()
    throws JposException
  {
    checkOpened();
    
    return m_bCapJrnItalic;
  }
  
  public boolean getCapJrnNearEndSensor()
    throws JposException
  {
    checkOpened();
    
    return m_bCapJrnNearEndSensor;
  }
  
  public boolean getCapJrnPresent()
    throws JposException
  {
    checkOpened();
    
    return m_bCapJrnPresent;
  }
  
  public boolean getCapJrnUnderline()
    throws JposException
  {
    checkOpened();
    
    return m_bCapJrnUnderline;
  }
  
  public boolean getCapRec2Color()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRec2Color;
  }
  
  public boolean getCapRecBarCode()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecBarCode;
  }
  
  public boolean getCapRecBitmap()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecBitmap;
  }
  
  public boolean getCapRecBold()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecBold;
  }
  
  public int getCapRecCartridgeSensor()
    throws JposException
  {
    checkOpened();
    
    return m_iCapRecCartridgeSensor;
  }
  
  public int getCapRecColor()
    throws JposException
  {
    checkOpened();
    
    // A missing receipt reports no colour capability, whatever value is stored.
    if (!m_bCapRecPresent) {
      return 0;
    }
    return m_iCapRecColor;
  }
  
  public boolean getCapRecDhigh()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecDhigh;
  }
  
  public boolean getCapRecDwide()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecDwide;
  }
  
  public boolean getCapRecDwideDhigh()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecDwideDhigh;
  }
  
  public boolean getCapRecEmptySensor()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecEmptySensor;
  }
  
  public boolean getCapRecItalic()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecItalic;
  }
  
  public boolean getCapRecLeft90()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecLeft90;
  }
  
  public int getCapRecMarkFeed()
    throws JposException
  {
    checkOpened();
    
    return m_iCapRecMarkFeed;
  }
  
  public boolean getCapRecNearEndSensor()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecNearEndSensor;
  }
  
  public boolean getCapRecPapercut()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecPapercut;
  }
  
  public boolean getCapRecPresent()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecPresent;
  }
  
  public boolean getCapRecRight90()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecRight90;
  }
  
  public boolean getCapRecRotate180()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecRotate180;
  }
  
  public boolean getCapRecStamp()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecStamp;
  }
  
  public boolean getCapRecUnderline()
    throws JposException
  {
    checkOpened();
    
    return m_bCapRecUnderline;
  }
  
  public boolean getCapSlp2Color()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlp2Color;
  }
  
  public boolean getCapSlpBarCode()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpBarCode;
  }
  
  public boolean getCapSlpBitmap()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpBitmap;
  }
  
  public boolean getCapSlpBold()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpBold;
  }
  
  public boolean getCapSlpBothSidesPrint()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpBothSidesPrint;
  }
  
  public int getCapSlpCartridgeSensor()
    throws JposException
  {
    checkOpened();
    
    return m_iCapSlpCartridgeSensor;
  }
  
  public int getCapSlpColor()
    throws JposException
  {
    checkOpened();
    
    // A missing slip reports no colour capability, whatever value is stored.
    if (!m_bCapSlpPresent) {
      return 0;
    }
    return m_iCapSlpColor;
  }
  
  public boolean getCapSlpDhigh()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpDhigh;
  }
  
  public boolean getCapSlpDwide()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpDwide;
  }
  
  public boolean getCapSlpDwideDhigh()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpDwideDhigh;
  }
  
  public boolean getCapSlpEmptySensor()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpEmptySensor;
  }
  
  public boolean getCapSlpFullslip()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpFullslip;
  }
  
  public boolean getCapSlpItalic()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpItalic;
  }
  
  public boolean getCapSlpLeft90()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpLeft90;
  }
  
  public boolean getCapSlpNearEndSensor()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpNearEndSensor;
  }
  
  public boolean getCapSlpPresent()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpPresent;
  }
  
  public boolean getCapSlpRight90()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpRight90;
  }
  
  public boolean getCapSlpRotate180()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpRotate180;
  }
  
  public boolean getCapSlpUnderline()
    throws JposException
  {
    checkOpened();
    
    return m_bCapSlpUnderline;
  }
  
  public boolean getCapTransaction()
    throws JposException
  {
    checkOpened();
    
    return m_bCapTransaction;
  }
  
  public int getCartridgeNotify()
    throws JposException
  {
    checkOpened();
    
    return m_iCartridgeNotify;
  }
  
  /**
   * Unlike the capability getters, this requires the device to be claimed and enabled as well as
   * opened.
   */
  public int getCharacterSet()
    throws JposException
  {
    checkOpenClaimEnable();
    
    return m_iCharacterSet;
  }
  
  public String getCharacterSetList()
    throws JposException
  {
    checkOpened();
    
    return m_strCharacterSetList;
  }
  
  /**
   * This requires claim and enable, because the value reflects live device status.
   */
  public boolean getCoverOpen()
    throws JposException
  {
    checkOpenClaimEnable();
    
    return m_bCoverOpen;
  }
  
  public boolean getDeviceEnabled()
    throws JposException
  {
    checkOpenClaim();
    
    return m_bDeviceEnabled;
  }
  
  public int getErrorLevel()
    throws JposException
  {
    checkOpened();
    
    return m_iErrorLevel;
  }
  
  public int getErrorStation()
    throws JposException
  {
    checkOpened();
    
    return m_iErrorStation;
  }
  
  public String getErrorString()
    throws JposException
  {
    checkOpened();
    
    return m_strErrorString;
  }
  
  protected BaseControl getEventSource()
  {
    return m_EventSource;
  }
  
  public boolean getFlagWhenIdle()
    throws JposException
  {
    checkOpened();
    
    return m_bFlagWhenIdle;
  }
  
  public String getFontTypefaceList()
    throws JposException
  {
    checkOpened();
    
    return m_strFontTypefaceList;
  }
  
  protected void getImageData(int station, String fileName, int width, int alignment, ImageData imageData, boolean bCheckMode)
    throws JposException
  {
    // station indexes arrays of length 3, so it must be 0 to 2. The StationSetting for that slot
    // must already be set, because the slots start out null.
    int stationType = m_iStationType[station];
    boolean bLetterQuality = m_bLetterQuality[station];
    if ((m_bLQ) && (stationType != 0))
    {
      bLetterQuality = true;
      // Letter quality is turned off again only for station type 2 when the port type is 3 or
      // high-quality printing is set, and only for the width value -11.
      if ((stationType == 2) && ((m_iPortType == 3) || (m_bHighQualityPrintting)) && (width == -11)) {
        bLetterQuality = false;
      }
    }
    imageData.m_bLetterQuality = bLetterQuality;
    
    int[] scale = new int[2];
    int commandType = getScaleAndCommandType(scale, imageData.m_iBitmapType, stationType, bLetterQuality);
    imageData.m_iwScale = scale[0];
    imageData.m_ihScale = scale[1];
    // A positive width is divided by the horizontal scale and never drops below 1. For example, 5
    // at scale 2 becomes 2, and 1 at scale 2 becomes 0 and is raised to 1.
    if (width > 0)
    {
      if (imageData.m_iwScale > 1)
      {
        width /= imageData.m_iwScale;
        if (width == 0) {
          width = 1;
        }
      }
      // For bitmap types 16 and 256, command type 1 doubles the requested width and command type 3
      // halves it, with a floor of 1. The print-width step further down applies the reverse
      // factor.
      if ((imageData.m_iBitmapType == 16) || (imageData.m_iBitmapType == 256)) {
        if (commandType == 1)
        {
          width *= 2;
        }
        else if (commandType == 3)
        {
          width /= 2;
          if (width == 0) {
            width = 1;
          }
        }
      }
    }
    else if (width == -11)
    {
      // The -11 width is scaled rather than divided, so at scale 2 it becomes -22.
      width *= imageData.m_iwScale;
    }
    CheckBitmap checkBitmap = new CheckBitmap(m_bSmooth);
    checkBitmap.m_strProxyServer = m_strProxyServer;
    checkBitmap.m_strProxyPort = m_strProxyPort;
    checkBitmap.m_strUserName = m_strUserName;
    checkBitmap.m_strPassword = m_strPassword;
    checkBitmap.m_bLQ = bLetterQuality;
    checkBitmap.m_iColorMode = m_iCurrentColorMode[station];
    // The stored thresholds are multiplied by 1000 before being handed over, so the default 75 is
    // passed as 75000.
    checkBitmap.m_iColor1Threshold = (m_iColor1Threshold * 1000);
    checkBitmap.m_iColor2Threshold = (m_iColor2Threshold * 1000);
    checkBitmap.m_iColorFilter = m_iColorFilter;
    checkBitmap.check(fileName, width, imageData.m_iwScale, imageData.m_ihScale, m_bHalfToon, m_StationSetting[station].getHDPI(), m_StationSetting[station].getVDPI(), bCheckMode);
    byte[][] primaryData = checkBitmap.m_maBlackTeble;
    byte[][] colorData = null;
    // In a non-zero colour mode the primary plane comes from the alternate black table and a
    // colour plane is added. Otherwise the colour data stays null.
    if (m_iCurrentColorMode[station] != 0)
    {
      primaryData = checkBitmap.m_maBlackTeble1;
      colorData = checkBitmap.m_maColorTeble;
    }
    int printWidth = checkBitmap.m_iBmpWidth;
    // This step is skipped for bitmap type 8 printed in letter quality. In that case the bitmap
    // width is already the printed width.
    if ((imageData.m_iBitmapType != 8) || (!bLetterQuality)) {
      if ((imageData.m_iBitmapType == 16) || (imageData.m_iBitmapType == 256))
      {
        if (commandType == 1) {
          printWidth /= 2;
        } else if (commandType == 3) {
          printWidth *= 2;
        }
      }
      else {
        printWidth *= imageData.m_iwScale;
      }
    }
    // The width is checked against the station line width before imageData is filled in. On either
    // exception, only the quality flag and the scales have been written to imageData.
    if (printWidth > m_StationSetting[station].getLineWidth())
    {
      fileName = null;
      throw JposExceptionEx.getObject(114, 206);
    }
    // A negative alignment skips the fit check. For example, with line width 512, alignment 400
    // and print width 200, the total of 600 is rejected.
    if ((alignment >= 0) && (alignment + printWidth > m_StationSetting[station].getLineWidth()))
    {
      fileName = null;
      throw JposExceptionEx.getObject(106, 7004);
    }
    // The stored width is the bitmap width, not the adjusted print width that was checked above.
    imageData.m_iWidth = checkBitmap.m_iBmpWidth;
    imageData.m_iHeight = checkBitmap.m_iBmpHeight;
    imageData.m_baPrimaryData = primaryData;
    imageData.m_baCustom1Data = colorData;
  }
  
  /**
   * When notification is off, the device is disabled, or there is no journal cartridge sensor, the
   * default state is returned and the stored state is left unchanged.
   */
  public int getJrnCartridgeState()
    throws JposException
  {
    checkOpenClaim();
    if ((m_iCartridgeNotify == 0) || (!m_bDeviceEnabled) || (m_iCapJrnCartridgeSensor == 0)) {
      return 268435456;
    }
    // The state is refreshed from the primary or custom1 cartridge state. Any other
    // current-cartridge value returns the last stored state.
    if (m_iJrnCurrentCartridge == 1) {
      m_iJrnCartridgeState = m_iPrimaryCartridgeState;
    } else if (m_iJrnCurrentCartridge == 2) {
      m_iJrnCartridgeState = m_iCustom1CartridgeState;
    }
    return m_iJrnCartridgeState;
  }
  
  public int getJrnCurrentCartridge()
    throws JposException
  {
    checkOpenClaimEnable();
    // All journal property getters reject a device without a journal using error 106 with extended
    // code 1007.
    if (!m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return m_iJrnCurrentCartridge;
  }
  
  public boolean getJrnEmpty()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return m_bJrnEmpty;
  }
  
  public boolean getJrnLetterQuality()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    // Index 1 is the slot the journal getters use in the per-station arrays.
    return m_bLetterQuality[1];
  }
  
  public int getJrnLineChars()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return m_iLineChars[1];
  }
  
  public String getJrnLineCharsList()
    throws JposException
  {
    checkOpened();
    if (!m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return m_strJrnLineCharsList;
  }
  
  public int getJrnLineHeight()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    // The stored line height is converted with the journal's vertical DPI before it is returned.
    return changeMapMode(m_iLineHeight[1], m_StationSetting[1].getVDPI());
  }
}
