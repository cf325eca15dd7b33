/*
 * Writes a record's loaded samples out as a tab-separated text log on its own thread. The
 * constructor opens the target file and starts the thread only if that succeeds. run writes a
 * title, summary lines, a column header and then one line per sample from formatRow, and reports
 * through LogListener. A status of 0 means the log was written, and 401 means the file could not
 * be opened.
 */
package records;

import app.storage.RecordFile;
import app.util.ValueFormat;
import processing.Filter;

import java.util.ArrayList;
import java.util.Locale;

public class LogWriter extends Thread {

    int errorCode = 0;
    ArrayList<ProfileRecord> rows = null;
    RecordFile logFile = null;
    LogListener listener;
    Record record;

    public interface LogListener {
        public abstract void onDone(int status);
    }

    public LogWriter(Record rec, LogListener logListener, String filePath) {
        listener = logListener;
        record = rec;
        rows = rec.samples;
        logFile = new RecordFile();
        if (!logFile.openForWrite(filePath)) {
            errorCode = 401;
            // This status is reported on the caller's thread, and the thread is not started.
            if (listener != null) listener.onDone(401);
            return;
        }
        this.start();
    }

    @Override
    public void run() {
        logFile.writeString("NEPTUNE Log File", 2);
        String line = "Name\t" + record.recordName;
        logFile.writeString(line, 1);
        line = "Date\t" + ValueFormat.formatDateTime(record.date);
        logFile.writeString(line, 1);
        line = "Length\t" + ValueFormat.formatDuration(record.sampleCount);
        logFile.writeString(line, 1);
        line = "Battery Type\t" + Filter.batteryTypeName(record.batteryType);
        logFile.writeString(line, 1);
        line = "Cell Count\t" + record.cellCount;
        logFile.writeString(line, 1);
        logFile.writeString("\t", 1);
        logFile.writeString("\t", 1);
        String header = "Time\tVoltage\tCurrent +\tCurrent -\tSpeed\tTemperature\tFET Temperature";
        // Adds one column per cell, e.g. cellCount 3 appends "\tCell #1\tCell #2\tCell #3";
        // Locale.ENGLISH keeps the number formatting fixed.
        for (int i = 0; i < record.cellCount; i++) header = String.format(Locale.ENGLISH, "%s\tCell #%d", header, i + 1);
        logFile.writeString(header, 1);
        for (int i = 0; i < rows.size(); i++) {
            line = rows.get(i).formatRow();
            logFile.writeString(line, 1);
        }
        logFile.close();
        errorCode = 0;
        // This success callback runs on the writer thread, not on the thread that built the
        // LogWriter.
        if (listener != null) listener.onDone(0);
        super.run();
    }
}
