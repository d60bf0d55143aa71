package com.obvania.utils;

import com.obvania.bt.TemperatureUnitType;

/**
 * Converts through Celsius: GetCelsius turns a value in any unit into Celsius, and an instance
 * made from a Celsius value gives it in any unit.
 */
public class TemperatureUnitTypeUtil {

    private double Celsius = 0;

    public TemperatureUnitTypeUtil() {
    }

    public TemperatureUnitTypeUtil(double celsius) {
        Celsius = celsius;
    }

    //region - 公共方法 -

    public double GetCelsius(TemperatureUnitType unitType, double value) {
        switch (unitType) {
            case F:
                // For example, 98.6 F gives (98.6 - 32) * 5 / 9 = 37 C.
                return (value - 32) * 5 / 9;
            case K:
                return value - 273.15;
            case R:
                return (value - 491.67) * 5 / 9;
            case Re:
                // For example, 20 Re gives 25 C.
                return value * 5 / 4;
            // C falls through unchanged; a null unit throws in the switch.
            default:
                return value;
        }
    }

    public double GetTemperature(TemperatureUnitType unitType) {
        switch (unitType) {
            case F:
                return Celsius * 9 / 5 + 32;
            case K:
                return Celsius + 273.15;
            case R:
                // Rankine goes via Kelvin: 0 C gives 273.15 * 9 / 5 = 491.67 R, the same offset
                // GetCelsius subtracts.
                return (Celsius + 273.15) * 9 / 5;
            case Re:
                return Celsius * 4 / 5;
            default:
                return Celsius;
        }
    }

    //endregion
}
