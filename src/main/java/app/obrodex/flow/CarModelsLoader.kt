/*
 * Reads the bundled renessans_car_models.json asset and parses it with a default Gson into a
 * marks-and-models response, as a Callable that returns the parsed object.
 */
package app.obrodex.flow

import app.database.AssetReader
import app.squadron.Network.response.RenessansCarMarksAndModelsResponse
import com.google.gson.GsonBuilder
import java.util.concurrent.Callable

class CarModelsLoader(private val fragment: ObroDexFormFragment): Callable<RenessansCarMarksAndModelsResponse> {
    override fun call(): RenessansCarMarksAndModelsResponse {
        // requireContext throws IllegalStateException if the fragment is not attached when call
        // runs.
        val content =  AssetReader.readAsset(fragment.requireContext(), "renessans_car_models.json")
        return GsonBuilder()
            .create()
            .fromJson(content, RenessansCarMarksAndModelsResponse::class.java)
    }
}
