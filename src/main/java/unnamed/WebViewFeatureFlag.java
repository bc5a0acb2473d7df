/*
 * Feature flag whose mode selects one of three availability checks layered on the base check. Mode
 * 0 also requires the current WebView package version to be at least 636700000. Mode 1 requires
 * MULTI_PROCESS support and then reports whether multi-process is enabled. Any other mode is false
 * unless MULTI_PROFILE is supported, and otherwise follows the base check.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import java.util.WeakHashMap;

public final class WebViewFeatureFlag extends FeatureFlag {
    public final int mode;

    public WebViewFeatureFlag(String s, String s1, int mode) {
        super(s, s1, 2);
        this.mode = mode;
    }

    @Override
    public boolean isAvailable() {
        boolean available = false;
        switch(this.mode) {
            case 0: {
                if(super.isAvailable()) {
                    WeakHashMap instances = WebViewState.instances;
                    PackageInfo currentWebViewPackage = WebView.getCurrentWebViewPackage();
                    // From API 28 the long version code is compared; older releases use the int
                    // versionCode field. A null package counts as unavailable.
                    if(currentWebViewPackage != null && (Build.VERSION.SDK_INT >= 28 ? ApiHelpers.longVersionCode(currentWebViewPackage)
                            : currentWebViewPackage.versionCode) >= 636700000L) {
                        available = true;
                    }
                }
                return available;
            }
            case 1: {
                if(super.isAvailable() && FeatureSupport.isSupported("MULTI_PROCESS")) {
                    WeakHashMap instances = WebViewState.instances;
                    // With MULTI_PROCESS reported as supported but the multi-process feature
                    // unavailable, the check throws instead of returning false.
                    if(!FeatureSupport.multiProcessFeature.isAvailable()) {
                        throw FeatureSupport.unsupportedOperation();
                    }
                    available = WebViewGlue.factory.getStatics().isMultiProcessEnabled();
                }
                return available;
            }
            default: {
                return !FeatureSupport.isSupported("MULTI_PROFILE") ? available : super.isAvailable();
            }
        }
    }
}
