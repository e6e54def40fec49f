package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.iabtcf.encoder.TCStringEncoder;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The UMP stand-in's test control surface: it plays the consent service and the user. A test says whether
 * consent is required for this user, whether a consent-info update or a form fails, how late an update answers,
 * and what the user answers in a form. By default consent is not required, nothing fails, and a shown form is dismissed without an answer,
 * so nothing grants consent unless a test's call says so.
 *
 * The stored consent status lives in the app's own SharedPreferences file (as the real SDK keeps it across
 * launches); an answer writes the IABTCF_* values, including a TC string that iabtcf-decoder reads, to the
 * default SharedPreferences.
 */
@SuppressWarnings("deprecation")
public final class StubConsentServer {

    /** Real values of UMP's FormError.ErrorCode, for the errors a test sets. */
    public static final int ERROR_INTERNAL = 1;
    public static final int ERROR_INTERNET = 2;
    public static final int ERROR_INVALID_OPERATION = 3;

    /** Written as IABTCF_CmpSdkID and into the TC string. */
    public static final int CMP_SDK_ID = 300;
    public static final int CMP_SDK_VERSION = 2;
    public static final int TCF_POLICY_VERSION = 4;
    public static final int VENDOR_LIST_VERSION = 1;
    public static final int PURPOSE_COUNT = 11;
    public static final int SPECIAL_FEATURE_COUNT = 2;

    /** What the user does with a shown form. */
    public enum FormAnswer {
        /** Consents to every purpose, special feature and listed vendor. */
        ACCEPT_ALL,
        /** Closes the form without choosing: nothing changes. */
        DISMISS,
        /** Consents to the purposes and vendors given to answerWithConsents. */
        CUSTOM
    }

    private static final String STATE_FILE = "com.google.android.ump.stub_state";
    private static final String KEY_STATUS = "consent_status";
    private static final String KEY_PRIVACY_OPTIONS = "privacy_options_status";
    private static final String IABTCF_PREFIX = "IABTCF_";
    private static final List<Integer> LEGITIMATE_INTEREST_PURPOSES = Arrays.asList(2, 7, 8, 9, 10, 11);
    /** The vendors (Global Vendor List ids) the form lists; ACCEPT_ALL consents to these. */
    private static final List<Integer> LISTED_VENDORS = Collections.singletonList(755);

    // All guarded by StubConsentServer.class.
    private static boolean consentRequired;
    private static FormError infoUpdateError;
    private static FormError formError;
    private static FormAnswer answer = FormAnswer.DISMISS;
    private static List<Integer> customPurposes = Collections.emptyList();
    private static List<Integer> customVendors = Collections.emptyList();
    private static long infoUpdateDelayMillis;
    private static int formsShown;

    private StubConsentServer() {
    }

    /** Back to the defaults: consent not required, no errors, forms dismissed, counters 0. */
    public static synchronized void reset() {
        consentRequired = false;
        infoUpdateError = null;
        formError = null;
        answer = FormAnswer.DISMISS;
        customPurposes = Collections.emptyList();
        customVendors = Collections.emptyList();
        infoUpdateDelayMillis = 0;
        formsShown = 0;
    }

    /** Whether this user is one that consent is required from (GDPR applies): REQUIRED vs NOT_REQUIRED. */
    public static synchronized void setConsentRequired(boolean required) {
        consentRequired = required;
    }

    /** Makes later consent-info updates fail with this error (status unchanged); a null message clears it. */
    public static synchronized void setInfoUpdateError(int errorCode, String message) {
        infoUpdateError = message == null ? null : new FormError(errorCode, message);
    }

    /** Makes later forms fail to load with this error (nothing changes); a null message clears it. */
    public static synchronized void setFormError(int errorCode, String message) {
        formError = message == null ? null : new FormError(errorCode, message);
    }

    /** A slow network: later consent-info updates answer this many milliseconds (main-looper clock) late. */
    public static synchronized void setInfoUpdateDelay(long millis) {
        infoUpdateDelayMillis = millis;
    }

    public static synchronized void answerAcceptAll() {
        answer = FormAnswer.ACCEPT_ALL;
    }

    /** The user consents to exactly these purposes (1..11) and vendors; no legitimate interest, no special feature. */
    public static synchronized void answerWithConsents(Collection<Integer> purposeIds, Collection<Integer> vendors) {
        answer = FormAnswer.CUSTOM;
        customPurposes = new ArrayList<>(new TreeSet<>(purposeIds));
        customVendors = new ArrayList<>(new TreeSet<>(vendors));
    }

    /** How many consent or privacy-options forms were shown to the user. */
    public static synchronized int getFormsShown() {
        return formsShown;
    }

    // ------------------------------------------------------------------ the SDK side

    static final class Information implements ConsentInformation {
        private final Context context;

        Information(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /**
         * Ignores the activity and the parameters, unlike UMP, whose request carries them (such as
         * the under-age tag); the answer comes only from the test settings read here.
         */
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            FormError error;
            boolean required;
            long delay;
            synchronized (StubConsentServer.class) {
                error = infoUpdateError;
                required = consentRequired;
                delay = infoUpdateDelayMillis;
            }
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (error != null) {
                    onFailure.onConsentInfoUpdateFailure(error);
                    return;
                }
                int status;
                if (required) {
                    status = readStatus(context) == ConsentStatus.OBTAINED ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
                } else {
                    status = ConsentStatus.NOT_REQUIRED;
                }
                state(context).edit()
                        .putInt(KEY_STATUS, status)
                        .putString(KEY_PRIVACY_OPTIONS, (required ? PrivacyOptionsRequirementStatus.REQUIRED
                                : PrivacyOptionsRequirementStatus.NOT_REQUIRED).name())
                        .commit();
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putInt(IABTCF_PREFIX + "gdprApplies", required ? 1 : 0)
                        .commit();
                onSuccess.onConsentInfoUpdateSuccess();
            }, delay);
        }

        @Override
        public int getConsentStatus() {
            return readStatus(context);
        }

        @Override
        public boolean canRequestAds() {
            int status = readStatus(context);
            return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return readPrivacyOptions(context);
        }

        @Override
        public void reset() {
            state(context).edit().clear().commit();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                if (entry.getKey().startsWith(IABTCF_PREFIX)) {
                    editor.remove(entry.getKey());
                }
            }
            editor.commit();
        }
    }

    static void showConsentForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        showForm(activity, listener, false);
    }

    static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        showForm(activity, listener, true);
    }

    private static void showForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener,
                                 boolean privacyOptions) {
        FormError error;
        FormAnswer userAnswer;
        List<Integer> purposes;
        List<Integer> vendors;
        synchronized (StubConsentServer.class) {
            error = formError;
            userAnswer = answer;
            purposes = customPurposes;
            vendors = customVendors;
        }
        if (activity == null) {
            post(() -> listener.onConsentFormDismissed(new FormError(ERROR_INTERNAL, "Activity is null.")));
            return;
        }
        Context context = activity.getApplicationContext() != null ? activity.getApplicationContext() : activity;
        post(() -> {
            if (privacyOptions) {
                if (readPrivacyOptions(context) != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                    listener.onConsentFormDismissed(new FormError(ERROR_INVALID_OPERATION,
                            "Privacy options form is not required."));
                    return;
                }
            } else if (readStatus(context) != ConsentInformation.ConsentStatus.REQUIRED) {
                listener.onConsentFormDismissed(null);
                return;
            }
            if (error != null) {
                listener.onConsentFormDismissed(error);
                return;
            }
            synchronized (StubConsentServer.class) {
                formsShown++;
            }
            if (userAnswer != FormAnswer.DISMISS) {
                applyAnswer(context, userAnswer, purposes, vendors);
            }
            listener.onConsentFormDismissed(null);
        });
    }

    private static void applyAnswer(Context context, FormAnswer userAnswer, List<Integer> customPurposeIds,
                                    List<Integer> customVendorIds) {
        List<Integer> purposes = new ArrayList<>();
        List<Integer> liPurposes = new ArrayList<>();
        List<Integer> specialFeatures = new ArrayList<>();
        List<Integer> vendorConsents = new ArrayList<>();
        List<Integer> vendorLi = new ArrayList<>();
        if (userAnswer == FormAnswer.ACCEPT_ALL) {
            for (int i = 1; i <= PURPOSE_COUNT; i++) {
                purposes.add(i);
            }
            liPurposes.addAll(LEGITIMATE_INTEREST_PURPOSES);
            for (int i = 1; i <= SPECIAL_FEATURE_COUNT; i++) {
                specialFeatures.add(i);
            }
            vendorConsents.addAll(LISTED_VENDORS);
            vendorLi.addAll(LISTED_VENDORS);
        } else if (userAnswer == FormAnswer.CUSTOM) {
            purposes.addAll(customPurposeIds);
            vendorConsents.addAll(customVendorIds);
        }
        int maxVendor = 0;
        for (int id : LISTED_VENDORS) {
            maxVendor = Math.max(maxVendor, id);
        }
        for (int id : vendorConsents) {
            maxVendor = Math.max(maxVendor, id);
        }

        Instant now = Instant.now();
        // The consent language, publisher country and vendor list version are fixed here, where a
        // consent platform writes those of the form it showed and of the publisher.
        TCStringEncoder.Builder encoder = TCStringEncoder.newBuilder()
                .version(2)
                .created(now)
                .lastUpdated(now)
                .cmpId(CMP_SDK_ID)
                .cmpVersion(CMP_SDK_VERSION)
                .consentScreen(1)
                .consentLanguage("EN")
                .vendorListVersion(VENDOR_LIST_VERSION)
                .tcfPolicyVersion(TCF_POLICY_VERSION)
                .isServiceSpecific(true)
                .useNonStandardStacks(false)
                .purposeOneTreatment(false)
                .publisherCC("AA");
        for (int id : purposes) {
            encoder.addPurposesConsent(id);
        }
        for (int id : liPurposes) {
            encoder.addPurposesLITransparency(id);
        }
        for (int id : specialFeatures) {
            encoder.addSpecialFeatureOptIns(id);
        }
        for (int id : vendorConsents) {
            encoder.addVendorConsent(id);
        }
        for (int id : vendorLi) {
            encoder.addVendorLegitimateInterest(id);
        }
        String tcString = encoder.encode();

        // Only these IABTCF keys are written; publisher-purpose keys such as
        // IABTCF_PublisherConsent, which the TCF in-app spec also defines, are never set.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(IABTCF_PREFIX + "CmpSdkID", CMP_SDK_ID)
                .putInt(IABTCF_PREFIX + "CmpSdkVersion", CMP_SDK_VERSION)
                .putInt(IABTCF_PREFIX + "PolicyVersion", TCF_POLICY_VERSION)
                .putInt(IABTCF_PREFIX + "gdprApplies", 1)
                .putString(IABTCF_PREFIX + "PublisherCC", "AA")
                .putInt(IABTCF_PREFIX + "PurposeOneTreatment", 0)
                .putInt(IABTCF_PREFIX + "UseNonStandardTexts", 0)
                .putString(IABTCF_PREFIX + "TCString", tcString)
                .putString(IABTCF_PREFIX + "PurposeConsents", bits(purposes, PURPOSE_COUNT))
                .putString(IABTCF_PREFIX + "PurposeLegitimateInterests", bits(liPurposes, PURPOSE_COUNT))
                .putString(IABTCF_PREFIX + "SpecialFeaturesOptIns", bits(specialFeatures, SPECIAL_FEATURE_COUNT))
                .putString(IABTCF_PREFIX + "VendorConsents", bits(vendorConsents, maxVendor))
                .putString(IABTCF_PREFIX + "VendorLegitimateInterests", bits(vendorLi, maxVendor))
                .commit();
        state(context).edit().putInt(KEY_STATUS, ConsentInformation.ConsentStatus.OBTAINED).commit();
    }

    /** "0101...": character n-1 is '1' when id n is in the list. */
    private static String bits(List<Integer> ids, int length) {
        char[] chars = new char[length];
        Arrays.fill(chars, '0');
        for (int id : ids) {
            if (id >= 1 && id <= length) {
                chars[id - 1] = '1';
            }
        }
        return new String(chars);
    }

    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences(STATE_FILE, Context.MODE_PRIVATE);
    }

    private static int readStatus(Context context) {
        return state(context).getInt(KEY_STATUS, ConsentInformation.ConsentStatus.UNKNOWN);
    }

    private static ConsentInformation.PrivacyOptionsRequirementStatus readPrivacyOptions(Context context) {
        String name = state(context).getString(KEY_PRIVACY_OPTIONS, null);
        return name == null ? ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN
                : ConsentInformation.PrivacyOptionsRequirementStatus.valueOf(name);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
