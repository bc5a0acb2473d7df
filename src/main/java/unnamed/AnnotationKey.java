/*
 * Pairs an annotated element with an annotation class to form a map or set key. Two keys are
 * equal, and hash alike, when both fields match under Objects.equals, so either field may be null.
 */
package unnamed;

import java.lang.reflect.AnnotatedElement;
import java.util.Objects;

public final class AnnotationKey {

	public final AnnotatedElement element;
	public final Class annotationClass;

	public AnnotationKey(AnnotatedElement element, Class annotationClass) {
		this.element = element;
		this.annotationClass = annotationClass;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o == null || getClass() != o.getClass()) {
			return false;
		} else {
			AnnotationKey that = (AnnotationKey) o;
			return Objects.equals(this.element, that.element)
					&& Objects.equals(this.annotationClass, that.annotationClass);
		}
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.element, this.annotationClass);
	}
}
