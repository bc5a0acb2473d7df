/*
 * Model factory in which every create path ends in ModelInstantiator.newInstance on a Java class.
 * createForReference unwraps the class reference and calls createWithExtras, which ignores extras
 * and calls create. A subclass that overrides create therefore changes all three paths.
 */
package unnamed;

public class ViewModelFactory implements ModelProvider {
   public static ViewModelFactory instance;

   @Override
   public ScopedModel createWithExtras(final Class modelClass, final ModelExtras extras) {
      return this.create(modelClass);
   }

   @Override
   public final ScopedModel createForReference(ClassReference modelClass, ModelExtras extras) {
      Class javaClass = modelClass.jClass;
      return this.createWithExtras(javaClass, extras);
   }

   @Override
   public ScopedModel create(Class modelClass) {
      return ModelInstantiator.newInstance(modelClass);
   }
}
