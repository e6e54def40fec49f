/*
 * Robolectric tests of the privacy and terms screens that the SDK draws over the sample game. They
 * cover the web dialog opened through JniService.customMethod, the first-run privacy dialog whose
 * answer is stored in NFSetting, the terms dialog with its two links, and the scrollable web
 * window. Each test starts a SampleGameActivity, clicks views found by resource id, and then
 * checks what was loaded, started or stored. A dialog counts as closed when its views can no
 * longer be found in the activity. Answers records the CallBackAlert answers in order, so a test
 * can see which ones fired.
 */
package com.nf.view.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nf.cinterface.CallBackAlert;
import com.nf.common.core.R;
import com.nf.jni.JniService;
import com.nf.sample.SampleGameActivity;
import com.nf.util.NFSetting;
import com.nf.view.webView.MyWebView;
import com.nf.view.webView.NFWebViewWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {

    /**
     * Records each CallBackAlert answer as "sure" or "cancel", in the order the dialog calls them.
     */
    static class Answers implements CallBackAlert {
        final List<String> clicks = new ArrayList<>();

        @Override
        public void onClickSure() {
            clicks.add("sure");
        }

        @Override
        public void onClickCancel() {
            clicks.add("cancel");
        }
    }

    private static SampleGameActivity startGame() {
        return Robolectric.buildActivity(SampleGameActivity.class).setup().get();
    }

    /**
     * Reads a view's text by id. The cast fails if the id names a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void policyAndTermsOpenInTheWebDialog() {
        SampleGameActivity game = startGame();
        // "privacy" loads the privacy page under the "Privacy Policy" title, while "subscribe"
        // below loads the terms page under "Terms of Service".
        JniService.customMethod("PrivacyPolicy", "privacy");
        // The dialog appears only after the main looper is idled.
        ShadowLooper.idleMainLooper();
        MyWebView web = game.findViewById(R.id.main_webView);
        assertEquals("https://example.com/privacy.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Privacy Policy", text(game, R.id.privacyTitle2));
        game.findViewById(R.id.btnAccept2).performClick();
        // Accepting removes the web dialog, so the second call adds a fresh one with the same ids.
        assertNull(game.findViewById(R.id.main_webView));

        JniService.customMethod("PrivacyPolicy", "subscribe");
        ShadowLooper.idleMainLooper();
        web = game.findViewById(R.id.main_webView);
        assertEquals("https://example.com/terms.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Terms of Service", text(game, R.id.privacyTitle2));
    }

    @Test
    public void firstRunPolicyIsAcceptedOnceOrEndsTheGame() {
        SampleGameActivity game = startGame();
        Answers answers = new Answers();
        new PrivacyDialog().showDialog(game, "privacy_policy.html", answers);
        assertTrue(text(game, R.id.privacyText).contains("stores your settings and game progress"));
        // Cancel both ends the activity and leaves PrivacyAccept false, so the next start asks
        // again.
        game.findViewById(R.id.btnCancel).performClick();
        assertTrue(game.isFinishing());
        assertFalse(NFSetting.GetBool("PrivacyAccept"));

        // A second activity stands for the next start of the game, and the stored PrivacyAccept
        // value carries over to it.
        game = startGame();
        new PrivacyDialog().showDialog(game, "privacy_policy.html", answers);
        game.findViewById(R.id.btnAccept).performClick();
        assertNull(game.findViewById(R.id.privacyText));
        assertTrue(NFSetting.GetBool("PrivacyAccept"));
        // Once accepted, the next start goes on at once.
        new PrivacyDialog().showDialog(game, "privacy_policy.html", answers);
        assertNull(game.findViewById(R.id.privacyText));
        // The two "sure" entries come from the Accept click and from the third showDialog, which
        // answers at once. Cancel added no "cancel", so ending the game did not go through
        // onClickCancel.
        assertEquals(List.of("sure", "sure"), answers.clicks);
    }

    @Test
    public void termsDialogOpensItsLinksAndIsAccepted() {
        SampleGameActivity game = startGame();
        List<Object> accepted = new ArrayList<>();
        // showPrivacy gets no activity, yet its views appear in game, the activity just started.
        // Its callback takes one argument, so a list's add serves as it.
        new TermsPrivacyDialog().showPrivacy(accepted::add);
        game.findViewById(R.id.nf_terms_of_service).performClick();
        // getNextStartedActivity hands out started intents in order, so the terms link's intent is
        // read first and the privacy link's intent next.
        assertEquals("https://example.com/terms.html", shadowOf(game).getNextStartedActivity().getDataString());
        game.findViewById(R.id.nf_privacy_policy).performClick();
        Intent link = shadowOf(game).getNextStartedActivity();
        // A link opens as an ACTION_VIEW intent that carries the page URL as its data.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/privacy.html", link.getDataString());

        // Accept removes the dialog, stores TermsPrivacyDialog as true and calls the callback
        // exactly once.
        game.findViewById(R.id.btnAccept).performClick();
        assertNull(game.findViewById(R.id.nf_terms_of_service));
        assertTrue(NFSetting.GetBool("TermsPrivacyDialog"));
        assertEquals(1, accepted.size());
    }

    @Test
    public void webWindowShowsAPageWithBackToTopAndCloses() {
        SampleGameActivity game = startGame();
        NFWebViewWindow window = new NFWebViewWindow();
        List<String> closed = new ArrayList<>();
        // The close callback is set before the window is shown, so closing can report to it.
        window.setOnCloseCallback(() -> closed.add("closed"));
        window.showWebView(game, "https://example.com/help.html");
        MyWebView web = game.findViewById(R.id.main_webView);
        View top = game.findViewById(R.id.webViewTop);
        assertEquals("https://example.com/help.html", shadowOf(web).getLastLoadedUrl());

        // A scroll of 40 px makes the back-to-top button visible with no looper idling, so the
        // scroll change is handled at once.
        web.setScrollY(40);
        assertEquals(View.VISIBLE, top.getVisibility());
        // The button scrolls back to 0 and hides itself again.
        top.performClick();
        assertEquals(0, web.getScrollY());
        assertEquals(View.GONE, top.getVisibility());

        // Closing removes the web view and calls the close callback once.
        game.findViewById(R.id.webViewCloseBtn).performClick();
        assertNull(game.findViewById(R.id.main_webView));
        assertEquals(List.of("closed"), closed);
    }
}
