/*
 * Drives the info screen under Robolectric. The back button and the back key must each finish it.
 * The privacy policy row must open the policy URL only while the active network is connected. The
 * banner must end up hidden once the ads SDK reports no ad. Each test builds its own activity, so
 * the checks share no state.
 */
package dream.villa.flash.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.TestSupport;

/** The info screen: back, the privacy policy link, and its banner when the ads SDK has no ad. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    private InfoActivity startInfo() {
        // setup() runs create, start and resume and makes the window visible, so performClick
        // reaches the activity's real listeners.
        return Robolectric.buildActivity(InfoActivity.class).setup().get();
    }

    @Test
    public void backButtonAndBackKeyFinish() {
        InfoActivity info = startInfo();
        info.findViewById(R.id.button_back).performClick();
        assertTrue(info.isFinishing());

        // A finishing activity cannot be reused for the second check, so the back key gets a fresh
        // instance.
        info = startInfo();
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }

    @Test
    public void privacyLinkOpensOnlyWhenConnected() {
        InfoActivity info = startInfo();
        info.findViewById(R.id.layoutPrivacyPolicy).performClick();
        // Before any network info is set, the click must start an ACTION_VIEW intent carrying the
        // privacy_url string as its data.
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(info.getString(R.string.privacy_url), intent.getDataString());

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network reported as DISCONNECTED must block the link, just as no active network does
        // below. The first intent was already consumed by getNextStartedActivity, so null here
        // means no new start.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        info.findViewById(R.id.layoutPrivacyPolicy).performClick();
        assertNull(shadowOf(info).getNextStartedActivity());

        shadowOf(manager).setActiveNetworkInfo(null);
        info.findViewById(R.id.layoutPrivacyPolicy).performClick();
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void bannerWithNoFillIsHidden() {
        // Only create() runs here, unlike startInfo. Forcing the banner VISIBLE first means the
        // GONE that the poll waits for has to come from the ad callback.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).create().get();
        View adView = info.findViewById(R.id.adsview);
        // Shown until the ads SDK answers; its "no fill" hides it.
        adView.setVisibility(View.VISIBLE);
        assertTrue(TestSupport.waitFor(() -> adView.getVisibility() == View.GONE));
    }
}
