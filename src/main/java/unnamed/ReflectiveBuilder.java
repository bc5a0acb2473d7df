/*
 * Object builder that creates instances of one class through its public no-argument constructor.
 * It returns itself for every field and child, so nested values are built from the same class.
 * Collections and maps are filled by casting to List and Map.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public final class ReflectiveBuilder extends ObjectBuilder {
    public final Class<?> value;

    public ReflectiveBuilder(ParserContext context, Class<?> value) {
        super(context);
        this.value = value;
    }

    @Override
    public final Object createInstance() {
        try {
            // Returns null when the class has no public no-arg constructor, or when construction
            // fails in any way.
            return this.value.getConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final Object createMapInstance() {
        // Map values come from the same class, which must therefore be a Map for putToMap to
        // succeed.
        return createInstance();
    }

    @Override
    public final ObjectBuilder getField(String str) {
        return this;
    }

    @Override
    public final ObjectBuilder getChild(String str) {
        return this;
    }

    @Override
    public final void addToCollection(Object obj, Object obj2) {
        ((List) obj).add(obj2);
    }

    @Override
    public final void putToMap(Object obj, String str, Object obj2) {
        ((Map) obj).put(str, obj2);
    }
}
