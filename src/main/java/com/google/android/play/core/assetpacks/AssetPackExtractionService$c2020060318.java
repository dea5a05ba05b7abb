package com.google.android.play.core.assetpacks;

import android.app.Service;

/**
 * Runs the original creation of an {@link AssetPackExtractionService} and attaches it to its
 * delegate.
 */
public abstract class AssetPackExtractionService$c2020060318 extends Service {
  public static final void onCreate(AssetPackExtractionService context) {
    // The base Service creation runs first, then a delegate built from the application context
    // receives this service.
    AssetPackExtractionService.onCreate$uEn6xAkr(context);
    AssetPackExtractionService.b$3CPZWGxt(
        d.a(AssetPackExtractionService.getApplicationContext$YiteKbcr(context)), context);
  }
}
