/*
 * Drives a launcher discount banner that counts down to a deadline and publishes its visibility
 * and an hh:mm:ss label through LiveData. startCountdown finds the time left. If none is left, it
 * hides the banner. Otherwise startTimer cancels any running timer and starts a one-second
 * CountDownTimer: each tick shows the banner and posts new text, and finishing hides it. onCleared
 * stops the timer and detaches the observers that callers stored in the three source fields.
 */
package com.torletro.youcammakeup.ui.launcher

import android.os.CountDownTimer
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import java.util.Locale
import launcher.LauncherBannerItem
import java.util.concurrent.TimeUnit

class DiscountCountdownViewModel : ViewModel() {

    private val bannerVisibility = MutableLiveData<Int>(View.GONE)
    private val countdownText = MutableLiveData<String>(DEAFAULT_DEADLINE_TEXT)
    private val layoutResId = MutableLiveData<Int>(R.layout.item_launcher_discount_countdown_banner)
    private val titleText = MutableLiveData<String>("")
    private val subtitleText = MutableLiveData<String>("")

    private var countDownTimer: CountDownTimer? = null

    var titleSource: Observer<String>? = null
    var subtitleSource: Observer<String>? = null
    var badgeSource: Observer<String>? = null

    fun getCountdownText(): MutableLiveData<String> {
        return countdownText
    }

    fun getTitleText(): MutableLiveData<String> {
        return titleText
    }

    fun getSubtitleText(): MutableLiveData<String> {
        return subtitleText
    }

    /**
     * Cancelling here stops ticks from posting after the ViewModel is gone. Each stored observer
     * is removed from the LiveData it is paired with; a null field is skipped.
     */
    override fun onCleared() {
        super.onCleared()
        countDownTimer?.cancel()
        titleSource?.let(titleText::removeObserver)
        subtitleSource?.let(subtitleText::removeObserver)
        badgeSource?.let(countdownText::removeObserver)
    }

    fun resetCountdown() {
        hideBanner()
        countDownTimer?.cancel()
    }

    fun createBannerItem(): LauncherBannerItem {
        return LauncherBannerItem("discount_countdown_banner")
    }

    /**
     * The remaining time is endDate minus nowDate. For example, end 10_000 and now 4_000 run a
     * 6_000 ms timer, while end 4_000 and now 4_000 only hide the banner.
     */
    fun startCountdown(startDate: Long, endDate: Long, nowDate: Long) {
        val remainTime = endDate - nowDate
        if (remainTime <= 0) {
            hideBanner()
            return
        }

        startTimer(remainTime)
    }

    private fun hideBanner() {
        bannerVisibility.postValue(View.GONE)
    }

    /**
     * A null resId falls back to the default countdown banner layout.
     */
    fun setLayoutResId(resId: Int?) {
        layoutResId.setValue(resId ?: R.layout.item_launcher_discount_countdown_banner)
    }

    private fun showBanner() {
        bannerVisibility.postValue(View.VISIBLE)
    }

    private fun startTimer(remainDiscountPeriod: Long) {
        // Cancelling first keeps two timers from posting to the same LiveData. The GONE this posts
        // is replaced by VISIBLE on the first tick.
        resetCountdown()

        val second = TimeUnit.SECONDS.toMillis(1)
        countDownTimer = object : CountDownTimer(remainDiscountPeriod, second) {
            override fun onTick(millisUntilFinished: Long) {
                if (millisUntilFinished > 0) {
                    showBanner()
                    // Hours are not wrapped, so 3_725_000 ms shows 01:02:05, and a period over a
                    // day shows 25:00:00 or more.
                    countdownText.postValue(
                        String.format(
                            Locale.getDefault(),
                            "%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
                        )
                    )
                }
            }

            override fun onFinish() {
                hideBanner()
            }
        }.start()
    }

    companion object {
        const val DEAFAULT_DEADLINE_TEXT = "00:00:00"
    }
}
