/*
 * labels and lengths are parallel tables that share one index, so position i names a tire and
 * gives its circumference.
 */
package processing;

import java.util.ArrayList;

/**
 * The tire-circumference table the device settings page picks from: common wheel sizes and their
 * rolling circumference in mm. Entry 0 is the manual entry, whose length is typed in.
 */
public class Buffer {

	public ArrayList<String> labels = new ArrayList<String>();
	int[] lengths = {0, 1272, 1350, 1515, 1890, 1965, 2023, 2070, 2096, 2136, 2170, 2288};

	public Buffer() {
		String[] names = {"Manual", "16 x 1.75", "18 x 1.75", "20 x 1.75", "24 x 1.75", "24 x 2.125",
				"26 x 1.75", "26 x 2.125", "700 x 23C", "700 x 28C", "26 x 3.00", "29 x 2.1"};
		for (String name : names)
			labels.add(name);
	}

	/** The entry holding this length, or 0 (manual) when no entry does. */
	public int indexForLength(int length) {
		// The search starts at 1, so a length of 0 maps to Manual; for example, 2096 gives 8 ("700
		// x 23C") and 2000 gives 0.
		for (int i = 1; i < lengths.length; i++)
			if (lengths[i] == length)
				return i;
		return 0;
	}

	public String labelForLength(int length) {
		return labels.get(indexForLength(length));
	}

	public String labelAt(int index) {
		return labels.get(index);
	}

	public int lengthAt(int index) {
		// Valid indexes are 0 to 11.
		return lengths[index];
	}
}
