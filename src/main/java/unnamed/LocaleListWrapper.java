/*
 * Wraps an Android LocaleList and forwards equality, hashing and text form to it, so two wrappers
 * match exactly when their lists are equal.
 */
package unnamed;

import android.os.LocaleList;

public final class LocaleListWrapper {
    public final LocaleList locales;

    public LocaleListWrapper(LocaleList localeList) {
        this.locales = localeList;
    }

    @Override
    public final boolean equals(Object other) {
        LocaleList otherLocales = ((LocaleListWrapper) other).locales;

        return this.locales.equals(otherLocales);
    }

    @Override
    public final int hashCode() {
        return this.locales.hashCode();
    }

    @Override
    public final String toString() {
        return this.locales.toString();
    }
}
