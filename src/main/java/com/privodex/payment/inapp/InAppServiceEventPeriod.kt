/*
 * Reports which seasonal event, if any, is active on the current day. checkEventPeriod uses
 * checkDateOnGMT to reduce the current instant to midnight GMT of its calendar day. It then asks
 * each Type for its primary and secondary range strings, parses them with the same format, and
 * tests inclusive containment. Events are tested in a fixed order, and a later match overwrites an
 * earlier one. A ParseException from any parse reaches the caller.
 */
package com.privodex.payment.inapp

import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.Month
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class InAppServiceEventPeriod {

    enum class Type {
        NONE, HALLOWEEN, CHRISTMAS, YEAREND;

        /**
         * Each range is an inclusive start and end date followed by the zone text. YEAREND's end
         * falls in currentYear + 1, so its range crosses the year boundary.
         */
        fun toPrimaryStrings(currentYear: Int, timeZoneText: String): Array<String> {
            return when (this) {
                HALLOWEEN ->
                    arrayOf("$currentYear-10-25 $timeZoneText", "$currentYear-11-05 $timeZoneText")
                CHRISTMAS ->
                    arrayOf("$currentYear-12-1 $timeZoneText", "$currentYear-12-26 $timeZoneText")
                YEAREND ->
                    arrayOf("$currentYear-12-29 $timeZoneText", "${currentYear + 1}-1-1 $timeZoneText")
                NONE ->
                    arrayOf()
            }
        }

        /**
         * YEAREND's range, shifted back one year, matches the first day of the year once
         * currentYear has rolled over. An empty array means the event has no secondary range.
         */
        fun toSecondaryStrings(currentYear: Int, timeZoneText: String): Array<String> {
            return when (this) {
                HALLOWEEN ->
                    arrayOf()
                CHRISTMAS ->
                    arrayOf("$currentYear-12-1 $timeZoneText", "$currentYear-12-26 $timeZoneText")
                YEAREND ->
                    arrayOf("${currentYear - 1}-12-29 $timeZoneText", "$currentYear-1-1 $timeZoneText")
                NONE ->
                    arrayOf()
            }
        }

    }

    companion object {

        @JvmStatic
        fun checkDateBaseDate(): Date {
            return Date()
        }

        @JvmStatic
        fun checkDateDefaultTimeZoneText(): String {
            return "GMT"
        }

        @JvmStatic
        @Throws(ParseException::class)
        fun checkDateOnGMT(calendar: GregorianCalendar, dateFormat: SimpleDateFormat): Date {
            // The calendar is cloned so that setting its time leaves the caller's calendar
            // unchanged.
            val clonedCalendar = calendar.clone() as GregorianCalendar

            val baseDate = checkDateBaseDate()
            clonedCalendar.time = baseDate
            val timeZoneText = checkDateDefaultTimeZoneText()

            // Formatted with Locale.US so the digits match the US-locale parser
            val timeSchedule = String.format(
                Locale.US,
                "%d-%02d-%02d %s",
                clonedCalendar.get(Calendar.YEAR),
                Month.values()[clonedCalendar.get(Calendar.MONTH)].value,
                clonedCalendar.get(Calendar.DAY_OF_MONTH),
                timeZoneText
            )
            // The string holds the day as read in the calendar's own zone. Calendar's zero-based
            // MONTH is made one-based through Month (2 becomes 3), so parsing gives midnight GMT
            // of that day.
            val date = dateFormat.parse(timeSchedule)
            // If parse gives null, the current instant is returned without being reduced to
            // midnight.
            return date ?: baseDate
        }

        @JvmStatic
        @Throws(ParseException::class)
        fun checkEventPeriod(): Type {
            val calendar = GregorianCalendar()
            // The "zzz" field reads the trailing "GMT" text. The same format parses both the check
            // date and every range bound, so all of them are midnight GMT.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd zzz", Locale.US)
            dateFormat.timeZone = TimeZone.getTimeZone("GMT")

            val checkDate = checkDateOnGMT(calendar, dateFormat)
            calendar.time = checkDate

            val currentYear = calendar.get(Calendar.YEAR)
            val timeZoneText = checkDateDefaultTimeZoneText()

            var result = Type.NONE

            val checkEvents = arrayOf(Type.HALLOWEEN, Type.CHRISTMAS, Type.YEAREND)
            // The loop never breaks, so if several events matched, the last one in array order
            // would win.
            for (index in 0 until checkEvents.count()) {
                val checkEvent = checkEvents[index]

                run {
                    val primaryTimeStrings = checkEvent.toPrimaryStrings(currentYear, timeZoneText)
                    // This skips the empty arrays returned for NONE and for HALLOWEEN's secondary
                    // range.
                    if (primaryTimeStrings.count() >= 2) {
                        val startDate = dateFormat.parse(primaryTimeStrings.get(0))
                        val endDate = dateFormat.parse(primaryTimeStrings.get(1))
                        if (startDate != null && endDate != null) {
                            // Both ends are inclusive, and checkDate and the bounds all fall on
                            // midnight, so the range's last day still matches.
                            if (startDate.compareTo(checkDate) <= 0 && checkDate.compareTo(endDate) <= 0) {
                                result = checkEvent
                            }
                        }
                    }
                }

                run {
                    val secondaryTimeStrings = checkEvent.toSecondaryStrings(currentYear, timeZoneText)
                    if (secondaryTimeStrings.count() >= 2) {
                        val startDate = dateFormat.parse(secondaryTimeStrings.get(0))
                        val endDate = dateFormat.parse(secondaryTimeStrings.get(1))
                        if (startDate != null && endDate != null) {
                            if (startDate.compareTo(checkDate) <= 0 && checkDate.compareTo(endDate) <= 0) {
                                result = checkEvent
                            }
                        }
                    }
                }
            }

            return result
        }
    }

}
