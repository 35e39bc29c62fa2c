/*
 * Adapts the H6000 printer service to a model whose receipt station may be two-color and whose
 * bitmap handling depends on whether the new image command is in use. directIO adds two codes.
 * Code 110 forwards a bitmap-type selection to the parent and remembers it. Code 111 sets
 * half-tone and data or command mode, and replays the remembered selection when returning to
 * command mode. setCommonProperties, setJposSetting and setSpecificProperties each call the parent
 * first, then overwrite the two-color, bitmap and sideways values for station 0.
 */
package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

/**
 * TM-H6000II用のServiceClass
 */
public class H6000II extends H6000
{
	/** 最後にSelectしたBitmapType */
	protected int m_iLastBitmapType = 3;

	/**
	 * コンストラクタです。
	 * プロパティの初期値を設定します。
	 */
	public H6000II()
	{
		// Default値設定（該当プロパティが存在するクラス）
		super.m_strDeviceServiceDescription	= "TM-H6000II Printer JavaPOS Service Driver, Copyright(c) ACME PRINTER CORPORATION 2001-2002";
		super.m_iDeviceServiceVersion = 1005112;
		super.m_strPhysicalDeviceDescription = "ACME TM-H6000II Printer";
	}

	/**
	 * 拡張JavaPOS<br>
	 * デバイスに対しダイレクトデータの受け渡しを行います。
	 * ****************************************************************
	 * 処理の流れ
	 * ****************************************************************
	 * Open,Claim,Enable　チェック -> 入力チェック -> 作業実行
	 * @param iData IO対象の設定情報を格納します。
	 * @param iDate [R/W] 独自仕様
	 * @param object [R/W] 独自仕様
	 * @exception jpos.JposException Jpos独自の例外処理クラスです。
	 *                                    デバイス及び本クラスからエラーが発生したことを通知
	 */
	synchronized public void directIO(int iData, int[] iDate, Object object)
		throws JposException
	{

		//********************************************************************
		// Open,Claim,Enable　チェック
		//********************************************************************
		checkOpenClaimEnable();

		switch( iData )
		{
		case 110:	// Select BitmapType
			super.directIO( iData, iDate, object );
			// 最後にSelectしてあるBitmapTypeを記憶しておく。
			m_iLastBitmapType = iDate[0];

			// After the parent applies the selection, station 0 is adjusted. With the new image
			// command, the current type is forced to 8, and the set type also becomes 8 when color
			// mode is active or when it was 2. Otherwise both become 8 only while color mode is
			// active.
			if( m_bUsedNewImageCommand == true )
			{						// ImageCommand
				int iok = 0;
				m_iCurrentBitmapType[iok] = 8;
				if(m_iCurrentColorMode[iok] != 0) {
					m_iCurrentSetBitmapType[iok] = 8;
				}else if(m_iCurrentSetBitmapType[iok] == 2) {
					m_iCurrentSetBitmapType[iok] = 8;
				}
			}
			else
			{						// printBitmap, printBitmapRotate
				int iok = 0;
				if(m_iCurrentColorMode[iok] != 0) {
					m_iCurrentBitmapType[iok] = 8;
					m_iCurrentSetBitmapType[iok] = 8;
				}
			}
			break;

		case 111 :	// Print Mode
			int maxvalue = 3;
			int iok = 0;

			// Without two-color capability only 0 and 1 are accepted; with it, 0 to 3, read as two
			// bits: bit 0 turns half-tone on and bit 1 picks data mode. For example, 3 gives
			// half-tone in data mode, while 2 on a single-color printer fails with 1006.
			if(m_bCapRec2Color == false) maxvalue = 1;

			// Missing data is rejected before iDate[0] is read, so the range check never indexes
			// an empty array.
			if(iDate == null || iDate.length == 0)
			{
				throw JposExceptionEx.getObject(106, 7002);
			}

			if(iDate[0] > maxvalue || iDate[0] < 0)
			{
				throw JposExceptionEx.getObject(106, 1006);
			}

			//Half-Tone Process
			if( (iDate[0] & 1) == 1 )
			{
				super.m_bHalfToon = true;
			}
			else
			{
				super.m_bHalfToon = false;
			}
			//Data Mode OR Command Mode

			if( ( iDate[0] & 2 ) == 2 )
			{						// Data Mode
				m_iCurrentBitmapType[iok] = 8;
				m_iCurrentSetBitmapType[iok] = 8;

				m_iCurrentColorMode[iok] = m_iColorMode;
			}
			else
			{						// Command Mode
				// Color mode is cleared before replaying code 110 so that the case-110 branch does
				// not see an active color mode and force type 8. The nested call repeats the
				// open/claim/enable check, which the reentrant synchronized lock allows.
				m_iCurrentColorMode[iok] = 0;
				// 最後にSelectしたBitmapTypeを再設定する
				directIO(110, new int[]{m_iLastBitmapType}, null);
			}
			break;

		default :
		 	super.directIO( iData, iDate, object );
			break;
		}
	}

	/**
	 * 2色印字の有無に応じてプロパティをあらかじめ設定します。
	 * ====================================================
	 * protected boolean	m_bCapRec2Color;
	 * protected int		m_iCapRecColor;
	 * ====================================================
	 */
	protected void setCommonProperties()
	{
		super.setCommonProperties();

		// Color capability follows m_b2Color, overriding whatever the parent set: 3 with two
		// colors, 1 without.
		if ( this.m_b2Color == true)
		{
			m_bCapRec2Color	= true;
			m_iCapRecColor = 3;
		} else {
			m_bCapRec2Color	= false;
			m_iCapRecColor = 1;
		}
	}

	/**
	 * 2色設定とBitmapの種類を設定します。
	 */
	protected void setJposSetting()
	{
		super.setJposSetting();

		m_StationSetting[0].set2Color(m_b2Color);
		m_StationSetting[0].m_SetCmd.m_strColor = "";

		m_StationSetting[0].m_SetCmd.m_b2Color	= m_b2Color;

		// With the new image command, the bitmap capability codes become 137 and the current and
		// set bitmap types start at 8 and 128. Otherwise only the capability codes change, to 139.
		if( m_bUsedNewImageCommand == true )
		{
			m_StationSetting[0].m_SetCmd.m_iCapBitmap	= 137;
			m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap	= 137;
			m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap	= 137;

			int iok = 0;
			m_iCurrentBitmapType[iok]		= 8;
			m_iCurrentSetBitmapType[iok]	= 128;
		}
		else
		{
			m_StationSetting[0].m_SetCmd.m_iCapBitmap	= 139;
			m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap	= 139;
			m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap	= 139;
		}

	}

	public void setScanning( boolean bScanning )
	{
		super.m_bScanning = bScanning;
	}


	/**
	 * 各種固有のプロパティを設定します。<br>
	 * 2色印字の有無に応じて横向き印字の最大文字数を設定します。
	 */
	protected void setSpecificProperties()
	{

		//********************************************************************
		// 共通部分の値は、ここで上書き
		//********************************************************************
		super.setSpecificProperties();

		//********************************************************************
		// 各プロパティの値を設定します。
		//********************************************************************
		if( m_b2Color == true )
		{
			// Two-color halves the sideways character limit, from 831 to 415.
			m_iRecSidewaysMaxChars = 415;
		}
		else
		{
			m_iRecSidewaysMaxChars = 831;
		}
	}

	protected void initVartieties() throws JposException
	{
		// Both-sides slip printing is offered only when the printer info reports getHaveEP as
		// true.
		if (m_PrinterInfo.getHaveEP() == true) {
			super.m_bCapSlpBothSidesPrint = true;
        }else{
			super.m_bCapSlpBothSidesPrint = false;
		}

		super.m_iKanjiType = m_PrinterInfo.getKanjiType();
		switch ( m_iKanjiType )
		{
			case 0:
				m_strCharacterSetList = "";
				m_iCapCharacterSet = 998;
				m_iCharacterSet	= 437;
				m_iCodePage = 0;
				break;

			case 1:
				m_strCharacterSetList = "";
				m_iCapCharacterSet = 11;
				m_iCharacterSet	= 932;
				m_iCodePage = 6;
				break;

			case 2:
				m_strCharacterSetList = "";
				m_iCapCharacterSet = 11;
				m_iCharacterSet	= 936;
				m_iCodePage = 7;
				break;

			case 3:
				m_strCharacterSetList = "";
				m_iCapCharacterSet = 11;
				m_iCharacterSet	= 950;
				m_iCodePage = 8;
				break;

			// An unlisted kanji type keeps the previous character-set values, which are still
			// pushed to the printer setting below.
			default:
				break;
		};

		super.m_PrinterSetting.setCharacterSet(m_iCharacterSet);

		// Any nonzero kanji type sets the kanji flag, on stations 0 and 2 alike.
		super.m_StationSetting [0].m_SetCmd.m_bKanji	= m_iKanjiType != 0 ? true : false;
		super.m_StationSetting [2].m_SetCmd.m_bKanji	= m_iKanjiType != 0 ? true : false;

		if(m_iKanjiType == 0){
			m_strSupportSymbology[0] = "";
		}

		// 各種inits
		super.m_bScanning = false;
	}
}
