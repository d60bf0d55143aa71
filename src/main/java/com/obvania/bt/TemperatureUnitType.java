package com.obvania.bt;

/**
 * Celsius, Fahrenheit, Kelvin, Rankine and Réaumur; the ordinal is stored in AppConfig.dat and
 * the report database.
 */
public enum TemperatureUnitType {
    C,
    F,
    K,
    R,
    /**
     * New units go after Re, because reordering would change what stored ordinals mean.
     */
    Re
}
