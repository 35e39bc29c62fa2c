/*
 * Holds a BMP info header's fields as public members, with a color model and pixel array; it has
 * no logic.
 */
package jp.co.calvanor.jpos152.image;

import java.awt.image.ColorModel;

//*******************************************************************************
/**
 *  ＢＭＰファイルから情報を取り出して格納しておくクラス
 */
//*******************************************************************************


public class BmpInfoHeader {


    public int biSize;				//BITMAPINFOHEADER構造体のサイズ
    public int biWidth;				//画像の幅（ピクセル）
    public int biHeight;			//画像の高さ（ピクセル）
    public short biPlanes;			//プレーン数（１でなければならない）（使用しない）
    /**
     * In the BMP format each pixel row is padded to a multiple of four bytes, so a 10-pixel row at
     * 24 bits takes 30 bytes stored as 32.
     */
    public short biBitcount;		//１ピクセルの色をあらわすのに必要なビット数（１，４，８，１６，２４，３２のいずれか）
    public int biCompression;		//圧縮形式　(０：圧縮なし、１：ＲＬＥ８、２：ＲＬＥ４、３：ビットフィールド、４：ＪＰＥＧ、５：ＰＮＧ、６：ＲＧＢ+ALPHAビットマスク、１１：圧縮なし、ＧＰＳ　ＣＭＹＫ形式、１２：ＲＬＥ８、ＧＰＳ　ＣＭＹＫ形式、１３：ＲＬＥ４、ＧＰＳ　ＣＭＹＫ形式ＧＰＳ)  
    public int biSizeImage;			//圧縮データの実質サイズ
    public int biXPelsPerMeter;		//１メートルあたりのピクセル数（X）
    public int biYPelsPerMeter;		//１メートルあたりのピクセル数（Y）
    public int biColorsUsed;		//カラーテーブル中のインデックス数，格納されているカラーテーブルの数(したがって、ビットカウントが0または1の場合ゼロ。使用された色の最大数に到達しなければ、6の場合はゼロ0)
    public int biColorsImp;			//重要な色のインデックス数（0なら全部の色が重要）
    
    /**
     * Both added fields stay null until assigned.
     */
    public ColorModel  colorModel;	//(新規項目、colorModelを保持する。)
    public int[]       pix;			//(新規項目、画像データ)
}
