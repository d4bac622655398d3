/*
 * Orders TimerInfo objects by timer_value: each string is parsed as an int, turned into bytes and
 * decoded by Util into an int array, then compared by element 0 and, on a tie, by element 1.
 */
package com.valrelio.util;

import com.valrelio.info.TimerInfo;

import java.util.Comparator;

public class SortComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		if ( (o1 instanceof TimerInfo) ||(o2 instanceof TimerInfo)) {
			return this.compare(((TimerInfo) o1).getTimer_value(), ((TimerInfo) o2).getTimer_value());
		}
		return 0;
	}

	public int compare(String o1, String o2) {
		int[] day1 = Util.init().decodeTimerTime(Protocol.init().intToBytes(Integer.valueOf(o1)));
		int[] day2 = Util.init().decodeTimerTime(Protocol.init().intToBytes(Integer.valueOf(o2)));
		return day1[0] == day2[0] ? day1[1] - day2[1] : day1[0] - day2[0];
	}

}
