package jp.co.calvanor.jposcommon;

/**
 * Base of the services' worker threads: run() calls threadAction() until m_bStopThread is set,
 * and stopThread(long) sets it, interrupts a waiting thread and waits for it to end.
 */
public abstract class EpsonJposThread extends Thread {
	/**
	 * volatile so that run() sees the flag that stopThread() sets from another thread.
	 */
	protected volatile boolean m_bStopThread = false;

	public EpsonJposThread() {
		super();
	}

	/**
	 * One pass of the thread's work; called again and again until the thread is stopped.
	 */
	protected abstract void threadAction();

	public void run() {
		while( !m_bStopThread ) {
			threadAction();
		}
	}

	/**
	 * Stops the thread and waits at most lTimeout milliseconds for it to end; called on the thread
	 * itself, it does not wait.
	 */
	public void stopThread(long lTimeout) {
		m_bStopThread = true;
		// Wakes a threadAction() blocked in sleep, wait or join, so the loop rechecks the flag at
		// once.
		interrupt();
		if( Thread.currentThread() != this ) {
			try {
				join( lTimeout );
			}
			catch( InterruptedException e ) {
				// Keeps the caller's interrupt status after an interrupted join.
				Thread.currentThread().interrupt();
			}
		}
	}
}
