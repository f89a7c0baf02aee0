/*
 * Maps a calculate response to its first calculation's id, or turns an unsuccessful response into
 * a MessageException with the server message, so the stream errors.
 */
package app.obrodex.flow;

import app.squadron.Network.response.RenessansCalculateResponse;

import kotlin.collections.CollectionsKt;

public final class CalculationIdExtractor<T, R> implements io.reactivex.rxjava3.functions.Function {
    public static final CalculationIdExtractor INSTANCE = new CalculationIdExtractor();

    @Override
    public Object apply(Object value) throws MessageException {
        RenessansCalculateResponse response = (RenessansCalculateResponse) value;
        if (response.getSuccess()) {
            // Kotlin's first throws NoSuchElementException when the data list is empty.
            return CollectionsKt.first(response.getData()).getId();
        }
        throw new MessageException(response.getMessage());
    }
}
