/*
 * Reports whether the device model, upper-cased with the root locale, matches any string in the
 * list through StringMatcher with its flag false. An empty list gives false.
 */
package unnamed;

import android.os.Build;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class DeviceModelMatcher {

    public static boolean matchesAny(List deviceModels) {
        Iterator it = deviceModels.iterator();
        while (it.hasNext()) {
            String deviceModel = (String) it.next();
            String model = Build.MODEL;
            Locale locale = Locale.ROOT;
            String upperCase = model.toUpperCase(locale);
            if (StringMatcher.matches(upperCase, deviceModel, false)) {
                return true;
            }
        }
        return false;
    }
}
