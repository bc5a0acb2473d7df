package com.renviro.app.ui

import unnamed.BaseActivity

/** Started by MainActivity with an Intent; its own issue completes the screen. */
class HistoryActivity : BaseActivity()
