package io.lorralor.sharedmodule.model

/** A text per locale code. */
typealias _LocalizedStrings = Map<String, String>

/** A list of texts per locale code. */
typealias _LocalizedStringsArray = Map<String, List<String>>
