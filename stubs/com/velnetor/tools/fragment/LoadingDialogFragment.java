// Stand-in for the maker's tools library, which is not served: holds the loading dialog's cancel listener.
package com.velnetor.tools.fragment;

public class LoadingDialogFragment {

    public interface LoadingDialogListener {
        void onCancel();
    }
}
