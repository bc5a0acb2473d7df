package io.legado.app.constant

object AppPattern {
    /** Decorations around an author name ("作者：", "著", brackets, surrounding spaces). */
    val authorRegex = Regex("^\\s*(作\\s*者)?[:：\\s]*|\\s*著\\s*$|[(（\\[【]?\\s*著\\s*[)）\\]】]?\\s*$")

    /** Bracketed notes after a book name, e.g. "(完结)" or "【全本】". */
    val nameRegex = Regex("\\s*[(（【\\[][^)）】\\]]*[)）】\\]]\\s*$")
}
