/*
 * Carries one positioned text output: its bytes, code page, font, width and height multipliers,
 * line spacing, and bold, reverse and kanji flags, placed at a start column and row. The full
 * constructor and the copy constructor fill it, and updateStartColumn and updateStartRow shift it
 * when the content scrolls.
 */
package jp.co.calvanor.jpos152.disp.util;

import jp.co.calvanor.jposcommon.EpsonExtendedConst;

import jpos.JposConst;
import jpos.LineDisplayConst;

/**
 *	文字出力オブジェクトを表すクラス。
 *
 *	文字の装飾情報・画像の情報を保持し、出力に関係のあるデータは出力のときに行う。
 */

public class CharacterElement implements JposConst,LineDisplayConst,EpsonExtendedConst
{
	public int m_iNewCodePage;

	public byte[]	ma_byteData = new byte[1];
	public boolean m_bBold = false;
	public	boolean	m_bKanji = false;
	public boolean	m_bReverseColor = false;
	public int m_iCharHeight = 1;
	public int m_iCharWidth = 1;
	public int m_iStartRow = 0;				// 文字のY位置
	public int m_iStartColumn = 0;				// 文字のX位置
	public int m_iFont = 0;
	public int m_iLineSpacing = 16;

	/**
	 * True only when the element was built by the full constructor or copied from such an element.
	 */
	public boolean m_bSetData = false;

	//今回の出力の何文字目か。
	public int offset = 0;
	/**
	 * コンストラクタ
	 */
	public CharacterElement(){}
	/**
	 * コンストラクタ
	 */
	public CharacterElement(CharacterElement character){
		m_iNewCodePage = character.m_iNewCodePage;
		// Copies the array reference, so both elements share the same bytes.
		ma_byteData = character.ma_byteData;
		m_iCharHeight = character.m_iCharHeight;
		m_iCharWidth = character.m_iCharWidth;
		m_bKanji = character.m_bKanji;
		m_bReverseColor = character.m_bReverseColor;
		m_bBold = character.m_bBold;
		m_iStartRow = character.m_iStartRow;
		m_iStartColumn = character.m_iStartColumn;
		m_iFont = character.m_iFont;
		m_iLineSpacing = character.m_iLineSpacing;
		// offset is not copied, so it starts at 0 in the copy.
		m_bSetData = character.m_bSetData;
	}
	/**
	 * コンストラクタ
	 */
	public CharacterElement(byte byteData[], int iTextPositionX,
			int iTextPositionY, boolean bBold, boolean reverseColor,
			boolean bKanji, int iCharWidth, int iCharHeight, int codePage, int font, int lineSpacing) {
		m_iNewCodePage = codePage;
		ma_byteData = byteData;
		m_iCharHeight = iCharHeight;
		m_iCharWidth = iCharWidth;
		m_bKanji = bKanji;
		m_bReverseColor = reverseColor;
		m_bBold = bBold;
		m_iStartRow = iTextPositionY;
		m_iStartColumn = iTextPositionX;
		m_iFont = font;
		m_iLineSpacing = lineSpacing;
		m_bSetData = true;
	}
	
	/**
	 * Returns the line spacing, which is 16 unless set otherwise, whatever the font.
	 */
	public int getCharHeight(){
		int iFontHeight=(m_iFont==8)?16:7;
		return m_iLineSpacing;
	}
	public int getCharWidth(){
		// The width is the font value times the width multiplier; font 8 with a multiplier of 2
		// gives 16.
		return m_iFont*m_iCharWidth;
	}
	public void updateStartColumn(int column){
		m_iStartColumn -= column;
	}
	public void updateStartRow(int row){
		m_iStartRow -= row;
	}
}
