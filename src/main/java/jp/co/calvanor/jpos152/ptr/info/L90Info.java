/*
 * Holds information for a multi-language, label-capable model whose paper width, colour mode and
 * label layout come from memory-switch replies. The check methods compare the replies with station
 * 0 of the printer setting. On a mismatch they set m_bNeedSetting and m_bChangePrinterMode, and
 * getChangePrinterModeCommand builds the power-mode and printer-mode bytes. checkLayout runs after
 * the width check and after changePrinterModeByMemory, refreshing m_iSupportLabel, m_iLabelHeight
 * and m_iLineWidth.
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
 * L90用ファイル情報クラス
 */
public class L90Info extends PrinterInfo implements POSPrinterConst {

	////////////////////////////////////////////////////////////
	// メンバー変数
	////////////////////////////////////////////////////////////

	/** プリンタモードの変更が必要 */
	private boolean m_bChangePrinterMode = false;

	////////////////////////////////////////////////////////////
	// インスタンス生成メソッド
	////////////////////////////////////////////////////////////

	/**
	 * コンストラクタ
	 */
	protected L90Info() {
		super.m_iPowerModeSettingType = 1;
		super.m_bSetPowerMode = false;
		super.m_bSupportDLE_DC4 = true;
		super.m_bSupportMultiLang = true;
	}

	////////////////////////////////////////////////////////////
	// protectedメソッド
	////////////////////////////////////////////////////////////

	/**
	 * 印刷実行前に違ったプリンタモードの場合はプリンタモードを変更します。(ラベルの再印刷用)
	 * @param comm コミュニケーションクラス
	 * @exception JposException
	 * @exception CommControlException
	 */
	protected void changePrinterModeByMemory(IComm comm) throws JposException, CommControlException {
		// 記録紙は同じメソッドなので呼ぶ
		super.changePrinterModeByMemory(comm);
		// The layout is read again after the inherited mode change, so the label values are
		// refreshed.
		checkLayout(comm);

	}

	/**
	 * カラーモードをメモリスイッチから読み込み状態を設定します。
	 * @param comm コミュニケーションクラス
	 * @exception JposException
	 * @exception CommControlException
	 */
	protected void checkColorModeByMemory(IComm comm) throws JposException, CommControlException {
		// プリンタの設定が未だの場合はモード設定を行わない
		if (super.m_PrinterSetting == null) {
			// Without a setting there is nothing to compare, so no command is sent and no flags
			// change.
			return;
		}

		boolean b2Color = false;
		// メモリスイッチ読み込みコマンド生成
		ByteArray baCmd = new ByteArray(SELECT);
		baCmd.append("");
		// メモリスイッチ読み込み実行
		byte[] baRet = getGS_PARENTHESIS(comm, baCmd);
		// 2色印刷チェック
		// バーコード非印刷のときと印刷のときの場合分け
		if (baRet.length == 8 || baRet.length == 10) {
			// Replies of 8 or 10 bytes are accepted; byte 6 equal to 0x32 means two-colour and any
			// other value means one-colour. Any other length ends in JPOS_E_FAILURE.
			if (baRet[6] == 0x32) {
				b2Color = true;
			}
		} else {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
		}

		if (super.m_PrinterSetting.m_StationSetting[0].get2Color() != b2Color) {
			// 印刷モードが描画タイプと合わない場合
			super.m_bNeedSetting = true;
			m_bChangePrinterMode = true;
			super.m_iPrinterModeSettingType = 1;
		}
		return;
	}

	/**
	 * ラベルの高さ・バーコード印字可能幅を取得する
	 * @param comm コミュニケーションクラス
	 * @exception JposException
	 * @exception CommControlException
	 */
	protected void checkLayout(IComm comm) throws JposException, CommControlException {
		// CPI(cpi:文字/inch)印字可能幅
		// 印字可否
		// オートカッタ有無
		// 2色印刷可否
		// ラベル印刷可
		// blackマーク印刷可否
		// ラベル高さ
		// バーコード印字可能幅

		ByteArray baCmd = new ByteArray(SELECT);
		baCmd.append("");
		byte[] baRet = getGS_PARENTHESIS(comm, baCmd);

		if (baRet.length < 13) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
		}

		int iCpi = 0;

		// CPI(cpi:文字/inch)印字可能幅
		for (int j = 2; j < 3; j++) {
			iCpi = iCpi * 10 + (baRet[j] - (byte) 0x30);
		}

		// その他 (0x1F または 0x00 区切りの10進数値)
		int[] iCs = new int[8];
		int i = 0;
		int iValue = 0;
		// From byte 5 on, ASCII digits build a decimal value, and each 0x1F or 0x00 stores it in
		// the next iCs slot. Example: '1', 0x1F, '2', '4', 0x00 gives iCs[0]=1 and iCs[1]=24.
		// Digits after the last separator are dropped, unreached slots stay 0, and a ninth
		// separator throws ArrayIndexOutOfBoundsException.
		for (int j = 5; j < baRet.length; j++) {
			if (baRet[j] == 0x1F) {
				iCs[i] = iValue;
				i++;
				iValue = 0;
			} else if (baRet[j] == (byte) 0x00) {
				iCs[i] = iValue;
				i++;
				iValue = 0;
			} else {
				iValue = iValue * 10 + (baRet[j] - (byte) 0x30);
			}
		}

		// 対応ラベル
		// ラベル高さ
		// バーコード印字可能幅
		super.m_iSupportLabel = iCs[0];
		// Only fields 0, 5 and 7 are used; field 7 is filled only if the reply has at least eight
		// separators.
		super.m_iLabelHeight = iCs[5];
		super.m_iLineWidth = iCs[7];
	}

	/**
	 * 印刷モードをメモリスイッチから読み込み状態を設定します。
	 * @param comm コミュニケーションクラス
	 * @exception JposException
	 * @exception CommControlException
	 */
	protected void checkPaperSizeModeByMemory(IComm comm) throws JposException, CommControlException {
		// プリンタの設定が未だの場合はモード設定を行わない
		if (super.m_PrinterSetting == null) {
			return;
		}
		int iPaperSize = 80;
		// メモリスイッチ読み込みコマンド生成
		ByteArray baCmd = new ByteArray(SELECT);
		baCmd.append("");
		// メモリスイッチ読み込み実行
		byte[] baRet = getGS_PARENTHESIS(comm, baCmd);
		// 読み込んだデータをメモリ上にセットする
		if (baRet.length != 9) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
		}
		// The reply must be exactly 9 bytes. The width comes from bytes 6 and 7 only when both are
		// ASCII digits: '5', '8' gives (0x35-0x30)*10+(0x38-0x30)=58. Otherwise 80 is assumed.
		if ((baRet[6] >= 0x30 && baRet[6] <= 0x39) &&
			(baRet[7] >= 0x30 && baRet[7] <= 0x39)) {
			// 58:58mm paper
			// 80:80mm paper
			iPaperSize = (baRet[6] - (byte) 0x30) * 10 + (baRet[7] - (byte) 0x30);
		}
		if (super.m_PrinterSetting.m_StationSetting[0].getPaperSize() != iPaperSize) {
			// 印刷モードが描画タイプと合わない場合
			super.m_bNeedSetting = true;
			m_bChangePrinterMode = true;
			super.m_iPrinterModeSettingType = 1;
		}
		// This runs even when the width matches, so every width check with a valid reply refreshes
		// the layout fields.
		checkLayout(comm);
		return;
	}

	/**
	 * パワーモードの設定コマンドをセットします。
	 * @return パワーモードの設定コマンド
	 */
	protected byte[] getChangePrinterModeCommand() {
		byte[] baRet = new byte[] {};
		ByteArray baCmd = new ByteArray();
		// パワーモードの設定
		if (super.m_bChangePowerMode == true) {
			baCmd.append("");
			baCmd.append(0x0A);
			baCmd.append("");
			baRet = baCmd.getBytes();
		}
		// プリンタモードの設定
		if (m_bChangePrinterMode == true) {
			// Both blocks append to one buffer, so with both flags set the result carries the
			// power-mode bytes followed by the printer-mode bytes. With neither flag set, it is
			// empty.
			baCmd.append("");
			// 用紙サイズの設定
			baCmd.append(super.m_PrinterSetting.m_StationSetting[0].getPaperSize());
			baCmd.append("");
			baCmd.append((byte) 0x74);
			if (super.m_PrinterSetting.m_StationSetting[0].get2Color() == true) {
				// 2色印刷
				baCmd.append("");
			} else {
				// 1色印刷
				baCmd.append("");
			}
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
		if (super.m_PrinterSetting != ps) {
			// 指定された設定を格納する
			super.setPrinterSetting(ps);
			// プリンタモードの設定を行う必要がある
			super.m_iPaperSizeSettingType = 1;
			// Unlike the other models here, a new setting object also resets m_iColorSettingType,
			// so colour is marked for setting as well as paper size.
			super.m_iColorSettingType = 1;
			super.m_bSetPrintMode = false;
		}
		// 設定済みに変更する
		super.m_bSetPrinterSetting = true;
	}
}
