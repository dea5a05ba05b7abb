// Stand-in for the generated holder that AssetPackExtractionService.onCreate reads: the creation
// handler, AssetPackExtractionService$c2020060318.onCreate(AssetPackExtractionService), resolved
// once from its class and parameter types.
package com.ironsource.sdk.service.Connectivity.uWVE;

import com.google.android.play.core.assetpacks.AssetPackExtractionService;
import com.google.android.play.core.assetpacks.AssetPackExtractionService$c2020060318;

import java.lang.reflect.Method;

public final class RuyYVYsuO {
  public static final Method YOXbAIaHwK;

  static {
    try {
      YOXbAIaHwK = AssetPackExtractionService$c2020060318.class
          .getMethod("onCreate", AssetPackExtractionService.class);
    } catch (NoSuchMethodException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private RuyYVYsuO() {}
}
