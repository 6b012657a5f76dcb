/*
 * Holds one public long timestamp, which callers set and read directly.
 */
package model;

public class TimedItem {

	public long timestamp;
}
