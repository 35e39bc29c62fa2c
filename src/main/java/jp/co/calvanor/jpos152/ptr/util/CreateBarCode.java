/*
 * Builds the printer command bytes for one barcode. create checks the text for the chosen
 * symbology, picks a module width that fits the requested maximum width, and fills a reused
 * command template with height, width, HRI font, HRI position, symbology type, length and data.
 * The check methods run before getBarCodeWidth because they leave counts in shared fields that the
 * width calculation reads: m_iWide for Codabar and Code93, and m_iCode128Length for Code128.
 * getBarCodeWidth also stores the total width and both margins, so the getters report the most
 * recent create call unless the margin setters replaced those values afterwards. Station type
 * selects the module width range: 1 gives 2 to 6, 2 gives 4 to 12, and 0 gives 1 to 6.
 */
package jp.co.calvanor.jpos152.ptr.util;

import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * バーコード作成クラス
 */
public class CreateBarCode implements ICreateBarCode, JposConst, EpsonExtendedConst, POSPrinterConst {

	/**
	 * Total width computed by the last getBarCodeWidth call; it keeps its old value when the
	 * station type is not 0, 1 or 2.
	 */
	private int m_iBarCodeWidth;

	/**
	 * Upper limit for the width passed to create, fixed at construction.
	 */
	private int				m_iMaxWidth;
	/**
	 * HRI font byte from setFont, written into the GS f slot; it is zero until setFont is called.
	 */
	private byte			m_byteChars;

	/**
	 * Both margins are recomputed by every create call as multiples of the chosen module width.
	 */
	private int				m_iLeftMargin;
	private int				m_iRightMargin;

	/**
	 * Count of characters that the Codabar and Code93 checks treat as wide; create resets it
	 * before each check.
	 */
	private int				m_iWide;
	/**
	 * Number of Code128 symbols counted by checkDataCode128, used as the width basis in
	 * getBarCodeWidth.
	 */
	private int				m_iCode128Length;

	/**
	 * Values 1, 2 and 0 select the width rules in getBarCodeWidth; 2 also adds 0x40 to the width
	 * byte in create.
	 */
	private int				m_iStationType = 1;

	// GS h n / GS w n / GS f n / GS H n / GS k m n
	byte[]		BarCodeSequence =        {0x1d,'h',0,0x1d,'w',0,0x1d,'f',0,0x1d,'H',0,0x1d, 'k',0,0};
	// HRI文字位置 (PTR_BC_TEXT_xxx + 13 で参照)
	static byte[]				TextPosValue =                    {0x02,0x01,0x00};
    
	/**
	 * Width tables for the ITF, Codabar and Code39 search, indexed by step: plain arrays have five
	 * steps for station 1, 360DPI arrays nine for station 2, DOT arrays six for station 0. ITF
	 * width is CONST plus WIDTH times the digit count.
	 */
	static int[] ITF_PROP_CONST         = { 17,26,34,43,52};
	static int[] ITF_PROP_WIDTH         = { 16,25,32,41,50};
	static int[] ITF_PROP_CONST_360DPI  = { 34,43,52,60,69,77,86,95,103};
	static int[] ITF_PROP_WIDTH_360DPI  = { 32,41,50,57,66,73,82,91,98};
	static int[] ITF_PROP_CONST_DOT     = {  9,17,26,34,43,52};
	static int[] ITF_PROP_WIDTH_DOT     = {  9,16,25,32,41,50};
	/**
	 * Codabar width is MWIDE times the wide-character count plus NWIDE times the remaining
	 * characters.
	 */
	static int[] CODABAR_PROP_MWIDE         = { 25,39,50,64,78};
	static int[] CODABAR_PROP_NWIDE         = { 22,34,44,56,68};
	static int[] CODABAR_PROP_MWIDE_360DPI  = { 50,64,78,89,103,114,128,142,153};
	static int[] CODABAR_PROP_NWIDE_360DPI  = { 44,56,68,78, 90,100,112,124,134};
	static int[] CODABAR_PROP_MWIDE_DOT     = { 14,25,39,50,64,78};
	static int[] CODABAR_PROP_NWIDE_DOT     = { 12,22,34,44,56,68};
	/**
	 * Code39 width is the table value times the data length plus two.
	 */
	static int[] CODE39_PROP         = { 29,45,58,74,90};
	static int[] CODE39_PROP_360DPI  = { 58,74,90,103,119,132,148,164,177};
	static int[] CODE39_PROP_DOT     = { 16,29, 45,58,74,90};
    
	/**
	 * States of the Code128 check: three code sets, plus shift states that cover only the next
	 * data character and then return to the set they came from.
	 */
	static int	  CODE_A			= 1;
	static int	  CODE_B			= 2;
	static int	  CODE_C			= 3;
	static int	  CODE_A_SHIFT		= 4;
	static int	  CODE_B_SHIFT		= 5;

	/**
	 * コンストラクタ
	 * @param iMaxWidth	最大幅
	 * @param iStationType 帳票種別
	 */
	public CreateBarCode(int iMaxWidth, int iStationType) {
		m_iMaxWidth = iMaxWidth;
		m_iStationType = iStationType;
	}

	/**
	 * データチェック(CODABAR)
	 * @param   data		バーコード文字列
	 * @returns 		    バーコード文字列バイトデータ
	 * @throws    JposException と同様
	 */
	private byte[] checkDataCodaber(String data) throws JposException {
		ByteArray Buffer = new ByteArray();
		byte[] array = null;
		ByteArray byteArray = null;

		byteArray = new ByteArray(data);
		array = byteArray.getBytes();

		// Accepts digits, A to D, ':' '/' '.' '+', '$' and '-'. A to D and the four punctuation
		// marks also raise m_iWide, which the Codabar formula weighs with MWIDE; for example
		// "A123B" gives m_iWide 2 and three narrow characters.
		for(int loop = 0; loop < array.length; loop++){
			if((array[loop] >= 0x30) && (array[loop] <= 0x39)) {
				Buffer.append(array[loop]);
			}else if((array[loop] >= 0x41) && (array[loop] <= 0x44)) {
				Buffer.append(array[loop]);
				m_iWide++;
			}else if((array[loop] == 0x3a) || (array[loop] == 0x2f)
					|| (array[loop] == 0x2e) || (array[loop] == 0x2b)){
				Buffer.append(array[loop]);
				m_iWide++;
			}else if((array[loop] == 0x24) || (array[loop] == 0x2d)){
				Buffer.append(array[loop]);
			}else{
				// Any other byte rejects the whole string with code 7002, the code used for every
				// data error in this class.
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
			}
		}
		// The cap keeps the length within the single length byte that create writes after GS k.
		if(Buffer.length() > 255) throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);

		return Buffer.getBytes();
	}

	/**
	 * データチェック(CODE128)
	 * @param    data		バーコード文字列
	 * @returns   		    バーコード文字列バイトデータ
	 * @throws    JposException と同様
	 */
	private byte[] checkDataCode128(String data) throws JposException {
		ByteArray Buffer = new ByteArray();
		byte[] array = null;
		ByteArray byteArray = null;

		byteArray = new ByteArray(data);
		array = byteArray.getBytes();

		int iCodeFlag = 0, iCodeX = 0;

		// Code128 data needs at least the opening '{' and a code-set letter.
		if(array.length < 2) throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);

		// Accepted only when the first byte is '{' and the second is A, B or C, so a code set is
		// chosen before any data; otherwise the else branch throws.
		if(array[0]==0x7b && ((array[0]!=0x7b) || (array[1]=='A') || array[1]=='B' || array[1]=='C')) {
			// Reset here because create does not reset this count.
			m_iCode128Length = 0;
			for(int loop=0; loop< array.length; loop++){
				// Java bytes are signed, so this rejects every byte with the high bit set.
				if(array[loop] < 0x00 || array[loop] > 0x7f) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
				}
				Buffer.append(array[loop]);

				// The byte after '{' is a function letter. A, B or C switches set and counts one
				// symbol, and switching to the set already active is rejected. 'S' shifts A to
				// A_SHIFT or B to B_SHIFT. '1' counts in any set, '2' to '4' are rejected in C,
				// and anything unlisted throws.
				if (iCodeFlag != 0) {
					iCodeFlag = 0;
					if (array[loop] == 'A') {
						if(iCodeX == CODE_A) throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
						iCodeX = CODE_A;
						m_iCode128Length++;
					} else if (array[loop] == 'B') {
						if(iCodeX == CODE_B) throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
						iCodeX = CODE_B;
						m_iCode128Length++;
					} else if (array[loop] == 'C') {
						if(iCodeX == CODE_C) throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
						iCodeX = CODE_C;
						m_iCode128Length++;
					} else {
						// A shift is rejected when neither A nor B is active, for example right
						// after {C.
						if (array[loop] == 'S') {
							if (iCodeX == CODE_A) {
								iCodeX = CODE_A_SHIFT;
							} else if (iCodeX == CODE_B) {
								iCodeX = CODE_B_SHIFT;
							} else {
								throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
							}
						}
						if (array[loop] == '1') {
							m_iCode128Length++;
						} else if (array[loop] >= '2' && array[loop] <= '4') {
							if(iCodeX == CODE_C) throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
							m_iCode128Length++;
						} else if (array[loop] == 'S') {
							if (iCodeX == CODE_C) {
								throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
							}
							m_iCode128Length++;
						} else if (array[loop] == '{') {
							if (iCodeX != CODE_B) {
								throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
							}
						} else {
							throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
						}
					}
				} else {
					// Plain data bytes each count as one symbol once they pass the range checks
					// below; for example "{BAB12" counts B, A, B, 1, 2 as 5 symbols.
					if (array[loop] == '{') {
						iCodeFlag = 1;
					} else {
						// A_SHIFT uses code B's rules and B_SHIFT uses code A's, because a shift
						// borrows the other set for one character.
						if (iCodeX == CODE_A || iCodeX == CODE_B_SHIFT) {
							if (array[loop] >= 0x60 && array[loop] <= 0x7f) {
								throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
							}
						}
						if (iCodeX == CODE_B || iCodeX == CODE_A_SHIFT) {
							if (array[loop] >= 0x00 && array[loop] <= 0x1f) {
								throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
							}
						}
						// In code C each byte is one symbol value, so bytes above 0x63 (99) are
						// rejected.
						if(iCodeX == CODE_C) if(array[loop] >= 0x64 && array[loop] <= 0x7f) {
							throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
						}
						iCodeFlag = 0;
						m_iCode128Length++;

						// A shift state ends after one data character.
						if (iCodeX == CODE_A_SHIFT) {
							iCodeX = CODE_A;
						} else if (iCodeX == CODE_B_SHIFT) {
							iCodeX = CODE_B;
						}
					}
				}
			}
		}
		else{
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}
		if(Buffer.length() > 255) throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);

		return Buffer.getBytes();
	}

	/**
	 * データチェック(CODE39)
	 * @param    data		バーコード文字列
	 * @returns 		    バーコード文字列バイトデータ
	 * @throws    JposException と同様
	 */
	private byte[] checkDataCode39(String data) throws JposException {
		ByteArray Buffer = new ByteArray();
		byte[] array = null;
		ByteArray byteArray = null;

		byteArray = new ByteArray(data);
		array = byteArray.getBytes();

		for(int loop = 0; loop < array.length; loop++){
			// The range 0x2D to 0x39 covers '-', '.', '/' and the digits; with A to Z, space, '$',
			// '%' and '+' this is the whole accepted set, and no wide count is kept.
			if((array[loop] >= 0x2D) && (array[loop] <= 0x39)) {
				Buffer.append(array[loop]);
			}else if((array[loop] >= 0x41) && (array[loop] <= 0x5A)) {
				Buffer.append(array[loop]);
			}else if(array[loop] == 0x20 || array[loop] == 0x24 || array[loop] == 0x25
					|| array[loop] == 0x2B) {
				Buffer.append(array[loop]);
			}else{
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
			}
		}
		if(Buffer.length() > 255) throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);

		return Buffer.getBytes();
	}

	/**
	 * データチェック(CODE93)
	 * @param  data		バーコード文字列
	 * @returns 		    バーコード文字列バイトデータ
	 * @throws    JposException と同様
	 */
	private byte[] checkDataCode93(String data) throws JposException {
		ByteArray Buffer = new ByteArray();
		byte[] array = null;
		ByteArray byteArray = null;

		byteArray = new ByteArray(data);
		array = byteArray.getBytes();

		for(int loop = 0; loop < array.length; loop++){
			// Any 7-bit byte is accepted.
			if(array[loop] < 0x00 || array[loop] > 0x7f) {
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
			}
			Buffer.append(array[loop]);
			// Characters other than digits, A to Z, space and "$%+-./" raise m_iWide;
			// getBarCodeWidth gives each of them 18 units instead of 9.
			if(array[loop] >= 0x00 && array[loop] <= 0x1f) {
				m_iWide++;
			}else if(array[loop] >= 0x21 && array[loop] <= 0x23) {
				m_iWide++;
			}else if(array[loop] >= 0x26 && array[loop] <= 0x2a) {
				m_iWide++;
			}else if(array[loop] == 0x2c) {
				m_iWide++;
			}else if(array[loop] >= 0x3a && array[loop] <= 0x40) {
				m_iWide++;
			}else if(array[loop] >= 0x5b && array[loop] <= 0x7f) {
				m_iWide++;
			}

		}
		if(Buffer.length() > 255) throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);

		return Buffer.getBytes();
	}


	/**
	 * データチェック
	 * @param data		バーコード文字列
	 * @returns 		    バーコード文字列バイトデータ
	 * @throws   JposException と同様
	 */
	private byte[] checkDataNum(String data) throws JposException {
		ByteArray Buffer = new ByteArray();
		byte[] array = null;
		ByteArray byteArray = null;

		byteArray = new ByteArray(data);
		array = byteArray.getBytes();

		// Digits only, with no length limit here; create checks the lengths allowed for each
		// symbology.
		for(int loop = 0; loop < array.length; loop++){
			if((array[loop] >= 0x30) && (array[loop] <= 0x39)) {
				Buffer.append(array[loop]);
			}else{
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
			}
		}
		return Buffer.getBytes();
	}

	/**
	 * 作成
	 * @param strData		バーコード文字列
	 * @param iSymb		    バーコードタイプ
	 * @param iHeight		バーコードの高さ
	 * @param iWidth		バーコードの幅（最大）
	 * @param iAlign		HRI文字位置
	 * @return			    バーコードコマンド
	 * @throws    JposException と同様
	 */
	public byte[] create(String strData, int iSymb, int iHeight, int iWidth, int iAlign) throws JposException{
		int						iBarCodeType = 0;
		int						iBarCodeWidth = 0;
		byte[]					bytes = null;

		// Reset before the check methods, which only ever increment it.
		m_iWide = 0;

		// Height must fit the single parameter byte of GS h.
		if (iHeight > 255)
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7004);
		if (iWidth > m_iMaxWidth)
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7005);

		// Each case checks the data, fixes the GS k type value, and calls getBarCodeWidth after
		// the check so the counts it reads are already set.
		switch (iSymb) {
			case PTR_BCS_UPCA:
				bytes = checkDataNum(strData);
				if((bytes.length < 11) || (bytes.length > 12))
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
				iBarCodeType = 65;
				iBarCodeWidth = getBarCodeWidth(iSymb, iWidth, bytes.length);
				break;

			case PTR_BCS_UPCE:
				// UPC-E data must start with '0'; an empty string throws
				// StringIndexOutOfBoundsException here before any JposException.
				if(strData.charAt(0) != 0x30)
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
				bytes = checkDataNum(strData);
				if((bytes.length < 11) || (bytes.length > 12))
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
				iBarCodeType = 66;
				iBarCodeWidth = getBarCodeWidth(iSymb, iWidth, bytes.length);
				break;

			case PTR_BCS_EAN8:
				bytes = checkDataNum(strData);
				if((bytes.length < 7) || (bytes.length > 8))
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
				iBarCodeType = 68;
				iBarCodeWidth = getBarCodeWidth(iSymb, iWidth, bytes.length);
				break;

			case PTR_BCS_EAN13:
				bytes = checkDataNum(strData);
				if((bytes.length < 12) || (bytes.length > 13))
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
				iBarCodeType = 67;
				iBarCodeWidth = getBarCodeWidth(iSymb, iWidth, bytes.length);
				break;

			case PTR_BCS_ITF:
				bytes = checkDataNum(strData);
				// ITF needs an even number of digits, from 2 to 254.
				if((bytes.length < 1) || (bytes.length > 255) || bytes.length % 2 == 1)
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
				iBarCodeType = 70;
				iBarCodeWidth = getBarCodeWidth(iSymb, iWidth, bytes.length);
				break;

			case PTR_BCS_Codabar:
				bytes = checkDataCodaber(strData);
				iBarCodeType = 71;
				iBarCodeWidth = getBarCodeWidth(iSymb, iWidth, bytes.length);
				break;

			case PTR_BCS_Code39:
				bytes = checkDataCode39(strData);
				iBarCodeType = 69;
				iBarCodeWidth = getBarCodeWidth(iSymb, iWidth, bytes.length);
				break;

			case PTR_BCS_Code93:
				bytes = checkDataCode93(strData);
				iBarCodeType = 72;
				iBarCodeWidth = getBarCodeWidth(iSymb, iWidth, bytes.length);
				break;

			case PTR_BCS_Code128:
				bytes = checkDataCode128(strData);
				iBarCodeType = 73;
				iBarCodeWidth = getBarCodeWidth(iSymb, iWidth, bytes.length);
				break;

			default:
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
		}

		// Reached when no module width fits, for example ITF with a station type other than 0, 1
		// or 2, which leaves the width at 0.
		if(iBarCodeWidth < 1)	throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002, "BarCode data is too big.");

		ByteArray byteBarData = new ByteArray();
		// The template is a field, so every call overwrites its height, width, font, HRI position,
		// type and length slots in place before appending it.
		BarCodeSequence[2] = (byte)iHeight;
		// Station type 2 sends the width with 0x40 added; for example, width 5 becomes 0x45.
		if(m_iStationType != 2)
			BarCodeSequence[5] = (byte)iBarCodeWidth;
		else
			BarCodeSequence[5] = (byte)(iBarCodeWidth + 0x40);

		BarCodeSequence[8] = m_byteChars;
		// iAlign + 13 must be 0, 1 or 2, or the lookup throws ArrayIndexOutOfBoundsException;
		// those indexes give 2, 1 and 0.
		BarCodeSequence[11] = TextPosValue[iAlign + 13];
		BarCodeSequence[14] = (byte)iBarCodeType;
		// All accepted data is at most 255 bytes, so the length fits this byte.
		BarCodeSequence[15] = (byte)bytes.length;
		byteBarData.append(BarCodeSequence);
		byteBarData.append(bytes);

		return byteBarData.getBytes();
	}

	/**
	 * バーコード幅を検出
	 *
	 * @param iBarCodeType	バーコード種類
	 * @param iMaxWidth	最大幅
	 * @param iBarCodeData	長さ
	 * @return				バーコード幅数値
	 */
	private int getBarCodeWidth(int iBarCodeType, int iMaxWidth, int iBarCodeData){
		int iNarrowX = 0;
		int iWideX = 0;
		int i;

		// Returns the module width sent with GS w. UPC, EAN, Code93 and Code128 divide the maximum
		// by the units per module and clamp the result. ITF, Codabar and Code39 search their
		// tables for the last step that fits.
		switch (iBarCodeType) {
			case PTR_BCS_UPCA:
				// UPC-A is 95 units; with station 1 and maximum 576, 576/95 = 6, so the total is
				// 570 and the margins are 66 and 48.
				iNarrowX = 95;
				iWideX = iMaxWidth / iNarrowX;
				// For station types other than 0, 1 or 2 the quotient stays unclamped and
				// m_iBarCodeWidth keeps its previous value.
				if(m_iStationType == 1) {
					if(iWideX < 2)		iWideX = 2;
					else if(iWideX > 6)	iWideX = 6;

					m_iBarCodeWidth = iWideX * iNarrowX;
				} else if(m_iStationType == 2) {
					if(iWideX < 4)		iWideX = 4;
					else if(iWideX > 12)	iWideX = 12;

					m_iBarCodeWidth = iWideX * iNarrowX;
				} else if(m_iStationType == 0) {
					// Station 0 divides by 95 + 17 but adds 17 only once; with maximum 576,
					// 576/112 = 5, so the total is 5*95+17 = 492.
					iWideX = iMaxWidth / (iNarrowX + 17);
					if(iWideX < 1)		iWideX = 1;
					else if(iWideX > 6)	iWideX = 6;

					m_iBarCodeWidth = iWideX * iNarrowX + 17;
				}

				m_iLeftMargin = iWideX * 11;
				m_iRightMargin =  iWideX * 8;
				break;

			case PTR_BCS_UPCE:
				iNarrowX = 53;
				iWideX = iMaxWidth / iNarrowX;
				if(m_iStationType == 1) {
					if(iWideX < 2)		iWideX = 2;
					else if(iWideX > 6)	iWideX = 6;

					m_iBarCodeWidth = iWideX * iNarrowX;
				} else if(m_iStationType == 2) {
					if(iWideX < 4)		iWideX = 4;
					else if(iWideX > 12)	iWideX = 12;

					m_iBarCodeWidth = iWideX * iNarrowX;
				} else if(m_iStationType == 0) {
					iWideX = iMaxWidth / (iNarrowX + 17);
					if(iWideX < 1)		iWideX = 1;
					else if(iWideX > 6)	iWideX = 6;

					m_iBarCodeWidth = iWideX * iNarrowX + 17;
				}
				m_iLeftMargin = iWideX * 7;
				m_iRightMargin =  iWideX * 7;
				break;

			case PTR_BCS_EAN8:
				iNarrowX = 67;
				iWideX = iMaxWidth / iNarrowX;
				if(m_iStationType == 1) {
					if(iWideX < 2)		iWideX = 2;
					else if(iWideX > 6)	iWideX = 6;

					m_iBarCodeWidth = iWideX * iNarrowX;
				} else if(m_iStationType == 2) {
					if(iWideX < 4)		iWideX = 4;
					else if(iWideX > 12)	iWideX = 12;

					m_iBarCodeWidth = iWideX * iNarrowX;
				} else if(m_iStationType == 0) {
					iWideX = iMaxWidth / (iNarrowX + 17);
					if(iWideX < 1)		iWideX = 1;
					else if(iWideX > 6)	iWideX = 6;

					m_iBarCodeWidth = iWideX * iNarrowX + 17;
				}
				m_iLeftMargin = iWideX * 7;
				m_iRightMargin =  iWideX * 7;
				break;

			case PTR_BCS_EAN13:
				iNarrowX = 95;
				iWideX = iMaxWidth / iNarrowX;
				if(m_iStationType == 1) {
					if(iWideX < 2)		iWideX = 2;
					else if(iWideX > 6)	iWideX = 6;

					m_iBarCodeWidth = iWideX * iNarrowX;
				} else if(m_iStationType == 2) {
					if(iWideX < 4)		iWideX = 4;
					else if(iWideX > 12)	iWideX = 12;

					m_iBarCodeWidth = iWideX * iNarrowX;
				} else if(m_iStationType == 0) {
					iWideX = iMaxWidth / (iNarrowX + 17);
					if(iWideX < 1)		iWideX = 1;
					else if(iWideX > 6)	iWideX = 6;

					m_iBarCodeWidth = iWideX * iNarrowX + 17;
				}
				m_iLeftMargin =  iWideX * 11;
				m_iRightMargin =  iWideX * 8;
				break;

			case PTR_BCS_ITF:
				if(m_iStationType == 1) {
					// The search stops at the first step that exceeds the maximum and uses the
					// step before it. With 10 digits and maximum 400, steps give 276, 354 and 453,
					// so i = 3, the module width is 4 and the total is 354. If step 1 already
					// exceeds the maximum, step 0 is used anyway with width 2.
					for(i = 1 ; i < 5 ; i++)
						if( ( ITF_PROP_CONST[i] + ITF_PROP_WIDTH[i] * iBarCodeData) > iMaxWidth)
							break;
					iWideX = i + 1;
					m_iBarCodeWidth = ITF_PROP_CONST[i-1] + ITF_PROP_WIDTH[i-1]*iBarCodeData;
				} else if(m_iStationType == 2) {
					for(i = 1 ; i < 9 ; i++)
						if( ( ITF_PROP_CONST_360DPI[i] + ITF_PROP_WIDTH_360DPI[i] * iBarCodeData) > iMaxWidth)
							break;
					// Station 2 steps start at module width 4, so i + 3 spans 4 to 12.
					iWideX = i + 3;
					m_iBarCodeWidth = ITF_PROP_CONST_360DPI[i-1] + ITF_PROP_WIDTH_360DPI[i-1] * iBarCodeData;
				} else if(m_iStationType == 0) {
					for(i = 1 ; i < 6 ; i++)
						if( ( ITF_PROP_CONST_DOT[i] + ITF_PROP_WIDTH_DOT[i] * iBarCodeData + 17) > iMaxWidth)
							break;
					// Station 0 steps start at module width 1 and add 17 to every total.
					iWideX = i;
					m_iBarCodeWidth = ITF_PROP_CONST_DOT[i-1] + ITF_PROP_WIDTH_DOT[i-1] * iBarCodeData + 17;
				}
				m_iLeftMargin = iWideX * 10;
				m_iRightMargin = iWideX * 10;
				break;

			case PTR_BCS_Codabar:
				if(m_iStationType == 1) {
					// Codabar weighs wide and other characters separately. For "A123B" with
					// maximum 300, steps give 180, 232, 296 and 360, so i = 4, the module width is
					// 5 and the total is 296.
					for(i = 1 ; i < 5 ; i++)
						if( ( CODABAR_PROP_MWIDE[i] * m_iWide + CODABAR_PROP_NWIDE[i] * (iBarCodeData - m_iWide) ) > iMaxWidth)
							break;
					iWideX = i + 1;
					m_iBarCodeWidth = CODABAR_PROP_MWIDE[i-1]*m_iWide + CODABAR_PROP_NWIDE[i-1] * (iBarCodeData-m_iWide);
				} else if(m_iStationType == 2) {
					for(i = 1 ; i < 9 ; i++)
						if( ( CODABAR_PROP_MWIDE_360DPI[i] * m_iWide + CODABAR_PROP_NWIDE_360DPI[i] * (iBarCodeData - m_iWide) ) > iMaxWidth)
							break;
					iWideX = i + 3;
					m_iBarCodeWidth = CODABAR_PROP_MWIDE_360DPI[i-1]*m_iWide  + CODABAR_PROP_NWIDE_360DPI[i-1] * (iBarCodeData-m_iWide);
				} else if(m_iStationType == 0) {
					for(i = 1 ; i < 6 ; i++)
						if( ( CODABAR_PROP_MWIDE_DOT[i] * m_iWide + CODABAR_PROP_NWIDE_DOT[i] * (iBarCodeData - m_iWide)+ 17) > iMaxWidth)
							break;
					iWideX = i;
					m_iBarCodeWidth = CODABAR_PROP_MWIDE_DOT[i-1]*m_iWide + CODABAR_PROP_NWIDE_DOT[i-1] * (iBarCodeData-m_iWide)+ 17;
				}
				m_iLeftMargin = iWideX * 10;
				m_iRightMargin = iWideX * 10;
				break;


			case PTR_BCS_Code39:
				if(m_iStationType == 1) {
					// Code39 uses the same search, multiplying each table value by the data length
					// plus two.
					for(i = 1 ; i < 5 ; i++)
						if( (CODE39_PROP[i] * (iBarCodeData+2) ) > iMaxWidth)
							break;
					iWideX = i + 1;
					m_iBarCodeWidth = CODE39_PROP[i-1] * (iBarCodeData+2);
				} else if(m_iStationType == 2) {
					for(i = 1 ; i < 9 ; i++)
						if( ( CODE39_PROP_360DPI[i] * (iBarCodeData+2) ) > iMaxWidth)
							break;
					iWideX = i + 3;
					m_iBarCodeWidth = CODE39_PROP_360DPI[i-1] * (iBarCodeData+2);
				} else if(m_iStationType == 0) {
					for(i = 1 ; i < 6 ; i++)
						if( ( CODE39_PROP_DOT[i] * (iBarCodeData+2)+ 17) > iMaxWidth)
							break;
					iWideX = i;
					m_iBarCodeWidth = CODE39_PROP_DOT[i-1] * (iBarCodeData+2)+ 17;
				}
				m_iLeftMargin = iWideX * 10;
				m_iRightMargin = iWideX * 10;
				break;

			case PTR_BCS_Code93:
				// Code93 units are 19, plus 9 for each plain character with two added, plus 18 for
				// each wide character; 10 characters with 2 wide give 19+90+36 = 145, and station
				// 1 with maximum 576 gives 3 and a total of 435.
				iNarrowX = 19 + 9 * (iBarCodeData-m_iWide+2) + 18 * m_iWide;
				iWideX = iMaxWidth / iNarrowX;
				if(m_iStationType == 1) {
					if(iWideX < 2)		iWideX = 2;
					else if(iWideX > 6)	iWideX = 6;

					m_iBarCodeWidth = iWideX * iNarrowX;
				} else if(m_iStationType == 2) {
					if(iWideX < 4)		iWideX = 4;
					else if(iWideX > 12)	iWideX = 12;

					m_iBarCodeWidth = iWideX * iNarrowX;
				} else if(m_iStationType == 0) {
					iWideX = iMaxWidth / (iNarrowX + 17);
					if(iWideX < 1)		iWideX = 1;
					else if(iWideX > 6)	iWideX = 6;

					m_iBarCodeWidth = iWideX * iNarrowX ;
				}
				m_iLeftMargin =  iWideX * 10;
				m_iRightMargin =  iWideX * 10;
				break;

			case PTR_BCS_Code128:
				// Code128 units are 24 plus 11 per counted symbol; 5 symbols give 79, and station
				// 1 with maximum 400 gives module width 5 and a total of 395.
				iNarrowX = 24 + 11*m_iCode128Length;
				iWideX = iMaxWidth / iNarrowX;
				if(m_iStationType == 1) {
					if(iWideX < 2)		iWideX = 2;
					else if(iWideX > 6)	iWideX = 6;

					m_iBarCodeWidth = iWideX * iNarrowX;
				} else if(m_iStationType == 2) {
					if(iWideX < 4)		iWideX = 4;
					else if(iWideX > 12)	iWideX = 12;

					m_iBarCodeWidth = iWideX * iNarrowX;
				} else if(m_iStationType == 0) {
					iWideX = iMaxWidth / (iNarrowX + 17);
					if(iWideX < 1)		iWideX = 1;
					else if(iWideX > 6)	iWideX = 6;

					m_iBarCodeWidth = iWideX * iNarrowX + 17;
				}
				m_iLeftMargin =  iWideX * 10;
				m_iRightMargin =  iWideX * 10;
				break;

			// Not reached from create, whose switch rejects other types first; here the result
			// would be 0.
			default:
				break;
		}

		return iWideX;
	}

	/**
	 * 左マージン数値を取回
	 * @return	バーコードの左マージンをDot単位で
	 */
	public int getLeftMargin(){
		// Holds the value from the last create call unless setLeftMargin replaced it since.
		return m_iLeftMargin;
	}
	
	/**
	 * 右マージン数値を取回
	 * @return	バーコードの右マージンをDot単位で
	 */
	public int getRightMargin(){
		return m_iRightMargin;
	}
	/**
	 * バーコードの幅を取回
	 * @return バーコード幅
	 */
	public int getWidth(){
		// Total width from the last create call, including the 17 extra for station 0 where added.
		return m_iBarCodeWidth;
	}
	
	/**
	 * バーコードのHRIフォントを指定
	 * @param chrf	HRIフォント
	 */
	public void setFont(byte chrf){
		// Takes effect on the next create call, which copies it into the GS f slot.
		m_byteChars = chrf;
	}
	
	/**
	 * 右マージン設定
	 * @param margin	指定した右マージン 
	 */
	public void setRightMargin(int margin){
		// A value set here lasts only until the next create call, which recomputes both margins.
		this.m_iRightMargin = margin;
	}	
	
	/**
	 * 左マージン設定
	 * @param margin	指定した左マージン 
	 */
	public void setLeftMargin(int margin){
		this.m_iLeftMargin = margin;
	}	
}
