package com.ixberia.rgc.android.model;

/**
 * A banner text screen that carries a coupon.
 */
public class CouponScreen extends BannerTextScreen {

	private static final long serialVersionUID = -1548617303453094583L;

	protected Coupon coupon;

	public Coupon getCoupon() {
		return coupon;
	}

	public void setCoupon(Coupon coupon) {
		this.coupon = coupon;
	}
}
