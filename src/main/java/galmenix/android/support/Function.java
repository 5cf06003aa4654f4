/*
 * Source-only marker holding int codes that select rating, feedback or both.
 */
package galmenix.android.support;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Function {
    int BOTH = 0;
    int ONLY_RATE = 1;
    int ONLY_FEEDBACK = 2;
}
