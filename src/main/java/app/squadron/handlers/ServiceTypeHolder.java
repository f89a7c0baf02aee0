/*
 * Holds a service type together with a label and an enabled flag, which start out null and false.
 */
package app.squadron.handlers;

public class ServiceTypeHolder {
    public String label = null;
    public boolean enabled = false;
    public ServiceTypeHolder.ServiceType type;

    public ServiceTypeHolder(ServiceTypeHolder.ServiceType param) {
        this.type = param;
    }

    public enum ServiceType {
        SALES("Sales"),
        SERVICE("Service");

        public String label;

        ServiceType(String paramInt) {
            this.label = paramInt;
        }
    }
}
