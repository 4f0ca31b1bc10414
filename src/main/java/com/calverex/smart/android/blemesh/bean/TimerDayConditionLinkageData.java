/*
 * Encodes a day-of-week timer condition into linkage data bytes during construction. The
 * constructors store the days, the clamped minutes, a sun-relative mode and a repeat flag, then
 * set the publish address and call handleData. handleData packs these values into the bytes passed
 * to setDataBytes. The three-argument constructor repeats by default.
 */
package com.calverex.smart.android.blemesh.bean;

import com.calverex.smart.sdk.ByteProcessingUtil;

import java.util.Calendar;
import java.util.Set;

public class TimerDayConditionLinkageData extends ConditionLinkageData {

    public static byte TYPE_NORMAL_TIMING = 1;

    private final boolean repeat;
    private final Set<Integer> dayOfWeek;
    private final int minutes;
    private final SunRiseAndSet sunRiseAndSet;

    public TimerDayConditionLinkageData(
            Set<Integer> dayOfWeek,
            int minutes,
            SunRiseAndSet sunRiseAndSet
    ) {
        this(dayOfWeek, minutes, sunRiseAndSet, true);
    }

    public TimerDayConditionLinkageData(
            Set<Integer> dayOfWeek,
            int minutes,
            SunRiseAndSet sunRiseAndSet,
            boolean repeat
    ) {
        this.dayOfWeek = dayOfWeek;
        this.minutes = checkMinutes(minutes);
        this.sunRiseAndSet = sunRiseAndSet;
        this.repeat = repeat;
        // This must run before handleData, which reads the address back through getPubAddress and
        // places its hex bytes first.
        setPubAddress("FFFE");
        handleData();
    }

    private int checkMinutes(int minutes) {
        // Clamps to 0..1440, so 1500 becomes 1440 and -5 becomes 0.
        return Math.max(Math.min(1440, minutes), 0);
    }

    private byte fillWeekByte() {
        if (this.dayOfWeek == null) {
            return 0;
        }
        byte rs = 0;
        // Null entries are skipped, duplicates set the same bit again, and values that are not
        // Calendar day constants add 0.
        for (Integer l : this.dayOfWeek) {
            if (l != null) {
                rs |= transferDayOfWeek(l);
            }
        }
        return rs;

    }

    private void handleData() {
        // The lowest bit marks a non-repeating timer, and the weekday bits start at 0x02, so OR
        // keeps both. For example, Monday and Friday repeating give 0x40|0x04 = 0x44, and the same
        // days non-repeating give 0x45.
        byte executeRule = (byte) (!repeat ? 1 : 0);
        byte dwByte = fillWeekByte();
        executeRule = (byte) (dwByte | executeRule);
        // The ordinal is shifted into the upper four bits and ORed into the first of the two
        // minute bytes; AFTER_SUN_SET gives 0x40. A null sunRiseAndSet throws here.
        byte sunBtye = (byte) (sunRiseAndSet.ordinal() << 4);
        byte[] timeMsBytes = ByteProcessingUtil.intToByte2(minutes);
        timeMsBytes[0] = (byte) (sunBtye | timeMsBytes[0]);
        byte[] typeType = new byte[]{
                TYPE_NORMAL_TIMING, executeRule,
        };
        // The parts go to mergeBytes in this order: address bytes, then the type and rule bytes,
        // then the two time bytes.
        setDataBytes(ByteProcessingUtil.mergeBytes(ByteProcessingUtil.hexStringToBytes(getPubAddress()), typeType, timeMsBytes));
    }

    // Maps a Calendar day of week to its bit in the week mask
    private int transferDayOfWeek(int dayOfWeekCalendar) {
        int rs = 0;
        switch (dayOfWeekCalendar) {
            case Calendar.SUNDAY:
                rs = 0x80;
                break;
            case Calendar.MONDAY:
                rs = 0x40;
                break;
            case Calendar.TUESDAY:
                rs = 0x20;
                break;
            case Calendar.WEDNESDAY:
                rs = 0x10;
                break;
            case Calendar.THURSDAY:
                rs = 0x08;
                break;
            case Calendar.FRIDAY:
                rs = 0x04;
                break;
            case Calendar.SATURDAY:
                rs = 0x02;
                break;
        }
        return rs;
    }

    public Set<Integer> getDayOfWeek() {
        return dayOfWeek;
    }

    public int getMinutes() {
        return minutes;
    }

    public SunRiseAndSet getSunRiseAndSet() {
        return sunRiseAndSet;
    }

    public enum SunRiseAndSet {
        NORMAL(0), BEFORE_SUN_RISE(1), AFTER_SUN_RISE(2), BEFORE_SUN_SET(3), AFTER_SUN_SET(4);

        SunRiseAndSet(int value) {
        }
    }

}
