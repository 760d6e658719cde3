// Host stand-in: the platform's list of maps, one per object.
package com.matrixone.apps.domain.util;

import java.util.ArrayList;
import java.util.Map;

public class MapList extends ArrayList<Map<?, ?>> {
}
