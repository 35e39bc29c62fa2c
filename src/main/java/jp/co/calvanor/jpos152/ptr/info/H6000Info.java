/*
 * Holds information for a multi-language model with a slip station whose paper width is read from
 * a memory switch. checkPaperSizeModeByMemory compares that width with station 0 of the current
 * printer setting. On a mismatch it sets m_bNeedSetting and its own m_bChangePaperSize, which
 * getChangePrinterModeCommand later turns into width bytes. analyzeRomVersion chooses the
 * power-mode fields, and getASBfromRealtimeStatus adds a cover-open bit to the status bytes the
 * parent builds.
 */
package jp.co.calvanor.jpos152.ptr.info;

import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jpos152.comm.IComm;
import jp.co.calvanor.jpos152.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * H-6000用レジスタ情報クラス
 */
public class H6000Info extends PrinterInfo implements POSPrinterConst {

	////////////////////////////////////////////////////////////
	// メンバー変数
	////////////////////////////////////////////////////////////

	/** 用紙サイズの変更が必要 */
	private boolean m_bChangePaperSize = false;

	////////////////////////////////////////////////////////////
	// インスタンス生成メソッド
	////////////////////////////////////////////////////////////

	/**
	 * コンストラクタ
	 */
	protected H6000Info() {
		super.m_bHaveSlip = true;
		super.m_bSupportMultiLang = true;
	}

	////////////////////////////////////////////////////////////
	// protectedメソッド
	////////////////////////////////////////////////////////////

	/**
	 * ロムバージョンに依存した内容の解析<br>
	 * サブクラスのみで定義されている情報を解析する
	 */
	protected void analyzeRomVersion() {
		// パワーモード
		if(super.m_iRomVersion >= 6) {
			// ROM version 6 or later gets power-mode setting type 1 with DLE DC4 support. Any
			// lower version gets type 0 with m_bSetPowerMode true.
			super.m_iPowerModeSettingType = 1;
			super.m_bSetPowerMode = false;
			super.m_bSupportDLE_DC4 = true;
		} else {
			super.m_iPowerModeSettingType = 0;
			super.m_bSetPowerMode = true;
			super.m_bSupportDLE_DC4 = false;
		}
	}

	/**
	 * 印刷モードをメモリスイッチから読み込み状態を設定します。<br>
	 * @param comm コミュニケーションクラス
	 * @exception JposException
	 * @exception CommControlException
	 */
	protected void checkPaperSizeModeByMemory(IComm comm) throws JposException, CommControlException {
		int iPaperSize = 80;
		// メモリスイッチ読み込みコマンド生成
		ByteArray baCmd = new ByteArray(SELECT);
		baCmd.append("");
		// メモリスイッチ読み込み実行
		byte[] baret = getGS_PARENTHESIS(comm,baCmd);
		// 読み込んだデータをメモリ上にセットする
		if(baret.length != 11) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
		}
		// Only byte 7 of the 11-byte reply is read: '1' selects 58 mm, and '0' or any other value
		// leaves the 80 mm default.
		if(baret[7] == '0') {
			iPaperSize = 80;
		} else if(baret[7] == '1') {
			iPaperSize = 58;
		} 
		// m_PrinterSetting must already be set before this comparison; a null setting throws
		// NullPointerException here.
		if(super.m_PrinterSetting.m_StationSetting[0].getPaperSize() != iPaperSize) {
			// 印刷モードが描画タイプと合わない場合
			super.m_bNeedSetting = true;
			m_bChangePaperSize = true;
			m_iPrinterModeSettingType = 1;
		}
		return;
	}

	/**
	 * ASB要求コマンドの生成
	 * @return ASB要求コマンド
	 */
	protected byte[] getASBCommand() {
		byte[] baRet = new byte[] {
			(byte)0x1D,(byte)0x28,(byte)0x42,(byte)0x03,(byte)0x00,(byte)0x61,
			(byte)0x46,(byte)0x37,(byte)0x1D,(byte)0x61,(byte)0xFF
		};
		return baRet;
	}

	/**
	 * リアルタイムステータスからASB情報をセットします。
	 * @param comm コミュニケーションクラス
	 * @return ASB情報
	 * @exception JposException
	 * @exception CommControlException
	 */
	protected byte[] getASBfromRealtimeStatus(IComm comm) throws JposException, CommControlException {
		// リアルタイムステータスをASB情報と同じ数だけ取得
		byte[] baRet = super.getASBfromRealtimeStatus(comm);

		// カバーオープンステータス取得コマンド生成
		ByteArray baCmd = new ByteArray(SELECT);
		baCmd.append("");
		// カバーオープンステータス取得実行
		byte bInput = (byte)getINPUT(comm, baCmd,0);

		// カバーオープンステータス代入
		// bit 2,3 は1
		baRet[3] |= (byte)0x0C;
		// bit 0 に カバーオープンステータス
		// カバーオープンが開いている場合はbit0=1
		baRet[3] |= (byte)((bInput & (byte)0x08) >> 3);

		// Before the return, bits 2 and 3 of byte 3 are forced on and bit 3 of the input reply
		// moves to bit 0. Example: an input of 0x08 gives (0x08 & 0x08) >> 3 = 1, so byte 3 gains
		// 0x0D in total.
		return baRet;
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
			// Both blocks append to the same buffer, so when both flags are set the result holds
			// both sequences. With neither flag set, an empty array is returned.
			baRet = baCmd.getBytes();
		}
		// 印刷モードの設定
		if(m_bChangePaperSize == true) {
			baCmd.append("");
			baCmd.append(0x0A);
			baCmd.append("");
			// 用紙サイズの設定
			switch (super.m_PrinterSetting.m_StationSetting[0].getPaperSize()) {
			// 58 maps to 0x31, and every other width, not only 80, maps to 0x30.
			case 58:		// 58mm紙
				baCmd.append(0x31);
				break;
			default:                    // 80mm紙
				baCmd.append(0x30);
				break;
			}
			baCmd.append("");
			baRet = baCmd.getBytes();
		}
		return baRet;
	}

	////////////////////////////////////////////////////////////
	// publicメソッド
	////////////////////////////////////////////////////////////

	/**
	 * プリンタ設定の設定
	 * @param ps 設定
	 */
	public synchronized void setPrinterSetting(PrinterSetting ps) {
		// The check is by reference, so passing the same object again skips the reset of
		// m_iPaperSizeSettingType and m_bSetPrintMode. It still marks the setting as set.
		if(super.m_PrinterSetting != ps) {
			// 指定された設定を格納する
			super.setPrinterSetting(ps);
			// プリンタモードの設定を行う必要がある
			super.m_iPaperSizeSettingType = 1;
			super.m_bSetPrintMode = false;
		}
		// 設定済みに変更する
		super.m_bSetPrinterSetting = true;
	}
}
