package com.ixberia.rgc.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The coupon of a coupon screen: its database id, label, whether it can be redeemed only once,
 * and the periods in which it is valid.
 */
public class Coupon implements Serializable {

	private static final long serialVersionUID = -5417352869107362710L;

	/**
	 * 0 when the coupon element has no dbId.
	 */
	protected int dbId;
	protected String label;
	protected boolean useOnce;
	protected List<CouponPeriod> periods;

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isUseOnce() {
		return useOnce;
	}

	public void setUseOnce(boolean useOnce) {
		this.useOnce = useOnce;
	}

	/**
	 * Created on first access, so this never returns null and the parser adds to it directly.
	 */
	public List<CouponPeriod> getPeriods() {
		if (periods == null) {
			periods = new ArrayList<CouponPeriod>();
		}
		return periods;
	}
}
