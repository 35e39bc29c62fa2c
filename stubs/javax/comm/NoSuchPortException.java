/*
 * Stand-in for javax.comm.NoSuchPortException of the Java Communications API (javax.comm), which
 * no package registry serves: thrown by CommPortIdentifier.getPortIdentifier for a name that is
 * not an existing device path.
 */
package javax.comm;

public class NoSuchPortException extends Exception {
}
