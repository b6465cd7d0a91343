package binding;

import supply.InstanceProvider;

public interface InstanceFactory<T> extends InstanceProvider<T> {
    T get();
}
