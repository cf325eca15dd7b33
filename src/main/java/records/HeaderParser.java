/*
 * Reads the header of a saved record file into a Record and measures how many bytes that header
 * takes. parse opens the file and checks the identifier and version. It then reads the counts, the
 * dates, three strings, the device settings and the statistics block, in the same order that
 * RecordWriter.writeFile writes them. The byte count it leaves in record.session.bytesRead is what
 * RecordReader later skips to reach the sample data, so parse has to run before samples are
 * loaded.
 */
package records;

import app.storage.RecordFile;

import java.io.IOException;

public class HeaderParser {

    RecordFile file = null;
    Record record;

    public HeaderParser(Record rec) {
        record = rec;
    }

    public boolean parse(String fileName) {
        file = new RecordFile();
        file.openForRead(fileName);
        // avail holds the bytes readable before any header field is consumed; subtracting what
        // remains after the last field gives the header size.
        int avail = -1;
        try {avail = file.input.available();}
        catch (IOException e) {
            e.printStackTrace();
        }
        String id = file.readStringLine(7);
        int ver = file.readShortField();
        // Any other identifier or version returns false with the record unchanged, and
        // Record.openFile passes that false on to its caller.
        if (!id.equals("NEPTUNE") || ver != 1) {
            file.close();
            return false;
        }
        record.recordNumber = file.readShortField();
        record.sampleCount = file.readShortField();
        record.dateSeconds = file.readLongField();
        record.date = file.readLongField();
        record.recordName = file.readStringRecord();
        record.label = file.readStringRecord();
        record.note = file.readStringRecord();

        record.modelId = file.readShortField();
        record.revision = file.readShortField();
        // Settings are stored as scaled integers and divided back here, e.g. a stored capacity of
        // 250 becomes 2.5 and a stored voltage of 3500 becomes 3.5.
        record.capacityAh = file.readShortField() / 100.0f;
        record.cellCount = file.readShortField();
        record.sampleRate = file.readShortField();
        record.minVoltage = file.readShortField() / 1000.0f;
        record.maxCurrent = file.readShortField() / 1000.0f;
        record.tempOffset = file.readShortField() / 1000.0f;
        record.batteryType = file.readShortField();

        record.maxVoltage = file.readLongField() / 1000.0f;
        record.minVoltage2 = file.readLongField() / 1000.0f;
        record.maxPosCurrent = file.readLongField() / 1000.0f;
        record.sumPosCurrent = file.readLongField() / 1000.0f;
        record.posCurrentCount = file.readShortField();
        record.maxNegCurrent = file.readLongField() / 1000.0f;
        record.sumNegCurrent = file.readLongField() / 1000.0f;
        record.negCurrentCount = file.readShortField();
        record.maxPosPower = file.readLongField() / 1000.0f;
        record.maxNegPower = file.readLongField() / 1000.0f;
        record.sumPosPower = file.readLongField() / 1000.0f;
        record.sumNegPower = file.readLongField() / 1000.0f;
        record.maxSpeed = file.readLongField() / 1000.0f;
        record.maxDistance = file.readShortField();
        record.movingCount = file.readShortField();
        record.peakTemperature = file.readLongField() / 1000.0f;
        record.peakFetTemperature = file.readLongField() / 1000.0f;
        record.maxRate = file.readLongField() / 1000.0f;
        record.totalEnergy = file.readLongField() / 1000.0f;
        record.rateCount = file.readShortField();
        record.maxTemperature = file.readLongField() / 1000.0f;
        record.minTemperature = file.readLongField() / 1000.0f;
        // once header is read, ready to start reading the data for this record
        try {record.session.bytesRead = avail - file.input.available();}
        catch (IOException e) {
            record.session.bytesRead = -1;
            e.printStackTrace();
        }
        file.close();
        return true;
    }
}
