/*
 * Contract reporting its server and additional parameter classes at runtime, plus a destroy step.
 */
package unnamed;

@Deprecated
public interface CustomEventLoader<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS extends CustomEventParameters> {
    Class<SERVER_PARAMETERS> getServerParametersType();

    void destroy();

    Class<ADDITIONAL_PARAMETERS> getAdditionalParametersType();
}
