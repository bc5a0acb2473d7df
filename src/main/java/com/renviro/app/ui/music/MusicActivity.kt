package com.renviro.app.ui.music

import unnamed.BaseActivity

/** Started by MainActivity with an Intent; its own issue completes the screen. */
class MusicActivity : BaseActivity()
