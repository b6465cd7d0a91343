/*
 * Callback that takes one argument and returns a result, typed as a Kotlin Function.
 */
package app.callbacks;

import kotlin.Function;

public interface Action1<T1> extends Function {
    Object invoke(Object arg);
}
