package unnamed;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Posts one traffic report to each candidate host in turn. It returns true only when a host
 * answers 2xx with ok set to true.
 */
public final class TrafficReportJob extends SuspendLambda implements Function2 {

    public final String deviceId;

    public final String reportId;

    public final long bytesUp;

    public final long bytesDown;

    public TrafficReportJob(String str, String str2, long j, long j2, Continuation continuation) {
        super(2, continuation);
        this.deviceId = str;
        this.reportId = str2;
        this.bytesUp = j;
        this.bytesDown = j2;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new TrafficReportJob(this.deviceId, this.reportId, this.bytesUp, this.bytesDown, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((TrafficReportJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultChecks.throwOnFailure(obj);
        AtomicReference atomicReference = TrafficReporter.lastGoodHost;
        String str = this.deviceId;
        String str2 = this.reportId;
        VpnTrafficReporter reporter = VpnTrafficReporter.INSTANCE;
        String str3 = (String) VpnTrafficReporter.scope.invoke();
        long j = this.bytesUp;
        long j2 = this.bytesDown;
        // Serializes the report body, which includes the day string from the reporter's scope and
        // both byte counts.
        String string = new JSONObject().put("device_id", str).put("report_id", str2).put("day", str3).put("bytes_up", j).put("bytes_down", j2).put("app_version", StringUtils.a0(32, "1.4.1")).toString();
        Charset charset = StandardCharsets.UTF_8;
        byte[] bytes = string.getBytes(charset);
        ClickSources dnsZoneManager = ClickSources.INSTANCE;
        ArrayList<String> urls = ClickSources.buildUrls();
        AtomicReference atomicReference2 = TrafficReporter.lastGoodHost;
        String str4 = (String) atomicReference2.get();
        // Try the last host that accepted a report first
        if (str4 != null && !StringUtils.D(str4)) {
            // The last good host is moved to the front and removed from the rest, so it is tried
            // only once.
            List listListOfOne = CollectionUtilsKt.listOfOne(str4);
            ArrayList arrayList = new ArrayList();
            for (String str5 : urls) {
                if (!BindingChecks.areEqual(str5, str4)) {
                    arrayList.add(str5);
                }
            }
            urls = ChapterHelper.plus(listListOfOne, arrayList);
        }
        Throwable lastError = null;
        for (String str6 : urls) {
            HttpURLConnection connection = null;
            boolean accepted;
            try {
                connection = TrafficReporter.openPost(str6 + "/api/v1/traffic/report", bytes);
                int responseCode = connection.getResponseCode();
                // Success codes read the body from the input stream; other codes read it from the
                // error stream.
                InputStream errorStream = 200 <= responseCode && responseCode < 300 ? connection.getInputStream() : connection.getErrorStream();
                String str7;
                if (errorStream != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream, StandardCharsets.UTF_8), 8192);
                    try {
                        str7 = TextReaderUtil.readText(reader);
                    } catch (Throwable th) {
                        ExceptionHelper.closeFinally(reader, th);
                        throw th;
                    }
                    reader.close();
                } else {
                    str7 = null;
                }
                if (str7 == null) {
                    str7 = "";
                }
                // An empty or missing body counts as a failure, so the next host is tried.
                if (StringUtils.D(str7)) {
                    throw new IllegalStateException("HTTP " + responseCode + " 空响应");
                }
                JSONObject jSONObject = new JSONObject(str7);
                if (200 <= responseCode && responseCode < 300 && jSONObject.optBoolean("ok", false)) {
                    // The accepting host is remembered for the next report.
                    atomicReference2.set(str6);
                    accepted = true;
                } else {
                    String strOptString = jSONObject.optString("error", "HTTP " + responseCode);
                    // Server errors and rate limiting move on to the next host; other 4xx stop reporting
                    if (400 > responseCode || responseCode >= 500 || responseCode == 429) {
                        throw new IllegalStateException(strOptString);
                    }
                    // Any other 4xx is a rejection. The method returns false without trying the
                    // remaining hosts.
                    Log.w("VpnTrafficReport", "上报被拒绝: ".concat(strOptString));
                    accepted = false;
                }
            } catch (Exception e) {
                Log.d("VpnTrafficReport", "上报失败 " + str6 + ": " + e.getMessage());
                if (connection != null) {
                    connection.disconnect();
                }
                lastError = e;
                continue;
            } catch (Throwable th3) {
                // Throwables that are not exceptions still disconnect, then propagate.
                if (connection != null) {
                    connection.disconnect();
                }
                throw th3;
            }
            connection.disconnect();
            return Boolean.valueOf(accepted);
        }
        // Every host failed. Only the last error is logged.
        StringBuilder sb = new StringBuilder("全部节点上报失败: ");
        sb.append(lastError != null ? lastError.getMessage() : null);
        Log.d("VpnTrafficReport", sb.toString());
        return Boolean.valueOf(false);
    }
}
