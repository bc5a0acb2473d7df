/*
 * Adapts one MutableSettings to three settings interfaces: getSettings returns the delegate
 * itself, and getIntOption reads SettingKeys.INT_OPTION through retrieve and unboxes it as an
 * Integer.
 */
package unnamed;

public final class DelegatingIntHolder implements UseCaseSettings, ReadableSettings, OutputSettings {
    public final MutableSettings delegate;

    public DelegatingIntHolder(MutableSettings delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Settings getSettings() {
        return this.delegate;
    }

    @Override
    public final int getIntOption() {
        return (Integer) this.retrieve(SettingKeys.INT_OPTION);
    }
}
