package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** A response body handed to WebView; closing it also releases its proxy connection. */
public final class ConnectionStream extends FilterInputStream {
    public final HttpURLConnection connection;

    public ConnectionStream(HttpURLConnection connection, InputStream in) {
        super(in);
        this.connection = connection;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            connection.disconnect();
        }
    }
}
