/*
 * Drives the consent flow end to end by starting the sample game against a stub consent server and
 * reading back several results: the codes the game's callback heard, the forms shown, the
 * analytics events and stored popup source, and the Firebase consent settings. The tests set the
 * stub's answers, delays or errors before the game starts, then advance the main looper by exact
 * amounts of fake time to reach timeouts and retries. Later steps send "request" and "reset"
 * through JniService, as the game would.
 */
package com.nf.cmp;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.android.ump.StubConsentServer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.nf.constant.ParamValues;
import com.nf.jni.JniService;
import com.nf.sample.SampleGameActivity;
import com.nf.util.NFSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CMPMgrTest {

    /**
     * Each call builds a fresh activity; setup() runs create, start and resume, which begins the
     * first-flow consent request.
     */
    private static SampleGameActivity startGame() {
        return Robolectric.buildActivity(SampleGameActivity.class).setup().get();
    }

    /** The "result"/"action" of every cmp_pop_show / cmp_pop_status event, with its source. */
    private static List<String> cmpEvents() {
        List<String> events = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.loggedEvents()) {
            Bundle p = event.getParams();
            if (event.getName().equals("cmp_pop_show")) {
                events.add("show:" + p.getString("result") + "/" + p.getString("source"));
            } else if (event.getName().equals("cmp_pop_status")) {
                events.add("status:" + p.getString("action") + "/" + p.getString("source"));
            }
        }
        return events;
    }

    /**
     * Reads the status through the same string-returning JniService call the game uses, so the
     * value is what the game itself would see.
     */
    private static String consentStatus() {
        return JniService.customMethodByString("CMPPolicy", "consentStatus");
    }

    @Test
    public void consentAtStartShowsTheFormAndSetsFirebaseConsent() {
        StubConsentServer.setConsentRequired(true);
        // The stub answers with purpose consents 1, 3 and 4 and vendor 755; the consent mode
        // expected below is derived from these purposes.
        StubConsentServer.answerWithConsents(List.of(1, 3, 4), List.of(755));
        SampleGameActivity game = startGame();
        ShadowLooper.idleMainLooper();

        // The game's callback heard two codes, 0 then 3, in that order; the same pair comes back
        // when consent is not required at all.
        assertEquals(List.of(0, 3), game.consentCodes);
        assertEquals(1, StubConsentServer.getFormsShown());
        assertEquals("first_flow", NFSetting.GetString(ParamValues.Cmp_PopSource));
        assertEquals(List.of("show:show_success/first_flow", "status:obtained/first_flow"), cmpEvents());
        // Each result is sent once, then cleared.
        assertEquals("", NFSetting.GetString(ParamValues.Cmp_PopShow));
        assertEquals("", NFSetting.GetString(ParamValues.Cmp_PopStatus));
        // Consent mode from IABTCF_PurposeConsents "10110000000": purpose 1 is ad storage,
        // 3 and 4 personalisation; 7 (ad user data) and 7/9/10 (analytics) are refused.
        assertEquals(Map.of(ConsentType.AD_STORAGE, ConsentStatus.GRANTED,
                ConsentType.AD_PERSONALIZATION, ConsentStatus.GRANTED,
                ConsentType.AD_USER_DATA, ConsentStatus.DENIED,
                ConsentType.ANALYTICS_STORAGE, ConsentStatus.DENIED), FirebaseAnalytics.consentSettings());
    }

    @Test
    public void startupTimeoutGivesOneAndTheLateAnswerShowsNoForm() {
        StubConsentServer.setConsentRequired(true);
        // The stub delays its info update by 8000 ms, which is longer than the startup timeout, so
        // the answer arrives after the game has already been told.
        StubConsentServer.setInfoUpdateDelay(8000);
        SampleGameActivity game = startGame();

        // The game asked during its start, a little before now.
        ShadowLooper.idleMainLooper(4800, MILLISECONDS);
        assertTrue(game.consentCodes.isEmpty());
        // Between 4800 ms and 5000 ms of fake time the timeout fires, giving the game code 1 and
        // one time_out event.
        ShadowLooper.idleMainLooper(200, MILLISECONDS);
        assertEquals(List.of(1), game.consentCodes);
        assertEquals(List.of("show:time_out/first_flow"), cmpEvents());

        // By now the delayed answer (due at about 8 s) has come in. The game gets no second code
        // and no form opens, so a late answer is ignored once the timeout has answered.
        ShadowLooper.idleMainLooper(5, SECONDS);
        assertEquals(List.of(1), game.consentCodes);
        assertEquals(0, StubConsentServer.getFormsShown());
    }

    @Test
    public void consentCommandsRequestResetAndStatus() {
        // Outside the GDPR area: ads may be requested, but consent is not "Obtained".
        SampleGameActivity game = startGame();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(0, 3), game.consentCodes);
        assertEquals(0, StubConsentServer.getFormsShown());
        assertEquals(List.of("show:not_request/first_flow", "status:not_required/first_flow"), cmpEvents());
        // While consent is not required the status is the string "0", not "Obtained".
        assertEquals("0", consentStatus());

        // Settled: a request ends at once.
        StubConsentServer.setConsentRequired(true);
        // The stub now requires consent, yet the following request shows no form, because the
        // first-flow answer is still in force.
        StubConsentServer.answerAcceptAll();
        JniService.customMethod("CMPPolicy", "request");
        ShadowLooper.idleMainLooper();
        assertEquals(0, StubConsentServer.getFormsShown());

        // Reset forgets it and reloads after 60 s; the next request shows the form.
        JniService.customMethod("CMPPolicy", "reset");
        // Sixty seconds of fake time lets the reload scheduled by reset run. The reload alone
        // opens no form; only the next request does.
        ShadowLooper.idleMainLooper(60, SECONDS);
        assertEquals(0, StubConsentServer.getFormsShown());
        JniService.customMethod("CMPPolicy", "request");
        ShadowLooper.idleMainLooper();
        assertEquals(1, StubConsentServer.getFormsShown());
        assertEquals("Obtained", consentStatus());
        assertEquals("next_flow", NFSetting.GetString(ParamValues.Cmp_PopSource));
        // After the accept-all answer, analytics storage is granted as well, unlike the partial
        // consent in the first test.
        assertEquals(ConsentStatus.GRANTED, FirebaseAnalytics.consentSettings().get(ConsentType.ANALYTICS_STORAGE));

        // Reset clears the status.
        JniService.customMethod("CMPPolicy", "reset");
        assertEquals("0", consentStatus());
    }

    @Test
    public void failedUpdateRetriesThreeTimesThenTheGameAsksAgain() {
        StubConsentServer.setConsentRequired(true);
        // The info update fails with a network error and the form with an internal error, so both
        // the start and the later form attempt fail.
        StubConsentServer.setInfoUpdateError(StubConsentServer.ERROR_INTERNET, "offline");
        StubConsentServer.setFormError(StubConsentServer.ERROR_INTERNAL, "no form");
        SampleGameActivity game = startGame();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(1), game.consentCodes);
        assertEquals(List.of("show:update_fail/first_flow"), cmpEvents());

        // Retries after 62, 64 and 68 s, then no more.
        int[] waits = {61, 1, 64, 68, 600};
        int[] failures = {1, 2, 3, 4, 4};
        for (int i = 0; i < waits.length; i++) {
            ShadowLooper.idleMainLooper(waits[i], SECONDS);
            assertEquals(failures[i], cmpEvents().size());
        }
        // Retries log events but never call the game's callback again; it keeps only its first
        // code.
        assertEquals(List.of(1), game.consentCodes);

        // Back online, the game's request re-runs the update; the next one opens the form.
        StubConsentServer.setInfoUpdateError(0, null);
        JniService.customMethod("CMPPolicy", "request");
        ShadowLooper.idleMainLooper();
        // The successful update logs no event, so the count stays at 4.
        assertEquals(4, cmpEvents().size());
        JniService.customMethod("CMPPolicy", "request");
        ShadowLooper.idleMainLooper();
        // The form stub still fails, so this request records show_fail and status request, both
        // with the next_flow source.
        assertEquals(List.of("show:show_fail/next_flow", "status:request/next_flow"),
                cmpEvents().subList(4, 6));
        assertEquals(List.of(1), game.consentCodes);
    }

    @Test
    public void requestWhileARetryWaitsGetsTheRetrysCode() {
        // Consent is not marked required here; the failing update alone makes the start answer
        // with code 1.
        StubConsentServer.setInfoUpdateError(StubConsentServer.ERROR_INTERNET, "offline");
        SampleGameActivity game = startGame();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(1), game.consentCodes);

        // Back online before the first retry; the game asks again while it waits.
        StubConsentServer.setInfoUpdateError(0, null);
        List<Integer> codes = new ArrayList<>();
        // A second Init arrives while the first retry is pending. When the retry succeeds at 62 s,
        // its code 0 goes to this new callback, and the game's original callback keeps only its 1.
        CMPMgr.Init(game, 1, (code, data) -> codes.add(code));
        ShadowLooper.idleMainLooper(62, SECONDS);
        assertEquals(List.of(0), codes);
        assertEquals(List.of(1), game.consentCodes);
    }
}
