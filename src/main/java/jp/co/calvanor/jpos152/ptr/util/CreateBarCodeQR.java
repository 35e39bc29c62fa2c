/*
 * Builds a printer byte sequence for a QR Code sized from the data, using that standard's 4 ×
 * version + 17 modules per side and its 10/11/8/13-bit character packing. create checks the
 * requested width and calls getBarCodeWidth. getBarCodeWidth gets a version from getVersion and
 * picks the largest module size whose side fits. getVersion splits the data into same-class runs
 * through getCount and getMode, totals their bits, and looks the total up in a per-model capacity
 * table. The module size and width left in fields are read by create and getWidth afterward.
 */
package jp.co.calvanor.jpos152.ptr.util;

import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jpos152.util.ByteArray2;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class CreateBarCodeQR implements ICreate2DimensionalBarCode, JposConst, EpsonExtendedConst, POSPrinterConst {

	private int m_iBarCodeWidth = 0;
	private int m_iMaxWidth = 0;
	private int m_iMaxHeight = 0;
	/**
	 * Dots per module, set by getBarCodeWidth and written into the command by create.
	 */
	private int m_iModuleSize = 0;
	private boolean m_bSideways = false;
	private byte m_byteChars = 0;
	private int m_iLeftMargin = 6;
	private int m_iRightMargin = 6;
	private int m_iWide = 0;
	private int m_iStationType = 0x01;
	private int m_iCodePage = 0;

	private static final int PTR_QR_UNKNOWN = -1;
	private static final int PTR_QR_NUMBER = 0;
	private static final int PTR_QR_ALPHA = 1;
	private static final int PTR_QR_BINARY = 2;
	private static final int PTR_QR_KANJI = 3;

	/**
	* バージョン別のバーコードデータ指示文字数
	* [0]：バーコードデータ指示文字数(バージョン1－9)
	* [1]：バーコードデータ指示文字数(バージョン10－26)
	* [2]：バーコードデータ指示文字数(バージョン27－40)
	*/
	private static final int[] PTR_QR_INDICATOR_NUM = {10, 12, 14};
	private static final int[] PTR_QR_INDICATOR_ALPH = {9, 11, 13};
	private static final int[] PTR_QR_INDICATOR_BIN = {8, 16, 16};
	private static final int[] PTR_QR_INDICATOR_KANJI = {8, 10, 12};

	private static final int PTR_QR1_VERSION_COUNT = 14;
	private static final int PTR_QR2_VERSION_COUNT = 40;

	/**
	* QRCodeタイプ1、タイプ2のビット数
	*/
	private static final int[] PTR_QR1_BIT = {};

	private static final int[] PTR_QR2_BIT = {};


	/**
	* QRCodeの幅とモジュールの比率率
	*/
	private static final int PTR_QR_MODULE_MIN = 1;
	private static final int PTR_QR_MODULE_MAX = 16;

	public CreateBarCodeQR(int maxWidth, int maxHeight, int charWidth){
		m_iMaxWidth = maxWidth;
		m_iMaxHeight = maxHeight;
	}

	public byte[] create(String data, int barCodeSymbology, int height, int width, int kind) throws JposException {
		byte[] buf = null;

		try{
			String encoding = ByteArray2.getCodePageString(m_iCodePage);
			byte[] data2 = data.getBytes(encoding);
			buf = create(data2, barCodeSymbology, height, width, kind);
		}
		catch(JposException e){
			throw e;
		}
		catch(Exception e){
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
		}
		return buf;
	}

	/**
	 * The height argument is not read; because the symbol is square, its side is checked against
	 * both the width limit (7005) and the height limit (7004).
	 */
	public byte[] create(byte[] data, int barCodeSymbology, int height, int width, int kind) throws JposException {
		byte[] printData;
		m_iWide = 0;

		if(width > m_iMaxWidth)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7005);

		//バーコードの幅を設定
		getBarCodeWidth(barCodeSymbology, data, width);

		if (m_iBarCodeWidth > m_iMaxWidth)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7005);

		if (m_iBarCodeWidth > m_iMaxHeight)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7004);

		ByteArray byteArray = new ByteArray();
		byteArray.append("");

		if(barCodeSymbology == 504)
			byteArray.append(0x31);
		else
			byteArray.append(0x32);

		byteArray.append(0x00);

		byteArray.append("");
		byteArray.append(m_iModuleSize);
		byteArray.append("");

		byteArray.append("");
		byteArray.append((data.length + 3) % 256);
		byteArray.append((data.length + 3) / 256);

		byteArray.append("");
		byteArray.append(data);

		byteArray.append("");

		printData = byteArray.getBytes();

		return printData;
	}

	/**
	 * Tries module sizes 1 to 16 and keeps the last one whose side fits barWidth. Version 3 has 29
	 * modules per side, so with barWidth 200 sizes up to 6 give 174 and 7 gives 203, leaving 6 and
	 * width 174.
	 */
	private void getBarCodeWidth(int barSymbol, byte[] data, int barWidth) throws JposException{
		// -- Get the Bar code setting value.
		int version = 0;
		int modelePerLine = 0;

		//（１）　Qrコードの最小サイズを探す。
		version = getVersion(barSymbol, data);
		modelePerLine = getModelePerLine(version);

		//バージョン対応のサイズ数モジュール数。m_iModuleSize指定によってバーコードのXY面の大きさが変わる
		m_iModuleSize = PTR_QR_MODULE_MIN;
		for( ; m_iModuleSize <= PTR_QR_MODULE_MAX; m_iModuleSize++){

			if (barWidth >= (m_iModuleSize * modelePerLine))
				continue;

			// When even size 1 is too wide it is kept, so the result can exceed the request; if
			// size 16 still fits, the loop ends at 17 and is clamped below.
			if( m_iModuleSize != PTR_QR_MODULE_MIN)
				m_iModuleSize--;
			break;
		}

		//指定された幅のほうが大きい際
		if (m_iModuleSize > PTR_QR_MODULE_MAX)
			m_iModuleSize = PTR_QR_MODULE_MAX;
		m_iBarCodeWidth = m_iModuleSize * modelePerLine;
	}


	/**
	 * Counts the bytes from start that share the class of the first, looking at most Count bytes
	 * ahead, and writes that class to type[0]. A kanji pair adds 2 and skips its second byte. For
	 * "12AB" the first call returns 2 with the number class.
	 */
	private int getCount(byte[] data, int start, int Count, int[] type)throws JposException {
		int sum = 0;
		int _type = PTR_QR_UNKNOWN;
		int _sCount = 0;

		if (Count <= 0)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);


		for (int i = 0; i < Count; i++) {
			_sCount = getMode(data, start + i, Count - i);
			if ((_type == PTR_QR_UNKNOWN) || (_type == _sCount)) {

				_type = _sCount;
				if(_sCount == PTR_QR_KANJI){
					i++;
					sum +=2;
				} else {
					sum++;
				}

			} else {
				break;
			}
		}

		type[0] = _type;	//type値

		return sum;
	}

	public int getLeftMargin() {
		return m_iLeftMargin;
	}

	/**
	 * Classifies the byte at index as number for 0x31 to 0x39, and as alphanumeric for uppercase
	 * letters, space, $ % * + - . / and :. A final remaining byte is binary. Otherwise a two-byte
	 * pair is kanji when its lead and trail bytes fall in the ranges below, else binary.
	 */
	private int getMode(byte[] data, int index, int Count)throws JposException{
		int mode = PTR_QR_UNKNOWN;

		if((data[ index ] >= 0x31) && (data[ index ] <= 0x39)){
			mode = PTR_QR_NUMBER;
		} else if(((data[ index ] >= 0x41) && (data[ index ] <= 0x5A))
				|| (data[ index ] == 0x20)
				|| (data[ index ] == 0x24)
				|| (data[ index ] == 0x25)
				|| (data[ index ] == 0x2A)
				|| (data[ index ] == 0x2B)
				|| ((data[ index ] >= 0x2D) && (data[ index ] <= 0x2F))
				|| (data[ index ] == 0x3A)){
			mode = PTR_QR_ALPHA;
		} else if(Count <= 1){
			mode = PTR_QR_BINARY;
		} else{

			final int FIRST_CODE1 = 0x81;
			final int FIRST_CODE2 = 0xE0;
			final int END_CODE1 = 0x9F;
			final int END_CODE2 = 0xEA;
			final int NEXT_FIRST = 0x40;
			final int NEXT_END = 0xFC;
			final int NEXT_EXP = 0xEB;

			// Bytes are signed in Java, so values from 0x80 up never match the tests above and are
			// masked here before the range checks.
			int First = (0xff & data[ index ]);
			int Next = (0xff & data[ index + 1 ]);
			if((First >= FIRST_CODE1) && (First <= END_CODE1)){
				;	//次のＩＦを通す
			} else if((First >= FIRST_CODE2) && (First <= END_CODE2)){
				;	//次のＩＦを通す
			} else if(First == NEXT_EXP && Next <= NEXT_END ){
				;   //次のＩＦを通す
			} else {
				mode = PTR_QR_BINARY;
				return mode;
			}


			if(Next >= NEXT_FIRST && Next <= NEXT_END && Next != 0x7F){
				mode = PTR_QR_KANJI;
			} else {
				mode = PTR_QR_BINARY;
			}
		}

		return mode;
	}

	/**
	 * Modules per side are 4 × version + 17, so version 1 gives 21 and version 40 gives 177; any
	 * version outside 1 to 40 throws 7005.
	 */
	private int getModelePerLine(int version) throws JposException{
		int PTR_QR_MODULE_DIVISION = 4;
		int PTR_QR_MODULE_ADD = 17;
		int ret_module = 0;

		if (version >= 1 && version <= PTR_QR2_VERSION_COUNT){
			ret_module = ( version * 	PTR_QR_MODULE_DIVISION) + 	PTR_QR_MODULE_ADD;
		}else {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7005);
		}

		return ret_module;	//行数を計算
	}

	public int getRightMargin() {
		return m_iRightMargin;
	}

	private int getVersion(int type, byte[] data)throws JposException{
		int version = 0;
		int[] _type = new int[]{PTR_QR_UNKNOWN};
		int maxCahr = 0;
		int bit = 0;
		int count = 0;
		int cType = 0;
		int size = data.length;
		int printSize = 0;
		int numData = 0;
		int alphaData = 0;
		int binaryData = 0;
		int kanjiData = 0;


		//入力された文字列全体をチェック
		while(size> 0){
			// Each pass consumes one run and adds its data bits plus 4 mode bits.
			count = getCount(data, printSize, size, _type);

			cType = _type[0];

			switch(cType){
				case PTR_QR_NUMBER:
					// Ten bits per three digits, plus 4 or 7 for one or two left over, so 7 digits
					// give 20 + 4 = 24 bits.
					maxCahr = (int)((count/3))*10;
					//余り(数値を表す文字の特別なロジック)。（アンドコーデでは）端数を処理するロジックがあるため
					if(count % 3 == 1){
						maxCahr += 4;
					} else if(count %3 == 2) {
						maxCahr += 7;
					}
					numData++;
					break;
				case PTR_QR_ALPHA:
					// Eleven bits per pair plus 6 for an odd one, so 5 characters give 22 + 6 =
					// 28.
					maxCahr = count/2*11;
					if(count % 2 == 1){
						maxCahr += 6;
					}
					alphaData++;
					break;
				case PTR_QR_BINARY:
					maxCahr = count*8;
					binaryData++;
					break;
				case PTR_QR_KANJI:
					// count is in bytes, so this is count/2 characters at 13 bits each.
					maxCahr = count/2*13;//日本語２文字ごと
					kanjiData++;
					break;
			}


			final int INCRE_MODLE_CNT = 4;
			//データ＋モードタイプのサイズを実際の文字コードにバイトとして追加（バイトサイズ計算）
			//累計された、実際に必要とされるバイトサイズ。
			bit += (maxCahr + INCRE_MODLE_CNT);
			//残りの処理文字数
			size -= count;
			printSize += count;
		}


		//ある文字コードでの処理文字
		for(int i = 0; i< 3; i++){		//コードタイプ別処理　レベル別
			version = 0;							//バージョンレベルを

			// Adds count-indicator bits for band i and finds the first version whose capacity
			// holds the total. The result is accepted only if it lies within that band (up to 9,
			// 26 or 40); otherwise the next band's longer indicators are tried. With no fitting
			// version the call throws 7002.
			int totalBit = bit + (numData* PTR_QR_INDICATOR_NUM[i] +
				alphaData* PTR_QR_INDICATOR_ALPH[i] +
				binaryData* PTR_QR_INDICATOR_BIN[i] +
				kanjiData* PTR_QR_INDICATOR_KANJI[i]);

			if(type == 504){
				for(int j = 0; j< PTR_QR1_VERSION_COUNT; j++){
					if(totalBit <= PTR_QR1_BIT[j]) {
						version = j+1;
						break;
					}
				}
			}else{
				for(int j = 0; j< PTR_QR2_VERSION_COUNT; j++){
					if(totalBit <= PTR_QR2_BIT[j]){
						version = j + 1;
						break;
					}
				}
			}


			if(version == 0) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
			}


			//ここで収容バージョンｖ＝ｘが算出された場合（どれかがトゥルーになった場合）にブレークする
			//文字の指示文字数の値をループしているというロジックである
			boolean isBreak = false;
			switch(i){
			case 0:
				if(version <= 9)
					isBreak = true;
				break;
			case 1:
				if(version <= 26)
					isBreak = true;
				break;
			case 2:
				if(version <= 40)
					isBreak = true;
				break;
			}

			if(isBreak == true){
				break;
			}
		}//for

		return version;
	}
	public int getWidth() {
		return m_iBarCodeWidth;
	}

	public void setCodePage(int codePage) {
		m_iCodePage = codePage;
	}

	public void setFont(byte font) {
		m_byteChars = font;
	}

	public void setLeftMargin(int left) {
		m_iLeftMargin = left;
	}

	public void setRightMargin(int right) {
		m_iRightMargin = right;
	}
}
