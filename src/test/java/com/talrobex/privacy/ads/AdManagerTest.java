package com.talrobex.privacy.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's ad facade loads a scene's ad through the ad SDK stand-ins and shows it in a view. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void nativeSceneLoadsAndShowsInItsContainer() {
        Application app = RuntimeEnvironment.getApplication();
        AdManager ads = AdManager.getInstance();
        String scene = AdConstants.AdScene.sceneCleanResultNative;
        // the Application's initAds has asked the ad engines to start; they answer on the main looper
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ads.showNativeAd(app, scene));

        ads.loadAdForScene(app, scene);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.showNativeAd(app, scene));

        FrameLayout container = new FrameLayout(app);
        assertTrue(ads.showNativeAdInView(app, scene, container, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(container.getChildCount() > 0);
    }
}
