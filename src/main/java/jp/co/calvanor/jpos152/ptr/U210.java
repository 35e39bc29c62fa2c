package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

@SuppressWarnings("deprecation")
public class U210 extends BasePrinterService 
{  
  public U210()
  {
    m_bASBSupport = true;
    m_StationSetting[0] = (new StationSetting(2));
    m_PrinterTransInfo.m_TransmitInfo[0] = (new TransmitInfo());
    m_iPtrStations = 2;
    m_iCapBitmapStation = 2;
  }

  @Override
synchronized public void directIO(int command, int[] data, Object object) throws JposException    
  {
    checkOpenClaimEnable();

    switch(command)     
    {
      case 110 :
      case 112 :
      case 114 : 
          throw (JposExceptionEx.getObject(106, 1006));
      case 111 : 
        if (data == null || data.length == 0) 
        {
          throw (JposExceptionEx.getObject(106, 7002));
        }
        if (data[0] > 1 || data[0] < 0)
        {
          throw (JposExceptionEx.getObject(106, 1006));
        }
        if ((data[0] & 1) == 1)
        {
          m_bHalfToon = true;
        }
        else
        {
          m_bHalfToon = false;    
        }
          break;
      default                     :
          super.directIO(command,data,object);
    }
  } 
  
  @Override
protected void initVartieties() throws JposException
  {
    m_iKanjiType = m_PrinterInfo.getKanjiType();

    switch(m_iKanjiType)
    {
      case 0:
        m_strCharacterSetList = "437,850,858,860,863,865";  
                                
        m_iCapCharacterSet = 998;
        m_iCharacterSet    = 437; 
        m_iCodePage        = 0; 

        break;
      case 1:

        m_strCharacterSetList = "437,850,858,860,863,865,932";  

        m_iCapCharacterSet = 11;
        m_iCharacterSet    = 932; 
        m_iCodePage        = 6;
        break;

    case 2:
        m_strCharacterSetList = "437,850,858,860,863,865,936";  
        m_iCapCharacterSet = 11;
        m_iCharacterSet    = 936; 
        m_iCodePage        = 7;
        break;
    case 3:
        m_strCharacterSetList = "437,850,858,860,863,865,950";  
        m_iCapCharacterSet = 11;
        m_iCharacterSet    = 950; 
        m_iCodePage        = 8;
        break;
    } 
    // ROM versions below 11 do not offer character set 858
    if (m_PrinterInfo.getRomVersion() < 11)
    {
      int iPos = m_strCharacterSetList.indexOf("858,");
      if (iPos != -1)
      {
        m_strCharacterSetList = m_strCharacterSetList.substring(0,iPos) + 
                                m_strCharacterSetList.substring(iPos+4);
      }
    }

    m_PrinterSetting.setCharacterSet(m_iCharacterSet);
    m_StationSetting[0].m_SetCmd.m_bKanji = 
    (m_iKanjiType != 0); 
    m_bCapRecPapercut = m_PrinterInfo.getHaveAutoCutter(); 
    if (!m_bCapRecPapercut)
    {
      m_StationSetting[0].m_SetCmd.m_strCutter = null;
    }
  }
  @Override
protected void setCommonProperties()
  {
    super.setCommonProperties();

    m_bCapTransaction     = true;
    m_bCapRec2Color       = m_b2Color;
    m_bCapRecPresent      = true;
    m_bCapRecBitmap       = true;
    m_bCapRecBold         = true;
    m_bCapRecDhigh        = true;
    m_bCapRecDwide        = true;
    m_bCapRecDwideDhigh   = true;
    m_bCapRecEmptySensor  = true;
    m_bCapRecNearEndSensor= true;
    m_bCapRecPapercut     = true;
    m_bCapRecRotate180    = true; 
    m_bCapRecUnderline    = true;
    
    if (m_b2Color)
    {
      m_iCapRecColor = 3;
    }
    else
    {
      m_iCapRecColor = 1; 
    }
  }

  @Override
protected void setJposSetting()
  {
    m_PrinterSetting.setCharacterSet(m_iCharacterSet);
    m_PrinterSetting.setInternational(false);
    m_PrinterSetting.setStopPrintingSensor(0);

    m_StationSetting[0].set2Color(m_b2Color); 
      m_StationSetting[0].
                       setCharcterInfomation(6,9,9);
      m_StationSetting[0].
                       setDPIInfomation(72,80,2,2);
      m_StationSetting[0].setLetterQuality(false);
      m_StationSetting[0].setLineChars(0);
    m_StationSetting[0].
                     setLineInfomation(m_iRecLineWidth,m_iLineSpacing[0], 
                                       m_iRecSidewaysMaxChars);
    m_StationSetting[0].setPaperSize(m_iPaperSize);
    m_StationSetting[0].
      setRotate180Infomation(true,false,true);
    m_StationSetting[0].
      setSidewayInfomation(false,false,false);

    m_StationSetting[0].
                     setDoubleCharcterInfomation(8,16,16);
    m_StationSetting[0].setCanCR(true);
    m_PrinterTransInfo.setSameLetterQuality(false);

    
    m_StationSetting[0].m_SetCmd.m_strFont = 
      "\u001b!";                      
    m_StationSetting[0].m_SetCmd.
                                                 m_strFontForDouble = null;
    m_StationSetting[0].m_SetCmd.m_strLineSpace = 
      "\u001b3";
    m_StationSetting[0].m_SetCmd.m_strBasePich = 
      "\u001dP\0\0";
    m_StationSetting[0].
                                      m_SetCmd.m_strHighQuality = 
      "\u001bU\u0001";
    m_StationSetting[0].m_SetCmd.
                                            m_strLowQuality =   
      "\u001bU\0";
    m_StationSetting[0].m_SetCmd.m_strCutter = 
      "\u001dV";
    m_StationSetting[0].m_SetCmd.m_strStamp = null;
    m_StationSetting[0].m_SetCmd.m_BitmapInfo[0] 
      = null;
    m_StationSetting[0].m_SetCmd.m_BitmapInfo[1] 
      = null;

    m_StationSetting[0].
                                  m_SetCmd.m_strTopLogo    = "";
    m_StationSetting[0].
                                  m_SetCmd.m_strBottomLogo = "";

    m_StationSetting[0].m_SetCmd.m_strLineFeed = 
      "\u001bd";
    m_StationSetting[0].m_SetCmd.m_strUnitFeed = 
      "\u001bJ";
    m_StationSetting[0].m_SetCmd.m_strReverseFeed = 
      "\u001be";

    m_StationSetting[0].m_SetCmd.m_strFontType = 
      null;
    m_StationSetting[0].m_SetCmd.m_strBold = 
      "\u001b!"; 
    m_StationSetting[0].m_SetCmd.m_strUnderLine = 
      "\u001b!";
    m_StationSetting[0].
                                m_SetCmd.m_strUnderLineForDouble = 
      "\u001c!";
    m_StationSetting[0].m_SetCmd.m_strColor = 
      "\u001br";
    m_StationSetting[0].m_SetCmd.m_strReverse = 
      null;
    m_StationSetting[0].m_SetCmd.m_strFontSize = 
      "\u001b!";
    m_StationSetting[0].
                                     m_SetCmd.m_strFontSizeForDouble = 
      "\u001c!"; 
      
    m_StationSetting[0].m_SetCmd.m_strAlignment = 
      "\u001ba";
    m_StationSetting[0].m_SetCmd.m_strLeftMargin = 
      null;
    m_StationSetting[0].
                                m_SetCmd.m_strChangeSettigSheet = 
      null;
    m_StationSetting[0].m_SetCmd.m_strSelectSheet = 
      null;
    m_StationSetting[0].m_SetCmd.m_strCharHeight = 
      null;

    m_StationSetting[0].m_SetCmd.
                                                 m_bLetterQuality = false;
    m_StationSetting[0].m_SetCmd.
                                                 m_iMaxFontWidth = 2; 
    m_StationSetting[0].m_SetCmd.
                                                 m_iMaxFontHeight = 2;    
    m_StationSetting[0].m_SetCmd.
                                                 m_iMaxUnderLine = 1;    
    m_StationSetting[0].m_SetCmd.
                                                 m_iMaxReverseFeed = 2; 
    m_StationSetting[0].m_SetCmd.
                                                 m_bKanji = m_iKanjiType != 0;
    m_StationSetting[0].m_SetCmd.
                                                 m_b2Color = m_b2Color;                                          
   

    m_StationSetting[0].m_SetCmd.resetAll();

    if (!m_bInputWait)
    {
      m_iTransmitType = 0;
    }
    else
    {
      m_iTransmitType  = 1; 
    }

    m_iStationType[0] = 0;
    m_iCurrentBitmapType[0] = 1;
    m_iCurrentSetBitmapType[0] = 
      m_iCurrentBitmapType[0];
    m_StationSetting[0].
                                    m_SetCmd.m_iCapBitmap = 1;
    m_StationSetting[0].
                                    m_SetCmd.m_iCapRotate180Bitmap = 1;
    m_StationSetting[0].
                                    m_SetCmd.m_iCapSidewayBitmap = 0;
    m_bSetDownload[m_iStationType[0]] = false;
    m_iMaxDownloadWidth[0] = 0;
    m_iMaxDownloadHeight[0] = 0;
    m_iMaxDownloadSize[0] = 0;
    m_bHalfToon = false;
    
  }
  @Override
protected void setSpecificProperties()
  {
    switch(m_iKanjiType)
    {
      case 0:
        m_strCharacterSetList = "437,850,858,860,863,865";  
                                
        m_iCapCharacterSet = 998;
        m_iCharacterSet    = 437; 
        m_iCodePage        = 0; 

        break;
      case 1:

        m_strCharacterSetList = "437,850,858,860,863,865,932";  

        m_iCapCharacterSet = 11;
        m_iCharacterSet    = 932; 
        m_iCodePage        = 6;
        break;

    case 2:
        m_strCharacterSetList = "437,850,858,860,863,865,936";  
        m_iCapCharacterSet = 11;
        m_iCharacterSet    = 936; 
        m_iCodePage        = 7;
        break;
    case 3:
        m_strCharacterSetList = "437,850,858,860,863,865,950";  
        m_iCapCharacterSet = 11;
        m_iCharacterSet    = 950; 
        m_iCodePage        = 8;
        break;
    } 

    
    m_iLineChars[0] = 33;
    m_strRecLineCharsList = "33,40";


    m_iLineHeight[0] = 9;
    m_iLineSpacing[0] = 12;
    m_iRecLineWidth = 200;
    m_iRecLinesToPaperCut = 90;
    m_iRecSidewaysMaxChars = 0;
    m_iRecSidewaysMaxLines = 0;

    m_strRecBarCodeRotationList = "";


  }


}
