package com.google.android.play.core.assetpacks;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ironsource.sdk.service.Connectivity.uWVE.RuyYVYsuO;

import io.bidmachine.media3.extractor.ts.eovl.nZZAMtRoMA;

/**
 * A service for asset pack extraction.
 */
public class AssetPackExtractionService extends Service {

  public b a;

  public AssetPackExtractionService() {}

  public static void b$3CPZWGxt(a delegate, AssetPackExtractionService context) {
    delegate.b(context);
  }

  public static Context getApplicationContext$YiteKbcr(Context context) {
    return context.getApplicationContext();
  }

  /**
   * Lets outside code run the base Service.onCreate; a non-AssetPackExtractionService argument
   * fails the cast.
   */
  public static void onCreate$uEn6xAkr(Service service) {
    ((AssetPackExtractionService) service).super$onCreate();
  }

  @Override
  public final IBinder onBind(Intent intent) {
    // The binder is produced by a handler that is resolved reflectively at runtime.
    try {
      // Called statically with a null receiver; a result that is not an IBinder (or null) fails
      // the cast.
      return (IBinder) nZZAMtRoMA.zBluad.invoke(null, this, intent);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  @Override
  public final void onCreate() {
    // The creation logic runs in a handler that is resolved reflectively at runtime.
    try {
      RuyYVYsuO.YOXbAIaHwK.invoke(null, this);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  /** Rethrows any throwable unchanged without declaring it. */
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    // The unchecked cast is erased, so checked throwables pass through unwrapped; callers write
    // "throw" only to satisfy the compiler.
    throw (T) thrown;
  }

  /**
   * Calls the base onCreate directly, skipping the overriding handler.
   */
  private void super$onCreate() {
    super.onCreate();
  }
}
