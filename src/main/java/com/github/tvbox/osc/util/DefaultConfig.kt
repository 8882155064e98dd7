package com.github.tvbox.osc.util

import java.util.Calendar

object DefaultConfig {

    /**
     * True when both times (milliseconds) fall on the same calendar day.
     */
    @JvmStatic
    fun isSameData(time1: Long, time2: Long): Boolean {
        val c1 = Calendar.getInstance().apply { timeInMillis = time1 }
        val c2 = Calendar.getInstance().apply { timeInMillis = time2 }
        // Compared in the default time zone. Day-of-year alone repeats every year, so the year is
        // compared too.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
    }
}
