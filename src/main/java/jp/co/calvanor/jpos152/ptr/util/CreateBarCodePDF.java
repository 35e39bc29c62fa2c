/*
 * Builds a printer byte sequence for a bar code laid out in rows and data columns, fitting the
 * column count to the requested width. The String overload encodes the text with the code page and
 * delegates to the byte overload. The byte overload checks limits and data length, then calls
 * getBarCodeWidth, which reads m_iBarcodeDataLength and m_iWide, so those must be set first. The
 * output joins the column settings, a fixed correction block, a store header with the length, the
 * data and a fixed closing command.
 */
package jp.co.calvanor.jpos152.ptr.util;

import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jpos152.util.ByteArray2;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class CreateBarCodePDF implements ICreate2DimensionalBarCode, JposConst, EpsonExtendedConst, POSPrinterConst {

	private int m_iBarCodeWidth = 0;
	private int m_iMaxWidth = 0;
	private int m_iMaxHeight = 0;
    private int m_iBarcodeDataLength = 0;
    private boolean m_bSideways = false;
    private byte m_byteChars = 0;
    private int m_iLeftMargin = 6;
    private int m_iRightMargin = 6;
    private int m_iWide = 0;
    private int m_iStationType = 0x01;
    private int m_iCodePage = 0;

    public CreateBarCodePDF(int maxWidth, int maxHeight, int charWidth){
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
	
	public byte[] create(byte[] data, int barCodeSymbology, int height, int width, int kind) throws JposException {
		byte[] retData;

        // Length is in bytes; m_iWide is only ever set to 0 in this class, so the module width
        // below is always 3.
        m_iBarcodeDataLength = data.length;
		m_iWide = 0;

		if(width > m_iMaxWidth)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7005);

		if(height > m_iMaxHeight)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7004);

		switch(barCodeSymbology)
		{
		case 201:
			// Up to 65532 bytes, so the stored length plus 3 still fits in the two length bytes.
			if ((m_iBarcodeDataLength < 1) || (m_iBarcodeDataLength > 65532))
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
			break;
		default:
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
		}

		byte[] bc_width = getBarCodeWidth(barCodeSymbology, width);

        byte[] byteStoreSize = new byte[3];

        // Little-endian length plus 3: 300 bytes give 303, stored as 47 and 1.
        byteStoreSize[0] = (byte)((m_iBarcodeDataLength + 3) % 256);
        byteStoreSize[1] = (byte)((m_iBarcodeDataLength + 3) / 256);

        byte[] byteStoreHeader = new byte[8];

        byteStoreHeader[0] = 0x1D;  //GS
        byteStoreHeader[1] = 0x28;  //(
        byteStoreHeader[2] = 0x6B;  //k
		byteStoreHeader[3] = (byte)((byteStoreSize[0] < 128) ? byteStoreSize[0] : (byteStoreSize[0] - 256));
		byteStoreHeader[4] = (byte)((byteStoreSize[1] < 128) ? byteStoreSize[1] : (byteStoreSize[1] - 256));
		byteStoreHeader[5] = 0x30;
		byteStoreHeader[6] = 0x50;
		byteStoreHeader[7] = 0x30;

		byte correction[] = new byte[9];

		correction[0] = 0x1d;
		correction[1] = 0x28;
		correction[2] = 0x6b;
		correction[3] = 0x04;
		correction[4] = 0x00;
		correction[5] = 0x30;
		correction[6] = 0x45;
		correction[7] = 0x31;
		correction[8] = 0x01;

		byte comReadData[] = new byte[8];
        comReadData[0] = 0x1D; //GS
        comReadData[1] = 0x28; //(
        comReadData[2] = 0x6B; //k
        comReadData[3] = 0x03;
        comReadData[4] = 0x00;
        comReadData[5] = 0x30;
        comReadData[6] = 0x51;
        comReadData[7] = 0x30;

        ByteArray out = new ByteArray();

		// The settings blocks go out before the store header and data, and the fixed comReadData
		// block ends the sequence.
		out.append(bc_width);
		out.append(correction);
		out.append(byteStoreHeader);
		out.append(data);
		out.append(comReadData);

		retData = out.getBytes();

		return retData;
	}

	/**
	 * Chooses the most data columns, from 1 to 30, whose symbol still fits the requested width. It
	 * checks the row count and height, then returns two commands carrying the module width and the
	 * column count.
	 */
	private byte[] getBarCodeWidth(int barSymbol, int barWidth) throws JposException {

		// -- Get the Bar code setting value.
        if(barWidth < 1 || barWidth > m_iMaxWidth)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL);

        //Module Width
		int MODULE_WIDTH = 3 + m_iWide;

        // With a module width of 3 these are 102, 105 and 51 dots, so n columns span 207 + 51n.
        final int COLUMN1 = 34 * MODULE_WIDTH;
        final int COLUMN2 = 35 * MODULE_WIDTH;

        //1行17モジュール
        final int CODE_COLUMN = 17 * MODULE_WIDTH;

        //バーコード幅が規定内の中での到達モジュール数
        int final_modlue = 0;

        int barc_width = 0;

        boolean is_match = false;

        //iColumn:データカラム数
        int iColumn = 1;
        // With barWidth 400 and limit 576, 1 to 3 columns give 258, 309 and 360, and 4 gives 411,
        // which is too wide, so 3 columns at width 360 are kept. A request below 258 still gets
        // one column at 258. If even 30 columns fit, no match is found and 7005 is thrown.
        for( ; iColumn <= 30;iColumn++){

			final_modlue = COLUMN1 + COLUMN2 + CODE_COLUMN * iColumn;

			//Epsonで設定できる最大値を超えた場合
			if(final_modlue > m_iMaxWidth){
				barc_width = final_modlue - CODE_COLUMN;
				iColumn = iColumn -1;
				is_match = true;
				break;
			}

			//指定幅と同じか小さい場合
			//もう１回コードを書き込む
			if(final_modlue <= barWidth){
				continue;
			} else{
				//指定幅から超えてしまった場合
				if(iColumn == 1){//1回目から超えたとき
					barc_width = final_modlue;
					is_match = true;
				} else {//2回目以降
					barc_width = final_modlue - CODE_COLUMN;
					iColumn = iColumn -1;
					is_match = true;
				}
				break;
			}
        }

        if(is_match == false){
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7005);
        }

        // Reached when the limit is already exceeded with one column, which leaves zero columns.
        if(iColumn <= 0){
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Can not print this BarCode.");
        }

		int myLength = m_iBarcodeDataLength;
		// The correction count grows with a tenth of the data length: 95 bytes give level 9 and 8
		// correction codes.
		int level = myLength * 1 / 10;

		//誤り訂正コード数
		int myColumn = 0;
		if(level <= 3){
			myColumn = 4;
		} else if(level <= 10){
			myColumn = 8;
		} else if(level <= 20){
			myColumn = 16;
		} else if(level <= 45){
			myColumn = 32;
		} else if(level <= 100){
			myColumn = 64;
		} else if(level <= 200){
			myColumn = 128;
		} else if(level <= 400){
			myColumn = 256;
		} else {
			myColumn = 512;
		}

		//データ数＋誤り訂正コード数
		int totalRow = myLength + myColumn;

		// Rows are data plus correction count divided by the column count and rounded up, so 103
		// over 3 columns gives 35 rows.
		long extendRow = 0;
		extendRow = (long)totalRow / (long)iColumn;
		if ( (long)totalRow % (long)iColumn != 0 ){
			++extendRow;
		}

		if (extendRow > 90){
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
		}

		// Each row is three module widths tall, so 35 rows need 315 dots of height.
		if ((extendRow * MODULE_WIDTH) * 3 > m_iMaxHeight){
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
		}

		//iColumnがpdf417のカラム値
		byte[] translateList = new byte[8+8];


		// Bytes 4 and 12 stay 0 from array creation, so each eight-byte command carries 3 and 0 in
		// its length bytes.
		translateList[ 0 ] = 0x1D;	//GS
		translateList[ 1 ] = 0x28;	//(
		translateList[ 2 ] = 0x6b;	//k
		translateList[ 3 ] = 3;

		translateList[ 5 ] = 0x30;
		translateList[ 6 ] = 0x43;

		translateList[ 7 ] = (byte)((MODULE_WIDTH < 128) ? MODULE_WIDTH : (MODULE_WIDTH - 256));

		translateList[ 8 ] = 0x1D;	//GS
		translateList[ 9 ] = 0x28;	//(
		translateList[ 10 ] = 0x6b;	//k
		translateList[ 11 ] = 0x03;	//L-l
		translateList[ 13 ] = 0x30;
		translateList[ 14 ] = 0x41;
		translateList[ 15 ]= (byte)((iColumn < 128) ? iColumn : (iColumn - 256));

		// Stored only after every check passes, so a failed call leaves the previous width.
		m_iBarCodeWidth = barc_width;

		return translateList;
    }

	public int getLeftMargin() {
		return m_iLeftMargin;
    }

	public int getRightMargin() {
		return m_iRightMargin;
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
