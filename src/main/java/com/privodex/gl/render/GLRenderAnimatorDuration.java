package com.privodex.gl.render;

import com.privodex.lang.time.Time;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GLRenderAnimatorDuration {

    /**
     * Create calculator.
     *
     * @param cls Which have default calculator.
     * @return If exist, calculator in class, if not, create default calculator.
     */
    public static Calculator createCalculator(Class cls) {

        try {
            // getDeclaredMethod only sees methods declared on cls itself, not inherited ones. The
            // method must be static and take no arguments, because it is invoked with a null
            // receiver.
            final Method createClassCalculatorMethod = cls.getDeclaredMethod("createClassCalculator");
            Object genericRawCalculator = createClassCalculatorMethod.invoke(null);

            // A result that is not a Calculator falls through to the default.
            if(genericRawCalculator instanceof Calculator) {

                Calculator<?> calculator = (Calculator<?>)genericRawCalculator;

                return calculator;
            }
        }
        catch (NoSuchMethodException | SecurityException | IllegalAccessException | InvocationTargetException e) {
        }

        // Any reflection failure, including an exception thrown inside createClassCalculator,
        // yields a default Calculator.
        return new Calculator<>();
    }

    /**
     * Create calculator.
     *
     * @param className Which have default calculator.
     * @return If exist, calculator in class, if not, create default calculator.
     */
    public static Calculator createCalculator(String className) {

        try {
            // An unknown class name also yields a default Calculator instead of an error.
            Class<?> cls = Class.forName(className);
            return createCalculator(cls);
        }
        catch (ClassNotFoundException e) {
        }

        return new Calculator<>();
    }

    /**
     * Calculator for time and speed of animation.
     *
     * If some information is needed for the material, that information can be imported into the calculator subclass.
     */
    public static class Calculator<T> {

        //----------------------
        // Default constants
        //----------------------

        // Magnification applied to the speed deviation from 1.0
        public double getNaturalSpeedMagnification() {
            // A value of 1.0 makes the natural speed equal the target speed.
            return 1.0f;
        }

        // Last duration. Default is 0.3
        public Time getLastDuration() {
            return Time.valueOf(0.3);
        }

        // Animation end offset.
        public Time getEndOffsetTime() {
            // This is subtracted from the total duration so the back animation finishes about
            // 0.067 seconds before the end.
            return Time.valueOf(0.06666666666666667);
        }

        // Perform duration at defaultNaturalBackDuration.
        public Time getNaturalBackDuration(T animateObject) {
            return Time.valueOf(1.0);
        };

        // Perform duration at defaultNaturalBackDuration.
        public Time getNaturalBackDuration(T animateObject, double targetSpeed) {

            // At magnification 1 the natural speed equals targetSpeed, so the division uses it
            // directly. For example, 1.0s at speed 2 gives 0.5s.
            if(getNaturalSpeedMagnification() == 1) {
                return getNaturalBackDuration(animateObject).multiply(1d/targetSpeed);
            }
            else {
                return getNaturalBackDuration(animateObject).multiply(1d/getNaturalSpeed(targetSpeed));
            }
        };

        // Perform duration at defaultNaturalFrontDuration.
        public Time getNaturalFrontDuration(T animateObject) {
            return Time.valueOf(1.0);
        };

        // Perform duration at defaultNaturalFrontDuration.
        public Time getNaturalFrontDuration(T animateObject, double targetSpeed) {

            if(getNaturalSpeedMagnification() == 1) {
                return getNaturalFrontDuration(animateObject).multiply(1d/targetSpeed);
            }
            else {
                return getNaturalFrontDuration(animateObject).multiply(1d/getNaturalSpeed(targetSpeed));
            }
        };

        // Return perform speed.
        public double getNaturalSpeed(double targetSpeed) {

            // The deviation from 1.0 is scaled and then re-centred. For example, target 3 with
            // magnification 0.5 gives (3 - 1) * 0.5 + 1 = 2.0.
            return (targetSpeed - 1)* getNaturalSpeedMagnification() + 1;
        }
    }
}
