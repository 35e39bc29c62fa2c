/*
 * Packs a bitmap, given as rows of bit-packed bytes, into a byte sequence headed by 0x1D 0x2A and
 * the width and height in bytes, followed by the image in column order. create sizes the image in
 * whole bytes and rejects it if it exceeds any of the three limits passed in. It then emits one
 * byte per pixel column and eight-row band, rewriting certain byte pairs as it goes. The result
 * also stays in the data field until the next call.
 */
package jp.co.calvanor.jpos152.ptr.util;

import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class DownloadBitmap
        implements JposConst
                  ,POSPrinterConst
{
    byte[] data = new byte[0];

	/**
	*	ダウンロードビットマップのデータ生成
	*	
	*	@return	バイト配列として整形して返す。
	*	@exception 	JposExceptionで失敗通知
	*/
    public byte[] create(byte[][] a_bMatrix ,int a_iWidth,int a_iHeight,int a_MaxImageWidth,int a_MaxImageHeight,int a_MaxImageSize) throws JposException
    {
        // Rounds up to whole bytes: a height of 20 dots gives 20/8 = 2 plus 1 for the remainder,
        // so 3 bands of eight rows.
        int iHeight = a_iHeight / 8 + ((a_iHeight % 8 == 0)?0:1);		// ｙ方向のByte数
        int iWidth = a_iWidth / 8 + ((a_iWidth % 8 == 0)?0:1);			// X方向のByte数

        // イメージのサイズチェック
        // Imageサイズ(画像の横x画像の縦）の判定
        if (a_MaxImageSize < iWidth * iHeight) {
        	// Every limit is compared in byte units, and any overrun raises the same extended
        	// error 206 before data is rebuilt.
        	throw JposExceptionEx.getObject(JPOS_E_EXTENDED, 206);
        }

        if (a_MaxImageHeight < iHeight ){
        	throw JposExceptionEx.getObject(JPOS_E_EXTENDED, 206);
        }

        if (a_MaxImageWidth < iWidth ){
        	throw JposExceptionEx.getObject(JPOS_E_EXTENDED, 206);
        }

        int iIndex = 0;		// data の書き込み位置
       	int	iBit = 0;		// マスクするBit
        int iWByte = 0;
        int iParam = 0;
        boolean bCheckDLE = false;
        boolean bCheckFS = false;

		int iCtr1 = 0;
		int iCtr2 = 0;
		int iCtr3 = 0;

        // Sized for 8 bytes per width byte and height byte, but the loops below write only
        // a_iWidth * iHeight of them, so when a_iWidth is not a multiple of 8 the trailing bytes
        // stay zero.
        data = new byte[4 + 8 * iHeight * iWidth];

        for ( iCtr1 = 0; iCtr1 < 4 + 8 * iHeight * iWidth; iCtr1++ ){
            data[iCtr1] = 0;
        }

        int[] iaWDataCounter = new int[8];	// 一列Data

        data[iIndex] = (byte) 0x1D;
        iIndex++;	// 0x1D
        data[iIndex] = (byte) 0x2a;
        iIndex++;	// 0x2a

        // Subtracting 0x100 yields the same bit pattern as a plain cast, so byte counts up to 255
        // fit; larger counts lose their upper bits.
        if (iWidth > 0x7F) {
        	data[iIndex] = (byte)(iWidth - 0x100);
        }else{
            data[iIndex] = (byte)iWidth;
        }
        iIndex++;	// x方向バイト数
            
        if (iHeight > 0x7f) {
            data[iIndex] = (byte)(iHeight - 0x100);
        }else{
            data[iIndex] = (byte)iHeight;
        }
        iIndex++;  // y方向バイト数

        // イメージデータ生成処理
        // 列方向(x)ループ
        for (iCtr1 = 0; iCtr1 < a_iWidth ; iCtr1++) {
            // Pixel x lies in byte x/8 of each row, most significant bit first: x = 10 reads byte
            // 1 with mask 1 << 5.
            iWByte = iCtr1 / 8;		// バイト配列の列の位置( = 行列のx軸の位置)
			// Mask処理のｙを生成する
            iBit = 1 << (7 - (iCtr1 % 8));  

            // 行方向(y)ループ
            for (iCtr2 = 0; iCtr2 < iHeight; iCtr2++ ){
                // 初期化処理
                iParam = 0;
                for (iCtr3 = 0; iCtr3 < 8; iCtr3++) {
                    iaWDataCounter[iCtr3] = 0x00;
                }
                // 間引き処理//////////////////////////////////
                for (iCtr3 = 0; iCtr3 < 8  &&  iCtr3 < (a_iHeight - iCtr2 * 8); iCtr3++){
                	// Rows go in reversed, so the band's top row ends up in bit 7 of the output
                	// byte; in a partial last band, rows past a_iHeight stay 0.
                	iaWDataCounter[7 - iCtr3] = (int)a_bMatrix[iCtr2*8 + iCtr3][iWByte];
                }

                //////////////////////////////////////////////

                // Mask処理
                for (iCtr3 = 0; iCtr3 < 8; iCtr3++) {
                	//Maskする＝１かに判定
                	iaWDataCounter[iCtr3] = (iaWDataCounter[iCtr3] & iBit);
					// Example: if only the band's top row has the pixel set, only index 7 is
					// nonzero and iParam becomes 0x80.
					if(iaWDataCounter[iCtr3] != 0) {
                		iParam += (1 << iCtr3);
					}
                }

                if (iParam > 0x7F) {
                    data[iIndex] = (byte)(iParam - 0x100);
                }else{
                    data[iIndex] = (byte)iParam;
                }
                iIndex++;

                // 0x10が出力されたか
                if (data[iIndex - 1] == (byte)0x10) {
                	// After a 0x10 byte, the next byte is checked: 0x04 or 0x05 becomes 0x06 and
                	// 0x14 becomes 0x15; after 0x1C, a following 0x28 becomes 0x20. These rewrites
                	// change that byte's pixels.
                	bCheckDLE = true;
                	bCheckFS = false;
                // 0x1Cが出力されたか
                }else if (data[iIndex - 1] == (byte)0x1C) {
                	bCheckFS = true;
                	bCheckDLE = false;
                // DLEチェックした後の状態
                }else if (bCheckDLE) {
                    if (data[iIndex - 1] == (byte)0x04
                    		||  data[iIndex - 1] == (byte)0x05) {
                        // DLE の後の 0x04/0x05 を 0x06 に変換する
                        data[iIndex - 1] = (byte)0x06;
                    }
                    if (data[iIndex - 1] == (byte)0x14) {
                        // 0x14を0x15に変換する
                        data[iIndex - 1] = (byte)0x15;
                    }
                    // Each check covers exactly one following byte; a byte that is itself 0x10 or
                    // 0x1C takes the earlier branches and re-arms the check instead.
                    bCheckDLE = false;
                // FSチェックした後の状態
                }else if (bCheckFS) {
                	if (data[iIndex - 1] == (byte)0x28) {
                		// FS の後の 0x28 を 0x20 に変換する
                		data[iIndex - 1] = (byte)0x20;
                	}
                	bCheckFS = false;
                }
            }
        }
        // Returns the same array the data field holds.
        return data;
    }
}
