/*
 * Five log levels ranked 0 to 4 from info to fatal, and a package-visible static current level
 * that starts at warning.
 */
package com.rs;

public class RSLogConfig {
   public enum LogLevel {
   	RSLogLevelInfo (0),
   	RSLogLevelAnalytics (1), 	
   	RSLogLevelWarning (2),
   	RSLogLevelError (3), 
   	RSLogLevelFatal (4);
   	
   	private LogLevel(int value) {
   		this.value = value;
   	}
   	
   	private int value;
   };

   static LogLevel logLevel = LogLevel.RSLogLevelWarning;
}
