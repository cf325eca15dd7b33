/*
 * Connects a Record to the worker for its current file task: RecordWriter while recording,
 * HeaderParser when opening a file, RecordReader to load samples and LogWriter to export them. It
 * holds the file path those workers use. It also holds bytesRead, the header size that
 * HeaderParser sets and RecordReader skips. Results from the reader and the log writer are
 * forwarded to the single SessionListener that Record supplies.
 */
package records;

import java.util.ArrayList;

public class RecordSession {

    SessionListener listener = null;
    Record record = null;
    public String filePath = "";
    RecordWriter recordWriter = null;
    RecordReader recordReader = null;
    HeaderParser headerParser = null;
    LogWriter logWriter = null;
    public int bytesRead = 0;

    public RecordSession(Record rec, SessionListener sessionListener) {
        record = rec;
        listener = sessionListener;
    }

    public void write(byte[] data) {
        // This works only after startWriting, because recordWriter is null until then.
        recordWriter.enqueue(data);
    }

    public void startExport(String filePath) { // writes the loaded samples as a log file
        if (record != null) {
            ArrayList<ProfileRecord> samples = record.samples;
            // An empty or missing sample list starts no writer and sends no status.
            if (samples != null && samples.size() > 0) {
                logWriter = new LogWriter(record, logListener, filePath);
            }
        }
    }

    public void startReading(String filePath) { // opening and reading .spt file for sample profiles
        this.filePath = filePath;
        recordReader = new RecordReader(record, readerListener);
    }

    public boolean openFile(String filePath) { //open file and parse header
        this.filePath = filePath;
        headerParser = new HeaderParser(record);
        return headerParser.parse(filePath);
    }

    public void stopWriting() {
        // After this the writer drains its queue and then writes the final file.
        recordWriter.stopWriting(); // flips flag
    }

    public void startWriting(String filePath) {
        this.filePath = filePath;
        recordWriter = new RecordWriter(record);
    }

    public interface SessionListener {
        public void onReaderStatus(int status);
        public void onLogStatus(int status);
    }

    RecordReader.ReaderListener readerListener = new RecordReader.ReaderListener() {
        @Override
        public void onResult(int status) {
            if (listener != null) listener.onReaderStatus(status);
        }
    };

    LogWriter.LogListener logListener= new LogWriter.LogListener() {
        @Override
        public void onDone(int status) {
            if (listener != null) listener.onLogStatus(status);
        }
    };

}
