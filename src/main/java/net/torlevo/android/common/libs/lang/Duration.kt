/*
 * An immutable millisecond length with factory methods that convert larger units. Instances
 * compare and subtract by their millisecond value.
 */
package net.torlevo.android.common.libs.lang

/**
 * A length of time in milliseconds.
 */
data class Duration(val value: Long) : Comparable<Duration> {
    companion object {
        @JvmStatic
        fun millis(millis: Long) = Duration(millis)

        @JvmStatic
        fun seconds(seconds: Long) = Duration(seconds * 1000)

        @JvmStatic
        fun seconds(seconds: Int) = seconds(seconds.toLong())

        @JvmStatic
        fun days(days: Int) = Duration(days * 24L * 60 * 60 * 1000)
    }

    fun toMillis(): Long = value

    /**
     * A negative result is allowed, for example millis(500) - seconds(1) gives -500ms.
     */
    operator fun minus(other: Duration) = Duration(value - other.value)

    override fun compareTo(other: Duration): Int = value.compareTo(other.value)

    override fun toString(): String = "${value}ms"
}
