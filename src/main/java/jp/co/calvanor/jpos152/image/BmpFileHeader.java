/*
 * Holds the fields of a BMP file header as public members with no logic; callers assign and read
 * them directly.
 */
package jp.co.calvanor.jpos152.image;

//*******************************************************************************
/**
 *  ＢＭＰファイルのヘッダを表すクラス（サイズが２の倍数ではないので、１メンバごとにバイトスワップが
        必要になる）
 */
//*******************************************************************************

public class BmpFileHeader {

    public short  bfType;			//ファイルタイプ（'BM' = 0x4D42）固定
    /**
     * Counts the whole file in bytes, headers included.
     */
    public int   bfSize;			//ファイルサイズ
    public short  breserved1;		//未使用
    public short  breserved2;		//未使用
    public int   bfOffsetBits;		//ファイルの先頭から画像データまでのオフセット(バイト数)
    
}
