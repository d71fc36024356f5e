package com.galdarel.app.ui.detail

/** Callback on the view model; [kind] selects the handler. */
class DetailViewModelCallback(val model: DetailViewModel, val kind: Int) : (Any?) -> Any? {

    /**
     * Kind 0 casts arg to CharArray for submitPin. Kind 1 casts it to Throwable, and so does every
     * kind from 2 up, which goes to onDenialError.
     */
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> submitPin(model, arg as CharArray)
            1 -> DetailViewModel.onApprovalError(model, arg as Throwable)
            else -> DetailViewModel.onDenialError(model, arg as Throwable)
        }
    }
}
