package com.google.android.play.core.assetpacks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.norletix.drivingschoolsim.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start of the asset pack extraction service, with Robolectric as the Android host: the
 * service is resolved from the package manager, created and bound as Android would. Run it with
 * {@code mvn -q test -Dtest=AssetPackServiceStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetPackServiceStart {

    static final String SERVICE = "com.google.android.play.core.assetpacks.AssetPackExtractionService";

    /** Resolves the service that the intent names in this package and creates it. */
    static AssetPackExtractionService createAsAndroidWould(Context context, Intent intent)
            throws ClassNotFoundException {
        ResolveInfo resolved = context.getPackageManager().resolveService(intent, 0);
        System.out.println("resolved " + resolved.serviceInfo.packageName + "/" + resolved.serviceInfo.name);
        Class<? extends AssetPackExtractionService> type = Class.forName(resolved.serviceInfo.name)
                .asSubclass(AssetPackExtractionService.class);
        AssetPackExtractionService service = Robolectric.buildService(type, intent).create().get();
        System.out.println("created, binder " + service.a);
        return service;
    }

    @Test
    public void start() throws Exception {
        Intent intent = new Intent().setClassName(BuildConfig.APPLICATION_ID, SERVICE);
        AssetPackExtractionService service =
                createAsAndroidWould(RuntimeEnvironment.getApplication(), intent);
        System.out.println("onBind returned " + service.onBind(intent));
    }
}
