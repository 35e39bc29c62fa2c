/*
 * Printer information whose constructor sets only the inherited slip and ink-ASB flags; it
 * overrides no other method.
 */
package jp.co.calvanor.jpos152.ptr.info;

import jpos.POSPrinterConst;

/**
 * J8000用レジスタ情報クラス
 */
public class J8000Info extends PrinterInfo implements POSPrinterConst {

	////////////////////////////////////////////////////////////
	// インスタンス生成メソッド
	////////////////////////////////////////////////////////////

	/**
	 * コンストラクタ
	 */
	protected J8000Info() {
		super.m_bHaveSlip = true;
		super.m_bHaveInkASB = true;
	}
}
