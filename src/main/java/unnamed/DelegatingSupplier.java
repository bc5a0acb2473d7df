/*
 * Action whose invoke result depends on the type code. A type of 0 resolves the owner's config
 * settings through SettingsResolver. Any other value returns a new EmptyResult.
 */
package unnamed;

public final class DelegatingSupplier implements Action {
  public final int type;
  public final ConfigOwner owner;

  public DelegatingSupplier(ConfigOwner owner, int type) {
    this.type = type;
    this.owner = owner;
  }

  @Override
  public final Object invoke() {
    switch(type) {
      case 0: {
        return SettingsResolver.resolve(owner.config.settings);
      }
      default: {
        ClientConfig config = owner.config;
        EmptyResult result = new EmptyResult();
        String name = config.source.name;
        return result;
      }
    }
  }
}
