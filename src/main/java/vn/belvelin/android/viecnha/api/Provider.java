package vn.belvelin.android.viecnha.api;

/**
 * Service provider record; fields are package-private, so the setters are the only outside access.
 */
public class Provider
{
    /// <summary>
    /// Get/Set ID of service provider
    /// </summary>
    int ID;
    /// <summary>
    /// Get/Set name of service provider
    /// </summary>
    String ProviderName;

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getID() {
        return ID;
    }

    public void setProviderName(String ProviderName) {
        this.ProviderName = ProviderName;
    }

    public String getProviderName() {
        return ProviderName;
    }
}
