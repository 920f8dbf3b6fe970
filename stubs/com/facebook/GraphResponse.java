// Stand-in for the Facebook SDK's GraphResponse (the Graph API is not reachable here).
package com.facebook;

public class GraphResponse {
}
