/*
 * Immutable holder for a year, a month and a day together with a long time value, exposed through
 * getters and printed by toString. Nothing here checks that the date parts form a real date.
 */
package com.torsatec.penblesdk.entity;

public class EyeData {

    private final int year;
    private final int month;
    private final int day;
    private final long time;

    public EyeData(int year, int month, int day, long time) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.time = time;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public long getTime() {
        return time;
    }

    public int getYear() {
        return year;
    }

    @Override
    public String toString() {
        return "EyeData{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", time=" + time +
                '}';
    }
}
