/*
 * Holds one CacheSource reference, fixed at construction.
 */
package unnamed;

public final class CacheWrapper {
   public final CacheSource cache;

   public CacheWrapper(CacheSource cache) {
      this.cache = cache;
   }
}
