/*
 * Checked exception type with no members beyond a fixed serialization version.
 */
package com.rs;

public class TBXML$TBXMLException extends Exception {

	private static final long serialVersionUID = 1L;
}
