/*
 * Converts a bitmap of rows of packed bytes into GS Q 0 commands by turning it into vertical
 * columns. Each command covers up to 128 rows, and every dot column is sent as bytes of eight
 * vertical dots with the top row in the high bit. Full 128-row bands come first, then one shorter
 * band for the leftover rows, rounded up to eight. The width field is eight times the bytes per
 * row, the height field counts eight-dot units, and the DLE and FS substitution of the plain
 * raster runs over all bands.
 */
package jp.co.calvanor.jpos152.ptr.util;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class RasterBitmapForVariable implements JposConst,POSPrinterConst
{

	public byte[] create(byte destBitmap[][],boolean bNormal) throws JposException
	{
		//Width算出
		int iWidth  = destBitmap[0].length;

		//Height算出
		int iHeight = destBitmap.length;

		byte[] baWidth = new byte[2];

		int iTemp;
		// Width in dots: 50 bytes per row gives 400, sent as 0x90 then 0x01.
		iTemp = iWidth * 8;

		//WidthByte
		iTemp = iTemp & 255;
		if(iTemp > 127)
		{
			baWidth[0] = (byte)(iTemp - 256);
		}
		else
		{
			baWidth[0] = (byte)(iTemp);
		}

		iTemp = (iWidth * 8 & 65280) >> 8;
		if(iTemp > 127)
		{
			baWidth[1] = (byte)(iTemp - 256);
		}
		else
		{
			baWidth[1] = (byte)(iTemp);
		}


		//8ドット単位の高さと、16単位に満たない余りを算出
		int iRemain =  0;
		int iHeightPart = 0;
		// iHeightPart is the height in eight-dot units rounded up, and iRemain is what is left
		// after full 16-unit bands. Height 300 gives 38 units: two full bands and 6 units (48
		// rows) left.
		if(iHeight%8 == 0)
		{
			iRemain =  (iHeight/8) % 16;
			iHeightPart = iHeight / 8;
		}
		else
		{
			iRemain = (iHeight/8 + 1) % 16;
			iHeightPart = iHeight / 8 + 1;
		}

		// Each band takes an 8-byte header plus 8*iWidth columns, each column as many bytes as the
		// band has units.
		byte[] cnvd = new byte[(16 * iWidth * 8 + 8) * (iHeightPart / 16) + (iRemain * iWidth * 8 + 8)];
		int iCnt = 0;
		int iCode = 0;

		//128ドット単位の送信
		for(int p=0;p < iHeightPart/16;p++)
		{
			//ヘッダ部を作成
			cnvd[iCnt++] = 0x1D;
			cnvd[iCnt++] = 0x51;
			cnvd[iCnt++] = 0x30;

			//NegativeNormalセット
			if(bNormal)
			{
				cnvd[iCnt++] = 0;
			}
			else
			{
				cnvd[iCnt++] = 0x03;
			}

			cnvd[iCnt++] = baWidth[0];
			cnvd[iCnt++] = baWidth[1];
			// Full bands always declare 16 units even when the bitmap ends inside them; rows past
			// the end are sent as zero.
			cnvd[iCnt++] = (byte)(16);
			cnvd[iCnt++] = (byte)(0);

			for(int m=0;m < iWidth*8; m++)
			{
				int rest = m%8;
				int temp = 1;
				int result = 0;
				int[] baTemp = new int[128];

				// temp picks dot column m inside source byte m/8, high bit first, so column 0
				// tests 0x80 of byte 0 and column 9 tests 0x40 of byte 1.
				temp = 1 << 7 - rest;

				for(int a=0;a<128;a++)
					baTemp[a] = 0;

				// Rows are stored reversed, row p*128+r at index 127-r, and the guard leaves rows
				// past the height at zero. For height 250, the second band fills rows 128 to 249
				// and leaves 6 slots empty.
				for(int r=0;r < 128;r++)
				{
					if( r < iHeight-(p * 128) )
					{
						baTemp[127-r] = destBitmap[ p*128 + r ][m/8];
					}
				}

				// q from 15 down reads rows 0 to 127 in order, and within each byte bit k comes
				// from row 7-k, so the first byte of a column has row 0 in bit 7.
				for( int q = 15;q >= 0;q-- )
				{
					result = 0;

					for(int n = 8*q ;n <  8*(q+1) ;n++ )
					{
						int rest2 = ( n - 8*q ) % 8;
						baTemp[n] = baTemp[n] &temp;
						if(baTemp[n] != 0)
						{

							result = result | (1 << rest2);
						}
					}

					//データをbyte配列に入れ込む
					if(result > 127)
					{
						cnvd[iCnt++] = (byte)(result - 256);
					}
					else
					{
						cnvd[iCnt++] = (byte)(result);
					}

					// iCode runs across all columns and bands, so the substitution sees the bytes
					// in the order they are sent.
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
		}

		//余りがある場合
		if(iRemain != 0)
		{
			int p = iHeightPart / 16;

			//ヘッダ部を作成
			cnvd[iCnt++] = 0x1D;
			cnvd[iCnt++] = 0x51;
			cnvd[iCnt++] = 0x30;

			//NegativeNormalセット
			if(bNormal)
			{
				cnvd[iCnt++] = (byte)0;
			}
			else
			{
				cnvd[iCnt++] = (byte)0x03;
			}
			cnvd[iCnt++] = baWidth[0];
			cnvd[iCnt++] = baWidth[1];
			cnvd[iCnt++] = (byte)(iRemain);
			cnvd[iCnt++] = (byte)(0);

			// The leftover band uses iRemain*8 slots with the same reversed layout. For height
			// 300, rows 256 to 299 fill 44 of the 48 slots and the last four stay zero.
			int[] baTemp = new int[iRemain*8];

			for(int m=0;m < iWidth*8; m++)
			{
				int rest = m%8;
				int temp = 1;
				int result = 0;

				temp = 1 << 7 - rest;

				for(int a=0;a<iRemain*8;a++)
					baTemp[a] = 0;

				for(int r=0;r < iRemain*8;r++)
				{
					if( r < iHeight-(p * 128) )
						baTemp[(iRemain*8-1)-r] = destBitmap[p * 128+ r][m/8];
				}

				for( int q = iRemain - 1;q >= 0;q-- )
				{
					result = 0;

					for(int n = 8*q ;n <  8*(q+1) ;n++ )
					{
						int rest2 = ( n - 8*q ) % 8;
						baTemp[n] = baTemp[n] &temp;
						if(baTemp[n] != 0)
						{
							result = result | (1 << rest2);
						}
					}

					//データをbyte配列に入れ込む
					if(result > 127)
					{
						cnvd[iCnt++] = (byte)(result - 256);
					}
					else
					{
						cnvd[iCnt++] = (byte)(result);
					}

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
		}

		return cnvd;
	}
}
