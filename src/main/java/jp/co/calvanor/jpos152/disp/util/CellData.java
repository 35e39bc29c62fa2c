/*
 * Holds one display cell's character byte, code page, kanji position, and bold and reverse flags,
 * each with a saved copy. saveData copies the current values into the saved set and UndoData
 * restores them, so a caller can try a change and roll it back. The Update and set methods change
 * only the current values.
 */
package jp.co.calvanor.jpos152.disp.util;

import jp.co.calvanor.jposcommon.EpsonExtendedConst;

import jpos.JposConst;
import jpos.LineDisplayConst;

/**
 *	文字出力時の装飾情報を保持するクラス。
 */

public class CellData implements JposConst,LineDisplayConst,EpsonExtendedConst
{
	int m_iOldCodePage = 0;
	int m_iNewCodePage = 0;
	/**
	 * Both sets start as byte 0x20 with code page 0 and all flags off, so UndoData before any
	 * saveData returns the cell to that state.
	 */
	byte m_chOldData = 0x20;
	byte m_chNewData = 0x20;
	int m_iKanjiPosition = 0;
	int m_iOldKanjiPosition = 0;
	boolean m_bBoldMode = false;
	boolean m_bOldBoldMode = false;
	boolean m_bReverseMode = false;
	boolean m_bOldReverseMode = false;

	CellData(){
		m_iNewCodePage = 0;
		m_iOldCodePage = 0;
		m_chOldData = 0x20;
		m_chNewData = 0x20;
		m_iKanjiPosition = 0;
		m_iOldKanjiPosition = 0;
		m_bBoldMode = false;
		m_bOldBoldMode = false;
		m_bReverseMode = false;
		m_bOldReverseMode = false;
	}

	/**
	 * Both the current and the saved values are copied, so UndoData on the copy restores what the
	 * source had saved.
	 */
	CellData(CellData cellData){
		m_iNewCodePage = cellData.m_iNewCodePage;
		m_iOldCodePage = cellData.m_iOldCodePage;
		m_chOldData = cellData.m_chOldData;
		m_chNewData = cellData.m_chNewData;
		m_iKanjiPosition = cellData.m_iKanjiPosition;
		m_iOldKanjiPosition = cellData.m_iOldKanjiPosition;
		m_bBoldMode = cellData.m_bBoldMode;
		m_bOldBoldMode = cellData.m_bOldBoldMode;
		m_bReverseMode = cellData.m_bReverseMode;
		m_bOldReverseMode = cellData.m_bOldReverseMode;
	}

	public void UndoData(){
		m_chNewData = m_chOldData;
		m_iNewCodePage = m_iOldCodePage;
		m_iKanjiPosition = m_iOldKanjiPosition;
		m_bBoldMode = m_bOldBoldMode;
		m_bReverseMode = m_bOldReverseMode;
	}
	public void UpdateCodePage(int codePage){
		m_iNewCodePage = codePage;
	}
	public void UpdateData(byte newData){
		m_chNewData = newData;
	}
	/**
	 * Sets the byte and the code page together; the saved copy stays unchanged until saveData.
	 */
	public void UpdateData(byte newData, int codePage){
		m_chNewData = newData;
		m_iNewCodePage = codePage;
	}

	public int getCodePage(){
		return m_iNewCodePage;
	}
	public byte getData(){
		return m_chNewData;
	}
	public boolean isBoldMode(){
		return m_bBoldMode;
	}
	/**
	 * Returns the kanji position value stored by setKanji, not a boolean.
	 */
	public int isKanji(){
		return m_iKanjiPosition;
	}
	public boolean isReverseMode(){
		return m_bReverseMode;
	}
	public void saveData(){
		m_chOldData = m_chNewData;
		m_iOldCodePage = m_iNewCodePage;
		m_iOldKanjiPosition = m_iKanjiPosition;
		m_bOldBoldMode = m_bBoldMode;
		m_bOldReverseMode = m_bReverseMode;
	}
	/**
	 * <P />セルデータの網掛けモードを設定します。
	 * 
	 * @param boldMode 網掛けモードならtrue、そうでないなら
	 * 			falseを格納。
	 */
	public void setBoldMode(boolean boldMode){
		m_bBoldMode = boldMode;
	}
	/**
	 * <P />セルデータの漢字位置を保持します。
	 * 
	 * @param iKanjiMode 
	 * 	LanguagePosition_Top：左側を保持。
	 * 	LanguagePosition_Bottom：右側を保持。
	 */
	public void setKanji(int iKanjiMode){
		m_iKanjiPosition = iKanjiMode;
		return;
	}
	/**
	 * <P />セルデータの反転表示を設定します。
	 * 
	 * @param reverseMode 反転表示ならtrue、そうでないなら
	 * 			falseを格納。
	 */
	public void setReverseMode(boolean reverseMode){
		m_bReverseMode = reverseMode;
	}
}
