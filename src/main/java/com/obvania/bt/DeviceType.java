package com.obvania.bt;

/**
 * Logger types; the ordinal is stored in the report database, so Unknown stays first.
 */
public enum DeviceType {
    Unknown,
    TempU08,
    /**
     * Add new types after the last one so stored ordinals keep their meaning.
     */
    BT05
}
