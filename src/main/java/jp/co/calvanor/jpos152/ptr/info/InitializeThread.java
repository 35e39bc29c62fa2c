/*
 * Runs one printer-information load per request. threadAction waits on this object until m_bWork
 * is set. It then locks the PrinterInfo, calls initData unless m_bInit is set, and passes
 * m_iLastInitIndex to each registered InitDataListener. Afterwards m_bWork returns to false, which
 * isWork reports.
 */
package jp.co.calvanor.jpos152.ptr.info;

import jp.co.calvanor.jposcommon.EpsonJposThread;

import jpos.JposException;

/**
 * プリンタから情報を取得するスレッド
 */
public class InitializeThread extends EpsonJposThread {

	/** スレッド終了フラグ */
	private volatile boolean	m_bStopFlag	= false;
	/** waitフラグ */
	private volatile boolean	m_bWork		= false;
	/** プリンタ情報取得済み */
	private volatile boolean	m_bInit		= false;

	/** プリンタ情報クラス */
	private PrinterInfo			m_pi		= null;

	/**
	 * スレッド実行中判定
	 * @return 
	 * true : 実行中
	 * <br>false ; wait中
	 */
	public boolean isWork() {
		return m_bWork;
	}

	/**
	 * 初期化済みに設定
	 * @param init
	 */
	public void setInit(boolean init) {
		// startThread clears this flag, so setInit(true) takes effect only when called after
		// startThread. initData is then skipped and the listeners are only notified.
		m_bInit = init;
	}

	/**
	 * プリンタ情報クラスの設定
	 * @param pi 
	 * プリンタ情報クラス
	 */
	public void setPrinterInfo(PrinterInfo pi) {
		m_pi = pi;
	}

	/**
	 * スレッドの開始
	 */
	public void startThread() {
		// 処理を開始する
		m_bWork = true;
		// 初期化済みフラグを解除
		m_bInit = false;
	}

	/**
	 * スレッドの動作
	 */
	public void threadAction() {
		// startThread does not notify, so a thread already blocked in wait continues only after
		// something calls notify on this object. A stop request seen after waking clears m_bWork
		// and returns.
		while(true) {
			synchronized (this) {
				// 処理要求の確認
				if (m_bWork == true) {
					break;
				}

				// thread処理
				try {
					this.wait();
				} catch (Exception ex) {
				}

				// スレッドストップ判定
				if (m_bStopThread) {
					m_bWork = false;
					return;
				}
			}
		}
		try {
			synchronized (m_pi) {
				// プリンタ情報取得
				if(m_bInit == false) {
					m_pi.initData(false);
				}
				// リスナにinitializeFinishedを通知する
				for(int i = 0; i < m_pi.m_vInitListener.size(); i++) {
					InitDataListener listener = (InitDataListener)m_pi.m_vInitListener.elementAt(i);
					listener.initializeFinished(m_pi.m_iLastInitIndex);
				}
				m_bWork = false;
			}
		} catch(JposException jpe) {
		} catch(Exception ex) {
		}
		try {
			Thread.sleep(100);
		} catch(Exception ex) {
		}
	}
}
