/*
 * Finds the device's MCC and MNC by trying three sources in order. It first reads the network
 * operator string from TelephonyManager. On API 29 and later with READ_PHONE_STATE granted, it
 * then reads the active subscriptions, and finally a fixed table keyed by the locale's country.
 * Each later source is tried only while the MCC string is still null. The strings are parsed at
 * the end, and missing or non-numeric values become null fields in the returned CarrierInfo.
 */
package attribution;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.List;

public final class CarrierInfoReader {

    /**
     * The warning is suppressed for Configuration.locale, which the last fallback uses. The method
     * never returns null, but either field may be null.
     */
    @SuppressWarnings("deprecation")
    public static CarrierInfo read(Context context) {

        // If getSystemService returns null, the operator string is treated as absent.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony != null ? telephony.getNetworkOperator() : null;

        Integer mcc;
        Integer mnc;
        String mccStr;
        String mncStr;

        // The operator string holds the MCC in its first three characters and the MNC after them,
        // so "31026" gives "310" and "26". The length must exceed 3 so that the MNC part is not
        // empty; a null, empty or three-character string leaves both null.
        if (operator != null && operator.length() > 3) {
            mccStr = operator.substring(0, 3);
            mncStr = operator.substring(3);
        }
        else {
            // Both being null here lets the subscription step run.
            mccStr = null;
            mncStr = null;
        }

        // Runs only when the operator gave no MCC. getMccString and getMncString need API 29 (Q),
        // and reading active subscriptions needs READ_PHONE_STATE, so if either check fails this
        // step is skipped.
        if (mccStr == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            SubscriptionManager manager = context.getSystemService(SubscriptionManager.class);
            if (manager != null) {
                // The list can be null or empty, for example with no SIM; the MCC then stays null.
                List<SubscriptionInfo> infoList = manager.getActiveSubscriptionInfoList();
                if (infoList != null && !infoList.isEmpty()) {
                    // Looks for the first subscription with a non-null MCC whose carrier name is
                    // not "No service", compared ignoring case.
                    for (SubscriptionInfo info : infoList) {

                        // Both strings are overwritten on each pass, so after the loop they hold
                        // the entry that stopped it or, if none did, the last one examined.
                        mccStr = info.getMccString();
                        mncStr = info.getMncString();

                        // A subscription reporting no service is skipped even though it has an
                        // MCC. If it is the last entry, its values remain after the loop and
                        // mccStr is no longer null.
                        if (mccStr != null && info.getCarrierName() != null && info.getCarrierName().toString().equalsIgnoreCase("No service")) {
                            Log.i("e", "Trying next MCC");
                            continue;
                        }

                        // An entry with a null MCC falls through to the next one.
                        if (mccStr != null) break;
                    }
                }
            }
        }

        // As a last resort the MCC is looked up from the locale country. Only mccStr is filled;
        // mncStr keeps whatever the earlier steps left, often null.
        if (mccStr == null) {

            // The country is lowercased to match the table keys, so "DE" becomes "de"; an empty
            // country matches no key.
            String country = context.getResources().getConfiguration().locale.getCountry().toLowerCase();
            // The table is rebuilt on every call that reaches this branch.
            HashMap<String, String> codes = new HashMap<>();
            codes.put("ru", "250");
            codes.put("mt", "278");
            codes.put("bm", "350");
            codes.put("es", "214");
            codes.put("sd", "634");
            codes.put("gd", "352");
            codes.put("gt", "704");
            codes.put("au", "505");
            codes.put("gf", "742");
            codes.put("kp", "467");
            codes.put("st", "626");
            codes.put("ml", "610");
            codes.put("ai", "365");
            codes.put("py", "744");
            codes.put("sl", "619");
            codes.put("jp", "440");
            codes.put("kn", "356");
            codes.put("aw", "363");
            codes.put("nc", "546");
            codes.put("kg", "437");
            codes.put("tz", "640");
            codes.put("ck", "548");
            codes.put("vn", "452");
            codes.put("pl", "260");
            codes.put("eg", "602");
            codes.put("sg", "525");
            // Keys mapped to null give the same result as unknown countries: get returns null and
            // the MCC stays absent.
            codes.put("io", null);
            codes.put("sm", "292");
            codes.put("il", "425");
            codes.put("bw", "652");
            codes.put("kr", "450");
            codes.put("uz", "434");
            codes.put("eh", null);
            codes.put("an", "362");
            codes.put("gi", "266");
            codes.put("bh", "426");
            codes.put("mk", "294");
            codes.put("bj", "616");
            codes.put("gb", "234");
            codes.put("jo", "416");
            codes.put("gm", "607");
            codes.put("tl", "514");
            codes.put("cy", "280");
            codes.put("gr", "202");
            codes.put("is", "274");
            codes.put("li", "295");
            codes.put("to", "539");
            codes.put("cf", "623");
            codes.put("cm", "624");
            codes.put("cz", "230");
            codes.put("mc", "212");
            codes.put("ma", "604");
            codes.put("ee", "248");
            codes.put("mn", "428");
            codes.put("gy", "738");
            codes.put("lk", "413");
            codes.put("pr", "330");
            codes.put("ie", "272");
            codes.put("ni", "710");
            codes.put("yt", null);
            codes.put("tc", "376");
            codes.put("ge", "282");
            codes.put("ne", "614");
            codes.put("zx", null);
            codes.put("iq", "418");
            codes.put("gn", "611");
            codes.put("mq", null);
            codes.put("mm", "414");
            codes.put("nl", "204");
            codes.put("mh", "551");
            codes.put("do", "370");
            codes.put("ph", "515");
            codes.put("so", "637");
            codes.put("rs", "220");
            codes.put("as", "544");
            codes.put("sz", "653");
            codes.put("at", "232");
            codes.put("vi", "332");
            codes.put("bl", null);
            codes.put("pw", "552");
            codes.put("mx", "334");
            codes.put("ao", "631");
            codes.put("tr", "286");
            codes.put("om", "422");
            codes.put("bf", "613");
            codes.put("pt", "268");
            codes.put("mo", "455");
            codes.put("hn", "708");
            codes.put("cd", "630");
            codes.put("dz", "603");
            codes.put("mv", "472");
            codes.put("ua", "255");
            codes.put("fm", "550");
            codes.put("qa", "427");
            codes.put("bs", "364");
            codes.put("sk", "231");
            codes.put("je", null);
            codes.put("bv", null);
            codes.put("va", "225");
            codes.put("gs", null);
            codes.put("gh", "620");
            codes.put("it", "222");
            codes.put("gp", "340");
            codes.put("sr", "746");
            codes.put("vg", "348");
            codes.put("am", "283");
            codes.put("ca", "302");
            codes.put("fk", "750");
            codes.put("bt", "402");
            codes.put("lv", "247");
            codes.put("ly", "606");
            codes.put("bb", "342");
            codes.put("nr", "536");
            codes.put("sh", null);
            codes.put("ke", "639");
            codes.put("id", "510");
            codes.put("mg", "646");
            codes.put("ug", "641");
            codes.put("de", "262");
            codes.put("br", "724");
            codes.put("ht", "372");
            codes.put("sy", "417");
            codes.put("tf", null);
            codes.put("zw", "648");
            codes.put("ls", "651");
            codes.put("bi", "642");
            codes.put("ax", null);
            codes.put("co", "732");
            codes.put("jm", "338");
            codes.put("bz", "702");
            codes.put("ba", "218");
            codes.put("hr", "219");
            codes.put("cc", null);
            codes.put("be", "206");
            codes.put("pg", "537");
            codes.put("nu", null);
            codes.put("cx", null);
            codes.put("us", "310");
            codes.put("nf", null);
            codes.put("md", "259");
            codes.put("tw", "466");
            codes.put("tt", "374");
            codes.put("gq", "627");
            codes.put("th", "520");
            codes.put("ws", "549");
            codes.put("vu", "541");
            codes.put("sb", "540");
            codes.put("fo", "288");
            codes.put("mz", "643");
            codes.put("bg", "284");
            codes.put("ir", "432");
            codes.put("lr", "618");
            codes.put("pk", "410");
            codes.put("bn", "528");
            codes.put("tn", "605");
            codes.put("ga", "628");
            codes.put("pe", "716");
            codes.put("ro", "226");
            codes.put("my", "502");
            codes.put("tg", "615");
            codes.put("na", "649");
            codes.put("tj", "436");
            codes.put("tv", null);
            codes.put("by", "257");
            codes.put("sc", "633");
            codes.put("bo", "736");
            codes.put("la", "457");
            codes.put("no", "242");
            codes.put("ki", "545");
            codes.put("za", "655");
            codes.put("pa", "714");
            codes.put("sv", "706");
            codes.put("fj", "542");
            codes.put("af", "412");
            codes.put("sj", null);
            codes.put("ps", "423");
            codes.put("km", "654");
            codes.put("pm", "308");
            codes.put("kw", "419");
            codes.put("lt", "246");
            codes.put("cv", "625");
            codes.put("tk", null);
            codes.put("sn", "608");
            codes.put("lb", "415");
            codes.put("zm", "645");
            codes.put("fi", "244");
            codes.put("cl", "730");
            codes.put("np", "429");
            codes.put("hu", "216");
            codes.put("rw", "635");
            codes.put("cu", "368");
            codes.put("sa", "420");
            codes.put("gl", "290");
            codes.put("dj", "638");
            codes.put("ci", "612");
            codes.put("ad", "213");
            codes.put("me", "297");
            codes.put("ye", "421");
            codes.put("fr", "208");
            codes.put("mw", "650");
            codes.put("az", "400");
            codes.put("hk", "454");
            codes.put("kh", "456");
            codes.put("al", "276");
            codes.put("et", "636");
            codes.put("gw", "632");
            codes.put("nz", "530");
            codes.put("lc", "358");
            codes.put("gg", null);
            codes.put("ae", "424");
            codes.put("mf", null);
            codes.put("ec", "740");
            codes.put("dk", "238");
            codes.put("cg", "629");
            codes.put("mr", "609");
            codes.put("cr", "712");
            codes.put("hm", null);
            codes.put("ng", "621");
            codes.put("um", null);
            codes.put("pf", "547");
            codes.put("aq", null);
            codes.put("gu", "535");
            codes.put("uy", "748");
            codes.put("dm", "366");
            codes.put("ve", "734");
            codes.put("tm", "438");
            codes.put("in", "404");
            codes.put("ar", "722");
            codes.put("bd", "470");
            codes.put("td", "622");
            codes.put("wf", "543");
            codes.put("ky", "346");
            codes.put("vc", "360");
            codes.put("pn", null);
            codes.put("im", null);
            codes.put("se", "240");
            codes.put("cn", "460");
            codes.put("ms", "354");
            codes.put("kz", "401");
            codes.put("mp", "534");
            codes.put("ch", "228");
            codes.put("lu", "270");
            codes.put("er", "657");
            codes.put("ag", "344");
            codes.put("mu", "617");
            codes.put("si", "293");
            codes.put("re", "647");

            // For example "de" gives "262", while a country not in the table gives null.
            mccStr = codes.get(country);
        }

        try {
            // Parsing turns "262" into 262. Non-numeric text throws, and the catch turns the field
            // into null instead of failing the read.
            mcc = mccStr != null ? Integer.parseInt(mccStr) : null;
        }
        catch (NumberFormatException e) {
            mcc = null;
            Log.d("e", "e: = " + e);
        }

        try {
            // Parsing drops leading zeros, so an MNC of "01" is stored as 1 and cannot be told
            // apart from "1".
            mnc = mncStr != null ? Integer.parseInt(mncStr) : null;
        }
        catch (NumberFormatException e) {
            Log.d("e", "e: = " + e);
            mnc = null;
        }

        // Null fields are stored as they are, and the getters of CarrierInfo map them to 0.
        CarrierInfo carrier = new CarrierInfo();
        carrier.mcc = mcc;
        carrier.mnc = mnc;

        return carrier;
    }
}
