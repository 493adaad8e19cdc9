// Stand-in for the maker's tools library, which is not served: the screens' click listener.
package com.velnetor.tools.interfaces;

import android.view.View;

public interface UIInterface extends View.OnClickListener {
}
