/*
 * Builds one printer command from a one- or two-plane monochrome bitmap. The command starts with a
 * fixed GS ( L header that carries the byte count, scale bytes, plane count and dot sizes. Each
 * plane's pixels follow, packed column by column. In the input rows, each byte holds 8 horizontal
 * dots, most significant bit first. The custom plane shares the output array, write position and
 * escape-tracking state with the primary plane, so it is always written after it. Failures while
 * packing are reported as a JposException.
 */
package jp.co.calvanor.jpos152.ptr.util;

import jp.co.calvanor.jpos152.util.ByteArray;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * DownloadBitmapFor2Color_Columnクラス<BR>
 * 
 * 描画画像(2色)データから印字有効データコマンドを作成する。
 * 
 */
public class DownloadBitmapFor2Color_Column implements JposConst, POSPrinterConst
{
	/**
	 * コンストラクタ<BR>
	 * 
	 */
	public DownloadBitmapFor2Color_Column()
	{

	}

	/**
	 * 印字有効データコマンド生成<BR>
	 * 
	 * @param primaryData 体（ベースカラー)情報
	 * @param customData 影付き（カスタムカラー)情報
	 * @param heightScale 高さ拡大率
	 * @param widthScale 横幅拡大率(縦横両方の拡大率に使用)
	 * @return byte[] 印字有効データコマンド
	 * @throws JposException 生成に失敗した場合
	 */
	public byte[] create(byte[][] primaryData, byte[][] customData,
			int heightScale, int widthScale) throws JposException
	{
		int width = 0;
		int height = 0;
		int cols = 0;
		int fontCommandCount = 0;
		// Plane count is 2 when customData holds rows, otherwise 1. It multiplies both the payload
		// size and the output buffer size.
		int m = 2;
		ByteArray commandBuff = new ByteArray(); // コマンドバッファ

		// Every row is taken to be as long as row 0, with 8 dots per byte, so a 3-byte row gives
		// width 24.
		width = primaryData[0].length * 8; // 横ドット数
		height = primaryData.length; // 縦ドット数

		if (customData == null || customData.length == 0)
		{
			m = 1;
		}

		byte[] EscWidthLow = null;
		byte[] EscWidthHigh = null;
		byte[] EscLineLow = null;
		byte[] EscLineHigh = null;
		byte[] EscDataLow = null;
		byte[] EscDataHigh = null;
		// Each 16-bit count is split into a low and a high byte. The ternary maps 128–255 to the
		// same bit pattern as a signed byte, e.g. width 200 gives low -56 (0xC8) and high 0.
		EscWidthLow = new byte[]
		{ (byte) (((width & 0x00ff) > 0x7f) ? (byte) ((width & 0x00ff) - 256)
				: (byte) (width & 0x00ff)), };
		EscWidthHigh = new byte[]
		{ (byte) ((((width & 0xff00) >> 8) > 0x7f) ? (byte) (((width & 0xff00) >> 8) - 256)
				: (byte) ((width & 0xff00) >> 8)) };
		// ドットは8で割り切れる値を設定。
		EscLineLow = new byte[]
		{ (byte) (((((height + 7) / 8) * 8 & 0x00ff) > 0x7f) ? (byte) (((((height + 7) / 8) * 8) & 0x00ff) - 256)
				: (byte) ((((height + 7) / 8) * 8) & 0x00ff)), };
		// The vertical dot count is height rounded up to a multiple of 8, e.g. 20 becomes 24,
		// because each column is emitted as whole bytes.
		EscLineHigh = new byte[]
		{ (byte) (((((height + 7) / 8) * 8 & 0xff00) >> 8) > 0x7f ? (byte) ((((((height + 7) / 8) * 8) & 0xff00) >> 8) - 256)
				: (byte) (((((height + 7) / 8) * 8) & 0xff00) >> 8)) };
		// データ数 = 画像データ数 + 色指定バイト数 + 固定部10バイト
		EscDataLow = new byte[]
		{ (byte) ((((width * ((height + 7) / 8) * m) + m + 10) & 0x00ff) > 0x7f ? (byte) (((((width * ((height + 7) / 8) * m) + m + 10) & 0x00ff) - 256))
				: (byte) (((width * ((height + 7) / 8) * m) + m + 10) & 0x00ff)), };
		// The count covers plane bytes, one mode byte per plane and 10 fixed header bytes. For
		// width 16, height 20 and m 2 it is 16*3*2 + 2 + 10 = 108, so low 108 and high 0. Only
		// bits 0–15 are encoded.
		EscDataHigh = new byte[]
		{ (byte) (((((width * ((height + 7) / 8) * m) + m + 10) & 0xff00) >> 8) > 0x7f ? (byte) (((((width * ((height + 7) / 8) * m) + m + 10) & 0xff00) >> 8) - 256)
				: (byte) ((((width * ((height + 7) / 8) * m) + m + 10) & 0xff00) >> 8)), };

		// cols is the number of rows that fill whole 8-row bands, and fra is the leftover 0–7
		// rows, e.g. height 20 gives cols 16 and fra 4.
		cols = (height / 8) * 8;
		int fra = (int) (height % 8); // 端数行

		// 印字有効データコマンド生成
		commandBuff.append(new byte[]
		{ (byte) 0x1D, (byte) 0x28, (byte) 0x4C, EscDataLow[0], EscDataHigh[0], // GS ( L データ数[下位8bit] データ数[上位8bit]
				0x30, 0x54, 0x30, // 48 84 48
				(byte) (32 + widthScale), (byte) (32 + widthScale), (byte) m, EscWidthLow[0], EscWidthHigh[0], EscLineLow[0], EscLineHigh[0], });

		// ------------- メインカラー画像データ開始 ----------------

		// mode切替
		byte mode_shift = (byte) 0x31;

		// 全体印字用データ
		int cnt = 0;
		byte[] byMdata = null;
		byte[] data1 = null;
		try
		{
			// Holds one mode byte plus width*ceil(height/8) column bytes per plane. For 16x20 with
			// m 2 that is (48+1)*2 = 100.
			byMdata = new byte[(width * ((height + 7) / 8) + 1) * m];
			data1 = byMdata;

			byMdata[cnt++] = mode_shift;

			int cd = 0;
			// Output is column-major: for each dot column the bands go top to bottom, so byte k of
			// a column holds rows 8k to 8k+7.
			for (int posx = 0; posx < width; posx++)
			{
				int lst = posx / 8;
				// This mask picks the column's bit inside the row byte, with column 0 at bit 7.
				int chk = 1 << (7 - (posx % 8));

				for (int posy = 0; posy < cols; posy++)
				{
					if ((primaryData[posy][lst] & chk) != 0)
					{
						// The top row of a band lands in bit 7 of the output byte.
						cd = cd | 1 << (7 - (posy % 8));
					}

					// After the eighth row of a band, the packed byte is stored and cd is cleared
					// for the next band.
					if ((posy % 8) == 7)
					{ // 8ドットの場合の処理
						if (cd > 0x7f)
						{
							byMdata[cnt++] = (byte) (cd - 256);
						}
						else
						{
							byMdata[cnt++] = (byte) (cd);
						}
						cd = 0;

						// DLEを検出
						if (byMdata[cnt - 1] == 0x10)
						{
							// After a stored 0x10, a following 0x04 or 0x05 becomes 0x06 and 0x14
							// becomes 0x15. After 0x1C, a following 0x28 becomes 0x20. A second
							// 0x10 or 0x1C re-arms the state instead of being replaced.
							// fontCommandCount is never reset between columns or planes, so the
							// last byte of one column can alter the first byte of the next.
							fontCommandCount = 1;
						}
						// FSを検出
						else if (byMdata[cnt - 1] == 0x1C)
						{
							fontCommandCount = 2;
						}
						// DLEの直後のデータ
						else if (fontCommandCount == 1)
						{
							// 0x04、0x05の場合は置き換える
							if (byMdata[cnt - 1] == (byte) 0x04
									|| byMdata[cnt - 1] == (byte) 0x05)
							{
								byMdata[cnt - 1] = 0x06;
							}
							// 0x14の場合は置き換える
							if (byMdata[cnt - 1] == (byte) 0x14)
							{
								byMdata[cnt - 1] = 0x15;
							}
							fontCommandCount = 0;
						}
						// FSの直後のデータ
						else if (fontCommandCount == 2)
						{
							// 0x28の場合は置き換える
							if (byMdata[cnt - 1] == (byte) 0x28)
							{
								byMdata[cnt - 1] = 0x20;
							}
							fontCommandCount = 0;
						}
					}
				}

				// For the partial bottom band, only the first fra rows are read, so the low 8-fra
				// bits stay 0; fra 4 fills bits 7–4 only.
				if (fra != 0)
				{
					cd = 0;
					for (int posdt = 0; posdt < 8; posdt++)
					{
						if (posdt >= fra)
						{
							continue;
						}
						// cols + posdt is always below height because posdt < fra.
						if ((primaryData[cols + posdt][lst] & chk) != 0)
						{
							cd = cd | 1 << (7 - (posdt % 8));
						}
					}

					if (cd > 0x7f)
					{
						byMdata[cnt++] = (byte) (cd - 256);
					}
					else
					{
						byMdata[cnt++] = (byte) (cd);
					}
					// DLEを検出
					if (byMdata[cnt - 1] == 0x10)
					{
						fontCommandCount = 1;
					}
					// FSを検出
					else if (byMdata[cnt - 1] == 0x1C)
					{
						fontCommandCount = 2;
					}
					// DLEの直後のデータ
					else if (fontCommandCount == 1)
					{
						// 0x04、0x05の場合は置き換える
						if (byMdata[cnt - 1] == (byte) 0x04
								|| byMdata[cnt - 1] == (byte) 0x05)
						{
							byMdata[cnt - 1] = 0x06;
						}
						// 0x14の場合は置き換える
						if (byMdata[cnt - 1] == (byte) 0x14)
						{
							byMdata[cnt - 1] = 0x15;
						}
						fontCommandCount = 0;
					}
					// FSの直後のデータ
					else if (fontCommandCount == 2)
					{
						// 0x28の場合は置き換える
						if (byMdata[cnt - 1] == (byte) 0x28)
						{
							byMdata[cnt - 1] = 0x20;
						}
						fontCommandCount = 0;
					}
					cd = 0;
				}
			}

			// --------------- カスタムカラー画像データ開始 ---------------
			if (m == 2)
			{
				// 0x32 marks the custom plane. Writing continues at cnt, right after the last
				// primary byte. customData needs at least as many rows, each at least as wide, as
				// primaryData.
				mode_shift = (byte) 0x32;

				byMdata = data1;

				byMdata[cnt++] = mode_shift;

				cd = 0;
				for (int posx = 0; posx < width; posx++)
				{
					int lst = posx / 8;
					int chk = 1 << (7 - (posx % 8));

					for (int posy = 0; posy < cols; posy++)
					{
						if ((customData[posy][lst] & chk) != 0)
						{
							cd = cd | 1 << (7 - (posy % 8));
						}

						if ((posy % 8) == 7)
						{ // 8ドットの場合の処理
							if (cd > 0x7f)
							{
								byMdata[cnt++] = (byte) (cd - 256);
							}
							else
							{
								byMdata[cnt++] = (byte) (cd);
							}
							cd = 0;

							// DLEを検出
							if (byMdata[cnt - 1] == 0x10)
							{
								fontCommandCount = 1;
							}
							// FSを検出
							else if (byMdata[cnt - 1] == 0x1C)
							{
								fontCommandCount = 2;
							}
							// DLEの直後のデータ
							else if (fontCommandCount == 1)
							{
								// 0x04、0x05の場合は置き換える
								if (byMdata[cnt - 1] == (byte) 0x04
										|| byMdata[cnt - 1] == (byte) 0x05)
								{
									byMdata[cnt - 1] = 0x06;
								}
								// 0x14の場合は置き換える
								if (byMdata[cnt - 1] == (byte) 0x14)
								{
									byMdata[cnt - 1] = 0x15;
								}
								fontCommandCount = 0;
							}
							// FSの直後のデータ
							else if (fontCommandCount == 2)
							{
								// 0x28の場合は置き換える
								if (byMdata[cnt - 1] == (byte) 0x28)
								{
									byMdata[cnt - 1] = 0x20;
								}
								fontCommandCount = 0;
							}
						}
					}

					if (fra != 0)
					{
						cd = 0;
						for (int posdt = 0; posdt < 8; posdt++)
						{
							if (posdt >= fra)
							{
								continue;
							}
							if ((customData[cols + posdt][lst] & chk) != 0)
							{
								cd = cd | 1 << (7 - (posdt % 8));
							}
						}

						if (cd > 0x7f)
						{
							byMdata[cnt++] = (byte) (cd - 256);
						}
						else
						{
							byMdata[cnt++] = (byte) (cd);
						}
						// DLEを検出
						if (byMdata[cnt - 1] == 0x10)
						{
							fontCommandCount = 1;
						}
						// FSを検出
						else if (byMdata[cnt - 1] == 0x1C)
						{
							fontCommandCount = 2;
						}
						// DLEの直後のデータ
						else if (fontCommandCount == 1)
						{
							// 0x04、0x05の場合は置き換える
							if (byMdata[cnt - 1] == (byte) 0x04
									|| byMdata[cnt - 1] == (byte) 0x05)
							{
								byMdata[cnt - 1] = 0x06;
							}
							// 0x14の場合は置き換える
							if (byMdata[cnt - 1] == (byte) 0x14)
							{
								byMdata[cnt - 1] = 0x15;
							}
							fontCommandCount = 0;
						}
						// FSの直後のデータ
						else if (fontCommandCount == 2)
						{
							// 0x28の場合は置き換える
							if (byMdata[cnt - 1] == (byte) 0x28)
							{
								byMdata[cnt - 1] = 0x20;
							}
							fontCommandCount = 0;
						}
						cd = 0;
					}
				}

			}

			// The one array holding every plane follows the 15-byte header.
			commandBuff.append(data1);
		}
		catch (Exception e)
		{
			// Any exception while packing, such as an index out of range from short or ragged
			// rows, becomes code 100. An empty primaryData fails at the width calculation, before
			// this handler.
			throw new JposException(100);
		}

		return commandBuff.getBytes();
	}

}
