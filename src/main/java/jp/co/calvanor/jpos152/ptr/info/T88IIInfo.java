/*
 * Decides, from the ROM version and from a query of the printer's factory state, how power mode
 * and paper size must be set, and builds the bytes that change them. analyzeRomVersion picks the
 * setting types from m_iRomVersion. checkPaperSizeModeByFactory compares the reported paper width
 * with the first station's configured width and sets m_bChangePaperSize and the shared
 * need-setting flags. getChangePrinterModeCommand reads m_bChangePowerMode and m_bChangePaperSize,
 * so the check must run before the command is built.
 */
package jp.co.calvanor.jpos152.ptr.info;

import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jpos152.comm.IComm;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * T88IIの設定情報クラス。<br>
 */
public class T88IIInfo extends PrinterInfo implements POSPrinterConst {
	/**
	 *  内部使用フラグ
	 */
	private boolean m_bChangePaperSize	= false;

	/**
	 * デフォルトコンストラクタ。<br>
	 * 各設定値をセットする。
	 */
	protected T88IIInfo() {
		super();
		m_bSupportMultiLang		= true;
	}

	/**
	 * ROMバージョンの解析。<br>
	 * パワーモードの設定、紙サイズの設定の設定タイプ<br>
	 * の設定を行う<br> 内部処理用
	 */
	protected void analyzeRomVersion(){
		// パワーモード
		if(m_iRomVersion >= 68){
			// At ROM version 68 or higher, power mode uses setting type 2 with the DLE_DC4 flag
			// on; lower versions set power mode directly with type 0.
			m_bSetPowerMode			= false;
			m_bSupportDLE_DC4			= true;
			m_iPowerModeSettingType	= 2;
		}
		else {
			m_bSetPowerMode			= true;
			m_bSupportDLE_DC4			= false;
			m_iPowerModeSettingType	= 0;
		}
		// 紙サイズ
		if(m_iRomVersion >= 0x2b){
			// Paper size uses type 2 from version 0x2b (43) up and type 0 below it; e.g. version
			// 50 gets power type 0 and paper type 2, and version 70 gets type 2 for both.
			m_iPaperSizeSettingType		= 2;
		}
		else {
			m_iPaperSizeSettingType		= 0;
		}
	}

	/**
	 * 工場出荷時のプリンタ状態を保存して、設定時に<br>
	 * 用紙サイズ指定が必要かを判別する。<br>
	 * 内部処理用
	 */
	protected void checkPaperSizeModeByFactory(IComm comm)
	throws JposException, CommControlException {
		// Defaults to 80 mm, so a reply byte other than 48 or 49 is treated as 80 mm.
		int			iPaperSize		= 80;
	    ByteArray	baCommand		= new ByteArray(PrinterInfo.SELECT);
	    baCommand.append("");
		byte[] rgiGSI				= getGSI(comm, baCommand);

	    // The reply must be exactly three bytes; any other length raises error 111 before any flag
	    // changes.
	    if ( rgiGSI.length!= 3 )
	    {
	    	// 未定義応答
	        throw JposExceptionEx.getObject( 111 );
	    }
	    if ( rgiGSI[1] == 48  ) {
	    	iPaperSize	= 80;
	    }
	    else if( rgiGSI[1] == 49 ) {
	    	iPaperSize	= 58;
	    }

	    // Only a mismatch with the first station's configured size marks the printer as needing
	    // setting, and it records printer-mode setting type 2.
	    if( m_PrinterSetting.m_StationSetting[0].getPaperSize() != iPaperSize )
	    {
	    	m_bNeedSetting				= true;
	    	m_bChangePaperSize			= true;
	    	m_iPrinterModeSettingType	= 2;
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

		int sizeCode	= 0x42;

		if (m_bChangePowerMode)		{
			baCommand.append("");
			baCommand.append((byte) 0x80);
			baCommand.append("");
			commandGS = baCommand.getBytes();
		}

		if( m_bChangePaperSize )
		{
			// The leading block is written only once; if the power-mode block already filled the
			// buffer, the paper-size change reuses it.
			if (commandGS.length == 0) {
				baCommand.append("");
				baCommand.append((byte) 0x80);
				baCommand.append("");
				commandGS = baCommand.getBytes();
			}
			// 58 mm maps to size code 0x43; 80 mm and any other size fall back to 0x42.
			switch (m_PrinterSetting.m_StationSetting[0].getPaperSize()) {
			case 58:
				sizeCode = 0x43;
				break;
			case 80:
			default:
				sizeCode = 0x42;
				break;
			}
		}

		// The size code is added whenever either block was written, so a power-mode change alone
		// still ends with 0x42.
		if (commandGS.length != 0) {
			baCommand.append((byte) sizeCode);
			commandGS = baCommand.getBytes();
		}

		return commandGS;
	}
}
