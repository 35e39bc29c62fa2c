/*
 * Uses U210Info unchanged; its constructor only calls the parent's constructor.
 */
package jp.co.calvanor.jpos152.ptr.info;

import jpos.POSPrinterConst;

/**
 * U210Bの設定情報クラス。<br>
 */
public class U210BInfo extends U210Info implements POSPrinterConst {
	/**
	 * デフォルトコンストラクタ。<br>
	 */
	protected U210BInfo() {
		super();
	}

}
