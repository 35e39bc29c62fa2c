/*
 * Sets up a model with slip and validation stations, picks power-mode handling from the ROM
 * version, reads a compatibility bit from the printer, and builds a power-mode-only change
 * command. setPrinterSetting moves paper-size handling to setting type 1.
 * checkPaperSizeModeByMemory records m_bU375Compatible from the reply rather than comparing paper
 * sizes. getChangePrinterModeCommand reads only m_bChangePowerMode.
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
 * U675の設定情報クラス。
 */
public class U675Info extends PrinterInfo implements POSPrinterConst {
	/**
	 * デフォルトコンストラクタ。
	 */
	protected U675Info() {
		super();
		m_bHaveSlip		= true;
		m_bHaveValidation		= true;
		m_bSupportMultiLang		= true;
	}

	/**
	 * ROMバージョンの解析。<br>
	 * /内部処理用
	 */
	protected void analyzeRomVersion(){
		// ROM version 6 or later uses setting type 1 with the DLE_DC4 flag on; earlier versions
		// set power mode directly with type 0.
		if( m_iRomVersion >= 0x06 ){
			m_iPowerModeSettingType	= 1;
			m_bSetPowerMode			= false;
			m_bSupportDLE_DC4		= true;
		}
		else{
			m_iPowerModeSettingType	= 0;
			m_bSetPowerMode			= true;
			m_bSupportDLE_DC4		= false;
		}
	}

	/**
	 * メモリスイッチを用いてプリンタの状態を<br>
	 * 見て、U375との互換設定を行う。<br>
	 * 内部処理用
	 * @param comm 通信用のドライバ
	 * @throws CommControlException 通信エラー時に投げられる
	 * @throws JposException 通信エラー以外の失敗かときに投げられる
	 */
	protected void checkPaperSizeModeByMemory(IComm comm)
	throws CommControlException, JposException {
	    ByteArray baCommand		= new ByteArray(PrinterInfo.SELECT);
	    baCommand.append("");
	    // A null reply or any length other than 6 raises error 111 and leaves m_bU375Compatible
	    // unchanged.
	    byte[] rgiGSI			= getGSI( comm, baCommand );

	    // 結果チェック
	    if(rgiGSI == null || rgiGSI.length != 6 )
	    {
	    	// 未定義応答
	    	throw JposExceptionEx.getObject( 111 );
	    }

	    // Bit 0x08 of the fourth reply byte decides the flag; e.g. 0x0C gives true and 0x04 gives
	    // false.
	    m_bU375Compatible	= 0 != ( rgiGSI[3] & 0x08 );
	}

	/**
	 * プリンタモード変更のためのコマンド作成。<br>
	 * 内部処理用
	 * @return プリンタモード変更のためのコマンド
	 */
	protected byte[] getChangePrinterModeCommand(){
		byte[]		commandGS	= new byte[0];
		ByteArray	baCommand	=	new ByteArray();

		// Only the power-mode block is produced; otherwise the array is empty.
		if (m_bChangePowerMode)		{
			baCommand.append("");
			baCommand.append(10);
			baCommand.append("");
			commandGS = baCommand.getBytes();
		}

		return commandGS;
	}
    /**
     * プリンタ設定情報登録。<br>
     * 紙サイズを保持し状態、および設定変更については、<br>
     * プリンタ設定時に行う。<br>
     * @param pSetting プリンタ状態
     */
	public synchronized void setPrinterSetting( PrinterSetting pSetting ) {
		// Only a new configuration object switches paper size to setting type 1 and clears
		// m_bSetPrintMode; passing the same object again just marks it as registered.
		if( m_PrinterSetting != pSetting )
		{
			super.setPrinterSetting( pSetting );
			m_iPaperSizeSettingType= 1;
			m_bSetPrintMode			= false;
		}
		m_bSetPrinterSetting	= true;
    }
}
