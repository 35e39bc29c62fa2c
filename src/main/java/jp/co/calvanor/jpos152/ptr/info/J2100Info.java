/*
 * Keeps J2000 behaviour but sets the inherited m_bHave2Color flag after the J2000Info constructor
 * has run.
 */
package jp.co.calvanor.jpos152.ptr.info;

/**
 * JE/J2100用レジスタ情報クラス
 */
public class J2100Info extends J2000Info {

	////////////////////////////////////////////////////////////
	// インスタンス生成メソッド
	////////////////////////////////////////////////////////////

	/**
	 * コンストラクタ
	 */
	protected J2100Info() {
		super.m_bHave2Color = true;
	}
}
