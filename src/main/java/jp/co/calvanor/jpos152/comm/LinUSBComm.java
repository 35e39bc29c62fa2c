/*
 * Drives a USB printer port through a LinUSBPort and sends bytes to two endpoints, TM and DM. The
 * port's callbacks (notifyLineState, notifyPowerState, notifyReadData) are passed on to the
 * registered line, power and data listener vectors. Writes whose owner is an OutputToDisplay are
 * queued in m_outputInfoDM and sent by a LinUSBOutputThreadDM. Every other write goes to the
 * superclass queue, which outputData() serves. Both paths end in the shared three-argument
 * outputData loop, which retries while the endpoint is offline, handles flow control and timeouts,
 * and reports error or empty events to the job's owner. closeCommPort raises m_bCloseRequest,
 * waits for both queues to drain, then stops the DM thread and closes the port.
 */
package jp.co.calvanor.jpos152.comm;

import java.util.Enumeration;
import java.util.Vector;

import jp.co.calvanor.jpos152.comm.events.DataUpdateEvent;
import jp.co.calvanor.jpos152.comm.events.DataUpdateListener;
import jp.co.calvanor.jpos152.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos152.disp.DMDisplayService;
import jp.co.calvanor.jpos152.disp.util.OutputToDisplay;

import jpos.config.JposEntry;

public class LinUSBComm extends Comm implements IComm, CommConst, LinUSBConst, LinUSBListener
{
	// Worker object of USB communication
	protected LinUSBPort			m_objPort = null;
	/**
	 * Set by closeCommPort. The output loop returns as soon as it sees this flag, so a send in
	 * progress is abandoned rather than finished.
	 */
	protected boolean				m_bCloseRequest = false;
	/**
	 * Sequence number put into each PowerStatusEvent. It starts at 1 and rises only after a
	 * connect event has been delivered to at least one listener.
	 */
	protected int					m_iPowerEventIndex = 1;
	/**
	 * Written by the port's power callback and read by the output threads. While it is false, the
	 * output loop reports an error and ends the job.
	 */
	protected volatile boolean		m_bConnected = false;
	/**
	 * Created on the first DM write and stopped and cleared in closeCommPort.
	 */
	protected LinUSBOutputThreadDM	m_outputThreadDM = null;
	/**
	 * True only while outputDataDM is sending, so closeCommPort can wait for a DM job already in
	 * progress as well as for queued ones.
	 */
	protected boolean				m_bOutputDataDM = false;
	/**
	 * Index 0 holds ordinary listeners and index 1 holds DMDisplayService listeners.
	 * notifyLineState picks the list by the endpoint number it receives, so TM endpoint 0 reaches
	 * list 0 and DM endpoint 1 reaches list 1.
	 */
	protected Vector				m_vLineStatusListener[] = { new Vector(0), new Vector(0) };
	protected Vector	 			m_vPowerStatusListener = new Vector(0);
	/**
	 * Queue of DM send jobs, filled by writeData and drained by outputDataDM.
	 */
	protected OutputDataInfo		m_outputInfoDM = new OutputDataInfo();
	static final boolean DEBUG = false;
	static final boolean OUTPUT_LOG = false;
	static int m_iFileID = 0;
	
	//------------------------------------------------------------------------------------------------
	/// <summary>
	/// Constructor
	/// </summary>
	/// <param name="strPortName">string型：プリンタ名</param>
	/// <exception cref="CommControlException" />
	//----------------------------------------------------------------------------------------------------
	public LinUSBComm ( String strPortName, JposEntry jeProfile )
			throws CommControlException
	{
		super( strPortName, jeProfile );
		// m_JposEntry is needed only while openCommPort reads the RetryTime and TimeoutTime
		// properties, so it is cleared on both success and failure before the constructor returns
		// or rethrows.
		try {
			openCommPort( strPortName );
			super.m_JposEntry = null;		// サービスクラスで管理するのでヌルを入れる
		} catch ( CommControlException e ) {
			super.m_JposEntry = null;		// サービスクラスで管理するのでヌルを入れる
			throw e;
		}
		// Reached only when the port opened; if openCommPort throws, the name and type are not set
		// here.
		super.m_strPortName = strPortName;
		super.m_iPortType = 2;
	}
	
	/**
	 * A DMDisplayService is added to list 1 and any other listener to list 0. Adding the same
	 * listener twice has no effect.
	 */
	public void addLineStatusListener(LineStatusListener lineStatusListener, int iLines) {
		int index = 0;
		if ( lineStatusListener instanceof DMDisplayService ) index = 1;
		if ( !m_vLineStatusListener[index].contains( lineStatusListener ) )
			m_vLineStatusListener[index].addElement(lineStatusListener);
	}
	
	/**
	 * A listener is stored only once; registering the same object again is ignored.
	 */
	public void addPowerStatusListener(PowerStatusListener powerStatusListener) {
		if ( !m_vPowerStatusListener.contains(powerStatusListener) )
		m_vPowerStatusListener.addElement(powerStatusListener);
	}
	
	/**
	 * The flow counts as ready when the endpoint chosen by getLineStatus reports online.
	 */
	protected boolean checkFlowControl(int endPoint) {
		return getLineStatus(endPoint);
	}
	
	public void clearPortBuffer() {
	}
	
	/**
	 * Order matters here. The close flag is raised first so that running sends return early. Each
	 * queue is then polled every 10 ms until it is empty and idle, the listener is removed, and
	 * only then is the port closed.
	 */
	protected void closeCommPort() {
		m_bCloseRequest = true;
		if ( super.m_outputThread != null ) {
			int count = super.m_outputInfo.getSize();
			// Has no time limit, so it depends on the output thread continuing to drain the queue;
			// the close flag makes each queued send return at once.
			while ( super.m_bOutputData == true || count > 0 ) {
				try {
					Thread.sleep ( 10 );
				} catch ( InterruptedException ie ) {
				}
				count = super.m_outputInfo.getSize();
			}
		}
		if ( m_outputThreadDM != null ) {
			int count = m_outputInfoDM.getSize();
			while ( m_bOutputDataDM || count > 0 ) {
				try {
					Thread.sleep ( 10 );
				} catch ( InterruptedException ie ) {
				}
				count = m_outputInfoDM.getSize();
			}
			// A null job is queued after draining. The thread is then stopped with 12000 ms passed
			// to stopThread and dropped, so the next DM write creates a new one.
			m_outputInfoDM.setData ( null, false );

			m_outputThreadDM.stopThread( 12000 );
			m_outputThreadDM = null;
		}
		// The port stops calling back into this object before the port is closed.
		m_objPort.removeUSBListener( this );
		m_objPort.portClose();
		m_objPort = null;
	}
	
	public int getBaudRate(){
		return -1;
	}

	//------------------------------------------------------------------------------------------------
	/// <summary>
	/// 装置固有のプロパティを読み込む
	/// </summary>
	/// <returns>無し</returns>
	//----------------------------------------------------------------------------------------------------
	private void getDevicePropertyValue()
	{
		// A missing or non-numeric RetryTime, or a null entry, is caught and leaves m_iRetryWait
		// at its current value.
		try {
			super.m_iRetryWait = Integer.parseInt( (String)super.m_JposEntry.getPropertyValue( "RetryTime" ) );
		} catch ( Exception e ) {
		}
		// The cap bounds each sleep between status polls in the output loop; for example, a
		// RetryTime of 5000 becomes 1000.
		if( super.m_iRetryWait > 1000 ) {
			super.m_iRetryWait = 1000;
		}

		// TimeoutTime is how long outputData waits without progress before reporting an error;
		// writeData's DM readiness wait uses a fifth of it. A bad value leaves the current one.
		try {
			super.m_iTimeout = Integer.parseInt( (String)super.m_JposEntry.getPropertyValue( "TimeoutTime" ) );
		} catch ( Exception e ) {
		}
	}
	
	int getFlowControl() {
		return  -1;
	}
	
	//------------------------------------------------------------------------------------------------
	/// <summary>
	/// ラインの状態を取得する
	/// [param]int index: 2, 3 の場合はDMのEndPoint、それ以外はTMのEndPointを調べる
	/// [return]boolean:EndPointがオンラインの場合はtrue,それ以外はfalse
	/// </summary>
	//----------------------------------------------------------------------------------------------------
	public boolean getLineStatus( int index ) {
		// Indexes 2 and 3 select the DM endpoint and all others the TM endpoint, so
		// checkFlowControl(2) in writeData checks DM.
		int endPoint = LinUSBConst.USBTM_ENDPT_TM;
		if ( index == 2 ||
			 index == 3 ) {	// DM
			endPoint = LinUSBConst.USBTM_ENDPT_DM;
		}
		// Only USBTM_POWER_ONLINE gives true; OFF, OFFLINE or any other status gives false.
		int status = m_objPort.getStatus( endPoint );
		return status == LinUSBConst.USBTM_POWER_ONLINE ? true : false;
	}
	
	//----------------------------------------------------------------------------------------------------
	/// <summary>
	/// 接続状態の変化をリスナに通知する
	/// </summary>
	/// <param name="state">true:接続したことを、false:切断したことを通知する</param>
	/// <param name="index">EndPoint</param>
	//----------------------------------------------------------------------------------------------------
	public void notifyLineState( boolean state, int index )
	{
		int i = 2;
		if ( index == 0 )
		{
			i = 1;
		}

		if( m_vLineStatusListener[index].isEmpty() == false )
 		{
			Enumeration e = (Enumeration)m_vLineStatusListener[index].elements();

			// One event object is built and shared by every listener in the chosen list.
			LineStatusEvent lineStatusEvent = new LineStatusEvent( this, i, state );
			while( e.hasMoreElements() ) {
				((LineStatusListener)(e.nextElement())).lineStatusAvailable( lineStatusEvent );
			}
		}
	}

	//----------------------------------------------------------------------------------------------------
	/// <summary>
	/// 電源切断（断線）の発生をクラスに通知する
	/// </summary>
	//----------------------------------------------------------------------------------------------------
	public void notifyPowerState( boolean bNotifyState ) {
		// Status is 1 for a connect and 0 for a disconnect. m_bConnected is updated before any
		// listener runs, so the output loop sees the change even when no listener is registered.
		int status = 0;
		if ( bNotifyState == true ) {
			status = 1;
			m_bConnected = true;
		} else {
			m_bConnected = false;
		}
		
		if ( m_vPowerStatusListener == null )
			return;
		
		// イベントがリスナに登録されている場合、リスナに渡す
		if ( m_vPowerStatusListener.isEmpty() == false ) {
			Enumeration e = (Enumeration)m_vPowerStatusListener.elements();
			PowerStatusEvent pStatusEvent = new PowerStatusEvent( this, status, m_iPowerEventIndex );
			while( e.hasMoreElements() ) {
				((PowerStatusListener)(e.nextElement())).powerStatusAvailable( pStatusEvent );
			}
			// Events start at index 1, and each delivered connect event raises the index
			// afterwards. For example, the events read disconnect 1, connect 1, then the next
			// disconnect 2.
			if ( status == 1 ) {
				m_iPowerEventIndex ++;
			}
		}
	}

	//----------------------------------------------------------------------------------------------------
	/// <summary>
	/// 読み込んだデータをクラスのリスナに通知する
	/// </summary>
	//----------------------------------------------------------------------------------------------------
	public void notifyReadData( byte[] byReadData ) {
		// イベントがリスナに登録されている場合、リスナに渡す
		if ( super.m_vDataUpdateListener.isEmpty() == false ) {
			// One DataUpdateEvent carries the read bytes and the superclass lock object to every
			// data listener in turn.
			Enumeration e = (Enumeration)super.m_vDataUpdateListener.elements();
			DataUpdateEvent dataUpdateEvent = new DataUpdateEvent(this, byReadData, super.m_lockObject);

			while ( e.hasMoreElements() ) {
				((DataUpdateListener)(e.nextElement()) ).dataUpdateAvailable( dataUpdateEvent );
			}
		}
	}

	//------------------------------------------------------------------------------------------------
	/// <summary>
	/// Open the communication port
	/// throws CommControlException
	/// </summary>
	//----------------------------------------------------------------------------------------------------
	private void openCommPort( String strName )
			throws CommControlException
	{
		// A null name fails with code 1001, the same code used when the port cannot be obtained.
		if ( strName == null ) {
			throw new CommControlException( 1001 );
		}

		// Properties are read first because LinUSBPort.instance takes the retry wait.
		getDevicePropertyValue();

		// A trailing DM on a TM- name is stripped before the port is opened; for example,
		// "TM-ABCDM" opens "TM-ABC".
		if ( strName.startsWith( "TM-" ) && strName.endsWith( "DM" ) ) {
			strName = strName.substring( 0, strName.length() - 2 );
		}
		try {
			m_objPort = LinUSBPort.instance( strName, super.m_iRetryWait );
		} catch ( Exception e ) {
			throw new CommControlException( 1001 );
		}
		// If the flow-control query throws, flow control is treated as unsupported and the open
		// still succeeds.
		try {
			super.m_bUIBSupportFlowControl = m_objPort.checkFlowControl();
		} catch ( Exception e ) {
			super.m_bUIBSupportFlowControl = false;
		}
		// Registration comes after the port and the flow flag are set. The device is counted as
		// connected until a power callback says otherwise.
		m_objPort.addUSBListener( this );
		m_bConnected = true;
	}
	
	/**
	 * Takes one job from the superclass queue and sends it to the TM endpoint. m_bOutputData is
	 * true only while the send runs, and closeCommPort watches it.
	 */
	protected void outputData() {
		OutputDataStructure outputData = super.m_outputInfo.getData();
		if ( outputData != null ) {
			super.m_bOutputData = true;
			outputData( USBTM_ENDPT_TM, outputData, super.m_outputInfo );
		}
		super.m_bOutputData=false;
	}
	
	//------------------------------------------------------------------------------------------------
	/// <summary>
	/// データのバイト配列をEndPoint(プリンタポート)にコマンド送信する
	/// </summary>
	/// <param name="iEndPoint">送信先のEndPoint</param>
	/// <param name="outputDataStructure">送信データ</param>
	/// <param name="outputInfo">送信情報</param>
	//----------------------------------------------------------------------------------------------------
	protected void outputData( int iEndPoint, OutputDataStructure outputDataStructure, OutputDataInfo outputInfo ) {
		int iOutputSize = 0;

		int iOutputPointer = 0;
		Object obj = outputDataStructure.m_Obj;
		
		PortData portData = (PortData)outputDataStructure.m_PortData;
		byte[] byteData = portData.getByteData();
		int iOutputID = portData.getOutputID();
		// A nonzero flow setting in the job means flow control should be on for this endpoint
		// while sending.
		boolean bFlowControl = portData.getFlowControl() == 0 ? false : true;
		boolean bResponse = portData.getResponse();
		
		int iDataLeft = byteData.length;
		// Empty data returns without sending either an empty event or an error event.
		if( iDataLeft <= 0 ) return; // データサイズが０,又はマイナス

		// The deadline restarts after every successful write, so the timeout measures time without
		// progress rather than the length of the whole send.
		long lTimeout = System.currentTimeMillis() + super.m_iTimeout;
		boolean bError = false;

		// データをポートが返却可能レベルを超えている間はスリープ
		while( iDataLeft > 0 ){
			if ( m_bCloseRequest == true ) return;	// Close要求があれば即座にリターン
			// A pending clear applies only to the TM endpoint. If it names this job's owner, the
			// job is dropped; otherwise the flag is cleared and sending continues. Either way the
			// flag is used up once.
			if ( super.m_objClearFlag != null && iEndPoint == USBTM_ENDPT_TM ) {
				if ( obj.equals ( super.m_objClearFlag ) == true ) {
						super.m_objClearFlag = null;
						return;
				} else {
						super.m_objClearFlag = null;
				}
			}

			// When disconnected, an owner that is a registered error listener gets an
			// OutputErrorEvent carrying the count of bytes sent so far, and the job ends.
			if (!m_bConnected) {
				if ( super.m_vOutputErrorListener != null && super.m_vOutputErrorListener.contains( obj ) == true ) {
					OutputErrorEvent outputErrorEvent = new OutputErrorEvent( this, iOutputID, iOutputPointer );
					((OutputErrorListener)obj).outputErrorAvailable( outputErrorEvent );
				}
				return;
			}

			int iStatus = m_objPort.getStatus( iEndPoint );
			if( iStatus != LinUSBConst.USBTM_POWER_ONLINE ) {
				// If the device supports flow control, this job does not want it and it is still
				// on, it is switched off and the loop retries at once without sleeping.
				if ( super.m_bUIBSupportFlowControl == true && bFlowControl == false && m_objPort.m_bFlow[iEndPoint] == true ) {
					try {
						m_objPort.setFlowControl( iEndPoint, false );
					} catch ( Exception e ) {
					}
				} else {
					// While flow control is on, an offline endpoint is waited on. After the
					// deadline one error event is sent, and bError stops repeats. Polling then
					// continues every m_iRetryWait ms until the endpoint comes online, the device
					// disconnects or a close is requested.
					if( m_objPort.m_bFlow[iEndPoint] == true ) {
						if ( ( lTimeout < System.currentTimeMillis() ) &&
							 ( bError == false ) ) {
							if ( super.m_vOutputErrorListener != null && super.m_vOutputErrorListener.contains( obj ) == true ) {
								OutputErrorEvent outputErrorEvent = new OutputErrorEvent( this, iOutputID, iOutputPointer );
								((OutputErrorListener)obj).outputErrorAvailable( outputErrorEvent );
							}
							bError = true;
						}
						// When the queue's checkNONFLOW is true and the device supports flow
						// control, flow control is turned off for the rest of this job.
						if ( outputInfo.checkNONFLOW() == true ) {
							if ( super.m_bUIBSupportFlowControl == true ) {
								try {
									m_objPort.setFlowControl( iEndPoint, false );
									bFlowControl = false;
								} catch ( Exception e ) {
								}
							}
						}
						try {
							Thread.sleep( super.m_iRetryWait );
						} catch ( InterruptedException e ) {
						}
						continue;
					}

					// Without flow control, an offline endpoint past the deadline ends the job
					// with one error event. Before the deadline it falls through and tries to
					// write anyway.
					if( lTimeout < System.currentTimeMillis() ) {
						if ( bError == false ) {
							if( super.m_vOutputErrorListener != null && super.m_vOutputErrorListener.contains( obj )==true ) {
								OutputErrorEvent outputErrorEvent = new OutputErrorEvent( this, iOutputID, iOutputPointer );
								((OutputErrorListener)obj).outputErrorAvailable( outputErrorEvent );
							}
							bError = true;
 						}
						return;
					}
				}
			}
			// Flow control is turned on only when the job asks for it, the device supports it and
			// it is currently off.
			if ( bFlowControl == true && m_objPort.m_bFlow[iEndPoint] == false &&
				 super.m_bUIBSupportFlowControl == true ) {
				try {
					m_objPort.setFlowControl( iEndPoint, true );
				} catch( Exception e ) {
				}
			}
			try {
				// write sends from iOutputPointer and returns how many bytes went out. For
				// example, 100 bytes sent as 64 then 36 leaves iDataLeft at 36, then 0. A zero
				// count loops again, and an exception waits 10 ms before retrying.
				iOutputSize = m_objPort.write( byteData, iOutputPointer, iEndPoint );
				if( iOutputSize > 0 ) {
					iDataLeft -= iOutputSize;
					iOutputPointer += iOutputSize;
					lTimeout = System.currentTimeMillis() + super.m_iTimeout;
				}
			} catch ( Exception e ) {
				try {
					Thread.sleep( 10 );
				} catch ( InterruptedException ie ) {
				}
			}
		}
		
		// A close that arrives during the last write suppresses the empty event.
		if( m_bCloseRequest == true ) return;

		// Output has completed except an error.
		if( ( super.m_vOutputEmptyListener != null ) &&
			super.m_vOutputEmptyListener.contains( obj ) &&
			bResponse == true ) {
			OutputEmptyEvent outputEmptyEvent = new OutputEmptyEvent( this, iOutputID );
			((OutputEmptyListener)obj).outputEmptyAvailable( outputEmptyEvent );
		}
	}
	
	/**
	 * Same steps as outputData() but for the DM queue and endpoint, with m_bOutputDataDM set for
	 * closeCommPort to watch.
	 */
	protected void outputDataDM(){
		OutputDataStructure outputData = m_outputInfoDM.getData();
		if ( outputData != null ) {
			m_bOutputDataDM = true;
			outputData( USBTM_ENDPT_DM, outputData, m_outputInfoDM );
		}
		m_bOutputDataDM = false;
	}
	
	/**
	 * Finds the list with the same DMDisplayService rule as addLineStatusListener.
	 */
	public void removeLineStatusListener(LineStatusListener lineStatusListener, int iLines) {
		int index = 0;
		if ( lineStatusListener instanceof DMDisplayService ) index = 1;
		if ( m_vLineStatusListener[index].contains( lineStatusListener ) == true ) {
			m_vLineStatusListener[index].removeElement(lineStatusListener);
			m_vLineStatusListener[index].trimToSize();
		}
	}
	
	public void removePowerStatusListener(PowerStatusListener powerStatusListener) {
		if ( m_vPowerStatusListener.contains(powerStatusListener) ) {
			m_vPowerStatusListener.removeElement(powerStatusListener);
			m_vPowerStatusListener.trimToSize();
		}
	}
	
	//----------------------------------------------------------------------------------------------------
	/// <summary>
	/// コマンドを非同期で送信する
	///							（送信情報をoutputInfoに保存する）
	/// </summary>
	/// <param name="obj">オーナ</param>
	/// <param name="data">送信コマンドデータ</param>
	/// <param name="offset">送信データの開始偏位</param>
	/// <param name="iOutputID">DeviceのOutputID</param>
	/// <param name="eos">時分毎アウトプットモードの場合、ヌルのレスポンス要求を行うとTrueとする</param>
	/// <exception>コマンド送信時のエラーに対する例外を発生する</exception>
	//----------------------------------------------------------------------------------------------------
	public synchronized void writeData( Object obj, byte[] data, int offset, int iOutputID, boolean eos, boolean async ) throws CommControlException {
		// Only OutputToDisplay owners take the DM path; every other owner is handled by the
		// superclass.
		if ( !(obj instanceof OutputToDisplay ) ) {
			super.writeData( obj, data, offset, iOutputID, eos, async );
			return;
		}
		boolean bFlowControl = false;
		// DM readiness is polled every 50 ms for up to a fifth of m_iTimeout. With a 5000 ms
		// timeout it gives up after about 1000 ms and throws 1009. Readiness is checked before the
		// first sleep, so an endpoint that is already ready passes without delay.
		long lTimeout = System.currentTimeMillis();
		do {
			if ( checkFlowControl( 2 ) == true ) {
				bFlowControl = true;
				break;
			}
			try {
				Thread.sleep( 50 );
			} catch ( InterruptedException e ) {
			}
			if( ( System.currentTimeMillis() - lTimeout ) >= ( super.m_iTimeout / 5 ) ) {
				break;
			}
		} while( true );
		if( bFlowControl == false ) {
			throw new CommControlException( 1009 );
		}
		
		// Created on first use under this method's lock. As a daemon thread, it does not keep the
		// JVM running.
		if ( m_outputThreadDM == null ) {
			m_outputThreadDM = new LinUSBOutputThreadDM();
			m_outputThreadDM.setDaemon( true );
			m_outputThreadDM.setOwner( this );
			m_outputThreadDM.start();
		}

		// The job is only queued here. Sending happens on the DM thread, so transfer failures
		// reach the owner as events rather than as exceptions.
		PortData portData = new PortData ( data, offset, async, iOutputID );
		OutputDataStructure outputData = new OutputDataStructure( obj, portData );
		m_outputInfoDM.setData( outputData, eos );
	}
}
