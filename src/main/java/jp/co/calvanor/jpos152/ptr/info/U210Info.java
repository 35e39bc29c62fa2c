/*
 * Adds no settings of its own; U210BInfo and U210DInfo extend it and inherit PrinterInfo's
 * behaviour unchanged.
 */
package jp.co.calvanor.jpos152.ptr.info;

import jpos.POSPrinterConst;

/**
 * U210Xの親設定クラス。<br>
 * U210Aにはパワーモードの変更の仕様がある。<br>
 */
public class U210Info extends PrinterInfo implements POSPrinterConst {
	/**
	 * デフォルトコンストラクタ。<br>
	 */
	protected U210Info() {
		super();
	}
}
