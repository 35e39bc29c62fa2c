/*
 * Keeps a graphic display window's contents and turns them into device command bytes for the
 * visible viewport. The contents are a grid of CharacterElement cells, indexed by start row and
 * start column, plus a list of BitmapElement objects. setData passes text to updateWindowData,
 * which parses ESC sequences, CR and LF, places each encoded character through the handle...
 * methods, and scrolls the grid by one line when the cursor runs past the bottom, recording
 * everything it produced in m_vRecentOutputElements. That list is rendered at once into
 * m_bViewportCommand when the inter-character wait is 0, or queued as GraphicTeletypeInfo batches
 * otherwise, while marquee types 1 to 4 hand the grid to a GraphicMarqueeInfo. getViewportData
 * picks among these sources, getWaitingTime gives the delay before the next call, and while the
 * device is disabled, changes to the wait, marquee format and marquee type go to separate Tmp
 * fields.
 */
package jp.co.calvanor.jpos152.disp.util;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import jp.co.calvanor.jpos152.disp.DMDisplayService;
import jp.co.calvanor.jpos152.util.ByteArray2;
import jp.co.calvanor.jpos152.util.ByteArrayForDisplay;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.POSPrinterConst;

public class GraphicWindow implements DisplayWindow, JposConst, LineDisplayConst, EpsonExtendedConst, POSPrinterConst {
	/**
	 * Queue of GraphicTeletypeInfo batches waiting behind m_TeletypeInfo, the batch currently
	 * being emitted; checkTeletypeData reports pending output while either is set.
	 */
	private Vector m_vTeletypeInfo;
	private GraphicTeletypeInfo m_TeletypeInfo;
	private GraphicMarqueeInfo m_MarqueeInfo;

	/**
	 * Cursor used by setData(String,int,int), counted in the same units as m_iColumns and m_iRows:
	 * each normal character advances the column by m_iHorizantalFactor times the width multiplier,
	 * for example 8 * 2 = 16.
	 */
	private int m_iCursorRow;
	private int m_iCursorColumn;

	/**
	 * Position of the window on the device, written into the window definition by getWindowCommand
	 * and reported by getViewportRowPosition and getViewportColumnPosition.
	 */
	private int m_iRowPosition;
	private int m_iColumnPosition;

	private int m_iColumnsMax;
	private int m_iRowsMax;
	/**
	 * Viewport size; when it is smaller than the logical window, m_iViewportRow and
	 * m_iViewportColumn select which part of the window is shown.
	 */
	private int m_iViewportColumns;
	private int m_iViewportRows;
	
	// Capabilities
	private boolean m_bCapVMarquee = false;
	private boolean m_bCapHMarquee = false;
	private boolean m_bCursorUpdate = true;
	
	/**
	 * Logical window size; both character grids are allocated with these dimensions, one cell per
	 * position.
	 */
	private int m_iColumns;
	private int m_iRows;
	
	/**
	 * Live property values; for the wait, marquee format and marquee type, the matching Tmp fields
	 * below are used instead while the device is disabled.
	 */
	private int m_iInterCharacterWait;
	private int m_iMarqueeFormat;
	private int m_iMarqueeRepeatWait;
	private boolean m_bMarqueeRepeat = false;
	private int m_iMarqueeType;
	private int m_iMarqueeUnitWait;

	/**
	 * Bytes getViewportData returns when neither a marquee of types 1 to 4 nor teletype output is
	 * active; set by updateWindowData, scroll, refreshWindow and setMarqueeType, and null after
	 * clearLogicalWindow.
	 */
	private byte[] m_bViewportCommand;
	private boolean m_bMarqueeOn = false;

	/**
	 * Offset of the viewport inside the logical window; scroll keeps it between 0 and the
	 * difference between the window and viewport sizes.
	 */
	private int m_iViewportRow;
	private int m_iViewportColumn;
	
	// Graphic Members
	protected int m_iHorizantalFactor = 8;
	/**
	 * Height of one text line in row units; the handlers advance and scroll the cursor row by it,
	 * and getDisplayData uses it for its bottom clipping test.
	 */
	protected int m_iVerticalFactor = 16;
	/**
	 * m_iGraphicFont selects the font command in getWindowCommand (8 gives 0, anything else 1);
	 * m_iLineSpacing is the line height stored in each new element. setFont and setLineSpacing
	 * keep each of them paired with its factor.
	 */
	protected int m_iGraphicFont = 8;
	protected int m_iLineSpacing = 0;
	protected boolean m_bTransparentMode = false;
	
	// Attributes
	protected GraphicDisplayBmp GDBitmap;
	private boolean m_bIsLastCharKanji = false;
	protected boolean m_bBoldMode = false;
	protected boolean m_bReverseMode = false;
	protected int m_iCharHeight = 1;
	protected int m_iCharWidth = 1;
	private int m_iSupportKanji = 0;
	
	// Data to manage window
	private Vector m_vGraphicElements;
	/**
	 * Bitmaps placed in the window, kept apart from the character grid, together with the copy
	 * that saveData takes of them.
	 */
	private Vector m_vGraphicElementsBackup;
	/**
	 * Each character is stored in the cell at its start row and start column; every other cell
	 * holds an element that the rendering loops treat as empty (a single zero byte). The backup
	 * grid is used by saveData and undoData.
	 */
	private CharacterElement[][] m_ceLogicalWindowData;
	private CharacterElement[][] m_ceLogicalWindowDataBackup;
	/**
	 * Elements produced by the current setData call: scroll sequences from setLfCode, CR elements
	 * from handleCR, and copies of placed characters and bitmaps. They become either a teletype
	 * batch or the immediate output built by getWindowToViewportData.
	 */
	private Vector m_vRecentOutputElements;
	/**
	 * Attribute of the latest teletype batch, kept so getAttribute can still answer once
	 * m_TeletypeInfo is null; it is -1 until one is set.
	 */
	private int m_iAttribute = -1;
	
	protected boolean m_bLFNeeded = false;
	protected boolean m_bLFNeededForTeletype = false;
	protected int m_iDeviceType = 1;
	
	private boolean m_bClearText = false;
	private boolean m_bRefreshWindow = false;
	
	private boolean m_bNotify = false;
	/**
	 * Set by refreshWindow and consumed once by getViewportData, which then returns the batch's
	 * refresh bytes.
	 */
	private boolean m_bTeletypeRefresh = false;
	
	/**
	 * While false, the setters for wait, format and type write the Tmp fields, and the matching
	 * getters read them.
	 */
	private boolean m_bDeviceEnabled = false;
	
	private int m_iInterCharacterWaitTmp;
	private int m_iMarqueeFormatTmp;
	private int m_iMarqueeTypeTmp;

	private DMDisplayService m_objService = null;

	/**
	 * <p>
	 *GraphicWindowクラスのコンストラクタ
	 * </p>
	 * <p>
	 * このメソッドにはウインドウデータの初期化処理が含まれる
	 * </p>
	 * 
	 * @param iRowPosition ロウの位置
	 * @param iColumnPosition カラムのポジジョン
	 * @param iViewportRows ビューポートのロウ
	 * @param iViewportColumns ビューポートのコラム
	 * @param iRows 行数	 
	 * @param iColumns カラム数
	 * @param bCapVMarquee 垂直スクロールの有無
	 * @param bCapHMarquee 水平スクロールの有無
	 * @param iHorizantalFactor 1文字の横幅
	 * @param iVerticalFactor 1文字の高さ
	 * @param bTransparent 透過モードの有無
	 * @param gdBitmap ビットマップ
	 */
	public GraphicWindow(int iRowPosition, int iColumnPosition,
						int iViewportRows, int iViewportColumns,
						int iRows, int iColumns,
						boolean bCapVMarquee, boolean bCapHMarquee,
						int iHorizantalFactor, int iVerticalFactor,
						boolean bTransparent, GraphicDisplayBmp gdBitmap) {
		// Only 6 and 8 are accepted as the horizontal advance, and anything else becomes 8.
		// m_iGraphicFont below takes the argument as given, so an argument of 7 leaves the advance
		// at 8 and the font field at 7.
		m_vTeletypeInfo = new Vector(0);
		if (iHorizantalFactor != 6 && iHorizantalFactor != 8) {
			m_iHorizantalFactor = 8;
		} else {
			m_iHorizantalFactor = iHorizantalFactor;
		}
		m_iVerticalFactor = iVerticalFactor;
		m_iRowPosition = iRowPosition;
		m_iColumnPosition = iColumnPosition;
		m_iViewportRows = iViewportRows;
		m_iViewportColumns = iViewportColumns;
		m_iRows = iRows;
		m_iColumns = iColumns;
		m_bCapVMarquee = bCapVMarquee;
		m_bCapHMarquee = bCapHMarquee;
		m_iCursorRow = 0;
		m_iCursorColumn = 0;
		m_iGraphicFont = iHorizantalFactor;
		m_iLineSpacing = iVerticalFactor;
		m_bTransparentMode = bTransparent;
		GDBitmap = gdBitmap;
		m_iViewportRow = 0;
		m_iViewportColumn = 0;
		// The grids are sized before clear(), which fills every cell; the handlers and renderers
		// read cell fields directly, so the cells must be filled before any data arrives.
		m_ceLogicalWindowData = new CharacterElement[m_iRows][m_iColumns];
		m_ceLogicalWindowDataBackup = new CharacterElement[m_iRows][m_iColumns];
		m_vGraphicElements = new Vector(0);
		m_vGraphicElementsBackup = new Vector(0);
		m_vRecentOutputElements = new Vector (0);
		clear();
	}
	
	/**
	 * <p>
	 * 1文字の形を決めるときのチェックメソッド
	 * </p>
	 * <p>
	 * このメソッドには入力許可する範囲の値に収まっているかチェックする処理が含まれる
	 * </p>
	 * 
	 * @param iValue 入力値
	 * @param iMin 最小値
	 * @param iMax 最大値
	 * @return true 正常 / false 異常
	 */
	boolean checkRange(int iValue, int iMin, int iMax) {
		// Bounds are inclusive: checkRange(8, 1, 8) is true and checkRange(9, 1, 8) is false.
		if (iValue < iMin || iValue > iMax) {
			return false;
		}
		return true;
	}
	
	/**
	 * <p>
	 * 文字出力待ち情報のチェック
	 * </p>
	 * <p>
	 * このメソッドには出力待ち情報が存在するかチェックする処理が含まれる
	 * </p>
	 * 
	 * @return true 情報あり / false 情報なし
	 */
	public boolean checkTeletypeData() {
		// Pending output exists while there is either a current batch or a queued one.
		if (m_TeletypeInfo == null && m_vTeletypeInfo.size() == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * <p>
	 * 文字出力待ち情報の消去
	 * </p>
	 * <p>
	 * このメソッドには文字出力待ち情報を消去する処理が含まれる
	 * </p>
	 */
	public void clear() {
		// Drops all text, bitmaps and pending teletype and marquee output, then marks the clear
		// and wakes one thread waiting on this object.
		clearLogicalWindow();
		m_vTeletypeInfo.removeAllElements();
		m_TeletypeInfo = null;
		m_MarqueeInfo = null;
		m_bClearText = true;
		// notify must be called while holding this object's monitor; notifyEx is synchronized as
		// well, so the block re-enters the same lock.
		synchronized (this) {
			notifyEx();
		}

	}
	
	/**
	 * <p>
	 * 仮想ウインドウのデータを消去
	 * </p>
	 * <p>
	 * このメソッドには仮想ウインドウのデータを消去するメソッドが含まれる
	 * </p>
	 */
	protected void clearLogicalWindow() {
		// Resets the cursor, the viewport offset and the prepared output as well as the grids.
		// Every cell in both grids is replaced with a new empty element rather than the old one
		// being cleared.
		m_vRecentOutputElements.removeAllElements();
		m_bViewportCommand = null;
		m_iCursorRow = 0;
		m_iCursorColumn = 0;
		m_iViewportRow = 0;
		m_iViewportColumn = 0;
		m_bLFNeeded = false;
		for (int i = 0; i < m_iRows; i++) {
			for (int j = 0; j < m_iColumns; j++) {
				m_ceLogicalWindowData[i][j] = new CharacterElement();
				m_ceLogicalWindowDataBackup[i][j] = new CharacterElement();
			}
		}
		m_vGraphicElements.removeAllElements();
		m_vGraphicElementsBackup.removeAllElements();
	}

	/**
	 *文字出力待ち情報における全データの出力
	 * 
	 * @return 待ち情報データ
	 */
	protected synchronized byte[] getAllTeletypeOutput() {
		// Drains every pending batch: each getNextTeletype(true) call yields all remaining
		// elements of the current batch, and these are concatenated in queue order and rendered as
		// one block by getWindowToViewportData.
		byte[] bData1;
		Vector vData, vData2;
		vData = new Vector(0);
		while (m_vTeletypeInfo.size() != 0) {
			// Relies on m_TeletypeInfo being non-null whenever the queue is non-empty; setData
			// keeps this by filling m_TeletypeInfo before it queues anything.
			vData2 = m_TeletypeInfo.getNextTeletype(true);
			if (vData2 == null) {
				m_TeletypeInfo = null;
			}
			int iSize = (vData2 == null) ? 0 : vData2.size();
			for (int i = 0; i < iSize; i++) {
				vData.addElement(vData2.elementAt(i));
			}
			// The head of the queue becomes the current batch, so the loop ends with the last
			// batch current, and that batch is read once more below.
			m_TeletypeInfo = (GraphicTeletypeInfo)m_vTeletypeInfo.elementAt(0);
			m_vTeletypeInfo.removeElementAt(0);
		}
		// A current batch must exist here, so call this only when checkTeletypeData is true; its
		// attribute is saved for getAttribute.
		m_iAttribute = m_TeletypeInfo.getAttribute();
		vData2 = m_TeletypeInfo.getNextTeletype(true);
		if (vData2 == null) {
			m_TeletypeInfo = null;
		}
		int iSize = (vData2 == null) ? 0 : vData2.size();
		for (int i = 0; i < iSize; i++) {
			vData.addElement(vData2.elementAt(i));
		}
		bData1 = getWindowToViewportData(vData);

		return bData1;
	}

	/**
	 * 属性を取り出す
	 * 
	 * @return 属性データ
	 */
	public int getAttribute() {
		// Prefers the attribute of the current teletype batch and falls back to the saved one when
		// there is none.
		int iAttribute;
		if (m_TeletypeInfo != null) {
			iAttribute = m_TeletypeInfo.getAttribute();
		} else {
			iAttribute = m_iAttribute;
		}
		return iAttribute;
	}

	/**
	 * ビットマップデータの描画
	 *
	 * @param iNumber ビットマップデータの書き込みポジション
	 * @return 書き込み位置データ
	 */
	protected byte[] getBitmapData(int iNumber) {
		// Sets byte 6 of the DisplayCommand.DISPLAY_BITMAP array in place and returns that same
		// array, as the other ...Bytes builders do with their own command arrays; byte 6 takes the
		// low eight bits of iNumber.
		byte[] bAns = DisplayCommand.DISPLAY_BITMAP;
		bAns[6] = (byte) iNumber;
		return bAns;
	}

	/**
	 * 太字に変更
	 * 
	 * @param bBold true：太字 / false：太字解除
	 * @return 太字データ
	 */
	protected byte[] getBoldBytes(boolean bBold) {
		// Byte 6 is 1 for bold and 0 for normal.
		byte bAns[] = DisplayCommand.SPECIFY_BOLD_CHAR;
		if (bBold) {
			bAns[6] = 1;
		} else {
			bAns[6] = 0;
		}
		return bAns;
	}

	/**
	 * 一文字の大きさをセットする
	 * 
	 * @param iHeight 高さ
	 * @param iWidth 幅
	 * @return イメージ地
	 */
	protected byte[] getCharWHBytes(int iHeight, int iWidth) {
		// Byte 6 takes the width and byte 7 the height, the reverse of the parameter order.
		byte bAns[] = DisplayCommand.SPECIFY_CHAR_SIZE;
		bAns[6] = (byte) iWidth;
		bAns[7] = (byte) iHeight;
		return bAns;
	}

	/**
	 * クリアデータを返す
	 * 
	 * @return true：クリア / false：クリアなし
	 */
	public boolean getClearText() {
		return m_bClearText;
	}

	/**
	 * コードページを返す
	 * 
	 * @param iCodePage コードページのアドレス
	 * @return コードページのバイトデータ
	 */
	protected byte[] getCodePageBytes(int iCodePage) {
		return DisplayCommand.getCharcterSet(iCodePage);
	}
	
	/**
	 * カラム数を出力
	 * 
	 * @return カラム数
	 */
	public int getColumns() throws JposException {
		return m_iColumns;
	}
	
	/**
	 * カーソルのカラム位置を返す
	 * 
	 * @return カーソルのカラム位置
	 */
	public int getCursorColumn() throws JposException {
		return m_iCursorColumn;
	}

	/**
	 * カーソルのロウ位置を取出す
	 * 
	 * @return カーソルのロウ位置を
	 */
	public int getCursorRow() throws JposException {
		return m_iCursorRow;
	}

	public boolean getCursorUpdate() throws JposException {
		return m_bCursorUpdate;
	}
		
	/**
	 * ディスプレイデータを返す
	 * 
	 * @return ディスプレイデータ
	 */
	public byte[] getDisplayData() {
		// Builds a complete redraw of the viewport from the grid and the bitmap list. A header
		// resets kanji mode, code page 0, font 8, bold, reverse, size and line spacing, and clears
		// the display. Each visible character is then sent with only those attribute commands that
		// differ from the running state.
		ByteArrayForDisplay baaReturn = new ByteArrayForDisplay();
		boolean bReverse, bBold, bKanji;
		int iCharWidth, iCharHeight;
		int iCodePage, iFont, iLineSpacing;
		CharacterElement ce, ceTmp;
		boolean bMiddle = false;
		bReverse = bBold = bKanji = false;
		ceTmp = null;
		iCodePage = 0;
		iCharHeight = 1;
		iCharWidth = 1;
		iFont = 8;
		iLineSpacing = m_iVerticalFactor;

		// With no marquee type set, leftover marquee state is dropped, so getNowMarqueeOutput
		// falls back to this method.
		if (m_iMarqueeType == 0) {
			m_MarqueeInfo = null;
		}

		baaReturn.append(getKanjiReleaseBytes());
		baaReturn.append(getCodePageBytes(0));
		baaReturn.append(getFontBytes(8));
		baaReturn.append(getBoldBytes(false));
		baaReturn.append(getReverseBytes(false));
		baaReturn.append(getCharWHBytes(1, 1));
		baaReturn.append(getLineSpacingBytes(m_iVerticalFactor));
		baaReturn.append(DisplayCommand.OVERWRITE);
		baaReturn.append(DisplayCommand.CLEAR);

		// Walks only the viewport's cells; the offsets must keep the viewport inside the logical
		// window, or the array index goes out of range.
		for (int i = m_iViewportRow; i < (m_iViewportRows + m_iViewportRow); i++) {
			for (int j = m_iViewportColumn; j < (m_iViewportColumns + m_iViewportColumn); j++) {
				ce = m_ceLogicalWindowData[i][j];
				// Skips empty cells and characters that would cross the viewport's right or bottom
				// edge. In a 128-wide viewport at column 0, a character at column 120 whose
				// getCharWidth is 16 ends at 136 and is left out. The bottom test uses
				// m_iVerticalFactor, not the element's own line spacing.
				if ((ce.ma_byteData[0] == 0x0 && ce.ma_byteData.length == 1)
					|| ce.m_iStartColumn + ce.getCharWidth() > (m_iViewportColumns + m_iViewportColumn)
					|| ce.m_iStartRow + m_iVerticalFactor > (m_iViewportRows + m_iViewportRow)) {
					continue;
				}

				if (bBold != ce.m_bBold) {
					bBold = ce.m_bBold;
					baaReturn.append(getBoldBytes(bBold));
				}

				if (bReverse != ce.m_bReverseColor) {
					bReverse = ce.m_bReverseColor;
					baaReturn.append(getReverseBytes(bReverse));
				}

				if (iCharHeight != ce.m_iCharHeight || iCharWidth != ce.m_iCharWidth) {
					iCharHeight = ce.m_iCharHeight;
					iCharWidth = ce.m_iCharWidth;
					baaReturn.append(getCharWHBytes(iCharHeight, iCharWidth));
				}

				// Before the code page changes, kanji or Chinese mode left on under page 6, 7 or 8
				// is switched off using the old page, because getKanjiSpecifyBytes picks the
				// command family by page.
				if (iCodePage != ce.m_iNewCodePage) {
					if ((iCodePage == 6 || iCodePage == 7 || iCodePage == 8) && bKanji) {
						baaReturn.append(getKanjiSpecifyBytes(iCodePage, false));
						bKanji = false;
					}
					iCodePage = ce.m_iNewCodePage;
					baaReturn.append(getCodePageBytes(iCodePage));
				}

				if (bKanji != ce.m_bKanji) {
					bKanji = ce.m_bKanji;
					baaReturn.append(getKanjiSpecifyBytes(ce.m_iNewCodePage, bKanji));
				}
				
				if (iFont != ce.m_iFont) {
					iFont = ce.m_iFont;
					baaReturn.append(getFontBytes(iFont));
				}
				
				if (iLineSpacing != ce.m_iLineSpacing) {
					iLineSpacing = ce.m_iLineSpacing;
					baaReturn.append(getLineSpacingBytes(iLineSpacing));
				}
				
				// A move command is needed only when a character does not start where the previous
				// one ended on the same row. A character at column 8 whose getCharWidth is 8 ends
				// at 16, so one at column 16 on that row follows without a move.
				if (ceTmp != null 
					&& (ceTmp.m_iStartColumn + ceTmp.getCharWidth() != ce.m_iStartColumn 
						|| ceTmp.m_iStartRow != ce.m_iStartRow)) {
					bMiddle = false;
				}
				
				if (!bMiddle) {
					// Coordinates are relative to the viewport; for example, a character at row 40
					// with the viewport at row 32 moves to row 8.
					baaReturn.append(getMoveCommand(ce.m_iStartRow - m_iViewportRow, ce.m_iStartColumn - m_iViewportColumn));
					bMiddle = true;
				}
				baaReturn.append(ce.ma_byteData);
				
				ceTmp = ce;
			}
		}

		// Bitmaps are drawn after all text, and a -1 from getDrawRowPosition or
		// getDrawColumnPosition leaves that bitmap out.
		for (int i = 0; i < m_vGraphicElements.size(); i++) {
			BitmapElement be = (BitmapElement)m_vGraphicElements.elementAt(i);
			int iRow = be.getDrawRowPosition(m_iViewportRow, m_iViewportRows);
			int iColumn = be.getDrawColumnPosition(m_iViewportColumn, m_iViewportColumns);
			if (iRow == -1 || iColumn == -1) {
				continue;
			}
			baaReturn.append(getMoveCommand(iRow, iColumn));
			baaReturn.append(be.getBitmapBytes(m_iViewportColumn, m_iViewportRow, m_iViewportColumns, m_iViewportRows));
		}

		// Bold, reverse and size are put back to their defaults at the end, so later output starts
		// from a known state.
		baaReturn.append(getBoldBytes(false));
		baaReturn.append(getReverseBytes(false));
		baaReturn.append(getCharWHBytes(1, 1));

		return baaReturn.getBytes();

	}

	/**
	 * デフォルトのフォントにセットする
	 * 
	 * @param iFont フォント
	 * @return フォントデータ
	 */
	protected byte[] getFontBytes(int iFont) {
		// Font 6 selects value 1; any other value, including 8, selects 0.
		byte[] bAns = DisplayCommand.SPECIFY_FONT;
		if (iFont == 6) {
			bAns[6] = 1;
		} else {
			bAns[6] = 0;
		}
		return bAns;
	}

	/**
	 * 文字間の待ち時間を返す
	 * 
	 * @return 文字間の待ち時間
	 */
	public int getInterCharacterWait() throws JposException {
		// While the device is disabled, reports the value stored by setInterCharacterWait during
		// that time.
		if (!m_bDeviceEnabled) {
			return m_iInterCharacterWaitTmp;
		}
		return m_iInterCharacterWait;
	}

	/**
	 * 漢字のデータを解除
	 * 
	 * @return 漢字解除後のデータ
	 */
	protected byte[] getKanjiReleaseBytes() {
		// Switches off both kanji and Chinese double-byte modes; every rendered block starts with
		// this.
		ByteArrayForDisplay baaAns = new ByteArrayForDisplay();
		baaAns.append(DisplayCommand.KANJI_RELEASE_MODE);
		baaAns.append(DisplayCommand.CHINESE_RELEASE_MODE);
		return baaAns.getBytes();
	}

	/**
	 * 漢字のデータを設定
	 * 
	 * @param iCodePage コードページ
	 * @param bData true：選択 / false：解除
	 * @return 漢字モードのコマンド
	 */
	protected byte[] getKanjiSpecifyBytes(int iCodePage, boolean bData) {
		// Page 6 uses the kanji commands after releasing Chinese mode, pages 7 and 8 use the
		// Chinese commands after releasing kanji mode, and any other page yields an empty array.
		ByteArrayForDisplay baaAns = new ByteArrayForDisplay();
		if (iCodePage == 6) {
			baaAns.append(DisplayCommand.CHINESE_RELEASE_MODE);
			if (bData) {
				baaAns.append(DisplayCommand.KANJI_SELECT_MODE);
			} else {
				baaAns.append(DisplayCommand.KANJI_RELEASE_MODE);
			}
		} else if (iCodePage == 7 || iCodePage == 8) {
			baaAns.append(DisplayCommand.KANJI_RELEASE_MODE);
			if (bData) {
				baaAns.append(DisplayCommand.CHINESE_SELECT_MODE);
			} else {
				baaAns.append(DisplayCommand.CHINESE_RELEASE_MODE);
			}
		}
		return baaAns.getBytes();
	}
	
	/**
	 * Collects copies of the elements on the viewport's last line, meaning those whose bottom edge
	 * (start row plus line spacing) falls within the last m_iLineSpacing rows. With the viewport
	 * at row 0, 32 rows high and spacing 16, bottoms from 17 to 32 qualify. The handlers call it
	 * right after updateRowPosition, so it sees the grid already shifted.
	 */
	protected void getLastViewportLineData() {
		for (int i = 0; i < m_iRows; i++) {
			for (int j = 0; j < m_iColumns; j++) {
				CharacterElement ce = m_ceLogicalWindowData[i][j];
				if (ce.m_iStartRow + ce.m_iLineSpacing > m_iViewportRow + m_iViewportRows - m_iLineSpacing 
					&& ce.m_iStartRow + ce.m_iLineSpacing <= m_iViewportRow + m_iViewportRows
					&& !(ce.ma_byteData.length == 1 && ce.ma_byteData[0] == 0x0)) {
					m_vRecentOutputElements.addElement(new CharacterElement(ce));
				}
			}
		}
		// A bitmap is copied when getDrawRowPosition over that last-line band returns a
		// non-negative row.
		for (int i = 0; i < m_vGraphicElements.size(); i++) {
			BitmapElement be = (BitmapElement)m_vGraphicElements.elementAt(i);
			int iRow = be.getDrawRowPosition(m_iViewportRow + m_iViewportRows - m_iLineSpacing, m_iLineSpacing);
			if (iRow >= 0) {
				m_vRecentOutputElements.addElement(new BitmapElement(be));
			}
		}
	}

	/**
	 * 行感覚を設定
	 * 
	 * @param iLineSpacing 行感覚
	 * @return 行間
	 */
	protected byte[] getLineSpacingBytes(int iLineSpacing) {
		byte[] bAns = DisplayCommand.SPECIFY_LINE_SPACING;
		bAns[6] = (byte) iLineSpacing;
		return bAns;
	}
	
	/**
	 * マーキーフォーマットを出力する
	 * 
	 * @return マーキーフォーマット
	 */
	public int getMarqueeFormat() throws JposException {
		if (!m_bDeviceEnabled) {
			return m_iMarqueeFormatTmp;
		}
		return m_iMarqueeFormat;
	}

	/**
	 * マーキーのリピートを出力する
	 * 
	 * @return true：リピートする / false：リピートしない
	 */
	public boolean getMarqueeRepeat() {
		return m_bMarqueeRepeat;
	}

	/**
	 * マーキーリピート間隔を出力する
	 * 
	 * @return マーキーリピート間隔
	 */
	public int getMarqueeRepeatWait() throws JposException {
		return m_iMarqueeRepeatWait;
	}

	/**
	 * マーキータイプを出力する
	 * 
	 * @return マーキータイプ
	 */
	public int getMarqueeType() throws JposException {
		if (!m_bDeviceEnabled) {
			return m_iMarqueeTypeTmp;
		}
		return m_iMarqueeType;
	}

	/**
	 * マーキーの動きの間隔を出力する
	 * 
	 * @return マーキーの動きの間隔
	 */
	public int getMarqueeUnitWait() throws JposException {
		return m_iMarqueeUnitWait;
	}
	
	/**
	 * ディスプレイ上の移動を行う
	 *
	 * @param iRow ロウの位置
	 * @param iColumn カラムの位置
	 * @return コマンドの位置を返す
	 */
	protected byte[] getMoveCommand(int iRow, int iColumn) {
		// Builds a vertical and a horizontal move command, each carrying its position in byte 7.
		// Both branches store the low eight bits of the value: column 20 gives 20 - 256 = -236,
		// whose low byte is 20, and 200 is stored as its low byte directly, so positions above 255
		// wrap.
		byte[] bAnswer = new byte[0];
		byte[] bAnswer1 = ByteData.jointByte(DisplayCommand.GRAPHIC_MOVE_HORIZANTAL, bAnswer);
		byte[] bAnswer2 = ByteData.jointByte(DisplayCommand.GRAPHIC_MOVE_VERTICAL, bAnswer);
		int k;
		int iRowTmp = 0;
		int iColumnTmp = 0;
		iRowTmp = iRow;
		iColumnTmp = iColumn;
		if (iColumnTmp > 0x7f) {
			bAnswer1[7] = (byte) iColumnTmp;
		}
		else
		{
			k = iColumnTmp - 0x100;
			bAnswer1[7] = (byte) k;
		}
		if (iRowTmp > 0x7f) {
			bAnswer2[7] = (byte) iRowTmp;
		}
		else
		{
			k = iRowTmp - 0x100;
			bAnswer2[7] = (byte) k;
		}
		// The two commands are joined into one array with ByteData.jointByte; the empty bAnswer
		// serves only as the starting value.
		bAnswer = ByteData.jointByte(bAnswer1, bAnswer);
		bAnswer = ByteData.jointByte(bAnswer2, bAnswer);
		return bAnswer;
	}
	
	/**
	 * 文字出力待ち情報の次データを出力する
	 * 
	 * @return 待ち情報データ
	 */
	protected byte[] getNextTeletypeOutput() {
		// Returns the next chunk of teletype output, or null when nothing is pending.
		// getNextTeletype(false) gives the next portion of the current batch, or null once the
		// batch is used up. In that case the batch is dropped, the next queued batch is taken and
		// its attribute saved, and this repeats until a portion is found or the queue is empty.
		Vector vData = null;
		while (true) {
			while (m_TeletypeInfo == null) {
				if (m_vTeletypeInfo.size() == 0) {
					return null;
				}
	
				m_TeletypeInfo = (GraphicTeletypeInfo) m_vTeletypeInfo.firstElement();
				m_vTeletypeInfo.removeElementAt(0);
				m_iAttribute = m_TeletypeInfo.getAttribute();
			}
			vData = m_TeletypeInfo.getNextTeletype(false);
	
			if (vData == null) {
				m_TeletypeInfo = null;
			}
			
			if (m_TeletypeInfo != null) {
				break;
			}
		}

		if (vData == null) {
			return null;
		}
		// Each portion is rendered with the same clipping and attribute rules as immediate output.
		return getWindowToViewportData(vData);
	}

	/**
	 * NOTIFYデータを出力する
	 * 
	 * @return true:出力 / false：出力しない
	 */
	public boolean getNotify() {
		return m_bNotify;
	}
	
	/**
	 * マーキー出力中のデータをビューポートに返す
	 * 
	 * @return マーキー出力中のものになっている
	 */
	public byte[] getNowMarqueeOutput() {
		// While a marquee is set up, its current frame is returned; otherwise a full redraw is
		// returned.
		if (m_MarqueeInfo == null) {
			return getDisplayData();
		} else {
			return m_MarqueeInfo.getNowMarqueeOutput();
		}
	}

	/**
	 * ウィンドウ更新中のデータを出力する
	 * 
	 * @return true：ウィンドウ更新中 / false：ウィンドウ更新していない
	 */
	public boolean getRefreshWindow() {
		return m_bRefreshWindow;
	}

	/**
	 * 反転のコマンドに変更する
	 * 
	 * @param bReverse true：反転 / false：通常
	 * @return 反転のコマンドになおした後のデータを出力
	 */
	protected byte[] getReverseBytes(boolean bReverse) {
		byte bAns[] = DisplayCommand.SPECIFY_REVERSE_DISPLAY;
		if (bReverse) {
			bAns[6] = 1;
		} else {
			bAns[6] = 0;
		}
		return bAns;
	}

	/**
	 * 仮想ウィンドウの行数を返す
	 * 
	 * @return 仮想ウィンドウの行数
	 */
	public int getRows() throws JposException {
		return m_iRows;
	}

	/**
	 * StringのデータをByteに直す
	 * 
	 * @param sData 文字列
	 * @param iPosition 入力ポジション
	 * @param iCodePage コードのアドレス
	 * @return Bite型のデータ
	 */
	protected byte[] getStrBytes(String sData, int iPosition, int iCodePage) {
		// Encodes the single character at iPosition with the charset named for the code page. The
		// resulting length decides, in updateWindowData, whether it is placed as a normal
		// character (1 byte) or a double-width one (2 bytes). An unsupported charset gives a
		// single '?'.
		byte[] bAns = null;
		try {
			String charCode = ByteArray2.getCodePageString(iCodePage);
			bAns = sData.substring(iPosition, iPosition + 1).getBytes(charCode);
		} catch (UnsupportedEncodingException enc) {
			bAns = new byte[1];
			byte b = '?';
			bAns[0] = b;
		}
		return bAns;
	}

	/**
	 * 仮想ウィンドウのカラムの出力
	 * 
	 * @return カラム位置
	 */
	public int getViewportColumnPosition() {
		return m_iColumnPosition;
	}

	/**
	 * 仮想ウィンドウのビューポートの出力
	 * 
	 * @return カラム数
	 */
	public int getViewportColumns() {
		return m_iViewportColumns;
	}

	/**
	 * 仮想ウィンドウのデータを出力
	 * 
	 * @return データ
	 */
	public byte[] getViewportData() {
		// Chooses the next output in priority order: a running marquee of types 1 to 4, then
		// teletype output, then the prepared m_bViewportCommand, which can be null. Any exception
		// yields an empty array.
		byte[] bData = new byte[0];
		try {
			if (m_iMarqueeType == 1
				|| m_iMarqueeType == 2
				|| m_iMarqueeType == 3
				|| m_iMarqueeType == 4) {
				bData = m_MarqueeInfo.getViewportData();
				// isFinish decides whether getWaitingTime next uses the repeat wait or the unit
				// wait.
				m_bMarqueeRepeat = m_MarqueeInfo.isFinish();
				return bData;
			} else if (m_TeletypeInfo != null) {
				// A refresh prepared by refreshWindow is returned once, and the flag is cleared.
				if (m_bTeletypeRefresh) {
					m_bTeletypeRefresh = false;
					return m_TeletypeInfo.getRefreshBytes();
				} else if (m_iInterCharacterWait != 0) {
					return getNextTeletypeOutput();
				} else {
					// When the wait has been set to 0 while batches were still pending, they are
					// discarded and the grid, which already holds all their text, is redrawn in
					// full.
					setTeletypeData();
					return getDisplayData();
				}
			} else {
				return m_bViewportCommand;
			}
		} catch (Exception e) {
			return bData;
		}
	}

	/**
	 * 描画範囲呼び出し
	 * 
	 * @return ロウの位置
	 */
	public int getViewportRowPosition() {
		return m_iRowPosition;
	}

	/**
	 * 描画範囲の行数と列数を呼び出し
	 * 
	 * @return ビューポートのロウ
	 */
	public int getViewportRows() {
		return m_iViewportRows;
	}
	
	/**
	 * 待ち時間の出力
	 * 
	 * @return 時間
	 */
	public int getWaitingTime() {
		// Delay before the next getViewportData call. Marquee types 1 to 4 use the repeat wait
		// after a finished pass and the unit wait otherwise, each raised to at least 250, so a
		// unit wait of 100 gives 250 while 400 stays 400. Active teletype output uses the
		// inter-character wait, and anything else gives 0.
		int iTime = 0;
		if (m_iMarqueeType == 1
			|| m_iMarqueeType == 2
			|| m_iMarqueeType == 3
			|| m_iMarqueeType == 4) {
			if (m_bMarqueeRepeat) {
				if (m_iMarqueeRepeatWait < 250) {
					iTime = 250;
				} else {
					iTime = m_iMarqueeRepeatWait;
				}
			} else {					
				if (m_iMarqueeUnitWait < 250) {
					iTime = 250;
				} else {
					iTime = m_iMarqueeUnitWait;
				}
			}
		} else if (isTeletypeOn()) {
			iTime = m_iInterCharacterWait;
		}
		return iTime;
	}

	/**
	 * このウインドウの属性コマンドを出力する
	 * 
	 * @param iWindowNumber ウインドウ番号
	 * @return ウインドウの属性コマンド
	 */
	public byte[] getWindowCommand(int iWindowNumber) {
		// Builds the window definition for any window number other than 0; number 0 gives an empty
		// array. After DEFINE_WINDOW and the number come 0x41, a transparency byte (1 when not
		// transparent), 0x02, column position, 0, row position, 0, the viewport columns as a low
		// byte plus a high flag, viewport rows and 0. Then follow SCROLL_VERTICAL, the font
		// command, the line spacing command and the bitmap data.
		byte[] bData1, bData2, bData3, bData4, bData5,
				bWindowPosition, bReturn;
		bReturn = new byte[0];
		bData1 = new byte[0];
		bData2 = new byte[0];
		bData3 = new byte[0];
		bData4 = new byte[0];
		bData5 = new byte[0];
		bWindowPosition = new byte[0];
		byte bViewportColumnMod = 0;
		byte bViewportColumns = 0;
		if (iWindowNumber != 0) {
			bReturn = ByteData.jointByte(DisplayCommand.DEFINE_WINDOW,
					(byte) iWindowNumber);
			// The viewport width is split into a low byte and a flag. 256 gives byte 0 and flag 1;
			// 200 gives 200 - 256 = -56, whose byte value is 0xC8 = 200; 100 is stored directly. A
			// width above 256 leaves both at 0.
			if (m_iViewportColumns == 256) {
				bViewportColumnMod = 1;
				bViewportColumns = 0;
			} else if (m_iViewportColumns < 256) {
				if (m_iViewportColumns > 127) {
					bViewportColumns = (byte) (m_iViewportColumns - 256);
				} else {
					bViewportColumns = (byte) m_iViewportColumns;
				}
			}
			bData1 = ByteData.jointByte(bReturn, (byte) 0x41);
			if (!m_bTransparentMode) {
				bData1 = ByteData.jointByte(bData1, (byte) 0x01);
			} else {
				bData1 = ByteData.jointByte(bData1, (byte) 0x00);
			}
			bData2 = ByteData.jointByte(bData1, (byte) 0x02);
			// Positions and viewport rows are cast to byte, so only their low eight bits are sent.
			bData3 = ByteData.jointByte(bData2, (byte) m_iColumnPosition);
			bData4 = ByteData.jointByte(bData3, (byte) 0x00);
			bData5 = ByteData.jointByte(bData4, (byte) m_iRowPosition);
			bData1 = ByteData.jointByte(bData5, (byte) 0x00);
			bData2 = ByteData.jointByte(bData1, bViewportColumns);
			bData3 = ByteData.jointByte(bData2, (byte) bViewportColumnMod);
			bData1 = ByteData.jointByte(bData3, (byte) m_iViewportRows);
			bData2 = ByteData.jointByte(bData1, (byte) 0x00);
			bData3 = ByteData.jointByte(bData2, bWindowPosition);
			bReturn = ByteData.jointByte(bData3, DisplayCommand.SCROLL_VERTICAL);
			// SPECIFY_FONT and SPECIFY_LINE_SPACING are modified in place here, as in the other
			// command builders.
			bData4 = DisplayCommand.SPECIFY_FONT;
			if (m_iGraphicFont == 8) {
				bData4[6] = 0;
			} else {
				bData4[6] = 1;
			}
			bData5 = ByteData.jointByte(bReturn, bData4);
			bData1 = DisplayCommand.SPECIFY_LINE_SPACING;
			bData1[6] = 1;
			bData1[6] = (byte) m_iVerticalFactor;
			bData2 = ByteData.jointByte(bData5, bData1);
			bReturn = ByteData.jointByte(bData2, setBitmapData());
		}
		return bReturn;
	}

	/**
	 * インターバルで設定された秒数を待った後のデータをビューポートデータとして送る
	 * 
	 * @param vData データ
	 * @return ビューポートデータ
	 */
	protected synchronized byte[] getWindowToViewportData(Vector vData) {
		// Renders a list of elements, either a setData result or a teletype portion, without
		// clearing the display. The header matches getDisplayData's but ends with OVERWRITE
		// instead of CLEAR, and an empty list gives an empty array.
		if(vData.size() == 0) {
			return new byte[0];
		}
		
		boolean bReverse, bBold, bKanji;
		int iCodePage, iFont, iLineSpacing;
		int iCharWidth, iCharHeight;
		bReverse = bBold = bKanji = false;
		CharacterElement ce, ceTmp;

		ceTmp = null;
		iCharHeight = 1;
		iCodePage = 0;
		iCharWidth = 1;
		iFont = 8;
		iLineSpacing = m_iVerticalFactor;

		boolean bMiddle = false;
		ByteArrayForDisplay baaReturn = new ByteArrayForDisplay();
		
		baaReturn.append(getKanjiReleaseBytes());
		baaReturn.append(getCodePageBytes(0));
		baaReturn.append(getFontBytes(8));
		baaReturn.append(getBoldBytes(false));
		baaReturn.append(getReverseBytes(false));
		baaReturn.append(getCharWHBytes(1, 1));
		baaReturn.append(getLineSpacingBytes(m_iVerticalFactor));
		baaReturn.append(DisplayCommand.OVERWRITE);
		
		for (int i = 0; i < vData.size(); i++) {
			Object o = vData.elementAt(i);
			if (o instanceof CharacterElement) {
				ce = (CharacterElement)o;
				/*空の要素は出力しない*/
				if( (ce.ma_byteData.length == 1 && ce.ma_byteData[0] == 0x0) )
					continue;

				// Characters that start outside the viewport, or whose line would pass its bottom,
				// are skipped. bMiddle is reset so the next drawn character gets its own move
				// command.
				if (ce.m_iStartRow > (m_iViewportRows + m_iViewportRow-1)
					|| ce.m_iStartRow < m_iViewportRow
					|| ce.m_iStartColumn > (m_iViewportColumns + m_iViewportColumn-1)
					|| ce.m_iStartColumn < m_iViewportColumn
					|| ce.m_iStartRow + ce.m_iLineSpacing > (m_iViewportRows + m_iViewportRow)) {
						bMiddle = false;
						continue;
				}
				
				// Horizontal clipping by width times font applies only when the viewport's right
				// edge is not the window's right edge. In a 128-wide window with a 64-wide
				// viewport at column 0, a character at column 60 with width 1 in font 8 reaches 68
				// and is skipped.
				if (m_iViewportColumns + m_iViewportColumn != m_iColumns 
					&& ce.m_iStartColumn + ce.m_iCharWidth * ce.m_iFont > m_iViewportColumns + m_iViewportColumn) {
						bMiddle = false;
						continue;
				}
				
				if(bBold != ce.m_bBold) {
					bBold = ce.m_bBold;
					baaReturn.append(getBoldBytes(bBold));
				}
				if(bReverse != ce.m_bReverseColor) {
					bReverse = ce.m_bReverseColor;
					baaReturn.append(getReverseBytes(bReverse));
				}
				if(iCharHeight != ce.m_iCharHeight || iCharWidth != ce.m_iCharWidth) {
					iCharHeight = ce.m_iCharHeight;
					iCharWidth = ce.m_iCharWidth;
					baaReturn.append(getCharWHBytes(iCharHeight, iCharWidth));
				}
				if (iCodePage != ce.m_iNewCodePage) {
					if ((iCodePage == 6 || iCodePage == 7 || iCodePage == 8) && bKanji) {
						baaReturn.append(getKanjiSpecifyBytes(iCodePage, false));
						bKanji = false;
					}
					iCodePage = ce.m_iNewCodePage;
					baaReturn.append(getCodePageBytes(iCodePage));
				}

				if (bKanji != ce.m_bKanji) {
					bKanji = ce.m_bKanji;
					baaReturn.append(getKanjiSpecifyBytes(ce.m_iNewCodePage, bKanji));
				}
				
				if (iFont != ce.m_iFont) {
					iFont = ce.m_iFont;
					baaReturn.append(getFontBytes(iFont));
				}
				
				if (iLineSpacing != ce.m_iLineSpacing) {
					iLineSpacing = ce.m_iLineSpacing;
					baaReturn.append(getLineSpacingBytes(iLineSpacing));
				}
				
				if (ceTmp != null 
					&& (ceTmp.m_iStartColumn + ceTmp.getCharWidth() != ce.m_iStartColumn
						|| ceTmp.m_iStartRow != ce.m_iStartRow)) {
					bMiddle = false;
				}
				
				if (!bMiddle) {
					if (m_bLFNeeded
						&& m_iViewportRows - (ce.m_iStartRow - m_iViewportRow) < 2 * m_iVerticalFactor) {
						baaReturn.append(getMoveCommand(m_iViewportRows - m_iVerticalFactor, ce.m_iStartColumn - m_iViewportColumn));
					} else {
						baaReturn.append(getMoveCommand(ce.m_iStartRow - m_iViewportRow, ce.m_iStartColumn - m_iViewportColumn));
					}
					// With a non-zero inter-character wait, bMiddle stays false, so every
					// character gets its own move command.
					if (m_iInterCharacterWait == 0) {
						bMiddle = true;
					}
				}
				
				if (m_bLFNeeded) {
					baaReturn.append(DisplayCommand.SCROLL_VERTICAL);
					baaReturn.append((byte)10);
					baaReturn.append(DisplayCommand.OVERWRITE);
					m_bLFNeeded = false;
				}
				
				ceTmp = ce;
				baaReturn.append(ce.ma_byteData);
			} else {
				// Any element that is not a CharacterElement is treated as a BitmapElement.
				BitmapElement be = (BitmapElement)o;
				int iRow = be.getDrawRowPosition(m_iViewportRow, m_iViewportRows);
				int iColumn = be.getDrawColumnPosition(m_iViewportColumn, m_iViewportColumns);
				if (iRow == -1 || iColumn == -1) {
					continue;
				}
				baaReturn.append(getMoveCommand(iRow, iColumn));
				baaReturn.append(be.getBitmapBytes(m_iViewportColumn, m_iViewportRow, m_iViewportColumns, m_iViewportRows));
				bMiddle = false;
			}
		}

		// The caller's vector is emptied only for immediate output (wait 0 and no current batch).
		// updateWindowData passes m_vRecentOutputElements, so that list is spent once it is
		// rendered.
		if (m_iInterCharacterWait == 0
			&& m_TeletypeInfo == null) {
			vData.removeAllElements();
		}

		baaReturn.append(getBoldBytes(false));
		baaReturn.append(getReverseBytes(false));
		baaReturn.append(getCharWHBytes(1, 1));

		return baaReturn.getBytes();
	}
	
	/**
	 * ビットマップを処理する
	 * 
	 * @param iNumber
	 *            ビットマップ番号
	 * @param returnData
	 *            現在のカーソルデータ
	 */
   protected void handleBitmap(int iNumber, 
   	ReturnData returnData) {
   	// Places bitmap iNumber at the cursor; an unknown size (-1) or a cursor outside the window
   	// leaves everything unchanged.
   	int iAnsColumn;
   	int iCursorColumn;
   	int iCursorRow;  
   	  	
   	iCursorColumn = returnData.m_iCursorColumn;
   	iCursorRow = returnData.m_iCursorRow;
   	
   	int iWidth = GDBitmap.getBitmapWidth(iNumber);
  		int iHeight = GDBitmap.getBitmapHeight(iNumber);
  		if (iWidth == -1
  			|| iHeight == -1) {
  			return;
  		}
  		
   	if (iCursorColumn >= m_iColumns || iCursorRow >= m_iRows) {
   		return;
   	}
   	
   	// Separate but equal elements go to the window list and to the recent output, so later
   	// updateStartRow or updateStartColumn calls on the window's bitmaps leave the recent output
   	// unchanged.
   	BitmapElement be = new BitmapElement(iNumber, iWidth, iHeight, 
    				iCursorColumn, iCursorRow,
    				iCursorColumn + iWidth, iCursorRow + iHeight);
    				
   	BitmapElement beTmp = new BitmapElement(iNumber, iWidth, iHeight, 
    				iCursorColumn, iCursorRow,
    				iCursorColumn + iWidth, iCursorRow + iHeight);
    				
    m_vGraphicElements.addElement(be);
   	m_vRecentOutputElements.addElement(beTmp);
   			
  		// The cursor moves right by the bitmap width, capped at the window width, and stays on the
  		// same row; at column 100, a 40-wide bitmap in a 128-wide window leaves the cursor at 128.
  		iAnsColumn = iCursorColumn + iWidth;
  			
  		if (iAnsColumn > m_iColumns) {
  			iAnsColumn = m_iColumns;
 		}
  		
  		returnData.m_iCursorColumn = iAnsColumn;
  		returnData.m_iCursorRow = iCursorRow;
   }
    
	/**
	 * 改行コードを処理する
	 * 
	 * @param sData 書き込みデータ
	 * @param iPosition ポジション
	 * @param returnData 現在のカーソルデータ
	 * @param iCodePage コードページ
	 * @return 改行データ
	 */
	protected int handleCR(String sData, int iPosition, ReturnData returnData, int iCodePage) {
		// From a non-zero column, records an element holding 0x0d at column 0 of the current row
		// in the recent output only, not in the grid, and moves the cursor to column 0; at column
		// 0 nothing is recorded. Returns iPosition unchanged, so the caller's loop moves on to the
		// next character.
		int iAnsColumn, iAnsRow;
		int iCursorColumn, iCursorRow;
		iCursorColumn = returnData.m_iCursorColumn;
		iCursorRow = returnData.m_iCursorRow;

		if (iCursorColumn != 0) {
			byte[] b = new byte[1];
			b[0] = 0x0d;
			CharacterElement ce = new CharacterElement(b,
						0, iCursorRow,
						m_bBoldMode,
						m_bReverseMode, false,
						1, 1,
						iCodePage, m_iHorizantalFactor, m_iLineSpacing);
			m_vRecentOutputElements.addElement(ce);
			
			iAnsColumn = 0;
		} else {
			iAnsColumn = iCursorColumn;
		}
		iAnsRow = iCursorRow;

		returnData.m_iCursorColumn = iAnsColumn;
		returnData.m_iCursorRow = iAnsRow;
		return iPosition;
	}

	/**
	 * 漢字を処理する
	 * 
	 * @param bData データ
	 * @param iPosition ポジション
	 * @param returnData 現在のカーソルデータ
	 * @param iCodePage コードページアドレス
	 * @return 漢字データ
	 */
	protected int handleKanji(byte[] bData, int iPosition,
				ReturnData returnData, int iCodePage) {
		// Places a two-byte character that is 16 units wide per width step: it goes into the grid
		// at its start cell and, as a copy, into the recent output, and the cursor advances past
		// it.
		int iAnsColumn, iAnsRow;
		int iCursorColumn, iCursorRow;
		
		iCursorColumn = returnData.m_iCursorColumn;
		iCursorRow = returnData.m_iCursorRow;
		
		// When the cursor row lies below the last full line, the window first scrolls by one line.
		// setLfCode queues the scroll sequence, updateRowPosition shifts the grid,
		// getLastViewportLineData queues the bottom line, and the cursor moves up one line. With
		// 32 rows and a line height of 16, row 17 becomes row 1; a row that is still negative
		// returns -1, which updateWindowData turns into an error.
		if (iCursorRow > m_iRows - m_iVerticalFactor) {
			setLfCode(iCodePage);
	
			updateRowPosition();
			getLastViewportLineData();
			iCursorRow -= m_iVerticalFactor;
			if (iCursorRow < 0) {
				return -1;
			}
		}
		
		// A character that does not fit in the rest of the row wraps to column 0. It moves to the
		// next line when a whole line fits below; otherwise the window scrolls and the row stays.
		// With 32 rows and height 16, row 0 wraps to row 16, while row 16 scrolls.
		if (iCursorColumn + 16 * m_iCharWidth > m_iColumns) {
			iCursorColumn = 0;
			if (iCursorRow + m_iVerticalFactor * 2 <= m_iRows) {
				iCursorRow += m_iVerticalFactor;
			} else {
				setLfCode(iCodePage);
				updateRowPosition();
				getLastViewportLineData();
			}
		}
		CharacterElement ce = new CharacterElement(bData,
					iCursorColumn, iCursorRow,
					m_bBoldMode,
					m_bReverseMode, true,
					m_iCharWidth, m_iCharHeight,
					iCodePage, 16, m_iLineSpacing);
		
		CharacterElement ceTmp = new CharacterElement(bData,
					iCursorColumn, iCursorRow,
					m_bBoldMode,
					m_bReverseMode, true,
					m_iCharWidth, m_iCharHeight,
					iCodePage, 16, m_iLineSpacing);
		// Only the start cell holds the character; the cells it covers to the right keep their
		// elements.
		m_ceLogicalWindowData[iCursorRow][iCursorColumn] = ce;
		m_vRecentOutputElements.addElement(ceTmp);
		
		// For example, column 32 with width multiplier 2 moves the cursor to 64.
		iAnsColumn = iCursorColumn + 16 * m_iCharWidth;
		iAnsRow = iCursorRow;

		returnData.m_iCursorColumn = iAnsColumn;
		returnData.m_iCursorRow = iAnsRow;
		return iPosition;
	}

	/**
	 * Ext Fontモードをハンドルするメソッド
	 * 
	 * @param bData データ
	 * @param iPosition ポジション
	 * @param returnData 現在のカーソルデータ
	 * @param iCodePage コードページ
	 * @return ポジション
	 */
	protected int handleKanji3(byte[] bData, int iPosition, ReturnData returnData, int iCodePage) {
		// Applies the same placement, wrap and scroll rules as handleKanji, with the wrap test
		// written the other way round; updateWindowData uses it when the window and viewport
		// heights differ.
		int iAnsColumn, iAnsRow;
		int iCursorColumn, iCursorRow;

		iCursorColumn = returnData.m_iCursorColumn;
		iCursorRow = returnData.m_iCursorRow;

		if (iCursorRow > m_iRows - m_iVerticalFactor) {
			setLfCode(iCodePage);
	
			updateRowPosition();
			getLastViewportLineData();
			iCursorRow -= m_iVerticalFactor;
			if (iCursorRow < 0) {
				return -1;
			}
		}
		
		if (iCursorColumn + 16 * m_iCharWidth > m_iColumns) {
			iCursorColumn = 0;
			if (iCursorRow + m_iVerticalFactor * 2 > m_iRows) {
				setLfCode(iCodePage);
				updateRowPosition();
				getLastViewportLineData();
			} else {
				iCursorRow += m_iVerticalFactor;
			}
		}

		CharacterElement ce = new CharacterElement(bData,
					iCursorColumn, iCursorRow,
					m_bBoldMode,
					m_bReverseMode, true,
					m_iCharWidth, m_iCharHeight,
					iCodePage, 16, m_iLineSpacing);
		
		CharacterElement ceTmp = new CharacterElement(bData,
					iCursorColumn, iCursorRow,
					m_bBoldMode,
					m_bReverseMode, true,
					m_iCharWidth, m_iCharHeight,
					iCodePage, 16, m_iLineSpacing);
		m_ceLogicalWindowData[iCursorRow][iCursorColumn] = ce;
		m_vRecentOutputElements.addElement(ceTmp);

		iAnsColumn = iCursorColumn + 16 * m_iCharWidth;
		iAnsRow = iCursorRow;

		returnData.m_iCursorColumn = iAnsColumn;
		returnData.m_iCursorRow = iAnsRow;
		return iPosition;
	}


	/**
	 * 行を次にずらす
	 *
	 * @param sData 書き込みデータ
	 * @param iPosition ポジション
	 * @param returnData 現在のカーソルデータ
	 * @param iCodePage コードページ
	 * @return ポジション
	 */
	protected int handleLF(String sData, int iPosition, ReturnData returnData, int iCodePage) {

		// Moves to column 0 of the next line. When no whole line fits below (the row is above the
		// row count minus two line heights), the window scrolls instead and the row stays: with 32
		// rows and height 16, row 0 moves to 16 and row 16 scrolls.
		int iAnsColumn, iAnsRow;
		int iCursorColumn, iCursorRow;
		iCursorColumn = returnData.m_iCursorColumn;
		iCursorRow = returnData.m_iCursorRow;
		
		if (iCursorRow > m_iRows - m_iVerticalFactor * 2) {
			setLfCode(iCodePage);

			updateRowPosition();
			iAnsColumn = 0;
			iAnsRow = iCursorRow;
			getLastViewportLineData();
		} else {
			iAnsColumn = 0;
			iAnsRow = iCursorRow + m_iVerticalFactor;
			if (iAnsRow > m_iRows - m_iVerticalFactor) {
				iAnsRow = m_iRows - m_iVerticalFactor;
			}
		}

		returnData.m_iCursorColumn = iAnsColumn;
		returnData.m_iCursorRow = iAnsRow;
		return iPosition;
	}

	/**
	 * 文字イメージ、左から右へ表現する通常のデータをハンドルする。また、カーソルを調整し、データを得る。
	 *
	 * @param bData 書き込みデータ
	 * @param iPosition ポジション
	 * @param returnData 現在のカーソルデータ
	 * @param iCodePage コードページ
 	 * @return ポジション
	 */
	protected int handleNormal(byte[] bData, int iPosition, ReturnData returnData, int iCodePage) {
		// Places a single-byte character that is m_iHorizantalFactor units wide per width step,
		// with the same scroll and wrap rules as handleKanji. At column 120 with factor 8 and
		// width 2 it needs 16 units, and since 136 exceeds a 128-wide window, it wraps.
		int iAnsColumn, iAnsRow;
		int iCursorColumn;
		int iCursorRow;

		iCursorColumn = returnData.m_iCursorColumn;
		iCursorRow = returnData.m_iCursorRow;
		
		if (iCursorRow > m_iRows - m_iVerticalFactor) {
			setLfCode(iCodePage);

			updateRowPosition();
			getLastViewportLineData();
			iCursorRow -= m_iVerticalFactor;
			if (iCursorRow < 0) {
				return -1;
			}
		}
		
		if (iCursorColumn + m_iHorizantalFactor * m_iCharWidth > m_iColumns) {
			iCursorColumn = 0;
			if (iCursorRow + m_iVerticalFactor * 2 <= m_iRows) {
				iCursorRow += m_iVerticalFactor;
			} else {
				setLfCode(iCodePage);
				updateRowPosition();
				getLastViewportLineData();
			}
		}

		CharacterElement ce = new CharacterElement(bData,
					iCursorColumn, iCursorRow,
					m_bBoldMode,
					m_bReverseMode, false,
					m_iCharWidth, m_iCharHeight,
					iCodePage, m_iHorizantalFactor, m_iLineSpacing);

		CharacterElement ceTmp = new CharacterElement(bData,
					iCursorColumn, iCursorRow,
					m_bBoldMode,
					m_bReverseMode, false,
					m_iCharWidth, m_iCharHeight,
					iCodePage, m_iHorizantalFactor, m_iLineSpacing);
		m_ceLogicalWindowData[iCursorRow][iCursorColumn] = ce;
		m_vRecentOutputElements.addElement(ceTmp);
		
		iAnsColumn = iCursorColumn + m_iHorizantalFactor * m_iCharWidth;
		iAnsRow = iCursorRow;

		returnData.m_iCursorColumn = iAnsColumn;
		returnData.m_iCursorRow = iAnsRow;
		return iPosition;
	}

	/**
	 * Ext Fontモードをハンドルする
	 * 
	 * @param bData 書き込みデータ
	 * @param iPosition ポジション
	 * @param returnData 現在のカーソルデータ
	 * @param iCodePage コードページ
	 * @return ポジション
	 */
	protected int handleNormal3(byte[] bData, int iPosition, ReturnData returnData, int iCodePage) {
		// Works like handleNormal; updateWindowData uses it when the window and viewport heights
		// differ.
		int iAnsColumn, iAnsRow;
		int iCursorColumn;
		int iCursorRow;

		iCursorColumn = returnData.m_iCursorColumn;
		iCursorRow = returnData.m_iCursorRow;

		if (iCursorRow > m_iRows - m_iVerticalFactor) {
			setLfCode(iCodePage);

			updateRowPosition();
			getLastViewportLineData();
			iCursorRow -= m_iVerticalFactor;
			if (iCursorRow < 0) {
				return -1;
			}
		}
		
		if (iCursorColumn + m_iHorizantalFactor * m_iCharWidth > m_iColumns) {
			iCursorColumn = 0;
			if (iCursorRow + m_iVerticalFactor * 2 > m_iRows) {
				setLfCode(iCodePage);
				updateRowPosition();
				getLastViewportLineData();
			} else {
				iCursorRow += m_iVerticalFactor;
			}

		}

		CharacterElement ce = new CharacterElement(bData,
					iCursorColumn, iCursorRow,
					m_bBoldMode,
					m_bReverseMode, false,
					m_iCharWidth, m_iCharHeight,
					iCodePage, m_iHorizantalFactor, m_iLineSpacing);

		CharacterElement ceTmp = new CharacterElement(bData,
					iCursorColumn, iCursorRow,
					m_bBoldMode,
					m_bReverseMode, false,
					m_iCharWidth, m_iCharHeight,
					iCodePage, m_iHorizantalFactor, m_iLineSpacing);
		m_ceLogicalWindowData[iCursorRow][iCursorColumn] = ce;
		m_vRecentOutputElements.addElement(ceTmp);

		iAnsColumn = iCursorColumn + m_iHorizantalFactor * m_iCharWidth;
		iAnsRow = iCursorRow;

		returnData.m_iCursorColumn = iAnsColumn;
		returnData.m_iCursorRow = iAnsRow;
		return iPosition;
	}
	
	/**
	 * Applies the same tests as the skip checks in getWindowToViewportData, except the bottom-edge
	 * test.
	 */
	public boolean isInViewport(CharacterElement ce) {
		if (ce.m_iStartRow <= (m_iViewportRows + m_iViewportRow-1)
			&& ce.m_iStartRow >= m_iViewportRow
			&& ce.m_iStartColumn <= (m_iViewportColumns + m_iViewportColumn-1)
			&& ce.m_iStartColumn >= m_iViewportColumn) {
			if (m_iViewportColumns + m_iViewportColumn != m_iColumns 
				&& ce.m_iStartColumn + ce.m_iCharWidth * ce.m_iFont > m_iViewportColumns + m_iViewportColumn) {
				return false;
			}
		} else {
			return false;
		}
		
		return true;
	}

	/**
	 * マーキーデータのクリアの有無を返す
	 * 
	 * @return true：クリアあり / false：クリアなし
	 */
	public boolean isMarqueeEmpty() {
		if (m_MarqueeInfo == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * マーキーデータの動きの有無を返す
	 * 
	 * @return true：マーキーが動いている / false：マーキーが動いていない
	 */
	public boolean isMarqueeOn() {
		return m_bMarqueeOn;
	}
	
	/**
	 * ティレタイプデータの動きの有無を返す
	 * 
	 * @return true：ティレタイプが動いている / false：ティレタイプが動いていない
	 */
	public boolean isTeletypeOn() {
		// Teletype output counts as active only with a non-zero wait, no marquee type set and a
		// current batch.
		if (m_iInterCharacterWait == 0) {
			return false;
		}
		if (m_iMarqueeType != 0) {
			return false;
		}
		
		if (m_iInterCharacterWait != 0 && m_TeletypeInfo == null) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * m_bNotify フラグのオンと全待ちスレッドへの通知
	 * 
	 */
	public synchronized void notifyAllEx() {
		// Sets the flag before waking all threads waiting on this object; notifyAll needs the
		// monitor, which synchronized provides.
		m_bNotify = true;
		this.notifyAll();
	}
	
	/**
	 * 
	 * m_bNotify フラグのオン
	 */
	public synchronized void notifyEx() {
		// Same as notifyAllEx, but wakes a single waiting thread.
		m_bNotify = true;
		this.notify();
	}
	
	/**
	 * 文字列中の特殊命令の構文解析
	 * 
	 * @param sData
	 * @param iPosition
	 * @param rData
	 * @return ポジション
	 */
	protected int parseData(String sData, int iPosition, ReturnData rData)
		throws JposException {
		// Parses one escape sequence starting at the ESC at iPosition and returns the index of its
		// last character, so the caller's loop continues after it. A character that is not ESC, or
		// an unrecognised or out-of-range sequence, returns iPosition, and only the ESC is
		// skipped.
		char cData1, cData2, cData3, cData4, cData5;
		int iNumber;
		cData1 = cData2 = cData3 = cData4 = cData5 = 0;
		cData1 = sData.charAt(iPosition);
		if( cData1 != 0x1b ) {
			return iPosition;
		}
		// Up to five following characters are read; any past the end of the string stay 0 and
		// match no case.
		if (iPosition + 1 < sData.length()) {
			cData1 = sData.charAt(iPosition + 1);
		}

		if (iPosition + 2 < sData.length()) {
			cData2 = sData.charAt(iPosition + 2);
		}

		if (iPosition + 3 < sData.length()) {
			cData3 = sData.charAt(iPosition + 3);
		}

		if (iPosition + 4 < sData.length()) {
			cData4 = sData.charAt(iPosition + 4);
		}

		if (iPosition + 5 < sData.length()) {
			cData5 = sData.charAt(iPosition + 5);
		}		
		
		// Recognised forms after ESC: |N resets all attributes, |rvC sets reverse, |bC sets bold,
		// |nvC and |nhC set height or width n (1 to 8), |nC selects sizes 1 to 4, and |nB, |nnB
		// and |nnnB draw bitmap numbers 1 to 255. |rvC is tested before |nvC, whose pattern it
		// also fits.
		if (cData1 == '|') {
			if (cData2 == 'N') {
				m_bReverseMode = false;
				m_bBoldMode = false;
				m_iCharHeight = 1;
				m_iCharWidth = 1;
				iPosition += 2;
			} else if (cData2 == 'r' && cData3 == 'v' && cData4 == 'C') {
				iPosition += 4;
				m_bReverseMode = true;
			} else if (cData2 == 'b' && cData3 == 'C') {
				iPosition += 3;
				m_bBoldMode = true;
			} else if (cData3 == 'v' && cData4 == 'C') {
				iNumber = (int) (cData2 - 48);
				if (checkRange(iNumber, 1, 8)) {
					m_iCharHeight = iNumber;
					iPosition += 4;
				}
			} else if (cData3 == 'h' && cData4 == 'C') {
				// For example, ESC|2hC at position 0 gives '2' - 48 = 2, so the width becomes 2,
				// and the return value is 4, the index of 'C'.
				iNumber = (int) (cData2 - 48);
				if (checkRange(iNumber, 1, 8)) {
					m_iCharWidth = iNumber;
					iPosition += 4;
				}
			} else if (cData3 == 'C') {
				// |1C to |4C set width by height to 1x1, 2x1, 1x2 and 2x2; any other digit leaves
				// ci at 0.
				int ci = 3;
				if (cData2 - 48 == 1) {
					m_iCharWidth = 1;
					m_iCharHeight = 1;
				} else if (cData2 - 48 == 2) {
					m_iCharWidth = 2;
					m_iCharHeight = 1;
				} else if (cData2 - 48 == 3) {
					m_iCharWidth = 1;
					m_iCharHeight = 2;
				} else if (cData2 - 48 == 4) {
					m_iCharWidth = 2;
					m_iCharHeight = 2;
				} else {
					ci = 0;
				}
				iPosition += ci;
			} else if (cData3 == 'B') {
				iNumber = (int) (cData2 - 48);
				if (checkRange(iNumber, 1, 9)) {
					// Bitmaps are refused while teletype output is configured, that is, a non-zero
					// wait with no marquee type.
					if (m_iInterCharacterWait != 0
						&& m_iMarqueeType == 0) {
						throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
					}
					handleBitmap(iNumber, rData);
					iPosition += 3;
				}
			} else if (cData4 == 'B') {
				int iNumber1, iNumber2;
				iNumber1 = (int) (cData2 - 48);
				iNumber2 = (int)(cData3 - 48);
				// Each digit must be 0 to 9 and the number 1 to 99; ESC|12B gives 1 * 10 + 2 = 12
				// and returns position + 4.
				boolean b = checkRange(iNumber1, 0, 9) && checkRange(iNumber2, 0, 9);
				iNumber = iNumber1 * 10 + iNumber2;
				if (b && checkRange(iNumber, 1, 99)) {
					if (m_iInterCharacterWait != 0
						&& m_iMarqueeType == 0) {
						throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
					}
					handleBitmap(iNumber, rData);
					iPosition += 4;
				}
			} else if (cData5 == 'B') {
				int iNumber1, iNumber2, iNumber3;
				iNumber1 = (int) (cData2 - 48);
				iNumber2 = (int) (cData3 - 48);
				iNumber3 = (int)(cData4 - 48);
				// Three digits must form 1 to 255; ESC|200B gives 200 and returns position + 5.
				boolean b = checkRange(iNumber1, 0, 9) && checkRange(iNumber2, 0, 9) && checkRange(iNumber3, 0, 9);
				iNumber = iNumber1 * 100 + iNumber2 * 10 + iNumber3;
				if (b && checkRange(iNumber, 1, 255)) {
					if (m_iInterCharacterWait != 0
							&& m_iMarqueeType == 0) {
						throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
					}
					handleBitmap(iNumber, rData);
					iPosition += 5;
				}
			}
		}
		return iPosition;
	}

	/**
	 * リフレッシュしたいときに表示し直す
	 */
	public void refreshWindow() {
		// With teletype output active, the current batch's refresh data is rendered, and
		// getViewportData returns it once; otherwise a full redraw is prepared in
		// m_bViewportCommand.
		if (m_TeletypeInfo != null
			&& m_iMarqueeType == 0) {
			m_TeletypeInfo.setRefreshBytes(getWindowToViewportData(m_TeletypeInfo.getRefreshData()));
			m_bTeletypeRefresh = true;
		} else {
			m_bViewportCommand = getDisplayData();
		}
	}

	/**
	 * 仮想ウィンドウデータのバックアップデータを保存しておくメソッド
	 * 
	 */
	public void saveData() {
		// Characters are copied with the copy constructor, while the bitmap backup holds the same
		// BitmapElement objects as the live list.
		for (int i = 0; i < m_iRows; i++) {
			for (int j = 0; j < m_iColumns; j++) {
				m_ceLogicalWindowDataBackup[i][j] = new CharacterElement(m_ceLogicalWindowData[i][j]);
			}
		}
		int iSize = m_vGraphicElements.size();
		m_vGraphicElementsBackup.removeAllElements();
		for (int i = 0; i < iSize; i++) {
			m_vGraphicElementsBackup.addElement(m_vGraphicElements.elementAt(i));
		}
	}

	/**
	 * ビューポートをスクロールする
	 * 
	 * @param iWay 向き
	 * @param iUnit 単位
	 */
	public void scroll(int iWay, int iUnit) {
		// Moves the viewport by iUnit within a larger window: 1 increases the row offset and 2
		// decreases it, 3 and 4 do the same for columns, and other values do nothing. If the
		// viewport already spans the window in that direction, the content itself is shifted
		// instead. Each case prepares a full redraw.
		switch (iWay) {
			case 1:
				if (m_iViewportRows < m_iRows) {
					// The offset is clamped: with 64 rows, a 32-row viewport at row 20 and iUnit
					// 16, 36 exceeds 32, so iUnit becomes 12 and the offset becomes 32.
					if (m_iViewportRow + iUnit > m_iRows - m_iViewportRows) {
						iUnit = m_iRows - m_iViewportRows - m_iViewportRow;
					}
					if (iUnit < 0) {
						iUnit = 0;
					}
					m_iViewportRow += iUnit;
				} else {
					updateRowPosition(iUnit);
				}
				m_bViewportCommand = getDisplayData();
				break;
			case 2:
				if (m_iViewportRows < m_iRows) {
					if (m_iViewportRow - iUnit < 0) {
						iUnit = m_iViewportRow;
					}
					m_iViewportRow -= iUnit;
				} else {
					updateRowPosition(-iUnit);
				}
				m_bViewportCommand = getDisplayData();
				break;
			case 3:
				if (m_iViewportColumns < m_iColumns) {
					if (m_iViewportColumn + iUnit > m_iColumns - m_iViewportColumns) {
						iUnit = m_iColumns - m_iViewportColumns - m_iViewportColumn;
					}
					if (iUnit < 0) {
						iUnit = 0;
					}
					m_iViewportColumn += iUnit;
				} else {
					updateColumnPosition(iUnit);
				}
				m_bViewportCommand = getDisplayData();
				break;
			case 4:
				if (m_iViewportColumns < m_iColumns) {
					if (m_iViewportColumn - iUnit < 0) {
						iUnit = m_iViewportColumn;
					}
					m_iViewportColumn -= iUnit;
				} else {
					updateColumnPosition(-iUnit);
				}
				m_bViewportCommand = getDisplayData();
				break;
		}
	}
	
	/**
	 * ウインドウコマンドを出力する
	 * 
	 * @param iNumber ウインドウ番号
	 * @param flag フラグ
	 * @return ウインドウコマンド
	 */
	public byte[] selectWindowCommand(int iNumber, boolean flag) {
		// With flag set, the result is SELECT_WINDOW, the number and 1. Otherwise it is
		// SELECT_WINDOW, the number and 0, followed by SELECT_WINDOW for window 0 with the
		// transparency byte (1 when not transparent).
		byte[] bData1, bData2, bData3, bData4, bData5;
		byte[] bAns = new byte[0];
		bData1 = ByteData.jointByte(DisplayCommand.SELECT_WINDOW, (byte) iNumber);
		if (flag) {
			bAns = ByteData.jointByte(bData1, (byte) 0x01);
		} else {
			bData2 = ByteData.jointByte(bData1, (byte) 0x00);
			bData3 = ByteData.jointByte(bData2, DisplayCommand.SELECT_WINDOW);
			bData4 = ByteData.jointByte(bData3, (byte) 0x00);
			if (!m_bTransparentMode) {
				bData5 = ByteData.jointByte(bData4, (byte) 0x01);
			} else {
				bData5 = ByteData.jointByte(bData4, (byte) 0x00);
			}
			bAns = bData5;
		}
		return bAns;
	}
	
	/**
	 * Updates the current batch as well as the saved attribute.
	 */
	public void setAttribute(int iAttribute) {
		if (m_TeletypeInfo != null) {
			m_TeletypeInfo.setAttribute(iAttribute);
		}
		m_iAttribute = iAttribute;
	}
	
	/**
	 * ビットマップのセットする
	 * 
	 * @return 選択したデータのbit Image を返す。
	 */
	protected byte[] setBitmapData() {
		// Any failure while reading the bitmap data gives an empty array.
		byte[] bAns = {};
		try {
			bAns = GDBitmap.getBitmapBytes();
		} catch (Exception e) {
			bAns = new byte[0];
		}
		return bAns;
	}

	/**
	 * キャラクターセットを変更する（このウインドウでは何もしない）
	 * 
	 * @param iNumber キャラクターセット
	 */
	public void setCharacterSet(int iNumber) {
	}
	
	/**
	 * クリアテキストをセットする
	 * 
	 * @param bClearText フラグ
	 */
	public void setClearText(boolean bClearText) {
		m_bClearText = bClearText;
	}
	
	/**
	 * カーソルのカラム位置を設定する
	 * 
	 * @param iColumnIdx カラムのインデックス
	 */
	public void setCursorColumn(int iColumnIdx) throws JposException {
		// Accepts 0 up to m_iColumns inclusive, while setCursorRow accepts only 0 up to m_iRows -
		// 1.
		if(iColumnIdx < 0 || iColumnIdx > m_iColumns) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
		} else {
			m_iCursorColumn = iColumnIdx;
		}
	}

	/**
	 * カーソルのロウ位置を設定する
	 * 
	 * @param iRow ロウ位置
	 */
	public void setCursorRow(int iRow) throws JposException {
		if(iRow < 0 || iRow > (m_iRows-1)) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
		} else {
			m_iCursorRow = iRow;
		}
	}

	public void setCursorUpdate(boolean set) throws JposException {
		m_bCursorUpdate = set;
	}
	
	public void setDMDispObject(DMDisplayService obj) {
		m_objService = obj;
	}
	
	/**
	 * Stringをセットする
	 * 
	 * @param sData 文字列
	 * @param iCodePage Codepage
	 * @param iAttribute Attribute
	 */
	public void setData(String sData, int iCodePage, int iAttribute) throws JposException {
		// Writes at the current cursor position.
		setData(sData,m_iCursorRow,m_iCursorColumn,iCodePage, iAttribute);
	}
	
	/**
	 * ウインドウに出力line spacingする文字列をセットする
	 * 
	 * @param sData 文字列
	 * @param iRow ロウ
	 * @param iColumn カラム
	 * @param iCodePage Codepage
	 * @param iAttribute Attribute
	 */
	public void setData(String sData, int iRow, int iColumn, int iCodePage, int iAttribute)
		throws JposException {
		// Each call starts with an empty recent output list.
		m_vRecentOutputElements.removeAllElements();
		// Marquee type 5 only updates the grid, and the attribute goes to setAttribute; no output
		// is prepared, since updateWindowData renders only under marquee type 0.
		if (m_iMarqueeType == 5) {
			setAttribute(iAttribute);

			updateWindowData(sData, iRow, iColumn, iCodePage);

			return;
		}
		
		// With no wait, the text is placed and rendered at once into m_bViewportCommand.
		if (m_iInterCharacterWait == 0) {
			updateWindowData(sData, iRow, iColumn, iCodePage);
		} else {
			// In teletype mode, the batch receives the viewport size and offset and the grid
			// before the text is placed, then takes the elements this call produced.
			GraphicTeletypeInfo info = new GraphicTeletypeInfo();
			info.setViewportSize(m_iViewportRows, m_iViewportColumns);
			info.setLogicalWindowPosition(m_iViewportRow, m_iViewportColumn);
			info.setWindowData(m_iRows, m_iColumns, m_ceLogicalWindowData);
			updateWindowData(sData, iRow, iColumn, iCodePage);
			info.setData(m_vRecentOutputElements);
			info.setAttribute(iAttribute);
			// A fresh vector replaces the one handed to info.setData, so later calls that empty or
			// append to m_vRecentOutputElements leave the batch's list alone.
			m_vRecentOutputElements = new Vector(0);
			// The first batch becomes current at once; later ones wait in the queue in call order.
			if (m_TeletypeInfo == null) {
				m_TeletypeInfo = info;
				m_iAttribute = iAttribute;
			} else {
				m_vTeletypeInfo.addElement(info);
			}
		}
	}

	/**
	 * デバイスを使用可能にする
	 * 
	 * @param bEnabled デバイス使用可能フラグ
	 */
	public void setDeviceEnabled(boolean bEnabled) {
		// On going from enabled to disabled, the live values are copied to the Tmp fields, so the
		// getters keep reporting them.
		if (!bEnabled && m_bDeviceEnabled) {
			m_iInterCharacterWaitTmp = m_iInterCharacterWait;
			m_iMarqueeFormatTmp = m_iMarqueeFormat;
			m_iMarqueeTypeTmp = m_iMarqueeType;
		}
		
		m_bDeviceEnabled = bEnabled;
	}

	/**
	 * ビットマップに適用するtypeをセットする
	 * 
	 * @param iType 設定類型
	 */
	public void setDisplayType(int iType) {
		m_iDeviceType = iType;
	}

	/**
	 * ビットマップに適用するfontをセットする
	 * 
	 * @param iFont 設定フォント
	 */
	public void setFont(int iFont) {
		// The font also becomes the horizontal advance of later characters, without the
		// constructor's 6-or-8 check.
		m_iGraphicFont = iFont;
		m_iHorizantalFactor = iFont;
	}
	
	/**
	 * 文字間の待ち時間を設定する
	 * 
	 * @param iWait 文字間の待ち時間
	 */
	public void setInterCharacterWait(int iWait) throws JposException {
		// Negative waits are refused; while the device is disabled, only the Tmp value changes.
		if (iWait < 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
		}
		
		if (!m_bDeviceEnabled) {
			m_iInterCharacterWaitTmp = iWait;
		} else {
			m_iInterCharacterWait = iWait;
		}
	}

	/**
	 * 内部用の位置データをセットするメソッド
	 * 
	 * @param iCodePage コードページのアドレス
	 */
	protected void setLfCode(int iCodePage) {
		// Records a fixed five-byte sequence as a pseudo character at the viewport's left edge on
		// its last line. The row is the offset plus viewport rows minus line spacing, for example
		// 0 + 32 - 16 = 16. It goes into the recent output only, so it is sent in order with the
		// characters around it.
		byte[] bData;
		bData = new byte[5];
		bData[0] = 0x1f;
		bData[1] = 0x02;
		bData[2] = 0xa;
		bData[3] = 0x1f;
		bData[4] = 0x01;
		CharacterElement ce = new CharacterElement(bData,
					m_iViewportColumn, m_iViewportRow + m_iViewportRows - m_iLineSpacing,
					m_bBoldMode,
					m_bReverseMode, false,
					1, 1,
					iCodePage, m_iHorizantalFactor, m_iLineSpacing);
		m_vRecentOutputElements.addElement(ce);
	}
	
	/**
	 * ビットマップの行感覚を調整する
	 * 
	 * @param iSpacing 行感覚
	 */
	public void setLineSpacing(int iSpacing) {
		// Sets both the line spacing stored in new elements and the row step used by the handlers.
		m_iLineSpacing = iSpacing;
		m_iVerticalFactor = iSpacing;
	}
	
	/**
	 * マーキーのフォーマットをセットする
	 * 
	 * @param iFormat マーキーフォーマットへのアドレス
	 */
	public void setMarqueeFormat(int iFormat) throws JposException {
		// Only formats 0 and 1 are accepted; with the device enabled and a marquee set up, the new
		// format is passed to it.
		if (iFormat != 0
			&& iFormat != 1) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
		}
		
		if (!m_bDeviceEnabled) {
			m_iMarqueeFormatTmp = iFormat;
		} else {
			m_iMarqueeFormat = iFormat;
			if (m_iMarqueeType != 0 && m_MarqueeInfo != null) {
				m_MarqueeInfo.setMarqueeFormat(m_iMarqueeFormat);
			}
		}
	}

	/**
	 * マーキーのリピートをセットする
	 * 
	 * @param bRepeat true：リピートする / false：リピートしない
	 */
	public void setMarqueeRepeat(boolean bRepeat) {
		m_bMarqueeRepeat = bRepeat;
	}

	/**
	 * マーキーリピートの間隔をセットする
	 * 
	 * @param iWait リピートの時間
	 */
	public void setMarqueeRepeatWait(int iWait) throws JposException {
		if (iWait < 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
		}
		
		m_iMarqueeRepeatWait = iWait;
	}

	/**
	 * マーキータイプをセットする
	 * 
	 * @param iMarquee マーキーデータ
	 * @throws JposException
	 */
	public void setMarqueeType(int iMarquee) throws JposException {
		// Type 0 stops the marquee. Types 1 and 2 need vertical marquee support and a viewport as
		// wide as the window but shorter. Types 3 and 4 need horizontal support and a viewport as
		// tall as the window but narrower. Type 5 needs either support and a viewport that differs
		// from the window in at least one dimension. Other values are refused, and missing support
		// raises JPOS_E_ILLEGAL with extended code 1007.
		switch (iMarquee) {
			case 0:
				if (!m_bDeviceEnabled) {
					m_iMarqueeTypeTmp = iMarquee;
				} else {
					m_iMarqueeType = iMarquee;
					m_bMarqueeOn = false;
				}
				break;
			case 1:
			case 2:
				if (!m_bCapVMarquee) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
				}
				if (m_iViewportColumns != m_iColumns
					|| m_iViewportRows == m_iRows) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
				}
				
				// While the device is disabled, only the Tmp type is stored and nothing else
				// changes.
				if (!m_bDeviceEnabled) {
					m_iMarqueeTypeTmp = iMarquee;
				} else {
					// Any pending teletype output is discarded, keeping the attribute of the last
					// queued batch (or of the current batch). A full redraw is prepared and one
					// waiting thread is woken.
					if (m_vTeletypeInfo.size() > 0) {
						m_TeletypeInfo = null;
						m_TeletypeInfo = (GraphicTeletypeInfo) m_vTeletypeInfo.lastElement();
						m_iAttribute = m_TeletypeInfo.getAttribute();
						m_vTeletypeInfo.removeAllElements();
						m_TeletypeInfo = null;
					
						m_bViewportCommand = getDisplayData();
						synchronized (this) {
							notifyEx();
						}
					} else if (m_TeletypeInfo != null) {
						m_iAttribute = m_TeletypeInfo.getAttribute();
						m_TeletypeInfo = null;
					
						m_bViewportCommand = getDisplayData();
						synchronized (this) {
							notifyEx();
						}
					}
					// Marquee state built under type 5 is dropped, so a new GraphicMarqueeInfo is
					// created below.
					if (m_iMarqueeType == 5) {
						m_MarqueeInfo = null;
					}
					
					
					m_iMarqueeType = iMarquee;
					// An existing marquee gets the current format, window size, grid and bitmaps;
					// a new one also gets the viewport size.
					if (m_MarqueeInfo != null) {
						m_MarqueeInfo.setMarqueeFormat(m_iMarqueeFormat);
						m_MarqueeInfo.setWindowData(m_iRows, m_iColumns);
						m_MarqueeInfo.setMarqueeOutput(m_ceLogicalWindowData, m_vGraphicElements);
						m_MarqueeInfo.setMarqueeType(m_iMarqueeType);
						m_bMarqueeOn = true;
					} else {						
						m_MarqueeInfo = new GraphicMarqueeInfo();
						m_MarqueeInfo.setMarqueeFormat(m_iMarqueeFormat);
						m_MarqueeInfo.setViewportSize(m_iViewportRows, m_iViewportColumns);
						m_MarqueeInfo.setWindowData(m_iRows, m_iColumns);
						m_MarqueeInfo.setMarqueeOutput(m_ceLogicalWindowData, m_vGraphicElements);
						m_MarqueeInfo.setMarqueeType(m_iMarqueeType);
						m_bMarqueeOn = true;
					}
				}
				break;
			case 3:
			case 4:
				if (!m_bCapHMarquee) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
				}
				if (m_iViewportRows != m_iRows
					|| m_iViewportColumns == m_iColumns) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
				}
				
				if (!m_bDeviceEnabled) {
					m_iMarqueeTypeTmp = iMarquee;
				} else {
					// Follows the same sequence as for types 1 and 2.
					if (m_vTeletypeInfo.size() > 0) {
						m_TeletypeInfo = null;
						m_TeletypeInfo = (GraphicTeletypeInfo) m_vTeletypeInfo.lastElement();
						m_iAttribute = m_TeletypeInfo.getAttribute();
						m_vTeletypeInfo.removeAllElements();
						m_TeletypeInfo = null;
						
						m_bViewportCommand = getDisplayData();
						synchronized (this) {
							notifyEx();
						}
					} else if (m_TeletypeInfo != null) {
						m_iAttribute = m_TeletypeInfo.getAttribute();
						m_TeletypeInfo = null;
					
						m_bViewportCommand = getDisplayData();
						synchronized (this) {
							notifyEx();
						}
					}
					
					if (m_iMarqueeType == 5) {
						m_MarqueeInfo = null;
					}
					
					m_iMarqueeType = iMarquee;
					
					if (m_MarqueeInfo != null) {
						m_MarqueeInfo.setMarqueeFormat(m_iMarqueeFormat);
						m_MarqueeInfo.setWindowData(m_iRows, m_iColumns);
						m_MarqueeInfo.setMarqueeOutput(m_ceLogicalWindowData, m_vGraphicElements);
						m_MarqueeInfo.setMarqueeType(m_iMarqueeType);
						m_bMarqueeOn = true;
					} else {
						m_MarqueeInfo = new GraphicMarqueeInfo();
						m_MarqueeInfo.setMarqueeFormat(m_iMarqueeFormat);
						m_MarqueeInfo.setViewportSize(m_iViewportRows, m_iViewportColumns);
						m_MarqueeInfo.setWindowData(m_iRows, m_iColumns);
						m_MarqueeInfo.setMarqueeOutput(m_ceLogicalWindowData, m_vGraphicElements);
						m_MarqueeInfo.setMarqueeType(m_iMarqueeType);
						m_bMarqueeOn = true;
					}
				}
				break;
				
			case 5:
				if (!m_bCapHMarquee
						&& !m_bCapVMarquee) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
				}
				
				if (m_iViewportColumns == m_iColumns
					&& m_iViewportRows == m_iRows) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
				}
				
				// With only vertical support, the type 1 and 2 shape is required, and with only
				// horizontal support, the type 3 and 4 shape; with both, any viewport passing the
				// check above is accepted.
				if (m_bCapVMarquee
					&& !m_bCapHMarquee
					&& (m_iViewportColumns != m_iColumns
						|| m_iViewportRows == m_iRows)) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
				}
				
				if (!m_bCapVMarquee
					&& m_bCapHMarquee
					&& (m_iViewportRows != m_iRows
						|| m_iViewportColumns == m_iColumns)) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
				}
				
				if (!m_bDeviceEnabled) {
					m_iMarqueeTypeTmp = iMarquee;
				} else {
					// Pending teletype output is discarded as for the other types, but no redraw
					// is prepared, and both repeat and the on flag are cleared.
					if (m_vTeletypeInfo.size() > 0) {
						m_TeletypeInfo = null;
						m_TeletypeInfo = (GraphicTeletypeInfo) m_vTeletypeInfo.lastElement();
						m_iAttribute = m_TeletypeInfo.getAttribute();
						m_vTeletypeInfo.removeAllElements();
						m_TeletypeInfo = null;
						synchronized (this) {
							notifyEx();
						}
					} else if (m_TeletypeInfo != null) {
						m_iAttribute = m_TeletypeInfo.getAttribute();
						m_TeletypeInfo = null;
						synchronized (this) {
							notifyEx();
						}
					}
					
					m_vTeletypeInfo.removeAllElements();
					m_TeletypeInfo = null;
					m_iMarqueeType = iMarquee;
					m_bMarqueeRepeat = false;
					m_bMarqueeOn = false;
				}
				break;
			default:
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
		}
	}
	
	/**
	 * マーキーデータの間隔
	 * 
	 * @param iWait
	 * @throws JposException
	 */
	public void setMarqueeUnitWait(int iWait) throws JposException {
		if (iWait < 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
		}
		m_iMarqueeUnitWait = iWait;
	}
	
	/**
	 * Notify フラグをセットする
	 * 
	 * @param bNotify 
	 */
	public void setNotify(boolean bNotify) {
		m_bNotify = bNotify;
	}
	
	/**
	 * ウインドウのリフレッシュをセットする
	 * 
	 * @param bRefreshWindow flag
	 */
	public void setRefreshWindow(boolean bRefreshWindow) {
		m_bRefreshWindow = bRefreshWindow;
	}
	
	/**
	 * ストレスマーキー対策
	 * 
	 * @param bStressMarquee
	 */
	public void setStressMarquee(boolean bStressMarquee) {
	}
	
	/**
	 * Discards all teletype batches, keeping the attribute of the last queued batch. The grid
	 * already holds their text, so a following getDisplayData shows all of it.
	 */
	public void setTeletypeData() {
		if (m_vTeletypeInfo.size() != 0) {
			m_iAttribute = ((GraphicTeletypeInfo)m_vTeletypeInfo.lastElement()).getAttribute();
		}
		m_vTeletypeInfo.removeAllElements();
		m_TeletypeInfo = null;
	}
	
	public void supportKanji(int i) {
		m_iSupportKanji = i;
	}
	
	/**
	 * 仮想ウィンドウにバックアップデータを復元する
	 * 
	 */
	public void undoData() {
		// Restores characters as copies of the backup, so the backup stays usable for another
		// undo; bitmaps are restored as the same objects that saveData kept.
		for (int i = 0; i < m_iRows; i++) {
			for (int j = 0; j < m_iColumns; j++) {
				m_ceLogicalWindowData[i][j] = new CharacterElement(m_ceLogicalWindowDataBackup[i][j]);
			}
		}
		int iSize = m_vGraphicElementsBackup.size();
		m_vGraphicElements.removeAllElements();
		for (int i = 0; i < iSize; i++) {
			m_vGraphicElements.addElement(m_vGraphicElementsBackup.elementAt(i));
		}
	}
	
	//ウィンドウデータをスクロールする
	protected void updateColumnPosition(int iPosition) {
		// Shifts every character's start column through updateStartColumn and rebuilds a new grid
		// from the new start cells; elements that leave the window, or whose first byte is 0, are
		// dropped.
		CharacterElement[][] ceTmp = new CharacterElement[m_iRows][m_iColumns];
		for (int i = 0; i < m_iRows; i++) {
			for (int j = 0; j < m_iColumns; j++) {
				ceTmp[i][j] = new CharacterElement();
			}
		}
		for (int i = 0; i < m_iRows; i++) {
			for (int j = 0; j < m_iColumns; j++) {
				CharacterElement ce = m_ceLogicalWindowData[i][j];
				ce.updateStartColumn(iPosition);
				if (ce.m_iStartColumn < 0
					||  ce.m_iStartColumn >= m_iColumns
					|| ce.ma_byteData[0] == 0x0) {
					continue;
				}
				ceTmp[ce.m_iStartRow][ce.m_iStartColumn] = ce;
			}
		}
		m_ceLogicalWindowData = ceTmp;
		int iSize = m_vGraphicElements.size();
		for (int i = 0; i < iSize; i++) {
			((BitmapElement)m_vGraphicElements.elementAt(i)).updateStartColumn(iPosition);
			// A bitmap is removed when getDrawColumnPosition over the whole window is negative; i
			// and iSize step back, so the element moved into slot i is not skipped.
			if (((BitmapElement)m_vGraphicElements.elementAt(i)).getDrawColumnPosition(0, m_iColumns) < 0) {
				m_vGraphicElements.removeElementAt(i);
				i--;
				iSize--;
			}
		}
	}

	//ウィンドウデータをスクロールする
	protected void updateRowPosition() {
		// Scrolls the grid up one line in place: each cell takes the element m_iVerticalFactor
		// rows below it, and the bottom line gets empty elements. An element moved from row i + V
		// to row i is still in cell i + V when the loop reaches that row, so its start row is
		// updated exactly once. With V = 16, an element at row 20 ends in cell 4.
		for (int i = 0; i < m_iRows; i++) {
			for (int j = 0; j < m_iColumns; j++) {
				m_ceLogicalWindowData[i][j].updateStartRow(this.m_iVerticalFactor);
				if (i + m_iVerticalFactor < m_iRows) {
					m_ceLogicalWindowData[i][j] = m_ceLogicalWindowData[i + m_iVerticalFactor][j];
				} else {
					m_ceLogicalWindowData[i][j] = new CharacterElement();
				}
			}
		}
		int iSize = m_vGraphicElements.size();
		for (int i = 0; i < iSize; i++) {
			((BitmapElement)m_vGraphicElements.elementAt(i)).updateStartRow(this.m_iVerticalFactor);
			// Bitmaps are shifted by the same line height and removed once getDrawRowPosition over
			// the window is negative.
			if (((BitmapElement)m_vGraphicElements.elementAt(i)).getDrawRowPosition(0, m_iRows) < 0) {
				m_vGraphicElements.removeElementAt(i);
				i--;
				iSize--;
			}
		}
	}
	
	//ウィンドウデータをスクロールする
	protected void updateRowPosition(int iPosition) {
		// Performs the same rebuild as updateColumnPosition, but for rows; scroll calls it with
		// iUnit or -iUnit when the viewport is as tall as the window.
		CharacterElement[][] ceTmp = new CharacterElement[m_iRows][m_iColumns];
		for (int i = 0; i < m_iRows; i++) {
			for (int j = 0; j < m_iColumns; j++) {
				ceTmp[i][j] = new CharacterElement();
			}
		}
		for (int i = 0; i < m_iRows; i++) {
			for (int j = 0; j < m_iColumns; j++) {
				CharacterElement ce = m_ceLogicalWindowData[i][j];
				ce.updateStartRow(iPosition);
				if (ce.m_iStartRow < 0
					|| ce.m_iStartRow >= m_iRows
					|| ce.ma_byteData[0] == 0x0) {
					continue;
				}
				ceTmp[ce.m_iStartRow][ce.m_iStartColumn] = ce;
			}
		}
		m_ceLogicalWindowData = ceTmp;
		int iSize = m_vGraphicElements.size();
		for (int i = 0; i < iSize; i++) {
			((BitmapElement)m_vGraphicElements.elementAt(i)).updateStartRow(iPosition);
			if (((BitmapElement)m_vGraphicElements.elementAt(i)).getDrawRowPosition(0, m_iRows) < 0) {
				m_vGraphicElements.removeElementAt(i);
				i--;
				iSize--;
			}
		}
	}
	
	/**
	 * Places sData into the grid from the given position. ESC sequences, CR and LF are handled by
	 * their own methods, and other characters are encoded and placed by their width in bytes;
	 * encodings of any other length are not placed. Bold, reverse and size are reset before and
	 * after, so ESC attributes last only within one call.
	 */
	private synchronized void updateWindowData(String sData, int iRow, int iColumn, int iCodePage)
		throws JposException {
		int iAnsColumn, iAnsRow;
		int iCursorRow;
		int iCursorColumn;
		byte[] baBytes;
		ReturnData rData;

		ByteArrayForDisplay baaOutput = new ByteArrayForDisplay();
		try {
			baBytes = new byte[0];
			iCursorRow = iRow;
			iCursorColumn = iColumn;
			iAnsColumn = iCursorColumn;
			iAnsRow = iCursorRow;
			
			m_bReverseMode = false;
			m_bBoldMode = false;
			m_iCharHeight = 1;
			m_iCharWidth = 1;

			rData = new ReturnData(baaOutput, iCursorColumn, iCursorRow);

			for (int i = 0; i < sData.length(); i++) {
				if (sData.charAt(i) == 0x1b) {
					i = parseData(sData, i, rData);
					iAnsColumn = rData.m_iCursorColumn;
					iAnsRow = rData.m_iCursorRow;
					iCursorRow = iAnsRow;
					iCursorColumn = iAnsColumn;
					continue;
				}
				if (sData.charAt(i) == 0x0d) {
					i = handleCR(sData, i, rData, iCodePage);
					iAnsColumn = rData.m_iCursorColumn;
					iAnsRow = rData.m_iCursorRow;
					iCursorRow = iAnsRow;
					iCursorColumn = iAnsColumn;
					continue;		
				}
				if (sData.charAt(i) == 0x0a) {
					i = handleLF(sData, i, rData, iCodePage);
					iAnsColumn = rData.m_iCursorColumn;
					iAnsRow = rData.m_iCursorRow;
					iCursorRow = iAnsRow;
					iCursorColumn = iAnsColumn;
					continue;
				}
				
				if (i >= sData.length()) {
					break;
				}
				baBytes = getStrBytes(sData, i, iCodePage);
				// A one-byte character needs a viewport at least one character wide and one line
				// tall. Factor 8 with width 2 needs 16 columns, and the height needed is 16 per
				// height step for factor 8 and 8 otherwise. Smaller viewports raise JPOS_E_ILLEGAL
				// with extended code 7001.
				if (baBytes.length == 1) {
					int iFactor;
					if (m_iHorizantalFactor == 8) {
						iFactor = 16;
					} else {
						iFactor = 8;
					}

					if (m_iViewportColumns < m_iHorizantalFactor * m_iCharWidth
						|| m_iViewportRows < iFactor * m_iCharHeight) {
						throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
					}
					
					// The ...3 variants are used when the window and viewport heights differ.
					if (m_iRows == m_iViewportRows) {
						i = handleNormal(baBytes, i, rData, iCodePage);
					} else {
						i = handleNormal3(baBytes, i, rData, iCodePage);
					}
					iAnsColumn = rData.m_iCursorColumn;
					iAnsRow = rData.m_iCursorRow;
				} else if (baBytes.length == 2) {
					// Two-byte characters need 16 units per width step and per height step.
					if (m_iViewportColumns < 1 * 16 * m_iCharWidth
						|| m_iViewportRows < 16 * m_iCharHeight) {
						throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
					}
					if (m_iRows == m_iViewportRows) {
						i = handleKanji(baBytes, i, rData, iCodePage);
					} else {
						i = handleKanji3(baBytes, i, rData, iCodePage);
					}
					iAnsColumn = rData.m_iCursorColumn;
					iAnsRow = rData.m_iCursorRow;
				}
				// A -1 from a handler means no line was left after scrolling.
				if (i == -1) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
				}
				iCursorRow = iAnsRow;
				iCursorColumn = iAnsColumn;
			}
			m_bReverseMode = false;
			m_bBoldMode = false;
			m_iCharHeight = 1;
			m_iCharWidth = 1;
			
			// The cursor is stored only when cursor update is on; otherwise the next setData
			// without a position starts from the old cursor.
			if (m_bCursorUpdate) {	
				m_iCursorColumn = iCursorColumn;
				m_iCursorRow = iCursorRow;
			}
			
			// With no marquee type set, the elements produced by this call are rendered into
			// m_bViewportCommand, which also empties m_vRecentOutputElements when no teletype wait
			// is set.
			if (m_iMarqueeType == 0) {
				m_bViewportCommand = getWindowToViewportData(m_vRecentOutputElements);
			}
		} catch (JposException e) {
			// JposException passes through unchanged, and any other exception becomes
			// JPOS_E_FAILURE.
			throw e;
		} catch (Exception e2) {
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
		}

		return;
	}

}
