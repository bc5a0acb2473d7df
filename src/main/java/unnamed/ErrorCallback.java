/*
 * Callback contract adding one onError(Throwable) method to CallbackBase.
 */
package unnamed;

public interface ErrorCallback extends CallbackBase {

    void onError(Throwable throwable);
}
