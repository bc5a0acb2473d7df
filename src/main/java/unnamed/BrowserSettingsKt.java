/*
 * Holds a single process-wide Preferences DataStore for browser settings, stored under the name
 * browser_settings and exposed as a read-only property on Context. The reflected property array is
 * what the Kotlin delegate machinery reads to resolve that property.
 */
package unnamed;

public abstract class BrowserSettingsKt {
    public static final kotlin.reflect.KProperty[] settingsProperties;
    public static final kotlin.properties.ReadOnlyProperty settingsDataStore;

    static {
        kotlin.jvm.internal.PropertyReference1Impl property = new kotlin.jvm.internal.PropertyReference1Impl(BrowserSettingsKt.class, "settingsDataStore", "getSettingsDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 1);
        settingsProperties = new kotlin.reflect.KProperty[]{kotlin.jvm.internal.Reflection.property1(property)};
        // The migrations lambda returns an empty list. The scope runs on the IO dispatcher under a
        // SupervisorJob, so one failed child job does not cancel the others.
        settingsDataStore = androidx.datastore.preferences.PreferenceDataStoreDelegateKt.preferencesDataStore("browser_settings", null, context -> kotlin.collections.CollectionsKt.emptyList(),
                kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO().plus(kotlinx.coroutines.SupervisorKt.SupervisorJob(null))));
    }

}
