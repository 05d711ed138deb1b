/*
 * Describes a brush definition as a tree of models: a brush with localized display names and a
 * list of emitters, each emitter holding a list of particles. Every leaf value is a nullable
 * String, including counts, sizes, angles and colors. Consumers must therefore parse numbers
 * themselves and treat null as an absent value. @JvmField makes each property a plain public field
 * with no getter or setter, so Java code and field reflection see the names exactly as declared.
 */
package com.torletro.youperfect.widgetpool.panel.brush

import com.renvivel.model.Model

class MagicBrushParser : Model() {
    @JvmField var name: String? = null
    @JvmField var displayType: String? = null
    @JvmField var type: String? = null
    @JvmField var version: String? = null
    @JvmField var guid: String? = null
    @JvmField var capability: String? = null
    @JvmField var blendingFunc: String? = null
    @JvmField var material: String? = null
    /**
     * Grid sizes are kept as text and must be parsed before use, as with pointSize and stepping.
     */
    @JvmField var subtextureRows: String? = null
    @JvmField var subtextureColumns: String? = null
    @JvmField var thumbnail: String? = null
    /**
     * Null when no localized names are present; the individual languages sit in DisplayName.
     */
    @JvmField var displayName: DisplayName? = null
    @JvmField var sharpEnd: String? = null
    @JvmField var curve: String? = null
    @JvmField var stepping: String? = null
    @JvmField var pointSize: String? = null
    /**
     * A null list and an empty list are different states, and callers need to handle both.
     */
    @JvmField var emitters: ArrayList<Emitters>? = null

    /**
     * Holds one optional string per language field. Any of them, including def, can be null
     * independently.
     */
    class DisplayName : Model() {
        @JvmField var cht: String? = null
        @JvmField var chs: String? = null
        @JvmField var enu: String? = null
        @JvmField var fra: String? = null
        @JvmField var ita: String? = null
        @JvmField var deu: String? = null
        @JvmField var esp: String? = null
        @JvmField var ptg: String? = null
        @JvmField var nld: String? = null
        @JvmField var ind: String? = null
        @JvmField var rus: String? = null
        @JvmField var kor: String? = null
        @JvmField var jpn: String? = null
        @JvmField var tha: String? = null
        @JvmField var trk: String? = null
        @JvmField var msl: String? = null
        @JvmField var def: String? = null
    }

    /**
     * An emitter's settings, such as radius, angles and segment counts, are all unparsed strings.
     * The particles it emits are nested in the particles list.
     */
    class Emitters : Model() {
        @JvmField var emitter: String? = null
        @JvmField var radius: String? = null
        @JvmField var emitterangle: String? = null
        @JvmField var startemitterangle: String? = null
        @JvmField var serial: String? = null
        @JvmField var particlespergroup: String? = null
        @JvmField var segments: String? = null
        @JvmField var type: String? = null
        @JvmField var particles: ArrayList<Particles>? = null
    }

    class Particles : Model() {
        @JvmField var material: String? = null
        @JvmField var particle: String? = null
        @JvmField var color: String? = null
        @JvmField var colorbase: String? = null
        @JvmField var coloralpha: String? = null
        @JvmField var blendWithColor: String? = null
        @JvmField var size: String? = null
        @JvmField var sizechangetype: String? = null
        @JvmField var randomsizerange: String? = null
        @JvmField var sizechangerange: String? = null
        @JvmField var randomcolor: String? = null
        @JvmField var velocity: String? = null
        @JvmField var radianspeed: String? = null
        @JvmField var life: String? = null
        @JvmField var liferange: String? = null
        @JvmField var coloroffset: String? = null
        /**
         * These per-particle grid sizes are separate from the brush-level subtextureRows and
         * subtextureColumns, and nothing here reconciles the two.
         */
        @JvmField var rowsofsubtexture: String? = null
        @JvmField var columnsofsubtexture: String? = null
        @JvmField var updateinterval: String? = null
        @JvmField var fadeInEnd: String? = null
        @JvmField var fadeOutStart: String? = null
        @JvmField var gravity: String? = null
        @JvmField var type: String? = null
        @JvmField var replacealpha: String? = null
    }
}
