/*
 * Reads the printer's memory-switch state for paper width and two-colour mode, compares it with
 * the configured station settings, and builds a command that rewrites both when they differ.
 * setPrinterSetting stores the configuration and switches paper-size and colour handling to
 * setting type 1. The two check methods query the printer and set m_bChangePrinterMode and the
 * shared need-setting flags. getChangePrinterModeCommand reads those flags and the configured
 * values, so it depends on the checks having run against the current configuration.
 */
package jp.co.calvanor.jpos152.ptr.info;

import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jpos152.comm.IComm;
import jp.co.calvanor.jpos152.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * TW-T90の設定情報クラス。<br>
 */
public class T90Info extends PrinterInfo implements POSPrinterConst {
	/**
	 *  内部使用フラグ
	 */
	private boolean m_bChangePrinterMode= false;

	/**
	 * デフォルトコンストラクタ。<br>
	 * 各設定値をセットする。
	 */
	protected T90Info() {
		super();
		// Power mode uses setting type 1 for this model from the start, with no ROM-version check.
		m_iPowerModeSettingType	= 1;
		m_bSetPowerMode			= false;
		m_bSupportDLE_DC4		= true;
		m_bSupportMultiLang		= true;
	}

	/**
	 * メモリスイッチを用いてプリンタの状態を<br>
	 * 見て、カラー設定を行う。<br>
	 * 内部処理用
	 * @param comm 通信用のドライバ
	 * @throws CommControlException 通信エラー時に投げられる
	 * @throws JposException 通信エラー以外の失敗かときに投げられる
	 */
	protected void checkColorModeByMemory(IComm comm)
	throws JposException, CommControlException{

		// 未設定時は何もしない。
		if( m_PrinterSetting == null )
		{
			// Without a configuration there is nothing to compare against, so no query is sent.
			return;
		}

		boolean	bUseColor	= false;
	    ByteArray	baCommand		= new ByteArray(PrinterInfo.SELECT);
	    baCommand.append("");
		byte[] rgiGS_PARENTHESIS	= getGS_PARENTHESIS(comm, baCommand);

	    // Replies of 8 or 10 bytes are accepted; both lengths contain index 6, which is read
	    // below.
	    if ( rgiGS_PARENTHESIS.length != 8 && rgiGS_PARENTHESIS.length != 10)
	    {
	    	// 未定義応答
	        throw JposExceptionEx.getObject( 111 );
	    }
	    // 6バイト目が印字モードに関わる。（1：モノクロ2：２色モード）
	    if ( rgiGS_PARENTHESIS[6] == 0x32 ) {				// ２色モード（＝カラー）
	    	// Any byte other than 0x32 counts as monochrome.
	    	bUseColor	= true;
	    }

	    // A mismatch between the printer's colour mode and the configured two-colour flag marks
	    // the printer for setting with printer-mode setting type 1.
	    if( m_PrinterSetting.m_StationSetting[0].get2Color() != bUseColor )
	    {
	    	m_bNeedSetting				= true;
	    	m_bChangePrinterMode		= true;
	    	m_iPrinterModeSettingType	= 1;
	    }
	}

	/**
	 * メモリスイッチを用いてプリンタの状態を<br>
	 * 見て、紙サイズ設定を行う。<br>
	 * 内部処理用
	 * @param comm 通信用のドライバ
	 * @throws CommControlException 通信エラー時に投げられる
	 * @throws JposException 通信エラー以外の失敗かときに投げられる
	 */
	protected void checkPaperSizeModeByMemory(IComm comm)
	throws JposException, CommControlException {
		// 未設定時は何もしない。
		if( m_PrinterSetting == null )
		{
			return;
		}

		// Defaults to 80 mm, so a code at index 4 that is not listed below is treated as 80 mm.
		int iPaperSize	= 80;
	    ByteArray	baCommand		= new ByteArray(PrinterInfo.SELECT);
	    baCommand.append("");
		byte[] rgiGS_PARENTHESIS	= getGS_PARENTHESIS(comm, baCommand);

	    // Only a 6-byte reply is accepted; any other length raises error 111.
	    if ( rgiGS_PARENTHESIS.length != 6 )
	    {
	    	// 未定義応答
	        throw JposExceptionEx.getObject( 111 );
	    }
	    // 4バイト目が紙サイズ：'2'：58mm　'3'：60mm　'6'：80mm
	    switch (rgiGS_PARENTHESIS[4]){
	    case 50: // 58mm
	    	iPaperSize	= 58;
	    	break;
	    case 51: // 60mm
	    	iPaperSize	= 60;
	    	break;
	    case 54: // 80mm
	    	iPaperSize	= 80;
	    	break;
	    }

	    // E.g. a reply byte 50 at index 4 with 80 mm configured gives 58 != 80, so the change
	    // flags are set.
	    if( m_PrinterSetting.m_StationSetting[0].getPaperSize() != iPaperSize )
	    {
	    	m_bNeedSetting				= true;
	    	m_bChangePrinterMode		= true;
	    	m_iPrinterModeSettingType	= 1;
	    }
	}

	/**
	 * プリンタモード変更のためのコマンド作成。<br>
	 * 内部処理用
	 * @return プリンタモード変更のためのコマンド
	 */
	protected byte[] getChangePrinterModeCommand(){
		byte[]	commandGS	= new byte[0];
		ByteArray	baCommand	=	new ByteArray();

		// Any power-mode block comes first, and the printer-mode block is added to the same
		// buffer, so both changes go out as one byte array.
		if (m_bChangePowerMode)		{
			baCommand.append("");
			baCommand.append(10);
			baCommand.append("");
			commandGS = baCommand.getBytes();
		}

		if( m_bChangePrinterMode )
		{
			baCommand.append("");
			// The configured width maps to a code: 58 to 2, 60 to 3, and 80 or any other value to
			// 6.
			switch (m_PrinterSetting.m_StationSetting[0].getPaperSize()) {
			case 58:
				baCommand.append(2);
			break;
			case 60:
				baCommand.append(3);
			break;
			case 80:
			default:
				baCommand.append(6);
			break;
			}
			baCommand.append("");
			baCommand.append((byte) 0x74);
			if( m_PrinterSetting.m_StationSetting[0].get2Color() ) {
				baCommand.append("");
			}
			else {
				baCommand.append("");
			}

			commandGS = baCommand.getBytes();
		}



		return commandGS;
	}
    /**
     * プリンタ設定情報登録。<br>
     * 紙サイズと2色設定を保持し状態、および設定変更については、<br>
     * プリンタ設定時に行う。<br>
     * @param pSetting プリンタ状態
     */
	public synchronized void setPrinterSetting( PrinterSetting pSetting ) {
		// Only a different configuration object resets the setting types; registering the same
		// object again just sets m_bSetPrinterSetting.
		if( m_PrinterSetting != pSetting )
		{
			super.setPrinterSetting( pSetting );
			// Paper size and colour both switch to setting type 1, and m_bSetPrintMode is cleared
			// for this configuration.
			m_iPaperSizeSettingType= 1;
			m_iColorSettingType	= 1;
			m_bSetPrintMode		= false;
		}
		m_bSetPrinterSetting	= true;
    }

}
