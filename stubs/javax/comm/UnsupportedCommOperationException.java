/*
 * Stand-in for javax.comm.UnsupportedCommOperationException of the Java Communications API
 * (javax.comm), which no package registry serves: thrown when a port setting is refused.
 */
package javax.comm;

/**
 * Only the no-argument constructor here; the API's exception also takes a message string.
 */
public class UnsupportedCommOperationException extends Exception {
}
