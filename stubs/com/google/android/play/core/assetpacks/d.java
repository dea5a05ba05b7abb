// Stand-in for an internal of the asset-delivery library (not served by a registry): the entry
// point that builds the extraction component from the application context.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class d {
  private d() {}

  public static a a(Context applicationContext) {
    return new a(applicationContext);
  }
}
