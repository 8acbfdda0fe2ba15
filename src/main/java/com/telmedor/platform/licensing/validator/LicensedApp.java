/*
 * Maps licensed product ids to display names and back, and finds a product from the header line of
 * a license key. The lookups by id use explicit switches rather than the constants, so id 3 is
 * accepted as another PolicyManager id, and getAppName also knows the Profile id 6, which has no
 * constant. The map builders walk values() into LinkedHashMaps, so callers see declaration order.
 */
package com.telmedor.platform.licensing.validator;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Enumeration of all licensed product of the platform
 *
 */
public enum LicensedApp {
    PolicyManager(1, "Access"),
    OnGuard(5, "OnGuard"),
    Guest(7, "Guest"),
    Onboard(8, "Onboard"),
    ClearPassEnterprise(9, "ClearPass Enterprise"),
    ClearPassUniversalProfiler(10, "ClearPass Universal Profiler"),
	Entry(11, "Entry"),
	AccessUpgrade(12, "Access Upgrade"),
    ClearPassPlatform(101, "ClearPass Platform");

    /**
     * Profile id, known only to getAppName; getLicensedApp returns null for it.
     */
    public static final Integer PROFILE_ID = 6;
    private static final String PROFILE_NAME = "Profile";
    /**
     * Static fields of an enum are initialised after its constants, so these getId calls see fully
     * built constants and yield 1, 12 and 11.
     */
    public static final Integer[] BASE_LICENSE_IDS = {PolicyManager.getId(), AccessUpgrade.getId(), Entry.getId()};
    private int id;
    private String value;

    LicensedApp(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return this.id;
    }

    public String getValue() {
        return this.value;
    }
    
    /**
     * Returns null for any id not listed, including 6.
     */
    public static LicensedApp getLicensedApp(int id)
    {
        switch (id) {
            case 7:
                return Guest;
            case 1:
            case 3:
                return PolicyManager;
            case 5:
                return OnGuard;
            case 8:
                return Onboard;
            case 9:
                return ClearPassEnterprise;
            case 10:
                return ClearPassUniversalProfiler;
            case 11:
                return Entry;
            case 12:
                return AccessUpgrade;
            case 101:
                return ClearPassPlatform;    
            default:
                return null;
        }
    }

    public boolean isLicenseInstalled() {
        return true;
    }

    public static Map<Integer, String> getLicensedApps() {
        final LinkedHashMap<Integer, String> lhm = new LinkedHashMap<Integer, String>();

        for (final LicensedApp app : values()) {
            lhm.put(app.id, app.value);

        }
        return lhm;
    }
    
    public static int getProductIdFromLicenseKey(String licenseKey)
    {
    	// The lazy group captures the text between "-----BEGIN " and the first following " LICENSE
    	// KEY-----"; for "-----BEGIN ONGUARD LICENSE KEY-----" it captures "ONGUARD".
    	Pattern pattern =  Pattern.compile("-----BEGIN (.*?) LICENSE KEY-----");
       	Matcher matcher = pattern.matcher(licenseKey);
		if(matcher.find())
		{
			String licenseType = matcher.group(1);
			// Checks run in this order and the first match wins. ENTRY must match exactly,
			// including case; ACCESSUPGRADE (value without spaces) and ACCESS must match whole but
			// ignore case; ONGUARD, ONBOARD and CLEARPASS PLATFORM need only appear as uppercase
			// text inside the capture. For example, "ACCESS UPGRADE" with a space matches none of
			// them and gives -1, as does a key with no header.
			if(licenseType.equals(Entry.getValue().toUpperCase()))
			{
				return Entry.getId();
			}
			else if(licenseType.equalsIgnoreCase(AccessUpgrade.getValue().replaceAll(" ", "").toUpperCase()))
			{
				return AccessUpgrade.getId();
			}
			else if(licenseType.equalsIgnoreCase(PolicyManager.getValue().toUpperCase()))
			{
				return PolicyManager.getId();
			}
			else if(licenseType.contains(OnGuard.getValue().toUpperCase()))
			{
				return OnGuard.getId();
			}
			else if(licenseType.contains(Onboard.getValue().toUpperCase()))
			{
				return Onboard.getId();
			}
			else if(licenseType.contains(ClearPassPlatform.getValue().toUpperCase()))
			{
				return ClearPassPlatform.getId();
			}
			
			
		}
    	return -1;
    }
    
    /**
     * Skips the platform, enterprise, profiler and guest constants, leaving PolicyManager,
     * OnGuard, Onboard, Entry and AccessUpgrade in declaration order.
     */
    public static Map<Integer,String> getSecondaryApps() {
	    final LinkedHashMap<Integer,String> lhm = new LinkedHashMap<Integer,String>();

	    for (final LicensedApp app : LicensedApp.values()) {
            switch (app) {
                case ClearPassPlatform:
                case ClearPassEnterprise:
                case ClearPassUniversalProfiler:
                case Guest:
                    break;
                default:
                    lhm.put(app.id, app.value);
            }
        }
        return lhm;
    }

    public static Map<Integer,String> getPrimaryApps() {
        final LinkedHashMap<Integer,String> lhm = new LinkedHashMap<Integer,String>();
        lhm.put(ClearPassPlatform.getId(),ClearPassPlatform.getValue());
        return lhm;
    }
    
    /**
     * Switching on an Integer unboxes it, so a null id throws NullPointerException; an unknown id
     * returns null.
     */
    public static String getAppName(Integer id) {
        switch (id) {
            case 7:
                return Guest.getValue();
            case 1:
            case 3:
                return PolicyManager.getValue();
            case 5:
                return OnGuard.getValue();
            case 8:
                return Onboard.getValue();
            case 9:
                return ClearPassEnterprise.getValue();
            case 10:
                return ClearPassUniversalProfiler.getValue();
            case 11:
                return Entry.getValue();
            case 12:
                return AccessUpgrade.getValue();
            case 101:
                return ClearPassPlatform.getValue();
            case 6:
                return PROFILE_NAME;
            default:
                return null;
        }
    }
}
