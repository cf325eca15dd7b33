package records;

import app.util.ByteArrays;

import java.util.Locale;

/**
 * ProfileRecord - data model for one instrument profile record.
 * 
 * <p>Holds the raw record bytes and the values decoded from them: readings, coefficients (M, N),
 * sign mode, up to 15 profile points and several status bytes. Includes the parsing logic and
 * formatting of the values for display.</p>
 */
public class ProfileRecord {
    // raw data
    public byte[] rawData;
    // metadata
    public int serial;
    public int channel = 0;
    public float baseline = 2.5f;
    public int pointCount = 15;
    // parsed.
    public float voltage;
    public float current = 0;
    public float regenCurrent = 0;
    public float speed = 0;
    public int distance = 0;
    public float temperature = 0;
    public float fetTemperature = 0;
    // parsed.
    public float coefM = 0;
    public float coefN = 0;
    public int signMode = 0; // 0 positive, 1 M negative, 2 N negative, 3 M&N negative
    public String mDisplay, nDisplay;
    public float extraA = 0;
    public float extraB = 0;
    public int extraC = 0;
    // profile points
    public float[] points = new float[15];
    public float average = 0;
    // status bytes and sequence number (index 47-53)
    public byte statusByte1, statusByte2, statusByte3;
    public int sequence;
    public byte statusByte4, statusByte5; // index 52-53

    /**
     * rawData stays null here and the other fields keep their defaults.
     */
    public ProfileRecord() {

    }

    /**
     * Copies raw, so later changes to the caller's array do not reach this record. parseRawData
     * reads up to index 53, so raw needs at least 54 bytes.
     */
    public ProfileRecord(final int serial, final byte[] raw, final int channel, final float baseline,
            final int pointCount) {
        this.serial = serial;
        this.channel = channel;
        this.baseline = baseline;
        this.pointCount = pointCount;
        this.rawData = new byte[raw.length];
        System.arraycopy(raw, 0, rawData, 0, raw.length);
    }

    /**
     * Decodes the raw record into the fields of this object.
     * 
     * <p>Profile points are offset by the baseline and compacted when fewer than 15 points are used.
     * Afterwards voltage holds the sum of the used points and average their mean.</p>
     */
    public void parseRawData() {
        // parse rawData [4,53];
        voltage = ByteArrays.readShortLittleEndian(rawData, 4) / 100f;
        current = ByteArrays.readShortLittleEndian(rawData, 6) / 100f;
        regenCurrent = ByteArrays.readShortLittleEndian(rawData, 8) / 100f;
        speed = ByteArrays.readShortLittleEndian(rawData, 10) / 100f;
        temperature = ByteArrays.readUnsignedByte(rawData, 12);
        fetTemperature = ByteArrays.readUnsignedByte(rawData, 13);
        distance = ByteArrays.readShortLittleEndian(rawData, 14);
        // Scaled by 10000, so a stored 12345 gives 1.2345.
        coefN = ByteArrays.readLongBigEndian(rawData, 19) / 10000f;
        signMode = ByteArrays.readUnsignedByte(rawData, 23);
        // determine the sign.
        switch (signMode) {
            // Only mode values 1 to 3 change signs; 0 and any other value leave M and N as they
            // are.
            case 1:
                coefM = -coefM;
                break;
            case 2:
                coefN = -coefN; // direct negation
                break;
            case 3:
                coefM = -coefM;
                coefN = -coefN;
                break;
        }
        // set the display if non zero.
        mDisplay = (coefM == 0) ? " " : String.format("%.05f", coefM);
        nDisplay = (coefN == 0) ? " " : String.format("%.05f", coefN);
        extraA = ByteArrays.readShortLittleEndian(rawData, 24) / 100f;
        extraB = ByteArrays.readShortLittleEndian(rawData, 26) / 100f;
        extraC = ByteArrays.readShortLittleEndian(rawData, 28);
        // profile points. (31 to 45)
        points[0] = (ByteArrays.readUnsignedByte(rawData, 31) / 100f) + baseline;
        points[1] = (ByteArrays.readUnsignedByte(rawData, 32) / 100f) + baseline;
        points[2] = (ByteArrays.readUnsignedByte(rawData, 33) / 100f) + baseline;
        points[3] = (ByteArrays.readUnsignedByte(rawData, 34) / 100f) + baseline;
        points[4] = (ByteArrays.readUnsignedByte(rawData, 35) / 100f) + baseline;
        points[5] = (ByteArrays.readUnsignedByte(rawData, 36) / 100f) + baseline;
        points[6] = (ByteArrays.readUnsignedByte(rawData, 37) / 100f) + baseline;
        points[7] = (ByteArrays.readUnsignedByte(rawData, 38) / 100f) + baseline;
        points[8] = (ByteArrays.readUnsignedByte(rawData, 39) / 100f) + baseline;
        points[9] = (ByteArrays.readUnsignedByte(rawData, 40) / 100f) + baseline;
        points[10] = (ByteArrays.readUnsignedByte(rawData, 41) / 100f) + baseline;
        points[11] = (ByteArrays.readUnsignedByte(rawData, 42) / 100f) + baseline;
        points[12] = (ByteArrays.readUnsignedByte(rawData, 43) / 100f) + baseline;
        points[13] = (ByteArrays.readUnsignedByte(rawData, 44) / 100f) + baseline;
        points[14] = (ByteArrays.readUnsignedByte(rawData, 45) / 100f) + baseline;
        // points equal to 2.5 are cleared.
        for (int j = 0; j < 15; j++)
            if (points[j] == 2.5f)
                points[j] = 0;

        // Shift entries if points count is less than 15.
        switch (pointCount) {
            // Each case drops fixed slots, pulls later ones down and zeroes the tail; for 10,
            // slots 0-2, 4-6, 9-11 and 14 remain. Copies run in rising target order, and each
            // source lies above every earlier target, so no value is read after being overwritten.
            // Counts outside 10 to 14 leave the array unchanged.
            case 10:
                points[3] = points[4];
                points[4] = points[5];
                points[5] = points[6];
                points[6] = points[9];
                points[7] = points[10];
                points[8] = points[11];
                points[9] = points[14];
                points[10] = 0;
                points[11] = 0;
                points[12] = 0;
                points[13] = 0;
                points[14] = 0;
                break;
            // Keeps slots 0-2, 4-7, 9-11 and 14.
            case 11:
                points[3] = points[4];
                points[4] = points[5];
                points[5] = points[6];
                points[6] = points[7];
                points[7] = points[9];
                points[8] = points[10];
                points[9] = points[11];
                points[10] = points[14];
                points[11] = 0;
                points[12] = 0;
                points[13] = 0;
                points[14] = 0;
                break;
            // Keeps slots 0-2, 4-7, 9-12 and 14.
            case 12:
                points[3] = points[4];
                points[4] = points[5];
                points[5] = points[6];
                points[6] = points[7];
                points[7] = points[9];
                points[8] = points[10];
                points[9] = points[11];
                points[10] = points[12];
                points[11] = points[14];
                points[12] = 0;
                points[13] = 0;
                points[14] = 0;
                break;
            // Keeps slots 0-7, 9-12 and 14.
            case 13:
                points[8] = points[9];
                points[9] = points[10];
                points[10] = points[11];
                points[11] = points[12];
                points[12] = points[14];
                points[13] = 0;
                points[14] = 0;
                break;
            // Drops slot 13 only.
            case 14:
                points[13] = points[14];
                points[14] = 0;
                break;
        }
        statusByte1 = ByteArrays.readByte(rawData, 47);
        statusByte2 = ByteArrays.readByte(rawData, 48);
        statusByte3 = ByteArrays.readByte(rawData, 49);
        // sequence number at index 50.
        sequence = ByteArrays.readShortLittleEndian(rawData, 50);
        statusByte4 = ByteArrays.readByte(rawData, 52);
        statusByte5 = ByteArrays.readByte(rawData, 53);
        // voltage is replaced by the sum of the used points.
        voltage = 0;
        // pointCount must be 1 to 15; a count above 15 indexes past the 15-slot array and throws
        // ArrayIndexOutOfBoundsException.
        for (int j = 0; j < pointCount; j++) {
            voltage += points[j];
        }
        // With pointCount 0, voltage stays 0 and 0f / 0 gives NaN.
        average = voltage / pointCount;
    }

    /**
     * Formats a record as a tab-separated line of text.
     *
     * <pre>serial, voltage, current, regenCurrent, speed, temperature, fetTemperature, followed by
     * the used points</pre>
     *
     * @return tab-separated string for display or export
     */
    public String formatRow() {
        // Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale. The
        // temperatures are cast because %d rejects float arguments. Serial 7 with voltage 12.5
        // starts the line as 7, a tab, then 12.50.
        String line = String.format(Locale.ENGLISH, "%d\t%.02f\t%.01f\t%.01f\t%.01f\t%d\t%d",
                serial, voltage, current,
                regenCurrent, speed, (int)temperature, (int)fetTemperature);
        // Only the first pointCount points are appended, matching the compaction done in
        // parseRawData.
        for (int i = 0; i < pointCount; i++) {
            line = String.format(Locale.ENGLISH, "%s\t%.02f", line, points[i]);
        }
        return line;
    }
}
