/*
 * Unpacks a list-and-index pair and passes both to the owner's update when invoked.
 */
package unnamed

class ListIndexCollector(
    private val owner: DataRepository,
    private val params: Pair<List<Any?>, Int>,
) {
    suspend operator fun invoke() {
        val list = params.first
        val index = params.second
        owner.update(list, index)
    }
}
