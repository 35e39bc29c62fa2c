/*
 * Holds model information for a printer with a slip station whose power-mode fields are set in the
 * constructor. getChangePrinterModeCommand returns an empty array unless the inherited
 * m_bChangePowerMode flag is set, and then returns the assembled power-mode bytes.
 */
package jp.co.calvanor.jpos152.ptr.info;

import jp.co.calvanor.jpos152.util.ByteArray;

import jpos.POSPrinterConst;

/**
 * H-3000R用レジスタ情報クラス
 */
public class H3000RInfo extends PrinterInfo implements POSPrinterConst {

	////////////////////////////////////////////////////////////
	// インスタンス生成メソッド
	////////////////////////////////////////////////////////////

	/**
	 * コンストラクタ
	 */
	protected H3000RInfo() {
		super.m_bHaveSlip = true;
		super.m_iPowerModeSettingType = 1;
		super.m_bSetPowerMode = false;
		super.m_bSupportDLE_DC4 = true;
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
			baCmd.append(0x0A);
			baCmd.append("");
			baRet = baCmd.getBytes();
		}
		return baRet;
	}

}
