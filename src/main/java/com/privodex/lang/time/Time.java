/*
 * Represents a time as a microsecond count held in a boxed Long, where Long.MIN_VALUE means
 * invalid and Long.MAX_VALUE means unbounded. Factories and constructors turn seconds,
 * milliseconds, nanoseconds, frame indexes or a "numerator|denominator" string into microseconds,
 * mostly through Type.getLongFromTo, which scales by a power of ten in double arithmetic and then
 * truncates. Arithmetic methods return new Time objects and leave the receiver unchanged, while
 * set, setValue, setZero and setInvalid change it in place. Formatting methods split the
 * microseconds into hours, minutes, seconds and milliseconds to build clock strings,
 * seconds:frames strings, or the serialized form that the String constructor reads back.
 */
package com.privodex.lang.time;

import android.os.SystemClock;

import com.privodex.lang.Log;

import java.util.Formatter;
import java.util.concurrent.TimeUnit;

public class Time implements Comparable<Time>, Cloneable {

    /**
     * Constants
     */
    final static public long ZERO = 0L;
    /**
     * Marks an unset time: the default constructor, invalid() and setInvalid store it, and isValid
     * and isInvalid compare against it.
     */
    final static public long INVALID = Long.MIN_VALUE;
    final static public long MAX = Long.MAX_VALUE;

    final static public int FIRST_FRAME_OF_VIDEO = -2;

    final static public int TIME_SCALE = 1_000_000;

    final static public long U_SECOND_LONG = 1_000_000L;
    final static public long U_MINUTE_LONG = 60_000_000L;
    final static public long U_HOUR_LONG = 3_600_000_000L;
    final static public long U_DAY_LONG = 86_400_000_000L;
    final static public long U_WEEK_LONG = 604_800_000_000L;
    final static public long U_MONTH_LONG = 2_592_000_000_000L;    // 30 * 24 * 60 * 60 * 1,000,000
    final static public long U_YEAR_LONG = 31_536_000_000_000L;   // 365 * 24 * 60 * 60 * 1,000,000

    final static public long M_SECOND_LONG = 1_000L;

    final static public long N_SECOND_LONG = 1_000_000_000L;

    final static public int NO_VALUE = -1;

    final static public double MIN_TRIM_DOUBLE = 0.14333333333333334;
    final static public double SINGLE_FRAME_DOUBLE = 1.0 / 30.0;

    final static public double U_SECOND_DOUBLE = 1_000_000f;
    final static public double M_SECOND_DOUBLE = 1_000f;
    final static public double N_SECOND_DOUBLE = 1_000_000_000f;

    /**
     * Type enumeration for value conversion.
     */
    public enum Type {
        N_NANO,      // 1E9
        U_MICRO,     // 1E6
        M_MILLI,         // 1E3
        SEC,        // 1E0
        ;

        /**
         * Base-ten exponent of units per second, so the difference of two exponents gives the
         * scale between units; SEC is 0.
         */
        public int getPower() {
            if (this == U_MICRO) {
                return 6;
            }
            else if (this == M_MILLI) {
                return 3;
            }
            else if (this == N_NANO) {
                return 9;
            }
            else {
                return 0;
            }
        }

        public double getDouble() {
            if (this == U_MICRO) {
                return U_SECOND_DOUBLE;
            } else if (this == M_MILLI) {
                return M_SECOND_DOUBLE;
            } else if (this == N_NANO) {
                return N_SECOND_DOUBLE;
            } else {
                return 0.0;
            }
        }

        public long getLong() {
            if (this == U_MICRO) {
                return U_SECOND_LONG;
            } else if (this == M_MILLI) {
                return M_SECOND_LONG;
            } else if (this == N_NANO) {
                return N_SECOND_LONG;
            } else {
                return 0L;
            }
        }

        /**
         * Converts value from this unit into the target unit, e.g. M_MILLI.getValueTo(250,
         * U_MICRO) gives 250,000.
         */
        public long getValueTo(long value, Type to) {
            return getLongFromTo(value, this, to);
        }

        static public double getDoubleFromTo(long value, Type from, Type to) {
            if (from == to) {
                return (double) value;
            }
            // Scales by 10^(to - from): milli to micro multiplies by 10^3, and nano to micro
            // multiplies by 10^-3.
            return (double) value * Math.pow(10, to.getPower() - from.getPower());
        }

        static public long getLongFromTo(long value, Type from, Type to) {
            // The cast truncates toward zero, so 1,500 ns gives 1 µs and -1,500 ns gives -1 µs.
            return (long) getDoubleFromTo(value, from, to);
        }

    }

    /**
     * TimeString type enumeration.
     */
    public enum TimeStringType {
        NORMAL,
        TIME_FORMAT,
        VALUE_FORMAT,
    }

    /**
     * Time value in microseconds.
     */
    public Long value;

    /**
     * Constructors
     */
    public Time() {
        // The default value is Long.MIN_VALUE as invalid time.
        value = Long.MIN_VALUE;
    }

    public Time(double second) {
        value = valueFrom(second);
    }

    public Time(long microValue) {
        this(microValue, Type.U_MICRO);
    }

    /**
     * Every long-based constructor passes through here. Long.MIN_VALUE survives the double round
     * trip exactly, and Long.MAX_VALUE becomes 2^63, which the narrowing cast clamps back to
     * Long.MAX_VALUE, so invalid and max keep their meaning.
     */
    public Time(long value, Type type) {
        this.value = Type.getLongFromTo(value, type, Type.U_MICRO);
    }

    public Time(Time time) {
        value = time.value;
    }

    /**
     * Expects "numerator|denominator" in seconds, e.g. "1500000|1000000" gives 1,500,000 µs. Both
     * parts must fit in a long or parseLong throws. Without a '|' separator, value is left null.
     */
    public Time(String xmlString) {
        String[] strings = xmlString.split("\\|");
        if (strings.length >= 2) {
            value = valueFrom(Long.parseLong(strings[0]) / (double)Long.parseLong(strings[1]));
        }
    }

    /**
     * Converts second to time microsecond value (Long).
     */
    static public long valueFrom(double second) {
        // Floors instead of truncating, so negative fractional microseconds move to the more
        // negative whole value; 1.5 s gives 1,500,000.
        return (long) Math.floor(second * Time.U_SECOND_DOUBLE);
    }

    static public long valueMillisFrom(double millis) {
        // Multiplies by 1,000 and floors, e.g. 2.5 gives 2,500.
        return (long) Math.floor(millis * Time.M_SECOND_DOUBLE);
    }

    /**
     * Get seconds from time value (Long).
     */
    static public double secondsFrom(long value) {
        return secondsFrom(value, Type.U_MICRO);
    }

    static public double secondsFrom(long value, Type type) {
        // Divides by the unit's count per second, e.g. 2,500 in M_MILLI gives 2.5 s.
        return value / type.getDouble();
    }

    static public String toTimeFrameStringOf(long value, int fps) {
        // A rate of 1.0 leaves the microsecond value unchanged before it is formatted as
        // seconds:frames.
        return valueMicroOf(value, 1.0).toTimeFrame(fps);
    }

    /**
     * Creates time via frame.
     */
    static public Time valueFrameOf(long frameIndex, long fps) {
        // Integer arithmetic: frame 45 at 30 fps gives 45,000,000 / 30 = 1,500,000 µs. An fps of
        // zero throws ArithmeticException.
        return Time.valueMicroOf((frameIndex * Time.U_SECOND_LONG) / fps);
    }

    /**
     * Creates time via microsecond.
     */
    static public Time valueMicroOf(double value, double transformRate) {
        // Divides by the rate and rounds half up to whole microseconds, e.g. 1,001 at rate 2.0
        // gives 501.
        long nextValue = Math.round(value / transformRate);
        return new Time(nextValue, Type.U_MICRO);
    }

    static public Time valueMicroOf(long value) {
        return valueMicroOf(value, 1f);
    }

    /**
     * Creates time via millisecond.
     */
    static public Time valueMillisOf(long value) {
        return new Time(value, Type.M_MILLI);
    }

    /**
     * Create time via second.
     */
    static public Time valueSecondsOf(double second) {
        return new Time(second);
    }

    static public Time valueNanoOf(long value) {
        return new Time(value, Type.N_NANO);
    }

    /**
     * Creates time with new value.
     */
    static public Time valueOf(long value, Type type) {
        return new Time(value, type);
    }

    static public Time valueOf(long value) {
        return valueMicroOf(value);
    }

    static public Time valueOf(double second) {
        return new Time(second);
    }

    /**
     * Creates invalid time value.
     */
    static public Time invalid() {
        return new Time();
    }

    /**
     * Creates zero time value.
     */
    static public Time zero() {
        return new Time(ZERO);
    }

    /**
     * Minimum trim time.
     */
    static public Time minTrimTime()
    {
        return new Time(MIN_TRIM_DOUBLE);
    }

    /**
     * Creates current time.
     */
    static public Time nowCurrent() {
        // Wall-clock milliseconds since the Unix epoch, scaled to microseconds.
        return new Time(System.currentTimeMillis(), Type.M_MILLI);
    }

    static public Time nowUptime() {
        // Milliseconds since boot, not counting deep sleep, so differences do not move when the
        // wall clock is changed.
        return new Time(SystemClock.uptimeMillis(), Type.M_MILLI);
    }

    static public Time now() {
        return nowCurrent();
    }

    static public Time nowAfter(double second) {
        return nowCurrent().add(Time.valueOf(second));
    }

    static public Time nowAfter(long value) {
        // Here the long is read as microseconds, whereas nowAfter(double) reads seconds.
        return nowCurrent().add(Time.valueOf(value));
    }

    static public Time max() {
        return new Time(MAX);
    }

    /**
     * Logging time.
     */
    static public void log(Time startTime) {
        log(startTime, null);
    }

    static public void log(Time startTime, String message) {
        Time endTime = Time.now();
        // Measures elapsed wall-clock time from startTime to now and formats it in the NORMAL
        // style.
        String diffMsg = endTime.subtract(startTime).toTimeString(Time.TimeStringType.NORMAL);
        if (message != null && message.length() > 0) {
            Log.logInfo(diffMsg + "\t" + "[" + message + "] | " + startTime + " > " + endTime);
        } else {
            Log.logInfo(diffMsg + "\t" + " | " + startTime + " > " + endTime);
        }
    }

    /**
     * Interface conformance
     */
    @Override
    public int compareTo(Time time) {
        // Numeric comparison of the boxed values, so INVALID sorts before every other time and MAX
        // sorts after it.
        return value.compareTo(time.value);
    }

    @Override
    public Time clone() {
        // Unboxes value into the long constructor, which gives a separate object with the same
        // microseconds.
        return new Time(value);
    }

    /**
     * Checks time state
     */
    public boolean isMax() {
        // value is unboxed before the comparison, so this is a numeric test, not an identity test
        // on Long objects.
        return value == MAX;
    }

    public boolean isInvalid() {
        return value == INVALID;
    }

    public boolean isValid() {
        return value != INVALID;
    }

    public boolean isZero() {
        return value == ZERO;
    }

    public boolean isPositive() {
        return value > ZERO;
    }

    public boolean isNegative() {
        return value < ZERO;
    }

    /**
     * Gets state value.
     */
    public long getValue() {
        return value;
    }

    public double getSeconds() {
        return value / U_SECOND_DOUBLE;
    }

    public long getMillis() {
        // Truncates toward zero, e.g. 1,500,999 µs gives 1,500 ms.
        return (long) ((value / U_SECOND_DOUBLE) * M_SECOND_DOUBLE);
    }

    public int toIndex(int fps) {
        // Floors seconds times fps, e.g. 1.5 s at 30 fps gives index 45, and -0.01 s gives -1.
        return (int)Math.floor((value / U_SECOND_DOUBLE) * fps);
    }

    /**
     * Casting to String value.
     */
    public String toTimeFrame(int fps) {

        double rtnSecond = value / U_SECOND_DOUBLE;

        if (value < 0) {
            // Works on the magnitude so that flooring does not push a negative time down a whole
            // second; the sign is added back when formatting.
            rtnSecond *= -1;
        }

        long second = (long)Math.floor(rtnSecond);

        double remainderFrame = rtnSecond - second;
        // The fractional second becomes a truncated frame count: 1,500,000 µs at 30 fps gives
        // second 1 and frame 15, printed " 1:15".
        long frame = (long) (remainderFrame * fps);

        if (value < 0) {
            return String.format("-%d:%02d", second, frame);
        }
        else {
            // The leading space keeps the width equal to that of the "-" form.
            return String.format(" %d:%02d", second, frame);
        }
    }

    @Override
    public String toString() {
        if (isValid()) {
            // Valid times are wrapped in braces, while invalid ones print a fixed marker instead
            // of a nonsense clock value.
            return "{" + ((value < U_MINUTE_LONG) ? toTimeString(TimeStringType.NORMAL) : toTimeString()) + "}";
        }
        else {
            return "{ invalid }";
        }
    }

    public String toXmlString() {
        // Serializes as microseconds over 1,000,000, so 1,500,000 µs becomes "1500000|1000000",
        // the form that the String constructor parses back.
        long numerator =(long)(getSeconds() * U_SECOND_DOUBLE);
        return numerator + "|" + U_SECOND_LONG;
    }

    public String toTimeString() {
        return toTimeString(TimeStringType.NORMAL);
    }

    public String toTimeString(TimeStringType stringType) {
        // Each field is truncated by TimeUnit and then reduced to its own range; hours are taken
        // modulo 24, so whole days are dropped and 25 h prints as 1 h.
        long hours = TimeUnit.MICROSECONDS.toHours(value) % 24;
        long minutes = TimeUnit.MICROSECONDS.toMinutes(value) % 60;
        long seconds = TimeUnit.MICROSECONDS.toSeconds(value) % 60;
        long millis = TimeUnit.MICROSECONDS.toMillis(value) % 1000;
        if (hours > 0) {
            if (stringType == TimeStringType.TIME_FORMAT) {
                return String.format("%d:%02d:%02d", hours, minutes, seconds);
            }
            else if (stringType == TimeStringType.VALUE_FORMAT) {
                return String.format("%d:%02d:%02d.%01d", hours, minutes, seconds, millis / 100);
            }
            else {
                return String.format("%d:%02d:%02d.%03d", hours, minutes, seconds, millis);
            }
        }
        else if (minutes > 0) {
            // Example 83,456,000 µs: NORMAL gives "1:23.456", TIME_FORMAT gives "01:23", and
            // VALUE_FORMAT gives "1:23.4", keeping tenths only.
            if (stringType == TimeStringType.TIME_FORMAT) {
                return String.format("%02d:%02d", minutes, seconds);
            }
            else if (stringType == TimeStringType.VALUE_FORMAT) {
                return String.format("%d:%02d.%01d", minutes, seconds, millis / 100);
            }
            else {
                return String.format("%d:%02d.%03d", minutes, seconds, millis);
            }
        }
        else {
            // Example 5,250,000 µs: NORMAL gives "00:05.250", TIME_FORMAT gives "00:05", and
            // VALUE_FORMAT gives "5.2".
            if (stringType == TimeStringType.TIME_FORMAT) {
                return String.format("00:%02d", seconds);
            }
            else if (stringType == TimeStringType.VALUE_FORMAT) {
                if (seconds > 0) {
                    return String.format("%d.%01d", seconds, millis / 100);
                }
                else {
                    return String.format("0.%01d", millis / 100);
                }
            }
            else {
                if (seconds > 0) {
                    return String.format("00:%02d.%03d", seconds, millis);
                }
                else {
                    return String.format("00:00.%03d", millis);
                }
            }
        }
    }

    public String toTimeString(String hoursFormat, String restFormat)
    {
        // Empty formats fall back to defaults. hoursFormat receives three arguments (hours,
        // minutes, seconds) and restFormat receives two (minutes, seconds).
        if (hoursFormat.isEmpty()) {
            hoursFormat = "%d:%02d:%02d";
        }
        if (restFormat.isEmpty()) {
            restFormat = "%02d:%02d";
        }

        Formatter formatter = new Formatter();
        String durationString;
        long hours = TimeUnit.MICROSECONDS.toHours(value) % 24;
        long minutes = TimeUnit.MICROSECONDS.toMinutes(value) % 60;
        long seconds = TimeUnit.MICROSECONDS.toSeconds(value) % 60;
        // 3,723,000,000 µs gives 1 h, 2 min and 3 s, so the default output is "1:02:03".
        if (hours > 0) {
            durationString = formatter.format(hoursFormat, hours, minutes, seconds).toString();
        }
        else {
            durationString = formatter.format(restFormat, minutes, seconds).toString();
        }

        return durationString;
    }

    /**
     * Rounds to the nearest whole second.
     */
    public Time round()
    {
        // Starts from truncated milliseconds, rounds the seconds half up, then rebuilds from
        // milliseconds: 1,499,000 µs gives 1 s and 1,500,000 µs gives 2 s.
        float rSecond = (float)getMillis() / (float)M_SECOND_LONG;
        long result = (long)(Math.round(rSecond) * (float)M_SECOND_LONG);
        return Time.valueMillisOf(result);
    }

    /**
     * Arithmetic operation.
     */
    public long addBy(long microValue) {
        // Plain long addition: INVALID and MAX operands get no special handling, and a sum past
        // the long range wraps.
        return value + microValue;
    }

    public Time add(Time time) {
        return new Time(addBy(time.value));
    }

    public long subtractBy(long microValue) {
        return value - microValue;
    }

    public Time subtract(Time time) {
        return new Time(subtractBy(time.value));
    }

    public Time subtract(Time time, Time minTime) {
        long result = subtractBy(time.value);
        // Clamps the difference at minTime, e.g. 2 s minus 5 s with a zero minimum gives 0.
        if (result < minTime.getValue()) {
            result = minTime.getValue();
        }
        return new Time(result);
    }

    public long betweenAnd(long microValue) {
        // Absolute distance, so 3 s against 5 s gives 2,000,000 in either order.
        long result = value - microValue;
        if (result < 0) {
            result *= -1;
        }
        return result;
    }

    public long betweenAnd(Time time) {
        return betweenAnd(time.value);
    }

    public long moduloBy(long microValue) {
        // floorMod takes the sign of the divisor, so -1,500,000 mod 1,000,000 gives 500,000. A
        // zero divisor throws ArithmeticException.
        return Math.floorMod(value, microValue);
    }

    public long modulo(long microValue) {
        return moduloBy(microValue);
    }

    public Time moduloBy(Time time) {
        // Unlike modulo(Time), a zero time here reaches floorMod and throws.
        return Time.valueOf(moduloBy(time.value));
    }

    public Time modulo(Time time) {
        // A zero divisor returns zero instead of reaching floorMod.
        if (!time.isZero()) {
            return Time.valueOf(modulo(time.value));
        }
        else {
            return Time.zero();
        }
    }

    public double multiplyBy(double multiplier) {
        return value * multiplier;
    }

    public Time multiply(double multiplier) {
        // The product is truncated toward zero, e.g. 1,000,001 µs times 0.5 gives 500,000.
        return new Time((long) multiplyBy(multiplier));
    }

    public double divideBy(double divider) {
        return value / divider;
    }

    public Time divide(double divider) {
        // The quotient is truncated toward zero, e.g. 3 µs divided by 2 gives 1.
        return new Time((long) divideBy(divider));
    }

    /**
     * Sets state value.
     */
    public void setZero() {
        value = ZERO;
    }

    public void setInvalid() {
        value = INVALID;
    }

    public void setValue(Long value) {
        setValue(value, Type.U_MICRO);
    }

    public void setValue(Long value, Type type) {
        // Converts to microseconds in the same way as the typed constructor, so the invalid and
        // max markers keep their meaning.
        this.value = Type.getLongFromTo(value, type, Type.U_MICRO);
    }

    public void set(Time time) {
        value = time.value;
    }

}
