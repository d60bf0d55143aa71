package com.obvania.bt;

/**
 * One alarm group: a low limit L and a high limit H, each with its switch, alarm type (0
 * continuous, 1 cumulative) and delay in seconds.
 */
public class AlarmSetting {

    public boolean L_Enable = false;
    /**
     * Both limits start at -1000, the value LoggingData uses for no reading, and both switches
     * start off.
     */
    public double L = -1000;
    public boolean H_Enable = false;
    public double H = -1000;
    public int L_AlarmType = 0;
    public long L_DelayTime = 0;
    public int H_AlarmType = 0;
    public long H_DelayTime = 0;

    public AlarmSetting() {
    }

    /**
     * L's type and delay come after both limits, not next to L. Fixtures.report passes (true, 2.0,
     * true, 8.0, 0, 120, 0, 120): L 2.0, H 8.0, both continuous with a 120 s delay.
     */
    public AlarmSetting(boolean L_Enable, double L, boolean H_Enable, double H, int L_AlarmType, long L_DelayTime, int H_AlarmType, long H_DelayTime) {
        this.L_Enable = L_Enable;
        this.L = L;
        this.H_Enable = H_Enable;
        this.H = H;
        this.L_AlarmType = L_AlarmType;
        this.L_DelayTime = L_DelayTime;
        this.H_AlarmType = H_AlarmType;
        this.H_DelayTime = H_DelayTime;
    }

    public boolean getL_Enable() {
        return L_Enable;
    }

    public double getL() {
        return L;
    }

    public boolean getH_Enable() {
        return H_Enable;
    }

    public double getH() {
        return H;
    }

    public int getL_AlarmType() {
        return L_AlarmType;
    }

    public long getL_DelayTime() {
        return L_DelayTime;
    }

    public int getH_AlarmType() {
        return H_AlarmType;
    }

    public long getH_DelayTime() {
        return H_DelayTime;
    }
}
