package com.renviro.app.ui.ai

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renviro.browser.R

/** The chat's message rows as laid out on a 1000×20000 screen (every row bound). */
fun ChatGptActivity.messageRows(): List<View> {
    val list = findViewById<RecyclerView>(R.id.list_chatgpt_messages)
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1000, 20000)
    return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
}

/** The text each message row shows. */
fun ChatGptActivity.shownTexts(): List<CharSequence> = messageRows().map { it.findViewById<TextView>(R.id.text_chat_message).text }
