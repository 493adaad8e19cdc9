// Stand-in for the maker's tools library, which is not served: result callback of OkHttpWork.
package com.velnetor.tools.http;

public abstract class OkHttpModelCallBack<T> {

    public abstract void onSuccess(T model);

    public abstract void onFail(String message);
}
