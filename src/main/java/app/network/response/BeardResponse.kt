/*
 * Holds the result of a beard-style request: a base path and session id, one string per named
 * beard style, a ratio, a mask map, and an error code and message. The style strings are private
 * and can be reached only through getPartByMode, which maps a mode name to its field. Most fields
 * are lateinit, so reading one throws UninitializedPropertyAccessException until it has been set,
 * whether it is read directly or through equals, hashCode or toString. equals and hashCode walk
 * the same fields in the same order, so equal objects hash alike.
 */
package app.network.response

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class BeardResponse : GsonBaseResponse() {

    /**
     * Snake_case backing fields carry the payload names, and the camelCase getters below expose
     * the few that other code can read.
     */
    private lateinit var aws_base_path: String

    val awsBasePath: String
        get() = aws_base_path


    private lateinit var session_id: String

    val sessionId: String
        get() = session_id


    /**
     * Private with no getter, and separate from the mode parameter of getPartByMode.
     */
    private lateinit var mode: List<String>

    private lateinit var circle: String

    private lateinit var mustache: String

    private lateinit var anchor: String

    private lateinit var goatee: String

    private lateinit var walrus: String

    private lateinit var garibaldi: String

    private lateinit var horseshoe: String

    private lateinit var chin_curtain: String

    private lateinit var ducktail: String

    private lateinit var french_fork: String

    private lateinit var bandholz: String

    private lateinit var long_bandholz: String

    private lateinit var mutton_chops: String

    private lateinit var soul_patch: String

    private lateinit var shave: String

    private lateinit var double_chin_removal: String

    /**
     * Reads double_chin_removal under this name and gives the same value as
     * getPartByMode("double_chin_removal").
     */
    val dradeZoRemoval: String
        get() = double_chin_removal

    /**
     * Stays 0.0 when never assigned, unlike the lateinit fields.
     */
    private var beard_ratio: Float = 0.toFloat()

    val beardRatio: Float
        get() = beard_ratio

    private lateinit var diff_mask: Map<String, String>

    val diffMask: Map<String, String>
        get() = diff_mask

    private var err_code: Int = 0

    val errCode: Int
        get() = err_code

    /**
     * Readable from outside but settable only in this class; reading it before assignment throws.
     */
    lateinit var error: String
        private set

    /**
     * Matching is exact and case-sensitive, and any unknown name falls back to circle, so
     * getPartByMode("Goatee") or getPartByMode("") returns the circle value instead of failing. No
     * branch reads the mode list field.
     */
    fun getPartByMode(mode: String): String = when (mode) {
        "bandholz" -> bandholz
        "horseshoe" -> horseshoe
        "mutton_chops" -> mutton_chops
        "anchor" -> anchor
        "circle" -> circle
        "goatee" -> goatee
        "long_bandholz" -> long_bandholz
        "walrus" -> walrus
        "shave" -> shave
        "chin_curtain" -> chin_curtain
        "mustache" -> mustache
        "garibaldi" -> garibaldi
        "french_fork" -> french_fork
        "ducktail" -> ducktail
        "soul_patch" -> soul_patch
        "double_chin_removal" -> double_chin_removal
        else -> circle
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BeardResponse) return false

        val that = other

        if (aws_base_path != that.aws_base_path) return false
        if (session_id != that.session_id) return false
        if (mode != that.mode) return false
        if (circle != that.circle) return false
        if (mustache != that.mustache) return false
        if (anchor != that.anchor) return false
        if (goatee != that.goatee) return false
        if (walrus != that.walrus) return false
        if (garibaldi != that.garibaldi) return false
        if (horseshoe != that.horseshoe) return false
        if (chin_curtain != that.chin_curtain) return false
        if (ducktail != that.ducktail) return false
        if (french_fork != that.french_fork) return false
        if (bandholz != that.bandholz) return false
        if (long_bandholz != that.long_bandholz) return false
        if (mutton_chops != that.mutton_chops) return false
        if (soul_patch != that.soul_patch) return false
        if (shave != that.shave) return false
        if (double_chin_removal != that.double_chin_removal) return false
        // compareTo gives a total order on Float, so two NaN ratios count as equal, which matches
        // Float.hashCode below.
        if (beard_ratio.compareTo(that.beard_ratio) != 0) return false
        if (diff_mask != that.diff_mask) return false
        if (err_code != that.err_code) return false

        // error is compared last, and the check throws if either side never set it.
        return if (error != that.error) false else true

    }

    override fun hashCode(): Int {
        // Uses a 31-based fold: each step multiplies the running value by 31 and adds the next
        // field's hash, wrapping on Int overflow. For example, two fields hashing to 1 and 2 would
        // give 31*1+2 = 33.
        var result: Int
        result = aws_base_path.hashCode()
        result = 31 * result + session_id.hashCode()
        result = 31 * result + mode.hashCode()
        result = 31 * result + circle.hashCode()
        result = 31 * result + mustache.hashCode()
        result = 31 * result + anchor.hashCode()
        result = 31 * result + goatee.hashCode()
        result = 31 * result + walrus.hashCode()
        result = 31 * result + garibaldi.hashCode()
        result = 31 * result + horseshoe.hashCode()
        result = 31 * result + chin_curtain.hashCode()
        result = 31 * result + ducktail.hashCode()
        result = 31 * result + french_fork.hashCode()
        result = 31 * result + bandholz.hashCode()
        result = 31 * result + long_bandholz.hashCode()
        result = 31 * result + mutton_chops.hashCode()
        result = 31 * result + soul_patch.hashCode()
        result = 31 * result + shave.hashCode()
        result = 31 * result + double_chin_removal.hashCode()
        result = 31 * result + beard_ratio.hashCode()
        result = 31 * result + diff_mask.hashCode()
        result = 31 * result + err_code.hashCode()
        result = 31 * result + error.hashCode()
        return result
    }

    override fun toString(): String {
        return "GetBeardResponse(aws_base_path=" + aws_base_path + ", session_id=" + session_id + ", mode=" + mode + ", circle=" + circle + ", mustache=" + mustache + ", anchor=" + anchor + ", goatee=" + goatee + ", walrus=" + walrus + ", garibaldi=" + garibaldi + ", horseshoe=" + horseshoe + ", chin_curtain=" + chin_curtain + ", ducktail=" + ducktail + ", french_fork=" + french_fork + ", bandholz=" + bandholz + ", long_bandholz=" + long_bandholz + ", mutton_chops=" + mutton_chops + ", soul_patch=" + soul_patch + ", shave=" + shave + ", double_chin_removal=" + double_chin_removal + ", beard_ratio=" + beard_ratio + ", diff_mask=" + diff_mask + ", err_code=" + err_code + ", error=" + error + ")"
    }
}
