/*
 * Adds a two-colour check to the H6000 information. One memory-switch reply gives both paper width
 * and colour mode, and a mismatch with station 0 of the printer setting marks the instance as
 * needing setup. getChangePrinterModeCommand then builds the power-mode bytes and, when needed,
 * the colour and width bytes in one buffer. The power-mode fields come only from the constructor,
 * because analyzeRomVersion here does not call the H6000 version.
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
 * H-6000II用レジスタ情報クラス
 */
public class H6000IIInfo extends H6000Info implements POSPrinterConst {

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
	protected H6000IIInfo() {
		// The H6000Info constructor has already run and set the slip and multi-language flags.
		// These lines fix the power-mode fields that H6000Info would otherwise choose by ROM
		// version.
		super.m_iPowerModeSettingType = 1;
		super.m_bSetPowerMode = false;
		super.m_bSupportDLE_DC4 = true;
	}

	////////////////////////////////////////////////////////////
	// protectedメソッド
	////////////////////////////////////////////////////////////

	/**
	 * ロムバージョンに依存した内容の解析<br>
	 * サブクラスのみで定義されている情報を解析する
	 */
	protected void analyzeRomVersion() {
		// This comparison is decimal: a ROM version of 42 or more replaces m_baECCData.
		if(super.m_iRomVersion > 41) {
			super.m_baECCData = new String("").getBytes();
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
		boolean b2Color = false;
		// Byte 6 gives the colour mode: the character '1' means two-colour and any other value
		// means one-colour. In byte 7, '1' means 58 mm, and any value other than '0' or '1' keeps
		// the 80 mm default.
		if(baret[6] == '1') {
			b2Color = true;
		}
		if(baret[7] == '0') {
			iPaperSize = 80;
		} else if(baret[7] == '1') {
			iPaperSize = 58;
		} 
		if(super.m_PrinterSetting.m_StationSetting[0].getPaperSize() != iPaperSize || 
		   super.m_PrinterSetting.m_StationSetting[0].get2Color() != b2Color) {
			// 印刷モードが描画タイプと合わない場合
			super.m_bNeedSetting = true;
			// This private field is separate from the one in H6000Info. Both methods that read or
			// write it are overridden here, so they stay paired.
			m_bChangePaperSize = true;
			m_iPrinterModeSettingType = 1;
		}
		return;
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
		// 印刷モードの設定
		if(m_bChangePaperSize == true) {
			baCmd.append("");
			baCmd.append(0x0A);
			baCmd.append("");
			if(super.m_PrinterSetting.m_StationSetting[0].get2Color() == true) {
				// 2色印刷
				baCmd.append(0x31);
			} else {
				// 1色印刷
				baCmd.append(0x30);
			}
			// 用紙サイズの設定
			switch (super.m_PrinterSetting.m_StationSetting[0].getPaperSize()) {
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

	/**
	 * 型番取得コマンドの送信(サブクラス内実装)
	 * @param comm コミュニケーションクラス
	 * @exception JposException
	 */
	protected void getTypeID(IComm comm) throws JposException, CommControlException {
		super.getTypeID(comm);
	}

	////////////////////////////////////////////////////////////
	// publicメソッド
	////////////////////////////////////////////////////////////

	/**
	 * プリンタ設定の設定
	 * @param ps 設定
	 */
	public synchronized void setPrinterSetting(PrinterSetting ps) {
		// super.setPrinterSetting is the H6000Info version. It compares again, stores the setting,
		// sets m_iPaperSizeSettingType to 1 and clears m_bSetPrintMode, and then this method marks
		// the setting as set.
		if(super.m_PrinterSetting != ps) {
			// 指定された設定を格納する
			super.setPrinterSetting(ps);
		}
		// 設定済みに変更する
		super.m_bSetPrinterSetting = true;
	}
}
