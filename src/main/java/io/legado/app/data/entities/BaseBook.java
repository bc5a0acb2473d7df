package io.legado.app.data.entities;

import java.util.Map;

/** A book as a source's rules see it: the variables saved with it, read by key. */
public interface BaseBook {
    Map<String, String> getVariableMap();

    /** The book's variable named key, or null (CallbackDispatcher2 kind 1). */
    static Object b(BaseBook book, String key) {
        return book.getVariableMap().get(key);
    }
}
