package jp.co.calvanor.jpos152.ptr.util;

import jpos.JposException;

/**
 * ICreateBarCodeインターフェース<BR>
 * バーコード作成
 * 
 */
public interface ICreateBarCode
{
	/**
	 * バーコード作成
	 * 
	 * @param barData 作成元バーコードデータ
	 * @param symbol シンボル種別
	 * @param height バーコード高さ
	 * @param width  モジュール幅
	 * @param align  HRI文字位置
	 * @return byte[] 作成したバーコードデータ
	 * @throws JposException 生成に失敗した場合
	 */
	public byte[] create(String barData,int symbol,int height,int width,int align)throws JposException;
	
	/**
	 * hri文字フォント設定<BR>
	 * 
	 * @param font hriのフォント(0でA、1でB)
	 */
	public void setFont(byte font);
	
	/**
	 * hri位置取得<BR>
	 * 
	 */
	public int getWidth();
	
	/**
	 * 空白部幅(左)取得<BR>
	 * 
	 */
	public int getLeftMargin( );
	
	/**
	 * 空白部幅(右)取得<BR>
	 * 
	 */
	public int getRightMargin( );
	
	/**
	 * 空白部幅(左)設定<BR>
	 * @param leftMargin 空白部幅(左)
	 */
	public void setLeftMargin(int leftMargin);
	
	/**
	 * 空白部幅(右)設定<BR>
	 * @param rightMargin 空白部幅(右)
	 */
	public void setRightMargin(int rightMargin);

}
