package supply;

public interface InstanceProvider<T> {
    T get();
}
