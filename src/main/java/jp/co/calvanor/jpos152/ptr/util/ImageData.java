package jp.co.calvanor.jpos152.ptr.util;

/**
 * イメージデータクラス
 * 
 */
public class ImageData
{
	/** ビットマップタイプ */
	public int m_iBitmapType= 0;

	/** 幅(ドット単位) */
	public int m_iWidth= 0;

	/** 高さ(ドット単位) */
	public int m_iHeight= 0;

	/** 幅倍率 */
	public int m_iwScale= 0;

	/** 高さ倍率 */
	public int m_ihScale= 0;

	/** 1回分の処理ライン */
	public int m_iLineDot= 0;

	/** 最後の処理ライン */
	public int m_iLastLineDot= 0;

	/** メインカラー */
	public byte[][] m_baPrimaryData= null;

	/** カスタムカラー */
	public byte[][] m_baCustom1Data= null;

	/** ImageCommandオブジェクト */
	public Object m_ImageCommand= null;
	
	/** 印字命令 */
	public byte[] m_baPrintCommand= new byte[0];
	
	/** 設定値 */
	public byte[] m_baSetCommand= new byte[0];
	
	/** レター品位 */
	public boolean m_bLetterQuality= false;
}
