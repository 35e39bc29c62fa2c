/*
 * Reuses the H5000II logic but fixes the power-mode fields at the values H5000II uses for ROM 0x44
 * and above. The empty analyzeRomVersion stops the ROM reading from overwriting them.
 */
package jp.co.calvanor.jpos152.ptr.info;

public class H5200Info extends H5000IIInfo {

	////////////////////////////////////////////////////////////
	// インスタンス生成メソッド
	////////////////////////////////////////////////////////////

	/**
	 * コンストラクタ
	 */
	protected H5200Info() {
		super();
		super.m_bSetPowerMode = false; 
		super.m_bSupportDLE_DC4 = true;
		super.m_iPowerModeSettingType = 2;
	}

	/**
	 * オーバーライド<br>
	 * ロムバージョンによる設定変更は行わない
	 */
	protected void analyzeRomVersion() {
	}
}
