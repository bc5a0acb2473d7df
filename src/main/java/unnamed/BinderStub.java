/*
 * Abstract Binder that implements ServiceInterface and fixes DEFAULT_CODE at 0.
 */
package unnamed;

import android.os.Binder;

public abstract class BinderStub extends Binder implements ServiceInterface
{
    public static final int DEFAULT_CODE = 0;
}
