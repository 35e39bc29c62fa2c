/*
 * Plain holder of dot counts for a line: line feed, character height with and without underline,
 * underline amount, cursor, and underline height above the baseline.
 */
package jp.co.calvanor.jpos152.ptr.util;

public class RotateLFInfo
{
	//  改行量
	public int  m_iLineFeedDots = 0;
	//  文字高さ
	public int  m_iCharHeightDots = 0;
	//  アンダーライン量
	public int  m_iUnderlineDots = 0;
	//  ベース文字高さ（アンダーラインを除く）
	public int m_iBaseCharHeightDots = 0;
	//  カーソル
	public int  m_iCursor = 0;
	//  アンダーラインのベースライン基準の高さ
	public int m_iAboveBaseLineDot = 21;

}
