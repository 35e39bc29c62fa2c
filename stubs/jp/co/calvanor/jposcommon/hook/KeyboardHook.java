/*
 * Stand-in for the native Windows keyboard hook behind DLLLoader: the console is the keyboard. See the class comment.
 */
package jp.co.calvanor.jposcommon.hook;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Stand-in for the native Windows keyboard hook that DLLLoader installs: here the console is the
 * keyboard. The first install starts a daemon thread that reads the characters of the standard
 * input of the process (System.in as it is at that moment, so a test can System.setIn before the
 * first connect) and hands each to DLLLoader.keyTyped as a typed key. The Enter key ('\n') is
 * handed on as CR (0x0D), the character of the Enter key.
 */
class KeyboardHook extends Thread {

	private static KeyboardHook ms_Hook = null;

	private Reader m_Reader = new InputStreamReader(System.in);

	static synchronized void install() {
		if (ms_Hook == null) {
			ms_Hook = new KeyboardHook();
			ms_Hook.setDaemon(true);
			ms_Hook.start();
		}
	}

	public void run() {
		try {
			int c;
			while ((c = m_Reader.read()) != -1)
				DLLLoader.keyTyped(c == '\n' ? '\r' : (char) c);
		} catch (IOException e) {
		}
	}
}
