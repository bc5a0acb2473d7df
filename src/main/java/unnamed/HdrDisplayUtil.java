/*
 * Reports whether the default display (id 0) is HDR and lists HDR type 1 among its supported
 * types. Each step falls back to false: no DisplayManager, no display, isHdr false, or null HDR
 * capabilities.
 */
package unnamed;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

public abstract class HdrDisplayUtil {
    public static boolean supportsHdr(Context context) {
        Display display;
        Display.HdrCapabilities hdrCapabilities;
        boolean hdr;
        DisplayManager displayManager = (DisplayManager)context.getSystemService("display");
        if(displayManager != null) {
            display = displayManager.getDisplay(0);
        } else {
            display = null;
        }
        if(display != null) {
            hdr = display.isHdr();
        } else {
            hdr = false;
        }
        if(!hdr) {
            return false;
        }
        hdrCapabilities = display.getHdrCapabilities();
        if(hdrCapabilities == null) {
            return false;
        }
        int[] supportedHdrTypes = hdrCapabilities.getSupportedHdrTypes();
        int length = supportedHdrTypes.length;
        // Linear scan that returns on the first match; an empty type array falls through to false.
        for(int i = 0; i < length; ++i) {
            int type = supportedHdrTypes[i];
            // 1 is Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION.
            if(type == 1) {
                return true;
            }
        }
        return false;
    }
}
