package jp.co.calvanor.jpos152.ptr.info;

import jpos.POSPrinterConst;

/**
 * T285用レジスタ情報クラス
 */
public class T285Info extends PrinterInfo implements POSPrinterConst {

	/////////////////////////////////////////////////////////////
	// インスタンス生成メソッド
	////////////////////////////////////////////////////////////

	/**
	 * コンストラクタ
	 */
	protected T285Info() {
	}
}
