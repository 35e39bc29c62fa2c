/*
 * Keeps one registry of open ports per interface type, as a singleton whose public methods
 * synchronize on itself. portOpen looks a port name up in the list for its type and, if it is
 * absent, builds the concrete Comm class for that type by reflection and records it. On both paths
 * it raises the object's open count and returns it. portClose only drops the name from the
 * registry; a later portOpen of that name builds a fresh object.
 */
package jp.co.calvanor.jpos152.comm;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import jpos.config.JposEntry;

//////////////////////////////////////////////////////////////////////
//
//       Communication control class
//
//////////////////////////////////////////////////////////////////////
public class CommControl implements CommConst, ICommControl {
	/**
	 * Pairs a port name with its Comm object. Lookups compare names with equals, so they are
	 * case-sensitive, and a list holds at most one entry per name because portOpen adds one only
	 * when no match is found.
	 */
	class PortHashTable {
		public String	portName;
		public Comm	portObject;
	};
	/*--------------------------------
	 * static field
	 *--------------------------------*/
	private static CommControl m_instance = new CommControl();
	protected static Vector m_USBInfo = new Vector(0);
	
	/*--------------------------------
	 * private field
	 *--------------------------------*/
	private Vector m_seriVector;
	private Vector m_lptVector;
	private Vector m_USBVector;
	private Vector m_EnetVector;

	/*------------------------------------------------------
	 * protected method
	 *------------------------------------------------------*/
	protected CommControl(){
		// Each interface type has its own list, so the same name opened as SERIAL and as USB
		// yields two separate Comm objects.
		m_seriVector  = new Vector(0);
		m_lptVector = new Vector(0);
		m_USBVector = new Vector(0);
		m_EnetVector  = new Vector(0);

		m_seriVector.setSize(0);
		m_lptVector.setSize(0);
		m_USBVector.setSize(0);
		m_EnetVector.setSize(0);
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so portOpen's
	 * catch of Exception does not catch it and it reaches the caller.
	 */
	static java.lang.Class loadClass(String pName) {
	    try {
	      return Class.forName(pName);
	    } catch (ClassNotFoundException x) {
	      throw new NoClassDefFoundError(x.getMessage());
	    }
	  }
	
	/*------------------------------------------------------
	 * public method
	 *------------------------------------------------------*/
	public static synchronized CommControl instance(){
		// m_instance is created when the class loads, so every call returns the same object and
		// all callers share one registry.
		return m_instance;
	}

	/**
	 * An unknown iface or a name with no entry leaves every list unchanged. Only the registry
	 * entry is removed; the Comm object and its open count are not touched here.
	 */
	public synchronized void portClose(int iface,String strPortName){
		if(iface == SERIAL){
			boolean bFlag  = false;
			int i;
			// On a match, break leaves i at that entry; bFlag is needed because without a match i
			// ends equal to size().
			for(i = 0; i < m_seriVector.size(); i++){
				if(((PortHashTable)m_seriVector.elementAt(i)).portName.equals(strPortName)){
					bFlag = true;
					break;
				}
			}
			if(bFlag){
				m_seriVector.removeElementAt(i);
			}
		}else if(iface == LPT){
			boolean bFlag = false;
			int i;
			for(i = 0; i < m_lptVector.size(); i++){
				if(((PortHashTable)m_lptVector.elementAt(i)).portName.equals(strPortName)){
					bFlag = true;
					break;
				}
			}
			if(bFlag){
				m_lptVector.removeElementAt(i);
			}
		}else if(iface == USB){
			boolean bFlag = false;
			int i;
			for(i = 0; i < m_USBVector.size(); i++){
				if(((PortHashTable)m_USBVector.elementAt(i)).portName.equals(strPortName)){
					bFlag = true;
					break;
				}
			}
			if(bFlag){
				m_USBVector.removeElementAt(i);
			}
		}else if(iface == ETHERNET){
			boolean bFlag = false;
			int i;
			for(i = 0; i < m_EnetVector.size(); i++){
				if(((PortHashTable)m_EnetVector.elementAt(i)).portName.equals(strPortName)){
					bFlag = true;
					break;
				}
			}
			if(bFlag){
				m_EnetVector.removeElementAt(i);
			}
		}
	}
	/**
	 * Opening "COM1" twice as SERIAL constructs a SerialComm once and returns that same object
	 * both times, with its open count raised on each call. Any iface outside the four types is
	 * rejected with COMM_E_NOSUPPORT_INTERFACE.
	 */
	public synchronized Object portOpen(int iface, String pName, JposEntry entry) throws CommControlException{
		if(iface == SERIAL){
			Comm	workCom;
			int		i;
			boolean bExist  = false;
			//ポート同士の比較
			for(i=0; i < m_seriVector.size(); i++) {
				if(((PortHashTable)m_seriVector.elementAt(i)).portName.equals(pName)) {
					bExist = true;
					break;
				}
			}
			
			if(!bExist) {
				try	{
					// Parameter types must match a public (String, JposEntry) constructor exactly;
					// otherwise getConstructor throws NoSuchMethodException, which the catch below
					// turns into code -1.
					Class[] paramTypes = new Class[] { stringClass != null? stringClass: (stringClass = loadClass("java.lang.String")),jposEntryClass != null? jposEntryClass: (jposEntryClass = loadClass("jpos.config.JposEntry")) };
					Object[] params    = new Object[] { pName, entry };
					Class commClass;
					// Loading the class by name means the concrete class is needed only when this
					// interface type is actually opened.
					commClass = Class.forName("jp.co.calvanor.jpos152.comm.SerialComm");
					Constructor constr= commClass.getConstructor(paramTypes);
					Object object= constr.newInstance(params);
					workCom = (Comm)object;
				} catch(InvocationTargetException e) {
					Throwable t = e.getTargetException();
					if (t instanceof CommControlException) {
						throw (CommControlException) t;
					} else {
						throw new CommControlException(-1);
					}
				}catch(java.lang.Exception e){
					throw new CommControlException(-1);
				}
				// The entry is added only after construction succeeds, so a failed open leaves
				// nothing registered under that name.
				PortHashTable ph = new PortHashTable();
				ph.portName= pName;
				ph.portObject  = workCom;
				m_seriVector.addElement(ph);
			}else {
				// i still holds the index where the lookup loop stopped on the match.
				workCom= ((PortHashTable)m_seriVector.elementAt(i)).portObject;
			}
			// Runs on both the new and the existing path, so the count tracks every successful
			// portOpen for this object.
			workCom.m_openCount.increment();
			return workCom;
		}else if(iface == LPT){
			Comm	workCom;
			int		i;
			boolean bExist  = false;
			//ポート同士の比較
			for(i=0; i < m_lptVector.size(); i++) {
				if(((PortHashTable)m_lptVector.elementAt(i)).portName.equals(pName)) {
					bExist = true;
					break;
				}
			}
			
			if(!bExist) {
				try	{
					Class[] paramTypes = new Class[] { stringClass != null? stringClass: (stringClass = loadClass("java.lang.String")),jposEntryClass != null? jposEntryClass: (jposEntryClass = loadClass("jpos.config.JposEntry")) };
					Object[] params    = new Object[] { pName, entry };
					Class commClass;
					commClass = Class.forName("jp.co.calvanor.jpos152.comm.LptComm");
					Constructor constr= commClass.getConstructor(paramTypes);
					Object object= constr.newInstance(params);
					workCom = (Comm)object;
				} catch(InvocationTargetException e) {
					Throwable t = e.getTargetException();
					if (t instanceof CommControlException) {
						throw (CommControlException) t;
					} else {
						throw new CommControlException(-1);
					}
				}catch(java.lang.Exception e){
					throw new CommControlException(-1);
				}
				PortHashTable ph = new PortHashTable();
				ph.portName= pName;
				ph.portObject  = workCom;
				m_lptVector.addElement(ph);
			}else {
				workCom= ((PortHashTable)m_lptVector.elementAt(i)).portObject;
			}
			workCom.m_openCount.increment();
			return workCom;
		}else if(iface == USB){
			boolean bWindows = false;
			// The lower-cased os.name is checked for "window": "Windows" picks TMUSBComm, while
			// "Linux" has no match and picks LinUSBComm.
			if((System.getProperty("os.name").toLowerCase()).indexOf("window") != -1){
				bWindows = true;
			}
			
			Comm	workCom;
			int		i = 0;
			boolean bExist  = false;
			//ポート同士の比較
			for(i=0; i < m_USBVector.size(); i++) {
				if(((PortHashTable)m_USBVector.elementAt(i)).portName.equals(pName)) {
					bExist = true;
					break;
				}
			}
			
			if(!bExist) {
				try	{
					Class[] paramTypes = new Class[] { stringClass != null? stringClass: (stringClass = loadClass("java.lang.String")),jposEntryClass != null? jposEntryClass: (jposEntryClass = loadClass("jpos.config.JposEntry")) };
					Object[] params    = new Object[] { pName, entry };
					Class commClass;
					if(bWindows == false){
						commClass = Class.forName("jp.co.calvanor.jpos152.comm.LinUSBComm");
					}
					else{
						commClass = Class.forName("jp.co.calvanor.jpos152.comm.TMUSBComm");
					}
					Constructor constr= commClass.getConstructor(paramTypes);
					Object object= constr.newInstance(params);
					workCom = (Comm)object;
				} catch(InvocationTargetException e) {
					Throwable t = e.getTargetException();
					if (t instanceof CommControlException) {
						throw (CommControlException) t;
					} else {
						throw new CommControlException(-1);
					}
				}catch(java.lang.Exception e){
					throw new CommControlException(-1);
				}
				PortHashTable ph = new PortHashTable();
				ph.portName= pName;
				ph.portObject  = workCom;
				m_USBVector.addElement(ph);
			}else {
				workCom= ((PortHashTable)m_USBVector.elementAt(i)).portObject;
			}
			workCom.m_openCount.increment();
			return workCom;
		}else if(iface == ETHERNET){
			Comm workCom;
			int	i;
			boolean bExist  = false;
			//ポート同士の比較
			for(i=0; i < m_EnetVector.size(); i++) {
				if(((PortHashTable)m_EnetVector.elementAt(i)).portName.equals(pName)) {
					bExist = true;
					break;
				}
			}
			
			if(!bExist) {
				try	{
					Class[] paramTypes = new Class[] { stringClass != null? stringClass: (stringClass = loadClass("java.lang.String")),jposEntryClass != null? jposEntryClass: (jposEntryClass = loadClass("jpos.config.JposEntry")) };
					Object[] params    = new Object[] { pName, entry };
					Class commClass;
					// Ethernet ports use EnetComm with the same (String, JposEntry) constructor.
					commClass = Class.forName("jp.co.calvanor.jpos152.comm.EnetComm");
					Constructor constr= commClass.getConstructor(paramTypes);
					Object object= constr.newInstance(params);
					workCom = (Comm)object;

				} catch(InvocationTargetException e) {
					Throwable t = e.getTargetException();
					if (t instanceof CommControlException) {
						throw (CommControlException) t;
					} else {
						throw new CommControlException(-1);
					}
				}catch(java.lang.Exception e){
					throw new CommControlException(-1);
				}
				PortHashTable ph = new PortHashTable();
				ph.portName= pName;
				ph.portObject  = workCom;
				m_EnetVector.addElement(ph);
			}else {
				workCom= ((PortHashTable)m_EnetVector.elementAt(i)).portObject;
			}
			workCom.m_openCount.increment();
			return workCom;					
		}else{
			// Also reached for any iface value between or beyond the four defined types.
			throw new CommControlException(COMM_E_NOSUPPORT_INTERFACE);
		}
	}
	/**
	 * Filled on the first portOpen and reused afterwards. Both are written only inside the
	 * synchronized portOpen.
	 */
	static Class stringClass;
	static Class jposEntryClass;
}
