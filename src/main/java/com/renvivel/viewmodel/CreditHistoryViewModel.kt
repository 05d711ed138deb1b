/*
 * Loads the user's credit history one page at a time, groups the entries under day labels and
 * publishes them through LiveData, and also loads the current credit balance. fetchTokenHistory
 * asks YceApiRepositoryUtils for a page, and its callback hands the page to processHistoryResults.
 * That method picks a label for each entry with getCreditDay, builds titles from the provider's
 * cloud config through translateCreditDetailName, and appends the entries to groupedHistory. The
 * paging cursor (firstResultId), the end flag and the grouped map are kept across calls, so each
 * page extends what earlier pages built.
 */
package com.renvivel.viewmodel

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.renvivel.credit.CreditHistoryProvider
import com.renvivel.credit.CreditInfoModel
import com.renvivel.credit.CreditUtils
import com.renvivel.utils.ListCallback
import com.renvivel.utils.YceApiRepositoryUtils
import com.renvivel.yce.CreditActionType
import com.renvivel.yce.CreditDay
import com.renvivel.yce.TargetType
import com.renvivel.yce.model.ApiException
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.CreditHistoryInfoItem
import com.renvivel.yce.model.CreditHistoryModel
import com.renvivel.yce.model.GetTokenHistoryResult
import com.renvivel.yce.model.GetTokenResult
import com.pf.common.utility.ResourceUtils
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.CancellationException

class CreditHistoryViewModel(
    private val cloudConfigCallback: CreditHistoryProvider?
) : ViewModel() {

    /**
     * Used as the request size and as the end test: any page with fewer than 30 results is treated
     * as the last page.
     */
    private val pageSize = 30

    /**
     * Sent as the cursor for the next request and replaced by the id of the first item of each
     * non-empty page.
     */
    private var firstResultId: String? = null
    /**
     * Once true, fetchTokenHistory returns without making a request, and nothing in this class
     * sets it back to false.
     */
    private var reachedEnd = false

    /**
     * Is true from the start of a request until either callback or the catch block clears it.
     */
    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> get() = _loading

    /**
     * Holds the most recent failure; this class never clears it on a later success.
     */
    private val _error = MutableLiveData<ApiFailure?>()
    val error: LiveData<ApiFailure?> get() = _error

    /**
     * Keeps groups across pages, with labels in the order they first appear, because mutableMapOf
     * keeps insertion order.
     */
    private val groupedHistory = mutableMapOf<String, MutableList<CreditHistoryModel>>()

    private val _groupedHistoryLiveData = MutableLiveData<Map<String, List<CreditHistoryModel>>>()
    val groupedHistoryLiveData: LiveData<Map<String, List<CreditHistoryModel>>> get() = _groupedHistoryLiveData

    private val _creditInfo = MutableLiveData<CreditInfoModel>()
    val creditInfo: LiveData<CreditInfoModel> get() = _creditInfo

    /**
     * Each call requests one page of pageSize entries starting from the current cursor and reports
     * the outcome through the loading, error and grouped-history LiveData.
     */
    fun fetchTokenHistory() {
        if (reachedEnd) return
        viewModelScope.launch {
            try {
                _loading.value = true
                YceApiRepositoryUtils.getTokenHistory(
                    firstResultId,
                    pageSize,
                    object : ListCallback<GetTokenHistoryResult> {
                        override fun onListLoaded(data: List<GetTokenHistoryResult>) {
                            processHistoryResults(data)
                            _loading.value = false
                        }

                        override fun onFailure(apiFailure: ApiFailure) {
                            _error.value = apiFailure
                            _loading.value = false
                        }
                    }
                )
            } catch (e: Exception) {
                // Covers only exceptions thrown while making the call; failures the repository
                // reports arrive through onFailure.
                _error.value = ApiException(e)
                _loading.value = false
            }
        }
    }


    /**
     * Filled on the first call to getTranslations. If the provider is null, an empty map is
     * stored, so later calls keep using that empty map.
     */
    private var translations: Map<String, String>? = null

    private fun getTranslations(): Map<String, String> {
        // Maps each translation key to its localized string, or to an empty string when no
        // localized text exists.
        return translations ?: (cloudConfigCallback?.getCreditDetailHistory()?.translation
            ?.associate { it.key to it.i18n.getLocalizedString().orEmpty() } ?: emptyMap())
            .also { translations = it }
    }

    private fun processHistoryResults(data: List<GetTokenHistoryResult>) {
        // For example, 30 results leave paging open, while 12 or 0 results end it.
        reachedEnd = data.size < pageSize
        // A page that is empty, or whose first item has a null id, leaves the previous cursor in
        // place.
        data.firstOrNull()?.id?.let { firstResultId = it }

        val i18n = getTranslations()
        for (result in data) {
            val creditDay = getCreditDay(result.timestamp)

            // When the timestamp is null, the calendar uses the current time. getCreditDay returns
            // year for null, so such an entry is grouped under the current year's number.
            val calendar = Calendar.getInstance().apply {
                timeInMillis = result.timestamp?.toLong() ?: System.currentTimeMillis()
            }

            val displayDay: String = when (creditDay) {
                CreditDay.today -> ResourceUtils.getString(R.string.today)
                CreditDay.yesterday -> ResourceUtils.getString(R.string.yesterday)
                CreditDay.last7Days -> ResourceUtils.getString(R.string.last_7_days)
                // Entries from this year that are older than seven days are grouped by month name.
                // The else branch is reached only for a month value outside the twelve constants.
                CreditDay.month -> when (calendar.get(Calendar.MONTH)) {
                    Calendar.JANUARY -> ResourceUtils.getString(R.string.january)
                    Calendar.FEBRUARY -> ResourceUtils.getString(R.string.february)
                    Calendar.MARCH -> ResourceUtils.getString(R.string.march)
                    Calendar.APRIL -> ResourceUtils.getString(R.string.april)
                    Calendar.MAY -> ResourceUtils.getString(R.string.may)
                    Calendar.JUNE -> ResourceUtils.getString(R.string.june)
                    Calendar.JULY -> ResourceUtils.getString(R.string.july)
                    Calendar.AUGUST -> ResourceUtils.getString(R.string.august)
                    Calendar.SEPTEMBER -> ResourceUtils.getString(R.string.september)
                    Calendar.OCTOBER -> ResourceUtils.getString(R.string.october)
                    Calendar.NOVEMBER -> ResourceUtils.getString(R.string.november)
                    Calendar.DECEMBER -> ResourceUtils.getString(R.string.december)
                    else -> creditDay.name
                }
                // Older entries are grouped under the plain year number taken from the entry's own
                // calendar.
                CreditDay.year -> calendar.get(Calendar.YEAR).toString()
            }


            // The fold adds up every token amount, counting null as 0. It keeps the groupId of the
            // last token whose amount is not exactly 0; a null amount still counts as non-zero
            // here. Example: tokens (5, "a") and (0, "b") give amount 5 and groupId "a". A single
            // token (null, "c") gives amount 0 and groupId "c".
            var historyTokenAmount = 0
            val tokenGroupId =
                result.info?.tokens?.fold(null) { acc: String?, tokenInfo: CreditHistoryInfoItem ->
                    historyTokenAmount += tokenInfo.amount ?: 0
                    if (tokenInfo.amount == 0) acc else tokenInfo.groupId
                }
            // getOrPut appends to a label's existing list, so a later page can add entries under a
            // label created by an earlier page.
            val creditHistory = groupedHistory.getOrPut(displayDay) { arrayListOf() }
            // The expiry comes from the first token only. The date is always formatted as
            // MM/dd/yyyy in the US locale, whatever the device's locale. The title may be null
            // when no config entry matches.
            creditHistory.add(
                CreditHistoryModel(
                    id = result.id.orEmpty(),
                    uniqueId = result.uniqueId,
                    creatorId = result.creatorId,
                    creditActionType = CreditActionType.resolve(
                        action = result.action.orEmpty(),
                        creditType = TargetType.fromValue(tokenGroupId)
                    ),
                    amount = historyTokenAmount,
                    timestamp = result.timestamp?.toLong() ?: 0L,
                    expTimestamp = result.info?.tokens?.firstOrNull()?.lastExp?.toLong() ?: 0,
                    date = SimpleDateFormat(
                        "MM/dd/yyyy", Locale.US
                    ).format(calendar.time),
                    title = translateCreditDetailName(
                        translationMap = i18n,
                        action = result.action,
                        creditDetailFeatureName = result.info?.clientInfo?.creditDetailFeatureName
                    ),
                    action = result.action,
                )
            )

        }

        // Posts the same mutable map every time, so observers get the whole accumulated history
        // rather than only the latest page.
        _groupedHistoryLiveData.value = groupedHistory
    }

    /**
     * Compares calendar fields, not elapsed time, to choose a bucket.
     */
    private fun getCreditDay(historyTimeStamp: String?): CreditDay {
        if (historyTimeStamp == null) return CreditDay.year
        val currentCalendar = Calendar.getInstance().apply {
            this.timeInMillis = System.currentTimeMillis()
        }

        val historyCalender = Calendar.getInstance().apply {
            this.timeInMillis = historyTimeStamp.toLong()
        }

        // difference between the two dates in calendar days
        val diffInDays =
            currentCalendar[Calendar.DAY_OF_YEAR] - historyCalender[Calendar.DAY_OF_YEAR]

        return when {
            // Any earlier calendar year counts as year. For example, the last day of the previous
            // year seen on the first day of this year is labelled year, not yesterday.
            historyCalender[Calendar.YEAR] < currentCalendar[Calendar.YEAR] -> CreditDay.year

            historyCalender[Calendar.DAY_OF_YEAR] == currentCalendar[Calendar.DAY_OF_YEAR] -> CreditDay.today

            // diffInDays counts calendar days, not elapsed time. Example: 23:00 yesterday seen at
            // 01:00 today gives 1, and 01:00 yesterday seen at 23:00 today also gives 1, both
            // "yesterday".
            diffInDays <= 1 -> CreditDay.yesterday

            // A gap of 2 to 7 calendar days within the same year, for example a gap of 7, gives
            // last7Days.
            diffInDays <= 7 -> CreditDay.last7Days

            // Reached only when the gap is more than 7 days.
            historyCalender[Calendar.YEAR] == currentCalendar[Calendar.YEAR] -> CreditDay.month

            else -> CreditDay.year
        }

    }

    /**
     * On success, it stores the tokens in CreditUtils first and then posts the credit info
     * CreditUtils derives from them. Failures reported through the callback leave creditInfo
     * unchanged.
     */
    fun fetchUserToken() {
        viewModelScope.launch {
            try {
                YceApiRepositoryUtils.getToken(object : ListCallback<GetTokenResult> {
                    override fun onListLoaded(data: List<GetTokenResult>) {
                        CreditUtils.updateCreditsFromTokens(data)
                        _creditInfo.value = CreditUtils.getCreditInfo()
                    }

                    override fun onFailure(apiFailure: ApiFailure) {
                    }
                })
            } catch (exception: CancellationException) {
                // Rethrown so that cancelling viewModelScope still stops the coroutine instead of
                // being swallowed by the general catch below.
                throw exception
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Any action type without a case here gives an empty title. For a failed action, a non-empty
     * title gets the refund prefix.
     */
    fun getCreditActionTitle(action: String?, creditActionType: CreditActionType): String {
        val title = when (creditActionType) {
            CreditActionType.FaceSwap -> ResourceUtils.getString(R.string.function_face_swap)
            CreditActionType.StyleTransfer -> ResourceUtils.getString(R.string.function_style_transfer)
            CreditActionType.ImageToVideo -> ResourceUtils.getString(R.string.function_image_to_video)
            CreditActionType.TextToVideo -> ResourceUtils.getString(R.string.function_text_to_video)
            CreditActionType.AiExpressions -> ResourceUtils.getString(R.string.ai_expressions_intro_title)
            CreditActionType.PayAsYouGo -> ResourceUtils.getString(R.string.credit_pay_as_you_go_credits)
            CreditActionType.Subscription -> ResourceUtils.getString(R.string.credit_subscription_credits)
            CreditActionType.Gift -> ResourceUtils.getString(R.string.credit_gift_credits)
            CreditActionType.CompensationFromCustomService -> ResourceUtils.getString(
                R.string.common_compensation_from_customer_service
            )

            CreditActionType.ExpiredSubscription -> ResourceUtils.getString(
                R.string.credit_expire_subscription_credits
            )

            CreditActionType.ExpiredPayAsYouGo -> ResourceUtils.getString(
                R.string.credit_expire_pay_as_you_go_credits
            )

            CreditActionType.VideoEnhance -> ResourceUtils.getString(R.string.function_video_enhance)
            CreditActionType.VideoRepair -> ResourceUtils.getString(R.string.function_video_repair)
            CreditActionType.CustomHairstyle -> ResourceUtils.getString(R.string.function_custom_hairstyle)
            CreditActionType.TextToImage -> ResourceUtils.getString(R.string.function_ai_image)
            else -> ""
        }

        return applyRefundPrefix(title, action) ?: title
    }


    /**
     * Returns the translated name from the first config entry whose feature_name equals the
     * entry's feature name and that has at least one action_name contained in the action. For
     * example, action "x_y" matches action name "x". An entry with a null action_name list never
     * matches. The result is null when there is no provider, no matching entry, or no translation
     * for the key.
     */
    private fun translateCreditDetailName(
        translationMap: Map<String, String>,
        action: String?,
        creditDetailFeatureName: String?,
    ): String? {
        // Reads the provider's config again for every history entry; only the translation map is
        // cached.
        val creditDetailCloudConfig =
            cloudConfigCallback?.getCreditDetailHistory() ?: return null
        var creditDetailNameKey: String? = null

        creditDetailCloudConfig.credit_detail?.let { creditDetails ->
            val matchedCreditDetail = creditDetails.firstOrNull { requestCreditDetail ->
                if (requestCreditDetail.feature_name == creditDetailFeatureName) {
                    requestCreditDetail.action_name?.let { actionNameConfigList ->
                        return@firstOrNull actionNameConfigList.any { actionName ->
                            action?.contains(actionName) == true
                        }
                    }
                }
                return@firstOrNull false
            }
            creditDetailNameKey = matchedCreditDetail?.credit_detail_name_key
        }

        val baseText = creditDetailNameKey?.let { translationMap[it] }
        return applyRefundPrefix(baseText, action)
    }

    /**
     * A null base text stays null. Otherwise, a failed action gets the refund title and a space in
     * front, and any other action returns the text unchanged.
     */
    private fun applyRefundPrefix(baseText: String?, action: String?): String? {
        return baseText?.let {
            if (CreditActionType.isFailedAction(action)) {
                "${ResourceUtils.getString(R.string.credit_refund_title)} $it"
            } else {
                it
            }
        } ?: baseText
    }


    /**
     * Passes the provider through to the ViewModel and builds a CreditHistoryViewModel whatever
     * class is requested.
     */
    class CreditHistoryViewModelFactory(
        private val cloudConfigCallback: CreditHistoryProvider?
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            CreditHistoryViewModel(cloudConfigCallback) as T
    }
}
