// Stand-in for the Testin crash-report agent, which is not served: written from this app's calls; it reports nothing.
package com.testin.agent;

public class TestinAgent {
	public static void init(TestinAgentConfig config) {
	}
}
