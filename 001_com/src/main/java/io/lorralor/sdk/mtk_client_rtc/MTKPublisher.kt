package io.lorralor.sdk.mtk_client_rtc

/**
 * A stream publisher; MTKRecordingTimer keys its pending restarts by publisher.
 */
class MTKPublisher
