package com.teltarix.util;

import java.util.concurrent.CountDownLatch;

/**
 * A one-shot lock: lock() blocks until another thread calls unlock(), and the content set before
 * the unlock is what the released thread reads.
 */
public class MutexLock<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T content;

    public static <T> MutexLock<T> createLock() {
        return new MutexLock<>();
    }

    public void lock() throws InterruptedException {
        latch.await();
    }

    public void unlock() {
        latch.countDown();
    }

    public void setContent(T content) {
        this.content = content;
    }

    public T getContent() {
        return content;
    }
}
