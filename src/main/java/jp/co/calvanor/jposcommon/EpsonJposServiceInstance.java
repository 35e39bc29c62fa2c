package jp.co.calvanor.jposcommon;

import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;

/**
 * A service instance that the factory creates by name and then hands its configuration entry.
 */
public interface EpsonJposServiceInstance extends JposServiceInstance {
	/**
	 * Called by the factory right after the no-argument constructor.
	 */
	void setEntry(JposEntry entry);
}
