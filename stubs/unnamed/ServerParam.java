// Stand-in for the InMobi SDK's @ServerParam: the server parameter a field takes and whether it is required.
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ServerParam {
    String name();

    boolean required();
}
