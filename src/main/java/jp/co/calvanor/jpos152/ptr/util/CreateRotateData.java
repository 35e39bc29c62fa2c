package jp.co.calvanor.jpos152.ptr.util;

import jp.co.calvanor.jpos152.util.ByteArray;

/**
 * Builds the body of a 90/270 degree rotated print block. The text is laid out as in CreateData;
 * the printer turns it in page mode, which BasePrinterService.sendRotateData opens around the
 * body. The fields are public because the service sets them from package ptr.
 */
public class CreateRotateData extends CreateData
{
	// Copies handed to CreateData by setProperties before each line is built.
	public boolean m_bCanCR = false;
	public int m_iCodePage = 0;
	public int m_iMapMode = 0;
	// 9 for station type 0, otherwise 21.
	public int m_iBaseLineDot = 0;
	// Station settings the rotated data was last built with; checkRotateCondition compares them.
	public int m_iNowCharacterSet;
	public int m_iNowLineChars;
	public int m_iNowLineSpace;
	public int m_iNowCharHigh;
	public boolean m_bNowLetterQuality;
	/**
	 * Dots of the longest rotated line, which runs along the paper, so it is the height of the
	 * page-mode area.
	 */
	public int m_iPageHeight = 0;

	protected ByteArray m_baRotateData = new ByteArray();
	// Data handed out by getRotateData until it is flushed or undone.
	protected byte[] m_baSendData = null;
	// The line being written.
	protected RotateLFInfo m_LineInfo = new RotateLFInfo();

	public CreateRotateData(StationSetting a_ss){
		super(a_ss);
	}

	/**
	 *	書き込むテキストの生成 (rotated)
	 */
	public byte[] create(String a_strData, boolean a_bSupportKanji2nd){
		// Applied on every call, so CreateData builds each line with the current copies.
		setProperties(m_iCodePage, m_iMapMode, m_bCanCR, 0, false);
		byte[] baData = super.create(a_strData, a_bSupportKanji2nd);

		// This pass only measures line lengths for m_iPageHeight; baData is not changed.
		for (int i = 0; i < a_strData.length(); i++) {
			char c = a_strData.charAt(i);
			if (c == '\n' || c == '\r') {
				m_LineInfo = new RotateLFInfo();
			} else if (a_strData.startsWith("\u001B|", i)) {
				// An escape sequence ends with its first capital letter; lF, uF and rF feed.
				for (i += 2; i < a_strData.length() && !Character.isUpperCase(a_strData.charAt(i)); i++);
				if (i < a_strData.length() && a_strData.charAt(i) == 'F') {
					m_LineInfo = new RotateLFInfo();
				}
			} else if (c > 31) {
				// check2ByteChar picks the double-width advance.
				m_LineInfo.m_iCursor += check2ByteChar(c) ? m_ss.getDoubleCharWidth() : m_ss.getCharWidth();
				// m_iPageHeight only grows; nothing in this class resets it.
				if (m_LineInfo.m_iCursor > m_iPageHeight) {
					m_iPageHeight = m_LineInfo.m_iCursor;
				}
			}
		}
		m_baRotateData.append(baData);
		return baData;
	}

	/**
	 *	Setting commands put between the rotated lines.
	 */
	public void appendRotateData(byte[] a_baData){
		m_baRotateData.append(a_baData);
	}

	/**
	 *	Takes the body built so far; it is kept until flushRotateData or undoRotateData.
	 */
	public byte[] getRotateData(){
		m_baSendData = m_baRotateData.getBytes();
		// A fresh buffer, so later lines go after the body just handed out.
		m_baRotateData = new ByteArray();
		return m_baSendData;
	}

	/**
	 *	The body taken by getRotateData was not sent; it is put back in front.
	 */
	public void undoRotateData(){
		// Goes ahead of anything appended since getRotateData, keeping the original order.
		m_baRotateData.insert(0, m_baSendData);
		m_baSendData = null;
	}

	/**
	 *	The body taken by getRotateData was sent.
	 */
	public void flushRotateData(){
		m_baSendData = null;
	}
}
