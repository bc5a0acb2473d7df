package com.renviro.app

import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * Test host for a page's script: a WebView whose page holds [pageTexts] and answers the calls the
 * translation manager evaluates on window.__ikunTranslate the way the page script does (collect,
 * apply, restore) and the body text read. Other scripts answer null, as on a page without them.
 */
@Implements(android.webkit.WebView::class)
class PageScriptWebView : ShadowWebView() {
    val texts = ArrayList<String>()
    private val originals = ArrayList<String>()
    private val sent = HashSet<Int>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        if (originals.isEmpty()) { originals.addAll(pageTexts); texts.addAll(pageTexts) }
        val call = Regex("""window\.__ikunTranslate\.(\w+)\((.*)\);$""").find(script)
        val result = if (call == null) {
            // The page-text read (summarize): body.innerText with whitespace collapsed.
            if (script.contains("document.body.innerText")) JSONObject.quote(texts.joinToString(" ")) else "null"
        } else {
            val args = JSONArray("[" + call.groupValues[2] + "]")
            when (call.groupValues[1]) {
                "collect" -> JSONObject.quote(collect(JSONObject(args.getString(1)).optInt("limit", 200)))
                "apply" -> {
                    val items = JSONArray(args.getString(1))
                    for (i in 0 until items.length()) texts[items.getJSONObject(i).getInt("id")] = items.getJSONObject(i).getString("text")
                    JSONObject().put("applied", items.length()).toString()
                }
                "restore" -> { sent.forEach { texts[it] = originals[it] }; sent.clear(); "{\"restored\":1}" }
                // Text added since the last collect (the page's observer): the next few items.
                "drainPending" -> JSONObject.quote(collect(JSONObject(args.getString(1)).optInt("limit", 30)))
                else -> "null"
            }
        }
        callback?.let { Handler(Looper.getMainLooper()).post { it.onReceiveValue(result) } }
    }

    /** Adds a text node to the page, as a script of the page would. */
    fun addText(text: String) {
        originals.add(text)
        texts.add(text)
    }

    private fun collect(limit: Int): String {
        val items = JSONArray()
        for (i in texts.indices) {
            if (i in sent) continue
            if (items.length() >= limit) break
            sent.add(i)
            items.put(JSONObject().put("id", i).put("text", texts[i]))
        }
        return JSONObject().put("items", items).put("truncated", false).toString()
    }

    companion object {
        /** The text nodes of the next page a WebView shows. */
        @JvmStatic var pageTexts: List<String> = emptyList()
    }
}
