package com.callalin.core_ktx.core.utils.concurrent

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class NXPSerialJobManager {

    private val mutex = Mutex()

    /**
     * 전달받은 작업을 직렬로 실행하고 결과를 반환합니다.
     */
    suspend fun <T> submit(
        dispatcher: CoroutineDispatcher = Dispatchers.Main, block: suspend CoroutineScope.() -> T
    ): T {
        // The lock is held until await returns, so the next submit waits for this block to finish
        // even though each block runs in a fresh scope on the given dispatcher.
        mutex.withLock {
            return CoroutineScope(dispatcher)
                .async { block() }
                .await()
        }
    }
}
