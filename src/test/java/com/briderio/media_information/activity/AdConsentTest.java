/*
 * Checks that the gallery's banner ad request marks ads non-personalised ("npa" set to "1") for a
 * stored non-personalised consent answer, and carries no "npa" for a personalised one.
 */
package com.briderio.media_information.activity;

import static com.briderio.media_information.host.AppHost.app;
import static com.briderio.media_information.host.AppHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.briderio.media_information.MediaStoreProvider;
import com.briderio.media_information.R;
import com.briderio.media_information.b.AppConstants;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdConsentTest
{
    private Bundle galleryAdExtras(int consent) throws Exception
    {
        // commit writes the answer synchronously, so it is stored before the gallery is launched.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("gdpr_consent", consent).commit();
        MediaGalleryActivity gallery = launch(new Intent(app(), MediaGalleryActivity.class));
        return ((AdView) gallery.findViewById(R.id.adView)).getRequest().getNetworkExtrasBundle(AdMobAdapter.class);
    }

    @Test
    public void adsAreNonPersonalisedUnlessTheAnswerWasPersonalised() throws Exception
    {
        // The gallery queries the media store, so storage is set mounted and this provider is
        // registered under its authority first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        // Each call launches a fresh gallery, so the second answer is read anew.
        assertEquals("1", galleryAdExtras(AppConstants.ConsentState.STATE_NON_PERSONALIZED).getString("npa"));
        assertNull(galleryAdExtras(AppConstants.ConsentState.STATE_PERSONALIZED).getString("npa"));
    }
}
