/*
 * Models one text window of a line display as a grid of CellData cells and turns writes, scrolls,
 * marquee and teletype settings into device byte commands built from DisplayCommand sequences.
 * setData writes text through updateWindowData, which picks one of three paths: the viewport
 * covers the whole window, the viewport is narrower, or the viewport is shorter. Each path places
 * characters with a matching handleNormal or handleKanji variant, which updates cells, cursor and
 * scroll state and returns the bytes to send. With an inter-character wait, the bytes are cut into
 * TeletypeInfo chunks held in m_TeletypeInfo and queued in m_vTeletypeInfo; getViewportData hands
 * them out one call at a time, and getWaitingTime gives the pause between calls. Marquee output
 * comes from a MarqueeInfo, which setMarqueeType builds for types 3 and 4; otherwise
 * getViewportData returns the command cached by the last write, scroll or refreshWindow.
 */
package jp.co.calvanor.jpos152.disp.util;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import jp.co.calvanor.jpos152.disp.DMDisplayService;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jpos152.util.ByteArray2;
import jp.co.calvanor.jpos152.util.ByteArrayForDisplay;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;

/**
 * Each cell carries an isKanji code: 0 for a single-byte character, 1 for the first byte of a
 * double-byte pair and 2 for its second byte, as handleKanji1 to 3 store them. Every write and
 * render path keeps pairs whole. It blanks a half whose partner was overwritten, and it shows a
 * half that the viewport edge cuts off as a space.
 */
public class LineWindow implements DisplayWindow, JposConst, LineDisplayConst, EpsonExtendedConst {

    /**
     * Set by a handle method when placing a character past the last cell of the bottom row forced
     * moveData to shift the grid up. Each write path clears it first. setData reads it to choose
     * the vertical-scroll teletype commands from getVLongScrollforTeletype.
     */
    protected boolean m_bScrollHappened;

    /**
     * Set by refreshWindow when it caches a redraw of the teletype snapshot. It makes the next
     * getViewportData return that cached command once, instead of advancing the teletype, and that
     * call clears it.
     */
    protected boolean m_bTeletypeRefrash;

    /**
     * While false, the setters for inter-character wait, marquee format and marquee type store
     * into the Tmp fields, and their getters read them back from there. The live fields used for
     * rendering are left unchanged.
     */
    protected boolean m_bDeviceEnabled;

    /**
     * Size of the logical window grid. The viewport clamps compute m_iRows - m_iViewportRows and
     * m_iColumns - m_iViewportColumns, so the viewport is expected to be no larger than the grid.
     */
    private int m_iRows;

    private int m_iColumns;

    /**
     * Size of the visible part of the grid. The choice between the three updateWindowData paths
     * and every marquee precondition compare these with m_iRows and m_iColumns.
     */
    private int m_iViewportRows;

    private int m_iViewportColumns;

    private boolean m_bCapVMarquee;

    private boolean m_bCapHMarquee;

    /**
     * Live marquee type used by rendering. Values 1 to 4 route getViewportData and getWaitingTime
     * to marquee handling, 5 makes setData write straight into the grid, and 0 means no marquee.
     */
    private int m_iMarqueeType;

    private int m_iMarqueeTypeTmp;

    private int m_iInterCharacterWait;

    private int m_iInterCharacterWaitTmp;

    private int m_iMarqueeFormat;

    private int m_iMarqueeFormatTmp;

    private int m_iMarqueeRepeatWait;

    private int m_iMarqueeUnitWait;

    /**
     * Cursor in grid coordinates. The column may equal m_iColumns, meaning the last cell was just
     * filled; the next character then wraps first.
     */
    private int m_iCursorRow;

    private int m_iCursorColumn;

    /**
     * Cursor saved by saveData and at the start of each updateWindowData path. undoData restores
     * it.
     */
    private int m_iCursorRowOld;

    private int m_iCursorColumnOld;

    /**
     * When false, the write paths still track the end position in m_iTeletypeRow/Column but leave
     * m_iCursorRow/Column where they were.
     */
    private boolean m_bCursorUpdate;

    private boolean m_bMarqueeOn;

    /**
     * Serves two purposes. setMarqueeType sets it, and getViewportData overwrites it with
     * MarqueeInfo.isFinish. getWaitingTime then picks the repeat wait when it is true and the unit
     * wait when it is false.
     */
    private boolean m_bMarqueeRepeat;

    /**
     * Raised by clear(). This class never lowers it; setClearText is the only way to reset it.
     */
    private boolean m_bClearText;

    private boolean m_bRefreshWindow;

    /**
     * Set by handleNormal2/handleKanji2 when some part of the last character produced visible
     * output. updateWindowData2 clears it before each character and reads it when a scroll forces
     * a redraw.
     */
    private boolean m_bInViewport;

    /**
     * Tells updateWindowData2 whether the last double-byte character was shown whole. When a
     * scroll redraw follows a pair that was cut at the edge, it prints a space instead of the
     * pair.
     */
    private boolean m_bIsLastCharKanji;

    /**
     * Set together with every notify issued through notifyEx/notifyAllEx. Only setNotify lowers
     * it, so the flag records that a signal was sent even if no thread was waiting at that moment.
     */
    private boolean m_bNotify;

    /**
     * Top-left grid cell shown in the viewport. The render methods clamp it into 0..(grid size -
     * viewport size) before use.
     */
    private int m_iViewportRow;

    private int m_iViewportColumn;

    /**
     * Cached device command returned by getViewportData when neither a marquee nor a teletype is
     * active. updateWindowData, scroll and refreshWindow rebuild it.
     */
    private byte[] m_bViewportCommand;

    /**
     * Character set the caller has already selected. getViewportData prefixes a teletype chunk
     * with a character-set command only when the chunk's code page differs from it.
     */
    private int m_iCharacterSet;

    /**
     * When false, getBoldBytes and getReverseBytes return empty arrays, so no style bytes reach
     * the device.
     */
    private boolean m_bStyleChange;

    /**
     * Current bold and reverse state from the bold, reverse and normal escape sequences parsed by
     * parseData. Newly written cells take this style.
     */
    private boolean m_bBoldMode;

    private boolean m_bReverseMode;

    /**
     * Set after a render when the style that rendering left on the device differs from
     * m_bBoldMode/m_bReverseMode. The write loops then re-send the style bytes before the next
     * character even if their local bBoldNow already matches.
     */
    private boolean m_bChangeBold;

    private boolean m_bChangeReverse;

    /**
     * With type 1, getWaitingTime enforces a minimum marquee wait that grows with the viewport
     * area.
     */
    protected int m_iDeviceType;

    /**
     * Device position of the viewport, 0-based. MOVE commands add 1 to it.
     */
    private int m_iViewportRowPos;

    private int m_iViewportColumnPos;

    /**
     * Device position of the window, used for cursor and write-start MOVE commands. The
     * constructor gives it the same values as the viewport position.
     */
    private int m_iRowPosition;

    private int m_iColumnPosition;

    /**
     * 0 means no double-byte output: getStrBytes turns two-byte encodings into question marks. 1
     * pairs with code page 6 and KANJI_SELECT_MODE; 2 and 3 pair with code pages 7 and 8 and
     * CHINESE_SELECT_MODE.
     */
    private int m_iSupportKanji;

    /**
     * Attribute of the teletype output last started or skipped to; -1 until one is set.
     * getAttribute falls back to it when no teletype is running.
     */
    private int m_iCurrTeletypeAttribute;

    /**
     * End position of the most recent updateWindowData call, stored even when m_bCursorUpdate is
     * false. setData continues each teletype piece from here.
     */
    private int m_iTeletypeRow;

    private int m_iTeletypeColumn;

    /**
     * Teletype output currently being played, and the queue of later setData calls waiting behind
     * it. They are consumed first-in first-out by getViewportData and setTeletypeData.
     */
    private TeletypeInfo m_TeletypeInfo;

    private Vector m_vTeletypeInfo;

    /**
     * Source of marquee output for types 1 to 4. getCurrentCommand and getDisplayData drop it
     * whenever the marquee type is 0.
     */
    private MarqueeInfo m_MarqueeInfo;

    /**
     * Service used to broadcast teletype attributes to every window. It must be set through
     * setDMDispObject before teletype output starts.
     */
    private DMDisplayService m_objService;

    /**
     * Grid of rows by columns that mirrors what the window holds. The viewport shows the slice
     * starting at (m_iViewportRow, m_iViewportColumn).
     */
    CellData LogicalWindowData[][];

    /**
     * Milliseconds per visible cell in the minimum marquee wait for device type 1.
     * setStressMarquee switches it between 2.5 and 15; it is volatile, so a change made by one
     * thread is seen by another.
     */
    protected volatile float m_fMarqueeWaitBase;

    /**
     * Both the viewport position and the window position start at row_pos and col_pos, while rows
     * and cols size the grid. The constructor ends with clear(), which blanks every cell and also
     * signals one waiting thread through notifyEx.
     */
    public LineWindow(int row_pos, int col_pos, int viewport_rows, int viewport_cols, int rows, int cols, boolean cap_VMarquee, boolean cap_HMarquee, boolean char_style) {
        m_bMarqueeRepeat = false;
        m_bClearText = false;
        m_bRefreshWindow = false;
        m_bInViewport = false;
        m_bIsLastCharKanji = false;
        m_bNotify = false;
        m_bScrollHappened = false;
        m_bTeletypeRefrash = false;
        m_bDeviceEnabled = false;
        m_iDeviceType = 0;
        m_iSupportKanji = 0;
        m_iCurrTeletypeAttribute = -1;
        m_iTeletypeRow = 0;
        m_iTeletypeColumn = 0;
        m_TeletypeInfo = null;
        m_vTeletypeInfo = new Vector(0);
        m_MarqueeInfo = null;
        m_objService = null;
        m_fMarqueeWaitBase = (float)2.5D;
        m_iViewportRowPos = row_pos;
        m_iViewportColumnPos = col_pos;
        m_iRowPosition = row_pos;
        m_iColumnPosition = col_pos;
        m_iViewportRows = viewport_rows;
        m_iViewportColumns = viewport_cols;
        m_iRows = rows;
        m_iColumns = cols;
        m_bCapVMarquee = cap_VMarquee;
        m_bCapHMarquee = cap_HMarquee;
        m_bStyleChange = char_style;
        m_bCursorUpdate = true;
        m_iCursorRow = 0;
        m_iCursorColumn = 0;
        // m_bMarqueeRepeat was set false above, so the marquee starts off.
        m_bMarqueeOn = m_bMarqueeRepeat;
        m_iMarqueeFormat = 0;
        m_iMarqueeType = 0;
        m_iInterCharacterWait = 0;
        m_iMarqueeRepeatWait = 0;
        m_iMarqueeUnitWait = 0;
        // Each cell gets its own CellData object, because setCellData and the scroll code update
        // cells in place rather than replacing them.
        LogicalWindowData = new CellData[m_iRows][m_iColumns];
        for (int i = 0; i < m_iRows; i++) {
            for (int j = 0; j < m_iColumns; j++)
                LogicalWindowData[i][j] = new CellData();

        }

        m_iViewportRow = 0;
        m_iViewportColumn = 0;
        clear();
    }

    /**
     * True while any teletype output remains, either the current item or one still queued.
     */
    public boolean checkTeletypeData() {
        if (m_TeletypeInfo == null && m_vTeletypeInfo.size() == 0)
            return false;
        return true;
    }

    /**
     * Blanks the grid and resets the cursor through clearLogicalWindow, moves the viewport back to
     * the top-left cell, and discards all teletype output, the queued items included. It then sets
     * the clear-text flag and wakes one waiting thread.
     */
    public void clear() {
        clearLogicalWindow();
        m_iViewportRow = 0;
        m_iViewportColumn = 0;
        m_vTeletypeInfo.removeAllElements();
        m_TeletypeInfo = null;
        // MarqueeInfo is told its data changed before it is dropped. A later setMarqueeType with
        // type 3 or 4 builds a new one from the cleared grid.
        if (m_MarqueeInfo != null) {
            m_MarqueeInfo.dataChanged();
            m_MarqueeInfo = null;
        }
        m_bClearText = true;
        // notifyEx is synchronized itself. Taking the same monitor here again is reentrant, and
        // the call wakes one thread waiting on this window.
        synchronized (this) {
            notifyEx();
        }
    }

    /**
     * Fills every cell with a space in code page 0, single-byte, no bold and no reverse, then puts
     * the cursor at (0, 0). Unlike clear(), it leaves the viewport origin, the teletype state and
     * the marquee state alone.
     */
    protected void clearLogicalWindow() {
        for (int i = 0; i < m_iRows; i++) {
            for (int j = 0; j < m_iColumns; j++)
                setCellData(i, j, (byte)32, 0, 0, false, false);

        }

        m_iCursorRow = 0;
        m_iCursorColumn = 0;
    }

    /**
     * Returns an element-by-element copy of the given array; a null argument throws
     * NullPointerException at the length read.
     */
    private byte[] createNewByteArray(byte oldbBytes[]) {
        byte newbBytes[] = new byte[oldbBytes.length];
        System.arraycopy(oldbBytes, 0, newbBytes, 0, newbBytes.length);
        return newbBytes;
    }

    private int[] createNewIntArray(int oldiInt[]) {
        int newiInt[] = new int[oldiInt.length];
        System.arraycopy(oldiInt, 0, newiInt, 0, newiInt.length);
        return newiInt;
    }

    /**
     * Attribute of the teletype output now playing; when none is playing, the last attribute
     * recorded by setAttribute, getViewportData, setTeletypeData or setMarqueeType.
     */
    public int getAttribute() {
        int iRet = -1;
        if (m_TeletypeInfo != null)
            iRet = m_TeletypeInfo.getAttribute();
        else
            iRet = m_iCurrTeletypeAttribute;
        return iRet;
    }

    /**
     * With style change disabled, returns an empty array so callers can append the result without
     * a check. Otherwise it writes 1 or 0 into byte 6 of DisplayCommand.SPECIFY_BOLD_CHAR and
     * returns that same array, so each call overwrites the value left by the previous one.
     */
    protected byte[] getBoldBytes(boolean bBold) {
        if (!m_bStyleChange)
            return new byte[0];
        byte[] bBoldBytes = DisplayCommand.SPECIFY_BOLD_CHAR;
        if (bBold)
            bBoldBytes[6] = 1;
        else
            bBoldBytes[6] = 0;
        return bBoldBytes;
    }

    public boolean getClearText() {
        return m_bClearText;
    }

    public int getColumns()
        throws JposException {
        return m_iColumns;
    }

    /**
     * Rebuilds the whole viewport from the grid as one command. The result starts with a MOVE to
     * the viewport's device position and OVERWRITE, then walks the viewport cells row by row and
     * ends with SCROLL_VERTICAL. scroll() stores the result as the cached viewport command.
     */
    public byte[] getCurrentCommand() {
        if (m_iMarqueeType == 0)
            m_MarqueeInfo = null;
        int tmpcp = 0;
        int oldcp = 0;
        int isKanji = 0;
        int isKanjiOld = 0;
        boolean bBoldNow = false;
        boolean bReverseNow = false;
        // The loop runs once per visible cell; for example, a 2 by 20 viewport gives 40 passes.
        // col and row advance by hand and wrap at the viewport's right edge.
        int len = m_iViewportRows * m_iViewportColumns;
        // Clamps the origin into range before any cell is read. With 40 grid columns and a
        // 20-column viewport, an origin of 25 becomes 20 and an origin of -3 becomes 0.
        if (m_iViewportColumn < 0)
            m_iViewportColumn = 0;
        if (m_iViewportRow < 0)
            m_iViewportRow = 0;
        if (m_iViewportColumn > m_iColumns - m_iViewportColumns)
            m_iViewportColumn = m_iColumns - m_iViewportColumns;
        if (m_iViewportRow > m_iRows - m_iViewportRows)
            m_iViewportRow = m_iRows - m_iViewportRows;
        ByteArrayForDisplay baTeletype = new ByteArrayForDisplay();
        int col = m_iViewportColumn;
        int row = m_iViewportRow;
        // Output always starts in single-byte mode with code page 0, so the change detection below
        // begins from a known device state; oldcp and isKanjiOld start at 0 to match.
        if (len > 0) {
            if (m_iSupportKanji != 0) {
                baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
            }
            baTeletype.append(DisplayCommand.getCharcterSet(0));
        }
        // Bold and reverse start off for the same reason. bBoldNow and bReverseNow begin false,
        // and style bytes are emitted only where a cell differs.
        baTeletype.append(getBoldBytes(false));
        baTeletype.append(getReverseBytes(false));
        for (int i1 = 0; i1 < len; i1++) {
            // Moving to the next viewport row: if the previous row ended inside a double-byte run,
            // double-byte mode is released and the code page reselected, so the new row starts
            // single-byte.
            if (col >= m_iViewportColumns + m_iViewportColumn) {
                col = m_iViewportColumn;
                if (isKanjiOld != 0 && m_iSupportKanji != 0) {
                    baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                    baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                    baTeletype.append(DisplayCommand.getCharcterSet(tmpcp));
                }
                isKanjiOld = 0;
                row++;
            }
            // half of a double-byte character at the viewport edge is shown as a space
            if (col == m_iViewportColumn && m_iViewportColumns != m_iColumns) {
                if (LogicalWindowData[row][col].isKanji() == 2) {
                    baTeletype.append((byte)32);
                    col++;
                    continue;
                }
            } else if (col == (m_iViewportColumns + m_iViewportColumn) - 1 && m_iViewportColumns != m_iColumns && LogicalWindowData[row][col].isKanji() == 1) {
                baTeletype.append((byte)32);
                col++;
                continue;
            }
            // Nothing is emitted when the code page and the double-byte state both match the
            // previous cell.
            tmpcp = LogicalWindowData[row][col].getCodePage();
            isKanji = LogicalWindowData[row][col].isKanji();
            if (tmpcp != oldcp || isKanji != isKanjiOld) {
                // Code pages 6, 7 and 8 are the ones that switch between single- and double-byte
                // modes. Any other code page change only needs a character-set command.
                if (tmpcp == 6 || oldcp == 6 || tmpcp == 7 || oldcp == 7 || tmpcp == 8 || oldcp == 8) {
                    if (isKanji == 0 && isKanjiOld > 0) {
                        if (m_iSupportKanji != 0) {
                            baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                            baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                            baTeletype.append(DisplayCommand.getCharcterSet(tmpcp));
                        }
                    } else if (isKanji > 0 && isKanjiOld == 0) {
                        // Reached only on entering a double-byte run. A pair that would start at
                        // the last visible column, or a cell holding only a second half, is shown
                        // as a space, and no mode switch is sent for it.
                        if (isKanji == 1 && col == (m_iViewportColumns + m_iViewportColumn) - 1) {
                            baTeletype.append((byte)32);
                            col++;
                            continue;
                        }
                        if (isKanji == 2) {
                            baTeletype.append((byte)32);
                            col++;
                            continue;
                        }
                        // The support level picks the select command: level 1 uses
                        // KANJI_SELECT_MODE, and levels 2 and 3 use CHINESE_SELECT_MODE. Level 0
                        // sends no select command.
                        if (m_iSupportKanji == 1) {
                            baTeletype.append(DisplayCommand.getCharcterSet(tmpcp));
                            baTeletype.append(DisplayCommand.KANJI_SELECT_MODE);
                        } else if (m_iSupportKanji == 2 || m_iSupportKanji == 3) {
                            baTeletype.append(DisplayCommand.getCharcterSet(tmpcp));
                            baTeletype.append(DisplayCommand.CHINESE_SELECT_MODE);
                        }
                    }
                    if (tmpcp != oldcp)
                        baTeletype.append(DisplayCommand.getCharcterSet(tmpcp));
                } else {
                    baTeletype.append(DisplayCommand.getCharcterSet(tmpcp));
                }
            }
            // The previous-cell state is not updated for the space substitutions above, because
            // those paths continue before this point.
            oldcp = tmpcp;
            isKanjiOld = isKanji;
            // Style bytes are sent only when the cell's style differs from the previous visible
            // cell's style.
            if (bBoldNow != LogicalWindowData[row][col].isBoldMode()) {
                bBoldNow = LogicalWindowData[row][col].isBoldMode();
                baTeletype.append(getBoldBytes(bBoldNow));
            }
            if (bReverseNow != LogicalWindowData[row][col].isReverseMode()) {
                bReverseNow = LogicalWindowData[row][col].isReverseMode();
                baTeletype.append(getReverseBytes(bReverseNow));
            }
            baTeletype.append(LogicalWindowData[row][col].getData());
            col++;
        }

        // Bold and reverse are switched off at the end, so the device is left in plain style
        // whatever the last cell used.
        baTeletype.append(getBoldBytes(false));
        baTeletype.append(getReverseBytes(false));
        // The MOVE target is 1-based: a viewport at device column 0 and row 1 gives bytes 1 and 2.
        // The column goes into byte 2 and the row into byte 3.
        byte escape1[] = DisplayCommand.MOVE;
        escape1[2] = (byte)(getViewportColumnPosition() + 1);
        escape1[3] = (byte)(getViewportRowPosition() + 1);
        byte bRet[] = ByteData.jointByte(escape1, DisplayCommand.OVERWRITE);
        bRet = ByteData.jointByte(bRet, baTeletype.getBytes());
        bRet = ByteData.jointByte(bRet, DisplayCommand.SCROLL_VERTICAL);
        // Records whether the device's final style differs from the current write style, so the
        // next write re-sends it.
        m_bChangeBold = m_bBoldMode != bBoldNow;
        m_bChangeReverse = m_bReverseMode != bReverseNow;
        return bRet;
    }

    public int getCursorColumn()
        throws JposException {
        return m_iCursorColumn;
    }

    public int getCursorRow()
        throws JposException {
        return m_iCursorRow;
    }

    public boolean getCursorUpdate()
        throws JposException {
        return m_bCursorUpdate;
    }

    /**
     * Clamps the viewport origin exactly as getCurrentCommand does, then renders the grid.
     */
    public byte[] getDisplayData() {
        if (m_iViewportColumn < 0)
            m_iViewportColumn = 0;
        if (m_iViewportRow < 0)
            m_iViewportRow = 0;
        if (m_iViewportColumn > m_iColumns - m_iViewportColumns)
            m_iViewportColumn = m_iColumns - m_iViewportColumns;
        if (m_iViewportRow > m_iRows - m_iViewportRows)
            m_iViewportRow = m_iRows - m_iViewportRows;
        return getDisplayData(LogicalWindowData);
    }

    /**
     * Renders the visible slice of the given grid (the live grid, or a teletype snapshot from
     * refreshWindow) with the same edge and mode rules as getCurrentCommand. It ends with a MOVE
     * that puts the device cursor back at the window cursor instead of a SCROLL_VERTICAL.
     */
    public byte[] getDisplayData(CellData celldata[][]) {
        if (m_iMarqueeType == 0)
            m_MarqueeInfo = null;
        int tmpcp = 0;
        int oldcp = 0;
        int isKanji = 0;
        int isKanjiOld = 0;
        boolean bBoldNow = false;
        boolean bReverseNow = false;
        int len = m_iViewportRows * m_iViewportColumns;
        ByteArrayForDisplay baTeletype = new ByteArrayForDisplay();
        if (len > 0) {
            if (m_iSupportKanji != 0) {
                baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
            }
            baTeletype.append(DisplayCommand.getCharcterSet(0));
        }
        baTeletype.append(getBoldBytes(false));
        baTeletype.append(getReverseBytes(false));
        for (int row = 0; row < m_iViewportRows; row++) {
            for (int col = 0; col < m_iViewportColumns; col++) {
                // At the left edge, a second-half byte is shown as a space. With a 1-column
                // viewport that is narrower than the grid, a first-half byte is also shown as a
                // space, because its partner can never be visible.
                if (col == 0 && m_iViewportColumns != m_iColumns) {
                    if (celldata[row + m_iViewportRow][col + m_iViewportColumn].isKanji() == 2) {
                        baTeletype.append((byte)32);
                        continue;
                    }
                    if (celldata[row + m_iViewportRow][col + m_iViewportColumn].isKanji() == 1 && m_iViewportColumns == 1) {
                        baTeletype.append((byte)32);
                        continue;
                    }
                } else if (col == m_iViewportColumns - 1 && m_iViewportColumns != m_iColumns && celldata[row + m_iViewportRow][col + m_iViewportColumn].isKanji() == 1) {
                    baTeletype.append((byte)32);
                    continue;
                }
                tmpcp = celldata[row + m_iViewportRow][col + m_iViewportColumn].getCodePage();
                isKanji = celldata[row + m_iViewportRow][col + m_iViewportColumn].isKanji();
                if (tmpcp != oldcp || isKanji != isKanjiOld) {
                    if (tmpcp == 6 || oldcp == 6 || tmpcp == 7 || oldcp == 7 || tmpcp == 8 || oldcp == 8) {
                        // Double-byte mode is released here only when the previous cell's isKanji
                        // value is above 1. A character-set change with an unchanged double-byte
                        // state falls to the last branch.
                        if (isKanji == 0 && isKanjiOld > 1) {
                            if (m_iSupportKanji != 0) {
                                baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                                baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                baTeletype.append(DisplayCommand.getCharcterSet(tmpcp));
                            }
                        } else if (isKanji > 0 && isKanjiOld == 0) {
                            if (m_iSupportKanji == 1) {
                                baTeletype.append(DisplayCommand.getCharcterSet(tmpcp));
                                baTeletype.append(DisplayCommand.KANJI_SELECT_MODE);
                            } else if (m_iSupportKanji == 2 || m_iSupportKanji == 3) {
                                baTeletype.append(DisplayCommand.getCharcterSet(tmpcp));
                                baTeletype.append(DisplayCommand.CHINESE_SELECT_MODE);
                            }
                        } else if (m_iSupportKanji == 0 || tmpcp != oldcp) {
                            baTeletype.append(DisplayCommand.getCharcterSet(tmpcp));
                        }
                    } else {
                        baTeletype.append(DisplayCommand.getCharcterSet(tmpcp));
                    }
                }
                oldcp = tmpcp;
                isKanjiOld = isKanji;
                if (bBoldNow != celldata[row + m_iViewportRow][col + m_iViewportColumn].isBoldMode()) {
                    bBoldNow = celldata[row + m_iViewportRow][col + m_iViewportColumn].isBoldMode();
                    baTeletype.append(getBoldBytes(bBoldNow));
                }
                if (bReverseNow != celldata[row + m_iViewportRow][col + m_iViewportColumn].isReverseMode()) {
                    bReverseNow = celldata[row + m_iViewportRow][col + m_iViewportColumn].isReverseMode();
                    baTeletype.append(getReverseBytes(bReverseNow));
                }
                baTeletype.append(celldata[row + m_iViewportRow][col + m_iViewportColumn].getData());
            }

        }
        baTeletype.append(getBoldBytes(false));
        baTeletype.append(getReverseBytes(false));
        byte escape1[] = DisplayCommand.MOVE;
        escape1[2] = (byte)(getViewportColumnPosition() + 1);
        escape1[3] = (byte)(getViewportRowPosition() + 1);
        byte bRet[] = ByteData.jointByte(escape1, DisplayCommand.OVERWRITE);
        bRet = ByteData.jointByte(bRet, baTeletype.getBytes());
        // Cursor placement: a cursor beyond the viewport wraps to the window's first column or
        // row. With column position 0, a 20-column viewport and cursor column 20, iColumn becomes
        // 0, and byte 2 of the MOVE becomes 1.
        int iColumn = m_iCursorColumn + m_iColumnPosition;
        int iRow = m_iCursorRow + m_iRowPosition;
        if (iColumn >= m_iColumnPosition + m_iViewportColumns)
            iColumn = m_iColumnPosition;
        if (iRow >= m_iRowPosition + m_iViewportRows)
            iRow = m_iRowPosition;
        byte[] buff = new byte[0];
        byte[] escape = ByteData.jointByte(DisplayCommand.MOVE, buff);
        escape[2] = (byte)(iColumn + 1);
        escape[3] = (byte)(iRow + 1);
        bRet = ByteData.jointByte(bRet, escape);
        // Same as in getCurrentCommand: flags a style mismatch for the next write.
        m_bChangeBold = m_bBoldMode != bBoldNow;
        m_bChangeReverse = m_bReverseMode != bReverseNow;
        return bRet;
    }

    /**
     * While disabled, returns the value held in the Tmp field, not the live one used by teletype
     * output.
     */
    public int getInterCharacterWait()
        throws JposException {
        if (!m_bDeviceEnabled)
            return m_iInterCharacterWaitTmp;
        else
            return m_iInterCharacterWait;
    }

    /**
     * Builds one command per grid column for the bottom viewport row, each self-contained. Each
     * has the character set, the double-byte mode, the cell's style, a MOVE to that column on the
     * bottom line and the cell's bytes. Teletype output then redraws that line one character per
     * step.
     */
    protected Vector getLastViewTeletypeData() {
        Vector winCmds = new Vector(0);
        int tmpcp = 0;
        int isKanji = 0;
        byte bData[] = new byte[0];
        // Logical row shown on the last viewport line; with origin row 2 and a 2-row viewport, it
        // is row 3.
        int lastRow = m_iViewportRow + m_iViewportRows - 1;
        ByteArrayForDisplay baTeletype = new ByteArrayForDisplay();
        for (int col = 0; col < m_iColumns; col++) {
            tmpcp = LogicalWindowData[lastRow][col].getCodePage();
            isKanji = LogicalWindowData[lastRow][col].isKanji();
            switch (tmpcp) {
                case 6:
                case 7:
                case 8:
                    switch (isKanji) {
                        case 0:
                            if (m_iSupportKanji != 0) {
                                baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                                baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                baTeletype.append(DisplayCommand.getCharcterSet(tmpcp));
                            }
                            bData = new byte[1];
                            bData[0] = LogicalWindowData[lastRow][col].getData();
                            break;

                        // A first-half byte is emitted together with its second half only when the
                        // next cell really holds a second half; otherwise it becomes a single
                        // space. A lone second half becomes a space under case 2.
                        case 1:
                            if (col + 1 >= m_iColumns) {
                                bData = new byte[1];
                                bData[0] = 32;
                            } else if (LogicalWindowData[lastRow][col + 1].isKanji() != 2) {
                                bData = new byte[1];
                                bData[0] = 32;
                            } else {
                                bData = new byte[2];
                                bData[0] = LogicalWindowData[lastRow][col].getData();
                                bData[1] = LogicalWindowData[lastRow][col + 1].getData();
                            }
                            if (m_iSupportKanji == 1) {
                                baTeletype.append(DisplayCommand.getCharcterSet(tmpcp));
                                baTeletype.append(DisplayCommand.KANJI_SELECT_MODE);
                            } else if (m_iSupportKanji == 2 || m_iSupportKanji == 3) {
                                baTeletype.append(DisplayCommand.getCharcterSet(tmpcp));
                                baTeletype.append(DisplayCommand.CHINESE_SELECT_MODE);
                            }
                            break;

                        case 2:
                            bData = new byte[1];
                            bData[0] = 32;
                            break;
                    }
                    break;

                default:
                    bData = new byte[1];
                    bData[0] = LogicalWindowData[lastRow][col].getData();
                    break;
            }
            // The character-set command is appended for every column, so each vector element can
            // be sent on its own.
            baTeletype.append(DisplayCommand.getCharcterSet(tmpcp));
            baTeletype.append(getBoldBytes(LogicalWindowData[lastRow][col].isBoldMode()));
            baTeletype.append(getReverseBytes(LogicalWindowData[lastRow][col].isReverseMode()));
            byte scroll[] = new byte[0];
            byte f[] = ByteData.jointByte(DisplayCommand.MOVE, scroll);
            f[2] = (byte)(getViewportColumnPosition() + col + 1);
            // getViewportRowPosition() + m_iViewportRows is already the 1-based device row of the
            // bottom viewport line, so no +1 is added.
            f[3] = (byte)(getViewportRowPosition() + m_iViewportRows);
            baTeletype.append(f);
            // When the character ends in the last grid column, it is wrapped in SCROLL_HORIZONTAL
            // and OVERWRITE. Writing into the last cell then does not move the device to a new
            // line. A pair at column 18 of a 20-column grid takes this branch, as does a single
            // byte at column 19.
            if (col == m_iColumns - bData.length) {
                baTeletype.append(DisplayCommand.SCROLL_HORIZONTAL);
                baTeletype.append(bData);
                baTeletype.append(DisplayCommand.OVERWRITE);
            } else {
                baTeletype.append(bData);
            }
            // A pair uses two grid columns, so the loop skips the second half's column.
            if (bData.length == 2)
                col++;
            baTeletype.append(getBoldBytes(false));
            baTeletype.append(getReverseBytes(false));
            // Only the first element pads the rest of the line with spaces after its character.
            // This blanks the line before later elements fill in one character each.
            if (winCmds.size() == 0) {
                for (int i = 0; i < m_iColumns - bData.length; i++)
                    baTeletype.append((byte)32);

            }
            winCmds.addElement(baTeletype.getBytes());
            baTeletype = new ByteArrayForDisplay();
        }

        // After this per-column output the device style is plain, so a bold or reverse write mode
        // must be re-sent on the next write.
        m_bChangeBold = m_bBoldMode;
        m_bChangeReverse = m_bReverseMode;
        return winCmds;
    }

    /**
     * Renders one whole grid row from column 0, starting single-byte in code page 0 with styles
     * off. The code-page, double-byte and style switching follows getCurrentCommand. It leaves
     * style bytes untouched at the end, and the last cell is written in horizontal-scroll mode so
     * the device does not advance to a new line.
     */
    private byte[] getLineData(int line) {
        byte bData[] = new byte[0];
        int tmpcp = 0;
        int oldcp = 0;
        int isKanji = 0;
        int isKanjiOld = 0;
        boolean bBoldNow = false;
        boolean bReverseNow = false;
        ByteArrayForDisplay baTeletype = new ByteArrayForDisplay();
        int iCur = line;
        if (m_iSupportKanji != 0) {
            baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
            baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
        }
        baTeletype.append(DisplayCommand.getCharcterSet(0));
        baTeletype.append(getBoldBytes(false));
        baTeletype.append(getReverseBytes(false));
        for (int col = 0; col < m_iColumns; col++) {
            tmpcp = LogicalWindowData[iCur][col].getCodePage();
            isKanji = LogicalWindowData[iCur][col].isKanji();
            if (tmpcp != oldcp || isKanji != isKanjiOld) {
                if (tmpcp == 6 || oldcp == 6 || tmpcp == 7 || oldcp == 7 || tmpcp == 8 || oldcp == 8) {
                    if (isKanji == 0 && isKanjiOld > 0) {
                        if (m_iSupportKanji != 0) {
                            baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                            baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                            baTeletype.append(DisplayCommand.getCharcterSet(tmpcp));
                        }
                    } else if (isKanji > 0 && isKanjiOld == 0) {
                        if (m_iSupportKanji == 1) {
                            baTeletype.append(DisplayCommand.getCharcterSet(tmpcp));
                            baTeletype.append(DisplayCommand.KANJI_SELECT_MODE);
                        } else if (m_iSupportKanji == 2 || m_iSupportKanji == 3) {
                            baTeletype.append(DisplayCommand.getCharcterSet(tmpcp));
                            baTeletype.append(DisplayCommand.CHINESE_SELECT_MODE);
                        }
                    }
                    if (tmpcp != oldcp)
                        baTeletype.append(DisplayCommand.getCharcterSet(tmpcp));
                } else {
                    baTeletype.append(DisplayCommand.getCharcterSet(tmpcp));
                }
            }
            oldcp = tmpcp;
            isKanjiOld = isKanji;
            // A first half is sent with its partner only when the next cell holds a second half;
            // an orphaned half of either kind becomes a space, as in getLastViewTeletypeData.
            switch (isKanji) {
                case 0:
                    bData = new byte[1];
                    bData[0] = LogicalWindowData[iCur][col].getData();
                    break;

                case 1:
                    if (col + 1 >= m_iColumns) {
                        bData = new byte[1];
                        bData[0] = 32;
                        break;
                    }
                    if (LogicalWindowData[iCur][col + 1].isKanji() != 2) {
                        bData = new byte[1];
                        bData[0] = 32;
                        break;
                    }
                    bData = new byte[2];
                    bData[0] = LogicalWindowData[iCur][col].getData();
                    bData[1] = LogicalWindowData[iCur][col + 1].getData();
                    break;

                case 2:
                    bData = new byte[1];
                    bData[0] = 32;
                    break;
            }
            if (bBoldNow != LogicalWindowData[iCur][col].isBoldMode()) {
                bBoldNow = LogicalWindowData[iCur][col].isBoldMode();
                baTeletype.append(getBoldBytes(bBoldNow));
            }
            if (bReverseNow != LogicalWindowData[iCur][col].isReverseMode()) {
                bReverseNow = LogicalWindowData[iCur][col].isReverseMode();
                baTeletype.append(getReverseBytes(bReverseNow));
            }
            // A 20-column row ends its output in horizontal-scroll mode for a single byte at
            // column 19 or a pair starting at column 18.
            if (col == m_iColumns - bData.length) {
                baTeletype.append(DisplayCommand.SCROLL_HORIZONTAL);
                baTeletype.append(bData);
                baTeletype.append(DisplayCommand.OVERWRITE);
            } else {
                baTeletype.append(bData);
            }
            if (bData.length == 2)
                col++;
        }

        m_bChangeBold = m_bBoldMode != bBoldNow;
        m_bChangeReverse = m_bReverseMode != bReverseNow;
        return baTeletype.getBytes();
    }

    /**
     * While disabled, returns the Tmp value set by setMarqueeFormat.
     */
    public int getMarqueeFormat()
        throws JposException {
        if (!m_bDeviceEnabled)
            return m_iMarqueeFormatTmp;
        else
            return m_iMarqueeFormat;
    }

    public boolean getMarqueeRepeat() {
        return m_bMarqueeRepeat;
    }

    public int getMarqueeRepeatWait()
        throws JposException {
        return m_iMarqueeRepeatWait;
    }

    /**
     * While disabled, returns the Tmp value; rendering always uses the live m_iMarqueeType.
     */
    public int getMarqueeType()
        throws JposException {
        if (!m_bDeviceEnabled)
            return m_iMarqueeTypeTmp;
        else
            return m_iMarqueeType;
    }

    public int getMarqueeUnitWait()
        throws JposException {
        return m_iMarqueeUnitWait;
    }

    public boolean getNotify() {
        return m_bNotify;
    }

    /**
     * With no marquee active, a fresh full redraw of the viewport; otherwise the marquee's current
     * frame.
     */
    public byte[] getNowMarqueeOutput() {
        byte bRet[] = new byte[0];
        if (m_MarqueeInfo == null)
            bRet = getDisplayData();
        else
            bRet = m_MarqueeInfo.getNowMarqueeOutput();
        return bRet;
    }

    public boolean getRefreshWindow() {
        return m_bRefreshWindow;
    }

    /**
     * Works like getBoldBytes on DisplayCommand.SPECIFY_REVERSE_DISPLAY: byte 6 is overwritten and
     * the same array is returned, or an empty array when style change is disabled.
     */
    protected byte[] getReverseBytes(boolean bReverse) {
        if (!m_bStyleChange)
            return new byte[0];
        byte bReverseBytes[] = DisplayCommand.SPECIFY_REVERSE_DISPLAY;
        if (bReverse)
            bReverseBytes[6] = 1;
        else
            bReverseBytes[6] = 0;
        return bReverseBytes;
    }

    public int getRows()
        throws JposException {
        return m_iRows;
    }

    /**
     * Encodes the single char at index i with the charset name ByteArray2 maps the code page to.
     * An unknown charset name yields one question-mark byte.
     */
    protected byte[] getStrBytes(String str, int i, int codepage) {
        byte bTmpDBCS[] = null;
        try {
            bTmpDBCS = str.substring(i, i + 1).getBytes(ByteArray2.getCodePageString(codepage));
        } catch (UnsupportedEncodingException ex) {
            bTmpDBCS = new byte[1];
            bTmpDBCS[0] = 63;
        }
        // With double-byte support off, a two-byte encoding becomes two question marks. The result
        // stays two bytes long, so the caller still places it as a pair that takes two columns.
        if (bTmpDBCS.length == 2) {
            if (m_iSupportKanji == 0) {
                bTmpDBCS[0] = 63;
                bTmpDBCS[1] = 63;
            }
        }
        return bTmpDBCS;
    }

    /**
     * Used by setData when a teletype write in a shorter-than-window viewport forced the grid to
     * scroll. Element 0 redraws the upper viewport lines and moves the cursor, and the remaining
     * elements come from getLastViewTeletypeData. The bottom line therefore reappears one column
     * per teletype step.
     */
    protected Vector getVLongScrollforTeletype() {
        if (m_iViewportRow < 0)
            m_iViewportRow = 0;
        if (m_iViewportRow > m_iRows - m_iViewportRows)
            m_iViewportRow = m_iRows - m_iViewportRows;
        ByteArrayForDisplay baTeletype = new ByteArrayForDisplay();
        // Writes grid rows 0 to viewport rows minus 2, each followed by CR LF, leaving the last
        // viewport line to the per-column commands.
        for (int i = 0; i < m_iViewportRows - 1; i++) {
            baTeletype.append(getLineData(i));
            baTeletype.append(13);
            baTeletype.append(10);
        }

        baTeletype.append(getBoldBytes(false));
        baTeletype.append(getReverseBytes(false));
        byte escape1[] = DisplayCommand.MOVE;
        escape1[2] = (byte)(getViewportColumnPosition() + 1);
        escape1[3] = (byte)(getViewportRowPosition() + 1);
        byte ret[] = ByteData.jointByte(escape1, DisplayCommand.OVERWRITE);
        ret = ByteData.jointByte(ret, baTeletype.getBytes());
        int iColumn = m_iCursorColumn + m_iColumnPosition;
        int iRow = m_iCursorRow + m_iRowPosition;
        if (iColumn >= m_iColumnPosition + m_iViewportColumns)
            iColumn = m_iColumnPosition;
        if (iRow >= m_iRowPosition + m_iViewportRows)
            iRow = m_iRowPosition;
        byte[] buff = new byte[0];
        byte[] escape = ByteData.jointByte(DisplayCommand.MOVE, buff);
        escape[2] = (byte)(iColumn + 1);
        escape[3] = (byte)(iRow + 1);
        ret = ByteData.jointByte(ret, escape);
        // The redraw is joined in front of the first per-column command, so the caller still
        // receives exactly one element per grid column.
        Vector commands = getLastViewTeletypeData();
        ret = ByteData.jointByte(ret, (byte[])commands.elementAt(0));
        commands.setElementAt(ret, 0);
        // Ends in plain style after the per-column output, so any active bold or reverse mode is
        // marked for re-sending.
        m_bChangeBold = m_bBoldMode;
        m_bChangeReverse = m_bReverseMode;
        return commands;
    }

    public int getViewportColumnPosition() {
        return m_iViewportColumnPos;
    }

    public int getViewportColumns() {
        return m_iViewportColumns;
    }

    /**
     * Called repeatedly by the output loop to get the next bytes for the device. Marquee types 1
     * to 4 take a frame from MarqueeInfo. A running teletype returns its next chunk, or everything
     * at once when the wait is 0. Otherwise it returns the cached viewport command. A null return
     * means the teletype output just finished.
     */
    public byte[] getViewportData() {
        byte bRet[] = new byte[0];
        try {
            if (m_iMarqueeType == 1 || m_iMarqueeType == 2 || m_iMarqueeType == 3 || m_iMarqueeType == 4) {
                if (m_MarqueeInfo != null) {
                    bRet = m_MarqueeInfo.getViewportData();
                    // isFinish of MarqueeInfo becomes the repeat flag, which makes getWaitingTime
                    // use the repeat wait instead of the unit wait.
                    m_bMarqueeRepeat = m_MarqueeInfo.isFinish();
                }
            } else if (m_TeletypeInfo != null && !m_bTeletypeRefrash) {
                // Step-by-step playback: returns the next chunk of the current item. When that
                // item is used up, it takes the next queued item and broadcasts its attribute to
                // all windows through the service before trying again.
                if (m_iInterCharacterWait > 0) {
                    do {
                        byte nextBytes[] = m_TeletypeInfo.getNextDisplayBytes(false);
                        if (nextBytes != null) {
                            int cp = m_TeletypeInfo.getCodePage();
                            // The character-set command is prefixed only when the chunk's code
                            // page differs from the one the caller reported through
                            // setCharacterSet.
                            if (cp != m_iCharacterSet) {
                                byte csdata[] = DisplayCommand.getCharcterSet(cp);
                                nextBytes = ByteData.jointByte(csdata, nextBytes);
                            }
                            return nextBytes;
                        }
                        if (m_vTeletypeInfo.size() > 0) {
                            m_TeletypeInfo = (TeletypeInfo)m_vTeletypeInfo.firstElement();
                            m_vTeletypeInfo.removeElementAt(0);
                            int iattrib = m_TeletypeInfo.getAttribute();
                            m_iCurrTeletypeAttribute = iattrib;
                            m_objService.setAllWindowsAttrib(iattrib);
                            continue;
                        }
                        // Queue empty and current item used up: the teletype ends, and null tells
                        // the caller nothing more remains.
                        m_TeletypeInfo = null;
                    } while (m_TeletypeInfo != null);
                    return null;
                } else {
                    // The wait was set to 0 while output was pending. All remaining items are
                    // skipped, the last queued item's attribute is applied, and the grid, which
                    // already holds the final text, is redrawn in one command.
                    if (m_vTeletypeInfo.size() > 0) {
                        m_TeletypeInfo = (TeletypeInfo)m_vTeletypeInfo.lastElement();
                        int iattrib = m_TeletypeInfo.getAttribute();
                        m_iCurrTeletypeAttribute = iattrib;
                        m_objService.setAllWindowsAttrib(iattrib);
                    }
                    m_TeletypeInfo = null;
                    m_vTeletypeInfo.removeAllElements();
                    bRet = getDisplayData();
                }
            } else {
                // No marquee and no teletype: return the command cached by the last write, scroll
                // or refresh, and clear a pending refresh.
                bRet = m_bViewportCommand;
                m_bTeletypeRefrash = false;
            }
        } catch (Exception ex) {
            // return what has been obtained so far
        }
        return bRet;
    }

    public int getViewportRowPosition() {
        return m_iViewportRowPos;
    }

    public int getViewportRows() {
        return m_iViewportRows;
    }

    /**
     * Milliseconds the caller should wait before the next getViewportData call. For marquee types
     * 1 to 4 it is the repeat or unit wait, raised to a minimum for device type 1. For a running
     * teletype it is the inter-character wait, and otherwise 0.
     */
    public int getWaitingTime() {
        int iRet = 0;
        if (m_iMarqueeType == 1 || m_iMarqueeType == 2 || m_iMarqueeType == 3 || m_iMarqueeType == 4) {
            if (m_bMarqueeRepeat) {
                if (m_iDeviceType == 1) {
                    // Minimum for device type 1: a 20 by 2 viewport with the default base of 2.5
                    // gives 100, so a repeat wait of 50 is raised to 100. With stress mode on, the
                    // base of 15 gives 600.
                    int j = (int)(m_iViewportColumns * m_iViewportRows * m_fMarqueeWaitBase);
                    if (m_iMarqueeRepeatWait < j)
                        iRet = j;
                    else
                        iRet = m_iMarqueeRepeatWait;
                } else {
                    iRet = m_iMarqueeRepeatWait;
                }
            } else if (m_iDeviceType == 1) {
                int j = (int)(m_iViewportColumns * m_iViewportRows * m_fMarqueeWaitBase);
                if (m_iMarqueeUnitWait < j)
                    iRet = j;
                else
                    iRet = m_iMarqueeUnitWait;
            } else {
                iRet = m_iMarqueeUnitWait;
            }
        } else if (m_TeletypeInfo != null) {
            iRet = m_iInterCharacterWait;
        }
        return iRet;
    }

    /**
     * Always returns null.
     */
    public byte[] getWindowCommand(int view_id) {
        return null;
    }

    /**
     * Prefixes a write's output with a MOVE to where the write started and appends a release of
     * both double-byte modes when support is on. The device therefore starts each write in
     * single-byte mode.
     */
    private byte[] getWindowData(byte bData[], int col, int row) {
        byte newbBytes[] = bData;
        byte buf[] = ByteData.jointByte(DisplayCommand.MOVE, new byte[0]);
        // The column is 1-based, except for a start column equal to the grid width, which maps
        // onto the last column. With position 0 and 20 columns, a start column of 5 gives 6 and a
        // start column of 20 gives 20.
        if (col == m_iColumns)
            buf[2] = (byte)(m_iColumnPosition + col);
        else
            buf[2] = (byte)(m_iColumnPosition + col + 1);
        // The row is 1-based: window position plus start row plus 1.
        buf[3] = (byte)(m_iRowPosition + row + 1);
        newbBytes = ByteData.jointByte(buf, newbBytes);
        if (m_iSupportKanji != 0) {
            newbBytes = ByteData.jointByte(newbBytes, DisplayCommand.KANJI_RELEASE_MODE);
            newbBytes = ByteData.jointByte(newbBytes, DisplayCommand.CHINESE_RELEASE_MODE);
        }
        return newbBytes;
    }

    /**
     * Builds the same command as getWindowData: MOVE to the start cell, then the data, then a
     * double-byte release when support is on.
     */
    private byte[] getWindowData2(byte bData[], int col, int row) {
        byte newbBytes[] = bData;
        byte buf[] = ByteData.jointByte(DisplayCommand.MOVE, new byte[0]);
        if (col == m_iColumns)
            buf[2] = (byte)(m_iColumnPosition + col);
        else
            buf[2] = (byte)(m_iColumnPosition + col + 1);
        buf[3] = (byte)(m_iRowPosition + row + 1);
        newbBytes = ByteData.jointByte(buf, newbBytes);
        if (m_iSupportKanji != 0) {
            newbBytes = ByteData.jointByte(newbBytes, DisplayCommand.KANJI_RELEASE_MODE);
            newbBytes = ByteData.jointByte(newbBytes, DisplayCommand.CHINESE_RELEASE_MODE);
        }
        return newbBytes;
    }

    /**
     * Builds the same command as getWindowData: MOVE to the start cell, then the data, then a
     * double-byte release when support is on.
     */
    private byte[] getWindowData3(byte bData[], int col, int row) {
        byte newbBytes[] = bData;
        byte buf[] = ByteData.jointByte(DisplayCommand.MOVE, new byte[0]);
        if (col == m_iColumns)
            buf[2] = (byte)(m_iColumnPosition + col);
        else
            buf[2] = (byte)(m_iColumnPosition + col + 1);
        buf[3] = (byte)(m_iRowPosition + row + 1);
        newbBytes = ByteData.jointByte(buf, newbBytes);
        if (m_iSupportKanji != 0) {
            newbBytes = ByteData.jointByte(newbBytes, DisplayCommand.KANJI_RELEASE_MODE);
            newbBytes = ByteData.jointByte(newbBytes, DisplayCommand.CHINESE_RELEASE_MODE);
        }
        return newbBytes;
    }

    /**
     * Places one double-byte pair when the viewport covers the whole window, reading and updating
     * the cursor through rd. It returns the device bytes for the pair, including any wrap or
     * scroll bytes. A pair that cannot fit on the current line moves to the next line, and the
     * grid scrolls when it is already on the bottom row.
     */
    protected byte[] handleKanji1(ReturnData rd, int codepage, byte bDBCS[], int index) {
        ByteArrayForDisplay baTeletype = new ByteArrayForDisplay();
        int iKanjiData = 0;
        int col = rd.m_iCursorColumn;
        int row = rd.m_iCursorRow;
        if (col < m_iColumns)
            iKanjiData = LogicalWindowData[row][col].isKanji();
        // Landing on a second half breaks the pair that half belonged to, so its first half is
        // blanked.
        if (iKanjiData == 2 && col - 1 >= 0 && LogicalWindowData[row][col - 1].isKanji() == 1)
            setCellData(row, col - 1, (byte)32, 0, 0, false, false);
        // Cursor at the last column or beyond: the pair needs two cells. With 20 columns, a cursor
        // of 19 blanks cell 19, prints a space there in horizontal-scroll mode and wraps, so the
        // pair lands in columns 0 and 1 of the next row.
        if (col == m_iColumns || col == m_iColumns - 1) {
            if (col == m_iColumns - 1) {
                setCellData(row, col, (byte)32, 0, 0, false, false);
                baTeletype.append(DisplayCommand.SCROLL_HORIZONTAL);
                baTeletype.append((byte)32);
                baTeletype.append(DisplayCommand.OVERWRITE);
            }
            // On the bottom row, the wrap scrolls the grid up with moveData, the row index stays
            // the same, and the scroll flag tells the caller a redraw may be needed.
            if (row == m_iRows - 1) {
                moveData();
                baTeletype.append(DisplayCommand.SCROLL_VERTICAL);
                baTeletype.append(13);
                baTeletype.append(10);
                baTeletype.append(DisplayCommand.OVERWRITE);
                m_bScrollHappened = true;
            } else {
                row++;
                // A line break is sent for a wrap only when this is the string's first character
                // (index 0).
                if (index == 0) {
                    baTeletype.append(13);
                    baTeletype.append(10);
                }
            }
            col = 0;
        }
        // The pair takes cells col and col+1 with isKanji 1 and 2 in the current write style.
        // nextKanji keeps the old content of col+1 to detect a pair that is now split.
        setCellData(row, col, bDBCS[0], codepage, 1, m_bBoldMode, m_bReverseMode);
        int nextCol = col + 1;
        int nextKanji = LogicalWindowData[row][nextCol].isKanji();
        setCellData(row, nextCol, bDBCS[1], codepage, 2, m_bBoldMode, m_bReverseMode);
        nextCol++;
        // A pair ending in the last column of the bottom row is sent in horizontal-scroll mode, so
        // the device does not scroll on its own.
        if (nextCol == m_iColumns && row == m_iRows - 1) {
            baTeletype.append(DisplayCommand.SCROLL_HORIZONTAL);
            baTeletype.append(bDBCS);
            baTeletype.append(DisplayCommand.OVERWRITE);
            col = nextCol;
        } else {
            baTeletype.append(bDBCS);
            col = nextCol;
        }
        // If col+1 used to hold the first half of an older pair, its second half, now alone at
        // col+2, is blanked.
        if (nextKanji == 1 && col < m_iColumns && LogicalWindowData[row][col].isKanji() == 2)
            setCellData(row, col, (byte)32, 0, 0, false, false);
        m_bIsLastCharKanji = true;
        rd.m_iCursorColumn = col;
        rd.m_iCursorRow = row;
        return baTeletype.getBytes();
    }

    /**
     * Like handleKanji1, but the viewport is narrower than the window. The grid is always updated,
     * while device bytes are produced only for the columns inside the viewport. m_bInViewport and
     * m_bIsLastCharKanji tell updateWindowData2 how much of the pair was shown.
     */
    protected byte[] handleKanji2(ReturnData rd, int codepage, byte bDBCS[], int index) {
        ByteArrayForDisplay baTeletype = new ByteArrayForDisplay();
        int iKanjiData = 0;
        int col = rd.m_iCursorColumn;
        int row = rd.m_iCursorRow;
        if (col < m_iColumns)
            iKanjiData = LogicalWindowData[row][col].isKanji();
        if (iKanjiData == 2 && col - 1 >= 0 && LogicalWindowData[row][col - 1].isKanji() == 1)
            setCellData(row, col - 1, (byte)32, 0, 0, false, false);
        if (col == m_iColumns || col == m_iColumns - 1) {
            int flg = 0;
            if (col == m_iColumns - 1) {
                setCellData(row, col, (byte)32, 0, 0, false, false);
                // The wrap's blanking space is printed only when the last grid column is visible.
                // flg then forces the line break below even when index is not 0.
                if (col < m_iViewportColumns + m_iViewportColumn && col >= m_iViewportColumn) {
                    baTeletype.append(DisplayCommand.SCROLL_HORIZONTAL);
                    baTeletype.append((byte)32);
                    baTeletype.append(DisplayCommand.OVERWRITE);
                    flg = 1;
                }
            }
            if (row == m_iRows - 1) {
                moveData();
                baTeletype.append(DisplayCommand.SCROLL_VERTICAL);
                baTeletype.append(13);
                baTeletype.append(10);
                baTeletype.append(DisplayCommand.OVERWRITE);
                m_bScrollHappened = true;
            } else {
                row++;
                if (index == 0 || flg != 0) {
                    baTeletype.append(13);
                    baTeletype.append(10);
                }
            }
            col = 0;
        }
        setCellData(row, col, bDBCS[0], codepage, 1, m_bBoldMode, m_bReverseMode);
        int nextCol = col + 1;
        int nextKanji = LogicalWindowData[row][nextCol].isKanji();
        setCellData(row, nextCol, bDBCS[1], codepage, 2, m_bBoldMode, m_bReverseMode);
        // At least one half is outside the viewport. When exactly one half is inside, a space
        // stands in for it. With a viewport over columns 10 to 29, a pair at 29/30 or at 9/10
        // prints one space; a pair fully outside prints nothing.
        if (nextCol >= m_iViewportColumns + m_iViewportColumn || nextCol - 1 < m_iViewportColumn) {
            if (nextCol == m_iViewportColumns + m_iViewportColumn || nextCol == m_iViewportColumn) {
                // only one half of the character is inside the viewport
                if (row == m_iRows - 1) {
                    baTeletype.append(DisplayCommand.SCROLL_HORIZONTAL);
                    baTeletype.append((byte)32);
                    baTeletype.append(DisplayCommand.OVERWRITE);
                } else {
                    baTeletype.append((byte)32);
                }
                m_bInViewport = true;
                m_bIsLastCharKanji = false;
            } else {
                m_bIsLastCharKanji = true;
            }
        } else {
            // Both halves are visible. A pair ending at the viewport's last column on the bottom
            // row is sent in horizontal-scroll mode.
            if (nextCol + 1 == m_iViewportColumns + m_iViewportColumn && row == m_iRows - 1) {
                baTeletype.append(DisplayCommand.SCROLL_HORIZONTAL);
                baTeletype.append(bDBCS);
                baTeletype.append(DisplayCommand.OVERWRITE);
            } else {
                baTeletype.append(bDBCS);
            }
            m_bInViewport = true;
            m_bIsLastCharKanji = true;
        }
        nextCol++;
        col = nextCol;
        if (nextKanji == 1 && col < m_iColumns && LogicalWindowData[row][col].isKanji() == 2)
            setCellData(row, col, (byte)32, 0, 0, false, false);
        rd.m_iCursorColumn = col;
        rd.m_iCursorRow = row;
        return baTeletype.getBytes();
    }

    /**
     * Like handleKanji1, but the viewport is shorter than the window. The grid is always updated,
     * while device bytes are produced only while the row lies within the visible rows.
     */
    protected byte[] handleKanji3(ReturnData rd, int codepage, byte bDBCS[], int index) {
        ByteArrayForDisplay baTeletype = new ByteArrayForDisplay();
        int iKanjiData = 0;
        int col = rd.m_iCursorColumn;
        int row = rd.m_iCursorRow;
        if (col < m_iColumns)
            iKanjiData = LogicalWindowData[row][col].isKanji();
        if (iKanjiData == 2 && col - 1 >= 0 && LogicalWindowData[row][col - 1].isKanji() == 1)
            setCellData(row, col - 1, (byte)32, 0, 0, false, false);
        if (col == m_iColumns || col == m_iColumns - 1) {
            if (col == m_iColumns - 1) {
                setCellData(row, col, (byte)32, 0, 0, false, false);
                // The wrap's blanking space is printed only if the current row is visible.
                if (row < m_iViewportRows + m_iViewportRow && row >= m_iViewportRow) {
                    baTeletype.append(DisplayCommand.SCROLL_HORIZONTAL);
                    baTeletype.append((byte)32);
                    baTeletype.append(DisplayCommand.OVERWRITE);
                }
            }
            if (row == m_iRows - 1) {
                moveData();
                baTeletype.append(DisplayCommand.SCROLL_VERTICAL);
                baTeletype.append(13);
                baTeletype.append(10);
                baTeletype.append(DisplayCommand.OVERWRITE);
                m_bScrollHappened = true;
            } else {
                // For the first character, CR is always sent and LF only while the row is visible.
                if (index == 0) {
                    baTeletype.append(13);
                    if (row < m_iViewportRows + m_iViewportRow && row >= m_iViewportRow)
                        baTeletype.append(10);
                }
                row++;
            }
            col = 0;
        }
        setCellData(row, col, bDBCS[0], codepage, 1, m_bBoldMode, m_bReverseMode);
        int nextCol = col + 1;
        int nextKanji = LogicalWindowData[row][nextCol].isKanji();
        setCellData(row, nextCol, bDBCS[1], codepage, 2, m_bBoldMode, m_bReverseMode);
        nextCol++;
        col = nextCol;
        // The pair is sent only for a visible row, and the cleanup of a broken older pair also
        // happens only here. An invisible row keeps that stale second half.
        if (row < m_iViewportRows + m_iViewportRow && row >= m_iViewportRow) {
            if (col == m_iColumns && row == m_iRows - 1) {
                baTeletype.append(DisplayCommand.SCROLL_HORIZONTAL);
                baTeletype.append(bDBCS);
                baTeletype.append(DisplayCommand.OVERWRITE);
            } else {
                baTeletype.append(bDBCS);
            }
            if (nextKanji == 1 && col < m_iColumns && LogicalWindowData[row][col].isKanji() == 2)
                setCellData(row, col, (byte)32, 0, 0, false, false);
        }
        m_bIsLastCharKanji = true;
        rd.m_iCursorColumn = col;
        rd.m_iCursorRow = row;
        return baTeletype.getBytes();
    }

    /**
     * Places one single-byte character when the viewport covers the whole window. It wraps first
     * when the cursor is past the last column, scrolling the grid when on the bottom row. It then
     * blanks the half of any neighbouring pair it breaks, stores the byte and returns the device
     * bytes.
     */
    protected byte[] handleNormal1(ReturnData rd, int codepage, byte bDBCS[], int index) {
        ByteArrayForDisplay baTeletype = new ByteArrayForDisplay();
        int col = rd.m_iCursorColumn;
        int row = rd.m_iCursorRow;
        // Only a cursor exactly at the grid width wraps; a single-byte character fits in the last
        // column itself.
        if (col == m_iColumns) {
            if (row == m_iRows - 1) {
                col = 0;
                moveData();
                baTeletype.append(DisplayCommand.SCROLL_VERTICAL);
                baTeletype.append(13);
                baTeletype.append(10);
                // In a 1-column window, every character ends a line, so horizontal-scroll mode is
                // switched on after the scroll.
                if (m_iColumns == 1)
                    baTeletype.append(DisplayCommand.SCROLL_HORIZONTAL);
                m_bScrollHappened = true;
            } else {
                row++;
                col = 0;
                if (index == 0) {
                    baTeletype.append(13);
                    baTeletype.append(10);
                }
            }
        }
        // Overwriting a first half orphans the second half to the right, and overwriting a second
        // half orphans the first half to the left, so each orphan is blanked. The blanks keep the
        // caller's code page.
        if (col + 1 < m_iColumns && LogicalWindowData[row][col + 1].isKanji() == 2)
            setCellData(row, col + 1, (byte)32, codepage, 0, false, false);
        if (col - 1 >= 0 && LogicalWindowData[row][col - 1].isKanji() == 1)
            setCellData(row, col - 1, (byte)32, codepage, 0, false, false);
        setCellData(row, col, bDBCS[0], codepage, 0, m_bBoldMode, m_bReverseMode);
        col++;
        // The character that fills the last cell of the bottom row is sent in horizontal-scroll
        // mode, so the device does not scroll by itself.
        if (col == m_iColumns && row == m_iRows - 1) {
            baTeletype.append(DisplayCommand.SCROLL_HORIZONTAL);
            baTeletype.append(bDBCS);
            baTeletype.append(DisplayCommand.OVERWRITE);
        } else {
            baTeletype.append(bDBCS);
        }
        m_bIsLastCharKanji = false;
        rd.m_iCursorColumn = col;
        rd.m_iCursorRow = row;
        return baTeletype.getBytes();
    }

    /**
     * Single-byte variant for a viewport narrower than the window. The grid is always updated, and
     * the byte is sent only when its column is visible, in which case m_bInViewport is set.
     */
    protected byte[] handleNormal2(ReturnData rd, int codepage, byte bDBCS[], int index) {
        ByteArrayForDisplay baTeletype = new ByteArrayForDisplay();
        int col = rd.m_iCursorColumn;
        int row = rd.m_iCursorRow;
        if (col == m_iColumns) {
            if (row == m_iRows - 1) {
                col = 0;
                moveData();
                baTeletype.append(DisplayCommand.SCROLL_VERTICAL);
                baTeletype.append(13);
                baTeletype.append(10);
                if (m_iColumns == 1)
                    baTeletype.append(DisplayCommand.SCROLL_HORIZONTAL);
                m_bScrollHappened = true;
            } else {
                row++;
                col = 0;
                if (index == 0) {
                    baTeletype.append(13);
                    baTeletype.append(10);
                }
            }
        }
        if (col + 1 < m_iColumns && LogicalWindowData[row][col + 1].isKanji() == 2)
            setCellData(row, col + 1, (byte)32, codepage, 0, false, false);
        if (col - 1 >= 0 && LogicalWindowData[row][col - 1].isKanji() == 1)
            setCellData(row, col - 1, (byte)32, codepage, 0, false, false);
        setCellData(row, col, bDBCS[0], codepage, 0, m_bBoldMode, m_bReverseMode);
        if (col < m_iViewportColumns + m_iViewportColumn && col >= m_iViewportColumn) {
            // The character in the last visible column of the bottom row is sent in
            // horizontal-scroll mode.
            if (col + 1 == m_iViewportColumns + m_iViewportColumn && row == m_iRows - 1) {
                baTeletype.append(DisplayCommand.SCROLL_HORIZONTAL);
                baTeletype.append(bDBCS);
                baTeletype.append(DisplayCommand.OVERWRITE);
            } else {
                baTeletype.append(bDBCS);
            }
            m_bInViewport = true;
        }
        col++;
        m_bIsLastCharKanji = false;
        rd.m_iCursorColumn = col;
        rd.m_iCursorRow = row;
        return baTeletype.getBytes();
    }

    /**
     * Single-byte variant for a viewport shorter than the window. The grid is always updated, and
     * the byte is sent only when its row is visible.
     */
    protected byte[] handleNormal3(ReturnData rd, int codepage, byte bDBCS[], int index) {
        ByteArrayForDisplay baTeletype = new ByteArrayForDisplay();
        int col = rd.m_iCursorColumn;
        int row = rd.m_iCursorRow;
        if (col == m_iColumns) {
            if (row == m_iRows - 1) {
                col = 0;
                moveData();
                baTeletype.append(DisplayCommand.SCROLL_VERTICAL);
                baTeletype.append(13);
                baTeletype.append(10);
                if (m_iColumns == 1)
                    baTeletype.append(DisplayCommand.SCROLL_HORIZONTAL);
                m_bScrollHappened = true;
            } else {
                // For the first character, the wrap sends CR always and LF only while the row is
                // visible.
                if (index == 0) {
                    baTeletype.append(13);
                    if (row < m_iViewportRows + m_iViewportRow && row >= m_iViewportRow)
                        baTeletype.append(10);
                }
                row++;
                col = 0;
            }
        }
        if (col + 1 < m_iColumns && LogicalWindowData[row][col + 1].isKanji() == 2)
            setCellData(row, col + 1, (byte)32, codepage, 0, false, false);
        if (col - 1 >= 0 && LogicalWindowData[row][col - 1].isKanji() == 1)
            setCellData(row, col - 1, (byte)32, codepage, 0, false, false);
        setCellData(row, col, bDBCS[0], codepage, 0, m_bBoldMode, m_bReverseMode);
        col++;
        if (row < m_iViewportRows + m_iViewportRow && row >= m_iViewportRow) {
            if (col == m_iColumns && row == m_iRows - 1) {
                baTeletype.append(DisplayCommand.SCROLL_HORIZONTAL);
                baTeletype.append(bDBCS);
                baTeletype.append(DisplayCommand.OVERWRITE);
            } else {
                baTeletype.append(bDBCS);
            }
        }
        m_bIsLastCharKanji = false;
        rd.m_iCursorColumn = col;
        rd.m_iCursorRow = row;
        return baTeletype.getBytes();
    }

    /**
     * Returns a new array with insertBuf placed at index; inserting {9} at index 1 of {1, 2, 3}
     * gives {1, 9, 2, 3}. index must lie between 0 and srcBuf.length, or an index exception is
     * thrown.
     */
    public byte[] insertBytes(int index, byte srcBuf[], byte insertBuf[]) {
        byte rtnBuf[] = new byte[srcBuf.length + insertBuf.length];
        for (int i = 0; i < index; i++)
            rtnBuf[i] = srcBuf[i];

        for (int i = 0; i < insertBuf.length; i++)
            rtnBuf[index + i] = insertBuf[i];

        for (int i = index; i < srcBuf.length; i++)
            rtnBuf[i + insertBuf.length] = srcBuf[i];

        return rtnBuf;
    }

    public boolean isMarqueeEmpty() {
        return m_MarqueeInfo == null;
    }

    public boolean isMarqueeOn() {
        return m_bMarqueeOn;
    }

    /**
     * True only while characters are being played with a delay: a nonzero wait, no marquee type,
     * and an item in progress.
     */
    public boolean isTeletypeOn() {
        if (m_iInterCharacterWait == 0)
            return false;
        if (m_iMarqueeType != 0)
            return false;
        if (m_TeletypeInfo == null)
            return false;
        return true;
    }

    /**
     * Shifts every row up by one and blanks the bottom row. It walks from the top, so each source
     * row i+1 is read before it is overwritten on the next pass.
     */
    private void moveData() {
        for (int i = 0; i < m_iRows; i++) {
            for (int j = 0; j < m_iColumns; j++)
                if (i == m_iRows - 1) {
                    setCellData(i, j, (byte)32, 0, 0, false, false);
                } else {
                    int tmpCodePage = LogicalWindowData[i + 1][j].getCodePage();
                    setCellData(i, j, LogicalWindowData[i + 1][j].getData(), tmpCodePage, LogicalWindowData[i + 1][j].isKanji(), LogicalWindowData[i + 1][j].isBoldMode(), LogicalWindowData[i + 1][j].isReverseMode());
                }

        }

    }

    /**
     * Sets the flag before waking all waiters, so a thread that checks getNotify sees that the
     * signal was sent.
     */
    public synchronized void notifyAllEx() {
        m_bNotify = true;
        notifyAll();
    }

    /**
     * Single-waiter version of notifyAllEx; clear() and setMarqueeType call it after discarding
     * output.
     */
    public synchronized void notifyEx() {
        m_bNotify = true;
        notify();
    }

    /**
     * Takes the index of an escape character and returns the index of the last character of a
     * recognized bold, reverse or normal sequence. The caller's loop then continues after it.
     * Unrecognized sequences return i unchanged, so only the escape character itself is skipped.
     */
    protected int parseData(String data, int i) {
        char ch = data.charAt(i);
        if (ch == '\u001B' || m_bStyleChange) {
            if (i + 1 < data.length())
                ch = data.charAt(i + 1);
            char ch1 = '\0';
            char ch2 = '\0';
            char ch3 = '\0';
            if (i + 2 < data.length())
                ch1 = data.charAt(i + 2);
            if (i + 3 < data.length())
                ch2 = data.charAt(i + 3);
            if (i + 4 < data.length())
                ch3 = data.charAt(i + 4);
            // Example: for the characters ESC, '|', 'b', 'C' at positions 0 to 3, the method
            // returns 3, and the loop's pos++ moves to 4. The normal sequence ('|', 'N') returns i
            // + 2 and also clears both styles; the reverse sequence returns i + 4.
            if (ch == '|') {
                if (ch1 == 'N') {
                    m_bReverseMode = false;
                    m_bBoldMode = false;
                    i += 2;
                } else if (ch1 == 'r' && ch2 == 'v' && ch3 == 'C') {
                    i += 4;
                    m_bReverseMode = true;
                } else if (ch1 == 'b' && ch2 == 'C') {
                    i += 3;
                    m_bBoldMode = true;
                }
            }
        }
        return i;
    }

    /**
     * Caches a redraw for getViewportData to return. During a teletype, it draws the snapshot the
     * teletype item started from, with the viewport origin briefly forced to (0, 0). It then
     * restores the origin and sets the refresh flag so that redraw is used once. Otherwise it
     * redraws the live grid.
     */
    public void refreshWindow() {
        if (m_TeletypeInfo != null && m_iMarqueeType == 0) {
            int ivcolumn = m_iViewportColumn;
            int ivrow = m_iViewportRow;
            m_iViewportColumn = 0;
            m_iViewportRow = 0;
            m_bViewportCommand = getDisplayData(m_TeletypeInfo.getRefreshData());
            m_iViewportColumn = ivcolumn;
            m_iViewportRow = ivrow;
            m_bTeletypeRefrash = true;
        } else {
            m_bViewportCommand = getDisplayData();
        }
    }

    /**
     * Asks every cell to keep its current contents and records the cursor, so undoData can return
     * to this state. The write paths overwrite the saved cursor on each call.
     */
    public void saveData() {
        for (int i = 0; i < m_iRows; i++) {
            for (int j = 0; j < m_iColumns; j++)
                LogicalWindowData[i][j].saveData();

        }

        m_iCursorRowOld = m_iCursorRow;
        m_iCursorColumnOld = m_iCursorColumn;
    }

    /**
     * Modes 1 and 2 work vertically and modes 3 and 4 horizontally, each by differ steps. When the
     * viewport is smaller in that direction, only the viewport origin moves; otherwise the grid
     * contents move and blank cells fill the gap. The resulting full-viewport command is cached
     * for getViewportData.
     */
    public void scroll(int mode, int differ) {
        switch (mode) {
            case 1:
                // Moves the viewport down by differ and clamps it at the bottom; with 4 rows, a
                // 2-row viewport at row 1 and differ 3, the origin stops at 2. A negative differ
                // is left for getCurrentCommand's clamp to 0.
                if (m_iViewportRows < m_iRows) {
                    m_iViewportRow += differ;
                    if (m_iViewportRow > m_iRows - m_iViewportRows)
                        m_iViewportRow = m_iRows - m_iViewportRows;
                } else if (m_iRows - differ <= 0) {
                    for (int i = 0; i < m_iRows; i++) {
                        for (int j = 0; j < m_iColumns; j++)
                            setCellData(i, j, (byte)32, 0, 0, false, false);

                    }

                } else {
                    // Moves content up by differ rows. Rows are copied from the top down, so each
                    // source is read before it is overwritten, and the bottom differ rows are
                    // blanked.
                    for (int i = 0; i < m_iRows - differ; i++) {
                        for (int j = 0; j < m_iColumns; j++)
                            setCellData(i, j, LogicalWindowData[i + differ][j].getData(), LogicalWindowData[i + differ][j].getCodePage(), LogicalWindowData[i + differ][j].isKanji(), LogicalWindowData[i + differ][j].isBoldMode(), LogicalWindowData[i + differ][j].isReverseMode());

                    }

                    for (int i = m_iRows - differ; i < m_iRows; i++) {
                        for (int j = 0; j < m_iColumns; j++)
                            setCellData(i, j, (byte)32, 0, 0, false, false);

                    }

                }
                break;

            case 2:
                if (m_iViewportRows < m_iRows) {
                    m_iViewportRow -= differ;
                    if (m_iViewportRow < 0)
                        m_iViewportRow = 0;
                } else if (m_iRows - differ <= 0) {
                    for (int i = 0; i < m_iRows; i++) {
                        for (int j = 0; j < m_iColumns; j++)
                            setCellData(i, j, (byte)32, 0, 0, false, false);

                    }

                } else {
                    // Moves content down by differ rows. Rows are copied from the bottom up, so
                    // each source row is read before it is overwritten, and the top differ rows
                    // are then blanked.
                    for (int i = m_iRows - 1; i - differ >= 0; i--) {
                        for (int j = 0; j < m_iColumns; j++)
                            setCellData(i, j, LogicalWindowData[i - differ][j].getData(), LogicalWindowData[i - differ][j].getCodePage(), LogicalWindowData[i - differ][j].isKanji(), LogicalWindowData[i - differ][j].isBoldMode(), LogicalWindowData[i - differ][j].isReverseMode());

                    }

                    for (int i = 0; i < differ; i++) {
                        for (int j = 0; j < m_iColumns; j++)
                            setCellData(i, j, (byte)32, 0, 0, false, false);

                    }

                }
                break;

            case 3:
                // Moves the viewport right, or shifts every row's content left by differ cells
                // with blank fill on the right.
                if (m_iViewportColumns < m_iColumns) {
                    m_iViewportColumn += differ;
                    if (m_iViewportColumn > m_iColumns - m_iViewportColumns)
                        m_iViewportColumn = m_iColumns - m_iViewportColumns;
                } else {
                    for (int i = 0; i < m_iRows; i++) {
                        for (int j = 0; j < m_iColumns; j++)
                            if (j + differ >= m_iColumns) {
                                setCellData(i, j, (byte)32, 0, 0, false, false);
                            } else {
                                setCellData(i, j, LogicalWindowData[i][j + differ].getData(), LogicalWindowData[i][j + differ].getCodePage(), LogicalWindowData[i][j + differ].isKanji(), LogicalWindowData[i][j + differ].isBoldMode(), LogicalWindowData[i][j + differ].isReverseMode());
                            }

                        // After the shift, a second half left in column 0 or a first half left in
                        // the last viewport column has lost its partner, so each is blanked.
                        if (LogicalWindowData[i][0].isKanji() == 2) {
                            setCellData(i, 0, (byte)32, 0, 0, false, false);
                        }
                        if (LogicalWindowData[i][m_iViewportColumns - 1].isKanji() == 1) {
                            setCellData(i, m_iViewportColumns - 1, (byte)32, 0, 0, false, false);
                        }
                    }

                }
                break;

            case 4:
                if (m_iViewportColumns < m_iColumns) {
                    m_iViewportColumn -= differ;
                    if (m_iViewportColumn < 0)
                        m_iViewportColumn = 0;
                } else {
                    for (int i = 0; i < m_iRows; i++) {
                        // Columns are filled from the right end, so each source cell to the left
                        // is read before it is overwritten.
                        for (int j = m_iColumns - 1; j >= 0; j--)
                            if (j - differ < 0) {
                                setCellData(i, j, (byte)32, 0, 0, false, false);
                            } else {
                                setCellData(i, j, LogicalWindowData[i][j - differ].getData(), LogicalWindowData[i][j - differ].getCodePage(), LogicalWindowData[i][j - differ].isKanji(), LogicalWindowData[i][j - differ].isBoldMode(), LogicalWindowData[i][j - differ].isReverseMode());
                            }

                        if (LogicalWindowData[i][0].isKanji() == 2) {
                            setCellData(i, 0, (byte)32, 0, 0, false, false);
                        }
                        if (LogicalWindowData[i][m_iViewportColumns - 1].isKanji() == 1) {
                            setCellData(i, m_iViewportColumns - 1, (byte)32, 0, 0, false, false);
                        }
                    }

                }
                break;
        }
        // The cache is rebuilt in every mode, including the modes that only move the viewport.
        m_bViewportCommand = getCurrentCommand();
    }

    /**
     * Updates the current teletype item, when there is one, and the recorded attribute that
     * getAttribute falls back to.
     */
    public void setAttribute(int iAttrib) {
        if (m_TeletypeInfo != null)
            m_TeletypeInfo.setAttribute(iAttrib);
        m_iCurrTeletypeAttribute = iAttrib;
    }

    /**
     * Writes every property of one cell. CellData.UpdateData takes the byte and code page, and
     * style and double-byte state are set separately.
     */
    protected void setCellData(int row, int col, byte data, int codepage, int kanji, boolean bold, boolean reverse) {
        LogicalWindowData[row][col].UpdateData(data, codepage);
        LogicalWindowData[row][col].setBoldMode(bold);
        LogicalWindowData[row][col].setReverseMode(reverse);
        LogicalWindowData[row][col].setKanji(kanji);
    }

    public void setCharacterSet(int iCharaCode) {
        m_iCharacterSet = iCharaCode;
    }

    public void setClearText(boolean bClearText) {
        m_bClearText = bClearText;
    }

    /**
     * Accepts 0 up to the grid width inclusive; the width means "just past the last cell", and the
     * next character wraps first. The row setter stops at rows minus 1. Anything else throws error
     * code 106.
     */
    public void setCursorColumn(int cursorColumn)
        throws JposException {
        if (cursorColumn >= 0 && cursorColumn <= m_iColumns)
            m_iCursorColumn = cursorColumn;
        else
            throw JposExceptionEx.getObject(106);
    }

    public void setCursorRow(int cursorRow)
        throws JposException {
        if (cursorRow >= 0 && cursorRow <= m_iRows - 1)
            m_iCursorRow = cursorRow;
        else
            throw JposExceptionEx.getObject(106);
    }

    public void setCursorUpdate(boolean flag)
        throws JposException {
        m_bCursorUpdate = flag;
    }

    public void setDMDispObject(DMDisplayService actionObject) {
        m_objService = actionObject;
    }

    /**
     * Writes at the current cursor position.
     */
    public void setData(String data, int codepage, int attribute)
        throws JposException {
        setData(data, m_iCursorRow, m_iCursorColumn, codepage, attribute);
    }

    /**
     * Writes text with marquee type 5 straight into the grid. With a nonzero inter-character wait
     * it prepares a TeletypeInfo item of step-by-step device commands and plays it or queues it.
     * Otherwise it writes directly and caches the command for getViewportData. The grid holds the
     * full text on return in every case.
     */
    public void setData(String data, int row, int column, int codePage, int attribute)
        throws JposException {
        // Marquee type 5 never uses the teletype: the attribute is applied at once and the text
        // goes into the grid.
        if (m_iMarqueeType == 5) {
            setAttribute(attribute);
            updateWindowData(data, row, column, codePage);
            return;
        }
        if (m_iInterCharacterWait != 0) {
            TeletypeInfo tmpTeletypeInfo = new TeletypeInfo();
            // The item records the viewport geometry, the grid and origin as they stand before
            // this write (used later by refreshWindow), the text with its start position, and the
            // style setting.
            tmpTeletypeInfo.setViewportSize(m_iRowPosition, m_iColumnPosition, m_iViewportRows, m_iViewportColumns);
            tmpTeletypeInfo.setWindowData(m_iViewportRow, m_iViewportColumn, LogicalWindowData);
            tmpTeletypeInfo.setData(data, row, column, codePage, attribute);
            tmpTeletypeInfo.setStyleChangeMode(m_bStyleChange);

            m_iCursorColumn = column;
            m_iCursorRow = row;
            int iRow = row;
            int iColumn = column;
            Vector baTeletypes = new Vector(0);
            ByteArray baTeletype = new ByteArray();
            // Styles are reset once here, because updateWindowData resets them only when the wait
            // is 0. Bold or reverse set by an escape sequence in one piece then carries into later
            // pieces of the same string.
            m_bBoldMode = false;
            m_bReverseMode = false;
            m_bChangeBold = false;
            m_bChangeReverse = false;
            String strData = null;
            // Each piece the item hands out is written with updateWindowData from where the
            // previous piece ended. Its device bytes become one teletype step, so playback shows
            // the text in the same order the grid received it.
            while ((strData = tmpTeletypeInfo.getNextDisplayString(false)) != null) {
                byte newbData[] = updateWindowData(strData, iRow, iColumn, codePage);
                if (m_iViewportColumns < m_iColumns) {
                    boolean scrollForward = false;
                    int col = iColumn;
                    // A piece that starts past the last column wraps to column 0 and counts as
                    // visible when on the bottom row. A piece starting at the last column that
                    // ends further left has also wrapped.
                    if (col == m_iColumns) {
                        col = 0;
                        if (iRow == m_iRows - 1)
                            scrollForward = true;
                    } else if (col == m_iColumns - 1 && m_iTeletypeColumn < col) {
                        scrollForward = true;
                    }
                    // output outside the viewport is collected until something visible follows
                    if (col < m_iViewportColumns + m_iViewportColumn && col >= m_iViewportColumn || scrollForward || m_iTeletypeRow > iRow) {
                        // A piece that produced no bytes adds no step.
                        if (newbData == null)
                            continue;
                        if (baTeletype.length() == 0) {
                            baTeletypes.addElement(newbData);
                        } else {
                            baTeletype.append(newbData);
                            baTeletypes.addElement(baTeletype.getBytes());
                            baTeletype.reflesh();
                        }
                    } else {
                        if (newbData == null)
                            continue;
                        baTeletype.append(newbData);
                    }
                } else if (m_iViewportRows < m_iRows) {
                    if (newbData == null)
                        continue;
                    if (m_bScrollHappened) {
                        Vector tmpBytes3 = getVLongScrollforTeletype();
                        int il3 = tmpBytes3.size();
                        for (int k4 = 0; k4 < il3; k4++)
                            baTeletypes.addElement(tmpBytes3.elementAt(k4));

                    } else {
                        baTeletypes.addElement(newbData);
                    }
                } else {
                    if (newbData == null)
                        continue;
                    baTeletypes.addElement(newbData);
                }
                // The next piece continues from where this one left the cursor, which matters when
                // m_bCursorUpdate is off and m_iCursorRow/Column stay fixed.
                iRow = m_iTeletypeRow;
                iColumn = m_iTeletypeColumn;
            }
            // Bytes for characters outside the viewport still pending at the end become a final
            // step, so their mode and position changes reach the device.
            if (m_iViewportColumns < m_iColumns && baTeletype.length() != 0) {
                baTeletypes.addElement(baTeletype.getBytes());
                baTeletype.reflesh();
            }
            // An item always has at least one step, a single zero byte, so playback of an empty or
            // invisible write still takes one turn.
            if (baTeletypes.size() == 0) {
                byte tmpBytes[] = new byte[1];
                tmpBytes[0] = (byte)0;
                baTeletypes.addElement(tmpBytes);
            }
            tmpTeletypeInfo.setByteVector(baTeletypes);
            // With nothing playing, the item starts at once and its attribute is applied to all
            // windows. Otherwise it waits in the queue, and getViewportData applies its attribute
            // when it starts.
            if (m_TeletypeInfo == null) {
                m_TeletypeInfo = tmpTeletypeInfo;
                m_objService.setAllWindowsAttrib(attribute);
            } else {
                m_vTeletypeInfo.addElement(tmpTeletypeInfo);
            }
        } else {
            updateWindowData(data, row, column, codePage);
        }
    }

    /**
     * On a change from enabled to disabled, the live values are copied into the Tmp fields, so the
     * getters keep reporting them. Enabling copies nothing back: values set while disabled stay in
     * the Tmp fields.
     */
    public void setDeviceEnabled(boolean bSet) {
        if (!bSet && m_bDeviceEnabled) {
            m_iInterCharacterWaitTmp = m_iInterCharacterWait;
            m_iMarqueeFormatTmp = m_iMarqueeFormat;
            m_iMarqueeTypeTmp = m_iMarqueeType;
        }
        m_bDeviceEnabled = bSet;
    }

    public void setDisplayType(int iDispType) {
        m_iDeviceType = iDispType;
    }

    /**
     * A negative wait throws error code 106. Setting 0 while output is pending records the
     * attribute of the last queued item (or the current one). getViewportData then skips the rest
     * in one step.
     */
    public void setInterCharacterWait(int interCharacterWait)
        throws JposException {
        if (interCharacterWait < 0)
            throw JposExceptionEx.getObject(106);
        if (!m_bDeviceEnabled) {
            m_iInterCharacterWaitTmp = interCharacterWait;
        } else {
            m_iInterCharacterWait = interCharacterWait;
            if (m_iInterCharacterWait == 0) {
                if (m_vTeletypeInfo.size() > 0) {
                    TeletypeInfo tmpTele = (TeletypeInfo)m_vTeletypeInfo.lastElement();
                    m_iCurrTeletypeAttribute = tmpTele.getAttribute();
                } else if (m_TeletypeInfo != null) {
                    m_iCurrTeletypeAttribute = m_TeletypeInfo.getAttribute();
                }
            }
        }
    }

    /**
     * Only formats 0 and 1 are accepted. Like the other marquee setters, it needs vertical or
     * horizontal marquee capability and a viewport as tall as the window but narrower than it, or
     * it throws error code 106. An active MarqueeInfo rebuilds its output at once.
     */
    public void setMarqueeFormat(int marqueeFormat)
        throws JposException {
        if (marqueeFormat != 0 && marqueeFormat != 1)
            throw JposExceptionEx.getObject(106);
        if (!m_bCapHMarquee && !m_bCapVMarquee) {
            throw JposExceptionEx.getObject(106, 1007);
        }
        if (m_iViewportRows != m_iRows || m_iViewportColumns == m_iColumns) {
            throw JposExceptionEx.getObject(106);
        }
        if (!m_bDeviceEnabled) {
            m_iMarqueeFormatTmp = marqueeFormat;
        } else {
            if (m_MarqueeInfo != null) {
                m_MarqueeInfo.setMarqueeFormat(marqueeFormat);
                m_MarqueeInfo.setMarqueeOutput(LogicalWindowData, m_iMarqueeType);
            }
            m_iMarqueeFormat = marqueeFormat;
        }
    }

    public void setMarqueeRepeat(boolean marqueeRepeat) {
        m_bMarqueeRepeat = marqueeRepeat;
    }

    /**
     * The repeat wait must not be negative; the capability and viewport checks match
     * setMarqueeFormat.
     */
    public void setMarqueeRepeatWait(int marqueeRepeatWait)
        throws JposException {
        if (!m_bCapHMarquee && !m_bCapVMarquee) {
            throw JposExceptionEx.getObject(106, 1007);
        }
        if (m_iViewportRows != m_iRows || m_iViewportColumns == m_iColumns) {
            throw JposExceptionEx.getObject(106);
        }
        if (marqueeRepeatWait < 0)
            throw JposExceptionEx.getObject(106);
        else
            m_iMarqueeRepeatWait = marqueeRepeatWait;
    }

    /**
     * Type 0 stops the marquee, and types 1 and 2 need vertical capability. Types 3 and 4 need
     * horizontal capability and a viewport narrower than the window, and they start a MarqueeInfo.
     * Type 5 stops any teletype so setData writes straight into the grid. While disabled, each
     * valid type is only stored in the Tmp field.
     */
    public void setMarqueeType(int marqueeType)
        throws JposException {
        switch (marqueeType) {
            default:
                throw JposExceptionEx.getObject(106);

            case 5:
                if (!m_bCapHMarquee && !m_bCapVMarquee) {
                    throw JposExceptionEx.getObject(106, 1007);
                }
                if (m_iViewportRows != m_iRows || m_iViewportColumns == m_iColumns) {
                    throw JposExceptionEx.getObject(106);
                }
                if (!m_bDeviceEnabled) {
                    m_iMarqueeTypeTmp = marqueeType;
                } else {
                    // All teletype output is discarded, keeping only the last item's attribute as
                    // the current one, and a waiting thread is woken.
                    if (m_vTeletypeInfo.size() > 0) {
                        m_TeletypeInfo = null;
                        m_TeletypeInfo = (TeletypeInfo)m_vTeletypeInfo.lastElement();
                        m_iCurrTeletypeAttribute = m_TeletypeInfo.getAttribute();
                        m_vTeletypeInfo.removeAllElements();
                        m_TeletypeInfo = null;
                        synchronized (this) {
                            notifyEx();
                        }
                    } else if (m_TeletypeInfo != null) {
                        m_iCurrTeletypeAttribute = m_TeletypeInfo.getAttribute();
                        m_TeletypeInfo = null;
                        synchronized (this) {
                            notifyEx();
                        }
                    } else {
                        // With no teletype pending, the cached viewport command is emptied, so
                        // getViewportData sends nothing until the next write.
                        m_bViewportCommand = new byte[0];
                    }
                    m_iMarqueeType = marqueeType;
                    m_bMarqueeRepeat = false;
                    m_bMarqueeOn = m_bMarqueeRepeat;
                }
                break;

            // Type 0 only switches the marquee flag off. The MarqueeInfo itself is dropped by the
            // next getCurrentCommand or getDisplayData call.
            case 0:
                if (!m_bDeviceEnabled) {
                    m_iMarqueeTypeTmp = marqueeType;
                } else {
                    m_iMarqueeType = marqueeType;
                    m_bMarqueeOn = false;
                }
                break;

            // Types 1 and 2 check only vertical capability and create no MarqueeInfo, so
            // getViewportData returns an empty array for them unless one already exists.
            case 1:
            case 2:
                if (!m_bCapVMarquee) {
                    throw JposExceptionEx.getObject(106, 1007);
                }
                if (!m_bDeviceEnabled) {
                    m_iMarqueeTypeTmp = marqueeType;
                } else {
                    m_iMarqueeType = marqueeType;
                    m_bMarqueeOn = true;
                }
                break;

            case 3:
            case 4:
                if (!m_bCapHMarquee) {
                    throw JposExceptionEx.getObject(106, 1007);
                }
                if (m_iViewportRows != m_iRows || m_iViewportColumns == m_iColumns) {
                    throw JposExceptionEx.getObject(106);
                }
                if (!m_bDeviceEnabled) {
                    m_iMarqueeTypeTmp = marqueeType;
                } else {
                    // Leaving type 5 drops any old MarqueeInfo, so a fresh one is built from the
                    // current grid below.
                    if (m_iMarqueeType == 5)
                        m_MarqueeInfo = null;
                    m_iMarqueeType = marqueeType;
                    if (m_vTeletypeInfo.size() > 0) {
                        m_TeletypeInfo = null;
                        m_TeletypeInfo = (TeletypeInfo)m_vTeletypeInfo.lastElement();
                        m_iCurrTeletypeAttribute = m_TeletypeInfo.getAttribute();
                        m_vTeletypeInfo.removeAllElements();
                        m_TeletypeInfo = null;
                        synchronized (this) {
                            notifyEx();
                        }
                    } else if (m_TeletypeInfo != null) {
                        m_TeletypeInfo = null;
                        synchronized (this) {
                            notifyEx();
                        }
                    }
                    // A new MarqueeInfo gets the viewport geometry, style setting, grid size,
                    // double-byte support and current format. The repeat flag is set true, so
                    // getWaitingTime starts with the repeat wait until getViewportData reports
                    // isFinish.
                    if (m_MarqueeInfo == null) {
                        m_MarqueeInfo = new MarqueeInfo();
                        m_MarqueeInfo.setViewportSize(m_iRowPosition, m_iColumnPosition, m_iViewportRows, m_iViewportColumns);
                        m_MarqueeInfo.setCharStyleEnabled(m_bStyleChange);
                        m_MarqueeInfo.setWindowData(m_iRows, m_iColumns, m_iSupportKanji);
                        m_MarqueeInfo.setMarqueeFormat(m_iMarqueeFormat);
                        m_iMarqueeType = marqueeType;
                        m_bMarqueeRepeat = true;
                    }
                    // The marquee output is rebuilt from the grid each time, including when an
                    // existing MarqueeInfo is reused.
                    m_MarqueeInfo.setMarqueeOutput(LogicalWindowData, m_iMarqueeType);
                    m_bMarqueeOn = true;
                }
                break;
        }
    }

    /**
     * The unit wait must not be negative; the capability and viewport checks match
     * setMarqueeFormat.
     */
    public void setMarqueeUnitWait(int marqueeUnitWait)
        throws JposException {
        if (!m_bCapHMarquee && !m_bCapVMarquee) {
            throw JposExceptionEx.getObject(106, 1007);
        }
        if (m_iViewportRows != m_iRows || m_iViewportColumns == m_iColumns) {
            throw JposExceptionEx.getObject(106);
        }
        if (marqueeUnitWait < 0)
            throw JposExceptionEx.getObject(106);
        else
            m_iMarqueeUnitWait = marqueeUnitWait;
    }

    public void setNotify(boolean flag) {
        m_bNotify = flag;
    }

    public void setRefreshWindow(boolean refreshWindow) {
        m_bRefreshWindow = refreshWindow;
    }

    /**
     * Selects the base of the minimum marquee wait for device type 1: 15 per cell when true, 2.5
     * per cell otherwise.
     */
    public void setStressMarquee(boolean b) {
        if (b)
            m_fMarqueeWaitBase = 15F;
        else
            m_fMarqueeWaitBase = 2.5F;
    }

    /**
     * Finishes all teletype output at once. Each queued item's attribute is applied to every
     * window in queue order, so the last one wins, and then nothing remains playing or queued. The
     * grid already holds the text, so no cell changes are needed. Any exception empties the queue.
     */
    public void setTeletypeData() {
        try {
            if (m_TeletypeInfo != null) {
                while (m_vTeletypeInfo.size() != 0) {
                    m_TeletypeInfo = (TeletypeInfo)m_vTeletypeInfo.firstElement();
                    m_vTeletypeInfo.removeElementAt(0);
                    m_iCurrTeletypeAttribute = m_TeletypeInfo.getAttribute();
                    m_objService.setAllWindowsAttrib(m_iCurrTeletypeAttribute);
                    m_TeletypeInfo = null;
                }
                m_TeletypeInfo = null;
            }
        } catch (Exception ex) {
            m_TeletypeInfo = null;
            m_vTeletypeInfo.removeAllElements();
        }
    }

    /**
     * Sets the double-byte support level read by getStrBytes and every render and write path.
     */
    public void supportKanji(int iKanji) {
        m_iSupportKanji = iKanji;
    }

    /**
     * Restores each cell and the cursor saved by saveData; after a write, the cursor comes from
     * the state the write started with.
     */
    public void undoData() {
        for (int i = 0; i < m_iRows; i++) {
            for (int j = 0; j < m_iColumns; j++)
                LogicalWindowData[i][j].UndoData();

        }

        m_iCursorRow = m_iCursorRowOld;
        m_iCursorColumn = m_iCursorColumnOld;
    }

    /**
     * Chooses the write path by viewport shape and caches the result, prefixed with OVERWRITE, as
     * the viewport command. A viewport that is both narrower and shorter takes the
     * narrower-viewport path, because the column check comes first.
     */
    private byte[] updateWindowData(String data, int row, int column, int codePage)
        throws JposException {
        // Without a teletype, every call starts in plain style; with a teletype, setData resets
        // the style once for the whole string.
        if (m_iInterCharacterWait == 0) {
            m_bBoldMode = false;
            m_bReverseMode = false;
            m_bChangeBold = false;
            m_bChangeReverse = false;
        }
        if (m_iViewportColumns == m_iColumns && m_iViewportRows == m_iRows) {
            m_bViewportCommand = updateWindowData1(data, row, column, codePage);
        } else if (m_iViewportColumns != m_iColumns) {
            m_bViewportCommand = updateWindowData2(data, row, column, codePage);
        } else if (m_iViewportRows != m_iRows) {
            m_bViewportCommand = updateWindowData3(data, row, column, codePage);
        }
        m_bViewportCommand = ByteData.jointByte(DisplayCommand.OVERWRITE, m_bViewportCommand);
        return m_bViewportCommand;
    }

    /**
     * Write path for a viewport that shows the whole window. It walks the string, placing
     * printable characters, acting on LF and CR and parsing escape sequences, and builds the
     * device bytes as it goes. It stores the end position and returns the bytes behind a MOVE to
     * the start cell, or null when a marquee type is set.
     */
    private byte[] updateWindowData1(String Data, int row, int column, int codePage)
        throws JposException {
        int index = -1;
        ByteArrayForDisplay baTeletype = new ByteArrayForDisplay();
        try {
            int startColumn = column;
            int startRow = row;
            boolean bKanjiMode = false;
            boolean bBoldNow = false;
            boolean bReverseNow = false;
            m_bScrollHappened = false;
            // true once the whole viewport has been redrawn after a scroll
            boolean bRedrawn = false;
            // A write starting at (0, 0) counts as already redrawn, so scrolls inside it are sent
            // as incremental scroll sequences rather than a full viewport redraw.
            if (row == 0 && column == 0)
                bRedrawn = true;
            baTeletype.append(getBoldBytes(false));
            baTeletype.append(getReverseBytes(false));
            // The cursor before this write is saved for undoData, replacing the one recorded by
            // saveData.
            m_iCursorColumnOld = m_iCursorColumn;
            m_iCursorRowOld = m_iCursorRow;
            for (int pos = 0; pos < Data.length(); pos++) {
                ReturnData rd = new ReturnData(baTeletype, column, row);
                int ch = Data.charAt(pos);
                switch (ch) {
                    default:
                        // index counts characters and line controls processed, starting at 0 for
                        // the first. The handle methods send a line break for a wrap only when
                        // index is 0.
                        index++;
                        byte bData[] = getStrBytes(Data, pos, codePage);
                        boolean bKanji = false;
                        if (bData.length == 2)
                            bKanji = true;
                        // A double-byte character in a 1-column viewport can never be shown, so it
                        // throws error code 106 with extended code 7001.
                        if (m_iViewportColumns < bData.length)
                            throw JposExceptionEx.getObject(106, 7001);
                        byte newbData[] = null;
                        if (!bKanji)
                            newbData = handleNormal1(rd, codePage, bData, index);
                        else
                            newbData = handleKanji1(rd, codePage, bData, index);
                        // On the first scroll of a write that did not start at the origin, the
                        // bytes gathered so far are followed by a full redraw of the scrolled
                        // grid. The code page, double-byte mode and style are then set again
                        // before the character is re-sent in horizontal-scroll mode.
                        if (!bRedrawn && m_bScrollHappened) {
                            bRedrawn = true;
                            baTeletype.append(getDisplayData());
                            baTeletype.append(DisplayCommand.getCharcterSet(codePage));
                            if (m_iSupportKanji == 1 && codePage == 6) {
                                baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                if (!bKanji)
                                    baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                                else
                                    baTeletype.append(DisplayCommand.KANJI_SELECT_MODE);
                            } else if (m_iSupportKanji == 2 && codePage == 7) {
                                baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                                if (!bKanji)
                                    baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                else
                                    baTeletype.append(DisplayCommand.CHINESE_SELECT_MODE);
                            } else if (m_iSupportKanji == 3 && codePage == 8) {
                                baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                                if (!bKanji)
                                    baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                else
                                    baTeletype.append(DisplayCommand.CHINESE_SELECT_MODE);
                            }
                            if (bBoldNow != m_bBoldMode || m_bChangeBold) {
                                baTeletype.append(getBoldBytes(m_bBoldMode));
                                bBoldNow = m_bBoldMode;
                                m_bChangeBold = false;
                            }
                            if (bReverseNow != m_bReverseMode || m_bChangeReverse) {
                                baTeletype.append(getReverseBytes(m_bReverseMode));
                                bReverseNow = m_bReverseMode;
                                m_bChangeReverse = false;
                            }
                            baTeletype.append(31);
                            baTeletype.append(66);
                            baTeletype.append(13);
                            baTeletype.append(DisplayCommand.SCROLL_HORIZONTAL);
                            baTeletype.append(bData);
                            baTeletype.append(DisplayCommand.OVERWRITE);
                            bKanjiMode = bKanji;
                            column = rd.m_iCursorColumn;
                            row = rd.m_iCursorRow;
                        } else {
                            // The double-byte mode command is sent only when the character's width
                            // differs from the mode the device is in, and only for the code page
                            // that matches the support level.
                            if (bKanjiMode != bKanji && m_iSupportKanji == 1 && codePage == 6) {
                                baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                if (bKanji)
                                    baTeletype.append(DisplayCommand.KANJI_SELECT_MODE);
                                else
                                    baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                                bKanjiMode = bKanji;
                            } else if (bKanjiMode != bKanji && m_iSupportKanji == 2 && codePage == 7) {
                                baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                                if (bKanji)
                                    baTeletype.append(DisplayCommand.CHINESE_SELECT_MODE);
                                else
                                    baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                bKanjiMode = bKanji;
                            } else if (bKanjiMode != bKanji && m_iSupportKanji == 3 && codePage == 8) {
                                baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                                if (bKanji)
                                    baTeletype.append(DisplayCommand.CHINESE_SELECT_MODE);
                                else
                                    baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                bKanjiMode = bKanji;
                            }
                            if (bBoldNow != m_bBoldMode || m_bChangeBold) {
                                baTeletype.append(getBoldBytes(m_bBoldMode));
                                bBoldNow = m_bBoldMode;
                                m_bChangeBold = false;
                            }
                            if (bReverseNow != m_bReverseMode || m_bChangeReverse) {
                                baTeletype.append(getReverseBytes(m_bReverseMode));
                                bReverseNow = m_bReverseMode;
                                m_bChangeReverse = false;
                            }
                            baTeletype.append(newbData);
                            column = rd.m_iCursorColumn;
                            row = rd.m_iCursorRow;
                        }
                        break;

                    case 27:
                        pos = parseData(Data, pos);
                        break;

                    // LF on the bottom row scrolls the grid. The first scroll of the write sends a
                    // full redraw; later ones send the incremental scroll sequence. On other rows
                    // the cursor moves down one row.
                    case 10:
                        index++;
                        if (row == m_iRows - 1) {
                            moveData();
                            if (!bRedrawn) {
                                bRedrawn = true;
                                baTeletype.append(getDisplayData());
                                baTeletype.append(31);
                                baTeletype.append(66);
                                baTeletype.append(13);
                                baTeletype.append(DisplayCommand.getCharcterSet(codePage));
                                bKanjiMode = false;
                            } else {
                                baTeletype.append(DisplayCommand.SCROLL_VERTICAL);
                                baTeletype.append(13);
                                baTeletype.append(10);
                                baTeletype.append(DisplayCommand.OVERWRITE);
                            }
                        } else if (row < m_iRows - 1) {
                            // The line break is sent for the first item of a write, or when the
                            // cursor is not already past the last column.
                            if (index == 0 || column < m_iColumns) {
                                baTeletype.append(13);
                                baTeletype.append(10);
                            }
                            row++;
                        }
                        column = 0;
                        break;

                    // CR after a completely filled line (column equals the grid width) is followed
                    // by UP when it is not the first item and not on the bottom row. Either way
                    // the column returns to 0.
                    case 13:
                        index++;
                        if (column == m_iColumns) {
                            if (row == m_iRows - 1) {
                                baTeletype.append(13);
                            } else if (row < m_iRows - 1) {
                                baTeletype.append(13);
                                if (index != 0)
                                    baTeletype.append(DisplayCommand.UP);
                            }
                        } else if (column < m_iColumns) {
                            baTeletype.append(13);
                        }
                        column = 0;
                        break;
                }
            }

            baTeletype.append(getBoldBytes(false));
            baTeletype.append(getReverseBytes(false));
            // The caller's cursor follows the write only when cursor update is on, while the
            // teletype position always follows it.
            if (m_bCursorUpdate) {
                m_iCursorColumn = column;
                m_iCursorRow = row;
            }
            m_iTeletypeColumn = column;
            m_iTeletypeRow = row;
            if (m_iMarqueeType == 0)
                return getWindowData(baTeletype.getBytes(), startColumn, startRow);
            return null;
        } catch (JposException je) {
            throw je;
        } catch (Exception e) {
            throw JposExceptionEx.getObject(111);
        }
    }

    /**
     * Write path for a viewport narrower than the window. The grid gets every character, but
     * device bytes are produced only for visible columns. When a marquee type is set, it returns
     * the bare bytes instead of null.
     */
    private byte[] updateWindowData2(String Data, int row, int column, int codePage)
        throws JposException {
        int index = -1;
        ByteArrayForDisplay baTeletype = new ByteArrayForDisplay();
        try {
            int startColumn = column;
            int startRow = row;
            boolean bKanjiMode = false;
            boolean bBoldNow = false;
            boolean bReverseNow = false;
            m_iCursorColumnOld = m_iCursorColumn;
            m_iCursorRowOld = m_iCursorRow;
            boolean bStarted = false;
            // true once the whole viewport has been redrawn after a scroll
            boolean bRedrawn = false;
            m_bScrollHappened = false;
            if (row == 0 && column == 0)
                bRedrawn = true;
            baTeletype.append(getBoldBytes(false));
            baTeletype.append(getReverseBytes(false));
            // A start column inside the viewport becomes viewport-relative, so with the origin at
            // column 10, a start at 15 gives offset 5. Otherwise the offset stays 0, and the start
            // row is taken from the first visible output.
            int startOffset = 0;
            if (startColumn >= m_iViewportColumn && startColumn < m_iViewportColumn + m_iViewportColumns) {
                startOffset = startColumn - m_iViewportColumn;
                bStarted = true;
            }
            for (int pos = 0; pos < Data.length(); pos++) {
                ReturnData rd = new ReturnData(baTeletype, column, row);
                int ch = Data.charAt(pos);
                switch (ch) {
                    default:
                        index++;
                        byte bData[] = getStrBytes(Data, pos, codePage);
                        boolean bKanji = false;
                        if (bData.length == 2)
                            bKanji = true;
                        if (m_iViewportColumns < bData.length)
                            throw JposExceptionEx.getObject(106, 7001);
                        // Both flags are cleared before each character, so they describe only this
                        // character's placement.
                        m_bScrollHappened = false;
                        m_bInViewport = false;
                        byte newbData[] = null;
                        if (bKanji) {
                            m_bIsLastCharKanji = false;
                            newbData = handleKanji2(rd, codePage, bData, index);
                        } else {
                            newbData = handleNormal2(rd, codePage, bData, index);
                        }
                        if (!bRedrawn && m_bScrollHappened) {
                            bRedrawn = true;
                            baTeletype.append(getDisplayData());
                            baTeletype.append(DisplayCommand.getCharcterSet(codePage));
                            if (m_iSupportKanji == 1 && codePage == 6) {
                                baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                if (bKanji)
                                    baTeletype.append(DisplayCommand.KANJI_SELECT_MODE);
                                else
                                    baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                            } else if (m_iSupportKanji == 2 && codePage == 7) {
                                baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                                if (bKanji)
                                    baTeletype.append(DisplayCommand.CHINESE_SELECT_MODE);
                                else
                                    baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                            } else if (m_iSupportKanji == 3 && codePage == 8) {
                                baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                                if (bKanji)
                                    baTeletype.append(DisplayCommand.CHINESE_SELECT_MODE);
                                else
                                    baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                            }
                            if (bBoldNow != m_bBoldMode || m_bChangeBold) {
                                baTeletype.append(getBoldBytes(m_bBoldMode));
                                bBoldNow = m_bBoldMode;
                                m_bChangeBold = false;
                            }
                            if (bReverseNow != m_bReverseMode || m_bChangeReverse) {
                                baTeletype.append(getReverseBytes(m_bReverseMode));
                                bReverseNow = m_bReverseMode;
                                m_bChangeReverse = false;
                            }
                            baTeletype.append(31);
                            baTeletype.append(66);
                            baTeletype.append(13);
                            // After the scroll redraw, the character is re-sent only if some of it
                            // was visible. A 1-column viewport, or a pair that was only half
                            // visible, prints a space instead. A pair starting just left of the
                            // viewport prints a tab byte instead.
                            if (m_bInViewport) {
                                baTeletype.append(DisplayCommand.SCROLL_HORIZONTAL);
                                if (m_iViewportColumns == 1 || !m_bIsLastCharKanji && bKanji)
                                    baTeletype.append(32);
                                else
                                    baTeletype.append(bData);
                                baTeletype.append(DisplayCommand.OVERWRITE);
                            } else if (m_iViewportColumns > 1 && column == m_iViewportColumn - 1 && bKanji) {
                                baTeletype.append(9);
                            }
                            bKanjiMode = bKanji;
                            column = rd.m_iCursorColumn;
                            row = rd.m_iCursorRow;
                        } else {
                            // Invisible characters add no bytes unless they caused a scroll.
                            if (newbData.length != 0 || m_bScrollHappened) {
                                if (bKanjiMode != bKanji && m_iSupportKanji == 1 && codePage == 6) {
                                    baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                    if (bKanji)
                                        baTeletype.append(DisplayCommand.KANJI_SELECT_MODE);
                                    else
                                        baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                                    bKanjiMode = bKanji;
                                } else if (bKanjiMode != bKanji && m_iSupportKanji == 2 && codePage == 7) {
                                    baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                                    if (bKanji)
                                        baTeletype.append(DisplayCommand.CHINESE_SELECT_MODE);
                                    else
                                        baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                    bKanjiMode = bKanji;
                                } else if (bKanjiMode != bKanji && m_iSupportKanji == 3 && codePage == 8) {
                                    baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                                    if (bKanji)
                                        baTeletype.append(DisplayCommand.CHINESE_SELECT_MODE);
                                    else
                                        baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                    bKanjiMode = bKanji;
                                }
                                // The first visible output of a write that started outside the
                                // viewport fixes the start row for the MOVE that getWindowData
                                // prepends.
                                if (!bStarted) {
                                    bStarted = true;
                                    if (index != 0)
                                        startRow = rd.m_iCursorRow;
                                }
                                if (bBoldNow != m_bBoldMode || m_bChangeBold) {
                                    baTeletype.append(getBoldBytes(m_bBoldMode));
                                    bBoldNow = m_bBoldMode;
                                    m_bChangeBold = false;
                                }
                                if (bReverseNow != m_bReverseMode || m_bChangeReverse) {
                                    baTeletype.append(getReverseBytes(m_bReverseMode));
                                    bReverseNow = m_bReverseMode;
                                    m_bChangeReverse = false;
                                }
                                baTeletype.append(newbData);
                            }
                            column = rd.m_iCursorColumn;
                            row = rd.m_iCursorRow;
                        }
                        break;

                    case 27:
                        pos = parseData(Data, pos);
                        break;

                    case 10:
                        index++;
                        if (row == m_iRows - 1) {
                            moveData();
                            if (!bRedrawn) {
                                bRedrawn = true;
                                baTeletype.append(getDisplayData());
                                baTeletype.append(31);
                                baTeletype.append(66);
                                baTeletype.append(13);
                                baTeletype.append(DisplayCommand.getCharcterSet(codePage));
                                bKanjiMode = false;
                            } else {
                                baTeletype.append(DisplayCommand.SCROLL_VERTICAL);
                                baTeletype.append(13);
                                baTeletype.append(10);
                                baTeletype.append(DisplayCommand.OVERWRITE);
                            }
                        } else if (row < m_iRows - 1) {
                            // LF on a row other than the last moves the device cursor with an
                            // explicit MOVE to column 1 of the next row, instead of sending CR LF,
                            // unless the column is past the last cell.
                            row++;
                            if (column < m_iColumns) {
                                byte delta[] = DisplayCommand.MOVE;
                                delta[2] = (byte)(m_iColumnPosition + 1);
                                delta[3] = (byte)(row + m_iRowPosition + 1);
                                baTeletype.append(delta);
                            } else if (column == m_iColumns && index == 0) {
                                baTeletype.append(13);
                                baTeletype.append(10);
                            }
                        }
                        column = 0;
                        break;

                    case 13:
                        index++;
                        if (column == m_iColumns) {
                            if (row == m_iRows - 1) {
                                baTeletype.append(13);
                            } else if (row < m_iRows - 1) {
                                baTeletype.append(13);
                                if (index != 0)
                                    baTeletype.append(DisplayCommand.UP);
                            }
                        } else if (column < m_iColumns) {
                            baTeletype.append(13);
                        }
                        column = 0;
                        break;
                }
            }

            baTeletype.append(getBoldBytes(false));
            baTeletype.append(getReverseBytes(false));
            if (m_bCursorUpdate) {
                m_iCursorColumn = column;
                m_iCursorRow = row;
            }
            m_iTeletypeColumn = column;
            m_iTeletypeRow = row;
            if (m_iMarqueeType == 0)
                return getWindowData(baTeletype.getBytes(), startOffset, startRow);
        } catch (JposException je) {
            throw je;
        } catch (Exception e) {
            throw JposExceptionEx.getObject(111);
        }
        return baTeletype.getBytes();
    }

    /**
     * Write path for a viewport shorter than the window. The grid gets every character, but device
     * bytes are produced only for visible rows. Scrolls redraw the bottom viewport line, and the
     * start row is made viewport-relative.
     */
    private byte[] updateWindowData3(String Data, int row, int column, int codePage)
        throws JposException {
        int index = -1;
        ByteArrayForDisplay baTeletype = new ByteArrayForDisplay();
        try {
            int startColumn = column;
            int startRow = row - m_iViewportRow;
            boolean bKanjiMode = false;
            boolean bBoldNow = false;
            boolean bReverseNow = false;
            m_bScrollHappened = false;
            // true once the whole viewport has been redrawn after a scroll
            boolean bRedrawn = false;
            // A write starting above or below the viewport starts its MOVE at the viewport's
            // top-left cell.
            if (row >= m_iViewportRows + m_iViewportRow || row < m_iViewportRow) {
                startRow = 0;
                startColumn = 0;
            }
            m_iCursorColumnOld = m_iCursorColumn;
            m_iCursorRowOld = m_iCursorRow;
            baTeletype.append(getBoldBytes(false));
            baTeletype.append(getReverseBytes(false));
            for (int pos = 0; pos < Data.length(); pos++) {
                ReturnData rd = new ReturnData(baTeletype, column, row);
                int ch = Data.charAt(pos);
                switch (ch) {
                    default:
                        index++;
                        byte bData[] = getStrBytes(Data, pos, codePage);
                        boolean bKanji = false;
                        if (bData.length == 2)
                            bKanji = true;
                        if (m_iViewportColumns < bData.length)
                            throw JposExceptionEx.getObject(106, 7001);
                        m_bScrollHappened = false;
                        byte newbData[] = null;
                        if (bKanji)
                            newbData = handleKanji3(rd, codePage, bData, index);
                        else
                            newbData = handleNormal3(rd, codePage, bData, index);
                        // Each scroll sends either a full redraw (the first time) or an
                        // incremental scroll followed by the redrawn bottom viewport line, then
                        // resets the code page and double-byte mode.
                        if (m_bScrollHappened) {
                            if (!bRedrawn) {
                                bRedrawn = true;
                                baTeletype.append(getDisplayData());
                                baTeletype.append(31);
                                baTeletype.append(66);
                                baTeletype.append(13);
                            } else {
                                baTeletype.append(31);
                                baTeletype.append(66);
                                baTeletype.append(13);
                                baTeletype.append(DisplayCommand.SCROLL_VERTICAL);
                                baTeletype.append(10);
                                baTeletype.append(DisplayCommand.OVERWRITE);
                                baTeletype.append(getLineData((m_iViewportRow + m_iViewportRows) - 1));
                            }
                            baTeletype.append(DisplayCommand.getCharcterSet(codePage));
                            if (m_iSupportKanji == 1 && codePage == 6) {
                                baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                if (bKanji)
                                    baTeletype.append(DisplayCommand.KANJI_SELECT_MODE);
                                else
                                    baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                            } else if (m_iSupportKanji == 2 && codePage == 7) {
                                baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                                if (bKanji)
                                    baTeletype.append(DisplayCommand.CHINESE_SELECT_MODE);
                                else
                                    baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                            } else if (m_iSupportKanji == 3 && codePage == 8) {
                                baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                                if (bKanji)
                                    baTeletype.append(DisplayCommand.CHINESE_SELECT_MODE);
                                else
                                    baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                            }
                            bKanjiMode = bKanji;
                            column = rd.m_iCursorColumn;
                            row = rd.m_iCursorRow;
                        } else {
                            if (bKanjiMode != bKanji && m_iSupportKanji == 1 && codePage == 6) {
                                baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                if (bKanji)
                                    baTeletype.append(DisplayCommand.KANJI_SELECT_MODE);
                                else
                                    baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                                bKanjiMode = bKanji;
                            } else if (bKanjiMode != bKanji && m_iSupportKanji == 2 && codePage == 7) {
                                baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                                if (bKanji)
                                    baTeletype.append(DisplayCommand.CHINESE_SELECT_MODE);
                                else
                                    baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                bKanjiMode = bKanji;
                            } else if (bKanjiMode != bKanji && m_iSupportKanji == 3 && codePage == 8) {
                                baTeletype.append(DisplayCommand.KANJI_RELEASE_MODE);
                                if (bKanji)
                                    baTeletype.append(DisplayCommand.CHINESE_SELECT_MODE);
                                else
                                    baTeletype.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                bKanjiMode = bKanji;
                            }
                            if (bBoldNow != m_bBoldMode || m_bChangeBold) {
                                baTeletype.append(getBoldBytes(m_bBoldMode));
                                bBoldNow = m_bBoldMode;
                                m_bChangeBold = false;
                            }
                            if (bReverseNow != m_bReverseMode || m_bChangeReverse) {
                                baTeletype.append(getReverseBytes(m_bReverseMode));
                                bReverseNow = m_bReverseMode;
                                m_bChangeReverse = false;
                            }
                            baTeletype.append(newbData);
                            column = rd.m_iCursorColumn;
                            row = rd.m_iCursorRow;
                        }
                        break;

                    case 27:
                        pos = parseData(Data, pos);
                        break;

                    case 10:
                        index++;
                        // LF on a visible row moves down one row. No line break is sent when
                        // leaving the bottom viewport row, or, after the first item, when the
                        // column equals the viewport width.
                        if (row < m_iViewportRows + m_iViewportRow && row >= m_iViewportRow && row < m_iRows - 1) {
                            if (row == (m_iViewportRow + m_iViewportRows) - 1) {
                                row++;
                            } else {
                                row++;
                                if (m_iViewportColumns != column || index == 0) {
                                    baTeletype.append(13);
                                    baTeletype.append(10);
                                }
                            }
                        } else if (row == m_iRows - 1) {
                            moveData();
                            if (!bRedrawn) {
                                bRedrawn = true;
                                baTeletype.append(getDisplayData());
                                baTeletype.append(31);
                                baTeletype.append(66);
                                baTeletype.append(13);
                                baTeletype.append(DisplayCommand.getCharcterSet(codePage));
                                bKanjiMode = false;
                            } else {
                                baTeletype.append(DisplayCommand.SCROLL_VERTICAL);
                                baTeletype.append(13);
                                baTeletype.append(10);
                                baTeletype.append(DisplayCommand.OVERWRITE);
                                baTeletype.append(getLineData((m_iViewportRow + m_iViewportRows) - 1));
                                baTeletype.append(DisplayCommand.getCharcterSet(codePage));
                                bKanjiMode = false;
                            }
                        } else {
                            row++;
                        }
                        column = 0;
                        break;

                    case 13:
                        index++;
                        // CR is sent only while the row is visible, and UP is added after a
                        // completely filled line except on the bottom viewport row.
                        if (row < m_iViewportRows + m_iViewportRow && row >= m_iViewportRow) {
                            if (column == m_iColumns) {
                                if (row == (m_iViewportRow + m_iViewportRows) - 1) {
                                    baTeletype.append(13);
                                } else {
                                    baTeletype.append(13);
                                    if (index != 0)
                                        baTeletype.append(DisplayCommand.UP);
                                }
                            } else if (column < m_iColumns)
                                baTeletype.append(13);
                        }
                        column = 0;
                        break;
                }
            }

            baTeletype.append(getBoldBytes(false));
            baTeletype.append(getReverseBytes(false));
            if (m_bCursorUpdate) {
                m_iCursorColumn = column;
                m_iCursorRow = row;
            }
            m_iTeletypeColumn = column;
            m_iTeletypeRow = row;
            if (m_iMarqueeType == 0)
                return getWindowData(baTeletype.getBytes(), startColumn, startRow);
        } catch (JposException je) {
            throw je;
        } catch (Exception e) {
            throw JposExceptionEx.getObject(111);
        }
        return baTeletype.getBytes();
    }

}
