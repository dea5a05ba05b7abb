// Stand-in for an internal of the asset-delivery library (not served by a registry): the
// extraction component, built from the application context, that hands an
// AssetPackExtractionService its binder.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class a {
  final Context context;

  a(Context context) {
    this.context = context;
  }

  public void b(AssetPackExtractionService service) {
    service.a = new b();
  }
}
