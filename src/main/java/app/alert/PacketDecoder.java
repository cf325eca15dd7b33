/*
 * Turns frames received over the BLE link into fields of the shared DeviceState and into numbered
 * messages. writeFrame reads the id and calls one parser. That parser reads fixed offsets from
 * byte 3 onward, stores the results on model, and ends with sendMessage using the same id in
 * decimal, so 0x20 gives 32. Several frames write the same fields (cellCount, chargeTimer,
 * chargeStatus, packetData, sleepTime), so the model holds whatever the most recent frame carried.
 * Some decodes depend on an earlier 0x10 summary: cell and limit voltages add its cellVoltOffset,
 * and parseProtection picks its layout from its timeJ.
 */
package app.alert;

import android.util.Log;

import app.ble.BleLink;
import app.ble.BleSender;
import app.util.ByteArrays;
import com.brarevio.neptune15.app.AppClass;
import app.register.DeviceStatus;
import app.register.AppSettings;
import app.register.DeviceState;

/** Decodes incoming frames into device state and UI messages.
 *
 * writeFrame() receives a complete frame and routes it by the message id
 * at byte 2 to the matching parse method.
 */
public class PacketDecoder extends BleLink {
   /**
    * model is the DeviceState that every parser writes into. The parsers reach settings through
    * app.config, which is the same object config was given at construction.
    */
   public AppClass   app    = null;
   public DeviceStatus status = null;
   public AppSettings config = null;
   public DeviceState model  = null;

   /**
    * The references are copied once from the AppClass. If that AppClass later swaps dataHolder,
    * config or bleStatus, these fields still point at the old objects.
    */
   public PacketDecoder(AppClass a) {
      this.app    = a;
      this.model  = a.dataHolder;
      this.config = a.config;
      this.status = a.bleStatus;
   }

   /**
    * Returns the id whether or not a case matched. An unknown id changes no state and sends no
    * message.
    */
   @Override
   public int writeFrame(byte[] frame) {
      // byte 2 holds the message id, the payload starts at byte 3
      int func = ByteArrays.readUnsignedByte(frame, 2);

      switch (func) {
         case 0x10: this.parseSummary(frame);        break;
         case 0x11: this.parseTemperatures(frame);   break;
         case 0x12: this.parseDeviceSettings(frame); break;
         case 0x14: this.parseDeviceName(frame);     break;
         case 0x17: this.parseProtection(frame);     break;
         case 0x18: this.parseChargerConfig(frame);  break;
         case 0x19: this.parseLedLevels(frame);      break;
         case 0x20: this.parseLiveData(frame);       break;
         case 0x21: this.parseRegisters(frame);      break;
         case 0x23: this.parseMemoryStatus(frame);   break;
         case 0x30: this.parseChargeMode(frame);     break;
         case 0x31: this.parseChargeStatus(frame);   break;
         case 0x32: this.parseChargeState(frame);    break;
         case 0x70: this.parseEraseProgress(frame);  break;
         case 0x72: this.parseRecordInfo(frame);     break;
         case 0x73: this.parseLogData(frame);        break;
         case 0x74: this.acknowledgeSetup(frame);    break;
         case 0x75: this.parseLogDataAlt(frame);     break;
         case 0x80: this.acknowledgeRequest(frame);  break;
         case 0x81: this.parseTransferState(frame);  break;
         case 0x83: this.acknowledgeWrite(frame);    break;
         case 0x84: this.acknowledgeRead(frame);     break;
         case 0x85: this.parseBlob(frame);           break;
         case 0x90: this.parseDeviceInfo(frame);     break;
         default:   break;
      }

      return func;
   }

   // --- Message parsers ---

   public void parseSummary(byte[] frame) {
      // Offsets advance by four after each readLongBigEndian, by two after each readShortBigEndian
      // and by one after each byte or boolean read, so this layout runs from byte 3 through byte
      // 30.
      model.timeH     = ByteArrays.readLongBigEndian(frame, 3);
      model.timeJ     = ByteArrays.readLongBigEndian(frame, 7);
      model.firmwareDate = ByteArrays.readLongBigEndian(frame, 11);
      model.indexM    = ByteArrays.readShortBigEndian(frame, 15);
      model.cellCount = ByteArrays.readUnsignedByte(frame, 17);
      model.cellVoltOffset = (float) ByteArrays.readUnsignedByte(frame, 18) / 100.0F;
      model.enabled   = ByteArrays.readBoolean(frame, 19);
      model.correctPassCode = ByteArrays.readShortBigEndian(frame, 20);
      model.firstOption        = ByteArrays.readBoolean(frame, 22);
      model.thirdOption        = ByteArrays.readBoolean(frame, 23);
      // Stored ×10, for example 420 becomes 4200. parseChargerConfig uses the same scale.
      model.chargeTimer        = ByteArrays.readShortBigEndian(frame, 24) * 10;
      model.sleepTime          = ByteArrays.readShortBigEndian(frame, 26);
      model.displayMode        = ByteArrays.readUnsignedByte(frame, 28);
      model.displayLevel       = ByteArrays.readUnsignedByte(frame, 29);
      model.chargeEnabled      = ByteArrays.readBoolean(frame, 30);

      // The setters run before clock.init because init reads packedClock.value and
      // serialDate.value, which come from the timeJ and timeH just decoded.
      model.cryptoCore.setSerialDate(model.timeH);
      model.cryptoCore.setPackedClock(model.timeJ);
      model.cryptoCore.setDateStamp(model.firmwareDate);

      app.clock.reset();
      app.clock.init("Neptune", "1.0.0", model.cryptoCore.packedClock.value, "Neptune", model.cryptoCore.serialDate.value);

      // needsSync ends up false only when packedClock reports isSpecialValue, and true for every
      // other clock value.
      BleSender session = app.protocol;
      if (model.cryptoCore.packedClock.isSpecialValue()) {
         session.needsSync = false;
      } else {
         session.needsSync = true;
      }

      // The link state is set and live polling started only after the summary is decoded, so live
      // frames that follow can use its cellCount and cellVoltOffset.
      app.bleManager.setState(6);
      app.protocol.startLive();

      // A btName that is already stored, whether user-set or taken from a 0x14 frame, is kept.
      // Only an empty one is filled from the connected device. btAddress is replaced on every
      // summary before save.
      if (app.config.btName.equals("")) {
         app.config.btName = app.bleManager.device.getName();
      }
      app.config.btAddress = app.bleManager.device.getAddress();
      app.config.save();
      // model.name always takes the device's own name here, even when the saved btName differs; a
      // later 0x14 frame overwrites it again.
      model.name = app.bleManager.device.getName();

      this.sendMessage(16, 0, null);
   }

   public void parseTemperatures(byte[] frame) {
      // timeH also refreshes cryptoCore's serialDate here, but the clock is not re-initialised as
      // it is in parseSummary.
      model.serialNumber = ByteArrays.readLongBigEndian(frame, 3);
      model.registered   = ByteArrays.readBoolean(frame, 7);
      model.locked       = ByteArrays.readBoolean(frame, 8);
      model.timeH = ByteArrays.readLongBigEndian(frame, 9);
      model.activationTime = ByteArrays.readLongBigEndian(frame, 13);

      model.cryptoCore.setSerialDate(model.timeH);

      this.sendMessage(17, 0, null);
   }

   public void parseDeviceSettings(byte[] frame) {
      model.odometer           = ByteArrays.readLongBigEndian(frame, 3);
      model.ahf                = ByteArrays.readLongBigEndian(frame, 7);
      model.ahr                = ByteArrays.readLongBigEndian(frame, 11);
      model.tireLength         = ByteArrays.readShortBigEndian(frame, 15);
      // selectType runs before the three voltage limits are assigned, so whatever it sets on
      // filter is followed by these decoded limits.
      model.filter.selectType(ByteArrays.readUnsignedByte(frame, 17));
      // These use the cellVoltOffset from the last 0x10 frame, so limits decoded before any summary
      // get whatever base cellVoltOffset held then.
      model.filter.minVoltage = (float) ByteArrays.readUnsignedByte(frame, 18) / 100.0F + model.cellVoltOffset;
      model.filter.midVoltage = (float) ByteArrays.readUnsignedByte(frame, 19) / 100.0F + model.cellVoltOffset;
      model.filter.maxVoltage = (float) ByteArrays.readUnsignedByte(frame, 20) / 100.0F + model.cellVoltOffset;
      // This overwrites the cellCount from the summary; parseLiveData builds its channel mask from
      // whichever of the two arrived last.
      model.cellCount = ByteArrays.readUnsignedByte(frame, 21);
      model.sensorSetting = ByteArrays.readUnsignedByte(frame, 22);
      // Stored ×10, like chargeTimer.
      model.currentLimit = ByteArrays.readUnsignedByte(frame, 23) * 10;

      this.sendMessage(18, 0, null);
   }

   public void parseDeviceName(byte[] frame) {
      // Reads a 16-byte text field starting at offset 3 and trims surrounding spaces. The same
      // name is saved as btName, so a later summary will keep it rather than the device name.
      model.name = ByteArrays.readString(frame, 3, 16).trim();
      app.config.btName = model.name;
      app.config.save();

      this.sendMessage(20, 0, null);
   }

   public void parseProtection(byte[] frame) {
      // timeJ from the last summary chooses the layout. Both branches read bytes 3 to 34 the same
      // way; the branch for larger timeJ also reads bytes 35 to 41 into the extra option and the
      // OB temperature, SCD time and OCD limits.
      if (model.timeJ <= 3456172296L) {
         model.firstOption           = ByteArrays.readBoolean(frame, 3);
         model.secondOption          = ByteArrays.readBoolean(frame, 4);
         model.thirdOption           = ByteArrays.readBoolean(frame, 5);
         model.fourthOption          = ByteArrays.readBoolean(frame, 6);
         // Temperature, charge current and speed limits are divided by 100 while the watt,
         // discharge current and SCD limits are stored as read.
         model.roadTemperatureLimit = ByteArrays.readShortBigEndian(frame, 7) / 100;
         model.roadChargeCurrentLimit = ByteArrays.readShortBigEndian(frame, 9) / 100;
         model.roadDischargeWattLimit = ByteArrays.readShortBigEndian(frame, 11);
         model.roadChargeWattLimit = ByteArrays.readShortBigEndian(frame, 13);
         model.roadDischargeCurrentLimit = ByteArrays.readShortBigEndian(frame, 15);
         model.roadScdLimit = ByteArrays.readShortBigEndian(frame, 17);
         model.roadSpeedLimit = ByteArrays.readShortBigEndian(frame, 19) / 100;
         model.offRoadTemperatureLimit = ByteArrays.readShortBigEndian(frame, 21) / 100;
         model.offRoadChargeCurrentLimit = ByteArrays.readShortBigEndian(frame, 23) / 100;
         model.offRoadDischargeWattLimit = ByteArrays.readShortBigEndian(frame, 25);
         model.offRoadChargeWattLimit = ByteArrays.readShortBigEndian(frame, 27);
         model.offRoadDischargeCurrentLimit = ByteArrays.readShortBigEndian(frame, 29);
         model.offRoadScdLimit = ByteArrays.readShortBigEndian(frame, 31);
         model.offRoadSpeedLimit = ByteArrays.readShortBigEndian(frame, 33) / 100;
      } else if (model.timeJ > 3456172296L) {
         model.firstOption           = ByteArrays.readBoolean(frame, 3);
         model.secondOption          = ByteArrays.readBoolean(frame, 4);
         model.thirdOption           = ByteArrays.readBoolean(frame, 5);
         model.fourthOption          = ByteArrays.readBoolean(frame, 6);
         model.roadTemperatureLimit = ByteArrays.readShortBigEndian(frame, 7) / 100;
         model.roadChargeCurrentLimit = ByteArrays.readShortBigEndian(frame, 9) / 100;
         model.roadDischargeWattLimit = ByteArrays.readShortBigEndian(frame, 11);
         model.roadChargeWattLimit = ByteArrays.readShortBigEndian(frame, 13);
         model.roadDischargeCurrentLimit = ByteArrays.readShortBigEndian(frame, 15);
         model.roadScdLimit = ByteArrays.readShortBigEndian(frame, 17);
         model.roadSpeedLimit = ByteArrays.readShortBigEndian(frame, 19) / 100;
         model.offRoadTemperatureLimit = ByteArrays.readShortBigEndian(frame, 21) / 100;
         model.offRoadChargeCurrentLimit = ByteArrays.readShortBigEndian(frame, 23) / 100;
         model.offRoadDischargeWattLimit = ByteArrays.readShortBigEndian(frame, 25);
         model.offRoadChargeWattLimit = ByteArrays.readShortBigEndian(frame, 27);
         model.offRoadDischargeCurrentLimit = ByteArrays.readShortBigEndian(frame, 29);
         model.offRoadScdLimit = ByteArrays.readShortBigEndian(frame, 31);
         model.offRoadSpeedLimit = ByteArrays.readShortBigEndian(frame, 33) / 100;
         model.extraOption = ByteArrays.readBoolean(frame, 35);
         model.roadTemperatureOBLimit = ByteArrays.readUnsignedByte(frame, 36);
         model.roadScdTime = ByteArrays.readUnsignedByte(frame, 37);
         model.offRoadTemperatureOBLimit = ByteArrays.readUnsignedByte(frame, 38);
         model.offRoadScdTime = ByteArrays.readUnsignedByte(frame, 39);
         model.roadOcdFhwLimit = ByteArrays.readUnsignedByte(frame, 40);
         model.offRoadOcdFhwLimit = ByteArrays.readUnsignedByte(frame, 41);
      }

      this.sendMessage(23, 0, null);
   }

   public void parseChargerConfig(byte[] frame) {
      // Same ×10 scaling as the summary, so a stored 30 becomes 300.
      model.chargeTimer = ByteArrays.readShortBigEndian(frame, 3) * 10;
      model.balanceDelta = ByteArrays.readUnsignedByte(frame, 5);

      this.sendMessage(24, 0, null);
   }

   public void parseLedLevels(byte[] frame) {
      // Each LED level is a two-byte value in hundredths with no cellVoltOffset added; for example
      // 4200 becomes 42.00.
      model.topLedVoltage = (float) ByteArrays.readShortBigEndian(frame, 3) / 100.0F;
      model.midLedVoltage = (float) ByteArrays.readShortBigEndian(frame, 5) / 100.0F;
      model.bottomLedVoltage = (float) ByteArrays.readShortBigEndian(frame, 7) / 100.0F;

      this.sendMessage(25, 0, null);
   }

   public void parseLiveData(byte[] frame) {
      // Only frames with 118 in byte 1 are handled
      if ((frame[1] & 255) != 118) {
         return;
      }

      int j;
      float value;
      model.cellMax = 0.0F;
      model.cellMin = 5.0F;

      // Read three sets of 15 cell values, each shifted by cellVoltOffset
      for (j = 0; j < 15; j++) {
         // A zero byte marks an absent cell and stays 0 rather than being shifted by
         // cellVoltOffset.
         // These first min/max updates run over all 15 raw channels, before masking; the seeds
         // are set again below, so only the active cells count.
         value = (float) ByteArrays.readUnsignedByte(frame, j + 3) / 100.0F;
         if (value > 0.0F) {
            model.cellValues[j] = value + model.cellVoltOffset;
            if (model.cellMax < model.cellValues[j]) {
               model.cellMax = model.cellValues[j];
            }

            if (model.cellMin > model.cellValues[j]) {
               model.cellMin = model.cellValues[j];
            }
         } else {
            model.cellValues[j] = 0.0F;
         }

         // The per-cell maximum and minimum rows sit at offsets 18 and 33 and follow the same
         // zero-stays-zero rule as the cell values.
         value = (float) ByteArrays.readUnsignedByte(frame, j + 18) / 100.0F;
         if (value > 0.0F) {
            model.cellMaxVoltages[j] = value + model.cellVoltOffset;
         } else {
            model.cellMaxVoltages[j] = 0.0F;
         }

         value = (float) ByteArrays.readUnsignedByte(frame, j + 33) / 100.0F;
         if (value > 0.0F) {
            model.cellMinVoltages[j] = value + model.cellVoltOffset;
         } else {
            model.cellMinVoltages[j] = 0.0F;
         }
      }

      // Mask of active channels for the configured cell count
      int cellMask;
      // Only cell counts 9 to 15 map to a mask.
      switch (model.cellCount) {
         case 9:  cellMask = 20083; break;
         case 10: cellMask = 20087; break;
         case 11: cellMask = 20215; break;
         case 12: cellMask = 24311; break;
         case 13: cellMask = 24319; break;
         case 14: cellMask = 24575; break;
         case 15: cellMask = 32767; break;
         // Any other cellCount gives a mask of 0, so the compaction below keeps no channel and
         // zeroes every slot.
         default: cellMask = 0;     break;
      }

      // Compact arrays based on active channel mask
      int bit = 1;
      int pos = 0;

      // Each set mask bit j copies channel j into the next free slot pos. Since pos never exceeds
      // j, a slot is always read before it is overwritten. For example, a mask with bits 0, 1 and
      // 3 set moves channels 0, 1 and 3 into slots 0, 1 and 2. With 32767, whose 15 low bits are
      // all set, every channel stays where it is.
      for (j = 0; j < 15; j++) {
         if ((cellMask & bit) > 0) {
            ++pos;
            model.cellValues[pos - 1] = model.cellValues[j];
            model.cellMaxVoltages[pos - 1] = model.cellMaxVoltages[j];
            model.cellMinVoltages[pos - 1] = model.cellMinVoltages[j];
         }
         bit <<= 1;
      }

      // Slots past the last kept channel are zeroed so no raw values from skipped channels remain
      // there.
      for (j = pos; j < 15; j++) {
         model.cellValues[j] = 0.0F;
         model.cellMaxVoltages[j] = 0.0F;
         model.cellMinVoltages[j] = 0.0F;
      }

      // Flags from offset 111, remapped onto the compacted channels
      model.cellFlags = ByteArrays.readShortBigEndian(frame, 111);
      model.compactCellFlags = 0;
      bit = 1;
      pos = 1;

      // pos walks the raw channel bit and advances every pass, while bit is the compacted slot and
      // advances only for active channels. For example, a mask with bits 0 and 2 set and raw flag
      // bit 2 set yields compact bit 1.
      for (j = 0; j < 15; j++) {
         if ((cellMask & 1) > 0) {
            if ((model.cellFlags & pos) > 0) {
               model.compactCellFlags |= bit;
            }
            bit <<= 1;
         }
         cellMask >>= 1;
         pos <<= 1;
      }

      // After this line cellFlags is indexed by compacted slot, matching the compacted cell
      // arrays.
      model.cellFlags = model.compactCellFlags;

      // Find min/max voltage
      model.cellMax = 0.0F;
      model.cellMin = 5.0F;
      // Only the first cellCount compacted slots are scanned; a zero slot in that range, such as
      // an absent cell, pulls cellMin down to 0.
      for (j = 0; j < model.cellCount; j++) {
         if (model.cellMax < model.cellValues[j]) {
            model.cellMax = model.cellValues[j];
         }
         if (model.cellMin > model.cellValues[j]) {
            model.cellMin = model.cellValues[j];
         }
      }

      model.cellDelta = model.cellMax - model.cellMin;

      // Read totals, averages, levels and capacities
      value = (float) ByteArrays.readUnsignedByte(frame, 50) / 100.0F;
      // The byte is unsigned, so value is never negative and the else branch covers only 0. For
      // example, 12 gives 0.12.
      if (value > 0.0F) {
         model.cellDeltaEst = value;
      } else {
         model.cellDeltaEst = 0.0F;
      }

      model.voltage = (float) ByteArrays.readShortBigEndian(frame, 51) / 100.0F;
      model.voltageMax = (float) ByteArrays.readShortBigEndian(frame, 53) / 100.0F;
      model.voltageMin = (float) ByteArrays.readShortBigEndian(frame, 55) / 100.0F;
      model.referenceVoltage = (float) ByteArrays.readShortBigEndian(frame, 57) / 100.0F;
      // voltageUsed is the difference of the two readings just decoded.
      model.voltageUsed = model.voltageMax - model.voltageMin;
      // Average per cell. For example, 50.40 over 12 cells gives 4.20. A cellCount of 0 makes
      // this float division yield Infinity or NaN rather than throw.
      model.cellAvg = model.voltage / (float) model.cellCount;
      model.current = (float) ByteArrays.readShortBigEndian(frame, 59) / 100.0F;
      model.dischargeCurrentPeak = (float) ByteArrays.readShortBigEndian(frame, 61) / 100.0F;
      // The four-byte counters for seconds are cast to int, while the amounts stay in hundredths
      // as floats.
      model.dischargeSeconds = (int) ByteArrays.readLongBigEndian(frame, 63);
      model.dischargedAmount = (float) ByteArrays.readLongBigEndian(frame, 67) / 100.0F;
      model.chargeCurrent = (float) ByteArrays.readShortBigEndian(frame, 71) / 100.0F;
      model.chargeCurrentPeak = (float) ByteArrays.readShortBigEndian(frame, 73) / 100.0F;
      model.chargeSeconds = (int) ByteArrays.readLongBigEndian(frame, 75);
      model.chargedAmount = (float) ByteArrays.readLongBigEndian(frame, 79) / 100.0F;
      model.wattMax = ByteArrays.readShortBigEndian(frame, 83);
      model.dischargeEnergy = ByteArrays.readLongBigEndian(frame, 85);
      model.wattMaxRegen = ByteArrays.readShortBigEndian(frame, 89);
      model.chargeEnergy = ByteArrays.readLongBigEndian(frame, 91);

      // Compute charge/discharge rates and averages
      if (model.dischargeSeconds > 0) {
         model.dischargeAvgCurrent = model.dischargedAmount / (float) model.dischargeSeconds;
         model.dischargePower = model.voltage * model.current;
         model.dischargeAvgPower = model.dischargeEnergy / (float) model.dischargeSeconds;
         model.dischargeAmpHours = model.dischargedAmount / 3600.0F;
         model.dischargeWattHours = model.dischargeEnergy / 3600.0F;
      } else {
         model.dischargeAvgCurrent = 0.0F;
         model.dischargePower = 0.0F;
         model.dischargeAvgPower = 0.0F;
         model.dischargeAmpHours = 0.0F;
         model.dischargeWattHours = 0.0F;
      }

      // Same derivation for the charge side: with chargeSeconds at 0 every derived charge value is
      // set to 0 rather than computed.
      if (model.chargeSeconds > 0) {
         model.chargeAvgCurrent = model.chargedAmount / (float) model.chargeSeconds;
         model.chargePower = model.voltage * model.chargeCurrent;
         model.chargeAvgPower = model.chargeEnergy / (float) model.chargeSeconds;
         model.chargeAmpHours = model.chargedAmount / 3600.0F;
         model.chargeWattHours = model.chargeEnergy / 3600.0F;
      } else {
         model.chargeAvgCurrent = 0.0F;
         model.chargePower = 0.0F;
         model.chargeAvgPower = 0.0F;
         model.chargeAmpHours = 0.0F;
         model.chargeWattHours = 0.0F;
      }

      model.speed = (float) ByteArrays.readShortBigEndian(frame, 95) / 100.0F;
      model.speedMax = (float) ByteArrays.readShortBigEndian(frame, 97) / 100.0F;
      model.tripTime = ByteArrays.readShortBigEndian(frame, 99);
      model.distance = (float) ByteArrays.readShortBigEndian(frame, 101) / 100.0F;
      // For example, distance 10.00 over tripTime 1800 gives 10 / 1800 × 3600 = 20.0. A tripTime
      // of 0 gives 0 instead of a division.
      model.speedAvg = model.tripTime > 0 ? model.distance / (float) model.tripTime * 3600.0F : 0.0F;

      // Parse temperature and status bytes from frame offset 103
      model.temperature = ByteArrays.readUnsignedByte(frame, 103);
      model.temperatureMax = ByteArrays.readUnsignedByte(frame, 104);
      // Byte 106 is not read. Fields taken with readByte keep whatever sign that method returns,
      // unlike the unsigned reads around them.
      model.balanceMode = ByteArrays.readByte(frame, 105);
      model.subStatus = ByteArrays.readByte(frame, 107);
      model.chargeStatus = ByteArrays.readUnsignedByte(frame, 108);
      model.chargeElapsed = ByteArrays.readShortBigEndian(frame, 109);
      model.chargeEndReason = ByteArrays.readByte(frame, 113);
      model.obTemperature = ByteArrays.readUnsignedByte(frame, 114);
      model.obTemperatureMax = ByteArrays.readUnsignedByte(frame, 115);
      model.alertCode = ByteArrays.readUnsignedByte(frame, 116);

      // msg keeps " " when alertCode is outside 1 to 7, and the charge-end switch below reuses the
      // same variable.
      String msg = " ";
      switch (model.alertCode) {
         case 1: msg = "Over Speed detected !"; break;
         case 2: msg = "Over Current detected !"; break;
         case 3: msg = "Over Charge Current detected !"; break;
         case 4: msg = "Cell Under Voltage detected !"; break;
         case 5: msg = "Cell Over Voltage detected !"; break;
         case 6: msg = "Over Temperature detected !"; break;
         case 7: msg = "Over On-Board FET Temperature detected !"; break;
      }

      // Any nonzero code raises a notice, with the " " text for codes outside 1 to 7. The code is
      // then cleared in the model, so each frame carrying a nonzero code gives its own notice.
      if (model.alertCode != 0) {
         app.showNotification("Alert Message", msg);
         model.alertCode = 0;
      }

      // Detect the end of a charge
      if (model.chargeStatus > 0) {
         model.charging = true;
         model.chargeEnded = false;
      } else if (model.charging) {
         model.charging = false;
         model.chargeEnded = true;
      }

      // Charge completion messages
      if (model.chargeEnded) {
         // A reason outside 1 to 9 leaves msg as the alert switch set it. A reason of 0 shows no
         // notice but still clears chargeEnded.
         switch (model.chargeEndReason) {
            case 1: msg = "Charge time is up.\n"; break;
            case 2: msg = "Charge current below CV current\nor charger is disconnected.\n"; break;
            case 3: msg = "Discharge current is detected while charging.\n"; break;
            case 4: msg = "Balance charge is completed.\n"; break;
            case 5: msg = "Cell balance is completed.\n"; break;
            case 6: msg = "Over charge current is detected.\n"; break;
            case 7: msg = "Balance charge is completed with pack topping.\n"; break;
            case 8: msg = "Cell over voltage is detected.\n"; break;
            case 9: msg = "Pack look like abnormal, please try other charging parameters.\n"; break;
         }
         if (model.chargeEndReason != 0) {
            app.showNotification("Charge / Balance Message", msg);
         }
         // Clearing it in the same call means the next frame with status 0 finds charging false
         // and does not repeat the notice.
         model.chargeEnded = false;
      }

      this.sendMessage(32, 0, null);
   }

   public void parseRegisters(byte[] frame) {
      // Offsets 25 and 26 are skipped. chargeMode and balanceMode are also written by 0x30, and
      // balanceMode also by 0x20, so the latest of those frames decides them.
      model.chargeMode    = ByteArrays.readByte(frame, 3);
      model.dischargeMode = ByteArrays.readByte(frame, 4);
      model.balanceMode   = ByteArrays.readByte(frame, 5);
      model.chargeCurrentSetting    = ByteArrays.readShortBigEndian(frame, 6);
      model.dischargeCurrentSetting = ByteArrays.readShortBigEndian(frame, 8);
      model.balanceCurrentSetting   = ByteArrays.readShortBigEndian(frame, 10);
      model.cutoffVoltage           = ByteArrays.readShortBigEndian(frame, 12);
      model.chargeVoltageSetting    = ByteArrays.readShortBigEndian(frame, 14);
      model.cutoffMode     = ByteArrays.readByte(frame, 16);
      model.tempSensorMode = ByteArrays.readByte(frame, 17);
      model.fanMode        = ByteArrays.readByte(frame, 18);
      model.beepMode       = ByteArrays.readByte(frame, 19);
      model.backlightMode  = ByteArrays.readByte(frame, 20);
      model.flagA0 = ByteArrays.readByte(frame, 21);
      model.toppingMode    = ByteArrays.readByte(frame, 22);
      model.storageMode    = ByteArrays.readByte(frame, 23);
      model.safetyMode     = ByteArrays.readByte(frame, 24);
      model.storageVoltage = ByteArrays.readShortBigEndian(frame, 27);
      model.toppingVoltage = ByteArrays.readShortBigEndian(frame, 29);
      model.restTime       = ByteArrays.readByte(frame, 31);
      model.cycleCount     = ByteArrays.readByte(frame, 32);
      model.cycleMode      = ByteArrays.readByte(frame, 33);

      this.sendMessage(33, 0, null);
   }

   public void parseMemoryStatus(byte[] frame) {
      // The three positions are four-byte values at 4, 8 and 12, followed by a one-byte record
      // size at 16.
      model.logRecording = ByteArrays.readBoolean(frame, 3);
      model.memoryStart = ByteArrays.readLongBigEndian(frame, 4);
      model.memoryPosition = ByteArrays.readLongBigEndian(frame, 8);
      model.memoryEnd = ByteArrays.readLongBigEndian(frame, 12);
      model.recordSize = ByteArrays.readUnsignedByte(frame, 16);

      this.sendMessage(35, 0, null);
   }

   public void parseChargeMode(byte[] frame) {
      model.chargeMode  = ByteArrays.readByte(frame, 3);
      model.balanceMode = ByteArrays.readByte(frame, 4);

      this.sendMessage(48, 0, null);
   }

   public void parseChargeStatus(byte[] frame) {
      // The same chargeStatus is also written by the 0x20 and 0x32 frames. parseLiveData tests it
      // against its own copy, so the charge-end check uses only the status read there.
      model.chargeStatus = ByteArrays.readUnsignedByte(frame, 3);

      this.sendMessage(49, 0, null);
   }

   public void parseChargeState(byte[] frame) {
      // This payload starts at byte 4; byte 3 is not read.
      model.chargeStatus      = ByteArrays.readUnsignedByte(frame, 4);
      // Stored without the ×10 scaling that parseSummary and parseChargerConfig apply, so
      // chargeTimer's scale depends on which of these frames came last.
      model.chargeTimer       = ByteArrays.readShortBigEndian(frame, 5);
      model.targetCellVoltage = (float) ByteArrays.readUnsignedByte(frame, 7) / 100.0F + model.cellVoltOffset;
      model.packTopping   = ByteArrays.readBoolean(frame, 8);
      model.balanceDelta   = ByteArrays.readUnsignedByte(frame, 10);
      model.balanceSetting = ByteArrays.readUnsignedByte(frame, 11);
      // cvCurrent comes from a readByte value over 100, so 50 gives 0.50.
      model.cvCurrent      = (float) ByteArrays.readByte(frame, 12) / 100.0F;
      model.subStatus      = ByteArrays.readByte(frame, 16);
      model.chargeElapsed  = ByteArrays.readShortBigEndian(frame, 17);
      model.chargeEndReason = ByteArrays.readByte(frame, 19);
      // These replace the cellMax and cellMin that parseLiveData derived, using the device's own
      // extremes shifted by cellVoltOffset; cellDelta follows from them.
      model.cellMax       = (float) ByteArrays.readUnsignedByte(frame, 20) / 100.0F + model.cellVoltOffset;
      model.cellMin       = (float) ByteArrays.readUnsignedByte(frame, 21) / 100.0F + model.cellVoltOffset;
      model.cellDelta       = model.cellMax - model.cellMin;

      Log.d("nep15", "MSG-32 decode              " + model.chargeTimer);

      this.sendMessage(50, 0, null);
   }

   public void parseEraseProgress(byte[] frame) {
      // Both counts are single unsigned bytes, so each lies between 0 and 255.
      model.eraseCount = ByteArrays.readUnsignedByte(frame, 3);
      model.eraseTotal = ByteArrays.readUnsignedByte(frame, 4);

      this.sendMessage(112, 0, null);
   }

   public void parseRecordInfo(byte[] frame) {
      // recordNumber is two bytes; the time and both positions are four-byte values, and interval
      // is the single byte at 17.
      model.recordNumber   = ByteArrays.readShortBigEndian(frame, 3);
      model.recordTime     = ByteArrays.readLongBigEndian(frame, 5);
      model.startPosition  = ByteArrays.readLongBigEndian(frame, 9);
      model.endPosition    = ByteArrays.readLongBigEndian(frame, 13);
      model.interval       = ByteArrays.readUnsignedByte(frame, 17);

      this.sendMessage(114, 0, null);
   }

   public void parseLogData(byte[] frame) {
      // 0x73 and 0x75 both fill packetData, so the frame that arrives last wins.
      model.packetData = ByteArrays.copyRange(frame, 3, 55);

      this.sendMessage(115, 0, null);
   }

   /**
    * The acknowledgement handlers read nothing from the frame; they only forward the id as a
    * message code with argument 0.
    */
   public void acknowledgeSetup(byte[] frame) {
      this.sendMessage(116, 0, null);
   }

   public void parseLogDataAlt(byte[] frame) {
      model.packetData = ByteArrays.copyRange(frame, 3, 55);

      this.sendMessage(117, 0, null);
   }

   public void acknowledgeRequest(byte[] frame) {
      this.sendMessage(128, 0, null);
   }

   public void parseTransferState(byte[] frame) {
      // transferState at frame offset 7
      model.transferState = ByteArrays.readUnsignedByte(frame, 7);

      // This is the only parser whose second sendMessage argument is not 0: it passes the decoded
      // transferState to the receiver.
      this.sendMessage(129, model.transferState, null);
   }

   public void acknowledgeWrite(byte[] frame) {
      this.sendMessage(131, 0, null);
   }

   public void acknowledgeRead(byte[] frame) {
      this.sendMessage(132, 0, null);
   }

   public void parseBlob(byte[] frame) {
      // The length byte sits at offset 5 and the data starts at 7. The guard requires count bytes
      // to fit after offset 7, so a 20-byte frame allows count up to 13.
      int count = ByteArrays.readUnsignedByte(frame, 5);
      if (count > frame.length - 7) {
         // On a count that does not fit, nothing is sent and blob keeps its previous array.
         return;
      }
      // A new array is allocated for each accepted frame, so an earlier blob held elsewhere is not
      // overwritten by this copy.
      model.blob = new byte[count];
      System.arraycopy(frame, 7, model.blob, 0, count);

      this.sendMessage(133, 0, null);
   }

   public void parseDeviceInfo(byte[] frame) {
      // sleepTime, displayMode and displayLevel are also decoded by the summary at different
      // offsets; whichever frame arrived last sets them.
      model.deviceVersion         = ByteArrays.readLongBigEndian(frame, 3);
      model.deviceCode            = ByteArrays.readLongBigEndian(frame, 7);
      model.factoriesDate         = ByteArrays.readLongBigEndian(frame, 11);
      model.totalDischargedAmount = ByteArrays.readLongBigEndian(frame, 15);
      model.totalEnergy           = ByteArrays.readLongBigEndian(frame, 19);
      model.cycleState            = ByteArrays.readUnsignedByte(frame, 23);
      model.lifetimeSeconds       = ByteArrays.readLongBigEndian(frame, 24);
      model.modelCode             = ByteArrays.readUnsignedByte(frame, 28);
      model.partnerCode           = ByteArrays.readUnsignedByte(frame, 29);
      model.bleCode               = ByteArrays.readShortBigEndian(frame, 30);
      model.serialCode            = ByteArrays.readLongBigEndian(frame, 32);
      model.sleepTime             = ByteArrays.readShortBigEndian(frame, 36);
      model.displayMode           = ByteArrays.readUnsignedByte(frame, 38);
      model.displayLevel          = ByteArrays.readUnsignedByte(frame, 39);

      this.sendMessage(144, 0, null);
   }
}
