/*
 * Builds printer command byte sequences for one station from command strings set in the public
 * fields, and records each requested attribute so it can be replayed or reset later. Every builder
 * returns an empty array while its command string is null, yet most still store the requested
 * value. getCurrentSettingCommand chains the individual builders to re-send the whole tracked
 * state, and getCharacterAttributeResetCommand sends only those attributes that differ from their
 * defaults. The font, bold, size and underline builders share the bitmasks m_iESCParam and
 * m_iFSParam and send the whole mask each time, so each call keeps the bits set by the others.
 */
package jp.co.calvanor.jpos152.ptr.util;

import jp.co.calvanor.jpos152.util.ByteArray;

public class SettingCommand{
	
	/* ======================================================================
	* Field definition
	* ======================================================================
	*/
	protected int	m_iStation;
	
	/** 行間隔設定 */
	public String	m_strLineSpace = null;
	/** 文字高さ設定 */
	public String	m_strCharHeight = null;
	/** 基準ピッチ設定 */
	public String	m_strBasePich = null;

	/** プリンタの部位ごとの情報 */
	public BitmapInfo[] m_BitmapInfo = {null,null};

	/** ライン幅(バイト) */
	public int m_iCapBitmap = 0;				
	/** 180°回転の場合のライン幅(バイト) */
	public int m_iCapRotate180Bitmap = 0;
	/** 横ピッチの場合のライン幅(バイト) */
	public int m_iCapSidewayBitmap = 0;	

	/** フルカット対応可能フラグ */
	public boolean	m_bSupportedFullCut = false;

	
	//以下は設定か参照でのみ使用
	protected int		m_iFontType	= 0;						// フォントタイプ関係
	protected boolean	m_bBold		= false;			// ボールド関係
	/**
	 * Kept within 0..m_iMaxUnderLine when getUnderLineCommand takes its first form.
	 */
	public int			m_iUnderLine	= 0;
	public int			m_iMaxUnderLine = 1;
	protected boolean	m_bItalic	= false;						// イタリック関係
	protected boolean	m_bColor	= false;						// カラー関係
	protected boolean	m_bReverse	= false;					// 反転関係
	/**
	 * Multipliers that start at 1 and are capped by m_iMaxFontWidth and m_iMaxFontHeight in
	 * getFontSizeCommand.
	 */
	public int[]			m_iaFontSize	= {1, 1};			// 文字サイズ関係		{ 幅, 高さ }
	public int			m_iMaxFontWidth		= 2;
	public int			m_iMaxFontHeight	= 2;
	protected int		m_iAlignment= 0;						// アラインメント関係
	protected int		m_iLeftMargin = 0;						// 左マージン関係
		
	/* ======================================================================
	* Constructrs
	* ======================================================================
	*/
	public SettingCommand(int station) {
		m_iStation = station;
	}
	
	/**************************************************
	// 以下に個別のセット用メソッドが続く
	// 個別のセット用メソッドでは、当然プリンタに送信用コマンドをセットすると同時に、下の各変数の値を設定するようする
	***************************************************/
	public byte[] getAlignmentCommand(int alignment) {
		// Appends the command and the alignment value only when m_strAlignment is set and passes
		// its check.
		ByteArray ba = new ByteArray();
		if((m_strAlignment!=null)&&(m_strAlignment.equals(""))){
			ba.append(m_strAlignment);
			ba.append(alignment);
		}
		// Stored even when no bytes were built, so getCurrentSettingCommand can replay it later.
		m_iAlignment = alignment;
		return(ba.getBytes());
	}
	/**
	 * One form sends 1 or 0 as the parameter. The other sets or clears bit 0x08 of the shared ESC
	 * mask and sends the whole mask, e.g. mask 0x21 with bold becomes 0x29.
	 */
	public byte[] getBoldCommand(boolean bBold){
		ByteArray ba = new ByteArray();
		if(m_strBold!=null){
			if(m_strBold.equals("")){
				ba.append(m_strBold);
				if (bBold) {
					ba.append(1);
				}
				else {
					ba.append(0);
				}
			}else if(m_strBold.equals("")){
				ba.append(m_strBold);
				if(bBold) {
					m_iESCParam = m_iESCParam | 0x08;
				}else {
					// Masking with 0xF7 clears bit 3 and also drops any bits above the low byte.
					m_iESCParam = m_iESCParam & 0xF7;
				}
				ba.append(m_iESCParam);
			}
		}
		m_bBold = bBold;
		return(ba.getBytes());
	}
	public byte[] getCharHeightCommand(int iCharHeight){
		ByteArray ba = new ByteArray();
		if ((m_strCharHeight!=null)&&(m_strCharHeight.equals(""))) {
			// Only a request equal to m_iSmallCharHeight selects parameter 1; any other height
			// sends 0.
			if (iCharHeight == m_iSmallCharHeight) {
				ba.append(m_strCharHeight);
				ba.append(1);
			}else{
				ba.append(m_strCharHeight);
				ba.append(0);
			}
		}
		m_iCharHeight = iCharHeight;
		return(ba.getBytes());
	}
	public byte[] getCharacterAttributeResetCommand(){
		ByteArray ba = new ByteArray();
		// Font type is re-sent only when it isn't 0, its default.
		if(m_iFontType!=0){
			ba.append(getFontTypeCommand(m_iFontType));
		}
		if( m_bBold || (m_iUnderLine!=0) || (m_iaFontSize[0]!=1) || (m_iaFontSize[1]!=1) ){
			// Keeps only bit 0x01, the font bit that getFontCommand sets for font 1, and clears
			// bold, size and underline bits. The FS mask is zeroed outright.
			m_iESCParam = m_iESCParam & 0x01;
			m_iFSParam = 0;
			// With no font string, the tracked values are reset but no bytes are built for them.
			if(m_strFont==null){
				m_bBold = false;
				m_iUnderLine = 0;
				m_iaFontSize[0] = 1;
				m_iaFontSize[1] = 1;
			}else if(m_strFont.equals("")){
				m_bBold = false;
				m_iUnderLine = 0;
				m_iaFontSize[0] = 1;
				m_iaFontSize[1] = 1;
				ba.append(getFontCommand(m_iFont));
				ba.append(getFontSizeCommand(m_iaFontSize[0],m_iaFontSize[1]));
			}else{
				if(m_bBold)		ba.append(getBoldCommand(false));
				if(m_iUnderLine!=0)	ba.append(getUnderLineCommand(0));
				if( (m_iaFontSize[0]!=0) ||(m_iaFontSize[1]!=0) ){
					ba.append(getFontSizeCommand(1,1));
				}
			}
		}
		// Italic, color and reverse are sent only when currently on, each through its own builder,
		// which also clears the tracked flag.
		if(m_bItalic)	ba.append(getItalicCommand(false));
		if(m_bColor)	ba.append(getColorCommand(false));
		if(m_bReverse)	ba.append(getReverseCommand(false));
		// Alignment is reset unconditionally, unlike the other attributes.
		ba.append(getAlignmentCommand(0));
		if(m_iLeftMargin!=0)	ba.append(getLeftMarginCommand(0));
		return(ba.getBytes());
	}
	public byte[] getColorCommand(boolean bColor){
		ByteArray ba = new ByteArray();
		// Color commands are built only for printers flagged as two-color.
		if (m_b2Color) {
			if(m_strColor!=null){
				if(m_strColor.equals("")){
					ba.append(m_strColor);
					if(bColor) {
						// The two forms use different parameter pairs: 50/49 here, 1/0 below.
						ba.append(50);
					}else {
						ba.append(49);
					}
				}else if(m_strColor.equals("")){
					ba.append(m_strColor);
					if(bColor){
						ba.append(1);
					}else{
						ba.append(0);
					}
				}
			}
		}
		m_bColor = bColor;
		return(ba.getBytes());
	}
	/**
	 * The line space, character height, quality and font come from the arguments and replace the
	 * tracked values. Everything else is replayed from the stored fields, so the printer returns
	 * to the tracked state.
	 */
	public byte[] getCurrentSettingCommand(int iLineSpace, int iCharHeight, boolean bLetterQuality, int iFont){
		ByteArray ba = new ByteArray();
		if(m_strBasePich!=null)	ba.append(m_strBasePich);
		ba.append(getLineSpaceCommand(iLineSpace));
		ba.append(getCharHeightCommand(iCharHeight));
		ba.append(getLetterQualityCommand(bLetterQuality));
		ba.append(getFontTypeCommand(m_iFontType));
		// When m_strFont is null, no font, bold, underline or size commands are sent at all.
		if(m_strFont!=null){
			if(m_strFont.equals("")){
				ba.append(getFontCommand(iFont));
				ba.append(getFontSizeCommand(m_iaFontSize[0],m_iaFontSize[1]));
			}else{
				ba.append(getFontCommand(iFont));
				ba.append(getBoldCommand(m_bBold));
				ba.append(getUnderLineCommand(m_iUnderLine));
				ba.append(getFontSizeCommand(m_iaFontSize[0],m_iaFontSize[1]));
			}
		}
		ba.append(getItalicCommand(m_bItalic));
		ba.append(getColorCommand(m_bColor));
		ba.append(getReverseCommand(m_bReverse));
		ba.append(getAlignmentCommand(m_iAlignment));
		ba.append(getLeftMarginCommand(m_iLeftMargin));
		if(m_strReverseEject!=null){
			ba.append(m_strReverseEject);
		}
		return(ba.getBytes());
	}
	// iType: カット率(%) 100 でフルカット
	public byte[] getCutterCommand(int iType){
		ByteArray ba = new ByteArray();
		// A type of 0 yields an empty array.
		if((m_strCutter!=null)&&(iType!=0)){
			if(m_strCutter.equals("")){
				ba.append(m_strCutter);
				if(iType == 100 ) {
					if(m_bSupportedFullCut){
						ba.append(0);
					}else{
						ba.append(1);
					}
				}else{
					ba.append(1);
				}
			}else if (m_strCutter.equals("")){
				// In this form only 80 to 100 send m_strCutter, e.g. 90 sends it and 50 does not.
				if(iType == 100) {
					ba.append(m_strCutter);
				}else if ((iType < 100)&&(iType >= 80)) {
					ba.append(m_strCutter);
				}else {
					ba.append("");
				}
			}
		}
		return(ba.getBytes());
	}
	public byte[] getFontCommand(int iFont){
		ByteArray ba = new ByteArray();
		if(m_strFont!=null){
			if(m_strFont.equals("")){
				ba.append(m_strFont);
				ba.append(iFont);
			}else if(m_strFont.equals("")){
				ba.append(m_strFont);
				// In the bitmask form, only font 1 sets bit 0x01; any other font number clears it.
				if (iFont == 1) {
					m_iESCParam = m_iESCParam | 0x01;
				}
				else {
					m_iESCParam = m_iESCParam & 0xFE;
				}
				ba.append(m_iESCParam);
			}
		}
		// On kanji printers the double-byte font command follows with the same font number.
		if( (m_bKanji) && (m_strFontForDouble!=null) ){
			if(m_strFontForDouble.equals("")){
				ba.append(m_strFontForDouble);
				ba.append(iFont);
			}
		}
		m_iFont = iFont;
		return(ba.getBytes());
	}
	public byte[] getFontSizeCommand(int iWidth,int iHeight){
		ByteArray ba = new ByteArray();
		// -1 keeps the current width, and a value above the maximum is capped. For example, 3 with
		// a maximum of 2 becomes 2.
		if(iWidth==-1){
			iWidth = m_iaFontSize[0];
		}else{
			if(iWidth>m_iMaxFontWidth)	iWidth = m_iMaxFontWidth;
		}
		if(iHeight==-1){
			iHeight = m_iaFontSize[1];
		}else{
			if(iHeight>m_iMaxFontHeight)	iHeight = m_iMaxFontHeight;
		}
		if(m_strFontSize!=null){
			if(m_strFontSize.equals("")){
				ba.append(m_strFontSize);
				// Packs (width-1) into the high nibble and (height-1) into the low nibble, e.g.
				// 2x2 gives 0x11 and 2x1 gives 0x10.
				ba.append( ((iWidth-1)<<4) | (iHeight-1));
			}else if(m_strFontSize.equals("")){
				ba.append(m_strFontSize);
				if( iWidth >= 2 ) {
					// Width sets bit 0x20 and height sets bit 0x10 of the ESC mask.
					m_iESCParam = m_iESCParam | 0x20;
				}else {
					m_iESCParam = m_iESCParam & 0xDF;
				}
				if( iHeight >= 2 ) {
					m_iESCParam = m_iESCParam | 0x10;
				}else {
					m_iESCParam = m_iESCParam & 0xEF;
				}
				ba.append(m_iESCParam);
			}
		}
		if ( (m_bKanji)&&(m_strFontSizeForDouble!=null) ) {
			if(m_strFontSizeForDouble.equals("")){
				ba.append(m_strFontSizeForDouble);
				// For double-byte characters, width uses bit 0x04 and height bit 0x08 of the FS
				// mask.
				if( iWidth >= 2 ) {
					m_iFSParam = m_iFSParam | 0x04;
				}else {
					m_iFSParam = m_iFSParam & 0xFB;
				}
				if( iHeight >= 2 ) {
					m_iFSParam = m_iFSParam | 0x08;
				}else {
					m_iFSParam = m_iFSParam & 0xF7;
				}
				ba.append(m_iFSParam);
			}
		}
		// Stores the sizes after -1 substitution and capping.
		m_iaFontSize[0] = iWidth;
		m_iaFontSize[1] = iHeight;
		return(ba.getBytes());
	}
	/**
	 * Only records the type; no bytes are ever built.
	 */
	public byte[] getFontTypeCommand(int iFontType){
		ByteArray ba = new ByteArray();
		m_iFontType = iFontType;
		return(ba.getBytes());
	}
	/**
	 * Only records the flag; no bytes are built here.
	 */
	public byte[] getItalicCommand(boolean bItalic){
		ByteArray ba = new ByteArray();
		m_bItalic = bItalic;
		return(ba.getBytes());
	}
	public byte[] getLeftMarginCommand(int iMargin){
		ByteArray ba = new ByteArray();
		if((m_strLeftMargin!=null)&&(m_strLeftMargin.equals("")))
		{
			// The sheet-switch prefix is sent only when the margin goes from 0 to nonzero.
			if((m_strChangeSettigSheet!=null)&&(m_iLeftMargin==0)&&(iMargin!=0))
			{
				ba.append(m_strChangeSettigSheet);
			}
			ba.append(m_strLeftMargin);
			// The margin is sent low byte first, e.g. 300 gives 44 then 1.
			ba.append(iMargin%256);
			ba.append(iMargin/256);
		}
		m_iLeftMargin = iMargin;
		return(ba.getBytes());
	}
	public byte[] getLetterQualityCommand(boolean bLetterQuality){
		ByteArray ba = new ByteArray();
		// Sends whichever quality string matches the flag, or nothing if that one is null.
		if(bLetterQuality){
			if(m_strHighQuality!=null){
				ba.append(m_strHighQuality);
			}
		}else{
			if(m_strLowQuality!=null){
				ba.append(m_strLowQuality);
			}
		}
		m_bLetterQuality = bLetterQuality;
		return(ba.getBytes());
	}
	public byte[] getLineFeedCommand(int iFeedQty){
		ByteArray ba = new ByteArray();
		if((m_strLineFeed!=null)&&(m_strLineFeed.equals("")))
		{
			// Splits the quantity into chunks of at most 255, e.g. 600 gives 255, 255, 90. A
			// request of 0 sends one command with 0, and a negative one sends nothing.
			do
			{
				if(iFeedQty<0)	break;
				int iWork = ((iFeedQty>0xFF)?0xFF:iFeedQty);
				ba.append(m_strLineFeed);
				ba.append(iWork);
				iFeedQty -= iWork;
			}
			while(iFeedQty!=0);
		}
		return(ba.getBytes());
	}
	public byte[] getLineSpaceCommand(int iLineSpace){
		ByteArray ba = new ByteArray();
		if((m_strLineSpace!=null)&&(m_strLineSpace.equals(""))){
			// The sheet-switch prefix precedes every line-space command when it is set.
			if (m_strChangeSettigSheet != null) ba.append(m_strChangeSettigSheet);
			// A spacing of 0 takes a separate branch that does not send m_strLineSpace.
			if(iLineSpace == 0) {
				ba.append("");
				ba.append(iLineSpace);
			}
			else {
				ba.append(m_strLineSpace);
				ba.append(iLineSpace);
			}
		}
		m_iLineSpace = iLineSpace;
		return(ba.getBytes());
	}
	public byte[] getReverseCommand(boolean bReverse){
		ByteArray ba = new ByteArray();
		if((m_strReverse!=null)&&(m_strReverse.equals("")))
		{
			ba.append(m_strReverse);
			if (bReverse) {
				ba.append(1);
			}
			else {
				ba.append(0);
			}
		}
		m_bReverse = bReverse;
		return(ba.getBytes());
	}
	/**
	 * A further per-printer cap applied after the 255 limit in getReverseFeedCommand.
	 */
	public int m_iMaxReverseFeed = 0xff;
	public byte[] getReverseFeedCommand(int iFeedQty)
	{
		ByteArray ba = new ByteArray();
		if( (m_strReverseFeed!=null)&&(m_strReverseFeed.equals("")) )
		{
			// The quantity ends up at most the smaller of 255 and m_iMaxReverseFeed. Values below
			// zero are not adjusted.
			if(iFeedQty>0xFF)	iFeedQty = 0xFF;
			if(iFeedQty>m_iMaxReverseFeed)	iFeedQty = m_iMaxReverseFeed;
			ba.append(m_strReverseFeed);
			ba.append(iFeedQty);
		}
		return(ba.getBytes());
	}
	public byte[] getStampCommand(){
		ByteArray ba = new ByteArray();
		if((m_strStamp!=null)&&(m_strStamp.equals("")))
		{
			ba.append(m_strStamp);
		}
		return(ba.getBytes());
	}
	public int getStation()
	{
		return m_iStation;
	}
	public byte[] getUnderLineCommand(int iLine){
		ByteArray ba = new ByteArray();
		// The single-byte forms are built only when m_strBold is also set.
		if((m_strBold!=null)&&(m_strUnderLine!=null))
		{
			if(m_strUnderLine.equals(""))
			{
				// Clamps to 0..m_iMaxUnderLine, e.g. 2 with a maximum of 1 sends 1.
				if( iLine < 0 )	iLine = 0;
				else {
					if( iLine > m_iMaxUnderLine )	iLine = m_iMaxUnderLine;
				}
				ba.append(m_strUnderLine);
				ba.append(iLine);
			}else if(m_strUnderLine.equals("")){
				ba.append(m_strUnderLine);
				// Any nonzero thickness sets bit 0x80 of the ESC mask; 0 clears it.
				if( iLine != 0 )	m_iESCParam = m_iESCParam | 0x80;
				else m_iESCParam = m_iESCParam & 0x7F;
				ba.append(m_iESCParam);
			}
		}
		// The double-byte command reuses iLine as left by the branch above.
		if((m_bKanji)&&(m_strUnderLineForDouble!=null)){
			if(m_strUnderLineForDouble.equals("")) {
				ba.append(m_strUnderLineForDouble);
				ba.append(iLine);
			}
			else if(m_strUnderLineForDouble.equals("")) {
				ba.append(m_strUnderLineForDouble);
				if( iLine != 0 )	m_iFSParam = m_iFSParam | 0x80;
				else m_iFSParam = m_iFSParam & 0x7F;
				ba.append(m_iFSParam);
			}
		}
		// Stores iLine, which is clamped only when the first form ran.
		m_iUnderLine = iLine;
		return(ba.getBytes());
	}
	public byte[] getUnitFeedCommand(int iLine){
		ByteArray ba = new ByteArray();
		// Requires m_strLineFeed as well, then chunks by 255 the same way as getLineFeedCommand.
		if((m_strLineFeed!=null) && (m_strUnitFeed!=null) && (m_strUnitFeed.equals("")))
		{
			do
			{
				if(iLine<0)	break;
				int iWork = ((iLine>0xFF)?0xFF:iLine);
				ba.append(m_strUnitFeed);
				ba.append(iWork);
				iLine -= iWork;
			}
			while(iLine!=0);
		}
		return(ba.getBytes());
	}
	/**
	 * Returns the character attributes to their defaults without building any bytes. Font, line
	 * space, character height and quality are left unchanged.
	 */
	public void reset()
	{
		m_iFontType	= 0;
		m_bBold			= false;
		m_iUnderLine	= 0;
		m_bItalic		= false;
		m_bColor		= false;
		m_bReverse	= false;
		m_iaFontSize[0]		= 1;
		m_iaFontSize[1]		= 1;
		m_iAlignment	= 0;
		m_iLeftMargin	= 0;
		// Keeps the font bit so the tracked font stays consistent with the mask.
		m_iESCParam = m_iESCParam & 0x01;
		m_iFSParam = 0;
	}

	/**
	 * Also clears font, spacing, height, quality and the whole ESC mask, then calls reset for the
	 * character attributes.
	 */
	public void resetAll(){
		m_iFont = 0;
		m_iLineSpace = 0;
		m_iCharHeight = 0;
		m_bLetterQuality = false;
		m_BitmapInfo[0] = null;
		m_BitmapInfo[1] = null;
		m_iESCParam = 0;
		reset();
	}

	/** 設定シート切替 */
	public String	m_strChangeSettigSheet = null;
	/** シートの選択 */
	public String	m_strSelectSheet = null;	
	/** 漢字設定 */
	public boolean		m_bKanji = false;
	/** ２色設定 */
	public boolean		m_b2Color = false;
	/** フォント名設定 */
	public String	m_strFont = null;
	/** 漢字でのフォント名設定 */
	public String	m_strFontForDouble = null;
	/** フォントスタイル設定 */
	public String	m_strFontType =null;
	/** 高品位印字設定 */
	public String	m_strHighQuality = null;
	/** 低品位印字設定 */
	public String	m_strLowQuality = null;
	/** カッター設定 */
	public String	m_strCutter = null;
	/** スタンプコマンド */
	public String	m_strStamp = null;
	/** ボールド(太字)設定 */
	public String	m_strBold = null;
	/** アンダーライン設定 */
	public String	m_strUnderLine = null;
	/** 漢字でのアンダーライン設定 */
	public String	m_strUnderLineForDouble = null;
	/** 斜体設定 */
	public String	m_strItalic = null;
	/** 印字色設定 */
	public String	m_strColor = null;
	/** 反転黒印字設定 */
	public String	m_strReverse = null;
	/** 文字サイズ設定 */
	public String	m_strFontSize = null;
	/** 漢字での文字サイズ設定 */
	public String	m_strFontSizeForDouble = null;
	/** アラインメント設定 */
	public String	m_strAlignment = null;
	/** 左マージン設定 */
	public String	m_strLeftMargin = null;
	/** トップロゴ印字設定 */
	public String	m_strTopLogo = null;
	/** ボトムロゴ印字設定 */
	public String	m_strBottomLogo = null;
	/** 印刷とフィード設定 */
	public String	m_strLineFeed = null;
	/** ユニットnラインフィード */
	public String	m_strUnitFeed = null;
	/** リバースフィード */
	public String	m_strReverseFeed = null;
	/** リバースフィード終了時文字設定要求 */
	public String	m_strReverseEject = null;

	/** 現在のフォント */
	public int			m_iFont = 0;
	/** 現在の行間隔 0:標準 */
	public int			m_iLineSpace = 0;
	/** 現在の文字高さ 0:標準 */
	public int			m_iCharHeight = 0;
	/** 現在の品位設定 */
	public boolean		m_bLetterQuality = false;
	/** 大文字サイズ */
	public int			m_iLargeCharHeight = 0;
	/** 小文字サイズ */
	public int			m_iSmallCharHeight = 0;
	/** 現在の文字属性 （Esc時のパラメータ）  */
	protected int		m_iESCParam = 0;
	/** 現在の文字属性 （FS時のパラメータ）  */
	protected int		m_iFSParam = 0;
}
