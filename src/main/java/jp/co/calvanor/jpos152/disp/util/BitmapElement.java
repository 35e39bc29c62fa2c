/*
 * Describes one registered bitmap placed on the window's canvas and turns it into the device's
 * bitmap-display command. The constructor records start and end cells plus a Rectangle with the
 * same origin and the given size. getDrawColumnPosition and getDrawRowPosition test that placement
 * against a viewport, and getBitmapBytes builds the command for the whole image or for its part
 * inside a requested area. updateStartColumn and updateStartRow shift everything together when the
 * content scrolls. Both getBitmapBytes variants write bytes 6 to 16 of the
 * DisplayCommand.DISPLAY_BITMAP array itself and return that same array, so each result must be
 * used before the next call.
 */
package jp.co.calvanor.jpos152.disp.util;

import java.awt.Rectangle;

import jp.co.calvanor.jposcommon.EpsonExtendedConst;

import jpos.JposConst;
import jpos.LineDisplayConst;

/**
 *	この情報を表しているのは、bitmap情報です。
 *	つまりは、表示にはこのbitmap情報を元にしてcharacterElementと
 *	統合します。
 */

public class BitmapElement implements JposConst, LineDisplayConst,
        EpsonExtendedConst {

    byte[] ma_byteData = new byte[1]; //画像のデータ本体 
    public int m_iBmpHeight = 1;
    public int m_iBmpWidth = 1;
    public int m_iStartRow = 0; //画像の描画開始するY位置
    public int m_iStartColumn = 0; //画像の描画開始するX位置
    public int m_iEndRow = 0; //画像の描画終了するY位置
    /**
     * The bitmap's area in canvas cells; the end fields are stored separately and are not derived
     * from it.
     */
    public Rectangle m_rectBmpPosition = new Rectangle();
    public int m_iEndColumn = 0; //画像の描画終了するX位置
    public int m_iBitmapNumber = 0; //bitmap番号 
    /**
     * コンストラクタ
     */
    public BitmapElement(int iBitmapNumber, int iWidht, int iHight,
            int iStartColumn, int iStartRow, int iEndColumn, int iEndRow) {

        m_iStartRow = iStartRow;
        m_iStartColumn = iStartColumn;
        m_iEndRow = iEndRow;
        m_iEndColumn = iEndColumn;
        m_iBitmapNumber = iBitmapNumber;
        m_iBmpHeight = iHight;
        m_iBmpWidth = iWidht;
        // The Rectangle starts at the start column and row and spans width by height; the end
        // column and row are kept exactly as passed in.
        m_rectBmpPosition = new Rectangle(iStartColumn, iStartRow, iWidht,
                iHight);
    }

    /**
     * コンストラクタ
     */
    public BitmapElement(BitmapElement bmp) {
        m_iStartRow = bmp.m_iStartRow;
        m_iStartColumn = bmp.m_iStartColumn;
        m_iEndRow = bmp.m_iEndRow;
        m_iEndColumn = bmp.m_iEndColumn;
        m_iBitmapNumber = bmp.m_iBitmapNumber;
        m_iBmpHeight = bmp.m_iBmpHeight;
        m_iBmpWidth = bmp.m_iBmpWidth;
        // A fresh Rectangle is created, so scrolling the copy leaves the original in place.
        m_rectBmpPosition = new Rectangle(bmp.m_rectBmpPosition);
    }

    /**
     * <P>Method used to get the bitmap's data</p>
     * 
     *@return byte[] The bitmap data
     *                  
     */

    public byte[] getBitmapBytes() {
        // This assigns a reference, so the writes below change the shared command array.
        byte Command[] = DisplayCommand.DISPLAY_BITMAP;
        int bmpNumber = m_iBitmapNumber;

        int iScaleX = 1;
        byte byScaleX = (byte) iScaleX;
        byte byScaleY = (byte) (iScaleX);
        byte byRasterOption = 0x00;
        // Apart from the bitmap number, every parameter byte here is fixed: scale 1 in both
        // directions, and option, position and size 0.
        byte byScreenPosX = (byte) (0 & 0x00ff);
        byte byScreenPosX_upper = (byte) ((0 & 0xff00) >> 8);
        byte byScreenPosY = (byte) (0 & 0x00ff);
        byte byWidth = (byte) (0);
        byte byHeight = (byte) (0);

        Command[6] = (byte) bmpNumber;
        Command[7] = byScaleX;
        Command[8] = byScaleY;
        Command[9] = byRasterOption;
        Command[10] = byScreenPosX;
        Command[11] = byScreenPosX_upper;
        Command[12] = byScreenPosY;
        Command[13] = byWidth;
        Command[14] = byScreenPosX_upper;
        Command[15] = byHeight;
        Command[16] = byScreenPosX_upper;

        return Command;
    }

    public byte[] getBitmapBytes(int startColumn, int startRow, int iWidth,
            int iHeight) {
        //今回描画する画像領域を設定。
        Rectangle rectDraw = new Rectangle(startColumn, startRow, iWidth,
                iHeight);

        //今回描画する画像領域が全体の画像領域とインターセクトするか判定
        rectDraw = rectDraw.intersection(m_rectBmpPosition);
        // Without an overlap the result is an empty array, so nothing is sent for a bitmap outside
        // the area.
        if (rectDraw.isEmpty()) {
            return new byte[0];
        } else {
            //今回描画する画像領域が全体の画像領域と一致するか判定。
            if (rectDraw.x == m_rectBmpPosition.x
                    && rectDraw.y == m_rectBmpPosition.y
                    && rectDraw.width == m_rectBmpPosition.width
                    && rectDraw.height == m_rectBmpPosition.height) {
                // When the whole image lies inside the area, the no-argument command is used.
                return getBitmapBytes();
            }

            // 画像開始座標を調整。
            rectDraw.setLocation(rectDraw.x - m_rectBmpPosition.x, rectDraw.y
                    - m_rectBmpPosition.y);

            byte Command[] = DisplayCommand.DISPLAY_BITMAP;
            int bmpNumber = m_iBitmapNumber;

            // 引数より、描画領域を取得する。
            int iScaleX = 1;
            byte byScaleX = (byte) iScaleX;
            byte byScaleY = (byte) (iScaleX);
            // x, y and height are sent as one byte each with a zero upper byte, while width is
            // split into low and high bytes; a width of 300 gives 0x2C and 0x01.
            byte byScreenPosX = (byte) (rectDraw.x & 0x00ff);
            byte byScreenPosY = (byte) (rectDraw.y & 0x00ff);
            byte byWidth = (byte) (rectDraw.width & 0x00ff);
            byte byWidth_upper = (byte) ((rectDraw.width & 0xff00) >> 8);
            byte byHeight = (byte) (rectDraw.height);

            Command[6] = (byte) bmpNumber;
            Command[7] = byScaleX;
            Command[8] = byScaleY;
            Command[9] = byScreenPosX;
            Command[10] = 0;
            Command[11] = byScreenPosY;
            Command[12] = 0;
            Command[13] = byWidth;
            Command[14] = byWidth_upper;
            Command[15] = byHeight;
            Command[16] = 0;
            return Command;
        }
    }

    /**
     * この画像が今回表示するビューポートに表示可能かを判定し、可能な場合にはその画像が描画する位置を返す。
     *		今回表示しない場合には-1を返す。
     * @param iStartColumn
     *		今回表示するビューポートの開始X位置
     * @param iWidth
     *		今回表示するビューポートの幅
     * @return 実際に描画する画像左上座標を返す。表示出来ない場合には、-1が返る。
     */
    public int getDrawColumnPosition(int iStartColumn, int iWidth) {
        // The viewport spans from iStartColumn up to, but not including, iEndColumn.
        int iEndColumn = iStartColumn + iWidth;

        // If the left edge lies inside the viewport, its offset is returned: a viewport starting
        // at 20 and 40 wide (to 60) with a bitmap at 30 gives 10.
        if (iStartColumn <= m_rectBmpPosition.x && iEndColumn > m_rectBmpPosition.x) {
            return m_rectBmpPosition.x - iStartColumn;
        }
        // If the bitmap began left of the viewport and ends inside it, or if the viewport lies
        // wholly inside the bitmap, the bitmap is drawn from the viewport's first column, so the
        // result is 0.
        if (iStartColumn < m_iEndColumn && iEndColumn >= m_iEndColumn) {
            return 0;
        }
        if (iStartColumn > m_rectBmpPosition.x && iEndColumn < m_iEndColumn) {
            return 0;
        }
        // Any other placement has no overlap, for example a bitmap from 30 to 70 against a
        // viewport starting at 80.
        return -1;
    }

    /**
     * この画像の高さが、今回の表示範囲に表示出来るかを判定し、可能な場合にはその画像の上端の　
     *　座標を返す。
     * @param iStartRow
     *		今回表示するビューポートの高さ位置	
     * @param iHeight
     *		今回表示するビューポートの高さ
     * @return　表示する画像のY位置を座標を返す。表示できない場合には-1が返る。
     */
    public int getDrawRowPosition(int iStartRow, int iHeight) {
        // Applies the same tests as getDrawColumnPosition to rows, using m_iEndRow.
        int iEndRow = iStartRow + iHeight;

        if (iStartRow <= m_rectBmpPosition.y && iEndRow > m_rectBmpPosition.y) {
            return m_rectBmpPosition.y - iStartRow;
        }
        if (iStartRow < m_iEndRow && iEndRow >= m_iEndRow) {
            return 0;
        }
        if (iStartRow > m_rectBmpPosition.y && iEndRow < m_iEndRow) {
            return 0;
        }
        return -1;
    }

    /**
     * startColumnPositionの値をcolumnだけマイナスします。
     * @param column
     *	startColumnPositionに適用する値
     */
    public void updateStartColumn(int column) {
        // The start and end fields and the rectangle move together so they stay consistent;
        // scrolling by 5 moves a bitmap from column 30 to 25.
        m_iStartColumn -= column;
        m_iEndColumn -= column;
        m_rectBmpPosition.translate(-column, 0);
    }

    /**
     * startRowPositionの値をrowだけマイナスします。
     * @param row
     *	m_iStartRowに適用する値
     */
    public void updateStartRow(int row) {
        // Row counterpart of updateStartColumn; a bitmap scrolled above row 0 ends up with a
        // negative start.
        m_iStartRow -= row;
        m_iEndRow -= row;
        m_rectBmpPosition.translate(0, -row);
    }
}
