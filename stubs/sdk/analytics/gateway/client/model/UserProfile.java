/* Stand-in for the Helios API gateway client model (not available here): the user's network ids. */
package analytics.gateway.client.model;

public class UserProfile {
    private String kochavaId;
    private String googleId;
    private String facebookId;
    private String email;

    public String getKochavaId() { return kochavaId; }
    public void setKochavaId(String kochavaId) { this.kochavaId = kochavaId; }
    public String getGoogleId() { return googleId; }
    public void setGoogleId(String googleId) { this.googleId = googleId; }
    public String getFacebookId() { return facebookId; }
    public void setFacebookId(String facebookId) { this.facebookId = facebookId; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
}
