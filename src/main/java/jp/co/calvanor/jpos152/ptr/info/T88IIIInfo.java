/*
 * Holds fixed settings for this model on top of T88IIInfo. The constructor presets the power-mode
 * and paper-size setting types, and the ROM-version analysis is overridden to do nothing, so those
 * preset values stay in force. The mode-change command covers only a power-mode change.
 */
package jp.co.calvanor.jpos152.ptr.info;

import jp.co.calvanor.jpos152.util.ByteArray;

import jpos.POSPrinterConst;

/**
 * T88IIIの設定情報クラス。<br>
 */
public class T88IIIInfo extends T88IIInfo implements POSPrinterConst {
	/**
	 *  内部使用フラグ
	 */
	private boolean m_bChangePaperSize = false;

	/**
	 * デフォルトコンストラクタ。<br>
	 * 各設定値をセットする。
	 */
	protected T88IIIInfo() {
		// The parent constructor runs first, so the assignments below replace whatever it and
		// T88IIInfo set.
		super();
		m_bSupportMultiLang		= true;
		m_bSetPowerMode			= false;
		m_bSupportDLE_DC4			= true;
		m_iPowerModeSettingType	= 2;
		m_iPaperSizeSettingType	= 0;
		m_iColorSettingType		= 0;
		m_bSetPrintMode			= true;
	}

	/**
	 * ROMバージョンの解析。<br>
	 * 実装しない。
	 */
	protected void analyzeRomVersion(){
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


		// The size-code byte is added only when the power-mode block wrote bytes, so with no
		// power-mode change the result stays empty.
		if (commandGS.length != 0) {
			baCommand.append((byte) sizeCode);
			commandGS = baCommand.getBytes();
		}

		return commandGS;
	}
}
