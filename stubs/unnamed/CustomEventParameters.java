// Stand-in for the InMobi SDK's custom event parameters: the base of classes whose fields are @ServerParam.
package unnamed;

public class CustomEventParameters {
}
