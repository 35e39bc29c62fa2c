/*
 * Picks power-mode handling from the ROM version, checks the printer's factory state for Kanji
 * types 2 and 3, and builds the power-mode change command. checkPowerModeByFactory writes
 * m_bChangePowerMode and the shared need-setting flags, and getChangePrinterModeCommand then reads
 * the first of these, so the check must come first.
 */
package jp.co.calvanor.jpos152.ptr.info;

import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jpos152.comm.IComm;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * U210Aの設定情報クラス。<br>
 */
public class U210AInfo extends PrinterInfo implements POSPrinterConst {
	/**
	 * デフォルトコンストラクタ。<br>
	 * 各設定値をセットする。
	 */
	protected U210AInfo() {
		super();
		m_bSupportMultiLang		= true;
	}

	/**
	 * ROMバージョンの解析。<br>
	 * パワーモードに対する<br>
	 * 各設定値をセットする。<br>
	 * 内部処理用
	 */
	protected void analyzeRomVersion(){
		// ROM version 0x0b (11) or later uses setting type 2 without setting power mode directly;
		// earlier versions set it directly with type 0.
		if (m_iRomVersion >= 0x0b ){
			m_bSetPowerMode			= false;
			m_iPowerModeSettingType	= 2;
		}
		else{
			m_bSetPowerMode			= true;
			m_iPowerModeSettingType	= 0;
		}
	}

	/**
	 * 工場出荷時のプリンタ状態を保存して、設定時に<br>
	 * パワーモード指定が必要かを判別する。<br>
	 * 内部処理用
	 */
	protected void checkPowerModeByFactory(IComm comm)
	throws JposException, CommControlException {
	    // 漢字タイプが2または3のときのみ確認する
	    if ( m_iKanjiType == 2 || m_iKanjiType == 3 ) {
	    // Other Kanji types skip the query entirely and leave m_bChangePowerMode as it was.
	    ByteArray	baCommand	= new ByteArray(PrinterInfo.SELECT);
	    baCommand.append("");
		byte[] rgiGSI		= getGSI(comm, baCommand);

	    if ( rgiGSI.length!= 3 )
	    {
	    	// 未定義応答
	        throw JposExceptionEx.getObject( 111 );
	    }
	    // Any second byte other than 49 means the power mode must change; 49 clears the change
	    // flag but leaves m_bNeedSetting as it was.
	    if ( rgiGSI[1] != 49  ) {
	    	m_bNeedSetting				= true;
	    	m_bChangePowerMode			= true;
	    	m_iPrinterModeSettingType	= 2;
	    }
	    else {
	    	m_bChangePowerMode		= false;
	    }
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

		// The result is an empty array when no power-mode change is pending.
		if (m_bChangePowerMode)		{
			baCommand.append("");
			baCommand.append((byte) 0x80);
			baCommand.append("");
			commandGS = baCommand.getBytes();
		}


		return commandGS;
	}
}
