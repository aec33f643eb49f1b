/*
 * Holds one ad unit: its network, real id, and an optional test id that getAdmobTargetId prefers
 * when test keys are on.
 */
package com.privodex.payment.ad;

public class AdId {

    public AdType type;

    public String id;
    public String testId;

    public AdId(AdType type, String id) {
        this(type, id, null);
    }

    public AdId(AdType type, String id, String testId) {
        this.type = type;
        this.id = id;
        this.testId = testId;
    }

}
