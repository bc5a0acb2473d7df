package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class CollectionUtilsKt {
	public static ArrayList arrayListOf(Object... objectArray) {
		return objectArray.length == 0 ? new ArrayList() : new ArrayList(new ArrayViewList(true, objectArray));
	}

	public static GatewayList build(GatewayList gatewayList) {
		gatewayList.seal();
		gatewayList.frozen = true;
		return gatewayList.size > 0 ? gatewayList : GatewayList.EMPTY;
	}

	public static GatewayList createBuilder() {
		return new GatewayList(10);
	}

	public static IndexRange indicesOf(Collection collection) {
		collection.getClass();
		return new IndexRange(0, collection.size() - 1, 1);
	}

	public static int lastIndexOf(List list) {
		list.getClass();
		return list.size() - 1;
	}

	public static List listOfOne(Object object) {
		List singletonList = Collections.singletonList(object);
		singletonList.getClass();
		return singletonList;
	}

	public static List asListOf(Object... objectArray) {
		if (objectArray.length <= 0) {
			return EmptyImmutableList.INSTANCE;
		}
		List asList = Arrays.asList(objectArray);
		asList.getClass();
		return asList;
	}

	public static ArrayList mutableListOf(Object... objectArray) {
		return objectArray.length == 0 ? new ArrayList() : new ArrayList(new ArrayViewList(true, objectArray));
	}

	public static final List optimizeReadOnlyList(List list) {
		int size = list.size();
		return size != 0 ? size != 1 ? list : listOfOne(list.get(0)) : EmptyImmutableList.INSTANCE;
	}

	public static void throwCountOverflow() {
		throw new ArithmeticException("Count overflow has happened.");
	}

	public static void throwIndexOverflow() {
		throw new ArithmeticException("Index overflow has happened.");
	}
}
