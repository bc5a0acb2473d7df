package com.script

/** Names a script sees as variables (result, baseUrl, key, page ...). */
class ScriptBindings : HashMap<String, Any?>()
