/*
 * Gson type token that keeps the element type List<? extends HistoryItem> for deserialization.
 */
package app.belvador.report;

import app.squadron.Network.response.HistoryItem;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class HistoryItemListToken extends TypeToken<List<? extends HistoryItem>> {
}
