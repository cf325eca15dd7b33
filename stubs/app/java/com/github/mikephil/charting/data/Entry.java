package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's Entry (the library is served only from JitPack): one value at one
 * x index.
 */
public class Entry {
	float val;
	int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}
