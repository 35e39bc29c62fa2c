package jp.co.calvanor.jpos152.ptr.util;

//----------------------------------------------------------------------------
/**
 *	This class holds bitmap data and its dimensions.
 */
//----------------------------------------------------------------------------
public class BitmapInfo {

	/** ESC command array */
	public byte[] m_baPrintData = new byte[0];
	/** ESC command array */
	public byte[] m_baPrintDataForRotate90 = new byte[0];
	/** ESC command array */
	public byte[] m_baPrintDataForRotate180 = new byte[0];
	/** ESC raster command array */
	public byte[] m_baSendData = new byte[0];
	/** raster command */
	public Object m_ImageCommand = null;
	/** raster command */
	public Object m_ImageCommandForRotate90 = null;
	/** BitmapType */
	public int m_iBitmapType = 0;
	/** Width */
	public int m_iWidth = 0;
	/** Height */
	public int m_iHeight = 0;
	/** LineDot amount */
	public int m_iLineDot = 0;
	/** LastLineDot amount */
	public int m_iLastLineDot = 0;
	/** Width */
	public int m_iWidthForRotate90 = 0;
	/** Height */
	public int m_iHeightForRotate90 = 0;
	/** LineDot amount */
	public int m_iLineDotForRotate90 = 0;
	/** LastLineDot amount */
	public int m_iLastLineDotForRotate90 = 0;
}
