/*
 * Configures a printer service for one model by filling fields inherited from BasePrinterService
 * for two stations, index 0 (receipt) and index 2 (slip). The constructor allocates the
 * per-station settings and transmit info. setCommonProperties declares capability flags, and
 * setSpecificProperties assigns line widths, line counts and character set values. setJposSetting
 * copies several of those values into the station settings, so it depends on setSpecificProperties
 * having run first. The font-info methods later adjust character metrics per font type, and
 * directIO command 110 can overwrite the bitmap type that setJposSetting initialises.
 */
package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;

/**
 *  TM-H3000R モデル用 コントロールオブジェクトクラス
 *
 */
public class H3000R extends BasePrinterService {

	public H3000R() {
		// Only slots 0 and 2 of the station and transmit arrays are filled here, matching the two
		// stations every other method in this class configures. Any code that indexes another slot
		// gets nothing from this constructor.
		super.m_bASBSupport = true;
		super.m_StationSetting[0] = new StationSetting( 2 );
		super.m_StationSetting[2] = new StationSetting( 4 );
		super.m_PrinterTransInfo.m_TransmitInfo[0] =  new TransmitInfo();
		super.m_PrinterTransInfo.m_TransmitInfo[2] =  new TransmitInfo();

		m_strDeviceServiceDescription = "";
		m_iDeviceServiceVersion = 1005112;
		m_strPhysicalDeviceDescription = "";
		// Station and capability values are stored as given; the station count and bitmap station
		// value are both 6, while barcode support is reported with a different value, 2.
		super.m_iPtrStations = 6;
		super.m_iCapBitmapStation = 6;
		super.m_iCapBarCodeStation = 2;
		
		super.m_strSupportSymbology[0] = "";
	}

	/**
	 * DirectIOメソッド
	 */
	public synchronized void directIO(int command, int[] pData, Object pString) throws JposException {

		// The open, claim and enable check runs before the command is examined, so even an unknown
		// command fails first if the device is not ready.
		checkOpenClaimEnable();

		switch (command) {
		case 110:	// ビットマップ種別の設定
			// Command 110 needs at least one element, so a null or empty array is rejected before
			// pData[0] is read.
			if (( pData == null ) || ( pData.length == 0 )) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002 );
			}
			int MAX_NO = 3;
			// Only 0 to 3 are accepted; for example, 4 or -1 raise the illegal-argument error
			// 1006.
			if (( pData[0] > MAX_NO ) || ( pData[0] < 0 ))
			{
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1006 );
			}
			// Only the low bit of the accepted value decides the result. For example, 1 and 3 set
			// both stations to 128, which is the same value setJposSetting starts with. 0 and 2
			// set receipt to 3 and slip to 1, which equal the m_iCurrentBitmapType values
			// setJposSetting assigns.
			if ((pData[0] & 0x01) == 1) {
				super.m_iCurrentSetBitmapType[0] = 128;
				super.m_iCurrentSetBitmapType[2] = 128;
			} else {
				super.m_iCurrentSetBitmapType[0] = 3;
				super.m_iCurrentSetBitmapType[2] = 1;
			}

			break;
		default:
			// Any command other than 110 goes to the base service unchanged, including its
			// argument checks.
			super.directIO(command, pData, pString);
			break;
		}
	}
	
	/**
	 * 共通プロパティの設定
	 */
	protected void setCommonProperties() {

		// The base defaults are applied first, so each assignment below overrides whatever the
		// base call set for the same field.
		super.setCommonProperties();

		// デバイスのプロパティ初期化
		//------- カバーセンサ
		super.m_bCapCoverSensor = true;
		//------- トランザクション
		super.m_bCapTransaction = true;
		//-------- レシートステーションの機能
		super.m_bCapRecPresent = true;
		super.m_bCapRecBarCode = true;
		super.m_bCapRecBitmap = true;
		super.m_bCapRecBold = true;
		super.m_bCapRecDhigh = true;
		super.m_bCapRecDwide = true;
		super.m_bCapRecDwideDhigh = true;
		super.m_bCapRecEmptySensor = true;
		super.m_bCapRecLeft90 = true;
		super.m_bCapRecNearEndSensor = true;
		super.m_bCapRecPapercut = true;
		super.m_bCapRecRight90 = true;
		super.m_bCapRecRotate180 = true;
		super.m_bCapRecUnderline = true;
		super.m_iCapRecColor = 1;
		//-------- スリップステーションの機能
		super.m_bCapSlpBitmap = true;
		// Bold is the only listed style switched off for the slip, and setJposSetting likewise
		// leaves the slip's m_strBold null where the receipt's is set.
		super.m_bCapSlpBold = false;
		super.m_bCapSlpDhigh = true;
		super.m_bCapSlpDwide = true;
		super.m_bCapSlpDwideDhigh = true;
		super.m_bCapSlpEmptySensor = true;
		super.m_bCapSlpFullslip = true;
		super.m_bCapSlpLeft90 = true;
		super.m_bCapSlpNearEndSensor = true;
		super.m_bCapSlpPresent = true;
		super.m_bCapSlpRight90 = true;
		super.m_bCapSlpRotate180 = true;
		super.m_bCapSlpUnderline = true;
		super.m_iCapSlpColor = 1;
	}

	/**
	 * プリンタの設定初期化
	 * 
	 */
	protected void setJposSetting() {
		//----- プリンタ設定
		super.m_PrinterSetting.setCharacterSet( super.m_iCharacterSet );
		super.m_PrinterSetting.setInternational( false );
		super.m_PrinterSetting.setStopPrintingSensor( 0xFC );
		//----- ステーション設定（レシート）
		super.m_StationSetting[0].set2Color( false );
		// This matches case 0 of setRecCharcterFontInfo, so the receipt starts with font A metrics
		// until that method selects another font.
		super.m_StationSetting[0].setCharcterInfomation( 12, 24, 21 );
		super.m_StationSetting[0].setDPIInfomation( 180, 180, 2, 1 );
		super.m_StationSetting[0].setLetterQuality( false );
		super.m_StationSetting[0].setLineChars( 0 );
		// m_iRecLineWidth, m_iLineSpacing[0] and m_iRecSidewaysMaxChars come from
		// setSpecificProperties; if that has not run, these values are whatever the fields held
		// before.
		super.m_StationSetting[0].setLineInfomation( super.m_iRecLineWidth, super.m_iLineSpacing[0], super.m_iRecSidewaysMaxChars );
		super.m_StationSetting[0].setPaperSize( super.m_iPaperSize );
		super.m_StationSetting[0].setRotate180Infomation( true, true, true );
		super.m_StationSetting[0].setSidewayInfomation( true, true, true );
		super.m_StationSetting[0].setDoubleCharcterInfomation( 0, 0, 0 );
		super.m_StationSetting[0].setCanCR( false );
		//----- ステーション設定（スリップ）
		super.m_StationSetting[2].set2Color( false );
		super.m_StationSetting[2].setCharcterInfomation( 7, 7, 7 );
		super.m_StationSetting[2].setDPIInfomation( 60, 80, 2, 2 );
		super.m_StationSetting[2].setLetterQuality( false );
		super.m_StationSetting[2].setLineChars( 0 );
		super.m_StationSetting[2].setLineInfomation( super.m_iSlpLineWidth, super.m_iLineSpacing[2], super.m_iSlpSidewaysMaxChars );
		super.m_StationSetting[2].setPaperSize( 0 );
		// The slip differs from the receipt in the second flag here and in setSidewayInfomation;
		// the receipt passes true for all three.
		super.m_StationSetting[2].setRotate180Infomation( true, false, true );
		super.m_StationSetting[2].setSidewayInfomation( true, false, true );
		super.m_StationSetting[2].setDoubleCharcterInfomation( 0, 0, 0 );
		super.m_StationSetting[2].setCanCR( true );
		super.m_PrinterTransInfo.setSameLetterQuality( false );

		// プリンタハンドルパラメータ
		super.m_StationSetting[0].m_SetCmd.m_strFont = "";
		super.m_StationSetting[0].m_SetCmd.m_strFontForDouble = null;
		super.m_StationSetting[0].m_SetCmd.m_strLineSpace = "";
		super.m_StationSetting[0].m_SetCmd.m_strBasePich = "";
		super.m_StationSetting[0].m_SetCmd.m_strHighQuality = "";
		super.m_StationSetting[0].m_SetCmd.m_strLowQuality = "";
		super.m_StationSetting[0].m_SetCmd.m_strCutter = "";
		super.m_StationSetting[0].m_SetCmd.m_strStamp = null;
		super.m_StationSetting[0].m_SetCmd.m_BitmapInfo[0] = null;
		super.m_StationSetting[0].m_SetCmd.m_BitmapInfo[1] = null;
		super.m_StationSetting[0].m_SetCmd.m_strTopLogo = "";
		super.m_StationSetting[0].m_SetCmd.m_strBottomLogo = "";
		super.m_StationSetting[0].m_SetCmd.m_strLineFeed = "";
		super.m_StationSetting[0].m_SetCmd.m_strUnitFeed = "";
		super.m_StationSetting[0].m_SetCmd.m_strReverseFeed = null;
		super.m_StationSetting[0].m_SetCmd.m_strFontType = null;
		super.m_StationSetting[0].m_SetCmd.m_strBold = "";
		super.m_StationSetting[0].m_SetCmd.m_strUnderLine = "";
		super.m_StationSetting[0].m_SetCmd.m_strUnderLineForDouble = "";
		super.m_StationSetting[0].m_SetCmd.m_strColor = null;
		super.m_StationSetting[0].m_SetCmd.m_strReverse = "";
		super.m_StationSetting[0].m_SetCmd.m_strFontSize = "";
		super.m_StationSetting[0].m_SetCmd.m_strFontSizeForDouble = null;
		super.m_StationSetting[0].m_SetCmd.m_strAlignment = "";
		super.m_StationSetting[0].m_SetCmd.m_strLeftMargin = "";
		super.m_StationSetting[0].m_SetCmd.m_strChangeSettigSheet = "";
		super.m_StationSetting[0].m_SetCmd.m_strSelectSheet = "";
		super.m_StationSetting[0].m_SetCmd.m_strCharHeight = null;
		super.m_StationSetting[0].m_SetCmd.m_bLetterQuality = false;
		super.m_StationSetting[0].m_SetCmd.m_iMaxFontWidth = 8;
		super.m_StationSetting[0].m_SetCmd.m_iMaxFontHeight = 8;
		super.m_StationSetting[0].m_SetCmd.m_iMaxUnderLine = 2;
		super.m_StationSetting[0].m_SetCmd.m_bKanji = false;
		super.m_StationSetting[0].m_SetCmd.m_b2Color = false;
		// Each m_SetCmd block assigns all its fields before calling resetAll(), so resetAll works
		// from the values set just above. Moving the call earlier would make it run on the
		// previous contents.
		super.m_StationSetting[0].m_SetCmd.resetAll();
		super.m_StationSetting[2].m_SetCmd.m_strFont = "";
		super.m_StationSetting[2].m_SetCmd.m_strFontForDouble = null;
		super.m_StationSetting[2].m_SetCmd.m_strLineSpace = "";
		super.m_StationSetting[2].m_SetCmd.m_strBasePich = "";
		super.m_StationSetting[2].m_SetCmd.m_strHighQuality = "";
		super.m_StationSetting[2].m_SetCmd.m_strLowQuality = "";
		// Compared with the receipt block, the slip leaves the cutter, bold, reverse and
		// double-size underline strings null instead of setting them. The slip also has a
		// reverse-feed string where the receipt's is null.
		super.m_StationSetting[2].m_SetCmd.m_strCutter = null;
		super.m_StationSetting[2].m_SetCmd.m_strStamp = null;
		super.m_StationSetting[2].m_SetCmd.m_BitmapInfo[0] = null;
		super.m_StationSetting[2].m_SetCmd.m_BitmapInfo[1] = null;
		super.m_StationSetting[2].m_SetCmd.m_strTopLogo = "";
		super.m_StationSetting[2].m_SetCmd.m_strBottomLogo = "";
		super.m_StationSetting[2].m_SetCmd.m_strLineFeed = "";
		super.m_StationSetting[2].m_SetCmd.m_strUnitFeed = "";
		super.m_StationSetting[2].m_SetCmd.m_strReverseFeed = "";
		super.m_StationSetting[2].m_SetCmd.m_strFontType = null;
		super.m_StationSetting[2].m_SetCmd.m_strBold = null;
		super.m_StationSetting[2].m_SetCmd.m_strUnderLine = "";
		super.m_StationSetting[2].m_SetCmd.m_strUnderLineForDouble = null;
		super.m_StationSetting[2].m_SetCmd.m_strColor = null;
		super.m_StationSetting[2].m_SetCmd.m_strReverse = null;
		super.m_StationSetting[2].m_SetCmd.m_strFontSize = "";
		super.m_StationSetting[2].m_SetCmd.m_strFontSizeForDouble = null;
		super.m_StationSetting[2].m_SetCmd.m_strAlignment = "";
		super.m_StationSetting[2].m_SetCmd.m_strLeftMargin = "";
		super.m_StationSetting[2].m_SetCmd.m_strChangeSettigSheet = "";
		super.m_StationSetting[2].m_SetCmd.m_strSelectSheet = "";
		super.m_StationSetting[2].m_SetCmd.m_strCharHeight = null;
		super.m_StationSetting[2].m_SetCmd.m_bLetterQuality = false;
		super.m_StationSetting[2].m_SetCmd.m_iMaxFontWidth = 2;
		super.m_StationSetting[2].m_SetCmd.m_iMaxFontHeight = 2;
		super.m_StationSetting[2].m_SetCmd.m_iMaxUnderLine = 1;
		super.m_StationSetting[2].m_SetCmd.m_bKanji = false;
		super.m_StationSetting[2].m_SetCmd.m_b2Color = false;
		super.m_StationSetting[2].m_SetCmd.resetAll();

		// 転送方式を設定
		if( m_iPortType == 3 ) {
			// GetDefaultProperty で取得した入力待ちフラグの設定を適用
			if( !super.m_bInputWait ) {
				super.m_iTransmitType = 0;
			} else {
				super.m_iTransmitType = 1;
			}
		} else {
			super.m_iTransmitType = 2;
		}

		//用紙の種類の設定
		super.m_iStationType[0] = 1;
		super.m_iStationType[2] = 0;

		//----- レシートビットマップ系
		//----- ビットマップ対応状況セット
		super.m_iCurrentBitmapType[0] = 3;
		// The requested bitmap type starts at 128 for both stations, while the current type
		// differs per station (3 and 1). directIO command 110 can later switch the requested type
		// to those same values.
		super.m_iCurrentSetBitmapType[0] = 128;
		super.m_StationSetting[0].m_SetCmd.m_iCapBitmap = 0x83;
		super.m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap = 0x83;
		super.m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap = 0x81;
		//----- スリップビットマップ系
		//----- ビットマップ対応状況セット
		super.m_iCurrentBitmapType[2] = 1;
		super.m_iCurrentSetBitmapType[2] = 128;
		super.m_StationSetting[2].m_SetCmd.m_iCapBitmap = 0x81;
		super.m_StationSetting[2].m_SetCmd.m_iCapRotate180Bitmap = 0x81;
		super.m_StationSetting[2].m_SetCmd.m_iCapSidewayBitmap = 0x81;
		//----- ダウンロードビットマップ設定
		super.m_bSetDownload[super.m_iStationType[0]] = false;
		super.m_bSetDownload[super.m_iStationType[2]] = false;
		// Download limits are per station index: the receipt allows 255 by 48 with size 1536, and
		// the slip allows 255 by 255 with size 512.
		super.m_iMaxDownloadWidth[0] = 255;
		super.m_iMaxDownloadHeight[0] = 48;
		super.m_iMaxDownloadSize[0] = 1536;
		super.m_iMaxDownloadWidth[2] = 255;
		super.m_iMaxDownloadHeight[2] = 255;
		super.m_iMaxDownloadSize[2] = 512;

		//----- ハーフトーン許可
		super.m_bHalfToon = false;
	}

	/**
	 * レシート文字フォント毎の情報を設定する
	 *  
	 */
	protected void setRecCharcterFontInfo() {

		// フォントタイプにより水平解像度ｘ垂直解像度｛MAX文字数の設定
		switch( super.m_iCharFontType[0] ) {
			
			// フォントA
		case 0:		// 12x24
			// Font A restores the same metrics setJposSetting installs. Font B lowers the line
			// height to 17 and the metrics to (9, 17, 16).
			super.m_iLineHeight[0] = 24;
			m_StationSetting[0].setCharcterInfomation( 12, 24, 21 );
			break;
			// フォントB
		case 1:		// 9x17
			super.m_iLineHeight[0] = 17;
			m_StationSetting[0].setCharcterInfomation( 9, 17, 16 );
			break;
		// Any other font type leaves both the line height and the station metrics unchanged.
		default:
		}

	}

	/**
	 * スリップ文字フォント毎の情報を設定する
	 *  
	 */
	protected void setSlpCharcterFontInfo() {

		// フォントタイプにより水平解像度ｘ垂直解像度｛MAX文字数の設定
		switch( super.m_iCharFontType[2] ) {
			
			// フォントA
		case 0:		// 7x7
			// Only font type 0 is handled for the slip. Unlike the receipt method, this never
			// changes m_iLineHeight[2], which stays at the 7 set by setSpecificProperties.
			m_StationSetting[2].setCharcterInfomation( 7, 7, 7 );
			break;
		default:
		}

	}

	/**
	 * 各種設定毎に変化する固定値の設定
	 * 
	 */
	protected void setSpecificProperties() {

		// GetCharacterSetListで返すもの
		super.m_strCharacterSetList = "";
		//----- 文字セットの設定
		super.m_iCapCharacterSet = 998;
		// setJposSetting later passes m_iCharacterSet to the printer settings, so changing it here
		// changes the character set those settings receive.
		super.m_iCharacterSet = 437;
		super.m_iCodePage = 0;
		
		// １ラインの文字数の設定
		super.m_iLineChars[0] = 42;
		super.m_strRecLineCharsList = "";

		//----- 文字フォントごとの最大縦幅
		// -- フォントＡのサイズ（通常文字出力サイズより設定）
		super.m_iLineHeight[0] = 24;
		//----- 改行ピッチの設定
		super.m_iLineSpacing[0] = 30;
		//
		super.m_iRecLineWidth = 512;
		// The receipt's sideways maximum lines below equals its line width of 512, and the slip
		// uses the same pattern with 210.
		super.m_iRecLinesToPaperCut = 145;

		super.m_iRecSidewaysMaxChars = 831;
		super.m_iRecSidewaysMaxLines = 512;
		// バーコード回転設定
		super.m_strRecBarCodeRotationList = "";

		// Slip values use index 2, the same index as the slip station settings, so they feed
		// setJposSetting's slip block.
		super.m_iLineChars[2] = 35;
		super.m_strSlpLineCharsList = "";

		//----- 文字フォントごとの最大縦幅
		// -- フォントＡのサイズ（通常文字出力サイズより設定）
		super.m_iLineHeight[2] = 7;
		super.m_iLineSpacing[2] = 10;
		//
		super.m_iSlpLineWidth = 210;

		super.m_iSlpSidewaysMaxChars = 480;
		super.m_iSlpSidewaysMaxLines = 210;
		// The near-end distance is set only for the slip; no receipt counterpart is assigned in
		// this method.
		super.m_iSlpLinesNearEndToEnd = 12;
	}
 }
