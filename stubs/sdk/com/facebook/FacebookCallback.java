/* Stand-in for Facebook's SDK (not available here): the answer of a login or dialog. */
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
