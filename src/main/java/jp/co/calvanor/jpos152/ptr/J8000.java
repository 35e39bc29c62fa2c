/*
 * Configures a two-station printer service on top of BasePrinterService. The constructor allocates
 * settings and transmit info for station indexes 0 and 2. The setup overrides fill in
 * capabilities, the per-station command and bitmap settings, and fixed receipt and slip geometry.
 * setJposSetting reads line width, spacing and sideways values that setSpecificProperties assigns,
 * so it depends on those being set first. At run time, checkSlipForm polls the slip state flags,
 * dataUpdate handles a power-off notification before falling back to the base handler, and
 * directIO adds command 110 to choose the bitmap type on both stations.
 */
package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos152.ptr.util.TransmitResponse;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class J8000 extends BasePrinterService
{
	/**
	 * Only indexes 0 and 2 of the station setting and transmit info arrays are filled here, and
	 * the methods below use only those two station settings.
	 */
	public J8000(){
		m_bASBSupport = true;
		m_bInkASBSupport = true;
		m_StationSetting[0] = new StationSetting(2);
		m_PrinterTransInfo.m_TransmitInfo[0] = new TransmitInfo();
		m_StationSetting[2] = new StationSetting(4);
		m_PrinterTransInfo.m_TransmitInfo[2] = new TransmitInfo();
		m_strDeviceServiceDescription = "";
		m_iDeviceServiceVersion = 1005112;
		m_strPhysicalDeviceDescription = "";
		m_iPtrStations = 6;
		m_iCapBitmapStation = 6;
		m_iCapBarCodeStation = 6;
		m_strSupportSymbology[0] = "";
		m_strSupportSymbology[2] = "";
	}

	// Returns 0 while printing on slip, 1 when no slip sensor is active,
	// 2 when the slip is detected, -1 on timeout.
	protected int checkSlipForm() throws JposException{
		// Starts at -1, so if the 10000 ms loop ends without a break, the timeout result is
		// returned.
		int iRet = -1;
		long lStartTime = System.currentTimeMillis();

		// Polls every 10 ms. The checks run in order, so an active slip print wins over the sensor
		// flags. When neither the BOF nor the TOF flag is set, the loop ends at once with 1 and
		// does not wait.
		do{
			if(m_bOnSlpPrint){
				iRet = 0;
				break;
			}
			if(m_bOnSlpBOF || m_bOnSlpTOF){
				// With the power off, the wait cannot succeed. If checkError returns a nonzero
				// code, that code is thrown with its monitor value and text; otherwise a plain
				// error 108 is thrown.
				if(m_bPowerOff){
					String[] str = {""};
					int[] iMonitor = {0};
				    int iRC = m_ErrorCheck.checkError(m_iCurrentStation,iMonitor,str,1);
				    if(iRC != 0)
				        throw JposExceptionEx.getObject(iRC,iMonitor[0],str[0]);
				    throw JposExceptionEx.getObject(108,"");
				}
				// Bit 0x8000000 of the ASB data is tested only while a BOF or TOF flag is set.
				// While that bit is clear, the loop sleeps and retries until the timeout.
				if((m_InputControl.getASBData() & 0x8000000) == 0x8000000){
				    iRet = 2;
					break;
				}
			}
			else{
				iRet = 1;
				break;
			}
			CommonService.sleep(10L);
		}while((System.currentTimeMillis() - lStartTime) < 10000L);
		return iRet;
	}

	protected void initVartieties() throws JposException{
		return ;
	}

	protected void setCommonProperties(){
	    // The base runs first so that the flags set below override anything it assigned. Receipt
	    // and slip both get color value 1 and cartridge sensor value 0xf.
	    super.setCommonProperties();
	    m_bCapCoverSensor = true;
	    m_bCapTransaction = true;
	    m_bCapCoverSensor = true;
	    m_bCapTransaction = true;
	    m_bCapRecPresent = true;
	    m_bCapRecBarCode = true;
	    m_bCapRecBitmap = true;
	    m_bCapRecBold = true;
	    m_bCapRecDhigh = true;
	    m_bCapRecDwide = true;
	    m_bCapRecDwideDhigh = true;
	    m_bCapRecEmptySensor = true;
	    m_bCapRecNearEndSensor = true;
	    m_bCapRecPapercut = true;
	    m_bCapRecRotate180 = true;
	    m_bCapRecUnderline = true;
	    m_iCapRecColor = 1;
	    m_iCapRecCartridgeSensor = 0xf;
	    m_bCapSlpBitmap = true;
	    m_bCapSlpBarCode = true;
	    m_bCapSlpBold = true;
	    m_bCapSlpDhigh = true;
	    m_bCapSlpDwide = true;
	    m_bCapSlpDwideDhigh = true;
	    m_bCapSlpEmptySensor = true;
	    m_bCapSlpFullslip = true;
	    m_bCapSlpNearEndSensor = true;
	    m_bCapSlpPresent = true;
	    m_bCapSlpRotate180 = true;
	    m_bCapSlpUnderline = true;
	    m_iCapSlpColor = 1;
	    m_iCapSlpCartridgeSensor = 0xf;
	}

	protected void setJposSetting(){
	    m_PrinterSetting.setCharacterSet(m_iCharacterSet);
	    m_PrinterSetting.setInternational(false);
	    m_PrinterSetting.setStopPrintingSensor((byte)32);
	    m_b2Color = false;
	    m_StationSetting[0].set2Color(false);
	    m_StationSetting[0].setCharcterInfomation(22,48,0);
	    m_StationSetting[0].setDPIInfomation(360,360,1,1);
	    m_StationSetting[0].setLetterQuality(false);
	    m_StationSetting[0].setLineChars(0);
	    // The line width, spacing and sideways maximum come from fields that setSpecificProperties
	    // assigns (924, 60 and 0 for the receipt; 2860, 60 and 0 for the slip). Those fields must
	    // be set before this method runs for the values to take effect.
	    m_StationSetting[0].setLineInfomation(m_iRecLineWidth,m_iLineSpacing[0],m_iRecSidewaysMaxChars);
	    m_StationSetting[0].setPaperSize(m_iPaperSize);
	    m_StationSetting[0].setRotate180Infomation(true,true,true);
	    m_StationSetting[0].setSidewayInfomation(false,false,false);
	    m_StationSetting[0].setDoubleCharcterInfomation(48,48,0);
	    m_StationSetting[0].setCanCR(true);
	    m_StationSetting[2].set2Color(false);
	    m_StationSetting[2].setCharcterInfomation(22,48,0);
	    m_StationSetting[2].setDPIInfomation(360,360,1,1);
	    m_StationSetting[2].setLetterQuality(false);
	    m_StationSetting[2].setLineChars(0);
	    m_StationSetting[2].setLineInfomation(m_iSlpLineWidth,m_iLineSpacing[2],m_iSlpSidewaysMaxChars);
	    m_StationSetting[2].setPaperSize(m_iPaperSize);
	    m_StationSetting[2].setRotate180Infomation(true,true,true);
	    m_StationSetting[2].setSidewayInfomation(false,false,false);
	    m_StationSetting[2].setDoubleCharcterInfomation(48,48,0);
	    m_StationSetting[2].setCanCR(true);
	    m_PrinterTransInfo.setSameLetterQuality(true);
	    // Station 0's command strings are assigned before resetAll is called on its command
	    // object. Station 2 below gets the same values, except that its cutter string is null
	    // instead of empty and its color string is empty instead of null.
	    m_StationSetting[0].m_SetCmd.m_strFont = "";
	    m_StationSetting[0].m_SetCmd.m_strFontForDouble = null;
	    m_StationSetting[0].m_SetCmd.m_strLineSpace = "";
	    m_StationSetting[0].m_SetCmd.m_strBasePich = "";
	    m_StationSetting[0].m_SetCmd.m_strHighQuality = "";
	    m_StationSetting[0].m_SetCmd.m_strLowQuality = "";
	    m_StationSetting[0].m_SetCmd.m_strCutter = "";
	    m_StationSetting[0].m_SetCmd.m_strStamp = null;
	    m_StationSetting[0].m_SetCmd.m_BitmapInfo[0] = null;
	    m_StationSetting[0].m_SetCmd.m_BitmapInfo[1] = null;
	    m_StationSetting[0].m_SetCmd.m_strTopLogo = "";
	    m_StationSetting[0].m_SetCmd.m_strBottomLogo = "";
	    m_StationSetting[0].m_SetCmd.m_strLineFeed = "";
	    m_StationSetting[0].m_SetCmd.m_strUnitFeed = "";
	    m_StationSetting[0].m_SetCmd.m_strReverseFeed = null;
	    m_StationSetting[0].m_SetCmd.m_strFontType = null;
	    m_StationSetting[0].m_SetCmd.m_strBold = "";
	    m_StationSetting[0].m_SetCmd.m_strUnderLine = "";
	    m_StationSetting[0].m_SetCmd.m_strUnderLineForDouble = null;
	    m_StationSetting[0].m_SetCmd.m_strColor = null;
	    m_StationSetting[0].m_SetCmd.m_strReverse = "";
	    m_StationSetting[0].m_SetCmd.m_strFontSize = "";
	    m_StationSetting[0].m_SetCmd.m_strFontSizeForDouble = null;
	    m_StationSetting[0].m_SetCmd.m_strAlignment = "";
	    m_StationSetting[0].m_SetCmd.m_strLeftMargin = "";
	    m_StationSetting[0].m_SetCmd.m_strChangeSettigSheet = "";
	    m_StationSetting[0].m_SetCmd.m_strSelectSheet = "";
	    m_StationSetting[0].m_SetCmd.m_strCharHeight = null;
	    m_StationSetting[0].m_SetCmd.m_bLetterQuality = false;
	    m_StationSetting[0].m_SetCmd.m_iMaxFontWidth = 8;
	    m_StationSetting[0].m_SetCmd.m_iMaxFontHeight = 8;
	    m_StationSetting[0].m_SetCmd.m_iMaxUnderLine = 2;
	    m_StationSetting[0].m_SetCmd.m_bKanji = false;
	    m_StationSetting[0].m_SetCmd.m_b2Color = false;
	    m_StationSetting[0].m_SetCmd.resetAll();
	    m_StationSetting[2].m_SetCmd.m_strFont = "";
	    m_StationSetting[2].m_SetCmd.m_strFontForDouble = null;
	    m_StationSetting[2].m_SetCmd.m_strLineSpace = "";
	    m_StationSetting[2].m_SetCmd.m_strBasePich = "";
	    m_StationSetting[2].m_SetCmd.m_strHighQuality = "";
	    m_StationSetting[2].m_SetCmd.m_strLowQuality = "";
	    m_StationSetting[2].m_SetCmd.m_strCutter = null;
	    m_StationSetting[2].m_SetCmd.m_strStamp = null;
	    m_StationSetting[2].m_SetCmd.m_BitmapInfo[0] = null;
	    m_StationSetting[2].m_SetCmd.m_BitmapInfo[1] = null;
	    m_StationSetting[2].m_SetCmd.m_strTopLogo = "";
	    m_StationSetting[2].m_SetCmd.m_strBottomLogo = "";
	    m_StationSetting[2].m_SetCmd.m_strLineFeed = "";
	    m_StationSetting[2].m_SetCmd.m_strUnitFeed = "";
	    m_StationSetting[2].m_SetCmd.m_strReverseFeed = null;
	    m_StationSetting[2].m_SetCmd.m_strFontType = null;
	    m_StationSetting[2].m_SetCmd.m_strBold = "";
	    m_StationSetting[2].m_SetCmd.m_strUnderLine = "";
	    m_StationSetting[2].m_SetCmd.m_strUnderLineForDouble = null;
	    m_StationSetting[2].m_SetCmd.m_strColor = "";
	    m_StationSetting[2].m_SetCmd.m_strReverse = "";
	    m_StationSetting[2].m_SetCmd.m_strFontSize = "";
	    m_StationSetting[2].m_SetCmd.m_strFontSizeForDouble = null;
	    m_StationSetting[2].m_SetCmd.m_strAlignment = "";
	    m_StationSetting[2].m_SetCmd.m_strLeftMargin = "";
	    m_StationSetting[2].m_SetCmd.m_strChangeSettigSheet = "";
	    m_StationSetting[2].m_SetCmd.m_strSelectSheet = "";
	    m_StationSetting[2].m_SetCmd.m_strCharHeight = null;
	    m_StationSetting[2].m_SetCmd.m_bLetterQuality = false;
	    m_StationSetting[2].m_SetCmd.m_iMaxFontWidth = 8;
	    m_StationSetting[2].m_SetCmd.m_iMaxFontHeight = 8;
	    m_StationSetting[2].m_SetCmd.m_iMaxUnderLine = 2;
	    m_StationSetting[2].m_SetCmd.m_bKanji = false;
	    m_StationSetting[2].m_SetCmd.m_b2Color = false;
	    m_StationSetting[2].m_SetCmd.resetAll();
	    if(!m_bInputWait)
	        m_iTransmitType = 0;
	    else
	        m_iTransmitType = 1;
	    // Both station types are 2, so the two m_bSetDownload writes below land on the same index,
	    // 2. The types must be assigned before those writes read them.
	    m_iStationType[0] = 2;
	    m_iStationType[2] = 2;
	    m_iCurrentBitmapType[0] = 4;
	    // Both stations start with set-bitmap type 128, the same value that directIO command 110
	    // selects for odd arguments.
	    m_iCurrentSetBitmapType[0] = 128;
	    m_StationSetting[0].m_SetCmd.m_iCapBitmap = 0x85;
	    m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap = 0x85;
	    m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap = 0;
	    m_iCurrentBitmapType[2] = 4;
	    m_iCurrentSetBitmapType[2] = 128;
	    m_StationSetting[2].m_SetCmd.m_iCapBitmap = 0x85;
	    m_StationSetting[2].m_SetCmd.m_iCapRotate180Bitmap = 0x85;
	    m_StationSetting[2].m_SetCmd.m_iCapSidewayBitmap = 0;
	    m_bSetDownload[m_iStationType[0]] = false;
	    m_bSetDownload[m_iStationType[2]] = false;
	    m_iMaxDownloadWidth[0] = 255;
	    m_iMaxDownloadHeight[0] = 255;
	    m_iMaxDownloadSize[0] = 14784;
	    m_iMaxDownloadWidth[2] = 255;
	    m_iMaxDownloadHeight[2] = 255;
	    m_iMaxDownloadSize[2] = 14784;
	    m_bHalfToon = false;
	}

	protected void setRecCharcterFontInfo(){
	    // Font type 0 gives a line height of 48 and type 1 gives 36. Any other value leaves both
	    // the line height and the station's character information unchanged.
	    switch(m_iCharFontType[0]){
	    case 0:
	        m_iLineHeight[0] = 48;
	        m_StationSetting[0].setCharcterInfomation(22,48,0);
	        break;

	    case 1:
	        m_iLineHeight[0] = 36;
	        m_StationSetting[0].setCharcterInfomation(18,36,0);
	        break;
	    }
	}

	protected void setSlpCharcterFontInfo(){
	    // Mirrors the receipt version for station 2, with the same two font types and heights.
	    switch(m_iCharFontType[2]){
	    case 0:
	        m_iLineHeight[2] = 48;
	        m_StationSetting[2].setCharcterInfomation(22,48,0);
	        break;

	    case 1:
	        m_iLineHeight[2] = 36;
	        m_StationSetting[2].setCharcterInfomation(18,36,0);
	        break;
	    }
	}

	protected void setSpecificProperties(){
	    // These values are fixed and do not depend on paper size. The sideways maximum lines and
	    // characters are 0 for both stations, and the line character counts are 42 for the receipt
	    // and 130 for the slip.
	    m_strCharacterSetList = "";
	    m_iCapCharacterSet = 998;
	    m_iCharacterSet = 437;
	    m_iLineChars[0] = 42;
	    m_strRecLineCharsList = "";
	    m_iLineHeight[0] = 48;
	    m_iLineSpacing[0] = 60;
	    m_iRecLineWidth = 924;
	    m_iRecLinesToPaperCut = 639;
	    m_iRecSidewaysMaxLines = 0;
	    m_iRecSidewaysMaxChars = 0;
	    m_strRecBarCodeRotationList = "";
	    m_iLineChars[2] = 130;
	    m_strSlpLineCharsList = "";
	    m_iLineHeight[2] = 48;
	    m_iLineSpacing[2] = 60;
	    m_iSlpLineWidth = 2860;
	    m_iSlpLinesNearEndToEnd = 1717;
	    m_iSlpSidewaysMaxLines = 0;
	    m_iSlpSidewaysMaxChars = 0;
	    m_strSlpBarCodeRotationList = "";
	}

	public void dataUpdate(PrinterInputEvent pie){
		int kind = pie.getKind();
		// Only kind 7 events received while claimed on port type 0 are inspected here. Every other
		// event, and any kind 7 data whose first two bytes are not 59 and 48, goes to the base
		// handler.
		if(kind == 7 && m_bClaimed && m_iPortType == 0){
			// setPower receives the data before the byte test, so the error checker sees every
			// kind 7 payload handled here. The payload must have at least two bytes, because index
			// 1 is read.
			m_ErrorCheck.setPower(pie.getData());
			byte[] byData = pie.getData();
			// The ejecting flag is cleared for every kind 7 event handled here, whether or not it
			// is a power-off.
			m_bEjectingSlip = false;
			if(byData[0] == 59 && byData[1] == 48){
				m_bPowerOff = true;
				try{
					// On power-off, pending write data is dropped and any waiting transmit is
					// answered with PTR_ERROR. A failure to clear the writes is ignored.
					m_BaseCommPort.clearWriteData(this);
				}catch(CommControlException e){}
				if(m_TransmitResponse != null)
					m_TransmitResponse.setResponse(0,TransmitResponse.PTR_ERROR);
				if(m_PrinterInfo != null){
					// The event's new value becomes the init index passed to startInitData, and
					// exceptions from that call are swallowed. If m_PrinterInfo is null,
					// m_iInitIndex keeps its previous value.
					m_iInitIndex = pie.getNewValue();
					try{
						m_PrinterInfo.startInitData(m_iInitIndex);
					}
					catch(JposException je){}
				}
				// If the last init index has reached or passed the current one (for example, last
				// 3 and current 2), the power-off state is cleared: output data is told of the
				// power-off, the checker's power data is reset to null, and m_bPowerOff goes back
				// to false. Otherwise m_bPowerOff stays true, which makes checkSlipForm throw.
				if(m_iLastInitIndex >= m_iInitIndex){
					m_OutputData.setPowerOff();
					m_ErrorCheck.setPower(null);
					m_bPowerOff = false;
				}
			}
			else{
				super.dataUpdate(pie);
			}
		}
		else{
			super.dataUpdate(pie);
		}
	}

	public synchronized void directIO(int command,int[] pData , Object pString) throws JposException
	{
	    int maxValue = -1;
	    // checkOpenClaimEnable runs before any argument check, so its errors take precedence.
	    checkOpenClaimEnable();
	    switch(command){
	    case 110:
	    	// Command 110 needs pData[0] in the range 0 to 3. Null or empty pData gives error 106
	    	// with 7002, and an out-of-range value gives 106 with 1006.
	    	if(pData == null || pData.length == 0){
	    		throw JposExceptionEx.getObject(106,7002);
	    	}
	        maxValue = 3;
	        if(pData[0] > maxValue || pData[0] < 0)
	            throw JposExceptionEx.getObject(106,1006);
	        // Only bit 0 matters, and both stations get the same value: 1 or 3 selects 128, while
	        // 0 or 2 selects 4.
	        if((pData[0] & 1) == 1){
	            m_iCurrentSetBitmapType[0] = 128;
	            m_iCurrentSetBitmapType[2] = 128;
	        } else{
	            m_iCurrentSetBitmapType[0] = 4;
	            m_iCurrentSetBitmapType[2] = 4;
	        }
	        break;
	    default:
	        // Every other command is passed unchanged to the base directIO.
	        super.directIO(command,pData,pString);
	        break;
	    }
	}

}
