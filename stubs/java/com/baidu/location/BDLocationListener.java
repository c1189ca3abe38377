// Stand-in for the Baidu location SDK, which is not served: written from this app's calls.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
