/*
 * Static list helpers that build growable, fixed-size or singleton lists and index ranges. Empty
 * input is replaced by the shared EmptyList, and overflow of a count or index is reported as
 * ArithmeticException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.collections.builders.ListBuilder;
import kotlin.ranges.IntRange;

public abstract class CollectionUtilsKt {
	public static ArrayList arrayListOf(Object... objectArray) {
		// With zero arguments the empty constructor is used and no Arrays.asList wrapper is made;
		// otherwise the elements are copied into a new growable list.
		return objectArray.length == 0 ? new ArrayList() : new ArrayList(Arrays.asList(objectArray));
	}

	public static List build(ListBuilder gatewayList) {
		return gatewayList.build();
	}

	public static ListBuilder createBuilder() {
		return new ListBuilder(10);
	}

	public static IntRange indicesOf(Collection collection) {
		collection.getClass();
		// An empty collection gives IntRange(0, -1), which holds no values; a collection of size 3
		// gives 0..2.
		return new IntRange(0, collection.size() - 1);
	}

	public static int lastIndexOf(List list) {
		list.getClass();
		// An empty list gives -1.
		return list.size() - 1;
	}

	public static List listOfOne(Object object) {
		List singletonList = Collections.singletonList(object);
		singletonList.getClass();
		return singletonList;
	}

	public static List asListOf(Object... objectArray) {
		if (objectArray.length <= 0) {
			return EmptyList.INSTANCE;
		}
		// The returned list is backed by the varargs array, so it has a fixed size and writes go
		// through to that array.
		List asList = Arrays.asList(objectArray);
		asList.getClass();
		return asList;
	}

	public static ArrayList mutableListOf(Object... objectArray) {
		return objectArray.length == 0 ? new ArrayList() : new ArrayList(Arrays.asList(objectArray));
	}

	public static final List optimizeReadOnlyList(List list) {
		int size = list.size();
		// Size 0 returns EmptyList, size 1 returns a singleton holding the element, and any larger
		// list is returned as it is.
		return size != 0 ? size != 1 ? list : listOfOne(list.get(0)) : EmptyList.INSTANCE;
	}

	public static void throwCountOverflow() {
		throw new ArithmeticException("Count overflow has happened.");
	}

	public static void throwIndexOverflow() {
		throw new ArithmeticException("Index overflow has happened.");
	}
}
