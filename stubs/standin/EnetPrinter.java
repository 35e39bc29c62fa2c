/*
 * Stand-in device: a receipt printer on Ethernet (UDP status port and TCP data stream, on loopback), a serial line or USB. See the class comment.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Stand-in for an Ethernet receipt printer with its network interface, as the services reach it
 * through comm.EnetComm (UDP status/control port beside a TCP data stream). Loopback only.
 *
 * <p>It also stands in for a receipt printer on a serial line (comm.SerialComm) or on Linux USB
 * (comm.LinUSBComm through the usbtm driver), given the device end of a socat pseudo-terminal
 * pair: {@code java standin.EnetPrinter --serial DEVICE} or {@code --usb DEVICE [NAME]}. There it
 * does what it does on a TCP connection, with no UDP or TCP port, and more: the per-job process ID
 * request comes without its (blank) prefix, so a write of the service that ends with 4 printable
 * bytes {@code d1..d4} is answered {@code 37 22 d1 d2 d3 d4 00}; with NAME, the name query
 * {@code 1D 49 43} is answered {@code _}, NAME, {@code 00}. As each {@code 00} volunteered there
 * is a DirectIOEvent to an enabled service, it volunteers less: on a serial line (and on USB
 * without NAME) only while the service has written nothing for {@link #QUIET} ms; on USB with
 * NAME only from the name answer to the service's next write (the start-up conversation, which
 * writes nothing, follows the name query), so no frame holding {@code 00} precedes the name.</p>
 *
 * <p>Usage: {@code java standin.EnetPrinter HOST TCPPORT UDPPORT}, e.g. {@code 127.0.0.1 19100 13289}.
 * A line on standard input changes the state: {@code cover open}, {@code cover close},
 * {@code paper end}, {@code paper ok}, {@code offline}, {@code online}, {@code drawer open},
 * {@code drawer close}; the paper of the slip station: {@code slip insert} (paper at TOF and BOF),
 * {@code check insert CHARS} (the same, with the MICR characters of the check), {@code slip select}
 * (selected and ready), {@code slip remove} (no paper, not selected); and of the validation
 * station: {@code validation insert}, {@code validation select}, {@code validation remove};
 * {@code check read error}: the inserted check's read fails. The select, eject and read commands
 * are blank in the services, so only the read request (below) moves anything by itself.</p>
 *
 * <p>What it sends when:</p>
 * <ul>
 * <li>UDP, to the sender of each request (byte 6 = 3, command at byte 9), a 22-byte reply echoing
 * bytes 0-9 with result bytes 10-11 = 0: 0x00 (information) byte 15 = 4 (buffer flow control);
 * 0x10 (status) byte 14 = 0x10 when offline, bytes 15-18 = the automatic status, both
 * {@link #UDP_DELAY} ms behind a state change, as an interface that learns them from the printer
 * (the service also feeds an offline status from UDP to its TCP status parser); 0x14 (buffer)
 * length 8, 0 bytes buffered, 65536 free; 0x15 (force send) length 1 and the requested state;
 * 0x13 (flush), 0x16, 0x17 the header only. Other commands get no reply.</li>
 * <li>TCP, every {@link #INTERVAL} ms while a connection is open, as a printer with automatic
 * status on: the 4-byte automatic status, the 11-byte frame {@code 37 25 31..31 00} (taken both as
 * the buffer-clear reply and as the printer-mode reply of the start-up conversation) and one byte
 * {@code 00} (the single-byte replies of the start-up conversation and the per-job reply). The
 * request commands of that conversation are blank in the service, so none can be seen. The
 * automatic status also at once when a typed line changes the state.</li>
 * <li>TCP, in reply to the numeric commands received: {@code 1D 72 n} (transmit status) one status
 * byte; {@code 1D 28 48 06 00 30 30 d1 d2 d3 d4} (process ID) {@code 37 22 d1 d2 d3 d4 00};
 * {@code 10 14 08 01 03 14 01 06 02 08} (buffer clear) {@code 37 25 00}.</li>
 * <li>TCP, while a check is in and not yet read, to the MICR read request: {@code FF 30|31 33 31 p}
 * (with error reply) gets {@code 37 2A 01}, the MICR characters and {@code 00}; a lone {@code 20} (none
 * received {@link #LONE_BYTE_QUIET} ms before and after it; the request without error reply)
 * gets {@code 5F 01}, the characters and {@code 00}. Then the slip is selected and ready and its
 * automatic status follows. After {@code check read error} the frame is {@code 37 2A 21 45 00}
 * ({@code 5F 21 45 00}), read error of type E, and the slip stays unselected.</li>
 * <li>TCP, to the check scanner's numeric commands: {@code 1C 28 65 02 00 33 03} (extended status)
 * {@code 39 40 40 00} (side 1); {@code 1D 28 47 02 00 20 30} (scan mode) {@code 37 3A 40 00} (in
 * scan mode); {@code 1D 28 47 02 00 43 30} (pre-scan) {@code 37 40 40 40 40 40 00} (a good
 * pre-scan: byte 5 has 0x40); {@code 1B 63 30 04} selects the slip station if paper is in,
 * {@code 1B 3D 01 0C} (eject) deselects it, each answered with the automatic status;
 * {@code 1C 28 67 02 00 3C 30|31} picks binary or text image blocks and
 * {@code 1C 28 67 05 00 29 x y w h} the read area; {@code 1D 28 47 lenLo lenHi 41 01 00 30 30}
 * and len - 5 attached bytes (scan; len is 5 without them) the image (see {@link #image()}), in
 * blocks of {@link #IMAGE_BLOCK} bytes, each after the {@code 06} of the one before (see
 * {@link #sendImage(byte[])}), the attached bytes printed on its scan line. The check goes in
 * with {@code check insert} and out with {@code slip remove}.</li>
 * </ul>
 * Automatic status: byte 1 = 0x10, | 0x04 drawer closed, | 0x08 offline (also when the cover is
 * open or the paper is out), | 0x20 cover open; byte 2 = 0; byte 3 = 0x60 (no slip paper at TOF
 * and BOF) unless slip paper, | 0x08 receipt paper end; byte 4 = 0x03 (slip not selected, not
 * ready) unless the slip or the validation is selected (the services' error check reads these bits
 * for the validation too), | 0x0C (validation not selected, not ready) unless the validation is
 * selected, | 0x60 (no validation paper) unless validation paper. So idle is {@code 14 00 60 6F}:
 * no paper, nothing selected, for every model. Received data is printed: printable text as text,
 * other bytes as {@code <XX>}, a line per LF or per read.
 */
public class EnetPrinter {

	/** Status byte of a MICR frame: read. */
	public static final byte MICR_READ = 0x01;

	/** Status byte of a MICR frame: read error (bit 0x20), the error type following. */
	public static final byte MICR_READ_ERROR = 0x21;

	/** Error type of the read-error frame: E, no magnetic wave form. */
	public static final byte MICR_ERROR_TYPE = 0x45;

	/**
	 * Quiet time before and after a lone byte, in milliseconds: such a byte while a check is unread
	 * is the MICR read request without error reply.
	 */
	public static final int LONE_BYTE_QUIET = 100;

	/** Interval of the volunteered frames, in milliseconds. */
	public static final int INTERVAL = 200;

	/**
	 * On a serial line (and on USB without a name), volunteering waits until the service has
	 * written nothing for this long, in milliseconds: there each {@code 00} byte is a
	 * DirectIOEvent to an enabled service.
	 */
	public static final int QUIET = 2000;

	/**
	 * Delay of a state change in the UDP status, in milliseconds: longer than the service's 500 ms
	 * TCP read, so the automatic status frames sent before the change have been read by then.
	 */
	public static final int UDP_DELAY = 1000;

	/** Image bytes in one block the check scanner sends. */
	public static final int IMAGE_BLOCK = 4096;

	private PrintStream m_out;

	private DatagramSocket m_udpSocket = null;

	private ServerSocket m_serverSocket = null;

	/** The open link (a TCP connection or a serial line), and its output; null when none. */
	private Closeable m_link = null;

	private OutputStream m_linkOut = null;

	/** Answers on a serial line: the bare process ID, and the name query when m_strName is set. */
	private boolean m_bSerial = false;

	/** The printer name of the name answer (USB), or null. */
	private String m_strName = null;

	/**
	 * Volunteering on; on a USB line with a name, only from the name answer to the service's next
	 * write (the start-up conversation between writes nothing).
	 */
	private volatile boolean m_bVolunteer = true;

	private volatile boolean m_bRunning = false;

	private boolean m_bOffline = false;

	private boolean m_bCoverOpen = false;

	private boolean m_bPaperEnd = false;

	private boolean m_bDrawerOpen = false;

	/** Paper in the slip station, at its TOF and BOF sensors (slip insert, check insert; slip remove). */
	private boolean m_bSlipPaper = false;

	/** The slip station selected and ready (slip select; slip remove). */
	private boolean m_bSlipSelected = false;

	/** Paper in the validation station (validation insert; validation remove). */
	private boolean m_bValidationPaper = false;

	/** The validation station selected and ready (validation select; validation remove). */
	private boolean m_bValidationSelected = false;

	/** The MICR characters of the check in the slip station (check insert CHARS). */
	private String m_strMICR = "";

	/** A check inserted whose MICR characters have not been read (check insert; a read request, slip remove). */
	private boolean m_bCheckUnread = false;

	/** The read of the inserted check fails (check read error; a read request, slip remove). */
	private boolean m_bCheckReadError = false;

	/** The automatic status the UDP status reply gives, and when it follows the state. */
	private byte[] m_abyUdpASB = null;

	private long m_lUdpUpdate = 0;

	/** Bytes received on the link, and when the last came: to find a lone byte, and for QUIET. */
	private long m_lReceived = 0;

	private volatile long m_lLastReceived = 0;

	/** The check scanner's image blocks: binary ({@code 1C 28 67 02 00 3C 30}) rather than text. */
	private boolean m_bBinaryImage = false;

	/** The check scanner's read area, width and height, as the last {@code 1C 28 67 05 00 29 x y w h} gave it. */
	private int m_iAreaWidth = 255;

	private int m_iAreaHeight = 255;

	/** True while image blocks are being sent; the {@code 06} received then let the next block go. */
	private volatile boolean m_bSending = false;

	private final Semaphore m_acks = new Semaphore(0);

	/** The attached bytes of the scan command being received, and how many are still to come. */
	private ByteArrayOutputStream m_attached = null;

	private int m_iAttachedLeft = 0;

	/** The last bytes received, to find the numeric commands across reads. */
	private byte[] m_abyTail = new byte[11];

	public EnetPrinter(PrintStream out) {
		m_out = out;
	}

	/**
	 * Runs until killed; standard input may end before.
	 */
	public static void main(String[] args) throws IOException, InterruptedException {
		EnetPrinter printer = new EnetPrinter(System.out);
		if (args[0].equals("--serial") || args[0].equals("--usb")) {
			printer.startSerial(args[1], args.length > 2 ? args[2] : null);
		} else {
			printer.start(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			printer.command(line.trim());
		}
		Thread.currentThread().join();
	}

	/**
	 * Binds the UDP and TCP ports on host and starts answering.
	 */
	public synchronized void start(String host, int iTcpPort, int iUdpPort) throws IOException {
		InetAddress address = InetAddress.getByName(host);
		m_udpSocket = new DatagramSocket(new InetSocketAddress(address, iUdpPort));
		m_serverSocket = new ServerSocket();
		m_serverSocket.setReuseAddress(true);
		m_serverSocket.bind(new InetSocketAddress(address, iTcpPort));
		final DatagramSocket udp = m_udpSocket;
		final ServerSocket server = m_serverSocket;
		daemon(new Runnable() {
			public void run() {
				udpLoop(udp);
			}
		});
		daemon(new Runnable() {
			public void run() {
				acceptLoop(server);
			}
		});
		startVolunteering();
		m_out.println("listening on " + host + " tcp " + iTcpPort + " udp " + iUdpPort);
	}

	/**
	 * Serves the serial line whose device end is strDevice (one end of a pseudo-terminal pair),
	 * as a TCP connection, and answers the bare process ID. With strName (USB), it answers the
	 * name query with that name and volunteers only from then to the service's next write.
	 */
	public synchronized void startSerial(String strDevice, String strName) throws IOException {
		final InputStream in = new FileInputStream(strDevice);
		final FileOutputStream out = new FileOutputStream(strDevice);
		m_bSerial = true;
		m_strName = strName;
		m_bVolunteer = strName == null;
		open(new Closeable() {
			public void close() throws IOException {
				out.close();
				in.close();
			}
		}, in, out);
		startVolunteering();
		m_out.println("serving " + strDevice + (strName == null ? "" : " as " + strName));
	}

	private void startVolunteering() {
		m_bRunning = true;
		daemon(new Runnable() {
			public void run() {
				volunteerLoop();
			}
		});
	}

	/**
	 * Closes the sockets: the service then gets no UDP answer and its TCP connection drops.
	 */
	public synchronized void stop() {
		m_bRunning = false;
		if (m_udpSocket != null) {
			m_udpSocket.close();
			try {
				m_serverSocket.close();
			} catch (IOException e) {
			}
		}
		closeConnection();
		m_out.println("stopped");
	}

	/**
	 * Changes the state as a line typed on standard input does, and sends the new automatic status.
	 */
	public void command(String strLine) {
		synchronized (this) {
			if (strLine.equals("cover open")) {
				m_bCoverOpen = true;
			} else if (strLine.equals("cover close")) {
				m_bCoverOpen = false;
			} else if (strLine.equals("paper end")) {
				m_bPaperEnd = true;
			} else if (strLine.equals("paper ok")) {
				m_bPaperEnd = false;
			} else if (strLine.equals("offline")) {
				m_bOffline = true;
			} else if (strLine.equals("online")) {
				m_bOffline = false;
			} else if (strLine.equals("drawer open")) {
				m_bDrawerOpen = true;
			} else if (strLine.equals("drawer close")) {
				m_bDrawerOpen = false;
			} else if (strLine.equals("slip insert")) {
				m_bSlipPaper = true;
			} else if (strLine.startsWith("check insert")) {
				m_bSlipPaper = true;
				m_strMICR = strLine.substring("check insert".length()).trim();
				m_bCheckUnread = true;
			} else if (strLine.equals("check read error")) {
				m_bCheckReadError = m_bCheckUnread;
			} else if (strLine.equals("slip select")) {
				m_bSlipSelected = true;
			} else if (strLine.equals("slip remove")) {
				m_bSlipPaper = false;
				m_bSlipSelected = false;
				m_bCheckUnread = false;
				m_bCheckReadError = false;
			} else if (strLine.equals("validation insert")) {
				m_bValidationPaper = true;
			} else if (strLine.equals("validation select")) {
				m_bValidationSelected = true;
			} else if (strLine.equals("validation remove")) {
				m_bValidationPaper = false;
				m_bValidationSelected = false;
			} else {
				m_out.println("unknown command: " + strLine);
				return;
			}
			m_out.println("state: " + hex(asb()));
			m_lUdpUpdate = System.currentTimeMillis() + UDP_DELAY;
		}
		send(asb());
	}

	/**
	 * The 4-byte automatic status of the current state.
	 */
	synchronized byte[] asb() {
		int b1 = 0x10;
		if (!m_bDrawerOpen) {
			b1 |= 0x04;
		}
		if (isOffline()) {
			b1 |= 0x08;
		}
		if (m_bCoverOpen) {
			b1 |= 0x20;
		}
		int b3 = (m_bSlipPaper ? 0 : 0x60) | (m_bPaperEnd ? 0x08 : 0);
		int b4 = (m_bSlipSelected || m_bValidationSelected ? 0 : 0x03) | (m_bValidationSelected ? 0 : 0x0C) | (m_bValidationPaper ? 0 : 0x60);
		return new byte[] { (byte) b1, 0, (byte) b3, (byte) b4 };
	}

	private synchronized boolean isOffline() {
		return m_bOffline || m_bCoverOpen || m_bPaperEnd;
	}

	/**
	 * The automatic status as the UDP status reply gives it: a state change shows there
	 * UDP_DELAY ms after it.
	 */
	private synchronized byte[] udpASB() {
		if (m_abyUdpASB == null || System.currentTimeMillis() >= m_lUdpUpdate) {
			m_abyUdpASB = asb();
		}
		return m_abyUdpASB;
	}

	private void udpLoop(DatagramSocket udp) {
		byte[] abyIn = new byte[512];
		while (!udp.isClosed()) {
			DatagramPacket packet = new DatagramPacket(abyIn, abyIn.length);
			try {
				udp.receive(packet);
			} catch (IOException e) {
				return;
			}
			if (packet.getLength() < 14 || abyIn[6] != 3) {
				continue;
			}
			byte[] abyOut = new byte[22];
			System.arraycopy(abyIn, 0, abyOut, 0, 10);
			switch (abyIn[9]) {
			case 0x00:
				abyOut[15] = 4;
				break;
			case 0x10:
				byte[] abyASB = udpASB();
				abyOut[14] = (byte) ((abyASB[0] & 0x08) != 0 ? 0x10 : 0);
				System.arraycopy(abyASB, 0, abyOut, 15, 4);
				break;
			case 0x14:
				abyOut[13] = 8;
				abyOut[19] = 1;
				break;
			case 0x15:
				abyOut[13] = 1;
				abyOut[14] = abyIn[14];
				m_out.println("udp: force send " + (abyIn[14] == 1 ? "on" : "off"));
				break;
			case 0x13:
				m_out.println("udp: flush");
				break;
			case 0x16:
			case 0x17:
				break;
			default:
				continue;
			}
			try {
				udp.send(new DatagramPacket(abyOut, abyOut.length, packet.getSocketAddress()));
			} catch (IOException e) {
			}
		}
	}

	private void acceptLoop(ServerSocket server) {
		while (!server.isClosed()) {
			final Socket conn;
			try {
				conn = server.accept();
			} catch (IOException e) {
				return;
			}
			try {
				open(conn, conn.getInputStream(), conn.getOutputStream());
			} catch (IOException e) {
				continue;
			}
			m_out.println("connected " + conn.getRemoteSocketAddress());
		}
	}

	/**
	 * Makes link the open link, in place of the old, and reads it.
	 */
	private synchronized void open(final Closeable link, final InputStream in, OutputStream out) {
		closeConnection();
		m_link = link;
		m_linkOut = out;
		daemon(new Runnable() {
			public void run() {
				readLoop(link, in);
			}
		});
	}

	private void readLoop(Closeable link, InputStream in) {
		byte[] abyIn = new byte[4096];
		StringBuffer line = new StringBuffer();
		try {
			int iLen;
			while ((iLen = in.read(abyIn)) > 0) {
				if (m_strName != null) {
					m_bVolunteer = false;
				}
				for (int i = 0; i < iLen; i++) {
					byte b = abyIn[i];
					if (b == 0x0A) {
						m_out.println("data: " + line);
						line.setLength(0);
					} else {
						appendText(line, b);
					}
					answer(b);
					if (m_bSerial) {
						answerSerial();
					}
				}
				if (line.length() > 0) {
					m_out.println("data: " + line);
					line.setLength(0);
				}
				if (m_bSerial && endOfWrite(in)) {
					answerProcessID();
				}
			}
		} catch (IOException e) {
		}
		synchronized (this) {
			if (m_link == link) {
				closeConnection();
			}
		}
		m_out.println("disconnected");
	}

	/**
	 * Answers a numeric command that ends with this byte.
	 */
	private void answer(byte b) {
		if (m_iAttachedLeft > 0) {
			// attached bytes of the scan command: no command of their own
			m_attached.write(b);
			if (--m_iAttachedLeft == 0) {
				sendImage(m_attached.toByteArray());
			}
			return;
		}
		byte[] t = m_abyTail;
		System.arraycopy(t, 1, t, 0, t.length - 1);
		t[t.length - 1] = b;
		if (t[8] == 0x1D && t[9] == 0x72) {
			// transmit status: n = 1 paper sensors (bits 2,3 paper end), n = 2 drawer (bit 0 closed)
			int iStatus = (b == 1 || b == 49) ? (m_bPaperEnd ? 0x0C : 0) : (m_bDrawerOpen ? 0 : 1);
			send(new byte[] { (byte) iStatus });
		} else if (t[0] == 0x1D && t[1] == 0x28 && t[2] == 0x48 && t[3] == 6 && t[4] == 0 && t[5] == 0x30 && t[6] == 0x30) {
			send(new byte[] { 0x37, 0x22, t[7], t[8], t[9], t[10], 0 });
		} else if (t[1] == 0x10 && t[2] == 0x14 && t[3] == 8 && t[4] == 1 && t[5] == 3 && t[6] == 20
				&& t[7] == 1 && t[8] == 6 && t[9] == 2 && t[10] == 8) {
			send(new byte[] { 0x37, 0x25, 0 });
		} else if (t[6] == (byte) 0xFF && (t[7] == 0x30 || t[7] == 0x31) && t[8] == 0x33 && t[9] == 0x31) {
			readCheck(new byte[] { 0x37, 0x2A });
		}
		// a lone byte while a check is unread: the read request without error reply
		final long lCount;
		boolean bLone;
		synchronized (this) {
			long lNow = System.currentTimeMillis();
			lCount = ++m_lReceived;
			bLone = b == 0x20 && m_bCheckUnread && lNow - m_lLastReceived >= LONE_BYTE_QUIET;
			m_lLastReceived = lNow;
		}
		if (bLone) {
			daemon(new Runnable() {
				public void run() {
					try {
						Thread.sleep(LONE_BYTE_QUIET);
					} catch (InterruptedException e) {
					}
					synchronized (EnetPrinter.this) {
						if (m_lReceived != lCount) {
							return;
						}
					}
					readCheck(new byte[] { 0x5F });
				}
			});
		}
		answerScanner(b);
	}

	/**
	 * True if the last bytes received are these.
	 */
	private boolean received(int... aiBytes) {
		byte[] t = m_abyTail;
		for (int i = 0; i < aiBytes.length; i++) {
			if (t[t.length - aiBytes.length + i] != (byte) aiBytes[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Answers the check scanner's numeric commands that end with this byte (see the class comment).
	 */
	private void answerScanner(byte b) {
		byte[] t = m_abyTail;
		if (m_bSending && (b == 0x06 || b == 0x18)) {
			m_bSending = b == 0x06;
			m_acks.release();
		} else if (received(0x1C, 0x28, 0x65, 0x02, 0x00, 0x33, 0x03)) {
			send(new byte[] { 0x39, 0x40, 0x40, 0 });
		} else if (received(0x1D, 0x28, 0x47, 0x02, 0x00, 0x20, 0x30)) {
			send(new byte[] { 0x37, 0x3A, 0x40, 0 });
		} else if (received(0x1D, 0x28, 0x47, 0x02, 0x00, 0x43, 0x30)) {
			send(new byte[] { 0x37, 0x40, 0x40, 0x40, 0x40, 0x40, 0 });
		} else if (received(0x1C, 0x28, 0x67, 0x02, 0x00, 0x3C, 0x30) || received(0x1C, 0x28, 0x67, 0x02, 0x00, 0x3C, 0x31)) {
			m_bBinaryImage = b == 0x30;
		} else if (t[1] == 0x1C && t[2] == 0x28 && t[3] == 0x67 && t[4] == 5 && t[5] == 0 && t[6] == 0x29) {
			m_iAreaWidth = Math.max(1, t[9] & 0xFF);
			m_iAreaHeight = Math.max(1, b & 0xFF);
		} else if (received(0x1B, 0x63, 0x30, 0x04) || received(0x1B, 0x3D, 0x01, 0x0C)) {
			synchronized (this) {
				m_bSlipSelected = b == 0x04 && m_bSlipPaper;
			}
			send(asb());
		} else if (t[1] == 0x1D && t[2] == 0x28 && t[3] == 0x47 && received(0x41, 0x01, 0x00, 0x30, 0x30)) {
			m_attached = new ByteArrayOutputStream();
			m_iAttachedLeft = Math.max(0, ((t[4] & 0xFF) | (t[5] & 0xFF) << 8) - 5);
			if (m_iAttachedLeft == 0) {
				sendImage(new byte[0]);
			}
		}
	}

	/**
	 * Answers a MICR read request while a check is unread: the frame head, the status byte
	 * ({@link #MICR_READ}, or {@link #MICR_READ_ERROR} and the error type {@link #MICR_ERROR_TYPE}
	 * after check read error), the MICR characters and 00; after a good read the slip station
	 * selected and ready, and its automatic status.
	 */
	private void readCheck(byte[] abyHead) {
		byte[] abyOut;
		synchronized (this) {
			if (!m_bCheckUnread) {
				return;
			}
			byte[] abyBody = m_bCheckReadError ? new byte[] { MICR_READ_ERROR, MICR_ERROR_TYPE } : (((char) MICR_READ) + m_strMICR).getBytes(StandardCharsets.US_ASCII);
			abyOut = new byte[abyHead.length + abyBody.length + 1];
			System.arraycopy(abyHead, 0, abyOut, 0, abyHead.length);
			System.arraycopy(abyBody, 0, abyOut, abyHead.length, abyBody.length);
			m_bSlipSelected = !m_bCheckReadError;
			m_bCheckUnread = false;
			m_bCheckReadError = false;
			m_out.println("micr: " + hex(abyOut));
			if (m_bSlipSelected) {
				byte[] abyASB = asb();
				byte[] abyBoth = new byte[abyOut.length + abyASB.length];
				System.arraycopy(abyOut, 0, abyBoth, 0, abyOut.length);
				System.arraycopy(abyASB, 0, abyBoth, abyOut.length, abyASB.length);
				abyOut = abyBoth;
				m_out.println("state: " + hex(abyASB));
				m_lUdpUpdate = System.currentTimeMillis() + UDP_DELAY;
			}
		}
		send(abyOut);
	}

	/**
	 * Sends the image of the check in blocks of IMAGE_BLOCK bytes from a thread of its own, each
	 * after the {@code 06} of the one before: text {@code 37 74 41|40 <hex pairs> 00}, binary
	 * {@code 53 20 41|40 lenLo lenHi <bytes>}, 0x40 marking the last. A {@code 18} stops it.
	 * abyAttached, the scan command's attached bytes, are printed on the scan line.
	 */
	private void sendImage(byte[] abyAttached) {
		final byte[] abyImage = image();
		final boolean bBinary = m_bBinaryImage;
		m_acks.drainPermits();
		m_bSending = true;
		StringBuffer attached = new StringBuffer();
		for (int i = 0; i < abyAttached.length; i++) {
			appendText(attached, abyAttached[i]);
		}
		m_out.println("scan: " + abyImage.length + " bytes TIFF, " + (bBinary ? "binary" : "text") + " blocks"
				+ (abyAttached.length > 0 ? ", attached data " + attached : ""));
		daemon(new Runnable() {
			public void run() {
				try {
					Thread.sleep(INTERVAL);
				} catch (InterruptedException e) {
				}
				boolean bSent = false;
				for (int iPos = 0; m_bSending && !bSent; iPos += IMAGE_BLOCK) {
					int iLen = Math.min(IMAGE_BLOCK, abyImage.length - iPos);
					bSent = iPos + iLen >= abyImage.length;
					ByteArrayOutputStream block = new ByteArrayOutputStream();
					block.write(bBinary ? 0x53 : 0x37);
					block.write(bBinary ? 0x20 : 0x74);
					block.write(bSent ? 0x40 : 0x41);
					if (bBinary) {
						block.write(iLen & 0xFF);
						block.write(iLen >> 8);
						block.write(abyImage, iPos, iLen);
					} else {
						byte[] abyHex = hex(Arrays.copyOfRange(abyImage, iPos, iPos + iLen)).replace(" ", "").getBytes();
						block.write(abyHex, 0, abyHex.length);
						block.write(0);
					}
					send(block.toByteArray());
					try {
						if (!bSent && !m_acks.tryAcquire(10, TimeUnit.SECONDS)) {
							break;
						}
					} catch (InterruptedException e) {
						break;
					}
				}
				m_out.println(bSent ? "scan: sent" : "scan: stopped");
				m_bSending = false;
			}
		});
	}

	/**
	 * The image of the check: a bilevel TIFF of the read area's width and height in pixels, white
	 * with a black frame and, from its top left, each MICR character as 8 columns (its bits, high
	 * first, black for 1).
	 */
	synchronized byte[] image() {
		BufferedImage image = new BufferedImage(m_iAreaWidth, m_iAreaHeight, BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < m_iAreaHeight; y++) {
			for (int x = 0; x < m_iAreaWidth; x++) {
				boolean bBlack = x == 0 || y == 0 || x == m_iAreaWidth - 1 || y == m_iAreaHeight - 1;
				int iChar = (x - 2) / 8;
				if (x >= 2 && y >= 2 && y < m_iAreaHeight - 2 && iChar < m_strMICR.length()) {
					bBlack = (m_strMICR.charAt(iChar) & (0x80 >> ((x - 2) % 8))) != 0;
				}
				image.setRGB(x, y, bBlack ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "tiff", out);
		} catch (IOException e) {
		}
		return out.toByteArray();
	}

	/**
	 * On a serial line: answers the name query {@code 1D 49 43} just received with
	 * {@code _}, the name and {@code 00}, and starts volunteering.
	 */
	private synchronized void answerSerial() {
		if (m_strName != null && received(0x1D, 0x49, 0x43)) {
			send(("_" + m_strName + "\0").getBytes());
			m_bVolunteer = true;
		}
	}

	/**
	 * True when nothing more arrives within 50 ms: the service's write has ended.
	 */
	private static boolean endOfWrite(InputStream in) throws IOException {
		for (int i = 0; i < 5; i++) {
			if (in.available() > 0) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		return in.available() == 0;
	}

	/**
	 * On a serial line the per-job process ID request comes without its (blank) prefix: a write
	 * that ends with 4 printable bytes d1..d4 is answered {@code 37 22 d1 d2 d3 d4 00}.
	 */
	private synchronized void answerProcessID() {
		byte[] t = m_abyTail;
		for (int i = 7; i < 11; i++) {
			if (t[i] < 0x20 || t[i] > 0x7E) {
				return;
			}
		}
		send(new byte[] { 0x37, 0x22, t[7], t[8], t[9], t[10], 0 });
	}

	private void volunteerLoop() {
		byte[] abyFrame = new byte[] { 0x37, 0x25, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0 };
		while (m_bRunning) {
			byte[] abyASB = asb();
			byte[] abyOut = new byte[abyASB.length + abyFrame.length + 1];
			System.arraycopy(abyASB, 0, abyOut, 0, abyASB.length);
			System.arraycopy(abyFrame, 0, abyOut, abyASB.length, abyFrame.length);
			if (m_bVolunteer && (!m_bSerial || m_strName != null || System.currentTimeMillis() - m_lLastReceived >= QUIET)) {
				send(abyOut);
			}
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Writes to the open connection, if any.
	 */
	private synchronized void send(byte[] aby) {
		if (m_link == null) {
			return;
		}
		try {
			m_linkOut.write(aby);
			m_linkOut.flush();
		} catch (IOException e) {
			closeConnection();
		}
	}

	private synchronized void closeConnection() {
		if (m_link != null) {
			try {
				m_link.close();
			} catch (IOException e) {
			}
			m_link = null;
			m_linkOut = null;
		}
	}

	private static void daemon(Runnable r) {
		Thread thread = new Thread(r);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Appends b as received data is printed: printable text as text, other bytes as {@code <XX>}.
	 */
	private static void appendText(StringBuffer sb, byte b) {
		if (b >= 0x20 && b < 0x7F) {
			sb.append((char) b);
		} else {
			sb.append('<').append(hex(new byte[] { b })).append('>');
		}
	}

	private static String hex(byte[] aby) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < aby.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(Integer.toHexString((aby[i] & 0xFF) | 0x100).substring(1).toUpperCase());
		}
		return sb.toString();
	}
}
