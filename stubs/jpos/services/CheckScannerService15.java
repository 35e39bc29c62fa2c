/*
 * Stand-in for the device vendor's CheckScannerService15 interface (the service contract its own
 * CheckScanner control used before UPOS 1.7). It is not part of javapos-contracts, whose
 * CheckScanner interfaces begin at CheckScannerService17 with other members. Written from the
 * members that cscan/BaseCheckScannerService implements; every one throws JposException.
 */
package jpos.services;

import jpos.JposException;

/**
 * Declares the contract a check scanner service fulfils, on top of BaseService and
 * JposServiceInstance: read-only capability getters, property getters with setters where a
 * property can be changed, and the insertion, removal, scan and area methods, all declaring
 * JposException.
 */
public interface CheckScannerService15 extends BaseService, jpos.loader.JposServiceInstance
{
	// Capabilities
	public boolean getCapAttachedData() throws JposException;
	public int getCapColor() throws JposException;
	public int getCapCroppingArea() throws JposException;
	public int getCapImageFormat() throws JposException;
	public boolean getCapMICRDevice() throws JposException;
	public int getCapOrigin() throws JposException;
	public int getCapPowerReporting() throws JposException;
	public boolean getCapPreScan() throws JposException;
	public boolean getCapReadArea() throws JposException;

	// Properties
	public boolean getAutoDisable() throws JposException;
	public void setAutoDisable(boolean autoDisable) throws JposException;
	public int getColor() throws JposException;
	public void setColor(int color) throws JposException;
	public int getDataCount() throws JposException;
	public boolean getDataEventEnabled() throws JposException;
	public void setDataEventEnabled(boolean dataEventEnabled) throws JposException;
	public int getHAreaMax() throws JposException;
	public int getHAreaMin() throws JposException;
	public byte[] getImageData() throws JposException;
	public int getImageDataSize() throws JposException;
	public int getImageFormat() throws JposException;
	public void setImageFormat(int imageFormat) throws JposException;
	public int getMapMode() throws JposException;
	public void setMapMode(int mapMode) throws JposException;
	public int getOrigin() throws JposException;
	public void setOrigin(int origin) throws JposException;
	public int getPowerNotify() throws JposException;
	public void setPowerNotify(int powerNotify) throws JposException;
	public int getPowerState() throws JposException;
	public int getQuality() throws JposException;
	public void setQuality(int quality) throws JposException;
	public String getQualityList() throws JposException;
	public int getVAreaMax() throws JposException;
	public int getVAreaMin() throws JposException;

	// Methods
	public void attachedData(byte[] data, int timeout) throws JposException;
	public void beginInsertion(int timeout) throws JposException;
	public void beginRemoval(int timeout) throws JposException;
	public void clearInput() throws JposException;
	public void endInsertion() throws JposException;
	public void endRemoval() throws JposException;
	public void preScan() throws JposException;
	public void resetCroppingArea() throws JposException;
	public void resetReadArea() throws JposException;
	public void scan(int timeout) throws JposException;
	public void setCroppingArea(int x1, int y1, int x2, int y2) throws JposException;
	public void setReadArea(int x1, int y1, int x2, int y2) throws JposException;
}
