/*
 * Tests that Robolectric creates the asset pack extraction service from an intent naming it in the
 * app's package, and that binding returns the same binder object that creation stored. A second
 * test checks that the static creation method rejects a Service of another class. The tests share
 * no state.
 */
package com.google.android.play.core.assetpacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.norletix.drivingschoolsim.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetPackExtractionServiceTest {

    @Test
    public void androidCreatesTheServiceAndBindingReturnsTheBinderCreationSet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package name must equal the build's application ID, or the intent below would name a
        // component that the package manager cannot resolve.
        assertEquals(BuildConfig.APPLICATION_ID, app.getPackageName());

        Intent intent = new Intent().setClassName(BuildConfig.APPLICATION_ID, AssetPackServiceStart.SERVICE);
        AssetPackExtractionService service = AssetPackServiceStart.createAsAndroidWould(app, intent);

        assertTrue(service.a instanceof Binder);
        // assertSame, not assertEquals: onBind must hand back the very instance stored in the
        // field, not an equal copy.
        assertSame(service.a, service.onBind(intent));
    }

    @Test
    public void baseCreationOfAnotherServiceFailsTheCast() {
        Service other = Robolectric.buildService(OtherService.class).get();

        // Passing a Service that is not an AssetPackExtractionService must throw
        // ClassCastException rather than proceed.
        assertThrows(ClassCastException.class, () -> AssetPackExtractionService.onCreate$uEn6xAkr(other));
    }

    /**
     * A minimal Service with a null binder, used only as a foreign type for the cast check.
     */
    public static class OtherService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
