/*
 * Builds outgoing BLE packets from the shared DeviceState. getPacket maps a type code to a fixed
 * payload size, allocates an OutgoingPacket and hands its data array to one write method, which
 * fills it at fixed offsets. Values are read from state at the moment getPacket runs, so callers
 * must update DeviceState before requesting a packet. Several writers fill fields only when
 * state.mode is 1 or 2. The protection writer chooses its layout by comparing state.timeJ with a
 * fixed threshold. Unknown type codes yield null.
 */
package app.alert;

import android.util.Log;

import com.brarevio.neptune15.app.AppClass;

import app.ble.Packet;
import app.ble.PacketSource;
import app.register.DeviceState;
import app.util.ByteArrays;
import app.util.Clock;

/**
 * Acts as a PacketSource whose only override is getPacket. Each writer is public and can be called
 * on its own with any array large enough for its highest offset.
 */
public class PacketEncoder extends PacketSource {
    /**
     * The constructor assigns this from app.dataHolder, so the null initializer is replaced before
     * any method can run. The reference is taken once, so a later replacement of app.dataHolder is
     * not seen here.
     */
    public DeviceState state = null;

    public AppClass app;

    /**
     * app.dataHolder must be set before construction, since every writer dereferences state.
     */
    public PacketEncoder(AppClass app) {
        this.app = app;
        state = app.dataHolder;
    }

    /**
     * Allocates a new packet on each call. Sizes are fixed per type except 0x81, whose size
     * follows the channel payload length. Every writer leaves offsets 0 to 2 alone, so those bytes
     * stay as OutgoingPacket set them.
     */
    @Override
    public Packet getPacket(int t) {
        Packet p = null;
        switch (t) {
            case 0x10:
                p = new OutgoingPacket(t, 10);
                writeHandshake(p.data);
                break;
            case 0x11:
                p = new OutgoingPacket(t, 12);
                writeStatusA(p.data);
                break;
            case 0x12:
                p = new OutgoingPacket(t, 16);
                writeDeviceSettings(p.data);
                break;
            case 0x14:
                p = new OutgoingPacket(t, 22);
                writeDeviceName(p.data);
                break;
            case 0x17:
                // Both branches allocate 43 bytes, which is room for the mode byte that
                // writeProtection may put at offset 40.
                if( state.timeJ <= 3456172296L) {
                    p = new OutgoingPacket(t, 43);
                } else if(state.timeJ > 3456172296L) {
                    p = new OutgoingPacket(t, 43);
                }
                writeProtection(p.data);
                break;
            case 0x18:
                p = new OutgoingPacket(t, 12);
                writeChargerConfig(p.data);
                break;
            case 0x19:
                p = new OutgoingPacket(t, 12);
                writeLedLevels(p.data);
                break;
            case 0x20:
                p = new OutgoingPacket(t, 8);
                writeEmpty(p.data);
                break;
            case 0x21:
                p = new OutgoingPacket(t, 12);
                writeMode(p.data);
                break;
            case 0x23:
                p = new OutgoingPacket(t, 12);
                writeMemoryStatus(p.data);
                break;
            case 0x30:
                p = new OutgoingPacket(t, 8);
                writeLevel(p.data);
                break;
            case 0x31:
                p = new OutgoingPacket(t, 8);
                writeChargeCommand(p.data);
                break;
            case 0x32:
                p = new OutgoingPacket(t, 17);
                writeChargeState(p.data);
                break;
            case 0x70:
                p = new OutgoingPacket(t, 12);
                writeEraseRequest(p.data);
                break;
            case 0x72:
                p = new OutgoingPacket(t, 10);
                writeRecordRequest(p.data);
                break;
            case 0x73:
                p = new OutgoingPacket(t, 12);
                writeRange(p.data);
                break;
            case 0x74:
                p = new OutgoingPacket(t, 16);
                writeWindow(p.data);
                break;
            case 0x75:
                p = new OutgoingPacket(t, 8);
                writeReserved(p.data);
                break;
            case 0x90:
                p = new OutgoingPacket(t, 43);
                writeDeviceInfo(p.data);
                break;
            case 0x80:
                p = new OutgoingPacket(t, 12);
                writeShortTimestamp(p.data);
                break;
            case 0x81:
                // Nine bytes beyond the payload: three are untouched, one holds the channel, three
                // hold the header and two trail the payload. A null channelData throws here before
                // any write.
                p = new OutgoingPacket(t, state.channelData.length + 9);
                writeChannelData(p.data);
                break;
            case 0x83:
                p = new OutgoingPacket(t, 10);
                writeDateStamp(p.data);
                break;
            case 0x84:
                p = new OutgoingPacket(t, 10);
                writeTimestampAlt(p.data);
                break;
            case 0x85:
                p = new OutgoingPacket(t, 12);
                writeAlarm(p.data);
                break;
            // Unlisted codes, such as 0x13, 0x22 or 0x82, fall through here, and getPacket returns
            // null, so callers must check the result.
            default:
                break;
        }
        return p;
    }

    public void writeHandshake(byte[] d) {
        // The clock value fills the slot starting at offset 3, and a constant byte goes to offset
        // 7 of the 10-byte packet.
        ByteArrays.writeLongBigEndian(d, Clock.nowSeconds(), 3);
        ByteArrays.writeByte(d, (byte) 0xCC, 7); // 204
    }

    public void writeStatusA(byte[] d) {
        ByteArrays.writeLongBigEndian(d, Clock.nowSeconds(), 3);
        // The three flags land at 7, 8 and 9, right after the slot used for the time; bytes 10 and
        // 11 stay untouched.
        ByteArrays.writeBoolean(d, state.registered, 7);
        ByteArrays.writeBoolean(d, state.locked, 8);
        ByteArrays.writeBoolean(d, state.thirdStatusFlag, 9);
    }

    public void writeDeviceSettings(byte[] d) {
        // tireLength goes in as a two-byte value at 3 and 4, so the filter type index follows at
        // 5.
        ByteArrays.writeShortBigEndian(d, state.tireLength, 3);
        ByteArrays.writeByte(d, (byte) state.filter.typeIndex, 5);
        // This equals (x - cellVoltOffset) * 100, truncated to int and then to a byte. For example,
        // x = 1.25 and cellVoltOffset = 1.0 give 25. A difference beyond about ±1.27 wraps.
        ByteArrays.writeByte(d, (byte) (int)(((state.filter.minVoltage * 10.0f) - (state.cellVoltOffset * 10.0f)) * 10.0f), 6);
        ByteArrays.writeByte(d, (byte) (int)(((state.filter.midVoltage * 10.0f) - (state.cellVoltOffset * 10.0f)) * 10.0f), 7);
        ByteArrays.writeByte(d, (byte) (int)(((state.filter.maxVoltage * 10.0f) - (state.cellVoltOffset * 10.0f)) * 10.0f), 8);
        ByteArrays.writeByte(d, state.status, 9);
        ByteArrays.writeByte(d, (byte) state.cellCount, 10);
        ByteArrays.writeByte(d, (byte) state.sensorSetting, 11);
        // Dividing by ten before the byte cast sends tenths, so a limit of 250 gives 25. A
        // quotient above 127 reads back negative if treated as signed.
        ByteArrays.writeByte(d, (byte) (state.currentLimit / 10), 12);
        ByteArrays.writeBoolean(d, state.ready, 13);
        ByteArrays.writeByte(d, state.mode, 14);
    }

    public void writeDeviceName(byte[] d) {
        // Only mode 1 fills the name; for any other mode all bytes from 3 on stay as allocated.
        // The name is given 16 bytes at 3 to 18 and the mode sits at 19, leaving 20 and 21
        // unwritten.
        if (state.mode == 1) {
            ByteArrays.writeStringFixed(d, state.name, 3, 16);
            ByteArrays.writeByte(d, state.mode, 19);
        }
    }

    public void writeProtection(byte[] d) {
        if (state.mode == 1) {
            // For mode 1, both layouts share offsets 3 to 34: four flags, then limits as two-byte
            // values. Fields multiplied by 100 are truncated, so a roadSpeedLimit of 25.5 becomes
            // 2550. The layout above the threshold adds five more bytes at 35 to 39.
            if( state.timeJ <= 3456172296L) {
                ByteArrays.writeBoolean(d, state.firstOption, 3);
                ByteArrays.writeBoolean(d, state.secondOption, 4);
                ByteArrays.writeBoolean(d, state.thirdOption, 5);
                ByteArrays.writeBoolean(d, state.fourthOption, 6);
                ByteArrays.writeShortBigEndian(d, (int) (state.roadTemperatureLimit * 100), 7);
                ByteArrays.writeShortBigEndian(d, (int) (state.roadChargeCurrentLimit * 100), 9);
                ByteArrays.writeShortBigEndian(d, state.roadDischargeWattLimit, 11);
                ByteArrays.writeShortBigEndian(d, state.roadChargeWattLimit, 13);
                ByteArrays.writeShortBigEndian(d, state.roadDischargeCurrentLimit, 15);
                ByteArrays.writeShortBigEndian(d, state.roadScdLimit, 17);
                ByteArrays.writeShortBigEndian(d, (int) (state.roadSpeedLimit * 100), 19);
                ByteArrays.writeShortBigEndian(d, (int) (state.offRoadTemperatureLimit * 100), 21);
                ByteArrays.writeShortBigEndian(d, (int) (state.offRoadChargeCurrentLimit * 100), 23);
                ByteArrays.writeShortBigEndian(d, state.offRoadDischargeWattLimit, 25);
                ByteArrays.writeShortBigEndian(d, state.offRoadChargeWattLimit, 27);
                ByteArrays.writeShortBigEndian(d, state.offRoadDischargeCurrentLimit, 29);
                ByteArrays.writeShortBigEndian(d, state.offRoadScdLimit, 31);
                ByteArrays.writeShortBigEndian(d, (int) (state.offRoadSpeedLimit * 100), 33);
            } else if(state.timeJ > 3456172296L) {
                ByteArrays.writeBoolean(d, state.firstOption, 3);
                ByteArrays.writeBoolean(d, state.secondOption, 4);
                ByteArrays.writeBoolean(d, state.thirdOption, 5);
                ByteArrays.writeBoolean(d, state.fourthOption, 6);
                ByteArrays.writeShortBigEndian(d, (int) (state.roadTemperatureLimit * 100), 7);
                ByteArrays.writeShortBigEndian(d, (int) (state.roadChargeCurrentLimit * 100), 9);
                ByteArrays.writeShortBigEndian(d, state.roadDischargeWattLimit, 11);
                ByteArrays.writeShortBigEndian(d, state.roadChargeWattLimit, 13);
                ByteArrays.writeShortBigEndian(d, state.roadDischargeCurrentLimit, 15);
                ByteArrays.writeShortBigEndian(d, state.roadScdLimit, 17);
                ByteArrays.writeShortBigEndian(d, (int) (state.roadSpeedLimit * 100), 19);
                ByteArrays.writeShortBigEndian(d, (int) (state.offRoadTemperatureLimit * 100), 21);
                ByteArrays.writeShortBigEndian(d, (int) (state.offRoadChargeCurrentLimit * 100), 23);
                ByteArrays.writeShortBigEndian(d, state.offRoadDischargeWattLimit, 25);
                ByteArrays.writeShortBigEndian(d, state.offRoadChargeWattLimit, 27);
                ByteArrays.writeShortBigEndian(d, state.offRoadDischargeCurrentLimit, 29);
                ByteArrays.writeShortBigEndian(d, state.offRoadScdLimit, 31);
                ByteArrays.writeShortBigEndian(d, (int) (state.offRoadSpeedLimit * 100), 33);
                ByteArrays.writeBoolean(d, state.extraOption, 35);
                ByteArrays.writeByte(d, (byte) state.roadTemperatureOBLimit, 36);
                ByteArrays.writeByte(d, (byte) state.roadScdTime, 37);
                ByteArrays.writeByte(d, (byte) state.offRoadTemperatureOBLimit, 38);
                ByteArrays.writeByte(d, (byte) state.offRoadScdTime, 39);
            }
        } else if (state.mode == 2) {
            // Mode 2 sends only the four flags, plus extraOption at 35 in the layout above the
            // threshold; the limit offsets stay untouched.
            if( state.timeJ <= 3456172296L) {
                ByteArrays.writeBoolean(d, state.firstOption, 3);
                ByteArrays.writeBoolean(d, state.secondOption, 4);
                ByteArrays.writeBoolean(d, state.thirdOption, 5);
                ByteArrays.writeBoolean(d, state.fourthOption, 6);
            } else if(state.timeJ > 3456172296L) {
                ByteArrays.writeBoolean(d, state.firstOption, 3);
                ByteArrays.writeBoolean(d, state.secondOption, 4);
                ByteArrays.writeBoolean(d, state.thirdOption, 5);
                ByteArrays.writeBoolean(d, state.fourthOption, 6);
                ByteArrays.writeBoolean(d, state.extraOption, 35);
            }
        }
        // The mode byte follows the layout. It goes at 35 at or below the threshold, where 35 is
        // otherwise free, and at 40 above it, where 35 holds extraOption. A mode other than 1 or 2
        // gets only this byte.
        if(state.timeJ <= 3456172296L) {
            ByteArrays.writeByte(d, state.mode, 35);
        } else if( state.timeJ <= 3456172296L) {

        } else {
            ByteArrays.writeByte(d, state.mode, 40);
        }
    }

    public void writeChargerConfig(byte[] d) {
        // This takes tenths, by integer division, unlike writeChargeState, which sends chargeTimer
        // unscaled.
        ByteArrays.writeShortBigEndian(d, state.chargeTimer / 10, 3);
        // Offsets 6 to 8 are not written, and the mode byte sits at 9, the same slot used by
        // writeLedLevels and writeMemoryStatus.
        ByteArrays.writeByte(d, (byte) state.balanceDelta, 5);
        ByteArrays.writeByte(d, state.mode, 9);
    }

    public void writeLedLevels(byte[] d) {
        // Each voltage is multiplied by 100 and truncated, not rounded, so 3.5 becomes 350. A
        // float product just under a whole number drops by one.
        ByteArrays.writeShortBigEndian(d, (int) (state.topLedVoltage * 100), 3);
        ByteArrays.writeShortBigEndian(d, (int) (state.midLedVoltage * 100), 5);
        ByteArrays.writeShortBigEndian(d, (int) (state.bottomLedVoltage * 100), 7);
        ByteArrays.writeByte(d, state.mode, 9);
    }

    /**
     * Leaves the 8-byte packet for type 0x20 exactly as allocated.
     */
    public void writeEmpty(byte[] d) {
    }

    public void writeMode(byte[] d) {
        // Only offset 3 is written. operatingMode is a separate field from the mode byte that most
        // other writers append.
        ByteArrays.writeByte(d, (byte) state.operatingMode, 3);
    }

    public void writeMemoryStatus(byte[] d) {
        // The flag and the clock value are sent only in mode 1, but the mode byte at 9 is written
        // in every mode. Offset 8 is never written.
        if (state.mode == 1) {
            ByteArrays.writeBoolean(d, state.logRecordRequest, 3);
            ByteArrays.writeLongBigEndian(d, Clock.nowSeconds(), 4);
        }
        ByteArrays.writeByte(d, state.mode, 9);
    }

    public void writeLevel(byte[] d) {
        // chgCommand shares offset 3 with writeChargeCommand. This variant also writes
        // secondaryLevel at 4, which writeChargeCommand leaves untouched.
        ByteArrays.writeByte(d, (byte) state.chgCommand, 3);
        ByteArrays.writeByte(d, (byte) state.secondaryLevel, 4);
        ByteArrays.writeByte(d, state.mode, 5);
    }

    public void writeChargeCommand(byte[] d) {
        ByteArrays.writeByte(d, (byte) state.chgCommand, 3);
        ByteArrays.writeByte(d, state.mode, 5);
    }

    public void writeChargeState(byte[] d) {
        ByteArrays.writeByte(d, state.mode, 3);
        ByteArrays.writeByte(d, (byte) state.chargeStatus, 4);
        // chargeTimer fills offsets 5 and 6 as is, so a timer of 125 is sent as 125; offsets 7 and
        // 9 stay unwritten.
        ByteArrays.writeShortBigEndian(d, state.chargeTimer, 5);
        // Logs every charge timer sent, at debug level under the tag nep15.
        Log.d("nep15", "MSG-32send                       " +state.chargeTimer);
        ByteArrays.writeBoolean(d, state.packTopping, 8);
        ByteArrays.writeByte(d, (byte) state.balanceDelta, 10);
        ByteArrays.writeByte(d, (byte) state.balanceSetting, 11);
        // cvCurrent times 100 is truncated into one byte, so 0.5 sends 50, and values above 1.27
        // wrap.
        ByteArrays.writeByte(d, (byte) (int) (state.cvCurrent * 100), 12);
    }

    public void writeEraseRequest(byte[] d) {
        ByteArrays.writeLongBigEndian(d, Clock.nowSeconds(), 3);
    }

    public void writeRecordRequest(byte[] d) {
        // Only the count at 3 and 4 is written; the rest of the 10-byte packet stays as allocated.
        ByteArrays.writeShortBigEndian(d, state.recordReadCount, 3);
    }

    public void writeRange(byte[] d) {
        // The position takes the slot from 3, so the request count starts at 7; offsets 9 to 11
        // are not written.
        ByteArrays.writeLongBigEndian(d, state.currentPosition, 3);
        ByteArrays.writeShortBigEndian(d, state.requestCount, 7);
    }

    public void writeWindow(byte[] d) {
        // Start and end positions fill consecutive slots at 3 and 7. The interval byte sits at 11
        // and the page length at 12 and 13, leaving 14 and 15 untouched.
        ByteArrays.writeLongBigEndian(d, state.startPosition, 3);
        ByteArrays.writeLongBigEndian(d, state.endPosition, 7);
        ByteArrays.writeByte(d, (byte) state.interval, 11);
        ByteArrays.writeShortBigEndian(d, state.pageLength, 12);
    }

    /**
     * Leaves the 8-byte packet for type 0x75 exactly as allocated.
     */
    public void writeReserved(byte[] d) {
    }

    public void writeShortTimestamp(byte[] d) {
        ByteArrays.writeLongBigEndian(d, Clock.nowSeconds(), 3);
    }

    public void writeChannelData(byte[] d) {
        // header must hold at least three bytes and payload at least channelData.length bytes, or
        // System.arraycopy throws IndexOutOfBoundsException. With length 5, the payload fills
        // offsets 7 to 11 of the 14-byte packet.
        ByteArrays.writeByte(d, (byte) state.channelData.channel, 3);
        System.arraycopy(state.channelData.header, 0, d, 4, 3);
        System.arraycopy(state.channelData.payload, 0, d, 7, state.channelData.length);
    }

    public void writeDateStamp(byte[] d) {
        // setTodayDate() runs before the read, so the value sent is today's date.
        state.cryptoCore.setTodayDate();
        // Requesting a 0x83 packet therefore also changes state.cryptoCore, and every other reader
        // of that object sees the change.
        ByteArrays.writeLongBigEndian(d, state.cryptoCore.dateStamp.value, 3);
    }

    public void writeTimestampAlt(byte[] d) {
        ByteArrays.writeLongBigEndian(d, Clock.nowSeconds(), 3);
    }

    public void writeAlarm(byte[] d) {
        // The counters follow the time slot: counterU as a two-byte value at 7 and 8, and counterV
        // cast to one byte at 9.
        ByteArrays.writeLongBigEndian(d, Clock.nowSeconds(), 3);
        ByteArrays.writeShortBigEndian(d, state.counterU, 7);
        ByteArrays.writeByte(d, (byte) state.counterV, 9);
    }

    public void writeDeviceInfo(byte[] d) {
        // Every field, including the mode byte at 40, is written only in mode 1. In any other mode
        // the 43-byte packet is returned unfilled.
        if (state.mode == 1) {
            ByteArrays.writeLongBigEndian(d, state.deviceVersion, 3);
            ByteArrays.writeLongBigEndian(d, state.deviceCode, 7);
            ByteArrays.writeLongBigEndian(d, state.factoriesDate, 11);
            ByteArrays.writeLongBigEndian(d, state.totalDischargedAmount, 15);
            ByteArrays.writeLongBigEndian(d, state.totalEnergy, 19);
            ByteArrays.writeByte(d, (byte) state.cycleState, 23);
            ByteArrays.writeLongBigEndian(d, state.lifetimeSeconds, 24);
            ByteArrays.writeByte(d, (byte) state.modelCode, 28);
            ByteArrays.writeByte(d, (byte) state.partnerCode, 29);
            ByteArrays.writeShortBigEndian(d, state.bleCode, 30);
            ByteArrays.writeLongBigEndian(d, state.serialCode, 32);
            ByteArrays.writeShortBigEndian(d, state.sleepTime, 36);
            ByteArrays.writeByte(d, (byte) state.displayMode, 38);
            ByteArrays.writeByte(d, (byte) state.displayLevel, 39);
            ByteArrays.writeByte(d, state.mode, 40);
        }
    }
}
