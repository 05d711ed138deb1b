/*
 * A debug screen that takes a hex color, an optional distance threshold and a makeup feature, then
 * lists the feature's palette shades that fall within that threshold. The lookup runs as one
 * RxJava chain built in findShadeGroup, and each nested callable, function and predicate is one
 * stage of it: load palettes, convert to shade items, attach distances, filter, then map to
 * adapter items. onCreate wires the views and takes a reference on the live holder, and onDestroy
 * releases it.
 */
package com.torletro.youcammakeup.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.NumberKeyListener
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.torletro.youcammakeup.BaseFragmentActivity
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.torletro.youcammakeup.core.VenusLiveHolder
import com.torletro.youcammakeup.debug.shade.ShadeItem
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.utility.SelraTiaUtils
import com.pf.common.AppContext
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData.Palette as PrimitiveEntry
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable
import w.RoundedColorView
import selratia.PaletteAdapter

class ShadeGroupFinderActivity : BaseFragmentActivity() {
    /**
     * Used through Single.fromCallable, so call runs on the io scheduler. Each palette id of the
     * feature becomes the palette PanelDataCenter returns for it, keeping the ids' order and
     * count.
     */
    private class FeaturePanelsCallable(private val feature: Feature) :
        Callable<List<PrimitiveEntry>> {
        override fun call(): List<PrimitiveEntry> {
            return loadPanels()
        }

        private fun loadPanels(): List<PrimitiveEntry> {
            return feature.paletteIds.map { PanelDataCenter.getPalette(it) }
        }
    }

    /**
     * Each constant supplies its palette ids from PanelDataCenter for one BeautyMode. displayName
     * is both the spinner label and the key fromDisplayName searches for, so two constants must
     * not share a name.
     */
    enum class Feature(val displayName: String) {
        LIPSTICK("Lipstick") {
            // Concatenates the index-1 lipstick ids with all two-color lipstick palettes; an id
            // present in both lists appears twice.
            override val paletteIds: List<String>
                get() = PanelDataCenter.getFeaturePaletteIDs(BeautyMode.LIP_STICK, 1) + PanelDataCenter.getAllTwoColorLipstickPalettes()
        },
        FOUNDATION("Foundation") {
            override val paletteIds: List<String>
                get() = PanelDataCenter.getFeaturePaletteIDs(BeautyMode.SKIN_TONER, 1)
        },
        BLUSH("Blush") {
            override val paletteIds: List<String>
                get() = PanelDataCenter.getFeaturePaletteIDs(BeautyMode.BLUSH, 1)
        },
        EYE_SHADOW("Eye shadow") {
            // Concatenates the ids for indices 1 through 5 in order, which takes five lookups.
            override val paletteIds: List<String>
                get() = (1..5).flatMap { PanelDataCenter.getFeaturePaletteIDs(BeautyMode.EYE_SHADOW, it) }
        },
        EYELASHES("Eyelashes") {
            override val paletteIds: List<String>
                get() = PanelDataCenter.getFeaturePaletteIDs(BeautyMode.EYE_LASHES, 1)
        },
        EYELINER("Eyeliner") {
            override val paletteIds: List<String>
                get() = PanelDataCenter.getFeaturePaletteIDs(BeautyMode.EYE_LINES, 1)
        },
        HAIR_COLOR("Hair color") {
            // Same as eye shadow, but for indices 1 and 2 only.
            override val paletteIds: List<String>
                get() = (1..2).flatMap { PanelDataCenter.getFeaturePaletteIDs(BeautyMode.HAIR_DYE, it) }
        };

        abstract val paletteIds: List<String>

        companion object {
            // Throws IllegalArgumentException when no constant matches. The spinner is filled from
            // these same display names, so a selection made there always resolves.
            fun fromDisplayName(displayName: String): Feature {
                return values().find { it.displayName == displayName }
                    ?: throw IllegalArgumentException("No enum constant for display name=$displayName.")
            }
        }
    }

    /**
     * Accepts only hexadecimal digits.
     */
    class HexKeyListener : NumberKeyListener() {
        /**
         * Plain text with suggestions turned off, so the keyboard offers no completions.
         */
        override fun getInputType(): Int {
            return InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        }

        override fun getAcceptedChars(): CharArray {
            return "0123456789abcdefABCDEF".toCharArray()
        }
    }

    /**
     * Stage after loading: turns the palette list into shade items through SelraTiaUtils.Grouping.
     */
    private object GroupShadesFunction : Function<List<PrimitiveEntry>, List<ShadeItem>> {
        override fun apply(t: List<PrimitiveEntry>): List<ShadeItem> {
            return SelraTiaUtils.Grouping.toShadeItems(t)
        }
    }

    /**
     * In findShadeGroup the constructor argument named threshold receives the entered color, not
     * the distance threshold.
     */
    private class GroupShadesByThresholdFunction(private val threshold: Int) :
        Function<List<ShadeItem>, List<ShadeItem>> {
        override fun apply(t: List<ShadeItem>): List<ShadeItem> {
            return SelraTiaUtils.Grouping.calculateDistances(threshold, t)
        }
    }

    /**
     * The comparison is inclusive. With the Float.MAX_VALUE default set in findShadeGroup, every
     * finite distance passes.
     */
    private class DistanceThresholdPredicate(private val threshold: Float) :
        Predicate<ShadeItem> {
        @Throws(Exception::class)
        override fun test(item: ShadeItem): Boolean {
            return item.distance <= threshold
        }
    }

    /**
     * Copies the palette, color and distance of each surviving shade into the row type
     * PaletteAdapter displays.
     */
    private object ToShadeGroupResultFunction :
        Function<ShadeItem, PaletteAdapter.PaletteItem> {
        override fun apply(t: ShadeItem): PaletteAdapter.PaletteItem {
            return PaletteAdapter.PaletteItem(
                t.palette,
                t.color, t.distance
            )
        }
    }

    private val venus by lazy { VenusLiveHolder.getInstance() }
    /**
     * These lazy lookups only work after setContentView, so they must first be read after that
     * call in onCreate.
     */
    private val colorCodeEditText by lazy { findViewById<EditText>(R.id.colorCodeEditText) }
    private val hexColorView by lazy { findViewById<RoundedColorView>(R.id.hexColorView) }
    private val distanceThresholdEditText by lazy {
        findViewById<EditText>(R.id.distanceThresholdEditText)
    }
    private val featureSpinner by lazy { findViewById<Spinner>(R.id.featureSpinner) }
    private val executeButton by lazy { findViewById<Button>(R.id.executeButton) }
    private val resultTextView by lazy { findViewById<TextView>(R.id.resultTextView) }
    private val paletteRecyclerView by lazy { findViewById<RecyclerView>(R.id.paletteRecyclerView) }
    private val backButton by lazy { findViewById<ImageView>(R.id.backButton) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shade_group_finder)

        // Acquired before any other use; paired with releaseReference() in onDestroy.
        venus.acquireReference()

        // One listener serves as both input filter and key listener, so pasted text is limited to
        // hex digits too. LengthFilter(6) caps the text at RRGGBB.
        HexKeyListener().let { hexKeyListener ->
            colorCodeEditText.filters = arrayOf(hexKeyListener, InputFilter.LengthFilter(6))
            colorCodeEditText.keyListener = hexKeyListener
        }
        colorCodeEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Parses the text as hex and forces full alpha. For example, "ff8800" gives
                // 0xff8800 | 0xff000000 = 0xffff8800. Empty or unparsable text falls back to
                // opaque black.
                val colorCode = s?.toString()?.toIntOrNull(16)?.or(0xff000000.toInt())
                    ?: 0xff000000.toInt()
                hexColorView.setColor(colorCode)
            }
        })
        // Initialize with black.
        hexColorView.setColor(0xff000000.toInt())
        distanceThresholdEditText.apply {
            // The Done key hides the keyboard and then runs the same search as tapping the execute
            // button.
            setOnEditorActionListener { textView, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val imm =
                        AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(textView.windowToken, 0)

                    executeButton.performClick()

                    return@setOnEditorActionListener true
                }

                return@setOnEditorActionListener false
            }
        }
        featureSpinner.apply {
            // Spinner entries follow enum declaration order, so the spinner starts on the first
            // constant.
            val features = Feature.values().map { it.displayName }
            val adapter = ArrayAdapter(
                this@ShadeGroupFinderActivity,
                R.layout.item_spinner_shade_group_finder,
                features.toTypedArray()
            )
            this.adapter = adapter
        }
        executeButton.setOnClickListener {
            // Moving focus to the list takes it off the edit fields before the search reads them.
            paletteRecyclerView.requestFocus()
            findShadeGroup()
        }

        paletteRecyclerView.addItemDecoration(PaletteAdapter.DividerDecoration())

        backButton.setOnClickListener { finish() }
    }

    @SuppressLint("SetTextI18n")
    private fun findShadeGroup() {
        // The indicator is closed only in the chain's doFinally, so it stays up until the chain
        // succeeds or fails.
        val busyIndicator = showBusyIndicator()

        // Clears the previous result before the new search starts, so a failed search shows no
        // stale list.
        resultTextView.text = ""
        paletteRecyclerView.adapter = null

        // Parsed as hex without adding alpha, so "ff8800" gives 0x00ff8800. Empty or unparsable
        // text gives 0xff000000.
        val testMainColor = colorCodeEditText.text.toString().toIntOrNull(16)
            ?: 0xff000000.toInt()
        // An empty or non-numeric threshold becomes Float.MAX_VALUE, which in effect turns off
        // filtering.
        val distanceThreshold = distanceThresholdEditText.text.toString().toFloatOrNull()
            ?: Float.MAX_VALUE
        val feature = Feature.fromDisplayName(featureSpinner.selectedItem as String)

        // Loading runs on io and grouping on computation. Flattening turns the list into single
        // items so each can be filtered and mapped, and toList rebuilds the list. The UI is then
        // updated on the main thread. doFinally runs after either the success or the error
        // callback.
        val disposable = Single.fromCallable(FeaturePanelsCallable(feature))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .map(GroupShadesFunction)
            .map(GroupShadesByThresholdFunction(testMainColor))
            .flattenAsObservable(io.reactivex.internal.functions.Functions.identity())
            .filter(DistanceThresholdPredicate(distanceThreshold))
            .map(ToShadeGroupResultFunction)
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(Action(busyIndicator::close))
            .subscribe(
                { data ->
                    if (data.isNotEmpty()) {
                        resultTextView.text = "${data.size}"
                        // The adapter is only set when there is data. Otherwise it stays null from
                        // the reset at the start of the search.
                        paletteRecyclerView.adapter = PaletteAdapter(this, data)
                    } else {
                        resultTextView.text = "No data."
                    }
                },
                { error ->
                    resultTextView.text = "Get data failed."
                    Log.e("ShadeGroupFinderActivity", "Get data failed.", error)
                }
            )
        // Registering the disposable ties the subscription's lifetime to whatever addDisposable
        // manages in the base activity.
        addDisposable(disposable)
    }

    /**
     * Releases the reference taken in onCreate before the base class tears down.
     */
    override fun onDestroy() {
        // Released before super.onDestroy(), matching the acquireReference() in onCreate.
        venus.releaseReference()

        super.onDestroy()
    }

    companion object
}
