/*
 * Splits a bitmap of one or two planes into blocks of rows, encodes each block as GS ( L graphics
 * commands, and returns one byte array per block. create fixes the scale and the rows per block,
 * then sendLoop1 writes the full blocks, each with a print trailer. sendLoop2 writes the leftover
 * rows once per plane into the last array. The fields carry the scale, dots per block and output
 * between these calls, so getLineDots reflects the latest create and calls on one instance must
 * not overlap.
 */
package jp.co.calvanor.jpos152.ptr.util;

import jp.co.calvanor.jpos152.util.ByteArray;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class RasterBitmapFor2Color implements JposConst,POSPrinterConst
{

	/**
	 * Output of the latest create, one entry per block of rows.
	 */
	private byte m_baData[][] = new byte[0][0];
	/**
	 * Scale sent as bx and by: 1 when bNormal, 2 otherwise. It also divides the requested line
	 * count.
	 */
	private int m_iSize = 2;
	/**
	 * Dots per block, the requested line count rounded down to a multiple of m_iSize.
	 */
	private int m_iOneLineDots = 0;


	/**
	 * Both planes are indexed [row][byte]. The black plane may be null or empty for a single-plane
	 * image; when given, it needs at least as many rows as red. iRgn is sent as xL xH.
	 */
	public byte[][] create(byte[][] destBitmapRed,byte[][] destBitmapBlack,int iRgn,boolean bNormal, int iOneLine) throws JposException
	{
		//Width算出
		int iWidth  = destBitmapRed[0].length;

		//Height算出
		int iHeight = destBitmapRed.length;

		int iTemp;
		int l;
		int m;

		iTemp = iRgn & 255;
		byte paramLow;
		if(iTemp > 127)
			paramLow = (byte)(iTemp - 256);
		else
			paramLow = (byte)(iTemp);

		iTemp = (iRgn & 65280) >> 8;
		byte paramHigh;
		if(iTemp > 127)
			paramHigh = (byte)(iTemp - 256);
		else
			paramHigh = (byte)(iTemp);

		if(bNormal == true)
		{
			m_iSize = 1;
		}
		else
		{
			m_iSize = 2;
		}

		// 1回の送信データ量が上限を超える場合は行数を減らす
		if(iWidth * (iOneLine/m_iSize) > 65524)
		{
			iOneLine = 65524 / iWidth;
		}
		// Example: iOneLine 201 with scale 2 gives 200 dots and 100 rows per block. An iOneLine
		// below m_iSize gives 0 rows, and the division that follows throws ArithmeticException
		// outside the try below.
		m_iOneLineDots = iOneLine - iOneLine%m_iSize;

		int iDots = iOneLine/m_iSize;

		final int yLineInfo = iDots;

		//引数を元にyL,yHを作成
		m = iHeight/yLineInfo;
		l = iHeight%yLineInfo;

		if(l == 0)
		{
			m_baData = new byte[m][0];
		}
		else
		{
			m_baData = new byte[m+1][0];
		}

		try
		{
			sendLoop1(iWidth,m,destBitmapRed,destBitmapBlack,paramLow,paramHigh);

			if(l != 0)
			{
				//余り
				ByteArray baTempRed = new ByteArray();
				// The leftover block holds the red part and then, if present, the black part, each
				// with its own header.
				baTempRed.append( sendLoop2(iWidth, m, l,destBitmapRed, paramLow, paramHigh,0) );
				if(destBitmapBlack != null && destBitmapBlack.length != 0)
				{
					baTempRed.append( sendLoop2(iWidth, m, l,destBitmapBlack, paramLow, paramHigh,1) );
				}

				baTempRed.append(new String(""));
				m_baData[m] = baTempRed.getBytes();
			}

		}
		catch(Exception e)
		{
			// Any failure while filling blocks, such as a black plane shorter than red, comes out
			// as a JposException with code 100.
			throw new JposException(100);
		}

		return m_baData;
	}

	public int getLineDots()
	{
		return m_iOneLineDots;
	}


	/**
	 * Fills m_baData[0] to m_baData[m-1]. The rows per block come from m_iOneLineDots/m_iSize,
	 * which equals create's iDots.
	 */
	private void sendLoop1(int iWidth,int m,byte[][] destBitmapRed,byte[][] destBitmapBlack,byte paramLow,byte paramHigh)
	{
		int iCode = 0;
		final int yLineInfo = m_iOneLineDots/m_iSize;
		int iTemp2;

		//データ長
		int iLength = iWidth * (m_iOneLineDots/m_iSize) + 10;

		// The length counts the ten bytes from the first 0x30 through yH plus the pixel data.
		// Width 72 with 100 rows gives 7210, sent as 0x2A then 0x1C.
		iTemp2 = iLength % 256;

		if(iTemp2 > 127)
			iTemp2 = iTemp2 - 256;

		byte[] baLengthPartL = new byte[1];
		baLengthPartL[0] = (byte)(iTemp2);


		iTemp2 = iLength/256;

		if(iTemp2 > 127)
			iTemp2 = iTemp2 - 256;

		byte[] baLengthPartH = new byte[1];
		baLengthPartH[0] = (byte)(iTemp2);

		//色数
		int iForCount;
		if(destBitmapBlack == null || destBitmapBlack.length == 0)
		{
			iForCount = 1;
		}
		else
		{
			iForCount = 2;
		}
		//LoopHeight
		for(int i=0;i<m;i++)
		{
			byte[] temp;

			//送信データ作成
			if(destBitmapBlack == null || destBitmapBlack.length == 0)
			{
				// Each plane takes 15 header bytes plus its pixels; the 7-byte print trailer is
				// added once per block.
				temp = new byte[iWidth * yLineInfo + 15 + 7];
			}
			else
			{
				temp = new byte[(iWidth * yLineInfo + 15) * 2 + 7];
			}

			int iTempCnt = 0;

			//書き出しループ（赤、黒）
			for(int u = 0;u < iForCount;u++)
			{
				temp[iTempCnt++] = 0x1D;
				temp[iTempCnt++] = 0x28;
				temp[iTempCnt++] = 0x4C;
				temp[iTempCnt++] = baLengthPartL[0]; //P1
				temp[iTempCnt++] = baLengthPartH[0]; //P2
				temp[iTempCnt++] = 0x30; //m
				temp[iTempCnt++] = 0x70; //m
				temp[iTempCnt++] = 0x30; //a
				temp[iTempCnt++] = (byte)m_iSize; //bx
				temp[iTempCnt++] = (byte)m_iSize; //by

				if(u == 0)
				{
					temp[iTempCnt++] = 0x31; //c
				}
				else
				{
					temp[iTempCnt++] = 0x32; //c
				}

				temp[iTempCnt++] = paramLow; //xL
				temp[iTempCnt++] = paramHigh; //xH
				// yL and yH give the rows in this block.
				temp[iTempCnt++] = (byte)(yLineInfo%256); //yL
				temp[iTempCnt++] = (byte)(yLineInfo/256); //yH

				//書き出しループ
				for(int j= 0;j < yLineInfo;j++)
				{
					//width行分ループ
					for(int k= 0;k < iWidth;k++)
					{
						//データ変換
						if(u == 0)
						{
							temp[iTempCnt++] = destBitmapRed[i*yLineInfo + j][k];
						}
						else
						{
							temp[iTempCnt++] = destBitmapBlack[i*yLineInfo + j][k];
						}

						// Same substitution as the single-colour raster, plus 0x4A after 0x1B
						// becomes 0x4B. iCode is not reset between planes or blocks, so a 0x10 at
						// the end of one block affects the first byte of the next.
						if(temp[iTempCnt-1]== 0x10)
						{
							iCode = 1; //DLEコード
						}
						else if(temp[iTempCnt-1]== 0x1C)
						{
							iCode = 2; //FSコード
						}
						else if(temp[iTempCnt-1]== 0x1b)
						{
							iCode = 3; //ESCコード
						}
						else if(iCode == 1)
						{
							if(temp[iTempCnt-1] == 4 || temp[iTempCnt-1] == 5)
							{
								temp[iTempCnt-1] = 6;
							}
							if(temp[iTempCnt-1] == 0x14)
							{
								temp[iTempCnt-1] = 0x15;
							}
							iCode = 0;
						}
						else if(iCode == 2)
						{
							if(temp[iTempCnt-1] == 0x28)
							{
								temp[iTempCnt-1] = 0x20;
							}
							iCode = 0;
						}
						else if(iCode == 3)
						{
							if(temp[iTempCnt-1] == 0x4A)
							{
								temp[iTempCnt-1] = 0x4B;
							}
							iCode = 0;
						}
					}
				}
			}

			//印刷命令
			temp[iTempCnt++] = 0x1D;
			temp[iTempCnt++] = 0x28;
			temp[iTempCnt++] = 0x4C;
			temp[iTempCnt++] = 0x02; //P1
			temp[iTempCnt++] = 0x00; //P2
			temp[iTempCnt++] = 0x30; //m
			temp[iTempCnt++] = 0x02; //m

			m_baData[i] = temp;

		}
	}

	/**
	 * Builds one plane of the leftover block from row m*yLineInfo on, e.g. rows 200 to 249 in the
	 * height-250 example. Its output has no print trailer, and its substitution state starts
	 * fresh.
	 */
	private byte[] sendLoop2(int iWidth, int m, int l,byte[][] destBitmap,byte paramLow,byte paramHigh,int iColorCount)
	{
		//余り
		byte[] temp;
		final int yLineInfo = m_iOneLineDots/m_iSize;

		int iTempCnt = 0;

		//データ長
		int iLength = iWidth * l + 10;
		int iTemp2;

		iTemp2 = iLength % 256;
		if (iTemp2 > 127)
			iTemp2 = iTemp2 - 256;
		byte[] baLengthPartL2 = new byte[1];
		baLengthPartL2[0] = (byte) (iTemp2);

		iTemp2 = iLength / 256;
		if (iTemp2 > 127)
			iTemp2 = iTemp2 - 256;
		byte[] baLengthPartH2 = new byte[1];
		baLengthPartH2[0] = (byte) (iTemp2);


		//送信データ作成
		temp = new byte[iWidth * l + 15];

		// The buffer is the 15 header bytes plus l rows; the inner loop takes its row length from
		// this plane.
		temp[iTempCnt++] = 0x1D;
		temp[iTempCnt++] = 0x28;
		temp[iTempCnt++] = 0x4C;
		temp[iTempCnt++] = baLengthPartL2[0]; //P1
		temp[iTempCnt++] = baLengthPartH2[0]; //P2
		temp[iTempCnt++] = 0x30; //m
		temp[iTempCnt++] = 0x70; //m
		temp[iTempCnt++] = 0x30; //a
		temp[iTempCnt++] = (byte)m_iSize; //bx
		temp[iTempCnt++] = (byte)m_iSize; //by

		if(iColorCount == 0)
		{
			temp[iTempCnt++] = 0x31; //c

		}
		else
		{
			temp[iTempCnt++] = 0x32; //c
		}

		temp[iTempCnt++] = paramLow; //xL
		temp[iTempCnt++] = paramHigh; //xH
		temp[iTempCnt++] = (byte)(l%256); //yL
		temp[iTempCnt++] = (byte)(l/256); //yH

		int iCode = 0;
		//書き出しループ
		for(int j=0; j< l;j++)
		{
			//widthバイト分ループ
			for(int k=0; k< destBitmap[0].length;k++)
			{
				temp[iTempCnt++] = destBitmap[m * yLineInfo +j][k];

				if(temp[iTempCnt-1]== 0x10)
				{
					iCode = 1; //DLEコード
				}
				else if(temp[iTempCnt-1]== 0x1C)
				{
					iCode = 2; //FSコード
				}
				else if(temp[iTempCnt-1]== 0x1b)
				{
					iCode = 3; //ESCコード
				}
				else if(iCode == 1)
				{
					if(temp[iTempCnt-1] == 4 || temp[iTempCnt-1] == 5)
					{
						temp[iTempCnt-1] = 6;
					}
					if(temp[iTempCnt-1] == 0x14)
					{
						temp[iTempCnt-1] = 0x15;
					}
					iCode = 0;
				}
				else if(iCode == 2)
				{
					if(temp[iTempCnt-1] == 0x28)
					{
						temp[iTempCnt-1] = 0x20;
					}
					iCode = 0;
				}
				else if(iCode == 3)
				{
					if(temp[iTempCnt-1] == 0x4A)
					{
						temp[iTempCnt-1] = 0x4B;
					}
					iCode = 0;
				}
			}
		}

		return temp;
	}

}
