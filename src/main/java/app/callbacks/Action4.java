/*
 * Callback that takes four arguments and returns a result, typed as a Kotlin Function.
 */
package app.callbacks;

import kotlin.Function;

public interface Action4<T1, T2, T3, T4> extends Function {
    Object invoke(Object first, Object second, Object third, Object fourth);
}
