/*
 * Declares an empty abstract base class that subclasses can extend as a shared type.
 */
package com.brasario.px.mobile;

public abstract class BaseHelper {
}
