/*
 * Uses U210Info unchanged; its constructor only calls the parent's constructor.
 */
package jp.co.calvanor.jpos152.ptr.info;

import jpos.POSPrinterConst;

/**
 * U210Dの設定情報クラス。<br>
 */
public class U210DInfo extends U210Info implements POSPrinterConst {

	/**
	 * デフォルトコンストラクタ。<br>
	 */
	protected U210DInfo() {
		super();
	}
}
