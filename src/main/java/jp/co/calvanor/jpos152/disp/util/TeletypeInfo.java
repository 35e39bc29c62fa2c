package jp.co.calvanor.jpos152.disp.util;

import java.util.Vector;

import jp.co.calvanor.jpos152.util.ByteArrayForDisplay;

/**
 * Teletype情報を管理する基底クラス<br>
 */
public class TeletypeInfo
{
	/**
	 * Zero-based position inside the viewport where the next character is stored; reset to 0 at
	 * the start of every checkNextDataAndSet call.
	 */
	private int		 			m_iRowPosition;				//表示データの行位置
	private int		 			m_iColumnPosition;			//表示データの列位置
	private int		 			m_iRows;					//ウィンドウデータ内のViewport開始行
	private int		 			m_iColumns;					//ウィンドウデータ内のViewport開始列
	private int		 			m_iViewportRows;			//表示データのViewportの行サイズ
	private int		 			m_iViewportColumns;			//表示データのViewportの列サイズ

	private int		 			m_iCursorRow;				//表示データのカーソル行位置
	private int		 			m_iCursorColumn;			//表示データのカーソル列位置
	private int		 			iDataIndex = 0;
	private int		 			m_iCodePage = 0;
	private int		 			m_iAttribute = 0;			// 文字属性

	private String				m_strDisplayData;			//  -- 表示データ --
	CellData[][]				m_ViewportData;				//  -- 表示データ --

	//状態管理・解析用とViewportの状態保存用の変数
	//(Viewportの変数のデータを保持し、最新表示状態に対する現在の表示位置を保持する)
	private int		m_iViewportRowPos;
	private int		m_iViewportColumnPos;
	// 位置
	int		m_iRow       = 0;
	int		m_iColumn    = 0;
	// 文字修飾情報
	boolean m_bBoldMode  = false;
	boolean m_bReverseMode = false;
	boolean m_bKanjiJ    = false;
	boolean m_bKanjiC    = false;

	protected Vector			m_vByteVector = new Vector(0);	//  -- 表示データ --
	protected boolean			m_bStyleChange = false;			//  スタイルチェンジするかモード

	//*******************************************************************************
	//   Function Name : checkESC
	/**
	 *  概要  エスケープシーケンスチェック
	 *  引数  dispData - 表示データ
	 *       startPos - 開始位置
	 *  戻り値   現在解析位置
	 */
	//*******************************************************************************
	protected int checkESC(byte[] dispData, int startPos)
	{
		// Both recognised commands take one parameter byte, so three bytes are needed. Returning
		// startPos + 2 lands on that parameter, and the caller's i++ steps past it. With fewer
		// bytes left, or an unknown command, only the ESC byte is skipped and the rest is read as
		// data.
		int dataLen = dispData.length;			//表示データの長さ
		int iRet = startPos;					//現在解析位置

		if( iRet + 2 < dataLen ){
			switch( dispData[iRet + 1] ){
			case 0x74: // ESC t -> コードページ設定コマンドの処理を行う
				iRet += 2;		//解析位置を二つ変更
				break;
			case 0x52: // ESC R -> カウントリセットコマンドの処理を行う
				iRet += 2;		//解析位置を二つ変更
				break;
			default:
				System.out.println(dispData[iRet + 1]);		//デバック用に解析コマンドを表示
			}	// end switch
		}	// end if

		return iRet;
	}

	//*******************************************************************************
	//   Function Name : checkNextDataAndSet
	/**
	 *  概要  表示データチェック
	 *  引数  dispData - 表示データ
	 */
	//*******************************************************************************
	protected void checkNextDataAndSet(byte[] dispData)
	{
		// Each buffer is parsed from the top-left corner with all styles off, so nothing carries
		// over from the previous buffer.
		int dataLen = dispData.length;
										// データ文字位置
		m_iRow    = 0;
		m_iColumn = 0;
										// 文字修飾情報
		m_bBoldMode     = false;
		m_bReverseMode  = false;
		m_bKanjiJ   = false;
		m_bKanjiC   = false;

		//表示データの長さ分処理を行う
		for( int i=0; i < dataLen; i++ ){
			switch(dispData[i]){
			case 0x1b: // ESC ( 0x1b )
				i = checkESC( dispData, i );
				// システムスタイル制御コード以外は無視
				break;
			case 0x1f:  // US ( 0x1f )
				i = checkUS( dispData, i );
				break;
			case 0x0d: // Return コード ( 0x0d )
				m_iColumn = 0;
				break;
			case 0x0a:    // Line-Feed コード ( 0x0a )
				// A line feed on the last row scrolls the viewport up instead of moving the row,
				// so m_iRow never passes m_iViewportRows - 1 here.
				if (m_iRow == (m_iViewportRows-1) ) {
					moveData();
				}
				else {
					m_iRow++;
				}
				break;
			default:
				i = setViewportData( dispData, i );
			}
		} // end for
	}

	//*******************************************************************************
	//   Function Name : checkUS
	/**
	 *  概要  ユニット分離コードチェック
	 *  引数  dispData - 表示データ
	 *       startPos - 開始位置
	 *  戻り値   現在解析位置
	 */
	//*******************************************************************************
	protected int checkUS(byte[] dispData, int startPos)
	{
		int dataLen = dispData.length;		//表示データの長さ
		int iRet = startPos;				//現在解析位置

		// As in checkESC, the returned index is the last byte consumed, and the caller's i++ moves
		// past it. An unknown or truncated command skips only the US byte.
		if( iRet + 1 < dataLen ){
			switch( dispData[iRet + 1] ){
			case 0x24: // US $
				if( iRet + 3 < dataLen ){
					// The position bytes are 1-based in window coordinates and are made 0-based
					// relative to the viewport origin. For example, column byte 5 with
					// m_iViewportColumnPos 2 gives m_iColumn 2. Java bytes are signed, so values
					// above 127 come out negative. A position outside the viewport is ignored.
					int iColumn = dispData[iRet +2] - m_iViewportColumnPos - 1;
					int iRow = dispData[iRet +3] - m_iViewportRowPos - 1;
					if( iColumn >= 0 && iColumn < m_iViewportColumns && iRow >= 0 && iRow < m_iViewportRows ){
						m_iColumn = iColumn;
						m_iRow = iRow;
					}
					iRet += 3;
				}
				break;
			case 0x28: // US ( G
				// The form is US ( G pL pH fn m, seven bytes in all. Only pL = 2, pH = 0 is
				// accepted. A value of 0x01 turns the mode on and any other value turns it off.
				if( iRet + 6 < dataLen ){
					if( dispData[iRet + 2] == 'G' && dispData[iRet + 3] == 0x02 && dispData[iRet + 4] == 0x00 ){
						switch( dispData[iRet + 5] ){
						case 0x21: // US ( G  0x21 ( !:boldon )
							m_bBoldMode = (dispData[iRet + 6] == 0x01); 
							iRet += 6;
							break;
						case 0x22: // US ( G  0x22 ( ":ReverseMode )
							m_bReverseMode = (dispData[iRet + 6] == 0x01); 
							iRet += 6;
						break;
						case 0x60: // US ( G  0x60 ( `:KanjiC )
							m_bKanjiC = ( dispData[iRet + 6] == 0x01 );
							iRet += 6;
							break;
						case 0x61: // US ( G  0x61 ( a:KanjiJ )
							m_bKanjiJ = ( dispData[iRet + 6] == 0x01 );
							iRet += 6;
							break;
						}
					}
				}
				break;
			case 0x42: // US B
				m_iRow = m_iViewportRows - 1;
				m_iColumn = m_iViewportColumns - 1;
				iRet++;		//解析位置を一つ変更
				break;
			// These commands are consumed without changing any state.
			case 0x01: // US 1
			case 0x02: // US 2
			case 0x03: // US 3
				iRet++;		//解析位置を一つ変更
				break;
			default:
				System.out.println(dispData[iRet + 1]);		//デバック用に解析コマンドを表示
			}	// end switch
		}

		return iRet;
	}

	//*******************************************************************************
	//   Function Name : getAttribute
	/**
	 *  概要  文字属性の取得
	 *  戻り値   文字属性
	 */
	//*******************************************************************************
	public int getAttribute()
	{
		return m_iAttribute;
	}
	
	//*******************************************************************************
	//   Function Name : getCodePage
	/**
	 *  概要  CodePageの取得
	 *  戻り値   CodePage
	 */
	//*******************************************************************************
	public int getCodePage()
	{
		return m_iCodePage;
	}
		
	//*******************************************************************************
	//   Function Name : getNextDisplayBytes
	/**
	 *  概要  次の表示バイトの取得
	 *  引数  one - falseの場合は1件ずつ取得、trueの場合は全件をまとめて取得
	 *  戻り値   次の表示バイト
	 */
	//*******************************************************************************
	public byte[] getNextDisplayBytes(boolean one)
	{
		
		// With one == false, this returns the first non-empty buffer in the queue and parses it
		// into the viewport; empty buffers before it are dropped. With one == true, all buffers
		// are joined and the queue is cleared, without parsing. Returns null when nothing is
		// queued.
		if( m_vByteVector.size() > 0 ){
			if( one==false ){
				byte[] t_destBuffer;
				while( m_vByteVector.size() > 0 ){
					t_destBuffer = (byte[]) m_vByteVector.elementAt(0);
					m_vByteVector.removeElementAt(0);
					if (t_destBuffer.length != 0) {
						checkNextDataAndSet( t_destBuffer );
						return t_destBuffer;
					}
				}	// end while
				return null;
			}	// end if

			ByteArrayForDisplay buf = new ByteArrayForDisplay();
			byte[] t_destBuffer = null;
			for ( int i = 0; i < m_vByteVector.size(); i++ ) {
				t_destBuffer = (byte[]) m_vByteVector.elementAt(i);
				if (t_destBuffer != null) {
					buf.append( t_destBuffer );
				}
				else {
					t_destBuffer = new byte[0];
					buf.append( t_destBuffer );
				}
			}
			m_vByteVector.removeAllElements();
			return buf.getBytes();
		}	// end if
		return null;
	}

	//*******************************************************************************
	//   Function Name : getNextDisplayString
	/**
	 *  概要  次の表示文字列の取得
	 *  引数  allflag - 最後までのフラグ
	 *  戻り値   次の表示文字列
	 */
	//*******************************************************************************
	public String getNextDisplayString(boolean allflag)
	{
		if( iDataIndex < m_strDisplayData.length() ) {
			if( allflag == false ) {
				iDataIndex++;
				StringBuffer  retStrBuf = new StringBuffer();
				String  next = new String();

				do {
					next = m_strDisplayData.substring((iDataIndex-1), (iDataIndex));
					retStrBuf.append(next);
					if( next.equals("\r")) {
						iDataIndex++;
					}
					else if( next.charAt(0) == '\u001b') {
						int  dIndex= parseData(m_strDisplayData, iDataIndex-1);
						// parseData returned its own start, so the ESC is returned alone.
						if( dIndex == iDataIndex-1) {
							break;
						}
						else {
							next = m_strDisplayData.substring(iDataIndex, dIndex);
							retStrBuf.append(next);
							// dIndex is the index just past the sequence, so the loop's next read
							// takes the character that follows it.
							iDataIndex = dIndex+1;
						}
					}
					else {
						break;
					}
				} while( iDataIndex <= m_strDisplayData.length());

				next = retStrBuf.toString();
				if( next.equals("")){
					return null;
				}
				else {
					return next;
				}
			}
			else {
				// Returns everything not yet handed out and rewinds to the start. Single-step mode
				// never rewinds and returns null once the end is reached.
				String retstr =  m_strDisplayData.substring(iDataIndex, m_strDisplayData.length());
				iDataIndex = 0;
				return retstr;
			}
		}	// end if
		return null;
	}

	//*******************************************************************************
	//   Function Name : getRefreshData
	/**
	 *  概要  表示データ(Viewport)
	 *  戻り値   表示データ(Viewport)
	 */
	//*******************************************************************************
	public CellData[][] getRefreshData()
	{
		return m_ViewportData;
	}

	//*******************************************************************************
	//   Function Name : getViewportData
	/**
	 *  概要  表示データ(Viewport)
	 *  戻り値   表示データ(Viewport)
	 */
	//*******************************************************************************
	public byte[] getViewportData()
	{
		return null;
	}

	//*******************************************************************************
	//   Function Name : moveData
	/**
	 *  概要  表示同キュメントデータのシフト
	 */
	//*******************************************************************************
	protected void moveData()
	{
		// Rows are processed top-down, so each row is copied from the one below before that row is
		// overwritten. The last row is left blank.
		for( int i=0; i<m_iViewportRows; i++ ){
			for( int j=0; j<m_iViewportColumns; j++ ){
				if( i == (m_iViewportRows - 1) ){
					m_ViewportData[i][j] = new CellData();
				}
				else {
					m_ViewportData[i][j] = new CellData(m_ViewportData[i+1][j]);
				}
			}
		}
	}


	//*******************************************************************************
	//   Function Name : parseData
	/**
	 *  概要  Escaseシーケンスのチェックと読み飛ばし
	 *  引数   doc - document
	 *  引数   dpos - 解析位置
	 *  戻り値   Escaseシーケンス読み飛ばし後の解析位置
	 */
	//*******************************************************************************
	protected int parseData(String doc, int dpos)
	{
		// Returns the index just past a recognised sequence: ESC|N (3 chars), ESC|bC (4) or
		// ESC|rvC (5). Otherwise it returns dpos. Characters past the end read as '\0', so a
		// truncated sequence never matches. In style-change mode the first character need not be
		// ESC, but '|' must still follow it.
		int retpos;
		char c1, c2, c3, c4, c5;

		c1 = doc.charAt(dpos);
		c2 = '\0';
		c3 = '\0';
		c4 = '\0';

		if( c1 == '\u001b'  || m_bStyleChange ){
			if(1 + dpos < doc.length()) {
				c2 = doc.charAt(dpos+1);
			}
			if( (2 + dpos) < doc.length()) {
				c3 = doc.charAt(dpos+2);
			}
			if( (3 + dpos) < doc.length()) {
				c4 = doc.charAt(dpos+3);
			}
			if( (4 + dpos) < doc.length()) {
				c5 = doc.charAt(dpos+4);
			}
			else {
				c5 = '\0';
			}
			if( c2 == '|' ){
				if( c3 == 'N' ) {
					retpos = dpos + 3;
				}
				else if( c3 == 'r' && c4 == 'v' &&  c5 == 'C') {
					retpos = dpos + 5;
				}
				else if( c3 == 'b' && c4 == 'C' ) {
					retpos = dpos + 4;
				}
				else {
					retpos = dpos;
				}
			}
			else {
				retpos = dpos;
			}
		}
		else {
			retpos = dpos;
		}

		return retpos;
	}
	

	//*******************************************************************************
	//   Function Name : setAttribute
	/**
	 *  概要  文字属性の設定
	 *  引数  attribute - 文字属性
	 */
	//*******************************************************************************
	public void setAttribute(int attribute)
	{
		m_iAttribute = attribute;
	}

	
	//*******************************************************************************
	//   Function Name : setByteVector
	/**
	 *  概要  表示バイトデータベクタの設定
	 *  引数  vector - 表示バイトデータベクタ
	 */
	//*******************************************************************************
	public void setByteVector(Vector vector)
	{
		m_vByteVector = vector;
	}


	//*******************************************************************************
	//   Function Name : setData
	/**
	 *  概要  表示データ設定
	 *  引数  strData - 表示データ
	 *  引数  iRow - 行
	 *  引数  iColumn - 列
	 *  引数  codePage - コードページ
	 *  引数  attribute - 文字属性
	 */
	//*******************************************************************************
	public void setData(String strData, int iRow, int iColumn, int codePage, int attribute)
	{
		//Sting型の表示データ設定
		m_strDisplayData = strData;
		//カーソル位置・コードページ・文字属性設定
		m_iCursorRow = iRow;
		m_iCursorColumn = iColumn;
		m_iCodePage = codePage;
		m_iAttribute = attribute;
	}

	
	//*******************************************************************************
	//   Function Name : setStyleChangeMode
	/**
	 *  概要  スタイル変更モードの設定
	 *  引数  styleMode - スタイル変更モード
	 */
	//*******************************************************************************
	public void setStyleChangeMode(boolean styleMode)
	{
		m_bStyleChange = styleMode;
	}

	//*******************************************************************************
	//   Function Name : setViewportData
	/**
	 *  概要  ViewPortData設定
	 *  引数  dispData - 表示データ
	 *       startPos - 開始位置
	 *  戻り値   現在の解析位置
	 */
	//*******************************************************************************
	protected int setViewportData(byte[] dispData, int startPos)
	{
		int iRet = startPos;					//現在解析位置
		// columnのチェック
		if( m_iColumn == m_iViewportColumns ){
			m_iColumn = 0;
			if (m_iRow == (m_iViewportRows-1) ) {
				moveData();
			}
			else {
				m_iRow++;
			}
		}
		// １文字格納
		CellData data = new CellData();
		data.setBoldMode(m_bBoldMode);
		data.setReverseMode(m_bReverseMode);
		data.UpdateData(dispData[startPos], m_iCodePage);
		if( m_bKanjiJ || m_bKanjiC ){
			data.setKanji(1);
		}

		m_ViewportData[m_iRow][m_iColumn] = data;

		// columnを一つ進める
		m_iColumn++;
		// For a two-byte character, the second byte goes into the next cell with kanji mark 2, and
		// the returned index skips it. If the first byte filled the last column, the second byte
		// is not consumed here and is parsed as the next character.
		if( (m_bKanjiJ || m_bKanjiC) && (m_iColumn < m_iViewportColumns) && (startPos + 1 < dispData.length) ){
			data = new CellData();
			data.setBoldMode(m_bBoldMode);
			data.setReverseMode(m_bReverseMode);
			data.UpdateData(dispData[startPos+1], m_iCodePage);
			data.setKanji(2);

			m_ViewportData[m_iRow][m_iColumn] = data;
			m_iColumn++;
			iRet++;
		}

		return iRet;
	}

	//*******************************************************************************
	//   Function Name : setViewportSize
	/**
	 *  概要  ViewPortのサイズ設定
	 *  引数  rowPos - ViewPort行の開始位置
	 *       columnPos - ViewPort列の開始位置
	 *       rows - ViewPort行のサイズ
	 *       columns - ViewPort列のサイズ
	 */
	//*******************************************************************************
	public void setViewportSize(int rowPos, int columnPos, int rows, int columns)
	{
		//設定値を格納
		m_iViewportRowPos = rowPos;
		m_iViewportColumnPos = columnPos;
		m_iViewportRows = rows;
		m_iViewportColumns = columns;
	}

	//*******************************************************************************
	//   Function Name : setWindowData
	/**
	 *  概要  WindowDataの設定
	 *  引数  rows - コピー開始行
	 *  引数  columns - コピー開始列
	 *  引数  data - CellData配列
	 */
	//*******************************************************************************
	public void setWindowData(int rows, int columns, CellData[][] data)
	{
		// ウィンドウのデータをViewport用にコピー
		//表示データを格納
		m_iRows = rows;
		m_iColumns = columns;
		
		// setViewportSize must have been called first. data must reach at least rows + viewport
		// rows and columns + viewport columns. A new array is allocated, so arrays returned
		// earlier by getRefreshData no longer follow later parsing.
		m_ViewportData = new CellData[m_iViewportRows][m_iViewportColumns];

		for (int i=0; i<m_iViewportRows; i++){
			for (int j=0; j<m_iViewportColumns; j++){
				m_ViewportData[i][j] = new CellData(data[i+m_iRows][j+m_iColumns]);
			}
		}
	}
}
