/*
 * Holds the in-memory state of one connected device as plain public fields that other code reads
 * and writes directly, with no accessors or locking. The constructor stores the app and then runs
 * initState, which resets one group of time, index and identity fields, builds new date, buffer,
 * unit-converter and filter helpers, and copies the app's temperature and speed unit settings into
 * the converter. Fields that initState leaves alone keep their Java defaults (0, false, null) or
 * the initializers written beside them. Because initState is public, it can run again later; it
 * then rebuilds the helpers and resets only that same group.
 */
package app.register;

import com.brarevio.neptune15.app.AppClass;

import app.util.DateTimeState;
import app.util.UnitConverter;
import channel.ChannelData;
import codec.Codec;
import item.Item;
import records.Record;
import processing.Buffer;
import processing.Filter;

import java.util.ArrayList;

//=============================================================================
public class DeviceState
{
	/**
	 * Nothing in this block has an initializer, so each field starts at 0, 0.0f or false; of
	 * these, initState sets only levelY0, to 3.
	 */
	public int eraseTotal;
	public byte flagA0;
	public float current;
	public int countB;
	public int countB0;
	public float levelB1;
	public int countC;
	public int countC0;
	public float levelC1;
	public long stampD;
	public byte modeD0;
	public float levelD1;
	public long stampE;
	public int countE0;
	public int countE1;
	public long stampF;
	public int countF0;
	public float levelF1;
	public int countG;
	public int countG0;
	public float levelG1;
	public int countH;
	public byte modeH0;
	public float levelH1;
	public long stampI;
	public byte modeI0;
	public float levelI1;
	public int countJ;
	public byte modeJ0;
	public int countJ1;
	public byte modeK0;
	public float levelK1;
	public byte modeL0;
	public float levelL1;
	public long stampL2;
	public byte modeM0;
	public float levelM1;
	public long stampM2;
	public byte modeN0;
	public float levelN1;
	public long stampN2;
	public byte modeO0;
	public int countO1;
	public long stampO2;
	public byte modeP0;
	public float levelP1;
	public long stampP2;
	public int countQ0;
	public float levelQ1;
	public int countQ2;
	public byte modeR0;
	public float levelR1;
	public long stampR2;
	public byte modeS0;
	public float levelS1;
	public int countS2;
	public int countT0;
	public float levelT1;
	public int countT2;
	public int countU0;
	public float levelU1;
	public int countU2;
	public int countV0;
	public float levelV1;
	public long stampV2;
	public int countW0;
	public float levelW1;
	public int countW2;
	public long stampX;
	public int countX0;
	public float levelX1;
	public int countX2;
	public boolean locked;
	public float levelY0;
	public float levelY1;
	public int countY2;
	/**
	 * Starts false and is not touched by initState, so running initState again keeps the
	 * registration flag, and locked above, as they were.
	 */
	public boolean registered;
	public float levelZ0;
	public float levelZ1;

	//-------------------------------------------------------------------------
	public long timeA0;
	/**
	 * Second unset group: initState resets timeG to timeJ, firmwareDate, indexL, indexM, name,
	 * enabled and correctPassCode, and seeds indexC0, flagD0 and statusL0 to statusN0; the rest
	 * keep their defaults or last values.
	 */
	public float valueA2;
	public boolean flagB0;
	public float valueB1;
	public float valueB2;
	public int indexC0;
	public float valueC2;
	public boolean flagD0;
	public byte statusD1;
	public float valueD2;
	public byte statusE;
	public long timeE0;
	public byte statusE1;
	public float valueE2;
	public byte statusF;
	public long timeF0;
	public int indexF2;
	public long timeG;
	public long timeG0;
	public boolean flagG2;
	public long timeH;
	public int indexH0;
	public boolean flagH2;
	public long timeI;
	public int indexI0;
	public boolean flagI2;
	public long timeJ;
	public boolean flagJ2;
	public long firmwareDate;
	public boolean flagK2;
	public int indexL;
	public byte statusL0;
	public boolean flagL2;
	public int indexM;
	public byte statusM0;
	public String name;
	public byte statusN0;
	public boolean enabled;
	public int indexO0;
	/**
	 * Reset to 0 by initState, while enteredPassCode further down is not, so running initState
	 * again clears the stored code but keeps whatever was entered.
	 */
	public int correctPassCode;
	public int indexP0;
	/**
	 * None of the three is set in this class; all start at 0, so start, position and end are equal
	 * until other code fills them.
	 */
	public long memoryStart;
	public long memoryPosition;
	public long memoryEnd;
	public int indexS0;
	public int transferState;
	public int indexT0;
	public boolean logRecording;
	public int indexU0;
	public boolean logRecordRequest;
	public byte statusV0;
	public long timeW;
	public byte statusW0;
	public long timeX;
	public byte statusX0;
	public long timeY;
	public byte statusY0;
	public int indexZ;
	public byte statusZ0;

	//-------------------------------------------------------------------------
	AppClass app = null;
	/**
	 * Null until initState replaces it; initState calls setTodayDate on the new object before
	 * returning.
	 */
	public DateTimeState cryptoCore = null;
	public Buffer tireSizes = null;
	/**
	 * Created by initState, which fills its two unit fields from the app's settings at that
	 * moment.
	 */
	public UnitConverter config = null;
	public ArrayList<Item> items = null;
	/**
	 * Four 32-byte arrays allocated once with the object; initState neither clears nor reallocates
	 * them, so their contents survive a later initState call.
	 */
	public byte[] keyL = new byte[32];
	public byte[] keyM = new byte[32];
	public byte[] keyN = new byte[32];
	public byte[] keyO = new byte[32];
	/**
	 * Fixed at 64 bytes when the object is built and never resized here, so writers must keep
	 * within that length.
	 */
	public byte[] packetData = new byte[64];
	public Record selectedRecord = null;
	public Codec codec = null;
	public ChannelData channelData = null;
	public int recordSize = 0;
	public int counterU = 0;
	public int counterV = 0;
	public byte[] blob = null;
	public boolean flagJ0 = false;
	public Filter filter = null;
	/**
	 * Defaults to 15, the same length as the per-cell arrays below; those arrays are allocated
	 * with 15 slots (index 0 to 14) and are not resized when this count changes, so cell indexes
	 * must stay below 15.
	 */
	public int cellCount = 15;
	public float cellVoltOffset = 2.2f;
	public float valueA1 = 2f;
	public boolean packTopping = true;
	public boolean flagF1 = false;
	public boolean charging = false;
	public boolean chargeEnded = false;
	public boolean flagI1 = false;

	//-------------------------------------------------------------------------
	public float voltage = 0;
	public float voltageMax = 0;
	public float voltageMin = 0;
	public float voltageUsed = 0;
	public float referenceVoltage = 0;
	public float valueO1 = 0;
	/**
	 * Starts as an empty list rather than null, so readers can iterate it before any sample is
	 * added; the length of each float array entry is not fixed here.
	 */
	public ArrayList<float[]> samples = new ArrayList<float[]>();

	public float[] cellValues = new float[15];
	public float[] cellMaxVoltages = new float[15];
	public float[] cellMinVoltages = new float[15];
	public float[] bufferT1 = new float[15];
	public float[] bufferU1 = new float[15];

	public float cellMax = 0;
	public float cellMin = 0;
	public float cellAvg = 0;
	public float cellDelta = 0;
	public float cellDeltaEst = 0;

	// 0x20 live data: cell flags, currents, amounts and charge state
	public int cellFlags;
	public int compactCellFlags;
	public float dischargeCurrentPeak;
	public int dischargeSeconds;
	public float dischargedAmount;
	public float wattMax;
	public long dischargeEnergy;
	public float dischargeAvgCurrent;
	public float dischargePower;
	public float dischargeAvgPower;
	public float dischargeAmpHours;
	public float dischargeWattHours;
	public float chargeCurrent;
	public float chargeCurrentPeak;
	public int chargeSeconds;
	public float chargedAmount;
	public float wattMaxRegen;
	public long chargeEnergy;
	public float chargeAvgCurrent;
	public float chargePower;
	public float chargeAvgPower;
	public float chargeAmpHours;
	public float chargeWattHours;
	public float speed;
	public float speedMax;
	public int tripTime;
	public float distance;
	public float speedAvg;
	public byte balanceMode;
	public int alertCode;
	// temperatures in °C (0x20 @103, @104; on board @114, @115)
	public float temperature;
	public float temperatureMax;
	public float obTemperature;
	public float obTemperatureMax;

	// 0x17 protection options (also 0x10 @22, @23)
	public boolean firstOption;
	public boolean secondOption;
	public boolean thirdOption;
	public boolean fourthOption;
	public boolean extraOption;

	//-------------------------------------------------------------------------
	public int roadSpeedLimit = 25;
	/**
	 * Defaults for the road set of limits; initState changes neither this set nor the off-road
	 * set, so these values stand until other code overwrites them.
	 */
	public int roadTemperatureLimit = 20;
	public int roadChargeCurrentLimit = 10;
	public int roadScdTime = 0;
	public int roadScdTValue = 70;
	public int roadTemperatureOBLimit = 80;
	public int roadOcdFhwLimit = 0;
	public int roadDischargeWattLimit = 1300;
	public int roadChargeWattLimit = 800;
	public int roadDischargeCurrentLimit = 100;
	public int roadScdLimit = 100;
	public int offRoadSpeedLimit = 45;
	public int offRoadTemperatureLimit = 30;
	public int offRoadChargeCurrentLimit = 10;

	//-------------------------------------------------------------------------
	public int offRoadScdTime = 1;
	/**
	 * Paired with the road fields by name; the defaults differ only in speed (45 against 25),
	 * temperature (30 against 20), ScdTime (1 against 0), on-board temperature (140 against 80)
	 * and discharge watt limit (1900 against 1300).
	 */
	public int offRoadScdTValue = 70;
	public int offRoadTemperatureOBLimit = 140;
	public int offRoadOcdFhwLimit = 0;
	public int offRoadDischargeWattLimit = 1900;
	public int offRoadChargeWattLimit = 800;
	public int offRoadDischargeCurrentLimit = 100;
	public int offRoadScdLimit = 100;
	public int countI2 = 420;
	public int countJ2 = 300;
	public int countK2 = 0;

	public float bottomLedVoltage = 0f;
	public float midLedVoltage = 0f;
	public float topLedVoltage = 0f;

	//-------------------------------------------------------------------------
	// Request mode read by the encoder: 0 read, 1 write, 2 flags only
	public byte mode;
	// 0x10 summary and 0x11 registration
	public boolean chargeEnabled;
	public int sleepTime;
	public int displayMode;
	public int displayLevel;
	public long serialNumber;
	public long activationTime;
	public boolean thirdStatusFlag;
	// 0x12 device settings
	public long odometer;
	public long ahf;
	public long ahr;
	public int tireLength;
	public int sensorSetting;
	public int currentLimit;
	public byte status;
	public boolean ready;
	// 0x18, 0x30 to 0x32 charge and balance
	public int chargeTimer;
	public int balanceDelta;
	public float cvCurrent;
	public int balanceSetting;
	public float targetCellVoltage;
	public int chargeStatus;
	public byte subStatus;
	public int chargeElapsed;
	public byte chargeEndReason;
	public int chgCommand;
	public int secondaryLevel;
	public boolean chargeActive;
	// 0x21 charger registers
	public int operatingMode;
	public byte chargeMode;
	public byte dischargeMode;
	public int chargeCurrentSetting;
	public int dischargeCurrentSetting;
	public int balanceCurrentSetting;
	public int cutoffVoltage;
	public int chargeVoltageSetting;
	public byte cutoffMode;
	public byte tempSensorMode;
	public byte fanMode;
	public byte beepMode;
	public byte backlightMode;
	public byte toppingMode;
	public byte storageMode;
	public byte safetyMode;
	public int storageVoltage;
	public int toppingVoltage;
	public byte restTime;
	public byte cycleCount;
	public byte cycleMode;
	// 0x70, 0x72 to 0x74 log memory
	public int eraseCount;
	public int recordNumber;
	public long recordTime;
	public long startPosition;
	public long endPosition;
	public int interval;
	public int recordReadCount;
	public int pageLength;
	public long currentPosition;
	public int requestCount;
	// 0x90 device info
	public long deviceVersion;
	public long deviceCode;
	public long factoriesDate;
	public long totalDischargedAmount;
	public long totalEnergy;
	public int cycleState;
	public long lifetimeSeconds;
	public int modelCode;
	public int partnerCode;
	public int bleCode;
	public long serialCode;
	// device screens
	public float balVolResetValue;
	public boolean logStartOnFlat;
	public long totalRecordTime;
	public long usedRecordTime;
	public long freeRecordTime;
	public boolean bleLockType;
	public int enteredPassCode;

	//-------------------------------------------------------------------------
	public DeviceState(AppClass app)
	{
		// The app must be stored before initState runs, because initState reads the app's unit
		// settings through this reference.
		this.app = app;
		this.initState();
	}

	//-------------------------------------------------------------------------
	public void initState()
	{
		// Resets only the fields listed here; every other field keeps its current value, so a call
		// on an object already in use is a partial reset.
		this.timeG = 0;
		this.timeH = 0;
		this.timeI = 0;
		this.timeJ = 0;
		this.firmwareDate = 0;
		this.indexL = 0;
		this.indexM = 0;
		this.name = "";
		this.enabled = false;
		this.correctPassCode = 0;

		// Each call replaces the helpers with new objects, so references taken from these fields
		// before the call still point at the old ones.
		this.cryptoCore = new DateTimeState();
		this.tireSizes = new Buffer();
		this.config = new UnitConverter();
		// A later assignment to the app's unit settings does not reach this converter until
		// initState runs again.
		this.config.temperatureCelsius = this.app.config.unitTemperature;
		this.config.distanceMetric = this.app.config.unitSpeed;
		this.cryptoCore.setTodayDate();

		// A new filter is built with a fixed argument on every call, replacing whatever state the
		// previous filter held.
		this.filter = new Filter(61447);
		this.indexC0 = 1565;
		this.flagD0 = true;
		this.levelY0 = 3f;
		this.statusL0 = 0;
		this.statusM0 = 0;
		this.statusN0 = 0;
	}
}
