/*
 * Abstract class with no members, fields or behaviour of its own.
 */
package certifications;

public abstract class CertificationsBase {}
