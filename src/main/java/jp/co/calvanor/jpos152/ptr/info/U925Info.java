/*
 * Marks this model as having a slip station and multi-language support; everything else comes from
 * PrinterInfo.
 */
package jp.co.calvanor.jpos152.ptr.info;

import jpos.POSPrinterConst;

/**
 * U925の設定情報クラス。
 */
public class U925Info extends PrinterInfo implements POSPrinterConst {
	/**
	 * デフォルトコンストラクタ。
	 */
	protected U925Info() {
		super();
		m_bHaveSlip	= true;
		m_bSupportMultiLang		= true;
	}
}
