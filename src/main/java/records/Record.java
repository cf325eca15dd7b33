/*
 * Holds one recorded session: its header settings, running statistics and the samples loaded from
 * disk. While recording, startRecord creates a RecordSession whose RecordWriter receives raw
 * blocks via handleBytes and calls addSample to update the statistics. The writer later stores
 * those statistics in the saved file. For a saved file, openFile reads the header, loadSamples
 * fills samples in the background, and exportXls chains loading and export through the session
 * listener.
 */
package records;

import com.brarevio.neptune15.app.AppClass;

import java.util.ArrayList;
import java.util.Date;

import app.util.ByteArrays;

public class Record implements Comparable<Record> {

    AppClass app = null;
    public ProgressListener listener = null;
    public int port = 44990;
    // statistics
    public float maxVoltage, minVoltage2;
    public float maxPosCurrent, sumPosCurrent;
    public int posCurrentCount;
    public float maxNegCurrent, sumNegCurrent;
    public int negCurrentCount;
    public float maxPosPower, sumPosPower;
    public float maxNegPower, sumNegPower;
    public float maxSpeed;
    public int maxDistance, movingCount;
    public float peakTemperature, peakFetTemperature, maxRate, totalEnergy;
    public int rateCount;
    public float maxTemperature, minTemperature;
    public ArrayList<ProfileRecord> samples = null;
    public RecordSession session = null;
    /**
     * exportPending is set by exportXls while samples are loading and cleared by the reader
     * callback once the export has been started.
     */
    public boolean autoExport = true, exportPending = false;
    public byte[] pendingBytes = null;

    public interface ProgressListener {
        void onProgress(int status);
    }

    public int recordNumber, sampleCount;
    public long sessionStart;
    public long date, dateSeconds;
    public String filePath, exportPath;
    public String recordName, label, note;
    public int modelId, revision;
    public float capacityAh;
    public int cellCount;
    public int sampleRate;
    public float minVoltage;
    public float maxCurrent;
    public float tempOffset;
    public int batteryType;
    /**
     * headerLength stays 64 until startRecord sets it to profileCount + 16.
     */
    public int headerLength = 64;

    public Record(AppClass appObj) {
        reset();
        app = appObj;
    }

    /**
     * Orders records by recordNumber, ascending.
     */
    public int compareTo(Record rec) { //For sorting of Collections, TreeMaps, and TreeSets
        return this.getRecordNumber().compareTo(rec.getRecordNumber());
    }

    public void handleBytes(byte[] data) // either header or profile
    {
        // The first eight bytes, read as a little-endian long, are compared with a fixed marker,
        // and a match means a header block. Anything else goes to the session's writer queue, so
        // startRecord must already have created a writing session.
        if (ByteArrays.readLongLittleEndian(data, 0) == 201584427L) parseHeader(data); // header is filled and parsed, as soon as its presence identified
        else session.write(data); // if this is a data block, pass it on to output file(s)
    }

    public void addSample(ProfileRecord sample) {
        // Only channel 0 samples count toward sampleCount and the statistics; samples from other
        // channels are ignored here.
        if (sample.channel == 0) {
            sampleCount++;
            trackVoltage(sample.voltage);
            trackPosCurrent(sample.current);
            trackNegCurrent(sample.regenCurrent);
            // Power is the product with sample.voltage, e.g. 2.0 × 12.0 gives 24.0.
            trackPosPower(sample.current * sample.voltage);
            trackNegPower(sample.regenCurrent * sample.voltage);
            trackSpeed(sample.speed);
            trackDistance(sample.distance);
            trackPeakTemperature(sample.temperature);
            trackPeakFetTemperature(sample.fetTemperature);
            trackRate(sample.extraA);
            trackTemperatureRange(sample.extraB);
        }
    }

    /**
     * Only positive currents count, so the sum and the count cover the same samples, e.g. 2.0 and
     * 4.0 give sumPosCurrent 6.0 over posCurrentCount 2, an average of 3.0.
     */
    public void trackPosCurrent(float current) {
        if (current > 0) {
            if (current > maxPosCurrent) maxPosCurrent = current;
            sumPosCurrent += current;
            posCurrentCount++;
        }
    }

    /**
     * Regenerative current arrives as a positive magnitude; zero or negative values are skipped.
     */
    public void trackNegCurrent(float current) {
        if (current > 0) {
            if (current > maxNegCurrent) maxNegCurrent = current;
            sumNegCurrent += current;
            negCurrentCount++;
        }
    }

    public void trackDistance(int distance) {
        if (distance > 0) if (distance > maxDistance) maxDistance = distance;
    }

    public void trackPeakFetTemperature(float value) {
        if (value > peakFetTemperature) peakFetTemperature = value;
    }

    /**
     * Unlike most trackers here, every value is taken, including zero and negatives.
     */
    public void trackTemperatureRange(float value) {
        if (value > maxTemperature) maxTemperature = value;
        if (value < minTemperature) minTemperature = value;
    }

    public void trackRate(float value) {
        if (value > 0) {
            if (value > maxRate) maxRate = value;
            // Each positive value adds a 3600th of itself, e.g. 7200 adds 2.0 to totalEnergy.
            totalEnergy += value / 3600.0f;
            rateCount++;
        }
    }

    public void trackSpeed(float value) {
        if (value > 0) {
            if (value > maxSpeed) maxSpeed = value;
            // movingCount counts only the samples with positive speed.
            movingCount++;
        }
    }

    public void trackPeakTemperature(float value) {
        if (value > peakTemperature) peakTemperature = value;
    }

    public void trackPosPower(float value) {
        if (value > 0) {
            if (value > maxPosPower) maxPosPower = value;
            sumPosPower += value;
        }
    }

    public void trackNegPower(float value) {
        if (value > 0) {
            if (value > maxNegPower) maxNegPower = value;
            sumNegPower += value;
        }
    }

    public void trackVoltage(float value) { // voltage maximum and minimum
        if (value > maxVoltage) maxVoltage = value;
        // minVoltage2 starts at 1000 after reset, so the first lower sample replaces it; with no
        // samples it stays 1000.
        if (value < minVoltage2) minVoltage2 = value;
    }

    public void closeSession() {
        session.stopWriting();
    }

    public void parseHeader(byte[] data)
    {
            // Each field comes from a fixed byte offset of the raw header block, either as a
            // single unsigned byte or as a little-endian short. Voltage, current and temperature
            // offset are divided by 1000, e.g. 3500 becomes 3.5, and the one-byte capacity is
            // divided by 100.
            modelId = ByteArrays.readUnsignedByte(data, 11);
            revision = ByteArrays.readUnsignedByte(data, 12);
            capacityAh = ByteArrays.readUnsignedByte(data, 13) / 100.0f;
            cellCount = ByteArrays.readUnsignedByte(data, 14);
            sampleRate = ByteArrays.readShortLittleEndian(data, 15);
            minVoltage = ByteArrays.readShortLittleEndian(data, 17) / 1000.0f;
            maxCurrent = ByteArrays.readShortLittleEndian(data, 19) / 1000.0f;
            tempOffset = ByteArrays.readShortLittleEndian(data, 21) / 1000.0f;
            batteryType = ByteArrays.readUnsignedByte(data, 23);
    }

    /**
     * Clears the identity strings, counts and statistics and gives samples a new empty list.
     * Header settings such as modelId, cellCount and batteryType, and the session, keep their
     * values.
     */
    public void reset() {
        sessionStart = 0;
        recordNumber = 0;
        date = 0;
        sampleCount = 0;
        recordName = "";
        label = "";
        note = "";
        filePath = "";
        exportPath = "";
        maxVoltage = 0;
        minVoltage2 = 1000;
        maxPosCurrent = 0;
        posCurrentCount = 0;
        maxNegCurrent = 0;
        negCurrentCount = 0;
        maxPosPower = 0;
        sumPosPower = 0;
        sumPosCurrent = 0;
        maxNegPower = 0;
        sumNegPower = 0;
        sumNegCurrent = 0;
        maxSpeed = 0;
        maxDistance = 0;
        movingCount = 0;
        peakTemperature = 0;
        peakFetTemperature = 0;
        maxRate = 0;
        totalEnergy = 0;
        rateCount = 0;
        maxTemperature = 0;
        // Starts high so that the first reading lowers it, like minVoltage2.
        minTemperature = 90000;

        samples = new ArrayList<ProfileRecord>();
    }

    public boolean openFile(String fileName) { // opens file, and checks if valid and if so reads header info
        filePath = fileName;
        // A new session per file keeps its filePath and bytesRead tied to this file only.
        session = new RecordSession(this, sessionListener);
        return session.openFile(filePath); // returns flag if open and header OK
    }

    public void startRecord(int number, long unixSeconds, int profileCount) { // starts writing records
        recordNumber = number;
        // For example, profileCount 48 gives a header length of 64.
        headerLength = profileCount + 16; /* sets Record header length. */
        dateSeconds = unixSeconds;
        date = unixSeconds;
        // A zero timestamp falls back to the current time in seconds, while dateSeconds keeps the
        // zero.
        if (unixSeconds == 0) date = new Date().getTime() / 1000;
        // For example, number 7 gives "Record0007" and a file path ending in Record0007.spt.
        recordName = String.format("Record%04d", recordNumber);
        filePath = app.storagePaths.dataDirPath + recordName + ".spt";
        session = new RecordSession(this, sessionListener);
        session.startWriting(filePath);
    }

    public void loadSamples() { // starts reading of .spt
        session.startReading(filePath);
    }

    public void exportXls() {
        // With no samples loaded, the export waits: loading starts, and the reader callback calls
        // this method again once loading ends.
        if (samples.size() == 0 && !exportPending) { // not read, need to do so first
            exportPending = true;
            loadSamples(); // wait to get callback from session on complete, then export from samples
        } else {
            exportPath = String.format("%s%s.xls", app.storagePaths.dataDirPath, recordName);
            session.startExport(exportPath);
        }
    }

    RecordSession.SessionListener sessionListener = new RecordSession.SessionListener() {
        @Override
        public void onReaderStatus(int status) {
            // exportXls runs while exportPending is still true, so it takes the export branch even
            // when no samples were read instead of starting another load. startExport then does
            // nothing for an empty list.
            if (status == 0 && exportPending) { // samples are loaded for a pending export
                exportXls(); // exports what was read, even none; other status no use here
                exportPending = false;
            }
        }

        @Override
        public void onLogStatus(int status) {
            // Passes on the log writer's status: 0 when the export finished, 401 when the file
            // could not be opened.
            if (listener != null) listener.onProgress(status);
        }
    };

    public Integer getRecordNumber() {
        return this.recordNumber;
    }
}
