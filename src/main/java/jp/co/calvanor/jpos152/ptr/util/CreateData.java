package jp.co.calvanor.jpos152.ptr.util;

import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jpos152.util.ByteArray2;

import jpos.POSPrinterConst;

public class CreateData implements ICreateData
                                   ,POSPrinterConst
{

	protected boolean m_bNowRotate180 = false;
	protected int m_iLineToPaperCut = 0;
	protected boolean m_bCanCR = false;
	protected int m_iCursor = 0;
	protected int m_iCodePage = 0;
	protected int m_iMapMode = 0;
	protected boolean m_bNeedFeed = false;
	protected ByteArray2 m_objNewData;
	protected boolean m_bWordChar;
	protected int m_iAlignment = 0;
	protected StationSetting m_ss = null;

	/**
	*	マップモードの単位をドットに換算する。
	*/
	protected int changeDOTMode(int a_iNum) {
		int iMapMode = 0;
     	int iVDPI = m_ss.getVDPI();
     	int iNum = a_iNum;
     	switch(m_iMapMode){
     		case PTR_MM_DOTS:
     			iMapMode = iVDPI;
     			break;
     		case PTR_MM_TWIPS:
     			iMapMode = 1440;
     			break;
     		case PTR_MM_ENGLISH:
     			iMapMode = 1000;
     			break;
     		case PTR_MM_METRIC:
     			iMapMode = 2540;
     			break;
     		default:
     			break;
     	}
	     	
     	// ｘ：　変換後のドット数
    	// =CEILING((V*VDPI)/Mapmode)
		int iMaxNum = Integer.MAX_VALUE / iVDPI;
		if( iNum > iMaxNum ){
			iNum = iMaxNum;
		}
		int x = (int)((( iNum * iVDPI ) + (iMapMode - 1)) / iMapMode);
			
		if ( x >= iMaxNum ) {
	        x = iMaxNum;
	    }
	     	
		return x;
	}

	/**
	*	2バイト文字かどうかのチェック
	*/
	protected boolean check2ByteChar(char a_c){
		boolean bRet = false;
		switch( m_iCodePage ){
			case 6:
			case 7:
			case 8:
				try{
					char[] cKanji = new char[1];
		 			cKanji[0] = a_c;
					byte[] bKanji = new String(cKanji).getBytes(ByteArray2.getCodePageString(m_iCodePage));
					// バイト数が２のとき漢字
					if( bKanji.length == 2 ){
						bRet = true;
					}
				}catch( Exception e ){
					bRet = false;
				}
				break;
		 	default:
		 		bRet = false;
		 }
		 return bRet;
	}
	
	/**
	*	＼文字処理
	*/
	protected byte[] checkESC(String a_strLine, int a_iIndex, int [] a_iLog, boolean a_bSupportKanji2nd){
		ByteArray baData = new ByteArray();
    	int iCount = 1 ;
    	int iPos = a_iIndex;
    	int i = 0;
    	int iParam1 = 0;
    	boolean bCheck1stParameter = false;
    	boolean bOneParameterCommand = true;

		// エスケープインデックスの次の文字列が数字の場合
    	if( (iPos <= a_strLine.length() - 1)
    			&& (a_strLine.charAt(iPos) >= '0')
    			&& (a_strLine.charAt(iPos) <= '9') ){
    		try{
    			for( i = iPos; i < iPos + 10; i++ ){
    				if( (i < a_strLine.length())
    						&& (a_strLine.charAt(i) >= '0')
    						&& (a_strLine.charAt(i) <= '9') ){
    					iParam1 = iParam1 * 10 + (a_strLine.charAt(i) - '0');
    				}else{
    					break;
    				}
    			}
    			iPos = i;
    			iCount += (iPos - a_iIndex);
    			bCheck1stParameter  = true;
    		}catch(Throwable e){
    			// エスケープ文字分だけ進める
    			a_iLog[0] = 1;
				return baData.getBytes();
    		}
    	}
		// "\＼tL
		else if ( (iPos <= a_strLine.length() - 1)
		    && a_strLine.startsWith("tL", iPos) ){
			iCount += 2;
			// LOGOコマンドなので何もしない
			bOneParameterCommand = false;
		}
		// "\＼bL"
		else if( (iPos <= a_strLine.length() - 1)
		    && a_strLine.startsWith("bL", iPos) ){
			iCount += 2;
			// LOGOコマンドなので何もしない
			bOneParameterCommand = false;
		}
		// "\＼sL"
		else if((iPos <= a_strLine.length() - 1)
		    && a_strLine.startsWith("sL", iPos) ){
			iCount += 2;
			bOneParameterCommand = false;
			baData.append(m_ss.m_SetCmd.getStampCommand());
		}
		// "\＼bC"
		else if((iPos <= a_strLine.length() - 1)
		    && a_strLine.startsWith("bC", iPos) ){
			iCount += 2;
			baData.append(m_ss.m_SetCmd.getBoldCommand(true));
			bOneParameterCommand = false;
		}
		// "\＼iC"
		else if((iPos <= a_strLine.length() - 1)
		    && a_strLine.startsWith("iC", iPos) ){
			iCount += 2;
			baData.append(m_ss.m_SetCmd.getItalicCommand(true));
			bOneParameterCommand = false;
		}
		// "\＼rvC"
		else if((iPos <= a_strLine.length() - 1)
		    && a_strLine.startsWith("rvC", iPos) ){
			iCount += 3;
			baData.append(m_ss.m_SetCmd.getReverseCommand(true));
			bOneParameterCommand = false;
		}
		// "\＼tbC"
		else if((iPos <= a_strLine.length() - 1)
		    && a_strLine.startsWith("tbC", iPos) ){
			iCount += 3;
			bOneParameterCommand = false;
		}
		// "\＼tpC"
		else if((iPos <= a_strLine.length() - 1)
		    && a_strLine.startsWith("tpC", iPos) ){
			iCount += 3;
			bOneParameterCommand = false;
		}
		// "\＼cA"
		else if((iPos <= a_strLine.length() - 1)
		    && a_strLine.startsWith("cA", iPos) ){
			iCount += 2;
			// 印字途中ならCRを入れる
			if( (m_iCursor != 0) && m_bCanCR ){
			    m_objNewData.append(String.valueOf((char)13));
			}
			baData.append(m_ss.m_SetCmd.getAlignmentCommand(1));
			m_iAlignment = 1;
			bOneParameterCommand = false;
		}
		// "\＼rA"
		else if((iPos <= a_strLine.length() - 1)
		    && a_strLine.startsWith("rA", iPos) ){
			iCount += 2;
			// 印字途中ならCRを入れる
			if( (m_iCursor != 0) && m_bCanCR ){
			    m_objNewData.append(String.valueOf((char)13));
			}
			baData.append(m_ss.m_SetCmd.getAlignmentCommand(2));
			m_iAlignment = 2;
			bOneParameterCommand = false;
		}
		// "\＼N"
		else if((iPos <= a_strLine.length() - 1)
		    && a_strLine.startsWith("N", iPos) ){
			iCount += 1;
			// 左寄せ以外で印字途中ならCRを入れる
			if ((m_iAlignment != 0) && (m_iCursor != 0) && m_bCanCR){
				m_objNewData.append( String.valueOf( (char)13 ) );
				m_iCursor = 0;
			}
			m_objNewData.append(m_ss.m_SetCmd.getCharacterAttributeResetCommand());
			m_ss.reset();
			m_iAlignment = 0;
			bOneParameterCommand = false;
		}

		if(bOneParameterCommand){
			// "\＼P"
			if(a_strLine.startsWith("P", iPos) ){
				if(!bCheck1stParameter || iParam1 > 100){
					iParam1 = 100;
				}
				iCount += 1;
				// カッターコマンドが設定されていない場合は何もしない
				if( (m_ss.m_SetCmd.m_strCutter != null) && (m_ss.getStation() == 2) ){
					// 印字途中ならCRを入れる
					if( m_iCursor != 0 ){
						m_objNewData.append(String.valueOf((char)13));
						m_iCursor = 0;
					}
					baData.append(m_ss.m_SetCmd.getCutterCommand(iParam1));
				}
			}
			// "\＼fP"
			else if(a_strLine.startsWith("fP", iPos) ){
				if(!bCheck1stParameter || iParam1 > 100){
					iParam1 = 100;
				}
				iCount += 2;
				if( m_ss.getStation() == 2 ){
				    int iLine = m_iLineToPaperCut;
				    if( m_iLineToPaperCut > 1 ){
				    	iLine--;
				    	baData.append(m_ss.m_SetCmd.getUnitFeedCommand(m_ss.getVPich()));
				    }
					baData.append(m_ss.m_SetCmd.getUnitFeedCommand(iLine * m_ss.getVPich()));
					// 実際にカットする
					baData.append(m_ss.m_SetCmd.getCutterCommand(iParam1));
				}
			}
			// "\＼sP"
			else if(a_strLine.startsWith("sP", iPos) ){
				if(!bCheck1stParameter || iParam1 > 100){
					iParam1 = 100;
				}
				iCount += 2;
				// ベースにスタンプコマンドがある場合
				if  (m_ss.m_SetCmd.m_strStamp != null ){
					baData.append(m_ss.m_SetCmd.getUnitFeedCommand(m_iLineToPaperCut * m_ss.getVPich()));
					baData.append(m_ss.m_SetCmd.getCutterCommand(iParam1));
					baData.append(m_ss.m_SetCmd.getStampCommand());
				}
			}
			// "\＼B"
			else if(a_strLine.startsWith("B", iPos) ){
				// この時点で第１パラメータは必須
				if( !bCheck1stParameter && (iParam1 != 1 || iParam1 != 2) ){
					a_iLog[0] = 1;
					return baData.getBytes();
				}
				iCount += 1;
				// 第１パラメータの範囲チェック
				if( iParam1 == 1
					|| iParam1 == 2 ){
					 iParam1--;
				}else{
				    a_iLog[0] = 1;
					return baData.getBytes();
				}
				if( m_ss.m_SetCmd.m_BitmapInfo[ iParam1 ] != null ){
					int iBitmapType = m_ss.m_SetCmd.m_BitmapInfo[iParam1].m_iBitmapType;
					if ((iBitmapType & 3) == 3) {
						iBitmapType = 2;
					}
					//ビットマップの種類が印字可能か否か
					if( ((!m_bNowRotate180) && ((iBitmapType & m_ss.m_SetCmd.m_iCapBitmap) != 0))
						|| ((m_bNowRotate180) && ((iBitmapType & m_ss.m_SetCmd.m_iCapRotate180Bitmap) != 0))){
						if( m_iCursor != 0 ){
							m_objNewData.append("\n");
						}else{
							if( m_objNewData.length() == 0 ){
								m_bNeedFeed = true;
							}
						}
						baData.append(m_ss.m_SetCmd.getAlignmentCommand(0));

						if(!m_bNowRotate180
							||  iBitmapType == 128
							||  iBitmapType == 256
							||  m_ss.m_SetCmd.m_BitmapInfo[iParam1].m_baPrintDataForRotate180 == null){
							baData.append(m_ss.m_SetCmd.m_BitmapInfo[iParam1].m_baPrintData);
						}
						else {
							baData.append(m_ss.m_SetCmd.getUnitFeedCommand(2));
							baData.append("\u001B{\u0000");
							baData.append(m_ss.m_SetCmd.m_BitmapInfo[iParam1].m_baPrintDataForRotate180);
							baData.append("\u001B{\u0001");
							baData.append(m_ss.m_SetCmd.getUnitFeedCommand(2));
						}

						baData.append(m_ss.m_SetCmd.getAlignmentCommand(m_iAlignment));
						m_iCursor = 0;
					}
				}
			}
			// "\＼lF"
			else if(a_strLine.startsWith("lF", iPos) ){
				iCount += 2;
				if (!bCheck1stParameter) {
					iParam1 = 1;
				}
				// 最大値の適応
				if(iParam1 > 10000){
					iParam1 = 9999;
				}
				baData.append(m_ss.m_SetCmd.getLineFeedCommand(iParam1));
				m_iCursor = 0;
			}
			// "\＼uF"
			else if(a_strLine.startsWith("uF", iPos) ){
				iCount += 2;
				if (!bCheck1stParameter) {
					iParam1 = 1;
				}
				// 最大値の適応
				if (iParam1 > 10000) {
					iParam1 = 9999;
				}
				// ＤＯＴにはここで変更
				iParam1 = changeDOTMode(iParam1);
				baData.append(m_ss.m_SetCmd.getUnitFeedCommand(iParam1 * m_ss.getVPich()));
				m_iCursor = 0;
			}
			// "\＼rF"
			else if(a_strLine.startsWith("rF", iPos) ){
				iCount += 2;
				if (!bCheck1stParameter) {
					iParam1 = 1;
				}
				baData.append(m_ss.m_SetCmd.getReverseFeedCommand(iParam1));
				m_iCursor = 0;
			}
			// "\＼fT"
			else if(a_strLine.startsWith("fT", iPos) ){
				if(!bCheck1stParameter){
					a_iLog[0] = 1;
					return baData.getBytes();
				}
				iCount += 2;
				baData.append(m_ss.m_SetCmd.getFontTypeCommand(iParam1));
			}
			// "\＼uC"
			else if(a_strLine.startsWith("uC", iPos) ){
				iCount += 2;
				if(!bCheck1stParameter){
					iParam1 = 1;
				}
				baData.append(m_ss.m_SetCmd.getUnderLineCommand(iParam1));
			}
			// "\＼rC"
			else if(a_strLine.startsWith("rC", iPos) ){
				iCount += 2;
				if(!bCheck1stParameter){
					iParam1 = 2;
				}
				if(iParam1 == 2){
			        baData.append(m_ss.m_SetCmd.getColorCommand(true));
				}else if(iParam1 == 1){
			        baData.append(m_ss.m_SetCmd.getColorCommand(false));
				}
			}
			// "\＼sC"
			else if(a_strLine.startsWith("sC", iPos) ){
				iCount += 2;
			}
			// "\＼C"
			else if(a_strLine.startsWith("C", iPos) ){
				iCount += 1;
				if( (!bCheck1stParameter)
		                    || iParam1 <= 0 || iParam1 >= 5){
					a_iLog[0] = 1;
					return baData.getBytes();
				}
				int iParam2_alt = 1;
				int iParam3_alt = 1;
				switch(iParam1){
					case 1:
						iParam2_alt = 1;
						iParam3_alt = 1;
						break;
					case 2:
						iParam2_alt = 2;
						iParam3_alt = 1;
						break;
					case 3:
						iParam2_alt = 1;
						iParam3_alt = 2;
						break;
					case 4:
						iParam2_alt = 2;
						iParam3_alt = 2;
						break;
					default:
						a_iLog[0] = 1;
						return baData.getBytes();
				}
				baData.append(m_ss.m_SetCmd.getFontSizeCommand(iParam2_alt, iParam3_alt));
			}
			// "\＼hC"
			else if(a_strLine.startsWith("hC", iPos) ){
				iCount += 2;
				if( !bCheck1stParameter ){
			        iParam1 = 1;
				}
			    baData.append(m_ss.m_SetCmd.getFontSizeCommand(iParam1, -1));
			}
			// "\＼vC"
		    else if(a_strLine.startsWith("vC", iPos) ){
		        iCount += 2;
		        if( !bCheck1stParameter ){
		        	iParam1 = 1;
		        }
		        baData.append(m_ss.m_SetCmd.getFontSizeCommand(-1, iParam1));
		    }
			// "\＼fC"
		    else if(a_strLine.startsWith("fC", iPos) ){
		        iCount += 2;
			}
		}

		a_iLog[0] = iCount;

		return baData.getBytes();
	}

	/**
	*	＼ロゴチェック
	*/
	protected String checkLogo(String a_strData){
		StringBuffer sbNewData = new StringBuffer();
  		int iFirst = 0;
       	int iPos = 0;
       	int i = 0;
		// TOPのロゴマーク
		if (m_ss.m_SetCmd.m_strTopLogo != null && !m_ss.m_SetCmd.m_strTopLogo.equals("") ){
			for (i = 0; i != -1; i = iPos+4){
				iPos = a_strData.indexOf("\u001B|tL", i);
			 	if (iPos == -1){
		  			sbNewData.append( a_strData.substring(iFirst) );
		  			break;
				}else{
		  			sbNewData.append(
		  				a_strData.substring(iFirst, iPos) + m_ss.m_SetCmd.m_strTopLogo
		  			);
					iFirst = iPos + 4;
					if ( iPos+4 >= a_strData.length() ){
				    	// String end
				    	break;
					}
				}
			}
		}else{
			sbNewData.append(a_strData);
		}

		if (m_ss.m_SetCmd.m_strBottomLogo != null && !m_ss.m_SetCmd.m_strBottomLogo.equals("") ){
			iFirst = 0;
			a_strData = sbNewData.toString();
			sbNewData = new StringBuffer();
			for (i = 0; i != -1; i = iPos+4) {
				iPos = a_strData.indexOf("\u001B|bL", i);
				if (iPos == -1){
	  				sbNewData.append( a_strData.substring(iFirst) );
	  				break;
				}else{
			  		sbNewData.append(
			  				a_strData.substring(iFirst, iPos) + m_ss.m_SetCmd.m_strBottomLogo
			  			);
						iFirst = iPos + 4;
					if ( iPos+4 >= a_strData.length() ){
				    	// String end
				    	break;
					}
				}
			}
		}
   		return sbNewData.toString();
	}

    /**
	*	書き込むテキストの生成
	*/
	public byte[] create(String a_strData, boolean a_bSupportKanji2nd){
   		char c;
   		int i = 0;
   		String strData = "";
   		int iOffset = -1;
   		boolean bFirstChar = true;

   		m_bWordChar = false;	//漢字モードフラグ
   		m_bNeedFeed = false;

   		// コマンド・データリセット
   		m_iAlignment = 0;
   		m_ss.reset();

   		// ＬＯＧＯマーク取得
   		strData = checkLogo(a_strData);
   		int iMaxLen = strData.length();
   		// printData初期化
   		m_objNewData = new ByteArray2();
   		m_objNewData.m_CodePage = m_iCodePage;
       
   		for( i = 0; i < iMaxLen; i++ ){
   			c = strData.charAt(i);
   			// データの改行文字の処理
   			if( c == '\n' ){
   				if (iOffset != -1){
   					m_objNewData.append(setData(strData, iOffset, i));
   					iOffset = -1;
   				}

   				m_objNewData.append("\n");
   				m_iCursor = 0;

   				if( (i < iMaxLen - 1) && ( strData.charAt(i+1) == '\r') ){
   					i++;
   				}
   			// データのＣＲ文字の処理
   			}else if( c == '\r' ){
   				if ((iOffset != -1)){
   					m_objNewData.append(setData(strData, iOffset, i));
   					iOffset = -1;
   				}
   				if ((m_iCursor != 0)
   						&& ( (i >= iMaxLen - 1) || (strData.charAt(i+1) != '\n')) ){
   					// CRが可ならばCRを入れる
   					if (m_bCanCR) {
   				    	m_objNewData.append(String.valueOf((char)13));
   					}else{
   						m_objNewData.append("\n");
   					}

   					m_iCursor = 0;
   				}
   			}else{
   				if(strData.startsWith("\u001B|", i) ){
   					// データをまとめていたらここで確定
   					if ( iOffset != -1 ){
   						m_objNewData.append(setData(strData, iOffset, i));
   						iOffset = -1;
   					}
   					int[] iAdvanceLog = new int[1];
   					byte[] baData = checkESC(strData, i+2, iAdvanceLog, a_bSupportKanji2nd);
   					m_objNewData.append(baData);
   					i += iAdvanceLog[0];
   				}else{
   					// データが制御文字以外の場合
					if(c > 31){
						m_iCursor++;
						if (check2ByteChar(c)){
							if( (!m_bWordChar || bFirstChar) && a_bSupportKanji2nd){
								// データをまとめていたらここで確定
   								  if ( iOffset != -1 ){
   									m_objNewData.append(setData(strData, iOffset, i));
   									iOffset = -1;
   								}
   								m_objNewData.append(setKanjiCommand(true));
   								m_bWordChar = true;
							}
						}
						// 1バイト文字の場合
				       	else if( (m_bWordChar || bFirstChar) && a_bSupportKanji2nd ){
				       		// データをまとめていたらここで確定
   							if ( iOffset != -1 ){
   								m_objNewData.append(setData(strData, iOffset, i));
   								iOffset = -1;
   							}
   							m_objNewData.append(setKanjiCommand(false));
   							m_bWordChar = false;
   						}

   						bFirstChar = false;
   						if ( iOffset == -1 ){
							iOffset = i;
   						}
					}else{
						// 制御文字である場合は１文字入れて次へ
   						if ( iOffset != -1 ){
   							m_objNewData.append(setData(strData, iOffset, i));
   							iOffset = -1;
   						}
   						m_objNewData.append(c);
   		        	}
       			}
       		}
   		}
   		// 残りデータを吐き出す
   		if( iOffset != -1 ){
   			m_objNewData.append(setData(strData, iOffset, strData.length()));
			iOffset = -1;
   		}
	   	if( (m_iAlignment != 0)
   				&& (m_iCursor != 0)
   				&& m_bCanCR ){
   	   		m_objNewData.append(String.valueOf((char)13));
   			m_iCursor = 0;
   		}

   		if( m_bWordChar ){
   			m_objNewData.append(setKanjiCommand(false));
		}

   		m_objNewData.append(m_ss.m_SetCmd.getCharacterAttributeResetCommand());
   		m_ss.reset();
       	return m_objNewData.getBytes();
	}

	/**
	*	メンバー		カーソル位置の取得
	*	
	*	@return		カーソル位置
	*/
	public int getCursor(){return m_iCursor;}

	/**
	*	メンバー		フィードフラグの取得
	*	
	*	@return		フィードフラグ
	*/
	public boolean getNeedFeed(){return m_bNeedFeed;}

	/**
	*	メンバー		カーソル位置の設定
	*/
	public void setCursor(int a_iCursor){m_iCursor = a_iCursor;};

	/**
	*	指定された範囲の文字列を抽出
	*/
	protected String setData(String a_strLine, int a_iOffset, int a_iFrom){
		String s = "";
   		try{
   			s = a_strLine.substring(a_iOffset, a_iFrom);
   		}catch(Exception e){
		}
   		return s;
	}

    /**
	*	漢字コマンドの設定
	*/
	protected String setKanjiCommand(boolean a_bFlag){
   		String strKanjiCommand = new String("");

   		if (a_bFlag) {
			// 漢字コマンドON
   			if(m_iCodePage == 6) {
   				strKanjiCommand = String.valueOf((char)28) + "C" + (char)1;
   			}else {
   				strKanjiCommand = String.valueOf((char)28)+"&";
	   		}
   		}
   		// 漢字コマンドOFF
   		else{
   			if(m_iCodePage == 6) {
   				strKanjiCommand = String.valueOf((char)28) + "C" + (char)0;
   			}
   			strKanjiCommand += String.valueOf((char)28) + ".";
   		}
		return strKanjiCommand;
	}

	/**
	*	印刷データ生成に必要なデータの設定
	*	@param		文字コードページ
	*	@param		Dot換算時のマップモード
	*	@param		CRの使用可否
	*/
 	public void setProperties(int a_iCodePage, int a_iMapMode, boolean a_bCanCR, int a_iLineToPaperCut, boolean a_bNowRotate180){
 		m_iCodePage = a_iCodePage;
		m_iMapMode = a_iMapMode;
  		m_bCanCR = a_bCanCR;
  		m_iLineToPaperCut = a_iLineToPaperCut;
	    m_bNowRotate180 = a_bNowRotate180;
   	}

    public CreateData(StationSetting a_ss){
     	super();
		m_ss = a_ss;
    }
}
