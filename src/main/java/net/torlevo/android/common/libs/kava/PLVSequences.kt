package net.torlevo.android.common.libs.kava

/**
 * 对象序列
 *
 *
 * 类似 Java 8 中 Stream 的简单实现，处理没有 Stream 情况下的集合操作。
 *
 * 该类主要用于将复杂的集合操作链式调用简化为集合对象的初始化参数，例如原逻辑如下：
 *
 * ```Java
 * List<String> array = null;
 * List<String> filter = array.stream().filter(s -> true)
 *                                     .map(s -> s + "_1")
 *                                     .collect(Collectors.toList());
 * ```
 *
 * 简化后逻辑如下：
 *
 * ```Java
 * List<String> array = null;
 * List<String> filter = PLVSequences.wrap(array).filter(s -> true)
 *                                             .map(s -> s + "_1")
 *                                             .toMutableList();
 * ```
 *
 * @property map 操作符
 * @property filter 操作符
 * @property filterNotNull 操作符
 * @property drop 操作符
 * @property take 操作符
 * @property flatMap 操作符
 * @property distinct 操作符
 * @property distinctBy 操作符
 * @property onEach 操作符
 * @property reduce 操作符
 * @property fold 操作符
 * @property firstOrNull 终端操作符
 * @property toMutableList 终端操作符
 * @property toMutableSet 终端操作符
 * @property sortedBy 操作符
 * @property forEach 终端操作符
 * @property minBy 终端操作符
 * @property maxBy 终端操作符
 * @property any 终端操作符
 * @property none 终端操作符
 * @property all 终端操作符
 */
abstract class PLVSequences<T> {

    /**
     * 消费方法
     *
     * @param sink 下一步操作
     */
    protected abstract fun consume(sink: (T) -> Unit)

    /**
     * 基于断言进行属性取过滤。
     *
     * 此操作为『懒操作』，只有在终端操作或者转化为集合对象时才会执行。
     *
     * @param predicate 谓语表达式
     * @return 序列对象
     */
    fun filter(predicate: (T) -> Boolean): PLVSequences<T> {
        return object : PLVSequences<T>() {
            override fun consume(sink: (T) -> Unit) {
                this@PLVSequences.consume {
                    if (predicate(it)) {
                        sink(it)
                    }
                }
            }
        }
    }

    /**
     * 过滤非空对象。
     *
     * 等价于 filter { it != null }
     *
     * @see PLVSequences.filter
     */
    fun filterNotNull(): PLVSequences<T> {
        // Type stays T, so callers still see a nullable type after this step.
        return filter { it != null }
    }

    /**
     * 丢弃指定数量的对象。
     *
     * @param n 丢弃数量
     * @return 序列对象
     */
    fun drop(n: Int): PLVSequences<T> {
        return object : PLVSequences<T>() {
            override fun consume(sink: (T) -> Unit) {
                // State lives inside consume rather than on the object, so the same drop sequence
                // can be consumed repeatedly with the same result.
                var count = 0
                this@PLVSequences.consume {
                    // count is local to each consume call, so every terminal operation drops from
                    // the start again. For n=2 over 1,2,3,4 the sink receives 3 and 4; n <= 0
                    // passes everything.
                    if (count++ >= n) {
                        sink(it)
                    }
                }
            }
        }
    }

    /**
     * 获取指定数量的对象。
     *
     * @param n 获取数量
     * @return 序列对象
     */
    fun take(n: Int): PLVSequences<T> {
        return object : PLVSequences<T>() {
            override fun consume(sink: (T) -> Unit) {
                var count = 0
                this@PLVSequences.consume {
                    // The source is still consumed to the end; elements past n are only skipped,
                    // not stopped early. count keeps increasing, so a very long source can
                    // overflow it past Int.MAX_VALUE and let later elements through.
                    if (count++ < n) {
                        sink(it)
                    }
                }
            }
        }
    }

    /**
     * 将每一个元素映射为另一个类型的序列。
     *
     * @param mapper 映射方法
     * @return 序列对象
     */
    fun <R> flatMap(mapper: (T) -> PLVSequences<R>): PLVSequences<R> {
        return object : PLVSequences<R>() {
            override fun consume(sink: (R) -> Unit) {
                this@PLVSequences.consume {
                    // Each inner sequence is fully consumed before the next outer element is read,
                    // so output order is outer order, then inner order.
                    mapper(it).consume(sink)
                }
            }
        }
    }

    /**
     * 将每一个元素转化为另一种类型。
     *
     * @param mapper 映射方法
     * @return 序列对象
     */
    fun <R> map(mapper: (T) -> R): PLVSequences<R> {
        return object : PLVSequences<R>() {
            override fun consume(sink: (R) -> Unit) {
                this@PLVSequences.consume { sink(mapper.invoke(it)) }
            }
        }
    }

    /**
     * 去重。
     *
     * @return 序列对象
     */
    fun distinct(): PLVSequences<T> {
        // Unlike filter and map, this runs the whole upstream immediately and wraps the snapshot;
        // later changes to the source are not seen. LinkedHashSet keeps first-seen order.
        return wrap(toMutableSet())
    }

    /**
     * 根据 selector 的规则去重
     *
     * @param selector 去重键选择器
     * @return 序列对象
     */
    fun <K> distinctBy(selector: (T) -> K): PLVSequences<T> {
        // Also eager: elements are collected now, and the first element for each key is kept, in
        // original order.
        return wrap(toMutableList().distinctBy(selector))
    }

    /**
     * 在执行数据消耗前提前执行方法。
     *
     * 此方法通常用于获取最终元素前的中间对象转化。
     *
     * @param consumer 消费方法
     * @return 序列对象
     */
    fun onEach(consumer: (T) -> Unit): PLVSequences<T> {
        return object : PLVSequences<T>() {
            override fun consume(sink: (T) -> Unit) {
                this@PLVSequences.consume {
                    // The consumer runs before the downstream sink, so it sees every element that
                    // reaches this stage, including ones later removed by filter or take.
                    consumer.invoke(it)
                    sink(it)
                }
            }
        }
    }

    /**
     * 消耗所有的对象，得到最终聚合的对象。
     *
     * 例如，一个序列：1，2，3，4，5，求和时的调用如下：
     *
     * ```Java
     * wrap(listOf(1,2,3,4,5)).reduce { acc, i -> acc+i }
     * ```
     *
     * 此时操作时将对元素逐个操作，第一次执行时，acc 为当前序列的第一个元素，也就是 1，
     * i 则为此次参与操作的第二个元素，即 2，后续流程中，acc 始终为上一步操作得到的结果，
     * i 则不断取序列的元素参与计算，执行过程表达式可以转换为 `1+2+3+4+5`。
     *
     * @param reducer 聚合方法
     * @return 聚合对象
     */
    fun reduce(reducer: (T, T) -> T): T {
        val notSet = object {}
        var element: Any? = notSet
        // A sentinel object marks "no element yet", so a sequence whose first element is null
        // still reduces correctly; comparing with null instead would restart on that element. For
        // 1,2,3 the steps are element=1, then 3, then 6.
        consume { element = if (element !== notSet) reducer.invoke(element as T, it) else it }
        // Only an empty sequence leaves the sentinel in place, so emptiness is reported by
        // exception rather than by returning a value.
        if (element !== notSet) return element as T;
        else throw IllegalStateException("Empty collection can't be reduced.")
    }

    /**
     * 消耗所有的对象，得到最终聚合的对象。
     *
     * 例如，一个序列：1，2，3，4，5，源对象 start=10，求和时的调用如下：
     *
     * ```Java
     * wrap(listOf(1,2,3,4,5)).fold(10) { acc, i -> acc+i }
     * ```
     *
     * 此时操作时将对元素逐个操作，第一次执行时，acc 为当前序列传入的第一个参数，也就是 10，
     * i 则为此次参与操作的第二个元素，即 1，后续流程中，acc 始终为上一步操作得到的结果，
     * i 则不断取序列的元素参与计算，执行过程表达式可以转换为 `10+1+2+3+4+5`。
     *
     * @param reducer 聚合方法
     * @return 聚合对象
     */
    fun <R> fold(initial: R, reducer: (R, T) -> R): R {
        var accumulator = initial
        // An empty sequence returns initial unchanged. For 1..5 with initial 10 the result is 25.
        consume { accumulator = reducer.invoke(accumulator, it) }
        return accumulator
    }

    /**
     * 消耗所有的对象，接受消费事件。此方法为终端操作。
     *
     * @param consumer 消费方法
     */
    fun forEach(consumer: (T) -> Unit) {
        consume(consumer)
    }

    /**
     * 消耗所有的对象，接受消费事件。此方法为终端操作。
     *
     * @param consumer 消费方法
     */
    fun forEach(consumer: Consumer<T>) {
        consume(consumer::accept)
    }

    /**
     * 将所有元素拼接为字符串。此方法为终端操作。
     *
     * @param separator 分隔符
     * @param transform 元素转字符串方法
     * @return 拼接后的字符串
     */
    @JvmOverloads
    fun joinToString(separator: CharSequence = ", ", transform: (T) -> CharSequence = { it.toString() }): String {
        // Elements are collected first; the default transform calls toString on each one, which on
        // Kotlin's Any? yields the text "null" for null elements.
        return toMutableList().joinToString(separator, transform = transform)
    }

    /**
     * 将当前序列转化为可变 List
     */
    fun toMutableList(): MutableList<T> {
        return ArrayList<T>().also { consume { element -> it.add(element) } }
    }

    /**
     * 将当前序列转化为可变 Set
     */
    fun toMutableSet(): MutableSet<T> {
        return LinkedHashSet<T>().also { consume { element -> it.add(element) } }
    }

    /**
     * 将元素排序
     */
    fun <R : Comparable<R>> sortedBy(selector: (T) -> R): PLVSequences<T> {
        // Eager snapshot; the sort is stable, so equal keys keep their upstream order.
        return wrap(toMutableList().sortedBy(selector))
    }

    /**
     * 按指定元素选择最小元素，如果有多个最小，则返回第一个；序列为空时返回 null。
     *
     * 该操作为终端操作。
     *
     * @param selector 谓语表达式
     * @return 对象
     */
    fun <R : Comparable<R>> minBy(selector: (T) -> R): T? {
        // Ties return the earliest element; an empty sequence returns null rather than throwing.
        return toMutableList().minByOrNull(selector)
    }

    /**
     * 按指定元素选择最大元素，如果有多个最大，则返回第一个；序列为空时返回 null。
     *
     * 该操作为终端操作。
     *
     * @param selector 谓语表达式
     * @return 对象
     */
    fun <R : Comparable<R>> maxBy(selector: (T) -> R): T? {
        return toMutableList().maxByOrNull(selector)
    }

    /**
     * 获取第一个元素，序列为空时返回 null。
     *
     * 该操作为终端操作。
     *
     * @return 第一个元素
     */
    fun firstOrNull(): T? {
        // The whole sequence is collected before taking the first element, so every onEach and
        // mapper runs for all elements even though one is returned.
        return toMutableList().firstOrNull()
    }

    /**
     * 检索集合中是否存在至少一个元素满足给定的谓词函数。
     *
     * 该操作为终端操作。
     *
     * @param [predicate] 用于检查每个元素的谓词函数。
     *
     * @return 如果集合中至少存在一个元素满足谓词，则返回 `true`；否则返回 `false`。
     */
    fun any(predicate: (T) -> Boolean): Boolean {
        // Every element is materialized first, so side effects upstream run for all elements
        // regardless of where a match is found.
        return toMutableList().any(predicate)
    }

    /**
     * 检查集合中是否不存在任何元素满足指定条件。
     *
     * 该操作为终端操作。
     *
     * 此函数遍历序列中的每个元素，并对每个元素使用 `predicate` 函数
     * 进行测试。如果 `predicate` 函数对所有元素都返回 `false`，则
     * 此函数返回 true；否则返回 false。
     *
     * @param [predicate] 一个函数，接受集合的一个元素作为参数并返回一个布尔值。
     *                    用于确定集合中是否不存在任何元素满足条件。
     * @return 如果不存在任何元素满足指定的条件，则返回 true；否则返回 false。
     */
    fun none(predicate: (T) -> Boolean): Boolean {
        return toMutableList().none(predicate)
    }

    /**
     * 检查集合中的所有元素是否都满足给定的谓词条件。
     *
     * 该操作为终端操作。
     *
     * 此函数遍历集合中的每个元素，并对每个元素使用指定的谓词函数进行测试。
     * 如果谓词函数对所有元素都返回 true，则此函数返回 true；否则返回 false。
     *
     * @param [predicate] 用于检查每个元素的谓词函数。
     *
     * @return 如果集合中的所有元素都满足谓词条件，则返回 true；否则返回 false。
     */
    fun all(predicate: (T) -> Boolean): Boolean {
        return toMutableList().all(predicate)
    }

    companion object {

        /**
         * 可变集合操作
         * @param iterable 集合对象
         * @return 序列对象
         */
        @JvmStatic
        fun <T> wrap(iterable: Iterable<T>): PLVSequences<T> {
            return object : PLVSequences<T>() {
                override fun consume(sink: (T) -> Unit) {
                    // The iterable is read afresh on every consume call, so each terminal
                    // operation reflects its current contents.
                    for (t in iterable) {
                        sink(t)
                    }
                }
            }
        }

        /**
         * 数组操作
         * @param array 数组对象
         * @return 序列对象
         */
        @JvmStatic
        fun <T> wrap(array: Array<T>): PLVSequences<T> {
            // Copied into a list once at wrap time, so later writes to the array are not seen.
            return wrap(array.toList())
        }

        /**
         * 按照参数创建序列流。
         *
         * @param elements 可变参数
         * @return 序列对象
         */
        @JvmStatic
        fun <T> just(vararg elements: T): PLVSequences<T> {
            return wrap(elements.toList())
        }

        /**
         * 生成从 0 到 n-1 的整数序列。
         *
         * @param n 元素个数
         */
        @JvmStatic
        fun <T> repeat(n: Int): PLVSequences<Int> {
            // The type parameter T is unused; the result is always Int. n <= 0 gives an empty
            // sequence, n=3 gives 0,1,2.
            return object : PLVSequences<Int>() {
                override fun consume(sink: (Int) -> Unit) {
                    for (i in 0 until n) {
                        sink(i)
                    }
                }
            }
        }
    }
}
