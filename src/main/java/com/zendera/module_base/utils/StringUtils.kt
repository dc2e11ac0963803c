/*
 * Treats both a null and a zero-length char sequence as empty.
 */
package com.zendera.module_base.utils

object StringUtils {
    fun isEmpty(text: CharSequence?) = text.isNullOrEmpty()
}
