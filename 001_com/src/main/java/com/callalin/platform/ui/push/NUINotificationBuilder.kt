/*
 * Builds an Android Notification from a NUINotificationMessage by filling one
 * NotificationCompat.Builder kept in a field. It sets the HTML-parsed title and body, then a tap
 * PendingIntent keyed by a stored request code. Next it picks a style from the message's style
 * type and adds up to three action buttons. Last it sets the sound or the channel, depending on
 * the API level. Banner images, big pictures, video thumbnails and large icons are downloaded
 * through suspend calls, so build must run inside a coroutine. Because the builder lives in the
 * class rather than in build, setGroup changes what the next build produces.
 */
package com.callalin.platform.ui.push

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.callalin.core_ktx.core.extensions.isValidHttpUrl
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.platform.ui.R
import com.callalin.platform.ui.push.model.NUINotificationActionInfo
import com.callalin.platform.ui.push.model.NUINotificationButtonInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage
import com.callalin.platform.ui.push.model.NUINotificationStyleInfo
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt

internal class NUINotificationBuilder(
    val context: Context
) {
    /**
     * Only the first three entries of buttonInfoList are looked at, and NotDefined entries among
     * them are skipped but still count. For example, five buttons whose first is NotDefined give
     * two actions.
     */
    private val MAX_ACTION_SIZE = 3
    private val CONNECTION_TIMEOUT_SIZE = 3 * 1000 //3 seconds
    /**
     * Created with an empty channel id. On API 26 and above, build replaces it with setChannelId
     * just before building.
     */
    private var compatBuilder: NotificationCompat.Builder =
        NotificationCompat.Builder(context, "")

    /**
     * The context parameter shadows the constructor's context, so intents, preferences and
     * resources inside build use the one passed here. isRemotePush only goes into the click
     * extras, and notificationId only goes to the action buttons.
     */
    suspend fun build(
        context: Context,
        message: NUINotificationMessage,
        isRemotePush: Boolean,
        notificationId: Int
    ): Notification {
        // setContent
        compatBuilder.setContentText(fromHtml(message.body))
        // fromHtml turns a null or empty subject into null, so such a message gets no title.
        compatBuilder.setContentTitle(fromHtml(message.subject))
        compatBuilder.setSmallIcon(message.iconResource)

        // etc property
        compatBuilder.setAutoCancel(true)
        compatBuilder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
        // A color of 0 is taken to mean no accent color, so the system default stays.
        if (message.color != 0) {
            compatBuilder.setColor(message.color)
        }

        // build PendingIntent for clicking Notification
        var intent: Intent? =
            NUIBaseFcmMessagingServiceImpl.customPushIntent ?: NUINotificationIntentBuilder().getLaunchingIntent(context)
        // The stored code serves as both the PendingIntent request code and the intent action.
        val currentRequestCode =
            NUINotificationSharedPreferenceUtils.getCurrentRequestCode(context)

        if (intent != null) {
            NUINotificationIntentBuilder().apply {
                setNotificationMessageBundleExtra(intent, message)
                setClickInformationBundleExtra(intent, message, isRemotePush)
            }

            // Intent.filterEquals ignores extras but compares actions. Giving each intent the
            // request code as its action keeps FLAG_UPDATE_CURRENT from overwriting the extras of
            // an earlier notification whose stored code was different.
            intent.action = currentRequestCode.toString()
            // From API 31 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // added there.
            val flags =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
            val builtPendingIntent = PendingIntent.getActivity(
                context,
                currentRequestCode,
                intent,
                flags
            )
            compatBuilder.setContentIntent(builtPendingIntent)
        }

        // The !! throws NullPointerException for a message without styleInfo, after the content
        // and tap intent have already been set on the shared builder.
        val styleType = message.styleInfo!!.styleType
        when (styleType) {
            // Normal and GIF share one path: big text using the expanded title and body fallbacks,
            // plus a large icon when iconUrl is set.
            NUINotificationStyleInfo.StyleType.Normal,
            NUINotificationStyleInfo.StyleType.GIF -> {
                compatBuilder.apply {
                    setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(fromHtml(getAvailableBodyInExpandedNotification(message)))
                            .setBigContentTitle(fromHtml(getAvailableTitleInExpandedNotification(message)))
                    )
                    message.iconUrl?.let { iconUrl ->
                        val largeIconBitmap = getLargeIconBitmap(iconUrl)
                        setLargeIcon(largeIconBitmap)
                    }
                }
            }
            NUINotificationStyleInfo.StyleType.Banner -> {
                // resizeBitmapImage stretches the banner to exactly these pixel sizes and does not
                // keep the aspect ratio.
                val bannerWidth =
                    context.resources.getDimensionPixelSize(R.dimen.notification_banner_view_image_max_width)
                val bannerHeight =
                    context.resources.getDimensionPixelSize(R.dimen.notification_banner_view_image_max_height)
                val bannerLayoutView: RemoteViews

                bannerLayoutView = RemoteViews(
                    context.packageName,
                    R.layout.nxp_notification_banner_image_view_light
                )

                val bannerImageInfo = message.bigPictureImageInfo
                // The custom banner views are applied only when the image URL is set and the
                // download and resize both succeed. Otherwise the banner shows as the plain
                // big-text notification set below.
                bannerImageInfo?.imgUrl?.let { bannerImageUrl ->
                    val bannerImage = downloadImage(bannerImageUrl)
                    val resizedBannerImage =
                        resizeBitmapImage(bannerImage, bannerWidth, bannerHeight)
                    if (resizedBannerImage != null) {
                        bannerLayoutView.setImageViewBitmap(
                            R.id.banner_image_view,
                            resizedBannerImage
                        )
                        compatBuilder.apply {
                            setCustomContentView(bannerLayoutView)
                            setCustomBigContentView(bannerLayoutView)
                        }
                    }
                }

                compatBuilder.setStyle(
                    NotificationCompat.BigTextStyle()
                    .bigText(fromHtml(getAvailableBodyInExpandedNotification(message)))
                    .setBigContentTitle(fromHtml(getAvailableTitleInExpandedNotification(message)))
                )

                message.iconUrl?.let { iconUrl ->
                    val largeIconBitmap = getLargeIconBitmap(iconUrl)
                    compatBuilder.setLargeIcon(largeIconBitmap)
                }
            }
            NUINotificationStyleInfo.StyleType.Image -> {
                // The !! covers only bigPictureImageInfo. A null or invalid imgUrl makes
                // downloadImage return null, which leads to the BigTextStyle branch.
                val bitmap = downloadImage(message.bigPictureImageInfo!!.imgUrl)
                // Unlike the banner, this keeps the aspect ratio and shrinks by a whole-number
                // factor.
                val resizeBitmap = samplingBitmapImage(
                    bitmap,
                    context.resources.getDimensionPixelSize(R.dimen.notification_bitmap_image_max_width),
                    context.resources.getDimensionPixelSize(R.dimen.notification_bitmap_image_max_height)
                )
                if (resizeBitmap != null) {
                    compatBuilder.setStyle(
                        NotificationCompat.BigPictureStyle()
                            .bigPicture(resizeBitmap)
                            .setBigContentTitle(fromHtml(getAvailableTitleInExpandedNotification(message)))
                            .setSummaryText(fromHtml((getAvailableBodyInExpandedNotification(message))))
                    )
                } else {
                    compatBuilder.setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(fromHtml(getAvailableBodyInExpandedNotification(message)))
                            .setBigContentTitle(fromHtml(getAvailableTitleInExpandedNotification(message)))
                    )
                }

                val largeIconBitmap: Bitmap? = message.iconUrl?.let { iconUrl ->
                    getLargeIconBitmap(iconUrl)
                }
                largeIconBitmap?.let { compatBuilder.setLargeIcon(largeIconBitmap) }
            }
            NUINotificationStyleInfo.StyleType.Video -> {
                // DecoratedCustomViewStyle keeps the system header and actions around the custom
                // expanded view set at the end of this branch.
                compatBuilder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
                val videoLayoutView = RemoteViews(
                    context.packageName,
                    R.layout.nxp_notification_video_expanded_view_light
                )

                videoLayoutView.setTextViewText(
                    R.id.nxp_notification_video_expanded_title,
                    fromHtml(getAvailableTitleInExpandedNotification(message))
                )
                videoLayoutView.setTextViewText(
                    R.id.nxp_notification_video_expanded_body,
                    fromHtml(getAvailableBodyInExpandedNotification(message))
                )

                val thumbnailImage = downloadImage(message.bigPictureImageInfo!!.imgUrl)
                val resizeBitmap = samplingBitmapImage(
                    thumbnailImage,
                    context.resources.getDimensionPixelSize(R.dimen.notification_bitmap_image_max_width),
                    context.resources.getDimensionPixelSize(R.dimen.notification_bitmap_image_max_height)
                )
                // Both a thumbnail and a non-empty url are required. If either is missing, the
                // layout shows the offline message and hides the video area, even when the cause
                // is a missing url rather than the network.
                if (resizeBitmap != null && message.url?.isNotEmpty() == true) {
                    videoLayoutView.setImageViewBitmap(
                        R.id.nxp_notification_thumbnail_image_view,
                        resizeBitmap
                    )

                    val requestCode =
                        NUINotificationSharedPreferenceUtils.getCurrentRequestCode(context)
                    val intent: Intent? =
                        message.videoUrlType?.let { videoUrlType ->
                            NUINotificationIntentBuilder().getVideoIntent(
                                context,
                                message.url,
                                videoUrlType
                            )
                        }
                    val flags =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
                    // Without a video url type there is no intent, and the play button gets no action.
                    if (intent != null) videoLayoutView.setOnClickPendingIntent(
                        R.id.nxp_notification_play_button,
                        PendingIntent.getActivity(
                            context,
                            requestCode,
                            intent,
                            flags
                        )
                    )
                    videoLayoutView.setViewVisibility(
                        R.id.nxp_notification_network_error_layout,
                        View.GONE
                    )
                } else {
                    // The error text is a fixed English string, not a string resource, so it is
                    // not localized.
                    videoLayoutView.setTextViewText(
                        R.id.nxp_notification_video_expanded_network_error_msg,
                        "The Internet connection appears to be offline."
                    )
                    videoLayoutView.setViewVisibility(R.id.nxp_notification_video_layout, View.GONE)
                }

                compatBuilder.setCustomBigContentView(videoLayoutView)
            }
            else -> {}
        }

        // Banner notifications never get action buttons.
        if (styleType != NUINotificationStyleInfo.StyleType.Banner) {
            message.buttonInfoList?.let { infoList ->
                if (infoList.isNotEmpty()) {
                    val maxActionSize: Int = infoList.size.coerceAtMost(MAX_ACTION_SIZE)
                    for (i in 0 until maxActionSize) {
                        val notificationButtonInfo: NUINotificationButtonInfo = infoList[i]
                        if (notificationButtonInfo.actionInfo.action == NUINotificationActionInfo.Action.NotDefined) {
                            continue
                        }
                        // Each action gets the request code that is current at this point from the
                        // stored preferences.
                        compatBuilder.addAction(
                            NUINotificationActionBuilder().build(
                                context,
                                notificationButtonInfo,
                                message,
                                notificationId,
                                NUINotificationSharedPreferenceUtils.getCurrentRequestCode(context)
                            )
                        )
                    }
                }
            }
        }

        // sound 설정
        // Android O+ 는 NUINotificationManager 에서 채널별 사운드 설정
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // sound 는 NotificationManager API 26 이상 부터 NotificationChannel 에서 설정 하도록 변경 되었으므로
            // Android O 보다 낮은 버전에서만 설정함
            compatBuilder.setPriority(Notification.PRIORITY_HIGH)
            // A custom sound is used only when message.sound names an existing raw resource. An
            // unknown name falls back to the system default notification sound.
            if (message.sound?.isNotEmpty() == true && isExistSoundFile(context, message.sound)) {
                val customSoundUri =
                    Uri.parse("android.resource://" + context.packageName + "/raw/" + message.sound)
                compatBuilder.setSound(customSoundUri)
            } else {
                compatBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            }
        } else {
            // The channel is chosen by sound name through NUINotificationManager. If it returns
            // null, the !! throws.
            compatBuilder.setChannelId(
                NUINotificationManager.getChannelId(
                    context,
                    message.sound
                )!!
            )
        }

        return compatBuilder.build()
    }

    /**
     * Sets the group on the shared builder, so it has to be called before build to appear in the
     * built notification. Returns the builder so callers can keep configuring it.
     */
    fun setGroup(groupName: String?): NotificationCompat.Builder {
        compatBuilder.setGroup(groupName)
        return compatBuilder
    }

    /**
     * Uses bigContentText when it is non-empty and otherwise body. The result may still be null,
     * which fromHtml passes on as null.
     */
    private fun getAvailableBodyInExpandedNotification(message: NUINotificationMessage) =
        if (message.bigContentText?.isNotEmpty() == true) {
            message.bigContentText
        } else {
            message.body
        }

    /**
     * Same fallback for the title: bigContentTitle when it is non-empty, otherwise subject.
     */
    private fun getAvailableTitleInExpandedNotification(message: NUINotificationMessage) =
        if (message.bigContentTitle?.isNotEmpty() == true) {
            message.bigContentTitle
        } else {
            message.subject
        }

    private fun isExistSoundFile(context: Context, sound: String?): Boolean {
        // getIdentifier returns 0 when no raw resource of that name exists in this package. build
        // calls this only after checking that sound is non-empty.
        val resourceId: Int =
            context.resources.getIdentifier(sound, "raw", context.packageName)
        return resourceId != 0
    }

    /**
     * Returns null for null or empty input, so builder setters receive null instead of an empty
     * Spanned.
     */
    private fun fromHtml(message: String?): Spanned? {
        if (message == null || message.isEmpty()) {
            return null
        }
        // Before API 24 (N) only the one-argument Html.fromHtml exists, so the mode flag is passed
        // only from N upward.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(message)
        }
    }

    private suspend fun downloadImage(imgUrl: String?): Bitmap? {
        // Any URL that isValidHttpUrl rejects, including null, returns null without a network
        // call.
        if (!imgUrl.isValidHttpUrl()) {
            return null
        }

        val downloadResult = NXPNetworkManager.downloadBitmap(imgUrl)
        // A failed download yields null instead of throwing, so every image path can fall back to
        // a layout without images.
        return if (downloadResult.isSuccess) {
            downloadResult.getOrNull()
        } else {
            null
        }
    }

    private fun resizeBitmapImage(
        source: Bitmap?,
        targetWidth: Int,
        targetHeight: Int
    ): Bitmap? {
        // With filter set to false, scaling uses nearest-neighbour sampling. A null source or a
        // non-positive target size returns null.
        if (source != null && targetWidth > 0 && targetHeight > 0) {
            return Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false)
        }
        return null
    }

    private fun samplingBitmapImage(source: Bitmap?, maxWidth: Int, maxHeight: Int): Bitmap? {
        if (source != null && maxWidth > 0 && maxHeight > 0) {
            val bitmapWidth = source.width
            val bitmapHeight = source.height
            // An image that already fits inside both limits is returned as is, without copying.
            if (bitmapWidth <= maxWidth && bitmapHeight <= maxHeight) {
                return source
            }
            // The shrink factor is the larger of the rounded-up width and height ratios. Example:
            // 2000x500 with limits 1024x512 gives max(2, 1) = 2, which produces 1000x250. Because
            // the factor is a whole number, the result can be far below the limit: 1100 wide with
            // a 1024 limit gives 550.
            val ratio: Float =
                max(ceil(bitmapWidth.toFloat() / maxWidth).toInt(), ceil(bitmapHeight.toFloat() / maxHeight).toInt()).toFloat()
            val reqWidth = (bitmapWidth / ratio).roundToInt()
            val reqHeight = (bitmapHeight / ratio).roundToInt()

            return resizeBitmapImage(source, reqWidth, reqHeight)
        }
        return null
    }

    private suspend fun getLargeIconBitmap(iconUrl: String): Bitmap? {
        // An empty icon URL returns null without trying a download.
        return if (iconUrl.isNotEmpty()) {
            downloadImage(iconUrl)
        } else {
            null
        }
    }
}
