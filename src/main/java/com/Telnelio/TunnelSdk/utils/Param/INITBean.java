/*
 * Carries five string settings: a host, three port values and a shared secret. Each is stored and
 * returned as given except the secret, whose getter passes it through
 * SecurityUtils.lowerCaseMd5Encode before returning it.
 */
package com.Telnelio.TunnelSdk.utils.Param;

import com.Telnelio.TunnelSdk.utils.SecurityUtils;

public class INITBean {


    private String EnsbrainHost;
    /**
     * Port values are kept as strings, so nothing here checks that they are numeric or in range.
     */
    private String EnsbrainPort;
    private String DoorPort;
    private String SpaServerPort;
    private String SpaSharedSecret;

    public String getDoorPort() {
        return DoorPort;
    }

    public String getEnsbrainHost() {
        return EnsbrainHost;
    }

    public String getEnsbrainPort() {
        return EnsbrainPort;
    }

    public String getSpaServerPort() {
        return SpaServerPort;
    }

    /**
     * The encoding is worked out again from the stored field on each call, so calling
     * setSpaSharedSecret and then this getter yields the encoded form, not the value that was set.
     */
    public String getSpaSharedSecret() {
        return  SecurityUtils.lowerCaseMd5Encode(SpaSharedSecret);
    }

    public void setDoorPort(String doorPort) {
        DoorPort = doorPort;
    }

    public void setEnsbrainHost(String ensbrainHost) {
        EnsbrainHost = ensbrainHost;
    }

    public void setEnsbrainPort(String ensbrainPort) {
        EnsbrainPort = ensbrainPort;
    }

    public void setSpaServerPort(String spaServerPort) {
        SpaServerPort = spaServerPort;
    }

    public void setSpaSharedSecret(String spaSharedSecret) {
        SpaSharedSecret = spaSharedSecret;
    }

    @Override
    public String toString() {
        // Prints the stored secret as set, not the encoded value that getSpaSharedSecret returns.
        return "INITBean{" +
                "EnsbrainHost='" + EnsbrainHost + '\'' +
                ", EnsbrainPort='" + EnsbrainPort + '\'' +
                ", DoorPort='" + DoorPort + '\'' +
                ", SpaServerPort='" + SpaServerPort + '\'' +
                ", SpaSharedSecret='" + SpaSharedSecret + '\'' +
                '}';
    }
}
