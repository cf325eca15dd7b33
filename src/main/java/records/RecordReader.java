/*
 * Loads the sample blocks of a saved record file into record.samples on a background thread. The
 * constructor opens the file and skips the header bytes that HeaderParser measured in
 * session.bytesRead. It starts the thread only when the next string is the profile delimiter
 * written by RecordWriter. run turns each payload into a ProfileRecord numbered from 0 and reports
 * one result: 0 on success or 402 on a read error, while 401 comes from the constructor.
 */
package records;

import app.storage.RecordFile;

import java.io.IOException;

// Reads in .spt file

public class RecordReader extends Thread {

    int errorCode = 0;
    ReaderListener listener = null;
    RecordReader worker = null;
    RecordSession session = null;
    RecordFile file = null;
    public boolean running = false;
    boolean done = false;

    public interface ReaderListener {
        public abstract void onResult(int status);
    }

    Record record;

    public RecordReader(Record rec, ReaderListener readerListener) {
        record = rec;
        session = rec.session;
        listener = readerListener;
        file = new RecordFile();
        file.openForRead(session.filePath);
        try {
            file.input.skip(session.bytesRead);
            String delim = file.readStringRecord();
            // The thread starts only on a matching delimiter. Otherwise the file is closed, nothing
            // is read and no result is reported.
            if (delim.equals("AAAAAAAA")) {
                running = true;
                this.start();
            }
            else file.close();
        }
        catch (IOException e) {
            file.close();
            errorCode = 401;
            if (listener != null) listener.onResult(401);
            e.printStackTrace();
        }
    }

    public void run() {
        int rx = 0;
        try { // read profiles until EOF
            // Clearing running from another thread stops the loop after the current sample;
            // samples already added stay in the list.
            while (running && file.input.available() > 0) {
                byte[] rawBytes = file.readPayload();
                ProfileRecord pr = new ProfileRecord(rx, rawBytes, record.modelId, record.capacityAh, record.cellCount);
                pr.parseRawData();
                record.samples.add(pr);
                rx++;
            }
        }
        catch (IOException e) {
            errorCode = 402;
            if (listener != null) listener.onResult(402);
            e.printStackTrace();
        }
        // A 402 error already reported blocks this call, so a failed read reports only 402, never
        // 0.
        if (errorCode == 0 && listener != null) listener.onResult(0);
        file.close();
        super.run();
    }
}
