package jp.co.calvanor.jpos152.ptr.util;

/**
 * 印刷データを作成する
 * 
 */
public interface ICreateData
{
	/**
	 * 指定文字列を1行で印刷
	 * 
	 * @param data 印刷する文字列
	 * @param attr 属性(NORMAL->false,DoubleWidth->true)
	 * @return 印刷文字
	 */
	public byte[] create(final String data, final boolean attr);

	
	/**
	 * レシート向け(横向きも含む)のカーソル位置取得
	 * 
	 * @return int レシートカーソル位置(ドット単位)
	 */
	public int getCursor();

	/**
	 * レシート向け(横向きも含む)のカーソル位置設定
	 * 
	 * @param cursor カーソル位置(ドット単位)
	 */
	public void setCursor(int cursor);

	/**
	 * property設定
	 * 
	 * @param nLineChars 行幅指定
	 * @param nLineSpace 改行幅指定
	 * @param nLetterQuality non文字品位かLQ文字品位の指定
	 * @param iCharHigh 文字高さ指定(1はシングル高さ,2はダブル高さ)
	 * @param bRateRotote180 180度回転かかけるか否か
	 * 
	 */
	public void setProperties(int nLineChars, int nLineSpace,
			boolean nLetterQuality, int iCharHigh, boolean bRateRotote180);
	
	/**
	 * 改ページの時、改行を指定するかどうかを取得する
	 * 
	 * @return boolean 処理が行われた場合、true
	 */
	public boolean getNeedFeed();	
}
