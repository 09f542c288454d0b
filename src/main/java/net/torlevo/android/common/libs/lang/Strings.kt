package net.torlevo.android.common.libs.lang

/**
 * Whether the text is the literal "true", ignoring case and surrounding blanks.
 */
fun String?.isLiteralTrue(): Boolean = this?.trim().equals("true", ignoreCase = true)
