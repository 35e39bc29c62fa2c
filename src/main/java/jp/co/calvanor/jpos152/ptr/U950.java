/*
 * Drives a printer with three stations: receipt, journal and slip. The constructor and the
 * property methods fill in capabilities, per-station command tables, download-image limits and a
 * character set chosen by the printer's kanji type. claim takes a per-port claim flag, opens the
 * port and initializes the device. If a slip is still selected, claim sends a form feed and waits
 * for it to clear. checkSlipCondition turns status bits into slip flags, offline state and status
 * events, and checkSlipForm and checkSlipPaperForInsertion read those flags. printTwoNormal strips
 * some escape sequences through checkPrintData before the shared two-station print runs.
 */
package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jpos152.ptr.util.BitmapInfo;
import jp.co.calvanor.jpos152.ptr.util.DownloadBitmap;
import jp.co.calvanor.jpos152.ptr.util.ImageData;
import jp.co.calvanor.jpos152.ptr.util.OutputInfo;
import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos152.ptr.util.TransmitResponse;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jpos152.util.PortInfo;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;

/**
 * U950用サービスクラス。
 */
public class U950 extends BasePrinterService
{

/**
 *　コンストラクタ
 *
 */
public U950()
{
	//ASBサポートの有無
	m_bASBSupport = true;
	
	//出力系に関する情報
	//各ステーションの設定情報
	m_StationSetting[ 0 ] 	= new StationSetting( 2 );	//レシート
	// The constructor arguments 2, 1 and 4 are the same station codes the rest of the class uses.
	// checkSlipCondition sets m_iCurrentStation to 4 for the slip and back to 2 for the receipt.
	m_StationSetting[ 1 ] 	= new StationSetting( 1 ); 	//ジャーナル
	m_StationSetting[ 2 ]		= new StationSetting( 4 );	//伝票
	
	//各プリンタ固有情報の設定
	m_PrinterTransInfo.m_TransmitInfo[ 0 ] 	= new TransmitInfo();	//レシート
	// Each station index gets its own TransmitInfo. setDownloadImage later marks the current
	// station's entry with setMustFeed.
	m_PrinterTransInfo.m_TransmitInfo[ 1 ] 	= new TransmitInfo();	//ジャーナル
	m_PrinterTransInfo.m_TransmitInfo[ 2 ]		= new TransmitInfo();	//伝票
	
	//製品固有の情報
	m_strDeviceServiceDescription 	= "";			//デバイスサービス
	// The version number is kept exactly as written.
	m_iDeviceServiceVersion			= 1005112;											//デバースサービスバージョン
	m_strPhysicalDeviceDescription 	= "";							//物理デバイス名
	
	//ジャーナル・レシート・伝票
	m_iPtrStations		= 7;
	//レシート・伝票
	m_iCapBitmapStation = 6;
	// Both station masks are sums of the codes above: 7 is 1+2+4, and 6 is 2+4 (receipt and slip).
	// Barcode printing gets 0, so no station supports it.
	m_iCapBarCodeStation = 0; 
}

/**
 * 伝票が選択状態のままであればエラーとします。
 */
protected void actualEndRemoval() throws JposException 
{
	//まだ伝票がset状態だったらERROR
	if( m_bOnSelectSlp == true )
	{
		// m_bOnSelectSlp is kept by checkSlipCondition, which sets it whenever status bit 0x0001
		// reads clear. While that holds, the slip counts as still set and removal fails with the
		// extended slip-form error.
		throw JposExceptionEx.getObject( 114 /*JPOS_E_EXTENDED*/, 205 /*JPOS_EPTR_SLP_FORM*/ );
	}
	return ;
}

/**
 * 特殊制御文字を除いた文字列を作成します。
 * 
 * @param rawData 特殊制御文字を含むすべての文字列
 * @param cmd チェック対象とする特殊制御文字列
 * @return String 特殊制御文字を除いた文字列
 */
protected String checkESCData( String rawData , String cmd )
{
	// Copies the text between occurrences of cmd and drops each occurrence. Example with rawData
	// "abXYcd" and cmd "XY": the match is at 2, so "ab" is kept and index becomes 4. No further
	// match is found, so "cd" is appended and the result is "abcd".
	StringBuffer checkData = new StringBuffer();
	int index = 0;
	int extLength = cmd.length();
	
	String str = rawData;
	int strLen = str.length();
	index = 0;
	while( index < strLen )
	{
		int controlIndex = str.indexOf( cmd , index );
		if( controlIndex == -1 )
		{
			//もはや制御文字は含まれないため残りをすべて残す
			checkData.append( str.substring( index ) );
			break;
		}
		//制御インデックスまでの文字列を残す インデックスは含むべからず
		checkData.append( str.substring( index , controlIndex ) );
		// Jumping extLength characters past the match drops the whole occurrence and resumes the
		// search right after it.
		index = controlIndex + extLength;
	}
	return checkData.toString();
}

/**
 * 特殊制御文字を除いた文字列を作成します。
 * 
 * @param rawData 特殊制御文字を含むすべての文字列
 * @param cmd エスケープ先頭部と数字の後に続く、チェック対象のコマンド文字列
 * @param maxStrLen エスケープ先頭部の後に許容する数字の最大桁数
 * @param bRemainFirstEsc 数字を伴わない場合にエスケープ部分を残すかどうか
 * @return String 特殊制御文字を除いた文字列
 */
protected String checkESCData( String rawData , String cmd , int maxStrLen , boolean bRemainFirstEsc )
{
	// Each hit of indexOf is treated as a two-character escape head (headCommandLen), then up to
	// maxStrLen decimal digits, then the command text cmd. A complete match is dropped and
	// anything else is copied through. Example: a head at 0 followed by "12" gives checkIndex 4.
	// If the text at 4 is cmd, the output skips positions 0 to 3+extLength.
	StringBuffer checkData = new StringBuffer();
	
	String str = rawData;
	int strLen = str.length();
	int index = 0;
	int extLength = cmd.length();
	//エスケープシーケンス先頭部の長さ
	int headCommandLen = 2;
	while( index < strLen )
	{
		int controlIndex = str.indexOf( "" , index );
		if( controlIndex == -1 )
		{
			//もはや制御文字は含まれないため残りをすべて残す
			checkData.append( str.substring( index ) );
			break;
		}
		//拡張エスケープシーケンスのチェック
		int checkIndex = controlIndex+headCommandLen;
		// The digit scan stops at the first non-digit, after maxStrLen digits, or at the end of
		// the string. checkIndex is then where cmd must begin. Example: a head at 5 with digits
		// "123" gives checkIndex 10. With more than maxStrLen digits, the extra digit is compared
		// against cmd.
		for( ; checkIndex < controlIndex+headCommandLen+maxStrLen && checkIndex < strLen ; checkIndex++ )
		{
			char checkChar = str.charAt( checkIndex );
			if( checkChar >= '0' && checkChar <= '9' )
			{
				//正常
				continue;
			}else{
				//それ以外の文字が来たため数字部分の処理を抜ける
				break;
			}
		}
		//当然コマンド部分も存在しないとならない その前までしか無い場合は不正 だからそのまま残す
		if( str.length() < checkIndex + extLength )
		{
			checkData.append( str.substring( index ) );
			break;
		}
		//キーワード部分を抜き出し
		String checkCommandStr = str.substring( checkIndex , checkIndex + extLength );
		if( checkCommandStr.startsWith( cmd ) )
		{
			// With bRemainFirstEsc true, a match with no digits (checkIndex still right after the
			// head) is kept in full. The head is copied now, and the command text is copied on a
			// later pass because the search restarts on it. Only the form with digits is removed.
			if( bRemainFirstEsc == true )
			{
				//数字を伴わない場合はエスケープ部分を残し、コマンド文字部分から次のチェックを行う
				if( checkIndex == controlIndex+headCommandLen )
				{
					checkData.append( str.substring(index , checkIndex) );
					//サーチはこのコマンド文字部分からサーチを行う
					index = checkIndex;
					continue;
				}
			}
			// Only the text before the head is kept, so the head, digits and command all leave the
			// output.
			checkData.append( str.substring(index,controlIndex) );
			//サーチはコマンド文字の次から行う。エスケープシーケンスそのものを含むべからず
			index = checkIndex + extLength;
			continue;
		}else{
			//対象のコマンドではないため、数字部分までをそのまま残し、その後からサーチを行う
			checkData.append( str.substring(index,checkIndex) );
			index = checkIndex ;
			continue;
		}
	}
	return checkData.toString();
}

/**
 * 印刷データから特定のエスケープシーケンス部分を除去します。
 * @param printData 対処前の印刷文字列
 * @return String 対処後の印刷文字列
 */
protected String checkPrintData( String printData )
{
	// Runs ten plain removals and then eight removals with up to ten digits each. Every pass works
	// on the previous pass's output, so the order decides which sequences an earlier removal can
	// expose to a later one.
	String printDataNew = "";
	printDataNew = checkESCData( printData , "" );
	printDataNew = checkESCData( printDataNew , "" );
	printDataNew = checkESCData( printDataNew , "" );
	printDataNew = checkESCData( printDataNew , "" );
	printDataNew = checkESCData( printDataNew , "" );
	printDataNew = checkESCData( printDataNew , "" );
	printDataNew = checkESCData( printDataNew , "" );
	printDataNew = checkESCData( printDataNew , "" );
	printDataNew = checkESCData( printDataNew , "" );
	printDataNew = checkESCData( printDataNew , "" );
	printDataNew = checkESCData( printDataNew , "" , 10 , false );
	printDataNew = checkESCData( printDataNew , "" , 10 , false );
	printDataNew = checkESCData( printDataNew , "" , 10 , false );
	// This is the only pass that keeps the digitless form of its sequence (bRemainFirstEsc true).
	printDataNew = checkESCData( printDataNew , "" , 10 , true );
	printDataNew = checkESCData( printDataNew , "" , 10 , false );
	printDataNew = checkESCData( printDataNew , "" , 10 , false );
	printDataNew = checkESCData( printDataNew , "" , 10 , false );
	printDataNew = checkESCData( printDataNew , "" , 10 , false );
	return printDataNew;
}

/**
 * 伝票状態に関する状態を変更します。
 * @param bitSet ASB BIT情報
 * @param waitTime 判定すべきビットの組みあわせ(-1の場合は状態に関わらずイベントを通知する)
 */
protected void checkSlipCondition( int bitSet , int waitTime )
{
	// A flag is refreshed only when the same bit is set in waitTime, and the sense is inverted: a
	// set status bit means the condition is off. Example: waitTime 0x0003 with bitSet 0x0002 makes
	// m_bOnSelectSlp true and m_bOnSlpPrint false. A waitTime of -1 has every bit set, so all
	// checks run.
	if( (waitTime & 0x0001 ) == 0x0001 )
	{
		if( (bitSet & 0x0001 ) == 0x0001 )
		{
			m_bOnSelectSlp = false;
		}else{
			m_bOnSelectSlp = true;
		}
	}
	if( (waitTime & 0x0002 ) == 0x0002 )
	{
		if( (bitSet & 0x0002 ) == 0x0002 )
		{
			m_bOnSlpPrint = false;
		}else{
			// While the slip is printing, the current station becomes the slip (4) with print side
			// 1. The block near the end of the method undoes this.
			m_bOnSlpPrint = true;
			m_iCurrentStation = 4;	//伝票
			m_iSlpPrintSide = 1;
		}
	}
	// A slip that is selected but not printing puts the printer offline. Otherwise offline is
	// cleared only while bit 0x8000000 of bitSet is clear. checkSlipForm reports that same bit as
	// its own outcome.
	if( m_bOnSlpPrint == false && m_bOnSelectSlp == true )
	{
		//伝票セットがありながら伝票印字していない状態の場合はプリンタオフライン
		if( m_bOnOffLine == false )
		{
			m_bOnOffLine = true;
		}
	}else if( m_bOnOffLine == true && (bitSet & 0x8000000) == 0){
		//そのたびにオンラインにするかのチェック
		m_bOnOffLine = false;
	}
	// TOF (0x2000) and BOF (0x4000) use the same inverted sense as the bits above.
	if( (waitTime & 0x2000 ) == 0x2000 )
	{
		if( (bitSet & 0x2000 ) == 0x2000 )
		{
			m_bOnSlpTOF = false;
		}else{
			m_bOnSlpTOF = true;
		}
	}
	if( (waitTime & 0x4000 ) == 0x4000 )
	{
		if( (bitSet & 0x4000 ) == 0x4000 )
		{
			m_bOnSlpBOF = false;
		}else{
			m_bOnSlpBOF = true;
		}
	}
	// Priority order: not printing means empty; printing without TOF means near end; otherwise the
	// slip is normal. An event is added only on a change into that state, or always when waitTime
	// is -1, and only when the device is enabled and the matching sensor capability is set.
	if( m_bOnSlpPrint == false )
	{
		//伝票エンド
		if( m_bSlpEmpty == false || waitTime == -1 )
		{
			m_bSlpEmpty = true; 
			if( m_bDeviceEnabled == true && m_bCapSlpEmptySensor == true)
			{
				addEventObject( new StatusUpdateEvent( m_EventSource , 27 /*PTR_SUE_SLP_EMPTY*/) );
				if( m_bEjectingSlip == false )
				{
					// The error response is skipped while a slip is being ejected, so the empty
					// state that follows an eject is not recorded as an error.
					m_TransmitResponse.setResponse( 0 , TransmitResponse.PTR_ERROR );
				}
			}
		}
		m_bSlpNearEnd = false;
	}else if( m_bOnSlpTOF == false ){
		//伝票ニアエンド
		if( m_bSlpNearEnd == false || waitTime == -1 )
		{
			m_bSlpNearEnd = true;
			if( m_bDeviceEnabled == true && m_bCapSlpNearEndSensor == true)
			{
				addEventObject( new StatusUpdateEvent( m_EventSource , 28 /*PTR_SUE_SLP_NEAREMPTY*/) );
			}
		}
		m_bSlpEmpty = false;
	}else if( m_bSlpNearEnd == true || m_bSlpEmpty == true || waitTime == -1 ){
		//伝票正常
		m_bSlpEmpty = false; 
		m_bSlpNearEnd = false;
		if( m_bDeviceEnabled == true && ( m_bCapSlpEmptySensor == true || m_bCapSlpNearEndSensor == true ))
		{
			addEventObject( new StatusUpdateEvent( m_EventSource , 29 /*PTR_SUE_SLP_PAPEROK*/) );
		}
	}
	/*
	 * 伝票が選択されておらずBOFもOFFであれば、カレントステーションをレシートに戻す
	 */
	if( m_bOnSelectSlp == false && m_bOnSlpBOF == false )
	{
		// Only a current station of slip is moved back. A current station of receipt or journal is
		// left as it is.
		if( m_iCurrentStation == 4 )
		{
			m_iCurrentStation = 2;	//レシート
			m_iSlpPrintSide = 0 ;
		}
	}
	return ;
}

/**
 * スリップ紙の状態を確認します。
 * @return int	0:伝票印字状態、1:TOF未検出、2:ASBの0x8000000ビット検出、-1:タイムアウト
 */
protected int checkSlipForm() throws JposException
{
	// Polls the slip flags and the live status every 10 ms for up to 10 seconds and returns the
	// first outcome that applies. Only the ASB value is re-read inside the loop. The m_bOnSlpPrint
	// and m_bOnSlpTOF flags change only if checkSlipCondition updates them meanwhile.
	int errCode = 0;
	int slipForm = -1;
	long lastChangeTime = System.currentTimeMillis();
	for( ; ; )
	{
		if( m_bOnSlpPrint == true )
		{
			slipForm = 0;
			break;
		}
		if( m_bOnSlpTOF == false )
		{
			slipForm = 1;
			break;
		}
		if( m_bPowerOff == true )
		{
			int[] p_lErrCode = new int[1];
			String[] p_strErrMsg = new String[]{ new String() };
			// If power is off, a pending error from the error checker is thrown with its extended
			// code and message. With no pending error, the result is a plain OFFLINE.
			errCode = m_ErrorCheck.checkError( m_iCurrentStation , p_lErrCode ,p_strErrMsg , 1 );
			if( errCode != 0 )
			{
				throw JposExceptionEx.getObject( errCode , p_lErrCode[0] , p_strErrMsg[0] );
			}
			throw JposExceptionEx.getObject( 108 /*JPOS_E_OFFLINE*/, "" );
		}
		int curStatus = 0;
		/*
		 * 今のASBを取得する
		 */
		curStatus = m_InputControl.getASBData();
		// Bit 0x8000000 is read from the current status itself, not from a flag, so it is seen
		// even when the slip flags have not been refreshed.
		if( ( curStatus & 0x8000000 ) == 0x8000000 )
		{
			slipForm = 2;
			break;
		}
		CommonService.sleep( 10 );
		long period = System.currentTimeMillis() - lastChangeTime;
		// After 10*1000 ms the loop gives up and slipForm is still -1.
		if( period >= 10*1000 )
		{
			break;
		}
	}
	return slipForm;
}

/**
 * 印字開始の際の伝票の状態をチェックします。
 * @throws JposException
 */
protected void checkSlipPaperForInsertion() throws JposException
{
	// Two failures are possible: an unselected slip with no TOF raises the extended slip-empty
	// error 204, and a selected slip that is already printing raises ILLEGAL. Any other
	// combination passes.
	if( m_bOnSelectSlp == false && m_bOnSlpTOF == false )
	{
		throw JposExceptionEx.getObject( 114 /*JPOS_E_EXTENDED*/, 204 /*JPOS_EPTR_SLP_EMPTY*/ );
	}
	if( m_bOnSelectSlp == true )
	{
		if( m_bOnSlpPrint == true )
		{
			throw JposExceptionEx.getObject( 106 /*JPOS_E_ILLEGAL*/ );
		}
	}
	return ;
}

/**
 * 本デバイスの占有を取得します。
 * @param timeout デバイス占有の試行時間
 * 
 */
public synchronized void claim( int timeout ) throws JposException
{
	// Rejects any timeout below -1. A timeout of -1 waits forever for the port.
	checkOpened();
	if( !(timeout >= -1) )
	{
		throw JposExceptionEx.getObject( 106 /*JPOS_E_ILLEGAL*/, 7001 );
	}
	// A second claim on an already claimed instance returns without touching the port.
	if( m_bClaimed == true )
	{
		return;
	}
	long lastChangeTime = System.currentTimeMillis();
	PortInfo portInfo;
	for( ; ; )
	{
		// ms_vClaimed[m_iPortType] holds one PortInfo per port name, added on first use. Its claim
		// flag is what makes a second claimer on the same port name wait.
		int index = getPortNameIndex();
		if(index == -1)
		{
			portInfo = new PortInfo( m_strPortName );
			ms_vClaimed[m_iPortType].addElement( portInfo );
			index = getPortNameIndex();
		}
		portInfo = (PortInfo)ms_vClaimed[m_iPortType].elementAt( index );
		if( portInfo.getClaimed() == true )
		{
			//他で占有中のため、少しスリープ
			CommonService.sleep( 10 );
			// The elapsed time is checked only after a busy attempt. With timeout 0 there is one
			// attempt and one 10 ms sleep, then TIMEOUT. With 500 it retries about every 10 ms for
			// roughly half a second.
			if( System.currentTimeMillis() - lastChangeTime >= timeout && 
					timeout != -1)
			{
				break;
			}
			continue;
		}
		// The port is marked claimed before openPort. Every failure path below clears the mark so
		// the entry is not left claimed.
		portInfo.setClaimed( true );
		try
		{
			openPort();
		}
		catch( JposException ex )
		{
			portInfo.setClaimed( false );
			throw ex;
		}
		try
		{
			initDevice();
			m_bNowInitializing = false;
		}
		catch( JposException ex )
		{
			//デバイス情報を取得出来なかった場合、Portをクローズし、Claimも解放する。
			closePort();
			portInfo.setClaimed( false );
			// FAILURE and NOHARDWARE from initDevice are reported as FAILURE. Every other error
			// becomes OFFLINE with 1009. The port is closed and the claim released first in both
			// cases.
			if( ex.getErrorCode() != 111 /*JPOS_E_FAILURE*/ && ex.getErrorCode() != 107 /*JPOS_E_NOHARDWARE*/ )
			{
				throw JposExceptionEx.getObject( 108 /*JPOS_E_OFFLINE*/, 1009 );
			}
			throw JposExceptionEx.getObject( 111 /*JPOS_E_FAILURE*/ );
		}
		if( m_bCapSlpPresent == true )
		{
			//現在のASB状態を反映する
			checkASB( m_InputControl.getASBData(), -1 );
			if( m_bOnSelectSlp == true )
			{
				//FF(0x0C)を送信し、伝票の選択状態が解除されるまで最大6秒待つ
				try
				{
					byte[] sendData = new byte[]{ 0x0C };
					m_BaseCommPort.writeData( this , sendData , 1 , 1 );
				}
				catch (CommControlException e) 
				{
					//通信エラーの場合、Portをクローズし、Claimも解放する。
					closePort();
					portInfo.setClaimed( false );
					throw JposExceptionEx.getObject( 108 /*JPOS_E_OFFLINE*/, 1009 );
				}
				long formFeedTime = System.currentTimeMillis();
				// Polls every 100 ms for up to 6000 ms. The loop reads only m_bOnSelectSlp, so it
				// ends early only when that flag is updated elsewhere, for example by
				// checkSlipCondition.
				for( ; ; )
				{
					if( m_bOnSelectSlp == false )
					{
						break;
					}
					try
					{
						Thread.sleep(100);
					}
					catch( Exception ex )
					{
						
					}
					if( ( System.currentTimeMillis() - formFeedTime ) >= 6000 )
					{
						break;
					}
				}
				if( m_bOnSelectSlp == true )
				{
					//伝票の選択状態が解除されない場合、Portをクローズし、Claimも解放する。
					closePort();
					portInfo.setClaimed( false );
					throw JposExceptionEx.getObject( 111 /*JPOS_E_FAILURE*/ );
				}
			}
		}
		/*
		 * Clearバッファ用スレッドを起動する 
		 */
		if( m_ClearBufferThread == null && m_iPortType == 2 )
		{
			m_ClearBufferThread = new ClearBufferThread();
			m_ClearBufferThread.setService( this );
			m_ClearBufferThread.start();
		}
		m_bClaimed = true;
		m_bPowerOn = true;
		callNotify();
		
		// initVartieties runs on the first successful claim only. Later claims keep the
		// character-set values it chose.
		if( m_bInitVartieties == false )
		{
			initVartieties();
		}
		m_bInitVartieties = true;
		resetPrinterTransInfo();
		// The output handler and response holder are created on the first claim and reused after
		// that.
		if( m_OutputData == null )
		{
			m_OutputData = new OutputToPrinterForTwoNormal();
			m_OutputData.init( this );
			m_TransmitResponse = new TransmitResponse();
		}
		//パワーオンが確認できたためPowerOFFをFALSEにする
		m_bPowerOff = false;
		// Each fresh claim starts with no pending asynchronous outputs and empty barcode data.
		m_AsyncData.resetPendingCount();
		m_baBarCodeData = new byte[0];

		//ERROR関連の初期化
		m_ErrorCheck.setPower( null );
		return;
	}
	if( m_bClaimed != true )
	{
		throw JposExceptionEx.getObject( 112 /*JPOS_E_TIMEOUT*/ );
	}
	m_bEjectingSlip = false;
	return;
}

/**
 * 本機種のDIRECT IO(110: ダウンロード画像の種別切替)を実装します。
 */
public synchronized void directIO( int command , int[] pData , Object pString )
	throws JposException
{
	// Command 110 accepts only 0 or 1 in pData[0]. A value of 1 selects bitmap type 128 for the
	// receipt (0) and slip (2), and 0 selects type 1. Every other command goes to the base class.
	checkOpenClaimEnable();
	switch( command )
	{
	case 110:
		{
			if(pData == null)
			{
				throw JposExceptionEx.getObject( 106 /*JPOS_E_ILLEGAL*/, 7001 );
			}
			int maxValue = 0x01;
			if(pData[0] > maxValue || pData[0] < 0)
			{
				throw JposExceptionEx.getObject( 106 /*JPOS_E_ILLEGAL*/, 1006 );
			}
			if( ( pData[0] & 0x01 ) == 0x01 )
			{
				m_iCurrentSetBitmapType[ 0 ] = 128;
				m_iCurrentSetBitmapType[ 2 ] = 128;
			}
			else
			{
				m_iCurrentSetBitmapType[ 0 ] = 1;
				m_iCurrentSetBitmapType[ 2 ] = 1;
			}
		}
		break;
	default:
		{
			/*
			 * 汎用のDIRECT IOコマンド
			 */
			super.directIO( command, pData, pString );
		}
		break;
	}

}

/**
 * モデル依存部分(設定値、プロパティの設定を行う)。
 */
protected void initVartieties() throws JposException
{
	// Kanji type 0 gives charset 437 with no receipt stamp. Types 1, 2 and 3 give 932, 936 and 950
	// with code pages 6, 7 and 8 and stamp support. An unknown type leaves the earlier values in
	// place.
	m_iKanjiType = m_PrinterInfo.getKanjiType();
	
	switch( m_iKanjiType )
	{
	case 0:
	{
		m_strCharacterSetList 	= "";
		m_iCapCharacterSet		= 998;
		m_iCharacterSet 		= 437;
		m_iCodePage				= 0;
		m_bCapRecStamp 			= false;
	}
	break;
	case 1:
	{
		m_strCharacterSetList 	= "";
		m_iCapCharacterSet		= 11;
		m_iCharacterSet 		= 932;
		m_iCodePage				= 6;
		m_bCapRecStamp 			= true;
	}
	break;
	case 2:
	{
		m_strCharacterSetList 	= "";
		m_iCapCharacterSet		= 11;
		m_iCharacterSet 		= 936;
		m_iCodePage				= 7;
		m_bCapRecStamp 			= true;
	}
	break;
	case 3:
	{
		m_strCharacterSetList 	= "";
		m_iCapCharacterSet		= 11;
		m_iCharacterSet 		= 950;
		m_iCodePage				= 8;
		m_bCapRecStamp 			= true;
	}
	break;
	default:
	break;
	}
	//ROMバージョンおよびMICR搭載の有無に応じて、文字セット一覧から項目を除く
	if( ( (m_PrinterInfo.getRomVersion() < 7) && m_PrinterInfo.getHaveMICR() )
	|| (m_PrinterInfo.getRomVersion() < 9) )
	{
		// When found, the entry is cut out together with the characters up to index + 4, and the
		// text before and after is joined.
		int index = m_strCharacterSetList.indexOf( "" );
		if( index != -1 )
		{
			String head = m_strCharacterSetList.substring( 0 , index );
			m_strCharacterSetList	= new StringBuffer().append( head ).append( m_strCharacterSetList.substring( index + 4 ) ).toString();
		}
	}
	// Only the receipt (0) and slip (2) kanji flags are refreshed here. The journal flag is set in
	// setJposSetting.
	m_PrinterSetting.setCharacterSet( m_iCharacterSet );
	m_StationSetting[ 0 ].m_SetCmd.m_bKanji = ( m_iKanjiType != 0 );
	m_StationSetting[ 2 ].m_SetCmd.m_bKanji = ( m_iKanjiType != 0 );
}

/**
 * 改行記号を除いた印刷データで2ステーション同時印字を行います。
 * @param stations 印字ステーション
 * @param data1 1つ目のステーションの印刷データ
 * @param data2 2つ目のステーションの印刷データ
 */
public synchronized void printTwoNormal( int stations , String data1 , String data2 ) throws JposException
{
	String printData1;
	// Only data containing the marker goes through checkPrintData. Null or unmarked data reaches
	// the base class unchanged.
	if( data1 != null && data1.indexOf( "" ) != -1 )
	{
		printData1 = checkPrintData( data1 );
	}
	else
	{
		printData1 = data1;
	}
	String printData2;
	if( data2 != null && data2.indexOf( "" ) != -1 )
	{
		printData2 = checkPrintData( data2 );
	}
	else
	{
		printData2 = data2;
	}
	super.printTwoNormal( stations , printData1 , printData2 );
}

/**
 * 共通のプロパティを設定します。
 */
protected void setCommonProperties()
{
	// The base class values are set first and then overridden here, so this method must run after
	// super.setCommonProperties.
	super.setCommonProperties();
	m_bCapConcurrentJrnRec = true;
	m_bCapCoverSensor = true;
	m_bCapTransaction = true;
	//ジャーナル
	m_bCapJrnBold = true;
	m_bCapJrnDhigh = true;
	m_bCapJrnDwide = true;
	m_bCapJrnDwideDhigh = true;
	m_bCapJrnEmptySensor = true;
	m_bCapJrnNearEndSensor = true;
	m_bCapJrnPresent = true;
	m_bCapJrnUnderline = true;
	m_iCapJrnColor = 1;
	//レシート
	m_bCapRecPresent = true;
	m_bCapRecBitmap = true;
	m_bCapRecBold = true;
	m_bCapRecDhigh = true;
	m_bCapRecDwide = true;
	m_bCapRecDwideDhigh = true;
	m_bCapRecEmptySensor = true;
	m_bCapRecNearEndSensor = true;
	m_bCapRecPapercut = true;
	m_bCapRecRotate180 = true;
	// The final stamp value depends on call order. initVartieties sets it per kanji type, and
	// setSpecificProperties clears it for type 0.
	m_bCapRecStamp = true;
	m_bCapRecUnderline = true;
	m_iCapRecColor = 1;
	//伝票
	m_bCapSlpBitmap = true;
	m_bCapSlpBold = true;
	m_bCapSlpDhigh = true;
	m_bCapSlpDwide = true;
	m_bCapSlpDwideDhigh = true;
	m_bCapSlpEmptySensor = true;
	m_bCapSlpFullslip = true;
	m_bCapSlpNearEndSensor = true;
	m_bCapSlpPresent = true;
	m_bCapSlpRotate180 = true;
	m_bCapSlpUnderline = true;
	m_iCapSlpColor = 1;
}

/**
 * 画像をダウンロードし、その印字用情報を設定します。
 * @param bitmapNumber ビットマップ番号
 * @param stationIndex ステーションのインデックス
 * @param fileName 画像ファイル名
 * @param width 画像の幅
 * @param alignment 画像の位置
 * @param imageData 画像データ
 */
protected void setDownloadImage( int bitmapNumber , int stationIndex , String fileName , int width , int alignment , ImageData imageData ) throws JposException
{
	// Loads the image, then sends its download command at once, prefixed by the sheet-change
	// string when one is set. It then builds the separate print command and stores both in
	// BitmapInfo for later print calls.
	getImageData( stationIndex , fileName , width , alignment , imageData , false );
	DownloadBitmap downloadBitmap = new DownloadBitmap();
	ByteArray sendData = new ByteArray();
	if( m_StationSetting[ stationIndex ].m_SetCmd.m_strChangeSettigSheet != null )
	{
		sendData.append( m_StationSetting[ stationIndex ].m_SetCmd.m_strChangeSettigSheet );
	}
	sendData.append( downloadBitmap.create( imageData.m_baPrimaryData , imageData.m_iWidth , imageData.m_iHeight ,
			m_iMaxDownloadWidth[ stationIndex ] , m_iMaxDownloadHeight[ stationIndex ] , m_iMaxDownloadSize[ stationIndex ] ) );
	// The feed flag goes to the current station's transmit info, looked up from m_iCurrentStation,
	// not from stationIndex.
	getTransmitInfo( m_PrinterSetting.getStationIndex( m_iCurrentStation ) ).setMustFeed( true );
	dataOutput( new OutputInfo( 0 , sendData.getBytes() , m_iTransmitType , null , false , false , true , false ) );
	//ダウンロード画像の印字コマンド(GS / 0)
	byte[] printCommand = new byte[]{ 29 , 47 , 0 };
	ByteArray printData = new ByteArray();
	// Alignment 0 sends no positioning, -2 centers and -3 right-aligns. Any other value is a left
	// margin multiplied by the station's horizontal pitch. Whatever is set before the print
	// command is undone after it.
	if( alignment != 0 )
	{
		if( alignment == -2 )
		{
			//中央揃え
			printData.append( m_StationSetting[ stationIndex ].m_SetCmd.getAlignmentCommand( 1 ) );
		}
		else if( alignment == -3 )
		{
			//右揃え
			printData.append( m_StationSetting[ stationIndex ].m_SetCmd.getAlignmentCommand( 2 ) );
		}
		else
		{
			printData.append( m_StationSetting[ stationIndex ].m_SetCmd.getLeftMarginCommand( alignment * m_StationSetting[ stationIndex ].getHPich() ) );
		}
	}
	printData.append( printCommand );
	//位置設定を元に戻す
	if( alignment != 0 )
	{
		if( alignment != -2 && alignment != -3 )
		{
			printData.append( m_StationSetting[ stationIndex ].m_SetCmd.getLeftMarginCommand( 0 ) );
		}
		else
		{
			printData.append( m_StationSetting[ stationIndex ].m_SetCmd.getAlignmentCommand( 0 ) );
		}
	}
	int bitmapWidth = imageData.m_iWidth * imageData.m_iwScale;
	//高さは8ドット単位に切り上げる
	int bitmapHeight = ( ( imageData.m_iHeight - 1 ) / 8 + 1 ) * ( 8 * imageData.m_ihScale );
	m_StationSetting[ stationIndex ].m_SetCmd.m_BitmapInfo[ bitmapNumber ] = new BitmapInfo();
	m_StationSetting[ stationIndex ].m_SetCmd.m_BitmapInfo[ bitmapNumber ].m_iBitmapType = imageData.m_iBitmapType;
	m_StationSetting[ stationIndex ].m_SetCmd.m_BitmapInfo[ bitmapNumber ].m_baSendData = sendData.getBytes();
	m_StationSetting[ stationIndex ].m_SetCmd.m_BitmapInfo[ bitmapNumber ].m_baPrintData = printData.getBytes();
	m_StationSetting[ stationIndex ].m_SetCmd.m_BitmapInfo[ bitmapNumber ].m_iWidth = bitmapWidth;
	m_StationSetting[ stationIndex ].m_SetCmd.m_BitmapInfo[ bitmapNumber ].m_iHeight = bitmapHeight;
	m_StationSetting[ stationIndex ].m_SetCmd.m_BitmapInfo[ bitmapNumber ].m_iLineDot = bitmapHeight;
	m_StationSetting[ stationIndex ].m_SetCmd.m_BitmapInfo[ bitmapNumber ].m_iLastLineDot = bitmapHeight;
	m_StationSetting[ stationIndex ].m_SetCmd.m_BitmapInfo[ bitmapNumber ].m_ImageCommand = imageData.m_ImageCommand;
	// The flag is indexed by station type, not station index. setJposSetting gives every station
	// type 0, so all stations share slot 0.
	m_bSetDownload[ m_iStationType[ stationIndex ] ] = true;
}

/**
 * プリンタ設定およびステーション設定を行います。
 */
protected void setJposSetting()
{
	// Reads m_iCharacterSet, the line widths and the spacing values. Those fields must already be
	// set by initVartieties and setSpecificProperties for this method to pick them up.
	m_PrinterSetting.setCharacterSet( m_iCharacterSet );
	m_PrinterSetting.setInternational( false );
	m_PrinterSetting.setStopPrintingSensor( 0x2c );
	/*
	 * ステーション設定の初期化
	 */
	//レシート
	m_StationSetting[ 0 ].set2Color( false );
	m_StationSetting[ 0 ].setCharcterInfomation( 6 , 9 , 9);
	m_StationSetting[ 0 ].setDPIInfomation( 72 , 75, 2, 2);
	m_StationSetting[ 0 ].setLetterQuality( false );
	m_StationSetting[ 0 ].setLineChars( 0 );
	m_StationSetting[ 0 ].setLineInfomation( m_iRecLineWidth, m_iLineSpacing[ 0 ], m_iRecSidewaysMaxChars );
	m_StationSetting[ 0 ].setPaperSize( m_iPaperSize );
	m_StationSetting[ 0 ].setRotate180Infomation( true, false, true );
	m_StationSetting[ 0 ].setSidewayInfomation( false, false, false );
	m_StationSetting[ 0 ].setDoubleCharcterInfomation( 8, 16, 16 );
	m_StationSetting[ 0 ].setCanCR( true );
	//ジャーナル
	m_StationSetting[ 1 ].set2Color( false );
	m_StationSetting[ 1 ].setCharcterInfomation( 6, 9, 9);
	m_StationSetting[ 1 ].setDPIInfomation( 72 , 75, 2, 2 );
	m_StationSetting[ 1 ].setLetterQuality( false );
	m_StationSetting[ 1 ].setLineChars( 0 );
	m_StationSetting[ 1 ].setLineInfomation( m_iJrnLineWidth, m_iLineSpacing[1], 0 );
	m_StationSetting[ 1 ].setPaperSize( m_iPaperSize );
	m_StationSetting[ 1 ].setRotate180Infomation( false, false, false );
	m_StationSetting[ 1 ].setSidewayInfomation( false, false, false );
	m_StationSetting[ 1 ].setDoubleCharcterInfomation( 8, 16, 16 );
	m_StationSetting[ 1 ].setCanCR( true );
	//伝票
	m_StationSetting[ 2 ].set2Color( false );
	m_StationSetting[ 2 ].setCharcterInfomation( 6 , 9 , 9 );
	m_StationSetting[ 2 ].setDPIInfomation( 72 , 75, 2, 2);
	m_StationSetting[ 2 ].setLetterQuality( false );
	m_StationSetting[ 2 ].setLineChars( 0 );
	m_StationSetting[ 2 ].setLineInfomation( m_iSlpLineWidth, m_iLineSpacing[2], m_iSlpSidewaysMaxChars );
	m_StationSetting[ 2 ].setPaperSize( m_iPaperSize );
	m_StationSetting[ 2 ].setRotate180Infomation( true, false, true );
	m_StationSetting[ 2 ].setSidewayInfomation( false, false, false );
	m_StationSetting[ 2 ].setDoubleCharcterInfomation( 8, 16, 16 );
	m_StationSetting[ 2 ].setCanCR( true );
	
	m_PrinterTransInfo.setSameLetterQuality( true );

	/*
	 * ＣＭＤ設定処理
	 */
	/*
	 * レシート
	 */
	//フォント指定
	m_StationSetting[ 0 ].m_SetCmd.m_strFont = "";
	//ダブル幅 ＆ ダブル高
	m_StationSetting[ 0 ].m_SetCmd.m_strFontForDouble = null;
	//改行間の指定
	m_StationSetting[ 0 ].m_SetCmd.m_strLineSpace = "";
	//横のベース（基本ピッチ）指定
	m_StationSetting[ 0 ].m_SetCmd.m_strBasePich = "";
	//レター品位のうち高品位指定設定
	m_StationSetting[ 0 ].m_SetCmd.m_strHighQuality = "";
	//レター品位のうち低品位指定設定
	m_StationSetting[ 0 ].m_SetCmd.m_strLowQuality = "";
	//カット
	m_StationSetting[ 0 ].m_SetCmd.m_strCutter = "";
	//スタンプデータ
	m_StationSetting[ 0 ].m_SetCmd.m_strStamp = "";
	//ビットメージ
	m_StationSetting[ 0 ].m_SetCmd.m_BitmapInfo[0] = null;
	m_StationSetting[ 0 ].m_SetCmd.m_BitmapInfo[1] = null;
	//TOP LOGOの印字
	m_StationSetting[ 0 ].m_SetCmd.m_strTopLogo = "";
	//BOTTOM LOGOの印字
	m_StationSetting[ 0 ].m_SetCmd.m_strBottomLogo = "";
	//LineFeed
	m_StationSetting[ 0 ].m_SetCmd.m_strLineFeed = "";
	//UnitFeed
	m_StationSetting[ 0 ].m_SetCmd.m_strUnitFeed = "";
	//ReverseFeed
	m_StationSetting[ 0 ].m_SetCmd.m_strReverseFeed = "";
	//フォント種別
	m_StationSetting[ 0 ].m_SetCmd.m_strFontType = null;
	m_StationSetting[ 0 ].m_SetCmd.m_strBold = "";
	//下線
	m_StationSetting[ 0 ].m_SetCmd.m_strUnderLine = "";
	m_StationSetting[ 0 ].m_SetCmd.m_strUnderLineForDouble = "";
	m_StationSetting[ 0 ].m_SetCmd.m_strColor = null;
	m_StationSetting[ 0 ].m_SetCmd.m_strReverse = null;
	//フォントサイズ(倍率)指定
	m_StationSetting[ 0 ].m_SetCmd.m_strFontSize = "";
	m_StationSetting[ 0 ].m_SetCmd.m_strFontSizeForDouble = "";
	//位置合わせ機能
	m_StationSetting[ 0 ].m_SetCmd.m_strAlignment = "";
	//左余白設定位置に関する設定
	m_StationSetting[ 0 ].m_SetCmd.m_strLeftMargin = null;
	m_StationSetting[ 0 ].m_SetCmd.m_strChangeSettigSheet = "";
	//レシート選択
	m_StationSetting[ 0 ].m_SetCmd.m_strSelectSheet = "";

	m_StationSetting[ 0 ].m_SetCmd.m_strCharHeight = null;
	
	m_StationSetting[ 0 ].m_SetCmd.m_bLetterQuality = false;
	
	m_StationSetting[ 0 ].m_SetCmd.m_iMaxFontWidth =2;
	m_StationSetting[ 0 ].m_SetCmd.m_iMaxFontHeight =2;
	m_StationSetting[ 0 ].m_SetCmd.m_iMaxUnderLine = 1;
	
	m_StationSetting[ 0 ].m_SetCmd.m_bKanji = ( m_iKanjiType != 0 );
	m_StationSetting[ 0 ].m_SetCmd.m_b2Color = false;
	
	// resetAll is called after all of the receipt's command fields are assigned. The journal and
	// slip follow the same order below.
	m_StationSetting[ 0 ].m_SetCmd.resetAll();
	/*
	 * ジャーナル
	 */
	//フォント指定
	m_StationSetting[ 1 ].m_SetCmd.m_strFont = "";
	//ダブル幅 ＆ ダブル高
	m_StationSetting[ 1 ].m_SetCmd.m_strFontForDouble = null;
	//改行間の指定
	m_StationSetting[ 1 ].m_SetCmd.m_strLineSpace = "";
	//横のベース（基本ピッチ）指定
	m_StationSetting[ 1 ].m_SetCmd.m_strBasePich = "";
	//レター品位のうち高品位指定設定
	m_StationSetting[ 1 ].m_SetCmd.m_strHighQuality = "";
	//レター品位のうち低品位指定設定
	m_StationSetting[ 1 ].m_SetCmd.m_strLowQuality = "";
	//カット
	m_StationSetting[ 1 ].m_SetCmd.m_strCutter = null;
	//スタンプデータ
	m_StationSetting[ 1 ].m_SetCmd.m_strStamp = null;
	//ビットメージ
	m_StationSetting[ 1 ].m_SetCmd.m_BitmapInfo[0] = null;
	m_StationSetting[ 1 ].m_SetCmd.m_BitmapInfo[1] = null;
	//TOP LOGOの印字
	m_StationSetting[ 1 ].m_SetCmd.m_strTopLogo = "";
	//BOTTOM LOGOの印字
	m_StationSetting[ 1 ].m_SetCmd.m_strBottomLogo = "";
	//LineFeed
	m_StationSetting[ 1 ].m_SetCmd.m_strLineFeed = "";
	//UnitFeed
	m_StationSetting[ 1 ].m_SetCmd.m_strUnitFeed = "";
	//ReverseFeed
	m_StationSetting[ 1 ].m_SetCmd.m_strReverseFeed = "";
	//フォント種別
	m_StationSetting[ 1 ].m_SetCmd.m_strFontType = null;
	m_StationSetting[ 1 ].m_SetCmd.m_strBold = "";
	//下線
	m_StationSetting[ 1 ].m_SetCmd.m_strUnderLine = "";
	m_StationSetting[ 1 ].m_SetCmd.m_strUnderLineForDouble = "";
	m_StationSetting[ 1 ].m_SetCmd.m_strColor = null;
	m_StationSetting[ 1 ].m_SetCmd.m_strReverse = null;
	//フォントサイズ(倍率)指定
	m_StationSetting[ 1 ].m_SetCmd.m_strFontSize = "";
	m_StationSetting[ 1 ].m_SetCmd.m_strFontSizeForDouble = "";
	//位置合わせ機能
	m_StationSetting[ 1 ].m_SetCmd.m_strAlignment = "";
	//左余白設定位置に関する設定
	m_StationSetting[ 1 ].m_SetCmd.m_strLeftMargin = null;
	m_StationSetting[ 1 ].m_SetCmd.m_strChangeSettigSheet = "";
	//ジャーナル選択
	m_StationSetting[ 1 ].m_SetCmd.m_strSelectSheet = "";

	m_StationSetting[ 1 ].m_SetCmd.m_strCharHeight = null;
	
	m_StationSetting[ 1 ].m_SetCmd.m_bLetterQuality = false;
	
	m_StationSetting[ 1 ].m_SetCmd.m_iMaxFontWidth =2;
	m_StationSetting[ 1 ].m_SetCmd.m_iMaxFontHeight =2;
	m_StationSetting[ 1 ].m_SetCmd.m_iMaxUnderLine = 1;
	
	m_StationSetting[ 1 ].m_SetCmd.m_bKanji = ( m_iKanjiType != 0 );
	m_StationSetting[ 1 ].m_SetCmd.m_b2Color = false;

	m_StationSetting[ 1 ].m_SetCmd.resetAll();
	/*
	 * スリップ
	 */
	//フォント指定
	m_StationSetting[ 2 ].m_SetCmd.m_strFont = "";
	//ダブル幅 ＆ ダブル高
	m_StationSetting[ 2 ].m_SetCmd.m_strFontForDouble = null;
	//改行間の指定
	m_StationSetting[ 2 ].m_SetCmd.m_strLineSpace = "";
	//横のベース（基本ピッチ）指定
	m_StationSetting[ 2 ].m_SetCmd.m_strBasePich = "";
	//レター品位のうち高品位指定設定
	m_StationSetting[ 2 ].m_SetCmd.m_strHighQuality = "";
	//レター品位のうち低品位指定設定
	m_StationSetting[ 2 ].m_SetCmd.m_strLowQuality = "";
	//カット
	m_StationSetting[ 2 ].m_SetCmd.m_strCutter = null;
	//スタンプデータ
	m_StationSetting[ 2 ].m_SetCmd.m_strStamp = null;
	//ビットメージ
	m_StationSetting[ 2 ].m_SetCmd.m_BitmapInfo[0] = null;
	m_StationSetting[ 2 ].m_SetCmd.m_BitmapInfo[1] = null;
	//TOP LOGOの印字
	m_StationSetting[ 2 ].m_SetCmd.m_strTopLogo = "";
	//BOTTOM LOGOの印字
	m_StationSetting[ 2 ].m_SetCmd.m_strBottomLogo = "";
	//LineFeed
	m_StationSetting[ 2 ].m_SetCmd.m_strLineFeed = "";
	//UnitFeed
	m_StationSetting[ 2 ].m_SetCmd.m_strUnitFeed = "";
	//ReverseFeed
	m_StationSetting[ 2 ].m_SetCmd.m_strReverseFeed = "";
	//フォント種別
	m_StationSetting[ 2 ].m_SetCmd.m_strFontType = null;
	m_StationSetting[ 2 ].m_SetCmd.m_strBold = "";
	//下線
	m_StationSetting[ 2 ].m_SetCmd.m_strUnderLine = "";
	m_StationSetting[ 2 ].m_SetCmd.m_strUnderLineForDouble = "";
	m_StationSetting[ 2 ].m_SetCmd.m_strColor = null;
	m_StationSetting[ 2 ].m_SetCmd.m_strReverse = null;
	//フォントサイズ(倍率)指定
	m_StationSetting[ 2 ].m_SetCmd.m_strFontSize = "";
	m_StationSetting[ 2 ].m_SetCmd.m_strFontSizeForDouble = "";
	//位置合わせ機能
	m_StationSetting[ 2 ].m_SetCmd.m_strAlignment = "";
	//左余白設定位置に関する設定
	m_StationSetting[ 2 ].m_SetCmd.m_strLeftMargin = null;
	m_StationSetting[ 2 ].m_SetCmd.m_strChangeSettigSheet = "";
	//伝票選択
	m_StationSetting[ 2 ].m_SetCmd.m_strSelectSheet = "";

	m_StationSetting[ 2 ].m_SetCmd.m_strCharHeight = null;
	
	m_StationSetting[ 2 ].m_SetCmd.m_bLetterQuality = false;
	
	m_StationSetting[ 2 ].m_SetCmd.m_iMaxFontWidth =2;
	m_StationSetting[ 2 ].m_SetCmd.m_iMaxFontHeight =2;
	m_StationSetting[ 2 ].m_SetCmd.m_iMaxUnderLine = 1;
	
	m_StationSetting[ 2 ].m_SetCmd.m_bKanji = ( m_iKanjiType != 0 );
	m_StationSetting[ 2 ].m_SetCmd.m_b2Color = false;

	m_StationSetting[ 2 ].m_SetCmd.resetAll();

	//送信タイプ
	if( m_bInputWait == false )
	{
		// Transmit type 0 is used without input wait and 1 with it. setDownloadImage passes this
		// value into OutputInfo.
		m_iTransmitType = 0;
	}else{
		m_iTransmitType = 1;
	}
	//ビットイメージ指定
	m_iStationType[0] = 0;
	m_iStationType[1] = 0;
	m_iStationType[2] = 0;
	m_iCurrentBitmapType[ 0 ] 	= 1;
	// The default type 128 is the one directIO 110 selects with 1. The capability 129 is 128 | 1,
	// which covers both types directIO can choose.
	m_iCurrentSetBitmapType[ 0 ]= 128;
	m_StationSetting[ 0 ].m_SetCmd.m_iCapBitmap 		= 129;
	m_StationSetting[ 0 ].m_SetCmd.m_iCapRotate180Bitmap = 129;
	m_StationSetting[ 0 ].m_SetCmd.m_iCapSidewayBitmap 	= 0x0;
	m_iCurrentBitmapType[ 2 ] 		= 1;
	m_iCurrentSetBitmapType[ 2 ] 	= 128;
	m_StationSetting[ 2 ].m_SetCmd.m_iCapBitmap 			= 129;
	m_StationSetting[ 2 ].m_SetCmd.m_iCapRotate180Bitmap 	= 129;
	m_StationSetting[ 2 ].m_SetCmd.m_iCapSidewayBitmap 	= 0x0;
	m_bSetDownload[ m_iStationType[ 0 ] ] = false;
	m_bSetDownload[ m_iStationType[ 2 ]	] = false;
	//ダウンロードビットイメージ関連の情報
	//画像の最大サイズ
	m_iMaxDownloadWidth[ 0 ]	= 255;
	m_iMaxDownloadHeight[ 0 ] = 255;
	m_iMaxDownloadSize[ 0 ] = 155;
	m_iMaxDownloadWidth[ 2 ]	= 255;
	m_iMaxDownloadHeight[ 2 ] = 255;
	m_iMaxDownloadSize[ 2 ]   = 155;
	//ハーフトーン処理の有無
	m_bHalfToon = false;
}

/**
 * 独自のプロパティをセットします。
 */
protected void setSpecificProperties()
{
	// Uses the same kanji switch as initVartieties, but cases 1 to 3 do not touch m_bCapRecStamp,
	// and no list entry is removed here.
	switch( m_iKanjiType )
	{
	case 0:
	{
		m_strCharacterSetList 	= "";
		m_iCapCharacterSet		= 998;
		m_iCharacterSet 		= 437;
		m_iCodePage				= 0;
		m_bCapRecStamp 			= false;
	}
	break;
	case 1:
	{
		m_strCharacterSetList 	= "";
		m_iCapCharacterSet		= 11;
		m_iCharacterSet 		= 932;
		m_iCodePage				= 6;
	}
	break;
	case 2:
	{
		m_strCharacterSetList 	= "";
		m_iCapCharacterSet		= 11;
		m_iCharacterSet 		= 936;
		m_iCodePage				= 7;
	}
	break;
	case 3:
	{
		m_strCharacterSetList 	= "";
		m_iCapCharacterSet		= 11;
		m_iCharacterSet 		= 950;
		m_iCodePage				= 8;
	}
	break;
	default:
	break;
	}
	//****************************************************************************************
	//ジャーナル
	//****************************************************************************************
	//1行に印字できる文字数
	m_iLineChars[1] = 30;
	m_strJrnLineCharsList			= "";
	//1行の印字に必要なPitch数
	m_iLineHeight[1] = 9;
	//1行の改行ピッチ
	m_iLineSpacing[1] = 12; 
	//印字ラインの幅(Pitch単位)
	m_iJrnLineWidth = 180;
	//****************************************************************************************
	//レシート
	//****************************************************************************************
	//1行に印字できる文字数
	m_iLineChars[0] = 30;
	// The receipt values mirror the journal's: 30 characters, height 9, spacing 12 and width 180.
	m_strRecLineCharsList			= "";
	//1行の印字に必要なPitch数
	m_iLineHeight[0] = 9;
	//1行の改行ピッチ
	m_iLineSpacing[0] = 12; 
	//印字ラインの幅(Pitch単位)
	m_iRecLineWidth = 180;
	//カット位置までの行数
	m_iRecLinesToPaperCut = 123;
	
	m_strRecBarCodeRotationList			= "";
	
	//****************************************************************************************
	//スリップ
	//****************************************************************************************
	//1行に印字できる文字数
	m_iLineChars[2] = 66;
	// The slip takes 66 characters over a 400-pitch line, with the same height and spacing as the
	// other stations.
	m_strSlpLineCharsList			= "";
	//1行の印字に必要なPitch数
	m_iLineHeight[2] = 9;
	//1行の改行ピッチ
	m_iLineSpacing[2] = 12; 
	//印字ラインの幅(Pitch単位)
	m_iSlpLineWidth = 400;
	m_iSlpLinesNearEndToEnd = 153;

}


}
