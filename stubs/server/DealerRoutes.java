/*
 * Part of the stand-in server (see StandInServer): the main API's dealers, which the dealers map
 * (ScreenDealersFord) shows with the services each one offers. The list is a small fixed seed in
 * the shape of the app's Dealer model (its id as "Id", coordinates as text).
 */
package server;

import static server.StandInServer.json;
import static server.StandInServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class DealerRoutes {

    /** The dealers the backend knows. */
    public final JsonArray dealers = new JsonArray();

    public DealerRoutes(StandInServer server) {
        dealer("North Motors", "Moscow, Olimpiyskiy pr. 1", "+7 495 000-00-01", "north-motors.example", 55.780, 37.620, "Sales", "Service");
        dealer("South Service", "Moscow, Varshavskoe sh. 9", "+7 495 000-00-02", "https://south-service.example", 55.640, 37.610, "Service");
        dealer("West Sales", "Moscow, Kutuzovsky pr. 30", "", "https://west-sales.example", 55.740, 37.530, "Sales");

        server.on("GET", "/api/Dealers", call -> server.backend.caller(call) == null ? text(401, "") : json(dealers));
    }

    private void dealer(String name, String address, String phone, String site, double lat, double lng, String... services) {
        JsonObject dealer = new JsonObject();
        dealer.addProperty("Id", "dealer-" + (dealers.size() + 1));
        dealer.addProperty("name", name);
        dealer.addProperty("address", address);
        dealer.addProperty("phone", phone);
        dealer.addProperty("site", site);
        JsonArray offered = new JsonArray();
        for (String service : services) offered.add(service);
        dealer.add("services", offered);
        dealer.addProperty("latitude", String.valueOf(lat));
        dealer.addProperty("longitude", String.valueOf(lng));
        JsonArray brands = new JsonArray();
        brands.add("FORD");
        dealer.add("brands", brands);
        dealers.add(dealer);
    }
}
