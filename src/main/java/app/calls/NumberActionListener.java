/*
 * Callback receiving a phone number and an integer action code.
 */
package app.calls;

public interface NumberActionListener {
    void onNumberAction(String number, int action);
}
