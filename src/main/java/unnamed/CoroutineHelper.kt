package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

object CoroutineHelper {
    @JvmStatic fun createScope(context: CoroutineContext): CoroutineScope = CoroutineScope(context)
    @JvmStatic fun scope(context: CoroutineContext) = createScope(context)
}
