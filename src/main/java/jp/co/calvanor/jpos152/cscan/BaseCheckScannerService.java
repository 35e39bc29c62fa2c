/*
 * Drives a check scanner through a shared comm port as a JavaPOS CheckScanner service. open reads
 * the entry settings; claim registers the port in the static ga_vClaimed table, opens it, wires
 * InputControl and PrinterInfo to this service and starts the ScanProcessThread; release and
 * closePort detach and close them again. Device status arrives asynchronously through dataUpdate,
 * powerStatusAvailable and lineStatusAvailable into m_SlipState and m_objPState, which the
 * insertion, removal and scan methods poll in short sleep loops. A scan sends one command block
 * while holding the port write lock, and each received image block goes through receiveImageData
 * to receiveNext, receiveEnd or receiveError. Those methods queue data or error events, or store
 * health-check results, according to m_iScanType. The order open, claim, enable, then insertion,
 * scan and removal is required because claim creates m_DataInfo and the scan thread that scans
 * use.
 */
package jp.co.calvanor.jpos152.cscan;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.HealthDialog;
import jp.co.calvanor.jpos152.comm.CommControl;
import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jpos152.comm.IComm;
import jp.co.calvanor.jpos152.comm.ICommControl;
import jp.co.calvanor.jpos152.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputEndEvent;
import jp.co.calvanor.jpos152.comm.events.OutputEndListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos152.cscan.util.ConvertImage;
import jp.co.calvanor.jpos152.image.BmpImageLoader;
import jp.co.calvanor.jpos152.ptr.info.GetPrinterResponse;
import jp.co.calvanor.jpos152.ptr.info.InitDataListener;
import jp.co.calvanor.jpos152.ptr.info.PrinterInfo;
import jp.co.calvanor.jpos152.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos152.ptr.util.InputControl;
import jp.co.calvanor.jpos152.ptr.util.PrinterCondition;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jpos152.util.PortInfo;
import jp.co.calvanor.jposcommon.EpsonCheckScannerConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.BaseService;
import jpos.services.CheckScannerService15;
import jpos.services.EventCallbacks;

/**
 * Abstract only for setScanMode, which preScan calls with true before the pre-scan and with false
 * afterwards, even when it fails.
 */
public abstract class BaseCheckScannerService
		extends CommonService
		implements PrinterInputListener, LineStatusListener, OutputErrorListener, OutputEmptyListener, OutputEndListener
		, EpsonCheckScannerConst, PowerStatusListener, InitDataListener, CheckScannerService15
{
	// スキャン禁止
	protected boolean m_bAutoDisable;

	// スキャン領域設定可能
	protected boolean m_bCapReadArea;

	// クロッピング領域設定可能数
	protected int m_iCapCroppingArea;

	// 対応イメージフォーマット
	protected int m_iCapImageFormat;

	// 読み取り方向指定可能
	protected int m_iCapOrigin;

	// 読み取りカラー
	protected int m_iCapColor;

	// 注入データ
	protected boolean m_bCapAttachedData;

	// プリスキャン
	protected boolean m_bCapPreScan;

	// MICR
	protected boolean m_bCapMICRDevice;

	// イメージデータ
	protected byte[] m_abyImageData = new byte[0];

	// イメージデータサイズ
	protected int m_iImageDataSize;

	// イメージフォーマット
	protected int m_iImageFormat;

	// 読み取り方向
	protected int m_iOrigin;

	// クオリティ
	protected int m_iQuality;

	// クオリティリスト（String）
	protected String m_strQualityList = new String();

	// マップモード
	protected int m_iMapMode;

	// カラー
	protected int m_iColor;

	// 読み取り位置（垂直方向下端）
	protected int m_iVAreaMin;

	// 読み取り位置（垂直方向上端）
	protected int m_iVAreaMax;

	// 読み取り位置（水平方向下端）
	protected int m_iHAreaMin;

	// 読み取り位置（水平方向上端）
	protected int m_iHAreaMax;

	// 領域
	final protected int ID_AREA_READ		= 1;
	/**
	 * setAreaCommon uses these ids to choose whether the new rectangle replaces m_rectRead or is
	 * appended to m_vRectCropping; with any other id the rectangle is built and then discarded.
	 */
	final protected int ID_AREA_CROPPING	= 2;

	// クオリティリスト（int）
	protected int[] m_aiQualityList = new int[0];

	// 読み取り領域
	protected Rectangle m_rectRead = new Rectangle();

	// クロッピング領域
	protected Vector m_vRectCropping = new Vector();

	// 画像データ(スキャンデータ)
	protected ImageDataQueue m_DataQ = new ImageDataQueue();

	// 紙種別監視
	protected ScanSlipState m_SlipState = new ScanSlipState();

	// スキャンデータ
	protected DataInfoBase m_DataInfo = null;

	// チェック用の紙選択
	protected boolean m_bSelectCheck;

	// スキャンタイプ
	protected int m_iScanType;

	// データフォーマット
	protected int m_iSendFormat;

	// スキャンタイプ
	final protected static int SCAN_IDLE	= 0;
	/**
	 * scan and attachedData set SCAN_SYNC and actionCheckHealth sets SCAN_HEALTH. receiveEnd,
	 * receiveError, receiveNext and receiveTimeout read the value to decide whether a result
	 * becomes a queued data or error event or a stored health result, and most of them reset it to
	 * SCAN_IDLE afterwards.
	 */
	final protected static int SCAN_SYNC	= 1;
	final protected static int SCAN_PRE		= 2;
	final protected static int SCAN_HEALTH	= 3;

	// スキャン待ちスレッド
	protected ScanProcessThread m_ScanThread = null;

	// 内部使用のポートクラス
	protected IComm m_BaseCommPort = null;

	// ポート名
	protected String m_strPortName = null;

	// 占有状態管理
	protected static Vector[] ga_vClaimed =
	{
			new Vector( 0 ),
			new Vector( 0 ),
			new Vector( 0 ),
			new Vector( 0 ),
	};


	/**
	 * Obtained per port name in claim. It forwards port data and input errors to dataUpdate as
	 * PrinterInputEvents and is closed again in closePort.
	 */
	protected InputControl m_InputControl = null;

	// プリンタ情報
	protected GetPrinterResponse m_PrinterInfo = null;

	// プリンタクラス
	protected PrinterCondition m_objPState = new BasePrinterCondition();

	/**
	 * Cleared when the first status event of kind 1 reaches dataUpdate.
	 */
	protected boolean m_bFirstASB = true;
	/**
	 * Set by power-on reports and cleared only when setASBEx receives its reply. While it is true,
	 * scans and pre-scans re-query extended status first, waitScanState returns at once, and
	 * waitInputData abandons a running scan.
	 */
	protected boolean m_bPowerOn = false;
	/**
	 * Set on claim and on power-on, cleared on power-off. For ADVANCED power reporting,
	 * setDeviceEnabled uses it to report an offline line as OFFLINE rather than OFF.
	 */
	protected boolean m_bPowerFlag = false;
	/**
	 * True only while the interactive health dialog is showing; beginRemovalProc then skips its
	 * slip-state precondition.
	 */
	protected boolean m_bCheckHealthMode = false;
	
	/**
	 * Non-null only during an interactive checkHealth. The receive paths record m_byHealthData and
	 * the health result codes only while it is set.
	 */
	protected HealthDialog m_HealthDlg = null;
	/**
	 * Image bytes from a successful health scan, shown and then cleared by actionCheckHealth.
	 */
	protected byte[] m_byHealthData = null;
	protected int m_iHealthResult = 0;
	protected int m_iHealthResultEx = 0;

	// JPOS内部IDX値
	protected int m_iInitIndex = 0;
	/**
	 * m_iInitIndex is the newest power-on count seen and m_iLastInitIndex the newest count whose
	 * initialization finished. When the finished count is at least the seen one, the stored power
	 * state is cleared.
	 */
	protected int m_iLastInitIndex = 0;

	// バイナリモード
	protected boolean m_bBinaryMode = false;

	// データ送信時のタイムアウトタイマ値(msec)
	protected int m_iBlockTimeout = 5000;		// default 5sec

	// エラー発生状態
	protected boolean m_bErrorFlag = false;

	// イメージコンバート
	protected boolean m_bImageConversion = false;

	// コンバート先フォーマット
	protected int m_iReadImageFormat = 0;

	/**
	 * Default until open sets the power-reporting capability from the configured port type.
	 */
	public BaseCheckScannerService()
	{
		m_iCapPowerReporting = JPOS_PR_STANDARD;
	}

	/**
	 * Performs one interactive health read. It waits without a limit for a check, positions it,
	 * scans it as SCAN_HEALTH with a 100000 ms wait, and raises any stored health error. It then
	 * waits for removal and shows the captured image in a dialog.
	 */
	protected void actionCheckHealth() throws JposException
	{
		// A timeout of -1 makes the wait unbounded, so this returns only once the check is ready
		// for endInsertionProc, or fails.
		beginInsertionProc( -1 );

		try
		{
			endInsertionProc();

			m_iHealthResult = 0;
			m_iHealthResultEx = 0;

			// m_iScanType must be set before the scan so that the receive callbacks store the
			// result in m_iHealthResult instead of queueing events.
			m_iScanType = SCAN_HEALTH;
			commonScanProc( null, 100000, true );

			// The receive callbacks fill these codes; a non-zero code means the scan failed even
			// though commonScanProc returned normally.
			if( m_iHealthResult != 0 )
			{
				throw JposExceptionEx.getObject( m_iHealthResult, m_iHealthResultEx );
			}
		}
		catch( JposException e )
		{
			// Waits for the check to be taken out before rethrowing; a removal failure is
			// swallowed so that the caller sees the original scan error.
			try
			{
				beginRemovalProc( -1 );
			}
			catch( JposException e2 )
			{
			}

			throw e;
		}

		// Removal errors on the success path are ignored, so a finished scan is never reported as
		// a failure.
		try
		{
			beginRemovalProc( -1 );
			endRemovalProc();
		}
		catch( JposException e )
		{
		}

		// Stays null when receiveEnd had no health dialog to record for, in which case there is
		// nothing to show.
		if( m_byHealthData == null )
		{
			return;
		}
		
		Frame frame = new Frame();
		
		// DiagImage に供するFrameの生成 
		ShowImageDialog dialog = new ShowImageDialog(frame, "CheckScanner");
		
		// Imageへの変換 
		BmpImageLoader imgLoader = new BmpImageLoader();
		Image image = null;
		try
		{
			// If the bytes cannot be decoded as an image, the method returns without showing
			// anything.
			image = imgLoader.getImage( getInputStreamFromByteArray( m_byHealthData ) );
		} catch (Exception ex) {
			return; 
		}
		dialog.setImage(image);
		
		
		// HealthDialogはモードレス、ImageDialogはモーダルで実行 
		m_HealthDlg.setModal(false);
		dialog.show();
		m_HealthDlg.setModal(true);

		frame = null;
		dialog = null;
		imgLoader = null;
		m_byHealthData = null;
	}


	/**
	 * Queues a DataEvent with status 0 through the common event queue rather than firing it
	 * directly.
	 */
	protected void addDataEvent()
	{
		DataEvent dataEvent = new DataEvent( m_EventSource, 0 );
		addEventObject( dataEvent );
	}


	/**
	 * Queues an input error whose locus and response depend on whether scanned data is still
	 * waiting. For example, with two images queued it becomes INPUT_DATA/CONTINUEINPUT, and with
	 * none it becomes INPUT/CLEAR.
	 */
	protected void addErrorEvent( int iCode, int iExtendedCode )
	{
		int	errorLocus;
		int	errorResponse;

		errorLocus	= JPOS_EL_INPUT;
		errorResponse	= JPOS_ER_CLEAR;

		if( m_DataQ.getSize() != 0 )
		{
			errorLocus	= JPOS_EL_INPUT_DATA;
			errorResponse	= JPOS_ER_CONTINUEINPUT;
		}

		ErrorEvent errorEvent = new ErrorEvent( m_EventSource, iCode, iExtendedCode, errorLocus, errorResponse );
		// Both stay set until clearInput. setDataEventEnabled checks the flag to raise a follow-up
		// error once no data is left.
		m_iState = JPOS_S_ERROR;
		m_bErrorFlag	= true;
		addEventObject( errorEvent );
	}


	/**
	 * Scans with a tag that is handed to scanCmd. It requires the attached-data capability, image
	 * format 1, a non-null tag of at most 1024 bytes, and a timeout of -1 or more.
	 */
	public synchronized void attachedData( byte[] abyData, int iTimeout ) throws JposException
	{
		checkOpenClaimEnable();

		if( !m_bCapAttachedData )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007 );
		}

		if( m_iImageFormat != 1 )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Invalid mode." );
		}
		
		if ( abyData == null || abyData.length > 1024 )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
		}
		
		if ( iTimeout < -1 )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7002 );
		}

		m_iScanType = SCAN_SYNC;

		commonScanProc( abyData, iTimeout, false );
	}


	public synchronized void beginInsertion( int iTimeout ) throws JposException
	{
		beginInsertionProc( iTimeout );
	}


	/**
	 * Waits for a check to be inserted by polling m_SlipState every 5 ms until it reports
	 * readyEndInsertion. A timeout of -1 waits forever, and a timeout of 0 still gives one 5 ms
	 * poll before giving up. checkError runs on every pass, so a device error ends the wait at
	 * once.
	 */
	protected void beginInsertionProc( int iTimeout ) throws JposException
	{
		checkOpenClaimEnable();

		if ( iTimeout < -1 )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
		}

		// The slip must be in a state that allows insertion to begin; the error check first makes
		// a busy or failed device report as such instead of as an invalid mode.
		checkError( false );
		if( !m_SlipState.readyBeginInsertion() )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Invalid mode." );
		}

		long lTime = System.currentTimeMillis();

		while( true )
		{
			try { Thread.sleep( 5 ); } catch( InterruptedException e ) {}

			checkError( false );
			if( m_SlipState.readyEndInsertion() )
			{
				break;
			}

			if( System.currentTimeMillis() - lTime >= iTimeout && iTimeout != -1 )
			{
				break;
			}
		}

		// Tested again after the loop, so a check that arrived in the last poll still succeeds
		// instead of timing out.
		if( !m_SlipState.readyEndInsertion() )
		{
			throw JposExceptionEx.getObject( JPOS_E_TIMEOUT, "Check is not inserted" );
		}
	}


	public synchronized void beginRemoval( int iTimeout ) throws JposException
	{
		beginRemovalProc( iTimeout );
	}


	/**
	 * Sends the removal command and polls every 5 ms until the slip reports readyEndRemoval.
	 * Timeout rules are the same as for insertion, with -1 meaning no limit.
	 */
	protected void beginRemovalProc( int iTimeout ) throws JposException
	{
		checkOpenClaimEnable();

		if ( iTimeout < -1 )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
		}
	
		checkError( false );

		// During the interactive health check the removal state is not required, so
		// actionCheckHealth can eject the check whatever the slip reports.
		if( !m_bCheckHealthMode && !m_SlipState.readyBeginRemoval() )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Invalid mode." );
		}

		outputData( ChkScnCommand.checkRemovalCmd() );

		long lTime = System.currentTimeMillis();
		int iCheckError = 0;
		int iSubCode[] = new int[1];

		String sText[] = { new String() };

		while( true )
		{
			try { Thread.sleep( 5 ); } catch( InterruptedException e ) {}

			// Only printer error 111 or subcode 5006 ends the wait early. checkError(true) always
			// throws, either with the device error or with OFFLINE, while other conditions are
			// ignored and polling continues.
			iCheckError = m_objPState.checkError( -1, iSubCode, sText );
			if( iCheckError == 111 || iSubCode[0] == 5006 )
			{
				checkError( true );
			}

			if( m_SlipState.readyEndRemoval() )
			{
				break;
			}

			if( System.currentTimeMillis() - lTime >= iTimeout && iTimeout != -1 )
			{
				break;
			}
		}

		// Checked again after the loop for the same reason as in beginInsertionProc.
		if( !m_SlipState.readyEndRemoval() )
		{
			throw JposExceptionEx.getObject( JPOS_E_TIMEOUT, "Check has not been removed" );
		}

	}
	
	
	/**
	 * Throws when the device cannot take a command. It checks, in order, for a busy or erroring
	 * paired service, then for a printer-condition error, and then, if bBusy is true, throws
	 * OFFLINE anyway. Because of that last step, a call with true always ends in an exception.
	 */
	protected void checkError( boolean bBusy ) throws JposException
	{
		BaseService objDevice = m_BaseCommPort.getPairDevice();
		if( objDevice != null )
		{
			int iState = JPOS_S_CLOSED;

			try
			{
				// If the paired service cannot report its state, CLOSED is kept and the pair is
				// not treated as busy.
				iState = objDevice.getState();
			}
			catch( JposException e ) {}

			if( iState == JPOS_S_BUSY || iState == JPOS_S_ERROR )
			{
				throw JposExceptionEx.getObject( JPOS_E_BUSY );
			}
		}

		int iCheckError = 0;
		int iSubCode[] = new int[1];

		String sText[] = { new String() };

		iCheckError = m_objPState.checkError( -1, iSubCode, sText );
		if( iCheckError != 0 )
		{
			// 拡張エラーはオフラインとして扱う
			if( iCheckError == JPOS_E_EXTENDED )
			{
				iCheckError = JPOS_E_OFFLINE;
			}
			
			// The exception carries the printer condition's subcode and text, so callers see the
			// device-specific reason.
			throw JposExceptionEx.getObject( iCheckError, iSubCode[0], sText[0] );
		}

		if( bBusy )
		{
			throw JposExceptionEx.getObject( JPOS_E_OFFLINE, "The device is busy or off-line." );
		}
	}


	/**
	 * Throws CLAIMED when this instance has not claimed the port but the static registry marks the
	 * port as claimed. A port name missing from the registry passes.
	 */
	protected void checkExclusiveAccess() throws JposException
	{
		int iPortIDX = getPortNameIndex();

		if( !m_bClaimed && iPortIDX != -1 )
		{
			if( ( ( PortInfo ) ga_vClaimed[m_iPortType].elementAt( iPortIDX ) ).getClaimed() )
			{
				throw JposExceptionEx.getObject( JPOS_E_CLAIMED );
			}
		}
	}


	/**
	 * Only the interactive level is supported; internal and external levels throw ILLEGAL with
	 * 1006. The dialog receives this service and drives the read, and its outcome becomes
	 * m_strCheckHealthText.
	 */
	public synchronized void checkHealth( int iLevel ) throws JposException
	{
		checkOpenClaimEnable();

		switch( iLevel )
		{
			case	JPOS_CH_INTERNAL:
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1006 );

			case	JPOS_CH_EXTERNAL:
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1006 );

			case	JPOS_CH_INTERACTIVE:

				Frame frame = new Frame( "" );
				m_HealthDlg = new HealthDialog(
						this,
						frame,
						"CheckScannerService: CheckHealth",
						"Read"
					);
				
				m_HealthDlg.setString( "Insert Check" );
				m_HealthDlg.setLocation( 40, 40 );

				// The flag brackets the show call so that removal during the dialog bypasses the
				// slip-state check.
				m_bCheckHealthMode = true;
				m_HealthDlg.show();
				m_bCheckHealthMode = false;

				frame = null;

				// An error captured by the dialog is recorded in the health text and rethrown to
				// the caller.
				Throwable jposException = m_HealthDlg.getJposException();

				if( jposException != null )
				{
					m_strCheckHealthText = new StringBuffer( "Interactive HCheck: Error - " ).append( jposException.getMessage() ).toString();

					m_HealthDlg = null;
					throw (JposException)jposException;

				}
				m_strCheckHealthText = new StringBuffer( "Interactive HCheck: " ).append( m_HealthDlg.getString() ).toString();
				m_HealthDlg = null;
				break;

			default:
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
		}
	}


	/**
	 * Returns whether the device reports being in scan mode. If no check was selected, it locks
	 * the port, clears the buffer and activates the sheet. It then sends the scan-mode query and
	 * waits up to 5000 ms for the reply. Any selection it made itself is undone before returning,
	 * and a lock or send failure returns false.
	 */
	protected boolean checkScanExec()
	{
		// The previous selection state and slip side are saved so that only a selection made here
		// is undone, on the same side.
		boolean bSlip = m_bSelectCheck;
		boolean bSide = m_SlipState.isSlipSide1();

		if( !m_bSelectCheck )
		{
			try
			{
				exclusivePort( true );
			}
			catch( JposException e )
			{
				return  false;
			}

			try
			{
				ByteArray cmd = new ByteArray();
				cmd.append( ChkScnCommand.clearBufferCmd() );
				cmd.append( ChkScnCommand.activeSheet( true ) );
				outputData( cmd.getBytes() );

			}
			catch( JposException e )
			{
				try
				{
					exclusivePort( false );
				}
				catch( JposException ee ){}
				return  false;
			}

			// Set before the query is sent so that outputData stops adding its selection prefix.
			m_bSelectCheck = true;
		}

		// Cleared so that waitScanState and checkScanMode see only the reply to this query.
		m_SlipState.resetScanState();

		try
		{
			outputData( ChkScnCommand.checkScanModeCmd() );
			// A send failure or a missing reply is ignored here, and checkScanMode then decides
			// from whatever state was received.
			waitScanState( 5000 );
		}
		catch( JposException e )
		{
		}

		boolean bScanMode = m_SlipState.checkScanMode();

		// selectSlip also clears m_bSelectCheck, so after this the port is unlocked and nothing is
		// selected, as it was before the call.
		if( !bSlip )
		{
			selectSlip( bSide, false );

			try
			{
				exclusivePort( false );
			}
			catch( JposException e2 ){}
		}

		return bScanMode;
	}


	/**
	 * Claims the port named in the entry. Each attempt finds or registers the port in ga_vClaimed
	 * for this port type, and if the port is free it opens it and sets up input, printer
	 * information and power status. Busy ports are retried every 10 ms until the timeout runs out,
	 * and -1 retries forever. Claiming an already-claimed service returns at once without touching
	 * anything.
	 */
	public synchronized void claim( int iTimeout ) throws JposException
	{
		int iPortIdx = -1;

		long lTime;

		checkOpened();

		if ( iTimeout < -1 )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
		}
		
		if( m_bClaimed )
		{
			return;
		}

		lTime = System.currentTimeMillis();

		// Being a do-while, the loop makes at least one attempt even with a timeout of 0.
		do
		{
			iPortIdx = getPortNameIndex();

			if( iPortIdx == -1 )
			{
				// 見つからなかったポート名の場合は vector に登録しておく
				PortInfo info = new PortInfo( m_strPortName );
				ga_vClaimed[m_iPortType].addElement( info );
				iPortIdx = getPortNameIndex();
			}

			if( !( ( PortInfo )ga_vClaimed[m_iPortType].elementAt( iPortIdx ) ).getClaimed() )
			{
				// 占有状態
				( ( PortInfo )ga_vClaimed[m_iPortType].elementAt( iPortIdx ) ).setClaimed( true );

				try
				{
					m_BaseCommPort = ( IComm )( ( ICommControl )CommControl.instance() ).portOpen( m_iPortType, m_strPortName, m_JposEntry );
				}
				catch( CommControlException e )
				{
					( ( PortInfo )ga_vClaimed[m_iPortType].elementAt( iPortIdx ) ).setClaimed( false );

					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, e.getResultCode() );
				}

				m_InputControl = InputControl.instance( m_strPortName, m_iPortType, m_JposEntry );

				m_InputControl.addPrinterInputListener( this );
				// The input control must be listening before startInitData and setASBEx, because
				// their replies arrive through dataUpdate.
				m_BaseCommPort.addDataUpdateListener( m_InputControl );
				m_BaseCommPort.addInputErrorListener( m_InputControl );
				
				m_PrinterInfo = PrinterInfo.instance( m_strPhysicalDeviceName, m_strPortName, m_iPortType, m_JposEntry );
				
				// On this path the port is closed and the claimed flag is reset.
				if ( m_PrinterInfo == null )
				{
					try
					{
						closePort();
					}
					catch( JposException e2 )
					{
					}

					((PortInfo) ga_vClaimed[m_iPortType].elementAt( iPortIdx )).setClaimed( false );

					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL );
				}

				try
				{
					// Initialization data and an extended status reply are both required. On
					// failure the port is closed and unclaimed; FAILURE or NOHARDWARE is reported
					// as FAILURE, and anything else as OFFLINE with 1009.
					m_PrinterInfo.startInitData( 0 );
					setASBEx();
				}
				catch ( JposException e )
				{
					try
					{
						closePort();
					}
					catch( JposException e2 )
					{
					}
					
					((PortInfo) ga_vClaimed[m_iPortType].elementAt( iPortIdx )).setClaimed( false );

					if ( e.getErrorCode() == JPOS_E_FAILURE || e.getErrorCode() == JPOS_E_NOHARDWARE )
					{
						throw JposExceptionEx.getObject( JPOS_E_FAILURE );
					}
					else
					{
						throw JposExceptionEx.getObject( JPOS_E_OFFLINE, 1009 );
					}
				}

				m_BaseCommPort.addOutputEmptyListener( this );
				m_BaseCommPort.addOutputErrorListener( this );
				m_BaseCommPort.addOutputEndListener( this );

				// Starts the scan thread and resets flags; it must run before any scan uses
				// m_ScanThread.
				initVartieties();

				// 初期化インデックスをリセット
				m_iInitIndex = 0;
				m_iLastInitIndex = 0;

				m_bClaimed = true;
				m_bPowerFlag = true;
				notifyJposEvent();
				break;
			}

			try
			{ // 待つんだ
				Thread.sleep( 10 );
			}
			catch ( Exception e ){ }
		}
		while( ( System.currentTimeMillis() - lTime < iTimeout ) || iTimeout == -1 );

		// Reached only when every attempt found the port already claimed until the timeout ran
		// out.
		if( !m_bClaimed )
		{
			// タイムアウト
			try
			{
				closePort();
			}
			catch( JposException e )
			{
			}
			throw JposExceptionEx.getObject( JPOS_E_TIMEOUT, "Unable to get Exclusive Access" );
		}

		// 占有成功
		m_BaseCommPort.addLineStatusListener( this, 4 );
		m_BaseCommPort.addPowerStatusListener( this );
		m_PrinterInfo.addInitDataListener( this );

		// 送信フォーマット選択
		selectSendFormat();
	}


	/**
	 * Drops queued images, clears the error state, returns to IDLE, and discards queued input
	 * events.
	 */
	public synchronized void clearInput() throws JposException
	{
		checkOpenClaim();

		m_DataQ.removeAll();
		m_bErrorFlag	= false;
		m_iState = JPOS_S_IDLE;

		m_JposEventQueue.clearInput();
	}


	/**
	 * Releases first if still claimed, so that the port and registry entry are freed before the
	 * base close.
	 */
	public synchronized void close() throws JposException
	{
		checkOpened();

		if( m_bClaimed )
		{
			release();
		}

		super.close();

		m_bOpened = false;
		m_iState = 101;
	}


	/**
	 * Detaches and closes PrinterInfo, InputControl and the port, in that order. Each step is
	 * skipped when its object was never created, so this also works after a claim that failed
	 * partway.
	 */
	protected void closePort() throws JposException
	{
		if( m_PrinterInfo != null )
		{
			m_PrinterInfo.removeInitDataListener( this );
			m_PrinterInfo.close();
		}
		
		if( m_InputControl != null )
		{
			m_InputControl.removePrinterInputListener( this );
			m_InputControl.close();

			// The InputControl instance is shared by port, so its listeners are removed from the
			// port only when no holder remains.
			if( m_InputControl.getInstanceCount() == 0 )
			{
				m_BaseCommPort.removeDataUpdateListener( m_InputControl );
				m_BaseCommPort.removeInputErrorListener( m_InputControl );
			}
		}

		if( m_BaseCommPort != null )
		{
			m_BaseCommPort.removeLineStatusListener( this, 4 );
			m_BaseCommPort.removePowerStatusListener( this );

			try
			{
				m_BaseCommPort.portClose();
			}
			catch ( CommControlException e )
			{
				// A port-close failure is reported as ILLEGAL with extended code 1101.
				throw new JposException( JPOS_E_ILLEGAL, 1101 );
			}
		}
	}


	/**
	 * Common path for normal and health scans. It checks the device and slip, locks the port, arms
	 * the scan thread, sends the command block from getScanCommand, and then waits for the reply
	 * within iTimeout. Every precondition failure resets m_iScanType to SCAN_IDLE so that later
	 * callbacks do not route results to a scan that never started.
	 */
	protected void commonScanProc( byte[] abyTag, int iTimeout, boolean bCheckHealth ) throws JposException
	{
		// After a power-on the extended status is refreshed first; setASBEx clears m_bPowerOn on
		// reply and otherwise throws OFFLINE.
		if( m_bPowerOn )
		{
			setASBEx();
		}

		checkError( false );

		// Discards data from any earlier scan so that waitInputData waits for a fresh receive.
		m_DataInfo.deleteData();

		if( !m_SlipState.readyBeginRemoval() )
		{
			m_iScanType = SCAN_IDLE;
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Invalid mode." );
		}
		if( !checkScanExec() )
		{
			m_iScanType = SCAN_IDLE;
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Invalid mode." );
		}

		// The lock is taken only when no selection is outstanding, because the selected state is
		// entered together with the port lock.
		if( !m_bSelectCheck )
		{
			try
			{
				exclusivePort( true );
			}
			catch( JposException e )
			{
				m_iScanType = SCAN_IDLE;
				throw e;
			}
		}

		// An ERROR state is left in place so that pending error handling is not hidden by BUSY.
		if( m_iState != JPOS_S_ERROR )
		{
			m_iState = JPOS_S_BUSY ;
		}

		// Clears the scan thread's data, gives it 80000 ms to wait for the first block, and
		// switches it to scan mode before the command goes out.
		m_ScanThread.resetScanData();
		m_ScanThread.setWaitTimeout( 80000 );
		m_ScanThread.setScanMode( true );
		try{
			m_ScanThread.notifyAll();
		}catch(Exception e){}

		try
		{
			// On a send failure the state, the thread's scan mode and the port lock are restored
			// before rethrowing.
			outputData( getScanCommand( abyTag, bCheckHealth ) );

		} catch( JposException e ) {
			if( m_iState != JPOS_S_ERROR )
			{
				m_iState = JPOS_S_IDLE;
			}

			try
			{
				m_ScanThread.setScanMode( false );
				exclusivePort( false );
			} catch( JposException ee ){}

			throw e;
		}

		m_bSelectCheck = true;

		// m_bSelectCheck stays true while the scan runs; scanCancel clears it and unlocks the port
		// when the scan ends.
		waitInputData( iTimeout );
	}


	/**
	 * Routes input events by kind: 1 carries the status value for both state trackers, 5 an
	 * extended status byte, 9 the scan-state reply, 10 image data for the scan thread, and 7 power
	 * data. Other kinds are ignored.
	 */
	public void dataUpdate( PrinterInputEvent PIevent )
	{
		if ( PIevent.getKind() == 1 ) {
			int iASB	= PIevent.getNewValue();
			PIevent.getChangeValue();
			if ( m_bFirstASB == true )
			{
				m_bFirstASB = false;
			}
			m_SlipState.setASB(iASB);
			m_objPState.setASB(iASB);

		}
		else if( PIevent.getKind() == 5 )
		{
			byte bASBEx = PIevent.getByte();
			m_SlipState.setASBEx( bASBEx );
		}
		else if( PIevent.getKind() == 9 )
		{
			m_SlipState.setScanState( PIevent.getData() );
		}
		else if( PIevent.getKind() == 10 )
		{
			m_ScanThread.setScanData( PIevent.getData() );
		}
		else if( PIevent.getKind() == 7 )
		{
			// Power data is ignored when the service is not claimed, because PrinterInfo and the
			// init indices belong to a claim.
			if ( !m_bClaimed ) return;
			
			byte[] data = PIevent.getData();
			
			m_objPState.setPower( data );
			
			// Data starting with the characters ';' and '1' marks power-on. The event's new value
			// becomes the init index, initialization data is requested again, and the stored power
			// state is cleared at once if that index is already initialized.
			if ( ((byte)data[0]) == ';' && ((byte)data[1]) == '1' )
			{
				m_bPowerOn = true;
				if ( m_PrinterInfo != null )
				{
					m_iInitIndex = PIevent.getNewValue();
					try
					{
						m_PrinterInfo.startInitData( m_iInitIndex );
					}
					catch ( JposException e )
					{
					}
				}
				
				if ( m_iLastInitIndex >= m_iInitIndex )
				{
					// 初期化済みなら電源状態をクリア
					m_objPState.setPower( null );
				}
			}
		}

	}


	/**
	 * Pass-through only. Index 1 with a byte[] object sends those bytes through outputData, with
	 * the selection prefix when no check is selected; other indexes give 7001 and other objects
	 * 7003.
	 */
	public  synchronized void directIO( int iIndex, int[] aiData, Object objObject ) throws JposException
	{
		checkOpenClaimEnable();

		// PASS THROUGH 
		if( iIndex != 1 )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
		}
		
		if( objObject instanceof byte[] )
		{
			outputData( ( byte[] ) objObject );
			return;
			
		}
		else
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7003 );
		}
	}


	/**
	 * Has no effect in this class.
	 */
	public void duringRealtimeStatus( boolean bStart )
	{
		
	}


	public synchronized void endInsertion() throws JposException
	{
		endInsertionProc();
	}


	/**
	 * Completes insertion. It sends the insertion command and then polls for up to a fixed 5000
	 * ms, independent of any caller timeout, until the slip is ready for removal, which means it
	 * is positioned for scanning. On any failure, including a device error during polling, the
	 * insert-cancel command is sent and the exception is rethrown.
	 */
	protected void endInsertionProc() throws JposException
	{
		checkOpenClaimEnable();

		checkError( false );
		// A slip that is already selected means insertion is not in progress, which is an invalid
		// mode.
		if( m_SlipState.selectSlip() )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Invalid mode." );
		}
		if( !m_SlipState.readyEndInsertion() )
		{
			throw JposExceptionEx.getObject( JPOS_E_EXTENDED, 9001, "Check not inserted" );

		}

		outputData( ChkScnCommand.checkInsertionCmd() );


		try
		{
			long lTime = System.currentTimeMillis();

			while( true )
			{
				try { Thread.sleep( 5 ); } catch( InterruptedException e ) {}

				checkError( false );

				// An empty state with no slip detected means the check was pulled out or never
				// fed.
				if( m_SlipState.isEmpty() && !m_SlipState.detectSlip() )
				{
					// 用紙が検出されなくなった場合は挿入失敗
					throw JposExceptionEx.getObject( JPOS_E_EXTENDED, 9001, "Check not inserted" );
				}

				if( m_SlipState.readyBeginRemoval() )
				{
					break;
				}

				if( System.currentTimeMillis() - lTime >= 5000 )
				{
					break;
				}

			}

			// A 5000 ms timeout without the slip becoming ready is reported as an invalid mode
			// rather than as TIMEOUT.
			if( !m_SlipState.readyBeginRemoval() )
			{
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Invalid mode." );
			}
		}
		catch( JposException e )
		{
			byte[] abyBuf = ChkScnCommand.insertCancelCmd();
			try{ outputData( abyBuf ); }
			catch ( Exception ex ){}

			throw e;
		}
	}


	public synchronized void endRemoval() throws JposException
	{
		endRemovalProc();
	}


	/**
	 * Succeeds only when the slip is neither positioned for removal nor detected. For example, a
	 * check still in place (readyBeginRemoval true) or a sensor still seeing it (detectSlip true)
	 * gives EXTENDED with 9002.
	 */
	protected void endRemovalProc() throws JposException
	{
		checkOpenClaimEnable();

		if( !m_SlipState.readyBeginRemoval() && !m_SlipState.detectSlip() )
		{
			return;
		}

		throw JposExceptionEx.getObject( JPOS_E_EXTENDED, 9002 );
	}


	/**
	 * Takes or releases the port's write lock with this service as owner; a comm failure becomes
	 * ILLEGAL carrying the comm result code.
	 */
	protected void exclusivePort( boolean bLock ) throws JposException
	{
		if( bLock )
		{
			try
			{
				m_BaseCommPort.reserveLockWriteData( this );
			}
			catch( CommControlException e )
			{
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, e.getResultCode() );
			}
		}
		else
		{
			try
			{
				m_BaseCommPort.unlockWriteData( this );
			}
			catch( CommControlException e )
			{
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, e.getResultCode() );
			}
		}
	}


	/**
	 * Delivers one queued image per event. The head of the queue becomes ImageData and
	 * ImageDataSize, and data events are disabled so that the next image waits for the application
	 * to enable them again. With an empty queue nothing is fired.
	 */
	protected void fireDataEvent( DataEvent dataEvent )
	{
		if( !m_DataQ.isEmpty() )
		{
			m_abyImageData = m_DataQ.getData( 0 );
			m_iImageDataSize = m_abyImageData.length;

			m_DataQ.removeAt( 0 );

			try { setDataEventEnabled( false ); }
			catch( JposException e ) {}

			cb.fireDataEvent( dataEvent );
		}
	}


	protected void fireDirectIOEvent( DirectIOEvent directIOEvent )
	{
	}


	/**
	 * Adjusts an error before firing. An INPUT error while images are still queued is put back on
	 * the event queue, and an INPUT_DATA error with no images left is rewritten to INPUT/CLEAR.
	 * After firing, an INPUT locus or a CLEAR response empties the input through clearInput.
	 */
	protected void fireErrorEvent( ErrorEvent errorEvent )
	{
		if( errorEvent.getErrorLocus() == JPOS_EL_INPUT && !m_DataQ.isEmpty() )
		{
			addEventObject( errorEvent );
			return;
		}

		if( errorEvent.getErrorLocus() == JPOS_EL_INPUT_DATA && m_DataQ.isEmpty() )
		{
			errorEvent = new ErrorEvent(
				m_EventSource,
				errorEvent.getErrorCode(),
				errorEvent.getErrorCodeExtended(),
				JPOS_EL_INPUT,
				JPOS_ER_CLEAR
			);
		}

		cb.fireErrorEvent( errorEvent );

		if( errorEvent.getErrorLocus() == JPOS_EL_INPUT ||
			errorEvent.getErrorResponse() == JPOS_ER_CLEAR )
		{
			try { clearInput(); }
			catch( JposException e ) {}
		}
	}


	protected void fireOutputCompleteEvent( OutputCompleteEvent outputCompleteEvent )
	{
	}


	protected void fireStatusUpdateEvent( StatusUpdateEvent statusUpdateEvent )
	{
		cb.fireStatusUpdateEvent( statusUpdateEvent );
	}


	public boolean getAutoDisable() throws JposException
	{
		checkOpened();
		return m_bAutoDisable;
	}


	public boolean getCapAttachedData() throws JposException
	{
		checkOpened();
		return m_bCapAttachedData;
	}


	public int getCapColor() throws JposException
	{
		checkOpened();
		return m_iCapColor;
	}


	public int getCapCroppingArea() throws JposException
	{
		checkOpened();
		return m_iCapCroppingArea;
	}


	public int getCapImageFormat() throws JposException
	{
		checkOpened();
		return m_iCapImageFormat;
	}


	public boolean getCapMICRDevice() throws JposException
	{
		checkOpened();
		return m_bCapMICRDevice;
	}


	public int getCapOrigin() throws JposException
	{
		checkOpened();
		return m_iCapOrigin;
	}


	public boolean getCapPreScan() throws JposException
	{
		checkOpened();
		return m_bCapPreScan;
	}


	public boolean getCapReadArea() throws JposException
	{
		checkOpened();
		return m_bCapReadArea;
	}


	public int getColor() throws JposException
	{
		checkOpened();
		return m_iColor;
	}


	public int getDataCount() throws JposException
	{
		checkOpened();
		return m_DataQ.getSize();
	}


	public boolean getDataEventEnabled() throws JposException
	{
		checkOpened();
		return m_bDataEventEnabled;
	}


	public boolean getDeviceEnabled() throws JposException
	{
		checkOpenClaim();
		return m_bDeviceEnabled;
	}


	/**
	 * In map mode 1 the stored value is converted by metricToInch on every read, so the field
	 * itself always holds the internal unit.
	 */
	public int getHAreaMax() throws JposException
	{
		checkOpened();

		if( m_iMapMode == 1 )
		{
			return metricToInch( m_iHAreaMax );
		}
		return m_iHAreaMax;
	}


	public int getHAreaMin() throws JposException
	{
		checkOpened();

		if( m_iMapMode == 1 )
		{
			return metricToInch( m_iHAreaMin );
		}

		return m_iHAreaMin;
	}


	public byte[] getImageData() throws JposException
	{
		checkOpened();
		return m_abyImageData;
	}


	public int getImageDataSize() throws JposException
	{
		checkOpened();
		return m_iImageDataSize;
	}


	public int getImageFormat() throws JposException
	{
		checkOpened();
		return m_iImageFormat;
	}

	/**
	 * Wraps the bytes without copying so that the image loader can read them as a stream.
	 */
	protected DataInputStream getInputStreamFromByteArray(byte[] buf)
	{
		ByteArrayInputStream input = new ByteArrayInputStream( buf );
		return new DataInputStream( input );
	}

	public int getMapMode() throws JposException
	{
		checkOpened();
		return m_iMapMode;
	}


	public int getOrigin() throws JposException
	{
		checkOpened();
		return m_iOrigin;
	}


	/**
	 * Linear search of the registry for this port type by port name; -1 means not registered. A
	 * null stored name raises NullPointerException, which ends the search with -1.
	 */
	protected int getPortNameIndex()
	{
		String sTemp = new String();

		try
		{
			for( int i = 0; i < ga_vClaimed[m_iPortType].size(); i++ )
			{
				sTemp = ( ( PortInfo )ga_vClaimed[m_iPortType].elementAt( i ) ).getPortName();
				if( sTemp.equals( m_strPortName ) )
				{
					return i;
				}
			}
		}
		catch ( NullPointerException ne ) {}
		return -1;
	}


	public int getQuality() throws JposException
	{
		checkOpened();
		return m_iQuality;
	}


	public String getQualityList() throws JposException
	{
		checkOpened();
		return m_strQualityList;
	}


	/**
	 * Builds one command block. It clears the buffer, sets data format, color and quality, resets
	 * cropping, sets the format, read area and cropping areas, then issues insertion, sheet
	 * activation and the scan itself with the optional tag. The health scan ignores user areas and
	 * uses a fixed area of 0, 0, 50, 30 with format 2.
	 */
	protected byte[] getScanCommand( byte[] abyTag, boolean bCheckHealth )
	{
		ByteArray cmd = new ByteArray();

		cmd.append( ChkScnCommand.clearBufferCmd() );
		cmd.append( ChkScnCommand.sendDataFormatCmd( m_iSendFormat ) );
		cmd.append( ChkScnCommand.colorCmd( m_iColor ) );
		cmd.append( ChkScnCommand.qualityCmd( m_iQuality ) );

		cmd.append( ChkScnCommand.resetCroppingAreaCmd( 0 ) );

		if( !bCheckHealth )
		{
			// When ConvertImage is available, the device is always asked for format 1, and
			// m_iReadImageFormat records the format that receiveEnd must convert to.
			if( m_bImageConversion == true )
			{
				m_iReadImageFormat = m_iImageFormat;
				cmd.append( ChkScnCommand.formatCmd( 1 ) );
			}
			else
			{
				cmd.append( ChkScnCommand.formatCmd( m_iImageFormat ) );			
			}

			// An empty m_rectRead means no read area was set, so the device area is reset.
			if( m_rectRead.isEmpty() )
			{
				cmd.append( ChkScnCommand.resetReadAreaCmd() );
			}
			else
			{
				cmd.append( ChkScnCommand.setReadAreaCmd(
					m_rectRead.x, m_rectRead.y, m_rectRead.width, m_rectRead.height ) );
			}

			// Cropping areas are numbered from 1 in the order they were added by setCroppingArea.
			for( int i = 0; i < m_vRectCropping.size(); i++ )
			{
				Rectangle rc = ( Rectangle )m_vRectCropping.elementAt( i );
				cmd.append( ChkScnCommand.setCroppingAreaCmd(
					i + 1, rc.x, rc.y, rc.width, rc.height ) );
			}
		}
		else
		{		
			if( m_bImageConversion == true )
			{
				m_iReadImageFormat = 2;
				cmd.append( ChkScnCommand.formatCmd( 1 ) );
			}
			else
			{
				cmd.append( ChkScnCommand.formatCmd( 2 ) );
			}
			cmd.append( ChkScnCommand.setReadAreaCmd( 0, 0, 50, 30 ) );
		}

		cmd.append( ChkScnCommand.checkInsertionCmd() );
		cmd.append( ChkScnCommand.activeSheet( true ) );
		cmd.append( ChkScnCommand.scanCmd( abyTag ) );

		return cmd.getBytes();
	}


	/**
	 * Maps m_DataInfo's result to a JavaPOS code and writes the extended code into piSubCode[0].
	 * For example, 108 (set by receiveTimeout) gives ILLEGAL with 9006, and 101 gives FAILURE with
	 * 9003. Unlisted results are returned unchanged and leave piSubCode untouched.
	 */
	protected int getScanErrorCode( int[] piSubCode )
	{
		int iCode = m_DataInfo.getResult();

		// スキャン結果をエラーコードと拡張コードに変換
		switch( iCode )
		{
			case	-1:
			case	108:
				piSubCode[0] = 9006;
				iCode = JPOS_E_ILLEGAL;
				break;

			case	0:
			case	101:
				piSubCode[0] = 9003;
				iCode = JPOS_E_FAILURE;
				break;

			case	102:
				piSubCode[0] = 9007;
				iCode = JPOS_E_FAILURE;
				break;

			case	103:
			case	104:
				piSubCode[0] = 9004;
				iCode = JPOS_E_ILLEGAL;
				break;

			case	105:
				piSubCode[0] = 9009;
				iCode = JPOS_E_ILLEGAL;
				break;

			case	106:
				piSubCode[0] = 9010;
				iCode = JPOS_E_ILLEGAL;
				break;

			case	107:
				piSubCode[0] = 9011;
				iCode = JPOS_E_FAILURE;
				break;

			default:
				break;

		}
		return iCode;
	}


	protected int getScanType()
	{
		return m_iScanType;
	}


	public int getVAreaMax() throws JposException
	{
		checkOpened();

		if( m_iMapMode == 1 )
		{
			return metricToInch( m_iVAreaMax );
		}

		return m_iVAreaMax;
	}


	public int getVAreaMin() throws JposException
	{
		checkOpened();

		if( m_iMapMode == 1 )
		{
			return metricToInch( m_iVAreaMin  );
		}
		return m_iVAreaMin;
	}


	/**
	 * Truncates to whole hundreds. For example, 1000 gives 1000 * 25.4 / 1000 = 25.4, which is
	 * truncated to 25 and multiplied to 2500.
	 */
	protected int inchToMetric( int iValue )
	{
		return ( int )( iValue * 25.4 / 1000.0 ) * 100;
	}


	/**
	 * Resets per-claim state and starts a new scan thread; called once per successful claim, and
	 * stopThread ends the thread on release.
	 */
	protected void initVartieties()
	{
		// 値を初期化
		m_bSelectCheck = false;
		m_bErrorFlag	= false;
		m_iScanType = SCAN_IDLE;

		m_ScanThread = new ScanProcessThread( this );
		m_ScanThread.start();

		// 電源状態をクリア
		m_objPState.setPower( null );
	}


	/**
	 * Called when initialization for a power-on count finishes. Once the finished count reaches
	 * the newest seen count, the stored power state is cleared so that checkError stops reporting
	 * it.
	 */
	public void initializeFinished( int iIndex )
	{
		m_iLastInitIndex = iIndex;

		if( m_iLastInitIndex >= m_iInitIndex )
		{
			m_objPState.setPower( null );
		}
	}


	/**
	 * Restores property defaults on open. Quality list and areas start empty, so setQuality
	 * rejects every value until m_aiQualityList is filled.
	 */
	protected void initializeVariables()
	{
		m_iImageFormat = 0;

		m_iOrigin = 0;

		m_iQuality = 0;

		m_strQualityList = new String( "" );

		m_iMapMode = 0;

		m_iColor = 0;

		m_iVAreaMin = 0;

		m_iVAreaMax = 0;

		m_iHAreaMin = 0;

		m_iHAreaMax = 0;

		m_aiQualityList = new int[0];

		m_rectRead = new Rectangle();

		m_vRectCropping = new Vector();
		m_strCheckHealthText = "";

		m_bClaimed = false;
		m_bDeviceEnabled = false;
		m_bFreezeEvents = false;
		m_iState = JPOS_S_IDLE;
		m_bDataEventEnabled = false;

		m_bAutoDisable = false;
	}


	/**
	 * Reports line-status changes only when power notification and the device are both enabled. A
	 * live line is ONLINE; a dead line is OFFLINE with ADVANCED reporting and OFF_OFFLINE
	 * otherwise. A StatusUpdateEvent is queued only when the state changes.
	 */
	public void lineStatusAvailable( LineStatusEvent lineStatusEvent )
	{
		boolean bForce = false;

		if( m_iPowerNotify != JPOS_PN_ENABLED )
		{
			return;
		}

		if( !m_bDeviceEnabled )
		{
			return;
		}

		int iState;

		if( lineStatusEvent.getValue() == true )
		{
			if( m_iPowerState != JPOS_PS_ONLINE )
			{
				bForce = true;
			}
			m_iPowerState = iState = JPOS_PS_ONLINE;
		}
		else
		{
			if( m_iCapPowerReporting == JPOS_PR_ADVANCED )
			{
				if( m_iPowerState != JPOS_PS_OFFLINE )
				{
					bForce = true;
				}
				m_iPowerState = iState = JPOS_PS_OFFLINE;
			}
			else
			{
				if( m_iPowerState != JPOS_PS_OFF_OFFLINE )
				{
					bForce = true;
				}
				m_iPowerState = iState = JPOS_PS_OFF_OFFLINE;
			}
		}
		if( bForce )
		{
			StatusUpdateEvent statusUpdateEvent = new StatusUpdateEvent( m_EventSource, iState );
			addEventObject( statusUpdateEvent );
		}
	}


	/**
	 * Divides by 25.4 after scaling by 10 and rounds any fraction up. For example, 2500 gives
	 * 25000 / 25.4 = 984.25, and with a non-zero remainder the result is 985.
	 */
	protected int metricToInch( int iValue )
	{
		return ( int )( iValue * 10 / 25.4 ) + ( iValue * 10 % 25.4 == 0.0 ? 0 : 1 );
	}


	/**
	 * Validates arguments, probes for image conversion, resets properties, reads the entry
	 * settings, derives power-reporting capability from the port type, and starts the event
	 * thread. A second open without close throws 1003.
	 */
	public synchronized void open( String sName, EventCallbacks eventCallbacks ) throws JposException
	{
		if( sName == null )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
		}

		if( eventCallbacks == null )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7002 );
		}

		if( m_bOpened == true )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1003 );
		}

		// イメージコンバートオブジェクトが作成できるかチェック
		m_bImageConversion = true;
		try
		{
			ConvertImage cImage = null;			
			cImage = new ConvertImage();
		}
		catch( Throwable th )
		{
			// 例外発生したらリセット
			m_bImageConversion = false;
		}

		// メンバ変数初期化
		initializeVariables();

		// jpos.xmlからpropertiesを取得
		readJposEntry();


		// ポートタイプに応じた対応パワーレポート
		switch ( m_iPortType )
		{
		case 0:
			m_iCapPowerReporting = JPOS_PR_STANDARD;
			break;

		case 2:
		case 3:
			m_iCapPowerReporting = JPOS_PR_ADVANCED;
			break;

		default:
			m_iCapPowerReporting = JPOS_PR_NONE;

		}
		m_bCheckedClaimed					= true;
		m_bCheckedDataEventEnabled			= true;

		startJposEventThread( eventCallbacks );

		m_bOpened = true;
	}


	/**
	 * Normal send through the port's writeData overload without its extra argument.
	 */
	protected void outputData( byte[] data ) throws JposException
	{
		outputData( data, true );
	}

	protected void outputData( byte[] data, boolean bNormal ) throws JposException
	{
		ByteArray cmd = new ByteArray();

		// While no check is selected, every command is prefixed with a fixed three-byte sequence.
		if( !m_bSelectCheck )
		{
			cmd.append( new byte[] { 0x1B, '=', 0x01 } );
		}

		cmd.append( data );

		try
		{
			if( bNormal )
			{
				m_BaseCommPort.writeData( this, cmd.getBytes(), 1 );
			}
			else
			{
				// Used for ACK and cancel during receive, through the writeData overload that
				// takes an extra 0 argument.
				m_BaseCommPort.writeData( this, cmd.getBytes(), 1, 0 );
			}
		}
		catch( CommControlException e )
		{
			// A write failure is always turned into an exception, because checkError(true) either
			// throws the device error or throws OFFLINE.
			checkError( true );
		}
	}


	/**
	 * The output listeners are registered in claim but have no effect in this class.
	 */
	public void outputEmptyAvailable( OutputEmptyEvent oee )
	{
	}


	public void outputEndAvailable( OutputEndEvent oee )
	{
	}


	public void outputErrorAvailable( OutputErrorEvent oee )
	{
	}


	/**
	 * Value 1 is power-on: the flags are set, and a power-on count not seen before restarts
	 * initialization data, while stale or repeated counts are ignored. Any other value is
	 * power-off: the stored power state is set to POWER_OFF_DATA, and an OFF status update is
	 * queued when notification and the device are enabled and the state changes.
	 */
	public void powerStatusAvailable( PowerStatusEvent powerStatusEvent )
	{
		if( powerStatusEvent.getValue() == 1 )
		{
			m_bPowerOn = true;
			m_bPowerFlag = true;

			if ( powerStatusEvent.getIndex() <= m_iInitIndex )
			{
				// 既に認識したカウントのときは何もしない
				return;
			}
			m_iInitIndex = powerStatusEvent.getIndex();
			
			if ( m_PrinterInfo != null )
			{
				// 電源オン状態を設定
				m_objPState.setPower( POWER_ON_DATA );
				try
				{
					// 初期化データ取得開始
					m_PrinterInfo.startInitData( m_iInitIndex );
				}
				catch ( JposException e )
				{
				}
			}
			
			if ( m_iLastInitIndex >= m_iInitIndex )
			{
				// 初期化済みなら電源状態をクリア
				m_objPState.setPower( null );
			}
		}
		else
		{
			m_bPowerFlag = false;

			if( m_iPowerNotify == JPOS_PN_ENABLED && m_bDeviceEnabled )
			{
				if( m_iPowerState !=  JPOS_PS_OFF )
				{
					StatusUpdateEvent statusUpdateEvent = new StatusUpdateEvent( m_EventSource, JPOS_PS_OFF );
					addEventObject( statusUpdateEvent );
				}
				m_iPowerState = JPOS_PS_OFF;
			}

			// 電源オフ状態を設定
			m_objPState.setPower( POWER_OFF_DATA );
		}
	}


	/**
	 * The finally block makes sure setScanMode(false) follows every pre-scan, including failed
	 * ones.
	 */
	public synchronized void preScan() throws JposException
	{
		setScanMode( true );

		try
		{
			preScanProc();

		}
		catch( JposException e )
		{
			throw e;
		}
		finally
		{
			setScanMode( false );
		}
	}


	/**
	 * Pre-scans the check. It sends sheet activation and the pre-scan command under the port lock,
	 * then waits up to 10000 ms for the scan-state reply. A missing reply while a power-on is
	 * pending is a plain failure, and otherwise it gives 1010. Any failure is held until the slip
	 * has been reselected or the scan cancelled and the port unlocked.
	 */
	protected void preScanProc() throws JposException
	{
		checkOpenClaimEnable();

		JposException jposexception = null;

		if( !m_bCapPreScan )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007 );
		}

		if( m_bPowerOn )
		{
			setASBEx();
		}

		checkError( false );

		if( !m_SlipState.readyBeginRemoval() )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Invalid mode." );
		}

		// The slip side is read before checkScanExec changes the selection, so that it can be
		// restored afterwards.
		boolean bSide = m_SlipState.isSlipSide1();

		if( !checkScanExec() )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Invalid mode." );
		}

		exclusivePort( true );

		ByteArray cmd = new ByteArray();

		cmd.append( ChkScnCommand.activeSheet( true ) );
		cmd.append( ChkScnCommand.preScanCmd() );

		// Cleared before sending so that waitScanState sees only the reply to this pre-scan.
		m_SlipState.resetScanState();

		try
		{
			outputData( cmd.getBytes() );

		}
		catch( JposException e )
		{
			try
			{
				exclusivePort( false );
			}
			catch( JposException ee ) { }

			throw e;
		}

		m_bSelectCheck = true;

		boolean bResult = false;
		if( waitScanState( 10000 ) )
		{
			bResult = m_SlipState.checkPreScanResult();

			if( !bResult )
			{
				jposexception = JposExceptionEx.getObject( JPOS_E_ILLEGAL, "PreScan failed." );
			}

		}
		else if( m_bPowerOn )
		{
			jposexception = JposExceptionEx.getObject( JPOS_E_ILLEGAL, "PreScan failed." );
		}
		else
		{
			jposexception = JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1010 );
		}

		// If the device is still in scan mode, the slip is selected again with setup; otherwise
		// the scan is cancelled, which also clears the selection.
		if( checkScanExec() )
		{
			selectSlip( bSide, true );
		}
		else
		{
			scanCancel();
		}

		try
		{
			exclusivePort( false );
		}
		catch( JposException e ) {}

		if( jposexception != null )
		{
			throw jposexception;
		}
	}


	/**
	 * Reads settings from the entry, each on its own so that one bad value does not stop the rest.
	 * On failure, port type becomes 0, port name empty, binary mode off and read timeout 5000 ms;
	 * PhysicalDevice and CheckDeviceEnabled keep their previous values.
	 */
	protected void readJposEntry()
	{
		// ポートタイプ
		try
		{
			m_iPortType = Integer.parseInt( ( String ) m_JposEntry.getPropertyValue( "PortType" ) );
		}
		catch ( Exception e )
		{
			m_iPortType = 0;
		}

		// ポート名
		try
		{
			m_strPortName = ( String ) m_JposEntry.getPropertyValue( "PortName" );
		}
		catch ( Exception e )
		{
			m_strPortName = new String( "" );
		}

		// PhysicalDevice
		try
		{
			m_strPhysicalDeviceName = ( String ) m_JposEntry.getPropertyValue( "PhysicalDevice" );
		}
		catch ( Exception e ) {}

		// キャッシュ(CheckDeviceEnabled)
		try
		{
			m_bCheckedDeviceEnabled = Integer.parseInt( ( String ) m_JposEntry.getPropertyValue( "CheckDeviceEnabled" ) ) != 0 ? true : false;
		}
		catch ( Exception e ) {}

		// イメージデータの読み取り形式(ReadBinary)
		try
		{
			m_bBinaryMode = Integer.parseInt( ( String ) m_JposEntry.getPropertyValue( "ReadBinary" ) ) != 0 ? true : false;
		}
		catch ( Exception e ) {
			m_bBinaryMode = false;
		}
		
		try
		{
			m_iBlockTimeout = Integer.parseInt( ( String ) m_JposEntry.getPropertyValue( "ReadTimeout" ) );
		}
		catch ( Exception e ) {
			m_iBlockTimeout = 5000;
		}		
	}


	/**
	 * Finishes a scan whose last block has arrived. It ACKs, leaves BUSY, and on result 1 converts
	 * the image if needed and hands it over; any other result goes to receiveError. It always ends
	 * by cancelling and returning to SCAN_IDLE.
	 */
	protected void receiveEnd()
	{
		try
		{
			outputData( ChkScnCommand.RES_ACK, false );
		} catch( JposException e ) { }

		if( m_iState != JPOS_S_ERROR )
		{
			m_iState = JPOS_S_IDLE;
		}

		int res = m_DataInfo.getResult();

		if( res == 1 )
		{
			byte[] imgData = m_DataInfo.getCheckData();
			
			if( m_bImageConversion == true )
			{
				// If conversion fails, the unconverted format 1 data is kept and delivered.
				try
				{							 	
					ConvertImage cImage = null;
					cImage = new ConvertImage();
					
					cImage.setImageData( 1, imgData );
					imgData = cImage.getImageData( m_iReadImageFormat );
					cImage = null;
				}
				catch( Throwable th )
				{
				}
			}

			m_DataInfo.setResult( res );

			switch( m_iScanType )
			{
				case	SCAN_SYNC: // イメージデータ単体の場合
					m_DataQ.add( imgData );

					// With auto-disable, the device is disabled before the DataEvent is queued; a
					// failure to disable is ignored.
					if( m_bAutoDisable )
					{
						try
						{
							setDeviceEnabled( false );
							
						}
						catch( JposException e ) {}
					}

					addEventObject( new DataEvent( m_EventSource, 0 ) );
					break;

				case	SCAN_HEALTH:
					if( m_HealthDlg != null )
					{
						m_byHealthData = imgData;
						m_iHealthResult = 0;
						m_iHealthResultEx = 0;
					}
					break;

				default:
					break;
			}
		}
		else {

			// 終了コードがエラーだった場合
			m_DataInfo.setResult( res );
			receiveError();

		}
		
		// SCANキャンセルコマンドの送信
		scanCancel();
		
		m_iScanType = SCAN_IDLE;
	}


	/**
	 * Converts the scan result into codes through getScanErrorCode. A normal scan gets an
	 * ErrorEvent, and a health scan stores the codes for actionCheckHealth. Afterwards the scan is
	 * cancelled and SCAN_IDLE restored.
	 */
	protected void receiveError()
	{
		int iCode = 0;
		int iSubCode[] = new int[1];

		iCode = getScanErrorCode( iSubCode );

		if( m_iState != JPOS_S_ERROR )
		{
			m_iState = JPOS_S_IDLE;
		}

		switch( m_iScanType )
		{
			// 単体コマンドの場合
			case	SCAN_SYNC:
				addErrorEvent( iCode, iSubCode[0] );
				break;

			case	SCAN_HEALTH:
				if( m_HealthDlg != null )
				{
					m_iHealthResult = iCode;
					m_iHealthResultEx = iSubCode[0];
				}
				break;

			default:
				break;
		}
		// SCANキャンセルコマンドの送信
		scanCancel();
		
		m_iScanType = SCAN_IDLE;
	}


	/**
	 * m_DataInfo accumulates the block and returns a sequence code: 1 asks for the next block, 2
	 * finishes, 3 fails, and any other value waits silently for more data.
	 */
	protected void receiveImageData( byte[] imgData )
	{
		int iSequence = m_DataInfo.addReceiveData( imgData );

		switch( iSequence )
		{
			case	1:
				receiveNext();
				break;

			case	2:
				receiveEnd();
				break;

			case	3:
				receiveError();
				break;

			default:
				break;
		}
	}


	/**
	 * Requests the next block. The scan thread's wait is shortened to the ReadTimeout setting, the
	 * device is checked and an ACK sent. iCode tracks the step reached, 9009 if the check fails
	 * and 9008 if the ACK fails, and on failure the scan is marked with result 105, reported and
	 * cancelled.
	 */
	protected void receiveNext()
	{
		// Receive次のデータ待ちタイムアウト値変更
		m_ScanThread.setWaitTimeout( m_iBlockTimeout );

		int iCode = 9009;
		
		try
		{
			// 状態をチェック
			checkError( false );

			// 次のデータ要求(ACKを送信)
			iCode = 9008;
			outputData( ChkScnCommand.RES_ACK, false );
			iCode = 0;

		}
		catch( JposException e )
		{
			if( m_iState != JPOS_S_ERROR )
			{
				m_iState = JPOS_S_IDLE;
			}
			m_DataInfo.setResult( 105 );
	
			switch( m_iScanType )
			{
				case	SCAN_SYNC:
					addErrorEvent( JPOS_E_ILLEGAL, iCode );
					break;

				case	SCAN_HEALTH:
					if( m_HealthDlg != null )
					{
						m_iHealthResult = JPOS_E_ILLEGAL;
						m_iHealthResultEx = iCode;
					}
					break;

				default:
					break;
			}
			// SCANキャンセルコマンドの送信
			scanCancel();
		}
	}


	/**
	 * Called when no block arrives in time. Result 108 maps to ILLEGAL with 9006, which becomes an
	 * ErrorEvent or a stored health result, and the scan is cancelled; other scan types only
	 * return to idle.
	 */
	protected void receiveTimeout()
	{
		int[] piData = new int[1];

		if( m_iState != JPOS_S_ERROR )
		{
			m_iState = JPOS_S_IDLE;
		}


		switch( m_iScanType )
		{
			// 単体コマンドの場合
			case	SCAN_SYNC:
				m_DataInfo.setResult( 108 );
				addErrorEvent( getScanErrorCode( piData ), piData[0] );
				scanCancel();
				break;

			case	SCAN_HEALTH:
				m_DataInfo.setResult( 108 );
				int iCode2 = getScanErrorCode( piData );
				if( m_HealthDlg != null )
				{
					m_iHealthResult = iCode2;
					m_iHealthResultEx = piData[0];
				}
				scanCancel();
				break;

			default:
				break;
		}
		
		m_iScanType = SCAN_IDLE;
	}


	/**
	 * Disables the device, removes output listeners, marks the registry entry free, clears queued
	 * data, events and areas, stops the scan thread, and finally closes the port. Calling it
	 * without a claim throws 1004.
	 */
	public synchronized void release() throws JposException
	{
		int		iPortIdx	= -1;

		checkOpened();

		if( m_bClaimed == false )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1004 );
		}

		if( m_bDeviceEnabled )
		{
			setDeviceEnabled( false );
		}

		m_BaseCommPort.removeOutputEmptyListener( this );
		m_BaseCommPort.removeOutputErrorListener( this );
		m_BaseCommPort.removeOutputEndListener( this );

		// 占有解除
		iPortIdx = getPortNameIndex();
		if ( iPortIdx != -1 )
		{
			( ( PortInfo )ga_vClaimed[m_iPortType].elementAt( iPortIdx ) ).setClaimed( false );
		}
		
		m_bClaimed = false;
		notifyJposEvent();

		m_DataQ.removeAll();
		
		m_JposEventQueue.clearAll();


		m_vRectCropping.removeAllElements();
		m_rectRead = new Rectangle();
		
		stopThread();

		closePort();
	}


	/**
	 * Fails with an invalid mode when no cropping area exists, so an empty reset is reported
	 * rather than ignored.
	 */
	public synchronized void resetCroppingArea() throws JposException
	{
		checkOpenClaimEnable();

		if( m_vRectCropping.size() == 0 )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Invalid mode." );
		}

		m_vRectCropping.removeAllElements();
	}


	/**
	 * Fails when no read area is set; the new empty rectangle makes getScanCommand reset the
	 * device read area.
	 */
	public synchronized void resetReadArea() throws JposException
	{
		checkOpenClaimEnable();

		if( m_rectRead.isEmpty() )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Invalid mode." );
		}

		m_rectRead = null;
		m_rectRead = new Rectangle();
	}


	/**
	 * Synchronous scan of the positioned check; a timeout of -1 waits without limit and 0 returns
	 * TIMEOUT unless data is already present.
	 */
	public synchronized void scan( int iTimeout ) throws JposException
	{
		checkOpenClaimEnable();

		if ( iTimeout < -1 )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
		}

		m_iScanType = SCAN_SYNC;

		commonScanProc( null, iTimeout, false );
	}


	/**
	 * Ends a scan. Returns at once when no check is selected, which makes repeated calls harmless.
	 * Otherwise it stops the thread's scan mode, sends cancel and sheet deactivation with send
	 * errors ignored, clears the selection and releases the port lock.
	 */
	protected void scanCancel()
	{
		if( !m_bSelectCheck )
		{
			return;
		}

		m_iScanType = SCAN_IDLE;
		m_ScanThread.setScanMode( false );

		try
		{
			// スキャン中の場合を考慮して、スキャンキャンセル
			outputData( ChkScnCommand.RES_CAN, false );
			outputData( ChkScnCommand.activeSheet( false ), false );
		} 
		catch( JposException e ) { }

		m_bSelectCheck = false;

		try
		{
			exclusivePort( false );
		}
		catch( JposException e ){}
	}


	/**
	 * ReadBinary chooses both the parser for received blocks and the send-format code 2 or 1 that
	 * getScanCommand sends.
	 */
	protected void selectSendFormat()
	{
		if( m_bBinaryMode )
		{
			m_DataInfo = new BinaryDataInfo();
			m_iSendFormat = 2;
		}
		else
		{
			m_DataInfo = new CheckDataInfo();
			m_iSendFormat = 1;
		}
	}


	/**
	 * Selects the slip on the given side, optionally with setup, then waits 500 ms and polls every
	 * 10 ms for up to 2500 ms until that side is selected and not empty. A send failure returns at
	 * once and leaves m_bSelectCheck unchanged.
	 */
	protected void selectSlip( boolean bSide1, boolean bInsert )
	{
		ByteArray cmd = new ByteArray();

		cmd.append( ChkScnCommand.selectSlipCmd( bSide1 ) );

		if( bInsert )
		{
			cmd.append( ChkScnCommand.setupSlipCmd() );
		}

		try
		{
			outputData( cmd.getBytes() );

		}
		catch( JposException e )
		{
			return;
		}

		try { Thread.sleep( 500 ); } catch( InterruptedException e ) {}

		long lTime = System.currentTimeMillis();

		do
		{
			try { Thread.sleep( 10 ); } catch( InterruptedException e ) {}
		}
		while( !( m_SlipState.selectSlip() && m_SlipState.isSlipSide1() == bSide1 && !m_SlipState.isEmpty() )
				&& System.currentTimeMillis() - lTime < 2500 );

		// Cleared even if the polling timed out, so the following commands carry the selection
		// prefix again.
		m_bSelectCheck = false;
	}


	/**
	 * Requests extended status and waits up to 2500 ms, polling every 10 ms, for the reply through
	 * dataUpdate kind 5. A reply also clears m_bPowerOn; no reply throws OFFLINE with 1009.
	 */
	protected void setASBEx() throws JposException
	{
		byte[] abyBuf = new byte[] {0x1c, 0x28, 0x65, 0x02, 0x00, 0x33, 0x03};

		// Reset before sending so that an older reply cannot satisfy the wait.
		m_SlipState.resetASBEx();
		outputData( abyBuf );

		long lTime = System.currentTimeMillis();

		while( true )
		{
			if( m_SlipState.isReceiveASBEx() )
			{
				m_bPowerOn = false;
				return;
			}

			try { Thread.sleep( 10 ); } catch( InterruptedException e ) {}

			if( System.currentTimeMillis() - lTime >= 2500 )
			{
				break;
			}
		}

		throw JposExceptionEx.getObject( JPOS_E_OFFLINE, 1009 );
	}


	/**
	 * Validates and stores a read or cropping rectangle. In map mode 1 the corners are checked
	 * against the converted bounds and then converted to internal units by inchToMetric, and both
	 * modes then check the internal ranges.
	 */
	protected void setAreaCommon(
		int iArea,
		int iAreaX1,
		int iAreaY1,
		int iAreaX2,
		int iAreaY2 ) throws JposException
	{
		// マップモード1の場合は範囲を確認して内部単位に変換する
		if ( m_iMapMode == 1 )
		{
			if( ( iAreaX1 < metricToInch( m_iHAreaMin ) || metricToInch( m_iHAreaMax ) <= iAreaX1 ) )
			{
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
			}

			if( ( iAreaY1 < metricToInch( m_iVAreaMin ) || metricToInch( m_iVAreaMax ) <= iAreaY1 ) )
			{
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7002 );
			}

			if( iAreaX2 <= iAreaX1 || ( metricToInch( m_iHAreaMax ) < iAreaX2 ) )
			{
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7003 );
			}

			if( iAreaY2 <= iAreaY1 || ( metricToInch( m_iVAreaMax ) < iAreaY2 ) )
			{
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7004 );
			}

			iAreaX1 = inchToMetric( iAreaX1 );
			iAreaY1 = inchToMetric( iAreaY1 );
			iAreaX2 = inchToMetric( iAreaX2 );
			iAreaY2 = inchToMetric( iAreaY2 );
		}

		// The start must lie at least 200 units inside the maximum; for example, with HAreaMax
		// 8000, X1 7900 fails and 7800 passes.
		if( iAreaX1 < m_iHAreaMin || ( m_iHAreaMax < ( iAreaX1 + 200 ) ) )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
		}

		if( iAreaY1 < m_iVAreaMin || ( m_iVAreaMax < ( iAreaY1 + 200 ) ) )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7002 );
		}

		// The end must exceed the start by at least two whole hundreds. For example, with X1 0, X2
		// 150 fails because 1 <= 1, while X2 200 passes.
		if( ( iAreaX2 / 100 ) <= ( iAreaX1 / 100 + 1 ) || m_iHAreaMax < iAreaX2 )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7003 );
		}

		if( ( iAreaY2 / 100 ) <= ( iAreaY1 / 100 + 1 ) || m_iVAreaMax < iAreaY2 )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7004 );
		}


		// Offsets from the minimums in hundreds: x and width come from the vertical start and end,
		// and y and height from the horizontal start and end. For example, with VAreaMin 0 and Y1
		// 500, x is 5.
		Rectangle rect = new Rectangle(
			  ( iAreaY1 - m_iVAreaMin ) / 100,	// left
			  ( iAreaX1 - m_iHAreaMin ) / 100,	// top
			  ( iAreaY2 - m_iVAreaMin ) / 100,	// width
			  ( iAreaX2 - m_iHAreaMin ) / 100	// height
		);

		switch( iArea )
		{
			case	ID_AREA_READ:
				m_rectRead = rect;
				break;

			case	ID_AREA_CROPPING:
				m_vRectCropping.addElement( rect );
				break;

			default:
				break;
		}
	}


	public synchronized void setAutoDisable( boolean bOn ) throws JposException
	{
		checkOpened();

		if( m_bAutoDisable != bOn )
		{
			m_bAutoDisable = bOn;
		}
	}


	/**
	 * Color n (1 to 5) must have bit 1 << (n - 1) set in m_iCapColor. For example, with
	 * m_iCapColor 5, color 3 (bit 4) is accepted and color 2 (bit 2) is rejected with 1007.
	 */
	public synchronized void setColor( int iColor ) throws JposException
	{
		checkOpened();

		int iCap = 0;

		switch( iColor )
		{
			case	1:
				iCap = 1;
				break;

			case	2:
				iCap = 2;
				break;

			case	3:
				iCap = 4;
				break;

			case	4:
				iCap = 8;
				break;

			case	5:
				iCap = 16;
				break;

			default:
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
		}

		if( ( m_iCapColor & iCap ) != iCap )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007 );
		}
		m_iColor = iColor;
	}


	public synchronized void setCroppingArea(
		int iAreaX1,
		int iAreaY1,
		int iAreaX2,
		int iAreaY2 ) throws JposException
	{
		checkOpenClaimEnable();

		if( m_iCapCroppingArea == 0 )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007 );
		}

		// At most m_iCapCroppingArea areas can be stored; one more gives an invalid mode until
		// resetCroppingArea.
		if( m_iCapCroppingArea <= m_vRectCropping.size() )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Invalid mode." );
		}

		setAreaCommon( ID_AREA_CROPPING, iAreaX1, iAreaY1, iAreaX2, iAreaY2 );
	}


	/**
	 * On any change, and in either direction, a remaining error with no queued data queues FAILURE
	 * 9005 before events are re-enabled.
	 */
	public synchronized void setDataEventEnabled( boolean bEnable ) throws JposException
	{
		checkOpened();

		if( m_bDataEventEnabled != bEnable )
		{
			if( m_DataQ.getSize()==0 && m_bErrorFlag )
			{
				addErrorEvent( JPOS_E_FAILURE, 9005 );
			}

			m_bDataEventEnabled = bEnable;
			notifyJposEvent();
		}
	}


	/**
	 * On enabling with power notification, the line is queried and its state queued as a
	 * StatusUpdateEvent. For an offline line this is OFF_OFFLINE for STANDARD reporting, and
	 * OFFLINE or OFF for ADVANCED depending on m_bPowerFlag. A failed query leaves UNKNOWN and
	 * queues nothing. Disabling sets the state to UNKNOWN.
	 */
	public synchronized void setDeviceEnabled( boolean bEnable ) throws JposException
	{
		checkOpenClaim();

		if( bEnable == m_bDeviceEnabled )
		{
			return;
		}
		m_bDeviceEnabled = bEnable;

		notifyJposEvent();

		if( bEnable == true )
		{
			if( m_iCapPowerReporting != JPOS_PR_NONE )
			{
				if( m_iPowerNotify == JPOS_PN_ENABLED )
				{
					int iState = JPOS_PS_ONLINE;
					m_iPowerState = JPOS_PS_ONLINE;

					try
					{
						if( m_BaseCommPort.getLineStatus( 4 ) )
						{
							m_iPowerState = iState = JPOS_PS_ONLINE;
						}
						else
						{
							if( m_iCapPowerReporting == JPOS_PR_STANDARD )
							{
								m_iPowerState = iState = JPOS_PS_OFF_OFFLINE;
							}
							else if( m_iCapPowerReporting == JPOS_PR_ADVANCED )
							{
								if( m_bPowerFlag )
								{
									m_iPowerState = iState = JPOS_PS_OFFLINE;
								}
								else
								{
									m_iPowerState = iState = JPOS_PS_OFF;
								}
							}
						}

						StatusUpdateEvent statusUpdateEvent = new StatusUpdateEvent( m_EventSource, iState );
						addEventObject( statusUpdateEvent );

					}
					catch( CommControlException e )
					{
						m_iPowerState = JPOS_PS_UNKNOWN;
					}
				}
			}
		}
		else
		{
			if( m_iCapPowerReporting != JPOS_PR_NONE )
			{
				if( m_iPowerNotify == JPOS_PN_ENABLED )
				{
					m_iPowerState = JPOS_PS_UNKNOWN;
				}
			}
		}
	}


	/**
	 * Format n (1 to 3) must have bit 1 << (n - 1) in m_iCapImageFormat; for example, format 3
	 * needs bit 4.
	 */
	public synchronized void setImageFormat( int iFormat ) throws JposException
	{
		checkOpened();

		int iCapFormat = 0;

		switch ( iFormat ) {

			case 1:
				iCapFormat = 1;
				break;

			case 2:
				iCapFormat = 2;
				break;

			case 3:
				iCapFormat = 4;
				break;

			default:
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
		}

		if( ( m_iCapImageFormat & iCapFormat ) != iCapFormat )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007 );
		}
		m_iImageFormat = iFormat;
	}


	/**
	 * Only 1 and 2 are accepted. Mode 1 makes the area getters and setAreaCommon convert values,
	 * and the initial 0 never comes back once changed.
	 */
	public synchronized void setMapMode( int iMode ) throws JposException
	{
		checkOpened();

		if( iMode != 1 &&
			iMode != 2 )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
		}

		m_iMapMode = iMode;
	}


	/**
	 * Origin n (1 to 4) must have bit 1 << (n - 1) in m_iCapOrigin; for example, origin 4 needs
	 * bit 8.
	 */
	public synchronized void setOrigin( int iOrigin ) throws JposException
	{
		checkOpened();

		int iCapOrg = 0;

		switch( iOrigin )
		{
			case 1:
				iCapOrg = 1;
				break;

			case 2:
				iCapOrg = 2;
				break;

			case 3:
				iCapOrg	= 4;
				break;

			case 4:
				iCapOrg = 8;
				break;

			default:
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
		}

		if( ( m_iCapOrigin & iCapOrg ) != iCapOrg )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007 );
		}
		m_iOrigin = iOrigin;
	}


	/**
	 * Must be called while the device is disabled. ENABLED is refused without power-reporting
	 * capability, and only ENABLED or DISABLED is accepted.
	 */
	public synchronized void setPowerNotify( int iNotify ) throws JposException
	{
		checkOpened();

		if( m_bDeviceEnabled )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Device already enabled" );
		}

		if( m_iCapPowerReporting == JPOS_PR_NONE )
		{
			if( iNotify == JPOS_PN_ENABLED )
			{
				throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Device does not support power reporting" );
			}
		}

		if( iNotify != JPOS_PN_ENABLED && iNotify != JPOS_PN_DISABLED )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
		}
		m_iPowerNotify = iNotify;
	}


	/**
	 * Accepts only values listed in m_aiQualityList; with an empty list every value is rejected
	 * with 7001.
	 */
	public synchronized void setQuality( int iQuality ) throws JposException
	{
		checkOpened();

		for( int i = 0; i < m_aiQualityList.length; i++ )
		{
			if( m_aiQualityList[i] == iQuality )
			{
				m_iQuality = iQuality;
				return;
			}
		}
		throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
	}


	public synchronized void setReadArea(
		int iAreaX1, 
		int iAreaY1, 
		int iAreaX2, 
		int iAreaY2 ) throws JposException
	{
		checkOpenClaimEnable();

		if( !m_bCapReadArea )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007 );
		}

		// Only one read area can be stored, so a second call fails until resetReadArea.
		if( !m_rectRead.isEmpty() )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Invalid mode." );
		}

		setAreaCommon( ID_AREA_READ, iAreaX1, iAreaY1, iAreaX2, iAreaY2 );
	}


	protected abstract void setScanMode( boolean bMode );


	/**
	 * Gives the scan thread up to 5000 ms to stop, and drops m_DataInfo so that the next claim
	 * creates a fresh one.
	 */
	protected void stopThread()
	{
		// スレッドを停止
		if( m_ScanThread != null )
		{
			m_ScanThread.stopThread( 5000L );
			m_ScanThread = null;
		}

		m_DataInfo = null;
	}


	/**
	 * Polls every 10 ms for the scan thread's receive flag, then waits 100 ms more. A power-on
	 * during the wait marks the scan failed with result 105 and flags the thread. On timeout it
	 * cancels and throws TIMEOUT; -1 never times out.
	 */
	protected void waitInputData( int iTimeout ) throws JposException
	{
		long lTime = System.currentTimeMillis();

		while( true )
		{
			if( m_DataInfo.getReceiveFlag() )
			{
				try { Thread.sleep( 100 ); } catch( InterruptedException e ) { }
				break;
			}

			if( m_bPowerOn )
			{
				m_DataInfo.setResult( 105 );
				m_ScanThread.setError( true );
				break;
			}

			try { Thread.sleep( 10 ); } catch( InterruptedException e ) { }

			if( ( System.currentTimeMillis() - lTime >= iTimeout ) && iTimeout != -1 )
			{
				if( m_iState != JPOS_S_ERROR )
				{
					m_iState = JPOS_S_IDLE;
				}

				scanCancel();
				throw JposExceptionEx.getObject( JPOS_E_TIMEOUT );
			}
		}
	}


	/**
	 * Returns true once a scan-state reply is received. It returns false after iTimeout ms, or at
	 * once while m_bPowerOn is set.
	 */
	protected boolean waitScanState( int iTimeout )
	{
		boolean bResult = false;

		long lTime = System.currentTimeMillis();

		while( !m_bPowerOn )
		{
			if( m_SlipState.isReceiveScanState() )
			{
				bResult = true;
				break;
			}

			try { Thread.sleep( 10 ); } catch( InterruptedException e ) {}

			if( System.currentTimeMillis() - lTime >= iTimeout )
			{
				break;
			}
		}
		return bResult;
	}


	
}
