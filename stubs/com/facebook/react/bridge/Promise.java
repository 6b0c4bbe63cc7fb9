// Stand-in for React Native's Promise: a JavaScript promise resolved or rejected from native code.
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);

    void reject(String code);

    void reject(Throwable throwable);
}
