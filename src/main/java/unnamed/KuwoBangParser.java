/*
 * Fetches one page of 30 chart entries from a remote music API and turns it into a SongPage. The
 * request JSON is Base64-encoded, zero-padded, AES/ECB-encrypted with a fixed key, Base64-encoded
 * again and signed with an uppercase-hex MD5 over the app id, ciphertext and timestamp. The reply
 * is taken as plain JSON or decoded by decodeResponse. Each musiclist item with an id becomes a
 * FavoriteSong, with its qualities parsed by BANG_INFO_PATTERN.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class KuwoBangParser {
    /**
     * Groups are 1 level, 2 bitrate, 3 format and 4 size;
     * "level:h,bitrate:320,format:mp3,size:9.8Mb" yields bitrate "320" and size "9.8Mb".
     */
    public static final kotlin.text.Regex BANG_INFO_PATTERN = new kotlin.text.Regex("level:(\\w+),bitrate:(\\d+),format:(\\w+),size:([\\w.]+)");

    /**
     * &amp; is replaced first, so "&amp;lt;" decodes twice, to "&lt;" and then to "<".
     */
    public static String unescapeHtml(String nameStr) {
        return StringsKt.replace(StringsKt.replace(StringsKt.replace(nameStr, "&amp;", "&", false), "&lt;", "<", false), "&gt;", ">", false);
    }

    public static SongPage fetchBangSongs() throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        JSONObject params = new JSONObject();
        params.put("uid", "");
        params.put("devId", "");
        params.put("sFrom", "kuwo_sdk");
        params.put("user_type", "AP");
        params.put("carSource", "kwplayercar_ar_6.0.1.0_apk_keluze.apk");
        params.put("id", "16");
        // Requests page 0 with 30 rows, the same 30 later used to compute the page count.
        params.put("pn", 0);
        params.put("rn", 30);

        String rawParams = params.toString();
        byte[] encryptionKey = KuwoCrypto.AES_KEY;

        String base64Raw = Base64.getEncoder().encodeToString(rawParams.getBytes(StandardCharsets.UTF_8));
        long timestamp = System.currentTimeMillis();
        byte[] base64Bytes = base64Raw.getBytes(StandardCharsets.UTF_8);

        // zero-pad to the AES block size
        int paddingSize = ((-base64Bytes.length) % 16 + 16) % 16;
        // Rounds the length up to a multiple of 16: length 45 gives (-45 % 16 + 16) % 16 = 3, so
        // 48 bytes; length 48 gives 0. copyOf already fills the new bytes with zeros.
        if (paddingSize != 0) {
            byte[] padding = new byte[paddingSize];
            int originalLength = base64Bytes.length;
            base64Bytes = java.util.Arrays.copyOf(base64Bytes, originalLength + paddingSize);
            System.arraycopy(padding, 0, base64Bytes, originalLength, paddingSize);
        }
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
        javax.crypto.spec.SecretKeySpec secretKeySpec = new javax.crypto.spec.SecretKeySpec(KuwoCrypto.AES_KEY, "AES");
        // Mode 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, secretKeySpec);
        byte[] encryptedBytes = cipher.doFinal(base64Bytes);
        String encrypted = Base64.getEncoder().encodeToString(encryptedBytes);
        String signPlain = "YOUR_APP_ID" + encrypted + timestamp;
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] hashBytes = md.digest(signPlain.getBytes(StandardCharsets.UTF_8));
        // Formatter treats a negative byte as unsigned, so each byte gives exactly two hex digits
        // and the sign is 32 characters.
        String sign = ArraysKt.joinToString(hashBytes, "", "", "", -1, "...", b -> String.format("%02X", b));
        // The ciphertext is URL-encoded because Base64 output can contain +, / and =.
        String urlStr = MusicApiUtils.chartBaseUrl() + "/api/bd/bang/bang_info?" + "data=" + MusicApiUtils.urlEncode(encrypted) + "&time=" + timestamp + "&appId=YOUR_APP_ID&sign=" + sign;
        // The body is trimmed and one surrounding pair of double quotes is removed, since the
        // reply may come as a quoted string.
        String resBody = StringsKt.removeSurrounding(StringsKt.trim((CharSequence) MusicApiUtils.httpGet(urlStr, java.util.Collections.emptyMap())).toString(), "\"", "\"");
        Object resObj;
        // First try the body as plain JSON; only if that throws is it decoded, and an exception
        // from that decode escapes the method.
        try {
            resObj = new JSONObject(resBody);
        } catch (Throwable t2) {
            resObj = ResultKt.createFailure(t2);
        }
        Throwable err2 = resObj instanceof Result.Failure ? ((Result.Failure) resObj).exception : null;

        JSONObject resJson;
        if (err2 != null) {
            resJson = KuwoCrypto.decodeResponse(resBody);
        } else {
            resJson = (JSONObject) resObj;
        }

        // Parsed JSON without either expected key is decoded anyway; if decoding fails, the plain
        // parse is kept.
        if (!resJson.has("musiclist") && !resJson.has("data")) {
            Object subResObj;
            try {
                subResObj = KuwoCrypto.decodeResponse(resBody);
            } catch (Throwable t2) {
                subResObj = ResultKt.createFailure(t2);
            }
            if (!(subResObj instanceof Result.Failure)) {
                resJson = (JSONObject) subResObj;
            }
        }

        // Results may be wrapped in a data object; when data is absent or not an object, the top
        // level is used.
        JSONObject data = resJson.optJSONObject("data");
        if (data != null) {
            resJson = data;
        }

        JSONArray musicList = resJson.optJSONArray("musiclist");
        if (musicList == null) {
            musicList = new JSONArray();
        }

        // An empty or missing list is reported as an IllegalStateException rather than returned as an
        // empty page.
        if (musicList.length() == 0) {
            throw new IllegalStateException("wbd empty musiclist");
        }

        List out = new ArrayList();
        for (int i2 = 0; i2 < musicList.length(); i2++) {
            JSONObject item = musicList.optJSONObject(i2);
            if (item != null) {
                // The lowercase key is tried first, then the uppercase one.
                String minfo = item.optString("n_minfo");
                if (StringsKt.isBlank(minfo)) {
                    minfo = item.optString("N_MINFO");
                }

                List qualityList;
                // A missing info string becomes a single 128k entry with no size.
                if (StringsKt.isBlank(minfo)) {
                    qualityList = CollectionsKt.listOf(new SongQuality("128k", null));
                } else {
                    List qualities = new ArrayList();
                    List parts = StringsKt.split((CharSequence) minfo, new char[]{';'}, false, 0);
                    Iterator it = parts.iterator();
                    while (it.hasNext()) {
                        String part = (String) it.next();
                        kotlin.text.MatchResult match = BANG_INFO_PATTERN.find(part, 0);
                        if (match == null) continue;

                        String bitrate = match.getGroupValues().get(2);
                        String size = match.getGroupValues().get(4);

                        // Only bitrates 128, 320, 2000 and 4000 map to a quality; others are
                        // skipped, and if none match, the list falls back to 128k.
                        switch (bitrate) {
                            case "128":
                                qualities.add(new SongQuality("128k", size));
                                break;
                            case "320":
                                qualities.add(new SongQuality("320k", size));
                                break;
                            case "2000":
                                qualities.add(new SongQuality("flac", size));
                                break;
                            case "4000":
                                qualities.add(new SongQuality("flac24bit", size));
                                break;
                        }
                    }
                    qualityList = java.util.Collections.unmodifiableList(qualities);
                    if (qualityList.isEmpty()) {
                        qualityList = CollectionsKt.listOf(new SongQuality("128k", null));
                    }
                }

                int durationSeconds;
                String durationStr = item.optString("duration");
                // Handles duration as a numeric string or a number; when neither parses, it
                // becomes 0.
                Integer parsed = StringsKt.toIntOrNull(durationStr, 10);
                if (parsed != null) {
                    durationSeconds = parsed.intValue();
                } else {
                    durationSeconds = item.optInt("duration", 0);
                }

                // id is tried first, then rid; an item with neither is skipped.
                String songId = item.optString("id");
                if (StringsKt.isBlank(songId)) {
                    songId = item.optString("rid");
                }

                if (!StringsKt.isBlank(songId)) {
                    String songName = unescapeHtml(item.optString("name"));
                    String artistName = unescapeHtml(item.optString("artist"));
                    // Runs after unescaping, so an encoded &amp; in the artist also becomes a
                    // separator.
                    String artists = StringsKt.replace(artistName, "&", "、", false);
                    String albumName = unescapeHtml(item.optString("album"));
                    String albumId = item.optString("albumId");
                    if (StringsKt.isBlank(albumId)) {
                        albumId = item.optString("albumid");
                    }
                    String duration = MusicApiUtils.formatDuration(durationSeconds);

                    // pic is used first, then pic120; blank counts as missing, so the URL is null
                    // when both are blank.
                    String avatarUrl = item.optString("pic");
                    if (StringsKt.isBlank(avatarUrl)) {
                        avatarUrl = null;
                    }
                    if (avatarUrl == null) {
                        avatarUrl = item.optString("pic120");
                        if (StringsKt.isBlank(avatarUrl)) {
                            avatarUrl = null;
                        }
                    }
                    out.add(new FavoriteSong(songName, artists, "kw", songId, albumName, albumId, duration, avatarUrl, null, null, null, qualityList));
                }
            }
        }

        // A missing or unparseable total falls back to the number of songs kept.
        String totalStr = resJson.optString("total", String.valueOf(out.size()));
        Integer totalParsed = StringsKt.toIntOrNull(totalStr, 10);
        int totalCount = totalParsed != null ? totalParsed.intValue() : out.size();

        // Page count is the total divided by 30, rounded up and at least 1: a total of 61 gives 3
        // and a total of 0 gives 1. The current page is always 1.
        return new SongPage(out, "kw", totalCount, 1, Math.max(1, (totalCount + 29) / 30));
    }
}
