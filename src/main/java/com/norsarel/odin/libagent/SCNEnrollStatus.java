/*
 * Mutable holder for enrolment state. When AgentSDK fills it, siteId and siteName stay null unless
 * enrolled is true.
 */
package com.norsarel.odin.libagent;

public final class SCNEnrollStatus {
    public boolean enrolled;
    public String siteId;
    public String siteName;

    @Override
    public String toString() {
        return "SCNEnrollStatus{" +
                "enrolled=" + enrolled +
                ", siteId='" + siteId + '\'' +
                ", siteName='" + siteName + '\'' +
                '}';
    }
}
