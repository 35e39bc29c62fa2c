/*
 * Holds a registered bitmap's number, width, height and data; the constructor sets the first
 * three, and setBitmapData supplies the bytes afterwards.
 */
package jp.co.calvanor.jpos152.disp.util;

/**
 * 画像情報格納クラス 画像データだけでなく、画像を出力するための付加情報を保持しています
 */

public class DisplayBMPInfo {
    int m_iBitmapNumber = 0; // この画像の登録される番号
    int m_iBMPWidth = 0; // 保持している画像データの幅
    int m_iBMPHeight = 0; // 保持している画像データの高さ
    /**
     * Null until setBitmapData is called; getBitmapData returns the stored array itself, not a
     * copy.
     */
    byte ma_byteBmpData[]; // 画像データを保持

    /**
     * コンストラクタ
     */
    public DisplayBMPInfo(int id, int width, int hight) {
        m_iBitmapNumber = id;
        m_iBMPWidth = width;
        m_iBMPHeight = hight;
    }

    /**
     * 登録されている画像の高さを返す。
     */
    public int getBMPHeight() {
        return m_iBMPHeight;
    }

    /**
     * 登録されている画像の幅を返す。
     */
    public int getBMPWidth() {
        return m_iBMPWidth;
    }

    /**
     * 登録されている画像を返す。
     */
    public byte[] getBitmapData() {
        return ma_byteBmpData;
    }

    /**
     * 画像データをセットする。
     * @param data セットデータ
     */
    public void setBitmapData(byte[] data) {
        ma_byteBmpData = data;
    }
}
