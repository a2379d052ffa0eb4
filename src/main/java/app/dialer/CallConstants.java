/*
 * Declares a final class in the dialer package that has no members.
 */
package app.dialer;

public final class CallConstants {}
