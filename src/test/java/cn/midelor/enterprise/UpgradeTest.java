/*
 * Raises the backend's release to versionCode 2, starts the welcome screen, accepts the offered
 * upgrade, then waits for UpgradeDailog and for an ACTION_VIEW intent that hands the downloaded
 * APK to the installer. The @After method resets the release to versionCode 1, so later tests see
 * no upgrade.
 */
package cn.midelor.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.midelor.backend.Backend;
import cn.midelor.enterprise.io.net.ApiConstant;
import cn.midelor.enterprise.ui.activity.UpgradeDailog;
import cn.midelor.enterprise.ui.activity.WelcomeActivity;
import cn.midelor.enterprise.utils.FileUtils;

/** The version check at the start: a newer release is offered, downloaded and handed to the installer. */
public class UpgradeTest extends AppTest {
    @After
    public void backToCurrentRelease() {
        // The backend state is changed only while holding its lock, as in the other tests.
        synchronized (Backend.state()) {
            Backend.state().release.versionCode = 1;
        }
    }

    @Test
    public void newerReleaseIsDownloadedAndInstalled() throws Exception {
        synchronized (Backend.state()) {
            Backend.state().release.versionCode = 2;
            Backend.state().release.versionName = "1.1";
        }
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.dialog_info_ok).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDailog);

        final Intent[] install = new Intent[1];
        // Each poll takes the next started activity; intents that are not ACTION_VIEW are consumed
        // and skipped until the install intent appears.
        waitFor(() -> (install[0] = org.robolectric.Shadows.shadowOf(welcome).getNextStartedActivity()) != null
            && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer must point at the file defaultDownloadPath + APK_NAME, and that file must
        // not be empty.
        File apk = new File(FileUtils.defaultDownloadPath + ApiConstant.APK_NAME);
        assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
        assertTrue(apk.length() > 0);
    }
}
