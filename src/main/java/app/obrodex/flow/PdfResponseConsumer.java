/*
 * Routes a PDF response for PolicyPreviewFragment: a success hands its content first to the
 * onContentLoaded callback and then to the fragment for display, while an error response shows its
 * message; any other response subtype is ignored.
 */
package app.obrodex.flow;

import app.squadron.Network.response.RenessansPDFErrorResponse;
import app.squadron.Network.response.RenessansPDFResponse;
import app.squadron.Network.response.RenessansPDFSuccessResponse;

import kotlin.jvm.functions.Function1;

public final class PdfResponseConsumer<T> implements io.reactivex.rxjava3.functions.Consumer {
    public final PolicyPreviewFragment fragment;
    public final Function1 onContentLoaded;

    public PdfResponseConsumer(PolicyPreviewFragment policyPreviewFragment, Function1 function1) {
        this.fragment = policyPreviewFragment;
        this.onContentLoaded = function1;
    }

    @Override
    public final void accept(Object value) {
        RenessansPDFResponse response = (RenessansPDFResponse) value;
        if (response instanceof RenessansPDFSuccessResponse) {
            // The callback runs before showPdf; if it throws, showPdf is not reached.
            this.onContentLoaded.invoke(((RenessansPDFSuccessResponse) response).getData().getContent());
            this.fragment.showPdf(((RenessansPDFSuccessResponse) response).getData().getContent());
            return;
        }
        if (response instanceof RenessansPDFErrorResponse) {
            this.fragment.showMessage(((RenessansPDFErrorResponse) response).getData().getMessage());
        }
    }
}
