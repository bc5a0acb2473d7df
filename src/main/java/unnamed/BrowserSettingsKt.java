package unnamed;

public abstract class BrowserSettingsKt {
    public static final c92[] settingsProperties;
    public static final ah3 settingsDataStore;

    static {
        qj3 property = new qj3(BrowserSettingsKt.class, "settingsDataStore", "getSettingsDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 1);
        qp3.a.getClass();
        settingsProperties = new c92[]{property};
        // Created once at class load. Every caller gets the same "browser_settings" store.
        settingsDataStore = tb7.a("browser_settings", null, null, 14);
    }

}
