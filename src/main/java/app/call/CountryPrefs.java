/*
 * Keeps the country string the app works with. The value is read once, when the shared instance is
 * built, through the client ClientRegistry.getClient returns, and is then cached in the country
 * field. saveCountry updates that cache and writes the value back under the same client name and
 * key. detectCountry derives a value by looking up the device's mcc in the static countryNames
 * table and saving the match. getCountry falls back to a fixed formatted default rather than
 * return null, while getSavedCountry returns the raw cached value, which may be null.
 */
package app.call;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import app.format.LongFormatter;
import logging.Logger;
import prefs.PrefsEditor;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ClientRegistry;

public class CountryPrefs
{
    /**
     * Null until the constructor reads a stored value or saveCountry accepts a new one; it stays
     * null when the read throws or finds nothing, since getString is given null as its default.
     */
    public String country = null;
    public static final String prefsName = LongFormatter.format(176759151005576294L);
    public static final String prefsKey = LongFormatter.format(176759047926361190L);

    /**
     * Created lazily by getInstance; once set, the same object is returned on every later call.
     */
    public static CountryPrefs instance = null;
    /**
     * Maps an integer mcc to a country string; filled by the static initializer at the end of the
     * class, and read by detectCountry and getCountryName.
     */
    public static SparseArray<String> countryNames;

    /**
     * The first call builds the instance with that call's context for the stored read; every later
     * call ignores its context argument and returns the cached object, with whatever country it
     * already holds in memory.
     */
    public static CountryPrefs getInstance(Context context)
    {
        if (instance == null) {
            instance = new CountryPrefs(context);
            return instance;
        }

        return instance;
    }

    /**
     * The stored value is read only here, so a change made to storage after construction is not
     * picked up by this object; nothing else in the class re-reads it.
     */
    public CountryPrefs(Context context)
    {
        try {
            // The client name and key are the same formatted constants saveCountry writes with; if
            // the two drift apart, a saved value would not be found on the next construction.
            country = ClientRegistry.getClient(context, LongFormatter.format(176759464538188902L))
                    .getString(LongFormatter.format(176759361458973798L), null);
        } catch (Exception e) {
            // A failure to get the client or read the value is logged and swallowed, leaving
            // country null so getCountry falls back to its default.
            Logger.logException(e);
        }
    }

    /**
     * Never returns null: when nothing was loaded or saved, it returns the String
     * LongFormatter.format produces from the constant below, and that fallback is not written to
     * storage.
     */
    public String getCountry()
    {
        if (country == null) {
            return LongFormatter.format(176759155300543590L);
        } else {
            return country;
        }
    }

    /**
     * Ignores null and empty input, and skips all work when the value equals the cached one.
     * Example: with a value A cached, saveCountry(ctx, A) returns at once, while saveCountry(ctx,
     * B) sets the field to B and writes B.
     */
    public void saveCountry(Context context, String country)
    {
        if (TextUtils.isEmpty(country)) {
            return;
        }
        if (country.equals(this.country)) {
            return;
        }

        // The cache changes before the write, so if the write below throws, this object reports
        // the new country from then on while storage still holds the old one.
        this.country = country;

        try {
            final PrefsEditor prefsEditor = ClientRegistry.getClient(context, LongFormatter.format(176759464538188902L)).edit();
            prefsEditor.putString(LongFormatter.format(176759361458973798L), country);
            prefsEditor.apply();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns true only when the mcc is positive and maps to a non-empty table entry; that entry
     * goes to saveCountry, which may still skip the write if it equals the cached value. Example:
     * an mcc of 310 is in the table, so its entry is saved and true returned; 203 has no entry, so
     * the method returns false and the cached country is left as it was.
     */
    public boolean detectCountry(Context context)
    {
        int mcc = DeviceInfo.getMcc(context);

        // Zero and negative results from DeviceInfo.getMcc skip the lookup.
        if (mcc > 0) {
            String countryName = countryNames.get(mcc);
            // isEmpty covers both a key absent from the table, for which SparseArray.get returns
            // null, and an empty string.
            if (!TextUtils.isEmpty(countryName)) {
                saveCountry(context, countryName);

                return true;
            }
        }

        return false;
    }

    /**
     * Static, so it needs no instance. Only 0 is filtered here; any other key missing from the
     * table, negatives included, also yields null from SparseArray.get, so callers must handle
     * null either way.
     */
    public static String getCountryName(int mcc)
    {
        if (mcc == 0) {
            return null;
        }

        return countryNames.get(mcc);
    }

    /**
     * Unlike getCountry, applies no fallback, so null means nothing has been loaded or saved yet.
     */
    public String getSavedCountry()
    {
        return country;
    }

    static {
        // Runs once when the class is initialized, so countryNames is filled before any static or
        // instance method can read it.
        countryNames = new SparseArray<String>();
        // Keys are put in strictly ascending order; SparseArray keeps its keys sorted and finds
        // them by binary search, so each put here lands at the end of the arrays without shifting
        // existing entries.
        countryNames.put(202, LongFormatter.format(176758996386753638L));
        countryNames.put(204, LongFormatter.format(176758983501851750L));
        countryNames.put(206, LongFormatter.format(176758970616949862L));
        countryNames.put(208, LongFormatter.format(176758957732047974L));
        countryNames.put(212, LongFormatter.format(176758944847146086L));
        countryNames.put(213, LongFormatter.format(176758931962244198L));
        countryNames.put(214, LongFormatter.format(176758919077342310L));
        countryNames.put(216, LongFormatter.format(176758906192440422L));
        countryNames.put(218, LongFormatter.format(176758893307538534L));
        countryNames.put(219, LongFormatter.format(176758880422636646L));
        countryNames.put(220, LongFormatter.format(176758867537734758L));
        countryNames.put(222, LongFormatter.format(176758854652832870L));
        countryNames.put(225, LongFormatter.format(176758841767930982L));
        countryNames.put(226, LongFormatter.format(176758828883029094L));
        countryNames.put(228, LongFormatter.format(176758815998127206L));
        countryNames.put(230, LongFormatter.format(176758803113225318L));
        countryNames.put(231, LongFormatter.format(176758790228323430L));
        countryNames.put(232, LongFormatter.format(176758777343421542L));
        countryNames.put(234, LongFormatter.format(176758764458519654L));
        countryNames.put(235, LongFormatter.format(176758751573617766L));
        countryNames.put(238, LongFormatter.format(176758738688715878L));
        countryNames.put(240, LongFormatter.format(176758725803813990L));
        countryNames.put(242, LongFormatter.format(176758712918912102L));
        countryNames.put(244, LongFormatter.format(176758700034010214L));
        countryNames.put(246, LongFormatter.format(176758687149108326L));
        countryNames.put(247, LongFormatter.format(176758674264206438L));
        countryNames.put(248, LongFormatter.format(176758661379304550L));
        countryNames.put(250, LongFormatter.format(176758648494402662L));
        // Keys are not contiguous: nothing is stored for 251 through 254, so an mcc in that range
        // makes detectCountry return false.
        countryNames.put(255, LongFormatter.format(176758635609500774L));
        countryNames.put(257, LongFormatter.format(176758622724598886L));
        countryNames.put(259, LongFormatter.format(176758609839696998L));
        countryNames.put(260, LongFormatter.format(176758596954795110L));
        countryNames.put(262, LongFormatter.format(176758584069893222L));
        countryNames.put(266, LongFormatter.format(176758571184991334L));
        countryNames.put(268, LongFormatter.format(176758558300089446L));
        countryNames.put(270, LongFormatter.format(176758545415187558L));
        countryNames.put(272, LongFormatter.format(176758532530285670L));
        countryNames.put(274, LongFormatter.format(176758519645383782L));
        countryNames.put(276, LongFormatter.format(176758506760481894L));
        countryNames.put(278, LongFormatter.format(176758493875580006L));
        countryNames.put(280, LongFormatter.format(176758480990678118L));
        countryNames.put(282, LongFormatter.format(176758468105776230L));
        countryNames.put(283, LongFormatter.format(176758455220874342L));
        countryNames.put(284, LongFormatter.format(176758442335972454L));
        countryNames.put(286, LongFormatter.format(176758429451070566L));
        countryNames.put(288, LongFormatter.format(176758416566168678L));
        countryNames.put(289, LongFormatter.format(176758403681266790L));
        countryNames.put(290, LongFormatter.format(176758390796364902L));
        countryNames.put(292, LongFormatter.format(176758377911463014L));
        countryNames.put(293, LongFormatter.format(176758365026561126L));
        countryNames.put(294, LongFormatter.format(176758352141659238L));
        countryNames.put(295, LongFormatter.format(176758339256757350L));
        countryNames.put(297, LongFormatter.format(176758326371855462L));
        // The previous run ends at 297 and this one starts at 302, so 298 through 301 have no
        // entry.
        countryNames.put(302, LongFormatter.format(176758313486953574L));
        countryNames.put(308, LongFormatter.format(176758300602051686L));
        // Lookups match the exact key only; there is no range or prefix matching, so each of these
        // consecutive keys needs its own entry.
        countryNames.put(310, LongFormatter.format(176758287717149798L));
        countryNames.put(311, LongFormatter.format(176758274832247910L));
        countryNames.put(312, LongFormatter.format(176758261947346022L));
        countryNames.put(313, LongFormatter.format(176758249062444134L));
        countryNames.put(314, LongFormatter.format(176758236177542246L));
        countryNames.put(315, LongFormatter.format(176758223292640358L));
        countryNames.put(316, LongFormatter.format(176758210407738470L));
        countryNames.put(330, LongFormatter.format(176758197522836582L));
        countryNames.put(332, LongFormatter.format(176758184637934694L));
        countryNames.put(334, LongFormatter.format(176758171753032806L));
        countryNames.put(338, LongFormatter.format(176758158868130918L));
        countryNames.put(340, LongFormatter.format(176758145983229030L));
        countryNames.put(342, LongFormatter.format(176758133098327142L));
        countryNames.put(344, LongFormatter.format(176758120213425254L));
        countryNames.put(346, LongFormatter.format(176758107328523366L));
        countryNames.put(348, LongFormatter.format(176758094443621478L));
        countryNames.put(350, LongFormatter.format(176758081558719590L));
        countryNames.put(352, LongFormatter.format(176758068673817702L));
        countryNames.put(354, LongFormatter.format(176758055788915814L));
        countryNames.put(356, LongFormatter.format(176758042904013926L));
        countryNames.put(358, LongFormatter.format(176758030019112038L));
        countryNames.put(360, LongFormatter.format(176758017134210150L));
        countryNames.put(362, LongFormatter.format(176758004249308262L));
        countryNames.put(363, LongFormatter.format(176757991364406374L));
        countryNames.put(364, LongFormatter.format(176757978479504486L));
        countryNames.put(365, LongFormatter.format(176757965594602598L));
        countryNames.put(366, LongFormatter.format(176757952709700710L));
        countryNames.put(368, LongFormatter.format(176757939824798822L));
        countryNames.put(370, LongFormatter.format(176757926939896934L));
        countryNames.put(372, LongFormatter.format(176757914054995046L));
        countryNames.put(374, LongFormatter.format(176757901170093158L));
        countryNames.put(376, LongFormatter.format(176757888285191270L));
        // A key such as 403, between 402 and 404, finds nothing even though both neighbours are
        // present.
        countryNames.put(400, LongFormatter.format(176757875400289382L));
        countryNames.put(401, LongFormatter.format(176757862515387494L));
        countryNames.put(402, LongFormatter.format(176757849630485606L));
        countryNames.put(404, LongFormatter.format(176757836745583718L));
        countryNames.put(405, LongFormatter.format(176757823860681830L));
        countryNames.put(410, LongFormatter.format(176757810975779942L));
        countryNames.put(412, LongFormatter.format(176757798090878054L));
        countryNames.put(413, LongFormatter.format(176757785205976166L));
        countryNames.put(414, LongFormatter.format(176757772321074278L));
        countryNames.put(415, LongFormatter.format(176757759436172390L));
        countryNames.put(416, LongFormatter.format(176757746551270502L));
        countryNames.put(417, LongFormatter.format(176757733666368614L));
        countryNames.put(418, LongFormatter.format(176757720781466726L));
        countryNames.put(419, LongFormatter.format(176757707896564838L));
        countryNames.put(420, LongFormatter.format(176757695011662950L));
        countryNames.put(421, LongFormatter.format(176757682126761062L));
        countryNames.put(422, LongFormatter.format(176757669241859174L));
        countryNames.put(423, LongFormatter.format(176757656356957286L));
        countryNames.put(424, LongFormatter.format(176757643472055398L));
        countryNames.put(425, LongFormatter.format(176757630587153510L));
        countryNames.put(426, LongFormatter.format(176757617702251622L));
        countryNames.put(427, LongFormatter.format(176757604817349734L));
        countryNames.put(428, LongFormatter.format(176757591932447846L));
        countryNames.put(429, LongFormatter.format(176757579047545958L));
        countryNames.put(430, LongFormatter.format(176757566162644070L));
        countryNames.put(431, LongFormatter.format(176757553277742182L));
        countryNames.put(432, LongFormatter.format(176757540392840294L));
        countryNames.put(434, LongFormatter.format(176757527507938406L));
        countryNames.put(436, LongFormatter.format(176757514623036518L));
        countryNames.put(437, LongFormatter.format(176757501738134630L));
        countryNames.put(438, LongFormatter.format(176757488853232742L));
        countryNames.put(440, LongFormatter.format(176757475968330854L));
        countryNames.put(441, LongFormatter.format(176757463083428966L));
        countryNames.put(450, LongFormatter.format(176757450198527078L));
        countryNames.put(452, LongFormatter.format(176757437313625190L));
        countryNames.put(454, LongFormatter.format(176757424428723302L));
        countryNames.put(455, LongFormatter.format(176757411543821414L));
        countryNames.put(456, LongFormatter.format(176757398658919526L));
        countryNames.put(457, LongFormatter.format(176757385774017638L));
        countryNames.put(460, LongFormatter.format(176757372889115750L));
        countryNames.put(461, LongFormatter.format(176757360004213862L));
        countryNames.put(466, LongFormatter.format(176757347119311974L));
        countryNames.put(467, LongFormatter.format(176757334234410086L));
        countryNames.put(470, LongFormatter.format(176757321349508198L));
        countryNames.put(472, LongFormatter.format(176757308464606310L));
        // No key lies between 472 and 502, so every mcc in that gap returns null.
        countryNames.put(502, LongFormatter.format(176757295579704422L));
        countryNames.put(505, LongFormatter.format(176757282694802534L));
        countryNames.put(510, LongFormatter.format(176757269809900646L));
        countryNames.put(514, LongFormatter.format(176757256924998758L));
        countryNames.put(515, LongFormatter.format(176757244040096870L));
        countryNames.put(520, LongFormatter.format(176757231155194982L));
        countryNames.put(525, LongFormatter.format(176757218270293094L));
        countryNames.put(528, LongFormatter.format(176757205385391206L));
        countryNames.put(530, LongFormatter.format(176757192500489318L));
        countryNames.put(534, LongFormatter.format(176757179615587430L));
        countryNames.put(535, LongFormatter.format(176757166730685542L));
        countryNames.put(536, LongFormatter.format(176757153845783654L));
        countryNames.put(537, LongFormatter.format(176757140960881766L));
        countryNames.put(539, LongFormatter.format(176757128075979878L));
        countryNames.put(540, LongFormatter.format(176757115191077990L));
        countryNames.put(541, LongFormatter.format(176757102306176102L));
        countryNames.put(542, LongFormatter.format(176757089421274214L));
        countryNames.put(543, LongFormatter.format(176757076536372326L));
        countryNames.put(544, LongFormatter.format(176757063651470438L));
        countryNames.put(545, LongFormatter.format(176757050766568550L));
        countryNames.put(546, LongFormatter.format(176757037881666662L));
        countryNames.put(547, LongFormatter.format(176757024996764774L));
        countryNames.put(548, LongFormatter.format(176757012111862886L));
        countryNames.put(549, LongFormatter.format(176756999226960998L));
        countryNames.put(550, LongFormatter.format(176756986342059110L));
        countryNames.put(551, LongFormatter.format(176756973457157222L));
        countryNames.put(552, LongFormatter.format(176756960572255334L));
        countryNames.put(553, LongFormatter.format(176756947687353446L));
        countryNames.put(555, LongFormatter.format(176756934802451558L));
        // From 602 to 643 every key is present; after that there are holes at 644, 656 and 658.
        countryNames.put(602, LongFormatter.format(176756921917549670L));
        countryNames.put(603, LongFormatter.format(176756909032647782L));
        countryNames.put(604, LongFormatter.format(176756896147745894L));
        countryNames.put(605, LongFormatter.format(176756883262844006L));
        countryNames.put(606, LongFormatter.format(176756870377942118L));
        countryNames.put(607, LongFormatter.format(176756857493040230L));
        countryNames.put(608, LongFormatter.format(176756844608138342L));
        countryNames.put(609, LongFormatter.format(176756831723236454L));
        countryNames.put(610, LongFormatter.format(176756818838334566L));
        countryNames.put(611, LongFormatter.format(176756805953432678L));
        countryNames.put(612, LongFormatter.format(176756793068530790L));
        countryNames.put(613, LongFormatter.format(176756780183628902L));
        countryNames.put(614, LongFormatter.format(176756767298727014L));
        countryNames.put(615, LongFormatter.format(176756754413825126L));
        countryNames.put(616, LongFormatter.format(176756741528923238L));
        countryNames.put(617, LongFormatter.format(176756728644021350L));
        countryNames.put(618, LongFormatter.format(176756715759119462L));
        countryNames.put(619, LongFormatter.format(176756702874217574L));
        countryNames.put(620, LongFormatter.format(176756689989315686L));
        countryNames.put(621, LongFormatter.format(176756677104413798L));
        countryNames.put(622, LongFormatter.format(176756664219511910L));
        countryNames.put(623, LongFormatter.format(176756651334610022L));
        countryNames.put(624, LongFormatter.format(176756638449708134L));
        countryNames.put(625, LongFormatter.format(176756625564806246L));
        countryNames.put(626, LongFormatter.format(176756612679904358L));
        countryNames.put(627, LongFormatter.format(176756599795002470L));
        countryNames.put(628, LongFormatter.format(176756586910100582L));
        countryNames.put(629, LongFormatter.format(176756574025198694L));
        countryNames.put(630, LongFormatter.format(176756561140296806L));
        countryNames.put(631, LongFormatter.format(176756548255394918L));
        countryNames.put(632, LongFormatter.format(176756535370493030L));
        countryNames.put(633, LongFormatter.format(176756522485591142L));
        countryNames.put(634, LongFormatter.format(176756509600689254L));
        countryNames.put(635, LongFormatter.format(176756496715787366L));
        countryNames.put(636, LongFormatter.format(176756483830885478L));
        countryNames.put(637, LongFormatter.format(176756470945983590L));
        countryNames.put(638, LongFormatter.format(176756458061081702L));
        countryNames.put(639, LongFormatter.format(176756445176179814L));
        countryNames.put(640, LongFormatter.format(176756432291277926L));
        countryNames.put(641, LongFormatter.format(176756419406376038L));
        countryNames.put(642, LongFormatter.format(176756406521474150L));
        countryNames.put(643, LongFormatter.format(176756393636572262L));
        countryNames.put(645, LongFormatter.format(176756380751670374L));
        countryNames.put(646, LongFormatter.format(176756367866768486L));
        countryNames.put(647, LongFormatter.format(176756354981866598L));
        countryNames.put(648, LongFormatter.format(176756342096964710L));
        countryNames.put(649, LongFormatter.format(176756329212062822L));
        countryNames.put(650, LongFormatter.format(176756316327160934L));
        countryNames.put(651, LongFormatter.format(176756303442259046L));
        countryNames.put(652, LongFormatter.format(176756290557357158L));
        countryNames.put(653, LongFormatter.format(176756277672455270L));
        countryNames.put(654, LongFormatter.format(176756264787553382L));
        countryNames.put(655, LongFormatter.format(176756251902651494L));
        countryNames.put(657, LongFormatter.format(176756239017749606L));
        countryNames.put(659, LongFormatter.format(176756226132847718L));
        // This last run holds only even keys, and not all of them (718, 720, 726 and 728 are
        // absent), so an odd mcc such as 703 has no entry.
        countryNames.put(702, LongFormatter.format(176756213247945830L));
        countryNames.put(704, LongFormatter.format(176756200363043942L));
        countryNames.put(706, LongFormatter.format(176756187478142054L));
        countryNames.put(708, LongFormatter.format(176756174593240166L));
        countryNames.put(710, LongFormatter.format(176756161708338278L));
        countryNames.put(712, LongFormatter.format(176756148823436390L));
        countryNames.put(714, LongFormatter.format(176756135938534502L));
        countryNames.put(716, LongFormatter.format(176756123053632614L));
        countryNames.put(722, LongFormatter.format(176756110168730726L));
        countryNames.put(724, LongFormatter.format(176756097283828838L));
        countryNames.put(730, LongFormatter.format(176756084398926950L));
        countryNames.put(732, LongFormatter.format(176756071514025062L));
        countryNames.put(734, LongFormatter.format(176756058629123174L));
        countryNames.put(736, LongFormatter.format(176756045744221286L));
        countryNames.put(738, LongFormatter.format(176756032859319398L));
        countryNames.put(740, LongFormatter.format(176756019974417510L));
        countryNames.put(742, LongFormatter.format(176756007089515622L));
        countryNames.put(744, LongFormatter.format(176755994204613734L));
        countryNames.put(746, LongFormatter.format(176755981319711846L));
        countryNames.put(748, LongFormatter.format(176755968434809958L));
        // 750 is the largest key; any mcc above it misses and returns null.
        countryNames.put(750, LongFormatter.format(176755955549908070L));
    }
}
