/*
 * Wraps another UpstreamSource and passes every call through to it. Along the way it adds up the
 * bytes read and records the uri and response headers seen by the latest open. Only read changes
 * bytesRead, so the count totals reads across all opens.
 */
package unnamed;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

public final class CountingDataSource implements UpstreamSource {
    public long bytesRead;
    public final UpstreamSource upstream;
    public Uri uri;
    public Map uriHeaders;

    /**
     * A null upstream fails here; uri and uriHeaders stay empty until the first open.
     */
    public CountingDataSource(UpstreamSource dataSource) {
        if (dataSource == null) {
            throw new NullPointerException();
        }
        this.upstream = dataSource;
        this.uri = Uri.EMPTY;
        this.uriHeaders = Collections.EMPTY_MAP;
    }

    @Override
    public final void addTransferListener(TransferObserver transferListener) {
        if (transferListener == null) {
            throw new NullPointerException();
        }
        this.upstream.addTransferListener(transferListener);
    }

    @Override
    public final long open(SourceSpec dataSpec) throws UnsupportedEncodingException, ResponseCodeException, DataSourceException {
        // The requested uri is kept afterwards only if the upstream reports none.
        this.uri = dataSpec.uri;
        this.uriHeaders = Collections.EMPTY_MAP;
        try {
            return this.upstream.open(dataSpec);
        } finally {
            // This block runs whether or not upstream.open throws, so the upstream's uri and
            // headers are recorded after a failed open too.
            Uri uri = this.upstream.getUri();
            if (uri != null) {
                this.uri = uri;
            }
            this.uriHeaders = this.upstream.getResponseHeaders();
        }
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws FileSourceException, ContentSourceException, RawResourceException,
            AssetSourceException, UdpSourceException, HttpSourceException {
        int i3 = this.upstream.read(bArr, i, i2);
        // A return of -1 marks the end of input and is not counted; reads returning 100, 50 and
        // then -1 leave bytesRead at 150.
        if (i3 != -1) {
            this.bytesRead += i3;
        }
        return i3;
    }

    @Override
    public final Uri getUri() {
        // Asks the upstream directly instead of returning the recorded uri field.
        return this.upstream.getUri();
    }

    @Override
    public final Map getResponseHeaders() {
        return this.upstream.getResponseHeaders();
    }

    @Override
    public final void close() throws FileSourceException, ContentSourceException, RawResourceException, AssetSourceException,
            HttpSourceException {
        this.upstream.close();
    }
}
