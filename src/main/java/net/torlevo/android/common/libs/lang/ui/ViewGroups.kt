/*
 * Adds a helper that returns a ViewGroup's current children as a new list, in index order.
 */
package net.torlevo.android.common.libs.lang.ui

import android.view.View
import android.view.ViewGroup

/**
 * 获取所有子View的集合
 */
fun ViewGroup.children(): List<View> {
    return buildList {
        repeat(childCount) { index ->
            add(getChildAt(index))
        }
    }
}
