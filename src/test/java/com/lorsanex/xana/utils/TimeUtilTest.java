/*
 * Checks that TimeUtil.getDateAndTime turns a millisecond epoch string into a Chinese-style date
 * with two spaces before the time.
 */
package com.lorsanex.xana.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    @Test
    public void epochMillisecondsAreFormatted() {
        TimeZone saved = TimeZone.getDefault();
        // The zone is fixed because 1524274200000 ms is 01:30 UTC on that day, which is 09:30 in
        // Shanghai at UTC+8.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            assertEquals("2018年04月21日  09:30", TimeUtil.getDateAndTime("1524274200000"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
