/*
 * Carrier MCC and MNC holder whose getters report null as 0.
 */
package attribution;

public final class CarrierInfo {
    public Integer mcc, mnc;

    public Integer getMcc() {
        return mcc == null ? 0 : mcc;
    }

    public Integer getMnc() {
        return mnc == null ? 0 : mnc;
    }
}
