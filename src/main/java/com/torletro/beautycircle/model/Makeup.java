/*
 * Holds a parsed makeup catalogue. It has one optional section per makeup category, and each
 * section carries palettes, patterns and colors. It also holds a list of presets whose effects
 * carry palette and pattern guid values along with colors and intensities. listBases gathers
 * whichever category sections are present so that callers can treat them uniformly as MakeupBase.
 */
package com.torletro.beautycircle.model;

import com.renvivel.model.ModelX;

import java.util.ArrayList;

public class Makeup extends ModelX {
    public Eye_shadow eye_shadow;
    public Eye_line   eye_line;
    public Eye_lash   eye_lash;
    public Lipstick   lipstick;
    public Blush      blush;
    public Eye_brow   eye_brow;
    public Face_art   face_art;
    public Skin_toner skin_toner;
    public Mustache   mustache;

    public ArrayList<Preset> presets;

    /**
     * Builds a new list on each call in a fixed order: eye shadow, eye line, eye lash, lipstick,
     * blush, eye brow, face art, skin toner, mustache. Null sections are skipped, so the list
     * holds 0 to 9 entries; for example, with only lipstick and blush set it returns [lipstick,
     * blush]. Changing the returned list does not change these fields.
     */
    public ArrayList<MakeupBase> listBases() {
        final ArrayList<MakeupBase> list = new ArrayList<>();
        if (null != eye_shadow) list.add(eye_shadow);
        if (null != eye_line) list.add(eye_line);
        if (null != eye_lash) list.add(eye_lash);
        if (null != lipstick) list.add(lipstick);
        if (null != blush) list.add(blush);
        if (null != eye_brow) list.add(eye_brow);
        if (null != face_art) list.add(face_art);
        if (null != skin_toner) list.add(skin_toner);
        if (null != mustache) list.add(mustache);
        return list;
    }

	/**
	 * These nine category classes add no members and differ only by type, so each category section
	 * has exactly the fields of MakeupBase.
	 */
	public static class Mustache extends MakeupBase {
	}

	public static class Skin_toner extends MakeupBase {
	}

	public static class Face_art extends MakeupBase {
	}

	public static class Eye_brow extends MakeupBase {
	}

	public static class Blush extends MakeupBase {
	}

	public static class Lipstick extends MakeupBase {
	}

	public static class Eye_lash extends MakeupBase {
	}

	public static class Eye_line extends MakeupBase {
	}

	public static class Eye_shadow extends MakeupBase {
	}

	/**
	 * The common shape of every category section: three lists that may be null when the section
	 * has none.
	 */
	public static class MakeupBase extends ModelX {
		public ArrayList<Palette> palettes;

		public ArrayList<Pattern> patterns;

		public ArrayList<Color> colors;
	}

	/**
	 * A palette has its own guid and colors, plus pattern entries that each carry a
	 * color_intensities attribute.
	 */
	public static class Palette extends ModelX {
		public Attribute guid;

		public ArrayList<Pattern_guid> patterns;

		public ArrayList<Color> colors;

		public static class Pattern_guid extends ModelX.ValueElement {
			public Attribute color_intensities;
		}
	}

	public static class Color_intensity extends ModelX.ValueElement {
	}

	public static class Color extends ModelX.ValueElement {
	}

	public static class Pattern extends ModelX {
		public Attribute guid;

		public Attribute thumbnail;

		public ArrayList<Mask> pattern_mask;

		/**
		 * One mask of a pattern: an image source, a shape source and a set of brow, eye and anchor
		 * attributes kept as separate fields.
		 */
		public static class Mask extends ModelX{

	        public Attribute position;
	        public Attribute src;
	        public Attribute shapesrc;
	        public Attribute basicbrowhead;
	        public Attribute basicbrowtop;
	        public Attribute basicbrowtail;
	        public Attribute browhead;
	        public Attribute browtop;
	        public Attribute browtail;
	        public Attribute basiceyetail;
	        public Attribute basiceyetop;
	        public Attribute basiceyehead;
	        public Attribute eyebottom;
	        public Attribute eyeright;
	        public Attribute eyetop;
	        public Attribute eyeleft;
	        public Attribute modelanchorlefttop;
		}
	}

	/**
	 * A ready-made look, with localized name, description and categories, and a list of effects.
	 */
	public static class Preset extends ModelX {
		public Attribute thumbnail;

		public Attribute guid;

		public Attribute look_type;

		public Attribute supported_mode;

		public Name name;

		public Description description;

		public ArrayList<Look_category> look_categories;

		public ArrayList<Effect> effects;

	}

	public static class Look_category extends Localized {
	}

	public static class Description extends Localized {
	}

	public static class Name extends Localized {
	}

	/**
	 * One ValueElement field per language code; any of them can be null when that language is
	 * absent.
	 */
	public static class Localized extends ModelX {
		public ValueElement chs,cht,deu,esp,fra,idn,ita,jpn,kor,mys,nld,prt,rus,tha,tur,def,enu;
	}

	/**
	 * One effect of a preset, pairing a palette guid and a pattern guid with the colors and color
	 * intensities to apply.
	 */
	public static class Effect extends ModelX {
		public ValueElement effect_type;

		public ValueElement palette_guid;

		public ValueElement pattern_guid;

		public ArrayList<Color_intensity> color_intensities;

		public ArrayList<Color> colors;

		public ValueElement hidden_intensity;
	}
}
