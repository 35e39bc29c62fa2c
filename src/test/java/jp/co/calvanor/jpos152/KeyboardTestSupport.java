package jp.co.calvanor.jpos152;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jpos.BaseControl;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;

/**
 * For the keylock and MSR job tests: a jpos.xml of keyboard-hook entries for the config loader,
 * the keys typed on the keyboard stand-in (its standard input) and the events a service fires.
 */
class KeyboardTestSupport implements EventCallbacks {

	private static Pipe ms_keyboard;

	final BlockingQueue<Object> m_events = new LinkedBlockingQueue<Object>();

	/**
	 * Points the config loader at a jpos.xml with the entries {logicalName, serviceClass,
	 * category, props} and the standard input at a pipe the tests type into.
	 */
	static void start(String[][] entries) throws Exception {
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<JposEntries>\n");
		for (int i = 0; i < entries.length; i++) {
			xml.append("<JposEntry logicalName=\"" + entries[i][0] + "\">\n<creation factoryClass=\"jp.co.calvanor.jpos152.util.EpsonJposServiceInstanceFactory\" serviceClass=\""
					+ entries[i][1] + "\"/>\n<vendor name=\"test\" url=\"\"/><jpos category=\"" + entries[i][2]
					+ "\" version=\"1.5\"/><product name=\"test\" description=\"test\" url=\"\"/>\n" + entries[i][3] + "</JposEntry>\n");
		}
		File file = File.createTempFile("jpos", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), xml.append("</JposEntries>\n").toString().getBytes("UTF-8"));
		System.setProperty("jpos.config.regPopulatorClass", "jpos.config.simple.xml.SimpleXmlRegPopulator");
		System.setProperty("jpos.config.populatorFile", file.getAbsolutePath());
		ms_keyboard = Pipe.open();
		System.setIn(Channels.newInputStream(ms_keyboard.source()));
	}

	static String prop(String name, String value) {
		return "<prop name=\"" + name + "\" type=\"String\" value=\"" + value + "\"/>\n";
	}

	static Object service(String logicalName) throws Exception {
		jpos.loader.JposServiceConnection connection = JposServiceLoader.findService(logicalName);
		connection.connect();
		return connection.getService();
	}

	/**
	 * Types the keys on the keyboard stand-in ('\n' = Enter).
	 */
	static void type(String keys) throws Exception {
		ms_keyboard.sink().write(ByteBuffer.wrap(keys.getBytes("UTF-8")));
	}

	/**
	 * The next event the service fired, within 5 s; null if none came.
	 */
	Object next() throws InterruptedException {
		return m_events.poll(5, TimeUnit.SECONDS);
	}

	public void fireDataEvent(DataEvent e) {
		m_events.add(e);
	}

	public void fireDirectIOEvent(DirectIOEvent e) {
		m_events.add(e);
	}

	public void fireErrorEvent(ErrorEvent e) {
		m_events.add(e);
	}

	public void fireOutputCompleteEvent(OutputCompleteEvent e) {
		m_events.add(e);
	}

	public void fireStatusUpdateEvent(StatusUpdateEvent e) {
		m_events.add(e);
	}

	public BaseControl getEventSource() {
		return (BaseControl) Proxy.newProxyInstance(BaseControl.class.getClassLoader(), new Class[] { BaseControl.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return null;
					}
				});
	}
}
