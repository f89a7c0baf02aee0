/*
 * Reacts to the status reply from ApiHolder's poll. An ok status starts a second chain: it polls
 * policy info until a completion predicate holds, then runs five flatMap steps in order, the last
 * being PolicyPollMapper, and ends in PolicyCheckNavigator or ErrorMessageHandler. All steps share
 * one deadline, so the chain has a single time budget. Any other reply becomes an error dialog.
 */
package app.obrodex.flow

import app.squadron.Network.response.IRenessansGetPolicyStatusResponse
import app.squadron.Network.response.RenessansGetPolicyStatusResponse
import app.squadron.isuzu.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer

/**
 * 180000 ms, i.e. three minutes, added to the current time to form that shared deadline.
 */
private const val DELAY_MILLIS = 180000L

class PolicyStatusConsumer(
    private val fragment: ApiHolder,
) : Consumer<Any> {
    override fun accept(result: Any): Unit =
        (result as IRenessansGetPolicyStatusResponse).run {
            // A null data object makes this comparison false, so such replies fall to the error
            // branch.
            if (success && data?.status == "ok") {
                val deadline = System.currentTimeMillis() + DELAY_MILLIS
                val policyResponses = fragment.jsonApi.getPolicyInfo(
                        fragment.policyIdLazy.value,
                        ApiHolder.API_KEY
                    )
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).repeatWhen(AwaitResultE.INSTANCE)
                // Polling stops at the first reply satisfying PolicyCompletedPredicate.
                // firstOrError then emits the first taken reply that SegmentationPassedPredicate
                // accepts, or NoSuchElementException if none does.
                val policyCheck = io.reactivex.rxjava3.internal.operators.flowable.FlowableFilter(
                    io.reactivex.rxjava3.internal.operators.flowable.FlowableTakeUntilPredicate(policyResponses, PolicyCompletedPredicate(deadline)),
                    SegmentationPassedPredicate
                ).firstOrError()
                val calculateRequestMapper = CalculateRequestMapper<Any, io.reactivex.rxjava3.core.SingleSource<Any>>(fragment)
                val policyStatusFlow = PolicyStatusFlow<Any, Any>(fragment, deadline)
                val serverStatusErrorHandler = ServerStatusErrorHandler(fragment)
                val calculationResultFlow = CalculationResultFlow<Any, Any>(fragment, deadline)
                val pollMapper = PolicyPollMapper(fragment, deadline)
                val mainThread = AndroidSchedulers.mainThread()
                val observer = io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver(PolicyCheckNavigator(fragment), ErrorMessageHandler(fragment))
                // each mapping step wraps the next one; the final observer receives results on the main thread
                try {
                    // Each step starts only after the previous Single succeeds; an error at any
                    // step skips the rest and reaches ErrorMessageHandler.
                    policyCheck
                        .flatMap(calculateRequestMapper)
                        .flatMap(policyStatusFlow)
                        .flatMap(serverStatusErrorHandler)
                        .flatMap(calculationResultFlow)
                        .flatMap(pollMapper)
                        .observeOn(mainThread)
                        .subscribe(observer)
                } catch (e: NullPointerException) {
                    throw e
                } catch (e: Throwable) {
                    io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(e)
                    val failure = NullPointerException("subscribeActual failed")
                    failure.initCause(e)
                    throw failure
                }
                // Registered in the fragment's composite, so ApiHolder.onPause cancels this chain
                // too.
                fragment.disposables.add(observer)
                return@run
            }
            val messageFromServer =
                (this as? RenessansGetPolicyStatusResponse)?.data?.result?.message
            // Example: a result message "A</br>B" shows as A, line break, B. With no result
            // message, a non-blank top-level message is used, else the generic text.
            val errorMessage =
                if (messageFromServer.isNullOrBlank()) {
                    if (message.isNotBlank()) message else fragment.getString(R.string.server_side_error)
                } else {
                    messageFromServer.replace("</br>", "\n\r")
                }
            ApiHolder.showErrorDialog(fragment, errorMessage)
        }
}
