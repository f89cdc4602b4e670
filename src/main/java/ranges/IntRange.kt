package ranges

class IntRange: IntProgression, ClosedRange<Int> {
    override val endInclusive: Int
            get() = last

    companion object {
        /**
         * Any range with first greater than last is empty; 1..0 is the shared instance.
         */
        val EMPTY: IntRange = IntRange(1, 0)
    }

    constructor(start: Int, endInclusive: Int) : super(start, endInclusive, 1)

    override val start: Int
        get() = first


    override fun toString(): String = "$first..$last"
    /**
     * All empty ranges compare equal, so 5..3 equals 1..0, whatever their bounds.
     */
    override fun equals(other: Any?): Boolean {
        return other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)
    }

    override fun hashCode(): Int {
        // -1 for every empty range keeps hashCode consistent with equals.
        return if (isEmpty()) -1
        else 31 * first + last
    }

    override fun isEmpty(): Boolean = first > last
    override fun contains(value: Int): Boolean {
        return first <= value && value <= last
    }
}
