/*
 * Chains appends onto one StringBuilder that starts with a given prefix. The private constructor
 * makes create the only entry point.
 */
package net.torlevo.android.player.business.scene.auxiliary.listener.event

/**
 * 拼接事件文本，如 "player error what=[1], extra=[-1004]"
 */
class EventStringBuilder private constructor(private val builder: StringBuilder) {

    /**
     * apply returns this builder so calls can chain. A null value is appended as the text null.
     */
    fun append(value: Any?): EventStringBuilder = apply { builder.append(value) }

    override fun toString(): String = builder.toString()

    companion object {
        fun create(start: String): EventStringBuilder = EventStringBuilder(StringBuilder(start))
    }
}
