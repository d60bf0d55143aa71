package com.obvania.bt;

/**
 * One logged sample; -1000 stands for no reading.
 */
public class LoggingData {

    /**
     * The ordinal is stored in the report database, so Normal stays first.
     */
    public enum DataType {Normal, Mark, MarKAlarm}

    private int ID;
    private double Temperature;
    /**
     * This is -1000 when there is no humidity reading; Fixtures.report stores every sample that
     * way.
     */
    private double Humidity;
    private DataType DataTypeID;
    private long CreateTime;

    /**
     * Nothing is checked here, and there are no setters, so the values never change after
     * construction.
     */
    public LoggingData(int ID, double temperature, double humidity, DataType dataTypeID, long createTime) {
        this.ID = ID;
        this.Temperature = temperature;
        this.Humidity = humidity;
        this.DataTypeID = dataTypeID;
        this.CreateTime = createTime;
    }

    public int getID() {
        return ID;
    }

    public double getTemperature() {
        return Temperature;
    }

    public double getHumidity() {
        return Humidity;
    }

    public DataType getDataTypeID() {
        return DataTypeID;
    }

    public long getCreateTime() {
        return CreateTime;
    }
}
