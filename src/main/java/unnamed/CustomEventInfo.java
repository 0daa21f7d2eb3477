/*
 * Declares three server parameters, each tagged with its key and whether it is required;
 * class_name and label are required, parameter is optional.
 */
package unnamed;

public final class CustomEventInfo extends CustomEventParameters {
    @ServerParam(
            name = "class_name",
            required = true
    )
    public String className;
    @ServerParam(
            name = "parameter",
            required = false
    )
    public String parameter = null;
    @ServerParam(
            name = "label",
            required = true
    )
    public String label;

    public CustomEventInfo() {
    }
}
