/*
 * Turns a monochrome bitmap, given as rows of packed pixel bytes, into one raster bit-image
 * command: an eight-byte GS v 0 header followed by the bytes row by row. The width field is the
 * bytes per row and the height field the row count, each sent low byte first. Heights whose high
 * byte is above 8 are refused. Pixel bytes are rewritten as they are copied so that certain
 * control byte pairs do not appear in the data.
 */
package jp.co.calvanor.jpos152.ptr.util;

import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class RasterBitmap implements JposConst,POSPrinterConst
{
	/**
	 * destBitmap needs at least one row, and every row must be as long as row 0. bNormal picks
	 * mode byte 0, otherwise 3.
	 */
	public byte[] create(byte destBitmap[][],boolean bNormal) throws JposException
	{
		//Width算出
		int iWidth  = destBitmap[0].length;

		//Height算出
		int iHeight = destBitmap.length;

		//WidthByte
		byte[] baWidth = new byte[2];

		int iTemp;

		// Split into low and high bytes: width 300 gives 0x2C then 0x01. The subtraction for
		// values above 127 yields the same byte a plain cast would.
		iTemp = iWidth & 255;
		if(iTemp > 127)
			baWidth[0] = (byte)(iTemp -256);
		else
			baWidth[0] = (byte)(iTemp);

		iTemp = (iWidth & 65280) >> 8;
		if(iTemp > 127)
			baWidth[1] = (byte)(iTemp - 256);
		else
			baWidth[1] = (byte)(iTemp);

		//HeightByte
		byte[] baHeight    = new byte[2];
		iTemp = iHeight & 255;
		if(iTemp > 127)
			baHeight[0] = (byte)(iTemp - 256);
		else
			baHeight[0] = (byte)iTemp;

		iTemp = (iHeight & 65280) >> 8;
		if(iTemp > 127)
			baHeight[1] = (byte)(iTemp - 256);
		else
			baHeight[1] = (byte)(iTemp);


		// A high byte above 8 throws before any data is built: 2303 rows (0x08FF) pass, 2304 rows
		// (0x0900) do not.
		if(baHeight[1] > 8)
		{
			throw JposExceptionEx.getObject(114, 206);
		}

		// 送信データ作成
		byte[] cnvd = new byte[8 + iWidth * iHeight];
		// The buffer is exactly the 8 header bytes plus one byte per pixel byte, so iCnt ends at
		// its length.
		int iCnt = 0;

		int iCode = 0;

		cnvd[iCnt++] = 0x1d;	//GS
		cnvd[iCnt++] = 0x76;
		cnvd[iCnt++] = 0x30;	//raster bit image パラメータ

		//NegativeNormalセット
		if(bNormal)
			cnvd[iCnt++] = 0;
		else
			cnvd[iCnt++] = 3;

		cnvd[iCnt++] = baWidth[0];
		cnvd[iCnt++] = baWidth[1];
		cnvd[iCnt++] = baHeight[0];
		cnvd[iCnt++] = baHeight[1];


		//HeightLoop
		for(int i=0;i<iHeight;i++)
		{
			//WidthLoop
			for(int j=0;j<iWidth;j++)
			{
				cnvd[iCnt++] = destBitmap[i][j];

				// iCode records that the previous byte was 0x10 (1) or 0x1C (2) and carries across
				// row ends. After 0x10, a 4 or 5 becomes 6 and 0x14 becomes 0x15; after 0x1C, 0x28
				// becomes 0x20. So 10 04 is sent as 10 06. A repeated 0x10 keeps the state, and
				// each change alters the printed pixels.
				if(cnvd[iCnt-1]== 0x10)
				{
					iCode = 1; //DLEコード
				}
				else if(cnvd[iCnt-1]== 0x1C)
				{
					iCode = 2; //FSコード
				}
				else if(iCode == 1)
				{
					if(cnvd[iCnt-1] == 4 || cnvd[iCnt-1] == 5)
					{
						cnvd[iCnt-1] = 6;
					}
					if(cnvd[iCnt-1] == 0x14)
					{
						cnvd[iCnt-1] = 0x15;
					}
					iCode = 0;
				}
				else if(iCode == 2)
				{
					if(cnvd[iCnt-1] == 0x28)
					{
						cnvd[iCnt-1] = 0x20;
					}
					iCode = 0;
				}
			}
		}

		return cnvd;
	}
}
