/*
 * Callback that takes two arguments and returns a result, typed as a Kotlin Function.
 */
package app.callbacks;

import kotlin.Function;

public interface Action2<T1, T2> extends Function {
    Object invoke(Object first, Object second);
}
