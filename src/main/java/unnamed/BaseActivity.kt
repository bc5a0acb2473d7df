package unnamed

import androidx.appcompat.app.AppCompatActivity

/** Base class of the program's Activities. */
open class BaseActivity : AppCompatActivity()
