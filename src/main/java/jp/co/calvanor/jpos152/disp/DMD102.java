/*
 * Line display service for a 2-row by 20-column model that uses flow control type 2; its
 * constructor fills identity, capability, brightness and geometry fields, and its methods return
 * the raw command bytes for window handling and display start-up. Commands are assembled from
 * DisplayCommand templates with ByteData.jointByte, and viewport coordinates are converted from
 * 0-based arguments to 1-based bytes. initializeDisplay writes its start-up sequence synchronously
 * via m_outputToDisplay.
 */
package jp.co.calvanor.jpos152.disp;

import jp.co.calvanor.jpos152.disp.util.ByteData;
import jp.co.calvanor.jpos152.disp.util.DisplayCommand;

import jpos.JposException;
import jpos.services.EventCallbacks;

public class DMD102 extends DMDisplayService {
	//統括情報
	private static final String deviceServiceDescription = "DM-D102 LineDisplay JavaPOS Service Driver, Copyright(c) Sample Devices Corp. 1999-2002" ;
	private static final int deviceServiceVersion = 1005112 ;
	private static final String physicalDeviceDescription = "Sample Devices DM-D102 LineDisplay" ;
	private static final String physicalDeviceName = "DM-D102" ;
	
	/**
	 * The superclass constructor runs before these assignments, which therefore take precedence
	 * over anything it set.
	 */
	public DMD102(){
		super() ;

		m_iDeviceServiceVersion = deviceServiceVersion ;
		m_strPhysicalDeviceDescription = physicalDeviceDescription ;
		m_strPhysicalDeviceName = physicalDeviceName ;
		m_strDeviceServiceDescription = deviceServiceDescription ;

		// プロパティ定数の初期化
		m_iCapPowerReporting = 1 ;//標準の電源状態通知
		m_bCapDescriptors = false ;//ディスクリプタを制御不可
		m_iCharacterSet = 437 ;//デフォルトコードページは437
		m_strCharacterSetList = "437,932,850,860,863,865";		//サポートコードページID
		m_iCapBlink = 1 ;//点滅機能
		m_bCapBrightness = true ;//輝度制御可能
		m_iCapCharacterSet = 10 ;//文字セット能力
		m_bCapHMarquee = true ;//水平マーキー制御可能
		m_bCapICharWait = true ;//文字間待ち時間制御可能
		m_bCapVMarquee = false ;//垂直マーキー制御不可

		m_iFlowControl = 2 ;//フロー制御種別
		m_sBrightnesList = new int[] {				//サポート輝度設定値リスト
			0,20,40,60,100	//0%,20%,40%,60%,100%
			} ;
		m_iDeviceRows = 2 ;//文字表示領域2行
		m_iDeviceColumns = 20 ;//文字表示領域20桁
		m_iDeviceWindows = 4 ;//Windowsの最大数を４個に設定
		m_iDeviceDescriptors = 0 ;//LineDisplayに存在するディスクリプタ数
	}

	// クリアコマンド
	protected byte[] clearWindowCommand(){
		return DisplayCommand.CLEAR ;
	}

	// ウィンドウ削除コマンド
	protected byte[] deleteWindowCommand(int i){
		byte[] command = new byte[] { } ;
		// The parameter i plays no part: the same DELETE_VIEWPORT bytes come back for any window.
		command = DisplayCommand.DELETE_VIEWPORT ;
		return command ;
	}

	// ウィンドウ生成コマンド
	protected byte[] getWindowCommand(
		int window,
		int viewportRow, int viewportColumn,
		int viewportHeight, int viewportWidth
		)
	{
		byte[] command = new byte[] { } ;
		command = DisplayCommand.DELETE_VIEWPORT ;
		// Only windows other than 0 get CREATE_VIEWPORT plus vertical scroll; window 0 keeps just
		// the delete. With row 1, column 5, height 1, width 10 the corners become 2,6 and 2,15.
		if(window != 0) {
			// ビューポートの左上・右下位置を設定
			byte[] viewport = DisplayCommand.CREATE_VIEWPORT ;
			viewport[4] = (byte)(viewportRow +1) ;
			viewport[5] = (byte)(viewportColumn +1) ;
			viewport[6] = (byte)(viewportRow +viewportHeight) ;
			viewport[7] = (byte)(viewportColumn +viewportWidth) ;
			command = ByteData.jointByte(command
				,( ByteData.jointByte( viewport
				, DisplayCommand.SCROLL_VERTICAL)));
		}
		// カーソルをビューポート左上へ移動
		byte[] move = DisplayCommand.MOVE ;
		// Both window kinds end with a cursor move to the viewport's top-left, in 1-based form.
		move[2] = (byte)(viewportRow +1) ;
		move[3] = (byte)(viewportColumn +1) ;
		command = ByteData.jointByte(command, move) ;

		return command ;
	}

	// ディスプレイの初期化
	protected void initializeDisplay() throws JposException {
		byte[] disp = new byte[0] ;

		// Start-up sends INIT, then SCROLL_VERTICAL, then CLEAR_CURSOR, concatenated so that
		// outputSync sends them as one buffer.
		disp = ByteData.jointByte(DisplayCommand.INIT, DisplayCommand.SCROLL_VERTICAL) ;
		disp = ByteData.jointByte(disp, DisplayCommand.CLEAR_CURSOR) ;
		m_outputToDisplay.outputSync(disp) ;
	}

	// os open
	public synchronized void open(String logicalDeviceName,
			EventCallbacks cb)
			throws JposException {
		super.open(logicalDeviceName, cb) ;
	}

	// ウィンドウ切り替えコマンド
	protected byte[] selectWindowCommand(
										int window
										, int viewportRow
										, int viewportColumn
										, int viewportHeight
										, int viewportWidth)
	{
		byte[] command = new byte[] { } ;
		command = DisplayCommand.DELETE_VIEWPORT ;
		// Only the viewport bytes are added, with no scroll mode or cursor move, so selecting a
		// window does not reposition the cursor.
		if(window != 0) {
			// ビューポートの左上・右下位置を設定
			byte[] viewport = DisplayCommand.CREATE_VIEWPORT ;
			viewport[4] = (byte)(viewportRow +1) ;
			viewport[5] = (byte)(viewportColumn +1) ;
			viewport[6] = (byte)(viewportRow +viewportHeight) ;
			viewport[7] = (byte)(viewportColumn +viewportWidth) ;
			command = ByteData.jointByte(command
				,( viewport));
		}
		return command ;
	}

}
