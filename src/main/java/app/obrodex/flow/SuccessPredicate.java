/*
 * RxJava filter that passes a calculation result only when its success flag is set.
 */
package app.obrodex.flow;

import app.squadron.Network.response.RenessansBaseCalculationResult;

public final class SuccessPredicate<T> implements io.reactivex.rxjava3.functions.Predicate {
    public static final SuccessPredicate INSTANCE = new SuccessPredicate();

    @Override
    public final boolean test(Object it) {
        return ((RenessansBaseCalculationResult) it).getSuccess();
    }
}
