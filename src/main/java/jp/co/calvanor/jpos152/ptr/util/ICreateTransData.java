package jp.co.calvanor.jpos152.ptr.util;

import jp.co.calvanor.jpos152.util.ByteArray;

/**
 * トランザクションプリント用データ作成
 * 
 */
public interface ICreateTransData extends ICreateData
{
	/**
	 * トランザクションプリント用データを設定
	 * トランザクションプリント用のプロパティを設定。
	 * setPropertiesではNowプロパティが変更されないので
	 * トランザクションプリント中に変更があるプロパティをここで設定する。
	 * 
	 * @param characterSet 文字セット
	 * @param nLineChars 行幅(ドット)
	 * @param nLineSpace 改行幅(ドット)
	 * @param nCharHigh 文字高さ(ドット)
	 * @param nLetterQuality non文字品位かLQ文字品位の指定(NON:false,LQ:true)
	 */
	public void setTransactionProperties(int characterSet, int nLineChars,
			int nLineSpace, int nCharHigh, boolean nLetterQuality);

	/**
	 * 指定文字列を印刷する
	 * 
	 * @param aData データ(仕様は命令仕様書に準ずる)
	 */
	public void setData(String aData);

	/**
	 * 指定Integerを印刷する
	 * 
	 * @param iData データ(仕様は命令仕様書に準ずる)
	 */
	public void setData(int iData);

	/**
	 * 指定byteを印刷する
	 * 
	 * @param bData データ(仕様は命令仕様書に準ずる)
	 */
	public void setData(byte bData);

	/**
	 * 指定buffer(byte配列)を印刷する
	 * 
	 * @param baData データ(仕様は命令仕様書に準ずる)
	 */
	public void setData(byte[] baData);

	/**
	 * 指定ByteArrayを印刷する
	 * 
	 * @param BAData データ(仕様は命令仕様書に準ずる)
	 */
	public void setData(ByteArray BAData);

	/**
	 * これまで設定されたデータを取得する<BR>
	 * 
	 * @return byte[] 取得データ
	 */
	public byte[] getData();

	/**
	 * 用紙幅(ドット単位)を取得する<BR>
	 * 
	 * @return int 用紙幅(ドット単位)
	 */
	public int getNowLineChars();

	/**
	 * 設定言語(JavaString用文字セット番号)を取得する<BR>
	 * 
	 * @return int 設定言語
	 */
	public int getNowCharacterSet();

	/**
	 * 行間(ドット単位)を取得する<BR>
	 * 
	 * @return int 行間(ドット単位)
	 */
	public int getNowLineSpace();

	/**
	 * 文字高さ(ドット単位)を取得する<BR>
	 * 
	 * @return int 文字高さ(ドット単位)
	 */
	public int getNowCharHigh();

	/**
	 * 文字品位(ture:LQ,false:NON)を取得する<BR>
	 * 
	 * @return boolean 文字品位(ture:LQ,false:NON)
	 */
	public boolean getNowLetterQuality();

	/**
	 * 180回転するかどうかを取得する<BR>
	 * 
	 * @return boolean 180度回転する場合はtrue
	 */
	public boolean getNowRotate180();
	
	/**
	 * 伝票辺設定<BR>
	 * 
	 * @param iSlipSide SLIP_LEFTかSLIP_RIGHT
	 */
	public void setSlipSide(int iSlipSide);
	
	/**
	 * 伝票辺取得<BR>
	 * 
	 * @return int SLIP_LEFTかSLIP_RIGHT
	 */
	public int getSlipSide();
	
	/**
	 * 伝票辺が設定値と同じかどうかを確認<BR>
	 * 
	 * @param iSlipSide SLIP_LEFTかSLIP_RIGHT
	 * @return boolean 伝票辺設定が一致する場合はtrue
	 */
	public boolean checkSlipSide(int iSlipSide);
	
}
