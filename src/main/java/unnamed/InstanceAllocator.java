/*
 * Chooses, once per class load, a way to create objects from a Class through reflection and
 * exposes it as the shared allocator. The static initializer tries sun.misc.Unsafe first, then
 * hidden ObjectStreamClass methods, then a hidden ObjectInputStream method, and finally a
 * fallback. Any exception in one attempt, such as a missing class or method or a refused access,
 * moves on to the next, so initialization itself never fails on these lookups.
 */
package unnamed;

import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class InstanceAllocator
{
    /**
     * Assigned exactly once, at the end of the static initializer.
     */
    public static final InstanceAllocator allocator;

    public abstract Object newInstance(final Class clazz) throws IllegalAccessException, InvocationTargetException;

    static {

        //  Try using sun.misc.Unsafe
        InstanceAllocator instanceAllocator;
        try {
            final Class unsafeClass = Class.forName("sun.misc.Unsafe");
            final Field f = unsafeClass.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            // The singleton field is static, so it is read with a null receiver.
            final Object unsafeInstance = f.get(null);
            final Method allocateInstance = unsafeClass.getMethod("allocateInstance", Class.class);
            instanceAllocator = new UnsafeAllocator(allocateInstance, unsafeInstance);
        }
        catch (Exception ex) {

            //  Try ObjectStreamClass with a constructor id ...
            try {

                final Method getConstructorId = ObjectStreamClass.class.getDeclaredMethod("getConstructorId", Class.class);
                getConstructorId.setAccessible(true);
                // The constructor id is looked up once, for Object.class, and handed to the
                // allocator.
                final int constructorId = (int) getConstructorId.invoke(null, Object.class);
                final Method newInstance = ObjectStreamClass.class.getDeclaredMethod("newInstance", Class.class, int.class);
                newInstance.setAccessible(true);
                instanceAllocator = new ConstructorIdAllocator(constructorId, newInstance);

            } catch (Exception ex2) {

                //  ... then ObjectInputStream ...
                try {
                    // Used when the ObjectStreamClass methods are not present or not accessible.
                    final Method newInstance = ObjectInputStream.class.getDeclaredMethod("newInstance", Class.class, Class.class);
                    newInstance.setAccessible(true);
                    instanceAllocator = new ObjectInputStreamAllocator(newInstance);
                } catch (Exception ex3) {

                    //  ... and finally, fall back
                    instanceAllocator = new FallbackAllocator();
                }
            }
        }

        allocator = instanceAllocator;
    }

}
