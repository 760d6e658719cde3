// Host stand-in: the platform's list of strings.
package matrix.util;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {

    public String firstElement() {
        return get(0);
    }
}
