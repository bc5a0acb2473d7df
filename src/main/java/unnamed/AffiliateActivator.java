package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.time.Instant;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kotlin.Result.Failure;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AffiliateActivator {
    public static final AtomicBoolean activationStarted = new AtomicBoolean(false);

    public static void activate(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        InstallationStore installationStore = new InstallationStore(context, 0);
        long now = System.currentTimeMillis();
        boolean hasCredential;
        synchronized (installationStore) {
            hasCredential = installationStore.getCredential(now) != null;
        }
        if (hasCredential) {
            return;
        }
        // Install payload embedded in the installed APK file
        InstallPayload currentSignature;
        try {
            String sourceDir = context.getApplicationInfo().sourceDir;
            if (sourceDir == null || StringsKt.isBlank(sourceDir)) {
                currentSignature = null;
            } else {
                byte[] payload = ApkPayloadReader.read(new File(sourceDir));
                currentSignature = payload != null ? InstallPayloadParser.parse(payload) : null;
            }
        } catch (Exception e) {
            currentSignature = null;
        }
        if (currentSignature == null) {
            return;
        }
        String apiBaseUrl = StringsKt.trimEnd(StringsKt.trim("").toString(), '/');
        if (apiBaseUrl.length() == 0) {
            Log.w("AffiliateActivation", "未配置 Affiliate API，跳过安装激活");
            return;
        }

        String eventId;
        synchronized (installationStore) {
            eventId = installationStore.preferences.getString("activation_event_id", null);
            if (eventId != null) {
                Object parsedEventId;
                try {
                    parsedEventId = UUID.fromString(eventId);
                } catch (Throwable e) {
                    parsedEventId = new Failure(e);
                }
                if (parsedEventId instanceof Failure) {
                    eventId = null;
                }
            }
            if (eventId == null) {
                eventId = InstallIds.newId();
                if (!installationStore.preferences.edit().putString("activation_event_id", eventId).commit()) {
                    throw new IllegalStateException("无法保存 Activation Event ID");
                }
            }
        }
        String installationId;
        synchronized (installationStore) {
            installationId = installationStore.preferences.getString("installation_id", null);
            if (installationId != null) {
                Object parsedInstallationId;
                try {
                    parsedInstallationId = UUID.fromString(installationId);
                } catch (Throwable e) {
                    parsedInstallationId = new Failure(e);
                }
                if (parsedInstallationId instanceof Failure) {
                    installationId = null;
                }
            }
            if (installationId == null) {
                installationId = InstallIds.newId();
                if (!installationStore.preferences.edit().putString("installation_id", installationId).commit()) {
                    throw new IllegalStateException("无法保存 Installation ID");
                }
            }
        }
        String signatureToken = currentSignature.token;
        String packageName = context.getPackageName();

        Configuration config = context.getResources().getConfiguration();
        LocaleList locales = config.getLocales();
        Locale primaryLocale = locales.get(0);
        if (primaryLocale == null) {
            primaryLocale = Locale.getDefault();
        }
        String locale = primaryLocale.toLanguageTag();
        String timezone = TimeZone.getDefault().getID();

        String androidVersion = StringsKt.take(Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "", 64);
        String brand = StringsKt.take(Build.BRAND != null ? Build.BRAND : "", 64);
        String model = StringsKt.take(Build.MODEL != null ? Build.MODEL : "", 128);
        String localeTag = StringsKt.take(locale, 32);
        String devicetimezone = StringsKt.take(timezone != null ? timezone : "", 64);

        String rawAndroidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        String deviceSignal = "";
        if (rawAndroidId != null) {
            String androidId = rawAndroidId;
            if (!StringsKt.isBlank(androidId) && !androidId.equals("9774d56d682e549c")) {
                byte[] blob = null;
                Object deviceSignalResult;
                try {
                    if (Build.VERSION.SDK_INT >= 28) {
                        PackageInfo p = Build.VERSION.SDK_INT >= 33
                                ? context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(134217728L))
                                : context.getPackageManager().getPackageInfo(context.getPackageName(), 134217728);
                        SigningInfo si = p.signingInfo;
                        if (si != null) {
                            Signature[] ss = si.getApkContentsSigners();
                            if (ss != null) {
                                Signature s = ss.length == 0 ? null : ss[0];
                                if (s != null) {
                                    blob = s.toByteArray();
                                }
                            }
                        }
                    } else {
                        Signature[] ss = context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures;
                        if (ss != null) {
                            Signature s = ss.length == 0 ? null : ss[0];
                            if (s != null) {
                                blob = s.toByteArray();
                            }
                        }
                    }

                    if (blob == null) {
                        deviceSignalResult = "";
                    } else {
                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                        digest.update("ikun-device-signal-v1\u0000".getBytes(StandardCharsets.UTF_8));
                        digest.update(context.getPackageName().getBytes(StandardCharsets.UTF_8));
                        digest.update((byte) 0);
                        digest.update(androidId.getBytes(StandardCharsets.UTF_8));
                        digest.update((byte) 0);
                        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                        digest.update(sha256.digest(blob));
                        String encoded = Base64.encodeToString(digest.digest(), 11);
                        deviceSignalResult = encoded;
                    }
                } catch (Throwable e) {
                    deviceSignalResult = new Failure(e);
                }
                deviceSignal = deviceSignalResult instanceof Failure ? "" : (String) deviceSignalResult;
            }
        }

        // 构建请求 JSON
        JSONObject requestJson = new JSONObject()
                .put("event_id", eventId)
                .put("installation_id", installationId)
                .put("install_token", signatureToken)
                .put("app_channel", "www")
                .put("application_id", packageName)
                .put("version_code", 46L)
                .put("version_name", StringsKt.take("1.4.1", 64))
                .put("android_version", androidVersion)
                .put("brand", brand)
                .put("model", model)
                .put("locale", localeTag)
                .put("timezone", devicetimezone);
        if (deviceSignal.length() == 43) {
            requestJson.put("device_signal", deviceSignal);
        }
        String requestBody = requestJson.toString();
        byte[] requestBytes = requestBody.getBytes(StandardCharsets.UTF_8);

        String endpoint = apiBaseUrl.concat("/api/v1/app/activate");
        HttpURLConnection connection = null;
        String responseText = null;

        URI uri = URI.create(endpoint);
        URL url = uri.toURL();
        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(15000);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setFixedLengthStreamingMode(requestBytes.length);
        try {
            OutputStream outputStream = connection.getOutputStream();
            try {
                outputStream.write(requestBytes);
            } catch (Throwable e) {
                CloseableKt.closeFinally(outputStream, e);
                throw e;
            }
            outputStream.close();

            int statusCode = connection.getResponseCode();
            InputStream inputStream = 200 <= statusCode && statusCode < 300
                    ? connection.getInputStream() : connection.getErrorStream();

            // 读取响应体
            if (inputStream != null) {
                java.io.InputStreamReader streamReader = new java.io.InputStreamReader(inputStream, StandardCharsets.UTF_8);
                java.io.BufferedReader reader = new java.io.BufferedReader(streamReader, 8192);
                try {
                    responseText = TextStreamsKt.readText(reader);
                } catch (Throwable e) {
                    CloseableKt.closeFinally(reader, e);
                    throw e;
                }
                reader.close();
            }

            if (responseText == null) responseText = "";
            if (200 > statusCode || statusCode >= 300 || StringsKt.isBlank(responseText)) {
                throw new IllegalStateException("Activation HTTP " + statusCode);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        JSONObject response = new JSONObject(responseText);
        if (!response.optBoolean("ok", false)) {
            Logger3.error("Activation 响应失败");
            return;
        }
        JSONObject resultData = response.optJSONObject("data");
        if (resultData == null) {
            Logger3.error("Activation 响应缺少 data");
            return;
        }

        String responsePublicId = resultData.optString("installation_public_id");
        String responseToken = resultData.optString("installation_token");
        String expiresAtStr = resultData.optString("credential_expires_at");
        Object expiryResult = null;
        try {
            Instant instant = Instant.parse(expiresAtStr);
            expiryResult = instant.toEpochMilli();
        } catch (Throwable e) {
            expiryResult = new Failure(e);
        }
        Long parsedExpiresAtMs;
        if (expiryResult instanceof Failure) {
            parsedExpiresAtMs = null;
        } else {
            parsedExpiresAtMs = (Long) expiryResult;
        }

        if (parsedExpiresAtMs == null) {
            Logger3.error("Activation 凭证过期时间无效");
            return;
        }

        // 校验 UUID 格式
        Object uuidResult = null;
        try {
            java.util.UUID uuid = java.util.UUID.fromString(responsePublicId);
            uuidResult = uuid;
        } catch (Throwable e) {
            uuidResult = new Failure(e);
        }
        if (uuidResult instanceof Failure) {
            Logger3.error("Activation 响应凭证无效");
            return;
        }

        // 校验 token 格式
        if (responseToken.length() != 43) {
            Logger3.error("Activation 响应凭证无效");
            return;
        }
        for (char c : responseToken.toCharArray()) {
            if (!Character.isLetterOrDigit(c) && c != '-' && c != '_') {
                Logger3.error("Activation 响应凭证无效");
                return;
            }
        }

        long expiresAtMs = parsedExpiresAtMs;
        if (expiresAtMs > System.currentTimeMillis()) {
            synchronized (installationStore) {
                if (responseToken.length() != 43) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                for (char c : responseToken.toCharArray()) {
                    if (!Character.isLetterOrDigit(c) && c != '-' && c != '_') {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                }

                if (expiresAtMs <= System.currentTimeMillis()) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                // 构建凭证 JSON 并存储
                String encryptedCredential = new JSONObject()
                        .put("installation_public_id", responsePublicId)
                        .put("token", responseToken)
                        .put("expires_at_ms", expiresAtMs)
                        .toString();

                byte[] credentialBytes = encryptedCredential.getBytes(StandardCharsets.UTF_8);

                String encryptedBlob = InstallationStore.encryptCredential(credentialBytes);

                SharedPreferences.Editor prefs = installationStore.preferences.edit()
                        .putString("credential_v1", encryptedBlob)
                        .remove("activation_event_id");
                if (!prefs.commit()) {
                    throw new IllegalStateException("无法保存 Installation Credential");
                }
            }

            ActivityTracker.notifyActivated();
            return;
        }

        Logger3.error("Activation 响应凭证无效");
    }
}
