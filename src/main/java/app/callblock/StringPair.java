/*
 * A mutable pair of strings, first and second, with plain getters and setters; both fields start
 * as null.
 */
package app.callblock;

public class StringPair {
    public String first;
    public String second;

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setFirst(String first) {
        this.first = first;
    }
}
