package jp.co.calvanor.jpos152.ptr.util;

import java.util.EventListener;

/**
 * <p>An interface to use EventListener extensively.<br>
 * Update notice of ASB information is received from the printer.</p>
 */
public interface PrinterInputListener extends EventListener {
	/**
	 * <p>Notice of MICR data</p>
	 * <p>Notice of ASB updating</p>
	 * @param event Notice of data and changed point
	 */
	public	void	dataUpdate(PrinterInputEvent event);
}
