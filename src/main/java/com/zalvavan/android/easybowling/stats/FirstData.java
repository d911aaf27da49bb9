/*
 * Holds one ball-value pattern with a count and a percentage per frame slot, their summed total,
 * and a Frame built from the pattern. Equality and hashing use the pattern alone, and sorting puts
 * larger totals first.
 */
package com.zalvavan.android.easybowling.stats;

import com.zalvavan.android.easybowling.Frame;

public class FirstData implements Comparable<FirstData> {
	
	public int pin;
	public String knockdown;
	public String pattern;
	public float totalrate;
	public int total;
	public int[] count = new int[10];
	public float[] rate = new float[10];
	public Frame frame;
	
	public FirstData() {
		frame = new Frame();
	}
	public FirstData(String pattern) {
		this.pattern = pattern;
		frame = new Frame();		
	}
	public void setTotal() {
		total = 0;
		for (int i = 0; i < 10; i ++) {
			total += count[i];
		}
	}
	
	@Override
	public int hashCode() {
		return pattern.hashCode();
	}
	@Override
	public boolean equals(Object obj) {
		return this.pattern.equals(((FirstData)obj).pattern);
	}
	@Override
	public int compareTo(FirstData another) {
		return another.total - total;
	}
}
