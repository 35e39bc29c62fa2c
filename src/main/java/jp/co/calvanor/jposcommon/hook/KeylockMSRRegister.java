package jp.co.calvanor.jposcommon.hook;

import java.util.EventListener;

import jpos.JposException;
import jpos.config.JposEntry;

/**
 * Registration of a keylock or MSR service with the keyboard-wedge hook. Device type 0 is an MSR
 * (listener: MSRListener), device type 1 a keylock (listener: KeylockListener).
 */
public interface KeylockMSRRegister {

	public abstract void connect(String strLogicalName, JposEntry entry) throws JposException;

	/**
	 * DLLLoader only stops passing keys; its listeners stay registered.
	 */
	public abstract void disconnect() throws JposException;

	/**
	 * DLLLoader treats device type 1 as a keylock and any other value as an MSR.
	 */
	public abstract void addListener(int iDeviceType, EventListener listener) throws JposException;

	public abstract void removeListener(int iDeviceType, EventListener listener) throws JposException;

	/**
	 * Tracks to report: bit 0 track 1, bit 1 track 2, bit 2 the third track (track 3, or track 4
	 * on JIS-II readers).
	 */
	public abstract void setTracksToRead(int iTracks) throws JposException;
}
