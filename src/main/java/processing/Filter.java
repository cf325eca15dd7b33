/*
 * Holds a battery type number and three voltage fields; names are generated from the number, and
 * the voltages stay 0 until assigned directly.
 */
package processing;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The battery type the device is set to and its cell voltage levels. No table of type names is in
 * the app, so a type is named by its number.
 */
public class Filter {

	public int typeIndex = 0;
	public float minVoltage = 0;
	public float midVoltage = 0;
	public float maxVoltage = 0;
	/** The names the settings page lists, one a type number from 0. */
	public ArrayList<String> typeNames = new ArrayList<String>();

	public Filter(int id) {
		for (int type = 0; type < 10; type++)
			typeNames.add(batteryTypeName(type));
	}

	public void selectType(int type) {
		// Not checked against the ten listed names; typeName works for any number.
		typeIndex = type;
	}

	public String typeName() {
		return batteryTypeName(typeIndex);
	}

	public static String batteryTypeName(int type) {
		// Locale.ENGLISH keeps the digits ASCII whatever the device language.
		return String.format(Locale.ENGLISH, "Type %d", type);
	}
}
