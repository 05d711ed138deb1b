package com.pf.common.utility;

import android.text.Html;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * Utility functions for string operations.
 */
public final class StringUtils {
	// HTML entity names and the characters they stand for.
	public static final String[][] ENTITIES = {
		{"\"", "quot"}, {"&", "amp"}, {"<", "lt"},
		{">", "gt"}, {"\u00A0", "nbsp"}, {"\u00A1", "iexcl"},
		{"\u00A2", "cent"}, {"\u00A3", "pound"}, {"\u00A4", "curren"},
		{"\u00A5", "yen"}, {"\u00A6", "brvbar"}, {"\u00A7", "sect"},
		{"\u00A8", "uml"}, {"\u00A9", "copy"}, {"\u00AA", "ordf"},
		{"\u00AB", "laquo"}, {"\u00AC", "not"}, {"\u00AD", "shy"},
		{"\u00AE", "reg"}, {"\u00AF", "macr"}, {"\u00B0", "deg"},
		{"\u00B1", "plusmn"}, {"\u00B2", "sup2"}, {"\u00B3", "sup3"},
		{"\u00B4", "acute"}, {"\u00B5", "micro"}, {"\u00B6", "para"},
		{"\u00B7", "middot"}, {"\u00B8", "cedil"}, {"\u00B9", "sup1"},
		{"\u00BA", "ordm"}, {"\u00BB", "raquo"}, {"\u00BC", "frac14"},
		{"\u00BD", "frac12"}, {"\u00BE", "frac34"}, {"\u00BF", "iquest"},
		{"\u00C0", "Agrave"}, {"\u00C1", "Aacute"}, {"\u00C2", "Acirc"},
		{"\u00C3", "Atilde"}, {"\u00C4", "Auml"}, {"\u00C5", "Aring"},
		{"\u00C6", "AElig"}, {"\u00C7", "Ccedil"}, {"\u00C8", "Egrave"},
		{"\u00C9", "Eacute"}, {"\u00CA", "Ecirc"}, {"\u00CB", "Euml"},
		{"\u00CC", "Igrave"}, {"\u00CD", "Iacute"}, {"\u00CE", "Icirc"},
		{"\u00CF", "Iuml"}, {"\u00D0", "ETH"}, {"\u00D1", "Ntilde"},
		{"\u00D2", "Ograve"}, {"\u00D3", "Oacute"}, {"\u00D4", "Ocirc"},
		{"\u00D5", "Otilde"}, {"\u00D6", "Ouml"}, {"\u00D7", "times"},
		{"\u00D8", "Oslash"}, {"\u00D9", "Ugrave"}, {"\u00DA", "Uacute"},
		{"\u00DB", "Ucirc"}, {"\u00DC", "Uuml"}, {"\u00DD", "Yacute"},
		{"\u00DE", "THORN"}, {"\u00DF", "szlig"}, {"\u00E0", "agrave"},
		{"\u00E1", "aacute"}, {"\u00E2", "acirc"}, {"\u00E3", "atilde"},
		{"\u00E4", "auml"}, {"\u00E5", "aring"}, {"\u00E6", "aelig"},
		{"\u00E7", "ccedil"}, {"\u00E8", "egrave"}, {"\u00E9", "eacute"},
		{"\u00EA", "ecirc"}, {"\u00EB", "euml"}, {"\u00EC", "igrave"},
		{"\u00ED", "iacute"}, {"\u00EE", "icirc"}, {"\u00EF", "iuml"},
		{"\u00F0", "eth"}, {"\u00F1", "ntilde"}, {"\u00F2", "ograve"},
		{"\u00F3", "oacute"}, {"\u00F4", "ocirc"}, {"\u00F5", "otilde"},
		{"\u00F6", "ouml"}, {"\u00F7", "divide"}, {"\u00F8", "oslash"},
		{"\u00F9", "ugrave"}, {"\u00FA", "uacute"}, {"\u00FB", "ucirc"}, 
		{"\u00FC", "uuml"}, {"\u00FD", "yacute"}, {"\u00FE", "thorn"}, 
		{"\u00FF", "yuml"}		
	};  
	
	/**
	 * Maps each entity name to its character.
	 */
	public static final HashMap<String, CharSequence> ENTITY_MAP = new HashMap<String, CharSequence>();
	
	static {
		// Filled once when the class loads. Keys are bare entity names without the "&" and ";",
		// and they are case-sensitive, so "ETH" and "eth" map to different characters.
		int count = ENTITIES.length;
		for(int i = 0; i < count; ++i ) {
			String[] entity = ENTITIES[i];
			// Each row holds the character at index 0 and the name at index 1, so the map is keyed
			// by index 1.
			ENTITY_MAP.put( entity[1].toString(), (CharSequence)entity[0] );
		}
	}	
	
	/**
	 * Hexadecimal digits in upper and lower case.
	 */
	public static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();
	public static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();
	
	/**
	 * Same as {@link #isNullOrEmpty(String)}.
	 */
	public static boolean isEmpty(String text) {
		return isNullOrEmpty(text);
	}

	/**
	 * Checks if a String is null or empty ("").
	 *
	 * @param text
	 *            the text
	 * @return true, if is null or empty
	 */
	public static boolean isNullOrEmpty(String text) {
		// The null check runs first, so length() is never called on null.
		return text == null || text.length() == 0;
	}
	
	/**
	 * Checks whether two strings are equal regardless of their case. Return false
	 * if either string is null.
	 */
	public static boolean equalsIgnoreCaseSafe(@Nullable String lhs, @Nullable String rhs) {
		// Two nulls compare as not equal here.
		return lhs != null && rhs != null && lhs.equalsIgnoreCase(rhs);
	}

	/**
	 * Checks whether two strings are equal; two nulls are equal.
	 */
	public static boolean isEqual(@Nullable String lhs, @Nullable String rhs) {
		return lhs == null ? rhs == null : lhs.equals(rhs);
	}

	/**
	 * Parses the HTML into styled text.
	 */
	public static @NonNull
	Spanned parseHtml( String html ) {
		return fromHtml( html );
	}
	
	/**
	 * Converts the HTML into plain text.
	 */
	public static @NonNull
	String htmlToText( @NonNull String html ) {
		// toString() drops all styling spans and keeps only the text, with entities already
		// decoded by the parser.
		return fromHtml( html ).toString();
	}	

	/** htmlToText under the name the Kotlin settings and trial pages use. */
	public static @NonNull
	String getHTMLDecodedString( @NonNull String html ) {
		return htmlToText( html );
	}

	/** Whether the two texts are equal, ignoring case when asked; two nulls are equal. */
	public static boolean equals( @Nullable String lhs, @Nullable String rhs, boolean ignoreCase ) {
		if ( lhs == null || rhs == null ) {
			return lhs == rhs;
		}
		return ignoreCase ? lhs.equalsIgnoreCase( rhs ) : lhs.equals( rhs );
	}
	
	/**
	 * Parses the HTML in legacy mode.
	 */
	public static @NonNull
	Spanned fromHtml( @NonNull String html ) {
		// The two-argument Html.fromHtml overload exists only from API level 24. Legacy mode
		// separates block-level elements with two newlines.
		return Html.fromHtml( html, Html.FROM_HTML_MODE_LEGACY );
	}
}
