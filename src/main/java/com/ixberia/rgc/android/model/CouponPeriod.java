package com.ixberia.rgc.android.model;

import java.io.Serializable;

/**
 * A period in which a coupon is valid: the weekdays and the time of day, as given in the period
 * element.
 */
public class CouponPeriod implements Serializable {

	private static final long serialVersionUID = 8893061927624751082L;

	protected boolean validOnMon;
	protected boolean validOnTue;
	protected boolean validOnWed;
	protected boolean validOnThu;
	protected boolean validOnFri;
	protected boolean validOnSat;
	protected boolean validOnSun;
	/**
	 * Kept as the raw startTime and endTime attribute values.
	 */
	protected String startTimeStr;
	protected String endTimeStr;

	public void setValidOnMon(boolean validOnMon) {
		this.validOnMon = validOnMon;
	}

	public void setValidOnTue(boolean validOnTue) {
		this.validOnTue = validOnTue;
	}

	public void setValidOnWed(boolean validOnWed) {
		this.validOnWed = validOnWed;
	}

	public void setValidOnThu(boolean validOnThu) {
		this.validOnThu = validOnThu;
	}

	public void setValidOnFri(boolean validOnFri) {
		this.validOnFri = validOnFri;
	}

	public void setValidOnSat(boolean validOnSat) {
		this.validOnSat = validOnSat;
	}

	public void setValidOnSun(boolean validOnSun) {
		this.validOnSun = validOnSun;
	}

	public void setStartTimeStr(String startTimeStr) {
		this.startTimeStr = startTimeStr;
	}

	public void setEndTimeStr(String endTimeStr) {
		this.endTimeStr = endTimeStr;
	}
}
