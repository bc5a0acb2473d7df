/*
 * Supplier that returns one of a module's three services, chosen by the index fixed at
 * construction, by calling get on the matching provider each time invoke runs.
 */
package unnamed;

public final class ProviderSupplier implements ShortcutClick {
    public final int index;
    public final ServiceModule owner;

    public ProviderSupplier(ServiceModule module, int i) {
        this.index = i;
        this.owner = module;
    }

    @Override
    public final Object invoke() {
        int i = this.index;
        ServiceModule module = this.owner;
        switch (i) {
            case 0:
                return (PrimaryService) module.primaryProvider.get();
            case 1:
                return (SecondaryService) module.secondaryProvider.get();
            // Any index other than 0 or 1, including a negative one, selects the tertiary
            // provider.
            default:
                return (TertiaryService) module.tertiaryProvider.get();
        }
    }
}
