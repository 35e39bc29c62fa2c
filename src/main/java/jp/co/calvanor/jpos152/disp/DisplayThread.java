/*
 * Drives output of one line display window on a background thread. Each cycle waits on the shared
 * DisplayThreadControl, reads the current DisplayWindow's viewport bytes under that control's
 * lock, prefixes them with the owning service's window-select command and sends them synchronously
 * to the device. In marquee and teletype modes it then sleeps out the window's waiting time in 10
 * ms slices on the DisplayWindow monitor, where other threads can change the wait, clear it or
 * refresh it. stopThread clears both flags so run leaves its outer loop, while stopThread1 clears
 * only m_bThread so the current cycle ends and the loop starts over.
 */
package jp.co.calvanor.jpos152.disp;

import jp.co.calvanor.jpos152.disp.util.ByteData;
import jp.co.calvanor.jpos152.disp.util.DisplayThreadControl;
import jp.co.calvanor.jpos152.disp.util.DisplayWindow;

import jpos.JposException;
import jpos.LineDisplayConst;

public class DisplayThread extends Thread implements LineDisplayConst {
	/**
	 * Window number passed to selectWindowCommand so that each frame addresses this window.
	 */
	private int m_iCurrentWindow=0;
	/**
	 * Last composed frame: the window-select prefix followed by the viewport bytes.
	 */
	private byte[] ma_byOutput=new byte[0];
	private DisplayThreadControl m_ThreadControl=null;
	private DMDisplayService m_ower=null;
	private DisplayWindow m_DisplayWindow;
	/**
	 * Cleared by stopThread or stopThread1 to end the current cycle; run sets it back to true when
	 * it sees it false, so one request cancels one cycle.
	 */
	private boolean m_bThread=true;

	/**
	 * Controls the outer loop; it is cleared by stopThread or when wakeUp is interrupted, after
	 * which run returns.
	 */
	private boolean bRunThread = true;

	/**
	 * Must be called before start, because run dereferences the control and the device without
	 * null checks.
	 */
	public void initializeThread (DMDisplayService device, int window, DisplayThreadControl ThreadControl) {
		m_ower=device;
		m_iCurrentWindow=window;
		m_ThreadControl=ThreadControl;
	}

	/**
	* Runs the thread
	*/
	public void run() {
		int iAttribute=-1;
		long lStartTime=0;
		long lStopTime=0;
		long lDuration=0;

		//Loop until the thread is stopped
		while (bRunThread) {
			while (true) {
				try {
					// An InterruptedException here ends both loops, so run returns.
					m_ThreadControl.wakeUp();
				} catch (InterruptedException e) {
					bRunThread=false;
					break;
				}
				if (!m_bThread) {
					m_bThread=true;
					break;
				}

				// A disabled device, a failing getDeviceEnabled or a missing window each stop the
				// control and end this cycle; the outer loop then calls wakeUp again.
				synchronized (m_ThreadControl) {
					try {
						boolean deviceEnabled = m_ower.getDeviceEnabled();
						if (deviceEnabled == false) {
							m_ThreadControl.stopThread();
							break;
						}
					}catch (JposException jpose) {
						m_ThreadControl.stopThread();
						break;
					}

					if (m_DisplayWindow == null) {
						m_ThreadControl.stopThread();
						break;
					}
				}
				// The start time lets the later wait subtract the time spent on output.
				lStartTime = System.currentTimeMillis();
				byte[] bytes = new byte[0];
				synchronized (m_ThreadControl) {
					// 表示の要求があったか判定。
					boolean isMarquee = m_DisplayWindow.isMarqueeOn();
					boolean isTeletypeon = m_DisplayWindow.isTeletypeOn();

					// データ表示を行う。
					if (isMarquee) {
						bytes = m_DisplayWindow.getViewportData();
						iAttribute = m_DisplayWindow.getAttribute();
					} else if (isTeletypeon) {
						bytes = m_DisplayWindow.getViewportData();
						iAttribute = m_DisplayWindow.getAttribute();
					} else if (!isTeletypeon) {
						boolean isTeletypeData = m_DisplayWindow.checkTeletypeData();
						if (isTeletypeData) {
							bytes = m_DisplayWindow.getViewportData();
							iAttribute = m_DisplayWindow.getAttribute();
							if (bytes != null) {
								ma_byOutput = m_ower.selectWindowCommand(m_iCurrentWindow, m_DisplayWindow
									.getViewportColumnPosition(), m_DisplayWindow.getViewportRowPosition(),
										m_DisplayWindow.getViewportColumns(), m_DisplayWindow.getViewportRows());
								ma_byOutput = ByteData.jointByte(ma_byOutput, bytes);
		
								try {
									m_ower.m_outputToDisplay.setBlink(iAttribute);
									// A single zero byte from the viewport sends an empty frame
									// instead of the prefixed data.
									if (bytes.length == 1 && bytes[0] == 0) {
										m_ower.m_outputToDisplay.outputSync(new byte[0]);
		
									} else {
										m_ower.m_outputToDisplay.outputSync(ma_byOutput);
									}
								} catch (JposException e) {
									// When output fails the thread pauses 10 ms and goes on, and
									// the exception is not passed on.
									try {
										// error occurred
										Thread.sleep(10);
									} catch (InterruptedException e1) {
									}
								}
								continue;
							} else if (bytes == null || bytes.length == 0) {
								m_ThreadControl.stopThread();
								break;
							}
						} else {
							bytes = null;
						}
					}

					// This point is reached with neither mode on only when no teletype data was
					// pending (bytes null), so the control is stopped; empty viewport data also
					// stops it.
					try {
						if (!isMarquee && !isTeletypeon) {
							m_ThreadControl.stopThread();
							break;
						}
						if (bytes == null || bytes.length == 0) {
							m_ThreadControl.stopThread();
							break;
						}
					} catch (Exception e) {
						m_ThreadControl.stopThread();
						break;
					}
				}

				if (bytes != null) {
					ma_byOutput = m_ower.selectWindowCommand(m_iCurrentWindow, m_DisplayWindow
						.getViewportColumnPosition(), m_DisplayWindow.getViewportRowPosition(),
							m_DisplayWindow.getViewportColumns(), m_DisplayWindow.getViewportRows());
					ma_byOutput = ByteData.jointByte(ma_byOutput, bytes);

					try {
						m_ower.m_outputToDisplay.setBlink(iAttribute);
						if (bytes.length == 1 && bytes[0] == 0) {
							m_ower.m_outputToDisplay.outputSync(new byte[0]);
							// Continue skips the wait, so the next cycle follows a zero-byte frame
							// without delay.
							continue;
						} else {
							m_ower.m_outputToDisplay.outputSync(ma_byOutput);
						}
					} catch (JposException e1) {
						try {
							// error occurred
							Thread.sleep(10);
						} catch (InterruptedException e2) {
						}
					}
					try {
						synchronized (m_DisplayWindow) {
							lStopTime = System.currentTimeMillis();
							// The remaining wait is the window's waiting time less the time
							// already spent on output: 200 ms waiting with 30 ms spent gives 170
							// ms, and anything below zero becomes 0.
							long lWaitingTime = m_DisplayWindow.getWaitingTime() - (lStopTime - lStartTime);

							if (lWaitingTime < 0) {
								lWaitingTime = 0;
							}

							long lStartSleepTime = System.currentTimeMillis();
							boolean bWaiting = true;
							while (bWaiting) {
								// With no time left the thread pauses 10 ms, clears the marquee
								// repeat flag and ends the wait.
								if (lWaitingTime <= 0) {
									try {
										Thread.sleep(10);
									} catch (Exception ie) {
									}
									if (m_DisplayWindow.getMarqueeRepeat()) {
										m_DisplayWindow.setMarqueeRepeat(false);
									}
									break;
								}
								try {
									// Notify is cleared before waiting, so a true value afterwards
									// means the waiting time changed and the remainder is
									// recomputed from the sleep start: a new 100 ms with 120 ms
									// already slept gives -20 and ends the wait.
									m_DisplayWindow.setNotify(false);
									do {
										m_DisplayWindow.wait(10);
										if (m_DisplayWindow.getNotify()) {
											// the waiting time was changed while waiting
											long lRemain = m_DisplayWindow.getWaitingTime()
												- (System.currentTimeMillis() - lStartSleepTime);
											if ((lRemain <= 0)) {
												m_DisplayWindow.setNotify(false);
												bWaiting = false;
												break;
											}
											lWaitingTime = lRemain;
										}
									} while (System.currentTimeMillis() - lStartSleepTime < lWaitingTime);
									// m_bThread is checked only after the timed loop finishes, so
									// stopThread1 ends the wait at that point rather than in the
									// middle of a slice.
									if (!m_bThread) {
										break;
									}
								} catch (Exception ie) {
								}

								// A pending clear-text or refresh request ends the wait and
								// consumes its flag.
								if (m_DisplayWindow.getClearText()) {
									m_DisplayWindow.setClearText(false);
									break;
								}
								if (m_DisplayWindow.getRefreshWindow()) {
									m_DisplayWindow.setRefreshWindow(false);
									break;
								}
								//stop waiting if the timer has elapsed
								long lSpan = System.currentTimeMillis();
								long waitingTime = m_DisplayWindow.getWaitingTime();
								if ((lSpan - lStartSleepTime) >= waitingTime) {
									bWaiting = false;
									if (m_DisplayWindow.getMarqueeRepeat()) {
										m_DisplayWindow.setMarqueeRepeat(false);
									}
								} else {
									lWaitingTime = waitingTime - (lSpan - lStartSleepTime);
								}
							}
						}
					} catch (Exception ie) {
					}
				}
			}
		}
	}

	/**
	 * Sets the window that run reads; while it is null, every cycle stops the control.
	 */
	public synchronized void setDisplayWindow(DisplayWindow dw) {
		m_DisplayWindow=dw;
	}
	public void stopThread() {
		m_bThread = false;
		bRunThread = false;
	}
	/**
	 * Does nothing when no window is set; otherwise it calls notifyEx and ends only the current
	 * cycle.
	 */
	public void stopThread1() {
		if (m_DisplayWindow != null) {
			synchronized (m_DisplayWindow) {
				m_DisplayWindow.notifyEx();
				m_bThread = false;
			}
		}
	}
}
