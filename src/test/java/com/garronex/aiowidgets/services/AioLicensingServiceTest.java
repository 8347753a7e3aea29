/*
 * Runs AioLicensingService under Robolectric, where no licensing provider is installed, waits for
 * the service to stop itself, and checks that the outcome recorded in its LicensePolicy shared
 * preferences is ERROR.
 */
package com.garronex.aiowidgets.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AioLicensingServiceTest {

    @Test
    public void checkWithoutLicensingServiceReportsErrorAndStops() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent intent = new Intent(app, AioLicensingService.class);
        final ServiceController<AioLicensingService> controller =
                Robolectric.buildService(AioLicensingService.class, intent).create().startCommand(0, 1);
        final AioLicensingService service = controller.get();

        // The check runs on the service's own looper thread.
        final long end = System.currentTimeMillis() + 10000L;
        // Polls for up to ten seconds in 10 ms sleeps so the test neither hangs nor depends on
        // exact timing; the assertion below then reports a timeout.
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }

        assertTrue(shadowOf(service).isStoppedBySelf());
        // No licensing service resolves and the signature checksum (-1 here) is not the one the
        // code names, so the code reports an error.
        assertEquals("ERROR", app.getSharedPreferences("LicensePolicy", Context.MODE_PRIVATE)
                .getString("OUTCOME", null));
        controller.destroy();
    }
}
