package jp.co.calvanor.jpos152;

import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;

/**
 * For the keylock and MSR job tests: jpos.xml entries of keyboard hooks, and the keys typed on the
 * keyboard stand-in (its standard input).
 */
class KeyboardTestSupport extends JobTestSupport {

	private static Pipe ms_keyboard;

	/**
	 * Points the config loader at a jpos.xml with the entries {logicalName, serviceClass,
	 * category, props} and the standard input at a pipe the tests type into.
	 */
	static void start(String[][] entries) throws Exception {
		configure(entries);
		ms_keyboard = Pipe.open();
		// Replaces standard input for the whole JVM, so every hook reading it sees the typed keys.
		// Each start opens a new pipe.
		System.setIn(Channels.newInputStream(ms_keyboard.source()));
	}

	/**
	 * Types the keys on the keyboard stand-in ('\n' = Enter).
	 */
	static void type(String keys) throws Exception {
		// The blocking sink waits if the pipe's buffer is full and nothing reads it.
		ms_keyboard.sink().write(ByteBuffer.wrap(keys.getBytes("UTF-8")));
	}
}
