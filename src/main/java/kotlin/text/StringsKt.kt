/*
 * Thin top-level wrappers, each forwarding to one standard-library string call, often with a fixed
 * argument such as a separator, a radix, a chunk size or a literal to match. None keeps state, and
 * the file annotations place them in the StringsKt class on the JVM. On empty or missing input
 * each one does what the wrapped call does, noted below where it matters.
 */
@file:JvmMultifileClass
@file:JvmName("StringsKt")

package kotlin.text

import androidx.compose.runtime.external.kotlinx.collections.immutable.PersistentCollection
import androidx.compose.ui.text.AnnotatedString
import kotlin.random.Random

public fun A(text: String, string: String): Int = text.lastIndexOf(string)

/**
 * Pads on the left with '0' up to length, so B(4, "7") gives "0007"; text already that long comes
 * back unchanged.
 */
public fun B(length: Int, text: String): String = text.padStart(length, '0')

/**
 * Draws one character from the fixed alphabet using the given generator; the alphabet leaves out
 * 0, 1, i, l, o and u.
 */
public fun C(random: Random): Char = "23456789abcdefghjkmnpqrstvwxyz".random(random)

/**
 * Case-insensitively checks length characters of text from startIndex against the start of
 * "Infinity"; false if either range runs past its string.
 */
public fun D(text: String, startIndex: Int, length: Int): Boolean = text.regionMatches(startIndex, "Infinity", 0, length, true)

public fun E(text: String, prefix: String): String = text.removePrefix(prefix)

public fun F(text: String): String = text.removeSuffix(".")

public fun G(text: String, count: Int): String = text.repeat(count)

public fun H(text: String, oldValue: Char): String = text.replace(oldValue, '/')

public fun I(text: String, oldValue: String, newValue: String): String = text.replace(oldValue, newValue)

public fun J(text: String): String = text.replaceFirst("c#", "androidx.compose.")

public fun K(
    text: String,
    startIndex: Int,
    endIndex: Int,
    replacement: AnnotatedString
): CharSequence = text.replaceRange(startIndex, endIndex, replacement)

/**
 * Throws unless text is exactly one character long.
 */
public fun L(text: String): Char = text.single()

public fun M(text: String, delimiters: CharArray): List<String> = text.split(*delimiters)

public fun N(text: String, delimiters: Array<String>): List<String> = text.split(*delimiters)

public fun O(text: String, char: Char): Boolean = text.startsWith(char)

public fun P(text: String, prefix: String): Boolean = text.startsWith(prefix)

/**
 * The empty fallback here, in R and in U makes a missing delimiter give "" instead of the whole
 * text.
 */
public fun Q(text: String): String = text.substringAfter('\n', "")

public fun R(text: String): String = text.substringAfter("journal_mode", "")

/**
 * S, T and V return the whole text when the delimiter is missing.
 */
public fun S(text: String): String = text.substringAfter('$')

public fun T(text: String, delimiter: String): String = text.substringAfter(delimiter)

public fun U(text: String): String = text.substringAfterLast('.', "")

public fun V(text: String): String = text.substringAfterLast('/')

public fun W(text: String): String = text.substringBefore("#")

public fun X(text: String, char: Char): String = text.substringBefore(char)

public fun Y(text: String): String = text.substringBeforeLast(".")

public fun Z(sequence: CharSequence, builder: PersistentCollection.Builder<Char>) {
    sequence.toCollection(builder)
}

/**
 * Parses as hexadecimal, so "ff" gives 255; null for empty or non-hex input.
 */
public fun a0(text: String): Int? = text.toIntOrNull(16)

public fun b0(text: String): CharSequence = (text as CharSequence).trim()

public fun c0(text: String): String = text.trimMargin()

/**
 * Cuts into pieces of 16384 characters, the last possibly shorter; empty text gives an empty list.
 */
public fun m(text: String): List<String> = text.chunked(16384)

public fun n(text: String, other: String): Boolean = text.contains(other, ignoreCase = true)

public fun o(sequence: CharSequence, char: Char): Boolean = sequence.contains(char)

public fun p(text: String, other: String): Boolean = text.contains(other)

public fun q(text: String): String = text.drop(1)

public fun r(text: String): Boolean = text.endsWith(".class", ignoreCase = true)

public fun s(sequence: CharSequence): Boolean = sequence.endsWith(".xml")

public fun t(text: String, char: Char): Boolean = text.endsWith(char)

public fun u(text: String, suffix: String): Boolean = text.endsWith(suffix)

public fun v(text: String, other: String): Boolean = text.equals(other, ignoreCase = true)

public fun w(text: String, other: String): Boolean = text.equals(other, ignoreCase = false)

// defaultMask follows the stdlib's default-argument mask: bit 2 makes startIndex fall back to 0
public fun x(text: CharSequence, char: Char, startIndex: Int, defaultMask: Int): Int =
    text.indexOf(char, if ((defaultMask and 2) != 0) 0 else startIndex)

// defaultMask follows the stdlib's default-argument mask: bit 2 makes startIndex fall back to 0
public fun y(string: String, startIndex: Int, defaultMask: Int, text: CharSequence): Int =
    text.indexOf(string, if ((defaultMask and 2) != 0) 0 else startIndex)

public fun z(text: String, char: Char): Int = text.lastIndexOf(char)
