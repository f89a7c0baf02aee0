/*
 * Small top-level helpers build text by appending their arguments in the order given. They write
 * either into a caller's StringBuilder, into a fresh builder (presized when a capacity is passed),
 * or through plain string concatenation. Both StringBuilder.append and the nullable String plus
 * render null as "null". Helpers that take a builder change it, and where they return a String it
 * is the builder's whole content, not just the new part. A few unrelated one-line helpers for
 * maps, unsigned arrays, views, logging and JSON sit alongside. The StringFormatter object
 * forwards some of them as @JvmStatic members so Java can call them as static methods of one
 * class.
 */
@file:OptIn(ExperimentalUnsignedTypes::class)

package app.obrodex.format

import android.graphics.Canvas
import android.net.Uri
import android.util.JsonReader
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import app.database.AssetReader
import app.squadron.analytics.AnalyticsLogger
import app.base.ui.common.ViewCacheHost
import app.model.value.types.Component
import app.model.value.types.Payload
import app.squadron.ui.obrodex.widgets.ObroDexField
import com.google.android.gms.measurement.internal.zzfl
import com.google.android.libraries.maps.lv.zzau
import com.google.firebase.crashlytics.internal.Logger
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.IOException
import javax.mail.Header
import kotlin.jvm.internal.InlineMarker
import org.json.JSONObject
import retrofit2.Response

/**
 * text + payload uses the nullable String plus, so a null on either side becomes "null":
 * concatObject(null, null) gives "nullnull".
 */
fun concatObject(text: String?, payload: Payload?): String = text + payload

/**
 * Returns everything in the builder, so earlier content is kept: a builder holding "id=" with 7
 * and ";" yields "id=7;".
 */
fun appendIntAndString(builder: StringBuilder, number: Int, text: String?): String {
    builder.append(number)
    builder.append(text)
    return builder.toString()
}

fun appendTwoStrings(builder: StringBuilder, first: String?, second: String?): String {
    builder.append(first)
    builder.append(second)
    return builder.toString()
}

fun appendThreeStrings(builder: StringBuilder, first: String?, second: String?, third: String?): String {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    return builder.toString()
}

/**
 * The list is rendered by its own toString, e.g. [1, 2], and a null list appends "null".
 */
fun appendList(builder: StringBuilder, list: List<*>?, text: String?): String {
    builder.append(list)
    builder.append(text)
    return builder.toString()
}

fun appendBoolean(builder: StringBuilder, flag: Boolean, text: String?): String {
    builder.append(flag)
    builder.append(text)
    return builder.toString()
}

/**
 * json.toString() gives the compact form with no indentation.
 */
fun appendJson(json: JSONObject, builder: StringBuilder): String {
    builder.append(json.toString())
    return builder.toString()
}

/**
 * javaClass.name is the runtime class's fully qualified binary name, so a subclass of Component
 * yields the subclass name and nested classes use $.
 */
fun appendClassName(component: Component, builder: StringBuilder): String {
    builder.append(component.javaClass.name)
    return builder.toString()
}

/**
 * toString() on a null String returns "null", so lengthPlus(null, 1) is 5 instead of throwing.
 */
fun lengthPlus(text: String?, number: Int): Int = text.toString().length + number

/**
 * capacity only presizes the builder; longer content still grows it, and a negative capacity makes
 * the StringBuilder constructor throw NegativeArraySizeException.
 */
fun newBuilderMixed(
    capacity: Int,
    first: String?,
    second: Int,
    third: String?,
    fourth: Int
): StringBuilder = StringBuilder(capacity).append(first).append(second).append(third).append(fourth)

fun newBuilderFourStrings(
    capacity: Int,
    first: String?,
    second: String?,
    third: String?,
    fourth: String?
): StringBuilder = StringBuilder(capacity).append(first).append(second).append(third).append(fourth)

/**
 * Returns the builder instead of a String so callers can keep appending.
 */
fun newBuilder(text: String?): StringBuilder = StringBuilder().append(text)

fun newBuilderWithInt(text: String?, number: Int, suffix: String?): StringBuilder =
    StringBuilder().append(text).append(number).append(suffix)

/**
 * Interleaves text and numbers: ("x=", 3, ", y=", 4, ")") gives "x=3, y=4)".
 */
fun newBuilderWithInts(
    text: String?,
    number: Int,
    middle: String?,
    number2: Int,
    suffix: String?
): StringBuilder = StringBuilder().append(text).append(number).append(middle).append(number2).append(suffix)

fun concatToBuilder(first: String?, second: String?): StringBuilder =
    StringBuilder().append(first).append(second)

fun concatToBuilderThree(first: String?, second: String?, third: String?): StringBuilder =
    StringBuilder().append(first).append(second).append(third)

fun concatToBuilderFive(
    first: String?,
    second: String?,
    third: String?,
    fourth: String?,
    fifth: String?
): StringBuilder = StringBuilder().append(first).append(second).append(third).append(fourth).append(fifth)

fun concatComponent(text: String?, component: Component?, suffix: String?): StringBuilder =
    StringBuilder().append(text).append(component).append(suffix)

/**
 * Puts a fresh empty list under key and returns that same instance, so later additions to it show
 * up in the map; an existing value is replaced, and a replaced key keeps its original
 * LinkedHashMap position.
 */
fun putNewListLinked(map: LinkedHashMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
    val list = ArrayList<Any?>()
    map.put(key, list)
    return list
}

/**
 * toUInt() keeps the bits, so a negative number acts as a large unsigned value and the sum wraps
 * modulo 2^32: plusUInt(5u, -1) is 4u.
 */
fun plusUInt(value: UInt, number: Int): UInt = value + number.toUInt()

/**
 * Same as putNewListLinked for any mutable map, so key order depends on the map implementation.
 */
fun putNewList(map: MutableMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
    val list = ArrayList<Any?>()
    map.put(key, list)
    return list
}

// Restores the canvas between the inline finally markers.
fun restoreCanvasInline(startMarker: Int, canvas: Canvas, saveCount: Int, endMarker: Int) {
    InlineMarker.finallyStart(startMarker)
    // saveCount is expected to come from an earlier save on this canvas; restoreToCount pops that
    // save and all later ones.
    canvas.restoreToCount(saveCount)
    InlineMarker.finallyEnd(endMarker)
}

/**
 * Formats into a temporary presized builder first, then appends the finished string to builder;
 * nothing is returned, so callers read builder themselves.
 */
fun appendFormattedInt(capacity: Int, first: String?, number: Int, second: String?, builder: StringBuilder) {
    builder.append(StringBuilder(capacity).append(first).append(number).append(second).toString())
}

fun logWarningJoined(capacity: Int, first: String?, second: String?, tag: String?) {
    Log.w(tag, StringBuilder(capacity).append(first).append(second).toString())
}

fun logWarningJoinedThree(capacity: Int, first: String?, second: String?, third: String?, tag: String?) {
    Log.w(tag, StringBuilder(capacity).append(first).append(second).append(third).toString())
}

fun appendFormattedStrings(
    capacity: Int,
    first: String?,
    second: String?,
    third: String?,
    builder: StringBuilder
) {
    builder.append(StringBuilder(capacity).append(first).append(second).append(third).toString())
}

/**
 * Maps value from a range starting at origin to one starting at offset: scaleAndOffset(15f, 10f,
 * 2f, 100f) is (15 - 10) * 2 + 100 = 110f.
 */
fun scaleAndOffset(value: Float, origin: Float, scale: Float, offset: Float): Float =
    (value - origin) * scale + offset

fun setTextColorRes(view: View, colorRes: Int, textView: TextView) {
    // view only supplies the Context for resolving the color resource; the color goes to textView,
    // which may be a different view, and an unknown colorRes makes getColor throw
    // Resources.NotFoundException.
    textView.setTextColor(ContextCompat.getColor(view.context, colorRes))
}

/**
 * Int.hashCode() is the value itself, so this is (number + offset) * factor with wrapping
 * overflow: hashSumProduct(3, 4, 31) is 217.
 */
fun hashSumProduct(number: Int, offset: Int, factor: Int): Int = (number.hashCode() + offset) * factor

fun forwardMeasurementMessage(measurement: zzfl, message: String?) {
    measurement.zzat().zzb().zza(message)
}

/**
 * An index outside 0 until size throws IndexOutOfBoundsException before function runs; otherwise
 * function's result is returned as is.
 */
fun invokeOnUIntAt(array: UIntArray, index: Int, function: (UInt) -> Any?): Any? = function(array[index])

// The expression description is kept for the call signature only.
@Suppress("UNUSED_PARAMETER")
fun trackClassName(type: Class<*>, expression: String?, event: String?) {
    // Only the simple name is logged, so same-named classes in different packages are
    // indistinguishable; a null event is sent as an empty string.
    val simpleName = type.simpleName
    AnalyticsLogger.logScreen(event.orEmpty(), simpleName)
}

fun invokeOnULongAt(array: ULongArray, index: Int, function: (ULong) -> Any?): Any? = function(array[index])

fun putClassNames(
    firstType: Class<*>,
    map: HashMap<Any?, Any?>,
    firstValue: String?,
    secondType: Class<*>,
    secondValue: String?
) {
    // Keys are fully qualified class names, so if both types are the same class the second value
    // overwrites the first.
    map.put(firstType.name, firstValue)
    map.put(secondType.name, secondValue)
}

fun invokeOnUShortAt(array: UShortArray, index: Int, function: (UShort) -> Any?): Any? = function(array[index])

// The expression description is kept for the call signature only.
@Suppress("UNUSED_PARAMETER")
fun showFieldAndFindView(
    field: ObroDexField,
    expression: String?,
    visibility: Int,
    host: ViewCacheHost,
    viewId: Int
): View? {
    // Visibility is set before the lookup; the returned view is whatever host caches for viewId
    // and may be null.
    field.visibility = visibility
    return host.`_$_findCachedViewById`(viewId)
}

fun formatPair(capacity: Int, text: String?, number: Int): String =
    StringBuilder(capacity).append(text).append(number).toString()

/**
 * first + second renders nulls as "null" before the text reaches logger.d.
 */
fun logDebugJoined(first: String?, second: String?, logger: Logger) {
    logger.d(first + second)
}

fun formatQuad(capacity: Int, first: String?, number: Int, second: String?): String =
    StringBuilder(capacity).append(first).append(number).append(second).toString()

fun addInternetHeader(name: String?, value: String?, list: MutableList<in Header>) {
    list.add(Header(name, value))
}

fun formatFive(
    capacity: Int,
    first: String?,
    number: Int,
    second: String?,
    number2: Int
): String = StringBuilder(capacity).append(first).append(number).append(second).append(number2).toString()

/**
 * separator goes between the two strings; nothing is returned, the result lives in builder.
 */
fun appendWithChar(builder: StringBuilder, first: String?, separator: Char, second: String?) {
    builder.append(first)
    builder.append(separator)
    builder.append(second)
}

fun formatStrings(capacity: Int, first: String?, second: String?): String =
    StringBuilder(capacity).append(first).append(second).toString()

fun appendFourStrings(
    builder: StringBuilder,
    first: String?,
    second: String?,
    third: String?,
    fourth: String?
) {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    builder.append(fourth)
}

fun formatStringsFour(
    capacity: Int,
    first: String?,
    second: String?,
    third: String?
): String = StringBuilder(capacity).append(first).append(second).append(third).toString()

fun addConvertedNext(iterator: Iterator<Any?>, converter: zzau.zzg, list: ArrayList<Any?>) {
    // Consumes exactly one element; the iterator must have a next element, otherwise next() throws
    // NoSuchElementException.
    list.add(converter.zza(iterator.next()))
}

fun formatStringsFive(
    capacity: Int,
    first: String?,
    second: String?,
    third: String?,
    fourth: String?
): String = StringBuilder(capacity).append(first).append(second).append(third).append(fourth).toString()

/**
 * Matches against the raw response's toString text, not its body.
 */
fun rawResponseContains(response: Response<*>, text: String): Boolean =
    response.raw().toString().contains(text)

@Throws(IOException::class)
fun readName(reader: JsonReader): String {
    // nextName throws if the next token is not a property name.
    val name = reader.nextName()
    name.hashCode()
    return name
}

/**
 * A Gson with default settings, built anew on each call.
 */
fun createGson(): Gson = GsonBuilder().create()

/**
 * The multiply happens before the integer division, which truncates toward zero: scaleDivideAdd(7,
 * 3, 2, 1) is 21 / 2 + 1 = 11; a divisor of 0 throws ArithmeticException and value * multiplier
 * can overflow.
 */
fun scaleDivideAdd(value: Int, multiplier: Int, divisor: Int, offset: Int): Int = value * multiplier / divisor + offset

/**
 * index must lie within the sequence, otherwise reading it throws before function runs.
 */
fun invokeOnCharAt(sequence: CharSequence, index: Int, function: (Char) -> Any?): Any? = function(sequence[index])

// The expression description is kept for the call signature only.
@Suppress("UNUSED_PARAMETER")
fun normalizedText(view: TextView, expression: String?): String? =
    AssetReader.normalizeModel(view.text.toString())

fun invokeOnUByteAt(array: UByteArray, index: Int, function: (UByte) -> Any?): Any? = function(array[index])

/**
 * Appends the text exceptionLabel() returns and gives back the builder's whole content.
 */
fun appendExceptionLabel(view: RecyclerView, builder: StringBuilder): String {
    builder.append(view.exceptionLabel())
    return builder.toString()
}

fun concatInt(text: String?, number: Int): String = text + number

/**
 * endOffset is added to the length, so it is normally zero or negative: substringFrom("abcdef",
 * -2, 1) is "bcd"; a start past the computed end throws StringIndexOutOfBoundsException.
 */
fun substringFrom(text: String, endOffset: Int, start: Int): String = text.substring(start, text.length + endOffset)

/**
 * trimEnd counts characters cut from the end: substringTrimEnd("abcdef", 2, 1) is "bcd", matching
 * substringFrom with -2.
 */
fun substringTrimEnd(text: String, trimEnd: Int, start: Int): String = text.substring(start, text.length - trimEnd)

/**
 * Concatenation runs left to right from a String, so number becomes decimal text and is not added
 * to anything.
 */
fun concatIntString(text: String?, number: Int, suffix: String?): String = text + number + suffix

fun concatIntStringInt(text: String?, number: Int, suffix: String?, number2: Int): String =
    text + number + suffix + number2

fun concatLong(text: String?, number: Long): String = text + number

fun concatUri(text: String?, uri: Uri?): String = text + uri

fun concatFragment(text: String?, fragment: Fragment?, suffix: String?): String =
    text + fragment + suffix

/**
 * Appends the joined strings to builder and separately returns left + right; the two results do
 * not depend on each other.
 */
fun appendFormattedStringsAndSum(
    capacity: Int,
    first: String?,
    second: String?,
    third: String?,
    builder: StringBuilder,
    left: Int,
    right: Int
): Int {
    builder.append(StringBuilder(capacity).append(first).append(second).append(third).toString())
    return left + right
}

fun concatTwo(first: String?, second: String?): String = first + second

fun concatThree(first: String?, second: String?, third: String?): String = first + second + third

/**
 * The functions above for callers that name them as StringFormatter members.
 */
object StringFormatter {
    /**
     * Calls are package-qualified because an unqualified call inside the object would resolve to
     * this member and recurse forever.
     */
    @JvmStatic
    fun newBuilder(text: String?): StringBuilder = app.obrodex.format.newBuilder(text)

    @JvmStatic
    fun newBuilderWithInt(text: String?, number: Int, suffix: String?): StringBuilder =
        app.obrodex.format.newBuilderWithInt(text, number, suffix)

    @JvmStatic
    fun newBuilderFourStrings(capacity: Int, first: String?, second: String?, third: String?, fourth: String?): StringBuilder =
        app.obrodex.format.newBuilderFourStrings(capacity, first, second, third, fourth)

    @JvmStatic
    fun concatToBuilder(first: String?, second: String?): StringBuilder = app.obrodex.format.concatToBuilder(first, second)

    @JvmStatic
    fun concatToBuilderThree(first: String?, second: String?, third: String?): StringBuilder =
        app.obrodex.format.concatToBuilderThree(first, second, third)

    @JvmStatic
    fun concatTwo(first: String?, second: String?): String = app.obrodex.format.concatTwo(first, second)

    @JvmStatic
    fun concatInt(text: String?, number: Int): String = app.obrodex.format.concatInt(text, number)

    @JvmStatic
    fun appendTwoStrings(builder: StringBuilder, first: String?, second: String?): String =
        app.obrodex.format.appendTwoStrings(builder, first, second)

    @JvmStatic
    fun appendThreeStrings(builder: StringBuilder, first: String?, second: String?, third: String?): String =
        app.obrodex.format.appendThreeStrings(builder, first, second, third)

    @JvmStatic
    fun appendFourStrings(builder: StringBuilder, first: String?, second: String?, third: String?, fourth: String?) =
        app.obrodex.format.appendFourStrings(builder, first, second, third, fourth)

    @JvmStatic
    fun appendJson(json: JSONObject, builder: StringBuilder): String = app.obrodex.format.appendJson(json, builder)

    @JvmStatic
    fun addConvertedNext(iterator: Iterator<Any?>, converter: zzau.zzg, list: ArrayList<Any?>) =
        app.obrodex.format.addConvertedNext(iterator, converter, list)

    /**
     * expression is forwarded even though the top-level function does not read it.
     */
    @JvmStatic
    fun trackClassName(type: Class<*>, expression: String?, event: String?) =
        app.obrodex.format.trackClassName(type, expression, event)

    @JvmStatic
    fun createGson(): Gson = app.obrodex.format.createGson()
}
