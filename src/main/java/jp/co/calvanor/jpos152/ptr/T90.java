package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

/**
 *         <p>
 * 	Description: T90 printer service
 *         </p>
 */
public class T90 extends BasePrinterService {
	
	/**
	 * the last bitmap print type from directIO(110,,) method. Restored when
	 * the color mode is set back to monochrome.
	 */
	protected int m_iLastBitmapType = 3;
	
	/**
	 * Constructor
	 */
	public T90() {
		
		// super constructor
		super();
		
		// CAPABILITIES
		super.m_bASBSupport = true;
		
		// SETTING STATION
		super.m_StationSetting[0] = new StationSetting(2);
		
		// Set the transmitter infomation
		super.m_PrinterTransInfo.m_TransmitInfo[0] = new TransmitInfo();
		
		// DEVICE SERVICE DESCRIPTION
		m_strDeviceServiceDescription = "";
		
		// DEVICE SERVICE VERSION
		m_iDeviceServiceVersion = 1005112;
		
		// PHYSICAL DEVICE DESCRITION
		m_strPhysicalDeviceDescription = "";
		
		// DEVICE CAPABILITIES
		super.m_iPtrStations = 2;
		// CAPABILITIES base on standard station
		super.m_iCapBitmapStation = 2;
		super.m_iCapBarCodeStation = 2;
		// SYMBOLOGY SUPPORT
		super.m_strSupportSymbology[0] = "";
	}
	
	/**
	 * Implementation for T90 directIO method.
	 * 
	 * @param command
	 *        directIO command ID
	 * @param pData
	 *        first element contain a data
	 * @param object
	 *        (not use)
	 * @throws JposException
	 */
	public synchronized void directIO(int command, int[] pData, Object object)
		throws JposException
	{
		
		// state check
		checkOpenClaimEnable();
		
		switch (command) {
			// set 2color or monochrome
			case 111:
				int maxType = 1;
				if (m_bCapRec2Color) {
					maxType = 3;
				}
				
				// parameter check
				if ((pData == null) || (pData.length == 0)) {
					throw JposExceptionEx.getObject(106, 7002);
				}
				// parameter check
				if ((pData[0] > maxType) || (pData[0] < 0)) {
					throw JposExceptionEx.getObject(106, 1006);
				}
				
				// bit 0 on means half tone
				// is it half tone?
				if ((pData[0] & 1) == 1) {
					// make half tone flag on
					super.m_bHalfToon = true;
				} else {
					// make half tone flag off
					super.m_bHalfToon = false;
				}
				
				// bit 1 on means 2 color print,
				// bit off means monochrome
				// it 2color mode?
				if ((pData[0] & 2) == 2) {
					// sending "2color mode"command
					super.m_iCurrentBitmapType[0] = 8;
					super.m_iCurrentSetBitmapType[0] = 8;
					
					// set current color mode
					super.m_iCurrentColorMode[0] = super.m_iColorMode;
				} else {
					super.m_iCurrentColorMode[0] = 0;
					// sending "set bitmap type"command
					int iOrg[] = {m_iLastBitmapType};
					directIO(110, iOrg, null);
				}
				break;
			
			// set bitmap print type
			case 110:
				int maxType2 = 3;
				
				// parameter check
				if ((pData == null) || (pData.length == 0)) {
					throw JposExceptionEx.getObject(106, 7002);
				}
				// parameter check
				if ((pData[0] > maxType2) || (pData[0] < 0)) {
					throw JposExceptionEx.getObject(106, 1006);
				}
				
				// set data to last bitmap type
				m_iLastBitmapType = pData[0];
				
				// sending bitmap print type
				if (super.m_bUsedNewImageCommand) {
					super.m_iCurrentBitmapType[0] = 8;
				} else {
					super.m_iCurrentBitmapType[0] = 2;
				}
				
				// sending bitmap set type (normal or double)
				if ((pData[0] & 1) == 1) {
					super.m_iCurrentSetBitmapType[0] = 128;
				} else {
					if (super.m_bUsedNewImageCommand) {
						super.m_iCurrentSetBitmapType[0] = 8;
					} else {
						super.m_iCurrentSetBitmapType[0] = 2;
					}
				}
				
				// a color mode other than monochrome is active
				if (super.m_iCurrentColorMode[0] != 0) {
					// sending "2color mode"command
					super.m_iCurrentBitmapType[0] = 8;
					super.m_iCurrentSetBitmapType[0] = 8;
				}
				
				break;
			
			default:
				super.directIO(command, pData, object);
				break;
		}
		
	}
	
	/**
	 * Initialize varieties,depend on kanji type,paper infomation
	 * 
	 * @throws JposException
	 */
	protected void initVartieties() throws JposException {
		// kanji type is set by PrinterInfo class
		super.m_iKanjiType = m_PrinterInfo.getKanjiType();
		
		// initialize char set,set the native character set
		switch (super.m_iKanjiType) {
			case 0:
				super.m_strCharacterSetList = "";
				super.m_iCapCharacterSet = 998;
				super.m_iCharacterSet = 437;
				super.m_iCodePage = 0;
				break;
			
			case 1:
				super.m_strCharacterSetList = "";
				super.m_iCapCharacterSet = 11;
				super.m_iCharacterSet = 932;
				super.m_iCodePage = 6;
				break;
			
			case 2:
				super.m_strCharacterSetList = "";
				super.m_iCapCharacterSet = 11;
				super.m_iCharacterSet = 936;
				super.m_iCodePage = 7;
				break;
			
			case 3:
				super.m_strCharacterSetList = "";
				super.m_iCapCharacterSet = 11;
				super.m_iCharacterSet = 950;
				super.m_iCodePage = 8;
				break;
			
			default:
				break;
		}
		
		// initialize line chars, line width, device resolution,
		// cut lines and max download height
		// the value depend on kanji type.
		if (super.m_iKanjiType != 1) {
			// initialize the specific data
			switch (super.m_iPaperSize) {
				// 58mm paper
				case 58:
					super.m_iLineChars[0] = 30;
					super.m_strRecLineCharsList = "";
					super.m_iRecLineWidth = 360;
					super.m_iRecSidewaysMaxLines = super.m_iRecLineWidth;
					break;
				
				// 60mm paper
				case 60:
					super.m_iLineChars[0] = 32;
					super.m_strRecLineCharsList = "";
					super.m_iRecLineWidth = 384;
					super.m_iRecSidewaysMaxLines = super.m_iRecLineWidth;
					break;
				
				// 80mm paper
				case 80:
				default:
					m_iPaperSize = 80;
					super.m_iLineChars[0] = 42;
					super.m_strRecLineCharsList = "";
					super.m_iRecLineWidth = 512;
					super.m_iRecSidewaysMaxLines = super.m_iRecLineWidth;
					break;
			}
			
			// Property value
			super.m_iRecLinesToPaperCut = 145;
			super.m_StationSetting[0].setDPIInfomation(180, 180, 2, 1);
			super.m_iMaxDownloadHeight[0] = 48;
		} else {
			// initialize the specific data
			switch (super.m_iPaperSize) {
				// 58mm paper
				case 58:
					super.m_iLineChars[0] = 35;
					super.m_strRecLineCharsList = "";
					super.m_iRecLineWidth = 420;
					super.m_iRecSidewaysMaxLines = super.m_iRecLineWidth;
					break;
				
				// 60mm paper
				case 60:
					super.m_iLineChars[0] = 36;
					super.m_strRecLineCharsList = "";
					super.m_iRecLineWidth = 436;
					super.m_iRecSidewaysMaxLines = super.m_iRecLineWidth;
					break;
				
				// 80mm paper
				case 80:
				default:
					super.m_iPaperSize = 80;
					super.m_iLineChars[0] = 48;
					super.m_strRecLineCharsList = "";
					super.m_iRecLineWidth = 576;
					super.m_iRecSidewaysMaxLines = super.m_iRecLineWidth;
					break;
			}
			
			// Property value
			super.m_iRecLinesToPaperCut = 153;
			super.m_StationSetting[0].setDPIInfomation(203, 203, 2, 1);
			super.m_iMaxDownloadHeight[0] = 46;
		}
		
		// initialize line infomation
		super.m_StationSetting[0].setLineInfomation(super.m_iRecLineWidth, super.m_iLineSpacing[0],
			super.m_iRecSidewaysMaxChars);
		
		// initialize printer setting character set
		m_PrinterSetting.setCharacterSet(m_iCharacterSet);
		// kanji is used for every kanji type except 0
		if (m_iKanjiType == 0) {
			super.m_StationSetting[0].m_SetCmd.m_bKanji = false;
		} else {
			super.m_StationSetting[0].m_SetCmd.m_bKanji = true;
		}
	}
	
	/**
	 * Set up common properties.
	 */
	protected void setCommonProperties() {
		super.setCommonProperties();
		
		// CAPABILITIES, those are phisical difference
		m_bCapCoverSensor = true;
		m_bCapTransaction = true;
		
		// Physical capabilities
		m_bCapRecPresent = true;
		m_bCapRecBarCode = true;
		m_bCapRecBitmap = true;
		m_bCapRecBold = true;
		m_bCapRecDhigh = true;
		m_bCapRecDwide = true;
		m_bCapRecDwideDhigh = true;
		m_bCapRecEmptySensor = true;
		m_bCapRecLeft90 = true;
		m_bCapRecNearEndSensor = true;
		m_bCapRecPapercut = true;
		m_bCapRecRight90 = true;
		m_bCapRecRotate180 = true;
		m_bCapRecUnderline = true;
		
		if (m_b2Color) {
			m_bCapRec2Color = true;
			m_iCapRecColor = 3;
		} else {
			m_bCapRec2Color = false;
			m_iCapRecColor = 1;
		}
		
	}
	
	/**
	 * initialize JavaPOS property setting in details
	 */
	protected void setJposSetting() {
		// initialize printer setting, char set
		m_PrinterSetting.setCharacterSet(m_iCharacterSet);
		m_PrinterSetting.setInternational(false);
		m_PrinterSetting.setStopPrintingSensor(0);
		
		// 2color or monochrome
		m_StationSetting[0].set2Color(m_b2Color);
		
		// initialize char setting
		m_StationSetting[0].setCharcterInfomation(12, 24, 21);
		
		// initialize the DPI and rate
		if (m_iKanjiType != 1) {
			m_StationSetting[0].setDPIInfomation(180, 180, 2, 1);
		} else {
			m_StationSetting[0].setDPIInfomation(203, 203, 2, 1);
		}
		
		// initialize letter quality,line char,line infomation,
		m_StationSetting[0].setLetterQuality(false);
		m_StationSetting[0].setLineChars(0);
		m_StationSetting[0].setLineInfomation(super.m_iRecLineWidth,
			super.m_iLineSpacing[0], super.m_iRecSidewaysMaxChars);
		m_StationSetting[0].setPaperSize(m_iPaperSize);
		m_StationSetting[0].setRotate180Infomation(true, true, true);
		m_StationSetting[0].setSidewayInfomation(true, true, true);
		
		// initialize double high and double size char setting
		m_StationSetting[0]
			.setDoubleCharcterInfomation(24, 24, 21);
		m_StationSetting[0].setCanCR(false);
		
		m_PrinterTransInfo.setSameLetterQuality(false);
		// initialize font command
		m_StationSetting[0].m_SetCmd.m_strFont = "";
		// initialize font command for double size
		m_StationSetting[0].m_SetCmd.m_strFontForDouble = "";
		// initialize line space command
		m_StationSetting[0].m_SetCmd.m_strLineSpace = "";
		// base pich command
		m_StationSetting[0].m_SetCmd.m_strBasePich = "";
		// initialize high quality command
		m_StationSetting[0].m_SetCmd.m_strHighQuality = "";
		// initialize light quality command
		m_StationSetting[0].m_SetCmd.m_strLowQuality = "";
		// cutter command
		m_StationSetting[0].m_SetCmd.m_strCutter = "";
		// stamp command
		m_StationSetting[0].m_SetCmd.m_strStamp = null;
		// bitmap command
		m_StationSetting[0].m_SetCmd.m_BitmapInfo[0] = null;
		m_StationSetting[0].m_SetCmd.m_BitmapInfo[1] = null;
		// logo command
		m_StationSetting[0].m_SetCmd.m_strTopLogo = "";
		m_StationSetting[0].m_SetCmd.m_strBottomLogo = "";
		// set feed command
		m_StationSetting[0].m_SetCmd.m_strLineFeed = "";
		m_StationSetting[0].m_SetCmd.m_strUnitFeed = "";
		// set reverse line feed command
		m_StationSetting[0].m_SetCmd.m_strReverseFeed = null;
		// set font command
		m_StationSetting[0].m_SetCmd.m_strFontType = null;
		// set bold command
		m_StationSetting[0].m_SetCmd.m_strBold = "";
		// set underline command
		m_StationSetting[0].m_SetCmd.m_strUnderLine = "";
		m_StationSetting[0].m_SetCmd.m_strUnderLineForDouble = "";
		// set color command
		m_StationSetting[0].m_SetCmd.m_strColor = "";
		// set reverse command
		m_StationSetting[0].m_SetCmd.m_strReverse = "";
		// set char size command
		m_StationSetting[0].m_SetCmd.m_strFontSize = "";
		// set double char size command is null
		m_StationSetting[0].m_SetCmd.m_strFontSizeForDouble = null;
		// set alignment command
		m_StationSetting[0].m_SetCmd.m_strAlignment = "";
		// set left margin command
		m_StationSetting[0].m_SetCmd.m_strLeftMargin = "";
		// set change setting sheet
		m_StationSetting[0].m_SetCmd.m_strChangeSettigSheet = null;
		// set select setting sheet
		m_StationSetting[0].m_SetCmd.m_strSelectSheet = null;
		// set character height
		m_StationSetting[0].m_SetCmd.m_strCharHeight = null;
		// letter quality,initialize to normal quality.
		m_StationSetting[0].m_SetCmd.m_bLetterQuality = false;
		// set max char width and the max underline
		m_StationSetting[0].m_SetCmd.m_iMaxFontWidth = 8;
		m_StationSetting[0].m_SetCmd.m_iMaxFontHeight = 8;
		m_StationSetting[0].m_SetCmd.m_iMaxUnderLine = 2;
		if (m_iKanjiType == 0) {
			m_StationSetting[0].m_SetCmd.m_bKanji = false;
		} else {
			m_StationSetting[0].m_SetCmd.m_bKanji = true;
		}
		// set 2color mode
		m_StationSetting[0].m_SetCmd.m_b2Color = m_b2Color;
		
		// Set initialize all setting
		m_StationSetting[0].m_SetCmd.resetAll();
		
		// Set transmit type
		int port = m_iPortType;
		if (port == 3) {
			if (!m_bInputWait) {
				m_iTransmitType = 0;
			} else {
				m_iTransmitType = 1;
			}
		} else {
			m_iTransmitType = 2;
		}
		
		m_iStationType[0] = 1;
		
		// New bitmap print type,
		if (m_bUsedNewImageCommand) {
			m_iCurrentBitmapType[0] = 8;
			m_iCurrentSetBitmapType[0] = 128;
			
			// bitmap print capabilities
			m_StationSetting[0].m_SetCmd.m_iCapBitmap = 137;
			m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap = 137;
			m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap = 137;
		} else {
			m_iCurrentBitmapType[0] = 2;
			m_iCurrentSetBitmapType[0] = 128;
			
			// bitmap print capabilities
			m_StationSetting[0].m_SetCmd.m_iCapBitmap = 139;
			m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap = 139;
			m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap = 139;
		}
		
		// station bitmap download flag
		m_bSetDownload[m_iStationType[0]] = false;
		// max width
		m_iMaxDownloadWidth[0] = 255;
		// max height
		m_iMaxDownloadHeight[0] = 48;
		// max size
		m_iMaxDownloadSize[0] = 1536;
		
		// reset the halftone mode
		m_bHalfToon = false;
		
	}
	
	/**
	 * Set the char font info
	 */
	protected void setRecCharcterFontInfo() {
		if (super.m_iKanjiType != 1) {
			// font type
			switch (super.m_iCharFontType[0]) {
				case 0:
					super.m_iLineHeight[0] = 24;
					super.m_StationSetting[0]
						.setCharcterInfomation(12, 24, 21);
					break;
				
				case 1:
					super.m_iLineHeight[0] = 17;
					super.m_StationSetting[0]
						.setCharcterInfomation(9, 17, 16);
					break;
				
				default:
					break;
			}
		} else {
			// font type
			switch (super.m_iCharFontType[0]) {
				case 0:
					super.m_iLineHeight[0] = 24;
					super.m_StationSetting[0]
						.setCharcterInfomation(12, 24, 21);
					super.m_StationSetting[0].setDoubleCharcterInfomation(24,
						24, 21);
					break;
				
				case 1:
					super.m_iLineHeight[0] = 24;
					super.m_StationSetting[0]
						.setCharcterInfomation(10, 24, 21);
					super.m_StationSetting[0].setDoubleCharcterInfomation(20,
						24, 21);
					break;
				
				case 2:
					super.m_iLineHeight[0] = 16;
					super.m_StationSetting[0]
						.setCharcterInfomation(8, 16, 15);
					super.m_StationSetting[0].setDoubleCharcterInfomation(16,
						16, 15);
					break;
				
				default:
					break;
			}
		}
	}
	
	/**
	 * initialize JavaPOS property value for this printer in details.
	 */
	protected void setSpecificProperties() {
		
		// initialize char set
		switch (m_iKanjiType) {
			case 0:
				super.m_strCharacterSetList = "";
				super.m_iCapCharacterSet = 998;
				super.m_iCharacterSet = 437;
				super.m_iCodePage = 0;
				break;
			
			case 1:
				super.m_strCharacterSetList = "";
				super.m_iCapCharacterSet = 11;
				super.m_iCharacterSet = 932;
				super.m_iCodePage = 6;
				break;
			
			case 2:
				super.m_strCharacterSetList = "";
				super.m_iCapCharacterSet = 11;
				super.m_iCharacterSet = 936;
				super.m_iCodePage = 7;
				break;
			
			case 3:
				super.m_strCharacterSetList = "";
				super.m_iCapCharacterSet = 11;
				super.m_iCharacterSet = 950;
				super.m_iCodePage = 8;
				break;
			
			default:
				break;
		}
		
		// initialize the char line max
		if (super.m_iKanjiType != 1) {
			// initialize the specific data
			switch (super.m_iPaperSize) {
				// 58mm paper
				case 58:
					super.m_iLineChars[0] = 30;
					super.m_strRecLineCharsList = "";
					super.m_iRecLineWidth = 360;
					super.m_iRecSidewaysMaxLines = super.m_iRecLineWidth;
					break;
				
				// 60mm paper
				case 60:
					super.m_iLineChars[0] = 32;
					super.m_strRecLineCharsList = "";
					super.m_iRecLineWidth = 384;
					super.m_iRecSidewaysMaxLines = super.m_iRecLineWidth;
					break;
				
				// 80mm paper
				case 80:
				default:
					super.m_iPaperSize = 80;
					super.m_iLineChars[0] = 42;
					super.m_strRecLineCharsList = "";
					super.m_iRecLineWidth = 512;
					super.m_iRecSidewaysMaxLines = super.m_iRecLineWidth;
					break;
			}
			
			// sidways max chars,2color mode has half as many sidways chars
			if (m_b2Color) {
				super.m_iRecSidewaysMaxChars = 831;
			} else {
				super.m_iRecSidewaysMaxChars = 1662;
			}
			
			// Property value
			super.m_iRecLinesToPaperCut = 145;
		} else {
			// initialize the specific data
			switch (super.m_iPaperSize) {
				// 58mm paper
				case 58:
					super.m_iLineChars[0] = 35;
					super.m_strRecLineCharsList = "";
					super.m_iRecLineWidth = 420;
					super.m_iRecSidewaysMaxLines = super.m_iRecLineWidth;
					break;
				
				// 60mm paper
				case 60:
					super.m_iLineChars[0] = 36;
					super.m_strRecLineCharsList = "";
					super.m_iRecLineWidth = 436;
					super.m_iRecSidewaysMaxLines = super.m_iRecLineWidth;
					break;
				
				// 80mm paper
				case 80:
				default:
					super.m_iPaperSize = 80;
					super.m_iLineChars[0] = 48;
					super.m_strRecLineCharsList = "";
					super.m_iRecLineWidth = 576;
					super.m_iRecSidewaysMaxLines = super.m_iRecLineWidth;
					break;
			}
			// sidways max chars,2color mode has half as many sidways chars
			if (m_b2Color) {
				super.m_iRecSidewaysMaxChars = 738;
			} else {
				super.m_iRecSidewaysMaxChars = 1476;
			}
			
			// Property value
			super.m_iRecLinesToPaperCut = 153;
		}
		
		// initialize the line height and line spacing
		super.m_iLineHeight[0] = 24;
		super.m_iLineSpacing[0] = 30;
		
		// bar code
		super.m_strRecBarCodeRotationList = "";
		
	}
	
}
