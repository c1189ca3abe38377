// Stand-in for the Baidu map SDK, which is not served: only used as a field type.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
