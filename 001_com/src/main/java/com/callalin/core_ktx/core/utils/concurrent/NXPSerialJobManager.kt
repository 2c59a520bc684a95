package com.callalin.core_ktx.core.utils.concurrent

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class NXPSerialJobManager {

    private val mutex = Mutex()

    /**
     * 전달받은 작업을 직렬로 실행하고 결과를 반환합니다.
     */
    suspend fun <T> submit(
        dispatcher: CoroutineDispatcher = Dispatchers.Main, block: suspend CoroutineScope.() -> T
    ): T {
        // The lock is held until the block ends, so the next submit waits for it. The block runs as
        // the caller's child on the given dispatcher, so a cancelled caller still waits for its end.
        mutex.withLock {
            return withContext(dispatcher) { block() }
        }
    }
}
