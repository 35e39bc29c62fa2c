package jp.co.calvanor.jpos152.ptr.info;

import jp.co.calvanor.jpos152.ptr.util.PrinterSetting;

import jpos.JposException;

/**
 * プリンタ情報取得返却用インターフェース
 */
public interface GetPrinterResponse
{
	/**
	 * プリンタ情報初期化を開始するメソッド
	 * @param iInitType 初期化タイプ
	 * @exception JposException 
	 */
	public void startInitData(int iInitType) throws JposException;

	/**
	 * ECCマーク出力、非出力の取得
	 * @return true=ECC出力可  false=ECC出力不可
	 */
	public boolean getHaveECC();

	/**
	 * MICR印刷可、不可の取得
	 * @return true=MICR印刷可  false=MICR印刷不可
	 */
	public boolean getHaveMICR();

	/**
	 * 漢字印刷可、不可の取得
	 * @return true=漢字印刷可  false=漢字印刷不可
	 */
	public boolean getSupportKanji();

	/**
	 * 縮小モードに対応しているか否か
	 * @return 縮小モードに対応しているか否か
	 */
	public boolean getU375Compatible();

	/**
	 * 漢字モードを返します。
	 * @return
	 * 0 : 漢字非対応
	 * 1 : 12dot(実質11dot) x 12dot
	 * 2 : 16dot x 16dot
	 * 3 : 24dot x 24dot
	 */
	public int getKanjiType();

	/**
	 * バーコード印字可能幅の取得
	 * @return バーコード印字可能幅(0:対応していない)
	 */
	public int getLineWidth();

	/**
	 * 対応ラベル高さの取得
	 * @return 対応ラベル高さ(0:対応していない)
	 */
	public int getLabelHeight();

	/**
	 * 対応ラベル設定
	 * <br>0x01 : 色転写リボンを使用しない
	 * <br>0x02 : 色転写リボン使用(標準)
	 * @return 対応ラベル設定(0:対応していない)
	 */
	public int getLabel();

	/**
	 * ROMバージョン
	 * <br>参照できない場合は -1
	 * @return ROMバージョン
	 */
	public int getRomVersion();

	/**
	 * オートカッタの有無
	 * @return true=有  false=無
	 */
	public boolean getHaveAutoCutter();

	/**
	 * EPモードの有無
	 * @return true=E.P.モード有  false=E.P.モード無
	 */
	public boolean getHaveEP();

	/**
	 * 取得リスナの追加
	 * @param listener リスナ
	 */
	public void addInitDataListener(InitDataListener listener);

	/**
	 * 取得リスナの削除
	 * @param listener リスナ
	 */
	public void removeInitDataListener(InitDataListener listener);
	
	/**
	 * 取得スレッドのストップ
	 */
	public void close();
	
	/**
	 * プリンタ設定の設定
	 * @param ps 設定
	 */
	public void setPrinterSetting(PrinterSetting ps);
}
