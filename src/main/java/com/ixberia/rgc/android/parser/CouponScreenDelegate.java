/*
 * Builds a CouponScreen from a stream of SAX events, reading a coupon element and its period
 * children and passing all other elements to BannerTextScreenDelegate. A coupon start creates a
 * fresh Coupon, each following period start appends a CouponPeriod to it, and the coupon end
 * attaches the finished object to the screen, so periods must arrive after their coupon opens.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.Coupon;
import com.ixberia.rgc.android.model.CouponPeriod;
import com.ixberia.rgc.android.model.CouponScreen;

import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CouponScreenDelegate extends BannerTextScreenDelegate {
	private static Logger LOGGER = Logger.getLogger(CouponScreenDelegate.class.getName());
	
	/**
	 * Holds the coupon between its start and end tags; period elements add to whatever object is
	 * stored here.
	 */
	private Coupon coupon;
	
	public CouponScreenDelegate(RGCParser owner, RGCHandler parent) {
		super(owner, parent);
	}
	
	/**
	 * Accepts only the exact type name "CouponScreen"; any other value is logged and gives null
	 * rather than a fallback screen.
	 */
	public CouponScreen createScreen(String xsiTypeAttr) {
		if (!xsiTypeAttr.equals("CouponScreen")) {
			LOGGER.warning(String.format("invalid xsi:type attr %1$s", xsiTypeAttr));
			return null;
		}
		return new CouponScreen();		
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,	String qName, Attributes atts) throws SAXException {
		String nodeName = skipQNameAndLocalNameIfNecessary(localName, qName);				
		if (nodeName.equals("coupon")) {
			coupon = new Coupon();
			String dbId = atts.getValue("dbId"); // optional
			if (dbId != null) {
				// The dbId attribute is optional; a non-numeric value is logged at FINER through
				// Logger.throwing and the coupon keeps its default id.
				try {
					coupon.setDbId(Integer.parseInt(dbId));
				}
				catch (NumberFormatException e) {
					LOGGER.throwing("Cannot parse", dbId, e);
				}
			}
			coupon.setLabel(atts.getValue("label"));
			String useOnceStr = atts.getValue("useOnce");
			// An absent useOnce means true, while a present value counts as true only when it is
			// exactly "true", so "TRUE" or "yes" give false.
			coupon.setUseOnce(useOnceStr != null ? useOnceStr.equals("true") : true);
		}
		else if (nodeName.equals("period")) {
			CouponPeriod period = new CouponPeriod();
			// Each weekday flag is false unless its attribute is present and exactly "true"; start
			// and end times are stored as raw strings.
			period.setValidOnMon((atts.getValue("validOnMon") != null) && (atts.getValue("validOnMon").equals("true")));
			period.setValidOnTue((atts.getValue("validOnTue") != null) && (atts.getValue("validOnTue").equals("true")));
			period.setValidOnWed((atts.getValue("validOnWed") != null) && (atts.getValue("validOnWed").equals("true")));
			period.setValidOnThu((atts.getValue("validOnThu") != null) && (atts.getValue("validOnThu").equals("true")));
			period.setValidOnFri((atts.getValue("validOnFri") != null) && (atts.getValue("validOnFri").equals("true")));
			period.setValidOnSat((atts.getValue("validOnSat") != null) && (atts.getValue("validOnSat").equals("true")));
			period.setValidOnSun((atts.getValue("validOnSun") != null) && (atts.getValue("validOnSun").equals("true")));
			period.setStartTimeStr(atts.getValue("startTime"));
			period.setEndTimeStr(atts.getValue("endTime"));
			// Relies on a coupon element having opened first, since the period is appended to the
			// current coupon.
			coupon.getPeriods().add(period);
		}
		else {
			super.startElement(namespaceURI, localName, nodeName, atts);
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		String nodeName = skipQNameAndLocalNameIfNecessary(localName, qName);
		// The screen comes from the superclass and is cast to CouponScreen, which createScreen
		// guarantees for accepted types.
		if (nodeName.equals("coupon")) {
			((CouponScreen)getScreen()).setCoupon(coupon);
		}
		else if (nodeName.equals("period")) {
			// ignore
		}
		else {
			super.endElement(namespaceURI, localName, nodeName);
		}
	}
	
}
