/*
 * Lazily creates one process-wide holder for the most recently stored ContactSection.
 * ContactLookupTask writes it from its background thread.
 */
package app.contacts;

public class ResultHolder {
    public static ResultHolder instance = null;
    public ContactSection result;

    public static ResultHolder getInstance() {
        if (instance == null) {
            instance = new ResultHolder();
        }
        return instance;
    }

    public ContactSection getResult() {
        return result;
    }

    public void setResult(ContactSection result) {
        this.result = result;
    }
}
