package com.renviro.app.ui.ai

import unnamed.BaseActivity

/** Started by MainActivity with an Intent; its own issue completes the screen. */
class ChatGptActivity : BaseActivity()
