/*
 * Creates JavaPOS service objects from a configuration entry by loading the class named in its
 * serviceClass property through its public no-argument constructor, then handing it the entry. On
 * the first call it also tries to load trace settings and open the trace stream. That outcome,
 * kept in static fields, decides for all later calls whether services are swapped for per-category
 * trace wrappers, left as configured, or refused.
 */
package jp.co.calvanor.jpos152.util;

import java.lang.reflect.Constructor;

import jp.co.calvanor.jposcommon.EpsonJposServiceInstance;
import jp.co.calvanor.jposcommon.trace.BaseTraceOutput;
import jp.co.calvanor.jposcommon.trace.EpsonTraceProperties;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public class EpsonJposServiceInstanceFactory implements JposServiceInstanceFactory
{
  private static final int SERVICE_NORMAL = 0;
  private static final int SERVICE_TRACE  = 1;
  private static final int SERVICE_ERROR  = 2;
  /**
   * Shared by every factory instance and set only during the first createInstance call.
   */
  private static int m_iResult = SERVICE_NORMAL;
  private static EpsonTraceProperties m_epsonTraceProperties = null;

	public EpsonJposServiceInstanceFactory()
	{
	}

	public synchronized JposServiceInstance createInstance(String name, JposEntry entry)
		throws JposException
	{
    if(!entry.hasPropertyWithName("serviceClass")) 
      throw new JposException(104, ""); 

    String serviceClassName = (String)entry.getPropertyValue("serviceClass"); 
    EpsonJposServiceInstance msi = null; 

    // m_epsonTraceProperties is assigned before loading, so even when loading fails it is no
    // longer null, this block never runs again, and a failed setup is not retried.
    if (m_epsonTraceProperties == null) {
      try {
        m_epsonTraceProperties  = new EpsonTraceProperties();
        m_epsonTraceProperties.getTraceProperties();
        BaseTraceOutput.setProperties(m_epsonTraceProperties);
        BaseTraceOutput.openStream();
        m_iResult = SERVICE_TRACE;
      }
      catch (JposException jE) {
        // A JposException here means tracing is simply off and the configured class is used; any
        // other exception makes every later call fail with code 104.
        m_iResult = SERVICE_NORMAL;
      }
      catch (Exception e) {
        m_iResult = SERVICE_ERROR;
      }
    }

    switch (m_iResult) {
      case SERVICE_TRACE:
        try {
          // Categories not listed keep the configured class; a missing deviceCategory makes equals
          // throw, and the catch below also treats that as keeping it.
          String devCategory = (String)entry.getPropertyValue("deviceCategory");
          if (devCategory.equals("POSPrinter")) {
            serviceClassName = "jp.co.calvanor.jposcommon.trace.POSPrinterTraceService";
          }
          else if (devCategory.equals("LineDisplay")) {
            serviceClassName = "jp.co.calvanor.jposcommon.trace.DisplayTraceService";
          }
          else if (devCategory.equals("CashDrawer")) {
            serviceClassName = "jp.co.calvanor.jposcommon.trace.DrawerTraceService";
          }
          else if (devCategory.equals("MICR")) {
            serviceClassName = "jp.co.calvanor.jposcommon.trace.MICRTraceService";
          }
          else if (devCategory.equals("Scanner")) {
            serviceClassName = "jp.co.calvanor.jposcommon.trace.ScannerTraceService";
          }
          else if (devCategory.equals("MSR")) {
            serviceClassName = "jp.co.calvanor.jposcommon.trace.MSRTraceService";
          }
          else if (devCategory.equals("Keylock")) {
            serviceClassName = "jp.co.calvanor.jposcommon.trace.KeylockTraceService";
          }
          else if (devCategory.equals("HardTotals")) {
            serviceClassName = "jp.co.calvanor.jposcommon.trace.TotalsTraceService";
          }
          else if (devCategory.equals("CheckScanner")) {
	          	serviceClassName = "jp.co.calvanor.jposcommon.trace.CheckScannerTraceService";
          }
          else if (devCategory.equals("CAT")) {
	          	serviceClassName = "jp.co.calvanor.jposcommon.cat.CATTraceService";
          }
        }
        catch (Exception e) {
          // Keep the configured service class name.
        }
        break;
      case SERVICE_ERROR:
        throw new JposException(104, "Property or stream open error.");
      default:
        break;
    }

    try 
    { 
      // Any failure to load, construct or cast to EpsonJposServiceInstance is reported as code
      // 104.
      Class serviceClass = Class.forName(serviceClassName);
      Class parmTypes[] = new Class[0]; 
      Object parms[] = new Object[0]; 

      Constructor serviceConstructor = serviceClass.getConstructor(parmTypes);

      msi = (EpsonJposServiceInstance)serviceConstructor.newInstance(parms); 
      msi.setEntry(entry); 
    } 
    catch(Exception e) {
      throw new JposException(104, "Could not create service instance.");
    } 
    return msi;
	}
}
