package app.vk.users

import app.vk.users.model.VKUser
import com.vk.api.sdk.requests.VKRequest
import org.json.JSONObject

class UserPhotoRequest : VKRequest<Any>("users.get") {
    init {
        params["fields"] = "photo_200" //Формируем параметры методов вк
    }

    override fun parse(r: JSONObject): Any {
        // If the response array is empty, optJSONObject returns null and the photo falls back to
        // an empty string.
        val json = r.getJSONArray("response")
                .optJSONObject(0) //Представление параметров ответа в виде Json

        return VKUser(
                json?.optString("photo_200", "") ?: "" //парсим данные
        )
    }
}
