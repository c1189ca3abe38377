// Stand-in for the WeChat SDK (old package com.tencent.mm.sdk), which is not served: written from this app's calls.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	public WXWebpageObject() {
	}

	public WXWebpageObject(String webpageUrl) {
		this.webpageUrl = webpageUrl;
	}
}
