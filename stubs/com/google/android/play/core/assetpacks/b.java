// Stand-in for an internal of the asset-delivery library (not served by a registry): the binder
// that clients of AssetPackExtractionService receive. The extraction calls it serves belong to the
// app store's side and are not rebuilt, so it is a plain Binder.
package com.google.android.play.core.assetpacks;

import android.os.Binder;

public final class b extends Binder {
  b() {}
}
