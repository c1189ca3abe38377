// Stand-in for the WeChat SDK (old package com.tencent.mm.sdk), which is not served: written from this app's calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	/** 0 is success. */
	public int errCode;
}
