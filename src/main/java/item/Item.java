/*
 * Holds one log entry's raw positions plus display strings built once in the constructor;
 * afterwards only progress and timeLeft are recomputed, by updateProgress.
 */
package item;

import app.util.ValueFormat;

/**
 * One entry of the device's log list: the log's number and start date, the span of memory
 * positions it covers and its interval, whether it is chosen, and the progress of its import.
 */
public class Item {
	public boolean checked;
	public long recordNumber;
	public long dateSeconds;
	public long startTime;
	public long endTime;
	public int interval;
	public String title;
	public String time;
	public String timeLength;
	public int progress = 0;
	public int timeLeft;

	public Item(int index, boolean checked, long recordNumber, long dateSeconds, long startTime, long endTime, int interval) {
		this.checked = checked;
		this.recordNumber = recordNumber;
		this.dateSeconds = dateSeconds;
		this.startTime = startTime;
		this.endTime = endTime;
		this.interval = interval;
		// named as Record.startRecord names the imported file
		this.title = String.format("Record%04d", recordNumber);
		this.time = ValueFormat.formatDateTime(dateSeconds);
		this.timeLength = ValueFormat.formatDuration((int) (endTime - startTime));
		this.timeLeft = (int) (endTime - startTime);
	}

	/**
	 * position is the memory position imported so far: progress is its share of the span in
	 * percent, timeLeft the span still to import.
	 */
	public void updateProgress(long position) {
		long span = endTime - startTime;
		// For example, with startTime 100, endTime 300 and position 150: (50 * 100) / 200 = 25
		// percent and timeLeft 150. Positions outside the span clamp to 0 or 100, and an empty
		// span counts as done.
		progress = span > 0 ? (int) Math.max(0, Math.min(100, (position - startTime) * 100 / span)) : 100;
		timeLeft = (int) Math.max(0, endTime - position);
	}
}
