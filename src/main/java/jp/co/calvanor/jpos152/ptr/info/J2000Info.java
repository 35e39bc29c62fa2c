/*
 * Holds information for a multi-language model with ink status in its ASB, whose paper width is
 * read from a memory switch. checkPaperSizeModeByMemory decodes the width. A mismatch with station
 * 0 of the printer setting sets m_bNeedSetting and m_bChangePaperSize, which
 * getChangePrinterModeCommand turns into the width command. getASBCommand returns no bytes.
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
 * JE/J2000用レジスタ情報クラス
 */
public class J2000Info extends PrinterInfo implements POSPrinterConst {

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
	protected J2000Info() {
		super.m_bHaveInkASB = true;
		super.m_iPowerModeSettingType = 1;
		super.m_bSetPowerMode = false;
		super.m_bSupportDLE_DC4 = true;
		super.m_bSupportMultiLang = true;
	}

	////////////////////////////////////////////////////////////
	// protectedメソッド
	////////////////////////////////////////////////////////////

	/**
	 * 印刷モードをメモリスイッチから読み込み状態を設定します。<br>
	 * @param comm コミュニケーションクラス
	 * @exception JposException
	 * @exception CommControlException
	 */
	protected void checkPaperSizeModeByMemory(IComm comm) throws JposException, CommControlException {
		int iPaperSize = 76;
		// メモリスイッチ読み込みコマンド生成
		ByteArray baCmd = new ByteArray(SELECT);
		baCmd.append("");
		// メモリスイッチ読み込み実行
		byte[] baret = getGS_PARENTHESIS(comm,baCmd);
		// 読み込んだデータをメモリ上にセットする
		if(baret.length != 6) {
			// The reply must be exactly 6 bytes; any other length ends in JPOS_E_FAILURE.
			throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
		}
		// Byte 4 is decoded only when byte 2 is 0x33 and byte 3 is 0x1F. Then 0x32, 0x34, 0x35 and
		// 0x36 give 58, 70, 76 and 82 mm, and any other reply keeps 76. Example: 0x33, 0x1F, 0x34
		// yields 70, so a setting of 76 triggers a change.
		if( baret[2] == (byte)0x33) { 			//3
			if( baret[3] == (byte)0x1F) {		//31
				if(      baret[4] == (byte)0x32) {	//2
					iPaperSize = 58;
				} else if(baret[4] == (byte)0x34) {	//4
					iPaperSize = 70;
				} else if(baret[4] == (byte)0x35) {	//5
					iPaperSize = 76;
				} else if(baret[4] == (byte)0x36) {	//6
					iPaperSize = 82;
				} 
			}
		}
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
		return new byte[] {};
	}

	/**
	 * パワーモードの設定コマンドをセットします。
	 * @return パワーモードの設定コマンド
	 */
	protected byte[] getChangePrinterModeCommand() {
		byte[] baRet = new byte[]{};
		ByteArray baCmd = new ByteArray();
		// パワーモードの設定
		if(super.m_bChangePowerMode == true) {
			baCmd.append("");
			baCmd.append(0x0A);
			baCmd.append("");
			baRet = baCmd.getBytes();
		}
		// プリンタモードの設定
		if(m_bChangePaperSize == true) {
			baCmd.append("");
			// 用紙サイズの設定
			switch (super.m_PrinterSetting.m_StationSetting[0].getPaperSize()) {
			// The written codes use the same digit values 2, 4, 5 and 6 that the read decodes from
			// 0x32 to 0x36. Any width other than 58, 70 or 82, such as 80, is sent as 0x05, the 76
			// mm code.
			case 58:		// 58mm紙
				baCmd.append(0x02);
				break;
			case 70:		// 70mm紙
				baCmd.append(0x04);
				break;
			case 82:		// 82mm紙
				baCmd.append(0x06);
				break;
			default:
				baCmd.append(0x05);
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
		// The comparison is by reference: resending the same object only marks the setting as set
		// and does not request a printer-mode rewrite.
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
