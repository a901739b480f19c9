/*
 * A public-field pair that links a service id to its description text.
 */
package vn.belvelin.android.viecnha.api;

public class ServiceInfo
{
    public int ID;
    public String Description;
}
