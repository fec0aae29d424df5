package com.evvalio.appinbox.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.evvalio.appinbox.utils.AndroidAdID;
import com.evvalio.appinbox.utils.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Plain holder of device, locale and carrier details. The constructor fills most fields;
 * deviceIDFA and ipAddress stay null until their setters are called.
 */
public class DeviceInfo {

	private String deviceIDFA;
	private ArrayList<String> pkgNames;
	private String iso;
	private String iso2Code;
	private String country;
	private String deviceManufacturer;
	private String deviceModel;
	private String deviceOSVersion;
	private String deviceOSID;
	private String carrier;
	private String ipAddress;

	public String getIso2Code() {
		return iso2Code;
	}

	public void setIso2Code(String iso2Code) {
		this.iso2Code = iso2Code;
	}

	public DeviceInfo(Context context) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Queries the package manager once per instance, so building a DeviceInfo costs a full
		// scan of installed applications.
		setPkgNames(getInstalledApps(context));
		setDeviceModel(Build.MODEL); // Device model
		setDeviceManufacturer(Build.MANUFACTURER); // Device Manufacturer
		setDeviceOSVersion(Build.VERSION.RELEASE); // Android Version
		// Fixed value. Every instance reports the same OS id.
		setDeviceOSID("1");

		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrierName = manager.getNetworkOperatorName(); // Carrier
		setCarrier(carrierName);
		// Comes from the SIM, so it can be empty without a SIM and can differ from the
		// locale-based iso set below.
		String iso = manager.getSimCountryIso(); // ISO Code
		setIso2Code(iso);

        Locale locale = context.getResources().getConfiguration().locale;
		// This is the UI locale's country code, empty when the locale has no region. It is
		// independent of the SIM country above.
		setIso(locale.getCountry());
		// Rendered in the default locale's language, so the same region reads differently per
		// device language.
		String country = locale.getDisplayCountry();
		setCountry(country);

	}

	/**
	 * Returns an empty string, never null, when the ad id is switched off. Callers must treat ""
	 * as "no id".
	 */
	public static String getAdId(Context context) {
		if (StringConstants.HAS_ANDROID_AD_ID)
			return AndroidAdID.getAndroidAdID(context);
		else
			return "";
	}

	/**
	 * Query Device for Install Application Package names
	 *
	 * @param context
	 */
	private ArrayList<String> getInstalledApps(Context context) {
		PackageManager packageManager = context.getPackageManager();
		List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
		ArrayList<String> packages = new ArrayList<String>();
		for (ApplicationInfo applicationInfo : applicationInfos) {
			if (isThirdPartyApp(applicationInfo)) {
				packages.add(applicationInfo.packageName);
			}
		}
		return packages;
	}

	/**
	 * Check whether application is third party installed. if flag is equal to
	 * 1 , application not third party installed.
	 *
	 * @param applicationInfo
	 * @return
	 */
	private boolean isThirdPartyApp(ApplicationInfo applicationInfo) {
		// Any app carrying the FLAG_SYSTEM bit is excluded, whatever its other flags.
		if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * @return the deviceIDFA
	 */
	public String getDeviceIDFA() {
		return deviceIDFA;
	}

	/**
	 * @param deviceIDFA the deviceIDFA to set
	 */
	public void setDeviceIDFA(String deviceIDFA) {
		this.deviceIDFA = deviceIDFA;
	}

	/**
	 * @return the carrier
	 */
	public String getCarrier() {
		return carrier;
	}

	/**
	 * @param carrier the carrier to set
	 */
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	/**
	 * @return the pkgNames
	 */
	public ArrayList<String> getPkgNames() {
		return pkgNames;
	}

	/**
	 * @param pkgNames the pkgNames to set
	 */
	public void setPkgNames(ArrayList<String> pkgNames) {
		this.pkgNames = pkgNames;
	}

	/**
	 * @return the deviceModel
	 */
	public String getDeviceModel() {
		return deviceModel;
	}

	/**
	 * @param deviceModel the deviceModel to set
	 */
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	/**
	 * @return the deviceManufacturer
	 */
	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	/**
	 * @param deviceManufacturer the deviceManufacturer to set
	 */
	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	/**
	 * @return the deviceOSVersion
	 */
	public String getDeviceOSVersion() {
		return deviceOSVersion;
	}

	/**
	 * @param deviceOSVersion the deviceOSVersion to set
	 */
	public void setDeviceOSVersion(String deviceOSVersion) {
		this.deviceOSVersion = deviceOSVersion;
	}

	/**
	 * @return the deviceOSID
	 */
	public String getDeviceOSID() {
		return deviceOSID;
	}

	/**
	 * @param deviceOSID the deviceOSID to set
	 */
	public void setDeviceOSID(String deviceOSID) {
		this.deviceOSID = deviceOSID;
	}

	/**
	 * @return the iso
	 */
	public String getIso() {
		return iso;
	}

	/**
	 * @param iso the iso to set
	 */
	public void setIso(String iso) {
		this.iso = iso;
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @param country the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @return the ipAddress
	 */
	public String getIpAddress() {
		return ipAddress;
	}

	/**
	 * @param ipAddress the ipAddress to set
	 */
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

}
