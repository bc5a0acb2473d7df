package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Calls to the nodes' API that the VPN side makes. */
object NodeApiClient {
    /** Sends one traffic report (TrafficReportJob tries each node); true once a node accepted it. */
    @Suppress("UNCHECKED_CAST")
    suspend fun reportTraffic(deviceId: String, requestId: String, deltaUp: Long, deltaDown: Long): Boolean =
        withContext(
            Dispatchers.IO,
            TrafficReportJob(deviceId, requestId, deltaUp, deltaDown, null) as suspend CoroutineScope.() -> Any?
        ) as Boolean
}
