package jp.co.calvanor.jpos152.ptr.util;

import jpos.JposException;

/**
 * ICreate2DimensionalBarCodeインターフェース<BR>
 * 二次元バーコード作成
 * 
 */
public interface ICreate2DimensionalBarCode extends ICreateBarCode
{
	/**
	 * 二次元バーコード作成<BR>
	 * 
	 * @param barData 作成元二次元バーコードデータ(0でfill)
	 * @param symbol シンボル種別
	 * @param width モジュール幅
	 * @param height モジュール高さ
	 * @param errLevel エラー訂正レベル
	 * @return byte[] 作成したバーコードデータ
	 * @throws JposException 生成に失敗した場合
	 */
	public byte[] create(byte[] barData, int symbol, int width, int height,
			int errLevel) throws JposException;

	/**
	 * コードページ設定<BR>
	 * 
	 * @param nowCodePage コードページ
	 */
	public void setCodePage(int nowCodePage);
}
