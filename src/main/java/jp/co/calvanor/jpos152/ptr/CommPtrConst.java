/*
 * Combines the JavaPOS general and printer constants with two further constant interfaces into one
 * type.
 */
package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.EpsonPrinterConst;

import jpos.JposConst;
import jpos.POSPrinterConst;

public interface CommPtrConst extends JposConst, POSPrinterConst, EpsonPrinterConst, EpsonExtendedConst {
}
