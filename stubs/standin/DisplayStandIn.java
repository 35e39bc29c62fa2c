/*
 * Stand-in device: a customer display on one end of a pseudo-terminal pair. See the class comment.
 */
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Stands in for the customer display (the DM-D line displays that the services in
 * jp.co.calvanor.jpos152.disp drive) on one end of a pseudo-terminal pair. It keeps what the
 * display would show and prints the screen after each change. It carries out the commands the
 * service sends (disp.util.DisplayCommand): characters, cursor moves and keys, clear, home, the
 * overwrite / vertical / horizontal scroll modes, init and the viewport (ESC W). Other escape
 * sequences and control bytes are passed over.
 * <p>
 * Usage: java standin.DisplayStandIn PTY [ROWS COLUMNS] (default 2 20)
 */
public class DisplayStandIn {
	private int m_iRows;
	private int m_iColumns;
	private char[][] ma_chScreen;
	/** Cursor, 0-based on the whole screen; the column may stand one past the viewport's right edge. */
	private int m_iRow;
	private int m_iColumn;
	/** Viewport edges, 0-based and inclusive. */
	private int m_iTop;
	private int m_iLeft;
	private int m_iBottom;
	private int m_iRight;
	/** 1 overwrite, 2 vertical scroll, 3 horizontal scroll. */
	private int m_iMode;
	/** An incomplete command left from the last read. */
	private byte[] ma_byRest = new byte[0];

	public DisplayStandIn(int iRows, int iColumns) {
		m_iRows = iRows;
		m_iColumns = iColumns;
		ma_chScreen = new char[iRows][iColumns];
		init();
	}

	public static void main(String[] args) throws IOException {
		DisplayStandIn disp = args.length > 2 ? new DisplayStandIn(Integer.parseInt(args[1]), Integer.parseInt(args[2])) : new DisplayStandIn(2, 20);
		disp.read(new FileInputStream(args[0]), System.out);
	}

	/**
	 * Reads until the stream ends; prints the screen to out (if not null) after each change.
	 */
	public void read(InputStream in, PrintStream out) {
		byte[] buf = new byte[1024];
		String strLast = getScreen();
		if (out != null) {
			print(out, strLast);
		}
		try {
			int n;
			while ((n = in.read(buf)) > 0) {
				feed(buf, n);
				String str = getScreen();
				if (out != null && !str.equals(strLast)) {
					print(out, str);
				}
				strLast = str;
			}
		} catch (IOException e) {
		}
	}

	private static void print(PrintStream out, String strScreen) {
		String[] astr = strScreen.split("\n");
		StringBuffer sbEdge = new StringBuffer("+");
		for (int i = 0; i < astr[0].length(); i++) {
			sbEdge.append('-');
		}
		sbEdge.append('+');
		out.println(sbEdge);
		for (int i = 0; i < astr.length; i++) {
			out.println("|" + astr[i] + "|");
		}
		out.println(sbEdge);
	}

	/**
	 * The rows of the screen, joined by '\n'.
	 */
	public synchronized String getScreen() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < m_iRows; i++) {
			if (i > 0) {
				sb.append('\n');
			}
			sb.append(ma_chScreen[i]);
		}
		return sb.toString();
	}

	/**
	 * Carries out iLen bytes; a command cut off at the end waits for the next bytes.
	 */
	public synchronized void feed(byte[] by, int iLen) {
		byte[] data = new byte[ma_byRest.length + iLen];
		System.arraycopy(ma_byRest, 0, data, 0, ma_byRest.length);
		System.arraycopy(by, 0, data, ma_byRest.length, iLen);
		int i = 0;
		while (i < data.length) {
			int n = length(data, i);
			if (n == 0 || i + n > data.length) {
				break;
			}
			execute(data, i);
			i += n;
		}
		ma_byRest = new byte[data.length - i];
		System.arraycopy(data, i, ma_byRest, 0, ma_byRest.length);
	}

	/**
	 * Length of the command at i, or 0 when too few bytes have come to tell.
	 */
	private static int length(byte[] by, int i) {
		int c = by[i] & 0xFF;
		if (c != 0x1B && c != 0x1F) {
			return 1;
		}
		if (by.length - i < 2) {
			return 0;
		}
		int c2 = by[i + 1] & 0xFF;
		if (c == 0x1B) {
			switch (c2) {
			case 0x3D:	// ESC = n: select peripheral
			case 0x74:	// ESC t n, ESC R n: code page
			case 0x52:
				return 3;
			case 0x57:	// ESC W n m [x1 y1 x2 y2]: viewport
				if (by.length - i < 4) {
					return 0;
				}
				return by[i + 3] == 0 ? 4 : 8;
			default:
				return 2;
			}
		}
		switch (c2) {
		case 0x24:	// US $ x y: move
		case 0x23:	// US # n m: descriptor
			return 4;
		case 0x43:	// US C n: cursor, US E n: blink, US X n: brightness
		case 0x45:
		case 0x58:
			return 3;
		case 0x28:	// US ( fn pL pH p...: length-counted
			if (by.length - i < 5) {
				return 0;
			}
			return 5 + (by[i + 3] & 0xFF) + 256 * (by[i + 4] & 0xFF);
		default:
			return 2;
		}
	}

	private void execute(byte[] by, int i) {
		int c = by[i] & 0xFF;
		if (c == 0x1B) {
			int c2 = by[i + 1] & 0xFF;
			if (c2 == 0x40) {
				init();
			} else if (c2 == 0x57) {
				if (by[i + 3] == 0) {
					setViewport(0, 0, m_iRows - 1, m_iColumns - 1);
				} else {
					setViewport(by[i + 5] - 1, by[i + 4] - 1, by[i + 7] - 1, by[i + 6] - 1);
				}
			}
		} else if (c == 0x1F) {
			int c2 = by[i + 1] & 0xFF;
			if (c2 == 0x24) {
				m_iColumn = Math.max(0, Math.min(m_iColumns - 1, by[i + 2] - 1));
				m_iRow = Math.max(0, Math.min(m_iRows - 1, by[i + 3] - 1));
			} else if (c2 >= 0x01 && c2 <= 0x03) {
				m_iMode = c2;
			} else if (c2 == 0x0A) {
				up();
			}
		} else if (c == 0x0C) {
			for (int r = m_iTop; r <= m_iBottom; r++) {
				clearRow(r);
			}
			home();
		} else if (c == 0x0B) {
			home();
		} else if (c == 0x08) {
			m_iColumn = Math.min(m_iColumn, m_iRight);
			if (m_iColumn > m_iLeft) {
				m_iColumn--;
			} else if (m_iRow > m_iTop) {
				m_iRow--;
				m_iColumn = m_iRight;
			}
		} else if (c == 0x09) {
			if (m_iColumn >= m_iRight) {
				m_iColumn = m_iLeft;
				down();
			} else {
				m_iColumn++;
			}
		} else if (c == 0x0A) {
			down();
		} else if (c == 0x0D) {
			m_iColumn = m_iLeft;
		} else if (c >= 0x20 && c != 0x7F) {
			put((char) c);
		}
	}

	/**
	 * Writes at the cursor. Past the right edge the cursor first wraps to the next row (overwrite,
	 * vertical scroll) or the row shifts left (horizontal scroll).
	 */
	private void put(char ch) {
		if (m_iColumn > m_iRight) {
			if (m_iMode == 3) {
				System.arraycopy(ma_chScreen[m_iRow], m_iLeft + 1, ma_chScreen[m_iRow], m_iLeft, m_iRight - m_iLeft);
				m_iColumn = m_iRight;
			} else {
				m_iColumn = m_iLeft;
				down();
			}
		}
		ma_chScreen[m_iRow][m_iColumn++] = ch;
	}

	/**
	 * Next row; at the bottom the viewport scrolls up (vertical scroll) or the cursor goes to the top.
	 */
	private void down() {
		if (m_iRow < m_iBottom) {
			m_iRow++;
		} else if (m_iMode == 2) {
			for (int r = m_iTop; r < m_iBottom; r++) {
				System.arraycopy(ma_chScreen[r + 1], m_iLeft, ma_chScreen[r], m_iLeft, m_iRight - m_iLeft + 1);
			}
			clearRow(m_iBottom);
		} else {
			m_iRow = m_iTop;
		}
	}

	private void up() {
		if (m_iRow > m_iTop) {
			m_iRow--;
		} else if (m_iMode == 2) {
			for (int r = m_iBottom; r > m_iTop; r--) {
				System.arraycopy(ma_chScreen[r - 1], m_iLeft, ma_chScreen[r], m_iLeft, m_iRight - m_iLeft + 1);
			}
			clearRow(m_iTop);
		} else {
			m_iRow = m_iBottom;
		}
	}

	private void clearRow(int iRow) {
		for (int col = m_iLeft; col <= m_iRight; col++) {
			ma_chScreen[iRow][col] = ' ';
		}
	}

	private void home() {
		m_iRow = m_iTop;
		m_iColumn = m_iLeft;
	}

	private void setViewport(int iTop, int iLeft, int iBottom, int iRight) {
		m_iTop = Math.max(0, iTop);
		m_iLeft = Math.max(0, iLeft);
		m_iBottom = Math.min(m_iRows - 1, Math.max(m_iTop, iBottom));
		m_iRight = Math.min(m_iColumns - 1, Math.max(m_iLeft, iRight));
	}

	/**
	 * ESC @: blank screen, whole-screen viewport, overwrite mode.
	 */
	private void init() {
		setViewport(0, 0, m_iRows - 1, m_iColumns - 1);
		for (int r = 0; r < m_iRows; r++) {
			clearRow(r);
		}
		m_iMode = 1;
		home();
	}
}
