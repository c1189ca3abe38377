// Stand-in for the Testin crash-report agent, which is not served: written from this app's calls.
package com.testin.agent;

import android.content.Context;

public class TestinAgentConfig {
	public static class Builder {
		public Builder(Context context) {
		}

		public Builder withAppKey(String appKey) {
			return this;
		}

		public Builder withAppChannel(String channel) {
			return this;
		}

		public Builder withUserInfo(String userInfo) {
			return this;
		}

		public Builder withDebugModel(boolean debug) {
			return this;
		}

		public Builder withErrorActivity(boolean on) {
			return this;
		}

		public Builder withCollectNDKCrash(boolean on) {
			return this;
		}

		public Builder withOpenCrash(boolean on) {
			return this;
		}

		public Builder withReportOnlyWifi(boolean on) {
			return this;
		}

		public Builder withReportOnBack(boolean on) {
			return this;
		}

		/**
		 * Settings are ignored and build() returns an empty config; Testin's builder keeps them.
		 */
		public TestinAgentConfig build() {
			return new TestinAgentConfig();
		}
	}
}
