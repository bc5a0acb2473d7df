/*
 * Holds one static Repository, novelTag, created for the name "novel".
 */
package unnamed;

public abstract class Repositories {
   public static final Repository novelTag;

   static {
      novelTag = new Repository("novel");
   }
}
