/*
 * Checks where the banner, MREC and native ad classes put their views on the activity's decor
 * view, their sizes and gravity, what closing does, and which messages reach the game.
 */
package com.zalnorix.unitylibs.ads.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.zalnorix.unitylibs.GameHost;
import com.zalnorix.unitylibs.ZalnoRixActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class AdViewTest extends GameHost {

    /**
     * The most recently added view is the decor view's last child, which is how each test finds
     * the ad view it just created.
     */
    private static View lastChild(ZalnoRixActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    @Test
    public void bannerSitsOnTheDecorViewAndClosesAndShowsAgain() {
        ZalnoRixActivity activity = launch();
        ProgrammaticBannerAdActivity banner = new ProgrammaticBannerAdActivity();
        // true puts the banner at the top, full width and 50 dp high on a phone. Clicking it
        // forwards OnBannerAdClicked.
        banner.onInit("banner-unit", true);
        idle();
        MaxAdView view = (MaxAdView) lastChild(activity);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(AppLovinSdkUtils.dpToPx(activity, 50), params.height);
        assertEquals(Gravity.TOP, params.gravity);
        view.performClick();

        // Closing detaches the banner but keeps it. onShowAd(false) adds the same view again, now
        // at the bottom, and sends no new load message.
        banner.onCloseAd();
        idle();
        assertNull(view.getParent());
        banner.onShowAd(false);
        idle();
        assertEquals(view, lastChild(activity));
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
        assertEquals("[AdsManager.OnAppOpenLoaded(), AdsManager.OnBannerAdLoaded(), AdsManager.OnBannerAdClicked()]", unity().toString());
    }

    @Test
    public void bannerIsTallerOnTablets() {
        // A smallest width of 600 dp makes the banner 90 dp high instead of 50.
        RuntimeEnvironment.setQualifiers("sw600dp");
        ZalnoRixActivity activity = launch();
        new ProgrammaticBannerAdActivity().onInit("banner-unit", false);
        idle();

        assertEquals(AppLovinSdkUtils.dpToPx(activity, 90), lastChild(activity).getLayoutParams().height);
    }

    @Test
    public void mrecIsCentredAndCloseDestroysIt() {
        ZalnoRixActivity activity = launch();
        ProgrammaticMrecAdActivity mrec = new ProgrammaticMrecAdActivity();
        mrec.onInit("mrec-unit");
        idle();
        MaxAdView view = (MaxAdView) lastChild(activity);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(AppLovinSdkUtils.dpToPx(activity, 300), params.width);
        assertEquals(AppLovinSdkUtils.dpToPx(activity, 250), params.height);
        assertEquals(Gravity.CENTER, params.gravity);
        view.performClick();

        // Closing destroys the MREC: it loses its children, and the click after that sends no
        // second OnMrecAdClicked.
        mrec.onCloseAd();
        idle();
        assertEquals(0, view.getChildCount());
        view.performClick();
        assertEquals("[AdsManager.OnAppOpenLoaded(), AdsManager.OnMrecAdLoaded(), AdsManager.OnMrecAdClicked()]", unity().toString());
    }

    @Test
    public void nativeAdIsAddedAndCloseDestroysAdAndLoader() {
        ZalnoRixActivity activity = launch();
        TemplateNativeAdActivity nativeAd = new TemplateNativeAdActivity();
        nativeAd.onInit("native-unit");
        idle();
        MaxNativeAdView first = (MaxNativeAdView) lastChild(activity);
        // A second onInit replaces the first native view, which is detached, and sends a second
        // OnNativeAdLoaded.
        nativeAd.onInit("native-unit");
        idle();
        MaxNativeAdView view = (MaxNativeAdView) lastChild(activity);
        assertNull(first.getParent());
        view.performClick();

        // Closing empties and detaches the view, and the later click is not forwarded.
        nativeAd.onCloseAd();
        idle();
        assertEquals(0, view.getChildCount());
        assertNull(view.getParent());
        view.performClick();
        assertEquals("[AdsManager.OnAppOpenLoaded(), AdsManager.OnNativeAdLoaded(), AdsManager.OnNativeAdLoaded(), AdsManager.OnNativeAdClicked()]",
                unity().toString());
    }

    @Test
    public void emptyAdUnitIdFailsToLoad() {
        launch();
        // An empty ad unit id makes each of the three classes report a load failure to the game.
        new ProgrammaticBannerAdActivity().onInit("", true);
        new ProgrammaticMrecAdActivity().onInit("");
        new TemplateNativeAdActivity().onInit("");
        idle();

        assertTrue(unity().containsAll(Arrays.asList("AdsManager.OnBannerAdLoadedFailed()",
                "AdsManager.OnMrecAdLoadFailed()", "AdsManager.OnNativeAdLoadFailed()")));
    }
}
