package jp.co.calvanor.jpos152.ptr;
import java.util.Vector;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.comm.CommConst;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos152.ptr.info.InitDataListener;
import jp.co.calvanor.jpos152.ptr.util.AsyncDataBuffer;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitResponse;
import jp.co.calvanor.jpos152.util.PortInfo;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.POSPrinterService15;

/**
 * Base printer service that checks escape sequences per station, turns ink status from ASB
 * responses into StatusUpdateEvents and reports OutputCompleteEvents by process ID.
 */
public abstract class BasePrinterService extends CommonService implements 
	POSPrinterService15, JposConst, POSPrinterConst, EpsonExtendedConst, PrinterInputListener,
	OutputEmptyListener, OutputErrorListener, LineStatusListener,PowerStatusListener, InitDataListener, 
	CommPtrConst, CommConst {
	protected TransmitResponse m_TransmitResponse = null;
	/**
	 * Asyncスレッドの参照
	 */
	protected IAsyncThread m_AsyncThread = null;
	/**
	 * AsyncDataBufferクラスの参照
	 */
	protected AsyncDataBuffer m_AsyncData = new AsyncDataBuffer();
	
	protected StationSetting[] m_StationSetting = new StationSetting[] {null, null, null};
	protected static Vector[] ms_vClaimed = new Vector[] {new Vector(0), new Vector(0), new Vector(0), new Vector(0)};//ポートの種類ごとのクレームされたポートの格納されたベクター

	/** capJrn2Color 対応判定 */
	protected boolean m_bCapJrn2Color = false;
	/** capJrnBold 対応判定 */
	protected boolean m_bCapJrnBold = false;
	/** capJrnItalic 対応判定 */
	protected boolean m_bCapJrnItalic = false;
	/** capJrnUnderline 対応判定 */
	protected boolean m_bCapJrnUnderline = false;

	/** capRec2Color 対応判定 */
	protected boolean m_bCapRec2Color = false;
	/** capRecBitmap 対応判定 */
	protected boolean m_bCapRecBitmap = false;
	/** capRecBold 対応判定 */
	protected boolean m_bCapRecBold = false;
	/** capRecColor の値 (PTR_COLOR_xxx の組み合わせ) */	
	protected int m_iCapRecColor = 0;
	/** capRecItalic 対応判定 */
	protected boolean m_bCapRecItalic = false;	
	/** capRecPapercut 対応判定 */
	protected boolean m_bCapRecPapercut = false;
	/** capRecStamp 対応判定 */
	protected boolean m_bCapRecStamp = false;
	/** capRecUnderline 対応判定 */
	protected boolean m_bCapRecUnderline = false;		

	/** capSlpColor の値 (PTR_COLOR_xxx の組み合わせ) */
	protected int m_iCapSlpColor = 0;
	/**
	 * CartridgeNotify プロパティ
	 */
	protected int m_iCartridgeNotify = PTR_CN_DISABLED;
	/**
	 * ErrorLevel プロパティ
	 */
	protected int m_iErrorLevel = 0;

	protected String m_strErrorString= "";	
	/**
	 * 最後に受け取ったインクASBレスポンス
	 */
	protected int m_iInkASB = 0;
	/** プライマリインクカートリッジの状態 */
	protected int m_iPrimaryCartridgeState = 268435456;
	/** Custom1インクカートリッジの状態 */
	protected int m_iCustom1CartridgeState = 268435456;	
	/** 前回の通知タイプ*/
	protected int m_iLastCartridgeEventType = 0;
	/**
	 * ESC文字を調べる
	 */
	protected int checkESC(int iStation, String strEscSeq, int iStartPoint,int[] iEscapeCount) throws JposException {
		// The int[] is in/out: on entry its value is what gets returned unless the command forces
		// 0, and on exit it holds the count computed by the station check.
		int iValue = 0;
		boolean bqValueExist = false;
		int iLocalEcapeCount = 1;
		int iResult = iEscapeCount[0];
		
		// A start point past the end consumes nothing further: the count becomes 1 and the input
		// value is returned unchanged.
		if (iStartPoint>strEscSeq.length()-1) {
			iEscapeCount[0] = iLocalEcapeCount;
			return iResult;
		}
		
		if('0' <= strEscSeq.charAt(iStartPoint) && strEscSeq.charAt(iStartPoint) <= '9') {
			// At most 9 digits are read, so the value stays within int range (999,999,999 is under
			// 2,147,483,647). For "12lF" the value is 12 and the command check starts at "lF".
			int iMaxLength = 9 + iStartPoint;			
			int i=iStartPoint;
			for (i=iStartPoint;i<iMaxLength && i<strEscSeq.length();i++) {
				char ch = strEscSeq.charAt(i);
				if('0' <= ch && ch <= '9') {
					iValue = iValue*10 + ch - '0';
					continue;
				}
				else {
					break;
				}
			}
			iLocalEcapeCount = iLocalEcapeCount + (i - iStartPoint) ;
			iStartPoint = i;
			bqValueExist = true;
		}

		// No leading number is passed on as -1. Only -1 reaches the value-less commands (tL, bL,
		// sL, bC, iC, rvC, tbC, tpC, cA, rA, N), so "2bC" falls through to "Escape sequence is not
		// supported".
		if (!bqValueExist)
			iValue = -1;

		// Any other station leaves the result as the input value.
		switch(iStation) {
			case PTR_S_JOURNAL:
				iResult = checkJournalESC(strEscSeq, iValue, iStartPoint, iEscapeCount);
				break;
			case PTR_S_RECEIPT:
				iResult = checkReceiptESC(strEscSeq, iValue, iStartPoint, iEscapeCount);
				break;
			case PTR_S_SLIP:
				iResult = checkSlipESC(strEscSeq, iValue, iStartPoint, iEscapeCount);
				break;
		}
		return iResult;
	}
  	
	/**
	 * 自身がクレームしていない場合、ポートが既にクレームされていれば例外を発生させる。
	 */
	protected void checkExclusiveAccess() throws JposException {
		// ms_vClaimed is static and indexed by port type, so the claim is shared by every service
		// instance in the JVM. An index of -1 skips the check.
		int iPortNameIndex = getPortNameIndex();
		if (!m_bClaimed && iPortNameIndex != -1 && ((PortInfo)ms_vClaimed[m_iPortType].elementAt(iPortNameIndex)).getClaimed())
			throw JposExceptionEx.getObject(JPOS_E_CLAIMED);
	}
	
	/** 
	 * 拡張ASBのチェック。このクラスでは何もしない。
	 */
	protected void checkExtASB(int asb, int pending) {
	}
	
	/**
	 * 指定されたレベルのヘルスチェックを行う。
	 */
	public synchronized void checkHealth(int level) throws JposException {
		// The open, claim and enable checks come before the level is validated, so those errors
		// take priority over an illegal level.
		checkOpenClaimEnable();
		switch(level) {
			case JPOS_CH_INTERNAL:
				internalCheckHealth();
				break;
			case JPOS_CH_EXTERNAL:
				externalCheckHealth();
				break;
			case JPOS_CH_INTERACTIVE:
				interactiveCheckHealth();
				break;
			default:
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}
	}
	
	/**
	 * ASBレスポンスからインクカートリッジ状態を取り出す。 
	 * 通知タイプに変化があった場合か強制指定の場合にStatusUpdateEventを発生させる。
	 */
	protected void checkInkASB(int iInkAsbResonse,boolean bForceUpdate) {
		m_iInkASB = iInkAsbResonse;
		// The initial value is not 4, so the first 0 state is not held at 4. With no receipt color
		// capability nothing but m_iInkASB changes.
		int m_iPrimaryCartridgeStateTemp = 268435456;
		int m_iCustom1CartridgeStateTemp = 268435456;
		
		if (m_iCapRecColor!=0) {
			m_iPrimaryCartridgeStateTemp = checkPrimaryInkASB(iInkAsbResonse);
			if ((m_iCapRecColor & PTR_COLOR_CUSTOM1) == PTR_COLOR_CUSTOM1) {
				m_iCustom1CartridgeStateTemp = checkCustom1InkASB(iInkAsbResonse);
			}

			int iEventID = 48;
			boolean bEvent = false;
			
			switch(m_iPrimaryCartridgeStateTemp) {
				// A state of 0 right after a state of 4 is kept at 4, so that state does not clear
				// on one 0 response.
				case 0:
					iEventID = 48;
					if (m_iPrimaryCartridgeState == 4) {
						m_iPrimaryCartridgeStateTemp = 4;
						iEventID = 46;
					}
					break;
				case 1:
					iEventID = 45;
					break;
				case 2:
					iEventID = 45;
					break;
				case 4:
					iEventID = 46;
					break;
				case 8:
					iEventID = 47;
					break;
			}
			
			if ((m_iCapRecColor & PTR_COLOR_CUSTOM1) == PTR_COLOR_CUSTOM1) {
				// Custom1 can only raise the primary result, by precedence: 45 over everything, 47
				// over all but 45, then 46 over 48.
				switch(m_iCustom1CartridgeStateTemp) {
					case 0:
						if (m_iCustom1CartridgeState==4)
							m_iCustom1CartridgeStateTemp = 4;
						if (iEventID==48 && m_iCustom1CartridgeState==4)
							iEventID = 46;
						break;
					case 1:
						iEventID = 45;
						break;
					case 2:
						iEventID = 45;
						break;
					case 4:
						if (iEventID!=45 && iEventID!=47)
							iEventID = 46;
						break;
					case 8:
						if (iEventID!=45)
							iEventID = 47;
						break;
				}
			}

			// m_iLastCartridgeEventType is updated only when an event is queued. A change seen
			// while CartridgeNotify is disabled is therefore still reported once notification is
			// enabled.
			if (m_iLastCartridgeEventType != iEventID || bForceUpdate)
				bEvent = true;				
				
			// This runs whether or not an event is queued, and only while the device is enabled.
			if (m_bDeviceEnabled && (iEventID==45 || iEventID==47) && m_TransmitResponse!=null) {
				m_TransmitResponse.setResponse(0, 2);			
			}

			if (m_iCartridgeNotify==PTR_CN_ENABLED && bEvent) {
				m_iLastCartridgeEventType = iEventID;
				if (m_iCapRecColor!=0) {
					addEventObject(new StatusUpdateEvent(m_EventSource,iEventID));
				}
				if (m_iCapSlpColor!=0) {
					// The slip event ID is the receipt ID plus 4, for example 45 becomes 49.
					addEventObject(new StatusUpdateEvent(m_EventSource,iEventID+4));
				}
			}
			
			// The states are stored even when no event was sent, so the hold-at-4 rule above sees
			// the latest state.
			m_iPrimaryCartridgeState = m_iPrimaryCartridgeStateTemp;
			m_iCustom1CartridgeState = m_iCustom1CartridgeStateTemp;
		}
	}
	   
	/**
	 * ジャーナル関連ESCデータを確認します。
	 */
	protected int checkJournalESC(String strESC, int iValue, int iStartPoint, int[] iEscapeCount) throws JposException {
		// The journal uses m_StationSetting[1] throughout, and the receipt uses
		// m_StationSetting[0].
		int iResult = iEscapeCount[0];
		int iLocalEcapeCount = 1;

		if(iValue == -1) {
			if( strESC.startsWith( "tL", iStartPoint ) ) {
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "bL", iStartPoint ) ) {
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "sL", iStartPoint ) ) {
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Stamp is not supported.");
			}else if(strESC.startsWith( "bC", iStartPoint ) ) {
				if (!m_bCapJrnBold )
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Bold is not supported.");
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "iC", iStartPoint ) ) {//イタリック切替え
				if (!m_bCapJrnItalic )
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Italic is not supported.");
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "rvC", iStartPoint ) ) {
				if (m_StationSetting[1].m_SetCmd.m_strReverse == null)
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Reverse video is not supported.");
				iLocalEcapeCount += 3;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "tbC", iStartPoint ) ) {
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Subscript is not supported.");
			}else if(strESC.startsWith( "tpC", iStartPoint ) ) {
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Superscript video is not supported.");
			}else if(strESC.startsWith( "cA", iStartPoint ) ) {//センタリング
				if (m_StationSetting[1].m_SetCmd.m_strAlignment == null)
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Center is not supported.");
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "rA", iStartPoint ) ) {//ライトジャスティファイ
				if (m_StationSetting[1].m_SetCmd.m_strAlignment == null)
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Right is not supported.");
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "N", iStartPoint ) ) {
				iLocalEcapeCount += 1;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}
		}
		
		//ジャーナル用ESC文字を調べる
		if( strESC.startsWith( "P", iStartPoint ) ) {//ペーパーカット
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Cut is not supported.");
		}else if( strESC.startsWith( "fP", iStartPoint ) ) {
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Feed and cut is not supported.");
		}else if( strESC.startsWith( "sP", iStartPoint ) ) {
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Feed, cut and stamp is not supported.");
		}else if( strESC.startsWith( "B", iStartPoint ) ) {
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Bitmap number is not supported.");
		}
		else if( strESC.startsWith( "lF", iStartPoint ) ) {
			if (m_StationSetting[1].m_SetCmd.m_strLineFeed == null)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Feed is not supported.");
			iLocalEcapeCount += 2;
			// A nonzero feed, including a bare feed of -1, makes the result 0. An explicit 0 keeps
			// the incoming value.
			if (iValue != 0)
				iResult = 0;
		}else if(strESC.startsWith( "uF", iStartPoint ) ) {
			if (m_StationSetting[1].m_SetCmd.m_strUnitFeed == null)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Feed is not supported.");
			iLocalEcapeCount += 2;
			if (iValue != 0)
				iResult = 0;
		
		}else if(strESC.startsWith( "rF", iStartPoint ) ) {
			if (m_StationSetting[1].m_SetCmd.m_strReverseFeed == null)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Feed is not supported.");
			iLocalEcapeCount += 2;
			if (iValue > m_StationSetting[1].m_SetCmd.m_iMaxReverseFeed)
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Feed is not supported.");
			if (iValue != 0)
				iResult = 0;
		
		}else if(strESC.startsWith( "fT", iStartPoint ) ) {
			if (m_StationSetting[1].m_SetCmd.m_strFontType == null)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Font set is not supported.");
			iLocalEcapeCount += 2;
		}else if(strESC.startsWith( "uC", iStartPoint ) ) {
			if (!m_bCapJrnUnderline)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Underline is not supported.");
			
			// A bare command (-1) passes every "greater than maximum" check. Only explicit values
			// above the setting are rejected.
			if (iValue > m_StationSetting[1].m_SetCmd.m_iMaxUnderLine)
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Underline is not supported.");
			iLocalEcapeCount += 2;
		}else if(strESC.startsWith( "rC", iStartPoint ) ) {
			// Without two-color support only an explicit 1 is accepted and a bare rC is rejected.
			// With it, bare, 1 and 2 are accepted.
			if (!m_bCapJrn2Color) {
				if (iValue != 1)
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "This color is not supported.");
				iLocalEcapeCount += 2;
			} else {
				if (iValue!=-1 && iValue!=1 && iValue!=2)
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "This color is not supported.");
				iLocalEcapeCount += 2;
			}
		}else if(strESC.startsWith( "sC", iStartPoint ) ) {
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "shadow is not supported.");
		}else if(strESC.startsWith( "C", iStartPoint ) ) {
			// C needs an explicit value from 1 to 4. A bare C is rejected.
			if (iValue < 1 || iValue > 4)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "fontsize is not supported.");
			iLocalEcapeCount += 1;
		}else if(strESC.startsWith( "hC", iStartPoint ) ) {
			// 0 is always rejected. Without a font size command only 1 or 2 pass, and any value is
			// further capped by the station's maximum width. A bare hC passes.
			if (m_StationSetting[1].m_SetCmd.m_strFontSize==null && (iValue==0 || iValue>2))
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "fontsize is not supported.");
			if (iValue > m_StationSetting[1].m_SetCmd.m_iMaxFontWidth || iValue==0) 
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "fontsize is not supported.");
			iLocalEcapeCount += 2;
		}else if(strESC.startsWith( "vC", iStartPoint ) ) {
			if (m_StationSetting[1].m_SetCmd.m_strFontSize==null && (iValue==0 || iValue>2))
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "fontsize is not supported.");				
			if (iValue > m_StationSetting[1].m_SetCmd.m_iMaxFontHeight || iValue==0)
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "fontsize is not supported.");
			iLocalEcapeCount += 2;
		}else if(strESC.startsWith( "fC", iStartPoint ) ) {
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Full color is not supported.");
		}else
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Escape sequence is not supported.");

		iEscapeCount[0] = iLocalEcapeCount;
		return iResult;
	}
	
	/**
	 *  ASBレスポンスのデータからプライマリインクカートリッジの残量状態を取り出します。
	 * @param iInkAsbResonse　ASBレスポンス
	 * @return カートリッジの残量状態
	 */
	protected int checkPrimaryInkASB(int iInkAsbResonse) {
		int m_iCartridgeState = 0;
		// Only bits 8 to 15 of the response are used. Checked in order, bit 2 gives 1, bit 1 gives
		// 2, bit 5 gives 8 and bit 0 gives 4, and no bit gives 0. For 0x0500 the byte is 0x05, and
		// bit 2 wins, giving 1.
		int iInkState = (iInkAsbResonse & 0xff00 ) >> 8;
		int iState1 = 0;
		int iState0 = 0;
		if( (iInkState & 0x04) == 0x04){
		   iState1 = 1;
		}else{
		   iState1 = 0;	
		}
		if( (iInkState & 0x02) == 0x02){
		   iState0 = 1;
		}else{
		   iState0 = 0;	
		}

		int iState5 = 0;
		if( (iInkState & 0x20) == 0x20){
		  iState5 = 1;
		}else{
		   iState5 = 0;	
		}
		int iStateBit0 = 0;
		if( (iInkState & 0x01) == 0x01){
		  iStateBit0 = 1;
		}else{
		   iStateBit0 = 0;	
		}

		// 上位バイトのビットを優先順に判定する
		if (iState1 == 1) {
			m_iCartridgeState = 1;
		} else if (iState0 == 1) {
			m_iCartridgeState = 2;
		} else if (iState5 == 1) {
			m_iCartridgeState = 8;
		} else if (iStateBit0 == 1) {
			m_iCartridgeState = 4;
		}
		
		return m_iCartridgeState;
	}
	
	/**
	 * 指定されたプロセスIDまでの保留中の出力について出力完了を通知する。
	 */
	protected void checkProcessID(int iProcessID) {
		
		// The lock is on the pending vector so that removals here do not interleave with the async
		// thread. The cast requires m_AsyncThread to be an AsyncThreadForProcessID.
		synchronized(((AsyncThreadForProcessID)m_AsyncThread).m_vPendingDataInfo) {
			int i=0;
			for(i=0;i<((AsyncThreadForProcessID)m_AsyncThread).m_vPendingDataInfo.size(); i++) {
				PendingDataInfo dataInfo = (PendingDataInfo)((AsyncThreadForProcessID)m_AsyncThread).m_vPendingDataInfo.elementAt(i);			
				// Entries are completed in vector order up to the first one whose ID is above
				// iProcessID. Later entries are not examined even if their IDs are lower.
				if (iProcessID >= dataInfo.m_iProcessID) {
					// A completed output takes the service out of the error state and back to
					// busy, and clears the error level and string.
					if (getState()==JPOS_S_ERROR) {
						setState(JPOS_S_BUSY);
						m_iErrorLevel = PTR_EL_NONE;
						m_strErrorString = "";
					}
					
					//出力完了通知
					((AsyncThreadForProcessID)m_AsyncThread).m_iLastOutputID = dataInfo.m_iOutputID;
					
					addEventObject(new OutputCompleteEvent(m_EventSource, dataInfo.m_iOutputID));
					((AsyncThreadForProcessID)m_AsyncThread).m_vPendingDataInfo.removeElementAt(i);
					// 出力完了を通知したので、不要なデータはクリア
					m_AsyncData.removeAt(dataInfo.m_iOutputID);
					dataInfo = null;
					// This steps back after removeElementAt, so the element that shifted into slot
					// i is examined next.
					i--;
				}else {
					break;
				}
			}
		}
	}
	
	/**
	 * レシートのESCコマンドと照らし合わせます。
	 * @throws JposException
	 */
	protected int checkReceiptESC(String strESC, int iValue, int iStartPoint, int[] iEscapeCount) throws JposException {
		int iLocalEcapeCount = 1;
		int iResult = iEscapeCount[0];
		
		if(iValue == -1) {
			if( strESC.startsWith( "tL", iStartPoint ) ) {
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "bL", iStartPoint ) ) {
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "sL", iStartPoint ) ) {
				if (!m_bCapRecStamp)
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Stamp is not supported.");
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "bC", iStartPoint ) ) {
				if (!m_bCapRecBold)
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Bold is not supported.");
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "iC", iStartPoint ) ) {
				if (!m_bCapRecItalic)
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Italic is not supported.");
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "rvC", iStartPoint ) ) {
				if (m_StationSetting[0].m_SetCmd.m_strReverse == null)
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Reverse video is not supported.");
				iLocalEcapeCount += 3;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "tbC", iStartPoint ) ) {
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Subscript is not supported.");
			}else if(strESC.startsWith( "tpC", iStartPoint ) ) {
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Superscript video is not supported.");
			}else if(strESC.startsWith( "cA", iStartPoint ) ) {//センタリング
				if (m_StationSetting[0].m_SetCmd.m_strAlignment == null)
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Center is not supported.");
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "rA", iStartPoint ) ) {//ライトジャスティファイ
				if (m_StationSetting[0].m_SetCmd.m_strAlignment == null)
					throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Right is not supported.");
				iLocalEcapeCount += 2;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}else if(strESC.startsWith( "N", iStartPoint ) ) {
				iLocalEcapeCount += 1;
				iEscapeCount[0] = iLocalEcapeCount;
				return iResult;
			}
		}

		//レシート用ESC文字を調べる
		if( strESC.startsWith( "P", iStartPoint ) ) {//ペーパーカット
			// The cut amount may not exceed 100. A bare value of -1 passes, and a successful cut
			// always makes the result 0.
			if (!m_bCapRecPapercut)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Cut is not supported.");
			if (iValue > 100)
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Cut is not supported.");
			iResult = 0;
			iLocalEcapeCount += 1;
			iEscapeCount[0] = iLocalEcapeCount;
			return iResult;
		}else if( strESC.startsWith( "fP", iStartPoint ) ) {
			if (!m_bCapRecPapercut)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Feed and cut is not supported.");
			if (iValue > 100)
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Feed and cut is not supported.");
			iResult = 0;
			iLocalEcapeCount += 2;			
			iEscapeCount[0] = iLocalEcapeCount;
			return iResult;
		}else if( strESC.startsWith( "sP", iStartPoint ) ) {
			// Feed, cut and stamp needs both the papercut and the stamp capability.
			if (!m_bCapRecPapercut || !m_bCapRecStamp)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Feed, cut and stamp is not supported.");
			if (iValue > 100)
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Feed, cut and stamp is not supported.");
			iResult = 0;
			iLocalEcapeCount += 2;
			iEscapeCount[0] = iLocalEcapeCount;
			return iResult;
		}else if( strESC.startsWith( "B", iStartPoint ) ) {
			// Only bitmap 1 or 2 is accepted, and only with bitmap capability. A bare B is
			// rejected.
			if ((iValue==1 || iValue ==2) && m_bCapRecBitmap)
				iResult = 0;
			else 
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Bitmap number is not supported.");
			iLocalEcapeCount += 1;
			iEscapeCount[0] = iLocalEcapeCount;
			return iResult;
		}
		else if( strESC.startsWith( "lF", iStartPoint ) ) {
			if (m_StationSetting[0].m_SetCmd.m_strLineFeed == null)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Feed is not supported.");
			iLocalEcapeCount += 2;
			if (iValue != 0)
				iResult = 0;
		}else if(strESC.startsWith( "uF", iStartPoint ) ) {
			if (m_StationSetting[0].m_SetCmd.m_strUnitFeed == null)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Feed is not supported.");
			iLocalEcapeCount += 2;
			if (iValue != 0)
				iResult = 0;
		}else if(strESC.startsWith( "rF", iStartPoint ) ) {
			if (m_StationSetting[0].m_SetCmd.m_strReverseFeed == null)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Feed is not supported.");
			iLocalEcapeCount += 2;
			// A reverse feed above the station's m_iMaxReverseFeed is an illegal value, not an
			// unsupported one.
			if (iValue > m_StationSetting[0].m_SetCmd.m_iMaxReverseFeed)
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Feed is not supported.");
			if (iValue != 0)
				iResult = 0;
		}else if(strESC.startsWith( "fT", iStartPoint ) ) {
			if (m_StationSetting[0].m_SetCmd.m_strFontType == null)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Font set is not supported.");
			iLocalEcapeCount += 2;
		}else if(strESC.startsWith( "uC", iStartPoint ) ) {
			if (!m_bCapRecUnderline)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Underline is not supported.");
			if (iValue > m_StationSetting[0].m_SetCmd.m_iMaxUnderLine)
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Underline is not supported.");
			iLocalEcapeCount += 2;
		}else if(strESC.startsWith( "rC", iStartPoint ) ) {
			if (!m_bCapRec2Color) {
				if (iValue != 1)
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "This color is not supported.");
				iLocalEcapeCount += 2;
			} else {
				if (iValue!=-1 && iValue!=1 && iValue!=2)
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "This color is not supported.");
				iLocalEcapeCount += 2;
			}
		}else if(strESC.startsWith( "sC", iStartPoint ) ) {
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "shadow is not supported.");
		}else if(strESC.startsWith( "C", iStartPoint ) ) {
			if (iValue < 1 || iValue > 4)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE, "fontsize is not supported.");
			iLocalEcapeCount += 1;
		}else if(strESC.startsWith( "hC", iStartPoint ) ) {
			if (m_StationSetting[0].m_SetCmd.m_strFontSize==null && (iValue==0 || iValue>2))
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "fontsize is not supported.");
			if (iValue > m_StationSetting[0].m_SetCmd.m_iMaxFontWidth || iValue==0) 
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "fontsize is not supported.");
			iLocalEcapeCount += 2;
		}else if(strESC.startsWith( "vC", iStartPoint ) ) {
			if (m_StationSetting[0].m_SetCmd.m_strFontSize==null && (iValue==0 || iValue>2))
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "fontsize is not supported.");				
			if (iValue > m_StationSetting[0].m_SetCmd.m_iMaxFontHeight || iValue==0)
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "fontsize is not supported.");
			iLocalEcapeCount += 2;
		}else if(strESC.startsWith( "fC", iStartPoint ) ) {
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Full color is not supported.");
		}else
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Escape sequence is not supported.");
	
		iEscapeCount[0] = iLocalEcapeCount;
		return iResult;
		
	}
}
