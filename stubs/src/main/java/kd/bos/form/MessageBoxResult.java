// Stand-in for the host's message box answers: the OK of an OK or OKCancel box answers Yes.
package kd.bos.form;

public enum MessageBoxResult {
    Yes(6), No(7), Cancel(2);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
