package io.legado.app.model.analyzeRule;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import unnamed.RequestContinuation;

/** A url a source's rule produced, ready to be requested. */
public final class AnalyzeUrl {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public final String url;

    public AnalyzeUrl(String url) {
        this.url = url;
    }

    /** Requests the url and returns its body decoded with charset (UTF-8 when blank); CallbackDispatcher kind 1. */
    public static Object handleRequest(AnalyzeUrl analyzeUrl, String charset, RequestContinuation continuation) {
        Request request = new Request.Builder().url(analyzeUrl.url).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            byte[] bytes = body != null ? body.bytes() : new byte[0];
            return new String(bytes, charset == null || charset.trim().isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(charset.trim()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
