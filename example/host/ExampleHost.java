package host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jpos.BaseControl;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * Example host: takes a service from the JavaPOS config loader by logical name, opens it and runs
 * each step on it, printing each result and every event the service hands back.
 * <p>Usage: <code>ExampleHost LogicalName "step" "step" ...</code>, one command-line argument per
 * step. A step is a method name of the service followed by its arguments, separated by blanks, for
 * example <code>"claim 1000"</code>, <code>"setDeviceEnabled true"</code>,
 * <code>"printNormal 2 \"Hello\n\""</code>, <code>"getDrawerOpened"</code>; <code>"sleep N"</code>
 * waits N ms for events. Arguments are int, long, boolean or text; "..." keeps blanks in one
 * argument; \n \r \t \e (ESC), \xHH (one byte), \\ and \" are escapes. An array parameter (an
 * out-parameter such as directIO's int[]) takes its first element from the argument and is printed
 * after the call. At the end the service is released and closed. Standard input is left to the
 * stand-ins.
 */
public class ExampleHost
{
	public static void main(String[] args) throws Exception
	{
		// args[0] is the logical name; run with no arguments, this throws before anything is
		// opened.
		JposServiceConnection conn = JposServiceLoader.findService(args[0]);
		conn.connect();
		BaseService service = (BaseService)conn.getService();
		// This proxy only gives the events a non-null source. It answers every call with null, so
		// any BaseControl method with a primitive return type would throw if a service called it.
		final BaseControl source = (BaseControl)Proxy.newProxyInstance(BaseControl.class.getClassLoader(),
			new Class[] { BaseControl.class }, (proxy, method, params) -> null);
		EventCallbacks callbacks = new EventCallbacks() {
			public void fireDataEvent(DataEvent e) { event(e, "status=" + e.getStatus()); }
			public void fireDirectIOEvent(DirectIOEvent e) { event(e, "number=" + e.getEventNumber() + " data=" + e.getData() + " object=" + e.getObject()); }
			public void fireErrorEvent(ErrorEvent e) { event(e, "code=" + e.getErrorCode() + " extended=" + e.getErrorCodeExtended() + " locus=" + e.getErrorLocus() + " response=" + e.getErrorResponse()); }
			public void fireOutputCompleteEvent(OutputCompleteEvent e) { event(e, "outputID=" + e.getOutputID()); }
			public void fireStatusUpdateEvent(StatusUpdateEvent e) { event(e, "status=" + e.getStatus()); }
			public BaseControl getEventSource() { return source; }
		};
		System.out.println("> open " + args[0]);
		// open goes through invoke like every other step, so a failing open is printed and the
		// steps still run.
		invoke(service, service.getClass().getMethod("open", String.class, EventCallbacks.class), new Object[] { args[0], callbacks });
		// The loop runs two passes past the last argument: i == args.length runs "release" and i
		// == args.length + 1 runs "close". Example: args {name, "claim 1000"} give the steps claim
		// 1000, release, close.
		for (int i = 1; i <= args.length + 1; i++) {
			String step = i < args.length ? args[i] : i == args.length ? "release" : "close";
			System.out.println("> " + step);
			// An empty or all-blank step gives no tokens, so get(0) throws out of main and release
			// and close are skipped; "sleep" without a number throws the same way.
			List<String> tokens = split(step);
			if (tokens.get(0).equals("sleep")) {
				Thread.sleep(Long.parseLong(tokens.get(1)));
			}
			else {
				run(service, tokens);
			}
		}
		conn.disconnect();
		// Exits the JVM even if the service still has non-daemon threads running.
		System.exit(0);
	}

	/** Prints one event the service fires. */
	static void event(Object e, String text)
	{
		System.out.println("  event " + e.getClass().getSimpleName() + " " + text);
	}

	/** Runs one step: the first public method of that name whose parameters take the arguments. */
	static void run(Object service, List<String> tokens)
	{
		// getMethods returns methods in no fixed order. Among overloads of the same arity, the
		// first one whose arguments all convert is the one called.
		for (Method m : service.getClass().getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (!m.getName().equals(tokens.get(0)) || types.length != tokens.size() - 1) {
				continue;
			}
			Object[] params = new Object[types.length];
			try {
				for (int i = 0; i < types.length; i++) {
					params[i] = convert(types[i], tokens.get(i + 1));
				}
			}
			catch (Exception e) {
				// This overload cannot take the text, so the next one is tried instead of
				// reporting an error.
				continue;
			}
			invoke(service, m, params);
			return;
		}
		// Also reached when the name exists but no overload of that arity converts the arguments.
		System.out.println("  no method " + tokens.get(0) + " taking " + (tokens.size() - 1) + " such argument(s)");
	}

	/** Calls the method and prints its result, its array arguments and any exception. */
	static void invoke(Object service, Method m, Object[] params)
	{
		try {
			Object result = m.invoke(service, params);
			System.out.println(m.getReturnType() == void.class ? "  OK" : "  = " + show(result));
			// Array arguments are printed after the call because the service may have written into
			// them.
			for (int i = 0; i < params.length; i++) {
				if (params[i] != null && params[i].getClass().isArray()) {
					System.out.println("  argument " + (i + 1) + " = " + show(params[i]));
				}
			}
		}
		catch (InvocationTargetException e) {
			// The cause is the exception thrown by the service method itself.
			Throwable t = e.getCause();
			if (t instanceof JposException) {
				JposException je = (JposException)t;
				System.out.println("  JposException code=" + je.getErrorCode() + " extended=" + je.getErrorCodeExtended() + " " + je.getMessage());
			}
			else {
				System.out.println("  " + t);
			}
		}
		catch (Exception e) {
			System.out.println("  " + e);
		}
	}

	/** Converts a step argument to a parameter type; an array gets one element. */
	static Object convert(Class<?> type, String text) throws Exception
	{
		if (type == int.class) {
			// Integer.decode also takes 0x and # for hex and a leading 0 for octal, so "010" gives
			// 8.
			return Integer.decode(text);
		}
		if (type == long.class) {
			return Long.decode(text);
		}
		if (type == boolean.class) {
			// Boolean.valueOf would read any other text as false; rejecting it lets run try the
			// next overload.
			if (!text.equals("true") && !text.equals("false")) {
				throw new IllegalArgumentException(text);
			}
			return Boolean.valueOf(text);
		}
		if (type == String.class || type == Object.class) {
			return text;
		}
		if (type == byte[].class) {
			// ISO-8859-1 maps chars 0-255 to one byte each, so \xHH escapes reach the device
			// unchanged.
			return text.getBytes("ISO-8859-1");
		}
		if (type.isArray()) {
			// A one-element array for out-parameters, e.g. int[] from "5" becomes {5}.
			Object array = java.lang.reflect.Array.newInstance(type.getComponentType(), 1);
			java.lang.reflect.Array.set(array, 0, convert(type.getComponentType(), text));
			return array;
		}
		throw new IllegalArgumentException(type.getName());
	}

	/** Shows a result: text and bytes quoted with control characters escaped, arrays listed. */
	static String show(Object value) throws Exception
	{
		if (value instanceof byte[]) {
			// Same charset as convert, so the bytes map back to the same chars.
			value = new String((byte[])value, "ISO-8859-1");
		}
		if (value instanceof String) {
			StringBuilder sb = new StringBuilder("\"");
			for (char c : ((String)value).toCharArray()) {
				// Control characters and DEL print as \xHH, e.g. ESC as \x1b and a newline as
				// \x0a.
				sb.append(c < 32 || c == 127 ? String.format("\\x%02x", (int)c) : String.valueOf(c));
			}
			return sb.append('"').toString();
		}
		if (value instanceof Object[]) {
			return Arrays.deepToString((Object[])value);
		}
		if (value != null && value.getClass().isArray()) {
			StringBuilder sb = new StringBuilder("[");
			for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
				sb.append(i == 0 ? "" : ", ").append(java.lang.reflect.Array.get(value, i));
			}
			return sb.append(']').toString();
		}
		return String.valueOf(value);
	}

	/** Splits a step into words: blanks separate, "..." groups, backslash escapes. */
	static List<String> split(String step)
	{
		List<String> tokens = new ArrayList<String>();
		StringBuilder sb = null;
		boolean quoted = false;
		for (int i = 0; i < step.length(); i++) {
			char c = step.charAt(i);
			// Blanks inside quotes belong to the token.
			if (Character.isWhitespace(c) && !quoted) {
				if (sb != null) {
					tokens.add(sb.toString());
				}
				sb = null;
				continue;
			}
			if (sb == null) {
				sb = new StringBuilder();
			}
			// A quote starts a token and is dropped itself, so "" gives an empty argument.
			if (c == '"') {
				quoted = !quoted;
				continue;
			}
			// A backslash at the very end of the step is kept literally.
			if (c == '\\' && i + 1 < step.length()) {
				c = step.charAt(++i);
				switch (c) {
					case 'n': c = '\n'; break;
					case 'r': c = '\r'; break;
					case 't': c = '\t'; break;
					case 'e': c = 27; break;
					// \x needs two hex digits after it; fewer, or non-hex ones, throw out of main.
					// Example: \x1b gives 27.
					case 'x': c = (char)Integer.parseInt(step.substring(i + 1, i + 3), 16); i += 2; break;
					// Any other escaped char, including \\ and \", is kept literally; an escaped
					// quote does not toggle quoting.
					default: break;
				}
			}
			sb.append(c);
		}
		// A quote left open just ends the last token.
		if (sb != null) {
			tokens.add(sb.toString());
		}
		return tokens;
	}
}
