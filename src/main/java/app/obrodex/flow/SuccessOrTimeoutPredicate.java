package app.obrodex.flow;

import app.squadron.Network.response.RenessansBaseCalculationResult;

public final class SuccessOrTimeoutPredicate<T> implements io.reactivex.rxjava3.functions.Predicate {
    public final long deadline;

    /**
     * Takes an absolute epoch-millis time, not a duration.
     */
    public SuccessOrTimeoutPredicate(long deadline) {
        this.deadline = deadline;
    }

    // Passes once the calculation succeeded or the deadline (epoch millis) has passed.
    @Override
    public final boolean test(Object result) {
        // A success passes at once; a failure passes only after the deadline, so with a deadline
        // 10000 ms ahead, failures are rejected for 10 seconds.
        return !((RenessansBaseCalculationResult) result).getSuccess() ? System.currentTimeMillis() > this.deadline : true;
    }
}
