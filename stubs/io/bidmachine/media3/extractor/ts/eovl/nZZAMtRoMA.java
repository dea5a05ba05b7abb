// Stand-in for the generated holder that AssetPackExtractionService.onBind reads: the binding
// handler, a static (AssetPackExtractionService, Intent) -> IBinder that returns the binder that
// creation gave the service, resolved once from its class and parameter types.
package io.bidmachine.media3.extractor.ts.eovl;

import android.content.Intent;
import android.os.IBinder;

import com.google.android.play.core.assetpacks.AssetPackExtractionService;

import java.lang.reflect.Method;

public final class nZZAMtRoMA {
  public static final Method zBluad;

  static {
    try {
      zBluad = nZZAMtRoMA.class
          .getMethod("onBind", AssetPackExtractionService.class, Intent.class);
    } catch (NoSuchMethodException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private nZZAMtRoMA() {}

  public static IBinder onBind(AssetPackExtractionService service, Intent intent) {
    return service.a;
  }
}
