/*
 * Maps Kotlin Boolean to and from the JSON strings "True" and "False" for Gson. Reading compares
 * the element's string form with "True" exactly, so "true", "False" or anything else gives false;
 * writing sends null as "False".
 */
package app.squadron.kotlinutils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class GsonBooleanSerializer : JsonSerializer<Boolean>, JsonDeserializer<Boolean> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Boolean = json.asString == "True"

    override fun serialize(src: Boolean?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val isTrue = src == true
        return JsonPrimitive(if (isTrue) "True" else "False")
    }

}
