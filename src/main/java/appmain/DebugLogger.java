package appmain;

/** 
 * 
 * Class DebugLogger is for quickly
 * seeing which debug messages you want
 * to see and which you don't.<br>
 * 
 * Messages are sorted by severity.  To suppress all the lower severity
 * messages, set minDebug to the integer corresponding to the lowest you want.<br>
 *         
 */

public class DebugLogger {
	// *** this is the minimum severity of message you want printed.
	// All lower severity messages will have "#" printed instead.
	// Edit this!
	private static int minDebug = 0;

	/**
	 * 
	 * Debug messages sent in throughout coding, then turned on/off here
	 */
	public static void Log(int severity_level, String message) {
		// Lower-severity messages still print a "#" line, so suppressed output keeps its place in
		// the console.
		if (severity_level < minDebug) {
			System.out.println("#");
		} else {
			System.out.println(message);
		}
	}

	/**
	 * same as Log with severity level 0
	 */
	public static void Debug(String message) {
		// These messages are hidden only once minDebug is raised above 0.
		Log(0, message);
	}
}
