package io.legado.app.data.entities;

import java.net.URI;

/** What a book source offers beside its rules. */
public final class BaseSource {
    private BaseSource() {
    }

    /** url made absolute against the source's bookSourceUrl; url as it is when it cannot be (CallbackDispatcher2 kind 2). */
    public static Object b(BookSource source, String url) {
        try {
            URI base = URI.create(source.getBookSourceUrl());
            if (base.getRawAuthority() != null && base.getRawPath().isEmpty()) {
                base = base.resolve("/");
            }
            return base.resolve(url).toString();
        } catch (RuntimeException e) {
            return url;
        }
    }
}
