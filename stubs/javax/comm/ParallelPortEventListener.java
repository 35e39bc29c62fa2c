/*
 * Stand-in for javax.comm.ParallelPortEventListener of the Java Communications API (javax.comm),
 * which no package registry serves.
 */
package javax.comm;

import java.util.EventListener;

public interface ParallelPortEventListener extends EventListener {
	void parallelEvent(ParallelPortEvent ev);
}
