package net.torlevo.android.common.libs.lang.state

class MutableState<V>(
    initialValue: V = NOT_INITIALIZED as V,
) : State<V>() {

    init {
        _value = initialValue
    }

    fun setValue(value: V) {
        // if value does not change, does nothing
        if (_value == value) return

        _value = value
        postValueUpdate()
    }
}
