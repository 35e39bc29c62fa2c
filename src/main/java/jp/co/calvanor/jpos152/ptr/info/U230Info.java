/*
 * Fixes power-mode handling to setting type 2 in the constructor, with no ROM-version check, and
 * builds a command that covers only a power-mode change.
 */
package jp.co.calvanor.jpos152.ptr.info;

import jp.co.calvanor.jpos152.util.ByteArray;

import jpos.POSPrinterConst;

/**
 * U230の設定情報情報。<br>
 */
public class U230Info extends PrinterInfo implements POSPrinterConst {

	/**
	 * デフォルトコンストラクタ。<br>
	 * 各設定値をセットする。
	 */
	protected U230Info() {
		super();
		m_bSetPowerMode			= false;
		m_iPowerModeSettingType	= 2;
		m_bSupportMultiLang		= true;
	}

	/**
	 * プリンタモード変更のためのコマンド作成。<br>
	 * 内部処理用
	 * @return プリンタモード変更のためのコマンド
	 */
	protected byte[] getChangePrinterModeCommand(){
		byte[]	commandGS	= new byte[0];
		ByteArray	baCommand	=	new ByteArray();

		// The result stays an empty array unless m_bChangePowerMode is set.
		if (m_bChangePowerMode)		{
			baCommand.append("");
			baCommand.append((byte) 0x80);
			baCommand.append("");
			commandGS = baCommand.getBytes();
		}


		return commandGS;
	}

}
