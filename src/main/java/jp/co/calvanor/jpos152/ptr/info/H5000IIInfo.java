/*
 * Holds model information for a multi-language model with a slip station whose power-mode fields
 * depend on the ROM version. analyzeRomVersion picks those fields once m_iRomVersion is known.
 * getChangePrinterModeCommand emits power-mode bytes only when m_bChangePowerMode is set.
 */
package jp.co.calvanor.jpos152.ptr.info;

import jp.co.calvanor.jpos152.util.ByteArray;

import jpos.POSPrinterConst;

/**
 * H-5000Ⅱ用レジスタ情報クラス
 */
public class H5000IIInfo extends PrinterInfo implements POSPrinterConst {

	////////////////////////////////////////////////////////////
	// インスタンス生成メソッド
	////////////////////////////////////////////////////////////

	/**
	 * コンストラクタ
	 */
	protected H5000IIInfo() {
		super.m_bHaveSlip = true;
		super.m_bSupportMultiLang = true;
	}

	/**
	 * ロムバージョンに依存した内容の解析<br>
	 * サブクラスのみで定義されている情報を解析する
	 */
	protected void analyzeRomVersion() {
		// パワーモード Sub OK
		if(super.m_iRomVersion >= 0x44) {
			// Example: a ROM version of 0x44 (68) or higher selects setting type 2 with DLE DC4
			// support, while 0x43 takes the else branch with type 0 and m_bSetPowerMode true.
			super.m_bSetPowerMode = false; 
			super.m_bSupportDLE_DC4 = true;
			super.m_iPowerModeSettingType = 2;
		} else {
			// パワーモード Sub NG
			super.m_bSetPowerMode = true;
			super.m_bSupportDLE_DC4 = false;
			super.m_iPowerModeSettingType = 0;
		}
	}

	/**
	 * パワーモードの設定コマンドをセットします。
	 * @return パワーモードの設定コマンド
	 */
	protected byte[] getChangePrinterModeCommand() {
		byte[] baRet = new byte[]{};
		ByteArray baCmd = new ByteArray();
		if(super.m_bChangePowerMode == true) {
			baCmd.append("");
			baCmd.append((byte) 0x80);
			baCmd.append("");
			baRet = baCmd.getBytes();
		}
		return baRet;
	}

}
