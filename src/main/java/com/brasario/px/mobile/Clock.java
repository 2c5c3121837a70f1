/*
 * Wraps the system wall clock so callers can read the current time in milliseconds.
 */
package com.brasario.px.mobile;

class Clock {
  long now() {
    return System.currentTimeMillis();
  }
}
