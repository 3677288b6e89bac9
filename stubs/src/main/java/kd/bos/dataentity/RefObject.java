// Stand-in for the host's reference holder: a value a callee may set for its caller.
package kd.bos.dataentity;

public class RefObject<T> {

    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
