/*
 * Builds the byte stream that animates a marquee of character cells and bitmaps through a
 * viewport, one row or column per call. getViewportData is the stepping entry point. It prepends
 * default attribute commands, then uses walk or place. Walk scrolls the shown area via a
 * moveDispData* command and draws the newly exposed edge. Place draws the edge at its final
 * position until m_iIndex reaches the viewport extent, then behaves like walk; afterwards the step
 * advances m_iIndex or, in return mode, steps it back. getOutputCommand serializes character cells
 * and sends an attribute command only when the tracked m_*Specified value differs,
 * getNowMarqueeOutput rebuilds the current frame from m_iNowIndex, and the stepping and setter
 * methods share state under m_objLock.
 */
package jp.co.calvanor.jpos152.disp.util;

import java.util.Vector;

import jp.co.calvanor.jpos152.util.ByteArrayForDisplay;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;

/**
 *
 * <p>マーキーグラフィックス操作を行うクラス</p>
 *
 */
public class GraphicMarqueeInfo implements LineDisplayConst, JposConst, EpsonExtendedConst{

    /***** viewport情報操作用 *****/
    /*デバイス・ウィンドウのサイズ*/
    protected int m_iViewportRows;
    /**
     * Viewport extent in the same units the marquee advances per step; m_iIndex is compared
     * against these to decide when place format switches to scrolling.
     */
    protected int m_iViewportColumns;

    /***** ウィンドウ情報操作用 *****/
    /*ウィンドウ・データのサイズ*/
    protected int m_iRows;
    /**
     * Full marquee content size; m_iRows or m_iColumns becomes m_iMaxIndex depending on whether
     * the direction is vertical or horizontal.
     */
    protected int m_iColumns;

    protected int m_iMarqueeFormat = 0;     //歩行型＝０、表示位置型＝１
    protected int m_iMarqueeType   = 0;     //TYPE_UP=1, TYPE_DOWN=2, TYPE_LEFT=3, TYPE_RIGHT=4

    protected int m_iHeight;                //ビューポートの縦サイズ
    /**
     * Next step to draw; getViewportData keeps it within 0 to m_iMaxIndex - 1, wrapping to 0 after
     * the last step.
     */
    protected int m_iIndex       = 0;       //ビューポート左上(0,0)をスタートとした、現在出力されているマーキーインデックス
    /**
     * Copy of m_iIndex taken after each step; the getNowMarquee* methods derive the shown extent
     * from it.
     */
    protected int m_iNowIndex = 0;          //getViewportData で出力したマーキーインデックス
    /**
     * Number of steps in one lap: m_iRows for up and down, m_iColumns for left and right.
     */
    protected int m_iMaxIndex;              //マーキーのインデックス最大値

    /**
     * Set by setMarqueeType when a walk-format marquee is reversed before reaching the edge; while
     * true each step only scrolls and m_iIndex counts down.
     */
    protected boolean m_bReturn   = false;  //true：戻す途中、false：戻していない途中

    /**
     * Indexed [row][column] over m_iRows by m_iColumns; each cell carries its own start position,
     * and cells whose first data byte is zero are skipped by every drawing method.
     */
    protected CharacterElement m_ceMarqueeOutputData[][];       //マーキー文字データ
    protected Vector m_vGraphicElements;                        //マーキーグラフィックデータ
    /**
     * True only right after the step that completed a lap, or that ended return mode.
     */
    protected boolean m_bFinish=false;                          //１周出力したかの判定用

    /**
     * Attribute values assumed active on the device; each get*Bytes helper compares against these
     * and sends a command only on change. The defaults below match what defaultSettingBytes sends.
     */
    protected boolean m_bKanjiSpecified   = false;
    protected int m_iCodePageSpecified    = 0;
    protected boolean m_bBoldSpecified    = false;
    protected boolean m_bReverseSpecified = false;
    protected int m_iWidthSpecified       = 1;
    protected int m_iHeightSpecified      = 1;
    protected int m_iFontSpecified        = 8;
    protected int m_iLSSpecified          = 16;

    /**
     * 排他制御用オブジェクト
     */
    protected Object m_objLock = new Object();

    /**
     * Sends every attribute command with its default parameter and resets the trackers to match,
     * so the next getOutputCommand starts from a known device state.
     */
    protected byte[] defaultSettingBytes(){
        ByteArrayForDisplay data = new ByteArrayForDisplay();
        data.append( DisplayCommand.KANJI_RELEASE_MODE);
        data.append( DisplayCommand.CHINESE_RELEASE_MODE);
        data.append(DisplayCommand.getCharcterSet(0));

        // 0x10 is 16, the value m_iLSSpecified is reset to below.
        DisplayCommand.SPECIFY_LINE_SPACING[6] = (byte)0x10;
        data.append(DisplayCommand.SPECIFY_LINE_SPACING);

        // Font byte 0 corresponds to the tracked font 8, because getFontBytes sends 1 only for
        // font 6.
        DisplayCommand.SPECIFY_FONT[6] = (byte)0x00;
        data.append(DisplayCommand.SPECIFY_FONT);

        // Width and height 1 match m_iWidthSpecified and m_iHeightSpecified reset to 1.
        DisplayCommand.SPECIFY_CHAR_SIZE[6] = (byte)0x01;
        DisplayCommand.SPECIFY_CHAR_SIZE[7] = (byte)0x01;
        data.append(DisplayCommand.SPECIFY_CHAR_SIZE);

        DisplayCommand.SPECIFY_BOLD_CHAR[6] = (byte)0x00;
        data.append(DisplayCommand.SPECIFY_BOLD_CHAR);

        DisplayCommand.SPECIFY_REVERSE_DISPLAY[6] = 0x00;
        data.append(DisplayCommand.SPECIFY_REVERSE_DISPLAY);

        data.append(DisplayCommand.OVERWRITE);

        //次データを出力するときのために、変わる可能性があるものをデフォルトに変換
        this.m_bKanjiSpecified   = false;
        this.m_iCodePageSpecified    = 0;
        this.m_bBoldSpecified    = false;
        this.m_bReverseSpecified = false;
        this.m_iWidthSpecified       = 1;
        this.m_iHeightSpecified      = 1;
        this.m_iFontSpecified        = 8;
        this.m_iLSSpecified          = 16;

        return data.getBytes();
    }

    /**
     * Returns the bold command when the requested state differs from the tracked one, otherwise an
     * empty array. The returned array is the DisplayCommand array patched in place, so it must be
     * appended before another call changes it.
     */
    protected byte[] getBoldBytes(boolean newBold) {

        if (m_bBoldSpecified != newBold) {

            byte[] ret = DisplayCommand.SPECIFY_BOLD_CHAR;
            if (newBold) {
                ret[6] = (byte)0x01;
            }
            else {
                ret[6] = (byte)0x00;
            }

            m_bBoldSpecified = newBold;

            return ret;
        }

        return new byte[]{};
    }

    /**
     * Returns the character size command with width at index 6 and height at index 7, or an empty
     * array when both already match; for example 2x1 after the default 1x1 sends width 2, height
     * 1.
     */
    protected byte[] getCharWHBytes(int newCharHeight, int newCharWidth) {

        if (m_iWidthSpecified == newCharWidth && m_iHeightSpecified == newCharHeight) {
            return new byte[]{};
        }

        byte[] ret = DisplayCommand.SPECIFY_CHAR_SIZE;
        ret[6] = (byte)newCharWidth;
        ret[7] = (byte)newCharHeight;

        m_iHeightSpecified = newCharHeight;
        m_iWidthSpecified = newCharWidth;
        return ret;
    }

    /**
     * Switches the character set when the code page changes, releasing double-byte mode first when
     * the old page is 6, 7 or 8 and that mode is on. Returns an empty array when the page is
     * unchanged.
     */
    protected byte[] getCodePageBytes(int newCodePage) {

        ByteArrayForDisplay bafd = new ByteArrayForDisplay();

        if (m_iCodePageSpecified != newCodePage) {
            // getKanjiBytes is called while m_iCodePageSpecified still holds the old page, because
            // it picks the release command from that value; updating the page first would send the
            // wrong release, or none.
            if ((m_iCodePageSpecified == 6 || m_iCodePageSpecified == 7 || m_iCodePageSpecified == 8) &&
                    m_bKanjiSpecified) {
                bafd.append(getKanjiBytes(false));
                m_bKanjiSpecified = false;
            }
            m_iCodePageSpecified = newCodePage;
            //文字セットを変更
            bafd.append(DisplayCommand.getCharcterSet(newCodePage));
        }

        return bafd.getBytes();
    }

    /**
     * Only font 6 sends byte 1; every other font number sends 0. Switching between two other
     * fonts, for example 8 to 5, still sends a command with byte 0 because the raw number is
     * tracked.
     */
    protected byte[] getFontBytes(int newFont) {

        if (m_iFontSpecified != newFont) {
            m_iFontSpecified = newFont;

            byte[] ret = DisplayCommand.SPECIFY_FONT;
            if (newFont == 6) {
                ret[6] = (byte)0x01;
            }
            else {
                ret[6] = (byte)0x00;
            }
            return ret;
        }
        return new byte[]{};
    }

    /**
     * Returns the select or release sequence for double-byte mode according to the current code
     * page, always releasing the other mode first.
     */
    protected byte[] getKanjiBytes(boolean newKanji){
        ByteArrayForDisplay bafd = new ByteArrayForDisplay();

        if (newKanji != m_bKanjiSpecified) {
            m_bKanjiSpecified = newKanji;

            // Page 6 clears the CHINESE mode before setting the KANJI mode; pages 7 and 8 do the
            // reverse.
            if (m_iCodePageSpecified == 6) {
                bafd.append(DisplayCommand.CHINESE_RELEASE_MODE);
                if (newKanji) {
                    bafd.append(DisplayCommand.KANJI_SELECT_MODE);
                }
                else {
                    bafd.append(DisplayCommand.KANJI_RELEASE_MODE);
                }
            }
            else if (m_iCodePageSpecified == 7 || m_iCodePageSpecified == 8) {
                bafd.append(DisplayCommand.KANJI_RELEASE_MODE);
                if (newKanji) {
                    bafd.append(DisplayCommand.CHINESE_SELECT_MODE);
                }
                else {
                    bafd.append(DisplayCommand.CHINESE_RELEASE_MODE);
                }
            }
        }

        return bafd.getBytes();
    }

    /**
     * Returns the line-spacing command with the spacing at index 6, or an empty array when
     * unchanged.
     */
    protected byte[] getLSBytes(int newLS){
        if (m_iLSSpecified != newLS) {
            byte[] ret = DisplayCommand.SPECIFY_LINE_SPACING;
            ret[6] = (byte)newLS;
            m_iLSSpecified = newLS;
            return ret;
        }
        return new byte[]{};
    }

    /**
     * Draws the one dot row newly exposed at the top when moving down, counting window rows from
     * the bottom: step 0 takes the last window row.
     */
    protected byte[] getMarqueeDown(int aMarqueeFormat){

        Vector  vectorData = new Vector(0);
        ByteArrayForDisplay bafdMarqueeCommand = new ByteArrayForDisplay();

        //文字出力
        for (int lineCount=0; lineCount<m_iRows; lineCount++ ) {
            for (int columnCount=0; columnCount<m_iColumns; columnCount++ ) {
                CharacterElement ceTmp = new CharacterElement( m_ceMarqueeOutputData[lineCount][columnCount] );
                // Picks cells that start on window row m_iRows - (m_iIndex + 1); with m_iRows 64
                // and m_iIndex 0 that is row 63.
                if (ceTmp.ma_byteData[0] != - 0 && ceTmp.m_iStartRow == m_iRows - (m_iIndex + 1)) {
                    if(aMarqueeFormat == DISP_MF_WALK){
                        ceTmp.m_iStartRow = 0;
                    }
                    else {
                        // Place format puts the row at viewport row m_iViewportRows - (m_iIndex +
                        // 1); with a 32-row viewport and m_iIndex 0 that is row 31, so content
                        // fills from the bottom up.
                        ceTmp.m_iStartRow = m_iViewportRows + (-(m_iIndex + 1));
                    }
                    vectorData.addElement(ceTmp);
                }
            }
        }
        bafdMarqueeCommand.append(getOutputCommand(vectorData));

        //グラフィック出力
        int size = m_vGraphicElements.size();
        int drawRow;
        int drawColumn;
        for (int count=0; count<size; count++) {
            BitmapElement be = (BitmapElement)m_vGraphicElements.elementAt(count);

            //縦は、1ドットずつになるので、bitmapの左上座標を
            //m_iIndex：m_iRows-index で指定
            drawRow    = be.getDrawRowPosition(m_iRows - (m_iIndex + 1), 1);
            drawColumn = be.getDrawColumnPosition(0, m_iViewportColumns);

            if(drawRow != -1 && drawColumn != -1){
                if(aMarqueeFormat == DISP_MF_WALK)
                    bafdMarqueeCommand.append(getMoveCommand(0, drawColumn));
                else
                    bafdMarqueeCommand.append(getMoveCommand(m_iViewportRows + (-(m_iIndex + 1)), drawColumn));
                // Emits a slice one row high and the full viewport width, taken from the same
                // window row as the characters above.
                bafdMarqueeCommand.append(be.getBitmapBytes(0, m_iRows - (m_iIndex + 1), m_iViewportColumns, 1));
            }
        }

        return bafdMarqueeCommand.getBytes();
    }

    /**
     * Draws the one dot column that finishes at column m_iIndex + 1 when moving left.
     */
    protected byte[] getMarqueeLeft(int aMarqueeFormat){

        Vector  vectorData = new Vector(0);
        ByteArrayForDisplay bafdMarqueeCommand = new ByteArrayForDisplay();

        //文字出力
        for (int lineCount = 0; lineCount < m_iRows; lineCount++ ) {
            for (int columnCount = 0; columnCount < m_iColumns; columnCount++ ) {
                CharacterElement ceTmp = new CharacterElement( m_ceMarqueeOutputData[lineCount][columnCount] );
                // Picks cells whose right edge equals m_iIndex + 1; with m_iIndex 11, a 12-wide
                // cell at column 0 qualifies.
                if (ceTmp.ma_byteData[0] != - 0 && ceTmp.m_iStartColumn + ceTmp.getCharWidth() == m_iIndex + 1) {
                    if(aMarqueeFormat == DISP_MF_WALK){
                        // Walk puts the cell at the right edge of the viewport, where the scroll
                        // has just opened space; place keeps its own column.
                        ceTmp.m_iStartColumn = m_iViewportColumns - ceTmp.getCharWidth();
                    }
                    else {
                      ceTmp.m_iStartColumn = (m_iIndex + 1) - ceTmp.getCharWidth();
                    }
                        vectorData.addElement(ceTmp);
                }
            }
        }
        bafdMarqueeCommand.append(getOutputCommand(vectorData));

        //グラフィック出力
        int size = m_vGraphicElements.size();
        int drawRow;
        int drawColumn;
        for (int count=0; count<size; count++) {
            BitmapElement be = (BitmapElement)m_vGraphicElements.elementAt(count);

            //横は、1ドットずつになるので、bitmapの左上座標を
            //m_iIndex で指定
            drawRow    = be.getDrawRowPosition(0, m_iViewportRows);
            drawColumn = be.getDrawColumnPosition(m_iIndex, 1);

            if(drawRow != -1 && drawColumn != -1){
                if(aMarqueeFormat == DISP_MF_WALK)
                    bafdMarqueeCommand.append(getMoveCommand(drawRow, m_iViewportColumns - 1));
                else
                    bafdMarqueeCommand.append(getMoveCommand(drawRow, m_iIndex));

                // Slice one column wide and the full viewport height, starting at window column
                // m_iIndex.
                bafdMarqueeCommand.append(be.getBitmapBytes(m_iIndex, 0, 1, m_iViewportRows));
            }
        }

        return bafdMarqueeCommand.getBytes();
    }

    /**
     * Draws the one dot column exposed on the left when moving right, counting window columns from
     * the right end.
     */
    protected byte[] getMarqueeRight(int aMarqueeFormat){

        Vector  vectorData = new Vector(0);
        ByteArrayForDisplay bafdMarqueeCommand = new ByteArrayForDisplay();

        //文字出力
        for (int lineCount = 0; lineCount < m_iRows; lineCount++ ) {
            for (int columnCount = 0; columnCount < m_iColumns; columnCount++ ) {
                CharacterElement ceTmp = new CharacterElement( m_ceMarqueeOutputData[lineCount][columnCount] );
                // Picks cells starting at window column m_iColumns - (m_iIndex + 1); with 100
                // columns and m_iIndex 0 that is column 99.
                if (ceTmp.ma_byteData[0] != - 0 && ceTmp.m_iStartColumn == m_iColumns - (m_iIndex + 1) ) {
                    if(aMarqueeFormat == DISP_MF_WALK){
                        ceTmp.m_iStartColumn = 0;
                    }
                    else {
                        // Place puts the column at m_iViewportColumns - (m_iIndex + 1), so the
                        // content fills from the right edge leftwards.
                        ceTmp.m_iStartColumn = m_iViewportColumns + (-(m_iIndex + 1));
                    }
                    vectorData.addElement(ceTmp);
                }
            }
        }
        bafdMarqueeCommand.append(getOutputCommand(vectorData));

        //グラフィック出力
        int size = m_vGraphicElements.size();
        int drawRow;
        int drawColumn;
        for (int count=0; count<size; count++) {
            BitmapElement be = (BitmapElement)m_vGraphicElements.elementAt(count);

            //横は、1ドットずつになるので、bitmapの左上座標を
            //m_iIndex で指定
            drawRow    = be.getDrawRowPosition(0, m_iViewportRows);
            drawColumn = be.getDrawColumnPosition(m_iColumns - (m_iIndex + 1), 1);
            if(drawRow != -1 && drawColumn != -1){
                if(aMarqueeFormat == DISP_MF_WALK)
                    bafdMarqueeCommand.append(getMoveCommand(drawRow, 0));
                else
                    bafdMarqueeCommand.append(getMoveCommand(drawRow, m_iViewportColumns - (m_iIndex + 1)));

                bafdMarqueeCommand.append(be.getBitmapBytes(m_iColumns - (m_iIndex + 1), 0, 1, m_iViewportRows));
            }
        }

        return bafdMarqueeCommand.getBytes();
    }

    /**
     * Draws the dot row that finishes at row m_iIndex + 1 when moving up.
     */
    protected byte[] getMarqueeUp(int aMarqueeFormat){

        Vector  vectorData = new Vector(0);
        ByteArrayForDisplay bafdMarqueeCommand = new ByteArrayForDisplay();
        //文字出力
        for (int lineCount = 0; lineCount < m_iRows; lineCount++ ) {
            for (int columnCount = 0; columnCount < m_iColumns; columnCount++ ) {
                CharacterElement ceTmp = new CharacterElement( m_ceMarqueeOutputData[lineCount][columnCount] );
                // Picks cells whose bottom edge (start row plus line spacing) equals m_iIndex + 1;
                // with spacing 16 and m_iIndex 15, cells starting at row 0 are picked.
                if (ceTmp.ma_byteData[0] != - 0 && ceTmp.m_iStartRow + ceTmp.m_iLineSpacing == m_iIndex + 1) {
                    if(aMarqueeFormat == DISP_MF_WALK){
                        // Walk draws the cell at the viewport bottom, e.g. row 16 in a 32-row
                        // viewport with spacing 16; place keeps row 0.
                        ceTmp.m_iStartRow = m_iViewportRows - ceTmp.m_iLineSpacing;
                    }
                    else {
                        ceTmp.m_iStartRow = (m_iIndex + 1) - ceTmp.m_iLineSpacing;
                    }
                    vectorData.addElement(ceTmp);
                }
            }
        }
        bafdMarqueeCommand.append(getOutputCommand(vectorData));

        //グラフィック出力
        int size = m_vGraphicElements.size();
        int drawRow;
        int drawColumn;
        for (int count=0; count<size; count++) {
            BitmapElement be = (BitmapElement)m_vGraphicElements.elementAt(count);

            //縦は、1ドットずつになるので、bitmapの左上座標を
            //m_iIndex で指定
            drawRow    = be.getDrawRowPosition(m_iIndex, 1);
            drawColumn = be.getDrawColumnPosition(0, m_iViewportColumns);

            if(drawRow != -1 && drawColumn != -1){
                if(aMarqueeFormat == DISP_MF_WALK){
                    // Walk writes the new bitmap row on the last viewport row, which the scroll up
                    // has just freed.
                    bafdMarqueeCommand.append(getMoveCommand(m_iViewportRows - 1, drawColumn));
                }
                else{
                    bafdMarqueeCommand.append(getMoveCommand(m_iIndex, drawColumn));
                }
                bafdMarqueeCommand.append(be.getBitmapBytes(0, m_iIndex, m_iViewportColumns, 1));
            }
        }

        return bafdMarqueeCommand.getBytes();
    }

    /**
     * 指定座標へ移動するコマンドを作成します<br>
     *
     * @param row 移動先の縦座標
     * @param column 移動先の横座標
     * @return 指定座標へ移動するコマンド
     */
    protected byte[] getMoveCommand(int row, int column){
        // Builds an absolute cursor move in graphic units: the vertical command, then the
        // horizontal one, each taken from DisplayCommand joined with an empty array and carrying
        // its coordinate at index 7.
        byte[] ret = new byte[]{};
        int columnTmp = 0;
        int rowTmp    = 0;

        byte[] moveHorizantal = ByteData.jointByte(DisplayCommand.GRAPHIC_MOVE_HORIZANTAL, ret);
        byte[] moveVertical   = ByteData.jointByte(DisplayCommand.GRAPHIC_MOVE_VERTICAL, ret);

        rowTmp    = row;
        columnTmp = column;

        // Either branch stores the coordinate's low eight bits: 40 gives (byte)(40 - 256) = 40,
        // and 200 gives (byte)200 = -56.
        if(columnTmp > 127)
            moveHorizantal[7] = (byte)columnTmp;
        else
            moveHorizantal[7] = (byte)(columnTmp - 256);

        if(rowTmp > 127)
            moveVertical[7] = (byte)rowTmp;
        else
            moveVertical[7] = (byte)(rowTmp - 256);

        // Vertical move comes first, then horizontal, in the returned array.
        ret = ByteData.jointByte(moveVertical, ByteData.jointByte(moveHorizantal, ret));
        return ret;
    }

    /**
     * マーキーを次に出力すべきところに移動させる<br>
     *     端に到達していない場合は、次の位置の項目を出力し、
     *     端に到達しているならばgetNextMarqueeOutputWalkを呼ぶ
     *
     * @return 次のデータ出力を行うためのバイト配列
     */
    protected byte[] getNextMarqueeOutputPlace(){

        // Place-format step: draws the next edge at its final position until m_iIndex reaches the
        // viewport extent, then delegates to the walk step so later content scrolls in.
        byte ret[] = new byte[]{};

        //動きを判断して、端まで移動したならば、移動する（出力項目は固定）
        switch(m_iMarqueeType){
            case DISP_MT_UP:
            case DISP_MT_DOWN:
                // Rows bound the vertical directions and columns the horizontal ones; for example,
                // with a 32-row viewport moving up, step 32 is the first to scroll.
                if(m_iIndex >= m_iViewportRows){
                   return getNextMarqueeOutputWalk();
                }
                break;
            case DISP_MT_LEFT:
            case DISP_MT_RIGHT:
                if(m_iIndex >= m_iViewportColumns){
                   return getNextMarqueeOutputWalk();
                }
                break;
        }
        // An unknown m_iMarqueeType leaves ret empty, so nothing is drawn.
        switch(m_iMarqueeType){
            case DISP_MT_UP:
                ret = getMarqueeUp(DISP_MF_PLACE);
                break;
            case DISP_MT_DOWN:
                ret = getMarqueeDown(DISP_MF_PLACE);
                break;
            case DISP_MT_LEFT:
                ret = getMarqueeLeft(DISP_MF_PLACE);
                break;
            case DISP_MT_RIGHT:
                ret = getMarqueeRight(DISP_MF_PLACE);
                break;
        }
        return ret;
    }

    /**
     * マーキーを次に出力すべきところに移動させる<br>
     *     表示データを移動し、戻し中でなければ次の項目を出力する。
     *
     * @return 次のデータ出力を行うためのバイト配列
     */
    protected byte[] getNextMarqueeOutputWalk(){

        // Walk step: always sends a one-unit shift of the shown area in the marquee direction,
        // then draws the exposed edge unless returning.
        ByteArrayForDisplay bafdMarqueeCommand = new ByteArrayForDisplay();

        switch(m_iMarqueeType){
            case DISP_MT_UP:
                bafdMarqueeCommand.append(moveDispDataUp(1));
                // In return mode only the shift is sent, so the display is scrolled back without
                // drawing new content.
                if(!m_bReturn){
                    bafdMarqueeCommand.append(getMarqueeUp(DISP_MF_WALK));
                }
                break;
            case DISP_MT_DOWN:
                bafdMarqueeCommand.append(moveDispDataDown(1));
                if(!m_bReturn){
                    bafdMarqueeCommand.append(getMarqueeDown(DISP_MF_WALK));
                }
                break;
            case DISP_MT_LEFT:
                bafdMarqueeCommand.append(moveDispDataLeft(1));
                if(!m_bReturn){
                    bafdMarqueeCommand.append(getMarqueeLeft(DISP_MF_WALK));
                }
                break;
            case DISP_MT_RIGHT:
                bafdMarqueeCommand.append(moveDispDataRight(1));
                if(!m_bReturn){
                    bafdMarqueeCommand.append(getMarqueeRight(DISP_MF_WALK));
                }
                break;
        }
        return bafdMarqueeCommand.getBytes();
    }

    /**
     * Rebuilds the whole current frame for a downward marquee from the bottom showItem window
     * rows.
     */
    protected byte[] getNowMarqueeDown(int aMarqueeFormat){

        Vector vectorData = new Vector(0);
        ByteArrayForDisplay bafdNowMarqueeCommand = new ByteArrayForDisplay();

        // showItem is how many rows are shown, one more than the last drawn index; in return mode
        // the index moves backwards, so it is one less.
        int showItem;
        if(m_bReturn)
            showItem = m_iNowIndex - 1;
        else
            showItem = m_iNowIndex + 1;

        // At most one viewport of rows can be drawn, so the bitmap slice height is capped at
        // m_iViewportRows.
        int virtualShowItem;
        if(showItem < m_iViewportRows)
            virtualShowItem = showItem;
        else
            virtualShowItem = m_iViewportRows;

        //文字出力
        for (int lineCount=0; lineCount<m_iRows; lineCount++ ) {
            for (int columnCount=0; columnCount<m_iColumns; columnCount++ ) {
                CharacterElement ceTmp = new CharacterElement( m_ceMarqueeOutputData[lineCount][columnCount] );
                // Picks cells that start inside the window rows m_iRows - showItem to m_iRows and
                // end within one viewport below that start.
                if ( ceTmp.ma_byteData[0] != - 0 && ceTmp.m_iStartRow >= (m_iRows - showItem) && ceTmp.m_iStartRow + ceTmp.m_iLineSpacing <= ( (m_iRows - showItem) + m_iViewportRows)) {
                    if(aMarqueeFormat == DISP_MF_WALK)
                        ceTmp.m_iStartRow -= (m_iRows - showItem);
                    else{
                        // Example with m_iRows 64, a 32-row viewport and showItem 10: a cell at
                        // window row 54 goes to row 0 in walk and to row 32 - 10 = 22 in place.
                        ceTmp.m_iStartRow = m_iViewportRows - (m_iRows - ceTmp.m_iStartRow);
                    }
                    vectorData.addElement(ceTmp);
                }
            }
        }

        //マーキー離脱後の座標計算。デバイス・ウィンドウの最上端からマーキー表示される。
        bafdNowMarqueeCommand.append(getOutputCommand(vectorData));

        //絵文字出力
        int size = m_vGraphicElements.size();
        int drawRow, drawColumn;
        for (int count=0; count<size; count++) {
            BitmapElement be = (BitmapElement)m_vGraphicElements.elementAt(count);

            drawRow    = be.getDrawRowPosition(m_iRows - showItem, (m_iRows - showItem) + virtualShowItem);
            drawColumn = be.getDrawColumnPosition(0, m_iViewportColumns);

            if(drawRow != -1 && drawColumn != -1){
                // In place format the bitmap is pushed down by the rows not yet filled, matching
                // the character placement; once showItem reaches the viewport height no shift
                // applies.
                if(aMarqueeFormat == DISP_MF_PLACE && m_iViewportRows - showItem > 0){
                    drawRow += (m_iViewportRows - showItem);
                }
                bafdNowMarqueeCommand.append(getMoveCommand(drawRow, drawColumn));
                bafdNowMarqueeCommand.append(be.getBitmapBytes(0, m_iRows - showItem, m_iViewportColumns, virtualShowItem));

            }
        }

        return bafdNowMarqueeCommand.getBytes();
    }

    /**
     * Rebuilds the whole current frame for a leftward marquee from the showItem columns revealed
     * so far.
     */
    protected byte[] getNowMarqueeLeft(int aMarqueeFormat){

        Vector  vectorData = new Vector(0);
        ByteArrayForDisplay bafdNowMarqueeCommand = new ByteArrayForDisplay();

        int showItem;
        if(m_bReturn)
            showItem = m_iNowIndex - 1;
        else
            showItem = m_iNowIndex + 1;

        //文字出力
        for (int lineCount = 0; lineCount < m_iRows; lineCount++ ) {
            for (int columnCount = 0; columnCount < m_iColumns; columnCount++ ) {
                CharacterElement ceTmp = new CharacterElement( m_ceMarqueeOutputData[lineCount][columnCount] );
                // Picks cells inside the last viewport-width span ending at showItem.
                if (ceTmp.ma_byteData[0] != - 0 && showItem - m_iViewportColumns <= ceTmp.m_iStartColumn && ceTmp.m_iStartColumn + ceTmp.getCharWidth() <= showItem ) {
                    // Walk shifts cells by m_iViewportColumns - showItem: with a 32-column
                    // viewport and showItem 10 cells move right by 22; with showItem 40 they move
                    // left by 8 so columns 8 to 40 land at 0 to 32.
                    if(aMarqueeFormat == DISP_MF_WALK)
                        ceTmp.m_iStartColumn += (m_iViewportColumns - showItem);
                    vectorData.addElement(ceTmp);
                }
            }
        }

        bafdNowMarqueeCommand.append(getOutputCommand(vectorData));

        //絵文字出力
        int size = m_vGraphicElements.size();
        int drawRow, drawColumn;
        // Start of the revealed span, clamped at 0 while fewer columns than the viewport width
        // have been shown.
        int startColumn = showItem - m_iViewportColumns;
        if(startColumn < 0)
            startColumn = 0;

        for (int count=0; count<size; count++) {
            BitmapElement be = (BitmapElement)m_vGraphicElements.elementAt(count);

            drawRow    = be.getDrawRowPosition(0, m_iViewportRows);
            drawColumn = be.getDrawColumnPosition(startColumn, showItem - startColumn);

            if(drawRow != -1 && drawColumn != -1){
                // Only a positive shift is applied to the bitmap, since once the viewport is full
                // the clamped span already starts at viewport column 0.
                if(aMarqueeFormat == DISP_MF_WALK && m_iViewportColumns - showItem > 0){
                    drawColumn += (m_iViewportColumns - showItem);
                }
                bafdNowMarqueeCommand.append(getMoveCommand(drawRow, drawColumn));

                bafdNowMarqueeCommand.append(be.getBitmapBytes(startColumn, 0, showItem - startColumn, m_iViewportRows));

            }
        }

        return bafdNowMarqueeCommand.getBytes();

    }

    /**
     * 現在のマーキー出力を行うための部分バイト配列を作成する<br>
     *
     * @return このメソッドの時点でのマーキー出力を行うバイト配列
     */
    public byte[] getNowMarqueeOutput(){

        // Redraw of the current frame rather than a step; it does not change m_iIndex or
        // m_iNowIndex, but it does reset the attribute trackers through defaultSettingBytes.
        ByteArrayForDisplay bafdNowMarqueeCommand = new ByteArrayForDisplay();

        //先にデフォルトに戻すコマンドを追加
        bafdNowMarqueeCommand.append(this.defaultSettingBytes());

        byte[] bNowMarqueeCommandFull = new byte[0];
        int marqueeFormatBack = m_iMarqueeFormat;

        //表示位置型で端まで出力されている場合は、歩行型として描画メソッドに渡す
        if(m_iMarqueeFormat == DISP_MF_PLACE){
            switch(m_iMarqueeType){
                //端まで出力されている場合。
                case DISP_MT_UP:
                case DISP_MT_DOWN:
                    if(m_iNowIndex >= m_iViewportRows)
                        marqueeFormatBack = DISP_MF_WALK;
                    break;
                case DISP_MT_LEFT:
                case DISP_MT_RIGHT:
                    if(m_iNowIndex >= m_iViewportColumns)
                        marqueeFormatBack = DISP_MF_WALK;
                    break;
            }
        }

        // While returning the content retreats, so the opposite direction's rebuild method is
        // used, for example up uses getNowMarqueeDown.
        if(m_bReturn){
            switch(m_iMarqueeType){
                case DISP_MT_UP:
                    bNowMarqueeCommandFull = getNowMarqueeDown(marqueeFormatBack);
                    break;
                case DISP_MT_DOWN:
                    bNowMarqueeCommandFull = getNowMarqueeUp(marqueeFormatBack);
                    break;
                case DISP_MT_LEFT:
                    bNowMarqueeCommandFull = getNowMarqueeRight(marqueeFormatBack);
                    break;
                case DISP_MT_RIGHT:
                    bNowMarqueeCommandFull = getNowMarqueeLeft(marqueeFormatBack);
                    break;
            }
        }
        else{
            switch(m_iMarqueeType){
                case DISP_MT_UP:
                    bNowMarqueeCommandFull = getNowMarqueeUp(marqueeFormatBack);
                    break;
                case DISP_MT_DOWN:
                    bNowMarqueeCommandFull = getNowMarqueeDown(marqueeFormatBack);
                    break;
                case DISP_MT_LEFT:
                    bNowMarqueeCommandFull = getNowMarqueeLeft(marqueeFormatBack);
                    break;
                case DISP_MT_RIGHT:
                    bNowMarqueeCommandFull = getNowMarqueeRight(marqueeFormatBack);
                    break;
            }
        }

        bafdNowMarqueeCommand.append(bNowMarqueeCommandFull);
        return bafdNowMarqueeCommand.getBytes();
    }

    /**
     * Rebuilds the whole current frame for a rightward marquee from the rightmost showItem window
     * columns.
     */
    protected byte[] getNowMarqueeRight(int aMarqueeFormat){

        Vector vectorData = new Vector(0);
        ByteArrayForDisplay bafdNowMarqueeCommand = new ByteArrayForDisplay();

        int showItem;
        if(m_bReturn)
            showItem = m_iNowIndex - 1;
        else
            showItem = m_iNowIndex + 1;

        int virtualShowItem;
        if(showItem < m_iViewportColumns)
            virtualShowItem = showItem;
        else
            virtualShowItem = m_iViewportColumns;

        //文字出力
        for (int lineCount=0; lineCount<m_iRows; lineCount++ ) {
            for (int columnCount=0; columnCount<m_iColumns; columnCount++ ) {
                CharacterElement ceTmp = new CharacterElement( m_ceMarqueeOutputData[lineCount][columnCount] );
                // Picks cells starting within the rightmost showItem columns and ending within one
                // viewport width of that start.
                if ( ceTmp.ma_byteData[0] != - 0 && ceTmp.m_iStartColumn >= (m_iColumns - showItem) && ceTmp.m_iStartColumn + ceTmp.getCharWidth() <= ( (m_iColumns - showItem) + m_iViewportColumns)) {
                    if(aMarqueeFormat == DISP_MF_WALK)
                        ceTmp.m_iStartColumn -= (m_iColumns - showItem);
                    else{
                        // Example with 100 columns, a 32-column viewport and showItem 10: a cell
                        // at column 90 goes to column 0 in walk and to column 32 - 10 = 22 in
                        // place.
                        ceTmp.m_iStartColumn = m_iViewportColumns - (m_iColumns - ceTmp.m_iStartColumn);
                    }
                    vectorData.addElement(ceTmp);
                }
            }
        }

        bafdNowMarqueeCommand.append(getOutputCommand(vectorData));

        //絵文字出力
        int size = m_vGraphicElements.size();
        int drawRow, drawColumn;
        for (int count=0; count<size; count++) {
            BitmapElement be = (BitmapElement)m_vGraphicElements.elementAt(count);

            drawRow    = be.getDrawRowPosition(0, m_iViewportRows);
            //virtualShowItem列分だけ表示させる
            drawColumn = be.getDrawColumnPosition(m_iColumns - showItem, (m_iColumns - showItem) + virtualShowItem);
            if(drawRow != -1 && drawColumn != -1){
                // In place format the bitmap is pushed right by the columns not yet filled,
                // matching the character placement.
                if(aMarqueeFormat == DISP_MF_PLACE && m_iViewportColumns - showItem > 0){
                    drawColumn += (m_iViewportColumns - showItem);
                }
                bafdNowMarqueeCommand.append(getMoveCommand(drawRow, drawColumn));
                bafdNowMarqueeCommand.append(be.getBitmapBytes(m_iColumns - showItem, 0, virtualShowItem, m_iViewportRows));

            }
        }

        return bafdNowMarqueeCommand.getBytes();
    }

    /**
     * Rebuilds the whole current frame for an upward marquee from the showItem rows revealed so
     * far.
     */
    protected byte[] getNowMarqueeUp(int aMarqueeFormat){

        Vector vectorData = new Vector(0);
        ByteArrayForDisplay bafdMarqueeCommand = new ByteArrayForDisplay();

        int showItem;
        if(m_bReturn)
            showItem = m_iNowIndex - 1;
        else
            showItem = m_iNowIndex + 1;

        //文字出力
        for (int lineCount = 0; lineCount < m_iRows; lineCount++ ) {
            for (int columnCount = 0; columnCount < m_iColumns; columnCount++ ) {
                CharacterElement ceTmp = new CharacterElement( m_ceMarqueeOutputData[lineCount][columnCount] );
                // Picks cells lying within the last viewport-height span ending at row showItem.
                if (ceTmp.ma_byteData[0] != - 0 && showItem - m_iViewportRows <= ceTmp.m_iStartRow && ceTmp.m_iStartRow + ceTmp.m_iLineSpacing <= showItem ) {
                    // Walk shifts by m_iViewportRows - showItem: with 32 rows and showItem 10
                    // cells move down 22, keeping revealed content at the bottom; with showItem 40
                    // they move up 8.
                    if(aMarqueeFormat == DISP_MF_WALK)
                        ceTmp.m_iStartRow += (m_iViewportRows - showItem);
                    vectorData.addElement(ceTmp);
                }
            }
        }

        bafdMarqueeCommand.append(getOutputCommand(vectorData));

        //絵文字出力
        int size = m_vGraphicElements.size();
        int drawRow, drawColumn;
        // Clamped at 0 until more rows than the viewport height have been shown.
        int startRow = showItem - m_iViewportRows;
        if(startRow < 0)
            startRow = 0;

        for (int count=0; count<size; count++) {
            BitmapElement be = (BitmapElement)m_vGraphicElements.elementAt(count);

            drawRow    = be.getDrawRowPosition(startRow, showItem - startRow);
            drawColumn = be.getDrawColumnPosition(0, m_iViewportColumns);

            if(drawRow != -1 && drawColumn != -1){
                // Only a positive shift applies to the bitmap; with a full viewport the clamped
                // start already begins at viewport row 0.
                if(aMarqueeFormat == DISP_MF_WALK && m_iViewportRows - showItem > 0){
                    drawRow += (m_iViewportRows - showItem);
                }
                bafdMarqueeCommand.append(getMoveCommand(drawRow, drawColumn));

                bafdMarqueeCommand.append(be.getBitmapBytes(0, startRow, m_iViewportColumns, showItem - startRow));
            }

        }

        return bafdMarqueeCommand.getBytes();

    }

    /**
     * 各行の文字を出力するためのコマンドを作成します<br>
     *
     * @param inVector 出力する文字のデータ列
     *
     * @return そのデータ列を出力するためのバイト配列
     */
    protected byte[] getOutputCommand(Vector inVector){
        // Serializes character cells in order, sending each attribute command only when the cell
        // differs from the tracked state and a cursor move only when a cell does not start where
        // the previous one ended.
        int size = inVector.size();
        ByteArrayForDisplay bafdMarqueeCommand = new ByteArrayForDisplay();

        // -1 never matches a real position, so the first cell always gets a move command.
        int nextRow = -1;
        int nextColumn = -1;
        for (int count=0; count<size; count++) {

            CharacterElement ce = (CharacterElement)inVector.elementAt(count);

            // The code page is set before kanji mode because getKanjiBytes picks its commands from
            // the current page.
            bafdMarqueeCommand.append(getCodePageBytes(ce.m_iNewCodePage));
            bafdMarqueeCommand.append(getKanjiBytes(ce.m_bKanji));
            bafdMarqueeCommand.append(getBoldBytes(ce.m_bBold));
            bafdMarqueeCommand.append(getReverseBytes(ce.m_bReverseColor));
            bafdMarqueeCommand.append(getCharWHBytes(ce.m_iCharHeight, ce.m_iCharWidth));
            bafdMarqueeCommand.append(getFontBytes(ce.m_iFont));
            bafdMarqueeCommand.append(getLSBytes(ce.m_iLineSpacing));

            // For example, a 12-wide cell at (0, 0) followed by one at (0, 12) needs no move
            // between them.
            if(nextRow != ce.m_iStartRow || nextColumn != ce.m_iStartColumn){
                bafdMarqueeCommand.append(getMoveCommand(ce.m_iStartRow, ce.m_iStartColumn));
            }

            bafdMarqueeCommand.append(ce.ma_byteData);

            // The next expected position is the same row, at this cell's start column plus its
            // width.
            nextRow = ce.m_iStartRow;
            //次の文字の開始位置(column) = 今の文字の横幅分足した位置
            nextColumn = ce.m_iStartColumn + ce.getCharWidth();
        }

        return bafdMarqueeCommand.getBytes();

    }

    /**
     * Returns the reverse-display command when the state changes, otherwise an empty array; like
     * the bold command, it patches and returns the DisplayCommand array itself.
     */
    protected byte[] getReverseBytes(boolean newReverse) {

        if (m_bReverseSpecified != newReverse) {

            byte[] ret = DisplayCommand.SPECIFY_REVERSE_DISPLAY;
            if (newReverse) {
                ret[6] = (byte)0x01;
            }
            else {
                ret[6] = (byte)0x00;
            }

            m_bReverseSpecified = newReverse;

            return ret;
        }

        return new byte[]{};
    }
    /**
     * ビューポート内のデータで構成されるByte配列の取得<br>
     *
     *
     * @return ビューポートのデータの出力を行うためのバイト配列
     */
    public synchronized byte[] getViewportData(){

        // One marquee step: default attributes, then the next frame delta, then the index update,
        // all under m_objLock so setters cannot change the type, format or index mid-step.
        ByteArrayForDisplay bafdGetVPCommand = new ByteArrayForDisplay();

        synchronized (m_objLock) {

            //先にデフォルトに戻すコマンドを追加
            bafdGetVPCommand.append(this.defaultSettingBytes());

            // Index 0 is both the first call and the start of each new lap, so the screen is
            // cleared and return mode is dropped every lap.
            if (m_iIndex == 0) {
                //先頭(一番最初)から出力されるので、その準備をする（バッファクリア）
                //一番最初(見た目画面クリア)
                m_bReturn = false;
                bafdGetVPCommand.append(12);
            }

            // Formats other than walk and place add nothing but still advance the index.
            switch (m_iMarqueeFormat) {
                //歩行型
                case DISP_MF_WALK:
                    bafdGetVPCommand.append(getNextMarqueeOutputWalk());
                    break;
                //表示位置型
                case DISP_MF_PLACE:
                    bafdGetVPCommand.append(getNextMarqueeOutputPlace());
                    break;
                default:
                    break;
            }

            // Recorded before the index moves, so getNowMarqueeOutput rebuilds the frame just
            // sent.
            m_iNowIndex = m_iIndex;

            // Forward: with m_iMaxIndex 64, the step that drew index 63 moves the index to 64,
            // sets finish and wraps to 0; any other forward step clears finish.
            if (!(m_bReturn)) {
                m_iIndex ++;
                if ( m_iIndex >= m_iMaxIndex ) {
                    //１周したのでfinishをtrueにする。
                    m_bFinish = true;
                    m_iIndex = 0;
                }
                else {
                    m_bFinish = false;
                }
            }
            else {
                // Returning: the index counts down, and going below 0 ends return mode at index 0
                // with finish set.
                m_iIndex --;
                if ( m_iIndex < 0 ) {
                    m_iIndex = 0;
                    m_bFinish   = true;
                    m_bReturn = false;
                }
            }
        }

        return bafdGetVPCommand.getBytes();
    }

    /**
     * 1周出力したかを返す<br>
     *
     * @return 一周出力したかの判定結果
     */
    public boolean isFinish() {
        // Reflects only the most recent getViewportData step.
        return m_bFinish;
    }

    /**
     * Shifts the shown area down by row units: the region starts at the origin, spans the full
     * viewport width and m_iViewportRows - row in height, and its destination is offset down by
     * row.
     */
    protected byte[] moveDispDataDown(int row){

        int move_data_top = 0x00;
        int move_data_bottom = 0x00;
        int move_data_left = 0x00;
        int height = row;
        int width  = m_iViewportColumns;

        int move_data_right = 0x00;
        int nx = 0x21;

        // Widths above 255 are split into low and high bytes, e.g. 280 gives 24 and 1.
        if(width>255) {
            move_data_right  = (byte)(width/256);
            move_data_left   = (byte)(width%256);
        }
        else {
            move_data_left  = (byte)(width);
        }

        ByteArrayForDisplay bafdMoveData = new ByteArrayForDisplay();

        //US ( H pL pH 21h に続けて基点・領域の大きさ・移動先を指定
        byte by[] = {0x1F, 0x28, 0x48, 0x0D, 0x00, (byte)(nx)};

        bafdMoveData.append(by);

        //基点の移動パラメータの入力
        bafdMoveData.append(move_data_top);
        bafdMoveData.append(move_data_top);
        bafdMoveData.append(move_data_top);
        bafdMoveData.append(move_data_top);

        //移動(あるいはコピー)する領域の大きさの入力
        bafdMoveData.append((byte)move_data_left);
        bafdMoveData.append((byte)move_data_right);
        // Height of the region kept: the bottom row units are dropped because they scroll off.
        bafdMoveData.append(m_iViewportRows - height);
        bafdMoveData.append(move_data_top);

        //移動先の基準位置の指定（通常の出力基準位置からの移動量）
        bafdMoveData.append(move_data_top);
        bafdMoveData.append(move_data_top);
        bafdMoveData.append(height);
        bafdMoveData.append(move_data_bottom);
        bafdMoveData.append(move_data_bottom);

        return bafdMoveData.getBytes();
    }

    /**
     * Shifts the shown area left by col units: the region starts at x = col, spans
     * m_iViewportColumns - col in width and the full height, and goes to offset 0.
     */
    protected byte[] moveDispDataLeft(int col){

        int move_data_top = 0x00;
        int move_data_bottom = 0x00;
        int move_data_left = 0x00;
        int width  = col;
        int height = m_iViewportRows;

        int move_data_right = 0x00;
        int nx = 0x21;

        // The moved width, for example 300 - 1 = 299, is split into 43 and 1 when above 255.
        if((m_iViewportColumns-width)>255) {
            move_data_right  = (byte)((m_iViewportColumns-width)/256);
            move_data_left   = (byte)((m_iViewportColumns-width)%256);
        }
        else {
            move_data_left  = (byte)(m_iViewportColumns-width);
        }

        ByteArrayForDisplay bafdMoveData = new ByteArrayForDisplay();

        //US ( H pL pH 21h に続けて基点・領域の大きさ・移動先を指定
        byte by[] = {0x1F, 0x28, 0x48, 0x0D, 0x00, (byte)nx};
        bafdMoveData.append(by);

        //基点の移動パラメータの入力
        bafdMoveData.append(width);
        bafdMoveData.append(move_data_top);
        bafdMoveData.append(move_data_top);
        bafdMoveData.append(move_data_top);

        //移動(あるいはコピー)する領域の大きさの入力
        bafdMoveData.append((byte)move_data_left);
        bafdMoveData.append((byte)move_data_right);
        bafdMoveData.append(height);
        bafdMoveData.append(move_data_top);

        //移動先の基準位置の指定（通常の出力基準位置からの移動量）
        bafdMoveData.append(move_data_top);
        bafdMoveData.append(move_data_top);
        bafdMoveData.append(move_data_top);
        bafdMoveData.append(move_data_bottom);
        bafdMoveData.append(move_data_bottom);

        return bafdMoveData.getBytes();
    }

    /**
     * Shifts the shown area right by col units: the region starts at the origin, spans
     * m_iViewportColumns - col in width and is written at x offset col.
     */
    protected byte[] moveDispDataRight(int col){

        int move_data_top = 0x00;
        int move_data_left = 0x00;
        int width  = col;
        int height = m_iViewportRows;

        int move_data_right = 0x00;
        int nx = 0x21;

        if((m_iViewportColumns-width)>255) {
            move_data_right  = (byte)((m_iViewportColumns-width)/256);
            move_data_left   = (byte)((m_iViewportColumns-width)%256);
        }
        else {
            move_data_left  = (byte)(m_iViewportColumns-width);
        }

        ByteArrayForDisplay bafdMoveData = new ByteArrayForDisplay();

        //US ( H pL pH 21h に続けて基点・領域の大きさ・移動先を指定
        byte by[] = {0x1F, 0x28, 0x48, 0x0D, 0x00, (byte)nx};
        bafdMoveData.append(by);

        //基点の移動パラメータの入力
        bafdMoveData.append(move_data_top);
        bafdMoveData.append(move_data_top);
        bafdMoveData.append(move_data_top);
        bafdMoveData.append(move_data_top);

        //移動(あるいはコピー)する領域の大きさの入力
        bafdMoveData.append((byte)move_data_left);
        bafdMoveData.append((byte)move_data_right);
        bafdMoveData.append(height);
        bafdMoveData.append(move_data_top);


        //移動先の基準位置の指定（通常の出力基準位置からの移動量）
        bafdMoveData.append(width);
        bafdMoveData.append(move_data_top);
        bafdMoveData.append(move_data_top);
        bafdMoveData.append(move_data_top);

        return bafdMoveData.getBytes();
    }

    /**
     * Shifts the shown area up by row units: the region starts at y = row, spans m_iViewportRows -
     * row in height and goes to offset 0.
     */
    protected byte[] moveDispDataUp(int row){

        int move_data_top = 0x00;
        int move_data_bottom = 0x00;
        int move_data_left = 0x00;
        int height = row;
        int width  = m_iViewportColumns;

        int move_data_right = 0x00;
        int nx = 0x21;

        if(width>255) {
            move_data_right  = (byte)(width/256);
            move_data_left   = (byte)(width%256);
        }
        else {
            move_data_left  = (byte)(width);
        }

        ByteArrayForDisplay bafdMoveData = new ByteArrayForDisplay();

        //US ( H pL pH 21h に続けて基点・領域の大きさ・移動先を指定
        byte by[] = {0x1F, 0x28, 0x48, 0x0D, 0x00, (byte)nx};
        bafdMoveData.append(by);

        //基点の移動パラメータの入力
        bafdMoveData.append(move_data_top);
        bafdMoveData.append(move_data_top);
        bafdMoveData.append(height);
        bafdMoveData.append(move_data_top);

        //移動(あるいはコピー)する領域の大きさの入力
        bafdMoveData.append((byte)move_data_left);
        bafdMoveData.append((byte)move_data_right);
        bafdMoveData.append(m_iViewportRows - height);
        bafdMoveData.append(move_data_top);

        //移動先の基準位置の指定（通常の出力基準位置からの移動量）
        bafdMoveData.append(move_data_top);
        bafdMoveData.append(move_data_top);
        bafdMoveData.append(move_data_top);
        bafdMoveData.append(move_data_bottom);
        bafdMoveData.append(move_data_bottom);

        return bafdMoveData.getBytes();
    }

    /**
     * マーキーに出力する文字列のフォーマットを設定します。<br>
     * 動き方には歩行型と表示位置型の２種類があります。<br>
     * 端まで出力されていない状態でフォーマットが変わった場合は、<br>
     * 最初から出力し直します。<br>
     * <br>
     * @param format 変更するフォーマット
     */
    public void setMarqueeFormat(int format) throws JposException{

        // Held so a format change cannot interleave with getViewportData.
        synchronized (m_objLock) {

            // If the format changes before the edge is reached, the marquee restarts from index 0.
            // Past the edge both formats scroll the same way, so the index is kept.
            switch(m_iMarqueeType){
                //位置が端でないとき。
                case DISP_MT_UP:
                case DISP_MT_DOWN:
                    if(m_iMarqueeFormat != format){
                        if(m_iIndex < m_iViewportRows){
                            m_bReturn = false;
                            m_iIndex    = 0;
                        }
                    }
                    break;
                //位置が端でないとき。
                case DISP_MT_LEFT:
                case DISP_MT_RIGHT:
                    if(m_iMarqueeFormat != format){
                        if(m_iIndex < m_iViewportColumns){
                            m_bReturn = false;
                            m_iIndex    = 0;
                        }
                    }
                    break;
            }

            // Stored even when unchanged or when no direction is set, in which case nothing is
            // reset.
            this.m_iMarqueeFormat = format;
        }
    }

    /**
     * マーキーの文字データを設定します<br>
     *
     * @param inCharElement 文字データ
     * @param inGraphicElement グラフィックデータ
     */
    public void setMarqueeOutput(CharacterElement[][] inCharElement, Vector inGraphicElement){
        // Stores the given array and vector themselves; later changes by the caller are seen by
        // the next step.
        this.m_ceMarqueeOutputData = inCharElement;
        this.m_vGraphicElements    = inGraphicElement;
    }

    /**
     * マーキーの動きの方向を定義した定数値を設定します<br>
     *
     * @param type 方向を表す定数値
     */
    public void setMarqueeType(int type) throws JposException {

        // Returns without taking the lock when the direction is unchanged, so nothing is reset.
        if(this.m_iMarqueeType == type)
            return;

        synchronized (m_objLock) {

            // Each case sets m_iMaxIndex for its axis. Reversing on the same axis before the edge
            // toggles return mode in walk and restarts in place; past the edge the index is
            // mirrored, e.g. 64 rows, 32-row viewport, index 40 gives 64 - (40 - 32) = 56.
            switch(type){
                case DISP_MT_UP:
                    this.m_iMaxIndex = m_iRows;
                    //矛盾の解消
                    if(this.m_iMarqueeType == DISP_MT_DOWN){
                        //端まで来ていないならば（最後まで行っていないのに、上下反転・・・）
                        if(m_iIndex < m_iViewportRows){
                            //walk型の場合矛盾なので、戻り状態にして、戻されるとき写す上方向を無視する
                            if(m_iMarqueeFormat == DISP_MF_WALK){
                                // Toggling lets the content scroll back the way it came instead of
                                // jumping; a second reversal toggles it off again.
                                this.m_bReturn = !this.m_bReturn;
                            }
                            else{
                                // In place format a reversal before the edge simply restarts from
                                // index 0.
                                this.m_iIndex      = 0;
                            }
                        }
                        else
                            this.m_iIndex = m_iRows - (m_iIndex - m_iViewportRows);
                    }
                    break;
                case DISP_MT_DOWN:
                    this.m_iMaxIndex = m_iRows;
                    //矛盾の解消
                    if(this.m_iMarqueeType == DISP_MT_UP){
                        //端まで来ていないならば（最後まで行っていないのに、上下反転・・・）
                        if(m_iIndex < m_iViewportRows){
                            //walk型の場合矛盾なので、戻り状態にして、戻されるとき写す下方向を無視する
                            if(m_iMarqueeFormat == DISP_MF_WALK){
                                this.m_bReturn = !this.m_bReturn;
                            }
                            else{
                                this.m_iIndex      = 0;
                            }
                        }
                        else
                            this.m_iIndex = m_iRows - (m_iIndex - m_iViewportRows);
                    }
                    break;
                case DISP_MT_LEFT:
                    // Switching to a different axis only changes m_iMaxIndex and keeps m_iIndex as
                    // it is.
                    this.m_iMaxIndex = m_iColumns;
                    //矛盾の解消
                    if(this.m_iMarqueeType == DISP_MT_RIGHT){
                        //端まで来ていないならば（最後まで行っていないのに、左右反転・・・）
                        if(m_iIndex < m_iViewportColumns){
                            //walk型の場合矛盾なので、戻り状態にして、戻されるとき写す左方向を無視する
                            if(m_iMarqueeFormat == DISP_MF_WALK){
                                this.m_bReturn = !this.m_bReturn;
                            }
                            else{
                                this.m_iIndex      = 0;
                            }
                        }
                        else
                            this.m_iIndex = m_iColumns - (m_iIndex - m_iViewportColumns);
                    }
                    break;
                case DISP_MT_RIGHT:
                    this.m_iMaxIndex = m_iColumns;
                    //矛盾の解消
                    if(this.m_iMarqueeType == DISP_MT_LEFT){
                        //端まで来ていないならば（最後まで行っていないのに、左右反転・・・）
                        if(m_iIndex < m_iViewportColumns){
                            //walk型の場合矛盾なので、戻り状態にして、戻されるとき写す右方向を無視する
                            if(m_iMarqueeFormat == DISP_MF_WALK){
                                this.m_bReturn = !this.m_bReturn;
                            }
                            else{
                                this.m_iIndex      = 0;
                            }
                        }
                        else
                            this.m_iIndex = m_iColumns - (m_iIndex - m_iViewportColumns);
                    }
                    break;
            }
            // Updated inside the lock after the checks above, which compare against the previous
            // direction.
            this.m_iMarqueeType = type;
        }
    }

    /**
     * ビューポートのサイズを設定します。<br>
     *
     * @param rows ビューポートの縦サイズ
     * @param columns ビューポートの横サイズ
     */
    public void setViewportSize(int rows, int columns){
        // Sets the extents that the edge checks and the scroll commands use; m_iHeight mirrors the
        // row count.
        m_iViewportRows = rows;
        m_iViewportColumns = columns;
        m_iHeight = m_iViewportRows;
    }

    /**
     * ウィンドウのサイズを設定　<br>
     *
     * @param rows ウィンドウの縦サイズ
     * @param columns ウィンドウの横サイズ
     */
    public void setWindowData(int rows, int columns){
        // m_iMaxIndex is refreshed only when a direction is already set; otherwise setMarqueeType
        // sets it from these sizes later.
        m_iRows = rows;
        m_iColumns = columns;

        // An unset direction leaves m_iMaxIndex unchanged.
        switch(m_iMarqueeType){
        case DISP_MT_UP:
        case DISP_MT_DOWN:
            m_iMaxIndex = m_iRows;
            break;
        case DISP_MT_LEFT:
        case DISP_MT_RIGHT:
            m_iMaxIndex = m_iColumns;
            break;
        }

    }
}
