package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Settings that depend on where the device is. The privacy policy shows in a dialog (type 1, with
 * the contact address) in the EU and EEA, as the web page (0) elsewhere; the region is the SIM's
 * country, else the locale's.
 */
public class DeviceRegionHelper {
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH");

    /** The promoted apps (a JSON list) from the remote configuration, or null. */
    public static String getPromoConfig(Context context) {
        return RemoteStrings.getString("promoConfig", null);
    }

    public static int getPolicyType(Context context) {
        String country = null;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            country = manager.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return EEA.contains(country.toUpperCase(Locale.ROOT)) ? 1 : 0;
    }
}
