/*
 * Holds the photo string parsed by UserPhotoRequest, empty when the response lacks it.
 */
package app.vk.users.model

data class VKUser(val photo: String = "")
