/*
 * ICY stream metadata entry whose identity is its raw bytes: equals and hashCode use only
 * rawMetadata, so two entries with the same bytes but a different title or url are equal.
 */
package unnamed;

import java.util.Arrays;

public final class IcyMetadata implements MetadataEntry {
    public final byte[] rawMetadata;
    public final String title;
    public final String url;

    public IcyMetadata(String title, String url, byte[] rawMetadata) {
        this.rawMetadata = rawMetadata;
        this.title = title;
        this.url = url;
    }

    @Override
    public final void applyTo(MetadataBuilder builder) {
        // A null title leaves the builder's existing title untouched; applyTo never applies url or
        // the raw bytes.
        String str = this.title;
        if (str != null) {
            builder.title = str;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || IcyMetadata.class != obj.getClass()) {
            return false;
        }
        return Arrays.equals(this.rawMetadata, ((IcyMetadata) obj).rawMetadata);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.rawMetadata);
    }

    @Override
    public final String toString() {
        int length = this.rawMetadata.length;
        StringBuilder sb = new StringBuilder();
        sb.append("ICY: title=\"");
        sb.append(this.title);
        sb.append("\", url=\"");
        sb.append(this.url);
        sb.append("\", rawMetadata.length=\"");
        // HtmlTemplate.finish receives the byte count and the closing quote to append.
        return HtmlTemplate.finish(length, "\"", sb);
    }
}
