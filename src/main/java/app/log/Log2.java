/*
 * Accepts a log message and discards it, as the method body is empty.
 */
package app.log;

public class Log2 {
	public static void log(String message) {
	}
}
