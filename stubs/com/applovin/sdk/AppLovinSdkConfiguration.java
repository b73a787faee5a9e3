/*
 * Stand-in for the AppLovin SDK configuration: the country is the device's network country
 * (else the locale's), and the consent-flow geography follows from it.
 */
package com.applovin.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppLovinSdkConfiguration {

    public enum ConsentFlowUserGeography { UNKNOWN, GDPR, OTHER }

    // EEA countries, the United Kingdom and Switzerland.
    private static final List<String> GDPR_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB", "CH");

    private final String countryCode;

    AppLovinSdkConfiguration(Context context) {
        // Read from the device in this stub, while AppLovin's configuration gets the country from
        // its servers.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getNetworkCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        countryCode = country == null ? "" : country.toUpperCase(Locale.ROOT);
    }

    public String getCountryCode() {
        return countryCode;
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        if (countryCode.isEmpty()) {
            return ConsentFlowUserGeography.UNKNOWN;
        }
        return GDPR_COUNTRIES.contains(countryCode) ? ConsentFlowUserGeography.GDPR : ConsentFlowUserGeography.OTHER;
    }
}
