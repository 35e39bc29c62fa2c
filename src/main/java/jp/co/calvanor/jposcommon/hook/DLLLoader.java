package jp.co.calvanor.jposcommon.hook;

import java.util.EventListener;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.MSRConst;
import jpos.config.JposEntry;

/**
 * Java side of the keyboard-wedge hook. connect() reads the device specific object of the
 * subclass, field by field as the native side did, and installs the keyboard hook; every key the
 * hook delivers comes to keyTyped(char).
 * A keylock (device type 1) reports each key found in its position keys (fields length, data)
 * to its KeylockListeners as the key's character code; other keys are passed over.
 * An MSR (device type 0) collects the text between the start and end sentinel of each track
 * (fields SS1..SS4, ES1..ES4; 0 = track not used) and reports one MSRDataEvent per swipe to its
 * MSRListeners. A swipe ends at the general footer (field generalFooter, 0 = none) or when no key
 * came for the time-out (field timeout, ms); a track still open then has status 202
 * (JPOS_EMSR_END). While a swipe runs, its keys go to the MSR only.
 */
public abstract class DLLLoader implements KeylockMSRRegister {

	protected static char ms_cTrack1StartSentinel;
	protected static char ms_cTrack2StartSentinel;
	protected static char ms_cTrack3StartSentinel;
	protected static char ms_cTrack1EndSentinel;
	protected static char ms_cTrack2EndSentinel;
	protected static char ms_cTrack3EndSentinel;
	/**
	 * MSR time-out in milliseconds, from the JposEntry property "MSRTimeout".
	 */
	protected static int ms_iTimeoutValue = 500;
	/**
	 * Keyboard type, from the JposEntry property "KeyboardType" (106 = Japanese keyboard).
	 */
	protected static int ms_iKeyboardType = 0;

	// Loaders connected to the keyboard hook.
	private static Vector ms_vConnected = new Vector();
	/**
	 * A daemon timer, so pending time-outs do not keep the JVM running; one timer thread serves
	 * all loaders.
	 */
	private static Timer ms_Timer = new Timer(true);

	private Vector m_vKeylockListeners = new Vector();
	private Vector m_vMSRListeners = new Vector();
	/**
	 * 7 sets bits 0 to 2, so all three track slots are reported.
	 */
	private int m_iTracksToRead = 7;

	// Settings from the device specific object.
	private String m_strKeys = "";
	private String m_strStartSentinels = "";
	private String m_strEndSentinels = "";
	private char m_cFooter = 0;
	private int m_iTimeout = 0;

	// Swipe in progress: texts by track slot (null = no swipe), the open track (0-3, -1 = none).
	private String[] ma_strTrack = null;
	private int[] ma_iTrackStatus = null;
	private int m_iOpenTrack = -1;
	private StringBuffer m_sbTrack = null;
	private TimerTask m_TimeoutTask = null;

	protected abstract int getDeviceType();

	protected abstract Object getDeviceSpecificObject();

	public void connect(String strLogicalName, JposEntry entry) throws JposException {
		try {
			// A missing or non-numeric value keeps the previous one. These fields are static, so
			// the last connect that sets a value applies to every loader.
			ms_iTimeoutValue = Integer.parseInt((String) entry.getPropertyValue("MSRTimeout"));
		} catch (Exception e) {
		}
		try {
			ms_iKeyboardType = Integer.parseInt((String) entry.getPropertyValue("KeyboardType"));
		} catch (Exception e) {
		}
		try {
			Object info = getDeviceSpecificObject();
			if (getDeviceType() == 1) {
				// Only the first length characters of data are position keys.
				m_strKeys = new String((char[]) field(info, "data"), 0, ((Integer) field(info, "length")).intValue());
			} else {
				// Four characters, one per track, so the index of a sentinel in this string is the
				// track number minus 1 (0 to 3).
				m_strStartSentinels = "" + field(info, "SS1") + field(info, "SS2") + field(info, "SS3") + field(info, "SS4");
				m_strEndSentinels = "" + field(info, "ES1") + field(info, "ES2") + field(info, "ES3") + field(info, "ES4");
				m_cFooter = ((Character) field(info, "generalFooter")).charValue();
				m_iTimeout = ((Short) field(info, "timeout")).shortValue();
			}
		} catch (Exception e) {
			// Any missing field or wrong field type ends here, before the hook is installed and
			// before this loader is connected.
			throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
		}
		KeyboardHook.install();
		// Added last, so keyTyped() sees this loader only with all its settings read.
		ms_vConnected.addElement(this);
	}

	public void disconnect() throws JposException {
		ms_vConnected.removeElement(this);
	}

	public void addListener(int iDeviceType, EventListener listener) throws JposException {
		(iDeviceType == 1 ? m_vKeylockListeners : m_vMSRListeners).addElement(listener);
	}

	public void removeListener(int iDeviceType, EventListener listener) throws JposException {
		(iDeviceType == 1 ? m_vKeylockListeners : m_vMSRListeners).removeElement(listener);
	}

	public void setTracksToRead(int iTracks) {
		m_iTracksToRead = iTracks;
	}

	private static Object field(Object info, String strName) throws Exception {
		return info.getClass().getField(strName).get(info);
	}

	/**
	 * Called by the keyboard hook for each key typed. An MSR whose swipe runs or starts with this
	 * key takes it; otherwise every keylock sees it.
	 */
	static void keyTyped(char c) {
		// A snapshot, so a connect or disconnect during dispatch does not disturb the loops.
		Object[] loaders = ms_vConnected.toArray();
		for (int i = 0; i < loaders.length; i++) {
			DLLLoader loader = (DLLLoader) loaders[i];
			// The first MSR that takes the key ends the dispatch; no keylock and no later MSR sees
			// it.
			if (loader.getDeviceType() == 0 && loader.swipeKey(c))
				return;
		}
		for (int i = 0; i < loaders.length; i++) {
			DLLLoader loader = (DLLLoader) loaders[i];
			if (loader.getDeviceType() == 1 && loader.m_strKeys.indexOf(c) >= 0) {
				Object[] listeners = loader.m_vKeylockListeners.toArray();
				for (int j = 0; j < listeners.length; j++)
					((KeylockListener) listeners[j]).keylockDataAvailable(c);
			}
		}
	}

	/**
	 * Takes one key for a swipe; returns false when no swipe runs and the key starts none.
	 */
	private boolean swipeKey(char c) {
		MSRDataEvent event = null;
		synchronized (this) {
			int iStart = m_strStartSentinels.indexOf(c);
			// While no swipe runs, a key that is not a start sentinel is left to the keylocks.
			if (ma_strTrack == null) {
				if (iStart < 0)
					return false;
				ma_strTrack = new String[] { "", "", "" };
				ma_iTrackStatus = new int[3];
			}
			// The order matters. The open track's end sentinel closes it even if it equals the
			// footer. The footer ends the swipe even inside a track, which is then cut off. Any
			// other key inside a track, start sentinels included, is kept as text.
			if (m_iOpenTrack >= 0 && c == m_strEndSentinels.charAt(m_iOpenTrack)) {
				ma_strTrack[slot(m_iOpenTrack)] = m_sbTrack.toString();
				m_iOpenTrack = -1;
			} else if (m_cFooter != 0 && c == m_cFooter) {
				event = endSwipe();
			} else if (m_iOpenTrack >= 0) {
				m_sbTrack.append(c);
			} else if (iStart >= 0) {
				// A start sentinel opens a track only while none is open. Track 3 and track 4
				// share a slot, so the one closed later overwrites the other.
				m_iOpenTrack = iStart;
				m_sbTrack = new StringBuffer();
			}
			// Every key that does not end the swipe restarts the time-out; with a timeout of 500,
			// the swipe ends 500 ms after the last key.
			if (event == null) {
				if (m_TimeoutTask != null)
					m_TimeoutTask.cancel();
				m_TimeoutTask = new TimerTask() {
					public void run() {
						// Passes itself, so timeUp() can tell a replaced task that had already
						// started from the current one.
						timeUp(this);
					}
				};
				ms_Timer.schedule(m_TimeoutTask, m_iTimeout);
			}
		}
		// Listeners are called after the lock is released.
		if (event != null)
			fireMSRData(event);
		return true;
	}

	private void timeUp(TimerTask task) {
		MSRDataEvent event;
		synchronized (this) {
			// A task that was replaced or cancelled after it began running does nothing.
			if (task != m_TimeoutTask)
				return;
			event = endSwipe();
		}
		fireMSRData(event);
	}

	/**
	 * Ends the running swipe: a track still open is reported as cut off, tracks not to be read
	 * are reported empty.
	 */
	private MSRDataEvent endSwipe() {
		if (m_TimeoutTask != null)
			m_TimeoutTask.cancel();
		m_TimeoutTask = null;
		if (m_iOpenTrack >= 0) {
			ma_strTrack[slot(m_iOpenTrack)] = m_sbTrack.toString();
			ma_iTrackStatus[slot(m_iOpenTrack)] = MSRConst.JPOS_EMSR_END;
		}
		// Bit i of m_iTracksToRead stands for slot i: a value of 3 keeps tracks 1 and 2 and clears
		// the third slot.
		for (int i = 0; i < 3; i++) {
			if ((m_iTracksToRead & (1 << i)) == 0) {
				ma_strTrack[i] = "";
				ma_iTrackStatus[i] = 0;
			}
		}
		MSRDataEvent event = new MSRDataEvent(this, JposConst.JPOS_SUCCESS, ma_strTrack, ma_iTrackStatus);
		// The event keeps these arrays; dropping them here makes the next swipe allocate new ones,
		// so a delivered event is never changed.
		ma_strTrack = null;
		m_iOpenTrack = -1;
		return event;
	}

	// Track 1 and 2 have their own slot; track 3 and the JIS-II track 4 share the third.
	private static int slot(int iTrack) {
		// Track index 3 (track 4) maps to slot 2, the same slot as track 3.
		return iTrack < 2 ? iTrack : 2;
	}

	private void fireMSRData(MSRDataEvent event) {
		Object[] listeners = m_vMSRListeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((MSRListener) listeners[i]).MSRDataAvailable(event);
	}
}
