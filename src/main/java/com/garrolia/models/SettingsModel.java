/*
 * Holds notification and printing preferences, one set for a device and one for a merchant, as
 * plain flags with defaults, each read and written through its own getter and setter.
 */
package com.garrolia.models;

public class SettingsModel extends BaseModel {
    /**
     * Device defaults: coupon push and coupon sound off, coupon vibrate on, order sound off, order
     * vibrate and order ongoing on.
     */
    private boolean deviceCouponPush = false, deviceCouponSound = false,
            deviceCouponVibrate = true, deviceOrderSound = false,
            deviceOrderVibrate = true, deviceOrderOngoing = true;
    /**
     * Null until setMerchantPrinterName is called, so no default printer is chosen.
     */
    private String merchantPrinterName;
    /**
     * Every merchant flag defaults to true, unlike the mixed device defaults above.
     */
    private boolean merchantPrintOnConfirm = true, merchantOrderSound = true,
            merchantOrderVibrate = true, merchantOrderNotification = true;
    /**
     * The empty constructor leaves every field at the initial value declared above.
     */
    public SettingsModel() {

    }

    public boolean isDeviceCouponPush() {
		return deviceCouponPush;
	}

	public boolean isDeviceCouponSound() {
		return deviceCouponSound;
	}

	public boolean isDeviceCouponVibrate() {
		return deviceCouponVibrate;
	}

	public boolean isDeviceOrderSound() {
		return deviceOrderSound;
	}

	public boolean isDeviceOrderVibrate() {
		return deviceOrderVibrate;
	}

	public boolean isDeviceOrderOngoing() {
		return deviceOrderOngoing;
	}

	public String getMerchantPrinterName() {
		return merchantPrinterName;
	}

	public boolean isMerchantPrintOnConfirm() {
		return merchantPrintOnConfirm;
	}

	public boolean isMerchantOrderSound() {
		return merchantOrderSound;
	}

	public boolean isMerchantOrderVibrate() {
		return merchantOrderVibrate;
	}

	public boolean isMerchantOrderNotification() {
		return merchantOrderNotification;
	}

	/**
	 * Setters store the value with no checking, and no flag depends on another, so they can be
	 * called in any order.
	 */
	public void setDeviceCouponPush(boolean deviceCouponPush) {
		this.deviceCouponPush = deviceCouponPush;
	}

	public void setDeviceCouponSound(boolean deviceCouponSound) {
		this.deviceCouponSound = deviceCouponSound;
	}

	public void setDeviceCouponVibrate(boolean deviceCouponVibrate) {
		this.deviceCouponVibrate = deviceCouponVibrate;
	}

	public void setDeviceOrderSound(boolean deviceOrderSound) {
		this.deviceOrderSound = deviceOrderSound;
	}

	public void setDeviceOrderVibrate(boolean deviceOrderVibrate) {
		this.deviceOrderVibrate = deviceOrderVibrate;
	}

	public void setDeviceOrderOngoing(boolean deviceOrderOngoing) {
		this.deviceOrderOngoing = deviceOrderOngoing;
	}

	/**
	 * Stored as given; passing null returns the name to its unset state.
	 */
	public void setMerchantPrinterName(String merchantPrinterName) {
		this.merchantPrinterName = merchantPrinterName;
	}
	
	public void setMerchantPrintOnConfirm(boolean merchantPrintOnConfirm) {
		this.merchantPrintOnConfirm = merchantPrintOnConfirm;
	}

	public void setMerchantOrderSound(boolean merchantOrderSound) {
		this.merchantOrderSound = merchantOrderSound;
	}

	public void setMerchantOrderVibrate(boolean merchantOrderVibrate) {
		this.merchantOrderVibrate = merchantOrderVibrate;
	}

	public void setMerchantOrderNotification(boolean merchantOrderNotification) {
		this.merchantOrderNotification = merchantOrderNotification;
	}
}
