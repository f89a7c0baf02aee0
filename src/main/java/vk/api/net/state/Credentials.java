/*
 * Mutable holder of an enabled flag plus token and secret strings, both starting empty rather than
 * null.
 */
package vk.api.net.state;

public final class Credentials {
    public boolean enabled;
    public String token = "";
    public String secret = "";
}
