package unnamed;

import java.util.HashMap;

/** Parameters shared between the editor screens, by key. */
public class ParamCache {
    public static final HashMap cache = new HashMap();
}
