/*
 * Holds a request's birthday, gender, keywords, testing flag and location in final fields, set
 * once by the constructor.
 */
package unnamed;

import android.location.Location;

import java.util.Date;
import java.util.Set;

@Deprecated
public class AdRequestParams {
    private final Date birthday;
    private final AdConstants.Gender gender;
    private final Set<String> keywords;
    private final boolean testing;
    private final Location location;

    public AdRequestParams(Date birthday, AdConstants.Gender gender, Set<String> keywords, boolean testing, Location location) {
        this.birthday = birthday;
        this.gender = gender;
        // The set is kept as passed, not copied, so later caller changes show through.
        this.keywords = keywords;
        this.testing = testing;
        this.location = location;
    }

}
