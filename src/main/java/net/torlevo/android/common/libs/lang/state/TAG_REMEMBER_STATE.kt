package net.torlevo.android.common.libs.lang.state

/**
 * View tag key under which RememberState keeps its map.
 */
val TAG_REMEMBER_STATE = R.id.plv_tag_remember_state
